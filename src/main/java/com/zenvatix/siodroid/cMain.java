package com.zenvatix.siodroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cVentaFamiliasAdapter;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.server.Core;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * The application object (manifest android:name) and the state the screens share: the current
 * context, the logged-in user and its training flag, currency formats, typefaces, the running
 * pragma and the tickets handed from one screen to the next.
 */
public class cMain extends Application {

    /** Current context: the application at start, then the activity cCommon.UpdateContext got. */
    public static Context context;
    /** Always the application context (receivers registered for the whole process). */
    public static Context applicationContext;

    // Session
    public static String USUARIO = "";
    public static String USUARIO_NOMBRE = "";
    public static byte[] USUARIO_FOTO = null;
    public static boolean USUARIO_FORCEDADMIN = false;
    public static Boolean TRAINING = false;

    // Licence state, filled by the licence manager and the start sequence
    public static boolean isDemo = true;
    public static boolean isLicensed = false;
    public static cLicenseManager.LicenseKind licenseKind = cLicenseManager.LicenseKind.Unkknown;
    public static Date demoFinish = null;
    public static boolean Enrollment_Active = false;
    public static boolean isFirstExecution = true;

    // Currency and number formats
    public static String currencyFormat = "#,###,##0.00";
    public static String currencyFormatNoSymbol = "#,###,##0.00";
    public static String currencySymbol = "";
    public static int currencyDecimals = 2;
    public static boolean currencyDerecha = true;
    public static DecimalFormat dFormat;
    public static DecimalFormat nFormat;
    public static DecimalFormat nFormatNoSymbol;
    public static DecimalFormat uFormat;
    public static DecimalFormat iFormat;
    public static DecimalFormat hourFormat;
    public static DecimalFormat percentFormat;
    public static DecimalFormat undFormat;
    public static DecimalFormat uodFormat;

    // Typefaces
    public static Typeface tf_Normal;
    public static Typeface tf_Bold;
    public static Typeface tf_b;
    public static Typeface tf_bi;
    public static Typeface tf_ni;
    public static Typeface tf_pasounico;

    /** Brand/flavour profile of this build. */
    public static pPragma currentPragma = createPragma(BuildConfig.FLAVOUR);

    // Tickets handed between screens
    public static sdTicket TICKET_COBRO = null;
    public static sdTicket TICKET_COBRO_DIVIDIR = null;
    public static sdTicket TICKETACTUAL = null;
    public static String LastCobroCaja = "";
    public static Integer LastCobroCodigo = 0;
    public static String TARIFAACTUAL = null;

    // Shared adapters and data sources
    public static cVentaFamiliasAdapter ventaFamiliasAdapter = null;
    public static cListaTicketsAdapter LISTATICKETSADAPTER = null;
    public static gsGenericDataSource dsCategorias = null;
    public static gsGenericDataSource dsImagenes = null;

    // Device model lists (shared with gsCore by cSecuence.InitializeDevices)
    public static gsDeviceModels DeviceModels_PRINTER;
    public static gsDeviceModels DeviceModels_VFD;
    public static gsDeviceModels DeviceModels_CASHDRAWER;
    public static gsDeviceModels DeviceModels_SCANNER;
    public static gsDeviceModels DeviceModels_TEF;
    public static gsDeviceModels DeviceModels_SCALE;
    public static gsDeviceModels DeviceModels_WAND;
    public static gsDeviceModels DeviceModels_NANO;
    public static gsDeviceModels DeviceModels_PROXIMITY;
    public static gsDeviceModels DeviceModels_VMACHINE;
    public static gsDeviceModels DeviceModels_MONITOR;
    public static gsDeviceModels DeviceModels_ELECTRONIC_DRAWER;

    // Misc
    public static int CURRENT_IDIOMA = -1;
    public static int LanguageIdPrinter = -1;
    public static boolean UseThreadsForImages = false;
    public static boolean fastClick = false;
    public static boolean mUSE_MARCAJES = false;

