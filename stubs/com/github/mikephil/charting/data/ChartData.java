// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of one chart and how their values are written (text size in dp). */
public abstract class ChartData<T> {

	private final List<T> mDataSets;
	private Typeface mValueTypeface;
	private float mValueTextSize = 9f;
	private int mValueTextColor = Color.rgb(66, 66, 66);

	protected ChartData(List<T> dataSets) {
		mDataSets = dataSets;
	}

	@SafeVarargs
	protected ChartData(T... dataSets) {
		this(new ArrayList<T>(Arrays.asList(dataSets)));
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public void setValueTypeface(Typeface typeface) {
		mValueTypeface = typeface;
	}

	public Typeface getValueTypeface() {
		return mValueTypeface;
	}

	public void setValueTextSize(float sizeDp) {
		mValueTextSize = sizeDp;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}
}
