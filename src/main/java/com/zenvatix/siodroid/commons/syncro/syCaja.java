/*
 * Wraps the cash-box ("caja") calls: reading a client's balance, deleting a movement and posting a
 * movement. Each method branches on cCore.ConnectionKind. The sioges and siodroid kinds make HTTP
 * calls through RestClient under cCommon.URL. The local kind either reads cCliente or reports
 * success without doing any work. The Training flag becomes "S" or "N" and is sent as the first
 * path segment or as a JSON field. Server replies are compared as raw text, so the exact body
 * format decides which syResult comes back.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCliente;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;

import org.json.JSONException;
import org.json.JSONObject;

public class syCaja {

    /**
     * Outcomes of DeleteMovimiento and SetMovimiento; syERROR and syLOCKJOURNEY are never returned
     * by this class.
     */
    public enum syResult {syOK, syERROR, sySERVERERROR, syIOERROR, syLOCKJOURNEY};

    /**
     * For remote kinds the server body is returned unparsed, and a null reply becomes "0", so a
     * failed request reads as a zero balance. Example: Training true and Cliente "C01" request
     * cCommon.URL + "caja/getsaldo/S/C01". The local kind converts cCliente's balance with
     * String.valueOf. Any other ConnectionKind falls through to the final return, where ds is
     * still null.
     */
    public static String GetSaldoCliente(boolean Training, String Cliente)
    {
        String trainingsy = "N";

        if (Training)
            trainingsy = "S";

        String ds = null;
        switch (cCore.ConnectionKind) {
            case sioges:
            case siodroid:
                String GetURL = cCommon.URL + "caja/getsaldo" + "/" + trainingsy + "/"+ Cliente;
                ds = RestClient.doGet(GetURL);
                if (ds != null) {
                    return ds;
                }else{
                    return "0";
                }
            case local:
                return String.valueOf(cCliente.GetSaldoCliente(Training, Cliente));
        }
        return ds;
    }

    /**
     * Parte and Linea are turned into path segments with toString, so a null value throws
     * NullPointerException before any request. Example: Training false, Caja "01", Parte 5 and
     * Linea 2 give ".../caja/delete/N/01/5/2". The local kind returns syOK without deleting
     * anything, and an unmatched kind returns null.
     */
    public static syResult DeleteMovimiento(boolean Training, String Caja, Integer Parte, Integer Linea)
    {
        String trainingsy = "N";
        if (Training)
            trainingsy = "S";

        String ds = null;
        switch (cCore.ConnectionKind) {
            case sioges:
            case siodroid:
                String DeleteMovimientoURL = cCommon.URL + "caja/delete" + "/" + trainingsy + "/"+ Caja + "/"+ Parte.toString() + "/"+ Linea.toString() ;
                ds = RestClient.doGet(DeleteMovimientoURL);
                if (ds != null) {
                    // The body is upper-cased first, so a quoted "ok" also matches. It must be
                    // exactly the quoted word followed by one newline; extra whitespace or a
                    // missing newline falls through to sySERVERERROR.
                    if (ds.toUpperCase().equals("\"OK\"\n")) {
                        return syResult.syOK;
                    }else{
                        if (ds.toUpperCase().equals("IOERROR")) {
                            return syResult.syIOERROR;
                        }
                        final Throwable exc_desc = new Throwable("syCaja.DeleteMovimiento - jSon ERROR - " + ds);
                        // Any reply that is neither OK nor IOERROR is logged in full under the
                        // syCaja tag and reported as sySERVERERROR.
                        Log.e("syCaja","jSon(DeleteMovimiento) -> " + ds);
                        return syResult.sySERVERERROR;
                    }
                }else{
                    return syResult.sySERVERERROR;
                }
            case local:
                return syResult.syOK;
        }
        return null;
    }

    /**
     * Copies eleven fixed keys from the ContentValues into a new sdMovimientoCaja and ignores any
     * other key. The numeric keys CodigoParte, ImporteTotal and Linea are read with getAsFloat. A
     * null entry returns null, which SetMovimiento maps to sySERVERERROR.
     */
    public static sdMovimientoCaja GetStruct(ContentValues entry)
    {
        if (entry==null) {
            return null;
        }else{
            sdMovimientoCaja TheDocument = new sdMovimientoCaja();
            TheDocument.Analitica = entry.getAsString("Analitica");
            TheDocument.CodigoCaja = entry.getAsString("CodigoCaja");
            TheDocument.CodigoParte = entry.getAsFloat("CodigoParte");
            TheDocument.Estado = entry.getAsString("Estado");
            TheDocument.FechaCreacion = entry.getAsString("FechaCreacion");
            TheDocument.ImporteTotal = entry.getAsFloat("ImporteTotal");
            TheDocument.Linea = entry.getAsFloat("Linea");
            TheDocument.MedioPago = entry.getAsString("MedioPago");
            TheDocument.Nombre = entry.getAsString("Nombre");
            TheDocument.Tipo = entry.getAsString("Tipo");
            TheDocument.UsuarioCreacion = entry.getAsString("UsuarioCreacion");
            return TheDocument;
        }
    }

    /**
     * The movement is converted by GetStruct, serialized with Gson, and sent to caja/set in a POST
     * together with Training, Caja, Parte and Linea as strings. Parte and Linea must be non-null
     * because toString is called on them. Replies map to results the same way as in
     * DeleteMovimiento. The local kind returns syOK without sending anything.
     */
    public static syResult SetMovimiento(boolean Training, String Caja, Integer Parte, Integer Linea, ContentValues Movimiento)
    {
        String trainingsy = "N";
        if (Training)
            trainingsy = "S";

        Gson gson = null;
        String ds = null;
        
        switch (cCore.ConnectionKind) {
            case sioges:
            case siodroid:
                sdMovimientoCaja theObj = GetStruct(Movimiento);
                if (theObj==null) {
                    return syResult.sySERVERERROR;
                }

                gson = new GsonBuilder()
                        .create();

                String data = "";

                // data holds JSON text, and it is stored below as a string value, so the server
                // receives a JSON document nested as text inside the "Movimiento" field rather
                // than as a nested object.
                data = gson.toJson(theObj, sdMovimientoCaja.class);


                String SetURL = cCommon.URL + "caja/set";

                JSONObject jData = new JSONObject();
                try {
                    jData.put("Training", trainingsy);
                    jData.put("Caja", Caja);
                    jData.put("Parte", Parte.toString());
                    jData.put("Linea", Linea.toString());
                    jData.put("Movimiento", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The name array lists the same five keys that were put into jData.
                ds = RestClient.doPost(SetURL, jData, new String[]{"Training","Caja","Parte","Linea","Movimiento"});
                if (ds != null) {
                    if (ds.toUpperCase().equals("\"OK\"\n")) {
                        return syResult.syOK;
                    }else{
                        if (ds.toUpperCase().equals("IOERROR")) {
                            return syResult.syIOERROR;
                        }
                        final Throwable exc_desc = new Throwable("syCaja.SetMovimiento - jSon ERROR - " + ds);
                        Log.e("syCaja","jSon(SetMovimiento) -> " + ds);
                        return syResult.sySERVERERROR;
                    }
                }else{
                    return syResult.sySERVERERROR;
                }
            case local:
                return syResult.syOK;
        }
        return null;
    }
    
}
