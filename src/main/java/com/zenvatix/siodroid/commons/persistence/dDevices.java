/*
 * Reads and writes device settings in the t0_Dispositivos table on the "main" connection. Each row
 * is keyed by a kind code such as "CO1" or "TIK", and a separate type code picks the gsBaseDevice
 * subclass to build. The public Load, Save and IsDeviceConfigured methods only fix these two codes
 * and pass them to the private LoadDevice, SaveDevice or IsDeviceConfigured. Loading also reads a
 * port number for the same device_codigo from the devices table on the "dev" connection, and
 * returns null when there is no row or the connection kind is not allowed on this terminal or
 * region. Saving replaces the row for a kind by deleting it and inserting a new one.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceEDR;
import com.zenvatix.siobase.components.devices.gsDeviceMON;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionDeviceData;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModels;

/**
 * Has only static methods and no fields, so each call opens its own data source and calls share no
 * state.
 */
public class dDevices {

	// ///////////////////////////////////////////////////////////
	// DRA
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceDRA
	 *
	 * @return the device
	 */
	public static gsDeviceDRA LoadDeviceDRA() {

		// Kind and type are the same code here, so the row whose device_kind is "DRA" becomes a
		// gsDeviceDRA; the cast holds because LoadDevice picks the class from the type code.
		String szDevKind = "DRA";
		String szDevType = "DRA";

		return (gsDeviceDRA) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// TEF
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceTEF
	 *
	 * @return the device
	 */
	public static gsDeviceTEF LoadDeviceTEF() {

		// Returns null whenever LoadDevice does: no "TEF" row, a refused connection kind or a
		// device without a connection kind.
		String szDevKind = "TEF";
		String szDevType = "TEF";

		return (gsDeviceTEF) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// WAN
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceWAN
	 *
	 * @return the device
	 */
	public static gsDeviceWAN LoadDeviceWAN() {

		// The "WAN" type code makes LoadDevice create a gsDeviceWAN, which matches this cast.
		String szDevKind = "WAN";
		String szDevType = "WAN";

		return (gsDeviceWAN) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA COMANDA
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceCO1
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO1() {

		// Each of the six CO loaders reads the row of its own kind ("CO1" to "CO6") but shares the
		// "PRT" type, so all of them yield a gsDevicePRT and only the kind tells their rows apart.
		String szDevKind = "CO1";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	/**
	 * LoadDeviceCO2
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO2() {

		// Same as LoadDeviceCO1, but it reads the row of kind "CO2".
		String szDevKind = "CO2";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	/**
	 * LoadDeviceCO3
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO3() {

		// Reads the row of kind "CO3" into a gsDevicePRT.
		String szDevKind = "CO3";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	/**
	 * LoadDeviceCO4
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO4() {

		// Reads the row of kind "CO4" into a gsDevicePRT.
		String szDevKind = "CO4";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	/**
	 * LoadDeviceCO5
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO5() {

		// Reads the row of kind "CO5" into a gsDevicePRT.
		String szDevKind = "CO5";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	/**
	 * LoadDeviceCO6
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceCO6() {

		// Reads the row of kind "CO6" into a gsDevicePRT.
		String szDevKind = "CO6";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA TICKETS
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDevicePRT
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDevicePRT() {

		// The "PRT" kind is the second choice of LoadDeviceTIKorPRT, which tries it only when the
		// "TIK" kind loads as null.
		String szDevKind = "PRT";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA TICKETS
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceTIK
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceTIK() {

		// Kind "TIK" also uses the "PRT" type, so it yields the same printer class as kind "PRT"
		// but from its own row.
		String szDevKind = "TIK";
		String szDevType = "PRT";

		return (gsDevicePRT) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// VFD
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceVFD
	 *
	 * @return the device
	 */
	public static gsDeviceVFD LoadDeviceVFD() {

		// The cast to gsDeviceVFD holds because the type code "VFD" makes LoadDevice create that
		// class.
		String szDevKind = "VFD";
		String szDevType = "VFD";

		return (gsDeviceVFD) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// SCA
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceSCA
	 *
	 * @return the device
	 */
	public static gsDeviceSCA LoadDeviceSCA() {

		// Reads the row of kind "SCA" into a gsDeviceSCA.
		String szDevKind = "SCA";
		String szDevType = "SCA";

		return (gsDeviceSCA) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// SCN
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceSCN
	 *
	 * @return the device
	 */
	public static gsDeviceSCN LoadDeviceSCN() {

		// Reads the row of kind "SCN" into a gsDeviceSCN.
		String szDevKind = "SCN";
		String szDevType = "SCN";

		return (gsDeviceSCN) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// PRX
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDevicePRX
	 *
	 * @return the device
	 */
	public static gsDevicePRX LoadDevicePRX() {

		// Reads the row of kind "PRX" into a gsDevicePRX.
		String szDevKind = "PRX";
		String szDevType = "PRX";

		return (gsDevicePRX) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// VMA
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceVMA
	 *
	 * @return the device
	 */
	public static gsDeviceVMA LoadDeviceVMA() {

		// Reads the row of kind "VMA" into a gsDeviceVMA.
		String szDevKind = "VMA";
		String szDevType = "VMA";

		return (gsDeviceVMA) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// MON
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceMON
	 *
	 * @return the device
	 */
	public static gsDeviceMON LoadDeviceMON() {

		// Reads the row of kind "MON" into a gsDeviceMON.
		String szDevKind = "MON";
		String szDevType = "MON";

		return (gsDeviceMON) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// EDR
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceEDR
	 *
	 * @return the device
	 */
	public static gsDeviceEDR LoadDeviceEDR() {

		// Reads the row of kind "EDR" into a gsDeviceEDR.
		String szDevKind = "EDR";
		String szDevType = "EDR";

		return (gsDeviceEDR) LoadDevice(szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// TIKorPRT
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDeviceTIKorPRT
	 *
	 * @return the device
	 */
	public static gsDevicePRT LoadDeviceTIKorPRT() {
		// A null result covers every way LoadDevice can fail (no "TIK" row, a refused connection,
		// no connection kind), so any of these falls through to the "PRT" row.
		gsDevicePRT dev = LoadDeviceTIK();
		if (dev != null)
			return dev;

		// This can still be null when the "PRT" kind fails to load as well.
		dev = LoadDevicePRT();
		return dev;
	}

	// ///////////////////////////////////////////////////////////
	// LOAD DEVICE
	// ///////////////////////////////////////////////////////////

	/**
	 * LoadDevice
	 *
	 * @param szDevKind
	 *            the dev kind
	 * @param szDevType
	 *            the dev type
	 * @return the base device
	 */
	private static gsBaseDevice LoadDevice(String szDevKind, String szDevType) {

		// This source only reads, and it is marked read-only before its query is set.
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setIsReadOnly(true);
		// Selects the rows whose device_kind equals the kind code; when several rows match, only
		// the first is used below.
		ds.setQuery("SELECT * FROM "
				+ "t0_Dispositivos"
				+ " where "
				+ "device_kind"
				+ " = '"
				+ szDevKind
				+ "'"
		);
		ds.setSilenced(true);
		// The cursor is read only after this call, so the query and flags must be set before it.
		ds.ActivateDataConnection();

		//Avoid no data query
		if (ds.GetCursor() != null) {
			// Moves to the first row; every later column read in this method uses this row, so the
			// move has to come before them.
			if (ds.GetCursor().getCursor().getCount() > 0) {
				ds.GetCursor()
						.moveToFirst();
			} else {
				ds.CloseDataConnection();
				ds.Destroy();
				ds = null;
				return null;
			}
		} else {
			ds.CloseDataConnection();

			ds.Destroy();
			ds = null;
			return null;
		}

		// Keeps 0 when the devices table has no row for this code, and 0 then goes to
		// EnumFromConnectionKind like any stored value.
		Float nConnection = 0f;
		gsGenericDataSource ds2 = new gsGenericDataSource(null);
		ds2.setConnectionId("dev");
		ds2.setIsReadOnly(true);
		// Links the two stores by device_codigo: the code read from the current t0_Dispositivos
		// row selects the matching row of the devices table on the "dev" connection.
		ds2.setQuery("SELECT * FROM " + "devices" + " where " + "device_codigo" + " = '" + ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_codigo")) + "'");
		ds2.ActivateDataConnection();

		// With no matching row the block is skipped and nConnection stays 0.
		if (ds2.GetCursor()
				.getCursor()
				.getCount() > 0) {
			ds2.GetCursor()
					.moveToFirst();
			// device_port of the devices table is read as a float, and intValue truncates it below
			// before the enum lookup; for example 3.0 becomes 3.
			nConnection = ds2.GetCursor()
					.getCursor()
					.getFloat(ds2.GetCursor()
							.getCursor()
							.getColumnIndex("device_port"));
		}

		// ds2 is released once the port number is read; only ds stays open for the column reads
		// that follow.
		ds2.CloseDataConnection();

		ds2.Destroy();
		ds2 = null;

		// Starts true, and each check below can only clear it.
		boolean allowed = true;

		// A Bluetooth connection is refused when psCommon.hasBluetooth is false, and a USB one
		// when psCommon.hasUsbPorts is false; other kinds pass both checks.
		if (pBasics.EnumFromConnectionKind(nConnection.intValue()) == pEnum.DeviceConnectionKindEnum.Bluetooth)
			if (!psCommon.hasBluetooth)
				allowed = false;

		if (pBasics.EnumFromConnectionKind(nConnection.intValue()) == pEnum.DeviceConnectionKindEnum.USB)
			if (!psCommon.hasUsbPorts)
				allowed = false;

		if (pBasics.EnumFromConnectionKind(nConnection.intValue()) == pEnum.DeviceConnectionKindEnum.Internal) {
			pCompliant.getDeviceIdentifier();
		}

		// GetConfigBoolean is called for the device code on every load, and its result is ANDed
		// with the hardware checks; for example, a Bluetooth device on a terminal without
		// Bluetooth stays refused even when this lookup returns true.
		allowed = gsRegionDeviceData.GetConfigBoolean(ds.GetCursor()
						.getCursor()
						.getString(ds.GetCursor()
								.getCursor()
								.getColumnIndex("device_codigo")))
				&& allowed;

		// A refused device gives the same null result as a missing row, after ds is closed and
		// destroyed.
		if (!allowed) {
			ds.CloseDataConnection();
			ds.Destroy();
			ds = null;
			return null;
		}

		// /////////////////////////////////////////////////////////////////
		// LOAD THE OBJECT
		// /////////////////////////////////////////////////////////////////
		gsBaseDevice dev = null;

		// The type code, not the kind, chooses the class, compared without regard to case. Each
		// test stands alone, so the last match wins. The callers in this class pass only type
		// codes that appear in this list.
		if (pBasics.isEqualsIgnoreCase("PRT", szDevType))
			dev = new gsDevicePRT();

		if (pBasics.isEqualsIgnoreCase("DRA", szDevType))
			dev = new gsDeviceDRA();

		if (pBasics.isEqualsIgnoreCase("TEF", szDevType))
			dev = new gsDeviceTEF();

		if (pBasics.isEqualsIgnoreCase("WAN", szDevType))
			dev = new gsDeviceWAN();

		if (pBasics.isEqualsIgnoreCase("VFD", szDevType))
			dev = new gsDeviceVFD();

		if (pBasics.isEqualsIgnoreCase("SCA", szDevType))
			dev = new gsDeviceSCA();

		if (pBasics.isEqualsIgnoreCase("SCN", szDevType))
			dev = new gsDeviceSCN();

		if (pBasics.isEqualsIgnoreCase("SCA", szDevType))
			dev = new gsDeviceSCA();

		if (pBasics.isEqualsIgnoreCase("PRX", szDevType))
			dev = new gsDevicePRX();

		if (pBasics.isEqualsIgnoreCase("VMA", szDevType))
			dev = new gsDeviceVMA();

		if (pBasics.isEqualsIgnoreCase("MON", szDevType))
			dev = new gsDeviceMON();

		if (pBasics.isEqualsIgnoreCase("EDR", szDevType))
			dev = new gsDeviceEDR();

		// /////////////////////////////////////////////////////////////////
		// ESTABLECE VALORES AL OBJETO
		// /////////////////////////////////////////////////////////////////

		// ///////////////////////////////////////////////////////////////
		dev.setDeviceKind(pBasics.EnumFromDeviceKind(ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_kind_codigo"))));

		// ///////////////////////////////////////////////////////////////
		String port = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_port"));
		// The device kind set just above comes from device_kind_codigo, the stored type code, not
		// from device_kind. The port here is the raw string from t0_Dispositivos, not the float
		// read from the devices table.
		dev.setPort(port);

		// ///////////////////////////////////////////////////////////////
		int baud = ds.GetCursor()
				.getCursor()
				.getInt(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_speed"));
		// The stored integer baud rate is mapped to an enum; SaveDevice maps it back with
		// BaudFromEnum, so the value survives a save and reload.
		dev.setPortSpeed(pBasics.EnumFromBaud(baud));

		// ///////////////////////////////////////////////////////////////
		String devname = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_codigo"));
		// device_codigo becomes the device name; SaveDevice writes getDeviceName back to this
		// column, and the same code keys the devices table lookup above.
		dev.setDeviceName(devname);

		// ///////////////////////////////////////////////////////////////
		int parity = ds.GetCursor()
				.getCursor()
				.getInt(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_parity"));
		// Parity, data bits and stop bits are stored as integers and mapped to enums here;
		// SaveDevice stores the value() of each enum.
		dev.setPortParity(pBasics.EnumFromSerialPortParity(parity));

		// ///////////////////////////////////////////////////////////////
		int bits = ds.GetCursor()
				.getCursor()
				.getInt(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_bits"));
		dev.setPortBits(pBasics.EnumFromSerialPortBits(bits));

		// ///////////////////////////////////////////////////////////////
		int stopbits = ds.GetCursor()
				.getCursor()
				.getInt(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_stopbits"));
		dev.setPortStopBits(pBasics.EnumFromSerialPortStopBits(stopbits));

		// ///////////////////////////////////////////////////////////////
		String strPrintCabecera = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_printcab"));
		// Only the exact text "S" sets the flag, and any other stored value clears it, which
		// matches the "S"/"N" pair that SaveDevice writes.
		if (pBasics.isEquals(strPrintCabecera, "S"))
			dev.setPrintCabecera(true);
		else
			dev.setPrintCabecera(false);

		// ///////////////////////////////////////////////////////////////
		String strPrintPie = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_printpie"));
		// Same "S" rule as the flag above, read from device_printpie.
		if (pBasics.isEquals(strPrintPie, "S"))
			dev.setPrintPie(true);
		else
			dev.setPrintPie(false);

		// ///////////////////////////////////////////////////////////////
		String strGraphicPRT = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_graphicmode"));
		// Same "S" rule for graphic mode; the graphic width read next becomes 0 when its column is
		// NULL.
		if (pBasics.isEquals(strGraphicPRT, "S"))
			dev.setGraphicPrint(true);
		else
			dev.setGraphicPrint(false);

		// ///////////////////////////////////////////////////////////////
		if (ds.GetCursor()
				.getCursor()
				.isNull(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_graphicwidth")))
			dev.setGraphicWidth(0);
		else
			dev.setGraphicWidth(ds.GetCursor()
					.getCursor()
					.getInt(ds.GetCursor()
							.getCursor()
							.getColumnIndex("device_graphicwidth")));

		// ///////////////////////////////////////////////////////////////
		String strBluetooth21 = ds.GetCursor()
				.getCursor()
				.getString(ds.GetCursor()
						.getCursor()
						.getColumnIndex("device_bluetooth21"));
		// The Bluetooth 2.1 flag uses the same "S" rule.
		if (pBasics.isEquals(strBluetooth21, "S"))
			dev.setIsBluetooth21AndUp(true);
		else
			dev.setIsBluetooth21AndUp(false);

		// ///////////////////////////////////////////////////////////////
		if (ds.GetCursor()
				.isNull("device_protocol"))
			dev.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
		else {
			// The protocol is read by column name as text and parsed as an integer: "2" is passed
			// to EnumFromSerialPortProtocol, while text that fails to parse, such as "x", falls
			// back to None, as a NULL column does.
			String protocol = ds.GetCursor()
					.getString("device_protocol");
			try {
				// The try covers both the parse and the enum mapping, so an exception from either
				// ends in None.
				pEnum.SerialPortProtocolEnum newprot = pBasics.EnumFromSerialPortProtocol(Integer.parseInt(protocol));
				dev.setPortProtocol(newprot);
			} catch (Exception e) {
				dev.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
			}
		}

		// ///////////////////////////////////////////////////////////////
		if (ds.GetCursor()
				.isNull("device_status"))
			dev.setPortStatus(false);
		else {
			// A NULL column sets the status false and "S" sets it true; any other text runs
			// neither setter, so the device keeps the status it was created with.
			String status = ds.GetCursor()
					.getString("device_status");
			try {
				if (pBasics.isEquals(status, "S"))
					dev.setPortStatus(true);
			} catch (Exception e) {
				dev.setPortStatus(false);
			}
		}
		// ///////////////////////////////////////////////////////////////
		if (ds.GetCursor()
				.isNull("device_drawer"))
			dev.setPortDrawer(false);
		else {
			// Same three cases as the status above: NULL gives false, "S" gives true, and other
			// text leaves the value as it was.
			String drawer = ds.GetCursor()
					.getString("device_drawer");
			try {
				if (pBasics.isEquals(drawer, "S"))
					dev.setPortDrawer(true);
			} catch (Exception e) {
				dev.setPortDrawer(false);
			}
		}

		// ///////////////////////////////////////////////////////////////

		ds.CloseDataConnection();
		// The source is released only after the last column read, because every getter above reads
		// through its cursor.
		ds.Destroy();
		ds = null;
		// ///////////////////////////////////////////////////////////////
		if (dev.getConnectionKind() == null)
			return null;

		// A device with a null connection kind was turned into a null result just above, so a
		// device returned here always has a connection kind.
		return dev;
	}

	// ///////////////////////////////////////////////////////////
	// WAN
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceWAN
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceWAN(gsDeviceWAN device) {

		// Saving under kind "WAN" replaces any earlier "WAN" row, because SaveDevice deletes
		// before it inserts.
		String szDevKind = "WAN";
		String szDevType = "WAN";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// TEF
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceTEF
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceTEF(gsDeviceTEF device) {

		// Replaces the "TEF" row with the state of the given device.
		String szDevKind = "TEF";
		String szDevType = "TEF";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// DRA
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceDRA
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceDRA(gsDeviceDRA device) {

		// Replaces the "DRA" row with the state of the given device.
		String szDevKind = "DRA";
		String szDevType = "DRA";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA COMANDA
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceCO1
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO1(gsDevicePRT device) {

		// All six CO save methods store type "PRT" in device_kind_codigo, which LoadDevice later
		// uses to rebuild a gsDevicePRT for that kind.
		String szDevKind = "CO1";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDeviceCO2
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO2(gsDevicePRT device) {

		// Replaces the "CO2" row; the type stays "PRT".
		String szDevKind = "CO2";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDeviceCO3
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO3(gsDevicePRT device) {

		// Replaces the "CO3" row; the type stays "PRT".
		String szDevKind = "CO3";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDeviceCO4
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO4(gsDevicePRT device) {

		// Replaces the "CO4" row; the type stays "PRT".
		String szDevKind = "CO4";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDeviceCO5
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO5(gsDevicePRT device) {

		// Replaces the "CO5" row; the type stays "PRT".
		String szDevKind = "CO5";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDeviceCO6
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceCO6(gsDevicePRT device) {

		// Replaces the "CO6" row; the type stays "PRT".
		String szDevKind = "CO6";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA TICKETS
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDevicePRT
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDevicePRT(gsDevicePRT device) {

		// Writes kind "PRT", the row that LoadDeviceTIKorPRT falls back to.
		String szDevKind = "PRT";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// IMPRESORA TICKETS
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceTIK
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceTIK(gsDevicePRT device) {

		// Writes kind "TIK" with type "PRT"; this row is tried before the "PRT" row by both
		// TIKorPRT methods.
		String szDevKind = "TIK";
		String szDevType = "PRT";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// VFD
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceVFD
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceVFD(gsDeviceVFD device) {

		// Replaces the "VFD" row with the state of the given device.
		String szDevKind = "VFD";
		String szDevType = "VFD";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// SCA
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceSCA
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceSCA(gsDeviceSCA device) {

		// Replaces the "SCA" row with the state of the given device.
		String szDevKind = "SCA";
		String szDevType = "SCA";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// SCN
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceSCN
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceSCN(gsDeviceSCN device) {

		// Replaces the "SCN" row with the state of the given device.
		String szDevKind = "SCN";
		String szDevType = "SCN";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// PRX
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDevicePRX
	 */
	public static void SaveDevicePRX(gsDevicePRX device) {
		// Replaces the "PRX" row with the state of the given device.
		String szDevKind = "PRX";
		String szDevType = "PRX";
		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// VMA
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceVMA
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceVMA(gsDeviceVMA device) {

		// Replaces the "VMA" row with the state of the given device.
		String szDevKind = "VMA";
		String szDevType = "VMA";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// MON
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceVMA
	 *
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceVMA(gsDeviceMON device) {

		// This overload takes a gsDeviceMON and writes kind "MON". Java chooses among the
		// SaveDeviceVMA overloads by the static type of the argument.
		String szDevKind = "MON";
		String szDevType = "MON";

		SaveDevice(device, szDevKind, szDevType);
	}

	// ///////////////////////////////////////////////////////////
	// EDR
	// ///////////////////////////////////////////////////////////

	/**
	 * SaveDeviceVMA
	 *
	 *
	 * @param device
	 *            the device
	 */
	public static void SaveDeviceVMA(gsDeviceEDR device) {

		// This overload takes a gsDeviceEDR and writes kind "EDR", picked over the other
		// SaveDeviceVMA overloads by the argument type.
		String szDevKind = "EDR";
		String szDevType = "EDR";

		SaveDevice(device, szDevKind, szDevType);
	}

	/**
	 * SaveDevice
	 *
	 * @param device
	 *            the device
	 * @param szDevKind
	 *            the dev kind
	 * @param szDevType
	 *            the dev type
	 */
	private static void SaveDevice(gsBaseDevice device, String szDevKind, String szDevType) {

		// Unlike the source in LoadDevice, this one is not marked read-only, because it deletes
		// and inserts.
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		// The select only tests whether a row of this kind already exists.
		ds.setQuery("SELECT * FROM "
				+ "t0_Dispositivos"
				+ " where "
				+ "device_kind"
				+ " = '"
				+ szDevKind
				+ "'"
		);
		ds.ActivateDataConnection();

		// Rows of this kind are deleted with the kind bound as a parameter, so one new row is left
		// after the insert; when the count is 0 the delete is skipped and the insert alone creates
		// the row.
		if (ds.GetCursor()
				.getCursor()
				.getCount() > 0) {
			String onecolumn[] = new String[1];
			onecolumn[0] = szDevKind;
			ds.Delete("t0_Dispositivos", "device_kind"
					+ " = ?", onecolumn);
		}

		// The keys are the same columns that LoadDevice reads, so a saved device loads back with
		// the same settings.
		ContentValues values = new ContentValues();

		values.put("device_kind", szDevKind);
		values.put("device_kind_codigo", szDevType);

		// device_codigo is also the key that LoadDevice uses to find the port number in the
		// devices table.
		values.put("device_codigo", device.getDeviceName());

		values.put("device_port", device.getPort());

		// Converts the speed enum back to an integer baud rate, the inverse of EnumFromBaud in
		// LoadDevice.
		int newbaud = pBasics.BaudFromEnum(device.getPortSpeed());
		values.put("device_speed", newbaud);

		values.put("device_parity", device.getPortParity().value());

		values.put("device_bits", device.getPortBits().value());

		values.put("device_stopbits", device.getPortStopBits().value());

		// Booleans are stored as "S" or "N"; LoadDevice treats only "S" as true.
		if (device.getPrintCabecera())
			values.put("device_printcab", "S");
		else
			values.put("device_printcab", "N");

		if (device.getPrintPie())
			values.put("device_printpie", "S");
		else
			values.put("device_printpie", "N");

		if (device.getGraphicPrint())
			values.put("device_graphicmode", "S");
		else
			values.put("device_graphicmode", "N");

		// The width is written as an integer; a stored NULL, which LoadDevice reads as 0, is never
		// produced here.
		values.put("device_graphicwidth", device.getGraphicWidth());

		if (device.getIsBluetooth21AndUp())
			values.put("device_bluetooth21", "S");
		else
			values.put("device_bluetooth21", "N");

		// Stored as an integer, while LoadDevice reads it back as text and parses it.
		int protocol = device.getPortProtocol()
				.value();
		values.put("device_protocol", protocol);

		if (device.getPortStatus())
			values.put("device_status", "S");
		else
			values.put("device_status", "N");

		if (device.getPortDrawer())
			values.put("device_drawer", "S");
		else
			values.put("device_drawer", "N");

		// The insert runs on the same source as the delete, and the source is then closed and
		// destroyed.
		ds.Insert("t0_Dispositivos", values);
		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;
	}

	/**
	 * Elimina el dispositivo de la base de datos
	 *
	 * @param device_kind
	 *            -- Codigo del dispositivo
	 */
	public static void DeleteDevice(String device_kind) {

		// Passes "local" to the constructor, where the other methods pass null; the connection id
		// is still "main".
		gsGenericDataSource ds = new gsGenericDataSource("local");
		ds.setConnectionId("main");
		// quotes are doubled so the code cannot break out of the SQL literal
		ds.setQuery("SELECT * FROM "
				+ "t0_Dispositivos"
				+ " where "
				+ "device_kind"
				+ " = '"
				+ String.valueOf(device_kind).replace("'", "''")
				+ "'"
		);
		ds.ActivateDataConnection();

		// With no matching row nothing is deleted; the delete binds the unescaped device_kind as a
		// parameter.
		if (ds.GetCursor()
				.getCursor()
				.getCount() > 0) {
			String onecolumn[] = new String[1];
			onecolumn[0] = device_kind;
			ds.Delete("t0_Dispositivos", "device_kind"
					+ " = ?", onecolumn);
		}

		ds.CloseDataConnection();
		ds.Destroy();
		ds = null;
	}

	/**
	 * IsDeviceOptionable
	 *
	 * @param dev_type
	 *            the dev type
	 * @return the boolean
	 */
	public static Boolean IsDeviceOptionable(String dev_type) {
		// //////////////////////////////////////////////////////////
		// Carga la configuración de los modelos de dispositivos
		// //////////////////////////////////////////////////////////
		gsDeviceModels dev_models = null;

		// Maps a kind code to one of the gsCore model lists. PRT, TIK and CO1 to CO6 all share the
		// printer list, and a code that matches none leaves dev_models null.
		if (pBasics.isEquals(dev_type, "VFD"))
			dev_models = gsCore.DeviceModels_VFD;

		if (pBasics.isEquals(dev_type, "WAN"))
			dev_models = gsCore.DeviceModels_WAND;

		if (pBasics.isEquals(dev_type, "TEF"))
			dev_models = gsCore.DeviceModels_TEF;

		if (pBasics.isEquals(dev_type, "DRA"))
			dev_models = gsCore.DeviceModels_CASHDRAWER;

		if (pBasics.isEquals(dev_type, "NNO"))
			dev_models = gsCore.DeviceModels_NANO;

		if (pBasics.isEquals(dev_type, "PRT"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "TIK"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO1"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO2"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO3"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO4"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO5"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "CO6"))
			dev_models = gsCore.DeviceModels_PRINTER;

		if (pBasics.isEquals(dev_type, "PRX"))
			dev_models = gsCore.DeviceModels_PROXIMITY;

		if (pBasics.isEquals(dev_type, "SCA"))
			dev_models = gsCore.DeviceModels_SCALE;

		if (pBasics.isEquals(dev_type, "SCN"))
			dev_models = gsCore.DeviceModels_SCANNER;

		if (pBasics.isEquals(dev_type, "VMA"))
			dev_models = gsCore.DeviceModels_VMACHINE;

		if (pBasics.isEquals(dev_type, "MON"))
			dev_models = gsCore.DeviceModels_MONITOR;

		if (pBasics.isEquals(dev_type, "EDR"))
			dev_models = gsCore.DeviceModels_ELECTRONIC_DRAWER;

		// The result is true only when a list exists and holds at least one model; a missing list,
		// a null model collection and an empty one all give false.
		if (dev_models == null)
			return false;

		if (dev_models.getModels() == null)
			return false;

		if (dev_models.getModels()
				.size() <= 0)
			return false;

		return true;
	}

	// ///////////////////////////////////////////////////////////
	// returns if the device is configured properly
	// ///////////////////////////////////////////////////////////

	/**
	 * IsDeviceConfiguredWAN
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredWAN() {

		// Only checks that a "WAN" row exists. It skips the Bluetooth, USB and region checks of
		// LoadDevice, so it can return true where LoadDeviceWAN returns null.
		String szDevKind = "WAN";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredTEF
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredTEF() {

		// Same row-existence test for kind "TEF".
		String szDevKind = "TEF";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredDRA
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredDRA() {

		// Same row-existence test for kind "DRA".
		String szDevKind = "DRA";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO1
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO1() {

		// True when a row of kind "CO1" exists, whatever its settings.
		String szDevKind = "CO1";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO2
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO2() {

		// Row-existence test for kind "CO2".
		String szDevKind = "CO2";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO3
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO3() {

		// Row-existence test for kind "CO3".
		String szDevKind = "CO3";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO4
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO4() {

		// Row-existence test for kind "CO4".
		String szDevKind = "CO4";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO5
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO5() {

		// Row-existence test for kind "CO5".
		String szDevKind = "CO5";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredCO6
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredCO6() {

		// Row-existence test for kind "CO6".
		String szDevKind = "CO6";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredPRT
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredPRT() {

		// Row-existence test for kind "PRT".
		String szDevKind = "PRT";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredTIK
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredTIK() {

		// Row-existence test for kind "TIK".
		String szDevKind = "TIK";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredTIKorPRT
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredTIKorPRT() {

		// Checks "TIK" first and then "PRT", the same order as LoadDeviceTIKorPRT. A true here
		// does not promise that the load succeeds, because the load also applies the connection
		// checks.
		String szDevKind = "TIK";

		if (IsDeviceConfigured(szDevKind))
			return true;

		szDevKind = "PRT";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredVFD
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredVFD() {

		// Row-existence test for kind "VFD".
		String szDevKind = "VFD";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredSCA
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredSCA() {

		// Row-existence test for kind "SCA".
		String szDevKind = "SCA";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredSCN
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredSCN() {

		// Row-existence test for kind "SCN".
		String szDevKind = "SCN";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * Is DeviceConfigured PRX
	 */
	public static Boolean IsDeviceConfiguredPRX() {

		// Row-existence test for kind "PRX".
		String szDevKind = "PRX";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredVMA
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredVMA() {

		// Row-existence test for kind "VMA".
		String szDevKind = "VMA";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredMON
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredMON() {

		// Row-existence test for kind "MON".
		String szDevKind = "MON";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfiguredEDR
	 *
	 * @return the boolean
	 */
	public static Boolean IsDeviceConfiguredEDR() {

		// Row-existence test for kind "EDR".
		String szDevKind = "EDR";

		return IsDeviceConfigured(szDevKind);
	}

	/**
	 * IsDeviceConfigured
	 *
	 * @param DeviceKind
	 *            the device kind
	 * @return the boolean
	 */
	private static Boolean IsDeviceConfigured(String DeviceKind) {

		// Opens a fresh source for each check; both branches below close and destroy it before
		// they return.
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM "
				+ "t0_Dispositivos"
				+ " where "
				+ "device_kind"
				+ " = '"
				+ DeviceKind
				+ "'"
		);
		ds.ActivateDataConnection();

		// Any count above 0 counts as configured, including several duplicate rows of the same
		// kind.
		if (ds.GetCursor()
				.getCursor()
				.getCount() > 0) {
			ds.CloseDataConnection();
			ds.Destroy();
			ds = null;
			return true;
		} else {
			ds.CloseDataConnection();
			ds.Destroy();
			ds = null;
			return false;
		}
	}
}
