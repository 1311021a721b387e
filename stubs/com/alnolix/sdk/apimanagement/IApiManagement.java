// Stand-in for the Ingenico API subscription interface (com.alnolix.sdk.apimanagement.IApiManagement), vendor SDK not
// served by any registry. Written from cExporterINGENICO.
package com.alnolix.sdk.apimanagement;

import com.alnolix.sdk.IngenicoException;

public interface IApiManagement {

    /** Subscribes the app with its key; returns the validity of the subscription. */
    long subscribe(String key) throws IngenicoException;
}
