/*
 * Holds process-wide static settings: user and training flag, caja, tariff, printer language,
 * currency and number formats, connection and license kinds, and the running fiscal engine. The
 * Initialize methods fill these fields, mostly from the "CAJA" section read through gsConfigData.
 * The DecimalFormat fields stay null until InitializeCore runs. FillDatabases registers the named
 * connections, such as "main" and "training", that other classes select by id. Language strings
 * and drawables come from a callback set through setOnMasterResourceCall, with fixed fallbacks
 * when none is set.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.syncro.cCommon;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class cCore {

    public static String _CodigoUsuario;
    public static Boolean _TrainingUsuario = false;
    private static Boolean ivaIncluido = true;
    public static String CURRENT_TARIFA;
    public static int LanguageIdPrinter = -1;
    public static int LanguageIdRegion = -1;

    /**
     * -1 means unset; the printer language wins when set, else the region one, which may also be
     * -1.
     */
    public static int getComputedPrinterLanguage(){
        if (LanguageIdPrinter!=-1) return LanguageIdPrinter;
        return LanguageIdRegion;
    }
    public static String getComputedCaja(){
        return getComputedCaja(false);
    }
    /**
     * The stored value is returned unchanged even when empty. Passing true skips the error toast.
     * The toast is posted to the main looper, so any thread may call this, and only when
     * psCommon.contextMain is set.
     */
    public static String getComputedCaja(boolean _null){
        String caja = gsConfigData.GetConfig("CAJA","CAJA");

        if (!_null && !pBasics.isNotNullAndEmpty(caja)){
            if (psCommon.contextMain!=null) {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        gsSioToast.ShowErrorLongToast(psCommon.getMasterLanguageString("ERROR_LEER_CAJA"));
                    }
                });
            }
        }

        return caja;
    }

    /**
     * Accepts only integer text from 1 to 99: "05" passes as 5, while "0", "100" and "abc" fail,
     * the parse error being caught.
     */
    public static boolean isValidCaja(String caja){

        if (!pBasics.isNotNullAndEmpty(caja)) return false;

        try{
            int _caja = Integer.valueOf(caja);
            if (_caja<1 || _caja >99) return false;
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public static int _Version = 1;
    public static boolean isDemo = false;

    /**
     * Defaults that InitializeCore overwrites.
     */
    public static int currencyDecimals=2;
    public static String currencyFormat = "";
    public static String currencySymbol = "";
    public static boolean currencyDerecha = true;

    public enum ConnectionKindEnum{
        local,
        sioges,
        siodroid
    }
    public enum LicenseKindEnum{
        pad,
        menu,
        kiosk
    }

    ;
    /**
     * Defaults kept until InitializeTickets and InitializeLicenseKind find a recognised setting.
     */
    public static ConnectionKindEnum ConnectionKind = ConnectionKindEnum.local;
    public static LicenseKindEnum LicenseKind = LicenseKindEnum.pad;

    public static String CURRENT_TICKET_CAJA;
    public static Integer CURRENT_TICKET_NUMERO;

    /**
     * All null until InitializeCore builds them.
     */
    public static DecimalFormat dFormat;
    public static DecimalFormat uFormat;
    public static DecimalFormat unidadesFormat;
    public static DecimalFormat percentFormat;
    public static DecimalFormat percentFormat0dec;
    public static DecimalFormat percentFormat3dec;
    public static DecimalFormat percentFormat4dec;
    public static DecimalFormat nFormat;

    public static Context context;

    public static void InitializeCore(String currencyFormat, int currencyDecimals, String currencySymbol, boolean currencyDerecha) {

        // All share psCommon.siodroidDecimalFormatSymbols. dFormat pads to six digits, so 42
        // becomes "000042". uFormat always shows three decimals, so 1.5 becomes "1.500".
        // unidadesFormat "#" rounds to a whole number with DecimalFormat's default half-even mode,
        // so 2.5 becomes "2".
        cCore.dFormat = new DecimalFormat("000000", psCommon.siodroidDecimalFormatSymbols);
        cCore.uFormat = new DecimalFormat("0.000", psCommon.siodroidDecimalFormatSymbols);
        cCore.unidadesFormat = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
        cCore.percentFormat = new DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols);
        cCore.percentFormat0dec = new DecimalFormat("##0", psCommon.siodroidDecimalFormatSymbols);
        cCore.percentFormat3dec = new DecimalFormat("##0.000", psCommon.siodroidDecimalFormatSymbols);
        cCore.percentFormat4dec = new DecimalFormat("##0.0000", psCommon.siodroidDecimalFormatSymbols);
        // Only nFormat uses the caller's currency pattern; the other formats are fixed.
        cCore.nFormat = new DecimalFormat(currencyFormat, psCommon.siodroidDecimalFormatSymbols);

        cCore.currencyDecimals = currencyDecimals;
        cCore.currencyFormat = currencyFormat;
        cCore.currencySymbol = currencySymbol;
        cCore.currencyDerecha = currencyDerecha;
    }
    public static void InitializeLicenseKind(){
        if (psCommon.currentPragma.ISKIOSK) cCore.LicenseKind = cCore.LicenseKindEnum.kiosk;

        String tipoLic = gsConfigData.GetConfig("CAJA","TIPOLICENCIA");
        if (pBasics.isEquals("P",tipoLic)) cCore.LicenseKind = cCore.LicenseKindEnum.pad;
        if (pBasics.isEquals("M",tipoLic)) cCore.LicenseKind = cCore.LicenseKindEnum.menu;

    }
    public static void InitializeTickets() {

        // Values other than "1", "2" or "3" leave ConnectionKind and the sync URL unchanged; the
        // ticket and document connections are created in every case.
        String Kind = gsConfigData.GetConfig("CAJA","TIPOINSTALACION");
        if (pBasics.isEquals("1",Kind)) cCore.ConnectionKind= ConnectionKindEnum.local;
        if (pBasics.isEquals("2",Kind)) {
            cCore.ConnectionKind= ConnectionKindEnum.sioges;
            cCommon.URL = gsConfigData.GetConfig("CAJA","SERVIDORSIOGES");
            cCommon.SyncKind = cCommon.SyncKindEnum.SIOGES;
        }
        if (pBasics.isEquals("3",Kind)) {
            cCore.ConnectionKind= ConnectionKindEnum.siodroid;
            cCommon.URL = gsConfigData.GetConfig("CAJA","SERVIDORSIODROID");
            cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
        }

        cTicket.CreateDatabaseConnections();
        cDocumento.CreateDatabaseConnections();
    }
    public static void setIvaIncluido(Boolean value){
        ivaIncluido = value;
    }
    public static Boolean getIvaIncluido(){
        return ivaIncluido;
    }

    /**
     * False only for 9, 11, 15 and 17; every other id is true.
     */
    public static boolean isLatin(int i) {
        switch (i){
            case 9:
            case 11:
            case 15:
            case 17:
                return false;
        }
        return true;
    }

    public static double pow(double a, double b)
    {
        return Math.pow(a, b);
    }
    /**
     * decimal is a multiplier, such as 100 for two places, not a digit count. The offset drops
     * tenfold as the multiplier grows. With 2.345f and 100, hack is 0.005: 234.5 plus 0.005 rounds
     * to 235, and 235 / 100f gives 2.35f.
     */
    public static Float round(Float valor, double decimal){

        // Small offset added before rounding, scaled to the multiplier
        double hack=0.05d;
        if (decimal >10.01) hack=0.005d;
        if (decimal >100.01) hack=0.0005d;
        if (decimal >1000.01) hack=0.00005d;
        if (decimal >10000.01) hack=0.000005d;

        float pow = (float) decimal;

        return Math.round(valor * pow + hack) / pow;
    }

    /**
     * Returns whatever RunModal gives; ShowMessageNoModal builds the message the same way but
     * calls RunNoModal.
     */
    static public Boolean ShowMessage(pEnum.MensajeKind _Kind, String _Message, StackTraceElement[] _StackTrace, Context context){
        gsAbstractMessage message = new gsAbstractMessage(context);
        message.setKind(_Kind);
        message.setMessage(_Message);
        message.setStackTrace(_StackTrace);
        return message.RunModal();
    }
    static public Boolean ShowMessageNoModal(pEnum.MensajeKind _Kind, String _Message, StackTraceElement[] _StackTrace, Context context){
        gsAbstractMessage message = new gsAbstractMessage(context);
        message.setKind(_Kind);
        message.setMessage(_Message);
        message.setStackTrace(_StackTrace);
        return message.RunNoModal();
    }

    /**
     * Lets the host app supply localized strings and images to this shared code.
     */
    public interface OnMasterResourceCall
    {
        String onGetLanguageString(String resourceName);
        String onGetLanguageString(String resourceName, int language);
        Drawable onGetDrawable(String name);
    }

    public static OnMasterResourceCall onMasterResourceCall=null;
    public static void setOnMasterResourceCall(OnMasterResourceCall _onMasterResourceCall)
    {
        onMasterResourceCall=_onMasterResourceCall;
    }
    /**
     * Without a registered callback, the fixed text "ZZZZ" is returned instead of null.
     */
    public static String getMasterLanguageString(String resourceName)
    {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetLanguageString(resourceName);


        return("ZZZZ");
    }
    public static String getMasterLanguageString(String resourceName, int language)
    {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetLanguageString(resourceName, language);


        return("ZZZZ");
    }

    /**
     * Returns null when no callback is registered.
     */
    public static Drawable getMasterDrawable(String name){
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetDrawable(name);

        return(null);
    }
    public static void FillDatabases(Context context, ArrayList<gsGenericDataConnection> dataConnections) {

        // If the list already exists, it is cleared and the dataConnections argument is not used;
        // otherwise it is created from the argument, or by default when the argument is null.
        if (gsGenericDataConnections.DataConnections!=null) {
            gsGenericDataConnections.DataConnections.clear();
        } else
        {
            if (dataConnections==null)
                gsGenericDataConnections.InitializeConnections();
            else
                gsGenericDataConnections.InitializeConnections(dataConnections);
        }

        // "main" and "local" point at the same file, and "internal" gets an empty file name.
        gsGenericDataConnections.AddConnection("main", "sg_v2.sqlite");
        gsGenericDataConnections.AddConnection("local", "sg_v2.sqlite");
        gsGenericDataConnections.AddConnection("language", "language.sqlite");
        gsGenericDataConnections.AddConnection("catalog", "catalog.sqlite");
        gsGenericDataConnections.AddConnection("training", "sg_tra.sqlite");
        gsGenericDataConnections.AddConnection("glo", "global.sqlite");
        gsGenericDataConnections.AddConnection("dev", "devices.sqlite");
        gsGenericDataConnections.AddConnection("licenses", "licenses.sqlite");
        gsGenericDataConnections.AddConnection("reg", "regions.sqlite");
        gsGenericDataConnections.AddConnection("internal", "");
        gsGenericDataConnections.AddConnection("log", "tr_log.sqlite");

    }

    ;

    /**
     * fiscalEngineRunning starts as None until some other code assigns an engine.
     */
    public enum FISCAL_ENGINES{None, VMAX, HKA, Belgium, Peru, PeruNoElectronica, Germany, Honduras, BematechPanama, Colombia};

    // fiscal engines
    public static FISCAL_ENGINES fiscalEngineRunning = FISCAL_ENGINES.None;

    public cCore() {
    }
}
