/*
 * Holds one required ImageDisplayStatus as an immutable value whose equality, hash and text all
 * come from that single field. The nested Builder collects the status and checks it before
 * constructing the concrete AutoValue_ImageDisplayResult subclass.
 */
package com.alnolix.sdk.customerscreen.data;

abstract class $AutoValue_ImageDisplayResult extends ImageDisplayResult {

    private final ImageDisplayStatus status;

    $AutoValue_ImageDisplayResult(
        ImageDisplayStatus status) {
        // Rejecting null here lets equals, hashCode and toString use status without further
        // checks.
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @Override
    public ImageDisplayStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ImageDisplayResult{"
            + "status=" + status
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ImageDisplayResult is compared through its getter, so another implementation with an
        // equal status also counts as equal.
        if (o instanceof ImageDisplayResult) {
            ImageDisplayResult that = (ImageDisplayResult) o;
            return this.status.equals(that.getStatus());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The result is (1 * 1000003) XOR status.hashCode(); for a status hash of 5 that gives
        // 1000003 ^ 5 = 1000006.
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        return h;
    }

    static final class Builder implements ImageDisplayResult.Builder {
        private ImageDisplayStatus status;
        Builder() {
        }
        @Override
        public ImageDisplayResult.Builder setStatus(ImageDisplayStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }
        @Override
        public ImageDisplayResult build() {
            // setStatus already rejects null, so this catches only a builder whose setStatus was
            // never called, reported as "Missing required properties: status".
            if (this.status == null) {
                String missing = "";
                missing += " status";
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ImageDisplayResult(
                this.status);
        }
    }

}
