package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Charts set up as gsEditChartV2 sets them up draw their data: each bar and slice in its colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawTest {

    private static Bitmap render(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void barAndPieChartsDrawEachEntryInItsColour() {
        Application app = RuntimeEnvironment.getApplication();
        Description none = new Description();
        none.setText("");

        ArrayList<BarEntry> bars = new ArrayList<BarEntry>(Arrays.asList(new BarEntry(0, 120.5f), new BarEntry(1, 40f)));
        BarDataSet barSet = new BarDataSet(bars, "Sales");
        barSet.setColors(Arrays.asList(Color.BLUE, Color.RED));
        BarChart barChart = new BarChart(app);
        barChart.setDescription(none);
        barChart.setDrawGridBackground(false);
        barChart.setViewPortOffsets(30, 0, 30, 0);
        barChart.setData(new BarData(barSet));
        barChart.setFitBars(true);
        Bitmap barImage = render(barChart);
        int blue = count(barImage, Color.BLUE), red = count(barImage, Color.RED);
        // both bars are drawn, the 120.5 one about three times as tall as the 40 one
        assertTrue("blue " + blue + ", red " + red, red > 1000 && blue > 2 * red && blue < 4 * red);

        ArrayList<PieEntry> slices = new ArrayList<PieEntry>(Arrays.asList(new PieEntry(75f, "Cash"), new PieEntry(25f, "Card")));
        PieDataSet pieSet = new PieDataSet(slices, "");
        pieSet.setColors(Color.GREEN, Color.MAGENTA);
        PieData pieData = new PieData(pieSet);
        pieData.setValueFormatter(new PercentFormatter());
        PieChart pieChart = new PieChart(app);
        pieChart.setDescription(none);
        pieChart.setUsePercentValues(true);
        pieChart.setHoleRadius(7f);
        pieChart.setData(pieData);
        Bitmap pieImage = render(pieChart);
        int green = count(pieImage, Color.GREEN), magenta = count(pieImage, Color.MAGENTA);
        assertTrue("green " + green + ", magenta " + magenta, magenta > 1000 && green > 2 * magenta);
    }
}
