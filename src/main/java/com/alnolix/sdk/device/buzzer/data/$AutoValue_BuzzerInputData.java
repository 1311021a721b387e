/*
 * Holds an immutable set of three Integer settings for a buzzer: duration, frequency and volume. A
 * nested builder collects the values and passes them to the AutoValue_BuzzerInputData constructor.
 * Null is rejected both by the constructor and by each setter, so every instance has all three
 * values set. Equality, hashing and the string form all use these three values.
 */
package com.alnolix.sdk.device.buzzer.data;

abstract class $AutoValue_BuzzerInputData extends BuzzerInputData {

  private final Integer duration;
  
  private final Integer frequency;
  
  private final Integer volume;

  /**
   * Checks the arguments in order (duration, frequency, volume), so the first null decides the
   * exception message. No range check is made, so zero or negative values are stored as given.
   */
  $AutoValue_BuzzerInputData(
      Integer duration,
      Integer frequency,
      Integer volume) {
    if (duration == null) {
      throw new NullPointerException("Null duration");
    }
    this.duration = duration;
    if (frequency == null) {
      throw new NullPointerException("Null frequency");
    }
    this.frequency = frequency;
    if (volume == null) {
      throw new NullPointerException("Null volume");
    }
    this.volume = volume;
  }

  @Override
  public Integer getDuration() {
    return duration;
  }

  @Override
  public Integer getFrequency() {
    return frequency;
  }

  @Override
  public Integer getVolume() {
    return volume;
  }

  @Override
  public String toString() {
    return "BuzzerInputData{"
        + "duration=" + duration + ", "
        + "frequency=" + frequency + ", "
        + "volume=" + volume
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any BuzzerInputData, not only this class, and reads the other side through its
    // getters. This side's fields are never null, so equals is called on them directly. A null
    // from the other side simply yields false.
    if (o instanceof BuzzerInputData) {
      BuzzerInputData that = (BuzzerInputData) o;
      return (this.duration.equals(that.getDuration()))
           && (this.frequency.equals(that.getFrequency()))
           && (this.volume.equals(that.getVolume()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declared order, multiplies by 1000003 then XORs in that
    // field's hash. Int overflow wraps silently. Because the order matters, swapping two values
    // usually changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= duration.hashCode();
    h$ *= 1000003;
    h$ ^= frequency.hashCode();
    h$ *= 1000003;
    h$ ^= volume.hashCode();
    return h$;
  }

  /**
   * Mutable builder whose fields stay null until they are set. Each setter rejects null at once
   * and returns this, so calls can be chained.
   */
  static final class Builder extends BuzzerInputData.Builder {
    private Integer duration;
    private Integer frequency;
    private Integer volume;
    @Override
    public BuzzerInputData.Builder setDuration(Integer duration) {
      if (duration == null) {
        throw new NullPointerException("Null duration");
      }
      this.duration = duration;
      return this;
    }
    @Override
    public BuzzerInputData.Builder setFrequency(Integer frequency) {
      if (frequency == null) {
        throw new NullPointerException("Null frequency");
      }
      this.frequency = frequency;
      return this;
    }
    @Override
    public BuzzerInputData.Builder setVolume(Integer volume) {
      if (volume == null) {
        throw new NullPointerException("Null volume");
      }
      this.volume = volume;
      return this;
    }
    @Override
    BuzzerInputData autoBuild() {
      // Gathers the name of every unset property so that one exception reports all of them. For
      // example, with only duration set, the message reads "Missing required properties: frequency
      // volume".
      String missing = "";
      if (this.duration == null) {
        missing += " duration";
      }
      if (this.frequency == null) {
        missing += " frequency";
      }
      if (this.volume == null) {
        missing += " volume";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reached only when all three fields are set, so the constructor's null checks cannot fail
      // here.
      return new AutoValue_BuzzerInputData(
          this.duration,
          this.frequency,
          this.volume);
    }
  }

}
