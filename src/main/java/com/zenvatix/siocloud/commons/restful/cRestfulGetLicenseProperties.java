/*
 * Reads one licence's properties with a GET to "/license/properties/" plus the licence on the
 * licence server, with no body and no token. The "data" object of a valid reply is parsed with
 * Gson into a cLicenseProperties for the callback. An invalid reply goes to
 * generateErrorPassThrough. A null reply or JSON that cannot be parsed gives the Error callback
 * with a null payload.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.structs.cLicenseProperties;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the properties (feature flags) of one licence from the licence server; success hands a
 * cLicenseProperties, null when the licence has none. No token is sent.
 */
public class cRestfulGetLicenseProperties extends cRestfulBase {

    public cRestfulGetLicenseProperties(String license)
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudLicenseServer();
        this.mSERVICE = "/license/properties";
        // The licence text goes into the path unencoded, so it must contain no "/" or other
        // reserved characters.
        this.mSUFIX ="/" + license;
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
                    JSONObject finaljson=new JSONObject(Response.getResponse());
                    // A missing or JSON-null "data" is a success with no result.
                    if (!finaljson.isNull("data"))
                    {
                        Gson gson = new GsonBuilder().create();
                        // getJSONObject throws if "data" is an array or a plain value, and the
                        // catch turns that into an Error with null.
                        cLicenseProperties result=gson.fromJson(finaljson.getJSONObject("data").toString(),cLicenseProperties.class);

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
