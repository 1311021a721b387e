package com.zenvatix.siodroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Two tickets charged through the sale and charge screens (24.20 in cash; 12.10 as 5.00 by card
 * and the rest in cash), then from the reports menu: the X report printed on the till's network
 * printer, a socket on the loopback address that keeps what it receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ReportsPrintTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ServerSocket printer;

    @Before
    public void setUp() throws Exception {
        Till.fresh("1");
        Till.insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        Till.insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        Till.insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Barra", "Tarifa", "1");
        Till.insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        Till.insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        Till.insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        Till.insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        Till.insert("tm_MediosPago", "Codigo", "2", "Nombre", "Tarjeta", "Tipo", "T", "Estado", "A");
        Till.insert("t0_Empresa", "NombreComercial", "Bar Sol", "Direccion", "Calle Mayor 1");
        // the amount formats the start sets (cSecuence), with Spanish separators
        psCommon.siodroidDecimalFormatSymbols = new java.text.DecimalFormatSymbols(new java.util.Locale("es", "ES"));
        psCommon.InitializeConverters("#,##0.00", 2, "EUR", true);
        cCore.InitializeCore("#,##0.00", 2, "EUR", true);
        gsConfigData.SetConfig("CLNT", "FORMATO", "1"); // the ticket format the wizard's company page stores
        gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A"); // as the start sets it
        cTicket.Create_Parte_Caja(false);
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;

        printer = Till.printerSocket(printed);
        // the install script's network printer model as this till's printer, at the loopback socket
        cSecuence.InitializeDevices();
        gsDevicesData.LoadDevices();
        Till.insert("t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT00001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);

        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1", "A1"), null); // 24.20 in cash
        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1"), "5"); // 12.10: 5.00 by card, 7.10 in cash
        Thread.sleep(1000);
        synchronized (printed) { printed.reset(); } // the two tickets the charges printed
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void theXReportPrintsTheTwoTicketsTotals() throws Exception {
        pInformesLauncher x = report("INX");
        printKey(x, "PRINTER");
        android.support.v7.app.AlertDialog options = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView choices = options.getListView();
        choices.performItemClick(choices.getChildAt(2), 2, choices.getItemIdAtPosition(2)); // "with bands": a wrong tap
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0)); // no articles nor bands
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String out = Till.waitForPrinted(printed, true, "INFORME X", "TOTAL");
        assertTotals(out);
    }

    private static void assertTotals(String out) {
        assertTrue(out, out.matches("(?s).*Efectivo +31,30.*"));
        assertTrue(out, out.matches("(?s).*Tarjeta +5,00.*"));
        assertTrue(out, out.matches("(?s).*TOTAL +36,30.*"));
    }

    /** The reports menu, then the report with this code. */
    static pInformesLauncher report(String code) throws Exception {
        pInformes menu = Robolectric.buildActivity(pInformes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return InstalledApp.open(InstalledApp.menu(menu, code));
    }

    /** The report's print key, then the way out with this caption. */
    static void printKey(pInformesLauncher report, String caption) {
        ((View) report.btImprimir).performClick();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the print key offers the ways out", actions);
        AdapterView<?> items = Till.find(actions.getContentView(), AdapterView.class::isInstance);
        for (int i = 0; i < items.getCount(); i++)
            if (caption.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no " + caption);
    }
}
