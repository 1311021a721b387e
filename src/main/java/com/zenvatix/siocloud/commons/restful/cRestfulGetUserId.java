/*
 * Looks up a user by id with a GET to the enrollment server at /user/id/ followed by the id, and
 * turns the reply's data object into a cRestUser that is passed to the request callback.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserId  extends cRestfulBase {

    protected String mEmail;
    protected cRestUser mUser;

    /**
     * The id becomes the path suffix; the request sends no body, and with an empty BeforeRun it
     * sets no token of its own.
     */
    public cRestfulGetUserId(String user_id )
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        this.mSERVICE = "/user/id";
        this.mSUFIX ="/" + user_id;

        this.mEmail = user_id;
    }

    @Override
    protected JSONObject SetParams() {
        return null;
    }


    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
                // A response that is not valid goes to generateErrorPassThrough instead of the
                // Error callback used in the other failure paths.
                if (Response.isValid()) {
                    // A missing or non-object data field throws JSONException, which is reported
                    // as Error with null data.
                    JSONObject finaljson=new JSONObject(Response.getResponse());
                    JSONObject resultjson = finaljson.getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    cRestUser User_found=gson.fromJson(resultjson.toString(),cRestUser.class);

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Succesful ,User_found);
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

    @Override
    protected void BeforeRun() {
    }
}