    @Override
    public void onCreate() {
        super.onCreate();

        applicationContext = getApplicationContext();
        context = this;
        psCommon.context = this;
        psCommon.contextMain = this;
        psCommon.contextSecondDisplay = this;
        cComponentsCommon.context = this;
        cCore.context = this;
        // the data layer's shared values (providers may have made them first; cPreferences sets onSDCARD)
        if (gsGenericCommon.gsGenericCommonValues == null)
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = this;
        // the named database connections ("main", "reg", "dev", ...) the start sequence opens
        cSecuence.FillDatabases(this, null);
        psCommon.currentPragma = currentPragma;

        tf_Normal = Typeface.DEFAULT;
        tf_Bold = Typeface.DEFAULT_BOLD;
        tf_b = Typeface.DEFAULT_BOLD;
        tf_bi = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        tf_ni = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        tf_pasounico = Typeface.MONOSPACE;
        psCommon.tf_Normal = tf_Normal;
        psCommon.tf_Bold = tf_Bold;

        CURRENT_IDIOMA = cCommon.GetIdioma();
        psCommon.CURRENT_LANGUAGE = CURRENT_IDIOMA;
        // the help sections every screen's onCreate reads (pIdioma renews them for a new language)
        cSecuence.InitializeHelpSystem();
        // the colour table the screens' text colours are picked from (GetTextColorForSpot)
        pColors.Initialize();

        cCommon.InitializeComponentsResourcesCallback();
        cCommon.InitializeDecimalFormatsWithRegion();
        cCommon.InitializeCommon(currencyFormat, currencyFormatNoSymbol, currencyDecimals, currencySymbol, currencyDerecha);
    }

    /**
     * Profile of the build flavour. BuildConfig.FLAVOUR holds the flavour in capitals
     * (COMMON_DEMO); the short ids of pPragma.getPragmaFromId are accepted too. Kind names
     * carry the flags: *_cli_* is a client terminal, kiosk_* a kiosk, *_beta a beta and
     * common_demo a demo-only build.
     */
    static pPragma createPragma(String flavour) {
        pPragma.pragmaKindEnum kind;
        if (pBasics.isEquals("COMMON_DEMO", flavour)) {
            kind = pPragma.pragmaKindEnum.common_demo;
        } else {
            kind = pPragma.getPragmaFromId(flavour);
        }
        String name = kind.name();
        pPragma pragma = new pPragma(kind, "", false, name.endsWith("_beta"));
        pragma.ISCLI = name.startsWith("cli_") || name.contains("_cli_");
        pragma.ISKIOSK = name.startsWith("kiosk_");
        pragma.ONLYDEMO = (kind == pPragma.pragmaKindEnum.common_demo);
        // the start of the names of the PDFs the program writes (Z, X, shift, Android print)
        pragma.FILE_PREFIX = "siodroid_";
        return pragma;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * No build is licensed by force: this is always false, so the licence, demo and expiry checks
     * of cLicenseManager always run.
     */
    public static boolean isForcedLicensed() {
        return false;
    }

    /**
     * Only asked for a forced licence, which never happens (isForcedLicensed is false), so no
     * number is ever made up: the answer is empty.
     */
    public static String getAutogeneratedLicenseNumber() {
        return "";
    }

    /** True when the Siodroid server service (server.Core) is running in this device. */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning() {
        if (applicationContext == null) return false;
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Core.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Stores the moment of the last good backup (default preferences, key "lastbackup"). */
    public static void saveLastBackupNow() {
        Context ctx = applicationContext != null ? applicationContext : context;
        if (ctx == null) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString("lastbackup", pBasics.getFieldFromDate(new Date()));
        editor.commit();
    }

    /**
     * Starts the app again from its launcher entry: schedules the launch intent a moment later and
     * ends this process, so everything (databases, region, licence) is read anew.
     */
    public void RestartApp(Activity activity) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            launch = new Intent(this, pMenu.class);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 123456, launch,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
        }
        if (activity != null) {
            activity.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
