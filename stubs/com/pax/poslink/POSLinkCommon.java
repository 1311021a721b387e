// Stand-in for PAX POSLink's name tables (com.pax.poslink.POSLinkCommon), PAX terminal SDK not served by any registry.
// Written from the present ManageRequest.java, which looks names up in these arrays. Only the name the project
// uses is listed: "INIT" (cExporterPAX), so ParseTransType("INIT") gives 1.
package com.pax.poslink;

public final class POSLinkCommon {

    private POSLinkCommon() {
    }

    public static final String[] manageTransTypes = {"INIT"};
    public static final String[] edcTypes = {};
    public static final String[] transTypes = {};
}
