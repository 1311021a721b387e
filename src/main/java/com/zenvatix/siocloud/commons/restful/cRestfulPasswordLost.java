/*
 * Asks the enrollment server to start password recovery for an email by POSTing an object with an
 * email field to /user/recover. The callback gets Succesful with null data for a valid response.
 * It gets Error with null data for an invalid or null response, or for any exception raised while
 * handling the response.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

public class cRestfulPasswordLost extends cRestfulBase {

    private String mUserEmail;

    public cRestfulPasswordLost(String useremail)
    {
        mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        mSERVICE ="/user/recover";
        mRequestKind=RequestKind.POST;
        // The token cleared here is replaced by the session token in BeforeRun.
        mTOKEN=null;
        mUserEmail=useremail;
    }

    @Override
    protected JSONObject SetParams() {
        new GsonBuilder().create();

        try
        {
            JSONObject obj=new JSONObject();
            obj.put("email",mUserEmail);
            return obj;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void BeforeRun() {
        //Sets the current token
        setTOKEN(cCloudCommon.GetSessionToken());
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
                if (Response.isValid())
                {
                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Succesful ,null);
                }
                else
                {
                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);
                }

            } catch (Exception e) {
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
