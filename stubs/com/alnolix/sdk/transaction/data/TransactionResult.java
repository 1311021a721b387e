// Stand-in for the Ingenico SDK value class com.alnolix.sdk.transaction.data.TransactionResult (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_TransactionResult extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_TransactionResult.Builder.
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.Arrays;

public abstract class TransactionResult {

    TransactionResult() {
    }

    public static Builder builder() {
        return new $AutoValue_TransactionResult.Builder();
    }

    public abstract TransactionStatus getStatus();

    public abstract Long getCurrency();

    public abstract BigDecimal getAuthorizedAmount();

    public abstract Integer getEffectivePaymentMean();

    public abstract String getTransactionId();

    public abstract String getInvoiceId();

    public abstract String getActionCode();

    public abstract Integer getCardType();

    public abstract String getProductCodeId();

    abstract Boolean getIsOnlineTransaction();

    public abstract Integer getCardBrand();

    public abstract String getAcquirerCode();

    public abstract String getAdditionalInformation();

    public abstract String getTimeStamp();

    public abstract String getStan();

    public abstract String getMaskedPan();

    public abstract String getRetrievalReferenceNumber();

    public abstract byte[] getAcquirerToken();

    public abstract String getExpirationDate();

    public abstract String getTerminalId();

    public abstract String getMerchantId();

    public abstract BigDecimal getCashbackAmount();

    public abstract BigDecimal getTipAmount();

    public abstract BigDecimal getDonationAmount();

    public abstract BigDecimal getOtherFeesAmount();

    public abstract String getNgoId();

    public abstract String getIssuerIdentificationNumber();

    public abstract String getApprovalCode();

    public abstract BigDecimal getAmount();

    public abstract static class Builder {

        public abstract TransactionResult.Builder setStatus(TransactionStatus status);

        public abstract TransactionResult.Builder setCurrency(Long currency);

        public abstract TransactionResult.Builder setAuthorizedAmount(BigDecimal authorizedAmount);

        public abstract TransactionResult.Builder setEffectivePaymentMean(Integer effectivePaymentMean);

        public abstract TransactionResult.Builder setTransactionId(String transactionId);

        public abstract TransactionResult.Builder setInvoiceId(String invoiceId);

        public abstract TransactionResult.Builder setActionCode(String actionCode);

        public abstract TransactionResult.Builder setCardType(Integer cardType);

        public abstract TransactionResult.Builder setProductCodeId(String productCodeId);

        abstract TransactionResult.Builder setIsOnlineTransaction(Boolean isOnlineTransaction);

        public abstract TransactionResult.Builder setCardBrand(Integer cardBrand);

        public abstract TransactionResult.Builder setAcquirerCode(String acquirerCode);

        public abstract TransactionResult.Builder setAdditionalInformation(String additionalInformation);

        public abstract TransactionResult.Builder setTimeStamp(String timeStamp);

        public abstract TransactionResult.Builder setStan(String stan);

        public abstract TransactionResult.Builder setMaskedPan(String maskedPan);

        public abstract TransactionResult.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber);

        public abstract TransactionResult.Builder setAcquirerToken(byte[] acquirerToken);

        public abstract TransactionResult.Builder setExpirationDate(String expirationDate);

        public abstract TransactionResult.Builder setTerminalId(String terminalId);

        public abstract TransactionResult.Builder setMerchantId(String merchantId);

        public abstract TransactionResult.Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract TransactionResult.Builder setTipAmount(BigDecimal tipAmount);

        public abstract TransactionResult.Builder setDonationAmount(BigDecimal donationAmount);

        public abstract TransactionResult.Builder setOtherFeesAmount(BigDecimal otherFeesAmount);

        public abstract TransactionResult.Builder setNgoId(String ngoId);

        public abstract TransactionResult.Builder setIssuerIdentificationNumber(String issuerIdentificationNumber);

        public abstract TransactionResult.Builder setApprovalCode(String approvalCode);

        public abstract TransactionResult.Builder setAmount(BigDecimal amount);

        public abstract TransactionResult build();
    }
}
