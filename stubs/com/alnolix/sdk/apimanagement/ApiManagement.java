// Stand-in for the Ingenico API subscription service (com.alnolix.sdk.apimanagement.ApiManagement), vendor SDK not
// served by any registry. Written from cExporterINGENICO. Like a licence server stand-in, it refuses every
// subscription: the terminal's service is not on this device.
package com.alnolix.sdk.apimanagement;

import android.content.Context;

import com.alnolix.sdk.IngenicoException;

public final class ApiManagement implements IApiManagement {

    private static ApiManagement instance;

    private ApiManagement() {
    }

    public static synchronized IApiManagement getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManagement();
        }
        return instance;
    }

    @Override
    public long subscribe(String key) throws IngenicoException {
        throw new IngenicoException("API management service is not available on this device");
    }
}
