// Stand-in for AEVI's PaymentBuilder (com.aevi.sdk.pos.flow.model.PaymentBuilder), AEVI terminal SDK (not served by
// any registry). Written from cExporterAEVI.
package com.aevi.sdk.pos.flow.model;

import com.aevi.sdk.flow.model.AdditionalData;

/**
 * Collects the flow type, amounts, payment method and extra data, and build() passes them
 * unchanged into a Payment.
 */
public class PaymentBuilder {

    private String flowType;
    private Amounts amounts;
    private String paymentMethod;
    private final AdditionalData additionalData = new AdditionalData();

    public PaymentBuilder withPaymentFlow(String flowType) {
        this.flowType = flowType;
        return this;
    }

    public PaymentBuilder withAmounts(Amounts amounts) {
        this.amounts = amounts;
        return this;
    }

    public PaymentBuilder withPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public PaymentBuilder addAdditionalData(String key, String... values) {
        additionalData.addData(key, values);
        return this;
    }

    public Payment build() {
        return new Payment(flowType, amounts, paymentMethod, additionalData);
    }
}
