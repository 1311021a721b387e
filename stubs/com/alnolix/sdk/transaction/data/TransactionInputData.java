// Stand-in for the Ingenico SDK value class com.alnolix.sdk.transaction.data.TransactionInputData (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_TransactionInputData extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_TransactionInputData.Builder.
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.List;

public abstract class TransactionInputData {

    TransactionInputData() {
    }

    public static Builder builder() {
        return new $AutoValue_TransactionInputData.Builder();
    }

    public abstract Integer getTransactionType();

    public abstract BigDecimal getAmount();

    public abstract Long getCurrency();

    public abstract List<Integer> getPaymentMeans();

    public abstract String getPaymentApplication();

    public abstract String getInvoiceId();

    public abstract String getStan();

    public abstract String getTransactionId();

    public abstract String getProductCodeId();

    public abstract Integer getCardType();

    abstract Boolean getForceAutho();

    public abstract String getCashierId();

    public abstract String getApprovalCode();

    public abstract String getRetrievalReferenceNumber();

    public abstract Integer getAcquirerTransactionType();

    public abstract String getCardholderName();

    public abstract BigDecimal getTipAmount();

    public abstract BigDecimal getCashbackAmount();

    public abstract BigDecimal getDonationAmount();

    public abstract BigDecimal getOtherFeesAmount();

    public abstract String getNgoId();

    public abstract static class Builder {

        public abstract TransactionInputData.Builder setTransactionType(Integer transactionType);

        public abstract TransactionInputData.Builder setAmount(BigDecimal amount);

        public abstract TransactionInputData.Builder setCurrency(Long currency);

        public abstract TransactionInputData.Builder setPaymentMeans(List<Integer> paymentMeans);

        abstract List<Integer> getPaymentMeans();

        public abstract TransactionInputData.Builder setPaymentApplication(String paymentApplication);

        public abstract TransactionInputData.Builder setInvoiceId(String invoiceId);

        public abstract TransactionInputData.Builder setStan(String stan);

        public abstract TransactionInputData.Builder setTransactionId(String transactionId);

        public abstract TransactionInputData.Builder setProductCodeId(String productCodeId);

        public abstract TransactionInputData.Builder setCardType(Integer cardType);

        public abstract TransactionInputData.Builder setForceAutho(Boolean forceAutho);

        public abstract TransactionInputData.Builder setCashierId(String cashierId);

        public abstract TransactionInputData.Builder setApprovalCode(String approvalCode);

        public abstract TransactionInputData.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber);

        public abstract TransactionInputData.Builder setAcquirerTransactionType(Integer acquirerTransactionType);

        public abstract TransactionInputData.Builder setCardholderName(String cardholderName);

        public abstract TransactionInputData.Builder setTipAmount(BigDecimal tipAmount);

        public abstract TransactionInputData.Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract TransactionInputData.Builder setDonationAmount(BigDecimal donationAmount);

        public abstract TransactionInputData.Builder setOtherFeesAmount(BigDecimal otherFeesAmount);

        public abstract TransactionInputData.Builder setNgoId(String ngoId);

        abstract TransactionInputData autoBuild();

        public TransactionInputData build() {
            return autoBuild();
        }
    }
}
