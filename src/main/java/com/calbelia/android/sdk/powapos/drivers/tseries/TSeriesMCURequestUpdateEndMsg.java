/*
 * Ends an MCU update by sending command 0xF4 as a sequenced request and passes the reply payload
 * to the receiver with an empty separator.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestUpdateEndMsg extends PowaReqMsg
{

    public TSeriesMCURequestUpdateEndMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);

        data = new byte[1];
        data[0] = (byte)0xF4;

        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        this.hasSequence = true;
        // Same 60000 timeout as the update start and data messages.
        this.timeout = 60000;
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // The header is discarded; a reply that fails to parse is dropped and logged.
            new PowaMsgHeader(receivedData);
            byte[] receivedDataFinal = getOnlyData(receivedData);
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, ""));
        }
        catch (Exception e){ e.printStackTrace(); }
    }
}
