// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour lists for data sets. */
public final class ColorTemplate {

	private ColorTemplate() {
	}

	public static final int[] MATERIAL_COLORS = {
			Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 193, 7), Color.rgb(244, 67, 54), Color.rgb(156, 39, 176)
	};
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(205, 220, 57), Color.rgb(0, 188, 212), Color.rgb(103, 58, 183)
	};
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(255, 128, 171), Color.rgb(255, 209, 128), Color.rgb(255, 235, 59), Color.rgb(105, 240, 174), Color.rgb(64, 196, 255)
	};
}
