package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

/**
 * Maintenance -> "Vaciado datos de ventas" -> main database, confirmed: every sales table of the
 * install script is emptied (document tax lines included), the success message shows and the app
 * restarts. "Vaciado bases de datos" empties the master tables too (meal vouchers included) and
 * the training copy of the sales tables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.App.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WipeSalesTest {

    private static final String[] SALES = {"td_CabecerasTicket", "td_LineasTicket", "td_CobrosTicket",
            "td_LineasDocumento", "td_LineasDocumentoImpuestos", "td_CabecerasParte", "td_LineasParte"};

    @Before
    public void setUp() {
        Till.fresh("1");
        // a ticket of two coffees, a purchase document of two lines with their taxes, a cash movement
        Till.insert("td_CabecerasTicket", "Caja", "01", "Codigo", 1, "Importe", 24.2f, "Estado", "C");
        for (int l = 1; l <= 2; l++) {
            Till.insert("td_LineasTicket", "CodigoCaja", "01", "CodigoTicket", "1", "Linea", l, "Articulo", "A1", "Unidades", 1f);
            Till.insert("td_LineasDocumento", "CodigoClase", "CO", "CodigoDocumento", "1", "Linea", l, "Articulo", "A1");
            Till.insert("td_LineasDocumentoImpuestos", "CodigoClase", "CO", "CodigoDocumento", "1", "Linea", l, "Impuesto", "1", "PorcentajeIVA", 21f);
        }
        Till.insert("td_CobrosTicket", "CodigoCaja", "01", "CodigoTicket", "1", "CodigoParte", 1, "Importe", 24.2f);
        Till.insert("td_LineasParte", "CodigoCaja", "01", "CodigoParte", 1, "Linea", 1, "ImporteTotal", 50f, "Tipo", "I");
        StartTest.App.restarted = false;
    }

    @Test
    public void wipeSalesDataEmptiesTheSalesTables() throws Exception {
        wipe("VDV", R.id.ll_delete_normal, "wipe-sales");
        for (String table : SALES) assertEquals(table, 0, Till.rows("main", "SELECT * FROM " + table));
        assertTrue("master data stays", Till.rows("main", "SELECT * FROM ts_Usuarios") > 0);
    }

    @Test
    public void wipeAllDataEmptiesMasterAndSalesTables() throws Exception {
        for (String code : new String[]{"A1", "A2"}) Till.insert("tm_Articulos", "Codigo", code, "Nombre", "Coffee " + code);
        Till.insert("tm_FicheRepas", "Codigo", "1", "Nombre", "Meal voucher");
        Till.insertInto("training", "td_LineasDocumentoImpuestos", "CodigoClase", "CO", "CodigoDocumento", "1", "Linea", 1, "Impuesto", "1");
        wipe("VTO", R.id.ll_delete_all, "wipe-all");
        for (String table : SALES) assertEquals(table, 0, Till.rows("main", "SELECT * FROM " + table));
        for (String table : new String[]{"tm_Articulos", "tm_FicheRepas"}) assertEquals(table, 0, Till.rows("main", "SELECT * FROM " + table));
        assertEquals(0, Till.rows("training", "SELECT * FROM td_LineasDocumentoImpuestos"));
        assertEquals("only ADMIN is kept", 0, Till.rows("main", "SELECT * FROM ts_Usuarios where Codigo = 'ANA'"));
    }

    /** Maintenance -> Utilidades -> the button with this code, its page's delete button, confirmed. */
    private static void wipe(String code, int deleteButton, String shot) throws Exception {
        pMantenimientos menu = Robolectric.buildActivity(pMantenimientos.class).setup().get();
        Till.tab(menu, cCommon.getLanguageString(R.string.Utilidades));
        Till.tap(menu, code);
        Intent toPage = shadowOf(menu).getNextStartedActivity();
        assertNotNull(toPage);
        pMantenimientosLauncher page = Robolectric.buildActivity(pMantenimientosLauncher.class, toPage).setup().get();
        Screens.shot(page, shot);

        Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers);
        page.findViewById(deleteButton).performClick(); // asks first, then clears in the background
        Till.waitAcceptingMessages("the app restarts once the success message is accepted", () -> StartTest.App.restarted);
        Till.stop(user, loopers);
    }
}
