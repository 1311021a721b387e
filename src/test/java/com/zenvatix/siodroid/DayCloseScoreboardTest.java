/*
 * Drives the Z report screen through Robolectric against a till that has one ticket charged today
 * and a cloud login, taps the close button, and checks that the close leaves a Z row and exactly
 * one scoreboard task. setUp prepares the shop, currency and cloud notification targets before the
 * ticket and login state go in. The test waits while a background thread answers the dialog boxes,
 * and tearDown lowers the static enrollment flag that setUp raised.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siocloud.commons.cCloudCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;
import java.util.List;

/** Closing the Z from the Z screen, with the cloud set up, queues the day's scoreboard for the cloud next to the Z report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DayCloseScoreboardTest {

    @Before
    public void setUp() {
        Till.openShop();
        cSecuence.InitializeDivisa();
        cSecuence.InitializeCloudServices(); // as the start-up: the queue's notification targets
        // A ticket charged today: 24.20 in cash.
        Till.insert("td_CabecerasTicket", "Caja", "01", "Codigo", "1", "Estado", "A", "Tipo", "N", "Importe", 24.2f, "BaseImponible", 20f, "Bruto", 24.2f,
                "FechaCreacion", pBasics.getFieldFromDate(new Date()), "FechaCobro", pBasics.getFieldFromDate(new Date()), "UsuarioCobro", "ANA");
        // A till enrolled in the cloud, logged in, its store chosen.
        cMain.Enrollment_Active = true;
        // The login state goes in through static setters of cCloudCommon, so it stays in place for
        // the Z close that comes later in the test.
        cCloudCommon.SetIsLogged(true);
        cCloudCommon.SetLoginEmail("ana@127.0.0.1");
        cCloudCommon.SetLoginToken("token");
        cCloudCommon.SetSelectedStore("STORE1");
    }

    @After
    public void tearDown() {
        // Enrollment_Active is a static field, so it would otherwise stay raised for tests that
        // run later in the same JVM.
        cMain.Enrollment_Active = false;
    }

    @Test
    public void zCloseQueuesTheScoreboard() throws Exception {
        Intent toZ = new Intent(RuntimeEnvironment.getApplication(), pInformesLauncher.class);
        // The LAUNCH extra picks which report page the launcher opens, here the new Z report.
        toZ.putExtra("LAUNCH", cCommon.InformePagesEnum.InformeZ_New.value());
        pInformesLauncher z = Robolectric.buildActivity(pInformesLauncher.class, toZ).setup().get();
        View root = z.getWindow().getDecorView();
        // The button may appear only after setup returns, so the test polls for it instead of
        // looking it up once.
        Till.waitFor("the Z close button", () -> close(root) != null);
        Screens.shot(z, "z-screen");
        // Started before the click, so the boxes the close raises are answered while the test
        // thread waits.
        Thread user = Till.answerEveryBox(null);
        close(root).performClick();
        // Both conditions must hold, because a Z row alone does not prove that the scoreboard task
        // was queued.
        Till.waitFor("the Z closed and the scoreboard queued", () ->
                !Till.rowValues("main", "select Codigo_Z from td_InformesZ").isEmpty()
                        && !Till.rowValues("main", "select Code from t0_Tasks where Class = 'SCBD'").isEmpty());
        // The answering thread is stopped and joined for up to five seconds, so it does not
        // outlive the test.
        user.interrupt();
        user.join(5000);

        List<ContentValues> tasks = Till.rowValues("main", "select * from t0_Tasks where Class = 'SCBD'");
        assertEquals(1, tasks.size());
        // The string form of ContentValues holds every column, so the checks below search the
        // whole row as text, payload included.
        String json = String.valueOf(tasks.get(0));
        // 24.2 is the Importe of the one ticket inserted in setUp, and it is the day's only sale.
        assertTrue(json, json.contains("\"salestoday\":24.2"));
        assertTrue(json, json.contains("STORE1"));
        // The day is today's date in yyyy-MM-dd form followed by a midnight time, T00:00:00.
        assertTrue("the Z's day: " + json, json.contains("\"scoreboarddate\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00"));
    }

    private static View close(View root) {
        // isShown leaves out a hidden view with the same label, and contentEquals compares the
        // CharSequence without turning it into a String.
        return Till.find(root, v -> v instanceof TextView && "Cerrar Informe Z".contentEquals(((TextView) v).getText()) && v.isShown());
    }
}
