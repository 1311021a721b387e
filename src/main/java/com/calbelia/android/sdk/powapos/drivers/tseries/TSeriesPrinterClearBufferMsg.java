/*
 * Sends command byte 20 to the MCU with no callback and ignores any reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesPrinterClearBufferMsg extends PowaMsg
{

    public TSeriesPrinterClearBufferMsg(PowaDriverConn driverConn)
    {
        super(driverConn);
        data = new byte[1];
        data[0] = 20;
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

        // Only hasCallback is cleared; hasSequence is not set, while the reset-sequence and
        // reset-status messages set it to false.
        this.hasCallback = false;
    }

    @Override
    public void dataReceived(byte[] receivedData) { }

    @Override
    public void onReceive(byte[] receivedData) {}
}
