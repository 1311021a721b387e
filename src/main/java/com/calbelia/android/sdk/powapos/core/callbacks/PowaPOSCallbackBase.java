/*
 * Defines the listener type an app extends to receive point-of-sale hardware events, including
 * cash drawer, scanner, printer, USB, HID and serial port activity, along with firmware and
 * bootloader progress. Every hook has an empty body except onMCUInitialized and
 * onScannerInitialized, which are abstract. A subclass must therefore handle those two and may
 * override any others it needs, and any hook it leaves alone silently ignores its event.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Abstract, so it cannot be instantiated directly; the smallest usable form is an anonymous or
 * named subclass that supplies the two abstract methods.
 */
public abstract class PowaPOSCallbackBase {
    public void onAlert(String alertTitle, String uiReason) { }
    public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult result, ArrayList<PowaFirmwareInfo> firmwares) { }
    public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult result, PowaFirmwareInfo firmwareInfo) { }
    public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) { }
    public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status) { }
    public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status) { }
    /**
     * Overloaded with the String form below, and the two are independent. Overriding only one
     * leaves the other a no-op, so a subclass that wants scans in both forms must override both.
     */
    public void onScannerRead(byte[] data) { }
    public void onScannerRead(String data) { }
    public void onMCUSystemConfiguration(Map<String, String> config) { }
    public void onCashDrawerAttached() { }
    public void onCashDrawerDetached() { }

    public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort port) { }
    public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort port) { }
    public void onUSBDeviceInformation(boolean usb20Mode, PowaUSBDeviceInfo deviceInfo) { }
    public void onHIDDeviceAttached(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type) { }
    public void onHIDDeviceDetached(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type) { }
    public void onHIDReceivedData(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type, byte[] data) { }
    public void onFTDIDeviceAttached(PowaPOSEnums.PowaFTDIPort port) { }
    public void onFTDIDeviceDetached(PowaPOSEnums.PowaFTDIPort port) { }
    public void onFTDIDeviceOpened(PowaPOSEnums.PowaFTDIPort port) { }
    /**
     * Reports the serial settings of one port as four separate enum values, so a handler reads
     * baud, data bits, parity and stop bits directly without parsing anything.
     */
    public void onFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port, PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIDataBits dataBits, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits) { }
    public void onFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port, boolean rts, boolean dtr, boolean dsr, boolean cts) { }
    public void onFTDIReceivedData(PowaPOSEnums.PowaFTDIPort port, byte[] data) { }

    public void onPrintJobResult(PowaPOSEnums.PrintJobResult status) { }
    public void onPrinterOutOfPaper() { }

    /**
     * Unlike every other hook, these two have no default body, and a concrete subclass that omits
     * either one fails to compile.
     */
    public abstract void onMCUInitialized(PowaPOSEnums.InitializedResult status);
    public abstract void onScannerInitialized(PowaPOSEnums.InitializedResult status);

    public void onMCUConnectionStateChanged(PowaEnums.ConnectionState state) { }
    public void onScannerConnectionStateChanged(PowaEnums.ConnectionState state) { }

    public void onMCUFirmwareUpdateStarted() { }
    /**
     * The percentage is passed through as received with no clamping at this level, so a handler
     * should not assume any particular range.
     */
    public void onMCUFirmwareUpdateProgress(int percentage) { }
    public void onMCUFirmwareUpdateFinished() { }
    public void onMCUBootloaderUpdateStarted() { }
    public void onMCUBootloaderUpdateProgress(int percentage) { }
    public void onMCUBootloaderUpdateFinished() { }
    public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError error) { }

    public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) { }
}
