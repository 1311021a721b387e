/*
 * Builds the request that opens one FTDI port, addressed to the DeviceType whose value matches the
 * port. Any reply, whatever its contents, makes the message pass itself to its Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDIOpenPortMessage extends PowaMsg {

    protected TSeriesUSBFTDIOpenPortMessage.Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }



    public TSeriesUSBFTDIOpenPortMessage(PowaDriverConn driverConn, TSeriesUSBFTDIOpenPortMessage.Receiver _receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));

        data = new byte[1];
        // The single byte 0x00 is the entire payload; this request sends no settings.
        data[0] = 0x00;

        header.setDeviceType(deviceType);
        hasSequence = true;
    }



    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // The reply bytes are not inspected or passed on. The receiver only learns that some
            // reply arrived.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
