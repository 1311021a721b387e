package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.documents.pDocumento;

import android_serialport_api.SerialPortCitaq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Under a fiscal law every sale prints: in Germany, Peru, Honduras and Colombia, on a fresh till with
 * a network printer (a loopback socket), the ticket of two coffees charged in cash, the X from the
 * reports menu, the open shift from the cash screen and a purchase order from its document screen
 * reach the printer; in Panama a charged ticket reaches a serial HKA fiscal printer. Belgium's code
 * opens templates of its own folder: each one is there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FiscalRegionsPrintTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ServerSocket printer;

    @After
    public void tearDown() throws Exception {
        if (printer != null) printer.close();
        cCore.fiscalEngineRunning = cCore.FISCAL_ENGINES.None; // no fiscal engine left to later tests
        gsRegionData.setSelectedRegion("1"); // nor a region: a later shop without a stored region falls back on it
    }

    @Test
    public void theTicketTheXTheShiftAndAnOrderPrintInEachFiscalRegion() throws Exception {
        Thread user = noRetryOfTheFiscalService();
        for (String region : new String[]{"22", "23", "25", "6"}) {
            till(region);
            ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1", "A1"), null);
            printedSomething(region + ": the ticket");

            pInformesLauncher x = ReportsPrintTest.report("INX");
            ReportsPrintTest.printKey(x, "PRINTER");
            android.support.v7.app.AlertDialog options = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView choices = options.getListView();
            choices.performItemClick(choices.getChildAt(2), 2, choices.getItemIdAtPosition(2)); // "with bands": a wrong tap
            choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0));
            options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            printedSomething(region + ": the X");

            Intent toCaja = new Intent(RuntimeEnvironment.getApplication(), pCaja.class);
            toCaja.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
            pCaja caja = Robolectric.buildActivity(pCaja.class, toCaja).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AdapterView<?> partes = find(caja.getWindow().getDecorView(), v -> v instanceof GridView && v.isShown() && ((GridView) v).getCount() > 0
                    && find(v, t -> t instanceof TextView && "01".contentEquals(((TextView) t).getText())) != null);
            partes.performItemClick(partes.getChildAt(0), 0, partes.getItemIdAtPosition(0)); // the open shift
            shadowOf(Looper.getMainLooper()).idle();
            menuItem(caja, cCommon.getLanguageString(R.string.Imprimir));
            printedSomething(region + ": the shift");

            String now = pBasics.getFieldFromDate(new java.util.Date());
            Till.insert("td_CabecerasDocumento", "Clase", "PC", "Codigo", 1, "Estado", "A", "Analitica", "P1", "Tarifa", "1", "FechaCreacion", now, "UsuarioCreacion", "ANA",
                    "Bruto", 20f, "Descuento", 0f, "BaseImponible", 20f, "Impuestos", 4.2f, "Importe", 24.2f);
            for (int l = 1; l <= 2; l++)
                Till.insert("td_LineasDocumento", "CodigoClase", "PC", "CodigoDocumento", "1", "Linea", l, "Articulo", "A1", "Nombre", "Cafe", "FechaCreacion", now,
                        "UsuarioCreacion", "ANA", "Unidades", 1f, "ImporteUnitario", 10f, "ImporteTotal", 12.1f, "PorcentajeDescuento", 0f, "Impuesto", "1",
                        "PorcentajeIVA", 21f, "PorcentajeRECARGO", 0f, "Tarifa", "1", "Estado", "A");
            Intent toDocumento = new Intent(RuntimeEnvironment.getApplication(), pDocumento.class);
            toDocumento.putExtra("CLASE", "PC");
            toDocumento.putExtra("CODIGO", 1);
            toDocumento.putExtra("AUTOCREATE", true);
            pDocumento documento = Robolectric.buildActivity(pDocumento.class, toDocumento).setup().get();
            Till.waitFor(region + ": the order's lines", () -> find(documento.getWindow().getDecorView(), v -> v instanceof ListView && ((ListView) v).getCount() >= 2) != null);
            menuItem(documento, cCommon.getLanguageString(R.string.Imprimir));
            android.widget.PopupWindow ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // the print key's ways out
            AdapterView<?> items = find(ways.getContentView(), AdapterView.class::isInstance);
            assertEquals(cCommon.getLanguageString(R.string.Impresion_en_impresora_de_Tickets), String.valueOf(((android.view.MenuItem) items.getItemAtPosition(0)).getTitle()));
            items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
            printedSomething(region + ": the purchase order");
        }
        user.interrupt();
    }

    /** Peru's electronic service can't be reached here: a "user" thread answers its retry box with Cancelar (the ticket is queued, the sale goes on). */
    private static Thread noRetryOfTheFiscalService() {
        String error = cCore.getMasterLanguageString("ERROR_FISCALIZING_RECEIPT");
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                View decor = d == null || !d.isShowing() ? null : d.getWindow().peekDecorView();
                View cancel = decor == null || find(decor, v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(error)) == null
                        ? null : decor.findViewById(R.id.common_button_cancel);
                if (cancel != null && cancel.getHandler() != null) cancel.getHandler().post(cancel::performClick);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "user");
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void belgiumsTemplatePathsOpen() throws Exception {
        Till.fresh("18");
        String folder = cTicket.getRegionPrefixForPrinting();
        // as pVenta, pKioskSales, aListadoX, aListadoZClosed and cParte open them for the Belgian view
        for (String t : new String[]{"X.xml", "Xemployee.xml", "ZCLOSED.xml", "ZCLOSEDemployee.xml", "Parte.xml"})
            cCore.context.getAssets().open("xml/" + folder + "/" + t).close();
        // as the print code opens them through constructPath
        for (String t : new String[]{"Ticket.xml", "Proforma.xml", "TicketRegalo.xml", "Vale.xml", "Voucher.xml", "Cocina.xml", "X.xml", "Xemployee.xml",
                "Z.xml", "ZCLOSED.xml", "ZCLOSEDemployee.xml", "Generic.xml", "Parte.xml", "Recibo.xml", "Documento.xml", "Terminals.xml"})
            cCore.context.getAssets().open(gsDevicePRT.constructPath(null, t, folder)).close();
    }

    /**
     * Two coffees charged in cash in Spain (Finalizar tapped once too early) and stored with a Belgian fiscal box's answer: the sale
     * screen's "print last sale" prints none of it there; once the till is in Belgium, its Ticket.xml prints that answer.
     */
    @Test
    public void aSignedBelgianTicketPrintsTheBoxsAnswer() throws Exception {
        till("1"); // charged without driving the box: its answer is stored below
        pVenta venta = ChargedTicketsTest.venta("A1", "A1");
        pCobro cobro = ChargedTicketsTest.cobro(venta);
        cobro.findViewById(R.id.buttonFinalizar).performClick(); // nothing paid yet
        shadowOf(Looper.getMainLooper()).idle();
        ChargedTicketsTest.pay(cobro, "", 0);
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        Till.waitFor("the charge ends", cobro::isFinishing);
        printedSomething("the charge's ticket");
        String[] answer = {"FB_SIGNATURE", "5A3F9C0B17E2D4468B1C0F9E2A7D35B6C48E1F02", "BFB_PRODUCTIONNUMBER", "BBOX0000001", "BFB_VCSIDENTIFICATION", "BVSC0000000099",
                "BFB_DATE", "20261217", "BFB_TIME", "132807", "BFB_VCSTICKETCOUNTER", "000000007", "BFB_VCSTICKETCOUNTERTOTAL", "000000042"};
        for (int i = 0; i < answer.length; i += 2)
            Till.insert("td_InfoExtraTicket", "CodigoCaja", cMain.LastCobroCaja, "CodigoTicket", String.valueOf(cMain.LastCobroCodigo), "Clase", answer[i], "Valor", answer[i + 1]);

        Till.key(venta.getWindow().getDecorView(), "PrintLastSale").performClick();
        String spain = Till.waitForPrinted(printed, true, "CAMBIO");
        assertFalse("Spain's receipt: " + spain, spain.contains(answer[1]) || spain.contains("BVSC0000000099"));
        Thread.sleep(500);
        synchronized (printed) { printed.reset(); }

        gsConfigData.SetConfig("CLNT", "REGION", "18"); // as the region page stores it
        cCommon.ReplicateRegionFromDBToProvider();
        Till.key(venta.getWindow().getDecorView(), "PrintLastSale").performClick();
        String out = Till.waitForPrinted(printed, true, "CAMBIO", answer[1]);
        for (int i = 1; i < answer.length; i += 2)
            assertTrue(answer[i - 1] + ": " + out, out.contains(answer[i]));
    }

    /**
     * Panama, a serial HKA fiscal printer as the ticket printer (a stand-in on its line answers each frame with ACK): two coffees
     * charged in cash (Finalizar tapped once too early) reach it as the HKA ticket, the print ends, the port is closed and the
     * ticket counts one print.
     */
    @Test
    @Config(shadows = HkaPrinter.class, instrumentedPackages = "android_serialport_api")
    public void aPanamaTicketPrintsOnAnHkaFiscalPrinter() throws Exception {
        till("19");
        Till.deviceModel("PRT", "PRT90002", "HKA DT-230", 0f); // serial
        for (String[] c : new String[][]{{"FISCAL", "YES"}, {"FISCAL_PRT", "DT230"}, {"FISCAL_PRV", "HKA"}})
            Till.insertInto("dev", "commands", "command_device_codigo", "PRT90002", "command_device_kind", "PRT", "command", c[0], "value", c[1]);
        gsDevicesData.LoadDevices();
        Till.insert("t0_Dispositivos", "device_kind", "TIK", "device_kind_codigo", "PRT", "device_codigo", "PRT90002",
                "device_port", "/dev/ttyS0", "device_speed", 9600f);
        gsConfigData.SetConfig("CAJA", "FSC_PAY_00", "1,1"); // as Panama's fiscal page stores it: cash is the printer's payment 01
        pCobro cobro = ChargedTicketsTest.cobro(ChargedTicketsTest.venta("A1", "A1"));
        cobro.findViewById(R.id.buttonFinalizar).performClick(); // nothing paid yet
        shadowOf(Looper.getMainLooper()).idle();
        ChargedTicketsTest.pay(cobro, "", 0);
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        Till.waitFor("the ticket counts its print", () -> Till.rows("main", "SELECT * FROM td_CabecerasTicket where NumImpresiones = 1") == 1);
        // the status asked before the charge, then the ticket: open, the two coffees, cash, close
        assertEquals(Arrays.asList("<05>", "<02>/0<03>", "<02>!000000100000000100A1Cafe<03>", "<02>!000000100000000100A1Cafe<03>",
                "<02>101Efectivo<03>", "<02>199<03>"), HkaPrinter.frames);
        assertEquals("the status and the ticket each close the port", 2, HkaPrinter.closes.get());
    }

    /** The HKA printer on the serial line: it keeps each frame written (LRC left out) and answers it with ACK 100 ms later, as a printer at 9600 baud does. */
    @Implements(SerialPortCitaq.class)
    public static class HkaPrinter {
        static final List<String> frames = new CopyOnWriteArrayList<>();
        static final Queue<Byte> answers = new ConcurrentLinkedQueue<>();
        static final AtomicInteger closes = new AtomicInteger();
        static volatile long answerAt;

        @Implementation
        protected void __constructor__(File device, int baudrate, int flags, boolean flowControl) {
        }

        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override public int available() { return System.currentTimeMillis() < answerAt ? 0 : answers.size(); }
                @Override public int read() { Byte b = answers.poll(); return b == null ? -1 : b; }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override public void write(int b) { }
                @Override public void write(byte[] b, int off, int len) {
                    frames.add(new String(b, off, len, StandardCharsets.ISO_8859_1).replaceAll("(?s)\3.$", "<03>").replace("\2", "<02>").replace("\5", "<05>"));
                    answerAt = System.currentTimeMillis() + 100;
                    answers.add((byte) 6);
                }
            };
        }

        @Implementation
        protected void close() {
            closes.incrementAndGet();
        }
    }

    /** A fresh till of the region with a coffee at 10.00 + 21%, cash, an open shift and the install script's network printer at the loopback socket. */
    private void till(String region) throws Exception {
        Till.fresh(region);
        Till.coffee();
        Till.insert("tm_Proveedores", "Codigo", "P1", "Nombre", "Molinos", "Tarifa", "1", "Estado", "A");
        Till.spanishAmounts();
        gsConfigData.SetConfig("CLNT", "FORMATO", "1");
        gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A"); // as the start sets it
        // what the wizard's fiscal page of each region stores: the amount that asks for a customer, Honduras' authorised range
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_IMPCLI", "1000");
        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_IMPCLI", "700");
        String limit = pBasics.getFieldFromDate(new java.util.Date(System.currentTimeMillis() + 400L * 86400000));
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", limit);
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA", "5000");
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", limit);
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA", "5000");
        cTicket.Create_Parte_Caja(false);
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;
        if (printer == null) printer = Till.printerSocket(printed); // one for all the regions: the print channels are kept by address and port
        cSecuence.InitializeDevices();
        gsDevicesData.LoadDevices();
        Till.insert("t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT00001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);
    }

    private void printedSomething(String what) throws Exception {
        Till.waitFor(what + " reaches the printer", () -> { synchronized (printed) { return printed.size() > 0; } });
        Thread.sleep(500);
        synchronized (printed) { printed.reset(); }
    }

    /** The screen's action bar menu, opened, and the item with this title tapped. */
    private static void menuItem(android.app.Activity a, String title) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no " + title);
    }
}
