// Stand-in for AEVI AppFlow's generic Response (com.aevi.sdk.flow.model.Response), AEVI terminal SDK (not served by
// any registry). Written from cExporterAEVI, aeviCallbacks and siodroid.aevi.ResponseListenerService.
package com.aevi.sdk.flow.model;

public class Response {

    private final boolean success;
    private final String outcomeMessage;

    public Response(boolean success, String outcomeMessage) {
        this.success = success;
        this.outcomeMessage = outcomeMessage;
    }

    public boolean wasSuccessful() {
        return success;
    }

    public String getOutcomeMessage() {
        return outcomeMessage;
    }

    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
}
