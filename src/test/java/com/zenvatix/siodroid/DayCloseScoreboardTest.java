package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/** Closing the Z from the Z screen, with the cloud set up, queues the day's scoreboard for the cloud next to the Z report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DayCloseScoreboardTest {

    @Before
    public void setUp() {
        ShopSteps.openShop();
        cSecuence.InitializeDivisa();
        cSecuence.InitializeCloudServices(); // as the start-up: the queue's notification targets
        // A ticket charged today: 24.20 in cash.
        ShopSteps.insert("td_CabecerasTicket", "Caja", "01", "Codigo", "1", "Estado", "A", "Tipo", "N", "Importe", 24.2f, "BaseImponible", 20f, "Bruto", 24.2f,
                "FechaCreacion", pBasics.getFieldFromDate(new Date()), "FechaCobro", pBasics.getFieldFromDate(new Date()), "UsuarioCobro", "ANA");
        // A till enrolled in the cloud, logged in, its store chosen.
        cMain.Enrollment_Active = true;
        cCloudCommon.SetIsLogged(true);
        cCloudCommon.SetLoginEmail("ana@127.0.0.1");
        cCloudCommon.SetLoginToken("token");
        cCloudCommon.SetSelectedStore("STORE1");
    }

    @After
    public void tearDown() {
        cMain.Enrollment_Active = false;
    }

    @Test
    public void zCloseQueuesTheScoreboard() throws Exception {
        Intent toZ = new Intent(RuntimeEnvironment.getApplication(), pInformesLauncher.class);
        toZ.putExtra("LAUNCH", cCommon.InformePagesEnum.InformeZ_New.value());
        pInformesLauncher z = Robolectric.buildActivity(pInformesLauncher.class, toZ).setup().get();
        View root = z.getWindow().getDecorView();
        ShopSteps.waitFor("the Z close button", () -> close(root) != null);
        Screens.shot(z, "z-screen");
        Thread user = answerBoxes();
        close(root).performClick();
        ShopSteps.waitFor("the Z closed and the scoreboard queued", () ->
                !ShopSteps.rows("main", "select Codigo_Z from td_InformesZ").isEmpty()
                        && !ShopSteps.rows("main", "select Code from t0_Tasks where Class = 'SCBD'").isEmpty());
        user.interrupt();
        user.join(5000);

        List<ContentValues> tasks = ShopSteps.rows("main", "select * from t0_Tasks where Class = 'SCBD'");
        assertEquals(1, tasks.size());
        String json = String.valueOf(tasks.get(0));
        assertTrue(json, json.contains("\"salestoday\":24.2"));
        assertTrue(json, json.contains("STORE1"));
    }

    private static View close(View root) {
        return ShopSteps.find(root, v -> v instanceof TextView && "Cerrar Informe Z".contentEquals(((TextView) v).getText()) && v.isShown());
    }

    /** Each box the close shows (the questions, the final notice) is accepted as a user would. */
    private static Thread answerBoxes() {
        Thread t = new Thread(() -> {
            Dialog answered = null;
            while (!Thread.currentThread().isInterrupted()) {
                Dialog d = ShadowDialog.getLatestDialog();
                View decor = d == null || d == answered || !d.isShowing() ? null : d.getWindow().peekDecorView();
                View ok = decor == null ? null : decor.findViewById(R.id.common_button_ok);
                Handler h = ok == null ? null : ok.getHandler();
                if (h != null) {
                    answered = d;
                    h.post(ok::performClick);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "user");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
