/*
 * Carries an error reply: two int fields defaulting to 0, a message and a stack trace string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestError {
    public int error;
    public int code;
    public String message;
    public String stacktrace;
}
