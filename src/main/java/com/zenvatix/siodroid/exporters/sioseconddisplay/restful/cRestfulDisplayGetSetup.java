/*
 * Fetches the display's configuration with GET /setup and hands it to the callback as a
 * cDisplaySetup. On a valid response, the JSON maps to cDisplaySetup, and its textMain, when
 * present, is decoded from Base64 back to text. Unlike the display and clear calls, no Code field
 * is checked.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cDisplaySetup;

import org.json.JSONException;
import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class cRestfulDisplayGetSetup extends cRestfulBase {
    public cRestfulDisplayGetSetup( String pServer ) {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = pServer;
        mSERVICE = "/setup";
        mSUFIX = "";
    }

    @Override
    protected void BeforeRun() {
        // A null token keeps cHttpRequest from adding an Authorization header.
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse presponse) {
        if (presponse != null) {
            try {
                if (presponse.isValid()) {
                    JSONObject mainObject = new JSONObject(presponse.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cDisplaySetup result = gson.fromJson(mainObject.toString(), cDisplaySetup.class);

                    // new String uses the platform default charset, the same one
                    // cRestfulDisplayData uses to encode lines; a null textMain is left as it is.
                    if (result.textMain != null)
                        result.textMain = new String(Base64.decode(result.textMain));

                    if(mRequestCallback != null) {
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, result);
                    }
                } else {
                    // Error responses go through generateErrorPassThrough, which passes the raw
                    // response or its parse exception to the callback.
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
