/*
 * Handles the panel test buttons for a TEF device. The constructor adopts the device it is given
 * or creates one. The serial button sends the device's test command, and the keyboard, network and
 * Bluetooth buttons do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;

import java.io.IOException;

public class gsCardDeviceTEF extends gsCardDeviceGeneric {

	public gsCardDeviceTEF(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.TEF;

		// A non-gsDeviceTEF argument fails this cast; null gives a new device.
		if (oDevice != null) {
			theDevice = (gsDeviceTEF) oDevice;
		}
		else {
			theDevice = new gsDeviceTEF();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		((gsDeviceTEF) theDevice).Command_Test();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        //none
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }
}
