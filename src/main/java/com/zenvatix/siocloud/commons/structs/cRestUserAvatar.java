/*
 * Holds a user image as a single string, with no hash unlike the store and company avatars.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestUserAvatar {
    public String image64;
}
