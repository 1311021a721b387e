/*
 * Sends one Z report's JSON text as a POST body to the reporting server's /zreport service for a
 * store, with a notify flag carried in the query string. The constructor fixes the target, the
 * method and the suffix. BeforeRun sets the session token and SetParams parses the text into the
 * body. AfterRun turns the response into Succesful, a passed-through error, or Error for the
 * callback.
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
 * Posts one closed Z report (ZData as JSON) of a store to the reporting server. With notify the
 * cloud also mails the report to the store's recipients.
 */
public class cRestfulSendZReport extends cRestfulBase {
    String mCompanyStoreId;
    String mZReport;
    /**
     * Only its value at construction matters, because the flag is written into mSUFIX there;
     * changing this field afterwards does not change the request.
     */
    boolean mNotify;

    public cRestfulSendZReport(String companystore, String zreport, boolean notify)
    {
        mCompanyStoreId=companystore;
        mRequestKind= RequestKind.POST;
        mZReport=zreport;
        mNotify=notify;
        mSERVER = cCloudServices.getSiocloudReportingServer();
        mSERVICE = "/zreport";
        // Java prints the boolean as true or false, so store "12" with notify true gives the
        // suffix "/12?notify=true".
        mSUFIX = "/" + companystore + "?notify=" + notify;
    }

    @Override
    protected JSONObject SetParams() {
        JSONObject finaljson;
        try {
            // mZReport must be JSON object text; anything else, or null, makes SetParams return null.
            finaljson = new JSONObject(mZReport);
        } catch (Exception e) {
            e.printStackTrace();
            finaljson=null;
        }
        return finaljson;
    }

    @Override
    protected void BeforeRun() {
        setTOKEN(cCloudCommon.GetSessionToken());
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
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
