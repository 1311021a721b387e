/*
 * Configures a survey: a required SurveyFormat and an optional Integer ratingMaxValue. Only the
 * format is null-checked, in the constructor and in its setter. equals and hashCode treat a null
 * maximum as a value in its own right. The Builder reports a missing format before constructing
 * AutoValue_SurveySettings.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveySettings extends SurveySettings {

    private final SurveyFormat surveyFormat;

    private final Integer ratingMaxValue;

    $AutoValue_SurveySettings(
        SurveyFormat surveyFormat,
        Integer ratingMaxValue) {
        if (surveyFormat == null) {
            throw new NullPointerException("Null surveyFormat");
        }
        this.surveyFormat = surveyFormat;
        // No null or range check is made, so null, zero or negative maximums are all stored as
        // given.
        this.ratingMaxValue = ratingMaxValue;
    }

    @Override
    public SurveyFormat getSurveyFormat() {
        return surveyFormat;
    }

    @Override
    public Integer getRatingMaxValue() {
        return ratingMaxValue;
    }

    @Override
    public String toString() {
        return "SurveySettings{"
            + "surveyFormat=" + surveyFormat
            + ", ratingMaxValue=" + ratingMaxValue
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveySettings) {
            SurveySettings that = (SurveySettings) o;
            // The format must be equal, and the maximums must be both null or equal, as read
            // through any SurveySettings' getters.
            return this.surveyFormat.equals(that.getSurveyFormat())
                && (this.ratingMaxValue == null ? that.getRatingMaxValue() == null : this.ratingMaxValue.equals(that.getRatingMaxValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.surveyFormat.hashCode();
        h *= 1000003;
        // As in the other value types, a null maximum adds 0 to the hash, the same as a maximum of
        // 0. equals still separates those two cases.
        h ^= (ratingMaxValue == null) ? 0 : this.ratingMaxValue.hashCode();
        return h;
    }

    static final class Builder extends SurveySettings.Builder {
        private SurveyFormat surveyFormat;
        private Integer ratingMaxValue;
        @Override
        public SurveySettings.Builder setSurveyFormat(SurveyFormat surveyFormat) {
            if (surveyFormat == null) {
                throw new NullPointerException("Null surveyFormat");
            }
            this.surveyFormat = surveyFormat;
            return this;
        }
        @Override
        public SurveySettings.Builder setRatingMaxValue(Integer ratingMaxValue) {
            // Null is accepted, so this can also reset the maximum on a reused builder.
            this.ratingMaxValue = ratingMaxValue;
            return this;
        }
        @Override
        SurveySettings autoBuild() {
            String missing = "";
            // Only surveyFormat is checked, so settings built without setRatingMaxValue have a
            // null maximum.
            if (this.surveyFormat == null) {
                missing += " surveyFormat";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveySettings(
                this.surveyFormat,
                this.ratingMaxValue);
        }
    }

}
