/*
 * Holds a company image as a string alongside a hash string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCompanyAvatar {
    public String hash;
    public String image64;
}
