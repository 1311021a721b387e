/*
 * Sends a store's scoreboard JSON text as the body of a POST to the reporting server's /scoreboard
 * service, with the store id in the suffix. The constructor fixes the target and the method. At
 * run time BeforeRun attaches the current session token, SetParams turns the stored text into the
 * body, and AfterRun maps the HTTP response onto one callback result.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the daily sales scoreboard of a store (cSalesDailyScoreboard as JSON) to the reporting
 * server.
 */
public class cRestfulSendScoreboard extends cRestfulBase {
    String mCompanyStoreId;
    String mScoreboard;

    public cRestfulSendScoreboard(String companystore, String scoreboard)
    {
        mCompanyStoreId=companystore;
        mRequestKind= RequestKind.POST;
        mScoreboard=scoreboard;
        mSERVER = cCloudServices.getSiocloudReportingServer();
        mSERVICE = "/scoreboard";
        // For companystore "7" the suffix is "/7"; the id is put in exactly as given.
        mSUFIX = "/" + companystore;
    }

    @Override
    protected JSONObject SetParams() {
        JSONObject finaljson;
        try {
            // mScoreboard must be JSON object text; anything else, or null, makes SetParams return null.
            finaljson = new JSONObject(mScoreboard);
        } catch (Exception e) {
            e.printStackTrace();
            finaljson=null;
        }
        return finaljson;
    }

    @Override
    protected void BeforeRun() {
        // The token is read when BeforeRun runs, not when the request is built, so a session token
        // renewed in between is the one sent.
        setTOKEN(cCloudCommon.GetSessionToken());
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
                // Only a 2xx code counts as success; any other code goes to
                // generateErrorPassThrough rather than straight to the callback here.
                if (Response.isValid())
                {
                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful, null);

                }
                else
                    generateErrorPassThrough(Response);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,e);
            }
        }
        else
        {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error , psCommon.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
