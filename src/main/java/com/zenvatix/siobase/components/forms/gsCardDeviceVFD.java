/*
 * Handles the panel test buttons for a VFD device. The network and Casio buttons send the device's
 * test command and then close and dispose its port, even when the command throws. The keyboard and
 * Bluetooth buttons do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;

import java.io.IOException;

public class gsCardDeviceVFD extends gsCardDeviceGeneric {

	public gsCardDeviceVFD(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.VFD;

		// Non-gsDeviceVFD objects fail the cast; null creates a device.
		if (oDevice != null) {
			theDevice = (gsDeviceVFD) oDevice;
		}
		else {
			theDevice = new gsDeviceVFD();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        if (theDevice != null) {
            try {
                ((gsDeviceVFD) theDevice).Command_Test();
            } finally {
                // The finally block releases the port after every attempt, and any Command_Test
                // exception still propagates afterwards.
                theDevice.ClosePort();
                theDevice.DisposePort();
            }
        }
    }

    public void CasioPanelButtonTestClick(View view) throws IOException {
        if (theDevice != null) {
            try {
                ((gsDeviceVFD) theDevice).Command_Test();
            } finally {
                theDevice.ClosePort();
                theDevice.DisposePort();
            }
        }
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }
}
