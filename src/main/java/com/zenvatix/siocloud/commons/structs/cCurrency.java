/*
 * Describes one currency for a store, including symbol placement, decimal count, raw image bytes
 * and a status string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCurrency {
    public String storeid;
    public String code;
    public String name;
    public String symbol;
    /**
     * Explicit false matches the Java default for boolean fields; decimals likewise starts at 0.
     */
    public boolean rightposition = false;
    public int decimals;
    public boolean defaultcurrency;
    public byte[] image;
    public String status;
}
