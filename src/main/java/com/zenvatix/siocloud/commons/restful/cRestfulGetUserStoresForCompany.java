/*
 * Fetches the stores of one company with a GET to the enrollment server at /store/company/ plus
 * the company id. The reply's data array is mapped with Gson to a cStore array. A null or absent
 * data field yields an empty array, so a Succesful callback always carries a non-null array. Parse
 * failures and a null response report Error with null data.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siocloud.commons.structs.cStore;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserStoresForCompany extends cRestfulBase {

    protected String mCompanyId;
    protected cRestUser mUser;

    public cRestfulGetUserStoresForCompany(String company_id)
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        this.mSERVICE = "/store/company";
        this.mSUFIX ="/" + company_id;

        this.mCompanyId =company_id;
    }

    @Override
    protected void BeforeRun() {
        // Takes the token from the current session so this GET carries it.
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
                    // isNull is true both when data is missing and when it is JSON null, and both
                    // cases give an empty cStore array.
                    if (!finaljson.isNull("data"))
                    {
                        // A data field that holds an object rather than an array throws
                        // JSONException and ends as Error.
                        JSONArray resultjson = finaljson.getJSONArray("data");

                        Gson gson = new GsonBuilder().create();
                        cStore[] stores=gson.fromJson(resultjson.toString(),cStore[].class);

                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Succesful,stores);
                    }
                    else
                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Succesful, new cStore[0]);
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
