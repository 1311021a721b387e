// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.IButton), which only Casio VX terminals carry and
// no registry serves. Written from compliant.vx200.prxDevice. No iButton reader is attached here: it opens, and no key
// is ever reported to the callback.
package jp.co.casio.vx.framework.device;

public class IButton {

    public interface StatCallback {
        void onChangeIbutton(boolean present, byte[] key);
    }

    private StatCallback callback;

    public int open(int mode, String host) {
        return 0;
    }

    public void setCallback(StatCallback callback) {
        this.callback = callback;
    }

    public int close() {
        callback = null;
        return 0;
    }
}
