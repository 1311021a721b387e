/*
 * Requests the MCU hardware version with command byte 1 and passes the reply payload to the
 * receiver as dot-separated text.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestHardwareVersionMsg extends PowaReqMsg
{

    public TSeriesMCURequestHardwareVersionMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        data = new byte[1];
        data[0] = 1;

        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // No length check or header parse is done first; any exception is logged and the
            // receiver is not notified.
            byte[] receivedDataFinal = getOnlyData(receivedData);

            notify(receivedDataFinal, getDataConverted(receivedDataFinal, "."));
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
