/*
 * Fetches the monitor list from /monitor/list with a GET and delivers it as a cMonitor array to
 * the request callback. The server always comes from cSiomonitorCommon. No token is set and no
 * body is built. Unlike the single-object requests, the reply carries no Code field to check, so
 * any reply that parses as a JSON array counts as Succesful.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulMonitorList extends cRestfulBase {
    public cRestfulMonitorList(){
        mRequestKind = RequestKind.GET;

        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/monitor/list";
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
                // The reply must be a top-level JSON array; an object or malformed text throws
                // JSONException and reports Error with null.
                JSONArray mResponseJson = new JSONArray(aData.getResponse());

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                cMonitor[] mMonitors = gson.fromJson(mResponseJson.toString(), cMonitor[].class);

                // An empty array "[]" still reports Succesful, with a zero-length cMonitor array.
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Succesful, mMonitors);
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
