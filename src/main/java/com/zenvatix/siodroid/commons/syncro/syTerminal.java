package com.zenvatix.siodroid.commons.syncro;

import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;
import com.zenvatix.siodroid.server.Common;

/**
 * Tells the server about this terminal (device, licence, installation, version, addresses). The
 * server keeps it in t0_Terminales under the caja (cTerminalInfo.SetTerminal).
 */
public class syTerminal {

    public enum syResult {syOK, syERROR, sySERVERERROR, syIOERROR};

    /**
     * Sends the terminal information as Base64 JSON of a cTerminalInfoAuto in the path
     * (terminal/set/{INFO}, "/" written as "__"). syOK when the server stored it,
     * syIOERROR when it cannot be reached, sySERVERERROR for any other answer.
     */
    public static syResult setTerminal(String Caja, String Serial, String LicenseKind, String LicenseType, String Installation) {

        cTerminalInfo.cTerminalInfoAuto info = new cTerminalInfo.cTerminalInfoAuto();
        info.caja = Caja;
        info.manufacturer = Build.MANUFACTURER;
        info.product = Build.PRODUCT;
        info.model = Build.MODEL;
        info.os_kind = "Android";
        info.os_version = Build.VERSION.RELEASE;
        info.li_kind = LicenseKind;
        info.li_license = Serial;
        info.li_persistence = LicenseType;
        info.li_connection = Installation;
        info.sw_version = pBasics.GetVersion();
        info.sw_build = String.valueOf(com.zenvatix.siodroid.cCommon.GetBuild());
        info.ip_localaddress = Common.getLocalIpAddress();
        info.ip_serveraddress = cCommon.URL;

        Gson gson = new GsonBuilder().create();
        String data = gson.toJson(info, cTerminalInfo.cTerminalInfoAuto.class);

        String encoded;
        try {
            encoded = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP).replace("/", "__");
        } catch (Exception e) {
            e.printStackTrace();
            return syResult.syERROR;
        }

        String ds = RestClient.doGet(cCommon.URL + "terminal/set/" + encoded);

        if (ds != null) {
            if (ds.toUpperCase().equals("\"OK\"\n")) {
                return syResult.syOK;
            } else if (ds.toUpperCase().equals("IOERROR")) {
                return syResult.syIOERROR;
            }
        }
        return syResult.sySERVERERROR;
    }
}
