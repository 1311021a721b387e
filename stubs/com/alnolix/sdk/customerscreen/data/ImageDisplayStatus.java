// Stand-in for the Ingenico image display status (com.alnolix.sdk.customerscreen.data.ImageDisplayStatus), vendor SDK
// not served by any registry; the type of $AutoValue_ImageDisplayResult's status.
package com.alnolix.sdk.customerscreen.data;

public enum ImageDisplayStatus {
    OK, FAILED
}
