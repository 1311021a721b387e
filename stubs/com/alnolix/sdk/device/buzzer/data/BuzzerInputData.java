// Stand-in for the Ingenico SDK value class com.alnolix.sdk.device.buzzer.data.BuzzerInputData (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_BuzzerInputData extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_BuzzerInputData.Builder.
package com.alnolix.sdk.device.buzzer.data;

public abstract class BuzzerInputData {

    BuzzerInputData() {
    }

    public static Builder builder() {
        return new $AutoValue_BuzzerInputData.Builder();
    }

    public abstract Integer getDuration();

    public abstract Integer getFrequency();

    public abstract Integer getVolume();

    public abstract static class Builder {

        public abstract BuzzerInputData.Builder setDuration(Integer duration);

        public abstract BuzzerInputData.Builder setFrequency(Integer frequency);

        public abstract BuzzerInputData.Builder setVolume(Integer volume);

        abstract BuzzerInputData autoBuild();

        public BuzzerInputData build() {
            return autoBuild();
        }
    }
}
