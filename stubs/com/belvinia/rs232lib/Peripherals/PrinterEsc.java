// Stand-in for the rs232lib ESC/POS printer (com.belvinia.rs232lib.Peripherals.PrinterEsc), part of the CHD device
// library that no registry serves. Written from compliant.chdroid.printerDevice, which asks it for the printer's
// capabilities. No built-in CHD printer answers here, so it reports the plain capabilities: no cutter, no bitmap mode.
package com.belvinia.rs232lib.Peripherals;

public class PrinterEsc extends Printer {

    public enum AutoCutter {
        Present, NotPresent
    }

    public PrinterEsc(Listener listener) {
        super(listener);
    }

    public AutoCutter HasAutoCutter() {
        return AutoCutter.NotPresent;
    }

    public boolean isPrintingInBitmapModeSupported() {
        return false;
    }
}
