/*
 * Holds thirteen String properties describing a terminal as an immutable value, with a nested
 * builder that gathers them and passes them by position to the AutoValue_TerminalInfoResult
 * constructor. Unlike a value with required fields, every field here may be null. Neither the
 * constructor nor any setter checks for null, and build never fails on unset fields. Equality and
 * hashing treat null as an ordinary value, so two results with null in the same fields and equal
 * strings elsewhere compare equal.
 */
package com.alnolix.sdk.terminal;

abstract class $AutoValue_TerminalInfoResult extends TerminalInfoResult {

  private final String productReference;
  
  private final String productFullReference;
  
  private final String productName;
  
  private final String productCode;
  
  private final String constructorCode;
  
  private final String serialNumber;
  
  private final String sdkVersion;
  
  private final String sdkBuild;
  
  private final String systemVersion;
  
  private final String terminalType;
  
  private final String esspId;
  
  private final String estateOwnerId;
  
  private final String esspName;

  /**
   * Stores each argument exactly as passed, null included. The parameter order must match the
   * argument order in the builder's build call. All thirteen parameters are Strings, so a swapped
   * pair would still compile but would put values under the wrong getters.
   */
  $AutoValue_TerminalInfoResult(
      String productReference, String productFullReference, String productName, String productCode, String constructorCode, String serialNumber, String sdkVersion, String sdkBuild, String systemVersion, String terminalType, String esspId, String estateOwnerId, String esspName) {
    this.productReference = productReference;

    this.productFullReference = productFullReference;

    this.productName = productName;

    this.productCode = productCode;

    this.constructorCode = constructorCode;

    this.serialNumber = serialNumber;

    this.sdkVersion = sdkVersion;

    this.sdkBuild = sdkBuild;

    this.systemVersion = systemVersion;

    this.terminalType = terminalType;

    this.esspId = esspId;

    this.estateOwnerId = estateOwnerId;

    this.esspName = esspName;
  }

  /**
   * Each getter returns the stored field unchanged and may return null when the property was never
   * set.
   */
  @Override
  public String getProductReference() {
    return productReference;
  }

  @Override
  public String getProductFullReference() {
    return productFullReference;
  }

  @Override
  public String getProductName() {
    return productName;
  }

  @Override
  public String getProductCode() {
    return productCode;
  }

  @Override
  public String getConstructorCode() {
    return constructorCode;
  }

  @Override
  public String getSerialNumber() {
    return serialNumber;
  }

  @Override
  public String getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public String getSdkBuild() {
    return sdkBuild;
  }

  @Override
  public String getSystemVersion() {
    return systemVersion;
  }

  @Override
  public String getTerminalType() {
    return terminalType;
  }

  @Override
  public String getEsspId() {
    return esspId;
  }

  @Override
  public String getEstateOwnerId() {
    return estateOwnerId;
  }

  @Override
  public String getEsspName() {
    return esspName;
  }

