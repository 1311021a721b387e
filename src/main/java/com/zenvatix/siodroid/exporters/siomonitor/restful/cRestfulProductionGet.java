/*
 * Describes a GET request to the address from cSiomonitorCommon.getServerAddress() at path
 * /ticket/<pCaja>/<pNumTicket>, sent with no JSON body and no token, whose reply is read as a JSON
 * array of cProductionOrder. The constructor sets the inherited request fields, SetParams only
 * logs the path, and AfterRun turns the reply into a callback. A null reply or a JSONException
 * gives Error with null data, and a reply that fails isValid goes to generateErrorPassThrough. A
 * valid array, even an empty one, gives Succesful with the whole array.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrder;
import com.zenvatix.siodroid.exporters.siomonitor.utils.cMonitorLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Obtiene un ticket de siomonitor por caja y numero de ticket
 */
public class cRestfulProductionGet extends cRestfulBase {
    public cRestfulProductionGet(String pCaja, String pNumTicket) {
        mRequestKind = RequestKind.GET;
        mSERVER = cSiomonitorCommon.getServerAddress();
        // The two values are joined into the path as given, so Caja "032" and ticket 110 give
        // /ticket/032/110.
        mSERVICE = "/ticket/"+pCaja+"/"+pNumTicket;
        mSUFIX = "";
    }

    @Override
    protected JSONObject SetParams() {
        cMonitorLog.AddSimpleEntry("GET_RECEIPT_REQUEST",mSERVICE);
        return null;
    }

    @Override
    protected void BeforeRun() {
        // No token management
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse pResponse) {
        if (pResponse != null) {
            try {
                if (pResponse.isValid())  {
                    JSONArray sRespuesta = new JSONArray(pResponse.getResponse());

                    Gson gson = new GsonBuilder().create();
                    // The reply is parsed by org.json first and then re-serialised for Gson, so a
                    // reply that is not a JSON array throws JSONException before Gson runs.
                    cProductionOrder[] sLicenseResponse = gson.fromJson(sRespuesta.toString(),cProductionOrder[].class);

                    if (sLicenseResponse!=null) {
                        // Only the first order is written to the monitor log, and an empty array
                        // is logged as such but still reported as success.
                        if(sLicenseResponse.length > 0) {
                            cMonitorLog.AddSimpleEntry("GET_RECEIPT_RESPONSE", gson.toJson(sLicenseResponse[0],cProductionOrder.class));
                        }
                        else{
                            cMonitorLog.AddSimpleEntry("GET_RECEIPT_RESPONSE", "Empty array");
                        }
                    }
                    else {
                        cMonitorLog.AddSimpleEntry("GET_RECEIPT_RESPONSE", "Null response");
                    }
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RequestResultStatus. Succesful, sLicenseResponse);
                    }
                }
                else  {
                    generateErrorPassThrough(pResponse);
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
        }
        else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }
}
