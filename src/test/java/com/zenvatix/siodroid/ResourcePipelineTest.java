package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk made by aapt is the one Robolectric reads, with the id pinned for the Ingenico SDK. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void pinnedAppNameIdResolves() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(com.alnolix.sdk.R.string.app_name), app.getString(R.string.app_name));

        // a screen that shows text shows the text of its strings
        View splash = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.splash, null);
        String shown = ((TextView) splash.findViewById(R.id.splash_entrar)).getText().toString();
        assertFalse(shown.isEmpty());
        assertEquals(app.getString(R.string.Aceptar), shown);
    }
}
