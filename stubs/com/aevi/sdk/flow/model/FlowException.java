// Stand-in for AEVI AppFlow's FlowException (com.aevi.sdk.flow.model.FlowException), AEVI terminal SDK (not served
// by any registry). Written from cExporterAEVI, which reads its code and message.
package com.aevi.sdk.flow.model;

public class FlowException extends RuntimeException {

    private final String errorCode;
    private final String errorMessage;

    public FlowException(String errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
