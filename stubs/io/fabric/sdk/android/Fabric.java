// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash-reporting SDK's entry point, not served by any
// registry. Written from cCloudRealtimeSales: it records that the kits were set up and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static volatile boolean initialized;

    private Fabric() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }
}
