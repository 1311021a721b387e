package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPuesto;
import com.zenvatix.siodroid.commons.persistence.sdZona;

import org.json.JSONArray;

/**
 * Zones and seats (tables) from the server.
 */
public class syPuestos {

    /**
     * Returns sdZona[] (the zones of the sales map), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getZonas() {
        String url = cCommon.URL + "zonas/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdZona[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdZona[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.zonas/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdZona[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.zonas/getlist/", "Valor null");
        }

        return result;
    }

    /**
     * Returns sdPuesto[] (the seats/tables of every zone), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getPuestos() {
        String url = cCommon.URL + "puestos/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdPuesto[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdPuesto[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.puestos/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdPuesto[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.puestos/getlist/", "Valor null");
        }

        return result;
    }
}
