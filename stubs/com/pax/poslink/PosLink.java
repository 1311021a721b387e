// Stand-in for PAX POSLink's PosLink (com.pax.poslink.PosLink), the PAX payment terminal SDK, which no registry serves.
// Written from its caller cExporterPAX (and the present vendor Log.java): the caller sets the comm setting and one
// request field, calls ProcessTrans and reads the matching response field. No PAX terminal answers here: every
// transaction ends with an ERROR result and no response, which the exporter reports as a payment error.
package com.pax.poslink;

public class PosLink {

    public PaymentRequest PaymentRequest = null;
    public ManageRequest ManageRequest = null;
    public BatchRequest BatchRequest = null;
    public PaymentResponse PaymentResponse = null;
    public ManageResponse ManageResponse = null;
    public BatchResponse BatchResponse = null;

    private static String currentCom = "";
    private CommSetting commSetting;

    public static String getCurrentCom() {
        return currentCom;
    }

    public boolean SetCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
        return true;
    }

    /** The terminal's status; -1 while no terminal has answered. */
    public int GetReportedStatus() {
        return -1;
    }

    public ProcessTransResult ProcessTrans() {
        PaymentResponse = null;
        ManageResponse = null;
        BatchResponse = null;
        ProcessTransResult result = new ProcessTransResult();
        result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
        if (commSetting == null) {
            result.Msg = "NO COMM SETTING";
        } else {
            currentCom = commSetting.getType();
            result.Msg = "TERMINAL NOT PRESENT";
        }
        return result;
    }
}
