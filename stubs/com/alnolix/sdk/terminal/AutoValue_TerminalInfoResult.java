// Stand-in for the AutoValue-generated final class com.alnolix.sdk.terminal.AutoValue_TerminalInfoResult of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_TerminalInfoResult.Builder builds.
package com.alnolix.sdk.terminal;

final class AutoValue_TerminalInfoResult extends $AutoValue_TerminalInfoResult {

    AutoValue_TerminalInfoResult(String productReference, String productFullReference, String productName, String productCode, String constructorCode, String serialNumber, String sdkVersion, String sdkBuild, String systemVersion, String terminalType, String esspId, String estateOwnerId, String esspName) {
        super(productReference, productFullReference, productName, productCode, constructorCode, serialNumber, sdkVersion, sdkBuild, systemVersion, terminalType, esspId, estateOwnerId, esspName);
    }
}
