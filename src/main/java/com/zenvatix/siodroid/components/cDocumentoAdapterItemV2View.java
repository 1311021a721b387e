/*
 * Draws a three-part list row straight onto the canvas, with no child views laid out. A small text
 * sits at the top left, a bold text sits below it, and a large bold text is right-aligned on the
 * right side. The setters store the strings and the remark flag, then request a redraw.
 * onSizeChanged records the row's width and height and scales all three text sizes from the
 * height. onDraw places each text using those stored numbers. It colours the second text blue when
 * flagged and shortens it one character at a time until it fits beside the right-hand text.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;

public class cDocumentoAdapterItemV2View extends ViewGroup {

    private String line1;
    private String line2;
    private String line3;
    int DEFCOLOR;
    int REMARKCOLOR;
    private boolean remark2 = false;

    public cDocumentoAdapterItemV2View(Context context) {
        super(context);
        // ViewGroup skips onDraw by default, so without this call the row would render nothing.
        setWillNotDraw(false);
        Init();
    }

    public cDocumentoAdapterItemV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        Init();
    }

    public void setLine1(String aValue) {
        line1 = aValue;
        invalidate();
    }

    public void setLine2(String aValue) {
        line2 = aValue;
        invalidate();
    }

    public void setLine3(String aValue) {
        line3 = aValue;
        invalidate();
    }

    public void setRemark2(Boolean aValue) {
        remark2 = aValue;
        invalidate();
    }

    /**
     * Sets every value at once so a full update costs a single invalidate.
     */
    public void setLine(String aLine1, String aLine2, String aLine3, Boolean alert2) {
        line1 = aLine1;
        line2 = aLine2;
        line3 = aLine3;
        remark2 = alert2;
        invalidate();
    }

    //---------------------------------------------------
    //Propiedades necesarios para el texto--------------
    //--------------------------------------------------
    private Paint mTextPaintLine1;
    private Paint mTextPaintLine2;
    private Paint mTextPaintLine3;

    /**
     * These stay zero until the first onSizeChanged, and onDraw reads them for both placement and
     * trimming.
     */
    private int currentWidth = 0;
    private int currentHeight = 0;

    private void Init() {

        DEFCOLOR = Color.argb(255, 96, 96, 96);
        REMARKCOLOR = Color.BLUE;

        // Set up a default TextPaint object
        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        // Starting sizes only; onSizeChanged replaces them with h/3, h/3 and h/1.5, so a 60 px row
        // gives 20, 20 and 40.
        mTextPaintLine1.setTextSize(20);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);

        // Set up a default TextPaint object
        mTextPaintLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine2.setColor(DEFCOLOR);
        mTextPaintLine2.setTextSize(20);
        mTextPaintLine2.setTypeface(psCommon.tf_Bold);
        mTextPaintLine2.setTextAlign(Paint.Align.LEFT);

        // Set up a default TextPaint object
        mTextPaintLine3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine3.setColor(DEFCOLOR);
        mTextPaintLine3.setTextSize(40);
        mTextPaintLine3.setTypeface(psCommon.tf_Bold);
        // With RIGHT alignment the x passed to drawText is the text's right edge, so the third
        // text ends 5 px from the row's right side.
        mTextPaintLine3.setTextAlign(Paint.Align.RIGHT);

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

        if (line1 == null) line1 = "";

        //Draw TextLine1
        canvas.drawText(line1, 5, (currentHeight / 2) - (((currentHeight / 2) - mTextPaintLine1.getTextSize()) / 2), mTextPaintLine1);

        // The Paint keeps its colour between draws, so it must be set on both branches or a row
        // would stay blue after the flag is cleared.
        if (!remark2)
            mTextPaintLine2.setColor(DEFCOLOR);
        else
            mTextPaintLine2.setColor(REMARKCOLOR);

        if (line2 == null) line2 = "";
        if (line3 == null) line3 = "";

        Rect bounds = new Rect();
        mTextPaintLine3.getTextBounds(line3, 0, line3.length(), bounds);

        // Trimming works on a copy, so the stored line2 keeps its full text for the next redraw.
        // Its baseline for h=60 and size 20 is 60 - 5 - 5 = 50.
        String line2Out = line2;

        // Trim line2 until it fits beside line3
        while (line2Out.length() > 0) {
            Rect bounds2 = new Rect();
            mTextPaintLine2.getTextBounds(line2Out, 0, line2Out.length(), bounds2);
            if (bounds2.width() + bounds.width() > currentWidth - 20) {
                line2Out = line2Out.substring(0, line2Out.length() - 1);
            } else {
                break;
            }
        }

        //Draw TextLine2
        canvas.drawText(line2Out, 5, currentHeight - (((currentHeight / 2) - mTextPaintLine2.getTextSize()) / 2) - 5, mTextPaintLine2);


        if (line3 == null) line3 = "";

        //Draw TextLine3
        canvas.drawText(line3, currentWidth - 5, (currentHeight / 2) + (mTextPaintLine3.getTextSize() / 2) - 5, mTextPaintLine3);

        if (psCommon.isExtendedLog) {
            Log.d("cTicketAdapterItemV2View->onDraw()", "line1 value is: " + line1);
            Log.d("cTicketAdapterItemV2View->onDraw()", "line3 value is: " + line3);
        }

    }


    //===================================================================
    //====================== onSizeChanged ==============================
    //===================================================================
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        currentWidth = w;
        currentHeight = h;

        // For example, h=60 gives sizes 20, 20 and 40.
        if (mTextPaintLine1 != null)
            mTextPaintLine1.setTextSize((float) h / 3);

        if (mTextPaintLine2 != null)
            mTextPaintLine2.setTextSize((float) h / 3);

        if (mTextPaintLine3 != null)
            mTextPaintLine3.setTextSize((float) h / 1.5f);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
