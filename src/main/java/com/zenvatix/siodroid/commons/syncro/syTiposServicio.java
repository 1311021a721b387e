package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTiposServicio;

import org.json.JSONArray;

public class syTiposServicio {

    /**
     * Returns sdTiposServicio[] (the service types), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getTiposServicio() {
        String url = cCommon.URL + "tiposservicio/getlist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdTiposServicio[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdTiposServicio[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.tiposservicio/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdTiposServicio[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.tiposservicio/getlist/", "Valor null");
        }

        return result;
    }

    /**
     * Returns the image of service type Codigo as decoded bytes, "IOERROR" when the server cannot
     * be reached, or null when there is none or it is not valid Base64.
     */
    public static Object getTiposServicioImage(String Codigo) {
        String url = cCommon.URL + "tiposservicio/getimagenhires/" + gsConfigData.GetTerminal() + "/" + Codigo;

        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        byte[] result = null;

        if (pBasics.isNotNullAndEmpty(data)) {
            if ("IOERROR".equals(data)) {
                return "IOERROR";
            }
            try {
                result = Base64.decode(data, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                result = null;
                pMessage.AddErrorLog("Sincronizacion.tiposservicio/getimagenhires/", e.getMessage(), e.getCause());
            }
        }

        return result;
    }
}
