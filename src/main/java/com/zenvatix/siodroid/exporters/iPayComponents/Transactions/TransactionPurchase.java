/*
 * Runs the first three stages through TransactionNotConcreteMoney, then FourthAndFifthStage only
 * if all three succeeded. The last stage reached decides the returned result.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionPurchase extends TransactionNotConcreteMoney {
    public TransactionPurchase(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean result = super.MakeTransaction();
        if (result) {
            result = FourthAndFifthStage();
        }
        return result;
    }
}
