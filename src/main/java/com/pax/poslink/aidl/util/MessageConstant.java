/*
 * JSON keys and the protocol version string for messages exchanged with the AIDL service.
 * PaxAIDLConnection sends version, app_unique and msg with every request and reads msg from each
 * reply.
 */
package com.pax.poslink.aidl.util;

public class MessageConstant {
    /**
     * Sent unchanged as the version field of each request.
     */
    public final static String POSLINK_VERSION = "1";
    /**
     * aidl common json key
     */
    public static final String JSON_KEY_VERSION = "version";
    public static final String JSON_KEY_APP_UNIQUE = "app_unique";
    public static final String JSON_KEY_MSG = "msg";
    /**
     * callback common key
     */
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_LIST = "list";
    public static final String JSON_KEY_MESSAGE = "message";
    public static final String JSON_KEY_STATE = "state";
    public static final String JSON_KEY_VALUE = "value";
    public static final String JSON_KEY_VALUE2 = "value2";
    public final static String JSON_KEY_PUBLIC_KEY = "public_key";
}
