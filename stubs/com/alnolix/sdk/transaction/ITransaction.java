// Stand-in for the Ingenico transaction API interface (com.alnolix.sdk.transaction.ITransaction), vendor SDK not
// served by any registry. Written from its implementation Transaction.java and its caller cExporterINGENICO.
package com.alnolix.sdk.transaction;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.transaction.data.Currency;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;

import java.util.List;

public interface ITransaction {

    List<Currency> getAvailableCurrencies() throws IngenicoException;

    List<Integer> getAvailableTransactionTypes() throws IngenicoException;

    List<Integer> getAvailablePaymentMeans() throws IngenicoException;

    boolean abortOngoingTransaction() throws IngenicoException;

    TransactionRequest start(TransactionInputData input) throws IngenicoException;

    void registerTransactionDoneListener(ITransactionDoneListener listener);

    void unregisterTransactionDoneListener(ITransactionDoneListener listener);
}
