package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A till as the wizard leaves it on a fresh install (install and region scripts, region, stand-alone till 01)
 * with user Ana holding every permission; and what a user does on its screens: tap a menu button,
 * answer the boxes the program asks, wait for its background work.
 */
public final class Till {

    private Till() {
    }

    public static void fresh(String region) {
        psCommon.CURRENT_REGION = region;
        SchemaDatabase.create();
        assertTrue(com.zenvatix.siodroid.database.cCreateStruct.LoadDemo("regions.txt", 0)); // as the start does (PopulateRegions)
        gsConfigData.Clear(); // drops what an earlier test in this JVM cached
        gsConfigData.SetConfig("CLNT", "REGION", region);
        gsRegionData.setSelectedRegion(region);
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cCore.InitializeTickets();
        cDominios.Initialize();
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        cMain.USUARIO = "ANA";
        com.zenvatix.siodroid.database.cDBUsuarios.ClearPermissions(); // an earlier test's Ana is cached
    }

    public static void insert(String table, Object... pairs) {
        insertInto("main", table, pairs);
    }

    public static void insertInto(String connection, String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Float) v.put((String) pairs[i], (Float) pairs[i + 1]);
            else if (pairs[i + 1] instanceof Integer) v.put((String) pairs[i], (Integer) pairs[i + 1]);
            else v.put((String) pairs[i], (String) pairs[i + 1]);
        }
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.ActivateDataConnection(false);
        assertTrue(table, ds.Insert(table, v));
        ds.CloseDataConnection();
        ds.Destroy();
    }

    public static int rows(String connection, String query) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.setQuery(query);
        ds.ActivateDataConnection(false);
        int n = ds.GetCursor().getCursor().getCount();
        ds.CloseDataConnection();
        ds.Destroy();
        return n;
    }

    /** Lets the screens' loopers and background work run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            accept();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** A message shown on the main looper (pMessage) is accepted as a user would. */
    public static void accept() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.getWindow().peekDecorView() == null) return;
        View ok = d.findViewById(R.id.common_button_ok);
        if (ok != null && ok.getHandler() != null && ok.getHandler().getLooper() == Looper.getMainLooper()) ok.performClick();
    }

    /**
     * A modal box (pQuestion.Run, gsAbstractMessage.Run) blocks its caller and shows on a looper
     * thread of its own: a "user" thread says yes on that looper. Interrupt it when done.
     */
    public static Thread answerBoxes(Set<Looper> loopers) {
        Thread t = new Thread(() -> {
            Dialog answered = null;
            while (!Thread.currentThread().isInterrupted()) {
                Dialog d = ShadowDialog.getLatestDialog();
                View decor = d == null || d == answered || !d.isShowing() ? null : d.getWindow().peekDecorView();
                View ok = decor == null ? null : decor.findViewById(R.id.common_button_ok);
                Handler h = ok == null ? null : ok.getHandler();
                if (h != null && h.getLooper() != Looper.getMainLooper()) {
                    answered = d;
                    loopers.add(h.getLooper());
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

    public static Set<Looper> loopers() {
        return ConcurrentHashMap.newKeySet();
    }

    public static void stop(Thread user, Set<Looper> loopers) throws InterruptedException {
        user.interrupt();
        user.join(5000);
        for (Looper l : loopers) {
            l.quitSafely();
            l.getThread().join(5000);
        }
    }

    /** Taps the enabled menu button with this code in any of the screen's button grids. */
    public static void tap(Activity a, String code) {
        AdapterView<?> grid = (AdapterView<?>) find(a.getWindow().getDecorView(), v -> v instanceof AdapterView && position((AdapterView<?>) v, code) >= 0);
        assertTrue("no button " + code, grid != null);
        int i = position(grid, code);
        assertTrue(code + " is enabled", ((pButtonSimple) grid.getItemAtPosition(i)).Enabled);
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
    }

    /** Taps the tab with this caption (a menu screen's tab pages build their grids when shown). */
    public static void tab(Activity a, String caption) {
        View tab = find(a.getWindow().getDecorView(), v -> v instanceof com.viewpagerindicator.TabView
                && find(v, t -> t instanceof android.widget.TextView && caption.equals(String.valueOf(((android.widget.TextView) t).getText()))) != null);
        assertTrue("no tab " + caption, tab != null);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(AdapterView<?> grid, String code) {
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof pButtonSimple && code.equals(((pButtonSimple) item).Codigo)) return i;
        }
        return -1;
    }

    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }
}
