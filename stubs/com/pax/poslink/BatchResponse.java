// Stand-in for PAX POSLink's BatchResponse (com.pax.poslink.BatchResponse), PAX terminal SDK not served by any
// registry. cExporterPAX only holds it.
package com.pax.poslink;

public class BatchResponse {
}
