package com.alnolix.sdk;

/**
 * This class contains resource identifiers used by the SDK at runtime.
 */
public final class R {
    private R() {
    }

    /**
     * This class contains resource identifiers for string expected to be available
     * on the user application.
     */
    public static final class string {
        private string() {
        }

        /**
         * Application name
         */
        public static final int app_name = 0x7f101070;
    }
}
