// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** One slice per entry, sized by its share of the total, with its value and label on it. */
public class PieChart extends Chart<PieData> {

	private boolean mUsePercentValues = false;
	private boolean mDrawHole = true;
	private float mHoleRadiusPercent = 50f;
	private float mTransparentCircleRadiusPercent = 55f;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;

	public PieChart(Context context) {
		super(context);
	}

	/** Writes each slice's share of the total (0 to 100) instead of its value. */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	/** Radius of the hole in the middle, in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	/** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadiusPercent = percent;
	}

	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	@Override
	protected boolean hasEntries() {
		return !mData.getDataSets().isEmpty() && mData.getDataSets().get(0).getEntryCount() > 0;
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		PieDataSet set = mData.getDataSets().get(0);
		for (int i = 0; i < set.getEntryCount(); i++) {
			labels.add(set.getEntryForIndex(i).getLabel());
			colors.add(set.getColor(i));
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSets().get(0);
		float total = 0f;
		for (PieEntry e : set.getEntries()) total += Math.abs(e.getValue());
		if (total <= 0f) return;
		float cx = mContent.centerX();
		float cy = mContent.centerY();
		float radius = Math.min(mContent.width(), mContent.height()) / 2f - dp(set.getSelectionShift() / 2f);
		if (radius <= 0f) return;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
		float phase = mPhaseX * mPhaseY;
		float angle = mRotationAngle;
		float[] mids = new float[set.getEntryCount()];
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * phase;
			mRenderPaint.setColor(set.getColor(i));
			float drawn = set.getEntryCount() > 1 && sweep > gap ? sweep - gap : sweep;
			canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, true, mRenderPaint);
			mids[i] = angle + sweep / 2f;
			angle += sweep;
		}
		float holeRadius = radius * mHoleRadiusPercent / 100f;
		if (mDrawHole) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.argb(100, 255, 255, 255));
			canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, p);
			p.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, holeRadius, p);
		}
		if (phase < 1f) return;
		Paint labels = new Paint(mValuePaint);
		labels.setColor(Color.WHITE);
		labels.setTextSize(mValuePaint.getTextSize() * 0.85f);
		float textRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry e = set.getEntryForIndex(i);
			double a = Math.toRadians(mids[i]);
			float x = cx + (float) Math.cos(a) * textRadius;
			float y = cy + (float) Math.sin(a) * textRadius;
			if (set.isDrawValuesEnabled()) {
				float value = mUsePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
				String text = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(value) : mValueFormat.format(value);
				canvas.drawText(text, x, y, mValuePaint);
			}
			if (e.getLabel() != null) canvas.drawText(e.getLabel(), x, y + labels.getFontSpacing(), labels);
		}
	}
}
