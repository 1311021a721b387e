// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float x, float y) {
		super(x, y);
	}
}
