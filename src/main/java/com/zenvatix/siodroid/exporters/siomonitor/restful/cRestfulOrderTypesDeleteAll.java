/*
 * Deletes every order type on the server with a GET to /order-type/deleteAll and reports the
 * outcome through the request callback. The constructor sets the server from cSiomonitorCommon,
 * BeforeRun clears the token and SetParams provides no body. AfterRun parses the reply into a
 * cResponse and treats Code 200 as the only success.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulOrderTypesDeleteAll extends cRestfulBase {
    public cRestfulOrderTypesDeleteAll(){
        mRequestKind = RequestKind.GET;

        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/order-type/deleteAll";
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
                // A body that is not a JSON object fails here with JSONException and is reported
                // as Error with null.
                JSONObject mResponseJson = new JSONObject(aData.getResponse());

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                cResponse mResponse = gson.fromJson(mResponseJson.toString(), cResponse.class);

                // For example, Code 200 passes the cResponse to the callback, while Code 404
                // reports Error and the parsed cResponse is discarded.
                if (mResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, mResponse);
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
                // A response that exists but fails isValid is forwarded to the base class, so its
                // details are not lost as a bare Error.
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
