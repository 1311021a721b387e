/*
 * Runs FirstStage and, only if it succeeds, goes straight to FourthAndFifthStage. It skips the
 * second and third stages that TransactionNotConcreteMoney adds.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionReversal extends TransactionFlow {
    public TransactionReversal(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean result = super.MakeTransaction();
        if(result) {
            result = FourthAndFifthStage();
        }
        return result;
    }
}
