/*
 * Creates WAN device implementations for two device types and drives them, holding no state of its
 * own. The caller keeps the Object that create returns and passes it back, with the same enum
 * value, to open, close and the stream getters, which cast it to the matching concrete type. A
 * mismatch between the value and the object throws ClassCastException. For any other enum value
 * create returns null, open returns false, the stream getters return null and close does nothing.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class wanDevice {

    public Object create(pCompliant.InternalDeviceEnum currentSubType) {
        switch (currentSubType){
            case Casio_VX7000:
                return new com.zenvatix.compliant.vx7000.wanDevice();
            case SunmiT1:
                return new com.zenvatix.compliant.citaq.wanDevice();
        }
        return null;
    }

    /**
     * A null dev for a listed type throws NullPointerException when the wrapped method is called.
     */
    public boolean open(pCompliant.InternalDeviceEnum currentSubType, Object dev) {
        switch (currentSubType){
            case Casio_VX7000:
                return ((com.zenvatix.compliant.vx7000.wanDevice)dev).doOpen();
            case SunmiT1:
                return ((com.zenvatix.compliant.citaq.wanDevice)dev).doOpen();
        }
        return false;
    }

    public void close(pCompliant.InternalDeviceEnum currentSubType, Object dev) {
        switch (currentSubType){
            case Casio_VX7000:
                ((com.zenvatix.compliant.vx7000.wanDevice)dev).doClose();
                break;
            case SunmiT1:
                ((com.zenvatix.compliant.citaq.wanDevice)dev).doClose();
                break;
        }
    }

    public InputStream getInputStream(pCompliant.InternalDeviceEnum currentSubType, Object dev) {
        switch (currentSubType){
            case Casio_VX7000:
                return ((com.zenvatix.compliant.vx7000.wanDevice)dev).getInputStream();
            case SunmiT1:
                return ((com.zenvatix.compliant.citaq.wanDevice)dev).getInputStream();
        }
        return null;
    }

    public OutputStream getOutputStream(pCompliant.InternalDeviceEnum currentSubType, Object dev) {
        switch (currentSubType){
            case Casio_VX7000:
                return ((com.zenvatix.compliant.vx7000.wanDevice)dev).getOutputStream();
            case SunmiT1:
                return ((com.zenvatix.compliant.citaq.wanDevice)dev).getOutputStream();
        }
        return null;
    }
}
