// Stand-in for the rs232lib customer display (com.belvinia.rs232lib.Peripherals.DisplayEsc), part of the CHD device
// library that no registry serves. Written from compliant.chdroid.vfdDevice. A plain display: it takes the two
// text lines it is sent and keeps them until cleared.
package com.belvinia.rs232lib.Peripherals;

import android.graphics.Typeface;

public class DisplayEsc {

    private final byte address;
    private String line1 = "";
    private String line2 = "";

    public DisplayEsc(byte address) {
        this.address = address;
    }

    public boolean isGraphicModeSupported() {
        return true;
    }

    public void clear() {
        line1 = "";
        line2 = "";
    }

    public void showTextGraphic(String line1, String line2, Typeface typeface, int textSize) {
        this.line1 = line1 != null ? line1 : "";
        this.line2 = line2 != null ? line2 : "";
    }
}
