/*
 * Drives cDocumentoVista against a freshly created schema database in Robolectric, seeded in setUp
 * with one 21% tax row that article A1 points at. shownWithTwoOfA1 puts the panel in a known state
 * that both tests build on. Each test then either saves through the panel's asynchronous save and
 * reads the document back through cDocumento, or switches the panel to a new document. Both tests
 * pump the main looper in a bounded loop, because the results they wait for arrive through a
 * callback or through a later change of a field.
 */
package com.zenvatix.siodroid.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.database.cDBDocumento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A purchase order filled through the document panel (a second add of the same article joins its
 * line) and saved with the panel's save task loads back with its line and totals.
 */
@RunWith(RobolectricTestRunner.class)
public class cDocumentoVistaTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a newly created database plus this tax
        // row.
        app = SchemaDatabase.create();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_Impuestos");
        ds.ActivateDataConnection(false);
        ContentValues iva = new ContentValues();
        iva.put("Codigo", "I21");
        iva.put("Nombre", "IVA 21");
        // The totals test relies on this rate: 21 gives the 30.00 base and 6.30 tax from a 36.30
        // gross.
        iva.put("PorImpuesto", 21f);
        iva.put("PorRecargo", 0f);
        iva.put("TIPO_IMPUESTO", "N");
        ds.Insert("tm_Impuestos", iva);
        ds.CloseDataConnection();
        ds.Destroy();
    }

    /**
     * Both adds in a test use this one object, so the panel sees the same article, code A1 with
     * tax I21, each time.
     */
    private final cPersistDocArticulos.cArticulo art = new cPersistDocArticulos.cArticulo();

    /** An open purchase order 7 shown in the panel, two units of A1 (Harina, 12.10, IVA 21) added. */
    private cDocumentoVista shownWithTwoOfA1() {
        art.codigo = "A1";
        art.nombre = "Harina";
        art.IVA1 = "I21";

        sdDocumento doc = new sdDocumento();
        doc.GetCabecera().Freeze();
        doc.GetCabecera().setClase("PC");
        doc.GetCabecera().setNumDocumento(7);
        doc.GetCabecera().setEstado("A");
        doc.GetCabecera().setFechaCreacion("20240105101500");
        doc.GetCabecera().UnFreeze();

        cDocumentoVista vista = new cDocumentoVista(app, "PC");
        // Made writable before the document is shown and before any add.
        vista.ReadOnly = false;
        vista.ShowDocumento(doc);
        // Adds 2 units at a price of 12.10; the later add in the totals test passes a null price,
        // and the saved line still reads 12.10.
        vista.AddProductoGeneric("A1", 2f, null, null, 12.10f, art);
        return vista;
    }

    @Test
    public void linesAddedAndSavedThroughThePanelLoadBackWithTotals() {
        cDocumentoVista vista = shownWithTwoOfA1();
        // The same article again, with one unit and no price; the assertions below expect it
        // merged into the existing line, giving one line of 3 units rather than two lines.
        vista.AddProductoGeneric("A1", 1f, null, null, null, art);

        // A one-element array lets the anonymous callback record success in a variable the test
        // can still read.
        final boolean[] saved = {false};
        vista.SaveDocumento(new cDBDocumento.OncCommCompleted() {
            @Override
            public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {
                assertEquals(syDocumentos.syResult.syOK, result);
                saved[0] = true;
            }
        });
        // Up to 200 rounds of running main-looper work and sleeping 25 ms, about 5 s, stopping as
        // soon as the callback has fired.
        for (int i = 0; i < 200 && !saved[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { }
        }
        assertTrue(saved[0]);

        // Read back from storage by class PC and number 7, not from the panel, so the assertions
        // check what was saved.
        sdDocumento back = cDocumento.GetDocumentoByCodigo("PC", 7);
        assertNotNull(back);
        assertEquals(1, back.GetLineasDocumento().size());
        sdDocumentoLinea linea = back.GetLineasDocumento().get(0);
        assertEquals(3f, linea.getUnidades(), 0.001f);
        assertEquals(12.10f, linea.getImporteArticulo(), 0.001f);
        assertEquals("I21", linea.getCodigoImpuesto());
        // 3 units × 12.10 = 36.30 gross; with 21% included, the base is 36.30 / 1.21 = 30.00 and
        // the tax is 36.30 − 30.00 = 6.30.
        assertEquals(36.30f, back.GetCabecera().getImporte(), 0.001f);
        assertEquals(30.00f, back.GetCabecera().getBaseImponible(), 0.001f);
        assertEquals(6.30f, back.GetCabecera().getImpuestos(), 0.001f);
    }

    @Test
    public void aNewDocumentPreparedAfterAShownOneTakesTheNextArticle() {
        cDocumentoVista vista = shownWithTwoOfA1();
        // Kept so the shown document can still be checked after the panel has moved on.
        sdDocumento doc = vista.DOCUMENTO;

        // the screen's "new document": the next article goes to a new document, not to the shown one
        vista.PreCreateNewDocumento("PC");
        vista.AddProductoGeneric("A1", 1f, null, null, 12.10f, art);
        // Waits while DOCUMENTO is null or still has no lines, since the new document and its
        // first line appear only after looper work runs.
        for (int i = 0; i < 200 && (vista.DOCUMENTO == null || vista.DOCUMENTO.GetLineasDocumento().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { }
        }

        // The shown document keeps its single line of 2 units, so the 1-unit add did not merge
        // into it.
        assertEquals(1, doc.GetLineasDocumento().size());
        assertEquals(2f, doc.GetLineasDocumento().get(0).getUnidades(), 0.001f);
        assertNotNull(vista.DOCUMENTO);
        assertTrue(vista.DOCUMENTO != doc);
        assertEquals(1, vista.DOCUMENTO.GetLineasDocumento().size());
        assertEquals(1f, vista.DOCUMENTO.GetLineasDocumento().get(0).getUnidades(), 0.001f);
    }
}
