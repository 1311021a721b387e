/*
 * Holds a store image as a string alongside a hash string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStoreAvatar {
    public String hash;
    public String image64;
}
