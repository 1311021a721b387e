/*
 * Builds a small shop in the app's databases, then drives the sale screen (pVenta) and the floor
 * plan (pPlano) through their toolbar menus and raw touch events. The tests check the menu titles,
 * the cards the menu items open and the ticket header texts. shop() is static and package-visible,
 * so other test classes use it as their own set-up. The helpers open, pick and tap find menu items
 * and views by the text they show. Each of them idles the main looper before returning, so work
 * the tap posted has run before the next assertion.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.insert;
import static com.zenvatix.siodroid.Till.waitFor;
import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.dPlano;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The toolbars of the sale screen and the floor plan: every action shows with its icon (looked up by name
 * with "_low"), Buscar opens the search card, and Cliente, Tarifa and Servicio each change the ticket; a quick
 * second tap on the floor plan opens its table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SaleToolbarTest {

    /** As in StartTest: spinner selections are reported as on a device (the zone spinner of the floor plan). */
    @BeforeClass
    public static void realSpinners() {
        // The property is JVM-wide, so it is set once for the class and cleared again after its
        // last test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Pairs with realSpinners, so test classes that run later in the same JVM get Robolectric's
     * usual spinner behaviour.
     */
    @AfterClass
    public static void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void setUp() {
        // Each test starts from the rows shop() inserts, whatever test ran before it.
        shop();
    }

    /** A fresh install with two tariffs, a take-away service type, a customer and an article; Ana's till and shift. */
    static void shop() {
        // Static state is set by hand before the schema, the same way other static fields are
        // assigned below.
        psCommon.CURRENT_REGION = "1";
        pBasics.screenInches = pBasics.getScreenInches(RuntimeEnvironment.getApplication()); // as pSplash measures it at start
        // The schema comes first, so the tables that the inserts below fill already exist.
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear();
        cTicket.CreateDatabaseConnections();
        // Tax code 1 at 21 %, used by both tariffs and by the article.
        insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        // Both tariffs have ImpuestoIncluido "N", so prices are net and the 21 % is added on top.
        insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A", "Tipo", "1");
        insert("tm_Tarifas", "Codigo", "2", "Nombre", "Terraza", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A", "Tipo", "1");
        // Zone Z1, which the floor plan tests open through the ZONA extra, uses tariff 1
        // (General).
        insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Barra", "Tarifa", "1");
        insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        // Cafe costs 10 under General, so two of them come to 2 × 10 × 1.21 = 24.20, the total
        // SplitScreenTest waits for.
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        // Under Terraza the same article costs 12, so a change of tariff is visible in the price.
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "2", "Codigo_Articulo", "A1", "Importe", 12f);
        insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        // The take-away service type carries tariff 1, which is why choosing it turns the header
        // back from Terraza to General.
        insert("tm_TiposServicio", "Codigo", "LL", "Nombre", "Para llevar", "Ambito", "P", "Estado", "A", "Tarifa", "1");
        insert("tm_Clientes", "Codigo", "C1", "Nombre", "Bar Pepe", "Estado", "A");
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        // Inserts 41 permission rows for ANA, codes "1" to "41", all with state "A".
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        // The till code must be configured before Create_Parte_Caja runs below; the sale test
        // later waits for this same "01".
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        // The field is static and would keep a value from an earlier test, so it is reset; the
        // wait for "01" in the sale test can then only pass once the new sale screen sets it.
        cCore.CURRENT_TICKET_CAJA = null;
    }

    @Test
    public void everyActionShowsAndActs() throws Exception {
        pVenta venta = Till.openSale();
        // The ticket is ready only when CURRENT_TICKET_CAJA changes from the null set in shop() to
        // the till code.
        waitFor("the new ticket", () -> "01".equals(cCore.CURRENT_TICKET_CAJA));
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = venta.ActivityMenu;
        // titles also fails if any item lacks its icon.
        assertEquals("[Buscar, Cliente, Tarifa, Servicio]", titles(menu));
        Screens.shot(venta, "venta-toolbar");
        TextView tarifa = venta.findViewById(R.id.cabecera_tarifa);
        TextView servicio = venta.findViewById(R.id.cabecera_servicio);
        // The new ticket starts on General; the Tarifa and Servicio steps below are checked
        // against this same header view.
        assertEquals("General", String.valueOf(tarifa.getText()));

        assertEquals("Buscar opens the search card", "BUSQUEDAS", caption(open(menu, "Buscar")));
        // The search card is closed before the next action, so it no longer covers the screen.
        ShadowDialog.getLatestDialog().dismiss();

        // Tarifa: a change of mind first (Cancelar keeps the tariff), then Terraza.
        Dialog card = open(menu, "Tarifa");
        // Cancelar only closes the card, so the header must still read General.
        tap(card, "CANCELAR");
        assertEquals("General", String.valueOf(tarifa.getText()));
        card = open(menu, "Tarifa");
        // No confirm button is pressed: a single item click in the card's grid is enough to
        // choose.
        pick(card, "Terraza"); // a tap on a tariff is the choice
        // Waited for rather than asserted at once, because the header may only change after the
        // looper has run more work.
        waitFor("the ticket takes the tariff Terraza", () -> "Terraza".equals(String.valueOf(tarifa.getText())));

        // Servicio: the service type brings its own tariff back.
        card = open(menu, "Servicio");
        pick(card, "Para llevar");
        // Both header texts must hold at the same time: the service type and the tariff it
        // carries.
        waitFor("the ticket takes the service type", () -> "Para llevar".equals(String.valueOf(servicio.getText())) && "General".equals(String.valueOf(tarifa.getText())));

        // Cliente does not open a card but a separate activity, so it has its own helper.
        customer(venta, "Bar Pepe");
        Screens.shot(venta, "venta-toolbar-done");
    }

    /** Cliente on the sale screen's toolbar: the customer list, the row with this name, Aceptar. */
    static void customer(pVenta venta, String name) throws Exception {
        // Unlike Buscar, Tarifa and Servicio, this item starts an activity for a result instead of
        // showing a dialog.
        venta.ActivityMenu.performIdentifierAction(item(venta.ActivityMenu, "Cliente"), 0);
        ShadowActivity.IntentForResult toClientes = shadowOf(venta).getNextStartedActivityForResult();
        // The sale screen tells the customer result apart by request code 100.
        assertEquals(100, toClientes.requestCode);
        // The list activity is built from the very intent pVenta started, so it gets the same
        // extras.
        pMantenimientosSelector clientes = Robolectric.buildActivity(pMantenimientosSelector.class, toClientes.intent).setup().get();
        // The row must be shown, not just created, before it is clicked.
        waitFor("the customer list", () -> find(clientes.getWindow().getDecorView(), v -> v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) != null);
        View row = find(clientes.getWindow().getDecorView(), v -> v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText())));
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        // The position and the id are both taken from the row's index among the list's children.
        rows.performItemClick(row, rows.indexOfChild(row), rows.getItemIdAtPosition(rows.indexOfChild(row)));
        shadowOf(Looper.getMainLooper()).idle();
        find(clientes.getWindow().getDecorView(), v -> v instanceof Button && "Aceptar".equals(String.valueOf(((Button) v).getText()))).performClick();
        // Aceptar must end the list activity; otherwise it has no result to hand back.
        assertTrue(clientes.isFinishing());
        // Robolectric does not route the result to the caller by itself, so it is handed to pVenta
        // with the original intent.
        shadowOf(venta).receiveResult(toClientes.intent, shadowOf(clientes).getResultCode(), shadowOf(clientes).getResultIntent());
        TextView cliente = venta.findViewById(R.id.cabecera_cliente);
        // The check uses contains rather than equals, so the header may show more than the bare
        // name.
        waitFor("the ticket takes the customer", () -> String.valueOf(cliente.getText()).contains(name));
    }

    @Test
    public void floorPlanToolbarShowsBuscar() throws Exception {
        Intent toPlano = new Intent(RuntimeEnvironment.getApplication(), pPlano.class);
        // Opens zone Z1, the zone shop() inserts.
        toPlano.putExtra("ZONA", "Z1");
        pPlano plano = Robolectric.buildActivity(pPlano.class, toPlano).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = plano.ActivityMenu;
        // The floor plan has just these two items; titles also checks that each one has its icon.
        assertEquals("[Continuar, Buscar]", titles(menu));
        Screens.shot(plano, "plano-toolbar");
        assertEquals("Buscar opens the search card", "BUSQUEDAS", caption(open(menu, "Buscar")));
    }

    /** A tap beside a table, then a quick tap on it: the table opens, the first press's long-press wait being dropped. */
    @Test
    public void quickSecondTapOnTheFloorPlanOpensTheTable() throws Exception {
        // One table of type "M" in zone Z1, placed at 0,0 with a size of 400 by 400.
        insert("tm_PuestosConsumo", "Zona_Codigo", "Z1", "Codigo", "1", "Nombre", "Mesa 1", "Tipo", "M", "XPOS", 0f, "YPOS", 0f, "WIDTH", 400f, "HEIGHT", 400f);
        Intent toPlano = new Intent(RuntimeEnvironment.getApplication(), pPlano.class);
        toPlano.putExtra("ZONA", "Z1");
        pPlano plano = Robolectric.buildActivity(pPlano.class, toPlano).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dPlano view = find(plano.getWindow().getDecorView(), v -> v instanceof dPlano);
        touch(view, MotionEvent.ACTION_DOWN, 5, 5); // beside the table
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        pause(500);
        // Timeline: the first press is at 0 ms, the second at 500 ms and it is released at 900 ms,
        // so the first press's 800 ms mark falls while the second press is still down.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60); // on the table, 500 ms after the first press
        pause(400); // the first press's 800 ms pass while this one is down
        // Releasing the finger is what should open the table; the main looper is idled next, so
        // the start of the activity is recorded.
        touch(view, MotionEvent.ACTION_UP, 60, 60);
        shadowOf(Looper.getMainLooper()).idle();
        // The table opens the sale screen through startActivityForResult, so it shows up here and
        // not among plain starts.
        ShadowActivity.IntentForResult venta = shadowOf(plano).getNextStartedActivityForResult();
        assertNotNull("the table opens", venta);
        assertEquals(pVenta.class.getName(), venta.intent.getComponent().getClassName());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time is 0 and event time is the current uptime; the final 0 is the meta state.
        MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event comes from MotionEvent's pool and is given back once dispatchTouchEvent has
        // returned.
        e.recycle();
    }

    /** Time passes for the screen's timers, both real ones and the main looper's. */
    private static void pause(long ms) throws InterruptedException {
        // The real sleep comes first, so timers on other threads can fire; the looper clock is
        // then moved on by the same number of milliseconds and its due messages run.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the titles in menu order as a List.toString, for example "[Continuar, Buscar]". Any
     * item without an icon fails, with its title in the message.
     */
    private static String titles(Menu m) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            assertNotNull(m.getItem(i).getTitle() + " has its icon", m.getItem(i).getIcon());
            items.add(String.valueOf(m.getItem(i).getTitle()));
        }
        return items.toString();
    }

    private static Dialog open(Menu m, String title) {
        // The dialog left over from an earlier step is noted, so that only a newly shown dialog
        // counts as the card.
        Dialog before = ShadowDialog.getLatestDialog();
        m.performIdentifierAction(item(m, title), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the tap showed no new dialog, or if the dialog it showed is already closed.
        assertTrue(title + " opens its card", d != null && d != before && d.isShowing());
        return d;
    }

    private static String caption(Dialog d) {
        // The caption is the first shown TextView that find returns in the card's window, for
        // example "BUSQUEDAS" for the search card.
        return String.valueOf(((TextView) find(d.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown())).getText());
    }

    /** Chooses the value shown with this text in the card's grid. */
    private static void pick(Dialog d, String text) {
        // Finds the cell by its exact text; the check is not limited to shown views.
        View cell = find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
        while (!(cell.getParent() instanceof AdapterView)) cell = (View) cell.getParent();
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // The grid gives the adapter position itself, so the cell does not need to be its first
        // visible child.
        int pos = grid.getPositionForView(cell);
        grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Dialog d, String text) {
        // Only a shown button with exactly this text counts, so a hidden button with the same
        // caption is not pressed.
        View b = find(d.getWindow().getDecorView(), v -> v instanceof Button && text.equals(String.valueOf(((Button) v).getText())) && v.isShown());
        assertNotNull(text + " shows", b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int item(Menu m, String title) {
        // The first item whose title matches exactly gives the id that performIdentifierAction
        // needs.
        for (int i = 0; i < m.size(); i++) if (String.valueOf(m.getItem(i).getTitle()).equals(title)) return m.getItem(i).getItemId();
        throw new AssertionError("no item " + title);
    }
}
