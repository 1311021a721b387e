/*
 * Handles a device test and simple checks by model code. On a Bluetooth connection, Command_Test
 * registers a handler that closes the connection when the user dismisses the message. It then
 * shows that message, registers a listener that toasts each received string, and opens the
 * connection asynchronously. Other connection kinds do nothing and still return 0. IsCamera and
 * IsTriggered check model codes, and fireTrigger passes this device's identifier to an scnDevice.
 */
package com.zenvatix.siobase.components.devices;

import android.view.View;
import android.widget.Toast;

import com.zenvatix.compliant.api.scnDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceSCN extends gsBaseDevice {

    public int Command_Test(final View view) {

        switch (getConnectionKind()){
            case Bluetooth:
                // The close handler is registered before the message is shown, and the serial
                // listener before InitAsync, so the dismissal and early data are both caught.
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        // The handler unregisters itself first, so later messages do not close the
                        // device again.
                        pMessage.removeOnMessageCallback();

                        CloseAsync();
                    }
                });
                pMessage.ShowMessage(cComponentsCommon.context,
                        cComponentsCommon.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));
                setOnSerialReceiverListener(new OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String CADENA) {
                        // Received text is only shown when a view was given. view.post runs the
                        // Toast on that view's thread.
                        if (view != null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(cComponentsCommon.context, CADENA, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    }
                });
                InitAsync();
                break;
            default:
                break;
        }

        return 0;
    }

    public gsDeviceSCN() {
    }

    public gsDeviceSCN(gsBaseDevice copyFrom) {
        super(copyFrom);
    }

    @Override
    protected void Cache_Commands() {
        super.Cache_Commands();

        for (gsDeviceCommand cmm : this.getDeviceModel().getDeviceCommands().getCommands()) {
        }
    }

    public boolean IsCamera(){
        // True only for model SCN00004.
        return pBasics.isEquals("SCN00004", this.getDeviceModel().getDeviceCode());
    }

    public boolean IsTriggered(){
        // True only for model SCN00006.
        return pBasics.isEquals("SCN00006", this.getDeviceModel().getDeviceCode());
    }

    public void fireTrigger() {
        // Each call creates a new scnDevice and passes it pCompliant.getDeviceIdentifier() and the
        // InternalDevice field from the base class.
        scnDevice scnDevice = new scnDevice();
        scnDevice.fireTrigger(pCompliant.getDeviceIdentifier(),InternalDevice);
    }
}
