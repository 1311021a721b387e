/*
 * Downloads the currencies for this terminal as an sdDivisa[], plus one currency's image as
 * Base64-decoded bytes. The list follows the same rules as the other list downloads: an empty
 * array for an empty body, "IOERROR" for that exact body, and null after logging for a null reply
 * or a parse failure. Both methods return Object, so callers must check the type before using the
 * result.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDivisa;

import org.json.JSONArray;

public class syDivisas {

    public static Object getDivisas() {

        Gson gson = null;


        String getURL = cCommon.URL + "divisas/getlist/" + gsConfigData.GetTerminal() ;
        String ds = null;

        ds = RestClient.doGet(getURL);

        if (ds != null) {
            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();

            // Only non-emptiness is tested; whether the body is an array is checked by the
            // JSONArray parse.
            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            sdDivisa[] theDivisas = null;
            if(!isArray){
                theDivisas = new sdDivisa[0];
            }else {
                if (!("IOERROR".equals(ds))) {
                try {
                    JSONArray div = new JSONArray(ds);
                    theDivisas = gson.fromJson(div.toString(), sdDivisa[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.divisas/getlist/", e.getMessage(), e.getCause());
                }
                } else
                return "IOERROR";
            }
            return theDivisas;
        }else{
            pMessage.AddErrorLog("Sincronizacion.divisas/getlist/", "Valor null");
        }

        return null;
    }

    /**
     * Example: terminal "T1" and Codigo "EUR" request ".../divisas/getimagen/T1/EUR". An empty
     * body gives null, "IOERROR" gives that string, and invalid Base64 is logged and gives null.
     * There is no outer catch here, so other exceptions from the request or the cleaning step
     * reach the caller.
     */
    public static Object getDivisaImage(String Codigo) {
            String getURL = cCommon.URL + "divisas/getimagen/" + gsConfigData.GetTerminal() + "/" + Codigo;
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
                        pMessage.AddErrorLog("Sincronizacion.divisas/getimagen/", ex.getMessage(), ex.getCause());
                        return null;
                    }
                }
            }

    }
}
