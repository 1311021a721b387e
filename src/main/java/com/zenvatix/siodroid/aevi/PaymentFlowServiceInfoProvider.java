/*
 * Subclasses the AEVI SDK base provider that the flow framework asks for this app's payment flow
 * service info, and adds no state of its own.
 */
package com.zenvatix.siodroid.aevi;

import com.aevi.sdk.pos.flow.model.PaymentFlowServiceInfo;
import com.aevi.sdk.pos.flow.provider.BasePaymentFlowServiceInfoProvider;

public class PaymentFlowServiceInfoProvider extends BasePaymentFlowServiceInfoProvider {

    public PaymentFlowServiceInfoProvider() {
    }

    @Override
    protected PaymentFlowServiceInfo getPaymentFlowServiceInfo() {
        return null;
    }
}
