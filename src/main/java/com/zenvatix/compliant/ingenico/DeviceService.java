/*
 * Thin pass-through to a bound UDeviceService supplied at construction: every method except
 * getPrinter forwards one call and lets RemoteException reach the caller, while getPrinter turns
 * the returned binder into a printer proxy.
 */
package com.zenvatix.compliant.ingenico;

import android.os.IBinder;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.printer.UPrinter;

/**
 * Wraps the bound USDK device service: registers this app with it, turns its debug log on and
 * hands out the printer.
 */
public class DeviceService {

    private final UDeviceService deviceService;
    private IBinder deviceManager;

    public DeviceService(UDeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public void register() throws RemoteException {
        deviceService.register();
    }

    public void setDeviceManager() throws RemoteException {
        deviceManager = deviceService.getDeviceManager();
    }

    public void debugLog(boolean toLogcat, boolean toFile) throws RemoteException {
        deviceService.debugLog(toLogcat, toFile);
    }

    public String getVersion() throws RemoteException {
        return deviceService.getVersion();
    }

    public UPrinter getPrinter() {
        try {
            // asInterface turns the raw binder the service returns into a UPrinter proxy.
            return UPrinter.Stub.asInterface(deviceService.getPrinter());
        } catch (RemoteException e) {
            // Rethrown unchecked, so callers need no try block here, unlike the other methods of
            // this class.
            throw new IllegalStateException(e);
        }
    }
}
