/*
 * Holds one public string, idphoto, with no other state.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCustomize {
    public String idphoto;
}
