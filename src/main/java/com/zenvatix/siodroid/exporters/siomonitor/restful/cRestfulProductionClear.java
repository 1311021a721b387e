/*
 * Asks the server to reset production by sending a POST to /production/reset with no body, since
 * SetParams returns null. The constructor takes the server from cSiomonitorCommon and BeforeRun
 * clears the token. AfterRun parses the reply as a cResponse only to read its Code. The callback
 * learns just a status, never the parsed reply.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductionClear extends cRestfulBase {
    public cRestfulProductionClear(){
        // POST is used even though SetParams supplies no parameters, so the request carries no
        // JSON body from this class.
        mRequestKind = RequestKind.POST;

        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/production/reset";
        mSUFIX = "";
    }

    @Override
    protected void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse aData) {
        if ((aData != null) && (aData.isValid())){
            try {
                // A reply that is not a JSON object throws JSONException and reports Error with
                // null.
                JSONObject mResponseJson = new JSONObject(aData.getResponse());

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                cResponse mResponse = gson.fromJson(mResponseJson.toString(), cResponse.class);

                // On Code 200 the callback receives Succesful with a null payload, unlike the
                // other requests, which pass the cResponse; callers must not expect data here.
                if (mResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, null);
                }else{
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
            catch (JSONException e){
                Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else{
            if (aData != null){
                // A non-null response that fails isValid is passed to the base class helper rather
                // than reported directly.
                generateErrorPassThrough(aData);
            }else{
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    protected JSONObject SetParams() {
        return null;
    }

}
