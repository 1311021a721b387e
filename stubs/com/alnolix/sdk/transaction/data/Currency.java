// Stand-in for the Ingenico SDK value class com.alnolix.sdk.transaction.data.Currency (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_Currency extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_Currency.Builder.
package com.alnolix.sdk.transaction.data;

public abstract class Currency {

    Currency() {
    }

    public static Builder builder() {
        return new $AutoValue_Currency.Builder();
    }

    public abstract String getCode();

    public abstract int getNumericCode();

    public abstract int getMinorUnit();

    public abstract static class Builder {

        public abstract Currency.Builder setCode(String code);

        public abstract Currency.Builder setNumericCode(int numericCode);

        public abstract Currency.Builder setMinorUnit(int minorUnit);

        public abstract Currency build();
    }
}
