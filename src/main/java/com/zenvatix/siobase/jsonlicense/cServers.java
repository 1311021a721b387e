/*
 * Holds server base URLs and login credentials as mutable static fields; cJsonIdentity builds its
 * login URL from SRV1 and signs in with UsrSrv1 and PwdSrv1.
 */
package com.zenvatix.siobase.jsonlicense;

public class cServers {
    public static String SRV1 = "http://licenses.example/cloud/public/rest/";
    public static String UsrSrv1 = "user@mail.example";
    public static String PwdSrv1 = "PASSWORD_PLACEHOLDER";

    public static String SRV2 = "";
    public static String UsrSrv2 = "user@mail.example";
    public static String PwdSrv2 = "PASSWORD_PLACEHOLDER";
}
