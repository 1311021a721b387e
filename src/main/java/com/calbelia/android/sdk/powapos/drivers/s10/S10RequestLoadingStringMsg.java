/*
 * Hands a string information reply, converted by getDataConverted with this request's separator,
 * to the receiver together with the raw payload.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class S10RequestLoadingStringMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingStringMsg(PowaDriverConn connection, PowaReqMsg.Receiver receiver, String informationKey, byte value, String separator) {
        super(connection, receiver, informationKey, value, separator);
    }

    @Override
    public void dataReceived(byte[] fullRawData) {
        try {
            byte[] rawData = getOnlyData(fullRawData);
            notify(rawData, getDataConverted(rawData, separator));
        } catch (Exception e) {
            // If conversion throws, notify is skipped and the loading timeout ends the sequence.
            e.printStackTrace();
        }
    }
}
