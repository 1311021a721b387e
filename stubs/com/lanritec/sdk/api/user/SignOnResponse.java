// Stand-in for the LanriTec (EVO payments) SDK's SignOnResponse (com.lanritec.sdk.api.user); the SDK is not served by
// any registry. Written from cExporterEVOPAYMENTS.
package com.lanritec.sdk.api.user;

public class SignOnResponse {

    private final boolean successful;
    private final String errorMessage;

    public SignOnResponse(boolean successful, String errorMessage) {
        this.successful = successful;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
