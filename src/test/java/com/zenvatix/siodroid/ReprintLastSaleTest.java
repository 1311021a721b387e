/*
 * Charges tickets through the sale and charge screens with a loopback socket as the till's printer
 * and checks the printed text of the reprint key, of a ticket with no stored format, of an invoice
 * with a customer and of a fractional line. setUp fills the amount format and the caches the start
 * would fill, then registers the printer device at the socket's port. twoCoffees and charge are
 * the shared steps: the first leaves a 24.20 ticket on screen, the second pays it with an optional
 * typed amount and waits until the charge screen finishes. Till.waitForPrinted reads the printed
 * buffer, and the tests clear it under its own lock.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * In Spain, whose region parameters allow reprints (REPRINT_TICKET): two coffees charged in cash,
 * then the sale screen's "print last sale" key sends that ticket again to the till's network
 * printer, here a socket on the loopback address that keeps what it receives; a customer's
 * ticket, charged as the type Factura, prints as an invoice; a line of 0.75 units prints them
 * with decimals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ReprintLastSaleTest {

    /**
     * Every byte the loopback printer receives.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ServerSocket printer;

    @Before
    public void setUp() throws Exception {
        Till.fresh("1");
        Till.coffee();
        // The patterns below expect amounts with a decimal comma, e.g. 24,20.
        Till.spanishAmounts();
        gsConfigData.SetConfig("CLNT", "FORMATO", "1"); // the ticket format the wizard's company page stores
        cTicket.Create_Parte_Caja(false);
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cPersistTiposTicket.Initialize(); // as the start does (cSecuence)
        cCacheImpuestos.IntializeCache(); // an earlier test's taxes
        // Cleared so the waits on "01" below pass only once the sale screen has set its own
        // ticket.
        cCore.CURRENT_TICKET_CAJA = null;

        printer = Till.printerSocket(printed); // what reaches it is kept in printed
        // the install script's network printer model as this till's printer, at the loopback socket
        cSecuence.InitializeDevices();
        gsDevicesData.LoadDevices();
        // Written to the "main" database, with host:port of the socket bound just above.
        Till.insertInto("main", "t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT00001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void printLastSaleReprintsTheChargedTicket() throws Exception {
        pVenta venta = twoCoffees();
        View root = venta.getWindow().getDecorView();
        charge(venta, "30"); // 30.00 handed over in cash
        // The charge prints the ticket once by itself; after a second's wait that output is
        // dropped so only the reprint is checked.
        Thread.sleep(1000);
        synchronized (printed) { printed.reset(); } // what the charge itself printed

        View reprint = key(root, "PrintLastSale");
        assertNotNull(reprint);
        assertTrue("the region allows the key", reprint.isEnabled());
        Screens.shot(venta, "reprint-key");
        reprint.performClick();
        String out = Till.waitForPrinted(printed, true, "01-0000001", "Cafe", "TOTAL", "CAMBIO");
        // Two lines of 12.10 make 24.20; 01-0000001 is the first ticket number of till 01.
        assertTrue(out, out.contains("Factura simplificada") && out.contains("01-0000001") && out.matches("(?s).*1 +Cafe +12,10.*") && out.matches("(?s).*TOTAL +24,20.*"));
        // 24.20 at 21% splits into a base of 20.00 and tax of 4.20.
        assertTrue("the tax, its base and amount: " + out, out.matches("(?s).*IVA 21 +20,00 +4,20.*"));
        // 30.00 handed over for 24.20 leaves 5.80 in change.
        assertTrue("the payment and the change: " + out, out.matches("(?s).*Efectivo +30,00.*ENTREGADO +30,00.*CAMBIO +5,80.*"));
        // The last charge's code is that of the first ticket, 1.
        assertEquals(1, (int) cMain.LastCobroCodigo);
    }

    @Test
    public void withNoTicketFormatStoredTheChargePrintsInFormatOne() throws Exception {
        gsConfigData.DelConfig("CLNT", "FORMATO"); // a till whose printer was set up without the company page
        charge(twoCoffees(), "30");
        String out = Till.waitForPrinted(printed, true, "01-0000001", "TOTAL", "CAMBIO");
        // With FORMATO removed the charge still prints the simplified invoice heading, as format 1
        // does.
        assertTrue(out, out.contains("Factura simplificada") && out.matches("(?s).*TOTAL +24,20.*"));
    }

    @Test
    public void anInvoicePrintsItsTitleAndCustomer() throws Exception {
        Till.insert("tm_Clientes", "Codigo", "C1", "Nombre", "Bodegas Lopez", "NIF", "B26000001", "Direccion", "Calle del Vino 3", "CPostal", "26001", "Poblacion", "Logrono", "Estado", "A");
        // Type 2 carries series F, so its first ticket prints as F-01-0000001.
        Till.insert("tm_TiposTicket", "Codigo", "2", "Nombre", "Factura", "Estado", "A", "Serie", "F", "TextoTicket", "Factura", "ObligaCliente", "S", "PermiteCliente", "S",
                "AfectaImporte", "N", "ObligaImporte", 0f, "AfectaMinimo", "N", "MinimoImporte", 0f);
        pVenta venta = twoCoffees();
        SaleToolbarTest.customer(venta, "Bodegas Lopez");
        charge(venta, ""); // a customer's ticket is charged as the type Factura
        String out = Till.waitForPrinted(printed, true, "Bodegas Lopez", "CAMBIO");
        assertTrue("the title and the series: " + out, out.matches("(?s).*Factura\\r?\\n.*") && out.contains("F-01-0000001"));
        // The customer's name, tax id, address, and postal code with town follow Cliente, one per
        // line.
        assertTrue("the customer block: " + out, out.matches("(?s).*Cliente\\r?\\nBodegas Lopez\\r?\\nB26000001\\r?\\nCalle del Vino 3\\r?\\n26001 +Logrono.*"));
    }

    @Test
    public void aFractionalLinePrintsItsUnitsWithDecimals() throws Exception {
        Till.insert("tm_Articulos", "Codigo", "A2", "Nombre", "Queso", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        Till.insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A2", "Importe", 20f); // 24.20 with the tax
        cPersistFamilias.Initialize();
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        Till.waitAcceptingMessages("the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && Till.tile(root, "A2") != null);
        for (String k : new String[]{"0", ".", "7", "7", "Del", "0", ".", "7", "5", "*"}) { key(root, k).performClick(); shadowOf(Looper.getMainLooper()).idle(); } // 0.77 mistyped and cleared: 0.75 units
        Till.tile(root, "A2").performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the keypad empties
        tile(root).performClick();
        // 0.75 × 24.20 = 18.15 for the cheese plus 12.10 for the coffee makes 30.25.
        Till.waitAcceptingMessages("Queso and a coffee", () -> cMain.nFormat.format(30.25).equals(String.valueOf(((android.widget.TextView) venta.findViewById(R.id.cabecera_importe)).getText())));
        // 40.00 handed over for 30.25.
        charge(venta, "40");
        Thread.sleep(1000);
        synchronized (printed) { printed.reset(); }
        key(root, "PrintLastSale").performClick();
        String out = Till.waitForPrinted(printed, true, "Queso", "CAMBIO");
        // The fractional units print with three decimals; [^0-9,] before the coffee's 1 keeps a
        // longer number such as 0,751 from matching.
        assertTrue(out, out.matches("(?s).*0,750 +Queso +18,15.*") && out.matches("(?s).*[^0-9,]1 +Cafe +12,10.*") && out.matches("(?s).*TOTAL +30,25.*"));
    }

    /** The sale screen with two coffees (24.20) on a new ticket. */
    private static pVenta twoCoffees() throws Exception {
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        Till.waitAcceptingMessages("the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root) != null);
        tile(root).performClick();
        // Each tap adds a coffee of 12.10, 24.20 for the two.
        tile(root).performClick();
        Till.waitAcceptingMessages("two coffees in the ticket", () -> cMain.nFormat.format(24.20).equals(String.valueOf(((android.widget.TextView) venta.findViewById(R.id.cabecera_importe)).getText())));
        return venta;
    }

    /** The charge key, the amount typed on the charge keypad, Efectivo, Finalizar. */
    private static void charge(pVenta venta, String typed) throws Exception {
        key(venta.getWindow().getDecorView(), "Cash").performClick();
        // The charge key only records the intent for pCobro; the test builds that activity from
        // it.
        pCobro cobro = Robolectric.buildActivity(pCobro.class, shadowOf(venta).getNextStartedActivity()).setup().get();
        Till.waitFor("the keypad", () -> key(cobro.getWindow().getDecorView(), "0") != null);
        // Each character is a key code; an empty string types nothing and leaves the amount as the
        // screen sets it.
        for (char c : typed.toCharArray()) key(cobro.getWindow().getDecorView(), String.valueOf(c)).performClick();
        AdapterView<?> medios = (AdapterView<?>) Till.find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
        // Position 0 of the methods list is cash (Efectivo).
        medios.performItemClick(medios.getChildAt(0), 0, medios.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        Till.waitAcceptingMessages("the charge ends", cobro::isFinishing);
    }

    private static View tile(View v) {
        // Matches only a shown tile of article A1, the coffee; null when none is shown yet.
        return Till.find(v, x -> x instanceof cVentaProductosAdapterItem && "A1".equals(((cVentaProductosAdapterItem) x).getCodigo()) && x.isShown());
    }

    private static View key(View v, String code) {
        // A shown keypad key by its code, such as "0", "Cash" or "PrintLastSale"; null when none
        // is shown.
        return Till.find(v, x -> x instanceof gsKeyboardPanelKey && code.equals(((gsKeyboardPanelKey) x).getCode()) && x.isShown());
    }
}
