// Stand-in for AEVI's BasePaymentResponseListenerService (com.aevi.sdk.pos.flow.service), AEVI terminal SDK (not
// served by any registry). Written from siodroid.aevi.PaymentResponseListenerService: a bound service that the
// payment flow apps notify; with no AEVI flow apps on the device nothing binds to it.
package com.aevi.sdk.pos.flow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aevi.sdk.pos.flow.model.PaymentResponse;

public abstract class BasePaymentResponseListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void notifyResponse(PaymentResponse paymentResponse);

    protected abstract void notifyError(String requestId, String errorMessage);
}
