/*
 * Immutable currency value made of a non-null code, a numeric code and a minor-unit count, with
 * value-based equals, hashCode and toString. Its builder refuses to build until all three are set.
 */
package com.alnolix.sdk.transaction.data;

import androidx.annotation.NonNull;

abstract class $AutoValue_Currency extends Currency {

  private final String code;

  private final int numericCode;

  private final int minorUnit;

  /**
   * Only code needs a null check; the two ints are primitives.
   */
  $AutoValue_Currency(
      String code,
      int numericCode,
      int minorUnit) {
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    this.numericCode = numericCode;
    this.minorUnit = minorUnit;
  }

  @NonNull
  @Override
  public String getCode() {
    return code;
  }

  @Override
  public int getNumericCode() {
    return numericCode;
  }

  @Override
  public int getMinorUnit() {
    return minorUnit;
  }

  @NonNull
  @Override
  public String toString() {
    return "Currency{"
        + "code=" + code + ", "
        + "numericCode=" + numericCode + ", "
        + "minorUnit=" + minorUnit
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Currency is compared through its getters, not only this class, so two different
    // implementations holding the same three values are equal.
    if (o instanceof Currency) {
      Currency that = (Currency) o;
      return (this.code.equals(that.getCode()))
           && (this.numericCode == that.getNumericCode())
           && (this.minorUnit == that.getMinorUnit());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, so the order of
    // the fields matters.
    int h = 1;
    h *= 1000003;
    h ^= code.hashCode();
    h *= 1000003;
    h ^= numericCode;
    h *= 1000003;
    h ^= minorUnit;
    return h;
  }

  static final class Builder extends Currency.Builder {
    private String code;
    /**
     * Boxed so that null can mean "not yet set"; a primitive could not tell an explicit 0 apart
     * from a value never given.
     */
    private Integer numericCode;
    private Integer minorUnit;
    Builder() {
    }
    @Override
    public Currency.Builder setCode(String code) {
      if (code == null) {
        throw new NullPointerException("Null code");
      }
      this.code = code;
      return this;
    }
    @Override
    public Currency.Builder setNumericCode(int numericCode) {
      this.numericCode = numericCode;
      return this;
    }
    @Override
    public Currency.Builder setMinorUnit(int minorUnit) {
      this.minorUnit = minorUnit;
      return this;
    }
    @Override
    public Currency build() {
      // The names of all unset properties are gathered so that one exception lists them together.
      // If only numericCode was set, the message reads "Missing required properties: code
      // minorUnit".
      String missing = "";
      if (this.code == null) {
        missing += " code";
      }
      if (this.numericCode == null) {
        missing += " numericCode";
      }
      if (this.minorUnit == null) {
        missing += " minorUnit";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Currency(
          this.code,
          this.numericCode,
          this.minorUnit);
    }
  }

}
