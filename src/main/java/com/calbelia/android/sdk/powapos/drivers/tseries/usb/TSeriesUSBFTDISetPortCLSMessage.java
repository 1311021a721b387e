/*
 * Builds the request that sets one FTDI port's control lines. The payload is five bytes: command
 * 0x07, then one 0-or-1 byte per flag. Any reply makes the message pass itself to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesUSBFTDISetPortCLSMessage extends PowaMsg {

    protected TSeriesUSBFTDISetPortCLSMessage.Receiver receiver;

    public interface Receiver {
        void onReceive(PowaMsg message);
    }

    public TSeriesUSBFTDISetPortCLSMessage(PowaDriverConn driverConn,TSeriesUSBFTDISetPortCLSMessage.Receiver _receiver, PowaPOSEnums.PowaFTDIPort port, boolean DTRIsHigh, boolean RTSIsHigh, boolean setUSBXChipsDTR, boolean setUSBXChipsRTS) {
        super(driverConn);

        receiver = _receiver;

        PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf((port.getValue()));


        // The flags are written in parameter order. For example, DTR high, RTS low and both USB
        // chip flags true give {0x07, 1, 0, 1, 1}.
        data = new byte[5];
        data[0] = 0x07;
        data[1] = (DTRIsHigh ? (byte)1 : (byte)0);
        data[2] = (RTSIsHigh ? (byte)1 : (byte)0);
        data[3] = (setUSBXChipsDTR ? (byte)1 : (byte)0);
        data[4] = (setUSBXChipsRTS ? (byte)1 : (byte)0);

        header.setDeviceType(deviceType);

        hasSequence = true;
    }


    @Override
    public void dataReceived(byte[] receivedData) {

        //there is a response
        try {
            // The receiver is told only that a reply arrived, not what it contained.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
