package com.zenvatix.siodroid.licensemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvatix.siobase.jsonlicense.cServers;
import com.zenvatix.siodroid.cMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.ServerSocket;

/**
 * On a board whose licence is bound to its serial, the first start asks the licence server for
 * it (pSplash before the wizard); a server that can't be reached grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseFromSerialTest {

    @Test
    public void boardAsksTheServerAndGetsNoLicenceWhenItCannotBeReached() throws Exception {
        cMain.context = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("CHD-680");
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        cServers.SRV1 = "http://127.0.0.1:" + closedPort + "/"; // the server setting points at this machine
        final cLicenseManager.LicenseAdquiredResult[] got = {null};
        cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
            @Override
            public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
                got[0] = result;
            }
        });
        for (int i = 0; i < 400 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(cLicenseManager.LicenseAdquiredResult.Error, got[0]);
        assertNull(cLicenseManager.getLicense());
    }
}
