/*
 * Holds four text lines, each a public field with no default.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.structs;

public class cDisplayRequest {

    public String line1;
    public String line2;
    public String line3;
    public String line4;
}
