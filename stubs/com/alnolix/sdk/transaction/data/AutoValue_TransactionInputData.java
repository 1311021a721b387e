// Stand-in for the AutoValue-generated final class com.alnolix.sdk.transaction.data.AutoValue_TransactionInputData of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_TransactionInputData.Builder builds.
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.List;

final class AutoValue_TransactionInputData extends $AutoValue_TransactionInputData {

    AutoValue_TransactionInputData(Integer transactionType, BigDecimal amount, Long currency, List<Integer> paymentMeans, String paymentApplication, String invoiceId, String stan, String transactionId, String productCodeId, Integer cardType, Boolean forceAutho, String cashierId, String approvalCode, String retrievalReferenceNumber, Integer acquirerTransactionType, String cardholderName, BigDecimal tipAmount, BigDecimal cashbackAmount, BigDecimal donationAmount, BigDecimal otherFeesAmount, String ngoId) {
        super(transactionType, amount, currency, paymentMeans, paymentApplication, invoiceId, stan, transactionId, productCodeId, cardType, forceAutho, cashierId, approvalCode, retrievalReferenceNumber, acquirerTransactionType, cardholderName, tipAmount, cashbackAmount, donationAmount, otherFeesAmount, ngoId);
    }
}
