// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.data;

import java.util.List;

/** Pie slices; slice space and selection shift are in dp. */
public class PieDataSet extends DataSet<PieEntry> {

	private float mSliceSpace = 0f;
	private float mSelectionShift = 12f;

	public PieDataSet(List<PieEntry> entries, String label) {
		super(entries, label);
	}

	/** The gap left between neighbouring slices. */
	public void setSliceSpace(float spaceDp) {
		mSliceSpace = Math.max(0f, Math.min(20f, spaceDp));
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	/** How far a selected slice moves out. */
	public void setSelectionShift(float shiftDp) {
		mSelectionShift = shiftDp;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}
}
