package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts email and password to the login server and hands the token from the reply to the request
 * callback.
 */
public class cRestfulLogin extends cRestfulBase {

    private final String mEmail;
    private final String mPassword;

    /**
     *  Restful constructor. Fill the server and the service
     *
     * @param email        -> User email
     * @param password     -> User password
     */
    public cRestfulLogin(String email, String password)
    {

        this.mEmail=email;
        this.mPassword=password;
        this.mSERVER=cCloudServices.getSiocloudLoginServer();
        this.mSERVICE ="/login/login";
    }

    /**
     *
     * Composed add function: Define here the parameters of your request call in a key->value fashion
     *
     * @return JSONObject with the params
     */
    protected JSONObject SetParams()
    {
        JSONObject LoginData=new JSONObject();

        try {
            LoginData.put("email",mEmail);
            LoginData.put("password",mPassword);
            // A fixed device marker is sent with every login from this client.
            LoginData.put("device","android");


        } catch (JSONException e) {
        }
        return LoginData;
    }

    @Override
    protected void BeforeRun() {

    }

    /**
     * Extracts the token from a valid response, stores it as login token unless the login kind is CLOUD,
     * and passes it to the request callback. Any other outcome reports an Error status.
     */
    @Override
    protected void AfterRun(cHttpResponse Response) {

        if (Response!=null) {
            try {
                // An invalid response is reported as plain Error with null data, without
                // generateErrorPassThrough.
                if (Response.isValid())
                {
                    // Now extracting the token from the object.
                    JSONObject JdataObj = new JSONObject(Response.getResponse());
                    JSONObject JsubObj = JdataObj.getJSONObject("data");
                    // getString throws if "token" is missing, so the caller gets Error instead of
                    // a null token.
                    String Token=JsubObj.getString("token");

                    // The token is stored before the callback runs, so code in the callback can
                    // already rely on it.
                    if (!pBasics.isEquals("CLOUD",mLOGINKIND))
                        setLoginToken(Token);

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
