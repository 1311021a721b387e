/*
 * Holds the result of one payment transaction as an immutable value of 29 properties, and provides
 * a Builder that collects them. Only status is required: both the Builder's setStatus and the
 * constructor reject null for it, and build() refuses to run if it was never set, while every
 * other property may stay null. Values pass from the Builder's setters, through build(), into the
 * constructor of the concrete AutoValue_TransactionResult subclass, which calls this constructor.
 * After construction the getters, toString, equals and hashCode all read the same final fields.
 * equals and hashCode treat the byte[] token by its contents rather than by its identity.
 */
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Abstract base that keeps every property in a final field. equals, hashCode and toString cover
 * all 29 fields in one fixed order, so a new property must be added to each of them, to the
 * Builder, and to both argument lists.
 */
abstract class $AutoValue_TransactionResult extends TransactionResult {

  /**
   * The one field that the constructor guarantees is non-null, which lets equals and hashCode call
   * its methods without a null guard.
   */
  private final TransactionStatus status;

  private final Long currency;

  private final BigDecimal authorizedAmount;

  private final Integer effectivePaymentMean;

  private final String transactionId;

  private final String invoiceId;

  private final String actionCode;

  private final Integer cardType;

  private final String productCodeId;

  private final Boolean isOnlineTransaction;

  private final Integer cardBrand;

  private final String acquirerCode;

  private final String additionalInformation;

  private final String timeStamp;

  private final String stan;

  private final String maskedPan;

  private final String retrievalReferenceNumber;

  /**
   * Holds the same array object the caller passed in, and the getter hands out that same object.
   * Writing into that array later therefore changes what this instance reports, and what equals
   * and hashCode compute for it.
   */
  private final byte[] acquirerToken;

  private final String expirationDate;

  private final String terminalId;

  private final String merchantId;

  private final BigDecimal cashbackAmount;

  private final BigDecimal tipAmount;

  private final BigDecimal donationAmount;

  private final BigDecimal otherFeesAmount;

  private final String ngoId;

  private final String issuerIdentificationNumber;

  private final String approvalCode;

  private final BigDecimal amount;

  /**
   * Arguments are matched to fields by position only. Many neighbouring parameters share a type,
   * such as String or BigDecimal, so swapping two of them here or in build() still compiles but
   * stores values under the wrong property.
   */
  $AutoValue_TransactionResult(
      TransactionStatus status,
      Long currency,
      BigDecimal authorizedAmount,
      Integer effectivePaymentMean,
      String transactionId,
      String invoiceId,
      String actionCode,
      Integer cardType,
      String productCodeId,
      Boolean isOnlineTransaction,
      Integer cardBrand,
      String acquirerCode,
      String additionalInformation,
      String timeStamp,
      String stan,
      String maskedPan,
      String retrievalReferenceNumber,
      byte[] acquirerToken,
      String expirationDate,
      String terminalId,
      String merchantId,
      BigDecimal cashbackAmount,
      BigDecimal tipAmount,
      BigDecimal donationAmount,
      BigDecimal otherFeesAmount,
      String ngoId,
      String issuerIdentificationNumber,
      String approvalCode,
      BigDecimal amount) {
    // Fails fast with NullPointerException, so a null status is rejected even when the Builder is
    // bypassed. Later code relies on this field being non-null.
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.currency = currency;
    this.authorizedAmount = authorizedAmount;
    this.effectivePaymentMean = effectivePaymentMean;
    this.transactionId = transactionId;
    this.invoiceId = invoiceId;
    this.actionCode = actionCode;
    this.cardType = cardType;
    this.productCodeId = productCodeId;
    this.isOnlineTransaction = isOnlineTransaction;
    this.cardBrand = cardBrand;
    this.acquirerCode = acquirerCode;
    this.additionalInformation = additionalInformation;
    this.timeStamp = timeStamp;
    this.stan = stan;
    this.maskedPan = maskedPan;
    this.retrievalReferenceNumber = retrievalReferenceNumber;
    this.acquirerToken = acquirerToken;
    this.expirationDate = expirationDate;
    this.terminalId = terminalId;
    this.merchantId = merchantId;
    this.cashbackAmount = cashbackAmount;
    this.tipAmount = tipAmount;
    this.donationAmount = donationAmount;
    this.otherFeesAmount = otherFeesAmount;
    this.ngoId = ngoId;
    this.issuerIdentificationNumber = issuerIdentificationNumber;
    this.approvalCode = approvalCode;
    this.amount = amount;
  }

