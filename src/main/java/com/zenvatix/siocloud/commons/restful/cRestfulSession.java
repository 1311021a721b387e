package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the login token of a user for a session token at the login server. The session token is
 * stored (in the "SIOCLOUD" preferences for the CLOUD kind, under the kind's prefix otherwise) and
 * handed to the request callback.
 */
public class cRestfulSession extends cRestfulBase {

    private final String mEmail;
    private final String mLoginToken;

    /**
     * @param email        -> User email
     * @param logintoken   -> Token returned by the login
     */
    public cRestfulSession(String email, String logintoken)
    {
        this.mEmail=email;
        this.mLoginToken=logintoken;
        this.mSERVER=cCloudServices.getSiocloudLoginServer();
        this.mSERVICE ="/login/session";
    }

    protected JSONObject SetParams()
    {
        JSONObject SessionData=new JSONObject();

        try {
            SessionData.put("email",mEmail);
            SessionData.put("token",mLoginToken);
            SessionData.put("device","android");
        } catch (JSONException e) {
        }
        return SessionData;
    }

    @Override
    protected void BeforeRun() {

    }

    @Override
    protected void AfterRun(cHttpResponse Response) {

        if (Response!=null) {
            try {
                if (Response.isValid())
                {
                    JSONObject JdataObj = new JSONObject(Response.getResponse());
                    JSONObject JsubObj = JdataObj.getJSONObject("data");
                    String Token=JsubObj.getString("token");

                    if (pBasics.isEquals("CLOUD",mLOGINKIND))
                        cCloudCommon.SetSessionToken(Token);
                    else
                        setSessionToken(Token);

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Succesful ,Token);
                }
                else
                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);
            } catch (JSONException e) {
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);
                Log.e(TAG, e.toString());
            }
        }
        else
        {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error ,null);

        }
    }
}
