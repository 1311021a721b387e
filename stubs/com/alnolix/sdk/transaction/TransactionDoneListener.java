// Stand-in for the Ingenico transaction service's remote callback (com.alnolix.sdk.transaction.TransactionDoneListener,
// an AIDL interface of the vendor SDK, not served by any registry). Written from Transaction.java.
package com.alnolix.sdk.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alnolix.sdk.transaction.data.TransactionResult;

public interface TransactionDoneListener extends IInterface {

    void onTransactionDone(TransactionResult transactionResult) throws RemoteException;

    abstract class Stub extends Binder implements TransactionDoneListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
