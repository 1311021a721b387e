/*
 * Fetches pack data for the current terminal in two independent calls. getPacks returns the pack
 * definitions as sdPacks[]. getPacksValores returns their values as sdPacksValores[]. Each returns
 * Object, which is the array, an empty array, null, or the string "IOERROR", so callers must check
 * the type before casting. Any pairing of packs with their values has to be done by the caller
 * once both calls have succeeded.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPacks;
import com.zenvatix.siodroid.commons.persistence.sdPacksValores;

import org.json.JSONArray;

public class syPacks {

    /**
     * A null body returns null without logging. A body rejected by isNotNullAndEmpty gives an
     * empty array, and a parse error is logged and gives null.
     */
    public static Object getPacks() {
        String url = cCommon.URL + "packs/getlist/" + gsConfigData.GetTerminal() ;
        String data = RestClient.doGet(url);

        sdPacks[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)) {

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }
                try{
                    // JSONArray validates that the body is a top-level array before Gson maps its
                    // elements to sdPacks.
                    JSONArray arrJson = new JSONArray(data);
                    result = gson.fromJson(arrJson.toString(), sdPacks[].class);

                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.packs/getlist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else{
                result = new sdPacks[]{};
            }

        }

        return result;

    }

    /**
     * Same contract as getPacks for the values endpoint. The path starts with a slash after
     * cCommon.URL, unlike most URLs here.
     */
    public static Object getPacksValores(){
        String url = cCommon.URL + "/packs/getvalueslist/" + gsConfigData.GetTerminal();
        String data = RestClient.doGet(url);

        sdPacksValores[] result = null;

        if (data!=null){

            data = cCommon.ClearJSONString(data);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(data)){

                if ("IOERROR".equals(data)){
                    result = null;
                    return "IOERROR";
                }

                try{
                    JSONArray arrJson = new JSONArray(data);
                    // A non-array body or elements that do not fit sdPacksValores end in the
                    // catch, which logs under the packs/getvalueslist tag and leaves result null.
                    result = gson.fromJson(arrJson.toString(), sdPacksValores[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    pMessage.AddErrorLog("Sincronizacion.packs/getvalueslist/", e.getMessage(), e.getCause());
                    result = null;
                }
            }else
                result = new sdPacksValores[]{};
        }

        return result;
    }

}
