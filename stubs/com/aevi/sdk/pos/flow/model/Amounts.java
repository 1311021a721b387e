// Stand-in for AEVI's Amounts (com.aevi.sdk.pos.flow.model.Amounts), AEVI terminal SDK (not served by any registry).
// Written from cExporterAEVI: a base amount in minor units plus named additional amounts (e.g. "tip").
package com.aevi.sdk.pos.flow.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Amounts {

    private final long baseAmount;
    private final String currency;
    private final Map<String, Long> additionalAmounts = new LinkedHashMap<>();

    public Amounts(long baseAmount, String currency) {
        this.baseAmount = baseAmount;
        this.currency = currency;
    }

    public void addAdditionalAmount(String identifier, long amount) {
        additionalAmounts.put(identifier, amount);
    }

    public String getCurrency() {
        return currency;
    }

    public Amount getTotalAmount() {
        long total = baseAmount;
        for (long value : additionalAmounts.values()) {
            total += value;
        }
        return new Amount(total, currency);
    }
}
