// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** What the bar, line and pie data sets share: entries, label, colours, value drawing. */
public abstract class DataSet<T extends Entry> {

	private final List<T> mEntries;
	private final String mLabel;
	private final List<Integer> mColors = new ArrayList<Integer>();
	private boolean mDrawValues = true;
	private int mHighLightColor = Color.BLACK;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

	public DataSet(List<T> entries, String label) {
		mEntries = entries == null ? new ArrayList<T>() : entries;
		mLabel = label;
		mColors.add(Color.rgb(100, 181, 246));
	}

	public List<T> getEntries() {
		return mEntries;
	}

	public T getEntryForIndex(int index) {
		return mEntries.get(index);
	}

	public int getEntryCount() {
		return mEntries.size();
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColors(List<Integer> colors) {
		mColors.clear();
		mColors.addAll(colors);
	}

	public void setColors(int... colors) {
		mColors.clear();
		for (int c : colors) mColors.add(c);
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	public void addColor(int color) {
		mColors.add(color);
	}

	/** The colour of entry index; colours repeat when there are fewer colours than entries. */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	public int getColorCount() {
		return mColors.size();
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	/** The colour of a highlighted (selected) entry. */
	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public YAxis.AxisDependency getAxisDependency() {
		return mAxisDependency;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : mEntries) min = Math.min(min, e.getY());
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : mEntries) max = Math.max(max, e.getY());
		return max;
	}

	public float getXMin() {
		float min = Float.MAX_VALUE;
		for (T e : mEntries) min = Math.min(min, e.getX());
		return min;
	}

	public float getXMax() {
		float max = -Float.MAX_VALUE;
		for (T e : mEntries) max = Math.max(max, e.getX());
		return max;
	}
}
