// Stand-in for AEVI AppFlow's BaseResponseListenerService (com.aevi.sdk.flow.service), AEVI terminal SDK (not served
// by any registry). Written from siodroid.aevi.ResponseListenerService: a bound service whose notify methods the
// flow apps call; with no AEVI flow apps on the device nothing binds to it.
package com.aevi.sdk.flow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aevi.sdk.flow.model.Response;

public abstract class BaseResponseListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void notifyGenericResponse(Response response) {
    }

    protected void notifyStatusUpdateResponse(Response response) {
    }

    protected void notifyError(String requestId, String errorMessage) {
    }
}
