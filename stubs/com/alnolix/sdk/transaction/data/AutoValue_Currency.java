// Stand-in for the AutoValue-generated final class com.alnolix.sdk.transaction.data.AutoValue_Currency of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_Currency.Builder builds.
package com.alnolix.sdk.transaction.data;

final class AutoValue_Currency extends $AutoValue_Currency {

    AutoValue_Currency(String code, int numericCode, int minorUnit) {
        super(code, numericCode, minorUnit);
    }
}
