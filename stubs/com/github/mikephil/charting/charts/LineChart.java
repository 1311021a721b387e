// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not served by any registry here). Written from the
// callers in gsEditChartV2: only the members the app calls, plus what the drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** Each data set as a line through its entries, with a circle on each point. */
public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	@Override
	protected List<? extends DataSet<?>> getSets() {
		List<LineDataSet> sets = new ArrayList<LineDataSet>();
		// Each data set must be a LineDataSet in this stub, or the cast throws, whereas
		// MPAndroidChart draws any ILineDataSet.
		for (ILineDataSet set : mData.getDataSets()) sets.add((LineDataSet) set);
		return sets;
	}

	@Override
	protected void drawData(Canvas canvas) {
		computeRanges(0.1f);
		drawVerticalAxes(canvas);
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.save();
		canvas.clipRect(mContent);
		for (ILineDataSet iset : mData.getDataSets()) {
			LineDataSet set = (LineDataSet) iset;
			int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			float[] xs = new float[shown];
			float[] ys = new float[shown];
			Path path = new Path();
			for (int i = 0; i < shown; i++) {
				Entry e = set.getEntryForIndex(i);
				xs[i] = mContent.left + xFraction(e.getX()) * mContent.width();
				// As mPhaseY rises, points grow up from the bottom of the value axis (mYMin) in
				// this stub, whereas MPAndroidChart multiplies each value by the phase, scaling it
				// toward zero.
				ys[i] = mContent.bottom - yFraction(mYMin + (e.getY() - mYMin) * mPhaseY) * mContent.height();
				if (i == 0) path.moveTo(xs[i], ys[i]); else path.lineTo(xs[i], ys[i]);
			}
			line.setColor(set.getColor(0));
			line.setStrokeWidth(dp(set.getLineWidth()));
			canvas.drawPath(path, line);
			for (int i = 0; i < shown; i++) {
				float r = dp(set.getCircleRadius());
				if (set.isDrawCirclesEnabled()) {
					dot.setColor(set.getCircleColor());
					canvas.drawCircle(xs[i], ys[i], r, dot);
					if (set.isDrawCircleHoleEnabled()) {
						dot.setColor(set.getCircleHoleColor());
						canvas.drawCircle(xs[i], ys[i], dp(set.getCircleHoleRadius()), dot);
					}
				}
				if (set.isDrawValuesEnabled()) {
					float above = set.isDrawCirclesEnabled() ? r : 0f;
					canvas.drawText(mValueFormat.format(set.getEntryForIndex(i).getY()), xs[i], ys[i] - above - dp(3f), mValuePaint);
				}
			}
		}
		canvas.restore();
	}
}
