/*
 * getSN reads the terminal serial number from the DAL system info and returns an empty string if
 * any step throws. The model constants are compared with Build.MODEL by the printer code.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.neptune.diamond.api.NeptuneDiamondUser;
import com.pax.poslink.log.FileLogger;

public class DeviceModel {
    public static String getSN(Context context) {
        String result = "";
        try {
            IDAL idal = NeptuneDiamondUser.getInstance().getDal(context);
            result = (String) idal.getSys().getTermInfo().get(ETermInfoKey.SN);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.exception(e);
        }
        return result;
    }

    public static String E500 = "E500";
    public static String A920 = "A920";
}
