/*
 * Base for the information requests sent while connecting: the payload is a single request byte
 * addressed to the scanner's MCU channel. Each request carries the key its answer is stored under
 * and a separator that subclasses use when converting the reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

abstract class S10RequestLoadingMsg extends PowaReqMsg {

    protected String informationKey;
    protected String separator;

    public S10RequestLoadingMsg(PowaDriverConn connection, PowaReqMsg.Receiver receiver, String informationKey, byte value) {
        // Without a separator, the empty string is used.
        this(connection, receiver, informationKey, value, "");
    }

    public S10RequestLoadingMsg(PowaDriverConn connection, PowaReqMsg.Receiver receiver, String informationKey, byte value, String separator) {
        super(connection, receiver);
        this.informationKey = informationKey;
        this.separator = separator;

        data = new byte[1];
        data[0] = (byte)value;
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_MCU);
    }

    public String getInformationKey() {
        return informationKey;
    }
}
