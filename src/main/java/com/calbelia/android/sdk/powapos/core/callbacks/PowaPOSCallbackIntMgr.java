/*
 * Holds one shared dispatcher that fans POS hardware events out to every registered listener.
 * getInstance creates the instance on its first call, and the constructor runs the inherited reset
 * before any event can be sent. Each event method walks the inherited listeners collection in
 * iteration order and calls the same-named method on each entry with the arguments unchanged, with
 * no filtering, queuing or return value. With no listeners, an event call does nothing; if a
 * listener throws, the loop stops and the listeners after it miss that event.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaCallbackIntMgr;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Final, with a private constructor, so getInstance is the only way to obtain a manager and all
 * callers share its listeners.
 */
public final class PowaPOSCallbackIntMgr extends PowaCallbackIntMgr<PowaPOSCallbackInt> {

    /**
     * Stays null until the first getInstance call, and this class never clears it afterwards.
     */
    private static PowaPOSCallbackIntMgr instance;

    /**
     * Private, so outside code cannot create a second manager with its own separate set of
     * listeners.
     */
    private PowaPOSCallbackIntMgr() {
        reset();
    }

    /**
     * Builds the instance lazily: the first call constructs it, and later calls return that same
     * object.
     */
    public static PowaPOSCallbackIntMgr getInstance() {
        if (instance == null)
            instance = new PowaPOSCallbackIntMgr();

        return instance;
    }

    /**
     * Forwards the title and reason strings exactly as given, and nothing here checks them for
     * null.
     */
    public void onAlert(String alertTitle, String uiReason) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onAlert(alertTitle, uiReason);
        }
    }

    public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult result, ArrayList<PowaFirmwareInfo> firmwares) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUFirmwareHistoryResult(result, firmwares);
        }
    }

    public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult result, PowaFirmwareInfo firmwareInfo) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUAvailableFirmwareResult(result, firmwareInfo);
        }
    }

    /**
     * Hands the firmware byte array to each listener by reference without copying it in this loop.
     * A listener that modifies the array therefore changes what later listeners in the loop see.
     */
    public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUFirmwareDownloaded(result, firmwareInfo, firmwareData);
        }
    }

    public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onCashDrawerStatus(status);
        }
    }

    public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onRotationSensorStatus(status);
        }
    }

    /**
     * The byte and String overloads are separate dispatch paths, so the caller decides which form
     * listeners receive by choosing which overload to invoke.
     */
    public void onScannerRead(byte[] data) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onScannerRead(data);
        }
    }

    public void onScannerRead(String data) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onScannerRead(data);
        }
    }

    public void onMCUSystemConfiguration(Map<String, String> config) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUSystemConfiguration(config);
        }
    }

    public void onCashDrawerAttached() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onCashDrawerAttached();
        }
    }

    public void onCashDrawerDetached() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onCashDrawerDetached();
        }
    }

    public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort port) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onUSBDeviceAttached(port);
        }
    }

    public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort port) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onUSBDeviceDetached(port);
        }
    }

    public void onUSBDeviceInformation(boolean usb20Mode, PowaUSBDeviceInfo deviceInfo) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onUSBDeviceInformation(usb20Mode, deviceInfo);
        }
    }

    public void onHIDDeviceAttached(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onHIDDeviceAttached(port, type);
        }
    }

    public void onHIDDeviceDetached(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onHIDDeviceDetached(port, type);
        }
    }

    public void onHIDReceivedData(PowaPOSEnums.PowaHIDPort port, PowaPOSEnums.PowaHIDType type, byte[] data) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onHIDReceivedData(port, type, data);
        }
    }

    public void onFTDIDeviceAttached(PowaPOSEnums.PowaFTDIPort port) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIDeviceAttached(port);
        }
    }

    public void onFTDIDeviceDetached(PowaPOSEnums.PowaFTDIPort port) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIDeviceDetached(port);
        }
    }

    public void onFTDIDeviceOpened(PowaPOSEnums.PowaFTDIPort port) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIDeviceOpened(port);
        }
    }

    /**
     * Passes all five port settings together in a single call per listener, so each listener sees
     * one consistent configuration.
     */
    public void onFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port, PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIDataBits dataBits, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIPortConfiguration(port, baud, dataBits, parity, stopBits);
        }
    }

    /**
     * The four booleans keep the order rts, dtr, dsr, cts. Swapping arguments at a call site would
     * misreport the line states without raising any error.
     */
    public void onFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port, boolean rts, boolean dtr, boolean dsr, boolean cts) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIPortControlLineState(port, rts, dtr, dsr, cts);
        }
    }

    public void onFTDIReceivedData(PowaPOSEnums.PowaFTDIPort port, byte[] data) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onFTDIReceivedData(port, data);
        }
    }

    public void onPrintJobResult(PowaPOSEnums.PrintJobResult status) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onPrintJobResult(status);
        }
    }

    public void onPrinterOutOfPaper() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onPrinterOutOfPaper();
        }
    }

    /**
     * Listeners receive initialization results only through this method and onScannerInitialized
     * further down, and both forward the status enum untouched.
     */
    public void onMCUInitialized(PowaPOSEnums.InitializedResult status) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUInitialized(status);
        }
    }

    public void onMCUConnectionStateChanged(PowaEnums.ConnectionState state) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUConnectionStateChanged(state);
        }
    }

    public void onScannerConnectionStateChanged(PowaEnums.ConnectionState state) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onScannerConnectionStateChanged(state);
        }
    }

    public void onMCUFirmwareUpdateStarted() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUFirmwareUpdateStarted();
        }
    }

    /**
     * The percentage reaches listeners exactly as the caller supplied it, so any range limit
     * depends on the caller.
     */
    public void onMCUFirmwareUpdateProgress(int percentage) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUFirmwareUpdateProgress(percentage);
        }
    }

    public void onMCUFirmwareUpdateFinished() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUFirmwareUpdateFinished();
        }
    }

    public void onMCUBootloaderUpdateStarted() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUBootloaderUpdateStarted();
        }
    }

    public void onMCUBootloaderUpdateProgress(int percentage) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUBootloaderUpdateProgress(percentage);
        }
    }

    public void onMCUBootloaderUpdateFinished() {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUBootloaderUpdateFinished();
        }
    }

    public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError error) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onMCUBootloaderUpdateFailed(error);
        }
    }

    /**
     * Sits after the bootloader methods rather than next to onMCUInitialized, but works the same
     * way, forwarding the scanner's status to each listener.
     */
    public void onScannerInitialized(PowaPOSEnums.InitializedResult status) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onScannerInitialized(status);
        }
    }

    /**
     * As with the FTDI and HID data events, the port travels alongside the bytes so a listener can
     * tell which USB COM port the data came from.
     */
    public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        for (PowaPOSCallbackInt _pposci : listeners) {
            _pposci.onUSBReceivedData(port, data);
        }
    }
}
