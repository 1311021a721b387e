/*
 * Sends command byte 4 to the MCU as a message with no callback and no sequence number, and
 * ignores replies.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesMCUResetSequenceMsg extends PowaMsg
{

    public TSeriesMCUResetSequenceMsg(PowaDriverConn driverConn)
    {
        super(driverConn);
        data = new byte[1];
        data[0] = 4;
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

        this.hasCallback = false;
        this.hasSequence = false;
    }

    @Override
    public void dataReceived(byte[] receivedData) { }

    /**
     * Both receive hooks are empty, so nothing is done with a reply here.
     */
    @Override
    public void onReceive(byte[] receivedData) { }
}
