/*
 * Sends command byte 0x15 to the MCU as a sequenced message with zero delay; its dataReceived
 * handler ignores the reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesMCURestartPrinterMsg extends PowaMsg
{

    public TSeriesMCURestartPrinterMsg(PowaDriverConn driverConn)
    {
        super(driverConn);

        this.data = new byte[]{0x15};
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        // hasCallback is not cleared here, unlike the other messages with empty reply handlers.
        this.hasSequence = true;
        this.setDelay(0);
    }

    @Override
    public void dataReceived(byte[] receivedData) { }


}
