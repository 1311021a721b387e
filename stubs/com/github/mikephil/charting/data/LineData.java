// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

	public LineData(ILineDataSet... dataSets) {
		super(dataSets);
	}

	public LineData(List<ILineDataSet> dataSets) {
		super(dataSets);
	}
}
