/*
 * Lists the demo databases with a GET to "/demos" on the accessories server, with no body and no
 * token. The "data" array of a valid reply becomes a cDemo array for the callback. An invalid
 * reply goes to generateErrorPassThrough. A null reply or JSON that fails to parse ends in the
 * Error callback with a null payload.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.structs.cDemo;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the demo databases offered for download; success hands a cDemo array. No token is sent.
 */
public class cRestfulGetDemos extends cRestfulBase {

    public cRestfulGetDemos()
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudAccesoriesServer();
        this.mSERVICE = "/demos";
    }

    @Override
    protected void BeforeRun() {
    }

    @Override
    protected JSONObject SetParams() {
        return null;
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
                if (Response.isValid()) {
                    // Throws JSONException if the reply text is not a JSON object, for example a
                    // bare array.
                    JSONObject finaljson=new JSONObject(Response.getResponse());
                    // A missing or JSON-null "data" is a success with no result.
                    if (!finaljson.isNull("data"))
                    {
                        Gson gson = new GsonBuilder().create();
                        // getJSONArray throws when "data" is an object or a plain value, and that
                        // case ends in the Error callback below.
                        cDemo[] result=gson.fromJson(finaljson.getJSONArray("data").toString(),cDemo[].class);

                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Succesful,result);
                    }
                    else
                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Succesful, new cDemo[0]);
                }
                else
                    generateErrorPassThrough(Response);

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);
            }
        }
        else
        {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);

        }
    }
}
