package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of cCommon the screens rest on: texts by key, and the demo/licence answer reaching the
 * screens as "still valid".
 */
@RunWith(RobolectricTestRunner.class)
public class cCommonTest {

    @Before
    public void setUp() {
        cMain.applicationContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        cCommon.removeOnCheckExpiredDemoCallback();
    }

    @Test
    public void textKeyIsResourceNameOrShownAsItIs() {
        // app_name is a string resource; "Total: " is a Spanish text used as key with no resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                cCommon.getLanguageString("app_name"));
        assertEquals("Total: ", cCommon.getLanguageString("Total: "));
    }

    @Test
    public void expiredDemoReachesScreensAsNotValid() {
        final Boolean[] got = {null};
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean valid) {
                got[0] = valid;
            }
        });
        cLicenseManager.CallCheckExpiredDemoCallback(true);
        assertFalse(got[0]);
    }
}
