/*
 * Synchronizes clients with the server. The client list is downloaded by terminal and timestamp.
 * The next client code comes back as raw text. New or changed clients are posted as Gson JSON
 * built from ContentValues. The ContentValues-to-sdCliente conversion uses reflection, copying
 * each key into the declared field of the same name. getClientes returns Object, so callers must
 * tell an sdCliente[] apart from the "IOERROR" string and from null. The insert and update methods
 * return the raw server body, or "ERROR".
 */
package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdCliente;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class syClientes {

    public enum syResult {syOK, syERROR, sySERVERERROR, syIOERROR};

    /**
     * Example: terminal "T1" and Timestamp 0 request ".../clientes/getlist/T1/0". An empty body
     * yields an empty array. A body of exactly "IOERROR" is returned as that string. A parse
     * failure is logged and leaves theClientes null, so the method returns null, the same value as
     * a null reply.
     */
    public static Object getClientes(int Timestamp) {

        Gson gson = null;


        String getURL = cCommon.URL + "clientes/getlist/" + gsConfigData.GetTerminal() + "/" + String.valueOf(Timestamp) ;
        String ds = null;

        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);


            gson = new GsonBuilder()
                    .create();

            // Despite its name, isArray only means the cleaned body is non-empty; whether it is
            // actually an array is checked when JSONArray parses it.
            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            sdCliente[] theClientes = null;
            if(!isArray){
                theClientes = new sdCliente[0];
            }else {
                if (!("IOERROR".equals(ds))) {
                    try {
                        // Parsing with JSONArray first makes non-array text throw and get logged
                        // before Gson sees it. The array is then turned back into text for Gson.
                        JSONArray Cli = new JSONArray(ds);
                        theClientes = gson.fromJson(Cli.toString(), sdCliente[].class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pMessage.AddErrorLog("Sincronizacion.clientes/getlist/", e.getMessage(), e.getCause());
                    }

                } else
                    return "IOERROR";
            }
            return theClientes;
        }else{
            pMessage.AddErrorLog("Sincronizacion.clientes/getlist/", "Valor null");
        }
        return null;
    }

    /**
     * Remote kinds return the raw body, such as a quoted or newline-terminated code, without
     * cleaning it; a null reply and the local kind both give "ERROR".
     */
    public static String getNextServerCode(){
        String ds = null;
        String GetClienteURL = cCommon.URL + "clientes/getnextcode";
        switch (cCore.ConnectionKind) {
            case sioges:
            case siodroid:
                ds = RestClient.doGet(GetClienteURL);
                if (ds != null) {
                    return ds;
                }else{
                    return "ERROR";
                }
        }
        return "ERROR";
    }

    /**
     * A null cv returns "ERROR" without a request. Otherwise the client is serialized to JSON text
     * and sent as the string field "Cliente" to clientes/insert. The local kind, or a null reply,
     * falls through to "ERROR". Any other body, including an error message from the server, is
     * returned as is.
     */
    public static String insertServerCustomer(ContentValues cv){

        if (cv==null) {
            return "ERROR";
        }else{
            sdCliente cliente = getStructFromContentValues(cv);
            String data = "";

            Gson gson = new GsonBuilder().create();
            data = gson.toJson(cliente, sdCliente.class);

            JSONObject jData = new JSONObject();
            try {
                jData.put("Cliente", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String URL = cCommon.URL + "clientes/insert";
            String ds = null;

            switch (cCore.ConnectionKind) {
                case sioges:
                case siodroid:
                    ds = RestClient.doPost(URL, jData, new String[]{"Cliente"});
                    if (ds != null) {
                        return ds;
                    }
            }
        }
        return "ERROR";
    }

    /**
     * Same flow as insertServerCustomer, but posts to clientes/update.
     */
    public static String updateServerCustomer(ContentValues cv){

        if (cv==null) {
            return "ERROR";
        }else{
            sdCliente cliente = getStructFromContentValues(cv);
            String data = "";

            Gson gson = new GsonBuilder().create();
            data = gson.toJson(cliente, sdCliente.class);

            JSONObject jData = new JSONObject();
            try {
                jData.put("Cliente", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String URL = cCommon.URL + "clientes/update";
            String ds = null;

            switch (cCore.ConnectionKind) {
                case sioges:
                case siodroid:
                    ds = RestClient.doPost(URL, jData, new String[]{"Cliente"});
                    if (ds != null) {
                        return ds;
                    }
            }
        }
        return "ERROR";
    }

    /**
     * Builds a new sdCliente one key at a time. Keys with no matching field are skipped inside
     * fillStructField, so unknown keys leave the result partly filled rather than failing. A null
     * cv returns null.
     */
    protected static sdCliente getStructFromContentValues(ContentValues cv) {
        sdCliente ret = null;

        if (cv!=null) {
            ret = new sdCliente();

            for(String key : cv.keySet())
            {
                fillStructField(cv, ret, key);
            }
        }

        return ret;
    }

    /**
     * getDeclaredField finds only fields declared on sdCliente itself, not inherited ones. Because
     * setAccessible is not called, the field must be accessible from this package. The
     * ContentValues value is assigned without conversion, so a type mismatch throws
     * IllegalArgumentException, which is not caught here. Null or empty keys are skipped.
     */
    protected static void fillStructField(ContentValues cv, sdCliente struct, String key){
        if (struct!=null && cv!= null && pBasics.isNotNullAndEmpty(key) && cv.containsKey(key)) {
            Object value = cv.get(key);
            Field attr;
            try {
                attr = struct.getClass().getDeclaredField(key);
                attr.set(struct, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }


}
