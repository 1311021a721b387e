/*
 * Bundles a cStore, its cStoreAvatar and a favorite flag that defaults to false.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStoreWithFavorite {
    public cStore storeinfo;
    public cStoreAvatar avatar;
    public boolean favorite;
}
