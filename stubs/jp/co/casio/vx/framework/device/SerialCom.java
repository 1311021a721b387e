// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.SerialCom), which only Casio VX terminals carry
// and no registry serves. Written from compliant.vx200.serialDevice. A plain port: it takes what it is sent; nothing
// is ever received, so the status callback is never called.
package jp.co.casio.vx.framework.device;

import java.io.ByteArrayOutputStream;

public class SerialCom {

    public interface StatCallback {
        void onChangeControl(byte[] controlStatus);
    }

    private static final int RECEIVE_BUFFER_SIZE = 4096;

    private boolean opened;
    private StatCallback callback;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public int open(int port, int mode, String host) {
        opened = true;
        return 0;
    }

    public int connectCom(int rate, int bits, int parity, int stop, int flow) {
        return opened ? 0 : -1;
    }

    public int getRecvBufferSize(int[] size) {
        size[0] = RECEIVE_BUFFER_SIZE;
        return 0;
    }

    public int setControl(int control) {
        return opened ? 0 : -1;
    }

    public void setCallback(StatCallback callback) {
        this.callback = callback;
    }

    public int writeData(byte[] data, int length) {
        if (!opened) {
            return -1;
        }
        written.write(data, 0, length);
        return length;
    }

    public int readData(byte[] data) {
        return 0;
    }

    public int disconnectCom() {
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }
}
