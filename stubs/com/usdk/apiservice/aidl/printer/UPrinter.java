// Stand-in for the uSDK printer interface (com.usdk.apiservice.aidl.printer.UPrinter, an AIDL interface of the payment
// terminal's system service; not served by any registry). Written from compliant.ingenico.printerAPOSDevice: output is
// queued with add*/feed/cut and printed by startPrint.
package com.usdk.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UPrinter extends IInterface {

    void addImage(int align, byte[] imageData) throws RemoteException;

    void addQrCode(int align, int imageHeight, int eccLevel, String text) throws RemoteException;

    void feedLine(int lines) throws RemoteException;

    void cutPaper() throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;

    abstract class Stub extends Binder implements UPrinter {

        static final String DESCRIPTOR = "com.usdk.apiservice.aidl.printer.UPrinter";

        public static UPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (UPrinter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
