/*
 * Builds a capture-mode command: a five-byte SSI frame with packet ID 0xF7 that carries the mode's
 * byte value, followed by a two-byte checksum over all five bytes, high byte first. Replies are
 * ignored.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class S10SetCaptureModeMsg extends PowaMsg {

    public S10SetCaptureModeMsg(PowaDriverConn connection, PowaPOSEnums.PowaScannerCaptureMode mode) {
        super(connection);

        data = new byte[5];
        data[1] = (byte)0xF7; // Packet ID
        data[2] = 0x04; // Destination Address
        data[3] = 0x00; // Source Address
        // The mode enum supplies the raw code byte sent to the scanner.
        data[4] = mode.getValue(); // Data
        data[0] = (byte)data.length; // Length
        // Checksum, high byte first
        int checkSumInt = ByteUtils.checksum(data);
        data = ArrayUtils.concatAll(data, new byte[][] { { (byte)(checkSumInt >> 8), (byte)checkSumInt } });
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
    }

    @Override
    public void dataReceived(byte[] responseData) {

    }
}
