/*
 * Relays second-display messages from anywhere in the app to one registered iSecondDisplayLink.
 * Each static Send method passes its arguments on unchanged, and calls are dropped while no link
 * is registered.
 */
package com.zenvatix.siobase.common;

public class pSecondDisplay {

    public static boolean IS_SECOND_DISPLAY_PRESENT = false ;
    public interface iSecondDisplayLink {
        void onSendRequest(String meessage, String total, String status);
        void onSendRequest(String avatar, String message, String total, String status, String extended);
        void onSendClear(String status);
    }

    /**
     * Holds one link at a time: setSecondDisplayLink replaces the previous link, and passing null
     * disconnects it.
     */
    private static iSecondDisplayLink mSecondDisplayLink ;

    public static void setSecondDisplayLink(iSecondDisplayLink link) {
        mSecondDisplayLink = link;
    }

    public static void SendRequest(String meessage, String total, String status) {
        if (mSecondDisplayLink != null) {
            mSecondDisplayLink.onSendRequest(meessage, total, status);
        }
    }

    /**
     * This extended form adds the avatar and extended strings and goes to the matching
     * five-argument callback.
     */
    public static void SendRequest(String avatar, String message, String total, String status, String extended) {
        if (mSecondDisplayLink != null) {
            mSecondDisplayLink.onSendRequest(avatar, message, total, status, extended);
        }
    }

    public static void SendClear(String status) {
        if (mSecondDisplayLink != null) {
            mSecondDisplayLink.onSendClear(status);
        }
    }

}
