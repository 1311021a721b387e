// Stand-in for the Sunmi built-in printer service interface (woyou.aidlservice.jiuiv5.IWoyouService, an AIDL interface
// of the Sunmi/Citaq device's system service; not served by any registry). Written from compliant.citaq.printerDevice,
// drawerDevice and vfdDeviceMini. Nothing provides this service on an ordinary device, so their binds find nothing.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    int updatePrinterState() throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void lineWrap(int lines, ICallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    void sendLCDCommand(int command) throws RemoteException;

    void sendLCDString(String text, ICallback callback) throws RemoteException;

    void sendLCDBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
