/*
 * Builds a till with two charged tickets and a loopback printer in setUp, then prints reports
 * through the app's own activities and checks the text that reaches the socket. setUp charges the
 * first ticket under the default user and the second with BEA as the current user, waits, and
 * clears the captured bytes, so each test sees only the printout it triggers. The printed buffer
 * is handed to the printer socket and read here through text(); each read and reset here locks it.
 * report and printKey hold the shared steps of opening a report from the reports menu and choosing
 * a print destination by its caption.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.helpers.cCajaCierre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Two tickets charged through the sale and charge screens (Ana's 24.20 in cash; Bea's 12.10 as 5.00
 * by card and the rest in cash), then printed on the till's network printer, a socket on the
 * loopback address that keeps what it receives: the X report from the reports menu, Bea's own X
 * from the sale screen, and the shift closed with a count from the till's shifts page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ReportsPrintTest {

    /**
     * Bytes the loopback printer receives; text() decodes them one char per byte.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Closed in tearDown so each test's bound port is released.
     */
    private ServerSocket printer;

    @Before
    public void setUp() throws Exception {
        Till.fresh("1");
        Till.coffee();
        Till.insert("tm_MediosPago", "Codigo", "2", "Nombre", "Tarjeta", "Tipo", "T", "Estado", "A");
        Till.insert("t0_Empresa", "NombreComercial", "Bar Sol", "Direccion", "Calle Mayor 1");
        Till.spanishAmounts();
        gsConfigData.SetConfig("CLNT", "FORMATO", "1"); // the ticket format the wizard's company page stores
        gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A"); // as the start sets it
        cTicket.Create_Parte_Caja(false);
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;

        // The socket's port is known only once it is bound, so the device row below can be written
        // only after this.
        printer = Till.printerSocket(printed);
        // the install script's network printer model as this till's printer, at the loopback socket
        cSecuence.InitializeDevices();
        gsDevicesData.LoadDevices();
        Till.insert("t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT00001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);

        Till.insert("ts_Usuarios", "Codigo", "BEA", "Nombre", "Bea", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) Till.insert("ts_PermisosUsuario", "Codigo_Usuario", "BEA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1", "A1"), null); // Ana: 24.20 in cash
        cMain.USUARIO = "BEA";
        // The second charge runs with BEA as the current user, which the employee X test relies on
        // to find only 12.10; the user is set back right after.
        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1"), "5"); // Bea: 12.10, 5.00 by card and 7.10 in cash
        cMain.USUARIO = "ANA";
        // Gives the socket time to receive the two charged tickets, so their bytes are not left to
        // arrive after the reset and mix into a report.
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
        // Both taps land on the same choice list, and the test expects the later tap, position 0,
        // to be the option the positive button confirms.
        choices.performItemClick(choices.getChildAt(2), 2, choices.getItemIdAtPosition(2)); // "with bands": a wrong tap
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0)); // no articles nor bands
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cash is 24.20 + 7.10 = 31.30, card 5.00, and both tickets together 36.30.
        String out = Till.waitForPrinted(printed, true, "INFORME X", "TOTAL");
        assertTotals(out);
    }

    @Test
    public void theEmployeeXShowsOnlyThatEmployeesSales() throws Exception {
        // The sale screen is opened as BEA so its UserReport key reports that user alone.
        cMain.USUARIO = "BEA";
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        Till.waitAcceptingMessages("the user report key", () -> Till.key(root, "UserReport") != null);
        Till.key(root, "UserReport").performClick();
        Till.waitAcceptingMessages("Bea's X", () -> text().contains("Bea") && text().contains("TOTAL"));
        Thread.sleep(500);
        String out = text();
        // Only the second ticket counts: 7.10 cash and 5.00 card make 12.10; \r?\n accepts either
        // line ending.
        assertTrue(out, out.matches("(?s).*Bea\\r?\\nEfectivo +7,10\\r?\\nTarjeta +5,00\\r?\\nTOTAL +12,10.*"));
        // 36,30 is the whole till's total, so its presence would mean both tickets were counted.
        assertFalse("not the whole till's: " + out, out.contains("36,30") || out.contains("Ana"));
    }

    @Test
    public void theShiftClosedWithACountPrintsTheCountAndTheDifference() throws Exception {
        Intent toCaja = new Intent(RuntimeEnvironment.getApplication(), pCaja.class);
        toCaja.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
        pCaja caja = Robolectric.buildActivity(pCaja.class, toCaja).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The shifts grid is found as the first shown GridView that has items; its item 0 is the
        // shift setUp opened.
        AdapterView<?> partes = Till.find(caja.getWindow().getDecorView(), v -> v instanceof android.widget.GridView && v.isShown() && ((AdapterView<?>) v).getCount() > 0);
        partes.performItemClick(partes.getChildAt(0), 0, partes.getItemIdAtPosition(0)); // the open shift
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is built by hand because Robolectric shows no action bar; the item whose title
        // equals the translated Cerrar caption is clicked.
        RoboMenu menu = new RoboMenu(caja); // the action bar's menu, opened
        caja.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (cCommon.getLanguageString(R.string.Cerrar).contentEquals(menu.getItem(i).getTitle())) ((RoboMenuItem) menu.getItem(i)).click();
        ShadowActivity.IntentForResult toCierre = shadowOf(caja).getNextStartedActivityForResult();
        assertNotNull("Cerrar opens the count", toCierre);
        cCajaCierre cierre = Robolectric.buildActivity(cCajaCierre.class, toCierre.intent).setup().get();
        View count = cierre.getWindow().getDecorView();
        Till.waitFor("the count's keypad", () -> Till.key(count, "0") != null);
        AdapterView<?> medios = Till.find(cierre.findViewById(R.id.cobro_lymedios), AdapterView.class::isInstance);
        medios.performItemClick(medios.getChildAt(0), 0, medios.getItemIdAtPosition(0)); // a method tapped with no amount typed
        for (String[] counted : new String[][] {{"30", "0"}, {"5", "1"}}) { // 30.00 in cash, 5.00 by card
            for (char c : counted[0].toCharArray()) Till.key(count, String.valueOf(c)).performClick();
            int m = Integer.parseInt(counted[1]);
            // Each pair is the typed amount and the method's position: 30 then position 0 for
            // cash, 5 then position 1 for card.
            medios.performItemClick(medios.getChildAt(m), m, medios.getItemIdAtPosition(m));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loopers are taken before the answering thread starts, and the same set is passed to
        // Till.stop to halt it.
        Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers); // yes, close it with a deficit
        cierre.findViewById(R.id.buttonFinalizar).performClick();
        Till.waitFor("the shift closes", cierre::isFinishing);
        Till.stop(user, loopers);
        // Robolectric does not deliver the closing screen's result by itself, so its code and
        // intent are handed to the shifts page here.
        shadowOf(caja).receiveResult(toCierre.intent, shadowOf(cierre).getResultCode(), shadowOf(cierre).getResultIntent());
        Till.waitAcceptingMessages("the closed shift printed", () -> text().contains("TOTAL ARQUEO")); // yes, print it
        Thread.sleep(500);
        String out = text();
        // Counted 30.00 + 5.00 = 35.00 against the expected 31.30 + 5.00 = 36.30, so the
        // difference printed is 35.00 − 36.30 = −1,30.
        assertTrue(out, out.matches("(?s).*ARQUEO\\r?\\nEfectivo +30,00\\r?\\nTarjeta +5,00\\r?\\nTOTAL ARQUEO +35,00\\r?\\n.* +-1,30.*"));
    }

    @Test
    public void aCustomersDebtsAddUpItsTwoDeferredMethods() throws Exception {
        Till.insert("tm_MediosPago", "Codigo", "3", "Nombre", "Cuenta", "Tipo", "A", "Estado", "A");
        Till.insert("tm_MediosPago", "Codigo", "4", "Nombre", "Vale empresa", "Tipo", "A", "Estado", "A");
        // Ticket 9 of till 01 for customer C1, 35.00 paid entirely by the two deferred methods,
        // 20.00 with method 3 and 15.00 with method 4.
        Till.insert("td_CabecerasTicket", "Caja", "01", "Codigo", "9", "Estado", "A", "Tipo", "N", "Importe", 35f, "Cliente", "C1");
        Till.insert("td_CobrosTicket", "CodigoCaja", "01", "CodigoTicket", "9", "Linea", 1, "MedioPago", "3", "Importe", 20f, "Estado", "A");
        Till.insert("td_CobrosTicket", "CodigoCaja", "01", "CodigoTicket", "9", "Linea", 2, "MedioPago", "4", "Importe", 15f, "Estado", "A");
        // C1's payment of 5.00 on a shift part that was deleted (cParte stores its lines as "D")
        Till.insert("td_LineasParte", "CodigoCaja", "01", "CodigoParte", 2, "Linea", 1, "Tipo", "I", "Analitica", "C1", "ImporteTotal", 5f, "Estado", "D");
        // This report is checked on screen, not on the printer.
        View root = report("DCL").getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("C1 owes 20.00 + 15.00", Till.find(root, v -> v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains("35,00")));
        // Had the deleted line's 5.00 been taken off, 35.00 − 5.00 = 30,00 would be shown.
        assertNull("the deleted part's 5.00 is not taken off", Till.find(root, v -> v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains("30,00")));
    }

    private String text() {
        // ISO-8859-1 maps every byte to one char, so no byte the printer gets is lost before the
        // regex checks.
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    private static void assertTotals(String out) {
        // Each pattern uses (?s) so it may match anywhere in a multi-line printout.
        assertTrue(out, out.matches("(?s).*Efectivo +31,30.*"));
        assertTrue(out, out.matches("(?s).*Tarjeta +5,00.*"));
        assertTrue(out, out.matches("(?s).*TOTAL +36,30.*"));
    }

    /** The reports menu, then the report with this code. */
    static pInformesLauncher report(String code) throws Exception {
        pInformes menu = Robolectric.buildActivity(pInformes.class).setup().get();
        // Idling lets the menu fill its entries before InstalledApp looks the code up in it.
        shadowOf(Looper.getMainLooper()).idle();
        return InstalledApp.open(InstalledApp.menu(menu, code));
    }

    /** The report's print key, then the way out with this caption. */
    static void printKey(pInformesLauncher report, String caption) {
        ((View) report.btImprimir).performClick();
        // The print key shows its destinations in a popup window, taken as the latest one the
        // application shadow recorded.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the print key offers the ways out", actions);
        AdapterView<?> items = Till.find(actions.getContentView(), AdapterView.class::isInstance);
        // Titles are CharSequences, hence contentEquals; the first match is clicked and the main
        // looper idled, and a caption with no match fails the test.
        for (int i = 0; i < items.getCount(); i++)
            if (caption.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no " + caption);
    }
}
