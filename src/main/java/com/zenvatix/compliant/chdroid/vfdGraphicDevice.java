/*
 * Exposes an opened flag that stays false, plus open and close methods that only return true. The
 * stream and port fields are never assigned here.
 */
package com.zenvatix.compliant.chdroid;

import java.io.OutputStream;

public class vfdGraphicDevice {
    private OutputStream outputStream;
    private boolean opened = false;
    private serialDevice SDEV;

    public boolean isOpened() {
        return this.opened;
    }

    public boolean close() {
        return true;
    }

    public boolean open() {
        return true;
    }
}
