/*
 * Discovers printers over Bluetooth, USB, serial port and the network, and sends print data over
 * whichever single link is active. Bluetooth and serial candidates are probed by sending the
 * manufacturer and model ID commands and parsing a reply that starts with '_'. Each printer found
 * is posted to the handler as message 64, with the link type's ordinal in arg2 and a PrinterDevice
 * as the object. The connect overloads create or reuse a service for one link type and set
 * mConnType, and disconnect and dataTransfer then act only on the service that matches it.
 */
package com.pelribex.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;
import com.pelribex.printer.BuildConfig;
import com.pelribex.printer.PrinterConstants;
import com.pelribex.printer.PrinterDevice;
import com.pelribex.printer.PrinterHandler;
import com.pelribex.printer.command.Builder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class ConnectivityManager
{
	private static final String TAG = ConnectivityManager.class.getName();
	private static final boolean DEBUG = BuildConfig.DEBUG;

	private NetworkService mNetworkService = null;
	/**
	 * Set only by the network connect and cleared by disconnect; getMacAddressFromArpCache returns
	 * null while it is null.
	 */
	private String mHostIPAddr;

	private BluetoothService mBluetoothService = null;
	private UsbService mUsbService = null;
	private SerialPortService mSerialService = null;

	private BroadcastThread mBroadcastThread;
	private Handler mHandler;
	private Context mAppContext;

	/**
	 * Selects the service used by disconnect and dataTransfer; while it is CONN_TYPE_NONE,
	 * dataTransfer drops everything.
	 */
	private ConnectivityConstants.ConnectivityType mConnType;

	/**
	 * Only stores the context and handler; no link exists until one of the connect overloads runs.
	 */
	public ConnectivityManager(Context context, PrinterHandler handler)
	{
		mAppContext = context;
		mHandler = handler;
		mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NONE;
		mBluetoothService = null;
		mNetworkService = null;
		mUsbService = null;
		mSerialService = null;
	}

	/**
	 * Opens a short-lived RFCOMM socket, sends the manufacturer ID command, reads one reply and
	 * closes the socket; a failure to create the socket, connect or get its streams returns
	 * "Unknown".
	 */
	private String getManufacturer(BluetoothDevice device)
	{
		UUID CMD_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");
		BluetoothSocket mmSocket = null;
		InputStream mmInStream = null;
		OutputStream mmOutStream = null;
		byte[] buf = new byte[1024];
		
		String manufacturer = "Unknown";
		
		try
		{
			mmSocket = device.createRfcommSocketToServiceRecord(CMD_UUID);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Socket create failed", e);
			return manufacturer;
		}

		try
		{
			mmSocket.connect();
		}
		catch (IOException connectException)
		{
			try
			{
				mmSocket.close();
			}
			catch (IOException closeException)
			{
				Log.e(TAG, "Unable to close socket during connection failure", closeException);
			}
			return manufacturer;
		}

		try
		{
			mmInStream = mmSocket.getInputStream();
			mmOutStream = mmSocket.getOutputStream();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Sockets not created", e);
			try
			{
				mmSocket.close();
			}
			catch (IOException closeException)
			{
				Log.e(TAG, "Unable to close socket during connection failure", closeException);
			}
			return manufacturer;
		}

		ByteBuffer commands_printertype_manufacturer = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);

		try
		{
			mmOutStream.write(commands_printertype_manufacturer.array());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The fixed pause gives the printer time to answer, because the single read below
			// takes only what has arrived by then.
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		int size = 0;
		try
		{
			size = mmInStream.read(buf);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// A reply is accepted only if it has at least two bytes and starts with '_'; the first and
		// last bytes are dropped, so a 7-byte reply "_ABCDE" plus one terminator byte yields
		// "ABCDE". A failed read leaves size at 0, and end of stream returns -1, so both give
		// "Unknown".
		if (size > 1 && (char) buf[0] == '_')
		{
			manufacturer = new String(buf, 1, size - 2);
		}
		
		// The probe closes its socket on every path that got past creation, so a later connect
		// opens its own link.
		try
		{
			mmSocket.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Socket close failed", e);
		}
		
		return manufacturer;
	}

	/**
	 * Same framing as the Bluetooth probe, but on a port the caller has already opened and must
	 * close; any SerialPortIOException yields "Unknown".
	 */
	private String getManufacturer(SerialPort mSerialPort)
	{
		String manufacturer = "Unknown";
		
		ByteBuffer rcByteBuffer = ByteBuffer.allocate(1024);
		ByteBuffer commands_printertype_manufacturer = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);

		try
		{
			mSerialPort.write(commands_printertype_manufacturer.array(), commands_printertype_manufacturer.array().length);
			
			int size = 0;
			// Polls at most twice, 100 ms apart, and stops as soon as bytes are waiting: retry 2
			// sleeps and checks, and if nothing has arrived retry 1 does the same, so the wait is
			// about 200 ms at most. An interrupt ends the polling early.
			for (int retry = 2; size == 0 && retry > 0; retry--)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
				size = mSerialPort.available();
			}
				
			if (size > 0)
			{
				// Reads exactly the number of bytes that were reported available, so bytes
				// arriving later are not included.
				size = mSerialPort.read(rcByteBuffer, size);
				if (size > 1 && (char) rcByteBuffer.get(0) == '_')
				{
					manufacturer = new String(rcByteBuffer.array(), 1, size - 2);
				}
			}
		}
		catch (SerialPortIOException e)
		{
			e.printStackTrace();
		}
		
		rcByteBuffer.clear();
		
		return manufacturer;
	}

	/**
	 * Same probe as the Bluetooth manufacturer query but with the model ID command; it opens a
	 * second, separate connection to the same device.
	 */
	private String getModel(BluetoothDevice device)
	{
		UUID CMD_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");
		BluetoothSocket mmSocket = null;
		InputStream mmInStream = null;
		OutputStream mmOutStream = null;
		byte[] buf = new byte[1024];
		
		String model = "Unknown";

		try
		{
			mmSocket = device.createRfcommSocketToServiceRecord(CMD_UUID);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Socket create failed", e);
			return model;
		}

		try
		{
			mmSocket.connect();
		}
		catch (IOException connectException)
		{
			try
			{
				mmSocket.close();
			}
			catch (IOException closeException)
			{
				Log.e(TAG, "Unable to close socket during connection failure", closeException);
			}
			return model;
		}

		try
		{
			mmInStream = mmSocket.getInputStream();
			mmOutStream = mmSocket.getOutputStream();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Sockets not created", e);
			try
			{
				mmSocket.close();
			}
			catch (IOException closeException)
			{
				Log.e(TAG, "Unable to close socket during connection failure", closeException);
			}
			return model;
		}

		ByteBuffer commands_printertype_model = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);

		try
		{
			mmOutStream.write(commands_printertype_model.array());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		int size = 0;
		try
		{
			size = mmInStream.read(buf);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if (size > 1 && (char) buf[0] == '_')
		{
			model = new String(buf, 1, size - 2);
		}
		
		try
		{
			mmSocket.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Socket close failed", e);
		}
		
		return model;
	}

	/**
	 * Model counterpart of the serial manufacturer probe, run on the port the caller still holds
	 * open.
	 */
	private String getModel(SerialPort mSerialPort)
	{
		String model = "Unknown";
		
		ByteBuffer rcByteBuffer = ByteBuffer.allocate(1024);
		ByteBuffer commands_printertype_model = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);

		try
		{
			mSerialPort.write(commands_printertype_model.array(), commands_printertype_model.array().length);

			int size = 0;
			for (int retry = 2; size == 0 && retry > 0; retry--)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
				size = mSerialPort.available();
			}

			if (size > 0)
			{
				size = mSerialPort.read(rcByteBuffer, size);
				if (size > 1 && (char) rcByteBuffer.get(0) == '_')
				{
					model = new String(rcByteBuffer.array(), 1, size - 2);
				}
			}
		}
		catch (SerialPortIOException e)
		{
			e.printStackTrace();
		}

		rcByteBuffer.clear();
		
		return model;
	}

	/**
	 * Returns the first entry of PRINTER_MODEL_SERIES that occurs inside the model string, so the
	 * array order decides when one series name contains another; a null model or no match gives
	 * "Unknown".
	 */
	private String getSeries(String model)
	{
		for (int i = 0; i < PrinterConstants.PRINTER_MODEL_SERIES.length; i++)
		{
			if (model != null && model.contains(PrinterConstants.PRINTER_MODEL_SERIES[i]))
			{
				return PrinterConstants.PRINTER_MODEL_SERIES[i];
			}
		}
		
		return "Unknown";
	}

	/**
	 * Probes only already-bonded devices and does no scan; with no adapter, or with Bluetooth off,
	 * it returns 0 and posts nothing. The result equals the number of messages posted.
	 */
	public int findBluetoothPrinters()
	{
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only addresses starting with one of these prefixes are probed; the Bluetooth connect
		// checks against BluetoothService.MAC_ADDRESS_PREFIXES instead.
		String MAC_ADDRESS_PREFIXES[] = new String[] { "00:19:01", "74:F0:7D" };

	    if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "Bluetooth is not available");
			return 0;
		}
		else if (!mBluetoothAdapter.isEnabled())
		{
			Log.w(TAG, "Requested that Bluetooth be enabled");
			return 0;
		}

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// Filter Bluetooth Printer devices only.
		HashSet<BluetoothDevice> deviceSet = new HashSet<BluetoothDevice>();
		// Filtering before probing means bonded devices without a listed prefix are never
		// connected to.
		if (pairedDevices.size() > 0)
		{
			for (BluetoothDevice device : pairedDevices)
			{
				final String deviceAddress = device.getAddress();
				for (int i = 0; i < MAC_ADDRESS_PREFIXES.length; i++)
				{
					if (deviceAddress.startsWith(MAC_ADDRESS_PREFIXES[i]))
					{
						deviceSet.add(device);
					}
				}
			}
		}
		
		int numDevice = 0;
		for (BluetoothDevice device : deviceSet)
		{
			String manufacturer = getManufacturer(device);
			// Only a device that answers the manufacturer probe gets the model probe and is
			// reported.
			if (!manufacturer.equals("Unknown"))
			{
				String model = getModel(device);
				String series = getSeries(model);
				// Device type 1: Bluetooth
				PrinterDevice printerDevice = new PrinterDevice(1, device.getAddress(), manufacturer, "Unknown", model, series, device);
				numDevice++;

				if (DEBUG)
				{
					Log.i(TAG, "Bluetooth Printer: " + device.getName() + " [" + device.getAddress() + "]" + "\n");
				}
				
				// Message 64: printer found
				Message msg = mHandler.obtainMessage(64, -1, ConnectivityConstants.ConnectivityType.CONN_TYPE_BLUETOOTH.ordinal(), printerDevice);
				mHandler.sendMessage(msg);
			}
		}

		return numDevice;
	}
	
	/**
	 * Interrupts the previous broadcast thread and keeps a reference only to the new one; results
	 * arrive later through the handler, so there is no count to return.
	 */
	public void findNetworkPrinters(int port)
	{
		if (mBroadcastThread != null)
		{
			mBroadcastThread.interrupt();
			mBroadcastThread = null;
		}
		mBroadcastThread = new BroadcastThread(mAppContext, mHandler, port);
		mBroadcastThread.start();
	}
	
	/**
	 * Reports printers without sending any probe, using only the interface descriptors; in the USB
	 * printer class, subclass 1 with protocol 2 marks a bidirectional printer interface.
	 */
	public int findUsbPrinters()
	{
		UsbManager mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		
		int numDevice = 0;
		
		for (UsbDevice device : deviceList.values())
		{
			final int interfaceCount = device.getInterfaceCount();
			for (int i = 0; i < interfaceCount; ++i)
			{
				final UsbInterface iface = device.getInterface(i);
				final int interfaceClass = iface.getInterfaceClass();
				final int interfaceSubclass = iface.getInterfaceSubclass();
				final int interfaceProtocol = iface.getInterfaceProtocol();
				
				// Every matching interface posts its own message, so a device with two such
				// interfaces is counted and reported twice.
				if ((interfaceClass == UsbConstants.USB_CLASS_PRINTER) && (interfaceSubclass == 1) && (interfaceProtocol == 2))
				{
					// Device type 4: USB
					PrinterDevice printerDevice = new PrinterDevice(4, device.getDeviceName(), device.getManufacturerName(), Integer.toString(device.getProductId()), device.getProductName(), getSeries(device.getProductName()), device);
					numDevice++;
					
					if (DEBUG)
					{
						Log.i(TAG, "USB Printer: " + device.getDeviceName() + " [" + device.getManufacturerName() + "." + device.getProductName() + "]" + "\n");
					}
					
					Message msg = mHandler.obtainMessage(64, -1, ConnectivityConstants.ConnectivityType.CONN_TYPE_USB.ordinal(), printerDevice);
					mHandler.sendMessage(msg);
				}
			}
		}

		return numDevice;
	}

	/**
	 * For each serial device the manager lists, this applies that device's saved baud rate, opens
	 * the port, probes it, and closes it again.
	 */
	public int findSerialPrinters()
	{
		SerialPortPreference mSerialPortPreference = new SerialPortPreference(mAppContext);

		int numDevice = 0;

		for (SerialPortDevice mSerialPortDevice : SerialPortManager.getDeviceList().values())
		{
			// The one preference object is pointed at each device name before load, so every port
			// gets its own stored baud rate.
			mSerialPortPreference.setDevice(mSerialPortDevice.getDeviceName());
			mSerialPortPreference.load();
			mSerialPortDevice.setBaudrate(mSerialPortPreference.getBaudrate());

			SerialPort mSerialPort = SerialPortManager.openDevice(mSerialPortDevice);
			if (mSerialPort != null)
			{
				if (mSerialPort.isValid() && mSerialPort.isOpen())
				{
					String manufacturer = getManufacturer(mSerialPort);
					if (!manufacturer.equals("Unknown"))
					{
						String model = getModel(mSerialPort);
						String series = getSeries(model);
						// Device type 8: serial port
						PrinterDevice printerDevice = new PrinterDevice(8, mSerialPortDevice.getDeviceName(), manufacturer, "Unknown", model, series, mSerialPortDevice);
						numDevice++;

						if (DEBUG)
						{
							Log.i(TAG, "Serial Printer: " + mSerialPortDevice.getDeviceName() + " [" + manufacturer + "." + model + "]" + "\n");
						}

						Message msg = mHandler.obtainMessage(64, -1, ConnectivityConstants.ConnectivityType.CONN_TYPE_SERIAL_PORT.ordinal(), printerDevice);
						mHandler.sendMessage(msg);
					}
					
					try
					{
						mSerialPort.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return numDevice;
	}

	/**
	 * Any earlier network service is stopped and replaced, so each call starts on a fresh service;
	 * services for other link types are left running.
	 */
	public void connect(String ipAddr, int port, int connTimeout)
	{
		if (DEBUG)
		{
			Log.d(TAG, "++ CONNECT (Network) ++");
		}

		if (mNetworkService != null)
		{
			mNetworkService.stop();
			mNetworkService = null;
		}
		mNetworkService = new NetworkService(mHandler);

		// State 0: not connected
		if (mNetworkService.getState() == 0)
		{
			mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NETWORK;
			mHostIPAddr = ipAddr;
			mNetworkService.connect(ipAddr, port, connTimeout);
		}
	}

	public void connect(BluetoothDevice device, boolean secure)
	{
		if (DEBUG)
		{
			Log.d(TAG, "++ CONNECT (BLUETOOTH) ++");
		}
		
		// A device whose address does not start with one of the BluetoothService prefixes is
		// rejected silently, without a message.
		if (!checkMacAddressPrefixes(device.getAddress()))
		{
			return;
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
		{
			// Message 47: connectivity error
			Message msg = mHandler.obtainMessage(47);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Bluetooth is not available");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return;
		}

		if (!adapter.isEnabled())
		{
			// Bluetooth is not enabled. Ignored.
			return;
		}
		
		// The service is created once and reused across connects until disconnect clears it.
		if (mBluetoothService == null)
		{
			mBluetoothService = new BluetoothService(mHandler);
		}
		mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_BLUETOOTH;
		mBluetoothService.connect(device, secure);
	}

	public void connect(UsbDevice usbDevice)
	{
		if (DEBUG)
		{
			Log.d(TAG, "++ CONNECT (USB) ++");
		}
		
		if (mUsbService == null)
		{
			mUsbService = new UsbService(mHandler);
		}

		mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_USB;
		UsbManager mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
		// The USB service gets the system UsbManager and null as its third argument.
		mUsbService.connect(mUsbManager, usbDevice, null);
	}

	public void connect(SerialPortDevice mSerialPortDevice)
	{
		if (DEBUG)
		{
			Log.d(TAG, "++ CONNECT (Serial) ++");
		}
		
		if (mSerialService == null)
		{
			mSerialService = new SerialPortService(mHandler);
		}

		mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_SERIAL_PORT;
		SerialPortManager mSerialPortManager = new SerialPortManager();
		// A new SerialPortManager is passed on each connect, while the service itself is reused.
		mSerialService.connect(mSerialPortManager, mSerialPortDevice);
	}

	/**
	 * Stops and drops only the service for the current mConnType, so the next connect builds a new
	 * one; a second call finds CONN_TYPE_NONE and only resets the fields again.
	 */
	public void disconnect()
	{
		switch (mConnType)
		{
			case CONN_TYPE_NETWORK:
				if (mNetworkService != null)
				{
					mNetworkService.stop();
					mNetworkService = null;
				}
				break;
			case CONN_TYPE_BLUETOOTH:
				if (mBluetoothService != null)
				{
					mBluetoothService.stop();
					mBluetoothService = null;
				}
				break;
			case CONN_TYPE_USB:
				if (mUsbService != null)
				{
					mUsbService.stop();
					mUsbService = null;
				}
				break;
			case CONN_TYPE_SERIAL_PORT:
				if (mSerialService != null)
				{
					mSerialService.stop();
					mSerialService = null;
				}
				break;
			default:
				break;
		}
		mConnType = ConnectivityConstants.ConnectivityType.CONN_TYPE_NONE;
		mHostIPAddr = null;
		
		if (DEBUG)
		{
			Log.d(TAG, "-- DISCONNECT --");
		}
	}

	/**
	 * Case-sensitive prefix match that stops at the first hit; an empty prefix list gives false.
	 */
	private boolean checkMacAddressPrefixes(String macAddress)
	{
		boolean bContained = false;
		for (String prefix : BluetoothService.MAC_ADDRESS_PREFIXES)
		{
			if (macAddress.startsWith(prefix))
			{
				bContained = true;
				break;
			}
		}
		return bContained;
	}

	/**
	 * Returns null unless a USB service exists and reports state 2; it does not check mConnType.
	 */
	public String getUsbSerialNumber()
	{
		String serial = null;
		if (mUsbService == null)
		{
			return null;
		}
		// State 2: connected
		if (mUsbService.getState() != 2)
		{
			return null;
		}
		serial = mUsbService.getSerial();
		return serial;
	}

	/**
	 * Looks up the hardware address of the connected network host in the kernel ARP table, whose
	 * rows begin with the IP address followed by spaces and have the hardware address in the
	 * fourth column.
	 */
	public String getMacAddressFromArpCache()
	{
		String macAddress = null;
		
		if (mHostIPAddr == null)
		{
			return null;
		}
		
		FileReader fileReader;
		try
		{
			fileReader = new FileReader("/proc/net/arp");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		try
		{
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				// The trailing space in the test keeps a host ending in ".1" from matching a row
				// for one ending in ".12".
				if (!line.startsWith(mHostIPAddr + " "))
				{
					continue;
				}
				
				// Basic sanity check
				String[] parts = line.split("[ ]+");
				if (DEBUG)
				{
					Log.d(TAG, "[" + parts.length + "] " + parts[3]);
				}
				String temp = parts[3];
				// Only a value of six two-character groups separated by colons is kept; otherwise
				// the loop still stops and the result stays null.
				if (temp.matches("..:..:..:..:..:..") == true)
				{
					macAddress = temp;
				}
				// Only the first matching entry is considered.
				break;
			}
		}
		catch (Exception e)
		{
			// Any exception, including a matching row with fewer than four columns, ends the
			// search with whatever was found so far.
			e.printStackTrace();
		}
		finally
		{
			// Both readers are closed here whether the lookup succeeded or not.
			try
			{
				bufferedReader.close();
				fileReader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return macAddress;
	}

	/**
	 * Null or empty data is ignored; otherwise the bytes go to the service for mConnType, and with
	 * CONN_TYPE_NONE they are dropped.
	 */
	public void dataTransfer(byte[] bytes)
	{
		if(bytes == null || bytes.length == 0)
		{
			return;
		}
		switch (mConnType)
		{
		case CONN_TYPE_BLUETOOTH:
			mBluetoothService.write(bytes);
			break;

		case CONN_TYPE_NETWORK:
			mNetworkService.write(bytes);
			break;

		case CONN_TYPE_USB:
			mUsbService.write(bytes);
			break;

		case CONN_TYPE_SERIAL_PORT:
			mSerialService.write(bytes);
			break;
		default:
			break;
		}
	}

}
