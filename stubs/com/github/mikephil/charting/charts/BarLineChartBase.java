// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.text.DecimalFormat;
import java.util.List;

/** Charts with an x axis and a value axis: the scales, grid, axis labels and legend of data sets. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

	private final XAxis mXAxis = new XAxis();
	private boolean mDrawGridBackground = true;
	protected boolean mDragEnabled = true;
	protected boolean mScaleEnabled = true;
	protected boolean mPinchZoom = false;

	/** Data range (x) and rounded value-axis range and step (y) of the last draw. */
	protected float mXMin, mXMax, mYMin, mYMax, mYStep;
	private final DecimalFormat mAxisFormat = new DecimalFormat("###,###,##0.##");

	public BarLineChartBase(Context context) {
		super(context);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	/** A light grey fill behind the data area. */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	protected abstract List<? extends DataSet<?>> getSets();

	/** Room kept beyond the first and last x value, in x units. */
	protected float getXPadding() {
		return 0f;
	}

	/** Bars grow from zero, so the value axis always holds zero. */
	protected boolean valueAxisHoldsZero() {
		return false;
	}

	@Override
	protected boolean hasEntries() {
		for (DataSet<?> set : getSets()) if (set.getEntryCount() > 0) return true;
		return false;
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		for (DataSet<?> set : getSets()) {
			if (set.getLabel() == null || set.getLabel().length() == 0) continue;
			labels.add(set.getLabel());
			colors.add(set.getColor(0));
		}
	}

	/** Works out the x range of the data and a rounded value axis of about five steps. */
	protected void computeRanges(float spaceFraction) {
		float xmin = Float.MAX_VALUE, xmax = -Float.MAX_VALUE, ymin = Float.MAX_VALUE, ymax = -Float.MAX_VALUE;
		for (DataSet<?> set : getSets()) {
			if (set.getEntryCount() == 0) continue;
			xmin = Math.min(xmin, set.getXMin());
			xmax = Math.max(xmax, set.getXMax());
			ymin = Math.min(ymin, set.getYMin());
			ymax = Math.max(ymax, set.getYMax());
		}
		if (valueAxisHoldsZero()) {
			ymin = Math.min(0f, ymin);
			ymax = Math.max(0f, ymax);
		}
		float space = (ymax - ymin) * spaceFraction;
		ymin -= space;
		ymax += space;
		if (ymax - ymin <= 0f) {
			float d = Math.abs(ymax) > 0f ? Math.abs(ymax) : 1f;
			ymin -= valueAxisHoldsZero() && ymin >= 0f ? 0f : d;
			ymax += valueAxisHoldsZero() && ymax <= 0f ? 0f : d;
		}
		mYStep = niceStep((ymax - ymin) / 5f);
		mYMin = (float) (Math.floor(ymin / mYStep) * mYStep);
		mYMax = (float) (Math.ceil(ymax / mYStep) * mYStep);
		mXMin = xmin;
		mXMax = xmax;
	}

	private static float niceStep(float raw) {
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double n = raw / mag;
		return (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag);
	}

	/** 0 at the start of the x range (with padding), 1 at its end. */
	protected float xFraction(float x) {
		float pad = Math.max(getXPadding(), mXMax == mXMin ? 0.5f : 0f);
		return (x - (mXMin - pad)) / ((mXMax + pad) - (mXMin - pad));
	}

	protected float yFraction(float y) {
		return (y - mYMin) / (mYMax - mYMin);
	}

	protected String formatAxisValue(float v) {
		return mAxisFormat.format(v);
	}

	protected void drawGridBackground(Canvas canvas) {
		if (!mDrawGridBackground) return;
		Paint p = new Paint();
		p.setColor(Color.rgb(240, 240, 240));
		canvas.drawRect(mContent, p);
	}

	/** The x values that get a label: every step from the first x, thinned out so labels do not overlap. */
	protected float[] xLabelPositions(float room, boolean measureWidth) {
		float step = mXAxis.getLabelStep();
		int count = (int) Math.floor((mXMax - mXMin) / step + 1e-3) + 1;
		float size = 0f;
		for (int i = 0; i < count; i++) {
			float w = measureWidth ? mAxisLabelPaint.measureText(mXAxis.getFormattedLabel(mXMin + i * step)) : mAxisLabelPaint.getFontSpacing();
			size = Math.max(size, w + dp(6f));
		}
		int skip = Math.max(1, (int) Math.ceil(count * size / Math.max(1f, room)));
		float[] xs = new float[(count + skip - 1) / skip];
		for (int i = 0; i < xs.length; i++) xs[i] = mXMin + i * skip * step;
		return xs;
	}

	/** Value grid lines and labels, then x labels along the bottom inside the data area. */
	protected void drawVerticalAxes(Canvas canvas) {
		drawGridBackground(canvas);
		for (float v = mYMin; v <= mYMax + mYStep / 2f; v += mYStep) {
			float y = mContent.bottom - yFraction(v) * mContent.height();
			canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
			canvas.drawText(formatAxisValue(v), mContent.left + dp(2f), y - dp(2f), mAxisLabelPaint);
		}
		if (!mXAxis.isEnabled()) return;
		Paint labels = new Paint(mAxisLabelPaint);
		labels.setTextAlign(Paint.Align.CENTER);
		for (float x : xLabelPositions(mContent.width(), true)) {
			float px = mContent.left + xFraction(x) * mContent.width();
			if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, mContent.top, px, mContent.bottom, mGridPaint);
			canvas.drawText(mXAxis.getFormattedLabel(x), px, mContent.bottom - dp(3f), labels);
		}
	}
}
