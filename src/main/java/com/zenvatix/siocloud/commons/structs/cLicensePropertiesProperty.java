/*
 * One property name and its value, both kept as strings.
 */
package com.zenvatix.siocloud.commons.structs;

public class cLicensePropertiesProperty {
    public String property;
    public String value;
}
