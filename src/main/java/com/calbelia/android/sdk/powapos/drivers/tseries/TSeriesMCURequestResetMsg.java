/*
 * Sends command byte 6 to the MCU as a sequenced request and forwards the reply payload to the
 * receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestResetMsg extends PowaReqMsg
{

    public TSeriesMCURequestResetMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        data = new byte[1];
        data[0] = 6;

        // Marked as sequenced, while the version and serial-number requests do not set hasSequence
        // at all.
        this.hasSequence = true;

    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            byte[] receivedDataFinal = getOnlyData(receivedData);

            // Converted with an empty separator; exceptions are only logged, without notifying.
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, ""));
        }
        catch (Exception e) { e.printStackTrace(); }
    }

}
