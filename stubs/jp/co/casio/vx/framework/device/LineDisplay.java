// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.LineDisplay), which only Casio VX terminals carry
// and no registry serves. Written from compliant.vx200.vfdDevice. A plain display: it takes its two lines of text.
package jp.co.casio.vx.framework.device;

public class LineDisplay {

    private boolean opened;
    private int backlight;
    private byte[] top = new byte[0];
    private byte[] bottom = new byte[0];

    public int open(int mode, String host) {
        opened = true;
        return 0;
    }

    public int setBacklight(int level) {
        backlight = level;
        return opened ? 0 : -1;
    }

    public int clear() {
        top = new byte[0];
        bottom = new byte[0];
        return opened ? 0 : -1;
    }

    public int setText(byte[] top, byte[] bottom, int column, int row) {
        if (!opened) {
            return -1;
        }
        this.top = top;
        this.bottom = bottom;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }
}
