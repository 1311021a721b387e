/*
 * Turns a numeric information reply into an Integer and hands it, with the raw payload, to the
 * receiver via notify.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class S10RequestLoadingNumberMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingNumberMsg(PowaDriverConn connection, PowaReqMsg.Receiver receiver, String informationKey, byte value) {
        super(connection, receiver, informationKey, value, "");
    }

    @Override
    public void dataReceived(byte[] fullRawData) {
        try {
            byte[] rawData = getOnlyData(fullRawData);
            int value = 0;
            // One byte is read signed, so 0xF0 gives -16; two or more bytes are little-endian,
            // using only the first two with a signed high byte, so 2C 01 gives 300; an empty
            // payload gives 0.
            if (rawData.length == 1) {
                value = Integer.valueOf(rawData[0]);
            } else if (rawData.length >= 2) {
                int v1 = rawData[1];
                int v2 = (rawData[0] & 0xff);
                value = (v1 << 8) | v2;
            }
            notify(rawData, Integer.valueOf(value));
        } catch (Exception e) {
            // When an exception skips notify, the loading sequence only ends when its timeout
            // fires and reports ERROR.
            e.printStackTrace();
        }
    }
}
