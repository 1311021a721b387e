/*
 * Creates the schema database, writes the same CLNT setting twice, clears gsConfigData, and reads
 * the setting back. Clearing between the writes and the read makes the returned value come from
 * what was stored rather than from values held since SetConfig. The read must give the second
 * value, and IsConfig must report the setting.
 */
package com.zenvatix.siobase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zenvatix.siodroid.SchemaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A setting written twice (insert, then update) is read back from the database's t0_Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class gsConfigDataTest {
    @Test
    public void valueSetIsReadBackFromTheDatabase() throws Exception {
        SchemaDatabase.create();

        assertTrue(gsConfigData.SetConfig("CLNT", "EMAIL_RECIPIENTS", "a@shop.test"));
        assertTrue(gsConfigData.SetConfig("CLNT", "EMAIL_RECIPIENTS", "b@shop.test"));
        gsConfigData.Clear();
        assertEquals("b@shop.test", gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS"));
        assertTrue(gsConfigData.IsConfig("CLNT", "EMAIL_RECIPIENTS"));
    }
}
