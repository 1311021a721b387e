// Stand-in for the Ingenico transaction result listener (com.alnolix.sdk.transaction.ITransactionDoneListener),
// vendor SDK not served by any registry. Written from Transaction.java and cExporterINGENICO.
package com.alnolix.sdk.transaction;

import com.alnolix.sdk.transaction.data.TransactionResult;

public interface ITransactionDoneListener {

    void onTransactionDone(TransactionResult transactionResult);
}
