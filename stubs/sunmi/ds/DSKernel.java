// Stand-in for the Sunmi dual-screen SDK's kernel (sunmi.ds.DSKernel), not served by any registry. Written from
// compliant.citaq.vfdDevice. There is no Sunmi second screen here: init reports the service link (AIDL_CONN) without a
// display connected, so the display reports itself not opened; anything sent fails with "not connected".
package sunmi.ds;

import android.content.Context;

import com.zenvatix.compliant.citaq.ConnState;

import java.util.ArrayList;
import java.util.List;

import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {

    private static final int ERROR_NOT_CONNECTED = -1;
    private static final String NOT_CONNECTED = "Second screen not connected";

    private final List<IReceiveCallback> receiveCallbacks = new ArrayList<>();

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    /** The package of the app on the second screen that takes the data. */
    public static String getDSDPackageName() {
        return "sunmi.dsd";
    }

    public void init(Context context, IConnectionCallback callback) {
        if (callback != null) {
            callback.onConnected(ConnState.AIDL_CONN);
        }
    }

    public boolean isConnected() {
        return false;
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        receiveCallbacks.add(callback);
    }

    public void checkFileExist(long fileId, ICheckFileCallback callback) {
        callback.onCheckFail();
    }

    public void sendData(DataPacket packet) {
        if (packet.getCallback() != null) {
            packet.getCallback().onSendFail(ERROR_NOT_CONNECTED, NOT_CONNECTED);
        }
    }

    public void sendCMD(String packageName, String json, long fileId, ISendCallback callback) {
        callback.onSendFail(ERROR_NOT_CONNECTED, NOT_CONNECTED);
    }

    public void sendFile(String packageName, String filePath, ISendCallback callback) {
        callback.onSendFail(ERROR_NOT_CONNECTED, NOT_CONNECTED);
    }

    public void sendFile(String packageName, String json, String filePath, ISendCallback callback) {
        callback.onSendFail(ERROR_NOT_CONNECTED, NOT_CONNECTED);
    }

    public void sendFiles(String packageName, String json, List<String> filePaths, ISendFilesCallback callback) {
        callback.onSendFaile(ERROR_NOT_CONNECTED, NOT_CONNECTED);
    }
}
