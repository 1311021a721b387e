/*
 * Picks the process object for a connection type. USB and Bluetooth both wrap a connection in a
 * cable-style process, AIDL binds to another app's package chosen by host name, and any other type
 * falls back to the default factory. The context and the two connection objects are set at
 * construction and reused by every create call.
 */
package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessFactoryDefault;
import com.pax.poslink.ProcessWithCable;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.bluetooth.BluetoohConnection;
import com.pax.poslink.bluetooth.IBluetoothConnection;
import com.pax.poslink.connection.INormalConnection;

import java.util.HashMap;
import java.util.Map;

public class ProcessFactoryAndroid extends ProcessFactoryDefault {
    private Context context;
    private INormalConnection normalConnection;
    private IBluetoothConnection bluetoothConnection;
    public ProcessFactoryAndroid(Context context, INormalConnection normalConnection, IBluetoothConnection bluetoothConnection) {
        this.context = context;
        this.normalConnection = normalConnection;
        this.bluetoothConnection = bluetoothConnection;
    }

    @Override
    public ProcessBase create(String connectType, CommSetting commSetting) {
        // connectType is compared by calling equals on it, so a null type throws
        // NullPointerException before the fallback is reached.
        if (connectType.equals("USB")){
            return new ProcessWithCable(normalConnection);
        }
        if (connectType.equals("BLUETOOTH")){
            String sTimeout = commSetting.getTimeOut();
            // The 120000 (2 * 60 * 1000) default is kept when the setting's timeout text is null
            // or not an integer, because parseInt throws NumberFormatException in both cases and
            // the catch swallows it.
            int iTimeout = 2 * 60 * 1000;
            try {
                iTimeout = Integer.parseInt(sTimeout);
            } catch (NumberFormatException ex) {
            }
            return new ProcessWithCable(new BluetoohConnection(bluetoothConnection, commSetting.getMacAddr(), iTimeout));
        }
        if (connectType.equals("AIDL")) {
            Map<String, String> packageMap = new HashMap<>();
            packageMap.put("TransIT", "com.pax.us.pay.std.transit");
            packageMap.put("Vantiv", "com.pax.us.pay.std.vantiv");

            // A host name that is not one of the two map keys gives a null package name, and that
            // null is passed on to ProcessAIDL as is.
            String targetAppPkgName = packageMap.get(commSetting.getHost());
            return new ProcessAIDL(context.getApplicationContext(), targetAppPkgName);
        }
        return super.create(connectType, commSetting);
    }
}
