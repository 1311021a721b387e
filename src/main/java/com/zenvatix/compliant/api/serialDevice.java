/*
 * Puts one device-specific serial port class behind a single interface. A constructor picks the
 * concrete class from the device-type enum and keeps it as an untyped Object. Most later methods
 * switch on that same stored enum value, cast the Object back and forward the call. The cast in
 * each method must match the class the constructor chose for that type, so the case groups in
 * every switch have to stay in step. A type added to the constructor but not to the other switches
 * falls to their default branch and is cast to the xxx class, which can throw ClassCastException.
 * Callers construct the wrapper, check open(), take the streams and may query the send and
 * flow-control helpers, while the static getDevices lists candidate ports without needing an
 * instance.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

	/**
	 * Fixed when the object is built. The instance methods switch on it to pick both their
	 * behaviour and the class used to cast internalReference.
	 */
	private pCompliant.InternalDeviceEnum iDevice;
	/**
	 * Holds the concrete port object made by the constructor. Its runtime class is decided by
	 * iDevice, so it is only ever cast according to that value.
	 */
	private Object internalReference;

    /**
     * Builds the port without a protocol id. A SecurityException or IOException thrown by the
     * chosen implementation's constructor propagates, so no half-built wrapper is returned. Types
     * not listed here, such as Velopos, reach the default xxx class.
     */
    public serialDevice(pCompliant.InternalDeviceEnum devType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
		this.iDevice = devType;
		switch (devType) {
		case Calsato_EcoPlus:
		case Calsato_EcoPlus_A9:
        case Calsato_Dynamic_A9_10inch:
        case Calsato_Dynamic_A9_15inch:
        case CalsaTo_EcoPlus_8Core:
        case EcoIntel:
        case Calsato_Econano:
        case Calsato_Eco60:
			// These eight types share one implementation. Every other switch that casts
			// internalReference must list the same eight cases for this class.
			this.internalReference = new com.zenvatix.compliant.ecoplus.serialDevice(device, baudrate, bits, parity, stopbits); 
			break;
		case SAP4000:
			this.internalReference = new com.zenvatix.compliant.sap4000.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case Citaq:
				case Citaq2I:
			this.internalReference = new com.zenvatix.compliant.citaq.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case SunmiT1:
		case SunmiT1Mini:
		case SunmiK1:
			// These three types reuse the citaq class, so close, the stream getters and
			// sendToOutputStream also cast them to citaq.
			this.internalReference = new com.zenvatix.compliant.citaq.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case Zonerich:
			this.internalReference = new com.zenvatix.compliant.zonerich.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case CHDROID:
			this.internalReference = new com.zenvatix.compliant.chdroid.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case P2C:
			// P2C gets the same xxx class as the default branch, so its later casts to xxx also
			// match.
			this.internalReference = new com.zenvatix.compliant.xxx.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case Casio_VX200:
		case Casio_VX7000:
			this.internalReference = new com.zenvatix.compliant.vx200.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case Apexa:
		case P2CIntel:
		case SAM4SINTEL:
			this.internalReference = new com.zenvatix.compliant.intel.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		case Pelribex_APEXA:
		case Pelribex_DCR:
			this.internalReference = new com.zenvatix.compliant.pelribex.serialDevice(device, baudrate, bits, parity, stopbits);
			break;
		default: 
			this.internalReference = new com.zenvatix.compliant.xxx.serialDevice(device, baudrate, bits, parity, stopbits);
		}
	}

    /**
     * Same type-to-class mapping as the constructor above, but protocolid is passed to the
     * implementations whose constructors take it. Construction exceptions propagate in the same
     * way.
     */
    public serialDevice(pCompliant.InternalDeviceEnum devType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, pEnum.SerialPortProtocolEnum protocolid) throws SecurityException, IOException {
        this.iDevice = devType;
        switch (devType) {
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case CalsaTo_EcoPlus_8Core:
            case EcoIntel:
            case Calsato_Econano:
            case Calsato_Eco60:
                this.internalReference = new com.zenvatix.compliant.ecoplus.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case SAP4000:
                this.internalReference = new com.zenvatix.compliant.sap4000.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case Citaq:
            case Citaq2I:
                this.internalReference = new com.zenvatix.compliant.citaq.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiK1:
                this.internalReference = new com.zenvatix.compliant.citaq.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case Zonerich:
                // This branch is built without protocolid, so the protocol argument has no effect
                // for this type.
                this.internalReference = new com.zenvatix.compliant.zonerich.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case CHDROID:
                this.internalReference = new com.zenvatix.compliant.chdroid.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case P2C:
                // This branch and the default also build the xxx class without protocolid.
                this.internalReference = new com.zenvatix.compliant.xxx.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case Casio_VX200:
            case Casio_VX7000:
                this.internalReference = new com.zenvatix.compliant.vx200.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case Apexa:
            case P2CIntel:
            case SAM4SINTEL:
                this.internalReference = new com.zenvatix.compliant.intel.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            case Pelribex_APEXA:
            case Pelribex_DCR:
                this.internalReference = new com.zenvatix.compliant.pelribex.serialDevice(device, baudrate, bits, parity, stopbits, protocolid);
                break;
            default:
                this.internalReference = new com.zenvatix.compliant.xxx.serialDevice(device, baudrate, bits, parity, stopbits);
        }
    }

    /**
     * Makes no call on the port. Every branch runs the same non-null check, and both constructors
     * assign internalReference on every path. So this returns true for any wrapper whose
     * construction finished, whatever the device type.
     */
    public boolean open() {
        switch (this.iDevice) {
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case CalsaTo_EcoPlus_8Core:
            case EcoIntel:
            case Calsato_Econano:
            case Calsato_Eco60:
                if (this.internalReference != null) return true;
                break;
            case SAP4000:
                if (this.internalReference != null) return true;
                break;
            case Citaq:
            case Citaq2I:
                if (this.internalReference != null) return true;
                break;
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiK1:
                if (this.internalReference != null) return true;
                break;
            case Zonerich:
                if (this.internalReference != null) return true;
                break;
            case CHDROID:
                if (this.internalReference != null) return true;
                break;
            case P2C:
                if (this.internalReference != null) return true;
                break;
            case Casio_VX200:
            case Casio_VX7000:
                if (this.internalReference != null) return true;
                break;
            case Apexa:
            case P2CIntel:
            case SAM4SINTEL:
                if (this.internalReference != null) return true;
                break;
            case Pelribex_APEXA:
            case Pelribex_DCR:
                if (this.internalReference != null) return true;
                break;
            case Velopos:
                if (this.internalReference != null) return true;
                break;
            default:
                if (this.internalReference != null) return true;
        }

        return false;

    }

	/**
	 * Forwards to the implementation's close and returns its result. False means no object was
	 * present. The first group uses break and reaches the final return false, which gives the same
	 * outcome as the else branches elsewhere.
	 */
	public boolean close() {
		switch (this.iDevice) {
		case Calsato_EcoPlus:
		case Calsato_EcoPlus_A9:
        case Calsato_Dynamic_A9_10inch:
        case Calsato_Dynamic_A9_15inch:
        case CalsaTo_EcoPlus_8Core:
        case EcoIntel:
        case Calsato_Econano:
        case Calsato_Eco60:
			// Cast must match the class the constructor built for these eight types.
			if(internalReference!=null) return ((com.zenvatix.compliant.ecoplus.serialDevice) internalReference).close();
            break;
		case SAP4000:
			if(internalReference!=null) return ((com.zenvatix.compliant.sap4000.serialDevice) internalReference).close();
			else return false;
		case Citaq:
		case Citaq2I:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).close();
			else return false;
        case SunmiT1:
        case SunmiT1Mini:
        case SunmiK1:
            if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).close();
            else return false;
        case Zonerich:
            if(internalReference!=null) return ((com.zenvatix.compliant.zonerich.serialDevice) internalReference).close();
            else return false;
        case CHDROID:
            if(internalReference!=null) return ((com.zenvatix.compliant.chdroid.serialDevice) internalReference).close();
            else return false;
		case P2C:
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).close();
			else return false;
		case Casio_VX200:
		case Casio_VX7000:
			if(internalReference!=null) return ((com.zenvatix.compliant.vx200.serialDevice) internalReference).close();
			else return false;
		case Apexa:
        case P2CIntel:
        case SAM4SINTEL:
			if(internalReference!=null) return ((com.zenvatix.compliant.intel.serialDevice) internalReference).close();
			else return false;
		case Pelribex_APEXA:
		case Pelribex_DCR:
			if(internalReference!=null) return ((com.zenvatix.compliant.pelribex.serialDevice) internalReference).close();
			else return false;
		default: 
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).close();
		}
		return false;
	}

	/**
	 * Returns the implementation's input stream, or null when there is no object, so callers must
	 * check for null before reading. Each case's cast mirrors the constructor's choice for that
	 * type.
	 */
	public InputStream getInputStream() {
		switch (this.iDevice) {
		case Calsato_EcoPlus:
		case Calsato_EcoPlus_A9:
        case Calsato_Dynamic_A9_10inch:
        case Calsato_Dynamic_A9_15inch:
        case CalsaTo_EcoPlus_8Core:
        case EcoIntel:
        case Calsato_Econano:
        case Calsato_Eco60:
			if(internalReference!=null) return ((com.zenvatix.compliant.ecoplus.serialDevice) internalReference).getInputStream();
            break;
		case SAP4000:
			if(internalReference!=null) return ((com.zenvatix.compliant.sap4000.serialDevice) internalReference).getInputStream();
			else return null;
        case Citaq:
		case Citaq2I:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).getInputStream();
			else return null;
        case SunmiT1:
        case SunmiT1Mini:
        case SunmiK1:
            if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).getInputStream();
            else return null;
        case Zonerich:
            if(internalReference!=null) return ((com.zenvatix.compliant.zonerich.serialDevice) internalReference).getInputStream();
            else return null;
        case CHDROID:
            if(internalReference!=null) return ((com.zenvatix.compliant.chdroid.serialDevice) internalReference).getInputStream();
            else return null;
		case P2C:
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).getInputStream();
			else return null;
		case Casio_VX200:
		case Casio_VX7000:
			if(internalReference!=null) return ((com.zenvatix.compliant.vx200.serialDevice) internalReference).getInputStream();
			else return null;
		case Apexa:
		case P2CIntel:
		case SAM4SINTEL:
			if(internalReference!=null) return ((com.zenvatix.compliant.intel.serialDevice) internalReference).getInputStream();
			else return null;
		case Pelribex_DCR:
		case Pelribex_APEXA:
			if(internalReference!=null) return ((com.zenvatix.compliant.pelribex.serialDevice) internalReference).getInputStream();
			else return null;
		default: 
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).getInputStream();
		}
		return null;
	}

	/**
	 * Returns false on every path, including SAP4000 with an object present. No call is made on
	 * the underlying port.
	 */
	public boolean refreshOutputStream() {
		switch (this.iDevice) {
		case SAP4000:
			if(internalReference!=null) return false;
			else return false;
		default: return false;
		}
	}

	/**
	 * Returns the implementation's output stream, or null when there is no object. The case groups
	 * and casts follow the same mapping as getInputStream.
	 */
	public OutputStream getOutputStream() {
		switch (this.iDevice) {
		case Calsato_EcoPlus:
		case Calsato_EcoPlus_A9:
        case Calsato_Dynamic_A9_10inch:
        case Calsato_Dynamic_A9_15inch:
        case CalsaTo_EcoPlus_8Core:
        case EcoIntel:
        case Calsato_Econano:
        case Calsato_Eco60:
			if(internalReference!=null) return ((com.zenvatix.compliant.ecoplus.serialDevice) internalReference).getOutputStream();
			break;
		case SAP4000:
			if(internalReference!=null) return ((com.zenvatix.compliant.sap4000.serialDevice) internalReference).getOutputStream();
			else return null;
		case Citaq:
		case Citaq2I:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).getOutputStream();
			else return null;
		case SunmiT1:
		case SunmiT1Mini:
		case SunmiK1:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).getOutputStream();
			else return null;
		case Zonerich:
			if(internalReference!=null) return ((com.zenvatix.compliant.zonerich.serialDevice) internalReference).getOutputStream();
			else return null;
        case CHDROID:
            if(internalReference!=null) return ((com.zenvatix.compliant.chdroid.serialDevice) internalReference).getOutputStream();
            else return null;
		case P2C:
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).getOutputStream();
			else return null;
		case Casio_VX200:
		case Casio_VX7000:
			if(internalReference!=null) return ((com.zenvatix.compliant.vx200.serialDevice) internalReference).getOutputStream();
			else return null;
		case Apexa:
		case P2CIntel:
		case SAM4SINTEL:
			if(internalReference!=null) return ((com.zenvatix.compliant.intel.serialDevice) internalReference).getOutputStream();
			else return null;
		case Pelribex_DCR:
		case Pelribex_APEXA:
			if(internalReference!=null) return ((com.zenvatix.compliant.pelribex.serialDevice) internalReference).getOutputStream();
			else return null;
		default: 
			if(internalReference!=null) return ((com.zenvatix.compliant.xxx.serialDevice) internalReference).getOutputStream();
		}
		return null;
	}

	/**
	 * Static list of candidate port names for a device type. It returns null for the Calsato group,
	 * SAP4000, Citaq, Zonerich and CHDROID, so callers must handle null.
	 */
	public static String[] getDevices(pCompliant.InternalDeviceEnum devType, Context con) {
		// Static, so it needs no open port. The Context is passed on only in the default branch.
		// The branches that return arrays allocate a new one on each call.
		switch (devType) {
		case Calsato_EcoPlus:
		case Calsato_EcoPlus_A9:
        case Calsato_Dynamic_A9_10inch:
        case Calsato_Dynamic_A9_15inch:
        case CalsaTo_EcoPlus_8Core:
        case EcoIntel:
        case Calsato_Econano:
        case Calsato_Eco60:
			return null;
		case SAP4000:
			return null;
		case Citaq:
		case Citaq2I:
			return null;
		// For these three types the path depends on the running hardware. If none of the three
		// pBasics checks is true, the single entry is /dev/ttyHSL1; if any one is true, it is
		// /dev/ttyHSL3.
		case SunmiT1:
		case SunmiT1Mini:
		case SunmiK1:
			// Este tipo hereda de Citaq
			if((!pBasics.isSunmiT2())&&(!pBasics.isSunmiT2Lite())&&(!pBasics.isSunmiT2Mini())) return new String[]{"/dev/ttyHSL1"};
			else return new String[]{"/dev/ttyHSL3"};
		case Zonerich:
			return null;
		case CHDROID:
				return null;
		case P2C:
			return new String[]{"/dev/ttyS0","/dev/ttyS3"};
		case Casio_VX200:
		case Casio_VX7000:
			return new String[]{"COM1","COM2","COM3"};
		case Apexa:
			return new String[]{"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyS3"};
		case P2CIntel:
			return new String[]{"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyS3","/dev/ttyS4"};
		case SAM4SINTEL:
			// Entries come back in the listed order, ttyS2 before ttyS1, and are not sorted.
			return new String[]{"/dev/ttyS0","/dev/ttyS2","/dev/ttyS1"};
		case Pelribex_DCR:
			return new String[]{"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyUSB0","/dev/ttyUSB1"};
		case Pelribex_APEXA:
			return new String[]{"/dev/ttyUSB2","/dev/ttyUSB1","/dev/ttyUSB0","/dev/ttyUSB3","/dev/ttyS4","/dev/ttyS1"};
		case Velopos:
			// These entries are plain labels rather than /dev paths, unlike the arrays for the
			// other types.
			return new String[]{"FTDIInternal","FTDI1","FTDI2"};
		default:
			// Any type not listed above, and any added to the enum later, is resolved by the xxx
			// class using the Context.
			return com.zenvatix.compliant.xxx.serialDevice.getDevices(con);
		}
	}

	/**
	 * Only SAP4000 asks the implementation. Every other type, and SAP4000 without an object,
	 * reports true, so writers are never held back by this check.
	 */
	public boolean canWriteOutputStream() {
		switch (this.iDevice) {
		case SAP4000:
			if(internalReference!=null) return ((com.zenvatix.compliant.sap4000.serialDevice) internalReference).canWriteOutputStream();
			else return true;
		default: return true;
		}
	}

	/**
	 * Only SAP4000 forwards the clear-to-send wait to its implementation. All other types return
	 * true at once without touching the port.
	 */
	public boolean waitForCTS() {
		switch (this.iDevice) {
		case SAP4000:
			if(internalReference!=null) return ((com.zenvatix.compliant.sap4000.serialDevice) internalReference).waitForCTS();
			else return true;
		default: return true;
		}
	}

	/**
	 * True for exactly the five types that sendToOutputStream forwards to the citaq class. A true
	 * result therefore means that method does real work for this device.
	 */
	public boolean hasOwnSendPolicy() {
		switch (this.iDevice) {
            case Citaq:
            case Citaq2I:
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiK1:
                return true;
            default:
                return false;
        }
	}

	/**
	 * For the five citaq-backed types, the stream, the data and the wait time go to the
	 * implementation, and its IOException or InterruptedException propagates. For every other type
	 * nothing is written and true is returned, so when hasOwnSendPolicy is false the caller has to
	 * write sendData itself.
	 */
	public boolean sendToOutputStream(OutputStream out, byte[] sendData, long toWait) throws IOException, InterruptedException {
		switch (this.iDevice) {
		case Citaq:
		case Citaq2I:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).sendToOutputStream(out,sendData,toWait);
			else return true;
		case SunmiT1:
		case SunmiT1Mini:
		case SunmiK1:
			if(internalReference!=null) return ((com.zenvatix.compliant.citaq.serialDevice) internalReference).sendToOutputStream(out,sendData,toWait);
			else return true;
		default: return true;
		}
	}
}
