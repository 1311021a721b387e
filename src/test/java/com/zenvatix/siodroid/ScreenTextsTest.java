/*
 * Opens the TBS and Sunmi second-display set-up screens and the cloud menu, and collects every
 * shown text that has the shape of a resource key. The cloud menu first starts its welcome pages;
 * the test clicks through them and hands their result back to the menu by hand. Each screen is
 * also drawn to a PNG file. The test fails with the list of key-like texts it found.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatix.siodroid.cloud.pSiocloudMainActivity;
import com.zenvatix.siodroid.cloud.pWelcomeActivity;
import com.zenvatix.siodroid.devices.pSecondaryScreenConfigurator;
import com.zenvatix.siodroid.devices.pTBSSecondaryScreenConfigurator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The second-display set-up screens and the cloud menu show texts, not the keys they look them up by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ScreenTextsTest {

    @Before
    public void setUp() {
        // Uses the sale tests' shop set-up, so these screens open on a configured till with a user
        // and a shift.
        SaleToolbarTest.shop();
    }

    @Test
    public void screensShowTextsNotKeys() throws Exception {
        List<String> keys = new ArrayList<>();
        keys.addAll(shown(open(pTBSSecondaryScreenConfigurator.class, "MODEL", "VFD00024", "ADDRESS", ""), "tbs-configurator"));
        keys.addAll(shown(open(pSecondaryScreenConfigurator.class, "MODEL", "VFD00015"), "sunmi-configurator"));
        // the cloud menu: first its welcome pages, Siguiente on each up to the last
        Activity cloud = open(pSiocloudMainActivity.class);
        // The cloud menu starts its welcome pages for a result before it shows its own options.
        ShadowActivity.IntentForResult toWelcome = shadowOf(cloud).getNextStartedActivityForResult();
        Activity welcome = Robolectric.buildActivity(pWelcomeActivity.class, toWelcome.intent).setup().get();
        keys.addAll(shown(welcome, "cloud-welcome"));
        // At most 8 taps on Siguiente, so a welcome page that never finishes cannot keep the loop
        // running for ever.
        for (int page = 0; page < 8 && !welcome.isFinishing(); page++) {
            welcome.findViewById(R.id.buttonNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The welcome activity's result is passed back by hand, so the cloud menu can go on to its
        // options.
        shadowOf(cloud).receiveResult(toWelcome.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Screens.shot(cloud, "cloud-menu");
        // A screen that shows nothing would also pass the key check, so one known option text must
        // be present.
        assertTrue("the cloud menu shows its options", find(cloud.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && cCommon.getLanguageString(R.string.CLOUD_MENU_LOGIN).equals(String.valueOf(((TextView) v).getText()))) != null);
        keys.addAll(shown(cloud, "cloud-menu"));
        // The assertion message lists every key-like text that was found.
        assertTrue("texts shown as keys: " + keys, keys.isEmpty());
    }

    private static Activity open(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // The extras are name/value pairs; an odd count would index past the end of the array and
        // throw.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The texts on screen that read as a key: upper case words joined by "_" or by single spaces. */
    private static List<String> shown(Activity a, String name) throws Exception {
        // The screen is drawn before it is scanned, and Screens.shot idles the looper first.
        Screens.shot(a, name);
        List<String> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<String> found) {
        if (v instanceof TextView && v.isShown()) {
            String t = String.valueOf(((TextView) v).getText());
            // The pattern needs at least three tokens of upper-case letters or digits, for example
            // "CLOUD_MENU_LOGIN". "VFD_MODEL" (two tokens) or any text with lower-case letters
            // does not match.
            if (t.matches("[A-Z0-9]+([_ ][A-Z0-9]+){2,}")) found.add(t);
        }
        // Walks the whole view tree depth first, so texts in nested layouts are checked too.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }
}
