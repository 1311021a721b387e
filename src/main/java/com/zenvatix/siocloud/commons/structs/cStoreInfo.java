/*
 * Groups a store's terminals array with its store-wide cStoreParams.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStoreInfo {
    public cTerminal[] terminals;
    public cStoreParams params;
}
