/*
 * Sends one zero byte to the SSI channel, without the length and checksum framing of the other SSI
 * commands; the driver sends it right after binding, before its one-second wait.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class S10WakeUpMsg extends PowaMsg {
    public S10WakeUpMsg(PowaDriverConn connection) {
        super(connection);
        data = new byte[1];
        data[0] = (byte)0x00;
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
    }

    @Override
    public void dataReceived(byte[] responseData) {

    }
}
