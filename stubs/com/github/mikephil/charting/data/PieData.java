// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData extends ChartData<PieDataSet> {

	private PercentFormatter mValueFormatter;

	public PieData(PieDataSet dataSet) {
		super(dataSet);
	}

	/** Writes the slice values through this formatter. */
	public void setValueFormatter(PercentFormatter formatter) {
		mValueFormatter = formatter;
	}

	public PercentFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
