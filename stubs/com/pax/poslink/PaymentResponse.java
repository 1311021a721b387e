// Stand-in for PAX POSLink's PaymentResponse (com.pax.poslink.PaymentResponse), PAX terminal SDK not served by any
// registry. The public fields cExporterPAX reads.
package com.pax.poslink;

public class PaymentResponse {

    public String ResultCode = "";
    public String ResultTxt = "";
    public String AuthCode = "";
    public String ApprovedAmount = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String RefNum = "";
    public String ExtData = "";
}
