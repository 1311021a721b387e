/*
 * Drives a USB smart-card reader whose interface has the smart-card class, through the Android USB
 * host API, using CCID bulk messages. Callers go in order: SCardEstablishContext stores the
 * Context, SCardLisrReaders lists readers, and OemGetPermission selects one by device name and
 * asks for access. MyUsbReceiver then records the grant and the interface and endpoints
 * asynchronously. SCardConnect opens the device and powers the card to read its ATR, OemGetUID
 * exchanges a fixed APDU, and SCardDisconnect and OemClose tear down. All steps share usbDevice,
 * intf, the endpoints, connection and isPermissionOk.
 */
package com.calsato.samrtcard.jar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OemSmartCard {
	/**
	 * Lookup for turning each byte into two uppercase hex characters, high nibble first.
	 */
	private final char[] hexArray = "0123456789ABCDEF".toCharArray();

	private Context context;
	private String ACTION_USB_PERMISSION;
	private PendingIntent permissionIntent;
	private MyUsbReceiver myUsbReceiver;
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private UsbInterface intf;
	private UsbEndpoint endPointInterrupt;
	private UsbEndpoint endPointOut;
	private UsbEndpoint endPointIn;
	private UsbDeviceConnection connection;

	private byte[] request;
	private byte[] response;

	/**
	 * Scratch shared by SCardConnect and OemGetUID: the four length bytes reordered, and the
	 * length they decode to.
	 */
	byte[] bytes;
	int dwLength;
	private String MyATR;

	/**
	 * Keyed by manufacturer and product name, so identical readers collapse into one entry holding
	 * the last device name seen.
	 */
	private HashMap<String, String> hashMapReaders = new HashMap<String, String>();

	private boolean isDeviceFound;
	private boolean isPermissionOk;
	private boolean isInterfaceFound;
	/**
	 * Passed to every claimInterface call; nothing here assigns it, so it stays false.
	 */
	private boolean forceClaim;
	/**
	 * Timeout in milliseconds for each bulk transfer.
	 */
	private final int TIMEOUT = 500;

	private final String TAG = "OemSmartCard";

	public OemSmartCard() throws Exception {
	}

	/**
	 * Must run first, since every other method reaches the USB service or receivers through this
	 * context.
	 */
	public void SCardEstablishContext(Context context) throws Exception {
		try {
			this.context = context;
		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	/**
	 * Returns a 2 by n array in HashMap iteration order, not device order; an empty array pair
	 * when no reader is attached.
	 */
	public String[][] SCardLisrReaders() throws Exception {
		try {
			String[][] readers_Array;

			hashMapReaders.clear();

			usbManager = (UsbManager) context
					.getSystemService(Context.USB_SERVICE);

			// Leaves usbDevice and intf at the last device and interface scanned; OemGetPermission
			// and the receiver overwrite them before use.
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				this.usbDevice = usbDevice;

				for (int count = 0; count < usbDevice.getInterfaceCount(); count++) {
					intf = usbDevice.getInterface(count);

					if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
						hashMapReaders.put(usbDevice.getManufacturerName()
								+ " " + usbDevice.getProductName(),
								usbDevice.getDeviceName());
					}
				}
			}
			// Row 0 holds the reader names, row 1 the matching device names
			readers_Array = new String[2][hashMapReaders.size()];
			int i = 0;
			Iterator<Map.Entry<String, String>> itr = hashMapReaders.entrySet()
					.iterator();

			while (itr.hasNext()) {
				Map.Entry<String, String> entry = itr.next();

				readers_Array[0][i] = entry.getKey();
				readers_Array[1][i] = entry.getValue();

				i++;
			}

			return readers_Array;

		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	/**
	 * Only starts the request; isPermissionOk becomes true later, when the broadcast arrives, so
	 * an immediate SCardConnect can throw "Permission Denied".
	 */
	public void OemGetPermission(String deviceName) throws Exception {
		try {
			isDeviceFound = false;
			isPermissionOk = false;

			usbManager = (UsbManager) context
					.getSystemService(Context.USB_SERVICE);

			// On a match the loop breaks, leaving usbDevice on the chosen device for
			// requestPermission and SCardConnect.
			for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
				this.usbDevice = usbDevice;
				if (usbDevice.getDeviceName().equals(deviceName)) {
					isDeviceFound = true;
					break;
				}
			}

			if (!isDeviceFound) {
				throw new Exception("Device Not Found");
			}

			ACTION_USB_PERMISSION = this.getClass().getCanonicalName()
					+ "_USB_PERMISSION";

			// Drops the receiver from an earlier call so repeated requests do not leave several
			// registered.
			if (myUsbReceiver != null) {
				context.unregisterReceiver(myUsbReceiver);
			}
			myUsbReceiver = new MyUsbReceiver();

			permissionIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(ACTION_USB_PERMISSION), 0);

			IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);

			context.registerReceiver(myUsbReceiver, intentFilter);

			usbManager.requestPermission(usbDevice, permissionIntent);

		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	/**
	 * Returns true only when a valid ATR was decoded into MyATR; false when a transfer or a reply
	 * check fails.
	 */
	public boolean SCardConnect() throws Exception {
		boolean costumError = false;

		try {
			MyATR = null;

			if (isPermissionOk) {
				if (connection != null) {
					// A connection left from an earlier call is closed before a new one is opened.
					connection.close();
				}
				connection = usbManager.openDevice(usbDevice);
				if (connection != null) {
					if (connection.claimInterface(intf, forceClaim)) {

						request = new byte[CCIDDescriptor.Header_Length];

						// Power-on message with zero data length, slot 0, sequence 0 and zero
						// power select, which CCID treats as automatic voltage.
						request[0] = CCIDDescriptor.PC_to_RDR_IccPowerOn;
						request[1] = 0x00;
						request[2] = 0x00;
						request[3] = 0x00;
						request[4] = 0x00;
						request[5] = 0x00;
						request[6] = 0x00;
						request[7] = 0x00;
						request[8] = 0x00;
						request[9] = 0x00;

						if (connection.bulkTransfer(endPointOut, request,
								request.length, TIMEOUT) >= 0) {
							// 256 bytes caps the accepted data at 256 minus the header length,
							// which the dwLength check enforces.
							response = new byte[256];
							if (connection.bulkTransfer(endPointIn, response,
									response.length, TIMEOUT) >= 0) {
								// dwLength is sent little-endian in bytes 1..4
								bytes = new byte[] {
										response[4],
										response[3],
										response[2],
										response[1] };

								// ByteBuffer reads big-endian, hence the reversal: bytes 1..4 of
								// 13 00 00 00 give 00 00 00 13, so dwLength is 19.
								dwLength = ByteBuffer.wrap(bytes).getInt();

								// response[1] is the low length byte read as signed, so this also
								// requires it to lie between 1 and 127.
								if (response[0] == CCIDDescriptor.RDR_to_PC_DataBlock
										&& response[1] > 0
										&& dwLength > 0
										&& dwLength <= response.length - CCIDDescriptor.Header_Length
										&& response[CCIDDescriptor.Header_Length] == CCIDDescriptor.ATR_Initial_Header) {

									// Each data byte becomes two characters: 0x9F gives v = 159,
									// hexArray[9] and hexArray[15], so "9F".
									char[] hexChars = new char[dwLength * 2];

									for (int i = 0; i < dwLength; i++) {
										int v = response[CCIDDescriptor.Header_Length
												+ i] & 0xFF;
										hexChars[i * 2] = hexArray[v >>> 4];
										hexChars[i * 2 + 1] = hexArray[v & 0x0F];
									}

									this.MyATR = new String(hexChars);

									costumError = true;
								}
							}
						}
						// Released whether or not the reply passed its checks; OemGetUID claims it
						// again for its own exchange.
						connection.releaseInterface(intf);
					}
				} else {
					throw new Exception("Conncetion Failed");
				}
			} else {
				throw new Exception("Permission Denied");
			}
			return costumError;

		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	/**
	 * Null until an SCardConnect succeeds; each SCardConnect resets it first.
	 */
	public String OemGetATR() {
		return MyATR;
	}

	/**
	 * Needs the connection opened by SCardConnect; returns null without throwing when a claim or
	 * transfer fails.
	 */
	public String OemGetUID() throws Exception {
		String FullResponse = null;
		try {
			if (isPermissionOk) {
				if (connection != null) {
					byte[] uidRequest = new byte[CCIDDescriptor.Header_Length
							+ CCIDDescriptor.APDU_Command_Get_UID.length];

					uidRequest[0] = CCIDDescriptor.PC_to_RDR_XfrBlock;
					// Only the low byte of dwLength is set, so the command must be shorter than
					// 256 bytes.
					uidRequest[1] = (byte) CCIDDescriptor.APDU_Command_Get_UID.length;
					uidRequest[2] = 0x00;
					uidRequest[3] = 0x00;
					uidRequest[4] = 0x00;
					uidRequest[5] = 0x00;
					uidRequest[6] = 0x00;
					uidRequest[7] = 0x00;
					uidRequest[8] = 0x00;
					uidRequest[9] = 0x00;

					System.arraycopy(
							CCIDDescriptor.APDU_Command_Get_UID,
							0,
							uidRequest,
							CCIDDescriptor.Header_Length,
							CCIDDescriptor.APDU_Command_Get_UID.length);

					// SCardConnect released the interface after the power-on, so it is claimed
					// again for these transfers and released after them (after a reply that throws,
					// closing the connection releases it).
					if (connection.claimInterface(intf, forceClaim)
							&& connection.bulkTransfer(endPointOut, uidRequest,
							uidRequest.length, TIMEOUT) >= 0) {
						byte[] uidResponse = new byte[256];

						if (connection.bulkTransfer(endPointIn, uidResponse,
								uidResponse.length, TIMEOUT) >= 0) {
							// dwLength is sent little-endian in bytes 1..4
							bytes = new byte[] {
									uidResponse[4],
									uidResponse[3],
									uidResponse[2],
									uidResponse[1] };

							dwLength = ByteBuffer.wrap(bytes).getInt();

							// The reply must end with the success status words: with dwLength 6
							// they sit at header offsets 4 and 5.
							if (uidResponse[0] == CCIDDescriptor.RDR_to_PC_DataBlock
									&& uidResponse[1] > 0
									&& dwLength >= CCIDDescriptor.SW1SW2_Length
									&& dwLength >= 2
									&& dwLength <= uidResponse.length - CCIDDescriptor.Header_Length
									&& uidResponse[CCIDDescriptor.Header_Length
											+ dwLength - 2] == CCIDDescriptor.SW1SW2_Success[0]
									&& uidResponse[CCIDDescriptor.Header_Length
											+ dwLength - 1] == CCIDDescriptor.SW1SW2_Success[1]) {

								// The trailing status words are dropped, and only the remaining
								// data bytes are hex encoded.
								char[] hexChars = new char[(dwLength - CCIDDescriptor.SW1SW2_Length) * 2];

								for (int i = 0; i < dwLength
										- CCIDDescriptor.SW1SW2_Length; i++) {
									int v = uidResponse[CCIDDescriptor.Header_Length
											+ i] & 0xFF;
									hexChars[i * 2] = hexArray[v >>> 4];
									hexChars[i * 2 + 1] = hexArray[v & 0x0F];
								}

								FullResponse = new String(hexChars);
							} else {
								throw new Exception(
										"UID Recognition Returns Error");
							}
						}
					}
					connection.releaseInterface(intf);
				} else {
					throw new Exception("Conncetion Failed");
				}
			} else {
				throw new Exception("Permission Denied");
			}
		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
		return FullResponse;
	}

	/**
	 * Leaves the receiver registered and isPermissionOk true, so SCardConnect can reopen without a
	 * new permission request.
	 */
	public void SCardDisconnect() throws Exception {
		try {
			if (isPermissionOk) {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}

		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	/**
	 * Counterpart to the registration in OemGetPermission; it does not close the connection, so
	 * SCardDisconnect should come first.
	 */
	public void OemClose() throws Exception {
		try {
			context.unregisterReceiver(myUsbReceiver);
			myUsbReceiver = null;
		} catch (Exception Ex) {
			throw new Exception(Ex.toString());
		}
	}

	private class MyUsbReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice _usbDevice = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// On denial nothing changes and isPermissionOk stays false.
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (_usbDevice != null) {
							isPermissionOk = true;
							isInterfaceFound = false;

							intf = null;
							endPointInterrupt = null;
							endPointOut = null;
							endPointIn = null;

							// Stops at the first smart-card-class interface; intf then holds it
							// for claims in SCardConnect and OemGetUID.
							for (int count = 0; count < usbDevice
									.getInterfaceCount(); count++) {
								intf = _usbDevice.getInterface(count);

								if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
									isInterfaceFound = true;
									break;
								}
							}

							if (isInterfaceFound) {
								// Endpoints are sorted by direction and transfer type; a later
								// endpoint of the same kind replaces an earlier one.
								for (int end = 0; end < intf.getEndpointCount(); end++) {
									UsbEndpoint EP = intf.getEndpoint(end);

									if (EP.getDirection() == UsbConstants.USB_DIR_IN
											&& EP.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {

										endPointInterrupt = EP;

									} else if (EP.getDirection() == UsbConstants.USB_DIR_OUT
											&& EP.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {

										endPointOut = EP;

									} else if (EP.getDirection() == UsbConstants.USB_DIR_IN
											&& EP.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {

										endPointIn = EP;

									}
								}
							}
						}
					}
				}
			}
		}
	}
}
