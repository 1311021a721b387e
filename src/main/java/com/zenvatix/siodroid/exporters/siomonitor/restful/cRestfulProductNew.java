/*
 * Creates one product by POSTing a cProduct to /product/new and returns the server's answer as a
 * cResponse. The constructor stores the product. SetParams serialises it with Gson, writes it to
 * the debug log and re-parses it as the JSONObject body. BeforeRun clears the token, and AfterRun
 * reports Succesful only for a valid reply whose Code is 200.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProduct;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductNew extends cRestfulBase {
    /**
     * The product to send; it is serialised only when SetParams runs, so it reflects the object's
     * state at that moment.
     */
    cProduct mProduct;

    public cRestfulProductNew(cProduct aProduct) {
        mRequestKind = RequestKind.POST;

        mSERVER = cSiomonitorCommon.getServerAddress();
        mSERVICE = "/product/new";
        mSUFIX = "";

        mProduct = aProduct;
    }

    @Override
    protected JSONObject SetParams() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        String tmp = gson.toJson(mProduct, cProduct.class);

        // Logs the full serialised body under the tag PRODUCTNEW; the size is the length of the
        // Java string in characters, not the encoded byte count.
        Log.d("PRODUCTNEW","Size: " + tmp.length() + " - " + tmp);

        try {
            return new JSONObject(tmp);
        } catch (JSONException e) {
            // Passing a null product makes Gson return the text "null", which JSONObject rejects,
            // so SetParams returns null instead of throwing.
            e.printStackTrace();
            return null;
        }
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
                cResponse mResponse = gson.fromJson(mResponseJson.toString(), cResponse.class);

                // Code 200 is the only value that forwards the cResponse; every other code reports
                // Error with null.
                if (mResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, mResponse);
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

}
