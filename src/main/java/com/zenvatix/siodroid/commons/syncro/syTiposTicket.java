package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTiposTicket;

import org.json.JSONArray;

public class syTiposTicket {

    /**
     * Returns sdTiposTicket[] (the ticket types), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getTiposTicket() {
        String url = cCommon.URL + "tiposticket/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdTiposTicket[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdTiposTicket[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.tiposticket/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdTiposTicket[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.tiposticket/getlist/", "Valor null");
        }

        return result;
    }
}
