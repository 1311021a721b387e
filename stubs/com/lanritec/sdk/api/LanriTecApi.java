// Stand-in for the LanriTec (EVO payments) SDK entry point (com.lanritec.sdk.api.LanriTecApi); the SDK is not served by
// any registry. Written from cSecuence and cExporterEVOPAYMENTS. The payment gateway is not reachable from here, so a
// sign-on is always refused and the exporter reports it as failed.
package com.lanritec.sdk.api;

import android.content.Context;

import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;

public final class LanriTecApi {

    private static ApiConfiguration configuration;

    private LanriTecApi() {
    }

    public static void init(Context context, ApiConfiguration apiConfiguration) {
        configuration = apiConfiguration;
    }

    public static SignOnResponse signOn(SignOnRequest request) {
        if (configuration == null) {
            return new SignOnResponse(false, "LanriTecApi is not initialised");
        }
        return new SignOnResponse(false, "Payment gateway not reachable");
    }
}
