// Stand-in for the AutoValue-generated final class com.alnolix.sdk.transaction.data.AutoValue_TransactionResult of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_TransactionResult.Builder builds.
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.Arrays;

final class AutoValue_TransactionResult extends $AutoValue_TransactionResult {

    AutoValue_TransactionResult(TransactionStatus status, Long currency, BigDecimal authorizedAmount, Integer effectivePaymentMean, String transactionId, String invoiceId, String actionCode, Integer cardType, String productCodeId, Boolean isOnlineTransaction, Integer cardBrand, String acquirerCode, String additionalInformation, String timeStamp, String stan, String maskedPan, String retrievalReferenceNumber, byte[] acquirerToken, String expirationDate, String terminalId, String merchantId, BigDecimal cashbackAmount, BigDecimal tipAmount, BigDecimal donationAmount, BigDecimal otherFeesAmount, String ngoId, String issuerIdentificationNumber, String approvalCode, BigDecimal amount) {
        super(status, currency, authorizedAmount, effectivePaymentMean, transactionId, invoiceId, actionCode, cardType, productCodeId, isOnlineTransaction, cardBrand, acquirerCode, additionalInformation, timeStamp, stan, maskedPan, retrievalReferenceNumber, acquirerToken, expirationDate, terminalId, merchantId, cashbackAmount, tipAmount, donationAmount, otherFeesAmount, ngoId, issuerIdentificationNumber, approvalCode, amount);
    }
}
