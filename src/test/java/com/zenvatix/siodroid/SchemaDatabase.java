package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.components.cProgressDialog;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

/** The app's databases as the install script (SCHEMA_0000.txt) makes them on a fresh install. */
public final class SchemaDatabase {

    private SchemaDatabase() {
    }

    /** The app's contexts and its database connections, before any script has run. */
    public static Application open() {
        Application app = RuntimeEnvironment.getApplication();
        cMain.context = app;
        cCore.context = app;
        psCommon.contextMain = app;
        psCommon.context = app;
        cCore.FillDatabases(app, null);
        cCreateStruct.PERCENT_FORMAT = new DecimalFormat("##0.0");
        return app;
    }

    public static Application create() {
        Application app = open();
        assertTrue(cCreateStruct.LoadDemo("SCHEMA_0000.txt", 0));
        // LoadDemo leaves its progress dialog's looper thread running: end it before Robolectric
        // resets the loopers (a thread dying meanwhile would hang that reset).
        cProgressDialog.handler.getLooper().quitSafely();
        try {
            cProgressDialog.th.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return app;
    }
}
