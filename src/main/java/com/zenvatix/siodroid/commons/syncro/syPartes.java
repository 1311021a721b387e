package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a parte (work order) or a receipt on the server's printer. As with tickets, the print
 * language of this caja is set on the server first (tickets/ticketlanguage), then the data is
 * posted with the caja that names it.
 */
public class syPartes {

    /** True when the server printed the parte. */
    public static Boolean printParte(ParteData Parte) {
        Gson gson = new GsonBuilder().create();
        return print("partes/printparte", gson.toJson(Parte, ParteData.class));
    }

    /** True when the server printed the receipt. */
    public static Boolean printRecibo(TicketData Recibo) {
        Gson gson = new GsonBuilder().create();
        return print("partes/printrecibo", gson.toJson(Recibo, TicketData.class));
    }

    private static Boolean print(String URN, String data) {

        JSONObject holder = new JSONObject();
        try {
            holder.put("Caja", cCore.getComputedCaja());
            holder.put("Data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());

        String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Caja", "Data"});

        return result != null && result.toUpperCase().equals("\"OK\"\n");
    }
}
