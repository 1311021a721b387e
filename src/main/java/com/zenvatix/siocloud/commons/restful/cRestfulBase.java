/*
 * Base for the cloud REST calls. Run calls BeforeRun on the caller's thread, then a worker thread
 * builds the URL and body (SetParams, getRequestBody) and performs the HTTP request, and AfterRun
 * receives the response on the main looper. Subclasses decide what counts as success and hand
 * failed responses to generateErrorPassThrough, which can reauthenticate and rerun the same
 * request. Session and login tokens live in the "CLOUD" preferences under keys prefixed by the
 * login kind, and outcomes reach the caller through RequestCallback.onFinished.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siocloud.commons.structs.cRestError;
import com.zenvatix.siocloud.commons.sync.cHttpRequest;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class cRestfulBase {

    /**
     * Callback for request outcomes. The sender is the request instance, and data is the parsed
     * result, an exception, a cRestError, a raw response or null, depending on the path taken.
     */
    public interface RequestCallback {
        void onStep(String step);
        void onFinished(Object sender, RequestResultStatus Status, Object data);
    }
    public enum RequestKind{
        GET,POST
    }
    public enum RequestResultStatus {
        Succesful, Error, InvalidUserPass
    }

    /**
     * POST unless a subclass changes it; doInBackground maps it to the HTTP method string.
     */
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSERVER;
    /**
     * Appended after mSERVICE, so the empty default adds nothing to the path.
     */
    protected String mSUFIX = "";
    protected String mSERVICE;

    /**
     * Opaque value kept for callers; nothing in this class reads it.
     */
    protected Object mTAG;
    public void setTAG(Object mTAG){
        this.mTAG = mTAG;
    }
    public Object getTAG(){
        return this.mTAG;
    }

    /**
     * Selects the credential source and the prefix of the stored token keys; the constructor sets
     * it to "CLOUD".
     */
    protected String mLOGINKIND;
    public void setLOGINKIND(String mLOGINKIND){
        this.mLOGINKIND = mLOGINKIND;
    }
    public String getLOGINKIND(){
        return this.mLOGINKIND;
    }

    protected String TAG = "cRestfulBase";
    /**
     * Sent with each request; it stays empty unless BeforeRun or a successful reauthentication
     * sets it.
     */
    protected String mTOKEN = "";
    /**
     * When true, JSON params are wrapped as {"data": ...} before sending.
     */
    protected boolean mENCAPSULATEDATA = true;
    protected RequestCallback mRequestCallback;

    abstract protected Object SetParams();
    abstract protected void BeforeRun();
    abstract protected void AfterRun(cHttpResponse result);

    public void setTOKEN(String mTOKEN){
        this.mTOKEN = mTOKEN;
    }

    public void setRequestCallback(RequestCallback callback) {
        mRequestCallback = callback;
    }

    /**
     * Package-private, so only classes in this package can extend this base.
     */
    cRestfulBase() { mLOGINKIND = "CLOUD"; }

    public void Run(){

        try {

            // BeforeRun runs synchronously before the worker starts, so a token it sets is in
            // place for the request.
            BeforeRun();

            new Thread()
            {
                public void run() {

                    try {

                        // doInBackground returns a caught exception instead of throwing it, so the
                        // type is checked here; such errors reach onFinished on the worker thread,
                        // not the main thread.
                        Object  mResult = doInBackground((Void) null);
                        if (mResult instanceof Exception) {
                            if (mRequestCallback!=null)
                                mRequestCallback.onFinished(cRestfulBase.this,RequestResultStatus.Error, (Exception)mResult);
                            return;
                        }

                        final cHttpResponse resultado = (cHttpResponse) mResult;
                        // AfterRun is posted to the main looper, so subclass result handling and
                        // the callbacks it makes run on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                AfterRun(resultado);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        pFabric.reportEvent(e);
                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(cRestfulBase.this,RequestResultStatus.Error, e);
                    }

                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
            pFabric.reportEvent(e);
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(cRestfulBase.this,RequestResultStatus.Error, e);
        }

    }

    protected Object doInBackground(Void... voids) {

        try {

            // For example, the server plus "/company" and an empty suffix gives the full endpoint
            // URL.
            String mPath = mSERVER + mSERVICE + mSUFIX;
            Object mParams = SetParams();

            cHttpRequest mHttpRequest = new cHttpRequest();
            String mMethod = "";
            switch (mRequestKind) {
                case POST:
                    mMethod = "POST";
                    break;
                case GET:
                    mMethod = "GET";
                    break;
            }

            cHttpResponse mRespRequest;
            // A null from SetParams sends an empty body rather than skipping the request.
            if (mParams != null)
                mRespRequest = mHttpRequest.doRequest(
                    mPath,
                    mMethod,
                    getRequestBody(mParams,mENCAPSULATEDATA),
                    mTOKEN
                );
            else
                mRespRequest = mHttpRequest.doRequest(
                        mPath,
                        mMethod,
                    "",
                        mTOKEN
                );

            return mRespRequest;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Returned, not thrown, so Run can tell a failure from a cHttpResponse.
            return e;
        }

    }

    /**
     * Used by subclasses for responses that are not valid. It maps them either to an Error
     * callback or to a reauthentication and rerun.
     */
    protected void generateErrorPassThrough(cHttpResponse result){
        try {

            // A 500 reply is passed on as its raw text without any parsing.
            if (result.getCode()==500) {
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, result.getResponse());
                return;
            }

            // Any other reply must be JSON with a "data" object; otherwise the JSONException
            // branch reports Error with the exception.
            JSONObject mJsonError = new JSONObject(result.getResponse());
            JSONObject mData = mJsonError.getJSONObject("data");

            Gson gson = new GsonBuilder().create();
            cRestError mError = gson.fromJson(mData.toString(), cRestError.class);

            if (mError.error == 100) {
                // Error 100 with code 104 or 102 triggers reauthentication only while NRETRIES is
                // positive. It starts at 1 and each reauthentication step lowers it, so a second
                // such error on the same instance falls through to the plain Error callback.
                if ((mError.code ==  104 || mError.code == 102) && NRETRIES > 0){
                    // Allows one full login if the session renewal fails.
                    NRETRIES_LOGIN = 1;
                    ReauthenticateSession(new ReauthenticationCallback() {
                        @Override
                        public void onCompleted(cRestfulBase.RequestResultStatus Status, Object data) {
                            if (Status==RequestResultStatus.Succesful) {
                                // The new session token replaces mTOKEN and the whole request runs
                                // again, starting with BeforeRun.
                                mTOKEN = (String) data;
                                Run();
                            }
                            else {
                                if (mRequestCallback!=null)
                                    mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, data);
                            }
                        }
                    });
                }
                else
                    if (mError.code ==  114) {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, mError);
                    }
                    else
                            if (mRequestCallback!=null)
                                mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, result);

            } else
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, result);

        } catch (JSONException e) {
            e.printStackTrace();
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, (Exception)e);
            return;
        }
    }

    /**
     * Null params give null. With encapsulation only a JSONObject or JSONArray produces a body, so
     * {"a":1} becomes {"data":{"a":1}} and any other type yields null. Without encapsulation the
     * params' toString is sent unchanged.
     */
    protected String getRequestBody(Object mParams, boolean mEncapsulate) {
        if (mParams == null)
            return null;

        String mPostBody = null;

        if (mEncapsulate) {
            if (mParams instanceof JSONObject) {
                mPostBody = "{\"data\":" + ((JSONObject) mParams).toString() + "}";
            }
            if (mParams instanceof JSONArray) {
                mPostBody = "{\"data\":" + ((JSONArray) mParams).toString() + "}";
            }
        }
        else {
            mPostBody = mParams.toString();
        }

        return mPostBody;
    }

    /**
     * Stored under "<kind>_LOGINTOKEN" in the "CLOUD" preferences, for example "CLOUD_LOGINTOKEN";
     * apply writes the change asynchronously.
     */
    protected void setLoginToken(String value) {
        SharedPreferences prefs = psCommon.context.getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mLOGINKIND + "_" + "LOGINTOKEN", value);
        editor.apply();
    }

    /**
     * The key is "<kind>_SESSIONTOKEN", the same string getSessionToken builds from its two parts.
     */
    protected void setSessionToken(String value) {
        SharedPreferences prefs = psCommon.context.getSharedPreferences("CLOUD",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mLOGINKIND + "_SESSIONTOKEN", value);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing has been stored for this login kind.
     */
    protected String getLoginToken() {
        SharedPreferences preferences = psCommon.context.getSharedPreferences("CLOUD",Context.MODE_PRIVATE);
        return preferences.getString(mLOGINKIND + "_" + "LOGINTOKEN", "");
    }

    protected String getSessionToken() {
        SharedPreferences preferences = psCommon.context.getSharedPreferences("CLOUD",Context.MODE_PRIVATE);
        return preferences.getString(mLOGINKIND + "_" + "SESSIONTOKEN", "");
    }

    // Reauthentication
    public interface ReauthenticationCallback {
        void onCompleted(cRestfulBase.RequestResultStatus Status, Object data);
    }

    /**
     * Credentials for login kinds other than "CLOUD"; the password is read only by
     * ReauthenticateLogin.
     */
    protected String mFULLREAUTHENTICATE_USERNAME;
    protected String mFULLREAUTHENTICATE_PASSWORD;
    /**
     * Shared budget that both reauthentication methods decrement; generateErrorPassThrough starts
     * a retry only while it is above zero.
     */
    protected int NRETRIES = 1;
    protected int NRETRIES_LOGIN;

    /**
     * Renews the session token with cRestfulSession and reports through callback. For "CLOUD" the
     * credentials come from the "SIOCLOUD" preferences; for other kinds they are the username
     * field and the stored login token.
     */
    protected void ReauthenticateSession(final ReauthenticationCallback callback) {

        // Decremented before any check, so each call uses up a retry even when credentials turn
        // out to be missing.
        NRETRIES --;

        String mUsername;
        String mUserpassword;
        Context mContext = psCommon.context;
        if (pBasics.isEquals("CLOUD", mLOGINKIND)) {
            SharedPreferences preferences = mContext.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
            mUsername = preferences.getString("logged_user_email", "");
            mUserpassword = preferences.getString("logged_user_token", "");
        } else {
            mUsername = mFULLREAUTHENTICATE_USERNAME;
            mUserpassword = getLoginToken();
        }


        //Auto logarse
        if (pBasics.isNotNullAndEmpty(mUsername) && pBasics.isNotNullAndEmpty(mUserpassword) || !pBasics.isEquals("CLOUD", mLOGINKIND)) {

            cRestfulSession mSession = new cRestfulSession(mUsername, mUserpassword);
            mSession.setLOGINKIND(getLOGINKIND());
            mSession.setRequestCallback(new RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(Object sender, RequestResultStatus Status, Object data) {

                    if (Status==RequestResultStatus.Error) {
                        // LOGIN ERROR ?
                        if (pBasics.isEquals("CLOUD", mLOGINKIND)) {
                            // LOGIN ERROR IN CLOUD
                            if (psCommon.contextMain!=null)
                                gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("SIOCLOUD_NOT_CONFIGURED"));
                            if (callback!=null)
                                callback.onCompleted(Status, data);
                        }
                        else {
                            // For non-CLOUD kinds a failed session allows at most NRETRIES_LOGIN
                            // full logins before the session renewal runs again. Trace with
                            // NRETRIES 1 and NRETRIES_LOGIN 1: the session fails, the login count
                            // drops to 0, the login lowers NRETRIES to -1 and the second session
                            // call lowers it to -2. If that session also fails, the chain ends
                            // with Error and null data.
                            if (NRETRIES_LOGIN > 0) {
                                NRETRIES_LOGIN--;
                                ReauthenticateLogin(new ReauthenticationCallback() {
                                    @Override
                                    public void onCompleted(RequestResultStatus Status, Object data) {
                                        if (Status== RequestResultStatus.Succesful)
                                            ReauthenticateSession(callback);
                                        else
                                            if (callback!=null)
                                                callback.onCompleted(Status, data);
                                    }
                                });

                            }
                            else {
                                if (callback!=null)
                                    callback.onCompleted(RequestResultStatus.Error, null);
                            }
                        }
                    }
                    else {
                        // On success data is passed through unchanged; generateErrorPassThrough
                        // casts it to String and uses it as the new session token.
                        if (callback!=null)
                            callback.onCompleted(Status, data);
                    }

                }
            });
            mSession.Run();
        } else {
            // With CLOUD credentials missing, the toast appears only when a main context exists,
            // and the callback gets Error with a localized message.
            if (psCommon.contextMain!=null)
                gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("SIOCLOUD_NOT_CONFIGURED"));
            if (callback!=null)
                callback.onCompleted(RequestResultStatus.Error, psCommon.getMasterLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
        }

    }

    /**
     * Full login with username and password through cRestfulLogin, which also lowers NRETRIES.
     * Non-CLOUD kinds use mFULLREAUTHENTICATE_PASSWORD here instead of the stored login token.
     */
    protected void ReauthenticateLogin(final ReauthenticationCallback callback) {

        NRETRIES --;

        String mUsername;
        String mUserpassword;
        Context mContext = psCommon.context;
        if (pBasics.isEquals("CLOUD", mLOGINKIND)) {
            SharedPreferences preferences = mContext.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
            mUsername = preferences.getString("logged_user_email", "");
            mUserpassword = preferences.getString("logged_user_token", "");
        } else {
            mUsername = mFULLREAUTHENTICATE_USERNAME;
            mUserpassword = mFULLREAUTHENTICATE_PASSWORD;
        }


        //Auto logarse
        if (pBasics.isNotNullAndEmpty(mUsername) && pBasics.isNotNullAndEmpty(mUserpassword) || !pBasics.isEquals("CLOUD", mLOGINKIND)) {
            cRestfulLogin mLogin = new cRestfulLogin(mUsername, mUserpassword);
            mLogin.setLOGINKIND(getLOGINKIND());
            mLogin.setRequestCallback(new RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(Object sender, RequestResultStatus Status, Object data) {

                    if (Status==RequestResultStatus.Error) {
                        // LOGIN ERROR ?
                        if (pBasics.isEquals("CLOUD", mLOGINKIND)) {
                            // LOGIN ERROR IN CLOUD
                            if (psCommon.contextMain!=null)
                                gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("SIOCLOUD_NOT_CONFIGURED"));
                            if (callback!=null)
                                callback.onCompleted(Status, data);
                        }
                        else {
                            // A non-CLOUD login failure shows a different message, but Status and
                            // data are still passed on unchanged.
                            if (psCommon.contextMain!=null)
                                gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("ERROR_IDENTITY_SERVER"));
                            if (callback!=null)
                                callback.onCompleted(Status, data);
                        }
                    }
                    else {
                        if (callback!=null)
                            callback.onCompleted(Status, data);
                    }

                }
            });
            mLogin.Run();
        } else {
            if (psCommon.contextMain!=null)
                gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("SIOCLOUD_NOT_CONFIGURED"));
            if (callback!=null)
                callback.onCompleted(RequestResultStatus.Error, psCommon.getMasterLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
        }

    }

}
