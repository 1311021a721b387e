/*
 * Runs an update request through the inherited transaction flow and, only if it succeeds, the
 * update-specific fourth and fifth stages, whose result is returned.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSUpdate
        extends TransactionFlow
{
    public MPOSUpdate(MPOSRequest request)
    {
        super(request);
    }

    public boolean MakeTransaction()
    {
        boolean result;

        result = super.MakeTransaction();

        if (result)
        {
            result = FourthAndFifthStageUpdate();
        }

        return result;
    }

}
