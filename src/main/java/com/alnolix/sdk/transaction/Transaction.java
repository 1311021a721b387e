/*
 * Gives apps one shared entry point to a bound remote transaction service: it queries currencies,
 * transaction types and payment means, starts and aborts a transaction, and reports when a
 * transaction finishes. Each query first calls ensureServiceIsReady from the base connector. It
 * then calls the typed binder proxy, unwraps the reply and turns a RemoteException into the SDK's
 * checked exception. The binder field is set in onServiceReady and cleared in onServiceUnbinded,
 * so the queries rely on that connection lifecycle. One stub listener is registered with the
 * service on connect and forwards each finished transaction to every locally registered listener.
 */
package com.alnolix.sdk.transaction;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.internal.BaseServiceConnector;
import com.alnolix.sdk.transaction.data.Currency;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;
import com.alnolix.sdk.transaction.data.TransactionResult;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Implementation of transaction API
 */
public final class Transaction extends BaseServiceConnector implements ITransaction {
    private static final String TAG = "Transaction";

    /**
     * Holds the single object that getInstance hands out. Only the Context passed on the first
     * call reaches the constructor; contexts passed on later calls are ignored.
     */
    private static ITransaction instance;

    /**
     * Typed proxy to the remote service. It is null until onServiceReady runs and null again after
     * onServiceUnbinded.
     */
    private TransactionInterface binder;

    /**
     * Copy-on-write, so onTransactionDone iterates over a snapshot. A listener that registers or
     * unregisters during a callback does not cause a ConcurrentModificationException, and the
     * change applies from the next result on.
     */
    private List<ITransactionDoneListener> transactionListenerList = new CopyOnWriteArrayList<>();

    /**
     * Only this stub is registered with the remote service; it passes each result to the local
     * listeners in their registration order.
     */
    private TransactionDoneListener transactionDoneListener = new TransactionDoneListener.Stub() {
        @Override
        public void onTransactionDone(TransactionResult transactionResult) {
            Log.d(TAG, "onTransactionDone: " + transactionResult);
            for (ITransactionDoneListener listener : transactionListenerList) {
                listener.onTransactionDone(transactionResult);
            }
        }
    };

    private Transaction(@NonNull Context context) {
        super(context);
    }

    public static ITransaction getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new Transaction(context);
        }
        return instance;
    }

    @Override
    @NonNull
    public List<Currency> getAvailableCurrencies() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The reply is unwrapped with getContentOrException. A RemoteException is logged and
            // rethrown as the SDK's exception type, so callers handle one checked exception for
            // every query.
            return binder.getAvailableCurrencies().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailableCurrencies() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    @NonNull
    public List<Integer> getAvailableTransactionTypes() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return binder.getAvailableTransactionTypes().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailableTransactionTypes() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    @NonNull
    public List<Integer> getAvailablePaymentMeans() throws IngenicoException{
        ensureServiceIsReady();
        try {
            return binder.getAvailablePaymentMeans().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailablePaymentMeans() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public boolean abortOngoingTransaction() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return binder.abortOngoingTransaction().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "abortOngoingTransaction() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    @NonNull
    public TransactionRequest start(@NonNull TransactionInputData input) throws IngenicoException {
        ensureServiceIsReady();
        try {
            return binder.start(input).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerTransactionDoneListener(@NonNull ITransactionDoneListener listener) {
        // The contains check keeps each listener in the list at most once, so a listener
        // registered twice still gets one callback per result.
        if (!transactionListenerList.contains(listener)) {
            transactionListenerList.add(listener);
        }
    }

    @Override
    public void unregisterTransactionDoneListener(@NonNull ITransactionDoneListener listener) {
        transactionListenerList.remove(listener);
    }

    @Override
    @CallSuper
    protected void onServiceReady(IBinder binder) {
        // asInterface turns the raw IBinder into the typed proxy that all the query methods call.
        this.binder = TransactionInterface.Stub.asInterface(binder);
        try {
            this.binder.registerTransactionDoneListener(transactionDoneListener);
        } catch (RemoteException e) {
            // A failed registration is only logged and the binder stays set. Queries then still
            // work, but no finished-transaction results reach the local listeners.
            Log.e(TAG, "Error registering listener for onTransactionDone", e);
        }
    }

    @Override
    @CallSuper
    protected void onServiceUnbinded() {
        try {
            // Unregistering goes through the proxy, so it has to run before the binder is cleared
            // on the next line.
            this.binder.unregisterTransactionDoneListener(transactionDoneListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onTransactionDone", e);
        }
        this.binder = null;
    }

    @Override
    protected String getServiceName() {
        // The base connector receives this name to identify the service it binds to.
        return "TransactionService";
    }
}
