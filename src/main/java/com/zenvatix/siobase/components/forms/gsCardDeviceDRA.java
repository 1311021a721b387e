/*
 * Handles the panel test buttons for a DRA device. The constructor adopts the device it is given
 * or creates a new one. The serial, network and Bluetooth buttons each send the device's test
 * command, and the keyboard button does nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;

import java.io.IOException;

public class gsCardDeviceDRA extends gsCardDeviceGeneric {

	public gsCardDeviceDRA(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.DRA;

		// A non-null argument must be a gsDeviceDRA, or this cast throws ClassCastException.
		if (oDevice != null) {
			theDevice = (gsDeviceDRA) oDevice;
		}
		else {
			theDevice = new gsDeviceDRA();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		((gsDeviceDRA)theDevice).Command_Test();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        ((gsDeviceDRA)theDevice).Command_Test();
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        ((gsDeviceDRA)theDevice).Command_Test();
    }
}
