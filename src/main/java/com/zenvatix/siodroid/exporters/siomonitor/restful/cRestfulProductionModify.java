/*
 * Sends a ticket's current state as a POST to /ticket/update/<Caja>/<Numticket> on the siomonitor
 * server, with no token. The constructor takes Caja and Numticket from the order to build the
 * path. It keeps the order so that SetParams can serialise it with Gson into the JSON body,
 * logging it as it does so. AfterRun reads the reply as a single cResponse. Only Code 200 reports
 * Succesful with that cResponse, while any other code, a null reply or a parse error reports Error
 * with null data.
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
    Actualiza el estado de un ticket de siomonitor
 */
public class cRestfulProductionModify  extends cRestfulBase{
        cProductionOrder mProductionOrder;
        public cRestfulProductionModify(cProductionOrder pProductionOrder) {
            mRequestKind = RequestKind.POST;
            mSERVER = cSiomonitorCommon.getServerAddress();
            // pProductionOrder must not be null, and a null Caja or Numticket is joined into the
            // path as the text null.
            mSERVICE = "/ticket/update"+"/"+pProductionOrder.Caja+"/"+pProductionOrder.Numticket;
            mSUFIX = "";

            mProductionOrder = pProductionOrder;
        }

        @Override
        protected JSONObject SetParams() {
            Gson gson = new GsonBuilder().create();
            String sJSON = gson.toJson(mProductionOrder, cProductionOrder.class);
            cMonitorLog.AddSimpleEntry("UPDATE_RECEIPT",sJSON);
            Log.i("MODIFY",sJSON);
            try {
                // The Gson text is parsed again into a JSONObject, the type SetParams returns; if
                // that fails the stack trace is printed and null is returned.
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
                        JSONObject sRespuesta = new JSONObject(pResponse.getResponse());

                        Gson gson = new GsonBuilder().create();
                        cResponse sLicenseResponse = gson.fromJson(sRespuesta.toString(),cResponse.class);

                        // Code is an Integer that is unboxed for this comparison, so the reply
                        // must carry Code; an absent Code throws NullPointerException, which the
                        // JSONException handler below does not catch.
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
                        // A response that isValid rejects is passed to generateErrorPassThrough
                        // and is not reported through mRequestCallback here.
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
