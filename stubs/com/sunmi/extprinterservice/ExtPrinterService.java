// Stand-in for the Sunmi external printer service interface (com.sunmi.extprinterservice.ExtPrinterService, an AIDL
// interface of the Sunmi K1 kiosk's system service; not served by any registry). Written from
// compliant.citaq.printerK1Device. Nothing provides this service on an ordinary device, so its bind finds nothing.
package com.sunmi.extprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExtPrinterService extends IInterface {

    int getPrinterStatus() throws RemoteException;

    int sendRawData(byte[] data) throws RemoteException;

    int setAlignMode(int mode) throws RemoteException;

    int printBitmap(Bitmap bitmap, int mode) throws RemoteException;

    int lineWrap(int lines) throws RemoteException;

    int printQrCode(String data, int moduleSize, int errorLevel) throws RemoteException;

    int printBarCode(String data, int symbology, int height, int width, int textPosition) throws RemoteException;

    abstract class Stub extends Binder implements ExtPrinterService {

        static final String DESCRIPTOR = "com.sunmi.extprinterservice.ExtPrinterService";

        public static ExtPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (ExtPrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
