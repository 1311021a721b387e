// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.survey.data.AutoValue_SurveyResult of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_SurveyResult.Builder builds.
package com.alnolix.sdk.customerscreen.survey.data;

final class AutoValue_SurveyResult extends $AutoValue_SurveyResult {

    AutoValue_SurveyResult(SurveyStatus status, Integer ratingValue) {
        super(status, ratingValue);
    }
}
