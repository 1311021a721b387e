/*
 * Holds a server reply; AfterRun treats Code 200 as success.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.structs;

public class cResponse {
    public String Status;
    public String Message;
    public Integer Code;
    public String Data;
}
