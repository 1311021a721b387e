// Stand-in for the Ingenico transaction service's remote interface (com.alnolix.sdk.transaction.TransactionInterface,
// an AIDL interface of the vendor SDK, not served by any registry). Written from Transaction.java.
package com.alnolix.sdk.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.transaction.data.Currency;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;

import java.util.List;

public interface TransactionInterface extends IInterface {

    ServiceResult<List<Currency>> getAvailableCurrencies() throws RemoteException;

    ServiceResult<List<Integer>> getAvailableTransactionTypes() throws RemoteException;

    ServiceResult<List<Integer>> getAvailablePaymentMeans() throws RemoteException;

    ServiceResult<Boolean> abortOngoingTransaction() throws RemoteException;

    ServiceResult<TransactionRequest> start(TransactionInputData input) throws RemoteException;

    void registerTransactionDoneListener(TransactionDoneListener listener) throws RemoteException;

    void unregisterTransactionDoneListener(TransactionDoneListener listener) throws RemoteException;

    abstract class Stub extends Binder implements TransactionInterface {

        static final String DESCRIPTOR = "com.alnolix.sdk.transaction.TransactionInterface";

        /**
         * Unlike AIDL-generated code, which wraps a binder from another process in a Proxy, this
         * only casts what queryLocalInterface returns, so it gives null unless a local object was
         * attached under DESCRIPTOR.
         */
        public static TransactionInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (TransactionInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
