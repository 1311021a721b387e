// Stand-in for the AutoValue-generated final class com.alnolix.sdk.customerscreen.survey.data.AutoValue_SurveySettings of the Ingenico SDK (vendor SDK, not
// served by any registry): the concrete class that $AutoValue_SurveySettings.Builder builds.
package com.alnolix.sdk.customerscreen.survey.data;

final class AutoValue_SurveySettings extends $AutoValue_SurveySettings {

    AutoValue_SurveySettings(SurveyFormat surveyFormat, Integer ratingMaxValue) {
        super(surveyFormat, ratingMaxValue);
    }
}
