package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        psCommon.CURRENT_REGION = "1";
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear(); // drops what an earlier test in this JVM cached
        cTicket.CreateDatabaseConnections();

        // A coffee at 10.00 before 21% tax in the zone's tariff, cash, and the till's user and shift.
        insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Barra", "Tarifa", "1");
        insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize(); // the caches the floor plan loads before it opens a sale
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;
    }

    @Test
    public void twoCoffeesChargedInCashAreStored() throws Exception {
        Intent toVenta = new Intent(RuntimeEnvironment.getApplication(), pVenta.class);
        toVenta.putExtra("CAJA", "01");
        toVenta.putExtra("CODIGO", Integer.valueOf(-1));
        toVenta.putExtra("ZONA", "Z1");
        toVenta.putExtra("PUESTO", "");
        toVenta.putExtra("AUTOCREATE", true);
        pVenta venta = Robolectric.buildActivity(pVenta.class, toVenta).setup().get();
        View root = venta.getWindow().getDecorView();
        waitFor("the new ticket and the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root, "A1") != null);

        tile(root, "A1").performClick();
        tile(root, "A1").performClick(); // a tile adds its default units (UnidadDefecto)
        TextView total = venta.findViewById(R.id.cabecera_importe);
        String expected = cMain.nFormat.format(24.20); // 2 x (10.00 + 21%)
        waitFor("two coffees in the ticket", () -> expected.equals(String.valueOf(total.getText())));
        Screens.shot(venta, "venta-line");

        key(root, "Cash").performClick();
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

        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", 1);
        assertNotNull("ticket 01/1 stored", saved);
        assertEquals(24.20f, saved.GetCabecera().getImporte(), 0.001f);
        assertEquals("lines are not joined by default (CLNT/CONSOLIDARSINO)", 2, saved.GetLineasTicket().size());
        for (sdTicketLinea l : saved.GetLineasTicket()) {
            assertEquals("A1", l.getCodigoArticulo());
            assertEquals(1f, l.getUnidades(), 0.001f);
            assertEquals(12.10f, l.getImporteTotal(), 0.001f);
        }
        assertEquals(1, saved.GetPagosTicket().size());
        assertEquals("1", saved.GetPagosTicket().get(0).getMedioPago());
        assertEquals(24.20f, saved.GetPagosTicket().get(0).getImporte(), 0.001f);
    }

    private static void insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Float) v.put((String) pairs[i], (Float) pairs[i + 1]);
            else v.put((String) pairs[i], (String) pairs[i + 1]);
        }
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection(false);
        assertTrue(table, ds.Insert(table, v));
        ds.CloseDataConnection();
        ds.Destroy();
    }

    /** Lets the screen's timers and background work run until the condition holds. */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static View tile(View v, String codigo) {
        return find(v, x -> x instanceof cVentaProductosAdapterItem && codigo.equals(((cVentaProductosAdapterItem) x).getCodigo()) && x.isShown());
    }

    private static View key(View v, String code) {
        return find(v, x -> x instanceof gsKeyboardPanelKey && code.equals(((gsKeyboardPanelKey) x).getCode()) && x.isShown());
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }
}
