/*
 * Describes one demo entry; enabled is a string rather than a boolean, and size, language and
 * region are ints that start at 0.
 */
package com.zenvatix.siocloud.commons.structs;

public class cDemo {
    public String id;
    public String updated;
    public String enabled;

    public String shortname;
    public String longname;

    public String product;
    public int size;

    public String url;

    public int language;
    public int region;
}
