// Stand-in for the uSDK print callback (com.usdk.apiservice.aidl.printer.OnPrintListener, an AIDL interface of the
// payment terminal's system service; not served by any registry). Written from compliant.ingenico.printerAPOSDevice.
package com.usdk.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnPrintListener extends IInterface {

    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements OnPrintListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
