/*
 * Wraps four cLicenseManager checks for client licences, turning each boolean result into the
 * reply text "OK" or "NOOK".
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class fCli {

    public String IsCliLicensePragmaSuitable(String CliPragma)
    {
        String result = (cLicenseManager.isCliPragmaSuitable(CliPragma) ? "OK" : "NOOK");
        return result;
    }

    public String IsCliLicenseOK(String HWId, String model)
    {
        String result = (cLicenseManager.getLicenseCliByHWID(HWId, model) ? "OK" : "NOOK");
        return result;
    }

    public String IsFreeCliLicense(String model)
    {
        String result = (cLicenseManager.getIsFreeCliLicense(model) ? "OK" : "NOOK");
        return result;
    }

    /**
     * Hands the hardware id and model to setCliLicenseHWID; "OK" means that call returned true.
     */
    public String SetCliLicense(String HWId, String model)
    {
        String result = (cLicenseManager.setCliLicenseHWID(HWId, model) ? "OK" : "NOOK");
        return result;
    }
}
