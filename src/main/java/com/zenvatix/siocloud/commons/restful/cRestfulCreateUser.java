package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siocloud.commons.structs.cRestUserCreate;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateUser extends cRestfulBase {

    /**
     * Created with the request object, so the constructor only fills its fields.
     */
    protected cRestUserCreate mUser = new cRestUserCreate();



    public cRestfulCreateUser(String email, String token, String uName, String sName) {
        super();

        mUser.email = email;
        // The token argument is sent in the password field.
        mUser.password = token;
        mUser.uName = uName;
        mUser.surname = sName;
        mUser.lang = cCloudCommon.getISOLanguageFromUI();

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                mUser.brand = "FPOS";
                break;

            case hello_cashr_market:
            case hello_cli_market:
            case hello_market:
                mUser.brand = "HOLA";
                break;

            case ithqan_cashr_beta:
            case ithqan_cashr_market:
            case ithqan_cli_market:
                mUser.brand = "FAMA";
                break;

            case sampos_cashr_market:
            case sampos_cli_market:
            case sampos_market:
                mUser.brand = "SAMP";
                break;
            case royal_cli_market:
            case royal_market:
                mUser.brand = "RYAL";
                break;

            case posx_cli_market:
            case posx_market:
                mUser.brand = "MYNT";
                break;
            default:
                mUser.brand = "EGES";
                break;
        }


        // mRequestKind is left at the base default, POST.
        mSERVER = cCloudServices.getSiocloudEnrollmentServer();
        mSERVICE = "/user/new";
    }

    @Override
    protected void BeforeRun() {

    }

    @Override
    protected JSONObject SetParams() {
        Gson gson = new GsonBuilder().create();
        String mItemData = gson.toJson(mUser,cRestUserCreate.class);
        JSONObject mPost = null;
        try {
            mPost = new JSONObject(mItemData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPost;
    }

    @Override
    protected void AfterRun(cHttpResponse result) {

        if (result!=null) {
            try {
                if (result.isValid()) {
                    JSONObject mJsonError;
                        // The reply must contain a "data" object; if it is missing or malformed,
                        // the catch reports Error with null data.
                        mJsonError = new JSONObject(result.getResponse());
                        JSONObject mData = mJsonError.getJSONObject("data");

                        Gson gson = new GsonBuilder().create();
                        cRestUser mIdentity = gson.fromJson(mData.toString(), cRestUser.class);

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(cRestfulCreateUser.this,RequestResultStatus.Succesful, mIdentity);

                } else {
                    // Invalid replies are mapped by the base either to an Error callback or to a
                    // rerun.
                    generateErrorPassThrough(result);
                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(cRestfulCreateUser.this,RequestResultStatus.Error, null);
            }
        }
        else {
            // With no response object, Error is reported with null data.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(cRestfulCreateUser.this,RequestResultStatus.Error, null);
        }

    }


}
