// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	/** The value axis a data set is drawn against; the charts here have the left one. */
	public enum AxisDependency {
		LEFT
	}
}
