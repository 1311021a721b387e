/*
 * Opens pDocumento directly, without the menu, for a purchase proposal and then for an inventory.
 * It uses the shop that SaleToolbarTest.shop builds plus two stock-controlled articles, waits
 * until both article tiles show, and compares the menu titles each class offers. setUp points
 * cDocumento at its connection after the shop exists, because the tests never run the start-up.
 * Each document is finished and the main looper idled before the next one opens.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static com.zenvatix.siodroid.Till.insert;
import static com.zenvatix.siodroid.Till.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.components.cDocumentoProductosAdapterItem;
import com.zenvatix.siodroid.documents.pDocumento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A purchase proposal (PP) and an inventory (IN) open on the tiles of their stock articles (productos_item_documento). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DocumentTilesTest {

    @Before
    public void setUp() {
        SaleToolbarTest.shop();
        // Both articles are visible and have ControlaStock set, and the test expects a tile for
        // each.
        insert("tm_Articulos", "Codigo", "A2", "Nombre", "Te", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "S");
        insert("tm_Articulos", "Codigo", "A3", "Nombre", "Zumo", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "S");
        // the documents' connection, as the setup above makes cTicket's (in the app the start makes it)
        cDocumento.setConnectionId(false);
    }

    @Test
    public void proposalAndInventoryOpenOnTheirTiles() throws Exception {
        // PP offers Generar on top of the titles IN offers, so the two lists differ by exactly
        // that title.
        open("PP", "[Buscar, Plantilla, Generar, Imprimir]");
        open("IN", "[Buscar, Plantilla, Imprimir]");
    }

    private static void open(String clase, String actions) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), pDocumento.class);
        i.putExtra("CLASE", clase);
        i.putExtra("CODIGO", -1);
        i.putExtra("AUTOCREATE", true);
        pDocumento doc = Robolectric.buildActivity(pDocumento.class, i).setup().get();
        View root = doc.getWindow().getDecorView();
        // Both tiles must be shown at the same time. The wait's message names the class, so a
        // failure tells which document it was.
        waitFor(clase + ": the article tiles", () -> tile(root, "A2") != null && tile(root, "A3") != null);
        Screens.shot(doc, "documento-" + clase);
        // ActivityMenu is the menu the activity built, and it is read only after the tiles have
        // shown.
        Menu m = doc.ActivityMenu;
        List<String> t = new ArrayList<>();
        for (int k = 0; k < m.size(); k++) t.add(String.valueOf(m.getItem(k).getTitle()));
        // List.toString joins the titles in menu order, as in [Buscar, Plantilla, Imprimir], so
        // the order matters as much as the content.
        assertEquals(clase, actions, t.toString());
        // Finishing and idling runs this document's teardown before the next class opens.
        doc.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tile(View root, String codigo) {
        return find(root, v -> v instanceof cDocumentoProductosAdapterItem && v.isShown() && codigo.equals(((cDocumentoProductosAdapterItem) v).getCodigo()));
    }
}
