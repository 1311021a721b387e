// Stand-in for the Ingenico SDK value class com.alnolix.sdk.terminal.TerminalInfoResult (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_TerminalInfoResult extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_TerminalInfoResult.Builder.
package com.alnolix.sdk.terminal;

public abstract class TerminalInfoResult {

    TerminalInfoResult() {
    }

    public static Builder builder() {
        return new $AutoValue_TerminalInfoResult.Builder();
    }

    public abstract String getProductReference();

    public abstract String getProductFullReference();

    public abstract String getProductName();

    public abstract String getProductCode();

    public abstract String getConstructorCode();

    public abstract String getSerialNumber();

    public abstract String getSdkVersion();

    public abstract String getSdkBuild();

    public abstract String getSystemVersion();

    public abstract String getTerminalType();

    public abstract String getEsspId();

    public abstract String getEstateOwnerId();

    public abstract String getEsspName();

    public abstract static class Builder {

        public abstract TerminalInfoResult.Builder setProductReference(String productReference);

        public abstract TerminalInfoResult.Builder setProductFullReference(String productFullReference);

        public abstract TerminalInfoResult.Builder setProductName(String productName);

        public abstract TerminalInfoResult.Builder setProductCode(String productCode);

        public abstract TerminalInfoResult.Builder setConstructorCode(String constructorCode);

        public abstract TerminalInfoResult.Builder setSerialNumber(String serialNumber);

        public abstract TerminalInfoResult.Builder setSdkVersion(String sdkVersion);

        public abstract TerminalInfoResult.Builder setSdkBuild(String sdkBuild);

        public abstract TerminalInfoResult.Builder setSystemVersion(String systemVersion);

        public abstract TerminalInfoResult.Builder setTerminalType(String terminalType);

        public abstract TerminalInfoResult.Builder setEsspId(String esspId);

        public abstract TerminalInfoResult.Builder setEstateOwnerId(String estateOwnerId);

        public abstract TerminalInfoResult.Builder setEsspName(String esspName);

        public abstract TerminalInfoResult build();
    }
}
