/*
 * Sends an empty payload addressed to the rotation sensor device type and ignores the reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

class TSeriesMCURequestRotationSensorStatusMsg extends PowaReqMsg
{

    public TSeriesMCURequestRotationSensorStatusMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        this.data = new byte[]{};
        this.header.setDeviceType(PowaMsgHeader.DeviceType.ROTATION_SENSOR);
    }

    /**
     * Empty handler, so the reply never reaches the receiver through this method.
     */
    @Override
    public void dataReceived(byte[] receivedData)
    {

    }
}
