// Stand-in for the AEVI print API (com.aevi.print.PrinterApi), part of the AEVI terminal SDK that no
// registry serves. Written from its caller compliant.aevi.printerDevice: it hands out the print manager.
package com.aevi.print;

import android.content.Context;

public final class PrinterApi {

    private static PrinterManager manager;

    private PrinterApi() {
    }

    public static synchronized PrinterManager getPrinterManager(Context context) {
        if (manager == null) {
            manager = new PrinterManager();
        }
        return manager;
    }
}
