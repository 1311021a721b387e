// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.callback.IConnectionCallback), not served by any registry. Written from
// compliant.citaq.vfdDevice, whose listener takes the connection state as the project's own
// com.zenvatix.compliant.citaq.ConnState (the caller does not import another one).
package sunmi.ds.callback;

import com.zenvatix.compliant.citaq.ConnState;

public interface IConnectionCallback {

    void onDisConnect();

    void onConnected(ConnState state);
}
