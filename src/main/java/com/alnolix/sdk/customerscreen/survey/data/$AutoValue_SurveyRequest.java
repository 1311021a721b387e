/*
 * Immutable reply to starting a survey (Survey.start returns it), holding one required
 * SurveyStatus. Equality and hashing depend on that status alone, and the Builder refuses to build
 * without one.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyRequest extends SurveyRequest {

    private final SurveyStatus status;

    $AutoValue_SurveyRequest(
        SurveyStatus status) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @Override
    public SurveyStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SurveyRequest{"
            + "status=" + status
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compared through getStatus of any SurveyRequest, so equal statuses make equal requests
        // even across implementations.
        if (o instanceof SurveyRequest) {
            SurveyRequest that = (SurveyRequest) o;
            return this.status.equals(that.getStatus());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hash is (1 * 1000003) XOR status.hashCode(), which follows the same single-field pattern
        // as equals.
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        return h;
    }

    static final class Builder extends SurveyRequest.Builder {
        private SurveyStatus status;
        @Override
        public SurveyRequest.Builder setStatus(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }
        @Override
        SurveyRequest autoBuild() {
            // Only status can be missing, so the error is either absent or exactly "Missing
            // required properties: status".
            String missing = "";
            if (this.status == null) {
                missing += " status";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyRequest(
                this.status);
        }
    }

}
