/*
 * Gives NFC access keyed by terminal model, but every switch has only a default branch, so each
 * model gets the generic Android implementation. Callers get a handle from create, then call open,
 * the stream getters and close on that same handle.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.compliant.api.generic.nfcAndroid;
import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class nfcDevice {

    /**
     * Returns a new nfcAndroid on each call, typed as Object.
     */
    public Object create (pCompliant.InternalDeviceEnum ideDevice) {
        switch (ideDevice) {
            default:
                // Default is Android
                break;
        }
        return new nfcAndroid();
    }


    public boolean open(pCompliant.InternalDeviceEnum ideDevice, Object oHandle) {
        switch (ideDevice) {
            default:
                // Default is Android
                break;
        }
        // The handle must be the object returned by create: any other type throws
        // ClassCastException, and a null handle throws NullPointerException at doOpen.
        nfcAndroid oNFC = (nfcAndroid) oHandle;
        return oNFC.doOpen();
    }


    public void close(pCompliant.InternalDeviceEnum ideDevice, Object oHandle) {
        switch (ideDevice) {
            default:
                // Default is Android
                break;
        }
        nfcAndroid oNFC = (nfcAndroid) oHandle;
        // close and the stream getters cast the handle the same way.
        oNFC.doClose();
    }


    public InputStream getInputStream(pCompliant.InternalDeviceEnum ideDevice, Object oHandle) {
        switch (ideDevice) {
            default:
                // Default is Android
                break;
        }
        nfcAndroid oNFC = (nfcAndroid) oHandle;
        return oNFC.getInputStream();
    }


    public OutputStream getOutputStream(pCompliant.InternalDeviceEnum ideDevice, Object oHandle) {
        switch (ideDevice) {
            default:
                // Default is Android
                break;
        }
        nfcAndroid oNFC = (nfcAndroid) oHandle;
        return oNFC.getOutputStream();
    }



}
