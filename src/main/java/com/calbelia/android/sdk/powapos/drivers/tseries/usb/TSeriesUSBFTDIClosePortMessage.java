/*
 * Builds the request that closes one FTDI port. The payload is the single byte 0x01, addressed by
 * setting the header to the DeviceType with the same value as the port. When a reply arrives, the
 * message hands itself to its Receiver without reading the reply bytes.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDIClosePortMessage extends PowaMsg {


    protected Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }

    public TSeriesUSBFTDIClosePortMessage(PowaDriverConn driverConn, Receiver _receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));

        data = new byte[1];
        data[0] = 0x01;

        header.setDeviceType(deviceType);
        hasSequence = true;
    }



    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // Any exception from the receiver, including one from a null receiver, is printed and
            // swallowed so it never reaches the caller of dataReceived.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
