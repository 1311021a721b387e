package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.components.cKioskFamiliasAdapterItem;
import com.zenvatix.siodroid.components.cKioskProductosAdapterItem;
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

    @Before
    public void setUp() {
        Till.openShop();
        cSecuence.InitializeDivisa(); // the currency formats and the ticket types the start-up sets
        cPersistTiposTicket.Initialize();
    }

    @Test
    public void kioskSaleShowsItsOrderNumber() throws Exception {
        Intent toKiosk = new Intent(RuntimeEnvironment.getApplication(), pKioskSales.class);
        toKiosk.putExtra("CAJA", "01");
        toKiosk.putExtra("CODIGO", -1);
        toKiosk.putExtra("ZONA", "Z1");
        toKiosk.putExtra("PUESTO", "");
        toKiosk.putExtra("AUTOCREATE", true);
        pKioskSales kiosk = Robolectric.buildActivity(pKioskSales.class, toKiosk).setup().get();
        View root = kiosk.getWindow().getDecorView();
        Till.waitFor("the new order 01/000001 and the families", () -> family(root) != null
                && Till.find(root, v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains("01/000001")) != null);
        family(root).performClick();
        Till.waitFor("the coffee tile", () -> plus(root) != null);
        plus(root).performClick();
        plus(root).performClick();
        TextView check = kiosk.findViewById(R.id.kiosk_button_check_text);
        String expected = cMain.nFormat.format(24.20);
        Till.waitFor("two coffees in the order", () -> String.valueOf(check.getText()).contains(expected));
        Screens.shot(kiosk, "kiosk-order");

        kiosk.findViewById(R.id.kiosk_button_check).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        review.findViewById(R.id.kiosk_vt_button_pay).performClick();
        Till.waitFor("the order screen", () -> shadowOf(kiosk).peekNextStartedActivity() != null);
        Intent toNumber = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(pKioskNumber.class.getName(), toNumber.getComponent().getClassName());
        pKioskNumber number = Robolectric.buildActivity(pKioskNumber.class, toNumber).setup().get();
        Screens.shot(number, "kiosk-number");
        assertEquals("000001", String.valueOf(((TextView) number.findViewById(R.id.kiosk_text_valuenumbercocina)).getText()));
    }

    private static View family(View root) {
        return Till.find(root, v -> v instanceof cKioskFamiliasAdapterItem && "F1".equals(((cKioskFamiliasAdapterItem) v).getCodigo()) && v.isShown());
    }

    private static View plus(View root) {
        View item = Till.find(root, v -> v instanceof cKioskProductosAdapterItem && "A1".equals(((cKioskProductosAdapterItem) v).getCodigo()) && v.isShown());
        return item == null ? null : item.findViewById(R.id.productos_item_button_plus);
    }
}
