// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

	/** Bar width in x units: 1 fills the space between neighbouring x values. */
	private final float mBarWidth = 0.85f;

	public BarData(BarDataSet... dataSets) {
		super(dataSets);
	}

	public float getBarWidth() {
		return mBarWidth;
	}
}
