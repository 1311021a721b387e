// Stand-in for AEVI's TransactionResponse (com.aevi.sdk.pos.flow.model), AEVI terminal SDK (not served by any
// registry). Written from cExporterAEVI.
package com.aevi.sdk.pos.flow.model;

import com.aevi.sdk.flow.model.AdditionalData;

public class TransactionResponse {

    private String id;
    private Card card;
    private AdditionalData references;

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }

    public AdditionalData getReferences() {
        return references;
    }
}
