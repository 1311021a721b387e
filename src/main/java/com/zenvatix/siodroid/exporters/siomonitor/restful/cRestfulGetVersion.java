/*
 * Sends a GET to the /version service and turns the JSON reply into a cVersion for the request
 * callback. The constructor sets the method, server and path on the cRestfulBase fields, and
 * BeforeRun clears the token. SetParams returns null, so no body is built. AfterRun reports
 * Succesful only when Code equals 200 and reports Error with null for every other outcome, except
 * a non-null invalid response, which goes to generateErrorPassThrough.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetVersion extends cRestfulBase {
    public cRestfulGetVersion(String server){
        mRequestKind = RequestKind.GET;

        // When the caller passes a server that pBasics.isNotNullAndEmpty accepts, it overrides the
        // common address from cSiomonitorCommon.
        if (pBasics.isNotNullAndEmpty(server))
            mSERVER = server;
        else
            mSERVER = cSiomonitorCommon.getServerAddress();

        mSERVICE = "/version";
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
                JSONObject mResponseJson = new JSONObject(aData.getResponse());

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                cVersion mVersion = gson.fromJson(mResponseJson.toString(), cVersion.class);

                // For example, a reply with Code 200 delivers the cVersion, while a reply with
                // Code 500, or with no Code field (Gson leaves it at 0), delivers Error with no
                // payload.
                if (mVersion.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, mVersion);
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
