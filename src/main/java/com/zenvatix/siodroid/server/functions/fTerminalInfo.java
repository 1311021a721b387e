/*
 * Registers a terminal via cTerminalInfo.SetTerminal, answering a quoted "OK" plus newline on
 * success and a bare KO otherwise.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;

public class fTerminalInfo
{
	public String SetTerminal(String terminal)
	{
		if (cTerminalInfo.SetTerminal(terminal))
			return "\"OK\"\n";
		else
			return "KO";
	}
}
