/*
 * Loads a few settings from the default SharedPreferences of cMain.context and pushes them into
 * static flags that other code reads: the data location flag gsGenericCommonValues.onSDCARD and
 * the image threading flags of cMain and cComponentsCommon. loadPreferences decides the data
 * location. Before the app is marked configured, it follows the current SD card setting and
 * records it as the last boot location if none is stored. Afterwards, the stored last boot
 * location wins whenever the setting differs from it. cMain.context must be set before any method
 * here runs.
 */
package com.zenvatix.siodroid;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syAdmin;

public class cPreferences
{
    public static final String MYPREFS = "SIODROID_PREFERENCES";

    /**
     * Mirror of the "ed_sdcard" preference after loadPreferences; savePreferences copies it into
     * the runtime data location flag.
     */
    public static Boolean SDCARD = false;
    public static Boolean THREAD = false;

    /**
     * Only updates the in-memory flag and writes nothing to SharedPreferences, so the value does
     * not survive a restart by itself.
     */
    public static void savePreferences() {
        gsGenericCommon.gsGenericCommonValues.onSDCARD = SDCARD;
    }

    public static void loadPreferences()
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);

        SDCARD = mySharedPreferences.getBoolean("ed_sdcard", false);
        THREAD = mySharedPreferences.getBoolean("ed_thread", false);
        THREAD  = true;

        if (isFirstTime()) {
            gsGenericCommon.gsGenericCommonValues.onSDCARD = SDCARD;
            cMain.UseThreadsForImages = THREAD;
            cComponentsCommon.UseThreadsForImages = THREAD;
            // Written only when the key is missing, so a last boot location stored earlier, for
            // example by setLastBootSDCARD, is not overwritten when the first-run marker has been
            // cleared again.
            if (!mySharedPreferences.contains("ed_lastbootsdcard")) {
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putBoolean("ed_lastbootsdcard", SDCARD);
                editor.commit();
            }
        } else {
            cMain.UseThreadsForImages = THREAD;
            cComponentsCommon.UseThreadsForImages = THREAD;
            // Mantener la ubicación de datos del último arranque si la preferencia ha cambiado
            if (getLastBootSDCARD()==SDCARD) {
                gsGenericCommon.gsGenericCommonValues.onSDCARD = SDCARD;
            } else {
                gsGenericCommon.gsGenericCommonValues.onSDCARD = getLastBootSDCARD();
            }
        }
    }

    /**
     * Only the presence of "ed_alreadyconfigured" matters; its stored value is never read.
     */
    public static Boolean isFirstTime()
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);

        if(mySharedPreferences.contains("ed_alreadyconfigured")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * true removes the marker so isFirstTime returns true again; false stores "Y" so it returns
     * false. commit writes synchronously before returning.
     */
    public static void setIsFirstTime(Boolean firstTime)
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);
        if (firstTime) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.remove("ed_alreadyconfigured");
            editor.commit();
        } else {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("ed_alreadyconfigured", "Y");
            editor.commit();
        }
    }

    /**
     * A missing key yields false, the same as the getBoolean default, so an unrecorded location
     * reads as not on the SD card.
     */
    public static Boolean getLastBootSDCARD()
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);

        if(mySharedPreferences.contains("ed_lastbootsdcard")) {
            return mySharedPreferences.getBoolean("ed_lastbootsdcard", false);
        } else {
            return false;
        }

    }

    public static void setLastBootSDCARD(Boolean lastBoot)
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("ed_lastbootsdcard", lastBoot);
        editor.commit();
    }

    /**
     * Returns true only when the server at url answers exactly "SIOGES.JSON". The shared
     * cCommon.URL points at url during the probe and is restored on both the normal and the
     * exception path. A null answer throws in equals and lands in the catch, giving false.
     */
    public static Boolean testPreferences(String url)
    {
        Boolean res = true;

        String a = com.zenvatix.siobase.syncro.cCommon.URL;
        try
        {
            com.zenvatix.siobase.syncro.cCommon.URL = url;
            String ret = syAdmin.getIsJsonServer(url);
            if (ret.equals("SIOGES.JSON"))
            {
                res = true;
            }
            else
            {
                res = false;
            }

            com.zenvatix.siobase.syncro.cCommon.URL = a;
        }
        catch (Exception e)
        {
            com.zenvatix.siobase.syncro.cCommon.URL = a;
            res = false;
        }

        return res;
    }

    /**
     * Runs the same server probe off the UI thread, taking the URL from the first execute
     * argument; the lifecycle overrides only call through to AsyncTask.
     */
    public static class cCommTest extends AsyncTask<String, String, Boolean>
    {
        private String DATA;
        private sdTicket TICKETtmp;

        private Boolean RunThread()
        {
            Boolean isOK = true;

            String ret = syAdmin.getIsJsonServer(DATA);

            return isOK;
        }


        @Override
        protected Boolean doInBackground(String... params)
        {
            // execute must be given at least one argument, otherwise params[0] throws.
            DATA = params[0];
            Boolean isOK = true;
            isOK = RunThread();

            return isOK;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean isOK)
        {
            super.onPostExecute(isOK);
        }

        @Override
        protected void onProgressUpdate(String... progreso)
        {
            super.onProgressUpdate(progreso);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

    }
}
