/*
 * Receives payment responses and payment errors from the AEVI SDK base listener service and passes
 * each one unchanged to the matching static method on aeviCallbacks. It keeps no state of its own,
 * so handling depends entirely on what aeviCallbacks does.
 */
package com.zenvatix.siodroid.aevi;

import com.aevi.sdk.pos.flow.model.PaymentResponse;
import com.aevi.sdk.pos.flow.service.BasePaymentResponseListenerService;
import com.zenvatix.siodroid.exporters.aeviComponents.aeviCallbacks;

public class PaymentResponseListenerService extends BasePaymentResponseListenerService {

    @Override
    protected void notifyResponse(PaymentResponse paymentResponse) {

        aeviCallbacks.performPaymentResponseNotifyResponse(paymentResponse);
    }

    @Override
    protected void notifyError(String requestId, String errorMessage) {

        aeviCallbacks.performPaymentResponseNotifyError(requestId, errorMessage);
    }
}
