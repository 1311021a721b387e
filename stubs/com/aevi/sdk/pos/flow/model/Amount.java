// Stand-in for AEVI's Amount (com.aevi.sdk.pos.flow.model.Amount), AEVI terminal SDK (not served by any registry):
// the total that cExporterAEVI reads from Amounts.getTotalAmount().getValue(), in minor units.
package com.aevi.sdk.pos.flow.model;

public class Amount {

    private final long value;
    private final String currency;

    public Amount(long value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public long getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
