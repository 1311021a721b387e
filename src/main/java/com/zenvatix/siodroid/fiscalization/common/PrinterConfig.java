package com.zenvatix.siodroid.fiscalization.common;

/**
 * Serial line settings of a fiscal printer model (see Fiscal.getPrinterConfig): baud rate, data
 * bits, parity (0 none, 1 odd, 2 even) and stop bits.
 */
public class PrinterConfig {
    public final int baudRate;
    public final int bits;
    public final int parity;
    public final int stopBits;

    public PrinterConfig(int baudRate, int bits, int parity, int stopBits) {
        this.baudRate = baudRate;
        this.bits = bits;
        this.parity = parity;
        this.stopBits = stopBits;
    }
}
