package com.zenvatix.compliant.citaq;

/**
 * Link state reported to vfdDevice when the second-screen kernel connects: AIDL_CONN when the
 * local display service is bound, VICE_APP_CONN when the app on the second screen answers.
 */
public enum ConnState {
    AIDL_CONN,
    VICE_APP_CONN
}
