/*
 * Fetches the tax list for the current terminal and maps it to sdImpuesto objects. The Object
 * result is an sdImpuesto[], an empty array for a body rejected by isNotNullAndEmpty, the string
 * "IOERROR", or null. Only parse failures are logged; a null body returns null silently.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdImpuesto;

import org.json.JSONArray;

public class syImpuestos {

    public syImpuestos() {
        super();
    }

    public static Object getImpuestos() {

        String response;
        String url = cCommon.URL + "impuestos/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdImpuesto[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    // A body that is not a JSON array throws here; the catch logs it and leaves
                    // result null.
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), sdImpuesto[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.impuestos/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                // An empty array rather than null keeps "no taxes configured" distinct from a
                // failed fetch.
                result = new sdImpuesto[]{};
            }

        }

        return result;
    }

}
