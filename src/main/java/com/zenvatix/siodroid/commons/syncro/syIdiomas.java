/*
 * Fetches the language list and each language's image from the sync service. Unlike the
 * terminal-scoped fetchers, neither URL includes the terminal id. getIdiomas maps a JSON array to
 * sdIdioma objects, and getIdiomaImage decodes a Base64 body into bytes. Both return Object, so
 * the string "IOERROR" can stand in for the data.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdIdioma;

import org.json.JSONArray;

public class syIdiomas {

    /**
     * Returns sdIdioma[], an empty array for a body rejected by isNotNullAndEmpty, "IOERROR", or
     * null for a null body or a logged parse error.
     */
    public static Object getIdiomas() {
        String url = cCommon.URL + "idiomas/getlist";
        String data = RestClient.doGet(url);

        sdIdioma[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdIdioma[].class);
                } catch (Exception e) {
                    pMessage.AddErrorLog("Sincronizacion.idiomas/getlist/", e.getMessage(), e.getCause());
                    e.printStackTrace();
                    result = null;
                }
            }else{
                result = new sdIdioma[]{};
            }
        }

        return result;
    }

    /**
     * Each branch returns directly: decoded bytes, "IOERROR", or null for a rejected or malformed
     * body. Decode errors here are not logged.
     */
    public static Object getIdiomaImage(String pr_id)
    {
        String url = cCommon.URL + "idiomas/getimagenhires/" + pr_id;
        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        if (pBasics.isNotNullAndEmpty(data)){

            if ("IOERROR".equals(data)){
                return "IOERROR";
            }
            try {
                return Base64.decode(data, Base64.DEFAULT);
            }catch (IllegalArgumentException e)
            {
                return null;
            }
        }

        return null;
    }

}
