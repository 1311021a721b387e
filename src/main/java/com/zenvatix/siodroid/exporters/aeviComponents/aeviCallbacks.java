/*
 * Keeps one process-wide listener for payment responses and one for generic request responses, and
 * forwards each result or error to the listener that is currently set. Each setter replaces the
 * previous listener. Every perform method checks for null first, so a notification sent while no
 * listener is set is silently dropped, and nothing is queued for a later listener.
 */
package com.zenvatix.siodroid.exporters.aeviComponents;

import com.aevi.sdk.flow.model.Response;
import com.aevi.sdk.pos.flow.model.PaymentResponse;

public class aeviCallbacks {

    public interface iAeviPaymentResponse {
        void notifyResponse(PaymentResponse response);
        void notifyError(String errorCode, String errorMessage);
    }

    /**
     * Static, so all callers share it and the last setter call wins.
     */
    protected static iAeviPaymentResponse callbackPaymentResponse = null;
    public static void setCallbackPaymentResponse(iAeviPaymentResponse callBack) {
        callbackPaymentResponse = callBack;
    }
    public static void performPaymentResponseNotifyResponse(PaymentResponse aeviPaymentResponse) {
        if(callbackPaymentResponse != null){
            callbackPaymentResponse.notifyResponse(aeviPaymentResponse);
        }
    }
    /**
     * The first argument reaches the listener as errorCode and the second as errorMessage.
     */
    public static void performPaymentResponseNotifyError(String message, String cCancelled) {
        if(callbackPaymentResponse != null){
            callbackPaymentResponse.notifyError(message, cCancelled);
        }
    }


    public interface iAeviRequestResponse {
        void notifyResponse(Response response);
        void notifyError(String errorCode, String errorMessage);
    }

    protected static iAeviRequestResponse callbackRequestResponse = null;
    public static void setCallbackRequestResponse(iAeviRequestResponse callBack) {
        callbackRequestResponse = callBack;
    }
    public static void performRequestResponseNotifyResponse(Response RequestResponse) {
        if(callbackRequestResponse != null){
            callbackRequestResponse.notifyResponse(RequestResponse);
        }
    }
    public static void performRequestResponseNotifyError(String message, String cCancelled) {
        if(callbackRequestResponse != null){
            callbackRequestResponse.notifyError(message, cCancelled);
        }
    }

}
