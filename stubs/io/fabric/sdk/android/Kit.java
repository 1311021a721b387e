// Stand-in for Fabric's kit base type (io.fabric.sdk.android.Kit), part of the Fabric crash-reporting SDK, not served by
// any registry: what Fabric.with takes (Crashlytics is one).
package io.fabric.sdk.android;

public abstract class Kit {
}
