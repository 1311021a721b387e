/*
 * Builds the request that reads one FTDI port's control line state: a single 0x08 byte addressed
 * to the port's device type. On a reply, the payload extracted by getOnlyData is passed to the
 * Receiver together with the message itself.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import android.util.Log;

class TSeriesUSBFTDIGetPortCLSMessage extends PowaMsg {

    Receiver receiver;

    public interface Receiver {
        void onMessageCompleted(PowaMsg message, byte[] message_data);
    }



    public TSeriesUSBFTDIGetPortCLSMessage(PowaDriverConn driverConn, Receiver _receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(port.getValue());

        header.setDeviceType(deviceType);

        data = new byte[1];
        data[0] = 0x08;

        hasSequence = true;
    }



    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // Replies of five bytes or fewer are dropped without calling the receiver. A 5-byte
            // reply yields no callback, while a 6-byte reply is forwarded.
            if (receivedData.length <= 5) {
                return;
            }

            byte[] onlyData = getOnlyData(receivedData);

            receiver.onMessageCompleted(this, onlyData);
        } catch (Exception e) {
            // Failures while extracting or delivering the payload are logged, not rethrown.
            Log.e("TSeriesUSBFTDIGetPortCLS", "Failed to handle control line state reply", e);
        }
    }

}
