/*
 * Plain holder with int code and error, plus message and stacktrace.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.structs;

public class cRestError {
    public int code;
    public String stacktrace;
    public String message;
    public int error;
}
