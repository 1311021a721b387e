/*
 * Fetches company information for this terminal: a list of sdDataInfoEmpresa rows, and an image
 * sent as Base64 text. Both methods return Object. The list method yields an array, "IOERROR" or
 * null. The image method yields a byte[], "IOERROR" or null, so callers must check the type before
 * using the result.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDataInfoEmpresa;

import org.json.JSONArray;

public class syDataInfoEmpresa {

    /**
     * Follows the same empty, IOERROR, parse and null rules as the other list downloads. Unlike
     * most of them, a null reply here is not written to the error log.
     */
    public static Object getDataInfoEmpresa() {

        Gson gson = null;


        String getURL = cCommon.URL + "datainfoempresa/getlist/" + gsConfigData.GetTerminal();
        String ds = null;
        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();
            sdDataInfoEmpresa[] theDataInfoEmpresa = null;

            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            if(!isArray){
                theDataInfoEmpresa = new sdDataInfoEmpresa[0];
            }else {

                if (!("IOERROR".equals(ds))) {
                    try {
                        JSONArray DataInfoEmpresa = new JSONArray(ds);
                        theDataInfoEmpresa = gson.fromJson(DataInfoEmpresa.toString(), sdDataInfoEmpresa[].class);
                        // Writes the number of rows received to the info log under the tag "TAG".
                        Log.i("TAG", String.valueOf(theDataInfoEmpresa.length));
                    } catch (Exception e) {
                        e.printStackTrace();
                        pMessage.AddErrorLog("Sincronizacion.datainfoempresa/getlist/", e.getMessage(), e.getCause());
                    }

                } else
                    return "IOERROR";
            }
            return theDataInfoEmpresa;
        }

        return null;
    }

    /**
     * An empty cleaned body returns null, and a body of exactly "IOERROR" returns that string. Any
     * other body is decoded from Base64 into bytes. Invalid Base64 is logged and returns null. The
     * outer catch silently turns every other exception, such as one from the request or the
     * cleaning step, into null.
     */
    public static Object getImage() {
        try{
            String getURL = cCommon.URL + "datainfoempresa/getimagen/" + gsConfigData.GetTerminal();
            String ds = null;
            ds = RestClient.doGet(getURL);
            ds =  cCommon.ClearJSONString(ds);

            if (!pBasics.isNotNullAndEmpty(ds)) {
                return null;
            }else{
                if ("IOERROR".equals(ds)) {
                    return "IOERROR";
                }else{
                    try{
                        return Base64.decode(ds, Base64.DEFAULT);
                    }catch(IllegalArgumentException ex){
                        pMessage.AddErrorLog("Sincronizacion.datainfoempresa/getimagen/", ex.getMessage(), ex.getCause());
                        return null;
                    }
                }
            }
        }catch(Exception ex) {

        }
        return null;
    }
}
