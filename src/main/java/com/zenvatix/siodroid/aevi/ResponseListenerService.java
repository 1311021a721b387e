/*
 * Listens for generic AEVI flow responses and logs each one under the AEVI_RESPONSE tag. Generic
 * responses and errors are also forwarded to the matching static methods on aeviCallbacks. Status
 * update responses are only logged.
 */
package com.zenvatix.siodroid.aevi;

import android.util.Log;

import com.aevi.sdk.flow.model.Response;
import com.aevi.sdk.flow.service.BaseResponseListenerService;
import com.zenvatix.siodroid.exporters.aeviComponents.aeviCallbacks;

public class ResponseListenerService extends BaseResponseListenerService {

    /**
     * Override the appropriate notify*() method below for the response(s) your service is interested in
     */
    @Override
    protected void notifyGenericResponse(Response response) {

        Log.i("AEVI_RESPONSE", "Generic: " + response.toJson());
        aeviCallbacks.performRequestResponseNotifyResponse(response);
    }

    @Override
    protected void notifyStatusUpdateResponse(Response response) {

        // Unlike the other two hooks, nothing is passed on to aeviCallbacks here, so callers of
        // aeviCallbacks never receive status updates from this service.
        Log.i("AEVI_RESPONSE", "Status: " + response.toJson());
    }

    @Override
    protected void notifyError(String requestId, String errorMessage) {

        Log.i("AEVI_RESPONSE", "Error: " + errorMessage);
        aeviCallbacks.performRequestResponseNotifyError(requestId, errorMessage);
    }

}
