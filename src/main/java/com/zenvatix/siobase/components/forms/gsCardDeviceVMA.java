/*
 * Handles the panel test buttons for a VMA device. The constructor adopts the device it is given
 * or creates one. The serial and network buttons send the device's test command, and the keyboard
 * and Bluetooth buttons do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;

import java.io.IOException;

public class gsCardDeviceVMA extends gsCardDeviceGeneric {

	public gsCardDeviceVMA(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.VMA;

		// The cast requires a gsDeviceVMA; null instead creates a new device.
		if (oDevice != null) {
			theDevice = (gsDeviceVMA) oDevice;
		}
		else {
			theDevice = new gsDeviceVMA();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		((gsDeviceVMA)theDevice).Command_Test();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        ((gsDeviceVMA)theDevice).Command_Test();
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }
}
