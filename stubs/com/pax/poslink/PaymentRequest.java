// Stand-in for PAX POSLink's PaymentRequest (com.pax.poslink.PaymentRequest), PAX terminal SDK not served by any
// registry. The public fields cExporterPAX sets.
package com.pax.poslink;

public class PaymentRequest {

    public int TenderType = -1;
    public int TransType = -1;
    public String Amount = "";
    public String ECRRefNum = "";
    public String OrigRefNum = "";
    public String AuthCode = "";
}
