// Stand-in for the AEVI print job result (com.aevi.print.model.PrintJob), AEVI terminal SDK (not served by
// any registry). Written from compliant.aevi.printerDevice, which logs its state.
package com.aevi.print.model;

public class PrintJob {

    public enum State {
        PRINTED, FAILED
    }

    private final State printJobState;

    public PrintJob(State printJobState) {
        this.printJobState = printJobState;
    }

    public State getPrintJobState() {
        return printJobState;
    }
}
