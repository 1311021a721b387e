// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.data.DataPacket), not served by any registry. Written from
// compliant.citaq.vfdDevice and its UPacketFactory: data for an app on the second screen, with the callback that
// hears how sending it went.
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

public class DataPacket {

    private final String receiverPackageName;
    private final DSData data;
    private final ISendCallback callback;

    public DataPacket(String receiverPackageName, DSData data, ISendCallback callback) {
        this.receiverPackageName = receiverPackageName;
        this.data = data;
        this.callback = callback;
    }

    public ISendCallback getCallback() {
        return callback;
    }
}
