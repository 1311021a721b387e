/*
 * Runs a transaction-data request through the inherited flow, then the inherited fifth stage only
 * if the flow returned true. The stage's result becomes the method's result.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

@SuppressWarnings("unused")
public class MPOSGetTrnData
        extends TransactionFlow
{
    public MPOSGetTrnData(MPOSRequest request)
    {
        super(request);
    }

    public MPOSGetTrnData()
    {
        super();
    }


    public boolean MakeTransaction()
    {
        boolean result;
        result = super.MakeTransaction();

        if (result)
        {
            result = FifthStage();
        }

        return result;
    }

}
