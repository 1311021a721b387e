// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.survey.data.SurveyResult (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_SurveyResult extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_SurveyResult.Builder.
package com.alnolix.sdk.customerscreen.survey.data;

public abstract class SurveyResult {

    SurveyResult() {
    }

    public static Builder builder() {
        return new $AutoValue_SurveyResult.Builder();
    }

    public abstract SurveyStatus getStatus();

    public abstract Integer getRatingValue();

    public abstract static class Builder {

        public abstract SurveyResult.Builder setStatus(SurveyStatus status);

        public abstract SurveyResult.Builder setRatingValue(Integer ratingValue);

        abstract SurveyResult autoBuild();

        public SurveyResult build() {
            return autoBuild();
        }
    }
}
