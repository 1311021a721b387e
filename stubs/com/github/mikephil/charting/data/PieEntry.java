// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

/** A pie slice: its value and the label shown on it and in the legend. */
public class PieEntry extends Entry {

	private final String mLabel;

	public PieEntry(float value, String label) {
		super(0f, value);
		mLabel = label;
	}

	public float getValue() {
		return getY();
	}

	public String getLabel() {
		return mLabel;
	}
}
