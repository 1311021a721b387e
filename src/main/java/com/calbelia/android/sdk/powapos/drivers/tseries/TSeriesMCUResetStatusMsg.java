/*
 * Sends a fixed three-byte sequence to the printer device type, without callback or sequence, and
 * ignores any reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesMCUResetStatusMsg extends PowaMsg
{

    public TSeriesMCUResetStatusMsg(PowaDriverConn driverConn)
    {
        super(driverConn);

        this.data = new byte[]{0x1c, 0x72, 0x00};
        // Addressed to PRINTER, unlike most messages here, which target the MCU.
        this.header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);

        this.hasCallback = false;
        this.hasSequence = false;

    }

    @Override
    public void dataReceived(byte[] receivedData) { }

    @Override
    public void onReceive(byte[] receivedData) { }


}
