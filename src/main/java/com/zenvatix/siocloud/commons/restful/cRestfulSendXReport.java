/*
 * Sends a store's realtime sales (X report) JSON text as a POST body to the reporting server's
 * /xreport service. Construction fixes the server, the service and the store suffix. At run time
 * BeforeRun sets the session token and SetParams parses the text. AfterRun reports one of four
 * outcomes to the callback: success, a passed-through HTTP error, an exception, or a missing
 * response.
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
 * Posts the realtime sales of a store (cSalesRealTime as JSON, the X report) to the reporting
 * server.
 */
public class cRestfulSendXReport extends cRestfulBase {
    String mCompanyStoreId;
    /**
     * Kept as text and not parsed in the constructor, so malformed JSON is only found when
     * SetParams is called.
     */
    String mXReport;

    public cRestfulSendXReport(String companystore, String xreport)
    {
        mCompanyStoreId=companystore;
        mRequestKind= RequestKind.POST;
        mXReport=xreport;
        mSERVER = cCloudServices.getSiocloudReportingServer();
        mSERVICE = "/xreport";
        mSUFIX = "/" + companystore;
    }

    @Override
    protected JSONObject SetParams() {
        JSONObject finaljson;
        try {
            // mXReport must be JSON object text; anything else, or null, makes SetParams return null.
            finaljson = new JSONObject(mXReport);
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
                // Exceptions raised anywhere in the try block, including ones thrown by the
                // callback itself, are logged and reported as Error carrying the exception object.
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,e);
            }
        }
        else
        {
            // A null response yields Error with the localized CLOUD_REQUEST_NULL_RESPONSE text
            // instead of an exception object.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error , psCommon.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
