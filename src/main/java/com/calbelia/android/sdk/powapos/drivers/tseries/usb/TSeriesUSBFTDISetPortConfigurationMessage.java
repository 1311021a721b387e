/*
 * Builds the request that sets one FTDI port's serial settings: command 0x05 followed by four enum
 * byte values. Any reply makes the message pass itself to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDISetPortConfigurationMessage extends PowaMsg {

    protected TSeriesUSBFTDISetPortConfigurationMessage.Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }


    public TSeriesUSBFTDISetPortConfigurationMessage(PowaDriverConn driverConn, TSeriesUSBFTDISetPortConfigurationMessage.Receiver _receiver, PowaPOSEnums.PowaFTDIPort port, PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits, PowaPOSEnums.PowaFTDIDataBits dataBits) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));


        // The byte order is baud, data bits, parity, stop bits, which differs from the
        // constructor's parameter order (parity, stop bits, data bits). Keep it when adding
        // settings.
        data = new byte[5];
        data[0] = 0x05;
        data[1] = baud.getValue();
        data[2] = dataBits.getValue();
        data[3] = parity.getValue();
        data[4] = stopBits.getValue();

        header.setDeviceType(deviceType);

        hasSequence = true;
    }



    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // Exceptions from the receiver are printed and swallowed.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
