// Stand-in for the AutoValue-generated final class com.alnolix.sdk.transaction.data.AutoValue_TransactionRequest of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_TransactionRequest.Builder builds.
package com.alnolix.sdk.transaction.data;

final class AutoValue_TransactionRequest extends $AutoValue_TransactionRequest {

    AutoValue_TransactionRequest(TransactionStatus transactionStatus) {
        super(transactionStatus);
    }
}
