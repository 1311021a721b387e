// Stand-in for PAX POSLink's BatchResponse (com.pax.poslink.BatchResponse), PAX terminal SDK not served by any
// registry. The public field cExporterPAX reads.
package com.pax.poslink;

public class BatchResponse {

    public String ResultCode = "";
}
