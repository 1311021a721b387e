/*
 * Lets the app show, hide and fill a customer-facing basket screen by forwarding calls to a bound
 * remote BasketService, and relays that service's basket-validated events to local listeners.
 * Instances come from getInstance, which keeps one shared object. When the base connector reports
 * the service ready, the typed binder is captured and a single remote listener stub is registered;
 * on unbind that stub is unregistered and the binder dropped. Each screen call first runs
 * ensureServiceIsReady, then unwraps the remote result, wrapping any RemoteException in
 * IngenicoException.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.internal.BaseServiceConnector;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class Basket extends BaseServiceConnector implements IBasket {
    private static final String TAG = "Basket";

    private static IBasket instance;

    /**
     * Set in onServiceReady and cleared in onServiceUnbinded; null while no service is bound.
     */
    private BasketInterface binder;

    private List<IBasketValidationListener> basketValidationListeners;
    private BasketValidationListener basketValidationListener;

    private Basket(final Context context) {
        super(context);

        // A copy-on-write list lets the binder callback iterate while listeners are added or
        // removed on other threads, without ConcurrentModificationException.
        basketValidationListeners = new CopyOnWriteArrayList<>();
        // One stub for the whole object fans each remote event out to every local listener, so the
        // service sees a single registration no matter how many local listeners exist.
        basketValidationListener = new BasketValidationListener.Stub() {
            @Override
            public void onBasketValidated() throws RemoteException {
                Log.d(TAG, "onBasketValidated");
                for (IBasketValidationListener listener : basketValidationListeners) {
                    listener.onBasketValidated();
                }
            }

        };
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so only the
     * first caller's Context is used.
     */
    public static IBasket getInstance(final Context context) {
        if (instance == null) {
            instance = new Basket(context);
        }
        return instance;
    }

    @Override
    public void show() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.show().getContentOrException();
        } catch (final RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void hide() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.hide().getContentOrException();
        } catch (final RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void setContent(final BasketContent content) throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.setContent(content).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerValidationListener(final IBasketValidationListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry and it is
        // notified once per validation.
        if (!basketValidationListeners.contains(listener)) {
            basketValidationListeners.add(listener);
        }
    }

    @Override
    public void unregisterValidationListener(final IBasketValidationListener listener) {
        basketValidationListeners.remove(listener);
    }

    @Override
    protected String getServiceName() {
        return "BasketService";
    }

    @Override
    protected void onServiceReady(final IBinder binder) {
        // Converts the raw IBinder into the typed remote interface before registering; a
        // registration failure is only logged, so screen calls still work but validation events do
        // not arrive.
        this.binder = BasketInterface.Stub.asInterface(binder);
        try {
            this.binder.registerBasketValidationListener(basketValidationListener);
        } catch (final RemoteException e) {
            Log.e(TAG, "Error registering listener for onBasketValidated", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            binder.unregisterBasketValidationListener(basketValidationListener);
        } catch (final RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onBasketValidated", e);
        }
        binder = null;
    }

    @Override
    public void requestCustomerValidation() {

    }

}
