package com.zenvatix.siobase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.components.cProgressDialog;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

/** A setting written twice (insert, then update) is read back from the database's t0_Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class gsConfigDataTest {
    @Test
    public void valueSetIsReadBackFromTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cCore.FillDatabases(app, null);
        cCreateStruct.PERCENT_FORMAT = new DecimalFormat("##0.0");
        assertTrue(cCreateStruct.LoadDemo("SCHEMA_0000.txt", 0));
        // LoadDemo leaves its progress dialog's looper thread running: end it before Robolectric
        // resets the loopers (a thread dying meanwhile would hang that reset).
        cProgressDialog.handler.getLooper().quitSafely();
        cProgressDialog.th.join(5000);

        assertTrue(gsConfigData.SetConfig("CLNT", "EMAIL_RECIPIENTS", "a@shop.test"));
        assertTrue(gsConfigData.SetConfig("CLNT", "EMAIL_RECIPIENTS", "b@shop.test"));
        gsConfigData.Clear();
        assertEquals("b@shop.test", gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS"));
        assertTrue(gsConfigData.IsConfig("CLNT", "EMAIL_RECIPIENTS"));
    }
}
