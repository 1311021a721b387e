package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.PowaUsbSocket;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSBFTDI;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaDeviceInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;
import com.calbelia.android.sdk.powapos.drivers.tseries.usb.TSeriesFTDI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowaTSeries implements PowaDriver, PowaMCU, PowaPrinter, PowaCashDrawer, PowaUSB, PowaUSBFTDI {

    /**
     * A enumerator to represent the MCU state.
     */
    private enum MCUState {
        /**
         * Represents the idle state.
         */
        idle,
        /**
         * Represents the loading info state.
         */
        loading_info,
        /**
         * Represents the sending state.
         */
        sending,
        /**
         * Represents the updating start state.
         */
        updating_start,
        /**
         * Represents the updating send state.
         */
        updating_send,
        /**
         * Represents the updating end state.
         */
        updating_end,
        /**
         * Represents the restarting state.
         */
        restarting
    }

    /**
     * The TAG used for logging proposes.
     */
    private static String TAG = "PowaTSeries";
    /**
     * The good firmware used for updating the Bootloader.
     */
    private static int GOOD_FIRMWARE = 1002;

    /**
     * The context which is being used.
     */
    private Context context;
    /**
     * The used driver connection.
     */
    private PowaDriverConn connection;

    /**
     * Returns if the driver will print a line feed or not when bound.
     */
    private boolean printLineFeed;
    /**
     * The T-series printer.
     */
    private TSeriesPrinter printer;
    /**
     * The T-series cash drawer.
     */
    private TSeriesCashDrawer cashDrawer;
    /**
     * The T-series USB.
     */
    private TSeriesUSB usb;
    /**
     * The T-series FTDI.
     */
    private TSeriesFTDI ftdi;
    /**
     * The T-Series HID device
     */
    private TSeriesHID hid;
    /**
     * The T-series MCU request rotation sensor status msg
     */
    private TSeriesMCURequestRotationSensorStatusMsg requestRotationSensorStatusMsg;

    /**
     * The current used firmware version, by default is 0.0.0.0.
     */
    private String firmwareVersion = "0.0.0.0";
    /**
     * The current used hardware version, empty by default.
     */
    private String hardwareVersion = "";
    /**
     * The current used serial number, empty by default.
     */
    private String serialNumber = "";

    /**
     * The current stated of the driver.
     */
    private MCUState currentState;
    /**
     * The current used connection state.
     */
    private PowaEnums.ConnectionState connectionState;

    /**
     * Returns if the bootloader is attempting to updating or not.
     */
    private boolean isUpdatingBoot;
    /**
     * Returns if the MCU is attempting to updating or not.
     */
    private boolean isUpdating;
    /**
     * The update data used.
     */
    private byte[] updateData;
    /**
     * The printing image state callback interface.
     */
    private TSeriesPrinter.PrintingImage printingImage = new TSeriesPrinter.PrintingImage() {

        /// <inheritdoc/>
        @Override
        public void startImagePrinting() {
            SharedPreferences settings = context.getSharedPreferences("printingImageFile", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("printingImage", 1);
            editor.commit();
        }

        /// <inheritdoc/>
        @Override
        public void stopImagePrinting() {
            SharedPreferences settings = context.getSharedPreferences("printingImageFile", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("printingImage", 0);
            editor.commit();
        }
    };

    /**
     * The used current message.
     */
    private PowaMsg currentMessage;

    /**
     * The receiver of the driver connection events.
     */
    private PowaDriverConn.ConnectionEvents receiver = new PowaDriverConn.ConnectionEvents() {

        /**
         * The current data that was received.
         */
        protected byte[] currentData = new byte[0];

        /**
         * An event method called when the driver connection has been bound.
         */
        @Override
        public void onBound() {
            if (!isUpdating) {
                currentState = MCUState.loading_info;
                requestFirmwareVersionMessage();
            } else {
                sendStartData();
            }
        }

        /**
         * An event method called when the driver connection has been unbound.
         */
        @Override
        public void onUnbound() {
            if (printer != null) {
                printer.reset();
            }
            updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }

        /**
         * An event method called when there is an error in the driver
         * connection.
         */
        @Override
        public void onError(PowaDriverConn.Error error) {
            if (error.equals(PowaDriverConn.Error.CONNECTION_FAILED)) {
                reset();
                PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.ERROR);
            } else if (error.equals(PowaDriverConn.Error.USB_READING_FAILED) || error.equals(PowaDriverConn.Error.USB_SENDING_FAILED)) {
                disconnect();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {

                        }

                        connect();
                    }
                }).start();
            }
        }

        /**
         * An event method called when the driver connection has received a
         * message.
         */
        @Override
        public void onReceive(final byte[] data) {
            try {
                currentData = data;

                PowaMsgHeader header = new PowaMsgHeader(currentData);

                if (header.getLength() < 5) {
                    currentData = new byte[0];
                    return;
                }

                if (currentData.length < 5) {
                    currentData = new byte[0];
                    return;
                }

                if (currentData.length > header.getLength()) {
                    currentData = Arrays.copyOf(currentData, header.getLength());
                }
                if (currentData.length < header.getLength()) {
                    return;
                }

                PowaLog.getInstance().logInternal(TAG, "TSeries received: " + ByteUtils.byteArrayToHexStringPretty(data));

                if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.PRINTER)) {
                    if (header.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT)) {
                        printer.onReceive(data);
                    } else if (header.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) {
                        byte[] size = PowaMsg.getOnlyData(data);
                        printer.onEvent(size);
                    }
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                    cashDrawer.onReceive(data);
                } else if (usb.isUSB(header.getDeviceType().getValue())) {
                    usb.onReceive(data);
                } else if (ftdi.isFTDI(header.getDeviceType())) {
                    ftdi.onReceived(header.getDeviceType(), currentData);
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.ROTATION_SENSOR)) {
                    byte[] msgData = PowaMsg.getOnlyData(data);
                    if (msgData.length > 0) {
                        PowaPOSEnums.RotationSensorStatus rotationSensorStatus = PowaPOSEnums.RotationSensorStatus.valueOf(msgData[0]);
                        PowaPOSCallbackIntMgr.getInstance().onRotationSensorStatus(rotationSensorStatus);

                        if (requestRotationSensorStatusMsg != null) {
                            requestRotationSensorStatusMsg.onReceive(currentData);
                        }
                    }
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU)) {
                    boolean result = false;
                    byte[] msgData = PowaMsg.getOnlyData(data);

                    if (msgData.length > 0) {
                        if (msgData[0] == 0x08) {
                            // Attach notification, handled here even when the port is unknown
                            result = true;
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);

                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerAttached();
                            } else if (ftdi.isFTDI(deviceType)) {
                                ftdi.onFTDIAttached(deviceType);
                            } else {
                                PowaPOSEnums.PowaUSBCOMPort port = PowaPOSEnums.PowaUSBCOMPort.valueOf(data[6]);
                                if (port != null) {
                                    usb.onUSBCOMPortAttached(port);
                                }
                            }
                        } else if (msgData[0] == 0x09) {
                            // Detach notification, handled here even when the port is unknown
                            result = true;
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);

                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerDetached();
                            } else if (ftdi.isFTDI(deviceType)) {
                                ftdi.onFTDIDetached(deviceType);
                            } else {
                                PowaPOSEnums.PowaUSBCOMPort port = PowaPOSEnums.PowaUSBCOMPort.valueOf(data[6]);
                                if (port != null) {
                                    PowaPOSCallbackIntMgr.getInstance().onUSBDeviceDetached(port);
                                }
                            }
                        }
                    }

                    if (!result) {
                        if (currentMessage != null) {
                            currentMessage.onReceive(currentData);
                        }

                        usb.onReceive(data);
                    }
                } else if (hid.isHID(header.getDeviceType())) {
                    byte[] size = PowaMsg.getOnlyData(data);
                    hid.onReceived(header.getDeviceType(), size);
                } else if (currentMessage != null) {
                    currentMessage.onReceive(currentData);
                }

                if (!currentState.equals(MCUState.restarting)) {
                    currentState = MCUState.idle;
                }

                currentData = new byte[0];
            } catch (Exception ex) {
                currentData = new byte[0];
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                PowaLog.getInstance().logError(TAG, sw.toString());
            }
        }
    };

    /**
     * The reference to the current message receiver.
     */
    private PowaReqMsg.Receiver messageReceiver = new PowaReqMsg.Receiver() {

        /**
         * An event method called when the message receive the response data.
         */
        @Override
        public void onReceive(PowaReqMsg message, byte[] data, Object response) {
            if (message instanceof TSeriesMCURequestFirmwareVersionMsg) {
                firmwareVersion = response.toString();
                currentMessage = null;

                requestHardwareVersionMessage();
            } else if (message instanceof TSeriesMCURequestHardwareVersionMsg) {
                hardwareVersion = response.toString();
                currentMessage = null;

                requestSerialNumberMessage();
            } else if (message instanceof TSeriesMCURequestSerialNumberMsg) {
                serialNumber = response.toString();
                currentState = MCUState.idle;
                currentMessage = null;

                bound();
            } else if (message instanceof TSeriesMCURequestUpdateStartMsg) {
                byte response1 = data[0];
                if (data[0] == (byte) 0xF2) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateStarted();
                    sendUpdateData();
                }
            } else if (message instanceof TSeriesMCURequestUpdateBootCodeStartMsg) {
                if (data[0] == (byte) 0x5A) {
                    currentMessage = null;
                    PowaMsgHeader.resetAllSequences();
                    isUpdating = false;
                    isUpdatingBoot = false;
                    currentState = MCUState.idle;
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError.INVALID_IMAGE);
                }

                if (data[0] == (byte) 0xF8) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateStarted();
                    sendUpdateData();
                }
            } else if (message instanceof TSeriesMCURequestUpdateDataMsg) {
                sendUpdateEnd();
            } else if (message instanceof TSeriesMCURequestUpdateEndMsg) {
                currentMessage = null;
                PowaMsgHeader.resetAllSequences();
                isUpdating = false;
                currentState = MCUState.idle;

                if (printer != null) {
                    printer.reset();
                }

                if (!isUpdatingBoot) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateFinished();
                } else {
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFinished();
                }
            } else if (message instanceof TSeriesMCURequestResetMsg) {
                currentState = MCUState.restarting;
            } else if (message instanceof TSeriesMCURequestUsbConfMsg) {
                PowaUSBDeviceInfo deviceInfo = null;

                if (data.length > 1) {
                    int vendorID = ((int) (data[1] & 0xff) << 8) | (int) (data[2] & 0xff);
                    int productID = ((int) (data[3] & 0xff) << 8) | (int) (data[4] & 0xff);

                    deviceInfo = new PowaUSBDeviceInfo(vendorID, productID);
                }

                PowaPOSCallbackIntMgr.getInstance().onUSBDeviceInformation(data[0] == (byte) 0x01, deviceInfo);
            } else {
                currentMessage = null;
            }
        }
    };

    /**
     * The reference to the current message event.
     */
    private PowaMsg.Event event = new PowaMsg.Event() {

        /**
         * An event method called when the message receive the success.
         *
         * @param header The used header.
         * @param data The used data.
         */
        @Override
        public void onEvent(PowaMsgHeader header, byte[] data) {

        }

        /**
         * An event method called when the message receive an error.
         *
         * @param message The message.
         */
        @Override
        public void onError(String message) {
            if (printer != null) {
                printer.reset();
            }

            if (currentState.equals(MCUState.loading_info)) {
                requestFirmwareVersionMessage();
            } else {
                disconnect();

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {

                        }

                        connect();
                    }
                }).start();
            }
        }
    };

    /**
     * Creates a new instance of the T-Series drivers.
     * @param context The current context.
     */
    public PowaTSeries(Context context) throws PowaException {
        this(context, true);
    }

    /**
     * Creates a new instance of the T-Series drivers.
     * @param context The current context.
     * @param printLineFeed The value used to indicate if the driver will print
     * a line feed or not when bound.
     */
    public PowaTSeries(Context context, boolean printLineFeed) throws PowaException {
        this.context = context;
        this.printLineFeed = printLineFeed;

        connection = new PowaUsbSocket(this.context, receiver);
        isUpdating = false;
        isUpdatingBoot = false;
        isBootloaderUpdateUnlocked = false;
        currentState = MCUState.idle;
        connectionState = PowaEnums.ConnectionState.DISCONNECTED;
    }

    /**
     * Gets the MCU device information.
     *
     * @return A collection of device information.
     */
    @Override
    public List<PowaDeviceInfo> getMCUInformation() {
        List<PowaDeviceInfo> collection = new LinkedList<PowaDeviceInfo>();
        collection.add(new PowaDeviceInfo(PowaPOSEnums.DeviceInfoType.MCU, serialNumber, hardwareVersion, firmwareVersion));

        return collection;
    }

    private boolean isBootloaderUpdateUnlocked;

    /**
     * Unlocks the possibility of updating the bootloader.
     */
    @Override
    public void unlockBootloaderUpdate() {
        isBootloaderUpdateUnlocked = true;
    }

    /**
     * Indicates if the firmware needs to be updated or not.
     *
     * @return True when the firmware needs to be updated, false otherwise.
     */
    @Override
    public boolean isFirmwareDownloadNeeded() {
        boolean result = false;

        for (PowaDeviceInfo info : getMCUInformation()) {
            if (info.deviceType.equals(PowaPOSEnums.DeviceInfoType.MCU)) {
                if (info.firmwareVersion != null && (info.firmwareVersion.startsWith("8"))) {
                    result = true;
                }

                break;
            }
        }

        return result;
    }

    /**
     * Requests the information of the MCU firmware history from a host.
     *
     * @param host The used host.
     * @param user The user.
     * @param password The password.
     */
    @Override
    public void requestMCUFirmwareHistory(String host, String user, String password) {
        String url = String.format("ftp://%s:%s@%s", user, password, host);
        requestMCUFirmwareHistory(url);
    }

    /**
     * Requests the information of the MCU firmware history from a url.
     *
     * @param url The used url.
     */
    @Override
    public void requestMCUFirmwareHistory(final String url) {
        if (!verifyAll()) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    String fullUrl = url + "info.json";

                    URL u = new URL(fullUrl);
                    InputStream inputStream = u.openConnection().getInputStream();
                    try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));

                    String inputLine;
                    StringBuilder sb = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }

                    String content = sb.toString();

                    JSONObject obj = new JSONObject(content);
                    JSONArray historyArray = obj.getJSONArray("history");
                    ArrayList<PowaFirmwareInfo> fwHistory = new ArrayList<PowaFirmwareInfo>();

                    for (int item = 0; item < historyArray.length(); item++) {
                        JSONObject historyObj = historyArray.getJSONObject(item);
                        fwHistory.add(new PowaFirmwareInfo(historyObj.getString("version"), historyObj.getString("versionInfo")));
                    }

                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.SUCCESSFUL, fwHistory);
                    } finally {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.CONNECTION_ERROR, null);
                }
            }
        }).start();
    }

    /**
     * Requests the information of the MCU available firmware from a host.
     *
     * @param host The used host.
     * @param user The user.
     * @param password The password.
     */
    @Override
    public void checkMCUAvailableFirmware(String host, String user, String password) {
        String url = String.format("ftp://%s:%s@%s", user, password, host);
        checkMCUAvailableFirmware(url);
    }

    /**
     * Requests the information of the MCU available firmware from a url.
     *
     * @param url The used url.
     */
    @Override
    public void checkMCUAvailableFirmware(final String url) {
        if (!verifyAll()) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    String fullUrl = url + "info.json";

                    URL u = new URL(fullUrl);
                    InputStream inputStream = u.openConnection().getInputStream();
                    try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));

                    String inputLine;
                    StringBuilder sb = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }

                    String content = sb.toString();

                    JSONObject obj = new JSONObject(content);
                    JSONObject latestVersionObj = obj.getJSONObject("latestVersion");

                    PowaFirmwareInfo info = new PowaFirmwareInfo(latestVersionObj.getString("version"),
                            latestVersionObj.getString("versionInfo"));

                    if (!firmwareVersion.equals(latestVersionObj.getString("version"))) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.AVAILABLE, info);
                    } else {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.NOT_AVAILABLE, info);
                    }

                    } finally {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.CONNECTION_ERROR, null);
                }
            }
        }).start();
    }

    /**
     * Requests to download the latest version of the MCU firmware from a url.
     *
     * @param url The used url.
     */
    @Override
    public void downloadMCUFirmware(final String url) {
        downloadMCUFirmware(url, "");
    }

    /**
     * Requests to download the latest version of the MCU firmware from a host.
     *
     * @param host The used host.
     * @param user The user.
     * @param password The password.
     */
    @Override
    public void downloadMCUFirmware(String host, String user, String password) {
        String url = String.format("ftp://%s:%s@%s", user, password, host);
        downloadMCUFirmware(url, "");
    }

    /**
     * Requests to download a specific version of the MCU firmware from a host.
     *
     * @param host The used host.
     * @param user The user.
     * @param password The password.
     * @param version The version to be downloaded.
     */
    @Override
    public void downloadMCUFirmware(String host, String user, String password, String version) {
        String url = String.format("ftp://%s:%s@%s", user, password, host);
        downloadMCUFirmware(url, version);
    }

    /**
     * Reads the content at a url and logs it.
     *
     * @param url The used url.
     */
    void downloadMCUFirmwareTest(final String url) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String fullUrl = url;

                    URL u = new URL(fullUrl);
                    InputStream inputStream = u.openConnection().getInputStream();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));

                    String inputLine;
                    StringBuilder sb = new StringBuilder();

                    try {
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    } finally {
                        inputStream.close();
                    }

                    String content = sb.toString();

                    PowaLog.getInstance().log(TAG, content);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.CONNECTION_ERROR, null, null);
                }
            }
        }).start();
    }

    /**
     * Requests to download a specific version of the MCU firmware from a url.
     *
     * @param url The used url.
     * @param version The version to be downloaded.
     */
    @Override
    public void downloadMCUFirmware(final String url, final String version) {
        if (!verifyAll()) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    String fullUrl = url + "info.json";

                    URL u = new URL(fullUrl);
                    InputStream inputStream = u.openConnection().getInputStream();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));

                    String inputLine;
                    StringBuilder sb = new StringBuilder();

                    try {
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    } finally {
                        inputStream.close();
                    }

                    String content = sb.toString();

                    JSONObject obj = new JSONObject(content);
                    JSONObject theVersionObj = null;

                    if (version.isEmpty()) {
                        theVersionObj = obj.getJSONObject("latestVersion");
                    } else {
                        JSONArray historyArray = obj.getJSONArray("history");

                        for (int item = 0; item < historyArray.length() && theVersionObj == null; item++) {
                            JSONObject historyObj = historyArray.getJSONObject(item);

                            if (historyObj.getString("version").equals(version)) {
                                theVersionObj = historyObj;
                            }
                        }
                    }

                    if (theVersionObj == null) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.FAILURE, null, null);
                        inputStream.close();
                    } else {
                        URL fwUrl = new URL(theVersionObj.getString("url") + theVersionObj.getString("update_file"));
                        InputStream fwInputStream = fwUrl.openConnection().getInputStream();

                        byte[] updateData;
                        try {
                            updateData = ByteUtils.toByteArray(fwInputStream);
                        } finally {
                            fwInputStream.close();
                        }

                        PowaFirmwareInfo info = new PowaFirmwareInfo(theVersionObj.getString("version"), theVersionObj.getString("versionInfo"));
                        PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.SUCCESSFUL, info, updateData);
                    }
                } catch (Exception ex) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.CONNECTION_ERROR, null, null);
                }
            }
        }).start();
    }

    /**
     * Gets the current connection state of the MCU.
     */
    @Override
    public PowaEnums.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Returns if the drivers has a connection to the physical device or not.
     *
     * @return True when the device is connected, false otherwise.
     */
    @Override
    public boolean isDriverConnected() {
        return connection != null && connection.isBound();
    }

    /**
     * Connects the driver to physical device.
     */
    @Override
    public void connect() {
        if (connectionState.equals(PowaEnums.ConnectionState.DISCONNECTED)) {
            if (printer == null) {
                printer = new TSeriesPrinter(this.connection, this.context, this, this.printingImage, this.messageReceiver);
            }

            if (cashDrawer == null) {
                cashDrawer = new TSeriesCashDrawer(this.connection, this.context, this.messageReceiver);
            }

            if (usb == null) {
                usb = new TSeriesUSB(this.connection, this.context);
            }

            if (ftdi == null) {
                ftdi = new TSeriesFTDI(this.connection, this.context);
            }

            if (hid == null) {
                hid = new TSeriesHID(this.connection, this.context);
            }

            updateConnectionState(PowaEnums.ConnectionState.CONNECTING);
            connection.bind();
        }
    }

    /**
     * Disconnects the driver from the physical device.
     */
    @Override
    public void disconnect() {
        reset();

        if (connection != null) {
            connection.unbind();
        }

        if (printer != null) {
            printer.dispose();
            printer = null;
        }

        if (cashDrawer != null) {
            cashDrawer.dispose();
            cashDrawer = null;
        }

        if (hid != null) {
            hid.dispose();
            hid = null;
        }

        if (ftdi != null) {
            ftdi.dispose();
        }
    }

    /**
     * Restarts the MCU of the physical device.
     */
    @Override
    public void restart() {
        if (connection == null || !connection.isBound()) {
            return;
        }

        try {
            startSending();
            currentMessage = new TSeriesMCURequestResetMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the MCU system configuration.
     */
    @Override
    public void requestMCUSystemConfiguration() {
        if (!verifyAll()) {
            return;
        }

        try {
            startSending();
            currentMessage = new TSeriesMCURequestSystemConfigurationMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the USB device information from a specified port.
     *
     * @param port The used port.
     */
    @Override
    public void requestUSBDeviceInformation(PowaPOSEnums.PowaPort port) {
        if (!verifyAll()) {
            return;
        }

        try {
            currentMessage = new TSeriesMCURequestUsbConfMsg(connection, messageReceiver, port);
            currentMessage.send();
        } catch (Exception ex) {
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Resets the current device state the current connection.
     */
    private void reset() {
        endSending();
        updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        isUpdating = false;
        isUpdatingBoot = false;

        if (currentMessage != null) {
            currentMessage.reset();
        }
    }

    /**
     * Updates the MCU using a specific firmware.
     * @param updateData The firmware to be used.
     */
    @Override
    public void updateMCUFirmware(byte[] updateData) {
        if (!verifyAll()) {
            return;
        }

        try {
            isUpdating = true;
            this.updateData = updateData;
            isUpdatingBoot = false;

            sendStartData();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Updates the Bootloader using a specific firmware.
     * @param updateData The firmware to be used.
     */
    @Override
    public void updateMCUBootloader(byte[] updateData) {
        if (!isBootloaderUpdateUnlocked) {
            PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError.UPDATE_NOT_ALLOWED);
            return;
        }

        if (!verifyAll()) {
            return;
        }

        int firmwareInt = Integer.parseInt(firmwareVersion.replace(".", ""));
        if (firmwareInt < GOOD_FIRMWARE) {
            throw new PowaException(TAG, "The current version must be greater than " + String.valueOf(GOOD_FIRMWARE).replaceAll("(.{1})", "$1."));
        }

        try {
            isUpdating = true;
            isUpdatingBoot = true;
            this.updateData = updateData;

            sendBootCodeStartData();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Gets the device information using a specific device type.
     *
     * @param deviceInfoType The device type.
     *
     * @return The device information.
     */
    private PowaDeviceInfo getInformationByType(PowaPOSEnums.DeviceInfoType deviceInfoType) {
        PowaDeviceInfo result = null;

        for (PowaDeviceInfo info : getMCUInformation()) {
            if (info.deviceType.equals(deviceInfoType)) {
                result = info;
                break;
            }
        }

        return result;
    }

    /**
     * Resets the sequence.
     */
    private void resetSequence() {
        try {
            TSeriesMCUResetSequenceMsg message = new TSeriesMCUResetSequenceMsg(connection);
            setupMessage(message);
            PowaMsgHeader.resetAllSequences();

            message.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the firmware version message.
     */
    private void requestFirmwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestFirmwareVersionMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the hardware version message.
     */
    private void requestHardwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestHardwareVersionMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the serial number message.
     */
    private void requestSerialNumberMessage() {
        try {
            currentMessage = new TSeriesMCURequestSerialNumberMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Send the start data for requesting the update of the MCU.
     */
    private void sendStartData() {
        try {
            currentState = MCUState.updating_start;

            currentMessage = new TSeriesMCURequestUpdateStartMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends the boot code start data for requesting the update of the
     * Bootloader.
     */
    private void sendBootCodeStartData() {
        try {
            currentState = MCUState.updating_start;

            currentMessage = new TSeriesMCURequestUpdateBootCodeStartMsg(connection, updateData, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends the update data for requesting the update of the MCU.
     */
    private void sendUpdateData() {
        try {
            currentState = MCUState.updating_send;

            currentMessage = new TSeriesMCURequestUpdateDataMsg(connection, messageReceiver, updateData);
            ((TSeriesMCURequestUpdateDataMsg) currentMessage).isUpdatingBoot = isUpdatingBoot;

            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * End the the update of the MCU.
     */
    private void sendUpdateEnd() {
        try {
            currentState = MCUState.updating_end;

            currentMessage = new TSeriesMCURequestUpdateEndMsg(connection, messageReceiver);
            setupMessage(currentMessage);

            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sets the state as sending.
     */
    private void startSending() {
        currentState = MCUState.sending;
    }

    /**
     * Sets the state as idle.
     */
    private void endSending() {
        currentState = MCUState.idle;
    }

    /**
     * Sets the event of a message.
     * @param message The message where the event will be set.
     */
    private void setupMessage(PowaMsg message) {
        message.setEventReceiver(event);
    }

    /**
     * Verifies if all is ready for performing operations.
     * @return True when the MCU is bound, connected and not restarting or updating.
     */
    private boolean verifyAll() {
        if (connection == null || !connection.isBound()) {
            return false;
        }

        if (!connectionState.equals(PowaEnums.ConnectionState.CONNECTED)) {
            PowaLog.getInstance().log(TAG, "The MCU is not connected.");
            return false;
        }

        if (currentState.equals(MCUState.restarting)
                || currentState.equals(MCUState.updating_start)
                || currentState.equals(MCUState.updating_send)
                || currentState.equals(MCUState.updating_end)) {
            PowaLog.getInstance().log(TAG, "Invalid state. MCU is restarting or updating.");
            return false;
        }

        return true;
    }

    /**
     * Starts the bound of the driver into the physical device after getting the
     * configuration.
     */
    private void bound() {
        resetSequence();
        updateConnectionState(PowaEnums.ConnectionState.CONNECTED);
        requestMCURotationSensorStatus();

        if (printer != null) {
            printer.reset();
            printer.enableStatus();

            if (getImagePrintingState() == 1) {
                printer.restartPrinter();
            } else if (printLineFeed) {
                printer.printLineFeed();
            }
        }

        PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.SUCCESSFUL);
    }

    /**
     * Writes data to a specific USB COM port of the physical device.
     * @param port The port to write to.
     * @param data The data to be written.
     */
    @Override
    public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        if (!verifyAll()) {
            return;
        }

        try {
            usb.writeUSBData(port, data);
        } catch (Exception ex) {
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void openFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }

        ftdi.openFTDIPort(port);
    }

    @Override
    public void closeFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }

        ftdi.closeFTDIPort(port);
    }

    @Override
    public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port,
                                         PowaPOSEnums.PowaFTDIBaud baud,
                                         PowaPOSEnums.PowaFTDIParity parity,
                                         PowaPOSEnums.PowaFTDIStopBits stopBits,
                                         PowaPOSEnums.PowaFTDIDataBits dataBits) {
        if (!verifyAll()) {
            return;
        }

        ftdi.setFTDIPortConfiguration(port, baud, parity, stopBits, dataBits);
    }

    @Override
    public void requestFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }

        ftdi.requestFTDIPortConfiguration(port);
    }

    @Override
    public void setFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port,
                                            boolean isRTSActive,
                                            boolean isDSRActive,
                                            boolean isDCDActive,
                                            boolean isDTRActive) {
        if (!verifyAll()) {
            return;
        }

        ftdi.setFTDIPortControlLineState(port, isRTSActive, isDSRActive, isDCDActive, isDTRActive);
    }

    @Override
    public void requestFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }

        ftdi.requestFTDIPortControlLineState(port);
    }

    @Override
    public void writeFTDIData(PowaPOSEnums.PowaFTDIPort port, byte[] data) {
        if (!verifyAll()) {
            return;
        }

        ftdi.writeFTDIData(port, data);
    }

    /**
     * Opens the cash drawer.
     */
    @Override
    public void openCashDrawer() {
        if (!verifyAll()) {
            return;
        }

        try {
            cashDrawer.openCashDrawer();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the status of the cash drawer.
     */
    @Override
    public void requestCashDrawerStatus() {
        if (!verifyAll()) {
            return;
        }

        try {
            cashDrawer.requestCashDrawerStatus();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Requests the status of the MCU rotation sensor.
     */
    @Override
    public void requestMCURotationSensorStatus() {
        if (!verifyAll()) {
            return;
        }

        try {
            startSending();
            requestRotationSensorStatusMsg = new TSeriesMCURequestRotationSensorStatusMsg(connection, messageReceiver);

            setupMessage(requestRotationSensorStatusMsg);

            requestRotationSensorStatusMsg.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Gets the state of the image printing state.
     *
     * @return The state of the printing.
     */
    private int getImagePrintingState() {
        SharedPreferences settings = context.getSharedPreferences("printingImageFile", 0);
        return settings.getInt("printingImage", 0);
    }

    /**
     * Starts a receipt.
     */
    @Override
    public void startReceipt() {
        if (printer != null) {
            printer.startReceipt();
        }
    }

    /**
     * Prints a receipt.
     */
    @Override
    public void printReceipt() {
        if (printer != null) {
            printer.printReceipt();
        }
    }

    /**
     * Resets the printer to default.
     */
    @Override
    public void resetPrinter() {
        if (printer != null) {
            printer.resetPrinter();
        }
    }

    /**
     * Sets the printer code page settings.
     * @param codePage The new code page to be set.
     */
    @Override
    public void setCodePage(PowaPOSEnums.PowaCodePage codePage) {
        if (printer != null) {
            printer.setCodePage(codePage);
        }
    }

    /**
     * Sets the printer format settings.
     * @param printFormat The new print format to be set.
     */
    @Override
    public void setFormat(PowaPOSEnums.PowaPrintFormat printFormat) {
        if (printer != null) {
            printer.setFormat(printFormat);
        }
    }

    /**
     * Sets the printer font settings.
     * @param printFont The new print font to be set.
     */
    @Override
    public void setFont(PowaPOSEnums.PowaPrintFont printFont) {
        if (printer != null) {
            printer.setFont(printFont);
        }
    }

    /**
     * Sets the actual printer settings.
     * @param printerSettings The actual printer settings.
     */
    @Override
    public void setPrinterSettings(PowaPrinterSettings printerSettings) {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.setPrinterSettings(printerSettings);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Prints a text, data, image, image with percent of width, barcode, qr code used.
     */
    @Override
    public void printText(String text) {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printText(text);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printData(byte[] data) {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printData(data);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printImage(Bitmap image) {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printImage(image);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printImage(String url) {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printImage(url);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printImage(Bitmap image, int percentOfWidth) {
        if (!verifyAll()) {
            return;
        }

        try {
            if (percentOfWidth < 0 || percentOfWidth > 100) {
                percentOfWidth = 50;
            }

            printer.printImage(image, percentOfWidth);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printImage(String url, int percentOfWidth) {
        if (!verifyAll()) {
            return;
        }

        try {
            if (percentOfWidth < 0 || percentOfWidth > 100) {
                percentOfWidth = 50;
            }

            printer.printImage(url, percentOfWidth);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType barCodeType, String data) throws PowaException {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printBarCode(barCodeType, data);
        } catch (PowaException ex) {
            printer.reset();
            throw new PowaException(ex.getTag(), ex.getMessage());
        }
    }

    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType barCodeType, byte[] data) throws PowaException {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printBarCode(barCodeType, data);
        } catch (PowaException ex) {
            printer.reset();
            throw new PowaException(ex.getTag(), ex.getMessage());
        }
    }

    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode mode, String data) throws PowaException {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printQRCode(magnification, errorCorrection, mode, data);
        } catch (PowaException ex) {
            printer.reset();
            throw new PowaException(ex.getTag(), ex.getMessage());
        }
    }

    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode mode, byte[] data) throws PowaException {
        if (!verifyAll()) {
            return;
        }

        try {
            printer.printQRCode(magnification, errorCorrection, mode, data);
        } catch (PowaException ex) {
            printer.reset();
            throw new PowaException(ex.getTag(), ex.getMessage());
        }
    }

    /**
     * Updates the actual stated of the physical connection state.
     * @param newState The new state of the physical connection.
     */
    private void updateConnectionState(PowaEnums.ConnectionState newState) {
        if (connectionState.equals(newState)) {
            return;
        }

        connectionState = newState;
        PowaPOSCallbackIntMgr.getInstance().onMCUConnectionStateChanged(connectionState);
    }
}
