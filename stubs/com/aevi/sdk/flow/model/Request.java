// Stand-in for AEVI AppFlow's generic Request (com.aevi.sdk.flow.model.Request), AEVI terminal SDK (not served by
// any registry). Written from cExporterAEVI: a request type (e.g. "reversal") with its data.
package com.aevi.sdk.flow.model;

public class Request {

    private final String requestType;
    private final AdditionalData requestData;

    public Request(String requestType) {
        this(requestType, new AdditionalData());
    }

    public Request(String requestType, AdditionalData requestData) {
        this.requestType = requestType;
        this.requestData = requestData != null ? requestData : new AdditionalData();
    }

    public void addAdditionalData(String key, String... values) {
        requestData.addData(key, values);
    }

    public String getRequestType() {
        return requestType;
    }
}
