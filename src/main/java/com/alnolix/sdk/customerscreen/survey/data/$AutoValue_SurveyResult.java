/*
 * Immutable outcome of a survey, handed to each listener through Survey's onSurveyDone callback.
 * It holds a required status and an optional Integer ratingValue. Null is accepted for the rating
 * at every step: constructor, setter, equals and hashCode. The Builder checks only the status
 * before constructing AutoValue_SurveyResult.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyResult extends SurveyResult {

    private final SurveyStatus status;

    private final Integer ratingValue;

    $AutoValue_SurveyResult(
        SurveyStatus status,
        Integer ratingValue) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
        // ratingValue is deliberately not null-checked, because a result may carry no rating.
        this.ratingValue = ratingValue;
    }

    @Override
    public SurveyStatus getStatus() {
        return status;
    }

    @Override
    public Integer getRatingValue() {
        return ratingValue;
    }

    @Override
    public String toString() {
        return "SurveyResult{"
            + "status=" + status
            + ", ratingValue=" + ratingValue
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveyResult) {
            SurveyResult that = (SurveyResult) o;
            // Null-safe comparison: two null ratings are equal, while a null rating never equals a
            // set one.
            return this.status.equals(that.getStatus())
                && (this.ratingValue == null ? that.getRatingValue() == null : this.ratingValue.equals(that.getRatingValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        h *= 1000003;
        // A null rating adds 0, and Integer 0 also hashes to 0, so a null rating and a rating of 0
        // hash alike, but equals still tells them apart.
        h ^= (ratingValue == null) ? 0 : this.ratingValue.hashCode();
        return h;
    }

    static final class Builder extends SurveyResult.Builder {
        private SurveyStatus status;
        private Integer ratingValue;
        @Override
        public SurveyResult.Builder setStatus(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }
        @Override
        public SurveyResult.Builder setRatingValue(Integer ratingValue) {
            // Null is allowed, so calling this with null clears a rating set earlier on the same
            // builder.
            this.ratingValue = ratingValue;
            return this;
        }
        @Override
        SurveyResult autoBuild() {
            String missing = "";
            // Only status is required, so a result built without setRatingValue has a null rating.
            if (this.status == null) {
                missing += " status";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyResult(
                this.status,
                this.ratingValue);
        }
    }

}
