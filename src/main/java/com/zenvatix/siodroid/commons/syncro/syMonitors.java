/*
 * Fetches the monitors configured for the current terminal and maps them to sdMonitor objects. The
 * Object result is an sdMonitor[] (empty for a body rejected by the isNotNullAndEmpty check), the
 * string "IOERROR", or null. A null body and a parse failure are both written to the error log
 * under the monitors/getlist tag.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdMonitor;

import org.json.JSONArray;

public class syMonitors {

    public syMonitors() {
        super();
    }

    public static Object getMonitors() {
        String response;
        String url = cCommon.URL + "monitors/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdMonitor[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    // Parsing through JSONArray first sends any non-array body to the catch, where
                    // it is logged and result stays null.
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), sdMonitor[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.monitors/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                // An empty array, not null, signals that the terminal has no monitors, as opposed
                // to a failed fetch.
                result = new sdMonitor[]{};
            }
        }else{
            pMessage.AddErrorLog("Sincronizacion.monitors/getlist/", "Valor null");
        }

        return result;
    }

}
