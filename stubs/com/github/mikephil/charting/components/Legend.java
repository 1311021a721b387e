// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.components;

/** The row of colour squares and labels naming the data sets (or, for a pie, the slices). */
public class Legend {

	public enum LegendPosition {
		ABOVE_CHART_LEFT, BELOW_CHART_RIGHT
	}

	private boolean mEnabled = true;
	private LegendPosition mPosition = LegendPosition.BELOW_CHART_RIGHT;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}
}
