// Stand-in for the Ingenico SDK's service connector (com.alnolix.sdk.internal.BaseServiceConnector), vendor SDK not
// served by any registry. Written from its subclasses (Transaction, Basket, Survey). The terminal's services are not
// on this device, so the connector never becomes ready and every remote call reports that with an IngenicoException.
package com.alnolix.sdk.internal;

import android.content.Context;
import android.os.IBinder;

import com.alnolix.sdk.IngenicoException;

public abstract class BaseServiceConnector {

    protected final Context context;
    protected BaseServiceConnector(Context context) {
        this.context = context;
    }

    protected void ensureServiceIsReady() throws IngenicoException {
        throw new IngenicoException(getServiceName() + " is not available on this device");
    }

    protected abstract String getServiceName();

    protected abstract void onServiceReady(IBinder binder);

    protected abstract void onServiceUnbinded();
}
