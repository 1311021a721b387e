/*
 * Requests the MCU serial number with command byte 2 and passes the reply payload to the receiver,
 * converted with an empty separator.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestSerialNumberMsg extends PowaReqMsg
{

    public TSeriesMCURequestSerialNumberMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        data = new byte[1];
        data[0] = 2;
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // The header is parsed and discarded; a reply that fails to parse is dropped and logged.
            new PowaMsgHeader(receivedData);
            byte[] receivedDataFinal = getOnlyData(receivedData);
            // An empty separator is used here, while the version requests use a dot.
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, ""));
        }
        catch (Exception e){ e.printStackTrace(); }
    }
}
