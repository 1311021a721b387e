package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdProveedor;

import org.json.JSONArray;

public class syProveedores {

    /**
     * One page (200 rows; page 0 first) of the suppliers.
     * Returns sdProveedor[] (the page), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getProveedores(int Pagina) {
        String url = cCommon.URL + "proveedores/getlist/" + gsConfigData.GetTerminal() + "/" + String.valueOf(Pagina);
        String data = RestClient.doGet(url);

        sdProveedor[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdProveedor[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.proveedores/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdProveedor[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.proveedores/getlist/", "Valor null");
        }

        return result;
    }
}
