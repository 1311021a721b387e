/*
 * Fetches translated text entries from two global endpoints that carry no terminal id: one for
 * general texts and one for pad texts. Both map their JSON array to sdIdiomaTextos[], so the two
 * lists share one element type. Each returns Object, which is the array, an empty array, null, or
 * the string "IOERROR", and each logs parse failures under its own tag.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdIdiomaTextos;

import org.json.JSONArray;

public class syIdiomasTextos {

    /**
     * A null body returns null without logging. Only a JSON or Gson failure is written to the
     * error log.
     */
    public static Object getIdiomasTextos() {

        String url = cCommon.URL + "idiomastextos/getlist";
        String data = RestClient.doGet(url);

        sdIdiomaTextos[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    // The JSONArray round trip makes any non-array body fail before Gson is used;
                    // result is then null.
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdIdiomaTextos[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.idiomastextos/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdIdiomaTextos[] {};
            }
        }

        return result;
    }

    /**
     * Same flow as getIdiomasTextos against the idiomaspadtextos endpoint. Its log tag spells the
     * path differently, so search the logs by that exact tag.
     */
    public static Object getIdiomasPadTextos() {
        String url = cCommon.URL + "idiomaspadtextos/getlist" ;
        String data = RestClient.doGet(url);

        sdIdiomaTextos[] result = null;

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
                    result = gson.fromJson(arr.toString(), sdIdiomaTextos[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.idiomastextospad/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                // A body rejected by the isNotNullAndEmpty check gives an empty array, which
                // callers can treat as no pad texts rather than as an error.
                result = new sdIdiomaTextos[] {};
            }

        }

        return result;
    }

}
