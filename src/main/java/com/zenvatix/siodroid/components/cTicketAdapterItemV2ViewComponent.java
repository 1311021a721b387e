/*
 * Draws one ticket line as a single row of text. Units sit at the left, decimals follow, the info
 * text is trimmed to fit, and the total is right-aligned. The setters store strings and
 * invalidate, onSizeChanged scales every text size from the row height, and onDraw lays the pieces
 * out left to right with the info text getting the leftover width.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class cTicketAdapterItemV2ViewComponent extends ViewGroup{

	/**
	 * Both flags choose the text-size ratios in onSizeChanged, so they must be set before the view
	 * receives its size.
	 */
	public boolean IsKiosk = false;
	public boolean IsPackEdit = false;

    private int currentWidth = 0;
    private int currentHeight = 0;

	private Paint mTextPaintLineUnits;
	private Paint mTextPaintLineDecs;
	private Paint mTextPaintLineInfo;
	private Paint mTextPaintLineTotal;
	
	private String lineUnits = null;
	private String lineDecs = null;
	private String lineInfo = null;
	
	private String lineTotal = null;
	
	private boolean remark1 = false;

	int DEFCOLORG;
	int DEFCOLOR;
	int DEFCOLORB;
	
	/**
	 * Opaque blue, used for the info text when remark1 is true.
	 */
	int REMARKCOLOR = Color.argb(0xFF, 0, 0, 0xFF);

	public void setLineInfo(String lineInfo) {
		
		this.lineInfo = lineInfo;
		
		invalidate();
	}
	
	public void setRemark1(boolean remark1) {
		this.remark1 = remark1;
		
		invalidate();
	}
	
	/**
	 * Null strings are accepted; onDraw replaces each with an empty string.
	 */
	public void setLine(String lineUnits, String lineDecs, String lineInfo, String lineTotal, boolean remark1) {
		
		this.lineUnits = lineUnits;
		this.lineDecs = lineDecs;
		this.lineInfo = lineInfo;
		this.remark1 = remark1;
		this.lineTotal = lineTotal;
		
		invalidate();
	}
	
	public cTicketAdapterItemV2ViewComponent(Context context) {
		
		super(context);
		
		// A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
		setWillNotDraw(false);

		Init();
		
	}
	
	public cTicketAdapterItemV2ViewComponent(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		setWillNotDraw(false);

		Init();

	}
	
	private void Init(){
		
		DEFCOLORG = Color.argb(255, 128, 128, 128);
		DEFCOLOR = Color.argb(255, 96, 96, 96);
		DEFCOLORB = Color.argb(255, 128, 128, 128);

		mTextPaintLineUnits = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineUnits.setColor(DEFCOLOR);
		// Size 20 holds only until onSizeChanged rescales it from the row height.
		mTextPaintLineUnits.setTextSize(20);
		mTextPaintLineUnits.setTypeface(psCommon.tf_Bold);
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

		mTextPaintLineTotal = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintLineTotal.setColor(DEFCOLORB);
		mTextPaintLineTotal.setTextSize(20);
		mTextPaintLineTotal.setTypeface(psCommon.tf_Bold);
		// With RIGHT alignment, the x passed to drawText is the text's right edge.
		mTextPaintLineTotal.setTextAlign(Paint.Align.RIGHT);

		
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mTextPaintLineInfo != null){
			
			if (!remark1){
				
				mTextPaintLineInfo.setColor(DEFCOLOR);
				
			}
			else{
				
				mTextPaintLineInfo.setColor(REMARKCOLOR);
				
			}
	    	
			try{
				
				int currentTwidth =0;
				
				//UNITS + 3px
				if (lineUnits == null){
					lineUnits = "";
				}
				// Every piece shares a baseline of half the height plus half the info text size.
				// For example, at height 60 with info size 60/2.2 ≈ 27.3, the baseline is about
				// 43.6.
				canvas.drawText(lineUnits, 5, currentHeight / 2 + mTextPaintLineInfo.getTextSize() / 2,mTextPaintLineUnits);
				Rect bounds = new Rect();
				mTextPaintLineUnits.getTextBounds(lineUnits, 0, lineUnits.length(), bounds);
				// Advances the x cursor past a 5px left margin, the units width and a 3px gap.
				// Units 30px wide put the decimals at 38.
				currentTwidth += bounds.width() + 5 + 3;
			
				//DECS + 3px
				if (lineDecs == null){
					lineDecs = "";
				}
				canvas.drawText(lineDecs, currentTwidth, currentHeight / 2 + mTextPaintLineInfo.getTextSize() / 2,mTextPaintLineDecs);
				mTextPaintLineDecs.getTextBounds(lineDecs, 0, lineDecs.length(), bounds);
				currentTwidth += bounds.width() + 3;
				
				if (lineTotal == null){
					lineTotal = "";
				}
				Rect boundTotal = new Rect();
				// An empty total reserves the width of "$99,99", so the info text keeps the same
				// room whether or not a total is shown.
				if (pBasics.isNotNullAndEmpty(lineTotal)){
					mTextPaintLineTotal.getTextBounds(lineTotal, 0, lineTotal.length(), boundTotal);
					
				}
				else{
					mTextPaintLineTotal.getTextBounds("$99,99", 0, "$99,99".length(), boundTotal);
				}
				
				if (lineInfo == null){
					lineInfo = "";
				}
				String lineStr = lineInfo;
				
				// Trim the info text until it fits between the decimals and the total
				while (lineStr.length() > 0) {
					
					// Drops one trailing character per pass until units, decimals, info and total
					// fit within the width less 20px. At width 400, cursor 80 and total 60, the
					// info may use up to 240px.
					mTextPaintLineInfo.getTextBounds(lineStr, 0, lineStr.length(), bounds);
					if (currentTwidth + bounds.width() + boundTotal.width() > currentWidth - 20) {
						lineStr = lineStr.substring(0, lineStr.length() -1);
					} else {
						break;
					}
				}

				// Drawn at the cursor even when trimming has left it empty.
				canvas.drawText(lineStr, currentTwidth, currentHeight / 2 + mTextPaintLineInfo.getTextSize() / 2,mTextPaintLineInfo);	
				
				//TOTAL
				if (lineTotal == null){
					lineTotal = "";
				}
				// Anchored 5px inside the right edge because of the right alignment.
				canvas.drawText(lineTotal, currentWidth - 5, currentHeight / 2 + mTextPaintLineTotal.getTextSize() / 2,mTextPaintLineTotal);
				
			} catch(Exception e){
    			
    		}
	    	
		}		


	}	
	
	/**
	 * The view has no children, so there is nothing to lay out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The stored size drives the positions used in onDraw.
		currentWidth = w;
		currentHeight = h;

		if (IsKiosk){
			
			// Forced-portrait mini kiosk rows use larger ratios. For example, h=60 gives units,
			// info and total 60/1.8 ≈ 33.3 and decimals 60/2.2 ≈ 27.3.
			if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk()){
				
				if (!IsPackEdit){
					
					if (mTextPaintLineUnits != null){
						mTextPaintLineUnits.setTextSize(h / 1.8f);
					}

					if (mTextPaintLineDecs != null){
						mTextPaintLineDecs.setTextSize(h / 2.2f);
					}

					if (mTextPaintLineInfo != null){
						mTextPaintLineInfo.setTextSize(h / 1.8f);
					}
					
					if (mTextPaintLineTotal != null){
						mTextPaintLineTotal.setTextSize(h / 1.8f);
					}
					
				}
				else{
					
					// When editing a pack, sizes shrink slightly: h=60 gives 30 for units, info
					// and total, and about 26.1 for decimals.
					if (mTextPaintLineUnits != null){
						mTextPaintLineUnits.setTextSize(h / 2f);
					}

					if (mTextPaintLineDecs != null){
						mTextPaintLineDecs.setTextSize(h / 2.3f);
					}

					if (mTextPaintLineInfo != null){
						mTextPaintLineInfo.setTextSize(h / 2f);
					}
					
					if (mTextPaintLineTotal != null){
						mTextPaintLineTotal.setTextSize(h / 2f);
					}
					
				}
				
			}
			else{
				
				if (mTextPaintLineUnits != null){
					mTextPaintLineUnits.setTextSize(h / 2.25f);
				}

				if (mTextPaintLineDecs != null){
					mTextPaintLineDecs.setTextSize(h / 2.8f);
				}

				if (mTextPaintLineInfo != null){
					mTextPaintLineInfo.setTextSize(h / 2.25f);
				}
				
				if (mTextPaintLineTotal != null){
					mTextPaintLineTotal.setTextSize(h / 2.25f);
				}
				
			}
			
			
		}
		else{
		
			// Default rows: h=60 gives units, info and total about 27.3 and decimals about 21.4,
			// so the decimals read as secondary text.
			if (mTextPaintLineUnits != null){
				mTextPaintLineUnits.setTextSize(h / 2.2f);
			}

			if (mTextPaintLineDecs != null){
				mTextPaintLineDecs.setTextSize(h / 2.8f);
			}

			if (mTextPaintLineInfo != null){
				mTextPaintLineInfo.setTextSize(h / 2.2f);
			}
			
			if (mTextPaintLineTotal != null){

				if (this.getContext().getResources().getDisplayMetrics().density >= 1.5){
					mTextPaintLineTotal.setTextSize(h / 2.2f);
				}
				else{
					mTextPaintLineTotal.setTextSize(h / 2.2f);				
				}									
				
			}

		}
		
		// Text sizes are already set, so the next onDraw uses the new scale.
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
