package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app as a user finds it once set up: language chosen, licence agreement accepted, this
 * build's news seen, the wizard finished on a shop in Spain; an SD card is mounted. start() goes
 * from the launcher pMenu through pSplash to the main menu.
 */
public final class InstalledApp {

    private InstalledApp() {
    }

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences("languagedef", 0).edit()
                .putBoolean("CONFIGURED", true).putBoolean("EULA", true).putInt("VERSION", cCommon.GetBuild()).commit();
        SchemaDatabase.create();
        gsConfigData.Clear(); // drops what an earlier test in this JVM cached
        gsConfigData.SetConfig("CLNT", "REGION", "1");
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1"); // a till of its own
        gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
        newProcess();
    }

    /** Leaves no started app to the next test in this JVM. */
    public static void tearDown() {
        newProcess();
    }

    /** What a new process holds before the start: an earlier test in this JVM may have run one. */
    private static void newProcess() {
        cSecuence.isInitialized = false;
        ReflectionHelpers.setStaticField(cSecuence.class, "bluetoothReceiver", null); // registered with that test's application
        cPreferences.SDCARD = false;
        gsGenericCommon.gsGenericCommonValues.onSDCARD = false;
    }

    /** The launcher as Android starts it: pSplash, then the main menu. */
    public static pMenu start() throws Exception {
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        Intent toSplash = next(menu);
        assertEquals(pSplash.class.getName(), toSplash.getComponent().getClassName());
        pSplash splash = Robolectric.buildActivity(pSplash.class, toSplash).setup().get();
        waitFor("the start ends", () -> { accept(); return splash.isFinishing(); });
        shadowOf(menu).receiveResult(toSplash, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the menu stays", menu.isFinishing());
        return menu;
    }

    /** A new process: nothing open, nothing cached, the start sequence runs again. */
    public static pMenu restart() throws Exception {
        for (gsGenericDataConnection c : gsGenericDataConnections.DataConnections) c.CloseDataConnection();
        gsConfigData.Clear();
        newProcess();
        return start();
    }

    /** Taps the button with that code in the screen's button grids (main menu, maintenance); the screen it starts. */
    public static Intent menu(Activity screen, String code) {
        List<AdapterView<?>> grids = new ArrayList<>();
        ViewPager tabs = find(screen.getWindow().getDecorView(), ViewPager.class::isInstance);
        for (int page = 0; tabs != null && page < tabs.getAdapter().getCount(); page++) { // each tab as it is shown
            tabs.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            find(tabs, v -> v instanceof AdapterView && !grids.contains(v) && grids.add((AdapterView<?>) v) && false);
        }
        find(screen.getWindow().getDecorView(), v -> v instanceof AdapterView && !grids.contains(v) && grids.add((AdapterView<?>) v) && false);
        for (AdapterView<?> grid : grids) {
            for (int i = 0; i < grid.getCount(); i++) {
                Object b = grid.getItemAtPosition(i);
                if (b instanceof pButtonSimple && pBasics.isEquals(((pButtonSimple) b).Codigo, code)) {
                    grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return shadowOf(screen).getNextStartedActivity();
                }
            }
        }
        StringBuilder shown = new StringBuilder();
        for (AdapterView<?> grid : grids) for (int i = 0; i < grid.getCount(); i++) shown.append(' ').append(grid.getItemAtPosition(i) instanceof pButtonSimple ? ((pButtonSimple) grid.getItemAtPosition(i)).Codigo : "?");
        throw new AssertionError("no button " + code + " among" + shown);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static final Set<Looper> boxLoopers = Till.loopers();

    /**
     * A modal box (pQuestion.Run) shows its dialog on a looper thread of its own and blocks the
     * caller until answered: a "user" thread accepts each such box. Stop it with stopAnswering.
     */
    public static Thread answerBoxes() {
        return Till.answerBoxes(boxLoopers);
    }

    public static void stopAnswering(Thread user) throws InterruptedException {
        Till.stop(user, boxLoopers); // quits a box's looper thread that still runs
        boxLoopers.clear();
    }

    /** The box shown (a form's dialog), or null. */
    public static Dialog box() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses the shown box's button with that caption. */
    public static void press(Dialog d, String caption) {
        shadowOf(Looper.getMainLooper()).idle();
        View b = find(d.getWindow().getDecorView(), v -> v instanceof Button && caption.equalsIgnoreCase(String.valueOf(((Button) v).getText())));
        assertTrue("no button " + caption, b != null);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message box the program shows is accepted as a user would. */
    static void accept() {
        Dialog d = box();
        View ok = d == null ? null : d.findViewById(R.id.common_button_ok);
        if (ok != null) ok.performClick();
    }

    public static Intent next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(from.getLocalClassName() + " opens a screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the main looper and the background work run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError(what);
    }
}
