/*
 * Runs the base transaction exchange and, only when it succeeds, FourthAndFifthStage, returning
 * false as soon as either step fails.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSActivate extends TransactionFlow {

    public MPOSActivate(MPOSRequest mMPOSRequest) {
        super(mMPOSRequest);
    }

    @Override
    public boolean MakeTransaction() {
        boolean ret;
        ret = super.MakeTransaction();
        if(ret)
        {
            ret = FourthAndFifthStage();
        }
        return ret;
    }

}
