/*
 * Holds process-wide static state shared across the app: Android contexts, device and mode flags,
 * currency settings with the number formatters built from them, and several hook interfaces. Host
 * code registers an implementation for each hook through its setter, and the matching static
 * wrapper then delegates to it. With no hook registered, each wrapper returns a fixed fallback or
 * does nothing. Nothing here assigns context, currentPragma or siodroidDecimalFormatSymbols, so
 * they must be set before the methods that read them run.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnolix.tetra.libprinter.IngenicoPrintManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class psCommon {
    public static Context contextMain;
    public static Context contextSecondDisplay;
    /**
     * getLanguageString and every pUnits conversion get their resources through this context, so
     * it must be set before any of them run.
     */
    public static Context context;
    /**
     * Unlike the other members this is an instance field, so GetVersion needs a psCommon object to
     * read it.
     */
    private String version = "0.9";

    public String GetVersion() {
        return this.version ;
    }

    public static boolean DATABASE_BINDED = false ;
    public static boolean IS_CHD_PRINTER_CUTTER = false ;
    public static boolean IS_CHD_PRINTER_GRAPHIC = false ;
    public static boolean IS_CHD_VFD_GRAPHIC = false ;

    public static boolean IS_EMULATOR_KIOSK_PORTRAIT = false ;

    public static boolean mTrainingUsuario = false ;
    public static String mCodigoUsuario = "" ;
    public static String mBelgiumFiscalSerialNumber = "" ;
    public static boolean mCaducarInformado = false ;

    public static final int ACTIVITY_PAYMENT_GATEWAY = 8100 ;

    public static String CURRENT_REGION = null;

    public static int CURRENT_LANGUAGE = -1;

    public static boolean isFullScreenEnabled = true;

    public static Locale siodroidLocale;

    public static DecimalFormatSymbols siodroidDecimalFormatSymbols;
    public static DecimalFormat dFormat;
    public static DecimalFormat uFormat;
    public static DecimalFormat nFormat;
    public static DecimalFormat notCurrecyFormat;
    public static DecimalFormat value_0dec;
    public static DecimalFormat value_1dec;
    public static DecimalFormat value_2dec;
    public static DecimalFormat value_3dec;

    public static String currencySymbol = "";
    public static int currencyDecimals = 2;
    public static String currencyFormat = "";
    public static boolean currencyDerecha = true;

    public static String PROPERTIES_PASSWORD = "PROPERTIES_PASSWORD_PLACEHOLDER";
    public static boolean hasUsbPorts = true;
    public static boolean hasBluetooth = true;
    public static boolean isExtendedLog= true;

    /** Maximum window width. */
    public static int MAX_WINDOW_WIDTH = 0;

    /** Maximum window Height. */
    public static int MAX_WINDOW_HEIGHT = 0;

    public static int GLOBAL_MIN_BUTTON_HEIGHT = 45;

    public static boolean isFullScreen = true;

    public static pPragma currentPragma;

    public static IngenicoPrintManager mIngenicoPrintManager;

    public static Typeface tf_Bold;
    public static Typeface tf_Normal;

    public static class PrinterCapabilities {
        public boolean isPaperCutterPresent = false;
        public boolean isGraphicModeSupported = false;
    }

    public static void InitializeConverters(String svalue, int decimales, String simbmoneda, boolean derecha)
    {
        // Every formatter takes its separators from siodroidDecimalFormatSymbols. dFormat
        // zero-pads to six digits, so 42 formats as 000042, and uFormat always shows three
        // decimals, so 1.5 becomes 1.500.
        dFormat = new DecimalFormat("000000", siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0.000", siodroidDecimalFormatSymbols);
        notCurrecyFormat = new DecimalFormat("#,##0.00", siodroidDecimalFormatSymbols);
        value_0dec = new DecimalFormat("#,##0", siodroidDecimalFormatSymbols);
        value_1dec = new DecimalFormat("#,##0.0", siodroidDecimalFormatSymbols);
        // The grouped patterns turn 1234.5 into 1,234.50 with English-style symbols, and the
        // grouping and decimal characters change with the symbols in use.
        value_2dec = new DecimalFormat("#,##0.00", siodroidDecimalFormatSymbols);
        value_3dec = new DecimalFormat("#,##0.000", siodroidDecimalFormatSymbols);

        // nFormat is built straight from the caller's pattern. decimales, simbmoneda and derecha
        // are only stored in the currency fields and are not applied to nFormat here.
        nFormat = new DecimalFormat(svalue, siodroidDecimalFormatSymbols);
        currencyFormat = svalue;
        currencyDecimals = decimales;
        currencySymbol = simbmoneda;
        currencyDerecha = derecha;
    }

    public static String getLanguageString(int stringID) {
        // Uses context, not contextMain or contextSecondDisplay, so strings come from whatever
        // resources that context carries.
        return context.getResources().getString(stringID);
    }

    //region master resource access
    public interface OnMasterResourceCall{
        Drawable onGetDrawable(String drawablename);
        Drawable onGetDrawableTheme(String drawabletheme);
        String onGetLanguageString(String textname, int language);
        String onGetLanguageString(String textname);
        String onGetCurrentRegion();

        int onGetStyleIdByName(String stylename);
    }

    /**
     * A single shared hook: setOnMasterResourceCall replaces any earlier one, and setting null
     * brings back the fallbacks below.
     */
    public static OnMasterResourceCall onMasterResourceCall;

    public static void setOnMasterResourceCall(OnMasterResourceCall onMasterResourceCall) {
        psCommon.onMasterResourceCall = onMasterResourceCall;
    }

    public static String getCurrentRegion() {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetCurrentRegion();
        } else {
            // This fallback region has no entry in pRegionDictionarys, so FindEntry leaves text
            // unchanged for it.
            return "01";
        }
    }


    public static String getMasterLanguageString(String textname, int language) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetLanguageString(textname, language);
        } else {
            // Without a hook, callers get the placeholder ZZZZ instead of an exception, and the
            // same applies to the one-argument overload.
            return "ZZZZ";
        }
    }
    public static String getMasterLanguageString(String textname) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetLanguageString(textname);
        } else {
            return "ZZZZ";
        }
    }


    public static Drawable getMasterDrawable(String drawablename) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetDrawable(drawablename);
        } else {
            // Callers get null here when no hook exists and must handle a missing drawable.
            return null;
        }
    }
    public static Drawable getMasterDrawableTheme(String drawabletheme) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetDrawableTheme(drawabletheme);
        } else {
            return null;
        }
    }

    public static int getMasterStyleIdByName(String stylename) {
        if (onMasterResourceCall != null) {
            return onMasterResourceCall.onGetStyleIdByName(stylename);
        } else {
            // Returns 0 when no hook is registered, which is the value Android uses for no
            // resource ID.
            return 0;
        }
    }

    //endregion

    //region siomonitor

    public interface iSiomonitorCallback{
        void doTest(Context context, String teststep);
        void doSendProductionOrder(Object order);
    }

    /**
     * One callback serves both doTest and doSendProductionOrder. While none is registered, both
     * wrappers return without doing anything.
     */
    private static iSiomonitorCallback mSiomonitorTestCallback;

    public static void setSiomonitorCallback(iSiomonitorCallback mSiomonitorTestCallback) {
        psCommon.mSiomonitorTestCallback = mSiomonitorTestCallback;
    }

    public static void SiomonitorTestCallback(Context context, String teststep) {
        if (mSiomonitorTestCallback != null) {
            mSiomonitorTestCallback.doTest(context, teststep);
        }
    }

    public static void SiomonitorSendProductionOrderCallback(Object porder) {
        if (mSiomonitorTestCallback != null) {
            mSiomonitorTestCallback.doSendProductionOrder(porder);
        }
    }

    //endregion

    public static boolean getApplyForInmersive() {
        // currentPragma is dereferenced without a null check, so it must be assigned first. The
        // three listed kinds and every other kind all return false.
        if (  psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.white_market ||
                psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.white_beta ||
                psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.white_apitest){
            return false;
        }
        return false;
    }

    public static void ApplyForInmersive(View view) {
        if (getApplyForInmersive()) {
            // Starts from the view's current flags and ORs the new ones in, so flags set elsewhere
            // are kept.
            int uiOptions = view.getSystemUiVisibility(); // leer las Opciones

            // aplicar opciones para modo INMERSIVO, ocultar barra de navegacion y status tambien
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // The LAYOUT flags let content extend under the system bars, so the layout does not
            // shift when the bars hide.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            // Sticky immersive mode lets a swipe show the bars briefly and then hides them again
            // without clearing these flags.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            view.setSystemUiVisibility(uiOptions); // aplicar las opciones
        }
    }


    // Requesters ...

    public interface iPaymentGategayIntentResultCallback{
        void onResult(final int requestCode,  final Intent data);
    }

    /**
     * No wrapper in this class invokes this hook. The getter hands it out and returns null until
     * one is set.
     */
    private static iPaymentGategayIntentResultCallback paymentGategayIntentResultCallback;

    public static void setPaymentGategayIntentResultCallback(iPaymentGategayIntentResultCallback mIntentResultCallback) {
        paymentGategayIntentResultCallback = mIntentResultCallback;
    }

    public static iPaymentGategayIntentResultCallback getPaymentGategayIntentResultCallback() {
        return paymentGategayIntentResultCallback;
    }

    // devices

    public interface iDeviceEnabledResultCallback {
        boolean onResult(final String device, final boolean defaultResult);
    }

    private static iDeviceEnabledResultCallback mDeviceEnabledResultCallback;

    public static void setDeviceEnaledResultCallback(iDeviceEnabledResultCallback mDeviceEnabledLink) {
        mDeviceEnabledResultCallback = mDeviceEnabledLink;
    }

    /**
     * The hook receives defaultResult and makes the decision. Without a hook, defaultResult is
     * returned as is, so isDeviceEnabled("x", true) yields true.
     */
    public static boolean isDeviceEnabled(final String device, final boolean defaultResult) {
        if (mDeviceEnabledResultCallback != null) {
            return mDeviceEnabledResultCallback.onResult(device, defaultResult);
        } else {
            return defaultResult;
        }
    }


}
