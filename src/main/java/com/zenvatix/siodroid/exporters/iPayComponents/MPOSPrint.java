/*
 * Sends a print request through the inherited transaction flow with no further stage.
 * MakeTransaction only delegates to the base class and returns its result.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

@SuppressWarnings({"UnnecessaryUnboxing", "BooleanMethodIsAlwaysInverted", "unused"})
public class MPOSPrint
        extends TransactionFlow
{
    public MPOSPrint(MPOSRequest request)
    {
        super(request);
    }

    public boolean MakeTransaction()
    {
        return super.MakeTransaction();
    }
}
