/*
 * Handles the panel test buttons for an SCA device. The constructor adopts the device it is given
 * or creates one. Only the serial button acts, sending the device's test command.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;

import java.io.IOException;

public class gsCardDeviceSCA extends gsCardDeviceGeneric {

	public gsCardDeviceSCA(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.SCA;

		if (oDevice != null) {
			theDevice = (gsDeviceSCA) oDevice;
		}
		else {
			theDevice = new gsDeviceSCA();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		// A null device makes the click a no-op.
		if (theDevice != null) {
			((gsDeviceSCA) theDevice).Command_Test();
		}
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        //none
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }
}
