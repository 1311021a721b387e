// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.lineprintertools.PrinterDeviceBuiltin), which
// only Casio VX terminals carry and no registry serves. Written from compliant.vx200.printerDevice: the built-in printer.
package jp.co.casio.vx.framework.device.lineprintertools;

public class PrinterDeviceBuiltin extends LinePrinterDeviceBase {
}
