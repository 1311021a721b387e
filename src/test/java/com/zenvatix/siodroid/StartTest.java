package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Start chain: the launcher pMenu must run pSplash for a result first, and must end when the
 * splash answers anything but RESULT_FIRST_USER.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void menuStartsSplashAndEndsWhenSplashCancels() {
        ActivityController<pMenu> controller = Robolectric.buildActivity(pMenu.class).create();
        pMenu menu = controller.get();

        Intent started = Shadows.shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(pSplash.class.getName(), started.getComponent().getClassName());

        Shadows.shadowOf(menu).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(true, menu.isFinishing());
    }
}
