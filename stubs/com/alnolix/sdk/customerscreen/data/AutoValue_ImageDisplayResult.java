// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.data.AutoValue_ImageDisplayResult of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_ImageDisplayResult.Builder builds.
package com.alnolix.sdk.customerscreen.data;

final class AutoValue_ImageDisplayResult extends $AutoValue_ImageDisplayResult {

    AutoValue_ImageDisplayResult(ImageDisplayStatus status) {
        super(status);
    }
}
