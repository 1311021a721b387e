/*
 * Fetches the fee list for the current terminal and maps it to sdFee objects. The result is
 * returned as Object. It is an sdFee[] (empty when the cleaned body fails the isNotNullAndEmpty
 * check), the string "IOERROR", or null when the body is null or will not parse. Both null cases
 * are written to the error log.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdFee;

import org.json.JSONArray;

public class syFees {

    public syFees() {
        super();
    }

    public static Object getFees() {
        String response;
        String url = cCommon.URL + "fees/getlist/" + gsConfigData.GetTerminal();

        response = RestClient.doGet(url);

        sdFee[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    result = null;
                    return "IOERROR";
                }

                try {
                    // Parsing through JSONArray first means only a top-level JSON array reaches
                    // Gson; anything else throws and is logged under the endpoint name.
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), sdFee[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.fees/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdFee[]{};
            }
        }else{
            // A null body from RestClient is logged here and leaves result null, so the caller
            // sees the same value as for a parse error.
            pMessage.AddErrorLog("Sincronizacion.fees/getlist/", "Valor null");
        }
        return result;
    }

}
