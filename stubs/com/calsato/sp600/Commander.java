// Stand-in for the Calsato SP600 scanner module's Commander (com.calsato.sp600.Commander), an OEM device library that
// no registry serves. Written from compliant.ecoplus.scnDeviceNano. No scan engine is attached here: init and release
// do nothing, a trigger command is taken, and no scan result is ever reported to the listener.
package com.calsato.sp600;

public class Commander {

    public interface OnCommanderListener {
        void onResult(byte[] data);
    }

    private final OnCommanderListener listener;
    private boolean initialised;

    public Commander(OnCommanderListener listener) {
        this.listener = listener;
    }

    public void init() {
        initialised = true;
    }

    public void release() {
        initialised = false;
    }

    public void sendCommand(byte[] command) {
    }
}
