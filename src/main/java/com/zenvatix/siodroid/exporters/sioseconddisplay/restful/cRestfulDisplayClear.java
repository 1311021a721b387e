/*
 * Sends GET /clear to the display server with no body and no token, and reports the answer to the
 * request callback. AfterRun counts the call as successful only when the HTTP response is valid
 * and its JSON parses to a cResponse whose Code is 200. Every other outcome is reported as Error.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulDisplayClear extends cRestfulBase {

    public cRestfulDisplayClear(String pServer) {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = pServer;
        mSERVICE = "/clear";
        mSUFIX = "";
    }

    @Override
    protected void BeforeRun() {
        // Clearing the token keeps cHttpRequest from adding an Authorization header.
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse presponse) {
        if (presponse != null) {
            try {
                if (presponse.isValid()) {
                    JSONObject mainObject = new JSONObject(presponse.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cResponse result = gson.fromJson(mainObject.toString(), cResponse.class);
                    // HTTP success alone is not enough; the JSON Code field must also equal 200,
                    // otherwise Error is reported with a null result.
                    if (Integer.valueOf(200).equals(result.Code)) {
                        if(mRequestCallback != null) {
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, result);
                        }
                    } else {
                        if(mRequestCallback != null) {
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                        }
                    }
                } else {
                    // Non-success responses go through generateErrorPassThrough, which hands the
                    // raw response or its parse exception to the callback.
                    generateErrorPassThrough(presponse);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if(mRequestCallback != null) {
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
        } else {
            if(mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    protected JSONObject SetParams() {
        return null;
    }
}
