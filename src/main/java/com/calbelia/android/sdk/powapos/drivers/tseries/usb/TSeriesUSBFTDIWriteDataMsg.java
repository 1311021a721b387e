/*
 * Builds the request that writes bytes out of one FTDI port. The payload is 0x02 followed by the
 * caller's bytes, addressed to the port's matching device type. Any reply makes the message pass
 * itself to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDIWriteDataMsg extends PowaMsg {

    protected TSeriesUSBFTDIWriteDataMsg.Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }

    public TSeriesUSBFTDIWriteDataMsg(PowaDriverConn driverConn,TSeriesUSBFTDIWriteDataMsg.Receiver _receiver, PowaPOSEnums.PowaFTDIPort port, byte[] dataToSend) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));

        header.setDeviceType(deviceType);

        hasSequence = true;

        try {
            // For example, dataToSend {0x41, 0x42} gives the payload {0x02, 0x41, 0x42}. An empty
            // array gives just {0x02}.
            data = ArrayUtils.concatAll(new byte[]{0x02}, dataToSend);
        } catch (Exception e) {
            e.printStackTrace();
            // If the concatenation throws, the payload becomes empty, so the message carries not
            // even the 0x02 command byte.
            data = new byte[0];
        }
    }


    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
