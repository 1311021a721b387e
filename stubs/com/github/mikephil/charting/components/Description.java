// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.components;

/** A text written in the bottom right corner of the chart; nothing is written when empty. */
public class Description {

	private String mText = "Description Label";

	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
