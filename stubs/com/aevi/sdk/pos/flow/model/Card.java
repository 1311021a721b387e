// Stand-in for AEVI's Card (com.aevi.sdk.pos.flow.model.Card), AEVI terminal SDK (not served by any registry):
// the card data cExporterAEVI reads from a TransactionResponse.
package com.aevi.sdk.pos.flow.model;

import com.aevi.sdk.flow.model.AdditionalData;

public class Card {

    private String maskedPan;
    private String cardholderName;
    private String expiryDate;
    private AdditionalData additionalData;

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }
}
