// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a value as a percentage with one decimal, e.g. "12.5 %". */
public class PercentFormatter {

	private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

	public String getFormattedValue(float value) {
		return mFormat.format(value) + " %";
	}
}
