/*
 * Drives the kiosk screens under Robolectric. The first test builds the kiosk sale screen for a
 * new order in zone Z1 and adds two coffees with the plus button of the product tile. It then pays
 * from the review dialog and follows the intent to the order-number screen, whose kitchen number
 * must match the order's sequence. The second test sets KIOSK_EXIT_PASSWORD and sends the back key
 * to the language screen twice, typing a password each time. exit, family and plus find views by
 * type and visibility because the kiosk builds them in adapters.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siobase.data.gsConfigData;

import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.components.cKioskFamiliasAdapterItem;
import com.zenvatix.siodroid.components.cKioskProductosAdapterItem;
import com.zenvatix.siodroid.kiosk.pKioskIdioma;
import com.zenvatix.siodroid.kiosk.pKioskNumber;
import com.zenvatix.siodroid.kiosk.pKioskSales;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A kiosk sale (two coffees, paid at once in cash) ends on the order screen with the order's kitchen number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class KioskOrderNumberTest {

    /**
     * Every test starts from the opened shop plus the start-up state the kiosk screens read.
     */
    @Before
    public void setUp() {
        Till.openShop();
        // The currency formats set here also give cMain.nFormat, which the expected total is built
        // with.
        cSecuence.InitializeDivisa(); // the currency formats and the ticket types the start-up sets
        cPersistTiposTicket.Initialize();
    }

    @Test
    public void kioskSaleShowsItsOrderNumber() throws Exception {
        // CODIGO -1 with AUTOCREATE asks for a new order in zone Z1 rather than an existing
        // ticket; the wait below expects it to be numbered 01/000001.
        Intent toKiosk = new Intent(RuntimeEnvironment.getApplication(), pKioskSales.class);
        toKiosk.putExtra("CAJA", "01");
        toKiosk.putExtra("CODIGO", -1);
        toKiosk.putExtra("ZONA", "Z1");
        toKiosk.putExtra("PUESTO", "");
        toKiosk.putExtra("AUTOCREATE", true);
        pKioskSales kiosk = Robolectric.buildActivity(pKioskSales.class, toKiosk).setup().get();
        View root = kiosk.getWindow().getDecorView();
        // The family tile and the order number appear after background loading, so the test polls
        // for both before tapping.
        Till.waitFor("the new order 01/000001 and the families", () -> family(root) != null
                && Till.find(root, v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains("01/000001")) != null);
        family(root).performClick();
        Till.waitFor("the coffee tile", () -> plus(root) != null);
        // Two taps of the plus button put two coffees in the order.
        plus(root).performClick();
        plus(root).performClick();
        TextView check = kiosk.findViewById(R.id.kiosk_button_check_text);
        // The expected total is formatted with the app's own number format, so it matches the
        // label whatever decimal separator is in force.
        String expected = cMain.nFormat.format(24.20);
        Till.waitFor("two coffees in the order", () -> String.valueOf(check.getText()).contains(expected));
        Screens.shot(kiosk, "kiosk-order");

        kiosk.findViewById(R.id.kiosk_button_check).performClick();
        // Tapping check shows a review dialog, and the pay button inside it starts the payment.
        Dialog review = ShadowDialog.getLatestDialog();
        review.findViewById(R.id.kiosk_vt_button_pay).performClick();
        // peekNextStartedActivity checks for the launch without consuming it, so
        // getNextStartedActivity below still returns it.
        Till.waitFor("the order screen", () -> shadowOf(kiosk).peekNextStartedActivity() != null);
        Intent toNumber = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(pKioskNumber.class.getName(), toNumber.getComponent().getClassName());
        pKioskNumber number = Robolectric.buildActivity(pKioskNumber.class, toNumber).setup().get();
        Screens.shot(number, "kiosk-number");
        // The kitchen number shown is the six-digit sequence of the order 01/000001.
        assertEquals("000001", String.valueOf(((TextView) number.findViewById(R.id.kiosk_text_valuenumbercocina)).getText()));
    }

    /** The kiosk's exit password is a setting: set to another value, the built-in 887887 no longer leaves the kiosk and the new value does. */
    @Test
    public void kioskExitTakesThePasswordSetting() throws Exception {
        // The language screen rotates through active language rows, so at least one must exist for
        // it to start.
        Till.insert("t0_IdiomasTextos", "Codigo", 1, "IdiomaRef", 0, "Estado", "A", "Orden", 1); // the one language the screen rotates
        gsConfigData.SetConfig("CAJA", "KIOSK_EXIT_PASSWORD", "2468");
        pKioskIdioma idioma = Robolectric.buildActivity(pKioskIdioma.class).setup().get();
        // Typing 887887 while the setting holds 2468 must leave the screen open.
        exit(idioma, "887887");
        assertFalse("the built-in password is refused", idioma.isFinishing());
        exit(idioma, "2468");
        assertTrue("the set password leaves the kiosk", idioma.isFinishing());
    }

    /** The back key opens the password card, as on the device; the password is typed and Aceptar pressed. */
    private static void exit(Activity kiosk, String password) {
        // The back key is what opens the password card, and idling lets the dialog show before it
        // is searched.
        kiosk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) Till.find(card, v -> v instanceof EditText)).setText(password);
        String ok = cCommon.getLanguageString(R.string.Aceptar);
        // Only a visible view with the Aceptar caption is clicked, which skips any hidden copy of
        // the same text.
        Till.find(card, v -> v instanceof TextView && ok.equalsIgnoreCase(String.valueOf(((TextView) v).getText())) && v.isShown()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View family(View root) {
        // Matching on the adapter item's code and visibility picks the F1 tile actually on screen.
        return Till.find(root, v -> v instanceof cKioskFamiliasAdapterItem && "F1".equals(((cKioskFamiliasAdapterItem) v).getCodigo()) && v.isShown());
    }

    private static View plus(View root) {
        // Returns null until the A1 product tile is shown, which lets callers use the result as a
        // wait condition.
        View item = Till.find(root, v -> v instanceof cKioskProductosAdapterItem && "A1".equals(((cKioskProductosAdapterItem) v).getCodigo()) && v.isShown());
        return item == null ? null : item.findViewById(R.id.productos_item_button_plus);
    }
}
