// Stand-in for the Ingenico Tetra print manager (com.alnolix.tetra.libprinter.IngenicoPrintManager), the
// terminal's printing service, which no registry serves. Written from its callers (psCommon holds one,
// compliant.ingenico.printerDevice asks it for the page attributes and hands it the rendered PDF file).
// A plain printer: it gives 80 mm roll attributes and takes the file it is sent.
package com.alnolix.tetra.libprinter;

import android.print.PrintAttributes;

import java.io.File;

public class IngenicoPrintManager {

    /** Files handed to print, in order. */
    private final java.util.List<File> printed = new java.util.ArrayList<>();

    public PrintAttributes getPrinterAttributes() {
        return new PrintAttributes.Builder()
                .setMediaSize(new PrintAttributes.MediaSize("ROLL_80", "80 mm roll", 3150, 11690))
                .setResolution(new PrintAttributes.Resolution("203", "203 dpi", 203, 203))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build();
    }

    public void print(File file) {
        printed.add(file);
    }
}
