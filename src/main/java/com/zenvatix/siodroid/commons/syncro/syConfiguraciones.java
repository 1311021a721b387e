/*
 * Downloads the configuration rows for this terminal from configuracion/getlist/<terminal> and
 * turns them into an sdConfiguracion[]. The result is an empty array for an empty body, the string
 * "IOERROR" when the server sends exactly that, and null either when the reply is null or when
 * parsing fails. Both failure cases are recorded through pMessage.AddErrorLog.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdConfiguracion;

import org.json.JSONArray;

public class syConfiguraciones {

    public static Object getConfiguraciones() {

        Gson gson = null;

        String getURL = cCommon.URL + "configuracion/getlist/" + gsConfigData.GetTerminal();
        String ds = null;
        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();
            sdConfiguracion[] theConfiguraciones = null;

            // Only non-emptiness is tested here; whether the body is an array is checked by the
            // JSONArray parse below.
            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            if(!isArray){
                theConfiguraciones = new sdConfiguracion[0];
            }else {

                if (!("IOERROR".equals(ds))) {
                    try {
                        // JSONArray rejects non-array text before Gson runs; the array is then
                        // re-serialized for Gson.
                        JSONArray Conf = new JSONArray(ds);
                        theConfiguraciones = gson.fromJson(Conf.toString(), sdConfiguracion[].class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pMessage.AddErrorLog("Sincronizacion.configuracion/getlist/", e.getMessage(), e.getCause());
                    }
                } else
                    return "IOERROR";
            }
            return theConfiguraciones;
        }else{
            pMessage.AddErrorLog("Sincronizacion.configuracion/getlist/", "Valor null");
        }

        return null;
    }
}