  @Override
  public TransactionStatus getStatus() {
    return status;
  }

  @Override
  public Long getCurrency() {
    return currency;
  }

  @Override
  public BigDecimal getAuthorizedAmount() {
    return authorizedAmount;
  }

  @Override
  public Integer getEffectivePaymentMean() {
    return effectivePaymentMean;
  }

  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Override
  public String getInvoiceId() {
    return invoiceId;
  }

  @Override
  public String getActionCode() {
    return actionCode;
  }

  @Override
  public Integer getCardType() {
    return cardType;
  }

  @Override
  public String getProductCodeId() {
    return productCodeId;
  }

  /**
   * Unlike the other getters this one is package-private, so code outside this package cannot read
   * the flag. equals can still call it on another instance because that call is made from inside
   * the package.
   */
  @Override
  Boolean getIsOnlineTransaction() {
    return isOnlineTransaction;
  }

  @Override
  public Integer getCardBrand() {
    return cardBrand;
  }

  @Override
  public String getAcquirerCode() {
    return acquirerCode;
  }

  @Override
  public String getAdditionalInformation() {
    return additionalInformation;
  }

  @Override
  public String getTimeStamp() {
    return timeStamp;
  }

  @Override
  public String getStan() {
    return stan;
  }

  @Override
  public String getMaskedPan() {
    return maskedPan;
  }

  @Override
  public String getRetrievalReferenceNumber() {
    return retrievalReferenceNumber;
  }

  /**
   * Returns the internal array directly, not a copy.
   */
  @Override
  public byte[] getAcquirerToken() {
    return acquirerToken;
  }

  @Override
  public String getExpirationDate() {
    return expirationDate;
  }

  @Override
  public String getTerminalId() {
    return terminalId;
  }

  @Override
  public String getMerchantId() {
    return merchantId;
  }

  @Override
  public BigDecimal getCashbackAmount() {
    return cashbackAmount;
  }

  @Override
  public BigDecimal getTipAmount() {
    return tipAmount;
  }

  @Override
  public BigDecimal getDonationAmount() {
    return donationAmount;
  }

  @Override
  public BigDecimal getOtherFeesAmount() {
    return otherFeesAmount;
  }

  @Override
  public String getNgoId() {
    return ngoId;
  }

  @Override
  public String getIssuerIdentificationNumber() {
    return issuerIdentificationNumber;
  }

  @Override
  public String getApprovalCode() {
    return approvalCode;
  }

  @Override
  public BigDecimal getAmount() {
    return amount;
  }

