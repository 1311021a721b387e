// Stand-in for the Ingenico SDK's checked exception (com.alnolix.sdk.IngenicoException), vendor SDK not served by
// any registry. Written from its callers (Transaction, Basket, Survey, compliant.ingenico.vfdDevice).
package com.alnolix.sdk;

public class IngenicoException extends Exception {

    public IngenicoException(String message) {
        super(message);
    }

    public IngenicoException(Throwable cause) {
        super(cause);
    }
}
