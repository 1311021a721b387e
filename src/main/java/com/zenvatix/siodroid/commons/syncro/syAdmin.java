/*
 * Static helpers that ask the sync server for version information with GET calls through
 * RestClient and return the cleaned body as a String.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siobase.syncro.RestClient;

public class syAdmin {

    public static String BBDDServerVersion = null;

    public interface RequestCallback {
        void onResponseReceived(String response);
        void onError(Throwable throwable);
    }

    /**
     * A null response becomes the literal "Error", so callers must compare against that text
     * rather than test for null.
     */
    public static String getJsonServerVersion(){

        String Result = null;

        Result = RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "jsonversion");

        if(Result != null) {
            Result = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            Result = "Error";
        }

        return Result;

    }

    public static String jsonServerVersion = null;

    public static String getIsJsonServer(String url){

        String Result = null;

        Result = RestClient.doGet(url + "json");

        if(Result != null) {
            Result = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);
        } else {
            Result = "Error";
        }

        return Result;

    }

    /**
     * Unlike the two methods above, no "Error" substitution is made here; the response, null or
     * not, goes straight to ClearJSONString.
     */
    public static String getMainBBDDVersion(){

        String Result = null;

        Result =  com.zenvatix.siobase.syncro.RestClient.doGet(com.zenvatix.siobase.syncro.cCommon.URL + "jsonVersion.asmx/getMainBBDDVersion");
        Result = com.zenvatix.siobase.syncro.cCommon.ClearJSONString(Result);

        return Result;

    }
}
