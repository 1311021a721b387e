/*
 * Immutable bundle of the inputs for starting a transaction: transaction type, amounts, currency,
 * payment means, reference identifiers and extra amounts such as tip, cashback, donation and other
 * fees. Only transactionType and paymentMeans are required. Both are null-checked in the
 * constructor and in their builder setters, and autoBuild refuses to build without them; every
 * other field may be null. equals and hashCode compare all 21 fields by value with null-aware
 * checks, and toString prints each of them. The nested Builder collects values in mutable fields
 * and passes them to the AutoValue_TransactionInputData constructor in autoBuild.
 */
package com.alnolix.sdk.transaction.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.List;

abstract class $AutoValue_TransactionInputData extends TransactionInputData {

  /**
   * Required. The constructor rejects null, so getTransactionType, equals and hashCode use it
   * without a null check.
   */
  private final Integer transactionType;

  /**
   * Optional, like the other BigDecimal amounts below. It is stored exactly as passed, so its
   * scale counts in equals and hashCode.
   */
  private final BigDecimal amount;

  /**
   * Optional, held as a plain Long and passed through unchanged.
   */
  private final Long currency;

  /**
   * Required. The list reference is stored as passed, not copied, so later changes to the caller's
   * list show through getPaymentMeans, equals and hashCode.
   */
  private final List<Integer> paymentMeans;

  private final String paymentApplication;

  private final String invoiceId;

  private final String stan;

  private final String transactionId;

  private final String productCodeId;

  private final Integer cardType;

  /**
   * A nullable flag with three states: null, true and false stay distinct in equals and hashCode.
   */
  private final Boolean forceAutho;

  private final String cashierId;

  private final String approvalCode;

  private final String retrievalReferenceNumber;

  private final Integer acquirerTransactionType;

  private final String cardholderName;

  private final BigDecimal tipAmount;

  private final BigDecimal cashbackAmount;

  private final BigDecimal donationAmount;

  private final BigDecimal otherFeesAmount;

  private final String ngoId;

  /**
   * Parameters come in field order. Swapping two arguments of the same type, such as two String
   * identifiers, still compiles but mixes up values. The Builder names each value and so avoids
   * that.
   */
  $AutoValue_TransactionInputData(
      Integer transactionType,
      BigDecimal amount,
      Long currency,
      List<Integer> paymentMeans,
      String paymentApplication,
      String invoiceId,
      String stan,
      String transactionId,
      String productCodeId,
      Integer cardType,
      Boolean forceAutho,
      String cashierId,
      String approvalCode,
      String retrievalReferenceNumber,
      Integer acquirerTransactionType,
      String cardholderName,
      BigDecimal tipAmount,
      BigDecimal cashbackAmount,
      BigDecimal donationAmount,
      BigDecimal otherFeesAmount,
      String ngoId) {
    // The checks run in field order, so when both required values are null the exception names
    // transactionType.
    if (transactionType == null) {
      throw new NullPointerException("Null transactionType");
    }
    this.transactionType = transactionType;
    // Amounts and currency are stored without any check, so neither their presence nor their sign
    // is validated here.
    this.amount = amount;
    this.currency = currency;
    if (paymentMeans == null) {
      throw new NullPointerException("Null paymentMeans");
    }
    this.paymentMeans = paymentMeans;
    this.paymentApplication = paymentApplication;
    this.invoiceId = invoiceId;
    this.stan = stan;
    this.transactionId = transactionId;
    this.productCodeId = productCodeId;
    this.cardType = cardType;
    this.forceAutho = forceAutho;
    this.cashierId = cashierId;
    this.approvalCode = approvalCode;
    this.retrievalReferenceNumber = retrievalReferenceNumber;
    this.acquirerTransactionType = acquirerTransactionType;
    this.cardholderName = cardholderName;
    this.tipAmount = tipAmount;
    this.cashbackAmount = cashbackAmount;
    this.donationAmount = donationAmount;
    this.otherFeesAmount = otherFeesAmount;
    this.ngoId = ngoId;
  }

  @NonNull
  @Override
  public Integer getTransactionType() {
    return transactionType;
  }

  @Nullable
  @Override
  public BigDecimal getAmount() {
    return amount;
  }

  @Nullable
  @Override
  public Long getCurrency() {
    return currency;
  }

  @NonNull
  @Override
  public List<Integer> getPaymentMeans() {
    return paymentMeans;
  }

  @Nullable
  @Override
  public String getPaymentApplication() {
    return paymentApplication;
  }

  @Nullable
  @Override
  public String getInvoiceId() {
    return invoiceId;
  }

