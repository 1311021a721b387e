/*
 * Fetches the production groups configured for the current terminal and maps them to
 * sdGrupoProduccion objects. The Object result is an array on success or for an empty body,
 * "IOERROR" when the client reports that marker, or null otherwise. A null body and a parse
 * failure are both logged under the gruposproduccion/getlist tag.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdGrupoProduccion;

import org.json.JSONArray;

public class syGruposProduccion {

    public syGruposProduccion() {
        super();
    }

    public static Object getGruposProduccion() {
        String response;
        String url = cCommon.URL + "gruposproduccion/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdGrupoProduccion[] result = null;

        if (response!=null){
            // Cleaning happens only after the null check, so ClearJSONString is never handed a
            // null here.
            response = cCommon.ClearJSONString(response);
            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), sdGrupoProduccion[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.gruposproduccion/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                // A body rejected by the isNotNullAndEmpty check yields a zero-length array rather
                // than null, so callers can tell "no groups" from a failed fetch.
                result = new sdGrupoProduccion[]{};
            }
        }else{
            pMessage.AddErrorLog("Sincronizacion.gruposproduccion/getlist/", "Valor null");
        }

        return result;
    }

}
