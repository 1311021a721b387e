// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through the entries, with a circle (and hole) on each point; sizes are in dp. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	private float mLineWidth = 1f;
	private float mCircleRadius = 4f;
	private float mCircleHoleRadius = 2f;
	private int mCircleColor = Color.rgb(100, 181, 246);
	private int mCircleHoleColor = Color.WHITE;
	private boolean mDrawCircles = true;
	private boolean mDrawCircleHole = true;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleRadius(float radius) {
		mCircleRadius = radius;
	}

	public float getCircleRadius() {
		return mCircleRadius;
	}

	public void setCircleHoleRadius(float radius) {
		mCircleHoleRadius = radius;
	}

	public float getCircleHoleRadius() {
		return mCircleHoleRadius;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleColorHole(int color) {
		mCircleHoleColor = color;
	}

	public int getCircleHoleColor() {
		return mCircleHoleColor;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}
}
