package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A tax-free sale: the cashier gives the traveller's id in the charge screen's DEVOLUIVA cell, charges in cash, and the ticket is stored with its tax-free XML. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TaxFreeChargeTest {

    @Before
    public void setUp() throws Exception {
        Till.openShop();
        // An earlier test in this JVM may have cached the region's (then empty) DEVOLUIVA setting.
        java.lang.reflect.Field pairs = gsRegionData.class.getDeclaredField("Pairs");
        pairs.setAccessible(true);
        ((java.util.List<?>) pairs.get(null)).clear();
        // Tax-free on: the region allows it (Spain's DEVOLUIVA in the install data) and the shop has it switched on, with its supplier id.
        gsRegionData.setSelectedRegion("1"); // an earlier test in this JVM may have chosen another region
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_ACTIVADO", "S");
        // One active currency: the charge screen shows no currency cell, only the payment methods and the tax-free cell.
        Till.insert("tm_Divisas", "Codigo", "EUR", "Nombre", "Euro", "Simbolo", "E", "Conversion", 1f, "Estado", "A");
        gsConfigData.SetConfig("CLNT", "DIVISA", "EUR");
        gsConfigData.SetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID", "SUP-7");
    }

    @Test
    public void taxFreeChargeStoresTheTicketXml() throws Exception {
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        Till.waitFor("the new ticket and the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root) != null);
        tile(root).performClick();
        tile(root).performClick();
        TextView total = venta.findViewById(R.id.cabecera_importe);
        Till.waitFor("two coffees in the ticket", () -> cMain.nFormat.format(24.20).equals(String.valueOf(total.getText())));
        Till.find(root, x -> x instanceof gsKeyboardPanelKey && "Cash".equals(((gsKeyboardPanelKey) x).getCode()) && x.isShown()).performClick();
        Intent toCobro = shadowOf(venta).getNextStartedActivity();
        pCobro cobro = Robolectric.buildActivity(pCobro.class, toCobro).setup().get();
        long opened = System.currentTimeMillis(); // the cashier looks at the screen before tapping (taps right after it opens can fail)
        Till.waitFor("the charge screen shown", () -> System.currentTimeMillis() - opened > 2000);

        AdapterView<?> medios = (AdapterView<?>) Till.find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
        int last = medios.getCount() - 1;
        assertEquals("the DEVOLUIVA cell", "DEVOLUIVA", medios.getItemAtPosition(last));
        medios.performItemClick(medios.getChildAt(last), last, medios.getItemIdAtPosition(last));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) Till.find(card.getWindow().getDecorView(), x -> x instanceof EditText && x.isShown())).setText("X1234567");
        String aceptar = cobro.getString(R.string.Aceptar);
        Till.find(card.getWindow().getDecorView(), x -> x instanceof TextView && aceptar.equalsIgnoreCase(String.valueOf(((TextView) x).getText())) && x.isShown()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        medios.performItemClick(medios.getChildAt(0), 0, medios.getItemIdAtPosition(0)); // Efectivo: the amount due
        shadowOf(Looper.getMainLooper()).idle();
        // the charged lines: the cash payment, then the traveller's id in its own row
        View cobroRoot = cobro.getWindow().getDecorView();
        Till.waitFor("the tax-free row among the charged lines", () -> Till.find(cobroRoot, x -> x.getId() == R.id.vistaticket_item_textlibre
                && "DEVOLUIVA".contentEquals(((TextView) x).getText()) && x.isShown()) != null);
        assertNotNull("the tax-free row shows the traveller's id", Till.find(cobroRoot, x -> x.getId() == R.id.vistaticket_item_texttotal && "X1234567".contentEquals(((TextView) x).getText())));
        Screens.shot(cobro, "cobro-taxfree");
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        Till.waitFor("the charge ends", cobro::isFinishing);

        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", 1);
        assertNotNull(saved);
        assertEquals(1, saved.GetPagosTicket().size());
        assertEquals("X1234567", saved.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor());
        assertNotNull("the tax-free XML is stored with the ticket", saved.GetInfoExtraTicket("DEVOLUIVA_XML"));
        String xml = saved.GetInfoExtraTicket("DEVOLUIVA_XML").getValor();
        assertTrue(xml, xml.contains("<CustomerId>X1234567</CustomerId>"));
        assertTrue(xml, xml.contains("<Total>24.2</Total>"));
        assertTrue(xml, xml.contains("SUP-7"));
    }

    private static View tile(View root) {
        return Till.find(root, x -> x instanceof cVentaProductosAdapterItem && "A1".equals(((cVentaProductosAdapterItem) x).getCodigo()) && x.isShown());
    }
}
