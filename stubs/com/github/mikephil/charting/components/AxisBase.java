// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/** An axis: whether it is drawn, its grid lines, label step (granularity) and label formatter. */
public class AxisBase {

	private boolean mEnabled = true;
	private boolean mDrawGridLines = true;
	private float mGranularity = 1f;
	private boolean mGranularityEnabled = false;
	private IAxisValueFormatter mValueFormatter;
	private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.##");

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	/** The smallest step between two labels; setting it turns the limit on. */
	public void setGranularity(float granularity) {
		mGranularity = granularity;
		mGranularityEnabled = true;
	}

	public void setGranularityEnabled(boolean enabled) {
		mGranularityEnabled = enabled;
	}

	/** The label step the limit allows (1 when no limit is set). */
	public float getLabelStep() {
		return mGranularityEnabled && mGranularity > 0f ? mGranularity : 1f;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public String getFormattedLabel(float value) {
		return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : mDefaultFormat.format(value);
	}
}
