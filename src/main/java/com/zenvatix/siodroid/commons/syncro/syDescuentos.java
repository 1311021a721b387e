/*
 * Downloads the discounts for this terminal from descuentos/getlist/<terminal> as an
 * sdDescuento[]. The result is an empty array for an empty body, the string "IOERROR" for that
 * exact body, and null for a null reply or a parse failure. Both failures are logged through
 * pMessage.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDescuento;

import org.json.JSONArray;

public class syDescuentos {

    public static Object getDescuentos() {

        Gson gson = null;


        String getURL = cCommon.URL + "descuentos/getlist/" + gsConfigData.GetTerminal();
        String ds = null;
        ds = RestClient.doGet(getURL);

        if (ds != null) {

            ds =  cCommon.ClearJSONString(ds);

            gson = new GsonBuilder()
                    .create();
            sdDescuento[] theDto = null;

            // Only non-emptiness is tested; non-array text is caught by the JSONArray parse and
            // logged.
            boolean isArray = pBasics.isNotNullAndEmpty(ds);
            if(!isArray){
                theDto = new sdDescuento[0];
            }else {
                if (!("IOERROR".equals(ds))) {
                    try {
                        JSONArray Dto = new JSONArray(ds);
                        // On a parse failure theDto stays null, so the method returns null after
                        // logging.
                        theDto = gson.fromJson(Dto.toString(), sdDescuento[].class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pMessage.AddErrorLog("Sincronizacion.descuentos/getlist/", e.getMessage(), e.getCause());
                    }

                } else
                    return "IOERROR";
            }
            return theDto;
        }else{
            pMessage.AddErrorLog("Sincronizacion.descuentos/getlist/", "Valor null");
        }

        return null;
    }
}
