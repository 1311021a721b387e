/*
 * Groups the commands for one device. Kind and code are fixed at construction, since there are no
 * setters, while the command list starts empty and is handed out directly, so callers add commands
 * to it in place.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsDeviceCommands {

	private com.zenvatix.siobase.common.pEnum.DeviceKindEnum _deviceKind;

	public com.zenvatix.siobase.common.pEnum.DeviceKindEnum getDeviceKind() {
		return _deviceKind;
	}

	private String _deviceCode;

	public String getDeviceCode() {
		return _deviceCode;
	}

	private ArrayList<gsDeviceCommand> _commands;

	public ArrayList<gsDeviceCommand> getCommands() {
		return _commands;
	}

	public gsDeviceCommands(
			com.zenvatix.siobase.common.pEnum.DeviceKindEnum deviceKind,
			String deviceCode) {
		_deviceKind = deviceKind;
		_deviceCode = deviceCode;
		_commands = new ArrayList<gsDeviceCommand>();
	}

}
