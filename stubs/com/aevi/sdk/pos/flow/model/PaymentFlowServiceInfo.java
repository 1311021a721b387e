// Stand-in for AEVI's PaymentFlowServiceInfo (com.aevi.sdk.pos.flow.model), AEVI terminal SDK (not served by any
// registry). Used only as a type by siodroid.aevi.PaymentFlowServiceInfoProvider.
package com.aevi.sdk.pos.flow.model;

public class PaymentFlowServiceInfo {
}
