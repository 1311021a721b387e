/*
 * Forwards display requests and setup storage to one static iIntegratedDisplayLink registered
 * through setIntegratedDisplayLink. Every call is a no-op until a link is set, and GetSetup then
 * returns null. Each new registration replaces the previous link.
 */
package com.zenvatix.siobase.common;

import org.json.JSONObject;

public class pIntegratedDisplay {

    //region Setup de la integración
    //
    //region Métodos abstractos
    //

    public interface iIntegratedDisplayLink {
        void onSendRequest(String COM, String a, String b);
        void onSendRequest(String COM, String a, String b, String a1, String b1);
        void onSendClear(String x);
        void onSaveSetup(JSONObject obj);
        JSONObject onReadSetup();
    }

    //endregion Métodos abstractos

    private static iIntegratedDisplayLink mIntegratedDisplayLink;
    public static void setIntegratedDisplayLink(iIntegratedDisplayLink pIntegratedDisplayLink) {
        pIntegratedDisplay.mIntegratedDisplayLink = pIntegratedDisplayLink;
    }

    public static void SendRequest(String COM, String a, String b){
        if (mIntegratedDisplayLink != null) {
            mIntegratedDisplayLink.onSendRequest(COM,a,b);
        }
    }

    /**
     * The five-argument form passes its two extra values straight to the link's matching overload.
     */
    public static void SendRequest(String COM, String a, String b, String a1, String b1){
        if (mIntegratedDisplayLink != null) {
            mIntegratedDisplayLink.onSendRequest(COM,a,b,a1,b1);
        }

    }

    public static void SendClear(String a){
        if (mIntegratedDisplayLink != null)
            mIntegratedDisplayLink.onSendClear(a);
    }

    public static void SaveSetup(JSONObject obj){

        if (mIntegratedDisplayLink != null)
            mIntegratedDisplayLink.onSaveSetup(obj);

    }

    /**
     * Null means either that no link is registered or that the link itself returned null, so
     * callers cannot tell the two apart.
     */
    public static JSONObject GetSetup(){

        if (mIntegratedDisplayLink != null)
            return mIntegratedDisplayLink.onReadSetup();

        return null;
    }


    //endregion Setup de la integración

}
