/*
 * Renders gsEditChartV2's bar chart off screen and counts pixels to confirm the bars were drawn.
 * An editor gives the chart type, the series title and the cursor columns for categories and
 * values. A three-row MatrixCursor is wrapped in pCursor, and DoNow builds the chart into the BCH
 * view. That view is then measured, laid out and drawn into a 400 by 300 bitmap.
 */
package com.zenvatix.siobase.components;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Locale;

/**
 * The chart control builds its bar chart from the cursor rows, and the chart (the MPAndroidChart
 * stand-in) really draws the bars in the colours gsEditChartV2 grades between its two end colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class gsEditChartV2Test {

    @Test
    public void barChartFromCursorRowsDrawsItsBars() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the shared decimal symbols to US ones before the control formats any value.
        psCommon.siodroidDecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);

        gsEditor editor = new gsEditor();
        editor.setChartType(pEnum.ChartType.Bar);
        editor.setChartSeriesTitle("Sales");
        editor.setChartCategoryField("Family");
        editor.setChartValueField("Total");

        // Categories come from Family and bar heights from Total; Drinks at 120.5 is the highest
        // row.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "Family", "Total"});
        rows.addRow(new Object[] {1, "Drinks", 120.5f});
        rows.addRow(new Object[] {2, "Food", 80f});
        rows.addRow(new Object[] {3, "Desserts", 40f});

        gsEditChartV2 control = new gsEditChartV2(app);
        control.innerLayout = control;
        control.setEditor(editor);
        control.setDataCursor(new pCursor(new advCursor(rows, null)));
        control.DoNow();
        // lets the animateY of the setup run to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View chart = control.BCH;
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // the highest row gets the end colour of the grading (-15374912); the others lie between
        int highest = 0, otherInk = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                int p = bitmap.getPixel(x, y);
                // Only an exact match with the end colour counts toward the highest bar, Drinks.
                // Every other fully opaque pixel counts as other ink.
                if (p == -15374912) highest++;
                else if (Color.alpha(p) == 255) otherInk++;
            }
        }
        // Each threshold, 1000 of the 120000 pixels (400 by 300), asks only that a real area be
        // filled, not for exact bar sizes.
        assertTrue("highest bar drawn: " + highest, highest > 1000);
        assertTrue("other bars, axis labels and values drawn: " + otherInk, otherInk > 1000);
    }
}
