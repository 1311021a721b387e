package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
        ShopSteps.openShop();
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void plusTileOpensTheArticleFormWithoutErrors() throws Exception {
        Intent toVenta = new Intent(RuntimeEnvironment.getApplication(), pVenta.class);
        toVenta.putExtra("CAJA", "01");
        toVenta.putExtra("CODIGO", Integer.valueOf(-1));
        toVenta.putExtra("ZONA", "Z1");
        toVenta.putExtra("PUESTO", "");
        toVenta.putExtra("AUTOCREATE", true);
        pVenta venta = Robolectric.buildActivity(pVenta.class, toVenta).setup().get();
        View root = venta.getWindow().getDecorView();
        Drawable.ConstantState plus = venta.getResources().getDrawable(R.drawable.page_new, null).getConstantState();
        ShopSteps.waitFor("the \"+\" tile", () -> "01".equals(cCore.CURRENT_TICKET_CAJA)
                && ShopSteps.find(root, v -> v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == plus) != null);
        Screens.shot(venta, "venta-plus-tile");
        ((View) ShopSteps.find(root, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == plus).getParent()).performClick();

        Intent toForm = shadowOf(venta).getNextStartedActivity();
        assertNotNull("the \"+\" tile opens a screen", toForm);
        assertEquals(pMantenimientosSelector.class.getName(), toForm.getComponent().getClassName());
        List<String> boxes = new CopyOnWriteArrayList<>();
        Thread user = answerBoxes(boxes);
        pMantenimientosSelector form = Robolectric.buildActivity(pMantenimientosSelector.class, toForm).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        user.interrupt();
        user.join(5000);
        Screens.shot(form, "article-form");
        assertTrue("message boxes: " + boxes, boxes.isEmpty());
        assertTrue("the article form is shown", !form.isFinishing());
    }

    /** A modal box blocks the screen until answered: a "user" accepts each one and notes its text. */
    private static Thread answerBoxes(List<String> texts) {
        Thread t = new Thread(() -> {
            Dialog answered = null;
            while (!Thread.currentThread().isInterrupted()) {
                Dialog d = ShadowDialog.getLatestDialog();
                View decor = d == null || d == answered || !d.isShowing() ? null : d.getWindow().peekDecorView();
                View ok = decor == null ? null : decor.findViewById(R.id.common_button_ok);
                Handler h = ok == null ? null : ok.getHandler();
                if (h != null) {
                    answered = d;
                    texts.add(String.valueOf(((TextView) decor.findViewById(R.id.common_question_body)).getText()));
                    h.post(ok::performClick);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "user");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
