/*
 * Lists named properties for a license as an array of cLicensePropertiesProperty pairs.
 */
package com.zenvatix.siocloud.commons.structs;

public class cLicenseProperties {
    public String id;
    public String license;
    public cLicensePropertiesProperty[] properties;
}
