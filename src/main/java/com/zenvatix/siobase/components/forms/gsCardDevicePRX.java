/*
 * Runs a read test on a PRX device. The serial and Casio buttons open the device asynchronously
 * and show each received string as a toast. They also show a message whose callback ends the test
 * by closing the device. The Casio path runs only for device code PRX00005 and switches
 * gsDevicePRX into Test mode, then back to Normal.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRX;

import java.io.IOException;

public class gsCardDevicePRX extends gsCardDeviceGeneric {

	public gsCardDevicePRX(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.PRX;

		// A non-gsDevicePRX object fails the cast; null creates a fresh device.
		if (oDevice != null) {
			theDevice = (gsDevicePRX) oDevice;
		}
		else {
			theDevice = new gsDevicePRX();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//none
	}

	public void SerialPanelButtonTestClick(final View self) throws IOException {

		// The callback unregisters itself, then stops async reading and closes the port, which
		// ends the test mode started below.
		pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
			@Override
			public void MessageCallback() {
				pMessage.removeOnMessageCallback();
				theDevice.CloseAsync();
				theDevice.ClosePort();
			}
		});	pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPruebaPRX"));

		// Received strings are posted to the view's UI thread for the toast; with a null view they
		// are dropped.
		theDevice.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
			@Override
			public void onSerialReceived(final String CADENA) {
				if (self != null)
					self.post(new Runnable() {
						public void run() {
							Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + CADENA, Toast.LENGTH_SHORT).show();
						}
					});

			}
		});
		// The listener is attached before InitAsync, so it is already in place when reading
		// starts.
		theDevice.InitAsync();

	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        //none
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        //none
    }

    public void CasioPanelButtonTestClick(final View self) {
        // Other model codes do nothing. A null device model would throw NullPointerException here.
        if(pBasics.isEquals(theDevice.getDeviceModel().getDeviceCode(),"PRX00005")) {
            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {

                    // ChangeMode is static, so the mode is not tied to this device instance. The
                    // callback restores Normal first and clears the serial listener last.
                    gsDevicePRX.ChangeMode(gsDevicePRX.Mode.Normal);
                    pMessage.removeOnMessageCallback();

                    theDevice.CloseAsync();
                    theDevice.ClosePort();

                    theDevice.setOnSerialReceiverListener(null);
                }
            });
            pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPruebaPRX"));

            // Test mode is entered after the message is shown and before reading begins.
            gsDevicePRX.ChangeMode(gsDevicePRX.Mode.Test);

            theDevice.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    if (self != null)
                        self.post(new Runnable() {
                            public void run() {
                                Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + CADENA, Toast.LENGTH_SHORT).show();
                            }
                        });

                }
            });
            theDevice.InitAsync();

        }

    }
}
