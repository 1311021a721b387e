// Stand-in for the rs232lib printer base (com.belvinia.rs232lib.Peripherals.Printer), part of the CHD device library
// that no registry serves. Written from compliant.chdroid.printerDevice: a status listener and its status type.
package com.belvinia.rs232lib.Peripherals;

public abstract class Printer {

    public interface Listener {
        void onStatusRead(Status status);
    }

    public static class Status {
    }

    protected final Listener listener;

    protected Printer(Listener listener) {
        this.listener = listener;
    }
}
