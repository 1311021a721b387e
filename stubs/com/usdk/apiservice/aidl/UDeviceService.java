// Stand-in for the uSDK device service interface (com.usdk.apiservice.aidl.UDeviceService, an AIDL interface of the
// payment terminal's system service; not served by any registry). Written from compliant.ingenico.printerAPOSDevice
// and DeviceService. Nothing provides this service on an ordinary device, so the bind in printerAPOSDevice fails.
package com.usdk.apiservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UDeviceService extends IInterface {

    void register() throws RemoteException;

    String getVersion() throws RemoteException;

    void debugLog(boolean toLogcat, boolean toFile) throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getDeviceManager() throws RemoteException;

    abstract class Stub extends Binder implements UDeviceService {

        static final String DESCRIPTOR = "com.usdk.apiservice.aidl.UDeviceService";

        public static UDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (UDeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
