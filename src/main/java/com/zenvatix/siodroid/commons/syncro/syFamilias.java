/*
 * Fetches product family data for the current terminal from the sync REST service. getFamilias
 * downloads a JSON array and maps it to sdFamilia objects. getFamiliaImage downloads one family's
 * high-resolution image as Base64 text and decodes it to bytes. Both return Object so that one
 * value can carry either the data or the string "IOERROR", which callers must test for before
 * casting; a null return means no usable data was obtained.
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
import com.zenvatix.siodroid.commons.persistence.sdFamilia;

import org.json.JSONArray;

public class syFamilias {

    /**
     * Returns an sdFamilia[] on success, or an empty array when the cleaned body fails the
     * isNotNullAndEmpty check. A null body, a parse error (which is logged) and "IOERROR" come
     * back as null and that string.
     */
    public static Object getFamilias() {
        String url = cCommon.URL +"familias/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdFamilia[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }
                try {
                    // JSONArray rejects any body that is not a top-level JSON array, so an object
                    // or plain text ends in the catch and never reaches Gson.
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdFamilia[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.familias/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdFamilia[]{};
            }
        }

        return result;
    }

    /**
     * A malformed Base64 body is logged and gives null, the same value as a body rejected by the
     * isNotNullAndEmpty check.
     */
    public static Object getFamiliaImage(String pr_id)
    {
        String url = cCommon.URL + "familias/getimagenhires/" + gsConfigData.GetTerminal() + "/" + pr_id ;

        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        byte[] result = null;

        if (pBasics.isNotNullAndEmpty(data)){
            if ("IOERROR".equals(data)){
                return "IOERROR";
            }
            try {
                result = Base64.decode(data, Base64.DEFAULT);
            }catch (IllegalArgumentException e)
            {
                result = null;
                pMessage.AddErrorLog("Sincronizacion.familias/getimagenhires/", e.getMessage(), e.getCause());
            }
        }

        return result;
    }
}
