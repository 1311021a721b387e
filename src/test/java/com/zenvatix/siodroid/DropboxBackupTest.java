/*
 * Follows the backup path of an installed app from the menu through MAN and BCK to the backup
 * screen and then the Dropbox screen. Each hop is checked by the class of the next started Intent.
 * The sign-in is driven by hand: the test builds the recorded AuthActivity, sees its browser
 * Intent to dropbox.com, then pauses and resumes both activities as a return from the browser
 * would, and checks that no token was stored. setUp and tearDown bracket the installed-app state.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Configuración, Copia de seguridad, Dropbox: the Dropbox sign-in opens (its AuthActivity, declared
 * with the app key the screen passes, sends the user to Dropbox in the browser); with no network
 * no sign-in comes back, and the Dropbox screen closes without offering a backup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DropboxBackupTest {

    @Before
    public void setUp() {
        InstalledApp.setUp();
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void dropboxSignInOpensAndWithoutNetworkTheScreenCloses() throws Exception {
        pMenu menu = InstalledApp.start();
        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity launcher = InstalledApp.open(InstalledApp.menu(maintenance, "BCK"));
        Intent toBackup = shadowOf(launcher).getNextStartedActivity();
        assertEquals(pBackupRestore.class.getName(), toBackup.getComponent().getClassName());
        pBackupRestore backup = InstalledApp.open(toBackup);
        backup.findViewById(R.id.ll_dropbox).performClick();
        Intent toDropbox = shadowOf(backup).getNextStartedActivity();
        assertEquals(pBackupRestoreDropbox.class.getName(), toDropbox.getComponent().getClassName());

        // setup runs the create, start and resume steps, after which the start of the sign-in must
        // already be recorded.
        ActivityController<pBackupRestoreDropbox> dropbox = Robolectric.buildActivity(pBackupRestoreDropbox.class, toDropbox).setup();
        Intent toAuth = shadowOf(dropbox.get()).getNextStartedActivity();
        assertNotNull("the sign-in starts", toAuth);
        assertEquals(AuthActivity.class.getName(), toAuth.getComponent().getClassName());
        // The AuthActivity must be the one in the app's own package, where it is declared.
        assertEquals(menu.getPackageName(), toAuth.getComponent().getPackageName());
        // With no sign-in yet, the backup row is disabled.
        assertFalse(dropbox.get().findViewById(R.id.ll_backup).isEnabled());

        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, toAuth).setup();
        Intent browser = shadowOf(auth.get()).getNextStartedActivity();
        assertNotNull("Dropbox is asked in the browser", browser);
        assertTrue(String.valueOf(browser.getData()), String.valueOf(browser.getData()).contains("dropbox.com"));

        // Back from the browser that could not reach Dropbox: no token anywhere.
        auth.pause().resume();
        // Resuming with no sign-in result makes AuthActivity finish.
        assertTrue(auth.get().isFinishing());
        dropbox.pause().resume();
        // The Dropbox screen, resumed with no token, finishes in turn.
        assertTrue("no sign-in: the Dropbox screen closes", dropbox.get().isFinishing());
        // The dropboxauth preferences hold no AUTH key, so nothing was stored by the sign-in that
        // did not complete.
        assertFalse(dropbox.get().getSharedPreferences("dropboxauth", 0).contains("AUTH"));
    }
}
