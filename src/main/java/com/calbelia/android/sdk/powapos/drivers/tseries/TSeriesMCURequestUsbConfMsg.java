/*
 * Sets the MCU USB configuration for a chosen port with command byte 10 and forwards the reply
 * payload to the receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesMCURequestUsbConfMsg extends PowaReqMsg
{

    public TSeriesMCURequestUsbConfMsg(PowaDriverConn driverConn, Receiver receiver, PowaPOSEnums.PowaPort powaPort)
    {
        super(driverConn, receiver);
        data = new byte[2];
        data[0] = 10;
        // The port's integer value is cast to one byte, so only its low eight bits are sent; a
        // value of 258 would send 2.
        int value = powaPort.getValue();
        data[1] = (byte)value;
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // Exceptions are logged and the receiver is not notified.
            byte[] receivedDataFinal = getOnlyData(receivedData);
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, ""));
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
