/*
 * Carries one attachment as four public strings, with its payload kept in data as text.
 */
package com.zenvatix.siocloud.commons.structs;

public class cAttachment {
    public String scope;
    public String app;
    public String name;
    public String data;
}
