/*
 * Requests the MCU system configuration with command byte 5 and turns the reply into a map of
 * named fields for the configuration callback. Each presence flag is the string "true" only when
 * its byte equals 1. The rotation sensor byte is shown by its status name when the lookup
 * succeeds, else as a number. The receiver is then notified with the payload.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;
import java.util.Map;

class TSeriesMCURequestSystemConfigurationMsg extends PowaReqMsg
{

    public TSeriesMCURequestSystemConfigurationMsg(PowaDriverConn driverConn, Receiver receiver)
    {
        super(driverConn, receiver);
        data = new byte[1];
        data[0] = 5;
        this.header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            // Replies shorter than 11 bytes are dropped silently, and neither the callback nor the
            // receiver is invoked.
            if (receivedData.length < 11)
                return;

            // From here receivedData holds only the payload; indices 0 to 6 are read below.
            // HashMap keeps no key order, so consumers must look fields up by name.
            receivedData = getOnlyData(receivedData);

            //notify listener
            Map<String, String> systemConfigurationDataList = new HashMap<>();

            // Any value other than 1, such as 2, gives "false".
            systemConfigurationDataList.put("MCU", String.valueOf(receivedData[0] == 1));
            systemConfigurationDataList.put("Printer", String.valueOf(receivedData[1] == 1));
            systemConfigurationDataList.put("Cash Drawer", String.valueOf(receivedData[2] == 1));

            byte rotationStatus = receivedData[3];
            String rotationText;
            try
            {
                // If the lookup or toString throws, the raw byte is shown as a signed number, so a
                // byte of -1 becomes "-1".
                rotationText = PowaPOSEnums.RotationSensorStatus.valueOf(rotationStatus).toString();
            }
            catch (Exception ex)
            {
                rotationText = String.valueOf(rotationStatus);
            }
            systemConfigurationDataList.put("Rotation Sensor", rotationText);

            systemConfigurationDataList.put("USB Internal", String.valueOf(receivedData[4] == 1));
            // USB External 1 is read from byte 6 and USB External 2 from byte 5.
            systemConfigurationDataList.put("USB External 1", String.valueOf(receivedData[6] == 1));
            systemConfigurationDataList.put("USB External 2", String.valueOf(receivedData[5] == 1));

            // The callback fires before notify. If any earlier step throws, the receiver is still
            // notified with the reply data.
            PowaPOSCallbackIntMgr.getInstance().onMCUSystemConfiguration(systemConfigurationDataList);
            notify(receivedData, getDataConverted(receivedData,""));
        }
        catch (Exception e)
        {
            notify(receivedData, getDataConverted(receivedData, ""));
        }
    }
}