  @Nullable
  @Override
  public String getStan() {
    return stan;
  }

  @Nullable
  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Nullable
  @Override
  public String getProductCodeId() {
    return productCodeId;
  }

  @Nullable
  @Override
  public Integer getCardType() {
    return cardType;
  }

  /**
   * Package-private, unlike the public getters, so only code in this package reads forceAutho
   * directly. toString, equals and hashCode still include it.
   */
  @Override
  Boolean getForceAutho() {
    return forceAutho;
  }

  @Nullable
  @Override
  public String getCashierId() {
    return cashierId;
  }

  @Nullable
  @Override
  public String getApprovalCode() {
    return approvalCode;
  }

  @Nullable
  @Override
  public String getRetrievalReferenceNumber() {
    return retrievalReferenceNumber;
  }

  @Nullable
  @Override
  public Integer getAcquirerTransactionType() {
    return acquirerTransactionType;
  }

  @Nullable
  @Override
  public String getCardholderName() {
    return cardholderName;
  }

  @Nullable
  @Override
  public BigDecimal getTipAmount() {
    return tipAmount;
  }

  @Nullable
  @Override
  public BigDecimal getCashbackAmount() {
    return cashbackAmount;
  }

  @Nullable
  @Override
  public BigDecimal getDonationAmount() {
    return donationAmount;
  }

  @Nullable
  @Override
  public BigDecimal getOtherFeesAmount() {
    return otherFeesAmount;
  }

  @Nullable
  @Override
  public String getNgoId() {
    return ngoId;
  }

