// Stand-in for AEVI's PaymentResponse (com.aevi.sdk.pos.flow.model.PaymentResponse), AEVI terminal SDK (not served by
// any registry). Written from cExporterAEVI, aeviCallbacks and siodroid.aevi.PaymentResponseListenerService.
package com.aevi.sdk.pos.flow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the outcome, failure reason and message given at construction; the processed amounts stay
 * null and the transactions stay empty, since nothing sets them.
 */
public class PaymentResponse {

    public enum Outcome {
        FULFILLED, PARTIALLY_FULFILLED, FAILED
    }

    public enum FailureReason {
        NONE, DECLINED, CANCELLED, REJECTED, ERROR
    }

    private final Outcome outcome;
    private final FailureReason failureReason;
    private final String failureMessage;
    private Amounts totalAmountsProcessed;
    private final List<Transaction> transactions = new ArrayList<>();

    public PaymentResponse(Outcome outcome, FailureReason failureReason, String failureMessage) {
        this.outcome = outcome;
        this.failureReason = failureReason;
        this.failureMessage = failureMessage;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public Amounts getTotalAmountsProcessed() {
        return totalAmountsProcessed;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }
}
