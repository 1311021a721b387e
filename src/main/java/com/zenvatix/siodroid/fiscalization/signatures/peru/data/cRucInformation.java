package com.zenvatix.siodroid.fiscalization.signatures.peru.data;

/**
 * Reply of the RUC lookup (read with Gson): result holds the taxpayer found, null when none.
 */
public class cRucInformation {
    public cRucResult result;

    public static class cRucResult {
        public String RUC;
        public String RazonSocial;
        public String Direccion;
    }
}
