package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;

import org.json.JSONArray;

public class syPermisosUsuarios {

    /**
     * Returns sdPermisoUsuario[] (the permissions of user Usuario), an empty array for an empty reply,
     * the String "IOERROR" when the server cannot be reached, or null after a null reply or a
     * reply that is not a JSON array.
     */
    public static Object getPermisosUsuario(String Usuario) {
        String url = cCommon.URL + "usuarios/getpermisos/" + gsConfigData.GetTerminal() + "/" + Usuario;
        String data = RestClient.doGet(url);

        sdPermisoUsuario[] result = null;

        if (data != null) {

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {
                if ("IOERROR".equals(data)) {
                    return "IOERROR";
                }
                try {
                    JSONArray arr = new JSONArray(data);
                    result = gson.fromJson(arr.toString(), sdPermisoUsuario[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.usuarios/getpermisos/", e.getMessage(), e.getCause());
                    result = null;
                }
            } else {
                result = new sdPermisoUsuario[]{};
            }
        } else {
            pMessage.AddErrorLog("Sincronizacion.usuarios/getpermisos/", "Valor null");
        }

        return result;
    }
}
