// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.data.ImageDisplayResult (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_ImageDisplayResult extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_ImageDisplayResult.Builder.
package com.alnolix.sdk.customerscreen.data;

public abstract class ImageDisplayResult {

    ImageDisplayResult() {
    }

    public static Builder builder() {
        return new $AutoValue_ImageDisplayResult.Builder();
    }

    public abstract ImageDisplayStatus getStatus();

    public interface Builder {

        ImageDisplayResult.Builder setStatus(ImageDisplayStatus status);

        ImageDisplayResult build();
    }
}
