/*
 * Describes one command for a device: its kind, code, command name and a text value. The value can
 * be read back converted through pBasics with base 16, either as a String or as a byte array.
 */
package com.zenvatix.siobase.persistence;

public class gsDeviceCommand {

	private com.zenvatix.siobase.common.pEnum.DeviceKindEnum _deviceKind;

	public com.zenvatix.siobase.common.pEnum.DeviceKindEnum getDeviceKind() {
		return _deviceKind;
	}

	public void setDeviceKind(
			com.zenvatix.siobase.common.pEnum.DeviceKindEnum value) {
		_deviceKind = value;
	}

	private String _deviceCode;

	public String getDeviceCode() {
		return _deviceCode;
	}

	public void setDeviceCode(String value) {
		_deviceCode = value;
	}

	private String _command;

	public String getCommand() {
		return _command;
	}

	public void setCommand(String value) {
		_command = value;
	}

	private String _value;

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	/**
	 * The conversion runs on every call and nothing is cached, so a value changed through setValue
	 * shows on the next read.
	 */
	public String getValueConverted() {
		return GetValueConverted();
	}

	public byte[] getValueConvertedBytes() {
		return GetValueConvertedNoString();
	}

	public gsDeviceCommand() {
		super();

	}

	public gsDeviceCommand(
			com.zenvatix.siobase.common.pEnum.DeviceKindEnum deviceKind,
			String deviceCode, String command, String value) {
		super();

		_deviceKind = deviceKind;
		_deviceCode = deviceCode;
		_command = command;

		_value = value;

	}

	/**
	 * Capitalised, so it does not override Object.toString. It yields the command name, or the
	 * text null when no command is set.
	 */
	public String ToString() {
		return String.format("%s", _command);
	}

	private String GetValueConverted() {
		return com.zenvatix.siobase.common.pBasics.TextToByteArray(getValue(),
				com.zenvatix.siobase.common.pEnum.StringBase.Base16);

	}

	private byte[] GetValueConvertedNoString() {
		return com.zenvatix.siobase.common.pBasics
				.TextToByteArrayNoString(getValue(),
						com.zenvatix.siobase.common.pEnum.StringBase.Base16);

	}


}
