// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.survey.data.SurveyInputData (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_SurveyInputData extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_SurveyInputData.Builder.
package com.alnolix.sdk.customerscreen.survey.data;

public abstract class SurveyInputData {

    SurveyInputData() {
    }

    public static Builder builder() {
        return new $AutoValue_SurveyInputData.Builder();
    }

    public abstract String getMessage();

    public abstract SurveySettings getSurveySettings();

    public abstract static class Builder {

        public abstract SurveyInputData.Builder setMessage(String message);

        public abstract SurveyInputData.Builder setSurveySettings(SurveySettings surveySettings);

        abstract SurveyInputData autoBuild();

        public SurveyInputData build() {
            return autoBuild();
        }
    }
}
