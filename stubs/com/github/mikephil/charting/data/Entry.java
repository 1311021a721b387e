// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

/** One point of a data set: x (position along the x axis) and y (its value). */
public class Entry {

	private final float mX;
	private final float mY;

	public Entry(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}
}
