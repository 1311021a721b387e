// Stand-in for the AEVI print manager (com.aevi.print.PrinterManager), the client of the AEVI terminal's
// print service, which no registry serves. Written from compliant.aevi.printerDevice. A plain printer: the
// service is there, it keeps each payload it is sent and reports the job as printed.
package com.aevi.print;

import com.aevi.print.model.PrintJob;
import com.aevi.print.model.PrintPayload;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class PrinterManager {

    private final List<PrintPayload> printed = new ArrayList<>();

    public boolean isPrinterServiceAvailable() {
        return true;
    }

    public Observable<PrintJob> print(PrintPayload payload) {
        printed.add(payload);
        return Observable.just(new PrintJob(PrintJob.State.PRINTED));
    }
}
