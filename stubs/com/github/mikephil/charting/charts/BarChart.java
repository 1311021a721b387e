// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

/** Vertical bars growing from zero, one per entry, in the entry's colour. */
public class BarChart extends BarLineChartBase<BarData> {

	private boolean mFitBars = false;

	public BarChart(Context context) {
		super(context);
	}

	/** Widens the x range by half a bar at each end, so the first and last bar are whole. */
	public void setFitBars(boolean enabled) {
		mFitBars = enabled;
	}

	@Override
	protected List<? extends DataSet<?>> getSets() {
		return mData.getDataSets();
	}

	@Override
	protected float getXPadding() {
		return mFitBars ? mData.getBarWidth() / 2f : 0f;
	}

	@Override
	protected boolean valueAxisHoldsZero() {
		return true;
	}

	@Override
	protected void drawData(Canvas canvas) {
		computeRanges(0f);
		drawVerticalAxes(canvas);
		float half = mData.getBarWidth() / 2f;
		float base = mContent.bottom - yFraction(0f) * mContent.height();
		canvas.save();
		canvas.clipRect(mContent);
		for (BarDataSet set : mData.getDataSets()) {
			int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			for (int i = 0; i < shown; i++) {
				BarEntry e = set.getEntryForIndex(i);
				float left = mContent.left + xFraction(e.getX() - half) * mContent.width();
				float right = mContent.left + xFraction(e.getX() + half) * mContent.width();
				float top = mContent.bottom - yFraction(e.getY() * mPhaseY) * mContent.height();
				mRenderPaint.setColor(set.getColor(i));
				canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mRenderPaint);
				if (set.isDrawValuesEnabled()) {
					float y = e.getY() >= 0 ? top - dp(3f) : top + mValuePaint.getTextSize();
					canvas.drawText(mValueFormat.format(e.getY()), (left + right) / 2f, y, mValuePaint);
				}
			}
		}
		canvas.restore();
	}
}
