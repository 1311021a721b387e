// Stand-in for AEVI's PaymentApi (com.aevi.sdk.pos.flow.PaymentApi), AEVI terminal SDK (not served by any registry).
// Written from cExporterAEVI. No AEVI processing service is installed here, so the exporter reports
// AEVI_LIBRARY_NOT_FOUND.
package com.aevi.sdk.pos.flow;

import android.content.Context;

public final class PaymentApi {

    private PaymentApi() {
    }

    public static boolean isProcessingServiceInstalled(Context context) {
        return false;
    }

    public static String getApiVersion() {
        return "stand-in";
    }

    public static String getProcessingServiceVersion(Context context) {
        return null;
    }

    public static PaymentClient getPaymentClient(Context context) {
        return new PaymentClient();
    }
}
