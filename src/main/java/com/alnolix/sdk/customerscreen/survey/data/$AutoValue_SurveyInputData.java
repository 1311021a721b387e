/*
 * Carries the input for starting a survey: a required message string and required SurveySettings.
 * Both are null-checked in the constructor and again in each Builder setter, so equals, hashCode
 * and toString use them directly. The Builder holds values until autoBuild, which lists every
 * unset field in one error before constructing AutoValue_SurveyInputData.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyInputData extends SurveyInputData {

    private final String message;

    private final SurveySettings surveySettings;

    $AutoValue_SurveyInputData(
        String message,
        SurveySettings surveySettings) {
        if (message == null) {
            throw new NullPointerException("Null message");
        }
        this.message = message;
        if (surveySettings == null) {
            throw new NullPointerException("Null surveySettings");
        }
        this.surveySettings = surveySettings;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public SurveySettings getSurveySettings() {
        return surveySettings;
    }

    @Override
    public String toString() {
        return "SurveyInputData{"
            + "message=" + message
            + ", surveySettings=" + surveySettings
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveyInputData) {
            SurveyInputData that = (SurveyInputData) o;
            // Both fields must match, read through the getters of any SurveyInputData, so other
            // implementations compare by value.
            return this.message.equals(that.getMessage())
                && this.surveySettings.equals(that.getSurveySettings());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash folds the fields in a fixed order: ((1 * 1000003) ^ message hash) * 1000003 ^
        // settings hash. The int multiplication may overflow and wrap, which is harmless for
        // hashing.
        int h = 1;
        h *= 1000003;
        h ^= this.message.hashCode();
        h *= 1000003;
        h ^= this.surveySettings.hashCode();
        return h;
    }

    static final class Builder extends SurveyInputData.Builder {
        private String message;
        private SurveySettings surveySettings;
        @Override
        public SurveyInputData.Builder setMessage(String message) {
            if (message == null) {
                throw new NullPointerException("Null message");
            }
            this.message = message;
            return this;
        }
        @Override
        public SurveyInputData.Builder setSurveySettings(SurveySettings surveySettings) {
            if (surveySettings == null) {
                throw new NullPointerException("Null surveySettings");
            }
            this.surveySettings = surveySettings;
            return this;
        }
        @Override
        SurveyInputData autoBuild() {
            // Each missing name is added with a leading space; with neither field set the message
            // reads "Missing required properties: message surveySettings".
            String missing = "";
            if (this.message == null) {
                missing += " message";
            }
            if (this.surveySettings == null) {
                missing += " surveySettings";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyInputData(
                this.message,
                this.surveySettings);
        }
    }

}
