/*
 * Bundles a cCompany, its cCompanyAvatar and a favorite flag that defaults to false.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCompanyWithFavorite {
    public cCompany companyinfo;
    public cCompanyAvatar avatar;
    public boolean favorite;
}
