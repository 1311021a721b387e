/*
 * Paints one ticket line (units, decimals, info, name and total) straight onto the canvas of a
 * ViewGroup that holds no children. The setters store strings and call invalidate, and onDraw then
 * picks the kiosk or regular layout from IsKiosk. onSizeChanged records the width and height that
 * both draw paths use for positions and truncation, and it rescales all five paints from the
 * height. The text sizes set in Init only hold until the first size change. IsKiosk and IsPackEdit
 * are read in onSizeChanged, so they must be set before layout to affect text sizes.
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

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cTicketAdapterItemV2ViewNormal extends ViewGroup {

	/**
	 * Each draw method replaces a null text field with "" before measuring it, so the setters
	 * accept null.
	 */
	private String 		lineUnits;
	private String 		lineDecs;
	private String 		lineInfo;
	private String 		lineName;
	private String 		lineTotal;
	/**
	 * Only Draw_Regular reads this flag; when it is true, the name is painted in REMARKCOLOR
	 * instead of DEFCOLOR.
	 */
	private boolean 	remark2=false;
	/**
	 * The grey shades run from light to dark: DEFCOLORG is used for decimals, DEFCOLOR for units,
	 * info and name, and DEFCOLORB for the total.
	 */
	int 				DEFCOLORG;
	int 				DEFCOLOR;
	int 				DEFCOLORB;
	int 				REMARKCOLOR;

	public boolean IsKiosk=false;

	private Paint 		mTextPaintLineUnits;
	private Paint 		mTextPaintLineDecs;
	private Paint 		mTextPaintLineInfo;
	private Paint 		mTextPaintLineName;
	private Paint 		mTextPaintLineTotal;

	public boolean IsPackEdit=false;

	public cTicketAdapterItemV2ViewNormal(final Context context) {
		super(context);
		// A ViewGroup skips onDraw by default, so clearing this flag is what lets the canvas
		// drawing run.
		setWillNotDraw(false);
		Init();
	}

	public cTicketAdapterItemV2ViewNormal(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		Init();
	}

	public void setLineUnits(String l) {
		lineUnits = l;
		invalidate();
	}

	public void setLineName(String l) {
		lineName = l;
		invalidate();
	}

	public void setLineTotal(String l) {
		lineTotal = l;
		invalidate();
	}

	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException, and
	 * setLine behaves the same way.
	 */
	public void setRemark2(Boolean l) {
		remark2 = l;
		invalidate();
	}

	public void setLine(String lineUnits, String lineDecs, String lineInfo,
						String lineName, String lineTotal, Boolean remark) {

		this.lineUnits=lineUnits;
		this.lineDecs=lineDecs;
		this.lineInfo=lineInfo;
		this.lineName=lineName;
		this.lineTotal=lineTotal;
		this.remark2=remark;
		invalidate();
	}

	private void Init() {

		DEFCOLORG = Color.argb(255, 128, 128, 128);
		DEFCOLOR = Color.argb(255, 96, 96, 96);
		DEFCOLORB = Color.argb(255, 32, 32, 32);
		REMARKCOLOR= Color.BLUE;

		mTextPaintLineUnits = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineUnits.setColor(DEFCOLOR);
		// Sizes 20 and 40 are provisional; onSizeChanged replaces every paint's size with a
		// fraction of the view height.
		mTextPaintLineUnits.setTextSize(20);
		mTextPaintLineUnits.setTypeface(psCommon.tf_Normal);
		mTextPaintLineUnits.setTextAlign(Paint.Align.LEFT);

		mTextPaintLineDecs = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineDecs.setColor(DEFCOLORG);
		mTextPaintLineDecs.setTextSize(20);
		mTextPaintLineDecs.setTypeface(psCommon.tf_Normal);
		mTextPaintLineDecs.setTextAlign(Paint.Align.LEFT);

		mTextPaintLineInfo = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineInfo.setColor(DEFCOLOR);
		mTextPaintLineInfo.setTextSize(20);
		mTextPaintLineInfo.setTypeface(psCommon.tf_Normal);
		mTextPaintLineInfo.setTextAlign(Paint.Align.LEFT);

		mTextPaintLineName = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineName.setColor(DEFCOLOR);
		mTextPaintLineName.setTextSize(20);
		mTextPaintLineName.setTypeface(psCommon.tf_Normal);
		mTextPaintLineName.setTextAlign(Paint.Align.LEFT);

		mTextPaintLineTotal = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineTotal.setColor(DEFCOLORB);
		mTextPaintLineTotal.setTextSize(40);
		mTextPaintLineTotal.setTypeface(psCommon.tf_Bold);
		mTextPaintLineTotal.setTextAlign(Paint.Align.RIGHT);
	}

	/**
	 * There are no child views, so there is nothing to position.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		if (IsKiosk) {
			Draw_Kiosk(canvas);
		} else {
			Draw_Regular(canvas);
		}
	}

	protected void Draw_Regular(Canvas canvas) {
		// Draw the text.
		if (lineUnits==null) lineUnits="";
		// The baseline is h/2 - (h/2 - size)/2, which sits in the upper half. For example, with
		// h=60 and size 20 it gives 30 - 5 = 25. Decimals and info reuse the units paint size
		// here, so all three share one baseline.
		canvas.drawText(lineUnits,
				5, currentHeight / 2
						- (((currentHeight / 2) - mTextPaintLineUnits.getTextSize()) / 2),
				mTextPaintLineUnits);

		Rect bounds = new Rect();
		mTextPaintLineUnits.getTextBounds(lineUnits, 0, lineUnits.length(), bounds);
		// The next text starts 3 px after the measured ink width of the previous one, so its start
		// moves with the content.
		int startdecs = 5 + bounds.width() + 3;
		if (lineDecs==null) lineDecs="";
		canvas.drawText(lineDecs,
				startdecs, currentHeight / 2
						- (((currentHeight / 2) - mTextPaintLineUnits.getTextSize()) / 2),
				mTextPaintLineDecs);

		mTextPaintLineDecs.getTextBounds(lineDecs, 0, lineDecs.length(), bounds);
		int startinfo = startdecs+bounds.width() + 3;
		if (lineInfo==null) lineInfo="";
		canvas.drawText(lineInfo,
				startinfo, currentHeight / 2
						- (((currentHeight / 2) - mTextPaintLineUnits.getTextSize()) / 2),
				mTextPaintLineInfo);

		// The paint is shared across draws, so its colour must be reset on every pass or a
		// previous remark colour would persist.
		if (!remark2) mTextPaintLineName.setColor(DEFCOLOR); else mTextPaintLineName.setColor(REMARKCOLOR);

		if (lineName==null) lineName = "";
		if (lineTotal==null) lineTotal = "";

		// The loop removes one character from the end of the name until name width plus total
		// width is at most currentWidth - 20. For example, with a width of 300 and a total of 80
		// px, the name is cut to 200 px or less. An empty name ends the loop, and before the first
		// size change currentWidth is 0, so the name is cut to "".
		Rect bounds_total = new Rect();
		mTextPaintLineTotal.getTextBounds(lineTotal, 0, lineTotal.length(), bounds_total);
		//check space
		Boolean _rec = true;
		String _lineName = lineName;

		while (_rec == true) {
			if (_lineName.length() > 0) {
				mTextPaintLineName.getTextBounds(_lineName, 0, _lineName.length(), bounds);
				int maxitemwidth = currentWidth - 20;
				if ((bounds_total.width() + bounds.width()) > maxitemwidth) {
					_lineName = _lineName.substring(0, _lineName.length() - 1);
				} else {
					_rec = false;
				}
			} else _rec = false;
		}

		// The name baseline is h - (h/2 - size)/2 - 5, in the lower half. For example, h=60 with
		// size 20 gives 60 - 5 - 5 = 50.
		canvas.drawText(_lineName,
				5, currentHeight
						-((((currentHeight / 2) - mTextPaintLineName.getTextSize()) / 2))
						-5,
				mTextPaintLineName);

		if (lineTotal==null) lineTotal="";

		// The total is right-aligned at currentWidth - 5 with its baseline at h/2 + size/2 - 5, so
		// it is centred across both rows. For example, h=60 with size 40 gives 30 + 20 - 5 = 45.
		canvas.drawText(lineTotal,
				currentWidth - 5, (currentHeight / 2)
						+ ((mTextPaintLineTotal.getTextSize() / 2))
						-5,
				mTextPaintLineTotal);

		if (psCommon.isExtendedLog) Log.d("cTicketAdapterItemV2View->onDraw()", "lineUnits value is: " + lineUnits);
		if (psCommon.isExtendedLog) Log.d("cTicketAdapterItemV2View->onDraw()", "lineTotal value is: " + lineTotal);
	}

	/**
	 * Both values stay 0 until onSizeChanged runs, and drawing depends on them.
	 */
	private int currentHeight=0;
	private int currentWidth=0;

	protected void Draw_Kiosk(Canvas canvas) {

		int xcolum = 5;

		// xdelta is a 5 dp gap converted to pixels, so the spacing scales with screen density.
		int xdelta = pBasics.dpToPx(getContext(), 5);

		// Draw the text.
		if (lineUnits==null) lineUnits="";
		// Height of a capital letter, used to center every text vertically
		Rect bounds_z = new Rect();
		// The cap height of "Z" centres every kiosk text vertically: a baseline at h/2 +
		// capHeight/2 puts capital letters in the middle of the row.
		String str = "Z";
		mTextPaintLineUnits.getTextBounds(str, 0, str.length(), bounds_z);
		int startUnits = xcolum;
		canvas.drawText(lineUnits,
				startUnits, (currentHeight / 2) + bounds_z.height()/2,
				mTextPaintLineUnits);

		Rect bounds = new Rect();
		mTextPaintLineUnits.getTextBounds(lineUnits, 0, lineUnits.length(), bounds);
		int startdecs = startUnits + bounds.width()+xdelta;
		if (lineDecs==null) lineDecs="";
		canvas.drawText(lineDecs,
				startdecs, (currentHeight / 2) + bounds_z.height()/2,
				mTextPaintLineDecs);

		mTextPaintLineDecs.getTextBounds(lineDecs, 0, lineDecs.length(), bounds);
		int startinfo = startdecs+bounds.width()+xdelta;
		// This literal separator is drawn with the units paint at the position that follows the
		// decimals.
		String xqty = " x ";
		canvas.drawText(xqty,
				startinfo, (currentHeight / 2) + bounds_z.height()/2,
				mTextPaintLineUnits);

		mTextPaintLineUnits.getTextBounds(xqty, 0, xqty.length(), bounds);
		// The name begins after the separator plus five xdelta gaps, which is 25 dp of padding.
		int startName = startinfo + bounds.width()+xdelta + xdelta + xdelta + xdelta + xdelta;

		if (lineName==null) lineName="";
		if (lineTotal==null) lineTotal="";

		Rect bounds_total = new Rect();
		mTextPaintLineTotal.getTextBounds(lineTotal, 0, lineTotal.length(), bounds_total);
		//check space
		Boolean _rec = true;
		String _lineName = lineName;
		while (_rec == true) {
			if (_lineName.length() > 0) {
				mTextPaintLineName.getTextBounds(_lineName, 0, _lineName.length(), bounds);
				int maxitemwidth = currentWidth - 20;
				// Unlike the regular layout, this check includes the name's start offset, so the
				// offset, the name and the total together must fit within currentWidth - 20.
				if ((startName + bounds.width() + bounds_total.width()) > maxitemwidth) {
					_lineName = _lineName.substring(0, _lineName.length() - 1);
				} else {
					_rec = false;
				}
			} else _rec = false;
		}

		canvas.drawText(_lineName,
				startName, (currentHeight / 2) + bounds_z.height()/2,
				mTextPaintLineName);

		// This restores the name paint colour after drawing.
		mTextPaintLineName.setColor(DEFCOLOR);

		if (lineName==null) lineName="";
		if (lineTotal==null) lineTotal="";

		if (lineTotal==null) lineTotal="";

		canvas.drawText(lineTotal,
				currentWidth - 5, (currentHeight / 2)
						+ ((mTextPaintLineTotal.getTextSize() / 2))
						-5,
				mTextPaintLineTotal);

		if (psCommon.isExtendedLog) Log.d("cTicketAdapterItemV2View->onDraw()", "lineUnits value is: " + lineUnits);
		if (psCommon.isExtendedLog) Log.d("cTicketAdapterItemV2View->onDraw()", "lineTotal value is: " + lineTotal);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		currentWidth = w;
		currentHeight = h;

		float div=0;

		// Each text size is h / div, so a smaller divisor gives larger text. For example, outside
		// kiosk mode with h=90, units and name get 30 px and decimals about 25.7 px.
		if (IsKiosk) {
			if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk()) {

				// Pack editing uses larger divisors for units, decimals, info and name, giving
				// smaller text than the normal portrait mini-kiosk sizes, while the total gets a
				// slightly larger size.
				if (!IsPackEdit) {

					div=1.8f;
					if (mTextPaintLineUnits != null) mTextPaintLineUnits.setTextSize(h/div);
					div=2.2f;
					if (mTextPaintLineDecs != null) mTextPaintLineDecs.setTextSize(h/div);
					div=1.8f;
					if (mTextPaintLineInfo != null) mTextPaintLineInfo.setTextSize(h/div);
					div=1.8f;
					if (mTextPaintLineName != null) mTextPaintLineName.setTextSize(h / div);
					div=1.8f;
					if (mTextPaintLineTotal != null) mTextPaintLineTotal.setTextSize(h / div);

				} else {

					div=2.0f;
					if (mTextPaintLineUnits != null) mTextPaintLineUnits.setTextSize(h / div);
					div=2.4f;
					if (mTextPaintLineDecs != null) mTextPaintLineDecs.setTextSize(h / div);
					div=2.0f;
					if (mTextPaintLineInfo != null) mTextPaintLineInfo.setTextSize(h / div);
					div=2.0f;
					if (mTextPaintLineName != null) mTextPaintLineName.setTextSize(h / div);
					div=1.7f;
					if (mTextPaintLineTotal != null) mTextPaintLineTotal.setTextSize(h/ div);
				}

			} else {

				div=2.25f;
				if (mTextPaintLineUnits != null) mTextPaintLineUnits.setTextSize(h/div);
				div=2.8f;
				if (mTextPaintLineDecs != null) mTextPaintLineDecs.setTextSize(h/div);
				div=2.25f;
				if (mTextPaintLineInfo != null) mTextPaintLineInfo.setTextSize(h / div);
				div=2.25f;
				if (mTextPaintLineName != null) mTextPaintLineName.setTextSize(h / div);
				div=1.75f;
				if (mTextPaintLineTotal != null) mTextPaintLineTotal.setTextSize(h / div);

			}
		} else {
			div=3.0f;
			if (mTextPaintLineUnits != null) mTextPaintLineUnits.setTextSize(h/div);
			div=3.5f;
			if (mTextPaintLineDecs != null) mTextPaintLineDecs.setTextSize(h/div);
			div=3.0f;
			if (mTextPaintLineInfo != null) mTextPaintLineInfo.setTextSize(h/div);
			div=3.0f;
			if (mTextPaintLineName != null) mTextPaintLineName.setTextSize(h/div);
			if (mTextPaintLineTotal!=null) {
				// At a screen density of 1.5 or above the total is h/1.5, and below that it is
				// h/2.2. For example, with h=60 the total is 40 px or about 27 px.
				final float scale = getContext().getResources().getDisplayMetrics().density;
				if (scale>=1.5) mTextPaintLineTotal.setTextSize(h/1.5f); else mTextPaintLineTotal.setTextSize(h/2.2f);
			}
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}
}
