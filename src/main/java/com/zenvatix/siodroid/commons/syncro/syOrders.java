/*
 * Fetches the orders for the current terminal and maps them to sdOrder objects. The Object result
 * is an sdOrder[], an empty array for a body rejected by isNotNullAndEmpty, the string "IOERROR",
 * or null. Null covers both a null body and a parse error, and each of those is logged.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdOrder;

import org.json.JSONArray;

public class syOrders {

    public syOrders() {
        super();
    }

    public static Object getOrders() {
        String response;
        String url = cCommon.URL + "orders/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdOrder[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)){

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    // JSONArray throws on any body that is not a top-level array, so Gson only
                    // ever receives an array to map into sdOrder[].
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), sdOrder[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.orders/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                // An empty array here means the server returned nothing to list, which is not an
                // error.
                result = new sdOrder[]{};
            }
        }else{
            // A null body is logged and result stays null, the same value a parse failure
            // produces.
            pMessage.AddErrorLog("Sincronizacion.orders/getlist/", "Valor null");
        }

        return result;
    }

}
