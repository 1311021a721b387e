/*
 * Keeps one shared BluetoothConnection per bonded device, keyed by MAC address, and drives it from
 * static entry points. Setup looks up the bonded device with the given address, creates or reuses
 * its connection, and chooses the socket UUID. It then hands the data and mode to operate. Stop,
 * ConnectBluetooth and BluetoothDisconnected find the same connection through getConnection and
 * change its connected flag. The listing helpers query the adapter's bonded set again on each call
 * and map it to address/label pairs.
 */
package com.zenvatix.siobase.components.hardware.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class BluetoothPort {
    private static final int REQUEST_ENABLE_BT = 0;

	public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Shared registry of connections. Setup adds an entry only when getConnection finds none for
     * the device's address, so each address should appear at most once.
     */
    public static ArrayList<BluetoothConnection> bConnections = new ArrayList<BluetoothConnection>();
	/**
	 * Linear scan comparing MAC address strings. It returns the first match, or null when the
	 * device has never gone through Setup. dev must be non-null.
	 */
	public static BluetoothConnection getConnection(BluetoothDevice dev) {
		for (BluetoothConnection con : bConnections) {
            if (dev.getAddress().equals(con.device.getAddress())){
                return con;
            }
        }

		return null;
	}

    /**
     * Passed unchanged from Setup to BluetoothConnection.operate to select how the connection is
     * used.
     */
    public static enum BlueMode {
    	write, read, stream_read_write
    }
	
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    
	/**
	 * Devices without a registered connection are ignored. The flag is cleared first so that
	 * reconnect starts from a disconnected state.
	 */
	public static void ConnectBluetooth(BluetoothDevice dev) {
        BluetoothConnection connection = getConnection(dev);

        if (connection != null){
            connection.connected = false;
            connection.reconnect();
        }
	}

	public static void BluetoothDisconnected(BluetoothDevice dev) {
        BluetoothConnection connection = getConnection(dev);

        if (connection != null)
            connection.connected = false;
    }

	public static void BluetoothDiscoveryFinished(BluetoothDevice dev) {
		getConnection(dev);
	}

   	/**
   	 * Each failure reports through onBluetoothReceiveInfo.Failed(), when a callback is given: no
   	 * adapter, no bonded devices, or no bonded device whose address equals addressPrinter. On
   	 * success it returns after handling the first matching device.
   	 */
   	public static void Setup(final String addressPrinter, final byte[] data, BlueMode mode, BluetoothConnection.OnBluetoothReceiveInfo onBluetoothReceiveInfo, Boolean enableBT, UUID alternativeMAC) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            if (onBluetoothReceiveInfo != null)
                onBluetoothReceiveInfo.Failed();
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(addressPrinter)) {
                    BluetoothConnection connection = getConnection(device);

                    if (connection == null) {
                        connection = new BluetoothConnection();
                        connection.device = device;
                        bConnections.add(connection);
                    }

                    // alternativeMAC is the fallback UUID. It is replaced by the serial-port UUID
                    // only if the device advertises that UUID and is either of the printer class
                    // or pBasics.isCHDROID() is true.
                    connection.DEFAULT_UUID = alternativeMAC;
                    int bluetoothClass = device.getBluetoothClass().getDeviceClass();
                    // 1664 = 0x0680, imaging device of printer class
                    if (bluetoothClass == 1664) {
                        if (device.getUuids()!=null){
                            for (ParcelUuid id: device.getUuids()){
                                if (id.getUuid().compareTo(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")) == 0)
                                    connection.DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            }

                        }
                    } else if (pBasics.isCHDROID()) {
                        if (device.getUuids()!=null){
                            for (ParcelUuid id: device.getUuids()){
                                if (id.getUuid().compareTo(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")) == 0)
                                    connection.DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            }

                        }
                    }
                    // The flag is the inverse of enableBT. For example, enableBT false gives
                    // is20orlower true.
                    connection.is20orlower =!enableBT;
                    connection.onBluetoothReceiveInfo = onBluetoothReceiveInfo;
                    // The callback is attached before operate runs, so results from this operation
                    // reach the caller that passed it.
                    connection.operate(device, data, mode);
                    return;
                }
            }

            // Reached only when bonded devices exist but none has the requested address.
            if (onBluetoothReceiveInfo != null)
                onBluetoothReceiveInfo.Failed();
        } else if (onBluetoothReceiveInfo != null)
            onBluetoothReceiveInfo.Failed();
    }

    /**
     * Closes the connection and clears its flag for the bonded device with this address. It does
     * nothing if there is no adapter, the device is not bonded, or no connection was ever
     * registered.
     */
    public static void Stop(final String addressPrinter) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null)
            return;

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(addressPrinter)) {
                    BluetoothConnection connection = getConnection(device);

                    if (connection != null){
                        connection.close();
                        connection.connected = false;
                    }

                }
            }
        }
    }

    /**
     * Shows a short toast with the device address on ACL connect and disconnect. Device-found,
     * discovery-finished and disconnect-requested actions fall through with no effect.
     */
    private static final BroadcastReceiver	mReceiver				= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                Toast.makeText(cComponentsCommon.context, "BT CONECTADO: "+device.getAddress(), Toast.LENGTH_SHORT).show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                Toast.makeText(cComponentsCommon.context, "BT DESCONECTADO: "+device.getAddress(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static void Initialize() {
	}

    /**
     * Never returns null: with no adapter or no bonded devices the result is an empty list. Each
     * element holds the address as id and a display label.
     */
    public static LinkedList<BluetoothElement> getBluetoothPairedDevices(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null)
            return new LinkedList<BluetoothElement>();

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            LinkedList<BluetoothElement> myDevices= new LinkedList<BluetoothElement>();

            for (BluetoothDevice device : pairedDevices) {
                // Label format is "name (address)". For example, name "Printer" with address
                // AA:BB:CC:DD:EE:FF gives "Printer (AA:BB:CC:DD:EE:FF)".
                myDevices.add(new BluetoothElement(device.getAddress(), device.getName()+" ("+device.getAddress()+")"));
            }

            return  myDevices;
        }

        return new LinkedList<BluetoothElement>();
    }

    /**
     * Rebuilds the bonded list on every call and returns the full "name (address)" label of the
     * first element whose id matches, or null if none does.
     */
    public static String getNameFromAddress(String id){
        String descr = null;
        LinkedList<BluetoothElement> elements = getBluetoothPairedDevices();

        if (elements!=null)
            for (BluetoothElement current :elements){
                if (pBasics.isEquals(current.getId(),id))
                    return current.toString();
            }

        return descr;
    }

    /**
     * Inverse of getNameFromAddress. It compares against the full label, so name must include the
     * " (address)" suffix to match.
     */
    public static String getAddressFromName(String name){
        String id = null;
        LinkedList<BluetoothElement> elements = getBluetoothPairedDevices();

        if (elements!=null)
            for (BluetoothElement current :elements){
                if (pBasics.isEquals(current.toString(),name))
                    return current.getId();
            }

        return id;
    }

    /**
     * Returns null when there is no adapter or no bonded device has exactly this address string.
     */
    public static BluetoothDevice getDeviceFromAddress(String mac){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null)
            return null;

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(mac))
                    return  device;
            }
        }

        return null;
    }

    /**
     * Address/label pair. toString returns the label, and getAddressFromName compares against that
     * value.
     */
    public static class BluetoothElement{
        String id;
        String nombre;

        public BluetoothElement(String idPar, String nombrePar){
            id=idPar;
            nombre=nombrePar;
        }

        @Override
        public String toString() {
            return nombre;
        }

        public String getId() {
            return id;
        }
    }
}
