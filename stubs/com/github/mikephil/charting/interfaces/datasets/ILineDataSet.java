// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set that LineData takes; LineDataSet is the one implementation. */
public interface ILineDataSet {

	int getEntryCount();
}
