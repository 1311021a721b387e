// Stand-in for the AutoValue-generated final class com.alnolix.sdk.device.buzzer.data.AutoValue_BuzzerInputData of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_BuzzerInputData.Builder builds.
package com.alnolix.sdk.device.buzzer.data;

final class AutoValue_BuzzerInputData extends $AutoValue_BuzzerInputData {

    AutoValue_BuzzerInputData(Integer duration, Integer frequency, Integer volume) {
        super(duration, frequency, volume);
    }
}
