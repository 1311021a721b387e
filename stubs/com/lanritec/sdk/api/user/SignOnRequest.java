// Stand-in for the LanriTec (EVO payments) SDK's SignOnRequest (com.lanritec.sdk.api.user); the SDK is not served by
// any registry. Written from cExporterEVOPAYMENTS: the gateway user and password.
package com.lanritec.sdk.api.user;

public class SignOnRequest {

    private final String userName;
    private final String password;

    public SignOnRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
