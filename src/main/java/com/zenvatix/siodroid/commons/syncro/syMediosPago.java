/*
 * Fetches the payment methods for the current terminal and their images. getMediosPago maps a JSON
 * array to sdMedioPago objects. getMedioPagoImage fetches one method's image by id and decodes its
 * Base64 body. Both return Object so the string "IOERROR" can be passed back in place of data.
 * Callers must check for it, and for null, before casting to an array or to byte[].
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
import com.zenvatix.siodroid.commons.persistence.sdMedioPago;

import org.json.JSONArray;

public class syMediosPago {

    /**
     * Returns sdMedioPago[], an empty array for a body rejected by isNotNullAndEmpty, "IOERROR",
     * or null; a null body and parse errors are both logged.
     */
    public static Object getMediosPago() {

        String response;
        String url = cCommon.URL + "mediospago/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdMedioPago[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    JSONArray arrJson = new JSONArray(response);
                    // Only a top-level JSON array gets past JSONArray; other shapes throw and are
                    // logged with the endpoint name.
                    result = gson.fromJson(arrJson.toString(), sdMedioPago[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.mediospago/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdMedioPago[]{};
            }

        }else{
            // Logs the null body and leaves result null.
            pMessage.AddErrorLog("Sincronizacion.mediospago/getlist/", "Valor null");
        }

        return result;
    }

    /**
     * Returns the decoded bytes, "IOERROR", or null. A malformed Base64 body is logged before null
     * is returned; a rejected body returns null without logging.
     */
    public static Object getMedioPagoImage(String pr_id)
    {
        String url = cCommon.URL + "mediospago/getimagen/" + gsConfigData.GetTerminal() + "/" + pr_id;
        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        byte[] result = null;

        if (pBasics.isNotNullAndEmpty(data)){

            if ("IOERROR".equals(data)){
                return "IOERROR";
            }
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, the only
                // failure this catch handles.
                result = Base64.decode(data, Base64.DEFAULT);
            }catch (IllegalArgumentException e)
            {
                result = null;
                pMessage.AddErrorLog("Sincronizacion.mediospago/getimagen/", e.getMessage(), e.getCause());
            }
        }

        return result;
    }
}
