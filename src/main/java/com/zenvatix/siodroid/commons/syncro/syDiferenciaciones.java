/*
 * Downloads the differentiations and their value lists for this terminal as two separate array
 * requests, diferenciaciones/getlist and diferenciaciones/getvalueslist. Both methods follow the
 * same contract: an empty body gives an empty array, exactly "IOERROR" gives that string, and a
 * parse failure is logged and gives null. A null reply returns null without logging.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciacionesValores;

import org.json.JSONArray;

public class syDiferenciaciones {

    /**
     * Example: terminal "T1" requests cCommon.URL + "diferenciaciones/getlist/T1".
     */
    public static Object getDiferenciaciones() {

        Gson gson = null;

        String getURL = cCommon.URL + "diferenciaciones/getlist/" + gsConfigData.GetTerminal();
        String ds = null;
        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();

            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            sdDiferenciaciones[] theDiferenciaciones = null;

            if(!isArray){
                theDiferenciaciones = new sdDiferenciaciones[0];
            }else {

                // The body must be a JSON array; JSONArray throws on anything else, which is
                // logged under "Sincronizacion.Diferenciaciones" and leaves the result null.
                if (!("IOERROR".equals(ds))) {
                try {
                    JSONArray dif = new JSONArray(ds);
                    theDiferenciaciones = gson.fromJson(dif.toString(), sdDiferenciaciones[].class);
                } catch (Exception e) {
                    pMessage.AddErrorLog("Sincronizacion.Diferenciaciones", e.getMessage(), e.getCause());
                    e.printStackTrace();
                }
                } else
                return "IOERROR";
            }

            return theDiferenciaciones;
        }
        return null;
    }

    /**
     * Fetches the values list separately from the differentiations themselves; the two calls share
     * no state, so either can be made alone.
     */
    public static Object getDiferenciacionesValores() {

        Gson gson = null;


        String getURL = cCommon.URL + "diferenciaciones/getvalueslist/" + gsConfigData.GetTerminal();
        String ds = null;
        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();

            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            sdDiferenciacionesValores[] theValores = null;
            if(!isArray){
                theValores = new sdDiferenciacionesValores[0];
            }else {

                // A parse failure here is logged under "Sincronizacion.DiferenciacionesValores"
                // and leaves theValores null.
                if (!("IOERROR".equals(ds))) {
                try {
                    JSONArray val = new JSONArray(ds);
                    theValores = gson.fromJson(val.toString(), sdDiferenciacionesValores[].class);
                } catch (Exception e) {
                    pMessage.AddErrorLog("Sincronizacion.DiferenciacionesValores", e.getMessage(), e.getCause());
                    e.printStackTrace();
                }
                } else
                return "IOERROR";
            }
            return theValores;
        }
        return null;
    }

}
