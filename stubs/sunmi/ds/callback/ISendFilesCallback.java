// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.callback.ISendFilesCallback), not served by any registry. Written from
// compliant.citaq.vfdDevice.
package sunmi.ds.callback;

public interface ISendFilesCallback {

    void onAllSendSuccess(long taskId);

    void onSendSuccess(String filePath, long taskId);

    void onSendFaile(int errorCode, String errorMsg);

    void onSendFileFaile(String filePath, int errorCode, String errorMsg);

    void onSendProcess(String filePath, long current, long maxValue);
}
