/*
 * Base for versioned payloads: subclasses set classname and version in their constructors, while
 * currencyiso stays null until assigned.
 */
package com.zenvatix.siocloud.commons.structs;

public class cJsonGenericClass {
    public String version;
    public String currencyiso;
    public String classname;
}
