/*
 * Robolectric tests that drive the stress test screen. Each sets the ticket count to 5, taps a
 * start button and polls the completed label until it ends with ": 5". The first test then reads
 * the stored headers against their lines. The second clears the label and runs the list requests,
 * waiting for the same count.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The stress test screen saves the tickets it makes up: each stored header totals its stored lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StressTestTotalsTest {

    @Before
    public void setUp() {
        // A fresh schema and shift for each test, so the five saved tickets are the only headers
        // the query below finds.
        Till.openShop();
    }

    @Test
    public void fiveTicketsHeadersEqualTheirLines() throws Exception {
        pStressTest screen = Robolectric.buildActivity(pStressTest.class).setup().get();
        ((EditText) screen.findViewById(R.id.stressNumTickets)).setText("5");
        screen.findViewById(R.id.stressGo).performClick();
        TextView done = screen.findViewById(R.id.stressCompleted);
        // The main looper runs in 100 ms steps for up to 30 s, and the test fails if the label
        // never ends with ": 5".
        Till.waitFor("five tickets saved", () -> String.valueOf(done.getText()).endsWith(": 5"));
        Screens.shot(screen, "stresstest");

        // Grouping by till and ticket code gives one row per header, with its lines' sum in
        // Lineas.
        List<ContentValues> headers = Till.rowValues("main", "select C.Importe, C.Bruto, sum(L.ImporteTotal) as Lineas from td_CabecerasTicket C, td_LineasTicket L"
                + " where L.CodigoCaja = C.Caja and L.CodigoTicket = C.Codigo group by C.Caja, C.Codigo");
        assertEquals("the five saved tickets", 5, headers.size());
        for (ContentValues h : headers) {
            double lines = h.getAsDouble("Lineas"); // 2 x 12 x 112.30 less 10% = 2425.68
            assertEquals(2425.68, lines, 0.005);
            assertEquals("gross = the lines", lines, h.getAsDouble("Bruto"), 0.005);
            // For example, 2425.68 × 10 = 24256.8, which rounds to 24257; that gives a discount of
            // 242.57 and an expected Importe of 2183.11.
            assertEquals("total = the lines less the 10% ticket discount", lines - Math.round(lines * 10) / 100.0, h.getAsDouble("Importe"), 0.005);
        }
    }

    @Test
    public void ticketListAfterTheSaveTestRunsAllItsBatches() throws Exception {
        pStressTest screen = Robolectric.buildActivity(pStressTest.class).setup().get();
        ((EditText) screen.findViewById(R.id.stressNumTickets)).setText("5");
        screen.findViewById(R.id.stressGo).performClick();
        TextView done = screen.findViewById(R.id.stressCompleted);
        Till.waitFor("five tickets saved", () -> String.valueOf(done.getText()).endsWith(": 5"));

        // Cleared so the earlier ": 5" cannot end the next wait at once.
        done.setText("");
        screen.findViewById(R.id.stressGo2).performClick(); // 5 list requests: a batch of 4, then 1
        Till.waitFor("the five list requests counted from 0", () -> String.valueOf(done.getText()).endsWith(": 5"));
    }
}
