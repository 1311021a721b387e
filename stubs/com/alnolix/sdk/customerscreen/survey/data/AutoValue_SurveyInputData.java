// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.survey.data.AutoValue_SurveyInputData of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_SurveyInputData.Builder builds.
package com.alnolix.sdk.customerscreen.survey.data;

final class AutoValue_SurveyInputData extends $AutoValue_SurveyInputData {

    AutoValue_SurveyInputData(String message, SurveySettings surveySettings) {
        super(message, surveySettings);
    }
}
