/*
 * Drives a Bluetooth barcode scanner that is paired under a name containing "PowaPOS". The caller
 * lists bonded devices with getAvailableScanners and picks one with selectScanner, which opens an
 * RFCOMM socket whose events callback drives the rest. On bind the driver sends a wake-up byte and
 * waits one second. It then sends a fixed list of information requests one at a time, each guarded
 * by a one-second timeout, and stores every answer in the scanner info. Once the list is exhausted
 * it turns auto-scan off and marks the device connected; after that, incoming packets are checked
 * and forwarded as scan reads.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaBluetoothSocketConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaScanner;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PowaS10Scanner implements PowaScanner, PowaDriver {

    private static String TAG = "PowaS10Scanner";

    /**
     * UUID string parsed by UUID.fromString in createConnection; it must hold a valid UUID before
     * selectScanner, otherwise the parse throws and the attempt ends with an ERROR initialization
     * callback.
     */
    public String MY_UUID = "";
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Rebuilt by every getAvailableScanners call; selectScanner accepts only entries contained in
     * it.
     */
    private List<PowaDeviceObject> devices;
    private PowaDeviceObject selectedDevice;
    private PowaBluetoothSocketConn connection;
    private PowaScannerInfo information;

    /**
     * Packet being examined in onReceive; reset to empty after every outcome and by clear, so
     * nothing carries over between chunks.
     */
    private byte[] currentData;
    /**
     * Guards the reply to the loading request in flight; a new one is created for each request,
     * and the previous one is stopped first.
     */
    private TimeoutThread timeoutThread;

    private S10ImageCaptured imageCaptured;
    /**
     * Request awaiting its reply, the index of the next request to send, and the ordered list
     * built by setupLoadingMessages.
     */
    private PowaReqMsg loadingCurrentMessage;
    private int loadingCurrentMessagePosition;
    private List<PowaReqMsg> loadingMessages;

    public PowaS10Scanner(Context context) {
        this.currentData = new byte[0];
        this.context = context;
        information = new PowaScannerInfo();
        this.imageCaptured = null;
    }

    // <editor-fold defaultstate="collapsed" desc="PowaDriver">

    @Override
    public void connect() {
        // Not used by this driver.
    }

    @Override
    public void disconnect() {
        // clear runs while selectedDevice is still set, so the DISCONNECTED change is reported
        // before the selection is dropped.
        clear();
        if (connection != null) {
            connection.unbind();
        }
        if (devices != null) {
            devices.clear();
        }
        selectedDevice = null;
    }

    @Override
    public boolean isDriverConnected() {
        // Asking has a side effect: an absent or unbound connection marks the selected device
        // DISCONNECTED, which fires the state callback if it was not already in that state.
        boolean connected = connection != null && connection.isBound();
        if (!connected) {
            setDeviceConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }
        return connected;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PowaScanner">

    @Override
    public PowaScannerInfo getScannerInformation() {
        return information;
    }

    @Override
    public PowaDeviceObject getSelectedScanner() {
        return selectedDevice;
    }

    @Override
    public List<PowaDeviceObject> getAvailableScanners() throws PowaException {
        // A fresh list on each call, so entries from an earlier call no longer pass the contains
        // check in selectScanner; without an adapter the empty list is returned.
        devices = new ArrayList<>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return devices;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // index counts every bonded device, matching or not, so indexes can have gaps: with
            // three bonded devices where only the third matches, that device gets index 2.
            int index = 0;
            for (BluetoothDevice d : pairedDevices) {
                if (d.getName().contains("PowaPOS")) {
                    PowaDeviceObject device = new PowaDeviceObject(d.getName(), d.getAddress(), index, d);
                    devices.add(device);
                }
                index++;
            }
        }

        return devices;
    }

    @Override
    public void selectScanner(PowaDeviceObject device) throws PowaException {
        if (devices == null) {
            throw new PowaException(TAG, "getAvailableScanners method has to be called first.");
        }

        if (!devices.contains(device)) {
            throw new PowaException(TAG, "The device to select does not exist in the devices list.");
        }

        this.selectedDevice = device;
        // The outcome is reported later through onScannerInitialized, from either createConnection
        // or the events callbacks.
        createConnection(this.selectedDevice);
    }

    @Override
    public void setScannerAutoScan(boolean autoScan) {
        S10SetAutoScanMsg msg = new S10SetAutoScanMsg(connection, autoScan);
        msg.send();
    }

    @Override
    public void scannerBeep(PowaPOSEnums.PowaScannerBeep beep) {
        S10BeepMsg msg = new S10BeepMsg(connection, beep);
        msg.send();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private Members">

    private void clear() {
        // Resets per-connection state (pending bytes, scanner info, loading index) and reports
        // DISCONNECTED; the connection and the selection are left untouched.
        this.currentData = new byte[0];
        setDeviceConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        information = new PowaScannerInfo();
        loadingCurrentMessagePosition = 0;
    }

    private void sendNextLoadingMessage() {
        // Stopping the previous timer first keeps the reply that led to this call from being
        // followed by a stale timeout.
        if (timeoutThread != null) {
            timeoutThread.stop();
        }
        // All requests answered: with the eleven requests from setupLoadingMessages this runs on
        // the twelfth call and finishes with auto-scan off, CONNECTED and SUCCESSFUL.
        if (loadingCurrentMessagePosition >= loadingMessages.size()) {
            setScannerAutoScan(false);
            setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTED);
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.SUCCESSFUL);
            return;
        }
        // Each request gets 1000 ms; if no reply advances the sequence in time, state is cleared,
        // ERROR is reported and the remaining requests are never sent.
        timeoutThread = new TimeoutThread(1000, "sendNextLoadingMessage", new TimeoutThread.Action() {

            @Override
            public void onTimeout() {
                clear();
                PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
            }

            @Override
            public void onKilled() {
            }
        });
        timeoutThread.start();
        loadingCurrentMessage = loadingMessages.get(loadingCurrentMessagePosition);
        // The index moves past this request before sending, so the receiver's follow-up call
        // always picks the next entry.
        loadingCurrentMessagePosition++;
        loadingCurrentMessage.send();
    }

    private void createConnection(PowaDeviceObject device) {
        // CONNECTING is set first so that bytes arriving during loading are routed to the current
        // request in onReceive.
        setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTING);
        BluetoothDevice btDevice = ((BluetoothDevice) (device.getDevice()));
        try {
            // Any previous connection is unbound before a new socket is made, so only one
            // connection is bound at a time.
            if (connection != null) {
                connection.unbind();
            }
            information = new PowaScannerInfo();
            information.bluetoothName = btDevice.getName();
            BluetoothSocket socket = btDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
            connection = new PowaBluetoothSocketConn(context, socket, events);
            connection.bind();
        } catch (Exception e) {
            // On any failure the partial connection is unbound, the message is logged and ERROR is
            // reported.
            clear();
            if (connection != null) {
                connection.unbind();
            }
            PowaLog.getInstance().log(TAG, e.getMessage());
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
        }
    }

    /**
     * Socket callbacks drive the state machine: onBound starts loading, onUnbound and onError
     * clear state, and onReceive routes bytes by the selected device's connection state.
     */
    private PowaDriverConn.ConnectionEvents events = new PowaDriverConn.ConnectionEvents() {
        @Override
        public void onBound() {
            setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTING);

            // First wake up msg.
            S10WakeUpMsg wakeupMsg = new S10WakeUpMsg(connection);
            wakeupMsg.send();

            // Wait before sending the loading messages.
            try {
                // This sleep blocks the thread delivering onBound for one second before the first
                // loading request goes out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Loading information messages.
            setupLoadingMessages();
            sendNextLoadingMessage();
        }

        @Override
        public void onUnbound() {
            clear();
        }

        @Override
        public void onError(PowaDriverConn.Error e) {
            clear();
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
        }

        @Override
        public void onReceive(byte[] data) {
            boolean isUncompleted;

            // Bytes are ignored until a scanner is selected; in DISCONNECTED state neither branch
            // matches, so they are dropped as well.
            if (selectedDevice == null) {
                return;
            }
            if (selectedDevice.getConnectionState().equals(PowaEnums.ConnectionState.CONNECTED)) {
                // <editor-fold defaultstate="collapsed" desc="Once is connected">
                currentData = data;

                // Let's get the header.
                PowaMsgHeader header = new PowaMsgHeader(currentData);
                // Each chunk is handled on its own: a header length under 5, or fewer bytes than
                // the header announces, discards it.
                if (header.getLength() < 5) {
                    currentData = new byte[0];
                    return;
                }
                isUncompleted = (currentData.length < header.getLength());
                if (isUncompleted) {
                    currentData = new byte[0];
                    PowaLog.getInstance().log(TAG, "Uncompleted data.");
                    return;
                }

                // Extra bytes past the announced length are cut off; a 12-byte chunk whose header
                // says 10 keeps its first 10 bytes.
                if (currentData.length > header.getLength()) {
                    currentData = Arrays.copyOf(currentData, header.getLength());
                }

                // Only packets whose header marks them as barcode-scanner data pass; others are
                // logged and dropped.
                if (!header.getDeviceType().equals(PowaMsgHeader.DeviceType.SCANNER_BARCODE)) {
                    PowaLog.getInstance().log(TAG, "Wrong package.");
                    currentData = new byte[0];
                    return;
                }

                // Only data.
                byte[] newData = PowaMsg.getOnlyData(currentData);

                // Validation.
                boolean isValid = false;
                // A payload of 6 or more bytes is a checksummed frame when byte 0, read unsigned
                // (0xFA counts as 250), gives a size n and bytes n and n+1 hold a high-then-low
                // checksum equal to ByteUtils.checksum of the first n bytes; for n = 7 the payload
                // needs at least 9 bytes, with the checksum at indexes 7 and 8.
                if (newData.length >= 6) {
                    int intSize = (newData[0] >= 0 ? newData[0] : 256 + newData[0]);
                    if (newData.length >= intSize + 2) {
                        int v1 = newData[intSize];
                        int v2 = (newData[intSize + 1] & 0xff);
                        int checksum = (v1 << 8) | v2;
                        int ck = ByteUtils.checksum(Arrays.copyOfRange(newData, 0, intSize));
                        isValid = (checksum == ck);
                    }
                }
                // A payload that validates as such a frame is consumed here and never reaches the
                // read callbacks.
                if (isValid) {
                    if (newData[1] == (byte) 0xC6 && newData[1] == (byte) 0xC6) {
                        if (newData[4] == (byte) 0xFF) {
                            byte newDataType = newData[5];
                        }
                    }
                    return;
                }

                // Callback.
                PowaPOSCallbackIntMgr.getInstance().onScannerRead(newData); // Bytes.
                String barcode = new String(newData, StandardCharsets.UTF_8);
                PowaPOSCallbackIntMgr.getInstance().onScannerRead(barcode); // String.
                currentData = new byte[0]; // Cleaning current data.
                // </editor-fold>
            } else if (selectedDevice.getConnectionState().equals(PowaEnums.ConnectionState.CONNECTING)) {
                // <editor-fold defaultstate="collapsed" desc="While is connecting">
                loadingCurrentMessage.onReceive(data);
                // </editor-fold>
            }
        }
    };

    /**
     * Fixed order of eleven requests. Each names the PowaScannerInfo field its answer fills and
     * the request byte to send; string requests also carry the separator for conversion. Resetting
     * the index here restarts the sequence on every bind.
     */
    protected void setupLoadingMessages() {
        loadingCurrentMessagePosition = 0;
        loadingMessages = new ArrayList<>();
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "firmwareVersion", (byte) 0x00, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "hardwareVersion", (byte) 0x01, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "friendlyName", (byte) 0x14, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "serialNumber", (byte) 0x11, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "modelNumber", (byte) 0x12, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "manufacturingDate", (byte) 0x13, ""));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "fullChargeThreshold", (byte) 0x15));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "lowBatteryThreshold", (byte) 0x16));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "cutOffThreshold", (byte) 0x17));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "autoSleepTime", (byte) 0x18));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "macAddress", (byte) 0x19, ""));
    }

    /**
     * Shared by every loading request: stores the converted answer under the request's information
     * key, then sends the next request, which is what advances the sequence.
     */
    private PowaReqMsg.Receiver receiver = new PowaReqMsg.Receiver() {
        @Override
        public void onReceive(PowaReqMsg fromMeg, byte[] rawResponse, Object convertedResponse) {
            S10RequestLoadingMsg msg = ((S10RequestLoadingMsg) fromMeg);
            information.setField(msg.getInformationKey(), convertedResponse);
            sendNextLoadingMessage();
        }
    };

    private void setDeviceConnectionState(PowaEnums.ConnectionState state) {
        if (selectedDevice != null) {
            // Reports only real changes: createConnection and onBound both set CONNECTING, but the
            // callback fires once; with no selected device nothing happens.
            boolean shouldBeReported = !state.equals(selectedDevice.getConnectionState());
            selectedDevice.setConnectionState(state);
            if (shouldBeReported) {
                PowaPOSCallbackIntMgr.getInstance().onScannerConnectionStateChanged(state);
            }
        }
    }

    // </editor-fold>

}
