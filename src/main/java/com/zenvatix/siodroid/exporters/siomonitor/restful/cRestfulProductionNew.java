/*
 * Posts a new ticket to /ticket/new on the siomonitor server with no token. The body is the whole
 * cProductionOrder serialised by Gson, which SetParams also writes to Logcat and to the monitor
 * log. The path carries no Caja or Numticket, so the ticket's identity travels only in the body.
 * AfterRun reads a single JSON object as cResponse and reports Succesful with it only when Code
 * equals 200. Other codes, a null reply and parse errors report Error with null data, and
 * responses that fail isValid go to generateErrorPassThrough.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrder;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cResponse;
import com.zenvatix.siodroid.exporters.siomonitor.utils.cMonitorLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
    Envia un ticket a siomonitor
 */
public class cRestfulProductionNew  extends cRestfulBase{
        cProductionOrder mProductionOrder;
        public cRestfulProductionNew(cProductionOrder pProductionOrder) {
            mRequestKind = RequestKind.POST;
            mSERVER = cSiomonitorCommon.getServerAddress();
            mSERVICE = "/ticket/new";
            mSUFIX = "";

            // The order is held by reference and serialised only when SetParams runs, so changes
            // made to it before then are sent.
            mProductionOrder = pProductionOrder;
        }

        @Override
        protected JSONObject SetParams() {
            Gson gson = new GsonBuilder().create();
            String sJSON = gson.toJson(mProductionOrder, cProductionOrder.class);
            Log.i("CREATE",sJSON);
            cMonitorLog.AddSimpleEntry("CREATE_NEW_RECEIPT",sJSON);
            try {
                // Parsing Gson's output back into a JSONObject gives the return type SetParams
                // needs; on failure null is returned after the stack trace is printed.
                JSONObject sRespuesta = new JSONObject(sJSON);

                return sRespuesta;
            }
            catch (JSONException jex) {
                jex.printStackTrace();
            }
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
                        // A reply that is a JSON array or not JSON at all throws JSONException
                        // here, which leads to Error with null data.
                        JSONObject sRespuesta = new JSONObject(pResponse.getResponse());

                        Gson gson = new GsonBuilder().create();
                        cResponse sLicenseResponse = gson.fromJson(sRespuesta.toString(),cResponse.class);

                        if (sLicenseResponse.Code==200) {
                            if (mRequestCallback != null) {
                                mRequestCallback.onFinished(RequestResultStatus. Succesful, sLicenseResponse);
                            }
                        }
                        else {
                            if (mRequestCallback != null) {
                                mRequestCallback.onFinished(RequestResultStatus.Error, null);
                            }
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