  /**
   * Writes each field as name=value in declaration order. The token goes through Arrays.toString,
   * so its contents are printed: a two-byte array {1, 2} gives "[1, 2]" and null gives "null",
   * instead of an identity string. Other null fields print as "null".
   */
  @Override
  public String toString() {
    return "TransactionResult{"
        + "status=" + status
        + ", currency=" + currency
        + ", authorizedAmount=" + authorizedAmount
        + ", effectivePaymentMean=" + effectivePaymentMean
        + ", transactionId=" + transactionId
        + ", invoiceId=" + invoiceId
        + ", actionCode=" + actionCode
        + ", cardType=" + cardType
        + ", productCodeId=" + productCodeId
        + ", isOnlineTransaction=" + isOnlineTransaction
        + ", cardBrand=" + cardBrand
        + ", acquirerCode=" + acquirerCode
        + ", additionalInformation=" + additionalInformation
        + ", timeStamp=" + timeStamp
        + ", stan=" + stan
        + ", maskedPan=" + maskedPan
        + ", retrievalReferenceNumber=" + retrievalReferenceNumber
        + ", acquirerToken=" + Arrays.toString(acquirerToken)
        + ", expirationDate=" + expirationDate
        + ", terminalId=" + terminalId
        + ", merchantId=" + merchantId
        + ", cashbackAmount=" + cashbackAmount
        + ", tipAmount=" + tipAmount
        + ", donationAmount=" + donationAmount
        + ", otherFeesAmount=" + otherFeesAmount
        + ", ngoId=" + ngoId
        + ", issuerIdentificationNumber=" + issuerIdentificationNumber
        + ", approvalCode=" + approvalCode
        + ", amount=" + amount
        + "}";
  }

