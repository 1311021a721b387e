/*
 * Pairs one terminal's descriptive info with its settings.
 */
package com.zenvatix.siocloud.commons.structs;

public class cTerminal {
    public cTerminalInfo info;
    public cTerminalParams params;
}
