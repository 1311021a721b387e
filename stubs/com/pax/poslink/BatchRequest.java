// Stand-in for PAX POSLink's BatchRequest (com.pax.poslink.BatchRequest), PAX terminal SDK not served by any
// registry. The field cExporterPAX sets for a batch close.
package com.pax.poslink;

public class BatchRequest {

    public int TransType = -1;
}