  /**
   * Accepts any TransactionResult, not only this class, and reads the other object's values
   * through its getters. Null-able fields count as equal when both are null or when equals holds
   * between them. BigDecimal.equals also compares scale, so an amount of 10.0 is not equal to
   * 10.00 here, even though compareTo would call them the same.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransactionResult) {
      TransactionResult that = (TransactionResult) o;
      // status is compared without a null check because the constructor forbids null. For the
      // token, a same-class object's field is read directly, and any other implementation is asked
      // through getAcquirerToken. Arrays.equals then compares the contents, and two null arrays
      // count as equal. The && chain stops at the first field that differs.
      return this.status.equals(that.getStatus())
          && (this.currency == null ? that.getCurrency() == null : this.currency.equals(that.getCurrency()))
          && (this.authorizedAmount == null ? that.getAuthorizedAmount() == null : this.authorizedAmount.equals(that.getAuthorizedAmount()))
          && (this.effectivePaymentMean == null ? that.getEffectivePaymentMean() == null : this.effectivePaymentMean.equals(that.getEffectivePaymentMean()))
          && (this.transactionId == null ? that.getTransactionId() == null : this.transactionId.equals(that.getTransactionId()))
          && (this.invoiceId == null ? that.getInvoiceId() == null : this.invoiceId.equals(that.getInvoiceId()))
          && (this.actionCode == null ? that.getActionCode() == null : this.actionCode.equals(that.getActionCode()))
          && (this.cardType == null ? that.getCardType() == null : this.cardType.equals(that.getCardType()))
          && (this.productCodeId == null ? that.getProductCodeId() == null : this.productCodeId.equals(that.getProductCodeId()))
          && (this.isOnlineTransaction == null ? that.getIsOnlineTransaction() == null : this.isOnlineTransaction.equals(that.getIsOnlineTransaction()))
          && (this.cardBrand == null ? that.getCardBrand() == null : this.cardBrand.equals(that.getCardBrand()))
          && (this.acquirerCode == null ? that.getAcquirerCode() == null : this.acquirerCode.equals(that.getAcquirerCode()))
          && (this.additionalInformation == null ? that.getAdditionalInformation() == null : this.additionalInformation.equals(that.getAdditionalInformation()))
          && (this.timeStamp == null ? that.getTimeStamp() == null : this.timeStamp.equals(that.getTimeStamp()))
          && (this.stan == null ? that.getStan() == null : this.stan.equals(that.getStan()))
          && (this.maskedPan == null ? that.getMaskedPan() == null : this.maskedPan.equals(that.getMaskedPan()))
          && (this.retrievalReferenceNumber == null ? that.getRetrievalReferenceNumber() == null : this.retrievalReferenceNumber.equals(that.getRetrievalReferenceNumber()))
          && Arrays.equals(this.acquirerToken, (that instanceof $AutoValue_TransactionResult) ? ((($AutoValue_TransactionResult) that).acquirerToken) : that.getAcquirerToken())
          && (this.expirationDate == null ? that.getExpirationDate() == null : this.expirationDate.equals(that.getExpirationDate()))
          && (this.terminalId == null ? that.getTerminalId() == null : this.terminalId.equals(that.getTerminalId()))
          && (this.merchantId == null ? that.getMerchantId() == null : this.merchantId.equals(that.getMerchantId()))
          && (this.cashbackAmount == null ? that.getCashbackAmount() == null : this.cashbackAmount.equals(that.getCashbackAmount()))
          && (this.tipAmount == null ? that.getTipAmount() == null : this.tipAmount.equals(that.getTipAmount()))
          && (this.donationAmount == null ? that.getDonationAmount() == null : this.donationAmount.equals(that.getDonationAmount()))
          && (this.otherFeesAmount == null ? that.getOtherFeesAmount() == null : this.otherFeesAmount.equals(that.getOtherFeesAmount()))
          && (this.ngoId == null ? that.getNgoId() == null : this.ngoId.equals(that.getNgoId()))
          && (this.issuerIdentificationNumber == null ? that.getIssuerIdentificationNumber() == null : this.issuerIdentificationNumber.equals(that.getIssuerIdentificationNumber()))
          && (this.approvalCode == null ? that.getApprovalCode() == null : this.approvalCode.equals(that.getApprovalCode()))
          && (this.amount == null ? that.getAmount() == null : this.amount.equals(that.getAmount()));
    }
    // Anything that is not a TransactionResult, null included, is never equal.
    return false;
  }

  /**
   * Keep this in step with equals: every field equals compares is folded in here, so equal objects
   * produce equal hashes. Each step multiplies the running value by 1000003 and then XORs in the
   * next field's hash. Int overflow wraps around silently, which is fine for a hash.
   */
  @Override
  public int hashCode() {
    // The chain starts from 1. After the first two steps the value is 1000003 ^ status.hashCode(),
    // and each later field is mixed in the same way.
    int h$ = 1;
    h$ *= 1000003;
    // No null guard here, because the constructor guarantees that status is non-null.
    h$ ^= status.hashCode();
    h$ *= 1000003;
    // A null field adds 0, so null and an unset value hash the same way. This matches equals,
    // which treats two nulls as equal.
    h$ ^= (currency == null) ? 0 : currency.hashCode();
    h$ *= 1000003;
    h$ ^= (authorizedAmount == null) ? 0 : authorizedAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (effectivePaymentMean == null) ? 0 : effectivePaymentMean.hashCode();
    h$ *= 1000003;
    h$ ^= (transactionId == null) ? 0 : transactionId.hashCode();
    h$ *= 1000003;
    h$ ^= (invoiceId == null) ? 0 : invoiceId.hashCode();
    h$ *= 1000003;
    h$ ^= (actionCode == null) ? 0 : actionCode.hashCode();
    h$ *= 1000003;
    h$ ^= (cardType == null) ? 0 : cardType.hashCode();
    h$ *= 1000003;
    h$ ^= (productCodeId == null) ? 0 : productCodeId.hashCode();
    h$ *= 1000003;
    h$ ^= (isOnlineTransaction == null) ? 0 : isOnlineTransaction.hashCode();
    h$ *= 1000003;
    h$ ^= (cardBrand == null) ? 0 : cardBrand.hashCode();
    h$ *= 1000003;
    h$ ^= (acquirerCode == null) ? 0 : acquirerCode.hashCode();
    h$ *= 1000003;
    h$ ^= (additionalInformation == null) ? 0 : additionalInformation.hashCode();
    h$ *= 1000003;
    h$ ^= (timeStamp == null) ? 0 : timeStamp.hashCode();
    h$ *= 1000003;
    h$ ^= (stan == null) ? 0 : stan.hashCode();
    h$ *= 1000003;
    h$ ^= (maskedPan == null) ? 0 : maskedPan.hashCode();
    h$ *= 1000003;
    h$ ^= (retrievalReferenceNumber == null) ? 0 : retrievalReferenceNumber.hashCode();
    h$ *= 1000003;
    // Hashes by content and returns 0 for a null array. This matches the Arrays.equals comparison,
    // so two distinct arrays with the same bytes give the same hash.
    h$ ^= Arrays.hashCode(acquirerToken);
    h$ *= 1000003;
    h$ ^= (expirationDate == null) ? 0 : expirationDate.hashCode();
    h$ *= 1000003;
    h$ ^= (terminalId == null) ? 0 : terminalId.hashCode();
    h$ *= 1000003;
    h$ ^= (merchantId == null) ? 0 : merchantId.hashCode();
    h$ *= 1000003;
    // BigDecimal.hashCode depends on scale as well as value. 10.0 and 10.00 therefore usually hash
    // differently, which matches their being unequal in equals.
    h$ ^= (cashbackAmount == null) ? 0 : cashbackAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (tipAmount == null) ? 0 : tipAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (donationAmount == null) ? 0 : donationAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (otherFeesAmount == null) ? 0 : otherFeesAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (ngoId == null) ? 0 : ngoId.hashCode();
    h$ *= 1000003;
    h$ ^= (issuerIdentificationNumber == null) ? 0 : issuerIdentificationNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (approvalCode == null) ? 0 : approvalCode.hashCode();
    h$ *= 1000003;
    h$ ^= (amount == null) ? 0 : amount.hashCode();
    return h$;
  }

