// Stand-in for the Sunmi card reader's result callback (com.sunmi.aidl.callback, an AIDL interface of the Sunmi
// device's system service; not served by any registry). Written from compliant.citaq.wanDevice, whose ReadStub
// extends callback.Stub.
package com.sunmi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface callback extends IInterface {

    void MSCardInfo(boolean success, byte[] track1, byte[] track2, byte[] track3) throws RemoteException;

    abstract class Stub extends Binder implements callback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
