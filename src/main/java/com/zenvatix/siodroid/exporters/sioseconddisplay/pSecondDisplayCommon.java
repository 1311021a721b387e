/*
 * Supplies the pSecondDisplay.iSecondDisplayLink implementation that turns display calls into HTTP
 * requests against serverBaseURL. Text calls fill a cDisplayRequest and start cRestfulDisplayData,
 * and clear calls start cRestfulDisplayClear. No callback is set, so each call returns at once and
 * the outcome is not reported back.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay;

import com.zenvatix.siobase.common.pSecondDisplay;
import com.zenvatix.siodroid.exporters.sioseconddisplay.restful.cRestfulDisplayClear;
import com.zenvatix.siodroid.exporters.sioseconddisplay.restful.cRestfulDisplayData;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cDisplayRequest;

public class pSecondDisplayCommon {
    public static pSecondDisplay.iSecondDisplayLink mSecondDisplayLink = new pSecondDisplay.iSecondDisplayLink() {
        @Override
        public void onSendRequest(String serverBaseURL, String line1, String line2) {
            cDisplayRequest displayRequest = new cDisplayRequest();

            displayRequest.line1 = line1;
            displayRequest.line2= line2;
            displayRequest.line3 = "";
            displayRequest.line4 = "";

            cRestfulDisplayData sRestfulData = new cRestfulDisplayData(serverBaseURL, displayRequest);
            sRestfulData.Run();
        }

        @Override
        public void onSendRequest(String serverBaseURL, String line1, String line2, String line3, String line4) {
            cDisplayRequest displayRequest = new cDisplayRequest();

            displayRequest.line1 = line1;
            displayRequest.line2= line2;
            displayRequest.line3 = line3;
            displayRequest.line4 = line4;

            cRestfulDisplayData sRestfulData = new cRestfulDisplayData(serverBaseURL, displayRequest);
            sRestfulData.Run();
        }

        @Override
        public void onSendClear(String serverBaseURL) {
            cRestfulDisplayClear sRestfulClear = new cRestfulDisplayClear(serverBaseURL);
            sRestfulClear.Run();
        }
    };
}
