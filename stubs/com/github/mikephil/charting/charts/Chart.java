// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
// It draws the data, legend, description and "no data" text in onDraw. Touch gestures
// (drag, pinch zoom, scaling, rotation by touch) are not implemented: their switches are kept only.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected T mData;
	private Description mDescription = new Description();
	private final Legend mLegend = new Legend();
	private String mNoDataText = "No chart data available.";
	protected boolean mTouchEnabled = true;
	/** Animation phases: how much of the data (x) and of each value (y) is drawn, 0 to 1. */
	protected float mPhaseX = 1f;
	protected float mPhaseY = 1f;
	/** Fixed offsets of the data area from the view edges, in px; null = worked out. */
	private float[] mViewPortOffsets;

	/** The data area of the last draw. */
	protected final RectF mContent = new RectF();
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final DecimalFormat mValueFormat = new DecimalFormat("###,###,##0.0");

	public Chart(Context context) {
		super(context);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mAxisLabelPaint.setColor(Color.rgb(66, 66, 66));
		mAxisLabelPaint.setTextSize(dp(10f));
		mGridPaint.setColor(Color.rgb(200, 200, 200));
		mGridPaint.setStrokeWidth(dp(0.75f));
		mLegendPaint.setColor(Color.rgb(66, 66, 66));
		mLegendPaint.setTextSize(dp(11f));
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public void setData(T data) {
		mData = data;
		mPhaseX = 1f;
		mPhaseY = 1f;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(Description description) {
		mDescription = description;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Fixes the data area: its distance from each edge of the view, in px. */
	public void setViewPortOffsets(float left, float top, float right, float bottom) {
		mViewPortOffsets = new float[] {left, top, right, bottom};
		invalidate();
	}

	/** Reveals the data from left to right over the given time. */
	public void animateX(int durationMillis) {
		animatePhase(true, durationMillis);
	}

	/** Grows the values from zero over the given time. */
	public void animateY(int durationMillis) {
		animatePhase(false, durationMillis);
	}

	private void animatePhase(final boolean x, int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float phase = (Float) animation.getAnimatedValue();
				if (x) mPhaseX = phase; else mPhaseY = phase;
				invalidate();
			}
		});
		animator.start();
	}

	/** True when there is data with at least one entry to draw. */
	protected abstract boolean hasEntries();

	/** Draws the data (and axes) into mContent. */
	protected abstract void drawData(Canvas canvas);

	/** The legend items: labels and colours. */
	protected abstract void collectLegend(List<String> labels, List<Integer> colors);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || !hasEntries()) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.rgb(247, 189, 51));
			p.setTextSize(dp(12f));
			p.setTextAlign(Paint.Align.CENTER);
			if (mNoDataText != null) canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, p);
			return;
		}
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		if (mLegend.isEnabled()) collectLegend(labels, colors);
		float legendHeight = labels.isEmpty() ? 0f : legendHeight(labels);
		boolean legendAbove = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT;

		if (mViewPortOffsets != null) {
			mContent.set(mViewPortOffsets[0], mViewPortOffsets[1],
					getWidth() - mViewPortOffsets[2], getHeight() - mViewPortOffsets[3]);
		} else {
			float m = dp(10f);
			mContent.set(m, m + (legendAbove ? legendHeight : 0f), getWidth() - m,
					getHeight() - m - (legendAbove ? 0f : legendHeight));
		}
		mValuePaint.setTypeface(mData.getValueTypeface());
		mValuePaint.setTextSize(dp(mData.getValueTextSize()));
		mValuePaint.setColor(mData.getValueTextColor());
		drawData(canvas);
		if (!labels.isEmpty()) drawLegend(canvas, labels, colors, legendAbove, legendHeight);

		String text = mDescription == null ? null : mDescription.getText();
		if (text != null && text.length() > 0) {
			Paint p = new Paint(mAxisLabelPaint);
			p.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(text, getWidth() - dp(5f), getHeight() - dp(5f), p);
		}
	}

	private float legendLineHeight() {
		return mLegendPaint.getFontSpacing() + dp(2f);
	}

	/** Items flow in rows across the view width. */
	private float legendHeight(List<String> labels) {
		return legendRows(labels) * legendLineHeight() + dp(4f);
	}

	private int legendRows(List<String> labels) {
		int rows = 1;
		float x = 0f;
		for (String label : labels) {
			float w = legendItemWidth(label);
			if (x > 0f && x + w > getWidth() - dp(10f)) {
				rows++;
				x = 0f;
			}
			x += w;
		}
		return rows;
	}

	private float legendItemWidth(String label) {
		return dp(8f) + dp(4f) + mLegendPaint.measureText(label == null ? "" : label) + dp(10f);
	}

	private void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors, boolean above, float height) {
		float form = dp(8f);
		float lineHeight = legendLineHeight();
		float top = above ? dp(4f) : getHeight() - height;
		float x = dp(5f);
		int row = 0;
		Paint square = new Paint();
		// Rows are left-aligned above the chart and right-aligned below it.
		List<float[]> positions = new ArrayList<float[]>();
		List<Float> rowEnds = new ArrayList<Float>();
		for (String label : labels) {
			float w = legendItemWidth(label);
			if (x > dp(5f) && x + w > getWidth() - dp(5f)) {
				rowEnds.add(x);
				row++;
				x = dp(5f);
			}
			positions.add(new float[] {x, row});
			x += w;
		}
		rowEnds.add(x);
		for (int i = 0; i < labels.size(); i++) {
			float[] pos = positions.get(i);
			float shift = above ? 0f : getWidth() - dp(5f) - rowEnds.get((int) pos[1]);
			float left = pos[0] + shift;
			float baseline = top + (pos[1] + 1) * lineHeight - dp(3f);
			square.setColor(colors.get(i));
			canvas.drawRect(left, baseline - form, left + form, baseline, square);
			if (labels.get(i) != null) canvas.drawText(labels.get(i), left + form + dp(4f), baseline, mLegendPaint);
		}
	}
}
