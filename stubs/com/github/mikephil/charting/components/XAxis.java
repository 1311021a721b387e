// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	/** BOTTOM_INSIDE: labels along the bottom edge, inside the chart area. */
	public enum XAxisPosition {
		BOTTOM_INSIDE
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM_INSIDE;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}
}
