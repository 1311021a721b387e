/*
 * Requests the MCU firmware version by sending the single byte 0 and hands the reply payload to
 * the receiver as dot-separated text.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestFirmwareVersionMsg extends PowaReqMsg
{

    public TSeriesMCURequestFirmwareVersionMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        data = new byte[1];
        data[0] = 0;

        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // Replies of five bytes or fewer are dropped without notifying the receiver.
            if (receivedData.length <= 5)
                return;

            // The parsed header is discarded; if parsing throws, the reply is dropped and logged.
            new PowaMsgHeader(receivedData);

            byte[] receivedDataFinal = getOnlyData(receivedData);

            // Any exception is only logged, so the receiver is not notified of a failed reply.
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, "."));
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
