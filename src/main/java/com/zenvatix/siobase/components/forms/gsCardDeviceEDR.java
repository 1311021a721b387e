/*
 * Handles the panel test buttons for an EDR device. The constructor adopts the device it is given
 * or creates a new one. Only the serial and network buttons act, and each sends the device's test
 * command.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceEDR;

import java.io.IOException;

public class gsCardDeviceEDR extends gsCardDeviceGeneric {

	public gsCardDeviceEDR(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.EDR;

		// A non-null argument must be a gsDeviceEDR, or the cast throws ClassCastException; null
		// creates a default device instead.
		if (oDevice != null) {
			theDevice = (gsDeviceEDR) oDevice;
		}
		else {
			theDevice = new gsDeviceEDR();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		((gsDeviceEDR)theDevice).Command_Test();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        ((gsDeviceEDR)theDevice).Command_Test();
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //nothing for this type of device
    }
}
