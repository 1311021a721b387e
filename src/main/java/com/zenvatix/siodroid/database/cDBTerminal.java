/*
 * Registers this terminal's cash-register id with syTerminal.setTerminal, together with text
 * describing its license and installation. cCommSetTerminal.execute hands the data and the current
 * listener to a cCommSetTerminal_Inner runnable on a new thread. That runnable builds a serial
 * string, a license-kind label, a license-type label and an installation label, calls setTerminal,
 * and posts the result to the main thread. The listener is captured when execute runs, so
 * SetOncCommCompleted must be called before execute.
 */
package com.zenvatix.siodroid.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.syncro.syTerminal;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class cDBTerminal {

    public interface OncCommCompleted {
        void onCompleted(syTerminal.syResult result);
    }

    public static class cCommSetTerminalData {

        public String CAJA;

    }

    public static class cCommSetTerminal {
        private OncCommCompleted oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompleted intf) {
            oncCommCompleted = intf;
        }

        /**
         * Each call starts its own thread with its own runnable, so concurrent calls share no
         * state.
         */
        public void execute(cCommSetTerminalData data) {
            cCommSetTerminal_Inner inner = new cCommSetTerminal_Inner(data, oncCommCompleted);
            new Thread(inner).start();
        }

        public void cCommSetTerminal() {}
    }

    private static class cCommSetTerminal_Inner implements Runnable {

        private cCommSetTerminalData DATA;
        private syTerminal.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        /**
         * The serial is "DEMO LICENSE" on a demo install. With a stored license and the Belgium
         * fiscal engine it is the compound Belgian serial from cTicket; with any other engine it
         * is the stored license itself. With no stored license it is an empty string.
         */
        private void RunThread(){
            String sInstallation = "";

            SharedPreferences myPrefs = psCommon.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            String license = myPrefs.getString("LICENSE", "");

            String serial = "";
            if (cCore.isDemo) {
                serial += "DEMO LICENSE";
            } else {
                if (pBasics.isNotNullAndEmpty(license)) {

                    if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium){
                        license.substring(10).replace("-","");
                        serial += cTicket.CompoundBelgiumSerialNumber();
                    }
                    else{
                        serial += license;
                    }
                } else {
                    serial += "";
                }
            }

            String licensekind = "";
            // Upgrade kinds report the edition they upgrade to; for example, SiodroidOneToServer
            // is sent as "SIODROID/server". A kind not listed here leaves the label empty.
            switch (cLicenseManager.getLicenseKindExtended()) {
                case Unkknown:
                    licensekind += "Unknown";
                    break;
                case SiodroidOne:
                    licensekind += "SIODROID/one";
                    break;
                case SiodroidCli:
                    licensekind += "SIODROID/cli";
                    break;
                case SiodroidPro:
                    licensekind += "SIODROID/pro";
                    break;
                case SiodroidServer:
                    licensekind += "SIODROID/server";
                    break;
                case SiodroidOneToPro:
                    licensekind += "SIODROID/pro";
                    break;
                case SiodroidOneToServer:
                    licensekind += "SIODROID/server";
                    break;
                case SiodroidProToServer:
                    licensekind += "SIODROID/server";
                    break;
                case SiodroidServer3:
                    licensekind += "SIODROID/server3";
                    break;
                case SiodroidServer6:
                    licensekind += "SIODROID/server6";
                    break;
            }
            // On a demo install the suffix is appended to the kind label, for example
            // "SIODROID/pro (DEMO INSTALLATION)".
            if (cCore.isDemo) licensekind += " (DEMO INSTALLATION)";

            String licensetype = "";
            // Describes how the license is held, for example SAAS as "MONTLY RENEWABLE" or FINAL
            // as "UNLIMITED VERSION".
            switch (cLicenseManager.getLicensePersistence()) {
                case Unkknown:
                    licensetype += "UNKNOWN";
                    break;
                case DEMO:
                    licensetype += "DEMO";
                    break;
                case SAAS:
                    licensetype += "MONTLY RENEWABLE";
                    break;
                case EXPIRATION:
                    licensetype += "WITH EXPIRATION";
                    break;
                case FINAL:
                    licensetype += "UNLIMITED VERSION";
                    break;
                case INICIAL:
                    licensetype += "INITIAL EXPIRATION";
                    break;

            }

            // Describes where the data lives: local databases, or a link to one of the two named
            // back ends.
            switch (cCore.ConnectionKind) {
                case local:
                    sInstallation += "local DATABASES";
                    break;
                case siodroid:
                    sInstallation += "linked to SIODROID";
                    break;
                case sioges:
                    sInstallation += "linked to SIOGES";
                    break;
            }

            // setTerminal runs synchronously on this background thread, and its result is stored
            // and then forwarded to the listener.
            OPResult = syTerminal.setTerminal(DATA.CAJA, serial, licensekind, licensetype, sInstallation);
            onPostExecute(OPResult);
        }

        public void run(){
            RunThread();
        }

        public cCommSetTerminal_Inner(cCommSetTerminalData data, OncCommCompleted EndTask) {
            DATA = data;
            oncCommCompleted = EndTask;
        }

        /**
         * Posting to the main looper runs the listener on the UI thread; with no listener
         * registered the result is simply dropped.
         */
        protected void onPostExecute(final syTerminal.syResult result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (oncCommCompleted != null) oncCommCompleted.onCompleted(result);
                }
            });
        }

    }

}
