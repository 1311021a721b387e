// Stand-in for AEVI's PaymentClient (com.aevi.sdk.pos.flow.PaymentClient), AEVI terminal SDK (not served by any
// registry). Written from cExporterAEVI. There is no processing service: every request fails with a FlowException.
package com.aevi.sdk.pos.flow;

import com.aevi.sdk.flow.model.FlowException;
import com.aevi.sdk.flow.model.Request;
import com.aevi.sdk.pos.flow.model.Payment;

import io.reactivex.Completable;
import io.reactivex.Single;

public class PaymentClient {

    private static FlowException notInstalled() {
        return new FlowException("processingServiceNotInstalled", "No AEVI processing service on this device");
    }

    public Single<Object> getPaymentSettings() {
        return Single.error(notInstalled());
    }

    public Completable initiatePayment(Payment payment) {
        return Completable.error(notInstalled());
    }

    public Completable initiateRequest(Request request) {
        return Completable.error(notInstalled());
    }
}
