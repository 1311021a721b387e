/*
 * Image view whose measured size is always a square that fits inside the space the parent offers.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square side is the smaller of the available width and height
        int cc = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Skips super.onMeasure and ignores the spec modes, so the image content never affects the
        // size; a 300 by 200 spec gives 200 by 200.
        setMeasuredDimension(cc, cc);
    }

}
