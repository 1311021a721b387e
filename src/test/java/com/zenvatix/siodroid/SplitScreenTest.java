/*
 * Rings up two coffees on the sale screen, takes the Cash key to the charge screen (pCobro) and
 * from there opens the split screen (pCobroDividirTicket). Each step's intent is read from the
 * Robolectric shadow, and the next activity is built from it by hand. The test then checks the
 * split screen's toolbar, the size and position of its two panels, and the total shown in the left
 * panel.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static com.zenvatix.siodroid.Till.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Splitting a ticket from the charge screen: both ticket panels side by side, Continuar and Cobrar in the toolbar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SplitScreenTest {

    @Before
    public void setUp() {
        SaleToolbarTest.shop();
    }

    @Test
    public void splitShowsBothTicketsAndCobrar() throws Exception {
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        // Waits for two things: the new ticket on till "01" and a shown tile for article A1.
        waitFor("the article tile", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root) != null);
        // Two taps on the tile ring up two coffees.
        tile(root).performClick();
        tile(root).performClick();
        TextView total = venta.findViewById(R.id.cabecera_importe);
        // With shop()'s data, 2 × 10 plus 21 % is 24.20. It is formatted with cMain.nFormat so the
        // text matches the header's number format.
        waitFor("two coffees", () -> cMain.nFormat.format(24.20).equals(String.valueOf(total.getText())));
        // Only a shown key with code "Cash" is pressed.
        find(root, v -> v instanceof gsKeyboardPanelKey && "Cash".equals(((gsKeyboardPanelKey) v).getCode()) && v.isShown()).performClick();
        // The charge screen is started as a plain activity, not for a result.
        Intent toCobro = shadowOf(venta).getNextStartedActivity();
        pCobro cobro = Robolectric.buildActivity(pCobro.class, toCobro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        cobro.findViewById(R.id.cobro_bt_dividirticket_tickets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog question = ShadowDialog.getLatestDialog(); // payment lines already typed would be dropped
        // OK confirms the question, so the split screen is started.
        question.findViewById(R.id.common_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toSplit = shadowOf(cobro).getNextStartedActivityForResult();
        assertNotNull("the split screen opens", toSplit);
        // The charge screen starts the split screen with request code 22.
        assertEquals(22, toSplit.requestCode);
        pCobroDividirTicket split = Robolectric.buildActivity(pCobroDividirTicket.class, toSplit.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.shot(split, "dividir");

        Menu menu = split.ActivityMenu;
        // The toolbar has exactly two items; the first is Continuar and the second is Cobrar.
        assertEquals(2, menu.size());
        assertEquals(cCommon.getLanguageString(R.string.Continuar), String.valueOf(menu.getItem(0).getTitle()));
        assertEquals("Cobrar shows, with its word", cCommon.getLanguageString(R.string.KB_FINALIZE_RECEIPT), String.valueOf(menu.getItem(1).getTitle()));
        assertNotNull(menu.getItem(1).getIcon());

        ViewGroup body = split.findViewById(R.id.divisionticket_body);
        // Children 0 and 2 of the body are taken as the two ticket panels.
        View left = body.getChildAt(0), right = body.getChildAt(2);
        // Each panel must be more than 300 pixels wide and high at the test's screen size.
        assertTrue("both panels have room", left.getWidth() > 300 && right.getWidth() > 300 && left.getHeight() > 300 && right.getHeight() > 300);
        // Equal tops mean the two panels lie in one row rather than one above the other.
        assertEquals("side by side", left.getTop(), right.getTop());
        String due = cMain.nFormat.format(24.20);
        // The whole 24.20 ticket shows in the left panel before any line is moved.
        assertNotNull("the ticket to split shows in the left panel", find(left, v -> v instanceof TextView && due.equals(String.valueOf(((TextView) v).getText())) && v.isShown()));
    }

    private static View tile(View v) {
        // The tile is the shown product item whose code is "A1", the only article shop() inserts.
        return find(v, x -> x instanceof cVentaProductosAdapterItem && "A1".equals(((cVentaProductosAdapterItem) x).getCodigo()) && x.isShown());
    }
}
