// Stand-in for the result wrapper that the Ingenico SDK's remote interfaces return (vendor SDK, not served by any
// registry). Written from Transaction/Basket/Survey, which call getContentOrException() on it.
package com.alnolix.sdk.internal;

import com.alnolix.sdk.IngenicoException;

public class ServiceResult<T> {

    private final T content;
    private final String error;

    public ServiceResult(T content, String error) {
        this.content = content;
        this.error = error;
    }

    public T getContentOrException() throws IngenicoException {
        if (error != null) {
            throw new IngenicoException(error);
        }
        return content;
    }
}
