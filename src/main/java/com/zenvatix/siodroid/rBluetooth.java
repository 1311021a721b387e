package com.zenvatix.siodroid;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Bluetooth ACL link watcher that cSecuence registers for ACL_CONNECTED, ACL_DISCONNECT_REQUESTED
 * and ACL_DISCONNECTED: it logs which device (printer, terminal, reader) linked or dropped.
 */
public class rBluetooth extends BroadcastReceiver {

	private static final String TAG = "rBluetooth";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		String address = device != null ? device.getAddress() : "";

		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			Log.d(TAG, "BT connected: " + address);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
			Log.d(TAG, "BT disconnect requested: " + address);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			Log.d(TAG, "BT disconnected: " + address);
		}
	}
}
