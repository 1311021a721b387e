/*
 * GETs /emitter/list with no body or token and, on the main thread, maps a top-level JSON array
 * into a cEmitter array passed to onFinished as success. No inner Code is checked: any accepted
 * response whose body is an array succeeds, and an empty array gives a zero-length result.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cEmitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API: /emitter/list
 *
 */
public class cRestfulEmitterList extends cRestfulBase {

    public cRestfulEmitterList(){
        mRequestKind = RequestKind.GET;
        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/emitter/list";
        mSUFIX = "";
    }

    @Override
    protected JSONObject SetParams(){

        return null;
    }

    @Override
    protected void BeforeRun() {
        // A null token means no Authorization header is sent.
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse resultado) {

        // Check if result is null
        if (resultado != null) {
            try {

                if (resultado.isValid()){
                    // A body that is a JSON object rather than an array throws JSONException here
                    // and reports Error with null.
                    JSONArray jArray = new JSONArray(resultado.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cEmitter[] emitters = gson.fromJson(jArray.toString(), cEmitter[].class);
                    if (mRequestCallback != null ){
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, emitters);
                    }
                }
                else {
                    // Responses that isValid rejects are handed to generateErrorPassThrough, which
                    // reports Error itself.
                    generateErrorPassThrough(resultado);
                }

            } catch (JSONException e) {
                Log.e (TAG, e.toString());

                if (mRequestCallback != null ){
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }

            }
        }
        else{
            if (mRequestCallback != null ){
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }
}
