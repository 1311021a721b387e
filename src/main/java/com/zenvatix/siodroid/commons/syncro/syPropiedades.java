package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdPropiedadesValores;

import org.json.JSONArray;

public class syPropiedades {

    /**
     * Returns sdPropiedades[] (the article properties), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getPropiedades() {
        String url = cCommon.URL + "propiedades/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdPropiedades[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdPropiedades[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.propiedades/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdPropiedades[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.propiedades/getlist/", "Valor null");
        }

        return result;
    }

    /**
     * Returns sdPropiedadesValores[] (the values of every property), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getPropiedadesValores() {
        String url = cCommon.URL + "propiedades/getvalueslist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdPropiedadesValores[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdPropiedadesValores[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.propiedades/getvalueslist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdPropiedadesValores[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.propiedades/getvalueslist/", "Valor null");
        }

        return result;
    }
}
