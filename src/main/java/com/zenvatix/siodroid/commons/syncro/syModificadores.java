/*
 * Fetches modifier data for the current terminal in two separate calls. getModificadores returns
 * the modifier definitions as sdModificadores[]. getModificadoresValores returns their values as
 * sdModificadoresValores[]. Each returns Object, which is the array, an empty array, null, or the
 * string "IOERROR". The two calls are independent, so callers can fetch them in either order, but
 * any link between a definition and its values must be made after both succeed.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdModificadores;
import com.zenvatix.siodroid.commons.persistence.sdModificadoresValores;

import org.json.JSONArray;

public class syModificadores {

    /**
     * A null body returns null without logging. A body rejected by isNotNullAndEmpty gives an
     * empty array, and a parse error is logged and gives null.
     */
    public static Object getModificadores() {
        String url = cCommon.URL + "modificadores/getlist/" + gsConfigData.GetTerminal() ;
        String data = RestClient.doGet(url);

        sdModificadores[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }

                try{
                    // JSONArray validates that the body is a top-level array before Gson maps each
                    // element to sdModificadores.
                    JSONArray arrJson = new JSONArray(data);
                    result = gson.fromJson(arrJson.toString(), sdModificadores[].class);

                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.modificadores/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdModificadores[]{};
            }
        }

        return result;

    }

    /**
     * Same contract as getModificadores for the values endpoint. The path is appended after
     * cCommon.URL with a leading slash, unlike the other URLs in this package.
     */
    public static Object getModificadoresValores(){
        String url = cCommon.URL + "/modificadores/getvalueslist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdModificadoresValores[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    JSONArray arrJson = new JSONArray(data);
                    // A body that is not a JSON array, or whose elements do not match
                    // sdModificadoresValores, lands in the catch and gives null.
                    result = gson.fromJson(arrJson.toString(), sdModificadoresValores[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.modificadroes/getvaueslist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else
                result = new sdModificadoresValores[]{};
        }

        return result;
    }

}
