/*
 * Downloads article data for the configured terminal from the sync server: a list of article
 * codes, full records and their related differentiations, modifiers, packs, properties and
 * supplements for a given set of codes, a high-resolution image, and a stock figure. The
 * list-style methods share one result convention, returned as Object. They give null when
 * RestClient gives no response, the String "IOERROR" when the cleaned body equals it, an empty
 * array for an empty body, null when parsing fails, and otherwise a typed array decoded with Gson.
 * Callers therefore have to check the runtime type before casting.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.sdArticulo;
import com.zenvatix.siodroid.commons.persistence.sdArticuloDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdArticuloModificadores;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPacks;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdArticuloSuplementos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class syArticulos {

    /**
     * Example: a cleaned body of ["A1","B2"] yields a two-element String[], while an empty body
     * yields an empty array rather than null.
     */
    public static Object getArticulos() {

        String Result = null;
        String mensaje = null;
        String[] lista;
        Gson gson = new GsonBuilder().create();

        // The terminal id from gsConfigData is appended as the last path segment, so the list
        // requested is the one for this device's terminal.
        Result = RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getlist/" + gsConfigData.GetTerminal());

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            // No response at all returns null, distinct from the "IOERROR" string that comes from
            // a response whose cleaned text says so.
            return null;
        }


        // The empty check runs before the IOERROR check, so an empty body counts as a successful
        // empty result, not an error.
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new String[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                // Parsing with JSONArray first rejects any body that is not a top-level JSON
                // array, such as a JSON object, by throwing; the catch then turns that into a null
                // result and an error-log entry.
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), String[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getlist/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Posts the requested codes and returns one sdArticulo per record the server sends back; the
     * five related-data methods below follow the same request and response steps with their own
     * endpoint and element type.
     */
    public static Object getArticuloFicha(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        // The codes are serialized as a JSON array, for example ["A1"] for a single code, turned
        // into bytes with the platform default charset, encoded with the imported Base64 class and
        // sent as the "Codigos" string alongside "Terminal".
        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getficha", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticulo[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticulo[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                // Gson maps each array element onto an sdArticulo by field name.
                lista = gson.fromJson(jsonArray.toString(), sdArticulo[].class);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure returns null, the same value as no response, but also leaves an
                // entry in the error log under the endpoint name.
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getficha/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Returns the decoded image bytes, the String "IOERROR", or null; an empty body and a
     * malformed Base64 body both give null, so callers cannot tell them apart from the result
     * alone.
     */
    public static Object getArticuloImage(String codArticulo) {

        byte[] decoded = null;

        try {
            // The response goes to ClearJSONString without the null check the other methods make,
            // and any exception raised inside this outer try is swallowed and also yields null.
            String mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getimagenhires/" + gsConfigData.GetTerminal() + "/" + codArticulo));

            if (!pBasics.isNotNullAndEmpty(mensaje)) {
                decoded = null;
            } else if ("IOERROR".equals(mensaje)) {
                return "IOERROR";
            } else {
                try {
                    // android.util.Base64 with DEFAULT flags throws IllegalArgumentException on
                    // malformed input, which is logged here before returning null.
                    decoded = android.util.Base64.decode(mensaje, android.util.Base64.DEFAULT);
                } catch ( IllegalArgumentException e){
                    decoded = null;
                    pMessage.AddErrorLog("Sincronizacion.articulos/getimagenhires/",e.getMessage(), e.getCause());
                }
            }
        } catch(Exception e) {
            decoded = null;
        }

        return decoded;

    }

    /**
     * Unlike getArticuloFicha, a parameter-building failure here is also written to the error log,
     * as in the methods that follow.
     */
    public static Object getArticulosDiferenciaciones(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
            pMessage.AddErrorLog("Sincronizacion.articulos/getdiferenciaciones/",e.getMessage(), e.getCause());
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getdiferenciaciones", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticuloDiferenciaciones[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticuloDiferenciaciones[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                // Writes the whole payload to the verbose log under the tag DIFER before parsing,
                // so large responses end up in the device log.
                Log.v("DIFER", "Datos: " + mensaje);
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), sdArticuloDiferenciaciones[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getdiferenciaciones/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Same request and result steps as getArticulosDiferenciaciones; only the endpoint, log tag
     * and element type sdArticuloModificadores differ.
     */
    public static Object getArticulosModificadores(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
            pMessage.AddErrorLog("Sincronizacion.articulos/getmodificadores/",e.getMessage(), e.getCause());
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getmodificadores", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticuloModificadores[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticuloModificadores[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), sdArticuloModificadores[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getmodificadores/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Same request and result steps as getArticulosModificadores; only the endpoint, log tag and
     * element type sdArticuloPacks differ.
     */
    public static Object getArticulosPacks(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
            pMessage.AddErrorLog("Sincronizacion.articulos/getpacks/",e.getMessage(), e.getCause());
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getpacks", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticuloPacks[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticuloPacks[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), sdArticuloPacks[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getpacks/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Same request and result steps as getArticulosModificadores; only the endpoint, log tag and
     * element type sdArticuloPropiedades differ.
     */
    public static Object getArticulosPropiedades(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
            pMessage.AddErrorLog("Sincronizacion.articulos/getpropiedades/",e.getMessage(), e.getCause());
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getpropiedades", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticuloPropiedades[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticuloPropiedades[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), sdArticuloPropiedades[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getpropiedades/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Same request and result steps as getArticulosModificadores; only the endpoint, log tag and
     * element type sdArticuloSuplementos differ.
     */
    public static Object getArticulosSuplementos(String[] codigos) {

        String Result = null;
        Gson gson = new GsonBuilder().create();

        String codigos_gson = gson.toJson(codigos, String[].class);
        codigos_gson = new String(Base64.encode(codigos_gson.getBytes()));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("Terminal", gsConfigData.GetTerminal());
            jsonParam.put("Codigos", codigos_gson);
        } catch (JSONException e) {
            e.printStackTrace();
            pMessage.AddErrorLog("Sincronizacion.articulos/getsuplementos/",e.getMessage(), e.getCause());
        }

        Result = RestClient.doPost(com.zenvatix.siobase.syncro.cCommon.URL + "articulos/getsuplementos", jsonParam, new String[]{"Terminal", "Codigos"});

        String mensaje;

        if(Result != null) {
            mensaje = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            return null;
        }

        sdArticuloSuplementos[] lista;
        if(!pBasics.isNotNullAndEmpty(mensaje)){
            lista = new sdArticuloSuplementos[0];
        } else
        if("IOERROR".equals(mensaje)){
            return "IOERROR";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(mensaje);
                lista = gson.fromJson(jsonArray.toString(), sdArticuloSuplementos[].class);
            } catch (Exception e) {
                e.printStackTrace();
                lista = null;
                pMessage.AddErrorLog("Sincronizacion.articulos/getsuplementos/",e.getMessage(), e.getCause());
            }
        }

        return lista;

    }

    /**
     * Returns the stock of one article as text, with the source chosen by cCore.ConnectionKind:
     * the sioges and siodroid kinds ask the server, while local reads it through cDocumento. If
     * the kind matches none of these cases, mensaje keeps its initial null and null is returned.
     */
    public static String getArticuloStock(String codArticulo, boolean bTraining) {

        String Result = null;
        String mensaje = null;
        Float stock = null;
        String SqlFrom = null;

        switch (cCore.ConnectionKind){
            case sioges:
            case siodroid:
                // The training flag becomes the path segment S or N, so getArticuloStock("A1",
                // true) requests articulo/getstock/S/A1; the body is returned as received, without
                // ClearJSONString.
                Result = RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "articulo/getstock/" + (bTraining?"S":"N") + "/" + codArticulo);

                if(Result != null) {
                    mensaje = Result;
                } else {
                    return null;
                }

                break;
            case local:

                // Local mode picks the training or main data set by name; a null stock becomes
                // "0", and a stock of 3.5f becomes "3.5" through String.valueOf.
                SqlFrom = bTraining?"training":"main";
                stock = cDocumento.GetArticuloStock(codArticulo,SqlFrom);
                if(stock != null){
                    mensaje = String.valueOf(stock);
                } else {
                    mensaje = "0";
                }

                break;
        }

        return mensaje;
    }
}
