package com.zenvatix.siodroid.fiscalization.signatures.peru.common;

import com.zenvatix.siobase.data.gsConfigData;

/**
 * Credential of the Peru e-invoicing service, sent by every request in the "credencial" header.
 * It is the CAJA setting FSC_TAX_PERU_API_AUTH that aParametrosFiscalizationPERU stores.
 */
public class cPeruCredentials {

    public static String getActiveCredential() {
        return gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_API_AUTH");
    }
}
