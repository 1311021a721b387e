/*
 * Adds an external presentation display in Robolectric, links pIntegratedDisplay to
 * pIntegratedDisplayCommon, sends one request, and checks that the presentation shown on that
 * display holds the lines that were sent.
 */
package com.zenvatix.siodroid.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Display;
import android.widget.TextView;

import com.zenvatix.siobase.common.pIntegratedDisplay;
import com.zenvatix.siodroid.R;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;

/** With a presentation display attached, lines sent to the integrated display show on the second screen. */
@RunWith(RobolectricTestRunner.class)
public class SecondDisplayTest {
    @Test
    public void linesSentToTheIntegratedDisplayShowOnTheSecondScreen() throws Exception {
        // an external screen that offers presentations (Robolectric adds displays of unknown type)
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp");
        // changeDisplay is not public, so it is called through reflection to set the display's
        // type and flags.
        Method change = ShadowDisplayManager.class.getDeclaredMethod("changeDisplay", int.class, Consumer.class);
        change.setAccessible(true);
        change.invoke(null, id, (Consumer<DisplayConfig>) c -> {
            c.type = Display.TYPE_EXTERNAL;
            c.flags |= Display.FLAG_PRESENTATION;
        });

        // as cSecuence links it at start
        pIntegratedDisplay.setIntegratedDisplayLink(pIntegratedDisplayCommon.mIntegratedDisplayLink);
        pIntegratedDisplay.SendRequest("COM", "HARINA", "12.10", "TOTAL", "24.20");
        // Runs the work posted to the main looper, where the presentation is created and shown.
        shadowOf(Looper.getMainLooper()).idle();

        SecondDisplayPresentation preso = pIntegratedDisplayCommon.mSecondDisplay;
        assertNotNull(preso);
        assertTrue(preso.isShowing());
        assertEquals(id, preso.getDisplay().getDisplayId());
        // The four values after "COM" appear in one TextView, joined by newlines.
        assertEquals("HARINA\n12.10\nTOTAL\n24.20", ((TextView) preso.findViewById(R.id.textView)).getText().toString());
    }
}
