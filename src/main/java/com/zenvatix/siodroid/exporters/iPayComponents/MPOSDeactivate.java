/*
 * Runs a deactivation request through the inherited transaction flow and, only when that flow
 * succeeds, goes on to the inherited fourth and fifth stages.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSDeactivate
        extends TransactionFlow
{
    public MPOSDeactivate(MPOSRequest request)
    {
        super(request);
    }

    public boolean MakeTransaction()
    {
        boolean result;
        result = super.MakeTransaction();

        if (result)
        {
            result = FourthAndFifthStage();
        }

        return result;
    }

}
