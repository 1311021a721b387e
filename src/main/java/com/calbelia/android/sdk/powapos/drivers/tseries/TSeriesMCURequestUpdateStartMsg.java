/*
 * Begins an MCU update by sending command 0xF0 as a sequenced request with a 60000 timeout; the
 * reply payload goes to the receiver as dot-separated text.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestUpdateStartMsg extends PowaReqMsg
{

    public TSeriesMCURequestUpdateStartMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);

        data = new byte[1];
        data[0] = (byte)0xF0;

        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        this.hasSequence = true;
        this.timeout = 60000;
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // The parsed header is discarded; a reply that fails to parse is dropped and only
            // logged.
            new PowaMsgHeader(receivedData);
            byte[] receivedDataFinal = getOnlyData(receivedData);
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, "."));
        }
        catch (Exception e){ e.printStackTrace(); }
    }
}
