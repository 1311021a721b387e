/*
 * Sends a display setup object as the JSON body of a POST to the server's /setup service and
 * reports the parsed reply to the request callback. The constructor fixes the request shape and
 * SetParams builds the body. BeforeRun clears the token. AfterRun turns the HTTP reply into either
 * a success carrying a cResponse or an error carrying null.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cDisplaySetup;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class cRestfulDisplaySetup extends cRestfulBase {
    cDisplaySetup mDisplaySetup;
    public cRestfulDisplaySetup(final String pServer, cDisplaySetup pDisplaySetup) {
        super();

        mRequestKind = RequestKind.POST;
        this.mSERVER = pServer;
        this.mSERVICE = "/setup";
        this.mSUFIX = "";

        this.mDisplaySetup = pDisplaySetup;
    }

    /**
     * Base64-encodes textMain in place on the held setup object, so the caller's object holds the
     * encoded text afterwards. Gson then serializes the whole object, and the string is reparsed
     * into a JSONObject; if that parse fails, the result is null.
     */
    @Override
    protected JSONObject SetParams() {
        final Gson _gson = new GsonBuilder().create();
        if (mDisplaySetup.textMain != null)
            mDisplaySetup.textMain = Base64.encode(mDisplaySetup.textMain.getBytes());
        String _request = _gson.toJson(mDisplaySetup, cDisplaySetup.class);

        JSONObject ret = null;
        try {
            ret = new JSONObject(_request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(ret);
    }

    @Override
    protected void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse pHTTPresponse) {

        if (pHTTPresponse != null){
            try {
                if (pHTTPresponse.isValid()) {
                    JSONObject response = new JSONObject(pHTTPresponse.getResponse());

                    GsonBuilder _gsonBuilder = new GsonBuilder();
                    Gson _gson = _gsonBuilder.create();

                    cResponse _response = _gson.fromJson(response.toString(), cResponse.class);
                    // Only a Code of exactly 200 counts as success. Comparing from the constant
                    // side means a reply with no Code yields false instead of a
                    // NullPointerException.
                    if (Integer.valueOf(200).equals(_response.Code)) {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, _response);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                    }
                } else {
                    generateErrorPassThrough(pHTTPresponse);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }else{
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
