/*
 * Handles the panel test buttons for a MON device. The constructor adopts the device it is given
 * or creates a default one. The serial and network buttons run the device's test command, and the
 * keyboard and Bluetooth buttons do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceMON;

import java.io.IOException;

public class gsCardDeviceMON extends gsCardDeviceGeneric {

	public gsCardDeviceMON(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.MON;

		// Anything other than a gsDeviceMON fails this cast; null creates a new device.
		if (oDevice != null) {
			theDevice = (gsDeviceMON) oDevice;
		}
		else {
			theDevice = new gsDeviceMON();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//none
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		((gsDeviceMON)theDevice).Command_Test();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        ((gsDeviceMON)theDevice).Command_Test();
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }
}
