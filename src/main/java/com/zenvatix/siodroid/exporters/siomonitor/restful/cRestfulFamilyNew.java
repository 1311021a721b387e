/*
 * POSTs one cFamily to /family/new as a JSON object and reports the parsed cResponse as success
 * when its Code is 200. Gson turns the family into JSON inside SetParams, which the base class
 * calls on its worker thread. The body is sent as the object's plain toString because
 * encapsulation stays off. Replies are handled as in the other calls: a non-200 Code, bad JSON or
 * a null response gives Error with null, and rejected responses go to generateErrorPassThrough.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cFamily;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API: /family/new
 *
 */
public class cRestfulFamilyNew extends cRestfulBase {

    /**
     * Kept as a reference and serialized only when the request runs, so field changes made to it
     * before then are sent.
     */
    cFamily mFamily;
    public cRestfulFamilyNew(cFamily family){
        mRequestKind = RequestKind.POST;
        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/family/new";
        mSUFIX = "";

        mFamily = family;
    }

    @Override
    protected JSONObject SetParams(){

        JSONObject jsonObj = null;
        // The Gson output is re-parsed into a JSONObject; if that fails, the error is only printed
        // and null is returned, so the request goes out with EMPTY_BODY.
        String _cFamily = new GsonBuilder().create().toJson(mFamily, cFamily.class);

        try {
            jsonObj = new JSONObject(_cFamily);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    @Override
    protected void BeforeRun() {
        // Sent without an Authorization header.
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse resultado) {

        // Check if result is null
        if (resultado != null) {
            try {

                if (resultado.isValid()){
                    JSONObject object = new JSONObject(resultado.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cResponse response = gson.fromJson(object.toString(), cResponse.class);

                    // All ok
                    if (response.Code == 200){
                        if (mRequestCallback != null ){
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, response);
                        }
                    }

                    // something was wrong
                    else {
                        if (mRequestCallback != null ){
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                        }
                    }

                }
                else {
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
