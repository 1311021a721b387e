// Stand-in for PAX POSLink's ProcessTransResult (com.pax.poslink.ProcessTransResult), PAX terminal SDK not served by
// any registry. Written from cExporterPAX and the present vendor files: a result code and its message.
package com.pax.poslink;

public class ProcessTransResult {

    public enum ProcessTransResultCode {
        OK, ERROR
    }

    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";
}
