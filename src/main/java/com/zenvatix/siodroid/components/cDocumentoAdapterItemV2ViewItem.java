/*
 * Draws one left-aligned line of text straight onto the canvas, vertically centred in the row. The
 * text is blue when the remark flag is set and grey otherwise, and its size follows the row
 * height. Setters store the values and request a redraw, and onSizeChanged records the dimensions
 * that onDraw uses for placement.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;

public class cDocumentoAdapterItemV2ViewItem extends ViewGroup {

    private String line1;
    private boolean remark1;
    int DEFCOLOR;
    int REMARKCOLOR;

    public void setLine1(String aValue) {
        line1 = aValue;
        invalidate();
    }

    public void setRemark1(boolean aValue) {
        remark1 = aValue;
        invalidate();
    }

    public void setLine(String aLine1, boolean aRemark1) {
        line1 = aLine1;
        remark1 = aRemark1;
        invalidate();
    }

    public cDocumentoAdapterItemV2ViewItem(Context context) {
        super(context);
        // ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        Init();
    }

    public cDocumentoAdapterItemV2ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        Init();
    }

    //---------------------------------------------------
    //Propiedades necesarios para el texto--------------
    //--------------------------------------------------
    private Paint mTextPaintLine1;

    private int currentWidth = 0;
    private int currentHeight = 0;


    private void Init() {

        DEFCOLOR = Color.argb(255, 96, 96, 96);
        REMARKCOLOR = Color.BLUE;

        // Set up a default TextPaint object
        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        mTextPaintLine1.setTextSize(20);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    //===================================================================
    //========================= onDraw ==================================
    //===================================================================


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTextPaintLine1 != null) {


            // The colour is reapplied on every draw because the Paint keeps whatever was set last.
            if (!remark1)
                mTextPaintLine1.setColor(DEFCOLOR);
            else
                mTextPaintLine1.setColor(REMARKCOLOR);

            // Any exception thrown while drawing is caught and ignored, leaving the row blank for
            // that frame. The baseline is half the height plus half the text size: for h=54 and
            // size 30, 27 + 15 = 42.
            try {
                canvas.drawText(line1, 5, (currentHeight / 2) + (mTextPaintLine1.getTextSize() / 2), mTextPaintLine1);
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        currentWidth = w;
        currentHeight = h;

        // The text takes about 55% of the row height, so h=54 gives size 30.
        if (mTextPaintLine1 != null)
            mTextPaintLine1.setTextSize((float) h / 1.8f);

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
