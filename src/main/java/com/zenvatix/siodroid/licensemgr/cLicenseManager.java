/*
 * Decides whether the app runs as a demo or as a licensed install, and which license kind,
 * persistence and client slots apply. It works from two stores: the licensedef shared preferences
 * (license, hardware id, activation key, install and last-run dates) and the ts_Licenses table on
 * the licenses connection, where Class MAIN rows hold activations and CLI-numbered rows hold
 * client slots. Database access follows one order each time: create a gsGenericDataSource, set the
 * connection and query, activate it, read or write, then close and destroy it. isDemo caches its
 * answer in LAST_ISDEMO_RESULT, so each method that writes ts_Licenses resets that cache. Remote
 * work runs as chains of callbacks (identity check, board license, prefetch, fetch, local store),
 * and results reach a listener instead of being returned.
 */
package com.zenvatix.siodroid.licensemgr;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvatix.compliant.api.motherboardDevice;
import com.zenvatix.compliant.chdroid.motherbordDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetLicenseProperties;
import com.zenvatix.siocloud.commons.structs.cLicenseProperties;
import com.zenvatix.siocloud.commons.structs.cLicensePropertiesProperty;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.database.cCreateStruct;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * All methods are static, so callers use the class name directly; the only instance state lives in
 * the nested AutoAdquireLicense helper.
 */
public class cLicenseManager {

    /**
     * Local copy of cJsonAction's persistence values; getLicensePersistence maps them by name and
     * yields Unkknown for anything it does not list.
     */
    public enum LicensePersistence {SAAS, FINAL, DEMO, INICIAL, EXPIRATION, Unkknown}

    /**
     * Coarse kind used across the app; the getLicenseKind overloads fall back to the PRO kind or,
     * in strict mode, to Unkknown.
     */
    public enum LicenseKind {SIODROIDPRO, SIODROIDCLI, SIODROIDONE, SIODROIDSERVER, Unkknown}

    /**
     * Finer kind used for client-slot limits: the two server kinds with a 3 or 6 suffix allow
     * three or six CLI slots. getLicenseKindExtended never returns Other, because its switch does
     * not list it.
     */
    public enum LicenseKindExtended {
        SiodroidCli, SiodroidPro, SiodroidOne, SiodroidServer, SiodroidKioskPro, SiodroidKioskServer, SiodroidMenu, Other, Unkknown, SiodroidOneToPro,
        SiodroidProToServer, SiodroidOneToServer, SiodroidServer3, SiodroidServer6
    }

    /**
     * checkLicenseHealth only ever returns Valid or DateAltered.
     */
    public enum licenseHealth {Valid, Invalid, DateAltered}


    private static Boolean mDemo = null;
    private static Boolean mDemoExpired = null;

    /**
     * Cache for isDemo, where null means the table must be read again. Each method here that
     * writes ts_Licenses sets it back to null, so the next isDemo call sees the change.
     */
    public static Boolean LAST_ISDEMO_RESULT = null;

    /**
     * Demo means no activation row exists. A forced license returns false before the cache is even
     * read. An exception while reading the table yields true without caching, so the next call
     * reads the table again.
     */
    public static boolean isDemo() {

        if (cMain.isForcedLicensed()) return false;

        try {

            if (LAST_ISDEMO_RESULT != null) return LAST_ISDEMO_RESULT;

            boolean mIsDemo = false;

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setSilenced(true);
            ds.setConnectionId("licenses");
            String actualDatabaseVersion = cCreateStruct.GetActDatabaseVersion();
            // PopulateVersions fills ActVersion on first use, and the indexOf calls below need it
            // to be non-null.
            if (cCreateStruct.ActVersion == null) cCreateStruct.PopulateVersions();
            int dbversion = 0;
            if (pBasics.isNotNullAndEmpty(actualDatabaseVersion)) {
                dbversion = cCreateStruct.ActVersion.indexOf(actualDatabaseVersion);
            }
            // Versions are compared by their position in cCreateStruct.ActVersion, not as strings.
            // Example: if the current version sits at index 12 and 3.0.1343 at index 10, then 12
            // >= 10 and the MAIN-only query is used. An empty current version leaves dbversion at
            // 0, which picks the unfiltered query unless 3.0.1343 is the first entry.
            if (dbversion >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
                ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
            } else {
                ds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
            }

            ds.ActivateDataConnection();
            // Any row at all counts as licensed; with the unfiltered query, client slot rows count
            // too.
            if (ds.GetCursor().getCount() <= 0) mIsDemo = true;
            ds.CloseDataConnection();
            ds.Destroy();

            // Only the success path caches its result.
            LAST_ISDEMO_RESULT = mIsDemo;

            return mIsDemo;

        } catch (Exception e) {

            // An unreadable table is treated as a demo.
            return true;


        }

    }

    private static int daysBeforeAnnounce = 5;
    private static int daysAfterLicenseDead = 6;

    // duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String sqlEscape(String value) {
        // Null is returned unchanged.
        if (value == null) return null;
        return value.replace("'", "''");
    }

    /**
     * Wipes the local license: the licensedef keys, every ts_Licenses row for this license, the
     * autostart flag and the cached kind. A null or empty license returns at once and clears
     * nothing.
     */
    private static void clearLicenses(String license) {

        if (!pBasics.isNotNullAndEmpty(license)) return;

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsLic.edit();
        editor.remove("LICENSED");
        editor.remove("MIGRATED");
        editor.remove("LICENSE");
        editor.remove("HARDWAREID");
        editor.remove("KEY");
        editor.commit();

        clearLicenseActivations(license);

        // desactivamos el arranque secuenciado
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
        // Writes only when the flag is on, so no commit happens when there is nothing to change.
        if (prefs.getBoolean("ed_autostart", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("ed_autostart", false);
            edit.commit();
        }

        // The same PRO kind that getLicenseKind reports for a demo.
        cMain.licenseKind = LicenseKind.SIODROIDPRO;

    }

    /**
     * Deletes by License alone, so rows of any Class that carry this license are removed together.
     * The demo cache is reset afterwards because the table changed.
     */
    private static void clearLicenseActivations(String license) {

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
        ds.Delete("ts_Licenses", "License=?", new String[]{license});
        ds.CloseDataConnection();
        ds.Destroy();

        LAST_ISDEMO_RESULT = null;

    }

    /**
     * Single listener slot: setting a callback replaces the previous one, and every path of
     * isDemoExpired reports through it.
     */
    public static OnCheckExpiredDemoCallback onCheckExpiredDemoCallback;

    public static void setOnCheckExpiredDemoCallback(OnCheckExpiredDemoCallback callback) {
        onCheckExpiredDemoCallback = callback;
    }

    public static void removeOnCheckExpiredDemoCallback() {
        onCheckExpiredDemoCallback = null;
    }

    /*
     * Usa el demo siempre desde aqui
     *
     * */
    public static void CallCheckExpiredDemoCallback(boolean isExpired) {
        // Dispatch checks for null; with no listener, the result is only available as
        // isDemoExpired's return value.
        if (onCheckExpiredDemoCallback != null) onCheckExpiredDemoCallback.ExpiredDemoChecked(isExpired);
    }

    /**
     * Returns the expiry state synchronously and also reports it through the callback. With
     * forview false the callback waits until the user dismisses the message; with forview true it
     * fires before the method returns. A non-demo install reports false at once, and a clock set
     * back before the last run counts as expired.
     */
    public static boolean isDemoExpired(boolean forview) {

        if (!isDemo()) {

            CallCheckExpiredDemoCallback(false);
            return false;

        } else {

            // Checked before the date window so a rolled-back clock cannot reopen the trial.
            // getIsDateManipulated also stores the current time as the last run when it returns
            // false.
            if (getIsDateManipulated()) {
                Log.e("cLicenseManager", "IsDateManipulated = TRUE");
                CallCheckExpiredDemoCallback(true);
                return true;
            }

            // getDateInstalled records today on its first call, so the trial starts the first time
            // this runs.
            Date dtIns = getDateInstalled();
            SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
            // The expiry is fixed once, 30 days after install, and later calls reuse the stored
            // value. Example: an install on day-of-year 100 expires on day 130.
            if (!settingsLic.contains("DATEEXPIRES")) {
                SharedPreferences.Editor editor = settingsLic.edit();
                Calendar cal = Calendar.getInstance();
                // Date.getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH,
                // hence the +1900 and no month shift.
                cal.set(dtIns.getYear() + 1900, dtIns.getMonth(), dtIns.getDate());
                cal.add(Calendar.DATE, 30);// añadimos 30 dias
                editor.putString("DATEEXPIRES", pBasics.getFieldFromDate(cal.getTime()));
                editor.commit();
            }

            // The default only applies if the key is missing at read time.
            String exp = settingsLic.getString("DATEEXPIRES", pBasics.getFieldFromDate(new Date()));
            Date dtExp = pBasics.getDateFromField(exp);
            // demoFinish gets its own parse of the same text and is used below for the days-left
            // message.
            cMain.demoFinish = pBasics.getDateFromField(exp);

            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance keeps the current time of day, so setting only year, month and
            // day compares dates at roughly the clock time of now.
            cal.set(dtExp.getYear() + 1900, dtExp.getMonth(), dtExp.getDate());

            Calendar cal_inst = Calendar.getInstance();
            cal_inst.set(dtIns.getYear() + 1900, dtIns.getMonth(), dtIns.getDate());

            // Check demo still running
            if (!(Calendar.getInstance().after(cal)) && !(Calendar.getInstance().before(cal_inst))) {

                if (!forview) {
                    // Example: an expiry five days after today gives days = 5. daysBetween rounds
                    // to whole days even across daylight-saving shifts.
                    final int days = (int) daysBetween(new Date(), cMain.demoFinish);
                    // The callback removes itself first, so a later message does not run it again.
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();
                            CallCheckExpiredDemoCallback(false);
                        }
                    });
                    pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Faltan_x) + " " + days + " " + cCommon.getLanguageString(R.string.x_dias));
                } else {
                    CallCheckExpiredDemoCallback(false);
                }
                // Returns before the user has seen the message; the listener hears the result
                // later.
                return false;
            } else {
                // Autostart is turned off in both branches, inside the dismiss callback when a
                // message is shown.
                if (!forview) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();
                            // desactivamos el arranque secuenciado
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                            if (prefs.getBoolean("ed_autostart", false)) {
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean("ed_autostart", false);
                                edit.commit();
                            }
                            CallCheckExpiredDemoCallback(true);
                        }
                    });
                    pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                } else {
                    // desactivamos el arranque secuenciado
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                    if (prefs.getBoolean("ed_autostart", false)) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("ed_autostart", false);
                        edit.commit();
                    }

                    CallCheckExpiredDemoCallback(true);
                }

                return true;

            }
        }

    }

    /**
     * Rebuilds the MAIN rows from the licensesbak.sqlite copy. It first removes MAIN rows that do
     * not belong to this license and hardware key, then copies back matching backup rows that are
     * not already present. Empty strings for either argument widen both steps to all MAIN rows. If
     * only the main table opens, the deletion runs but nothing is restored; if the main table does
     * not open, nothing changes.
     */
    public static void reconcileLicenses(String licens, String hwkey) {

        // Registered here and removed at the end, so the backup connection exists only during this
        // call.
        gsGenericDataConnections.AddConnection("licensesorg", "licensesbak.sqlite");

        // OpenDataConnection returns -1 on failure; both connections are tried before anything is
        // deleted.
        boolean licensesOK = (gsGenericDataConnections.GetDataConnectionById("licenses").OpenDataConnection() != -1);
        boolean backupOK = (gsGenericDataConnections.GetDataConnectionById("licensesorg").OpenDataConnection() != -1);
        String query = "";

        if (licensesOK) {

            query = "DELETE FROM ts_Licenses where Class = 'MAIN'";
            // Example: with license L and key K, MAIN rows holding exactly L and K are kept and
            // every other MAIN row is deleted. Non-MAIN rows are not touched.
            if (!"".equals(licens) && !"".equals(hwkey)) query = "DELETE FROM ts_Licenses where (License <> '" + sqlEscape(licens) + "' or HWKEY <> '" + sqlEscape(hwkey) + "') and Class = 'MAIN' ";
            gsGenericDataSource dsLic = new gsGenericDataSource(null);
            dsLic.setConnectionId("licenses");
            dsLic.setQuery(query);
            dsLic.ActivateDataConnection(false);
            dsLic.GetCursor();
            dsLic.CloseDataConnection();
            dsLic.Destroy();

        }

        if (backupOK && licensesOK) {

            query = "SELECT * FROM ts_Licenses where Class = 'MAIN'";
            // The same filter, inverted, on the backup, so only rows for this license and key are
            // candidates.
            if (!"".equals(licens) && !"".equals(hwkey)) query = "SELECT * FROM ts_Licenses where (License = '" + sqlEscape(licens) + "' and HWKEY = '" + sqlEscape(hwkey) + "') and Class = 'MAIN' ";
            gsGenericDataSource dsOrig = new gsGenericDataSource(null);
            dsOrig.setConnectionId("licensesorg");
            dsOrig.setQuery(query);
            dsOrig.ActivateDataConnection(false);
            dsOrig.GetCursor().moveToFirst();

            gsGenericDataSource dsRech = new gsGenericDataSource(null);
            dsRech.setConnectionId("licenses");
            // This cursor is opened to insert through; its rows are not read.
            dsRech.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN'");
            dsRech.ActivateDataConnection(false);
            dsRech.GetCursor().moveToFirst();

            while (!dsOrig.GetCursor().getCursor().isAfterLast()) {
                String tmplicense = dsOrig.GetCursor().getString("License");
                String tmphwkey = dsOrig.GetCursor().getString("HWKEY");
                String tmpbackkey = dsOrig.GetCursor().getString("BACKKEY");

                // The duplicate check matches the exact License, HWKEY and BACKKEY text, so
                // running this again does not duplicate rows.
                if (!isAlreadyInserted(tmplicense, tmphwkey, tmpbackkey)) {
                    ContentValues args = new ContentValues();
                    args.put("License", tmplicense);
                    args.put("HWKEY", tmphwkey);
                    args.put("Date", dsOrig.GetCursor().getString("Date"));
                    args.put("Status", dsOrig.GetCursor().getString("Status"));
                    args.put("BACKKEY", tmpbackkey);
                    // Copied rows are always written with Class MAIN.
                    args.put("Class", "MAIN");
                    dsRech.Insert("ts_Licenses", args);

                }
                dsOrig.GetCursor().moveToNext();

            }

            dsOrig.CloseDataConnection();
            dsOrig.Destroy();
            dsRech.CloseDataConnection();
            dsRech.Destroy();

        }

        // Runs even when neither connection opened.
        LAST_ISDEMO_RESULT = null;

        gsGenericDataConnections.RemoveConnection("licensesorg");
    }

    public static String getStoredLicense() {

        if (cMain.isForcedLicensed()) {
            return cMain.getAutogeneratedLicenseNumber();
        }

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        // chequeamos solo LICENSED
        if (!settingsLic.contains("LICENSED")) {
            return "";
        } else {
            boolean isLicensed = settingsLic.getBoolean("LICENSED", false);
            if (isLicensed) {
                return settingsLic.getString("LICENSE", null);
            } else {
                return "";
            }
        }
    }

    /**
     * Same rule as getStoredLicense, applied to HARDWAREID; a forced license yields an empty
     * string.
     */
    public static String getStoredHWID() {

        if (cMain.isForcedLicensed()) {
            return "";
        }

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        // chequeamos solo LICENSED
        if (!settingsLic.contains("LICENSED")) {
            return "";
        } else {
            boolean isLicensed = settingsLic.getBoolean("LICENSED", false);
            if (isLicensed) {
                return settingsLic.getString("HARDWAREID", null);
            } else {
                return "";
            }
        }
    }

    /**
     * One-time move of an activation held in preferences into ts_Licenses. It is followed, on
     * every call, by a blacklist check that wipes a blacklisted license.
     */
    public static void migrateLicenseSystem() {

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);

        // Migracion de la licenciacion

        if (settingsLic.contains("LICENSED")) {

            // MIGRATED is written only after the insert succeeds, so a failed insert is retried on
            // the next call.
            if (!settingsLic.contains("MIGRATED")) {

                boolean isLicensed = settingsLic.getBoolean("LICENSED", false);
                if (isLicensed) {

                    String tmp_license = settingsLic.getString("LICENSE", null);
                    String tmp_hwid = settingsLic.getString("HARDWAREID", null);
                    String tmp_key = settingsLic.getString("KEY", null);

                    // blanqueo licencias MAIN
                    clearLicenseActivations(tmp_license);

                    // clearLicenseActivations deletes by license before inserting, so repeated
                    // attempts leave a single row.
                    if (addActivationInfo(tmp_license, tmp_hwid, tmp_key)) {

                        SharedPreferences.Editor editor = settingsLic.edit();
                        editor.putBoolean("MIGRATED", true);
                        editor.commit();

                    }

                }

            }

        }

        // Read outside the migration block, so the blacklist check also covers stored licenses
        // that are already migrated or not marked LICENSED.
        String tmp_license = settingsLic.getString("LICENSE", null);

        if (tmp_license != null) {

            // si hemos cambiado el aviso de licencias, lo pillamos aqui
            if (cBlackListedLicenses.getLicenseStatus(tmp_license) == cBlackListedLicenses.LicenseStatus.BlackListed) {

                // clearLicenses removes LICENSE, so later calls no longer find a license and skip
                // this check.
                clearLicenses(settingsLic.getString("LICENSE", null));

            }

        }

    }

    /**
     * A forced license skips the clock check entirely. Otherwise the call has a side effect: when
     * the clock is not behind, getIsDateManipulated stores now as the last run.
     */
    public static licenseHealth checkLicenseHealth() {

        // chequeo si esta licenciado o no
        if (cMain.isForcedLicensed()) return licenseHealth.Valid;

        // si la fecha esta manipulada: licencia invalida
        if (getIsDateManipulated()) return licenseHealth.DateAltered;

        return licenseHealth.Valid;

    }

    /**
     * Returns the text from index 10 onward; for a 19-character value that is its last 9
     * characters. A non-null value shorter than 10 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getLicense8digit() {
        String sden = getLicense();
        if (sden != null) {
            return sden.substring(10);
        } else {
            return null;
        }
    }

    /**
     * Reads LICENSE whether or not LICENSED is set, unlike getStoredLicense; returns null when the
     * key is absent.
     */
    public static String getLicense() {

        cMain.isForcedLicensed();

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        // chequeamos solo LICENSE
        if (!settingsLic.contains("LICENSE")) {
            return null;
        } else {
            return settingsLic.getString("LICENSE", null);
        }
    }

    /**
     * Returns the raw HARDWAREID, or null when absent; the LICENSED flag is not consulted.
     */
    public static String getHWID() {

        cMain.isForcedLicensed();

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        // chequeamos solo HARDWARE
        if (!settingsLic.contains("HARDWAREID")) {
            return null;
        } else {
            return settingsLic.getString("HARDWAREID", null);
        }

    }

    /**
     * Uses the raw stored license, so a stored value not marked LICENSED still decides the kind.
     */
    public static LicenseKind getLicenseKind() {

        return getLicenseKind(cLicenseManager.getLicense());

    }

    /**
     * Lenient variant: a demo, an altered clock or an unrecognised kind all read as the PRO kind.
     * isDemo and checkLicenseHealth run first, so the call may read the database and update
     * DATELASTRUN.
     */
    public static LicenseKind getLicenseKind(String license) {

        if (cLicenseManager.isDemo()) return LicenseKind.SIODROIDPRO;

        if (cLicenseManager.checkLicenseHealth() == cLicenseManager.licenseHealth.Valid) {

            // Null means the stored license; cJsonAction decodes the kind from the license text.
            if (license == null) license = cLicenseManager.getLicense();

            switch (cJsonAction.getLicenseKind(license)) {

                case SiodroidPro:
                    return LicenseKind.SIODROIDPRO;

                case SiodroidCli:
                    return LicenseKind.SIODROIDCLI;

                case SiodroidOne:
                    return LicenseKind.SIODROIDONE;

                case SiodroidServer:
                    return LicenseKind.SIODROIDSERVER;

                default:
                    return LicenseKind.SIODROIDPRO;
            }

        } else {

            return LicenseKind.SIODROIDPRO;
        }

    }

    /**
     * Strict variant: same mapping, but an altered clock or an unrecognised kind yields Unkknown.
     * A demo still returns the PRO kind, because that check comes first.
     */
    public static LicenseKind getLicenseKind(String license, boolean strictHealth) {

        if (cLicenseManager.isDemo()) return LicenseKind.SIODROIDPRO;

        // When strictHealth is false, the health check on the next line decides on its own.
        if (strictHealth && cLicenseManager.checkLicenseHealth() != cLicenseManager.licenseHealth.Valid) return LicenseKind.Unkknown;

        if (cLicenseManager.checkLicenseHealth() == cLicenseManager.licenseHealth.Valid) {

            if (license == null) license = cLicenseManager.getLicense();

            switch (cJsonAction.getLicenseKind(license)) {

                case SiodroidPro:
                    return LicenseKind.SIODROIDPRO;

                case SiodroidCli:
                    return LicenseKind.SIODROIDCLI;

                case SiodroidOne:
                    return LicenseKind.SIODROIDONE;

                case SiodroidServer:
                    return LicenseKind.SIODROIDSERVER;

                default:
                    return LicenseKind.Unkknown;
            }

        } else {

            return LicenseKind.Unkknown;

        }

    }

    public static LicenseKindExtended getLicenseKindExtended() {

        return getLicenseKindExtended(cLicenseManager.getLicense());

    }

    /**
     * No demo or health check here, unlike getLicenseKind; the kind comes straight from the
     * license text, and null means the stored license.
     */
    public static LicenseKindExtended getLicenseKindExtended(String license) {

        if (license == null) license = cLicenseManager.getLicense();

        switch (cJsonAction.getLicenseKindExtended(license)) {

            case SiodroidPro:
                return LicenseKindExtended.SiodroidPro;

            case SiodroidCli:
                return LicenseKindExtended.SiodroidCli;

            case SiodroidOne:
                return LicenseKindExtended.SiodroidOne;

            case SiodroidServer:
                return LicenseKindExtended.SiodroidServer;

            case SiodroidServer3:
                return LicenseKindExtended.SiodroidServer3;
            case SiodroidServer6:
                return LicenseKindExtended.SiodroidServer6;

            case SiodroidKioskPro:
                return LicenseKindExtended.SiodroidKioskPro;

            case SiodroidKioskServer:
                return LicenseKindExtended.SiodroidKioskServer;

            case SiodroidMenu:
                return LicenseKindExtended.SiodroidMenu;

            case SiodroidOneToPro:
                return LicenseKindExtended.SiodroidOneToPro;

            case SiodroidOneToServer:
                return LicenseKindExtended.SiodroidOneToServer;

            case SiodroidProToServer:
                return LicenseKindExtended.SiodroidProToServer;

            // Any value not listed above maps to Unkknown.
            default:

                return LicenseKindExtended.Unkknown;
        }

    }

    /**
     * Signed count of calendar days from one to two. Both dates are cut to local midnight, and
     * half a day is added or subtracted before the integer division, so a 23- or 25-hour
     * daylight-saving day still counts as one. Example: 82800 seconds plus 43200 is 126000, and
     * 126000 / 86400 gives 1.
     */
    private static long daysBetween(Date one, Date two) {
        long difference = (truncateToDate(two).getTime() / 1000 - truncateToDate(one).getTime() / 1000);
        return ((difference >= 0) ? difference + 12 * 3600 : difference - 12 * 3600) / (24 * 3600);

    }


    /**
     * Uses the default time zone and locale through Calendar.getInstance.
     */
    public static Calendar DateToCalendar(Date value) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(value);
        return cd;
    }

    /**
     * Absolute whole-day distance by calendar date, ignoring time of day; it works on clones so
     * the callers' calendars stay put. Across years it steps the later calendar back one year at a
     * time, adding each year's length, then corrects by day-of-year. Example: day 2 of the next
     * year against day 365 of a 366-day year gives extraDays 366 and a result of 366 - 365 + 2 =
     * 3.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {

        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            // Same year: the plain difference of the day-of-year values.
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // Makes dayOne the later year so the loop below counts down toward dayTwo.
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOne.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * Returns a copy set to local midnight with milliseconds dropped, leaving the caller's Date
     * unchanged; java.sql.Date values are returned as they are.
     */
    private static Date truncateToDate(Date d) {
        if (d instanceof java.sql.Date) {
            return d;
        }
        d = (Date) d.clone();
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        // The setters above leave milliseconds alone; dividing and multiplying by 1000 clears
        // them.
        d.setTime(((d.getTime() / 1000) * 1000));
        return d;
    }

    /**
     * The first call stores now as the install date and returns it; later calls parse the stored
     * text.
     */
    private static Date getDateInstalled() {

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        if (!settingsLic.contains("DATEINSTALLED")) {
            Date dt = new Date();
            SharedPreferences.Editor editor = settingsLic.edit();
            editor.putString("DATEINSTALLED", pBasics.getFieldFromDate(dt));
            editor.commit();
            return dt;
        } else {
            String date = settingsLic.getString("DATEINSTALLED", pBasics.getFieldFromDate(new Date()));
            Date dtInst = pBasics.getDateFromField(date);
            return dtInst;
        }

    }

    /**
     * Tamper check against DATELASTRUN: if now is before the stored last run, the clock went back.
     * In that case the stored time is left as it is, so the check keeps returning true until the
     * clock passes it again; otherwise now becomes the new last run. On the very first call the
     * stored value is now itself, so the result is false.
     */
    private static boolean getIsDateManipulated() {

        Date dtHour = new Date();

        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
        if (!settingsLic.contains("DATELASTRUN")) {
            dtHour = new Date();
            SharedPreferences.Editor editor = settingsLic.edit();
            editor.putString("DATELASTRUN", pBasics.getFieldFromDate(dtHour));
            editor.commit();
        } else {
            String date = settingsLic.getString("DATELASTRUN", pBasics.getFieldFromDate(new Date()));
            dtHour = pBasics.getDateFromField(date);
        }

        Date dtNow = new Date();

        if (dtNow.before(dtHour)) {
            // esta manipulada: no guardamos
            return true;
        } else {
            // se guarda la hora
            SharedPreferences.Editor editor = settingsLic.edit();
            editor.putString("DATELASTRUN", pBasics.getFieldFromDate(dtNow));
            editor.commit();
            return false;
        }

    }

    /**
     * Inserts a MAIN activation row with today's date and status R, then clears the demo cache and
     * aligns autostart with the license kind. backkey is stored only if it is a String; anything
     * else, null included, leaves BACKKEY out. Autostart is reconciled even when the insert fails,
     * and the return value is the insert result.
     */
    public static boolean addActivationInfo(String licen, String hwkey, Object backkey) {

        ContentValues args = new ContentValues();
        args.put("License", licen);
        args.put("HWKEY", hwkey);
        args.put("Date", pBasics.getFieldFromDate(new Date()));
        args.put("Status", "R");
        args.put("Class", "MAIN");
        if (backkey instanceof String) {
            args.put("BACKKEY", (String) backkey);
        }

        boolean out = false;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setSilenced(true);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses  where Class = 'MAIN' order by Date desc");
        out = ds.Insert("ts_Licenses", args);
        ds.CloseDataConnection();
        ds.Destroy();

        LAST_ISDEMO_RESULT = null;

        // A server-kind license turns autostart on; any other kind turns it off.
        reconcileAutostart(licen);

        return out;

    }

    /**
     * Uses the raw stored license from getLicense.
     */
    public static void reconcileAutostart() {
        reconcileAutostart(getLicense());
    }

    /**
     * Only the plain server kind enables ed_autostart; every other kind, an unreadable license
     * included, disables it. The flag is written only when its value would change.
     */
    public static void reconcileAutostart(String license) {

        switch (cJsonAction.getLicenseKind(license)) {
            case SiodroidServer:

                // reactivamos el arranque secuenciado
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                if (!prefs.getBoolean("ed_autostart", false)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("ed_autostart", true);
                    edit.commit();
                }

                break;

            default:

                // desactivamos el arranque secuenciado
                prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                if (prefs.getBoolean("ed_autostart", false)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("ed_autostart", false);
                    edit.commit();
                }

        }

    }

    public static boolean isPragmaSuitable() {

        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.cashr_market) {

            if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.cashr_beta) {
                return true;
            } else {
                return true;
            }

        } else {

            return true;

        }

    }

    public static LicensePersistence getLicensePersistence() {
        return getLicensePersistence(getLicense());
    }

    /**
     * Name-for-name mapping from cJsonAction's persistence; anything else stays Unkknown. A null
     * license is still passed to cJsonAction, whereas the is…License helpers below return false on
     * null first.
     */
    public static LicensePersistence getLicensePersistence(String ilicense) {

        LicensePersistence out = LicensePersistence.Unkknown;
        switch (cJsonAction.getLicensePersistence(ilicense)) {

            case DEMO:
                out = LicensePersistence.DEMO;
                break;
            case EXPIRATION:
                out = LicensePersistence.EXPIRATION;
                break;
            case FINAL:
                out = LicensePersistence.FINAL;
                break;
            case INICIAL:
                out = LicensePersistence.INICIAL;
                break;
            case SAAS:
                out = LicensePersistence.SAAS;
                break;

            default:
                break;
        }
        return out;
    }

    public static boolean isMonthlyLicense() {
        return isMonthlyLicense(getLicense());
    }

    /**
     * True only for SAAS persistence; a null license is false without being decoded.
     */
    public static boolean isMonthlyLicense(String ilicense) {
        boolean ismonthly = false;
        if (ilicense == null) return ismonthly;
        switch (cJsonAction.getLicensePersistence(ilicense)) {
            case SAAS:
                ismonthly = true;
                break;
            case EXPIRATION:
                ismonthly = false;
                break;
            case FINAL:
                ismonthly = false;
                break;
            case INICIAL:
                ismonthly = false;
                break;
            case DEMO:
                ismonthly = false;
                break;

            default:
                break;
        }
        return ismonthly;
    }

    public static boolean isExpirableLicense() {
        return isExpirableLicense(getLicense());
    }

    /**
     * True only for EXPIRATION persistence; a null license is false.
     */
    public static boolean isExpirableLicense(String ilicense) {
        boolean isexpirable = false;
        if (ilicense == null) return isexpirable;
        switch (cJsonAction.getLicensePersistence(ilicense)) {
            case SAAS:
                isexpirable = false;
                break;
            case EXPIRATION:
                isexpirable = true;
                break;
            case FINAL:
                isexpirable = false;
                break;
            case INICIAL:
                isexpirable = false;
                break;
            case DEMO:
                isexpirable = false;
                break;

            default:
                break;
        }
        return isexpirable;
    }

    public static boolean isInitialLicense() {
        return isInitialLicense(getLicense());
    }

    /**
     * True only for INICIAL persistence; a null license is false.
     */
    public static boolean isInitialLicense(String ilicense) {
        boolean isexpirable = false;
        if (ilicense == null) return isexpirable;
        switch (cJsonAction.getLicensePersistence(ilicense)) {
            case SAAS:
                isexpirable = false;
                break;
            case EXPIRATION:
                isexpirable = false;
                break;
            case FINAL:
                isexpirable = false;
                break;
            case INICIAL:
                isexpirable = true;
                break;
            case DEMO:
                isexpirable = false;
                break;

            default:
                break;
        }
        return isexpirable;
    }

    /**
     * Parses with the default locale and time zone. A value that fails to parse yields the fixed
     * early fallback date instead, which callers comparing for the latest date treat as long past.
     * Null is returned only if even the fallback fails to parse.
     */
    public static Date convertToDateTime(String value) {
        // value "yyyy-MM-dd HH:mm:ss"
        Date datetime;

        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        try {
            datetime = sdf.parse(value);

        } catch (ParseException e) {
            try {
                datetime = sdf.parse("1980-01-01 00:00:00");
            } catch (ParseException e1) {
                return null;
            }
        }

        return datetime;
    }

    /**
     * Looks for a MAIN row whose decrypted activation carries this license, hardware key and until
     * value. Rows whose BACKKEY cannot be decrypted or parsed are skipped without notice, and the
     * loop scans every row instead of stopping at the first match.
     */
    public static boolean isAlreadyInserted(String licens, String hwkey, String backkey, String until) {

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");

        boolean alreadyInserted = false;

        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();
        while (!ds.GetCursor().getCursor().isAfterLast()) {

            try {
                String tmplicense = ds.GetCursor().getString("License");
                String tmphwkey = ds.GetCursor().getString("HWKEY");
                String tmpbackkey = ds.GetCursor().getString("BACKKEY");

                try {

                    // A new cCrypt per row; the decrypted text is parsed by
                    // cJsonAction.getActivation.
                    cCrypt cs = new cCrypt();
                    tmpbackkey = cs.Decrypt(tmpbackkey);
                    cJsonAction.ParseActivationKey parsedKey = cJsonAction.getActivation(tmpbackkey);
                    String u = parsedKey.until;

                    // The until value takes part in the match, so a renewal with a new until date
                    // is not treated as a duplicate.
                    if (pBasics.isEquals(tmplicense, licens) && pBasics.isEquals(tmphwkey, hwkey) && pBasics.isEquals(until, u)) {
                        alreadyInserted = true;
                    }

                } catch (NoSuchAlgorithmException e) {
                }

            } catch (Exception e) {
            }

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return alreadyInserted;
    }

    /**
     * Exact match on the stored License, HWKEY and BACKKEY text, with no decryption;
     * reconcileLicenses uses it to avoid copying a row twice.
     */
    public static boolean isAlreadyInserted(String licens, String hwkey, String backkey) {

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");

        boolean alreadyInserted = false;

        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();
        while (!ds.GetCursor().getCursor().isAfterLast()) {

            try {
                String tmplicense = ds.GetCursor().getString("License");
                String tmphwkey = ds.GetCursor().getString("HWKEY");
                String tmpbackkey = ds.GetCursor().getString("BACKKEY");

                if (pBasics.isEquals(tmplicense, licens) && pBasics.isEquals(tmphwkey, hwkey) && pBasics.isEquals(tmpbackkey, backkey)) {
                    alreadyInserted = true;
                }

            } catch (Exception e) {
            }

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return alreadyInserted;
    }

    /**
     * True if any activation row decrypts to an until value equal to the fixed far-future text
     * tested below.
     */
    public static boolean isLicensePerpetual() {

        boolean out = false;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        String actualDatabaseVersion = cCreateStruct.GetActDatabaseVersion();
        if (cCreateStruct.ActVersion == null) cCreateStruct.PopulateVersions();
        int dbversion = 0;
        if (pBasics.isNotNullAndEmpty(actualDatabaseVersion))
            dbversion = cCreateStruct.ActVersion.indexOf(actualDatabaseVersion);
        // Same version-based choice of query as isDemo.
        if (dbversion >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
            ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
        } else {
            ds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
        }


        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();
        while (!ds.GetCursor().getCursor().isAfterLast()) {

            try {
                String tmplicense = ds.GetCursor().getString("License");
                String tmphwkey = ds.GetCursor().getString("HWKEY");
                String tmpbackkey = ds.GetCursor().getString("BACKKEY");

                try {

                    cCrypt cs = new cCrypt();
                    tmpbackkey = cs.Decrypt(tmpbackkey);
                    cJsonAction.ParseActivationKey parsedKey = cJsonAction.getActivation(tmpbackkey);

                    if (pBasics.isEquals(parsedKey.until, "2999-12-31 23:59:59")) out = true;

                } catch (NoSuchAlgorithmException e) {
                }

            } catch (Exception e) {
            }

            ds.GetCursor().moveToNext();
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return out;
    }

    /**
     * Latest until date across all activation rows. It starts from the fixed early fallback, so
     * with no rows, or none that decrypt and parse, that early date is returned and the monthly
     * check reads it as long past.
     */
    public static Date getMontlyUntilDate() {
        Date UntilDate = convertToDateTime("1980-01-01 00:00:00");

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");

        String actualDatabaseVersion = cCreateStruct.GetActDatabaseVersion();
        if (cCreateStruct.ActVersion == null) cCreateStruct.PopulateVersions();
        int dbversion = 0;
        if (pBasics.isNotNullAndEmpty(actualDatabaseVersion))
            dbversion = cCreateStruct.ActVersion.indexOf(actualDatabaseVersion);
        if (dbversion >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
            ds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
        } else {
            ds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
        }

        ds.ActivateDataConnection(false);

        // A null cursor skips the scan and the fallback date is returned.
        if (ds.GetCursor() != null) {
            ds.GetCursor().moveToFirst();
            while (!ds.GetCursor().getCursor().isAfterLast()) {

                try {
                    String tmplicense = ds.GetCursor().getString("License");
                    String tmphwkey = ds.GetCursor().getString("HWKEY");
                    String tmpbackkey = ds.GetCursor().getString("BACKKEY");


                    try {

                        cCrypt cs = new cCrypt();
                        tmpbackkey = cs.Decrypt(tmpbackkey);
                        cJsonAction.ParseActivationKey parsedKey = cJsonAction.getActivation(tmpbackkey);
                        Date mUntilDate = convertToDateTime(parsedKey.until);
                        if (mUntilDate != null) {
                            // Keeps the later of the two dates, so the newest renewal wins
                            // whatever order the rows come in.
                            if (mUntilDate.compareTo(UntilDate) > 0) {
                                UntilDate = mUntilDate;
                            }
                        }

                    } catch (NoSuchAlgorithmException e) {
                    }

                } catch (Exception e) {
                }

                ds.GetCursor().moveToNext();
            }
        }

        ds.CloseDataConnection();
        ds.Destroy();

        return UntilDate;
    }

    /**
     * Marker for an unknown or very old end date, and also the floor for negative day counts.
     */
    public static int DAYS_UNKNOWN = -9999;
    /**
     * Days past the end that are still tolerated: isMontlyLicenseEnded is true only below this
     * value.
     */
    public static int GRACE_PERIOD = -5; // dias de gracia

    /**
     * Whole calendar days from today to the latest until date: positive or zero when ahead,
     * negative when behind. Example: an until three days ago gives -3, and an until earlier today
     * gives 0. Counts below DAYS_UNKNOWN, a null date and any exception all give DAYS_UNKNOWN.
     */
    public static int getMontlyDaysUntilEnd() {
        Date until = getMontlyUntilDate();
        try {
            if (until != null) {
                if (until.compareTo(new Date()) >= 0) {
                    return daysBetween(DateToCalendar(new Date()), DateToCalendar(until));
                } else {
                    // daysBetween on calendars is always non-negative, so the sign is applied
                    // here.
                    int ret = daysBetween(DateToCalendar(new Date()), DateToCalendar(until)) * -1;
                    if (ret < DAYS_UNKNOWN) {
                        return DAYS_UNKNOWN;
                    } else {
                        return ret;
                    }
                }
            } else {
                return DAYS_UNKNOWN;
            }
        } catch (Exception e) {

            return DAYS_UNKNOWN;

        }

    }

    /**
     * Example: -5 is still within grace and returns false, -6 returns true, and DAYS_UNKNOWN at
     * -9999 counts as ended.
     */
    public static boolean isMontlyLicenseEnded() {
        return (getMontlyDaysUntilEnd() < GRACE_PERIOD);
    }

    /**
     * Only the server kinds with client slots keep their CLI rows; for any other kind every
     * non-MAIN row is deleted.
     */
    public static void checkCliLicenseIntegrity() {

        cLicenseManager.LicenseKindExtended kindExt = cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense());

        switch (kindExt) {

            case SiodroidServer3:
            case SiodroidServer6:
                checkCliLicenses();
                break;

            default:
                eraseAllCliLicenses();
                break;

        }

    }

    /**
     * Frees any slot holding more than one row by deleting all of that slot's rows. Example: a
     * three-slot server license checks CLI1 to CLI3; if CLI2 has two rows, both go and the slot
     * becomes free, while CLI4 and above are not looked at.
     */
    private static void checkCliLicenses() {

        int maxCli = 0;

        cLicenseManager.LicenseKindExtended kindExt = cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense());

        switch (kindExt) {

            case SiodroidServer3:
                maxCli = 3;
                break;

            case SiodroidServer6:
                maxCli = 6;
                break;

            default:
                maxCli = 0;
                break;

        }

        // Slots are numbered from 1, so the loop runs 1 through maxCli inclusive; with maxCli 0 it
        // does not run.
        for (int i = 1; i <= maxCli; i++) {

            int count = getNumLicenseCliByNumber(i);
            if (count > 1) {

                eraseAllCliLicensesByNumber(i);

            }

        }

    }

    /**
     * Deletes every row whose Class is not MAIN, which means all client slots, and clears the demo
     * cache because the unfiltered query in isDemo counts these rows.
     */
    private static void eraseAllCliLicenses() {

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("DELETE FROM ts_Licenses where Class <> 'MAIN'");

        ds.ActivateDataConnection(false);
        ds.GetCursor();

        ds.CloseDataConnection();
        ds.Destroy();

        LAST_ISDEMO_RESULT = null;

    }

    /**
     * Slot names are CLI followed by the number, for example CLI3 for number 3.
     */
    public static void eraseAllCliLicensesByNumber(int number) {

        String CliLicenseClass = "CLI" + String.valueOf(number);

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("DELETE FROM ts_Licenses where Class = '" + CliLicenseClass + "'");

        ds.ActivateDataConnection(false);
        ds.GetCursor();

        ds.CloseDataConnection();
        ds.Destroy();

        LAST_ISDEMO_RESULT = null;

    }

    /**
     * Row count of one slot, read from the first column of the count query; 0 when the cursor is
     * empty.
     */
    private static int getNumLicenseCliByNumber(int number) {

        String CliLicenseClass = "CLI" + String.valueOf(number);

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT count(*) FROM ts_Licenses where Class = '" + CliLicenseClass + "'");

        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();

        int out = 0;

        if (ds.GetCursor().getCount() > 0) {

            out = ds.GetCursor().getInt(0);

        }

        ds.CloseDataConnection();
        ds.Destroy();

        return out;
    }

    /**
     * HWKEY of the newest row in the slot, or null when the slot is empty.
     */
    public static String getLicenseCliByNumber(int number) {

        String CliLicenseClass = "CLI" + String.valueOf(number);

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses where Class = '" + CliLicenseClass + "' order by Date desc");

        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();

        String out = null;

        if (ds.GetCursor().getCount() > 0) {

            out = ds.GetCursor().getString("HWKEY");

        }

        ds.CloseDataConnection();
        ds.Destroy();

        return out;
    }

    public static boolean isCliPragmaSuitable(String aPragma) {

        switch (cMain.currentPragma.PRAGMAKIND) {
            case hello_market:
            case hello_cashr_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.hello_cli_market);
            case hello_cli_market:

                break;
            case om7_cli_market:

                break;
            case posg_cashr_market:
            case posg_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.posg_cli_market);
            case posg_cli_market:
                break;
            case om7_market:

                break;
            case cli_market:

                break;
            case royal_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.royal_cli_market);
            case royal_cli_market:
                break;
            case sampos_cashr_market:
            case sampos_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.sampos_cli_market);
            case sampos_cli_market:
                break;
            case pulsa_cashr_market:
            case pulsa_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.pulsa_cli_market);
            case pulsa_cli_market:
                break;
            case strongpos_cashr_market:
            case strongpos_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.strongpos_cli_market);
            case strongpos_cli_market:
                break;
            case olepos_cashr_market:
            case olepos_market:
                return (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.olepos_cli_market);
            case olepos_cli_market:
                break;
            default:
                break;
        }

        // A host kind handled by an early return in the switch never reaches this check, even for
        // these generic client kinds.
        if ((pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.cli_market) ||
                (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.cli_beta) ||
                (pPragma.getPragmaFromId(aPragma) == pPragma.pragmaKindEnum.om7_cli_market)) return true;
        return false;
    }

    /**
     * True if any non-MAIN row carries this hardware key, meaning that device holds a client slot.
     * The key is quote-escaped before it goes into the SQL text.
     */
    public static boolean getLicenseCliByHWID(String aPragma, String hwkey) {

        // pragmas suitables
        if (!isCliPragmaSuitable(aPragma)) return false;


        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses where HWKEY = '" + sqlEscape(hwkey) + "' and Class <> 'MAIN' order by Date desc");

        ds.ActivateDataConnection(false);

        ds.GetCursor().moveToFirst();

        boolean out = false;

        if (ds.GetCursor().getCount() > 0) out = true;

        ds.CloseDataConnection();
        ds.Destroy();

        return out;
    }

    /**
     * True when at least one slot from CLI1 up to the license's maximum has no row. Non-server
     * licenses have a maximum of 0, so the loop does not run and the answer is false.
     */
    public static boolean getIsFreeCliLicense(String aPragma) {

        // pragmas suitables
        if (!isCliPragmaSuitable(aPragma)) return false;

        int maxCli = 0;

        cLicenseManager.LicenseKindExtended kindExt = cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense());

        switch (kindExt) {

            case SiodroidServer3:
                maxCli = 3;
                break;

            case SiodroidServer6:
                maxCli = 6;
                break;

            default:
                maxCli = 0;
                break;

        }

        for (int i = 1; i <= maxCli; i++) {

            int count = getNumLicenseCliByNumber(i);
            if (count == 0) {

                return true;

            }

        }

        return false;
    }

    public static boolean setCliLicenseHWID(String aPragma, String hwkey) {

        // pragmas suitables
        if (!isCliPragmaSuitable(aPragma)) return false;

        int maxCli = 0;

        cLicenseManager.LicenseKindExtended kindExt = cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense());

        switch (kindExt) {

            case SiodroidServer3:
                maxCli = 3;
                break;

            case SiodroidServer6:
                maxCli = 6;
                break;

            default:
                maxCli = 0;
                break;

        }

        for (int i = 1; i <= maxCli; i++) {

            int count = getNumLicenseCliByNumber(i);
            if (count == 0) {

                return setCliLicenseHWID(i, hwkey);

            }

        }

        return false;
    }

    /**
     * Writes a slot row directly, with no check that the slot is empty; the caller above picks an
     * empty one first. License and BACKKEY hold the fixed text ZZZ, so slot rows are told apart by
     * Class and HWKEY.
     */
    public static boolean setCliLicenseHWID(int number, String hwkey) {

        String CliLicenseClass = "CLI" + String.valueOf(number);

        ContentValues args = new ContentValues();
        args.put("License", "ZZZ");
        args.put("HWKEY", hwkey);
        args.put("Date", pBasics.getFieldFromDate(new Date()));
        args.put("Status", "R");
        args.put("Class", CliLicenseClass);
        args.put("BACKKEY", "ZZZ");

        boolean out = false;

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setSilenced(true);
        ds.setConnectionId("licenses");
        ds.setQuery("SELECT * FROM ts_Licenses  where Class = 'MAIN' order by Date desc");
        out = ds.Insert("ts_Licenses", args);
        ds.CloseDataConnection();
        ds.Destroy();

        // Reset because on older schemas isDemo's unfiltered query counts slot rows.
        LAST_ISDEMO_RESULT = null;

        return out;

    }

    /**
     * Board identity sent with the GetBoardLicense and SetBoardLicense requests.
     */
    static class LicenseFromSerialStruct {
        public String MANUFACTURERID;
        public String PRODUCTID;
        public String SERIALMB;
    }

    /**
     * Fills manufacturer, product and board serial for the detected device family. The checks are
     * independent, so a later matching family overwrites an earlier one; when none matches, all
     * three fields stay null.
     */
    public static LicenseFromSerialStruct FillSerialStruct() {
        LicenseFromSerialStruct out = new LicenseFromSerialStruct();
        if (pBasics.isCHDROID() || pBasics.isCHDROID_ITHQAN()) {

            out.MANUFACTURERID = "CL";
            out.PRODUCTID = "680";
            out.SERIALMB = motherbordDevice.GetBoardIdStr();

        }
        if (pBasics.isECONANO()) {
            out.MANUFACTURERID = "PL";
            out.PRODUCTID = "ECN";
            out.SERIALMB = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }
        if (pBasics.isEMULATOR()) {
            out.MANUFACTURERID = "PL";
            out.PRODUCTID = "ECN";
            out.SERIALMB = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }
        return out;
    }

    public interface OnLicenseAdquired {
        void AdquiredEvent(LicenseAdquiredResult result);
    }

    /**
     * On motherboard-based devices, asks the server for the license bound to this board and
     * reports through onAdquired. The result is NotNecessary when the license matches the current
     * one, Successful when a new one was stored, and Error otherwise. Other devices get
     * NotNecessary at once; the listener may be null.
     */
    public static void AdquireLiceseFromSerial(final OnLicenseAdquired onAdquired) {

        if (pBasics.isMotherboardBased()) {

            // Captured before the run starts, so the callback compares against the license as it
            // was at that moment.
            final String CURRENT_LICENSE = getLicense();

            AutoAdquireLicense aal = new AutoAdquireLicense();
            aal.setOnRegisterCompleted(new OnRegisterCompleted() {
                @Override
                public void RegisterCompleteEvent(boolean success, cJsonAction.ResultCode result, String license, String backkey) {
                    if (success) {

                        // The helper reports the unchanged license when no activation was needed
                        // and the fetched one after storing it, so equality with the old license
                        // means nothing changed.
                        if (pBasics.isEquals(license, CURRENT_LICENSE)) {

                            // no necesaria la licencia
                            if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.NotNecessary);

                        } else {

                            if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.Successful);
                        }
                    } else {
                        if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.Error);
                    }
                }
            });
            aal.doAutoAdquireProcess(CURRENT_LICENSE);

        } else {

            if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.NotNecessary);

        }

    }

    /**
     * Asks the server to bind the given license to this board. Success only means the server
     * accepted it; this path writes no preference or table row.
     */
    public static void ForceLiceseForSerial(String license, final OnLicenseAdquired onAdquired) {

        if (pBasics.isMotherboardBased()) {

            AutoAdquireLicense aal = new AutoAdquireLicense();
            aal.setOnRegisterCompleted(new OnRegisterCompleted() {
                @Override
                public void RegisterCompleteEvent(boolean success, cJsonAction.ResultCode result, String license, String backkey) {

                    if (success) {
                        if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.Successful);
                    } else {
                        if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.Error);
                    }
                }
            });
            aal.doForceNewLicense(license);

        } else {

            if (onAdquired != null) onAdquired.AdquiredEvent(LicenseAdquiredResult.NotNecessary);

        }

    }

    public interface OnPropertiesAdquired {
        void AdquiredEvent();
    }

    public static void GetLicenseProperties(final OnPropertiesAdquired onAdquired) {

        Thread propThread = new Thread() {

            @Override
            public void run() {

                String licence = "EPOS-3511-ZZZZ-ZZZZ";

                if (isDemo()) {

                    // psCommon.currentPragma, not cMain.currentPragma, chooses the demo license
                    // here.
                    switch (psCommon.currentPragma.PRAGMAKIND) {
                        case hello_market:
                        case hello_cashr_market:
                        case hello_cli_market:
                            licence = "HOLA-3511-ZZZZ-ZZZZ";
                            break;
                        case om7_market:
                            licence = "EGES-3511-ZZZZ-ZZZZ";
                            break;
                        case om7_cli_market:
                            licence = "EGES-3511-ZZZZ-ZZZZ";
                            break;
                        case royal_market:
                        case royal_cli_market:
                            licence = "RYAL-3511-ZZZZ-ZZZZ";
                            break;
                        case sampos_market:
                        case sampos_cashr_market:
                        case sampos_cli_market:
                            licence = "SAMP-3511-ZZZZ-ZZZZ";
                            break;
                        case posx_market:
                        case posx_cli_market:
                            licence = "MYNT-3511-ZZZZ-ZZZZ";
                            break;
                        case factorypos_market:
                        case factorypos_cashr_market:
                            licence = "FPOS-3515-ZZZZ-ZZZZ";
                            break;
                        case olepos_market:
                        case olepos_cashr_market:
                        case olepos_cli_market:
                        case strongpos_market:
                        case strongpos_cashr_market:
                        case strongpos_cli_market:
                            licence = "EPOS-3511-ZZZZ-ZZZZ";
                            break;
                        default:
                            licence = "EGES-3511-ZZZZ-ZZZZ";
                            break;

                    }

                } else {

                    licence = cLicenseManager.getLicense();

                }

                if (psCommon.currentPragma.ISCLI) {

                    cLicenseManager.GetLicenseServer_Internal(new OnServerLicenseAdquired() {
                        @Override
                        public void licenseAdquired(boolean success, String license) {
                            if (success) {

                                cLicenseManager.GetLicenseProperties_Internal(license, onAdquired);

                            } else {

                                // Without a server license the callback fires on this worker
                                // thread, and InitializeLicensesProperties is not called.
                                if (onAdquired != null) onAdquired.AdquiredEvent();

                            }
                        }
                    });

                } else {

                    cLicenseManager.GetLicenseProperties_Internal(licence, onAdquired);

                }
            }

        };
        propThread.start();

    }

    interface OnServerLicenseAdquired {
        void licenseAdquired(boolean success, String license);
    }

    /**
     * Synchronous despite the callback: reports success with the server license when syVersion has
     * one, otherwise failure with an empty string.
     */
    private static void GetLicenseServer_Internal(final OnServerLicenseAdquired onAdquired) {

        final String sln = syVersion.getServerLicense();
        if (pBasics.isNotNullAndEmpty(sln)) {
            if (onAdquired != null) onAdquired.licenseAdquired(true, sln);
        } else {
            if (onAdquired != null) onAdquired.licenseAdquired(false, "");
        }

    }

    /**
     * On success with data, a worker thread posts to the main looper, where all existing license
     * properties are cleared before the new ones are written; InitializeLicensesProperties and the
     * callback then run there. Success without data skips the clear and only initializes, on the
     * main thread. A failed request initializes and calls back directly on the thread that
     * delivers onFinished.
     */
    private static void GetLicenseProperties_Internal(String license, final OnPropertiesAdquired onAdquired) {

        cRestfulGetLicenseProperties tCLP = new cRestfulGetLicenseProperties(license);
        tCLP.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object ref, cRestfulBase.RequestResultStatus state, final Object result) {
                if (state == cRestfulBase.RequestResultStatus.Succesful) {

                    if (result != null) {

                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Clearing first means properties missing from the
                                        // response do not survive from an earlier load.
                                        gsConfigData.ClearAllLicenseProperties();

                                        // A response with a null list leaves the properties empty
                                        // after the clear.
                                        if (((cLicenseProperties) result).properties != null) {

                                            for (cLicensePropertiesProperty oProp : ((cLicenseProperties) result).properties) {

                                                gsConfigData.SetLicenseProperty(oProp.property, oProp.value);

                                            }

                                        }

                                        cSecuence.InitializeLicensesProperties();

                                        if (onAdquired != null) onAdquired.AdquiredEvent();
                                    }
                                });
                            }
                        };
                        t.start();

                    } else {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                cSecuence.InitializeLicensesProperties();
                                if (onAdquired != null) onAdquired.AdquiredEvent();

                            }
                        });

                    }

                } else {

                    cSecuence.InitializeLicensesProperties();
                    if (onAdquired != null) onAdquired.AdquiredEvent();

                }
            }
        });
        tCLP.Run();

    }

    /**
     * Stored with apply, so the disk write happens in the background, unlike the commit calls used
     * for license data.
     */
    protected static void SetRestfulLoginToken(String value) {

        SharedPreferences settings = psCommon.context.getSharedPreferences("restful", psCommon.context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("TOKEN_LOGIN", value);
        editor.apply();

    }

    /**
     * Null until a token has been stored.
     */
    protected static String GetRestfulLoginToken() {

        SharedPreferences settings = psCommon.context.getSharedPreferences("restful", psCommon.context.MODE_PRIVATE);

        return settings.getString("TOKEN_LOGIN", null);

    }

    /**
     * Same preferences file as the login token, under its own key.
     */
    protected static void SetRestfulSessionToken(String value) {

        SharedPreferences settings = psCommon.context.getSharedPreferences("restful", psCommon.context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("TOKEN_SESSION", value);
        editor.apply();

    }

    protected static String GetRestfulSessionToken() {

        SharedPreferences settings = psCommon.context.getSharedPreferences("restful", psCommon.context.MODE_PRIVATE);

        return settings.getString("TOKEN_SESSION", null);

    }

    /**
     * Outcome reported to OnLicenseAdquired listeners.
     */
    public enum LicenseAdquiredResult {Successful, Error, NotNecessary}

    ;

    // =============================================================================================================
    private interface OnRegisterCompleted {
        /**
         * Final report of one AutoAdquireLicense run; license and backkey are null on failures.
         */
        void RegisterCompleteEvent(boolean success, cJsonAction.ResultCode result, String license, String backkey);
    }

    /**
     * Chain of server calls for a board license. Each step's callback either starts the next step
     * or calls sendResult. The fields carry the login code, license, hardware key and board data
     * between steps, so one instance serves one run.
     */
    private static class AutoAdquireLicense {

        private String LICENSE;
        private String LOGINCODE;
        private String HWKEY;
        private String MANUFACTURERID;
        private String PRODUCTID;
        private String SERIALMB;
        /**
         * Set by doAutoAdquireProcess and compared with the server's license to skip
         * re-activation.
         */
        private String ALREADY_LICENSE = "";

        public OnRegisterCompleted onRegisterCompleted = null;

        public AutoAdquireLicense() {
        }

        /**
         * First step: after a successful identity check, takes the login code, the stored license
         * and the hardware key (generating a hardware id when none is stored), gathers board data
         * and requests the board license. Any non-success is reported as Timeout.
         */
        cJsonIdentity.OnTaskCompleted VerifyServer_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonIdentity.cInfo theInfo, cJsonIdentity.ResultCode theResult, Object theReturned) {

                if (theResult == cJsonIdentity.ResultCode.Successful) {

                    LOGINCODE = ((cStructs.Data) theReturned).loginCode;
                    LICENSE = cLicenseManager.getStoredLicense();
                    HWKEY = cLicenseManager.getStoredHWID();
                    if (!pBasics.isNotNullAndEmpty(HWKEY)) {
                        HWKEY = new pUniqueID(cMain.getContext()).getHardwareId();
                    }

                    LicenseFromSerialStruct serial = cLicenseManager.FillSerialStruct();
                    MANUFACTURERID = serial.MANUFACTURERID;
                    PRODUCTID = serial.PRODUCTID;
                    SERIALMB = serial.SERIALMB;

                    AdquireLicense(MANUFACTURERID, PRODUCTID, SERIALMB);

                } else {

                    sendResult(false, cJsonAction.ResultCode.Timeout, null, null);

                }

            }

        };

        /**
         * Second step: the three listed errors, and any other non-success, end the run with that
         * code. On success an unchanged license ends the run as a success without a prefetch; a
         * new one goes on to PrefetchLicense with the current hardware key.
         */
        cJsonAction.OnTaskCompleted AdquireLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null, null);
                        break;

                    case Successful:
                        try {

                            LICENSE = ((cStructs.Data) theReturned).license;

                            // solo se activa si la licencia ha cambiado
                            if (!pBasics.isEquals(ALREADY_LICENSE, LICENSE)) {
                                PrefetchLicense(LICENSE, HWKEY);
                            } else {
                                sendResult(true, cJsonAction.ResultCode.Successful, LICENSE, null);
                            }

                        } catch (Exception e) {
                            sendResult(false, theResult, null, null);
                        }

                        break;

                    default:

                        sendResult(false, theResult, null, null);
                        break;
                }
            }
        };

        /**
         * Third step: decrypts the returned activation code and continues only if it names the
         * same license and hardware key that were requested. The encrypted code, not the decrypted
         * text, is passed to FetchLicense. A mismatch, an unparsable key or a missing cipher
         * algorithm ends the run with Error.
         */
        cJsonAction.OnTaskCompleted PrefetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null, null);
                        break;

                    case Successful:
                        try {

                            cCrypt oCrypt = new cCrypt();
                            String tmp = ((cStructs.Data) theReturned).activationCode;
                            tmp = oCrypt.Decrypt(tmp);
                            cJsonAction.ParseActivationKey key = cJsonAction.getActivation(tmp);

                            if (key != null) {
                                if (pBasics.isEquals(key.license, theInfo.license) && pBasics.isEquals(key.hardwareKey, theInfo.hKey)) {
                                    FetchLicense(LICENSE, HWKEY, ((cStructs.Data) theReturned).activationCode);
                                } else {
                                    sendResult(false, cJsonAction.ResultCode.Error, null, null);
                                }
                            } else {
                                sendResult(false, cJsonAction.ResultCode.Error, null, null);
                            }

                        } catch (NoSuchAlgorithmException e) {
                            sendResult(false, cJsonAction.ResultCode.Error, null, null);
                        }

                        break;

                    default:

                        sendResult(false, theResult, null, null);
                        break;
                }
            }
        };

        /**
         * Last step: on success, commits LICENSED, LICENSE, HARDWAREID and KEY, marks cMain as
         * licensed and not demo, inserts the MAIN row through addActivationInfo, then reports
         * success with the license and activation code.
         */
        cJsonAction.OnTaskCompleted FetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null, null);
                        break;

                    case Successful:

                        SharedPreferences settingsLic = cMain.context.getSharedPreferences("licensedef", cMain.context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingsLic.edit();
                        editor.putBoolean("LICENSED", true);
                        editor.putString("LICENSE", LICENSE);
                        editor.putString("HARDWAREID", HWKEY);
                        cStructs.Data data = (cStructs.Data) theReturned;
                        editor.putString("KEY", data.activationCode);
                        editor.commit();

                        cMain.isDemo = false;
                        cMain.isLicensed = true;

                        cLicenseManager.addActivationInfo(LICENSE, HWKEY, data.activationCode);
                        sendResult(true, theResult, LICENSE, data.activationCode);
                        break;

                    default:

                        sendResult(false, theResult, null, null);
                        break;
                }

            }

        };

        /**
         * Like VerifyServer_onTaskCompleted, but keeps the LICENSE set by doForceNewLicense and
         * goes on to ForceLicense.
         */
        cJsonIdentity.OnTaskCompleted VerifyServerForce_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonIdentity.cInfo theInfo, cJsonIdentity.ResultCode theResult, Object theReturned) {

                if (theResult == cJsonIdentity.ResultCode.Successful) {

                    LOGINCODE = ((cStructs.Data) theReturned).loginCode;
                    HWKEY = cLicenseManager.getStoredHWID();
                    if (!pBasics.isNotNullAndEmpty(HWKEY)) {
                        HWKEY = new pUniqueID(cMain.getContext()).getHardwareId();
                    }

                    LicenseFromSerialStruct serial = cLicenseManager.FillSerialStruct();
                    MANUFACTURERID = serial.MANUFACTURERID;
                    PRODUCTID = serial.PRODUCTID;
                    SERIALMB = serial.SERIALMB;

                    ForceLicense(MANUFACTURERID, PRODUCTID, SERIALMB);

                } else {

                    sendResult(false, cJsonAction.ResultCode.Timeout, null, null);

                }

            }

        };

        /**
         * Reports success with a null license and key; nothing is stored locally.
         */
        cJsonAction.OnTaskCompleted ForceLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null, null);
                        break;

                    case Successful:
                        try {
                            sendResult(true, theResult, null, null);
                        } catch (Exception e) {
                            sendResult(false, theResult, null, null);
                        }
                        break;

                    default:

                        sendResult(false, theResult, null, null);
                        break;
                }
            }
        };

        /**
         * Entry point for the acquisition chain. ALREADY_LICENSE is set before the identity task
         * starts because AdquireLicense_onTaskCompleted compares against it.
         */
        public void doAutoAdquireProcess(String currentLicense) {

            ALREADY_LICENSE = currentLicense;

            cJsonIdentity oIdentity = new cJsonIdentity();
            oIdentity.theContext = null;/*set this variable to show a progress*/
            cJsonIdentity.cInfo info = oIdentity.new cInfo();
            oIdentity.setOnTaskCompleted(VerifyServer_onTaskCompleted);
            oIdentity.execute(info);

        }

        // los datos de placa se toman de los campos de la instancia
        private void AdquireLicense(String manufacturer, String product, String serial) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            // GetBoardLicense identifies the board by manufacturer, machine and motherboard
            // serial, authenticated by the login code from the identity step.
            info.operation = cJsonAction.LicenseOperation.GetBoardLicense;
            info.loginCode = LOGINCODE;
            info.manufacturer = MANUFACTURERID;
            info.machine = PRODUCTID;
            info.motherboardSerial = SERIALMB;

            theTask.setOnTaskCompleted(AdquireLicense_onTaskCompleted);
            theTask.execute(info);

        }

        private void PrefetchLicense(String license, String hwID) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            // Requests the activation code that PrefetchLicense_onTaskCompleted checks before
            // fetching.
            info.operation = cJsonAction.LicenseOperation.PrefetchLicense;
            info.license = license;
            info.hKey = hwID;
            info.loginCode = LOGINCODE;

            theTask.setOnTaskCompleted(PrefetchLicense_onTaskCompleted);
            theTask.execute(info);

        }

        private void FetchLicense(String license, String hwID, String activation) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            // Sends back the activation code obtained in the prefetch step.
            info.operation = cJsonAction.LicenseOperation.FetchLicense;
            info.license = license;
            info.hKey = hwID;
            info.activation = activation;
            info.loginCode = LOGINCODE;

            theTask.setOnTaskCompleted(FetchLicense_onTaskCompleted);
            theTask.execute(info);

        }

        /**
         * Must be set before a run starts; with no listener, results are dropped.
         */
        public void setOnRegisterCompleted(OnRegisterCompleted l) {
            onRegisterCompleted = l;
        }

        private void sendResult(boolean success, cJsonAction.ResultCode result, String license, String backKey) {
            if (onRegisterCompleted != null) onRegisterCompleted.RegisterCompleteEvent(success, result, license, backKey);
        }

        /**
         * Starts the forced binding. LICENSE is set first because
         * VerifyServerForce_onTaskCompleted leaves it untouched and ForceLicense sends it.
         */
        public void doForceNewLicense(String license) {

            LICENSE = license;

            cJsonIdentity oIdentity = new cJsonIdentity();
            oIdentity.theContext = null;/*set this variable to show a progress*/
            cJsonIdentity.cInfo info = oIdentity.new cInfo();
            oIdentity.setOnTaskCompleted(VerifyServerForce_onTaskCompleted);
            oIdentity.execute(info);

        }

        // los datos de placa se toman de los campos de la instancia
        private void ForceLicense(String manufacturer, String product, String serial) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            // SetBoardLicense binds LICENSE to the board described by the fields filled during
            // verification.
            info.operation = cJsonAction.LicenseOperation.SetBoardLicense;
            info.loginCode = LOGINCODE;
            info.manufacturer = MANUFACTURERID;
            info.machine = PRODUCTID;
            info.motherboardSerial = SERIALMB;
            info.license = LICENSE;

            theTask.setOnTaskCompleted(ForceLicense_onTaskCompleted);
            theTask.execute(info);

        }

    }

    /**
     * Renewal chain for an existing activation: identity check, prefetch, duplicate check, fetch,
     * then a new MAIN row. All state, the listener included, is static, so a run started before
     * the previous one has reported overwrites its license, hardware key and login code.
     */
    public static class montlyAutoRenewLicense {

        private static String LICENSE;
        private static String LOGINCODE;
        private static String HWKEY;

        /**
         * Uses the stored license and hardware id, which are empty strings when LICENSED is not
         * set; unlike AutoAdquireLicense, no hardware id is generated here.
         */
        static cJsonIdentity.OnTaskCompleted VerifyServer_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonIdentity.cInfo theInfo, cJsonIdentity.ResultCode theResult, Object theReturned) {

                if (theResult == cJsonIdentity.ResultCode.Successful) {

                    LOGINCODE = ((cStructs.Data) theReturned).loginCode;
                    LICENSE = cLicenseManager.getStoredLicense();
                    HWKEY = cLicenseManager.getStoredHWID();

                    PrefetchLicense(LICENSE, HWKEY);

                } else {

                    sendResult(false, cJsonAction.ResultCode.Timeout, null);

                }

            }

        };

        static cJsonAction.OnTaskCompleted PrefetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null);
                        break;

                    case Successful:
                        try {

                            cCrypt oCrypt = new cCrypt();
                            String tmp = ((cStructs.Data) theReturned).activationCode;
                            tmp = oCrypt.Decrypt(tmp);
                            cJsonAction.ParseActivationKey key = cJsonAction.getActivation(tmp);

                            if (key != null) {
                                // Only an activation code that matches the requested license and
                                // hardware key is considered.
                                if (pBasics.isEquals(key.license, theInfo.license) && pBasics.isEquals(key.hardwareKey, theInfo.hKey)) {

                                    boolean stop = false;
                                    // For SAAS and INICIAL licenses, a renewal whose license,
                                    // hardware key and until date are already stored ends the run
                                    // without fetching; other persistence kinds always fetch.
                                    switch (cLicenseManager.getLicensePersistence(key.license)) {
                                        case SAAS:                          // Suscripcion mensual
                                        case INICIAL:

                                            stop = cLicenseManager.isAlreadyInserted(key.license, key.hardwareKey, key.since, key.until);
                                            break;

                                        default:

                                            break;

                                    }

                                    if (!stop) {
                                        FetchLicense(LICENSE, HWKEY, ((cStructs.Data) theReturned).activationCode);
                                    } else {
                                        // A duplicate is reported with the Successful code and no
                                        // activation key.
                                        sendResult(false, theResult, null);
                                    }

                                } else {
                                    sendResult(false, cJsonAction.ResultCode.Error, null);
                                }
                            } else {
                                sendResult(false, cJsonAction.ResultCode.Error, null);
                            }

                        } catch (NoSuchAlgorithmException e) {
                            sendResult(false, cJsonAction.ResultCode.Error, null);
                        }

                        break;

                    default:

                        sendResult(false, theResult, null);
                        break;
                }
            }
        };

        static cJsonAction.OnTaskCompleted FetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object theReturned) {

                switch (theResult) {

                    case ErrorNoLicense:
                    case ErrorAlreadyLicensed:
                    case ErrorLimitActivations:

                        sendResult(false, theResult, null);
                        break;

                    case Successful:

                        // Adds a new MAIN row so getMontlyUntilDate sees the later until date;
                        // this also clears the demo cache and reconciles autostart.
                        cLicenseManager.addActivationInfo(LICENSE, HWKEY, ((cStructs.Data) theReturned).activationCode);
                        sendResult(false, theResult, ((cStructs.Data) theReturned).activationCode);
                        break;

                    default:

                        sendResult(false, theResult, null);
                        break;
                }

            }

        };

        /**
         * Entry point; set the listener with setOnRegisterCompleted before calling, because
         * results go only there.
         */
        public static void doAutoRenewProcess() {

            cJsonIdentity oIdentity = new cJsonIdentity();
            oIdentity.theContext = null;/*set this variable to show a progress*/
            cJsonIdentity.cInfo info = oIdentity.new cInfo();
            oIdentity.setOnTaskCompleted(VerifyServer_onTaskCompleted);
            oIdentity.execute(info);

        }

        private static void PrefetchLicense(String license, String hwID) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            info.operation = cJsonAction.LicenseOperation.PrefetchLicense;
            info.license = license;
            info.hKey = hwID;
            info.loginCode = LOGINCODE;

            theTask.setOnTaskCompleted(PrefetchLicense_onTaskCompleted);
            theTask.execute(info);

        }

        private static void FetchLicense(String license, String hwID, String activation) {

            cJsonAction theTask = new cJsonAction();
            theTask.theContext = null;/*set this variable to show a progress*/

            cJsonAction.cInfo info = theTask.new cInfo();
            info.operation = cJsonAction.LicenseOperation.FetchLicense;
            info.license = license;
            info.hKey = hwID;
            info.activation = activation;
            info.loginCode = LOGINCODE;

            theTask.setOnTaskCompleted(FetchLicense_onTaskCompleted);
            theTask.execute(info);

        }


        /* Interfaces */

        public interface OnRegisterCompleted {
            void RegisterCompleteEvent(boolean success, cJsonAction.ResultCode result, String backkey);
        }

        /**
         * Single static listener shared by all runs; while it is null, results are dropped.
         */
        public static OnRegisterCompleted onRegisterCompleted = null;

        public static void setOnRegisterCompleted(OnRegisterCompleted l) {
            onRegisterCompleted = l;
        }


        private static void sendResult(boolean success, cJsonAction.ResultCode result, String backKey) {
            if (onRegisterCompleted != null) onRegisterCompleted.RegisterCompleteEvent(success, result, backKey);
        }

    }

    /**
     * Receives isDemoExpired's outcome, possibly only after the user dismisses a message.
     */
    public interface OnCheckExpiredDemoCallback {
        public void ExpiredDemoChecked(boolean expired);
    }

    public static boolean isLicenseCore() {
        return isLicenseCore(getLicense());
    }

    /**
     * Delegates to cJsonAction, which decides from the license text.
     */
    public static boolean isLicenseCore(String license) {

        return cJsonAction.isLicenseCore(license);

    }

    public enum coreAddedFunctionalityEnum {
        database_upgrade, advanced_upgrade, stocks_upgrade
    }

    /**
     * Reads one flag per option from gsConfigData; no license text is decoded here.
     */
    public static boolean isLicenseCoreAddedFunctionality(coreAddedFunctionalityEnum sel) {

        boolean output = false;

        switch (sel) {

            case database_upgrade:
                output = gsConfigData.CORE_GetDatabaseUpgrade();
                break;

            case advanced_upgrade:
                output = gsConfigData.CORE_GetAdvancedUpgrade();
                break;

            case stocks_upgrade:
                output = gsConfigData.CORE_GetStocksUpgrade();
                break;
            default:

                output = false;

                break;

        }

        return output;

    }

    public static boolean isLicensed() {
        return false;
    }

}
