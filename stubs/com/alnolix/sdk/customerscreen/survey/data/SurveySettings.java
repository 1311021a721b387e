// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.survey.data.SurveySettings (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_SurveySettings extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_SurveySettings.Builder.
package com.alnolix.sdk.customerscreen.survey.data;

public abstract class SurveySettings {

    SurveySettings() {
    }

    public static Builder builder() {
        return new $AutoValue_SurveySettings.Builder();
    }

    public abstract SurveyFormat getSurveyFormat();

    public abstract Integer getRatingMaxValue();

    public abstract static class Builder {

        public abstract SurveySettings.Builder setSurveyFormat(SurveyFormat surveyFormat);

        public abstract SurveySettings.Builder setRatingMaxValue(Integer ratingMaxValue);

        abstract SurveySettings autoBuild();

        public SurveySettings build() {
            return autoBuild();
        }
    }
}
