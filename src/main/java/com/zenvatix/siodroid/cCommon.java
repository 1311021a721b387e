package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static facade of the siodroid layer: texts in the chosen language, drawables, messages, region
 * and fiscal switches, licence/demo checks, the proximity reader, start-up initialisation, the
 * set-up wizard tests, ticket save notifications and the page enums used to launch screens.
 */
public class cCommon {

    /** Last amount tendered on the payment screen, shown again by the next sale. */
    public static String LAST_VALUE_COBRADO = "";

    //region Languages and texts

    /**
     * Language ids of the app (pIdioma, pKioskIdioma, t0_IdiomasTextos) and their locales. The
     * position in the array is the id.
     */
    private static final Locale[] LANGUAGES = {
            new Locale("es"),                                           // 0
            new Locale("ca"),                                           // 1
            new Locale("gl"),                                           // 2
            new Locale("eu"),                                           // 3
            new Locale("en", "GB"),                                     // 4
            new Locale("fr"),                                           // 5
            new Locale("de"),                                           // 6
            new Locale("it"),                                           // 7
            new Locale("pt"),                                           // 8
            new Locale("zh", "CN"),                                     // 9
            new Locale("nl"),                                           // 10
            new Locale("ru"),                                           // 11
            new Locale("en", "US"),                                     // 12
            new Locale("pt", "BR"),                                     // 13
            new Locale("no"),                                           // 14
            new Locale("iw"),                                           // 15
            new Locale("tr"),                                           // 16
            new Locale(pBasics.ARABIAN_LANGUAGE, pBasics.ARABIAN_COUNTRY), // 17
            new Locale("ja"),                                           // 18
            new Locale("es", "PE"),                                     // 19
            new Locale("en", "AU"),                                     // 20
            new Locale("en"),                                           // 21
            new Locale("da"),                                           // 22
            new Locale("in"),                                           // 23
            new Locale("zh", "TW"),                                     // 24
            new Locale("th", "US"),                                     // 25
    };

    /** English is used for an id outside the table, as pIdioma does. */
    private static Locale getLocaleFromIdioma(int idioma) {
        if (idioma < 0 || idioma >= LANGUAGES.length) return new Locale("en");
        return LANGUAGES[idioma];
    }

