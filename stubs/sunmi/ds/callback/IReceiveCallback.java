// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.callback.IReceiveCallback), not served by any registry. Written from
// compliant.citaq.vfdDevice.
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {

    void onReceiveData(DSData data);

    void onReceiveCMD(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);
}
