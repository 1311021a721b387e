/*
 * Runs read tests on an SCN device. The serial and Bluetooth buttons open the device
 * asynchronously and toast each received string on the view's UI thread. They also show a message
 * whose callback stops async reading. The Casio button works only for device code SCN00004; it
 * asks pPipes for one barcode and toasts it.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;

import java.io.IOException;

public class gsCardDeviceSCN extends gsCardDeviceGeneric {

	public gsCardDeviceSCN(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.SCN;

		// Non-gsDeviceSCN arguments fail the cast; null creates a new device.
		if (oDevice != null) {
			theDevice = (gsDeviceSCN) oDevice;
		}
		else {
			theDevice = new gsDeviceSCN();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//nothing for this type of device
	}

	public void SerialPanelButtonTestClick(final View self) throws IOException {
		// This closing callback only calls CloseAsync. Unlike the PRX card, it neither closes the
		// port nor clears the serial listener.
		pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
			@Override
			public void MessageCallback() {
				pMessage.removeOnMessageCallback();
				theDevice.CloseAsync();
			}
		});	pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

		// Strings from the device are posted to the UI thread; a null view drops them.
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
		// Reading starts last, after the callback and the listener are attached.
		theDevice.InitAsync();
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        //none
    }

    public void BluetoothPanelButtonTestClick(final View self) throws IOException {
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        }); pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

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

    public void CasioPanelButtonTestClick(final View self) {
        // Any other model code leaves this button without effect, and a null device model would
        // throw NullPointerException.
        if(pBasics.isEquals(theDevice.getDeviceModel().getDeviceCode(),"SCN00004")) {
            pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                @Override
                public void BarcodeReaded(final String barcode) {
                    // The handler unregisters itself on the first barcode, so only the first
                    // barcode after the click is shown.
                    pPipes.setOnBarcodeReaded(null);

                    if (self != null)
                        self.post(new Runnable() {
                            public void run() {
                                Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + barcode, Toast.LENGTH_SHORT).show();
                            }
                        });

                }
            });

            // The handler is registered before the request, so it is in place when pPipes delivers
            // the result.
            pPipes.TakeBarcode();
        }
    }
}
