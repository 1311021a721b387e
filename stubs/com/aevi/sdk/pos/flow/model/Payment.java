// Stand-in for AEVI's Payment (com.aevi.sdk.pos.flow.model.Payment), AEVI terminal SDK (not served by any registry):
// what PaymentBuilder.build() gives to PaymentClient.initiatePayment in cExporterAEVI.
package com.aevi.sdk.pos.flow.model;

import com.aevi.sdk.flow.model.AdditionalData;

public class Payment {

    public final String flowType;
    public final Amounts amounts;
    public final String paymentMethod;
    public final AdditionalData additionalData;

    Payment(String flowType, Amounts amounts, String paymentMethod, AdditionalData additionalData) {
        this.flowType = flowType;
        this.amounts = amounts;
        this.paymentMethod = paymentMethod;
        this.additionalData = additionalData;
    }
}
