// Stand-in for the Sunmi magnetic card reader service (com.sunmi.aidl.MSCardService, an AIDL interface of the Sunmi
// device's system service; not served by any registry). Written from compliant.citaq.wanDevice. Nothing provides this
// service on an ordinary device, so its bind finds nothing.
package com.sunmi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MSCardService extends IInterface {

    void readRawMSCard(int timeoutMillis, callback cb) throws RemoteException;

    abstract class Stub extends Binder implements MSCardService {

        static final String DESCRIPTOR = "com.sunmi.aidl.MSCardService";

        public static MSCardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (MSCardService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
