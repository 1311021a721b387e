/*
 * Builds the request tagged 0x03 for one FTDI port's read operation, addressed to the port's
 * matching device type. Any reply makes the message pass itself to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDIReadDataMsg extends PowaMsg {

    protected TSeriesUSBFTDIReadDataMsg.Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }



    public TSeriesUSBFTDIReadDataMsg(PowaDriverConn driverConn, TSeriesUSBFTDIReadDataMsg.Receiver _receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));

        header.setDeviceType(deviceType);

        hasSequence = true;
        data = new byte[1];
        data[0] = 0x03;
    }



    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // receivedData is not handed to the receiver here. The only callback argument is the
            // message object.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
