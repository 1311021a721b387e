/*
 * Drives two maintenance flows end to end under Robolectric. Each opens a page from the
 * pMantenimientos menu, builds the launcher activity from the recorded intent, presses the
 * floating action button to get the new-record card, fills it and presses ACEPTAR. The customer
 * test also registers a PRT device that points at a loopback ServerSocket and matches the consent
 * slip it receives against the typed fields and today's date. Both tests keep a helper thread
 * answering boxes on the captured loopers while the save runs, then count the matching rows with
 * SQL on the main database.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.data.gsDevicesData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Maintenance -> Otros -> Clientes in Spain: the new-customer card (with the LOPD button Spain's
 * region parameters ask for) takes a name and a tax id, LOPD prints the customer's consent slip,
 * Aceptar stores the customer. Maintenance -> Medios de pago: the new payment method's card stores it with
 * its print and drawer switches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.App.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class CustomerCardTest {

    /** Spinners report a selection from layout and only when it changed, as on a device (see StartTest). */
    @BeforeClass
    public static void realSpinners() {
        // Set once in a static class hook rather than per test, so the matching @AfterClass must
        // clear it because system properties are shared by the whole JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void setUp() {
        // Both tests expect exactly one matching row, which relies on each starting from this
        // state.
        Till.fresh("1");
    }

    @Test
    public void customerIsSavedThroughTheCustomersCardInSpain() throws Exception {
        pMantenimientos menu = Robolectric.buildActivity(pMantenimientos.class).setup().get();
        Till.tab(menu, cCommon.getLanguageString(R.string.Otros_Mantenimientos));
        Till.tap(menu, "CLI");
        // The menu tap only records an intent, so the launcher activity is built from it by hand
        // and the main looper is idled so posted work runs before the screenshot.
        pMantenimientosLauncher page = Robolectric.buildActivity(pMantenimientosLauncher.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.shot(page, "customers");
        Till.find(page.getWindow().getDecorView(), v -> v instanceof android.support.design.widget.FloatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull(card);
        // The LOPD button is looked up by its exact text, the same way it is clicked further down.
        assertNotNull("Spain's card has the LOPD button", Till.find(card.getWindow().getDecorView(), v -> v instanceof TextView && "LOPD".equals(String.valueOf(((TextView) v).getText()))));

        // the empty text fields in order: name, address, post code, town, province, tax id, phone, e-mail
        String[] typed = {"Ana Garcia", "Gran Via 1", "28013", "Madrid", "Madrid", "12345678Z", "910000000", "ana@example.com"};
        java.util.List<View> fields = new java.util.ArrayList<>();
        // The predicate always returns false, so the walk visits the whole tree and only collects
        // views. It keeps shown, empty EditTexts whose parent is not a gsEditMemo, in tree order.
        Till.find(card.getWindow().getDecorView(), v -> {
            if (v instanceof EditText && v.isShown() && ((EditText) v).length() == 0 && !(v.getParent() instanceof com.zenvatix.siobase.components.gsEditMemo)) fields.add(v);
            return false;
        });
        // The collected order must match the typed array, and fields.get throws if fewer than
        // eight fields were found.
        for (int i = 0; i < typed.length; i++) ((EditText) fields.get(i)).setText(typed[i]);

        // the LOPD button prints the customer's consent slip at the till's printer (a loopback socket)
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (ServerSocket printer = Till.printerSocket(printed)) {
            cSecuence.InitializeDevices();
            gsDevicesData.LoadDevices();
            Till.insert("t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT00001",
                    "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);
            Till.find(card.getWindow().getDecorView(), v -> v instanceof TextView && "LOPD".equals(String.valueOf(((TextView) v).getText()))).performClick();
            // Waits until the captured bytes contain both the phone number and FIRMA, so the slip
            // is printed far enough before it is checked.
            String out = Till.waitForPrinted(printed, true, "910000000", "FIRMA");
            // The date is formatted by the same helper, so the regex matches the slip's own date
            // text.
            String date = com.zenvatix.siobase.common.pBasics.getStringFromDate(new java.util.Date()); // as the till shows dates
            // (?s) lets .* cross lines. The slip must list name, tax id, address, then post code
            // and town separated by spaces, then province and phone, each on its own line ending
            // in an optional \r.
            assertTrue(out, out.matches("(?s).*LOPD.*Ana Garcia\\r?\\n12345678Z\\r?\\nGran Via 1\\r?\\n28013 +Madrid\\r?\\nMadrid\\r?\\n910000000.*" + date + ".*"));
        }

        View ok = Till.find(card.getWindow().getDecorView(), v -> v instanceof TextView && "ACEPTAR".equals(String.valueOf(((TextView) v).getText())));
        // Loopers are captured before the click so the helper thread can answer boxes raised on
        // them during the save. stop then ends that thread once the row exists.
        java.util.Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers);
        ok.performClick();
        Till.waitAcceptingMessages("the customer is stored", () -> Till.rows("main", "SELECT * FROM tm_Clientes") > 0);
        Till.stop(user, loopers);

        // The row must hold code 1 together with the typed name, tax id and post code.
        assertEquals(1, Till.rows("main", "SELECT * FROM tm_Clientes where Codigo = '1' and Nombre = 'Ana Garcia' and NIF = '12345678Z' and CPostal = '28013'"));
    }

    @Test
    public void paymentMethodIsSavedInThePaymentMethodsTable() throws Exception {
        pMantenimientos menu = Robolectric.buildActivity(pMantenimientos.class).setup().get();
        // Unlike CLI, MED is tapped without choosing a tab first.
        Till.tap(menu, "MED");
        pMantenimientosLauncher page = Robolectric.buildActivity(pMantenimientosLauncher.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Till.find(page.getWindow().getDecorView(), v -> v instanceof android.support.design.widget.FloatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the card's first shown, empty EditText is filled, with the name Vale.
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) Till.find(card.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown() && ((EditText) v).length() == 0)).setText("Vale");

        View ok = Till.find(card.getWindow().getDecorView(), v -> v instanceof TextView && "ACEPTAR".equals(String.valueOf(((TextView) v).getText())));
        java.util.Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers);
        ok.performClick();
        Till.waitAcceptingMessages("the payment method is stored", () -> Till.rows("main", "SELECT * FROM tm_MediosPago where Nombre = 'Vale'") > 0);
        Till.stop(user, loopers);

        // The test types only the name, so Imprimir and AbrirCajon being 'S' are the values the
        // card's switches stored as left.
        assertEquals(1, Till.rows("main", "SELECT * FROM tm_MediosPago where Nombre = 'Vale' and Imprimir = 'S' and AbrirCajon = 'S'"));
    }
}
