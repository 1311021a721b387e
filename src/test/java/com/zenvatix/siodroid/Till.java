package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A till as the wizard leaves it on a fresh install (install and region scripts, region, stand-alone till 01)
 * with user Ana holding every permission, or a shop ready to sell (openShop); and what a user does on its
 * screens: tap a menu button or a tile or key, answer the boxes the program asks, wait for its background work.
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
        cCommon.ReplicateRegionFromDBToProvider(); // as the start does: the region's fiscal engine
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cCore.InitializeTickets();
        cDominios.Initialize();
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        cMain.USUARIO = "ANA";
        com.zenvatix.siodroid.database.cDBUsuarios.ClearPermissions(); // an earlier test's Ana is cached
    }

    /** A coffee at 10.00 + 21% in family Bebidas, tariff General, zone Barra, and cash. */
    public static void coffee() {
        insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Barra", "Tarifa", "1");
        insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
    }

    /** The amount formats the start sets (cSecuence), with Spanish separators. */
    public static void spanishAmounts() {
        psCommon.siodroidDecimalFormatSymbols = new java.text.DecimalFormatSymbols(new java.util.Locale("es", "ES"));
        psCommon.InitializeConverters("#,##0.00", 2, "EUR", true);
        cCore.InitializeCore("#,##0.00", 2, "EUR", true);
    }

    /** A fresh shop as SaleScreensTest makes it: a coffee at 10.00 + 21%, cash, user ANA, till 01, open shift. */
    public static void openShop() {
        psCommon.CURRENT_REGION = "1";
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear(); // drops what an earlier test in this JVM cached
        cTicket.CreateDatabaseConnections();
        coffee();
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize(); // the caches the floor plan loads before it opens a sale
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;
    }

    /** The sale screen as the floor plan opens it for a new ticket of till 01 in zone Z1. */
    public static pVenta openSale() {
        Intent toVenta = new Intent(RuntimeEnvironment.getApplication(), pVenta.class);
        toVenta.putExtra("CAJA", "01");
        toVenta.putExtra("CODIGO", Integer.valueOf(-1));
        toVenta.putExtra("ZONA", "Z1");
        toVenta.putExtra("PUESTO", "");
        toVenta.putExtra("AUTOCREATE", true);
        return Robolectric.buildActivity(pVenta.class, toVenta).setup().get();
    }

    public static void insert(String table, Object... pairs) {
        insertInto("main", table, pairs);
    }

    public static void insertInto(String connection, String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Float) v.put((String) pairs[i], (Float) pairs[i + 1]);
            else if (pairs[i + 1] instanceof Integer) v.put((String) pairs[i], (Integer) pairs[i + 1]);
            else if (pairs[i + 1] instanceof byte[]) v.put((String) pairs[i], (byte[]) pairs[i + 1]);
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

    /** The rows a query on the given connection returns. */
    public static List<ContentValues> rowValues(String connection, String sql) {
        List<ContentValues> out = new ArrayList<>();
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.setQuery(sql);
        ds.ActivateDataConnection(false);
        Cursor c = ds.GetCursor().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            out.add(v);
        }
        ds.CloseDataConnection();
        ds.Destroy();
        return out;
    }

    /** Lets the screens' timers and background work run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        waitFor(what, done, () -> { });
    }

    /** As waitFor, and a message shown on the main looper meanwhile is accepted as a user would. */
    public static void waitAcceptingMessages(String what, BooleanSupplier done) throws Exception {
        waitFor(what, done, Till::accept);
    }

    private static void waitFor(String what, BooleanSupplier done, Runnable eachStep) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            eachStep.run();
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
        return answerBoxes(loopers, null, false);
    }

    /** As answerBoxes, and each box's question is noted in texts. */
    public static Thread answerBoxes(Set<Looper> loopers, List<String> texts) {
        return answerBoxes(loopers, texts, false);
    }

    /** A "user" thread says yes to every box, those on the main looper too; their questions are noted in texts (if given). */
    public static Thread answerEveryBox(List<String> texts) {
        return answerBoxes(loopers(), texts, true);
    }

    private static Thread answerBoxes(Set<Looper> loopers, List<String> texts, boolean mainLooperToo) {
        Thread t = new Thread(() -> {
            Dialog answered = null;
            while (!Thread.currentThread().isInterrupted()) {
                Dialog d = ShadowDialog.getLatestDialog();
                // (the decor is peeked, not built: building it races the box's own thread)
                View decor = d == null || d == answered || !d.isShowing() ? null : d.getWindow().peekDecorView();
                View ok = decor == null ? null : decor.findViewById(R.id.common_button_ok);
                Handler h = ok == null ? null : ok.getHandler();
                if (h != null && (mainLooperToo || h.getLooper() != Looper.getMainLooper())) {
                    answered = d;
                    View body = decor.findViewById(R.id.common_question_body);
                    if (texts != null && body instanceof android.widget.TextView) texts.add(String.valueOf(((android.widget.TextView) body).getText()));
                    if (h.getLooper() != Looper.getMainLooper()) loopers.add(h.getLooper());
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

    /** A device model with this connection kind (3 network, 8 internal...), allowed in every region and on this hardware. */
    public static void deviceModel(String kind, String codigo, String name, float connectionKind) {
        insertInto("dev", "devices", "device_kind", kind, "device_codigo", codigo, "device_name", name, "device_port", connectionKind);
        insertInto("dev", "t0_ParametrosCompliant", "COMPLIANT", "*", "DISPOSITIVO", codigo, "VALOR", "S");
        insertInto("dev", "t0_Parametros", "REGION", "*", "DISPOSITIVO", codigo, "VALOR", "S");
    }

    /** A printer at a loopback socket: what each connection sends is kept in printed. Close it when done. */
    public static ServerSocket printerSocket(ByteArrayOutputStream printed) throws java.io.IOException {
        ServerSocket printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (!printer.isClosed()) {
                    Socket s = printer.accept();
                    new Thread(() -> {
                        try (Socket c = s; InputStream in = c.getInputStream()) {
                            byte[] b = new byte[4096];
                            int n;
                            while ((n = in.read(b)) > 0)
                                synchronized (printed) { printed.write(b, 0, n); }
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return printer;
    }

    /** What has reached the printer once all the texts are in it, or after 30 s; the main looper runs meanwhile if asked. */
    public static String waitForPrinted(ByteArrayOutputStream printed, boolean runMainLooper, String... texts) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            if (runMainLooper) shadowOf(Looper.getMainLooper()).idle();
            String s;
            synchronized (printed) { s = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
            boolean all = true;
            for (String t : texts) all &= s.contains(t);
            if (all || System.currentTimeMillis() > end) return s;
            Thread.sleep(200);
        }
    }

    /** The article tile with this code shown on the sale screen. */
    public static View tile(View v, String codigo) {
        return find(v, x -> x instanceof cVentaProductosAdapterItem && codigo.equals(((cVentaProductosAdapterItem) x).getCodigo()) && x.isShown());
    }

    /** The shown keyboard key with this code (Cash, Card, digits...). */
    public static View key(View v, String code) {
        return find(v, x -> x instanceof gsKeyboardPanelKey && code.equals(((gsKeyboardPanelKey) x).getCode()) && x.isShown());
    }

    /** The first view in this tree, depth first, that the predicate holds for; or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Predicate<View> p) {
        if (p.test(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }
}
