/*
 * Drives the stock documents screens through Robolectric from the main menu, and also calls
 * cDocumento's stock, discount and price methods directly. setUp seeds the schema with one tax,
 * one price list, two articles with barcodes, a supplier and two units of flour. Each UI test
 * starts a background thread that answers the modal boxes, records their texts in boxes and their
 * loopers in boxLoopers, and the test ends that thread in a finally block. pick taps a grid button
 * by code and returns the Intent it starts, and open builds that activity. receiveResult hands
 * each screen's result back by hand.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.insert;
import static com.zenvatix.siodroid.Till.waitFor;
import static com.zenvatix.siodroid.Till.key;
import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.design.widget.FloatingActionButton;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.components.cDocumentoProductosAdapterItem;
import com.zenvatix.siodroid.documents.pDocumento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stock as the documents screens read it from the start: from the main menu, Documentos, the stock
 * listing (before any document was read or saved), then Pedidos de Compra and a new document, whose
 * article tiles show the stock on hand; two articles typed by barcode and saved are listed in the
 * purchase orders page. Each screen shown is written to target/screens/documents-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DocumentScreensTest {

    @Before
    public void setUp() throws Exception {
        // The region and the CLNT and CAJA config keys are written before any screen starts, so
        // the start-up finds the till already configured.
        psCommon.CURRENT_REGION = "1";
        SchemaDatabase.create().getSharedPreferences("languagedef", 0).edit().putBoolean("CONFIGURED", true)
                .putBoolean("EULA", true).putInt("VERSION", cCommon.GetBuild()).commit(); // language chosen, agreement accepted, news seen
        cDominios.Initialize();
        gsConfigData.Clear(); // drops what an earlier test in this JVM cached
        gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
        gsConfigData.SetConfig("CLNT", "REGION", "1");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
        // Start-up runs again, as on a relaunch: a new process, so no receiver of an earlier test's application is left.
        cSecuence.isInitialized = false;
        // The field is private, so reflection is the only way to clear it. Passing null as the
        // target works because the field is static.
        java.lang.reflect.Field receiver = cSecuence.class.getDeclaredField("bluetoothReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);

        // Flour and sugar from one supplier's price list; two bags of flour received earlier.
        insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        // The price list is tax-exclusive, and tax 1 is 21%. That is why the saved order's total
        // adds 21% on top of the line prices.
        insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insert("tm_Familias", "Codigo", "F1", "Nombre", "Panaderia", "Visible", "A");
        insert("tm_Articulos", "Codigo", "A1", "Nombre", "Harina", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "ControlaStock", "S", "CodBarras", "8410000000017");
        insert("tm_Articulos", "Codigo", "A2", "Nombre", "Azucar", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "ControlaStock", "S", "CodBarras", "8410000000024");
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 1.5f);
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A2", "Importe", 2f);
        insert("tm_Proveedores", "Codigo", "P1", "Nombre", "Molinos", "Tarifa", "1", "Estado", "A");
        // Only flour gets a stock row. Sugar has none, yet the listing test still expects sugar to
        // be listed.
        insert("td_Stocks", "Articulo", "A1", "Unidades", 2f);
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        // Grants each permission code from 1 to 41 to ANA, which makes 41 rows.
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        cMain.USUARIO = "ANA";
    }

    @Test
    public void purchaseOrderShowsStockAndSavesTwoScannedLines() throws Exception {
        // Exceptions thrown on other threads, such as the box-answering one, would otherwise go
        // unseen. This handler collects them, and the last assertion requires that there are none.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        // Answers each modal box on its own thread, recording its text in boxes and its looper in
        // boxLoopers.
        Thread user = Till.answerBoxes(boxLoopers, boxes);
        try {
            pDocumentos documentos = openStockDocuments();

            // The stock listing, before any document has been read or saved.
            pDocumentosLauncher listado = open(pick(documentos, "LST"), pDocumentosLauncher.class);
            // Idling the main looper runs the posted work that fills the listing before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Screens.shot(listado, "documents-stock-list");
            View harina = text(listado.getWindow().getDecorView(), "Harina");
            assertNotNull("flour is listed", harina);
            // The units are looked for only among the flour row's siblings and are formatted with
            // uFormat as the screen shows them, so the 2 has to be on flour's row.
            assertNotNull("with its 2 units", text((View) harina.getParent(), cMain.uFormat.format(2)));
            assertNotNull("sugar, with none, is listed too", text(listado.getWindow().getDecorView(), "Azucar"));
            listado.finish();
            // Switches the documents grid to purchase documents, so that pick can find the CPC
            // button.
            tap(text(documentos.getWindow().getDecorView(), cCommon.getLanguageString(R.string.Documentos_de_Compra)));
            pDocumentosLauncher pedidos = open(pick(documentos, "CPC"), pDocumentosLauncher.class);
            // The floating button starts pDocumento. Robolectric records that start instead of
            // running it, so the Intent is fetched and opened by hand.
            find(pedidos.getWindow().getDecorView(), v -> v instanceof FloatingActionButton).performClick(); // new document
            Intent toDocumento = shadowOf(pedidos).getNextStartedActivity();
            pDocumento documento = open(toDocumento, pDocumento.class);

            // A new purchase order asks for its supplier first; the supplier's price list decides the tiles.
            Intent toSelector = shadowOf(documento).getNextStartedActivity();
            pMantenimientosSelector selector = open(toSelector, pMantenimientosSelector.class);
            shadowOf(Looper.getMainLooper()).idle();
            AdapterView<?> rows = (AdapterView<?>) find(selector.getWindow().getDecorView(), v -> v instanceof AdapterView && text(v, "Molinos") != null);
            // Molinos is the only supplier, so it sits at position 0.
            rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
            selector.findViewById(101).performClick(); // Aceptar
            assertTrue(selector.isFinishing());
            // The selector's result is passed back to the document by hand, because Robolectric
            // does not deliver results between activities built separately.
            shadowOf(documento).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

            View root = documento.getWindow().getDecorView();
            // The expected text is the localised Stock_actual_ label, a space, and 2 formatted
            // with uFormat.
            String stock = cCommon.getLanguageString(R.string.Stock_actual_) + " " + cMain.uFormat.format(2);
            // Polled because the tiles may be filled after setup returns.
            waitFor("the flour tile shows its 2 units", () -> tile(root, "A1") != null && stock.equals(String.valueOf(((TextView) tile(root, "A1").findViewById(R.id.tv_stock)).getText())));
            Screens.shot(documento, "documents-pc-tiles");

            // Flour and sugar typed by barcode on the keypad, and a code no article has in between.
            waitFor("the keypad", () -> key(root, "Park2") != null);
            key(root, "Park2").performClick();
            // The middle code, 999, matches no article, so it raises the not-found box and adds no
            // line. Three codes therefore give two lines.
            for (String code : new String[]{"8410000000017", "999", "8410000000024"}) {
                for (char c : code.toCharArray()) key(root, String.valueOf(c)).performClick();
                key(root, "Enter").performClick();
                // Idling after each Enter lets that code's lookup finish before the next code is
                // typed.
                shadowOf(Looper.getMainLooper()).idle();
            }
            AdapterView<?> lines = (AdapterView<?>) find(root, v -> v instanceof ListView);
            waitFor("two lines", () -> lines.getCount() == 2);
            // The collected box texts must include the not-found message raised by 999.
            assertTrue(boxes.toString(), boxes.contains(cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_)));
            Screens.shot(documento, "documents-pc-lines");
            key(root, "Save").performClick();
            waitFor("the order is saved", documento::isFinishing);
            // Hands the saved document's result back to the purchase orders page, so the listing
            // read below includes the new order.
            shadowOf(pedidos).receiveResult(toDocumento, shadowOf(documento).getResultCode(), shadowOf(documento).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            Screens.shot(pedidos, "documents-pc-listed");

            // Purchase order code 1 of class PC, the first one, since setUp creates no documents.
            sdDocumento saved = cDocumento.GetDocumentoByCodigo("PC", 1);
            // The supplier chosen in the selector is held in the header's Analitica field.
            assertEquals("P1", saved.GetCabecera().getAnalitica());
            assertEquals(2, saved.GetLineasDocumento().size());
            assertEquals("A1", saved.GetLineasDocumento().get(0).getCodigoArticulo());
            assertEquals("A2", saved.GetLineasDocumento().get(1).getCodigoArticulo());
            assertEquals(4.24f, saved.GetCabecera().getImporte(), 0.01f); // (1.50 + 2.00) + 21%
            View listed = text(pedidos.getWindow().getDecorView(), "Molinos");
            assertNotNull("the order is listed", listed);
            // The listed total is formatted with nFormat, while the stock figures above use
            // uFormat.
            assertNotNull(text((View) listed.getParent(), cMain.nFormat.format(saved.GetCabecera().getImporte())));
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            Till.stop(user, boxLoopers); // each modal box leaves its looper thread running: ended too
        }
    }

    @Test
    public void belowMinimumListsAnArticleWhoseStockRowHasNoUnits() throws Exception {
        // Inserted with no Unidades, so that column is never written, and the below-minimum
        // listing must still show sugar.
        insert("td_Stocks", "Articulo", "A2"); // sugar's stock row, its units never written
        Thread user = Till.answerBoxes(boxLoopers, boxes);
        try {
            pDocumentosLauncher minimos = open(pick(openStockDocuments(), "SBM"), pDocumentosLauncher.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("sugar, with no units, is below its minimum", text(minimos.getWindow().getDecorView(), "Azucar"));
        } finally {
            Till.stop(user, boxLoopers);
        }
    }

    @Test
    public void stockOfAnArticleWithSizesIsTheSumOfItsSizes() {
        // HasChildren marks A3 as a parent, PerteneceA ties size A3M to it, and only the size
        // holds stock.
        insert("tm_Articulos", "Codigo", "A3", "Nombre", "Camiseta", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "HasChildren", "S");
        insert("tm_Articulos", "Codigo", "A3M", "Nombre", "Camiseta M", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "PerteneceA", "A3");
        insert("td_Stocks", "Articulo", "A3M", "Unidades", 3f);
        // The parent's stock is taken from its sizes: 3 from its one size gives 3.
        assertEquals("the shirt has the 3 units of its one size", 3f, cDocumento.GetArticuloStock("A3", "main"), 0f);
        assertEquals("flour, without sizes, keeps its own 2 units", 2f, cDocumento.GetArticuloStock("A1", "main"), 0f);
    }

    @Test
    public void aNewFooterDiscountReplacesAllTheOldOnes() {
        insert("tm_Descuentos", "Codigo", "D5", "Nombre", "5%", "Tipo", "1", "Porcentaje", 5f);
        sdDocumento doc = new sdDocumento();
        // Applying the same discount three times must leave one entry, not three.
        for (int i = 0; i < 3; i++) cDocumento.Cambiar_Descuento_Pie(doc, "D5");
        assertEquals("only the last discount is kept", 1, doc.GetDtosDocumento().size());
    }

    @Test
    public void anArticleCodeNotInTheTableHasNoPrice() {
        // Adds a second price list of Tipo 2, then reopens the connections after the insert and
        // before the price lookups.
        insert("tm_Tarifas", "Codigo", "2", "Nombre", "Coste", "Tipo", "2", "ImpuestoIncluido", "N", "Estado", "A");
        cDocumento.CloseDatabaseConnections();
        cDocumento.CreateDatabaseConnections();
        // ZZ has no article row, so both the PC and PP classes get a price of 0.
        assertEquals(0f, cDocumento.GetImporteArticulo("1", "ZZ", "PC"), 0f);
        assertEquals(0f, cDocumento.GetImporteArticulo("1", "ZZ", "PP"), 0f);
        assertFalse("no supplier sells it", cDocumento.IsArticuloOnProveedor("ZZ", "P1"));
        // With no article, the amount passes through unchanged: 10 in, 10 out.
        assertEquals(10f, cDocumento.GetNormalizedImporte("1", "ZZ", 10f), 0f);
    }

    @Test
    public void stockBeforeAnInventoryTakesOffTheUnitsSoldOnTickets() {
        cDocumento.CloseDatabaseConnections();
        cDocumento.CreateDatabaseConnections();
        // Worked example: the IN count gives 10, AC adds 5 received, TK takes off 3 sold, so 10 +
        // 5 − 3 = 12. All three moves are dated before the cut passed below.
        insert("td_StocksMovimientos", "Clase", "IN", "Articulo", "A1", "Fecha", "20260101000000", "Unidades", 10f);
        insert("td_StocksMovimientos", "Clase", "AC", "Articulo", "A1", "Fecha", "20260102000000", "Unidades", 5f);
        insert("td_StocksMovimientos", "Clase", "TK", "Articulo", "A1", "Fecha", "20260103000000", "Unidades", 3f);
        assertEquals("10 counted, 5 received, 3 sold", 12f, cDocumento.GetStockAntesInventario("A1", pBasics.getDateFromField("20260104000000")), 0f);
    }

    /**
     * Shared between the answering thread and the test thread, hence the concurrent collections.
     * JUnit builds a new test instance per test, so each test starts with empty ones.
     */
    private final Set<Looper> boxLoopers = ConcurrentHashMap.newKeySet();
    private final List<String> boxes = new CopyOnWriteArrayList<>();

    /** Starts the app from pMenu as a user does and opens Documentos > Documentos de Stocks. */
    private static pDocumentos openStockDocuments() throws Exception {
        // pMenu starts the splash first. The splash is run until it finishes and its result goes
        // back to the menu, as on a real start, before DOC is picked.
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        Intent toSplash = shadowOf(menu).getNextStartedActivity();
        pSplash splash = open(toSplash, pSplash.class);
        waitFor("the start-up ends", splash::isFinishing);
        shadowOf(menu).receiveResult(toSplash, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        pDocumentos documentos = open(pick(menu, "DOC"), pDocumentos.class);
        tap(text(documentos.getWindow().getDecorView(), cCommon.getLanguageString(R.string.Documentos_de_Stocks)));
        return documentos;
    }

    /** Taps the button with the given code in the screen's button grid and returns the screen it starts. */
    private static Intent pick(Activity a, String code) {
        // Idles first, so the grid's adapter is filled before the grid is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Several AdapterViews can be on the screen, so the grid is chosen by whether it holds a
        // button with this code.
        AdapterView<?> grid = (AdapterView<?>) find(a.getWindow().getDecorView(), v -> v instanceof AdapterView && hasCode((AdapterView<?>) v, code));
        assertNotNull("a button " + code, grid);
        // Every position whose code matches is clicked, but only the next started Intent is
        // returned.
        for (int i = 0; i < grid.getCount(); i++)
            if (pBasics.isEquals(((pButtonSimple) grid.getItemAtPosition(i)).Codigo, code))
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(code + " opens a screen", started);
        return started;
    }

    private static boolean hasCode(AdapterView<?> grid, String code) {
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i) instanceof pButtonSimple
                    && pBasics.isEquals(((pButtonSimple) grid.getItemAtPosition(i)).Codigo, code)) return true;
        return false;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> c) {
        // Checks that the Intent targets the expected class before building it, so a wrong screen
        // fails here with both class names shown.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Taps the view, or the nearest one around it that answers taps. */
    private static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Idles so that the tap's effects are in place when this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View text(View v, String text) {
        // The match is exact, and String.valueOf turns a null text into "null" instead of failing.
        return find(v, x -> x instanceof TextView && text.equals(String.valueOf(((TextView) x).getText())));
    }

    private static View tile(View v, String codigo) {
        // isShown keeps out tiles that exist on a page that is not shown.
        return find(v, x -> x instanceof cDocumentoProductosAdapterItem && codigo.equals(((cDocumentoProductosAdapterItem) x).getCodigo()) && x.isShown());
    }
}
