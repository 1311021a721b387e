/*
 * Fetches the pad listings and the per-article pad image and info data for the current terminal
 * from the sync server. The two list methods return null, "IOERROR", an empty String[] or a parsed
 * String[], returned as Object. The two per-article methods return Base64-decoded bytes, "IOERROR"
 * or null. None of them writes to the error log: list parse failures are only printed and decode
 * failures are silent.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;

import org.json.JSONArray;

public class syArticulosPad {
    public static Object getArticulosPadInfo() {

        String Result = null;
        String mensaje = null;
        String[] lista;
        Gson gson = new GsonBuilder().create();

        // The response is cleaned here and then cleaned again in the next branch, so
        // ClearJSONString runs twice on the same text and also receives any null response
        // directly.
        Result = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getlistpadinfo/" + gsConfigData.GetTerminal()));
        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new String[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            // The body must be a top-level JSON array; anything else throws and yields null.
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), String[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
            }
        }

        return lista;

    }

    /**
     * Same steps as getArticulosPadInfo, against articulos/getlistpadimage.
     */
    public static Object getArticulosPadImage() {

        String Result = null;
        String mensaje = null;
        String[] lista;
        Gson gson = new GsonBuilder().create();

        Result = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getlistpadimage/" + gsConfigData.GetTerminal()));
        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new String[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), String[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
            }
        }

        return lista;

    }

    /**
     * Returns the bytes encoded in the Base64 body; an empty body and malformed Base64 both give
     * null, while only the exact text IOERROR gives that string.
     */
    public static Object getArticuloPadInfo(String codArticulo) {

        String mensaje = null;

        mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getimageninfo/" + gsConfigData.GetTerminal() + "/" + codArticulo));

        byte[] decoded = null;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            decoded = null;
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                // android.util.Base64 DEFAULT decoding throws IllegalArgumentException on bad
                // input, which is caught and turned into null without any logging.
                decoded = Base64.decode(mensaje, Base64.DEFAULT);
            } catch ( IllegalArgumentException e){
                decoded = null;
            }
        }

        return decoded;

    }

    /**
     * Same decoding as getArticuloPadInfo, only against articulos/getimagenpad.
     */
    public static Object getArticuloPadImage(String codArticulo) {

        String mensaje = null;

        mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getimagenpad/" + gsConfigData.GetTerminal() + "/" + codArticulo));

        byte[] decoded = null;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            decoded = null;
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                decoded = Base64.decode(mensaje, Base64.DEFAULT);
            } catch ( IllegalArgumentException e){
                decoded = null;
            }
        }

        return decoded;

    }
}