  /**
   * A mutable collector whose fields all start as null. Each setter overwrites one field and
   * returns this, so calls can be chained. build() can be called more than once, and each call
   * creates a new instance from the values held at that moment.
   */
  static final class Builder extends TransactionResult.Builder {
    private TransactionStatus status;
    private Long currency;
    private BigDecimal authorizedAmount;
    private Integer effectivePaymentMean;
    private String transactionId;
    private String invoiceId;
    private String actionCode;
    private Integer cardType;
    private String productCodeId;
    private Boolean isOnlineTransaction;
    private Integer cardBrand;
    private String acquirerCode;
    private String additionalInformation;
    private String timeStamp;
    private String stan;
    private String maskedPan;
    private String retrievalReferenceNumber;
    private byte[] acquirerToken;
    private String expirationDate;
    private String terminalId;
    private String merchantId;
    private BigDecimal cashbackAmount;
    private BigDecimal tipAmount;
    private BigDecimal donationAmount;
    private BigDecimal otherFeesAmount;
    private String ngoId;
    private String issuerIdentificationNumber;
    private String approvalCode;
    private BigDecimal amount;
    /**
     * Package-private, so builders are created only from inside this package.
     */
    Builder() {
    }
    @Override
    public TransactionResult.Builder setStatus(TransactionStatus status) {
      // Rejects null at once. As a result, status can be missing at build() time only if setStatus
      // was never called.
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public TransactionResult.Builder setCurrency(Long currency) {
      this.currency = currency;
      return this;
    }
    @Override
    public TransactionResult.Builder setAuthorizedAmount(BigDecimal authorizedAmount) {
      this.authorizedAmount = authorizedAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setEffectivePaymentMean(Integer effectivePaymentMean) {
      this.effectivePaymentMean = effectivePaymentMean;
      return this;
    }
    @Override
    public TransactionResult.Builder setTransactionId(String transactionId) {
      this.transactionId = transactionId;
      return this;
    }
    @Override
    public TransactionResult.Builder setInvoiceId(String invoiceId) {
      this.invoiceId = invoiceId;
      return this;
    }
    @Override
    public TransactionResult.Builder setActionCode(String actionCode) {
      this.actionCode = actionCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setCardType(Integer cardType) {
      this.cardType = cardType;
      return this;
    }
    @Override
    public TransactionResult.Builder setProductCodeId(String productCodeId) {
      this.productCodeId = productCodeId;
      return this;
    }
    /**
     * Package-private like its getter, so only code in this package can set the online-transaction
     * flag.
     */
    @Override
    TransactionResult.Builder setIsOnlineTransaction(Boolean isOnlineTransaction) {
      this.isOnlineTransaction = isOnlineTransaction;
      return this;
    }
    @Override
    public TransactionResult.Builder setCardBrand(Integer cardBrand) {
      this.cardBrand = cardBrand;
      return this;
    }
    @Override
    public TransactionResult.Builder setAcquirerCode(String acquirerCode) {
      this.acquirerCode = acquirerCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setAdditionalInformation(String additionalInformation) {
      this.additionalInformation = additionalInformation;
      return this;
    }
    @Override
    public TransactionResult.Builder setTimeStamp(String timeStamp) {
      this.timeStamp = timeStamp;
      return this;
    }
    @Override
    public TransactionResult.Builder setStan(String stan) {
      this.stan = stan;
      return this;
    }
    @Override
    public TransactionResult.Builder setMaskedPan(String maskedPan) {
      this.maskedPan = maskedPan;
      return this;
    }
    @Override
    public TransactionResult.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber) {
      this.retrievalReferenceNumber = retrievalReferenceNumber;
      return this;
    }
    /**
     * Keeps the caller's array reference. Every instance built afterwards shares that same array
     * object.
     */
    @Override
    public TransactionResult.Builder setAcquirerToken(byte[] acquirerToken) {
      this.acquirerToken = acquirerToken;
      return this;
    }
    @Override
    public TransactionResult.Builder setExpirationDate(String expirationDate) {
      this.expirationDate = expirationDate;
      return this;
    }
    @Override
    public TransactionResult.Builder setTerminalId(String terminalId) {
      this.terminalId = terminalId;
      return this;
    }
    @Override
    public TransactionResult.Builder setMerchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }
    /**
     * No range or sign check is made on any amount. Negative or null values are stored as they are
     * given.
     */
    @Override
    public TransactionResult.Builder setCashbackAmount(BigDecimal cashbackAmount) {
      this.cashbackAmount = cashbackAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setTipAmount(BigDecimal tipAmount) {
      this.tipAmount = tipAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setDonationAmount(BigDecimal donationAmount) {
      this.donationAmount = donationAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setOtherFeesAmount(BigDecimal otherFeesAmount) {
      this.otherFeesAmount = otherFeesAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setNgoId(String ngoId) {
      this.ngoId = ngoId;
      return this;
    }
    @Override
    public TransactionResult.Builder setIssuerIdentificationNumber(String issuerIdentificationNumber) {
      this.issuerIdentificationNumber = issuerIdentificationNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setApprovalCode(String approvalCode) {
      this.approvalCode = approvalCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setAmount(BigDecimal amount) {
      this.amount = amount;
      return this;
    }
    @Override
    public TransactionResult build() {
      String missing = "";
      if (this.status == null) {
        missing += " status";
      }
      // The empty string means nothing is missing. In that case construction goes ahead, and the
      // instance is created only after the check passes.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments follow exactly the constructor's parameter order. Unset optional properties are
      // passed as null, and the constructor stores them as given.
      return new AutoValue_TransactionResult(
          this.status,
          this.currency,
          this.authorizedAmount,
          this.effectivePaymentMean,
          this.transactionId,
          this.invoiceId,
          this.actionCode,
          this.cardType,
          this.productCodeId,
          this.isOnlineTransaction,
          this.cardBrand,
          this.acquirerCode,
          this.additionalInformation,
          this.timeStamp,
          this.stan,
          this.maskedPan,
          this.retrievalReferenceNumber,
          this.acquirerToken,
          this.expirationDate,
          this.terminalId,
          this.merchantId,
          this.cashbackAmount,
          this.tipAmount,
          this.donationAmount,
          this.otherFeesAmount,
          this.ngoId,
          this.issuerIdentificationNumber,
          this.approvalCode,
          this.amount);
    }
  }

}
