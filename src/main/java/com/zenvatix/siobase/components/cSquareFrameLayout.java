package com.zenvatix.siobase.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that is always as tall as it is wide: the width it gets also sets its height.
 */
public class cSquareFrameLayout extends FrameLayout {

    public cSquareFrameLayout(Context context) {
        super(context);
    }

    public cSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
