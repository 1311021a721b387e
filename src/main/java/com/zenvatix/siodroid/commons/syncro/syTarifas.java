package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTarifa;
import com.zenvatix.siodroid.commons.persistence.sdTarifaArticulos;

import org.json.JSONArray;

/**
 * Price lists and their article prices from the server.
 */
public class syTarifas {

    /**
     * Returns sdTarifa[] (the price lists), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getTarifas() {
        String url = cCommon.URL + "tarifas/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdTarifa[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdTarifa[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.tarifas/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdTarifa[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.tarifas/getlist/", "Valor null");
        }

        return result;
    }

    /**
     * One page (100 rows; page 0 first) of the article prices of price list Tarifa.
     * Returns sdTarifaArticulos[] (the page), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getTarifasArticulos(String Tarifa, int Pagina) {
        String url = cCommon.URL + "tarifas/getarticuloslist/" + gsConfigData.GetTerminal() + "/" + Tarifa + "/" + String.valueOf(Pagina);
        String data = RestClient.doGet(url);

        sdTarifaArticulos[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdTarifaArticulos[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.tarifas/getarticuloslist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdTarifaArticulos[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.tarifas/getarticuloslist/", "Valor null");
        }

        return result;
    }
}
