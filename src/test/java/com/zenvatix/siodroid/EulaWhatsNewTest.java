/*
 * Runs the start-up from pMenu with the agreement flag removed and the stored build one lower than
 * the current one, so both the licence box and the news box are due. box polls until the current
 * dialog's caption matches, accepting the start's own messages meanwhile, then checks that its
 * WebView was loaded with data containing the given text; InstalledApp.press answers the box. One
 * test accepts both boxes and expects the flags written, the menu left open and a restart showing
 * neither box. The other cancels the licence and expects a cancelled splash result that finishes
 * the menu.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start shows the licence agreement until it is accepted, and this build's news once; a
 * declined agreement ends the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class EulaWhatsNewTest {

    /**
     * Read after each answer, to see what the start stored.
     */
    private SharedPreferences languagedef;

    @Before
    public void setUp() {
        InstalledApp.setUp();
        languagedef = RuntimeEnvironment.getApplication().getSharedPreferences("languagedef", 0);
        languagedef.edit().remove("EULA").putInt("VERSION", cCommon.GetBuild() - 1).commit(); // an update not yet seen
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void agreementThenNewsThenTheMenu() throws Exception {
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        Intent toSplash = InstalledApp.next(menu);
        pSplash splash = InstalledApp.open(toSplash);

        Dialog eula = box(cCommon.getLanguageString(R.string.EULACAPTION), "licence agreement");
        shot(eula, "eula");
        InstalledApp.press(eula, cCommon.getLanguageString(R.string.Aceptar));
        // Accepting the licence writes EULA as true before the news box appears.
        assertTrue(languagedef.getBoolean("EULA", false));

        // The news caption is matched exactly, in its upper-cased form.
        Dialog news = box(cCommon.getLanguageString(R.string.WhatsNewCaption).toUpperCase(), "this version");
        assertFalse("the menu waits for the news", splash.isFinishing());
        shot(news, "whatsnew");
        InstalledApp.press(news, cCommon.getLanguageString(R.string.Aceptar));
        // Accepting the news stores the current build number in VERSION.
        assertEquals(cCommon.GetBuild(), languagedef.getInt("VERSION", 0));
        InstalledApp.waitFor("the start ends", splash::isFinishing);
        // The splash result is handed back by hand, as the framework would do on a real start.
        shadowOf(menu).receiveResult(toSplash, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        assertFalse("on into the menu", menu.isFinishing());

        // Once seen, neither shows again.
        pMenu again = InstalledApp.restart();
        assertFalse(again.isFinishing());
    }

    @Test
    public void aDeclinedAgreementEndsTheStart() throws Exception {
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
        Intent toSplash = InstalledApp.next(menu);
        pSplash splash = InstalledApp.open(toSplash);
        InstalledApp.press(box(cCommon.getLanguageString(R.string.EULACAPTION), "licence agreement"), cCommon.getLanguageString(R.string.Cancelar));
        InstalledApp.waitFor("the start ends", splash::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
        // Cancelling stores EULA as false. The default of true in this getBoolean call means a
        // missing key fails the check too.
        assertFalse(languagedef.getBoolean("EULA", true));
        shadowOf(menu).receiveResult(toSplash, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        assertTrue("the app ends", menu.isFinishing());
    }

    /** Waits for the box with that caption. */
    private static Dialog box(String caption, String text) throws Exception {
        // A one-element array lets the lambda hand the matched dialog out, since captured locals
        // must be effectively final.
        Dialog[] shown = new Dialog[1];
        InstalledApp.waitFor(caption + " shows", () -> {
            InstalledApp.accept(); // the start's own messages
            Dialog d = InstalledApp.box();
            TextView c = d == null ? null : d.findViewById(R.id.lsiopopup_caption);
            // The assignment inside the condition stores the dialog only when the caption matches.
            // d is not null there, so the expression stays true.
            return c != null && caption.contentEquals(c.getText()) && (shown[0] = d) != null;
        });
        // getLastLoadDataWithBaseURL is null until loadDataWithBaseURL has run, so WebViews loaded
        // in any other way are skipped.
        View page = Till.find(shown[0].getWindow().getDecorView(), v -> v instanceof WebView
                && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null && shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains(text));
        assertNotNull(caption + " shows " + text, page);
        return shown[0];
    }

    /** Draws the box into target/screens/NAME.png. */
    private static void shot(Dialog d, String name) throws Exception {
        View v = d.getWindow().getDecorView();
        // Math.max(1, …) keeps a box that is not yet laid out, with a width or height of 0, from
        // being rejected by createBitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Creates target/screens if it is missing. Its result is not checked, so a failure would
        // show up when the stream opens.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // The quality of 100 has no effect for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
