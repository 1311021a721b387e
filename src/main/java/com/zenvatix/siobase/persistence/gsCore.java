/*
 * Holds static application-wide state: a flag, a gsPuestos instance set up by InitializePuestos,
 * twelve device-model slots, and a single host-supplied listener that provides localized strings
 * and drawables by key.
 */
package com.zenvatix.siobase.persistence;

import android.graphics.drawable.Drawable;

@SuppressWarnings("unused")
public class gsCore {

    public static Boolean IVAINCLUIDO = true;

    public static gsPuestos Puestos;
    public static gsDeviceModels DeviceModels_PRINTER;
    public static gsDeviceModels DeviceModels_SCALE;
    public static gsDeviceModels DeviceModels_MONITOR;
    public static gsDeviceModels DeviceModels_VFD;
    public static gsDeviceModels DeviceModels_SCANNER;
    public static gsDeviceModels DeviceModels_CASHDRAWER;
    public static gsDeviceModels DeviceModels_VMACHINE;
    public static gsDeviceModels DeviceModels_TEF;
    public static gsDeviceModels DeviceModels_PROXIMITY;
    public static gsDeviceModels DeviceModels_NANO;
    public static gsDeviceModels DeviceModels_WAND;
    public static gsDeviceModels DeviceModels_ELECTRONIC_DRAWER;

    public static void InitializeDevices() {
    }

    public static void InitializePuestos() {
        Puestos = new gsPuestos();
    }

    /**
     * Only one listener is held, so each set replaces the previous one; setting null brings back
     * the fallbacks below.
     */
    public static OnMasterResourceCall onMasterResourceCall = null;

    public static void setOnMasterResourceCall(OnMasterResourceCall listener) {
        onMasterResourceCall = listener;
    }

    public static String getMasterLanguageString(String key) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetLanguageString(key);
        } else {
            // Without a listener, string lookups return the fixed text "ZZZZ" rather than null,
            // while drawable lookups return null.
            return "ZZZZ";
        }
    }

    public static Drawable getMasterDrawable(String key) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetDrawable(key);
        } else {
            return null;
        }
    }


    public interface OnMasterResourceCall {
        String onGetLanguageString(String key);

        Drawable onGetDrawable(String image);
    }


}
