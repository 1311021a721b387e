/*
 * Serves as the settings card for a WAN device, holding either the supplied device or a fresh one
 * in the inherited theDevice field. Its serial and Casio test buttons run the same live test:
 * register a callback that ends the test when the prompt is accepted, show the prompt, attach a
 * receive listener that toasts each reading on the UI thread, then start the device. The network,
 * Bluetooth and keyboard tests do nothing for this kind.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;

import java.io.IOException;

public class gsCardDeviceWAN extends gsCardDeviceGeneric {

    public gsCardDeviceWAN(Context context, Object _theDevice) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.WAN;
        // A non-null argument must be a gsDeviceWAN, or the cast throws ClassCastException; null
        // yields a new default device.
        if (_theDevice != null) theDevice = (gsDeviceWAN) _theDevice;
        else theDevice = new gsDeviceWAN();
    }

    @Override
    public void NetworkPanelButtonTestClick(View _self) throws IOException {
    }

    @Override
    public void BluetoothPanelButtonTestClick(View _self) throws IOException {
    }

    @Override
    public void SerialPanelButtonTestClick(final View _self) throws IOException {
        // Accepting the prompt ends the test: the callback first unregisters itself, then closes
        // the device.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

        // The listener is attached before InitAsync, so readings that arrive once the device
        // starts already have a handler. Each string is posted to the view because a Toast must be
        // shown on the UI thread. With a null view, the reading is dropped.
        theDevice.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(final String CADENA) {
                if (_self != null) _self.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + CADENA, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        theDevice.InitAsync();
    }

    @Override
    public void CasioPanelButtonTestClick(final View _self) throws IOException {
        // Same flow as the serial test, repeated here for the Casio panel.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

        theDevice.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(final String CADENA) {
                if (_self != null) _self.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + CADENA, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        theDevice.InitAsync();

    }

    @Override
    public void KeyboardPanelButtonTestClick(View _self) {
    }
}