  /**
   * Every field is printed, including cardholderName and the identifier fields, so logging this
   * object writes them all out in full.
   */
  @NonNull
  @Override
  public String toString() {
    return "TransactionInputData{"
        + "transactionType=" + transactionType + ", "
        + "amount=" + amount + ", "
        + "currency=" + currency + ", "
        + "paymentMeans=" + paymentMeans + ", "
        + "paymentApplication=" + paymentApplication + ", "
        + "invoiceId=" + invoiceId + ", "
        + "stan=" + stan + ", "
        + "transactionId=" + transactionId + ", "
        + "productCodeId=" + productCodeId + ", "
        + "cardType=" + cardType + ", "
        + "forceAutho=" + forceAutho + ", "
        + "cashierId=" + cashierId + ", "
        + "approvalCode=" + approvalCode + ", "
        + "retrievalReferenceNumber=" + retrievalReferenceNumber + ", "
        + "acquirerTransactionType=" + acquirerTransactionType + ", "
        + "cardholderName=" + cardholderName + ", "
        + "tipAmount=" + tipAmount + ", "
        + "cashbackAmount=" + cashbackAmount + ", "
        + "donationAmount=" + donationAmount + ", "
        + "otherFeesAmount=" + otherFeesAmount + ", "
        + "ngoId=" + ngoId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any TransactionInputData is accepted and read through its getters, so equality does not
    // depend on the concrete class.
    if (o instanceof TransactionInputData) {
      TransactionInputData that = (TransactionInputData) o;
      // The two required fields are compared directly. Each nullable field matches when both sides
      // are null or when equals holds. BigDecimal.equals also compares scale, so an amount of 10.0
      // on one side and 10.00 on the other makes the objects unequal. The same applies to the tip,
      // cashback, donation and other-fees amounts. The && chain stops at the first field that
      // differs.
      return (this.transactionType.equals(that.getTransactionType()))
           && ((this.amount == null) ? (that.getAmount() == null) : this.amount.equals(that.getAmount()))
           && ((this.currency == null) ? (that.getCurrency() == null) : this.currency.equals(that.getCurrency()))
           && (this.paymentMeans.equals(that.getPaymentMeans()))
           && ((this.paymentApplication == null) ? (that.getPaymentApplication() == null) : this.paymentApplication.equals(that.getPaymentApplication()))
           && ((this.invoiceId == null) ? (that.getInvoiceId() == null) : this.invoiceId.equals(that.getInvoiceId()))
           && ((this.stan == null) ? (that.getStan() == null) : this.stan.equals(that.getStan()))
           && ((this.transactionId == null) ? (that.getTransactionId() == null) : this.transactionId.equals(that.getTransactionId()))
           && ((this.productCodeId == null) ? (that.getProductCodeId() == null) : this.productCodeId.equals(that.getProductCodeId()))
           && ((this.cardType == null) ? (that.getCardType() == null) : this.cardType.equals(that.getCardType()))
           && ((this.forceAutho == null) ? (that.getForceAutho() == null) : this.forceAutho.equals(that.getForceAutho()))
           && ((this.cashierId == null) ? (that.getCashierId() == null) : this.cashierId.equals(that.getCashierId()))
           && ((this.approvalCode == null) ? (that.getApprovalCode() == null) : this.approvalCode.equals(that.getApprovalCode()))
           && ((this.retrievalReferenceNumber == null) ? (that.getRetrievalReferenceNumber() == null) : this.retrievalReferenceNumber.equals(that.getRetrievalReferenceNumber()))
           && ((this.acquirerTransactionType == null) ? (that.getAcquirerTransactionType() == null) : this.acquirerTransactionType.equals(that.getAcquirerTransactionType()))
           && ((this.cardholderName == null) ? (that.getCardholderName() == null) : this.cardholderName.equals(that.getCardholderName()))
           && ((this.tipAmount == null) ? (that.getTipAmount() == null) : this.tipAmount.equals(that.getTipAmount()))
           && ((this.cashbackAmount == null) ? (that.getCashbackAmount() == null) : this.cashbackAmount.equals(that.getCashbackAmount()))
           && ((this.donationAmount == null) ? (that.getDonationAmount() == null) : this.donationAmount.equals(that.getDonationAmount()))
           && ((this.otherFeesAmount == null) ? (that.getOtherFeesAmount() == null) : this.otherFeesAmount.equals(that.getOtherFeesAmount()))
           && ((this.ngoId == null) ? (that.getNgoId() == null) : this.ngoId.equals(that.getNgoId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same fields as equals: start at 1, then for each field multiply by 1000003 and XOR in its
    // hash. BigDecimal.hashCode takes scale into account just as equals does, which keeps the two
    // consistent.
    int h = 1;
    h *= 1000003;
    h ^= transactionType.hashCode();
    h *= 1000003;
    // A null amount contributes 0, and so does BigDecimal.ZERO, whose hash is 0. A null amount and
    // a zero amount therefore fold in identically here, while equals still tells them apart.
    h ^= (amount == null) ? 0 : amount.hashCode();
    h *= 1000003;
    h ^= (currency == null) ? 0 : currency.hashCode();
    h *= 1000003;
    h ^= paymentMeans.hashCode();
    h *= 1000003;
    h ^= (paymentApplication == null) ? 0 : paymentApplication.hashCode();
    h *= 1000003;
    h ^= (invoiceId == null) ? 0 : invoiceId.hashCode();
    h *= 1000003;
    h ^= (stan == null) ? 0 : stan.hashCode();
    h *= 1000003;
    h ^= (transactionId == null) ? 0 : transactionId.hashCode();
    h *= 1000003;
    h ^= (productCodeId == null) ? 0 : productCodeId.hashCode();
    h *= 1000003;
    h ^= (cardType == null) ? 0 : cardType.hashCode();
    h *= 1000003;
    h ^= (forceAutho == null) ? 0 : forceAutho.hashCode();
    h *= 1000003;
    h ^= (cashierId == null) ? 0 : cashierId.hashCode();
    h *= 1000003;
    h ^= (approvalCode == null) ? 0 : approvalCode.hashCode();
    h *= 1000003;
    h ^= (retrievalReferenceNumber == null) ? 0 : retrievalReferenceNumber.hashCode();
    h *= 1000003;
    h ^= (acquirerTransactionType == null) ? 0 : acquirerTransactionType.hashCode();
    h *= 1000003;
    h ^= (cardholderName == null) ? 0 : cardholderName.hashCode();
    h *= 1000003;
    h ^= (tipAmount == null) ? 0 : tipAmount.hashCode();
    h *= 1000003;
    h ^= (cashbackAmount == null) ? 0 : cashbackAmount.hashCode();
    h *= 1000003;
    h ^= (donationAmount == null) ? 0 : donationAmount.hashCode();
    h *= 1000003;
    h ^= (otherFeesAmount == null) ? 0 : otherFeesAmount.hashCode();
    h *= 1000003;
    h ^= (ngoId == null) ? 0 : ngoId.hashCode();
    return h;
  }

  /**
   * Mutable collector for the 21 properties. A fresh Builder has every property null, and each
   * setter returns this so calls can be chained.
   */
  static final class Builder extends TransactionInputData.Builder {
    private Integer transactionType;
    private BigDecimal amount;
    private Long currency;
    private List<Integer> paymentMeans;
    private String paymentApplication;
    private String invoiceId;
    private String stan;
    private String transactionId;
    private String productCodeId;
    private Integer cardType;
    private Boolean forceAutho;
    private String cashierId;
    private String approvalCode;
    private String retrievalReferenceNumber;
    private Integer acquirerTransactionType;
    private String cardholderName;
    private BigDecimal tipAmount;
    private BigDecimal cashbackAmount;
    private BigDecimal donationAmount;
    private BigDecimal otherFeesAmount;
    private String ngoId;
    Builder() {
    }
    @Override
    public TransactionInputData.Builder setTransactionType(Integer transactionType) {
      // Rejects null at the setter, so the error points at the caller's own line rather than
      // surfacing later in autoBuild.
      if (transactionType == null) {
        throw new NullPointerException("Null transactionType");
      }
      this.transactionType = transactionType;
      return this;
    }
    @Override
    public TransactionInputData.Builder setAmount(BigDecimal amount) {
      // The optional setters accept null, which clears any value set earlier.
      this.amount = amount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCurrency(Long currency) {
      this.currency = currency;
      return this;
    }
    @Override
    public TransactionInputData.Builder setPaymentMeans(List<Integer> paymentMeans) {
      // Rejects null at once, like setTransactionType, instead of leaving it for autoBuild to
      // report.
      if (paymentMeans == null) {
        throw new NullPointerException("Null paymentMeans");
      }
      this.paymentMeans = paymentMeans;
      return this;
    }
    @Override
    List<Integer> getPaymentMeans() {
      // Lets code in this package read the list before building. It throws IllegalStateException
      // instead of returning null when the list was never set.
      if (paymentMeans == null) {
      throw new IllegalStateException("Property \"paymentMeans\" has not been set");
      }
      return paymentMeans;
    }
    @Override
    public TransactionInputData.Builder setPaymentApplication(String paymentApplication) {
      this.paymentApplication = paymentApplication;
      return this;
    }
    @Override
    public TransactionInputData.Builder setInvoiceId(String invoiceId) {
      this.invoiceId = invoiceId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setStan(String stan) {
      this.stan = stan;
      return this;
    }
    @Override
    public TransactionInputData.Builder setTransactionId(String transactionId) {
      this.transactionId = transactionId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setProductCodeId(String productCodeId) {
      this.productCodeId = productCodeId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCardType(Integer cardType) {
      this.cardType = cardType;
      return this;
    }
    @Override
    public TransactionInputData.Builder setForceAutho(Boolean forceAutho) {
      this.forceAutho = forceAutho;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCashierId(String cashierId) {
      this.cashierId = cashierId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setApprovalCode(String approvalCode) {
      this.approvalCode = approvalCode;
      return this;
    }
    @Override
    public TransactionInputData.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber) {
      this.retrievalReferenceNumber = retrievalReferenceNumber;
      return this;
    }
    @Override
    public TransactionInputData.Builder setAcquirerTransactionType(Integer acquirerTransactionType) {
      this.acquirerTransactionType = acquirerTransactionType;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCardholderName(String cardholderName) {
      this.cardholderName = cardholderName;
      return this;
    }
    @Override
    public TransactionInputData.Builder setTipAmount(BigDecimal tipAmount) {
      this.tipAmount = tipAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCashbackAmount(BigDecimal cashbackAmount) {
      this.cashbackAmount = cashbackAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setDonationAmount(BigDecimal donationAmount) {
      this.donationAmount = donationAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setOtherFeesAmount(BigDecimal otherFeesAmount) {
      this.otherFeesAmount = otherFeesAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setNgoId(String ngoId) {
      this.ngoId = ngoId;
      return this;
    }
    /**
     * Package-private, so only code in this package can trigger construction. Only the two
     * required properties are checked; every other property passes through as null when unset. The
     * missing names go into one message: with neither required property set it reads "Missing
     * required properties: transactionType paymentMeans".
     */
    @Override
    TransactionInputData autoBuild() {
      String missing = "";
      if (this.transactionType == null) {
        missing += " transactionType";
      }
      if (this.paymentMeans == null) {
        missing += " paymentMeans";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The arguments follow the constructor's parameter order exactly. A new property needs a
      // field, a constructor parameter and an argument here in matching positions, plus entries in
      // equals, hashCode and toString.
      return new AutoValue_TransactionInputData(
          this.transactionType,
          this.amount,
          this.currency,
          this.paymentMeans,
          this.paymentApplication,
          this.invoiceId,
          this.stan,
          this.transactionId,
          this.productCodeId,
          this.cardType,
          this.forceAutho,
          this.cashierId,
          this.approvalCode,
          this.retrievalReferenceNumber,
          this.acquirerTransactionType,
          this.cardholderName,
          this.tipAmount,
          this.cashbackAmount,
          this.donationAmount,
          this.otherFeesAmount,
          this.ngoId);
    }
  }

}
