// Stand-in for the Ingenico SDK value class com.alnolix.sdk.transaction.data.TransactionRequest (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_TransactionRequest extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_TransactionRequest.Builder.
package com.alnolix.sdk.transaction.data;

public abstract class TransactionRequest {

    TransactionRequest() {
    }

    public static Builder builder() {
        return new $AutoValue_TransactionRequest.Builder();
    }

    public abstract TransactionStatus getTransactionStatus();

    /** The service took the request: the transaction has started and its result comes to the listeners. */
    public boolean isRequestAccepted() {
        return getTransactionStatus() == TransactionStatus.TXN_STATUS_OK;
    }

    public abstract static class Builder {

        public abstract TransactionRequest.Builder setTransactionStatus(TransactionStatus transactionStatus);

        public abstract TransactionRequest build();
    }
}
