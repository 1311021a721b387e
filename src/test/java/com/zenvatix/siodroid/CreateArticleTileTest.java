/*
 * Checks, under Robolectric with native graphics on a landscape tablet configuration, that
 * pressing the sale screen's "+" tile starts pMantenimientosSelector and that building that
 * activity shows no message boxes. The test waits until the till ticket reads "01" and a shown
 * image carries the page_new drawable. It then clicks that image's parent and builds the activity
 * from the recorded intent, while a helper thread collects every box it sees.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** On a treatments install (TIPOINSTALACION=1) the sale screen's "+" tile opens the article form, with no message box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class CreateArticleTileTest {

    @Before
    public void setUp() {
        // Spinner selection as Android makes it: Robolectric's own fires onItemSelected on every
        // setSelection, which the form's combo boxes (they select again in that callback) loop on.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Till.openShop();
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared after each test to keep real-spinner mode
        // from reaching other test classes run in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void plusTileOpensTheArticleFormWithoutErrors() throws Exception {
        pVenta venta = Till.openSale();
        View root = venta.getWindow().getDecorView();
        // Drawables loaded from one resource share a ConstantState, so comparing it by identity
        // finds the tile's image without knowing the view's id.
        Drawable.ConstantState plus = venta.getResources().getDrawable(R.drawable.page_new, null).getConstantState();
        // Polls until both the ticket code and a visible "+" image are present, so the click below
        // reaches a laid-out tile.
        Till.waitFor("the \"+\" tile", () -> "01".equals(cCore.CURRENT_TICKET_CAJA)
                && Till.find(root, v -> v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == plus) != null);
        // The click goes to the image's parent, the tile itself, and this second search can drop
        // isShown because the wait above already found the image visible.
        Screens.shot(venta, "venta-plus-tile");
        ((View) Till.find(root, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == plus).getParent()).performClick();

        // Robolectric records started intents instead of launching them, so a null here means the
        // click started nothing.
        Intent toForm = shadowOf(venta).getNextStartedActivity();
        assertNotNull("the \"+\" tile opens a screen", toForm);
        assertEquals(pMantenimientosSelector.class.getName(), toForm.getComponent().getClassName());
        List<String> boxes = new CopyOnWriteArrayList<>();
        // The answering thread runs while the form is built and the main looper drained, then is
        // interrupted and given at most 5 s to end, so the box list is complete before it is
        // checked.
        Thread user = Till.answerEveryBox(boxes);
        pMantenimientosSelector form = Robolectric.buildActivity(pMantenimientosSelector.class, toForm).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        user.interrupt();
        user.join(5000);
        Screens.shot(form, "article-form");
        assertTrue("message boxes: " + boxes, boxes.isEmpty());
        assertTrue("the article form is shown", !form.isFinishing());
    }
}
