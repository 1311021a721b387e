/*
 * Asks the accessories server for news over GET, with no request body, and turns the "data" array
 * of a valid reply into sdNews objects for the callback. The route is "/news" followed by the
 * encoded flavour, region and language segments. The second constructor appends a last-date
 * segment after those three. An invalid reply goes to generateErrorPassThrough, while a null reply
 * or unparsable JSON ends in the Error callback with a null payload.
 */
package com.zenvatix.siocloud.commons.restful;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.commons.persistence.sdNews;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the news of a flavour, region and language, all of them or only those changed since a
 * date; success hands an sdNews array. No token is sent.
 */
public class cRestfulGetAllNews extends cRestfulBase {

    public cRestfulGetAllNews(String flavour, String region, String language)
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudAccesoriesServer();
        this.mSERVICE = "/news";
        // Uri.encode escapes everything but letters, digits and a few marks, so a value holding
        // "/" or a space stays one segment: region "ES/North" becomes "ES%2FNorth".
        this.mSUFIX ="/" + Uri.encode(flavour) + "/" + Uri.encode(region) + "/" + Uri.encode(language);
    }

    public cRestfulGetAllNews(String flavour, String region, String language, String lastdate)
    {
        // Chains to the three-part constructor first, so the date segment is always appended after
        // the language.
        this(flavour, region, language);
        this.mSUFIX += "/" + Uri.encode(lastdate);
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
                    // A reply whose text is not a JSON object throws JSONException here and ends
                    // in the Error callback below.
                    JSONObject finaljson=new JSONObject(Response.getResponse());
                    // A missing or JSON-null "data" is a success with no result.
                    if (!finaljson.isNull("data"))
                    {
                        Gson gson = new GsonBuilder().create();
                        // getJSONArray also throws when "data" is an object or a plain value,
                        // which lands in the same Error path.
                        sdNews[] result=gson.fromJson(finaljson.getJSONArray("data").toString(),sdNews[].class);

                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Succesful,result);
                    }
                    else
                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Succesful, new sdNews[0]);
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
