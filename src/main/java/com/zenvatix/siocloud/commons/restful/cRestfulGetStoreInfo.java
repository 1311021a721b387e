/*
 * Looks up one store over GET on the enrollment server at "/store/id/" plus the id, and sends the
 * session token. The "data" object of a valid reply becomes a cStore for the callback. An invalid
 * reply is passed to generateErrorPassThrough. A null reply or JSON that fails to parse ends in
 * the Error callback with a null payload.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.structs.cStore;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one store by id; success hands a cStore (null when the reply has no data).
 */
public class cRestfulGetStoreInfo extends cRestfulBase {

    public cRestfulGetStoreInfo(String store_id)
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        this.mSERVICE = "/store/id";
        // Not passed through Uri.encode, so the id must already be safe as one path segment.
        this.mSUFIX ="/" + store_id;
    }

    @Override
    protected void BeforeRun() {
        // The token comes from the session at the time BeforeRun runs, not from when the object
        // was built.
        setTOKEN(cCloudCommon.GetSessionToken());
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
                    JSONObject finaljson=new JSONObject(Response.getResponse());
                    // A missing or JSON-null "data" is a success with no result.
                    if (!finaljson.isNull("data"))
                    {
                        Gson gson = new GsonBuilder().create();
                        // getJSONObject throws when "data" is not an object, and the catch below
                        // turns that into Error with null.
                        cStore result=gson.fromJson(finaljson.getJSONObject("data").toString(),cStore.class);

                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Succesful,result);
                    }
                    else
                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Succesful, null);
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
