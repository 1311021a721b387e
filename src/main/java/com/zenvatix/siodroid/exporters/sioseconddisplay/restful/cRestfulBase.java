/*
 * Base for the display's REST calls. Subclasses set the server, service path, suffix and request
 * kind in their constructors and supply BeforeRun, SetParams and AfterRun. Run calls BeforeRun on
 * the caller's thread, then a new thread runs doInBackground, which builds the http URL and body
 * and calls cHttpRequest.doRequest. A returned cHttpResponse goes to AfterRun on the main looper,
 * and a returned Exception goes to the callback's onFinished with Error. Subclasses report to
 * mRequestCallback from AfterRun, either directly or through generateErrorPassThrough.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cRestError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class cRestfulBase {

    protected String mSERVER;
    protected String mSERVICE;
    /**
     * Selects the HTTP verb in doInBackground; subclasses overwrite it in their constructors.
     */
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSUFIX = "";
    protected String TAG = "cRestfulBase";
    /**
     * Passed to cHttpRequest as the token; the display subclasses set it to null in BeforeRun,
     * which keeps the Authorization header off.
     */
    protected String mTOKEN = "";
    /**
     * When true, getRequestBody wraps a JSON body as {"data": ...}.
     */
    protected boolean mENCAPSULATEDATA = false;
    protected RequestCallback mRequestCallback;
    protected int NRETRIES = 1;

    cRestfulBase() {
    }

    public void setTOKEN( String pData ) { mTOKEN = pData; }
    public void setRequestCallback( RequestCallback pRequestCallback ) { mRequestCallback = pRequestCallback; }

    /**
     * Returns right after starting the worker thread. Only a failure in BeforeRun or in starting
     * the thread reaches the callback synchronously on the caller's thread; later results arrive
     * on the main thread.
     */
    public void Run() {
        try {
            BeforeRun();

            Thread thread = new Thread(){
                public void run(){
                    cHttpResponse resultado;
                    final Object resulthttp;
                    try {
                        resulthttp = doInBackground((Void) null);

                        // doInBackground returns exceptions instead of throwing them. Like the
                        // success paths, the error callback is posted to the main thread.
                        if (resulthttp instanceof Exception) {
                            if (mRequestCallback != null) {
                                postError((Exception)resulthttp);
                            }
                        } else {
                            resultado = (cHttpResponse)resulthttp;

                            // AfterRun is posted to the main looper, so subclasses and their
                            // callbacks run on the UI thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun(resultado);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    } catch (Exception e) {
                        // Anything thrown while handling the result is reported through
                        // pFabric.reportEvent and posted to the callback as an error.
                        e.printStackTrace();
                        pFabric.reportEvent(e);

                        if (mRequestCallback != null) {
                            postError(e);
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            pFabric.reportEvent(e);

            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
            }
        }
    }

    /**
     * Reads mRequestCallback once at posting time, so the main-thread runnable uses the callback
     * set at failure time even if the field changes before it runs.
     */
    private void postError(final Object error) {
        final RequestCallback callback = mRequestCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(RequestResultStatus.Error, error);
                }
            }
        });
    }

    /**
     * Handles a non-success response whose body must be a JSON object with a "data" object that
     * Gson maps to cRestError. If that parse fails, the callback receives the JSONException;
     * otherwise it receives the raw cHttpResponse, both with Error. Called from AfterRun, so it
     * runs on the main thread.
     */
    protected void generateErrorPassThrough( cHttpResponse presponse ) {
        cRestError sError = null;
        try {
            JSONObject mainObject = new JSONObject(presponse.getResponse());
            JSONObject uniObject = mainObject.getJSONObject("data");
            Gson gson = new GsonBuilder().create();
            sError = gson.fromJson(uniObject.toString(), cRestError.class);
        } catch (JSONException e) {
            e.printStackTrace();

            if(mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
            }
            return;
        }
        if(mRequestCallback != null) {
            mRequestCallback.onFinished(RequestResultStatus.Error, presponse);
        }
    }

    protected Object doInBackground(Void... voids) {
        Object result = null;

        try {
            String serviceURL = "http://" + mSERVER + mSERVICE + mSUFIX;
            Object params = SetParams();
            cHttpRequest request = new cHttpRequest();

            String kind = "";
            switch (mRequestKind) {
                case GET:
                    kind = cHttpRequest.GET;
                    break;
                case POST:
                    kind = cHttpRequest.POST;
                    break;
                case PUT:
                    kind = cHttpRequest.PUT;
                    break;
            }

            // A null SetParams result sends the empty body; otherwise getRequestBody serializes
            // the object.
            result = (params != null) ?
                    request.doRequest(serviceURL, kind, getRequestBody(params, mENCAPSULATEDATA), mTOKEN) :
                    request.doRequest(serviceURL, kind, cHttpRequest.EMPTY_BODY, mTOKEN);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            result = e;
        }

        return result;
    }

    /**
     * Unencapsulated bodies use toString, so a JSONObject is sent as its JSON text. When
     * encapsulated, {"a":1} becomes {"data":{"a":1}}, and any type other than JSONObject or
     * JSONArray yields null.
     */
    protected String getRequestBody(Object body, boolean encapsulated) {
        if (body == null) return null;
        String rBody = null;

        if (encapsulated) {
            if (body instanceof JSONObject) rBody = '{' + "\"data\":" + ((JSONObject)body).toString() + '}';
            if (body instanceof JSONArray) rBody = '{' + "\"data\":" + ((JSONArray)body).toString() + '}';
        } else {
            rBody = body.toString();
        }

        Log.d("getRequestBody", rBody);
        return rBody;
    }

    // region Protected Methods

    protected abstract void BeforeRun();

    protected abstract void AfterRun(cHttpResponse presponse);

    protected abstract Object SetParams();

    // endregion

    // region Callback

    public interface RequestCallback {
        /**
         * Depending on the path, result holds a cResponse, a cDisplaySetup, a cHttpResponse, an
         * Exception or null, so receivers must check its type.
         */
        public void onFinished( RequestResultStatus resultStatus, Object result );

        public void onStep( String step );
    }

    // endregion

    // region Enums

    public enum RequestResultStatus {
        Succesful,
        Error
    }

    public enum RequestKind {
        GET,
        POST,
        PUT
    }

    // endregion
}