    /**
     * Language id matching the device locale: language and country first, then the language
     * alone (the first id of that language), else English (4).
     */
    public static int GetIdiomaFromDevice() {
        Locale device = Locale.getDefault();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (pBasics.isEquals(LANGUAGES[i].getLanguage(), device.getLanguage())
                    && pBasics.isEquals(LANGUAGES[i].getCountry(), device.getCountry()))
                return i;
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (pBasics.isEquals(LANGUAGES[i].getLanguage(), device.getLanguage()))
                return i;
        }
        return 4;
    }

    /** Language chosen in pIdioma (preferences "languagedef", key IDIOMA), else the device's. */
    public static int GetIdioma() {
        Context ctx = getAppContext();
        if (ctx == null) return GetIdiomaFromDevice();
        SharedPreferences settings = ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        if (!settings.contains("IDIOMA")) return GetIdiomaFromDevice();
        return settings.getInt("IDIOMA", GetIdiomaFromDevice());
    }

    /** How many translation languages t0_IdiomasTextos may hold: every language the app has. */
    public static int GetMaxMultilanguages() {
        return LANGUAGES.length;
    }

    /**
     * Translations in several languages belong to full licences; a core licence needs its
     * advanced upgrade.
     */
    public static boolean IsMultilanguageEnabled() {
        if (cLicenseManager.isLicenseCore())
            return cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade);
        return true;
    }

    /** The language the screens show: the one set this session, else the stored one. */
    private static int currentLanguage() {
        if (psCommon.CURRENT_LANGUAGE >= 0) return psCommon.CURRENT_LANGUAGE;
        return GetIdioma();
    }

    private static final HashMap<Integer, Resources> languageResources = new HashMap<>();
    private static Context languageResourcesBase = null;

    /** Resources of the app seen in the given language (cached per language). */
    private static synchronized Resources getResourcesForLanguage(int language) {
        Context base = getAppContext();
        if (base == null) return null;
        if (languageResourcesBase != base) {
            languageResources.clear();
            languageResourcesBase = base;
        }
        Resources res = languageResources.get(language);
        if (res == null) {
            Configuration conf = new Configuration(base.getResources().getConfiguration());
            conf.setLocale(getLocaleFromIdioma(language));
            res = base.createConfigurationContext(conf).getResources();
            languageResources.put(language, res);
        }
        return res;
    }

    /** Text of a string resource in the chosen language; "" when there is no such text. */
    public static String getLanguageString(int resId) {
        return getLanguageString(resId, currentLanguage());
    }

    /** Text of a string resource in the given language (tickets, kiosk rotation). */
    public static String getLanguageString(int resId, int language) {
        Resources res = getResourcesForLanguage(language);
        if (res == null) return "";
        try {
            return res.getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * Text by key in the chosen language. Keys are string resource names (KB_PARK) or the Spanish
     * text itself ("Total: "), which is not a resource name; a key with no text is shown as it is.
     */
    public static String getLanguageString(String key) {
        return getLanguageString(key, currentLanguage());
    }

    public static String getLanguageString(String key, int language) {
        if (!pBasics.isNotNullAndEmpty(key)) return key;
        Context ctx = getAppContext();
        if (ctx == null) return key;
        int id = 0;
        try {
            id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        } catch (Exception e) {
            id = 0;
        }
        if (id == 0) return key;
        String text = getLanguageString(id, language);
        return pBasics.isNotNullAndEmpty(text) ? text : key;
    }

    /** Label "Version" comes before the number except in languages that put it after. */
    public static boolean isVersionBeforeBuild(String language) {
        if (language == null) return true;
        switch (language) {
            case "ja":
            case "zh":
            case "tr":
            case "eu":
                return false;
            default:
                return true;
        }
    }

    //endregion

    //region Context, drawables and messages

    private static Context getAppContext() {
        if (cMain.applicationContext != null) return cMain.applicationContext;
        if (cMain.context != null) return cMain.context;
        return psCommon.context;
    }

    /** Makes ctx (normally the activity on screen) the context every layer works with. */
    public static void UpdateContext(Context ctx) {
        if (ctx == null) return;
        cMain.context = ctx;
        psCommon.context = ctx;
        psCommon.contextMain = ctx;
        cComponentsCommon.context = ctx;
        cCore.context = ctx;
        gsGenericCommon.gsGenericCommonValues.context = ctx;
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        Context ctx = cMain.context != null ? cMain.context : getAppContext();
        return ctx.getResources().getDrawable(resId);
    }

    /** Drawable by resource name, null when the app has none of that name. */
    private static Drawable getDrawableByName(String name) {
        Context ctx = getAppContext();
        if (ctx == null || !pBasics.isNotNullAndEmpty(name)) return null;
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        if (id == 0) return null;
        return getDrawable(id);
    }

    public static byte[] GetDrawableAsByteArray(Drawable drawable) {
        return pBasics.getBytesFromDrawable(drawable);
    }

    public static boolean isNotNullAndEmpty(String value) {
        return pBasics.isNotNullAndEmpty(value);
    }

    public static String getFieldFromDate(Date date) {
        return pBasics.getFieldFromDate(date);
    }

    public static String getStringFromDate(Date date) {
        return pBasics.getStringFromDate(date);
    }

    public static void ShowAbstractMessage(Context context, pEnum.MensajeKind kind, String message, StackTraceElement[] stackTrace) {
        gsAbstractMessage msg = new gsAbstractMessage(context);
        msg.setKind(kind);
        msg.setMessage(message);
        msg.setStackTrace(stackTrace);
        msg.RunNoModal();
    }

    public static void ShowAbstractMessage(Context context, pEnum.MensajeKind kind, String message, String extendedInfo) {
        gsAbstractMessage msg = new gsAbstractMessage(context);
        msg.setKind(kind);
        msg.setMessage(message);
        msg.setExtendedInfo(extendedInfo);
        msg.RunNoModal();
    }

    /** Hides the toast on screen, if any. */
    public static void ClearSIOTOAST() {
        gsSioToast.CancelLastToast();
    }

    /**
     * Lets the lower layers (siobase components, data, persistence, cCore) reach the texts and
     * drawables of the app by name.
     */
    public static void InitializeComponentsResourcesCallback() {
        psCommon.setOnMasterResourceCall(new psCommon.OnMasterResourceCall() {
            public Drawable onGetDrawable(String drawablename) { return getDrawableByName(drawablename); }
            public Drawable onGetDrawableTheme(String drawabletheme) { return getDrawableTheme(drawabletheme); }
            public String onGetLanguageString(String textname, int language) { return getLanguageString(textname, language); }
            public String onGetLanguageString(String textname) { return getLanguageString(textname); }
            public String onGetCurrentRegion() { return GetRegion(); }
            public int onGetStyleIdByName(String stylename) {
                Context ctx = getAppContext();
                return ctx == null ? 0 : ctx.getResources().getIdentifier(stylename, "style", ctx.getPackageName());
            }
        });
        cComponentsCommon.setOnMasterResourceCall(new cComponentsCommon.OnMasterResourceCall() {
            public String onGetLanguageString(String defval, int index) { return getLanguageString(defval, index); }
            public String onGetLanguageString(String defval) { return getLanguageString(defval); }
            public Drawable onGetDrawable(String resid) { return getDrawableByName(resid); }
            public Drawable onGetDrawableTheme(String resid) { return getDrawableTheme(resid); }
            public int onGetDrawableThemeResource(String resid) {
                return cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, resid, "");
            }
            public int onGetLanguage() { return currentLanguage(); }
        });
        gsCore.setOnMasterResourceCall(new gsCore.OnMasterResourceCall() {
            public String onGetLanguageString(String key) { return getLanguageString(key); }
            public Drawable onGetDrawable(String image) { return getDrawableByName(image); }
        });
        gsGenericCommon.setOnMasterResourceCall(new gsGenericCommon.OnMasterResourceCall() {
            public String onGetLanguageString(String pLabel) { return getLanguageString(pLabel); }
            public Drawable onGetDrawable(String pDrawableName) { return getDrawableByName(pDrawableName); }
        });
        cCore.setOnMasterResourceCall(new cCore.OnMasterResourceCall() {
            public String onGetLanguageString(String resourceName) { return getLanguageString(resourceName); }
            public String onGetLanguageString(String resourceName, int language) { return getLanguageString(resourceName, language); }
            public Drawable onGetDrawable(String name) { return getDrawableByName(name); }
        });
    }

    /** Drawable of the running brand (customize/ cInterface), falling back to the plain name. */
    private static Drawable getDrawableTheme(String name) {
        Drawable d = null;
        try {
            d = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, name, "");
        } catch (Exception e) {
            d = null;
        }
        return d != null ? d : getDrawableByName(name);
    }

    //endregion

    //region Version

    public static String GetVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int GetBuild() {
        return BuildConfig.VERSION_CODE;
    }

    /** First start done: pSplash or the configuration screen set CONFIGURED. */
    public static boolean IsConfigured() {
        Context ctx = getAppContext();
        if (ctx == null) return false;
        return ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE).getBoolean("CONFIGURED", false);
    }

    //endregion

    //region Regions and fiscal engines

    // Region codes (CatalogoRegiones.Codigo) as the code names them: aRegiones (ES 1, US 11,
    // DE 22, PE 23), cPrintParser.getIsoRegion (18 Belgium, 19 Panama) and the tax-id words of
    // pRegionDictionarys (25 NIF→RTN Honduras, 6 NIF→NIT Colombia).
    private static final String REGION_SPAIN = "1";
    private static final String REGION_COLOMBIA = "6";
    private static final String REGION_USA = "11";
    private static final String REGION_BELGICA = "18";
    private static final String REGION_PANAMA = "19";
    private static final String REGION_GERMANY = "22";
    private static final String REGION_PERU = "23";
    private static final String REGION_HONDURAS = "25";

    /** Region of the terminal (CLNT REGION), else the one selected for gsRegionData. */
    public static String GetRegion() {
        String region = null;
        try {
            region = gsConfigData.GetConfig("CLNT", "REGION");
        } catch (Exception e) {
            region = null;
        }
        if (!pBasics.isNotNullAndEmpty(region)) region = gsRegionData.getSelectedRegion();
        return region;
    }

    public static boolean IsRegionSpain() { return pBasics.isEquals(REGION_SPAIN, GetRegion()); }
    public static boolean IsRegionColombia() { return pBasics.isEquals(REGION_COLOMBIA, GetRegion()); }
    public static boolean IsRegionUsaAllCountry() { return pBasics.isEquals(REGION_USA, GetRegion()); }
    public static boolean IsRegionBelgica() { return pBasics.isEquals(REGION_BELGICA, GetRegion()); }
    public static boolean IsRegionPanama() { return pBasics.isEquals(REGION_PANAMA, GetRegion()); }
    public static boolean IsRegionGermany() { return pBasics.isEquals(REGION_GERMANY, GetRegion()); }
    public static boolean IsRegionPeru() { return pBasics.isEquals(REGION_PERU, GetRegion()); }
    public static boolean IsRegionHonduras() { return pBasics.isEquals(REGION_HONDURAS, GetRegion()); }

    /**
     * No code names Kenya's region number, so the region catalog tells: the name of the current
     * region (CatalogoRegiones.Nombre, a text key) is Kenya.
     */
    public static boolean IsRegionKenya() {
        String region = GetRegion();
        if (!pBasics.isNotNullAndEmpty(region)) return false;
        try {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("reg");
            ContentValues row = ds.getRecord("CatalogoRegiones", "Codigo = ?", new String[]{region});
            ds.Destroy();
            return row != null && row.getAsString("Nombre") != null
                    && row.getAsString("Nombre").trim().equalsIgnoreCase("Kenya");
        } catch (Exception e) {
            return false;
        }
    }

    /** Every active region of the catalog may be chosen. */
    public static Boolean IsRegionSelectable(String region) {
        return pBasics.isNotNullAndEmpty(region);
    }

    /**
     * Copies the stored region to the layers that answer by region (gsRegionData, psCommon) and
     * sets the fiscal engine the region's law asks for.
     */
    public static void ReplicateRegionFromDBToProvider() {
        String region = gsConfigData.GetConfig("CLNT", "REGION");
        if (pBasics.isNotNullAndEmpty(region)) {
            gsRegionData.setSelectedRegion(region);
            psCommon.CURRENT_REGION = region;
        }
        cCore.fiscalEngineRunning = getFiscalEngineInternal();
    }

    /** Fiscal law of the region: None where no fiscal device or signature is required. */
    public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
        String region = GetRegion();
        if (pBasics.isEquals(REGION_BELGICA, region)) return cCore.FISCAL_ENGINES.Belgium;
        if (pBasics.isEquals(REGION_GERMANY, region)) return cCore.FISCAL_ENGINES.Germany;
        if (pBasics.isEquals(REGION_PERU, region)) return cCore.FISCAL_ENGINES.Peru;
        if (pBasics.isEquals(REGION_HONDURAS, region)) return cCore.FISCAL_ENGINES.Honduras;
        if (pBasics.isEquals(REGION_COLOMBIA, region)) return cCore.FISCAL_ENGINES.Colombia;
        if (pBasics.isEquals(REGION_PANAMA, region)) return cCore.FISCAL_ENGINES.BematechPanama;
        return cCore.FISCAL_ENGINES.None;
    }

    public static cCore.FISCAL_ENGINES getFiscalEngine() {
        return getFiscalEngineInternal();
    }

    /** Under a fiscal law every sale prints its receipt. */
    public static boolean IsPrintingForced() {
        return getFiscalEngineInternal() != cCore.FISCAL_ENGINES.None;
    }


    /**
     * Number formats from the device locale: the decimal and grouping signs every DecimalFormat of
     * the app is built with.
     */
    public static void InitializeDecimalFormatsWithRegion() {
        psCommon.siodroidLocale = Locale.getDefault();
        psCommon.siodroidDecimalFormatSymbols = new DecimalFormatSymbols(psCommon.siodroidLocale);
    }

    /** Builds the shared formats of cMain from the currency chosen by cSecuence.InitializeDivisa. */
    public static void InitializeCommon(String currencyFormat, String currencyFormatNoSymbol, int currencyDecimals, String currencySymbol, boolean currencyDerecha) {
        if (psCommon.siodroidDecimalFormatSymbols == null) InitializeDecimalFormatsWithRegion();
        DecimalFormatSymbols symbols = psCommon.siodroidDecimalFormatSymbols;
        cMain.nFormat = new DecimalFormat(currencyFormat, symbols);
        cMain.nFormatNoSymbol = new DecimalFormat(currencyFormatNoSymbol, symbols);
        cMain.dFormat = new DecimalFormat("000000", symbols);
        cMain.uFormat = new DecimalFormat("0.000", symbols);
        cMain.iFormat = new DecimalFormat("##0.##", symbols);
        cMain.hourFormat = new DecimalFormat("00", symbols);
        cMain.percentFormat = new DecimalFormat("##0.00", symbols);
        cMain.undFormat = new DecimalFormat("#,##0", symbols);
        cMain.uodFormat = new DecimalFormat(".000", symbols);
        cMain.currencyFormat = currencyFormat;
        cMain.currencyFormatNoSymbol = currencyFormatNoSymbol;
        cMain.currencyDecimals = currencyDecimals;
        cMain.currencySymbol = currencySymbol;
        cMain.currencyDerecha = currencyDerecha;
    }

    /** The printers are set up again before their next job (initialisation commands resent). */
    public static void InitializePrinter() {
        cTicket.setPRINTERINITIALIZED(false);
    }

    //endregion

    //region Floor-plan pieces

    private static final HashMap<Integer, SVG> puestos = new HashMap<>();
    private static Resources puestosResources = null;

    private static final int[] PUESTOS = {R.raw.mesa01, R.raw.mesa02, R.raw.mesa03, R.raw.mesa04,
            R.raw.mesa05, R.raw.mesa06, R.raw.mesa07, R.raw.mesa08, R.raw.mesa09, R.raw.mesa99,
            R.raw.barra01, R.raw.barra02, R.raw.barra03, R.raw.columna01, R.raw.columna02,
            R.raw.moto01, R.raw.moto02, R.raw.planta01, R.raw.planta02, R.raw.planta03};

    /** Parses the SVG pieces of the floor plan once, at start. */
    public static void initializePuestos(Resources res) {
        puestosResources = res;
        synchronized (puestos) {
            puestos.clear();
            for (int id : PUESTOS) {
                try {
                    puestos.put(id, SVGParser.getSVGFromResource(res, id));
                } catch (Exception e) {
                    // a piece that cannot be parsed is parsed again when asked for
                }
            }
        }
    }

    private static SVG getPuestoSVG(int id, boolean useCache) {
        synchronized (puestos) {
            SVG svg = useCache ? puestos.get(id) : null;
            if (svg == null) {
                Resources res = puestosResources != null ? puestosResources : getAppContext().getResources();
                svg = SVGParser.getSVGFromResource(res, id);
                puestos.put(id, svg);
            }
            return svg;
        }
    }

    public static Picture getPuestoById(int id, boolean useCache) {
        return getPuestoSVG(id, useCache).getPicture();
    }

    public static Drawable getPuestoDrawableById(int id, boolean useCache) {
        return getPuestoSVG(id, useCache).createPictureDrawable();
    }

    //endregion

    //region Session

    /** Copies the logged-in user and its training flag to the lower layers. */
    public static void ReplicateUser() {
        boolean training = cMain.TRAINING != null && cMain.TRAINING;
        psCommon.mCodigoUsuario = cMain.USUARIO;
        psCommon.mTrainingUsuario = training;
        cCore._CodigoUsuario = cMain.USUARIO;
        cCore._TrainingUsuario = training;
    }

    /**
     * Brands whose builds carry a known admin password get it once, while the ADMIN user still
     * has none. No brand of this tree sets one, so the password stays as the user chose it.
     */
    public static void SetAdminPwdPerFlavour() {
    }

    //endregion

    //region Licence and demo

    public interface OnCheckExpiredDemoCallback {
        /** valid is false when the demo or the licence has run out. */
        void ExpiredDemoChecked(boolean valid);
    }

    /**
     * cLicenseManager reports "expired"; the screens act when they get false, so the value is
     * turned into "still valid" on the way.
     */
    public static void setOnCheckExpiredDemoCallback(final OnCheckExpiredDemoCallback callback) {
        if (callback == null) {
            cLicenseManager.removeOnCheckExpiredDemoCallback();
            return;
        }
        cLicenseManager.setOnCheckExpiredDemoCallback(new cLicenseManager.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean expired) {
                callback.ExpiredDemoChecked(!expired);
            }
        });
    }

    public static void removeOnCheckExpiredDemoCallback() {
        cLicenseManager.removeOnCheckExpiredDemoCallback();
    }

    /** Checks the demo; the registered callback gets the result (a message first unless forview). */
    public static void CheckExpireDemo(Activity activity, boolean forview) {
        if (activity != null) UpdateContext(activity);
        cLicenseManager.isDemoExpired(forview);
    }

    /**
     * Periodic licence check of the sale screens. A demo is checked as a demo. A monthly or
     * expiring licence asks the licence server for its renewal and, once past the grace days,
     * counts as run out: the registered callback gets it, or a message tells the user.
     */
    public static void CheckExpireLicense(Activity activity, boolean forview) {
        if (activity != null) UpdateContext(activity);
        if (cLicenseManager.isDemo()) {
            cLicenseManager.isDemoExpired(forview);
            return;
        }
        if (cLicenseManager.isMonthlyLicense() || cLicenseManager.isExpirableLicense()) {
            cLicenseManager.montlyAutoRenewLicense.doAutoRenewProcess();
            if (cLicenseManager.isMontlyLicenseEnded()) {
                cMain.isLicensed = false;
                if (cLicenseManager.onCheckExpiredDemoCallback != null) {
                    cLicenseManager.CallCheckExpiredDemoCallback(true);
                } else if (activity != null) {
                    ShowAbstractMessage(activity, pEnum.MensajeKind.Alert,
                            getLanguageString("La licencia ha caducado. Contacte con su distribuidor."), "");
                }
                return;
            }
        }
        cLicenseManager.CallCheckExpiredDemoCallback(false);
    }

    /**
     * The Siodroid server runs only under a server licence whose demo or monthly period has not
     * run out. With renew, a monthly licence also asks for its renewal (answer arrives later).
     */
    public static boolean CheckExpireLicenseServer(boolean renew) {
        try {
            if (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDSERVER) return false;
            if (cLicenseManager.isDemoExpired(true)) return false;
            if (!cLicenseManager.isDemo()
                    && (cLicenseManager.isMonthlyLicense() || cLicenseManager.isExpirableLicense())) {
                if (renew) cLicenseManager.montlyAutoRenewLicense.doAutoRenewProcess();
                if (cLicenseManager.isMontlyLicenseEnded()) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Demo data can be loaded everywhere but on client terminals, which take the server's data. */
    public static boolean IsSuitableForDemo() {
        return !cMain.currentPragma.ISCLI;
    }

    /** Upgrading needs a licence to upgrade (not a demo) and is not for client terminals. */
    public static boolean IsSuitableForUpgrade() {
        return !cMain.currentPragma.ISCLI && !cLicenseManager.isDemo();
    }

    /** Client-terminal slots exist only under the server licences with slots (3 or 6). */
    public static boolean IsSuitableForCliLicenses() {
        cLicenseManager.LicenseKindExtended kind = cLicenseManager.getLicenseKindExtended();
        return kind == cLicenseManager.LicenseKindExtended.SiodroidServer3
                || kind == cLicenseManager.LicenseKindExtended.SiodroidServer6;
    }

    /** Stock documents: not in SIODROIDONE, and a core licence needs its stocks upgrade. */
    public static boolean IsDocumentsEnabled() {
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) return false;
        if (cLicenseManager.isLicenseCore())
            return cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.stocks_upgrade);
        return true;
    }

    /** Stocks come from the stock documents, so they follow the same rule. */
    public static boolean IsStocksAvailable() {
        return IsDocumentsEnabled();
    }

    /** Sales website of the brand, with the licence of this device so the shop knows what to sell. */
    public static String GetSalesWebsite() {
        return GetSalesWebsiteForced(gsConfigData.GetConfig("CLNT", "SALESWEB"));
    }

    /** The given sales page with licence and hardware id as query; "" when there is no page. */
    public static String GetSalesWebsiteForced(String url) {
        if (!pBasics.isNotNullAndEmpty(url)) return "";
        String license = cLicenseManager.getStoredLicense();
        String hwid = cLicenseManager.getStoredHWID();
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? "&" : "?");
        sb.append("license=").append(android.net.Uri.encode(license == null ? "" : license));
        sb.append("&hwid=").append(android.net.Uri.encode(hwid == null ? "" : hwid));
        sb.append("&pragma=").append(android.net.Uri.encode(cMain.currentPragma.getPragmaId()));
        return sb.toString();
    }

    /** Receipts are exported as JSON after each Z (aSFTP: EXP_JSON_ESTADO "A" = active). */
    public static boolean IsEnabledExportingReceiptsJson() {
        return pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "EXP_JSON_ESTADO"));
    }

    /** The JSON export is also sent by SFTP (EXP_JSON_SFTP_ESTADO "A"). */
    public static boolean IsEnabledExportingReceiptsJsonSFTP() {
        return IsEnabledExportingReceiptsJson()
                && pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_ESTADO"));
    }

    //endregion

    //region Payments

    public interface iPaymentsClosedCallback {
        void closed(boolean closed);
    }

    /**
     * Closes the day of the payment terminal (batch) when it supports it. With no terminal, or
     * one that closes each payment by itself, there is nothing to close and that counts as done.
     */
    public static void ClosePayments(final iPaymentsClosedCallback callback) {
        boolean result = true;
        try {
            gsDeviceTEF tef = dDevices.LoadDeviceTEF();
            if (tef != null) {
                String code = tef.getDeviceModel().getDeviceCode();
                if (cExporterPaymentSkeleton.isCloseInBatchAvailable(code)) {
                    cExporterPaymentSkeleton pos = cExporterPaymentSkeleton.instantiatePayment(code, tef.getPort());
                    result = pos != null && pos.doBatchPostAuth(cMain.context, true);
                }
            }
        } catch (Exception e) {
            result = false;
        }
        if (callback != null) callback.closed(result);
    }

    //endregion

    //region Proximity reader (PRX)

    public interface IPRXReceiver {
        void DataReceived(String data);
    }

    /** What the empty sequence of a Dallas key does on a sale screen (CAJA DALLASBEHAVIOR). */
    public enum PRXSalesScreenBehaviorEnum {ParkReceipt, TenderReceipt}

    private static gsDevicePRX devicePRX = null;
    private static final ArrayList<IPRXReceiver> prxReceivers = new ArrayList<>();
    private static String prxLastValue = null;

    /** Opens the configured proximity reader and hands what it reads to the screen on top. */
    public static void InitializePRXDevice() {
        if (devicePRX != null) {
            try {
                devicePRX.setOnSerialReceiverListener(null);
                devicePRX.CloseAsync();
            } catch (Exception e) {
                // a reader that cannot be closed is replaced anyway
            }
            devicePRX = null;
        }
        gsDevicePRX device = dDevices.LoadDevicePRX();
        if (device == null) return;
        device.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String data) {
                DispatchPRXData(data);
            }
        });
        device.InitAsync();
        devicePRX = device;
    }

    /** The last screen that registered gets the read (the one on top). */
    static void DispatchPRXData(final String data) {
        prxLastValue = data;
        final IPRXReceiver receiver;
        synchronized (prxReceivers) {
            receiver = prxReceivers.isEmpty() ? null : prxReceivers.get(prxReceivers.size() - 1);
        }
        if (receiver == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            receiver.DataReceived(data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    receiver.DataReceived(data);
                }
            });
        }
    }

    public static boolean IsPRXDeviceConfigured() {
        return devicePRX != null;
    }

    public static boolean IsPRXDallas() {
        return devicePRX != null && devicePRX.IsDallas();
    }

    public static String GetPRXEmptySequence() {
        return devicePRX == null ? null : devicePRX.GetEmptySequence();
    }

    public static String GetPRXLastValueReaded() {
        return prxLastValue;
    }

    public static PRXSalesScreenBehaviorEnum GetPRXSalesScreenBehavior() {
        if (pBasics.isEquals("T", gsConfigData.GetConfig("CAJA", "DALLASBEHAVIOR")))
            return PRXSalesScreenBehaviorEnum.TenderReceipt;
        return PRXSalesScreenBehaviorEnum.ParkReceipt;
    }

    public static void AddPRXDeviceCallback(IPRXReceiver receiver) {
        if (receiver == null) return;
        synchronized (prxReceivers) {
            prxReceivers.remove(receiver);
            prxReceivers.add(receiver);
        }
    }

    public static void RemovePRXDeviceCallback(IPRXReceiver receiver) {
        synchronized (prxReceivers) {
            prxReceivers.remove(receiver);
        }
    }

    //endregion

    //region Tickets saved / deleted

    public interface OnTicketSavedListener {
        void onTicketSaved(String usuario, String puesto, sdTicketCabecera ticket);

        void onTicketDeleted(String usuario, String puesto, String caja, Integer numero);
    }

    private static OnTicketSavedListener onTicketSavedListener = null;

    public static void setOnTicketListener(OnTicketSavedListener listener) {
        onTicketSavedListener = listener;
    }

    /** Tells the floor plan a ticket was saved (on the main thread, it refreshes views). */
    public static void RefreshTicketSaved(final String usuario, final String puesto, final sdTicketCabecera ticket) {
        final OnTicketSavedListener l = onTicketSavedListener;
        if (l == null) return;
        runOnMain(new Runnable() {
            public void run() {
                l.onTicketSaved(usuario, puesto, ticket);
            }
        });
    }

    public static void RefreshTicketDeleted(final String usuario, final String puesto, final String caja, final Integer numero) {
        final OnTicketSavedListener l = onTicketSavedListener;
        if (l == null) return;
        runOnMain(new Runnable() {
            public void run() {
                l.onTicketDeleted(usuario, puesto, caja, numero);
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    //endregion

    //region Set-up wizard: what exists already

    private static int countRows(String query) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery(query);
        ds.ActivateDataConnection();
        int count = 0;
        if (ds.GetCursor() != null) count = ds.GetCursor().getCount();
        ds.CloseDataConnection();
        ds.Destroy();
        return count;
    }

    public static boolean isDivisasCreated() {
        return countRows("SELECT * FROM tm_Divisas") > 0;
    }

    public static boolean isMediosPagoCreated() {
        return countRows("SELECT * FROM tm_MediosPago") > 0;
    }

    public static boolean isTaxesPrecreated() {
        return countRows("SELECT * FROM tm_Impuestos") > 0;
    }

    public static boolean isTarifasCreated() {
        return countRows("SELECT * FROM tm_Tarifas where Estado = 'A'") > 0;
    }

    public static boolean is2SalesTarifasCreated() {
        return countRows("SELECT * FROM tm_Tarifas where Tipo = '1'") >= 2;
    }

    public static boolean is3SalesTarifasCreated() {
        return countRows("SELECT * FROM tm_Tarifas where Tipo = '1'") >= 3;
    }

    /** Users besides ADMIN (and the kiosk's own KIOSK user). */
    public static boolean isUsersCreated() {
        return countRows("SELECT * FROM ts_Usuarios where Codigo <> 'ADMIN' and Codigo <> 'KIOSK'") > 0;
    }

    /** Two consumption zones exist (the cap of a core licence). */
    public static boolean is2PuestosCreated() {
        return countRows("SELECT * FROM tm_Zonas") >= 2;
    }

    //endregion

    //region Page enums

    public enum AssistPagesEnum {
        None, Bienvenido, Comenzar, Licencia, LicenciaUpgrade, LicenciasCli, TipoLicencia, Demo, Region,
        TipoInstalacion, SiogesServer, SiodroidServer, Modelo, Divisas, MediosPago, Impuestos,
        DispositivosSimple, Devices, Fiscalization, PaymentGateway, InfoEmpresa, Parametros,
        Articulos, Packs, Produccion, Diferenciaciones, Modificadores, Puestos, Descuentos,
        UsuariosSimple, Usuarios, TarifasSimple, Tarifas, Terminales, PasswordAdmin, Idiomas,
        TiposTicket, TiposServicio, DiferenciacionesSINO, ClasificacionesSINO, Clasificaciones,
        ModificadoresSINO, PacksSINO, ProduccionSINO, OrdenPreparacionSINO, OrdenPreparacion,
        TarifasAvanzadas, ZonasSINO, Clientes, Proveedores, Kiosko, ImportarDatos, ExportarDatos,
        BorradoVentas, BorradoTotal, Backup, Propinas, Fees, AEVI_CLOSE, SFTP, Siomonitor, GHOTEL,
        Devoluiva, End;

        public int value() {
            return ordinal();
        }

        public static AssistPagesEnum getByIndex(int index) {
            AssistPagesEnum[] values = values();
            return (index >= 0 && index < values.length) ? values[index] : None;
        }
    }

    public enum InformePagesEnum {
        None, Familias, Articulos, Clientes, Proveedores, Tarifas, ListaTickets, VentasMensuales,
        VentasArticulos, VentasFamilias, VentasMediosPago, VentasUsuario, VentasImpuesto,
        VentasFiscales, ImpuestosDia, Propinas, InformeX_New, InformeZ_New, InformeZ, InformeFiscal,
        EvolucionAnual, EvolucionMensual, DeudasClientes, ComparativaTarifas, Beneficios,
        VentasPorCliente, TicketsPorCliente, TicketMedio, VentasInvitaciones, VentasTramo, Vales,
        VentasClasificaciones, TicketsDescartados, LineasTicketsDescartados, EntradasSalidasEmpleados;

        public int value() {
            return ordinal();
        }

        public static InformePagesEnum getByIndex(int index) {
            InformePagesEnum[] values = values();
            return (index >= 0 && index < values.length) ? values[index] : None;
        }
    }

    public enum DocumentosPagesEnum {
        None, PropuestasPedido, PedidosCompra, AlbaranesCompra, AlbaranesVenta, Inventarios,
        ListadoStocks, MovimientosStocks, MovimientosStocksDetalle, StockBajoMinimos;

        public int value() {
            return ordinal();
        }

        public static DocumentosPagesEnum getByIndex(int index) {
            DocumentosPagesEnum[] values = values();
            return (index >= 0 && index < values.length) ? values[index] : None;
        }
    }

    public enum CajaPagesEnum {
        None, Caja, Movimientos;

        public int value() {
            return ordinal();
        }

        public static CajaPagesEnum getByIndex(int index) {
            CajaPagesEnum[] values = values();
            return (index >= 0 && index < values.length) ? values[index] : None;
        }
    }

    //endregion
}
