// Stand-in for AEVI's Transaction (com.aevi.sdk.pos.flow.model.Transaction), AEVI terminal SDK (not served by any
// registry). Written from cExporterAEVI, which reads its responses.
package com.aevi.sdk.pos.flow.model;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    private final List<TransactionResponse> transactionResponses = new ArrayList<>();

    public List<TransactionResponse> getTransactionResponses() {
        return transactionResponses;
    }
}
