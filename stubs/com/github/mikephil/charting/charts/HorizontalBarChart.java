// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.HorizontalBarChart (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bars growing from the left: the x axis runs up the left side (first x at the bottom) and the
 * values run across, with their labels along the top.
 */
public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		super(context);
	}

	private float py(float x) {
		return mContent.bottom - xFraction(x) * mContent.height();
	}

	private float px(float value) {
		return mContent.left + yFraction(value) * mContent.width();
	}

	@Override
	protected void drawData(Canvas canvas) {
		computeRanges(0f);
		drawGridBackground(canvas);
		Paint valueLabels = new Paint(mAxisLabelPaint);
		valueLabels.setTextAlign(Paint.Align.CENTER);
		for (float v = mYMin; v <= mYMax + mYStep / 2f; v += mYStep) {
			float x = px(v);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
			canvas.drawText(formatAxisValue(v), x, mContent.top + mAxisLabelPaint.getTextSize(), valueLabels);
		}
		if (getXAxis().isEnabled()) {
			for (float x : xLabelPositions(mContent.height(), false)) {
				float y = py(x);
				if (getXAxis().isDrawGridLinesEnabled()) canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
				canvas.drawText(getXAxis().getFormattedLabel(x), mContent.left + dp(3f), y + mAxisLabelPaint.getTextSize() / 3f, mAxisLabelPaint);
			}
		}
		float half = mData.getBarWidth() / 2f;
		float base = px(0f);
		Paint values = new Paint(mValuePaint);
		values.setTextAlign(Paint.Align.LEFT);
		canvas.save();
		canvas.clipRect(mContent);
		for (BarDataSet set : mData.getDataSets()) {
			int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			for (int i = 0; i < shown; i++) {
				BarEntry e = set.getEntryForIndex(i);
				float top = py(e.getX() + half);
				float bottom = py(e.getX() - half);
				float end = px(e.getY() * mPhaseY);
				mRenderPaint.setColor(set.getColor(i));
				canvas.drawRect(Math.min(base, end), top, Math.max(base, end), bottom, mRenderPaint);
				if (set.isDrawValuesEnabled()) {
					String text = mValueFormat.format(e.getY());
					float x = e.getY() >= 0 ? end + dp(3f) : end - dp(3f) - values.measureText(text);
					canvas.drawText(text, x, (top + bottom) / 2f + values.getTextSize() / 3f, values);
				}
			}
		}
		canvas.restore();
	}
}
