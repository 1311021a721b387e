// Stand-in for TextDrawable's com.amulyakhare.textdrawable.util.ColorGenerator (not served by any
// registry here). Written from its callers (cCompanyCard, cStoreCard): picks a colour for a key,
// always the same colour for the same key.
package com.amulyakhare.textdrawable.util;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class ColorGenerator {

	/** Material design colours. */
	public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
			Color.rgb(229, 57, 53), Color.rgb(216, 27, 96), Color.rgb(142, 36, 170), Color.rgb(94, 53, 177),
			Color.rgb(57, 73, 171), Color.rgb(30, 136, 229), Color.rgb(3, 155, 229), Color.rgb(0, 172, 193),
			Color.rgb(0, 137, 123), Color.rgb(67, 160, 71), Color.rgb(124, 179, 66), Color.rgb(192, 202, 51),
			Color.rgb(253, 216, 53), Color.rgb(255, 179, 0), Color.rgb(251, 140, 0), Color.rgb(244, 81, 30),
			Color.rgb(109, 76, 65), Color.rgb(117, 117, 117), Color.rgb(84, 110, 122)));

	private final List<Integer> mColors;

	private ColorGenerator(List<Integer> colors) {
		mColors = colors;
	}

	/** The colour for the key, chosen by its hash code. */
	public int getColor(Object key) {
		return mColors.get(Math.abs(key.hashCode() % mColors.size()));
	}
}
