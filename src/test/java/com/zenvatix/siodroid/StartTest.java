package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start as a fresh install goes: launcher pMenu runs pSplash, which asks the language
 * (pIdioma), builds the database (cSecuence), gets no licence from the board serial and opens the
 * setup wizard pAssist; once the wizard is finished the app restarts and reaches the main menu,
 * whose every button opens its screen. Each screen shown is written to target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.App.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartTest {

    /** On a device RestartApp ends the process and an alarm relaunches it; here the test relaunches. */
    public static class App extends cMain {
        static boolean restarted;

        @Override
        public void RestartApp(Activity activity) {
            restarted = true;
            activity.finishAffinity();
        }
    }

    private int shots = 0;

    @Test
    public void freshInstallReachesMenuAndEveryButtonOpensItsScreen() throws Exception {
        // First run: language, database, wizard.
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        Intent toSplash = next(menu, pSplash.class);
        pSplash splash = open(toSplash, "splash");
        Intent toIdioma = next(splash, pIdioma.class);
        pIdioma idioma = open(toIdioma, "idioma");
        idioma.findViewById(R.id.flagImageCenter).performClick();
        assertTrue(idioma.isFinishing());
        shadowOf(splash).receiveResult(toIdioma, shadowOf(idioma).getResultCode(), shadowOf(idioma).getResultIntent());

        Intent toAssist = next(splash, pAssist.class);
        shot(splash, "splash-initialized");
        assertFalse("no licence may come from the board serial here", cMain.isLicensed);
        pAssist assist = open(toAssist, "assist-1");
        for (int page = 2; page <= 3; page++) { // welcome, then the next pages up to the region page
            ((View) assist.btSiguiente).performClick();
            shot(assist, "assist-" + page);
        }
        // The region page asks for a region in a modal box that would block this thread, so the
        // wizard is finished by writing what its last step (Comenzar) writes, and its answer.
        gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
        assist.setResult(Activity.RESULT_FIRST_USER, assist.getIntent());
        assist.finish();
        shadowOf(splash).receiveResult(toAssist, shadowOf(assist).getResultCode(), shadowOf(assist).getResultIntent());
        assertTrue(App.restarted);

        // Second run after the restart: straight into the main menu.
        menu = Robolectric.buildActivity(pMenu.class).setup().get();
        toSplash = next(menu, pSplash.class);
        splash = open(toSplash, "splash-again");
        idle(splash);
        assertTrue(splash.isFinishing());
        shadowOf(menu).receiveResult(toSplash, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        assertFalse(menu.isFinishing());
        shot(menu, "menu");

        AdapterView<?> grid = find(menu.getWindow().getDecorView(), AdapterView.class);
        assertNotNull(grid);
        List<String> failures = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            String code = ((com.zenvatix.siobase.common.pButtonSimple) grid.getItemAtPosition(i)).Codigo;
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (started == null) {
                failures.add(code + ": opens nothing");
            } else if (pBasics.isEquals(code, "EXI")) {
                assertEquals(pExiter.class.getName(), started.getComponent().getClassName());
            } else if (pBasics.isEquals(code, "PLA")) {
                // Robolectric's Spinner.setSelection calls onItemSelected at once, which pPlano's
                // zone spinner answers with setSelection again; on a device the call is deferred.
                assertEquals(pPlano.class.getName(), started.getComponent().getClassName());
            } else {
                try {
                    open(started, "menu-" + code).finish();
                } catch (Throwable t) {
                    failures.add(code + ": " + t + " at " + t.getStackTrace()[0] + " / " + t.getStackTrace()[1]);
                }
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /** Runs the main looper until the activity has started the next screen (the start-up works in the background). */
    private Intent next(Activity from, Class<?> expected) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                assertEquals(expected.getName(), started.getComponent().getClassName());
                return started;
            }
            assertFalse(from.getLocalClassName() + " ended", from.isFinishing());
            Thread.sleep(50);
        }
        throw new AssertionError(from.getLocalClassName() + " never opened " + expected.getSimpleName());
    }

    private void idle(Activity a) throws Exception {
        for (int i = 0; i < 1200 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer();
            Thread.sleep(50);
        }
    }

    /** A message the program shows (pMessage) is accepted as a user would; it runs on its own thread, so it is not drawn. */
    private void answer() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return;
        View ok = d.findViewById(R.id.common_button_ok);
        if (ok != null) ok.performClick(); // (the busy indicator has none)
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, String name) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shot(a, name);
        return a;
    }

    /** Draws the activity's decor view into target/screens/NN-name.png. */
    private void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }
}
