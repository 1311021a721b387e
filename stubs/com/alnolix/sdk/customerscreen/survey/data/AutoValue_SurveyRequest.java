// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.survey.data.AutoValue_SurveyRequest of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_SurveyRequest.Builder builds.
package com.alnolix.sdk.customerscreen.survey.data;

final class AutoValue_SurveyRequest extends $AutoValue_SurveyRequest {

    AutoValue_SurveyRequest(SurveyStatus status) {
        super(status);
    }
}
