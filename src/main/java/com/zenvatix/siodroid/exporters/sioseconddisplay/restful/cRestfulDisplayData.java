/*
 * Posts up to four text lines to the display server's /display service. SetParams base64-encodes
 * each line in place, serializes the cDisplayRequest with Gson and returns it as a JSONObject,
 * which cRestfulBase sends as the raw body because encapsulation stays off. AfterRun then reports
 * success only for a valid response whose cResponse Code is 200, and Error otherwise.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cDisplayRequest;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class cRestfulDisplayData extends cRestfulBase {

    /**
     * After SetParams this holds the encoded lines instead of the original text, so one instance
     * serves a single send.
     */
    cDisplayRequest mDisplayRequest;

    public cRestfulDisplayData(String pServer, cDisplayRequest pDisplayData) {
        super();

        mRequestKind = RequestKind.POST;
        mSERVER = pServer;
        mSERVICE = "/display";
        mSUFIX = "";

        mDisplayRequest = pDisplayData;
    }

    @Override
    protected JSONObject SetParams() {
        Gson gson = new GsonBuilder().create();

        String s = "";
        //convierte en base64 el txt a enviar
        mDisplayRequest.line1 = Base64.encode(mDisplayRequest.line1.getBytes());
        mDisplayRequest.line2 = Base64.encode(mDisplayRequest.line2.getBytes());
        mDisplayRequest.line3 = Base64.encode(mDisplayRequest.line3.getBytes());
        mDisplayRequest.line4 = Base64.encode(mDisplayRequest.line4.getBytes());

        s = gson.toJson(mDisplayRequest, cDisplayRequest.class);
        // If the Gson text fails to parse, null is returned and doInBackground sends an empty body
        // instead.
        JSONObject data = null;
        try {
            data = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


    @Override
    protected void BeforeRun() {
        // A null token keeps the Authorization header off the request.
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
                    // The server must confirm with Code 200 inside the body; a valid HTTP status
                    // with any other code reports Error with a null result.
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

}
