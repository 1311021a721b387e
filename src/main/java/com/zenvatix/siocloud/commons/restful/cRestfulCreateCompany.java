/*
 * Creates a company on the enrollment server. The cCompanyCreate given to the constructor is
 * serialized by Gson into the JSON body of a POST to "/company" and sent with the cloud session
 * token. The "data" object of a valid reply is parsed into a cCompany and handed to the callback.
 * Invalid replies go through the base error handling, which may reauthenticate and rerun the
 * request.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.structs.cCompany;
import com.zenvatix.siocloud.commons.structs.cCompanyCreate;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateCompany extends cRestfulBase {
    cCompanyCreate mCompany;

    public cRestfulCreateCompany(cCompanyCreate company) {
        super();
        mCompany = company;
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        mSERVICE = "/company";
    }

    @Override
    protected JSONObject SetParams() {
        // The Gson round trip yields a JSONObject, which getRequestBody will wrap as {"data":
        // ...}.
        Gson gson = new GsonBuilder().create();
        String mItemData = gson.toJson(mCompany,cCompanyCreate.class);
        JSONObject mPost = null;
        try {
            mPost = new JSONObject(mItemData);
        } catch (JSONException e) {
            // On a parse failure null is returned and the request goes out with an empty body.
            e.printStackTrace();
        }
        return mPost;
    }

    @Override
    protected void BeforeRun() {
        // Read on each Run, so the most recently stored session token is sent.
        setTOKEN(cCloudCommon.GetSessionToken());
    }

    @Override
    protected void AfterRun(cHttpResponse result) {
        if (result!=null) {
            try {
                if (result.isValid()) {
                    JSONObject mJsonError;
                    // The reply must contain a "data" object; if it is missing or malformed, the
                    // catch reports Error with null data.
                    mJsonError = new JSONObject(result.getResponse());
                    JSONObject mData = mJsonError.getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    cCompany mIdentity = gson.fromJson(mData.toString(), cCompany.class);

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(cRestfulCreateCompany.this,RequestResultStatus.Succesful, mIdentity);
                } else {
                    // A reply that fails isValid is mapped by the base either to an Error callback
                    // or to a rerun.
                    generateErrorPassThrough(result);
                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(cRestfulCreateCompany.this,RequestResultStatus.Error, null);
            }
        }
        else {
            // With no response object at all, Error is reported with null data.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(cRestfulCreateCompany.this,RequestResultStatus.Error, null);
        }
    }


}
