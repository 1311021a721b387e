/*
 * Starts a bootloader update by sending command 0xF8 followed by the first 32 bytes of the boot
 * code to the MCU as a sequenced request.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestUpdateBootCodeStartMsg extends PowaReqMsg
{
    public TSeriesMCURequestUpdateBootCodeStartMsg(PowaDriverConn driverConn, byte[] bootCodeData, Receiver receiver)
    {
        super(driverConn, receiver);

        int offset = 0;
        int chunkCounter = 0;
        // The layout is one command byte plus 32 data bytes. bootCodeData shorter than 32 bytes
        // makes the copy throw ArrayIndexOutOfBoundsException, and bytes past the first 32 are not
        // sent.
        this.data = new byte[33];
        this.data[chunkCounter] = (byte)0xF8;
        chunkCounter++;
        for (int i=offset; i<offset+32;i++)
        {
            this.data[chunkCounter] = bootCodeData[i]; chunkCounter++;
        }

        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        this.hasSequence = true;
        // Uses the same 60000 timeout as the other update-step requests.
        this.timeout = 60000;
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            new PowaMsgHeader(receivedData);
            byte[] receivedDataFinal = getOnlyData(receivedData);
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, "."));
        }
        catch (Exception e){ e.printStackTrace(); }
    }

}
