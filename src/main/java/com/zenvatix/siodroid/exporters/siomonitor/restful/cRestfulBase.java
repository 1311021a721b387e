/*
 * Runs one REST call off the main thread and delivers its outcome on the main thread through
 * RequestCallback. Run calls BeforeRun on the calling thread, then a worker thread builds the URL,
 * takes the body from SetParams and sends it with cHttpRequest. The response reaches the
 * subclass's AfterRun via the main Looper, while an exception goes straight to onFinished with
 * Error. Subclasses set the request kind and address in their constructors and report success or
 * failure from AfterRun.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cRestError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all Restful requests
 *
 */
public abstract class cRestfulBase {

    public enum RequestResultStatus{
        Succesful,
        Error};

    public enum RequestKind{
        GET,
        POST};

    public interface RequestCallback {
        public void onStep(String message);
        public void onFinished(RequestResultStatus resultStatus, Object result);

    };
    /**
     * Used from both the worker thread and the main thread, and may stay null; every call site
     * checks it first.
     */
    protected RequestCallback mRequestCallback;
    public void setRequestCallback(RequestCallback value){
        mRequestCallback = value;
    }

    protected RequestKind mRequestKind = RequestKind.POST;

    protected String mSERVER;
    protected String mSERVICE;
    protected String mSUFIX = "";

    protected String TAG = "cRestfulBase";

    protected String mTOKEN = "";
    public void setTOKEN(String tOKEN) {
        mTOKEN = tOKEN;
    }

    /**
     * False unless a subclass sets it; passed to getRequestBody to choose whether the body is
     * wrapped.
     */
    protected boolean mENCAPSULATEDATA = false;

    protected int NRETRIES = 1;

    cRestfulBase(){

    }

    public void Run(){
      try {
          BeforeRun();
          Thread thread = new Thread() {
              @Override
              public void run() {

                  Object resultado;

                  try {
                      resultado = doInBackground();
                      // doInBackground returns a caught exception instead of throwing it, which
                      // instanceof detects here; network failures inside cHttpRequest still arrive
                      // as a cHttpResponse.
                      if (resultado instanceof Exception){

                          if (mRequestCallback != null ){
                              postError(resultado);
                          }

                      }
                      else{
                          final cHttpResponse _resultado = (cHttpResponse) resultado;
                          // Posting to the main Looper makes AfterRun, and the callbacks it fires,
                          // run on the main thread.
                          new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                  AfterRun(_resultado);
                              }
                          });
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                      pFabric.reportEvent(e);
                      if (mRequestCallback != null ){
                          postError(e);
                      }
                  }
              }
          };

          thread.start();
      }catch (Exception e){
          // A failure in BeforeRun or in starting the thread is reported synchronously on the
          // caller's thread, not posted.
          e.printStackTrace();
          pFabric.reportEvent(e);
          if (mRequestCallback != null ){
              mRequestCallback.onFinished(RequestResultStatus.Error, e);
          }
      }
    }

    private void postError(final Object error){
        // Copied at call time, so a later setRequestCallback does not change who receives this
        // error.
        final RequestCallback callback = mRequestCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null ){
                    callback.onFinished(RequestResultStatus.Error, error);
                }
            }
        });
    }

    protected Object doInBackground(Void... voids) {

        try {

            String url="http://" + mSERVER + mSERVICE + mSUFIX;

            String method = "";
            switch(mRequestKind){
                case GET:
                    method=cHttpRequest.GET;
                    break;
                case POST:
                    method = cHttpRequest.POST;
                    break;
            }

            Object parametros = SetParams();
            cHttpRequest restful = new cHttpRequest();

            // A null from SetParams sends EMPTY_BODY.
            if (parametros == null){
                return restful.doRequest(
                        url,
                        method,
                        cHttpRequest.EMPTY_BODY,
                        mTOKEN);
            }
            else {
                return restful.doRequest(
                        url,
                        method,
                        getRequestBody(parametros, mENCAPSULATEDATA),
                        mTOKEN);
            }

        } catch (Exception e) {
            Log.e (TAG, e.toString());
            return e;
        }
    }

    /**
     * SetParams runs on the worker thread and returns the body object or null; BeforeRun runs
     * before the thread starts; AfterRun gets the response on the main thread.
     */
    abstract protected Object SetParams();
    abstract protected void BeforeRun();
    abstract protected void AfterRun(cHttpResponse resultado);

    /**
     * Reports Error with the whole response when its body parses and holds a "data" object, and
     * with the JSONException otherwise.
     */
    protected void generateErrorPassThrough(cHttpResponse resultado){

        try {
            JSONObject object = new JSONObject(resultado.getResponse());
            object = object.getJSONObject("data");
            cRestError restError = new GsonBuilder().create().fromJson(object.toString(), cRestError.class);
        } catch (JSONException e) {
            e.printStackTrace();
            if (mRequestCallback != null ){
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
            }
            return;
        }
        if (mRequestCallback != null ){
            mRequestCallback.onFinished(RequestResultStatus.Error, resultado);
        }
    }

    /**
     * With encapsulateData, a JSONObject or JSONArray is wrapped under "data", so {"a":1} becomes
     * {"data":{"a":1}}; without it the object's toString is sent as is, and null stays null.
     */
    protected String getRequestBody(Object o, boolean encapsulateData) {

        if (o == null){
            return null;
        }

        String retorno = null;
        if (encapsulateData){

            if (o instanceof JSONObject){
                JSONObject _o = (JSONObject) o;
                retorno = "{\"data\":" + _o.toString() + "}";
            }
            if (o instanceof JSONArray){
                JSONArray _o = (JSONArray) o;
                retorno = "{\"data\":" + _o.toString() + "}";
            }
        }
        else{
            retorno = o.toString();
        }
        Log.d("getRequestBody", retorno);
        return retorno;
    }

}
