/*
 * Follows the same stage sequence as TransactionPurchase: stages one to three through
 * TransactionNotConcreteMoney, then FourthAndFifthStage only when all of them succeed.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionVoid extends TransactionNotConcreteMoney {
    public TransactionVoid(MPOSRequest request) {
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
