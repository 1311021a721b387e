// Stand-in for the Ingenico SDK value class com.alnolix.sdk.customerscreen.survey.data.SurveyRequest (vendor SDK, not served by any registry): the abstract
// AutoValue-style base that the first-commit $AutoValue_SurveyRequest extends. Written from that file: its
// properties, its builder, and builder() handing out $AutoValue_SurveyRequest.Builder.
package com.alnolix.sdk.customerscreen.survey.data;

public abstract class SurveyRequest {

    SurveyRequest() {
    }

    public static Builder builder() {
        return new $AutoValue_SurveyRequest.Builder();
    }

    public abstract SurveyStatus getStatus();

    public abstract static class Builder {

        public abstract SurveyRequest.Builder setStatus(SurveyStatus status);

        abstract SurveyRequest autoBuild();

        public SurveyRequest build() {
            return autoBuild();
        }
    }
}
