// Stand-in for the Ingenico survey type com.alnolix.sdk.customerscreen.survey.data.SurveyStatus (vendor SDK, not served by
// any registry). The first-commit $AutoValue_Survey* files use it only as a property type; no code names a constant.
package com.alnolix.sdk.customerscreen.survey.data;

public enum SurveyStatus {
}
