/*
 * Gives app code a single client for a remote survey service, reached through
 * BaseServiceConnector's binding. start and abort first call ensureServiceIsReady, then forward
 * over the binder and wrap any RemoteException in IngenicoException. When the service connects,
 * onServiceReady wraps the raw binder and registers one internal callback stub with the service.
 * That stub passes each onSurveyDone result to every locally registered ISurveyDoneListener. On
 * unbind the callback is unregistered and the binder cleared.
 */
package com.alnolix.sdk.customerscreen.survey;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.survey.data.SurveyInputData;
import com.alnolix.sdk.customerscreen.survey.data.SurveyRequest;
import com.alnolix.sdk.customerscreen.survey.data.SurveyResult;
import com.alnolix.sdk.internal.BaseServiceConnector;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class Survey extends BaseServiceConnector implements ISurvey {
    private static final String TAG = "Survey";


    private static Survey instance;
    private SurveyInterface binder;
    /**
     * The copy-on-write list lets the callback iterate while listeners are added or removed on
     * another thread, without a ConcurrentModificationException.
     */
    private List<ISurveyDoneListener> surveyListenerList = new CopyOnWriteArrayList<>();


    /**
     * The service only ever sees this one stub, however many local listeners exist, so local
     * registration needs no remote call.
     */
    private SurveyDoneListener surveyDoneListener = new SurveyDoneListener.Stub() {
        @Override
        public void onSurveyDone(SurveyResult result) {
            Log.d(TAG, "onSurveyDone: " + result);
            for (ISurveyDoneListener listener: surveyListenerList){
                listener.onSurveyDone(result);
            }
        }
    };

    private Survey(Context context) {
        super(context);
    }

    /**
     * Lazy and unsynchronised: the Context from the first call is kept, and Contexts passed in
     * later calls are ignored.
     */
    public static Survey getInstance(Context context){
        if (instance == null){
            instance = new Survey(context);
        }
        return instance;
    }

    @Override
    public SurveyRequest start(SurveyInputData surveyInputData) throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The service reply is unwrapped by getContentOrException before the SurveyRequest is
            // returned to the caller.
            return binder.start(surveyInputData).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void abort() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.abort();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerSurveyDoneListener(ISurveyDoneListener surveyDoneListener) {
        // The contains check keeps a listener from being added twice and then notified twice for
        // each result.
        if (!this.surveyListenerList.contains(surveyDoneListener)) {
            this.surveyListenerList.add(surveyDoneListener);
        }
    }

    @Override
    public void unregisterSurveyDoneListener(ISurveyDoneListener surveyDoneListener) {
        this.surveyListenerList.remove(surveyDoneListener);
    }

    @Override
    protected void onServiceReady(IBinder binder) {
        this.binder = SurveyInterface.Stub.asInterface(binder);
        try {
            // A failure here is only logged, so the service can be used, but survey results will
            // not reach local listeners.
            this.binder.registerSurveyDoneListener(surveyDoneListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error registering listener for onSurveyDone", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            // The callback is unregistered before the binder is dropped, because after the next
            // step there is no reference left to make the call.
            binder.unregisterSurveyDoneListener(surveyDoneListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onSurveyDone", e);
        }
        this.binder = null;
    }

    @Override
    protected String getServiceName() {
        return "SurveyService";
    }
}
