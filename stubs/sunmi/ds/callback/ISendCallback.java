// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.callback.ISendCallback), not served by any registry. Written from
// compliant.citaq.vfdDevice.
package sunmi.ds.callback;

public interface ISendCallback {

    void onSendSuccess(long taskId);

    void onSendFail(int errorCode, String errorMsg);

    void onSendProcess(long current, long maxValue);
}
