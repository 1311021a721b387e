/*
 * Passes pIntegratedDisplay link callbacks to a second-display presentation held in the static
 * field mSecondDisplay. Each display callback first calls startSecondDisplay and does its work
 * inside ready(), so it runs only once a presentation exists. The first call has CommonVariables
 * create the presentation and waits for its callback, while later calls run ready() at once. Setup
 * reads and writes go through SecondDisplayProperties.
 */
package com.zenvatix.siodroid.devices;

import com.zenvatix.siobase.common.pIntegratedDisplay;

import org.json.JSONObject;

public class pIntegratedDisplayCommon {

    /**
     * Null until the initialization callback stores the presentation; it is shared by every link
     * callback.
     */
    public static SecondDisplayPresentation mSecondDisplay = null;

    public static pIntegratedDisplay.iIntegratedDisplayLink mIntegratedDisplayLink = new pIntegratedDisplay.iIntegratedDisplayLink() {

        @Override
        public void onSendRequest(final String id, final String line1, final String line2) {
            pIntegratedDisplayCommon.startSecondDisplay(new iSecondDisplayStarted() {
                @Override
                public void ready() {
                    // The two-line request passes empty strings for the third and fourth lines.
                    if (mSecondDisplay != null) mSecondDisplay.displayContents(line1, line2, "", "");
                }
            });
        }

        @Override
        public void onSendClear(String id) {
            pIntegratedDisplayCommon.startSecondDisplay(new iSecondDisplayStarted() {
                @Override
                public void ready() {
                    if (mSecondDisplay != null) mSecondDisplay.clearContents();
                }
            });
        }

        @Override
        public void onSendRequest(final String id, final String line1, final String line2, final String line3, final String line4) {
            pIntegratedDisplayCommon.startSecondDisplay(new iSecondDisplayStarted() {
                @Override
                public void ready() {
                    if (mSecondDisplay != null) mSecondDisplay.displayContents(line1, line2, line3, line4);
                }
            });
        }

        @Override
        public void onSaveSetup(JSONObject properties) {
            // The properties are saved first, and only then is the display started and its
            // contents reset.
            SecondDisplayProperties.Companion.savePropertiesBatch(properties);
            pIntegratedDisplayCommon.startSecondDisplay(new iSecondDisplayStarted() {
                @Override
                public void ready() {
                    if (mSecondDisplay != null) mSecondDisplay.resetContents();
                }
            });
        }

        @Override
        public JSONObject onReadSetup() {
            // Reads the stored properties without starting the display.
            return SecondDisplayProperties.Companion.getJSONPropertiesBatch();
        }
    };

    /**
     * Until the first initialization callback arrives, mSecondDisplay stays null, so each call
     * made in the meantime issues its own initialization request and its ready() waits for that
     * callback.
     */
    public static void startSecondDisplay(final iSecondDisplayStarted iSecondDisplayStarted) {
        if (mSecondDisplay == null){
            CommonVariables.Companion.initializeSecondDisplay(new CommonVariables.Companion.iInitializationCallback() {
                @Override
                public void initialized(SecondDisplayPresentation obj) {
                    mSecondDisplay = obj;
                    if (iSecondDisplayStarted != null) iSecondDisplayStarted.ready();
                }
            });
        }else {
            if (iSecondDisplayStarted != null) iSecondDisplayStarted.ready();
        }
    }

    /**
     * Called once a presentation is available; a null listener is accepted and skipped.
     */
    interface iSecondDisplayStarted {
        void ready();
    }

}
