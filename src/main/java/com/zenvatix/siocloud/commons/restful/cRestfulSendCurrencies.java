/*
 * Posts a currency list to the reporting server at /currencies, using the session token. The
 * payload is the mCurrency string parsed as a JSON array, and only a valid response reports
 * Succesful, with null data.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class cRestfulSendCurrencies extends cRestfulBase {
    String mCompanyStoreId;
    String mCurrency;

    public cRestfulSendCurrencies(String companystore, String currency)
    {
        mCompanyStoreId=companystore;
        mRequestKind= RequestKind.POST;
        mCurrency=currency;
        mSERVER = cCloudServices.getSiocloudReportingServer();
        mSERVICE = "/currencies";
    }

    @Override
    protected JSONArray SetParams() {
        JSONArray finaljson;
        try {
            finaljson = new JSONArray(mCurrency);
        } catch (JSONException e) {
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
                // Here the Error data is the caught exception itself, not null.
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,e);
            }
        }
        else
        {
            // A null response passes the string looked up by the CLOUD_REQUEST_NULL_RESPONSE key,
            // so Error data may be an exception, a string, or whatever generateErrorPassThrough
            // supplies.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error , psCommon.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
