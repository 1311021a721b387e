package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk made by aapt is the one Robolectric reads, with the id pinned for the Ingenico SDK. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void pinnedAppNameIdResolves() {
        assertEquals(RuntimeEnvironment.getApplication().getString(com.alnolix.sdk.R.string.app_name),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
