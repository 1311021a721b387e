/*
 * Holds a monitor's Code, NameMonitor and IdMode as public fields.
 */
package com.zenvatix.siodroid.exporters.siomonitor.structs;

public class cMonitor {
    public String Code;
    public String NameMonitor;
    public Integer IdMode;

    /*
    "Code": "",
    "NameMonitor": "",
    "IdMode": 0
     */
}
