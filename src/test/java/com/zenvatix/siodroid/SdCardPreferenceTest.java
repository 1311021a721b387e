/*
 * Uses InstalledApp to start and restart an installed app, then checks where the database file
 * sg_v2.sqlite lies after the SD card preference is switched. toggleSdCard opens the preferences
 * screen from the main menu with code "PRE" and clicks the item keyed "ed_sdcard". A restart is
 * then needed before anything moves. One test makes the move fail on purpose, and one checks the
 * labels of the screen saver timeout preference.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * "SD card" switched on in the preferences (main menu, Preferencias) takes effect at the next
 * start: the databases move to external storage, and back when it is switched off again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SdCardPreferenceTest {

    @Before
    public void setUp() {
        // Each test starts an app set up by InstalledApp, and tearDown ends it again.
        InstalledApp.setUp();
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void databasesFollowTheSdCardSwitchAtTheNextStart() throws Exception {
        // Both paths are worked out before the start, so the same two files are checked after each
        // restart.
        File internal = RuntimeEnvironment.getApplication().getDatabasePath("sg_v2.sqlite");
        File external = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sg_v2.sqlite");
        pMenu menu = InstalledApp.start();
        assertTrue(internal.isFile());

        toggleSdCard(menu);
        // Switching the preference alone moves nothing; only the restart does.
        assertTrue("nothing moves before the restart", internal.isFile() && !external.exists());
        menu = InstalledApp.restart();
        assertTrue("on the SD card after the restart", external.isFile());
        assertFalse(internal.exists());
        // The wizard's finished flag is still read back after the move, so the data moved along
        // with the file.
        assertEquals("the data are still there", "S", com.zenvatix.siobase.data.gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"));

        // A second click on the same item switches the preference off again.
        toggleSdCard(menu);
        InstalledApp.restart();
        assertTrue("back inside after switching it off", internal.isFile());
        assertFalse(external.exists());
    }

    @Test
    public void aMoveThatFailsKeepsTheDatabasesWhereTheyWere() throws Exception {
        pMenu menu = InstalledApp.start();
        String first = null;
        // Takes the first connection that is neither "local" nor "internal"; its file name is the
        // one blocked below.
        for (com.zenvatix.siobase.data.database.gsGenericDataConnection c : com.zenvatix.siobase.data.database.gsGenericDataConnections.DataConnections)
            if (first == null && !c.DatabaseName.equals("local") && !c.DatabaseName.equals("internal")) first = c.DatabaseFile;
        // A directory with that file's name now sits on the external path. The assertion makes
        // sure this obstacle was actually created.
        assertTrue("the SD card cannot take the first database", new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), first).mkdirs());

        toggleSdCard(menu);
        InstalledApp.restart();
        // After the failed move the main database is still on internal storage.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("sg_v2.sqlite").isFile());
        assertEquals("the data are still there", "S", com.zenvatix.siobase.data.gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"));
    }

    @Test
    public void screenSaverTimeoutIsTitledWithItsLabel() throws Exception {
        pMenu menu = InstalledApp.start();
        // Menu code "PRE" gives the intent that opens the preferences screen.
        ActivityController<pPreferences> c = Robolectric.buildActivity(pPreferences.class, InstalledApp.menu(menu, "PRE")).setup();
        Preference timeout = c.get().getPreferenceManager().findPreference("ed_daydreamtimeout");
        assertEquals("Screen saver timeout", String.valueOf(timeout.getTitle()));
        assertEquals("Minutes without activity before the screen saver starts", String.valueOf(timeout.getSummary()));
        // The screen is taken through pause, stop and destroy, so it does not stay open for later
        // steps.
        c.pause().stop().destroy();
    }

    /** Preferencias in the menu, a tap on "SD card", back to the menu. */
    private static void toggleSdCard(pMenu menu) {
        Intent toPrefs = InstalledApp.menu(menu, "PRE");
        ActivityController<pPreferences> c = Robolectric.buildActivity(pPreferences.class, toPrefs).setup();
        // The preferences are found through the screen's list adapter, in the order they are
        // shown.
        ListView list = c.get().getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if ("ed_sdcard".equals(((Preference) items.getItem(i)).getKey())) {
                // The click needs a row view, so one is made from the adapter for position i.
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                // The preferences screen is closed before returning, as a user would go back to
                // the menu.
                c.pause().stop().destroy();
                return;
            }
        }
        // Fails when no item in the list has the key "ed_sdcard".
        throw new AssertionError("no SD card preference");
    }
}
