package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    /**
     * Robolectric's Spinner.setSelection calls onItemSelected at once, even for the position
     * already selected, which gsEditComboBox and pPlano's zone spinner answer with setSelection
     * again (endless); on a device the selection is reported later, from layout, and only when it
     * changed, as with this switch.
     */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Leaves no started app to the next test in this JVM. */
    @After
    public void tearDown() {
        InstalledApp.tearDown();
        gsConfigData.Clear();
    }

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
        Thread user = Till.answerBoxes(boxLoopers);
        String last = null;
        for (int page = 2; !assist.isFinishing(); page++) {
            String caption = caption(assist);
            assertTrue("the wizard stays on " + caption, page < 40 && !caption.equals(last));
            last = caption;
            if (caption.equals(cCommon.getLanguageString(R.string.Regiones))) pick(assist, "1"); // Spain
            if (caption.equals(cCommon.getLanguageString(R.string.Modelos))) pick(assist, "3"); // plain shop
            View form = assist.findViewById(R.id.assist_mainlayout);
            if (caption.equals(cCommon.getLanguageString(R.string.Datos_de_Empresa))) type(form, "28001"); // every field
            if (caption.equals(cCommon.getLanguageString(R.string.Usuarios))) type(form, "Ana", "1234"); // first user, password
            ((View) assist.btSiguiente).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            answer();
            if (!assist.isFinishing()) shot(assist, "assist-" + page);
        }
        Till.stop(user, boxLoopers); // each modal box leaves its looper thread running: ended too
        shadowOf(splash).receiveResult(toAssist, shadowOf(assist).getResultCode(), shadowOf(assist).getResultIntent());
        assertEquals("S", gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"));
        assertEquals("1", gsConfigData.GetConfig("CLNT", "REGION"));
        assertEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"));
        assertTrue("Comenzar opens the cash part", com.zenvatix.siodroid.commons.persistence.cTicket.Get_Parte_Caja_Open(false) > 0);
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
                try { // the floor plan's bottom bar starts a new ticket in the sale screen
                    pPlano plano = open(started, "menu-" + code);
                    com.zenvatix.siobase.components.gsKeyboardPanelKey nuevo = find(plano.getWindow().getDecorView(), com.zenvatix.siobase.components.gsKeyboardPanelKey.class);
                    assertEquals("NewTicket", nuevo.getCode());
                    nuevo.performClick();
                    org.robolectric.shadows.ShadowActivity.IntentForResult venta = shadowOf(plano).getNextStartedActivityForResult();
                    assertEquals(pVenta.class.getName(), venta.intent.getComponent().getClassName());
                    assertEquals(10, venta.requestCode);
                    plano.finish();
                } catch (Throwable t) {
                    failures.add(code + ": " + t + " at " + t.getStackTrace()[0] + " / " + t.getStackTrace()[1]);
                }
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

    /**
     * The region page of a fresh install lists the regions cCommon ties to fiscal engines and Kenya, and installs each
     * (Belgium last: once stored it locks the page) as its region.
     */
    @Test
    public void regionPageInstallsTheFiscalRegions() throws Exception {
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        pSplash splash = open(next(menu, pSplash.class), "splash");
        Intent toIdioma = next(splash, pIdioma.class);
        pIdioma idioma = open(toIdioma, "idioma");
        idioma.findViewById(R.id.flagImageCenter).performClick();
        shadowOf(splash).receiveResult(toIdioma, shadowOf(idioma).getResultCode(), shadowOf(idioma).getResultIntent());
        pAssist assist = open(next(splash, pAssist.class), "assist-1");
        Thread user = Till.answerBoxes(boxLoopers);
        String regiones = cCommon.getLanguageString(R.string.Regiones);
        for (int page = 0; !caption(assist).equals(regiones); page++) {
            assertTrue("the region page is reached", page < 5);
            siguiente(assist);
        }
        pick(assist, "1"); // Spain first, by mistake: Colombia is tapped next
        String[][] regions = {{"6", "Colombia"}, {"19", "Panama"}, {"25", "Honduras"}, {"28", "Kenya"}, {"18", "Belgium"}};
        for (String[] r : regions) {
            AdapterView<?> grid = find(assist.findViewById(R.id.assist_mainlayout), AdapterView.class);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) names.add(((com.zenvatix.siobase.common.pButtonSimple) grid.getItemAtPosition(i)).Nombre);
            assertTrue(names.toString(), names.contains(cCommon.getLanguageString(r[1])));
            pick(assist, r[0]);
            siguiente(assist);
            assertFalse(r[1] + " is installed", caption(assist).equals(regiones));
            assertEquals(r[0], gsConfigData.GetConfig("CLNT", "REGION"));
            assertEquals("Kenya is told by its name", r[1].equals("Kenya"), cCommon.IsRegionKenya());
            pick(assist, "3"); // a model, so that the models page lets the user go back
            ((View) assist.btAnterior).performClick(); // back to the region page
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(regiones, caption(assist));
        }
        assertEquals("Belgium's fiscal engine", com.zenvatix.siodroid.commons.persistence.cCore.FISCAL_ENGINES.Belgium, cCommon.getFiscalEngine());
        Till.stop(user, boxLoopers);
    }

    private void siguiente(pAssist assist) throws Exception {
        ((View) assist.btSiguiente).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer();
    }

    private final Set<Looper> boxLoopers = ConcurrentHashMap.newKeySet();

    private static String caption(Activity a) {
        return String.valueOf(((TextView) a.findViewById(R.id.assistpagecaptiontext)).getText());
    }

    /** Types the texts into the empty fields shown, in order, as a user would; the last text goes into all the rest. */
    private static void type(View root, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(root, fields);
        for (int i = 0; i < fields.size() && (i < texts.length || texts.length == 1); i++) fields.get(i).setText(texts[Math.min(i, texts.length - 1)]);
    }

    private static void collect(View v, List<EditText> fields) {
        if (v instanceof EditText && v.isShown() && v.isEnabled() && ((EditText) v).length() == 0) fields.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), fields);
    }

    /** Chooses the button with the given code in the page's button grid, as a tap would. */
    private static void pick(Activity a, String code) {
        AdapterView<?> grid = find(a.findViewById(R.id.assist_mainlayout), AdapterView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            if (pBasics.isEquals(((com.zenvatix.siobase.common.pButtonSimple) grid.getItemAtPosition(i)).Codigo, code)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no button " + code);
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
        else if (d.findViewById(R.id.lsiopopup_web) != null) InstalledApp.press(d, cCommon.getLanguageString(R.string.Aceptar)); // the licence agreement, the news
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, String name) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shot(a, name);
        return a;
    }

    /** Draws the activity into target/screens/NN-name.png. */
    private void shot(Activity a, String name) throws Exception {
        Screens.shot(a, String.format("%02d-%s", ++shots, name));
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