  /**
   * Lists every field, including null ones, which string concatenation renders as "null". A field
   * that was never set therefore looks the same here as one holding the text "null".
   */
  @Override
  public String toString() {
    return "TerminalInfoResult{"
        + "productReference=" + productReference + ", "
        + "productFullReference=" + productFullReference + ", "
        + "productName=" + productName + ", "
        + "productCode=" + productCode + ", "
        + "constructorCode=" + constructorCode + ", "
        + "serialNumber=" + serialNumber + ", "
        + "sdkVersion=" + sdkVersion + ", "
        + "sdkBuild=" + sdkBuild + ", "
        + "systemVersion=" + systemVersion + ", "
        + "terminalType=" + terminalType + ", "
        + "esspId=" + esspId + ", "
        + "estateOwnerId=" + estateOwnerId + ", "
        + "esspName=" + esspName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TerminalInfoResult, not only this class, and reads the other side through its
    // getters rather than its fields.
    if (o instanceof TerminalInfoResult) {
      TerminalInfoResult that = (TerminalInfoResult) o;
      // Each pair counts as equal when both sides are null, or when this side's non-null value
      // equals the other's. Testing this side for null first avoids calling equals on null. The &&
      // chain stops at the first mismatch.
      return ((this.productReference == null) ? (that.getProductReference() == null) : this.productReference.equals(that.getProductReference()))
           && ((this.productFullReference == null) ? (that.getProductFullReference() == null) : this.productFullReference.equals(that.getProductFullReference()))
           && ((this.productName == null) ? (that.getProductName() == null) : this.productName.equals(that.getProductName()))
           && ((this.productCode == null) ? (that.getProductCode() == null) : this.productCode.equals(that.getProductCode()))
           && ((this.constructorCode == null) ? (that.getConstructorCode() == null) : this.constructorCode.equals(that.getConstructorCode()))
           && ((this.serialNumber == null) ? (that.getSerialNumber() == null) : this.serialNumber.equals(that.getSerialNumber()))
           && ((this.sdkVersion == null) ? (that.getSdkVersion() == null) : this.sdkVersion.equals(that.getSdkVersion()))
           && ((this.sdkBuild == null) ? (that.getSdkBuild() == null) : this.sdkBuild.equals(that.getSdkBuild()))
           && ((this.systemVersion == null) ? (that.getSystemVersion() == null) : this.systemVersion.equals(that.getSystemVersion()))
           && ((this.terminalType == null) ? (that.getTerminalType() == null) : this.terminalType.equals(that.getTerminalType()))
           && ((this.esspId == null) ? (that.getEsspId() == null) : this.esspId.equals(that.getEsspId()))
           && ((this.estateOwnerId == null) ? (that.getEstateOwnerId() == null) : this.estateOwnerId.equals(that.getEstateOwnerId()))
           && ((this.esspName == null) ? (that.getEsspName() == null) : this.esspName.equals(that.getEsspName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declared order, multiplies by 1000003 then XORs in that
    // field's hash, with null contributing 0. This keeps the hash consistent with equals, which
    // treats two nulls as equal. For example, when all thirteen fields are null every XOR adds
    // nothing, so the result is 1000003 raised to the 13th power, wrapped to an int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (productReference == null) ? 0 : this.productReference.hashCode();
    h$ *= 1000003;
    h$ ^= (productFullReference == null) ? 0 : this.productFullReference.hashCode();
    h$ *= 1000003;
    h$ ^= (productName == null) ? 0 : this.productName.hashCode();
    h$ *= 1000003;
    h$ ^= (productCode == null) ? 0 : this.productCode.hashCode();
    h$ *= 1000003;
    h$ ^= (constructorCode == null) ? 0 : this.constructorCode.hashCode();
    h$ *= 1000003;
    h$ ^= (serialNumber == null) ? 0 : this.serialNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (sdkVersion == null) ? 0 : this.sdkVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (sdkBuild == null) ? 0 : this.sdkBuild.hashCode();
    h$ *= 1000003;
    h$ ^= (systemVersion == null) ? 0 : this.systemVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (terminalType == null) ? 0 : this.terminalType.hashCode();
    h$ *= 1000003;
    h$ ^= (esspId == null) ? 0 : this.esspId.hashCode();
    h$ *= 1000003;
    h$ ^= (estateOwnerId == null) ? 0 : this.estateOwnerId.hashCode();
    h$ *= 1000003;
    h$ ^= (esspName == null) ? 0 : this.esspName.hashCode();
    return h$;
  }

  /**
   * Mutable builder whose fields start null. Setters accept null, so passing null clears a value
   * set earlier.
   */
  static final class Builder extends TerminalInfoResult.Builder {
    private String productReference;
    private String productFullReference;
    private String productName;
    private String productCode;
    private String constructorCode;
    private String serialNumber;
    private String sdkVersion;
    private String sdkBuild;
    private String systemVersion;
    private String terminalType;
    private String esspId;
    private String estateOwnerId;
    private String esspName;
    /**
     * Each setter overwrites its field and returns this for chaining. A setter may be called any
     * number of times, and the last value wins.
     */
    @Override
    public TerminalInfoResult.Builder setProductReference(String productReference) {
      this.productReference = productReference;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductFullReference(String productFullReference) {
      this.productFullReference = productFullReference;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductName(String productName) {
      this.productName = productName;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setProductCode(String productCode) {
      this.productCode = productCode;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setConstructorCode(String constructorCode) {
      this.constructorCode = constructorCode;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSerialNumber(String serialNumber) {
      this.serialNumber = serialNumber;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSdkVersion(String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSdkBuild(String sdkBuild) {
      this.sdkBuild = sdkBuild;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setSystemVersion(String systemVersion) {
      this.systemVersion = systemVersion;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setTerminalType(String terminalType) {
      this.terminalType = terminalType;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEsspId(String esspId) {
      this.esspId = esspId;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEstateOwnerId(String estateOwnerId) {
      this.estateOwnerId = estateOwnerId;
      return this;
    }
    @Override
    public TerminalInfoResult.Builder setEsspName(String esspName) {
      this.esspName = esspName;
      return this;
    }
    @Override
    public TerminalInfoResult build() {
      return new AutoValue_TerminalInfoResult(
          this.productReference,
          this.productFullReference,
          this.productName,
          this.productCode,
          this.constructorCode,
          this.serialNumber,
          this.sdkVersion,
          this.sdkBuild,
          this.systemVersion,
          this.terminalType,
          this.esspId,
          this.estateOwnerId,
          this.esspName);
    }
  }

}
