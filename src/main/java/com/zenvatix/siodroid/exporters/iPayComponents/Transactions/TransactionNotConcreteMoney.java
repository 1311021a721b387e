/*
 * Extends the base flow to run the first, second and third stages in order, stopping at the first
 * failure. The &= acts as plain assignment here because result is already true at that point.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;

public class TransactionNotConcreteMoney extends TransactionFlow {

    public TransactionNotConcreteMoney(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean result = super.MakeTransaction();
        if (result) {
            result = SecondStage();
            if (result) {
                result &= ThirdStage();
            }
        }

        return result;
    }
}
