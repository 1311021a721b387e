/*
 * Drives sales through the sale and charge screens and checks what the persistence layer stores,
 * plus two keypad and grid edge cases. The charge test follows a cashier's path: tile taps add
 * lines, the Cash key starts pCobro, the first method and Finalizar store the ticket, which is
 * then read back by till and number. The card test types a user's card code on the keypad and
 * checks that the current user changes with no dialog shown. The grid test holds the adapter's
 * background queries to replay a tap landing between a family's query and the arrival of its
 * result.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.waitFor;
import static com.zenvatix.siodroid.Till.tile;
import static com.zenvatix.siodroid.Till.key;
import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cPadProductosAdapter;
import com.zenvatix.siodroid.components.cPadProductosAdapterDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A sale as a cashier makes it: two taps on an article tile in the sale screen, the charge key,
 * cash in the charge screen and Finalizar; the ticket is then stored with its lines, payment and total.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SaleScreensTest {

    @Before
    public void setUp() {
        Till.openShop(); // a coffee at 10.00 before 21% tax in the zone's tariff, cash, and the till's user and shift
    }

    @Test
    public void twoCoffeesChargedInCashAreStored() throws Exception {
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        // The tiles appear only after the sale screen has set ticket 01 and loaded them, so the
        // taps wait for both.
        waitFor("the new ticket and the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root, "A1") != null);

        tile(root, "A1").performClick();
        tile(root, "A1").performClick(); // a tile adds its default units (UnidadDefecto)
        TextView total = venta.findViewById(R.id.cabecera_importe);
        String expected = cMain.nFormat.format(24.20); // 2 x (10.00 + 21%)
        // Compared as formatted text because the header shows the amount in cMain.nFormat.
        waitFor("two coffees in the ticket", () -> expected.equals(String.valueOf(total.getText())));
        Screens.shot(venta, "venta-line");

        key(root, "Cash").performClick();
        // Robolectric records the started intent instead of launching it, so the charge screen is
        // built from it here.
        Intent toCobro = shadowOf(venta).getNextStartedActivity();
        assertNotNull("the charge key opens the charge screen", toCobro);
        assertEquals(pCobro.class.getName(), toCobro.getComponent().getClassName());
        pCobro cobro = Robolectric.buildActivity(pCobro.class, toCobro).setup().get();
        AdapterView<?> medios = (AdapterView<?>) find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
        medios.performItemClick(medios.getChildAt(0), 0, medios.getItemIdAtPosition(0)); // Efectivo: the amount due
        shadowOf(Looper.getMainLooper()).idle();
        Screens.shot(cobro, "cobro");
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        waitFor("the charge ends", cobro::isFinishing);

        // Read back from storage by till 01 and number 1, not from the screen.
        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", 1);
        assertNotNull("ticket 01/1 stored", saved);
        // Amounts are floats, so they are compared within 0.001.
        assertEquals(24.20f, saved.GetCabecera().getImporte(), 0.001f);
        assertEquals("lines are not joined by default (CLNT/CONSOLIDARSINO)", 2, saved.GetLineasTicket().size());
        for (sdTicketLinea l : saved.GetLineasTicket()) {
            assertEquals("A1", l.getCodigoArticulo());
            assertEquals(1f, l.getUnidades(), 0.001f);
            assertEquals(12.10f, l.getImporteTotal(), 0.001f);
        }
        assertEquals(1, saved.GetPagosTicket().size());
        // Method "1" is the cash method setUp provides.
        assertEquals("1", saved.GetPagosTicket().get(0).getMedioPago());
        assertEquals(24.20f, saved.GetPagosTicket().get(0).getImporte(), 0.001f);
    }

    @Test
    public void anEmployeeCardTypedOnTheKeypadLogsHerInWithNoArticleSearch() throws Exception {
        Till.insert("ts_Usuarios", "Codigo", "BEA", "Nombre", "Bea", "Estado", "A", "TipoAcceso", "N", "CodigoTarjeta", "4711");
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        waitFor("the new ticket and the keypad", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && key(root, "4") != null);

        Set<Looper> loopers = Till.loopers();
        // boxes collects what the answering thread records, so an empty list means no box came up.
        List<String> boxes = new CopyOnWriteArrayList<>();
        Thread user = Till.answerBoxes(loopers, boxes);
        try {
            for (char c : "4711".toCharArray()) key(root, String.valueOf(c)).performClick();
            key(root, "Enter").performClick();
            // Idles the main looper for a second so delayed messages after Enter run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            // Stopped in finally so the answering thread does not outlive a failed click.
            Till.stop(user, loopers);
        }
        assertEquals("BEA", cMain.USUARIO);
        assertEquals("the card is no article: no box", "[]", boxes.toString());
    }

    @Test
    public void aProductTappedWhileTheNextFamilyLoadsReadsNoClosedCursor() throws Exception {
        Till.insert("tm_Familias", "Codigo", "F2", "Nombre", "Comidas", "Visible", "A");
        Till.insert("tm_Articulos", "Codigo", "A2", "Nombre", "Tostada", "Familia", "F2", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        List<Runnable> queries = new ArrayList<>();
        // Queries are queued instead of run, so each runs only when the test calls it.
        ShadowPausedAsyncTask.overrideExecutor(queries::add); // each family query runs when the test says
        Activity pad = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(pad);
        pad.setContentView(grid);
        cPadProductosAdapter productos = new cPadProductosAdapter(pad, "F1"); // as pPad builds its product grid
        cPadProductosAdapterDB productosDB = new cPadProductosAdapterDB();
        productosDB.StartDB(productos, pad);
        grid.setAdapter(productos);
        List<String> added = new ArrayList<>();
        productos.setOnProductoListener(new cPadProductosAdapter.OnProductoListener() {
            @Override
            public void onProductoAdd(String codigo, String nombre) {
                added.add(codigo);
            }

            @Override
            public void onProductoInfo(String codigo, String nombre) {
            }
        });
        productosDB.RefreshDB("F1", "1");
        // Runs the F1 query; idling then delivers its result, the single coffee tile.
        queries.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bebidas shows its coffee", 1, grid.getChildCount());

        productosDB.RefreshDB("F2", "1"); // the cashier picks Comidas
        shadowOf(Looper.getMainLooper()).idle();
        // Its result is still queued for the main looper, so the grid still shows the coffee; the
        // taps must not add it once the family has changed.
        queries.remove(0).run(); // the query for Comidas ends before its result reaches the grid
        for (int i = 0; i < grid.getChildCount(); i++)
            grid.getChildAt(i).findViewById(R.id.pad_item_btplus).performClick(); // a tap on what the grid shows
        // Idling now delivers the F2 result, which replaces the coffee with article A2.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("no coffee is added once Comidas is picked", "[]", added.toString());
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.pad_item_btplus).performClick();
        // A tap on the new single item adds A2, so the tap listener still works after the switch.
        assertEquals("[A2]", added.toString());
    }
}
