// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.callback.ICheckFileCallback), not served by any registry. Written from
// compliant.citaq.vfdDevice.
package sunmi.ds.callback;

public interface ICheckFileCallback {

    void onCheckFail();

    void onResult(boolean exists);
}
