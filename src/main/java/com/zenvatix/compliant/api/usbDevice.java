/*
 * Wraps one USB serial implementation, usbDeviceR2, in the same shape as the serial wrapper: the
 * constructor builds it, open checks that it exists, and close and the stream getters cast and
 * forward. Every switch has a Velopos case and a default that run the same code, so the device
 * type changes only which port list Initialize returns.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.compliant.devicekit.usbDeviceR2;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class usbDevice {

    /**
     * Stored for the switches below. Every branch of every switch treats internalReference as
     * usbDeviceR2.
     */
    private pCompliant.InternalDeviceEnum iDevice;
    private Object internalReference;

    /**
     * Exposes the raw object. Both constructor branches build usbDeviceR2, so that is the class a
     * caller must cast it to.
     */
    public Object getInternalReference()
    {
        return internalReference;
    }

    /**
     * Both branches construct the same usbDeviceR2 from the file and line settings. Any
     * SecurityException or IOException it throws propagates to the caller.
     */
    public usbDevice(pCompliant.InternalDeviceEnum devType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        this.iDevice = devType;
        switch (devType) {
            case Velopos:
                internalReference = new com.zenvatix.compliant.devicekit.usbDeviceR2(device, baudrate, bits, parity, stopbits);
                break;
            default:
                internalReference = new com.zenvatix.compliant.devicekit.usbDeviceR2(device, baudrate, bits, parity, stopbits);
        }
    }

    /**
     * Returns true for any constructed wrapper, since both branches only check that
     * internalReference is not null.
     */
    public boolean open() {
        switch (this.iDevice) {
            case Velopos:
                if(internalReference!=null) return true;
                break;
            default:
                if(internalReference!=null) return true;
        }

        return false;
    }

    /**
     * Forwards to usbDeviceR2.close and returns its result, or false if no object exists.
     */
    public boolean close() {
        switch (this.iDevice) {
            case Velopos:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).close();
                break;
            default:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).close();
        }
        return false;
    }

    /**
     * Returns the underlying input stream, or null when no object exists.
     */
    public InputStream getInputStream() {
        switch (this.iDevice) {
            case Velopos:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).getInputStream();
                break;
            default:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).getInputStream();
        }
        return null;
    }

    /**
     * Returns the underlying output stream, or null when no object exists.
     */
    public OutputStream getOutputStream() {
        switch (this.iDevice) {
            case Velopos:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).getOutputStream();
                break;
            default:
                if(internalReference!=null) return ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).getOutputStream();
        }
        return null;
    }

    /**
     * For Velopos, builds a fresh list of three fixed entries, each pairing an id string with a
     * port label. Other types get whatever usbDeviceR2.init finds using the Context.
     */
    public static List<usbDeviceR2.DeviceEntry> Initialize(pCompliant.InternalDeviceEnum devType, Context con) {
        List<usbDeviceR2.DeviceEntry> result;

        switch (devType) {
            case Velopos:
                result = new ArrayList<>();
                result.add(new com.zenvatix.compliant.devicekit.usbDeviceR2.DeviceEntry("4","USBComInternal"));
                result.add(new com.zenvatix.compliant.devicekit.usbDeviceR2.DeviceEntry("5","USBComPort1"));
                result.add(new com.zenvatix.compliant.devicekit.usbDeviceR2.DeviceEntry("6","USBComPort2"));
                return result;
            default:
                return com.zenvatix.compliant.devicekit.usbDeviceR2.init(con);
        }
    }

    /**
     * Calls serveData once on the underlying device. An IOException is passed on, so the caller
     * learns that serving failed.
     */
    public void ServeData() throws IOException {
        // With no implementation object, this returns without doing anything.
        switch (this.iDevice) {
            case Velopos:
                if(internalReference!=null)
                    ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).serveData();
                break;
            default:
                if(internalReference!=null)
                    ((com.zenvatix.compliant.devicekit.usbDeviceR2) internalReference).serveData();
        }
    }
}
