/*
 * Sends raw printer command bytes to an AEVI print service. It checks that the service is
 * available, wraps the bytes in a PrintPayload through generatePayload, and hands the payload to
 * the PrinterManager, which reports back through logged job states or errors.
 */
package com.zenvatix.compliant.aevi;

import android.util.Log;

import com.aevi.print.PrinterApi;
import com.aevi.print.PrinterManager;
import com.aevi.print.model.PrintJob;
import com.aevi.print.model.PrintPayload;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import io.reactivex.functions.Consumer;

public class printerDevice {

    final String TAG = "AEVI_PRINT";

    public static boolean isPrintServiceInstalled () {

        PrinterManager printerManager = PrinterApi.getPrinterManager(psCommon.context);

        return printerManager.isPrinterServiceAvailable();

    }

    /**
     * When the service is unavailable this returns without printing and without any signal, and
     * the caller never receives the print outcome; it only reaches the log.
     */
    public void print(int iDevice, final byte[] iCommands) {

        PrinterManager printerManager = PrinterApi.getPrinterManager(psCommon.context);
        if (!printerManager.isPrinterServiceAvailable()) {
            return;
        }
        PrintPayload printPayload = new PrintPayload();
        // Paper width is fixed at 80 mm for every job.
        generatePayload oPayload = new generatePayload(0, pEnum.PrinterWidth.mm80);
        oPayload.setCommandToProcess(iCommands, printPayload);

        // Each emitted PrintJob is logged with its state, and a failure goes to the error consumer
        // instead.
        printerManager.print(printPayload).subscribe(new Consumer<PrintJob>() {
            @Override
            public void accept(PrintJob printJob) throws Exception {
                Log.d(TAG, "Got printing result:: " + printJob.getPrintJobState());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "Error while printing", throwable);
            }
        });

    }

}
