package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;

/**
 * PowaDriverConn over Android USB host. It matches a device by vendor id, product id, class,
 * subclass and protocol, gets permission, claims interface 0, then runs the reader thread and the
 * sender on one connection.
 */
public class PowaUsbHostSocket extends PowaDriverConn {

    private int Vid;
    private int Pid;
    private int Class;
    private int Subclass;
    private int Protocol;

    private final String TAG = this.getClass().getSimpleName();
    final Context hostingContext;

    boolean broadcastRegistered;
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ACTION_USB_PERMISSION = "com.calbelia.powapos.android.usb.ACTION_USB_PERMISSION";
    UsbManager usbManager;
    UsbDevice currentUsbDevice;
    UsbInterface usbInterface;
    UsbEndpoint usbInEndpoint;
    UsbEndpoint usbOutEndpoint;
    UsbDeviceConnection usbDevConn;
    PowaUsbHostReaderThread powaUsbReaderThread;
    PowaUsbHostSender powaUsbHostSender;
    ConnectionEvents powaUsbInterface;

    /**
     * Written from the broadcast receiver, the handlers and the recovery thread; volatile so each
     * thread sees the others' writes.
     */
    volatile boolean recovering = false;
    volatile boolean plugged = false;

    volatile boolean isConnected;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so packets reach the
     * listener on that thread, not on the reader thread.
     */
    @SuppressLint("HandlerLeak")
    Handler usbReaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ids match PowaUsbHostReaderThread: 4 for a requested close, 2 for a packet, 5
                // for a read error.
                case 4:
                    isConnected = false;
                    break;
                case 2:
                    byte[] responseMessage = (byte[]) msg.obj;

                    powaUsbInterface.onReceive(responseMessage);
                    break;
                case 5:
                    isConnected = false;
                    errorReadingData();
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler usbSenderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PowaLog.getInstance().log(TAG,"Sender Thread Closed: 0");
                    break;
                case 1:
                    PowaLog.getInstance().log(TAG,"Error Sending To Mcu 1");
                    isConnected = false;
                    errorSendingData();
                default:
                    break;
            }
        }
    };


    /**
     * Broadcastreceiver to respond to plug and unplug events
     */
    private final BroadcastReceiver usbIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //USB permission granted by the user
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // On denial the socket stays unbound until the next attach broadcast or bind().
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    //Permission granted -> Start listening for the device
                    PowaLog.getInstance().log(TAG, "Permission granted to attached device.");
                    if (device != null) {
                        deviceAttached(device);
                    }
                } else {
                    PowaLog.getInstance().log(TAG, "User denied permission for attached device " + currentUsbDevice);
                }
                //USB device detached -> stop listening
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Any detach ends recovery, even one for a device other than ours.
                recovering = false;
                plugged = false;
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // Only the device this socket opened causes onUnbound.
                if (device != null && device.equals(currentUsbDevice)) {
                    isConnected = false;
                    deviceDetached();
                } else {
                    PowaLog.getInstance().logError(TAG, "Not our USB device");
                }
                //USB device attached -> request permission/start listening automatically
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Attach events come only through LocalBroadcastManager, because the system filter
                // lists just permission and detach.
                if (!isConnected) {
                    filterPowaDevice();
                }
            }
        }
    };

    /**
     * PowaUsbHostSocket constructor
     *
     * @param context    Context from activity using this instance
     * @param events connection event listener
     * @param usbVid vendor id
     * @param usbPid product id
     * @param usbC device class
     * @param usbSC device subclass
     * @param usbP device protocol
     */
    public PowaUsbHostSocket(Context context, ConnectionEvents events, int usbVid, int usbPid, int usbC, int usbSC, int usbP) throws NullPointerException {
        super(context, events);
        // super runs first, so the null check follows it.
        if (context == null || events == null) throw new NullPointerException();
        this.hostingContext = context;
        this.powaUsbInterface = events;
        broadcastRegistered=false;
        isConnected=false;
        Vid=usbVid;
        Pid=usbPid;
        Class=usbC;
        Subclass=usbSC;
        Protocol=usbP;
    }

    @Override
    public void bind() {
        // bind() on a connected socket does nothing; otherwise it rescans the attached devices
        // every time.
        if (isConnected) {
            PowaLog.getInstance().logError(TAG,"Powa USB Socket already connected. Calling bind on a socket already bond is ignored.");
            return;
        }

        // Registered once; unbind() clears the flag so a later bind() registers again.
        if (!broadcastRegistered) {
            usbManager = (UsbManager) hostingContext.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) return;

            IntentFilter filter = getIntentFilter();
            hostingContext.registerReceiver(usbIntentReceiver, filter);
            IntentFilter localAttachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            LocalBroadcastManager.getInstance(hostingContext).registerReceiver(usbIntentReceiver, localAttachedFilter);
            broadcastRegistered = true;
        }
        filterPowaDevice();
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        return filter;
    }

    /**
     * Filters all attached USB devices for the Powa hardware.
     * If found, permission is requested from the user. In case of no permission, a broadcast intent
     * will be sent as soon as the user grants/denies permission.
     */
    private void filterPowaDevice() {
        // Every device that matches is handled. An exception on one is logged and the loop goes on
        // to the next.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            try {
                // Check vendor id and product, class, sub class and protocol.
                if (device.getVendorId() == Vid && device.getProductId() == Pid && device.getDeviceClass() == Class && device.getDeviceSubclass() == Subclass && device.getDeviceProtocol() == Protocol) {
                    usbInterface = device.getInterface(0);

                    // Class, subclass and protocol 255 all mean vendor-specific in USB.
                    if (usbInterface.getInterfaceClass() == 255 && usbInterface.getInterfaceSubclass() == 255 && usbInterface.getInterfaceProtocol() == 255) {
                        //Check for USB Permission to open the device
                        if (!usbManager.hasPermission(device)) {
                            // The answer arrives as ACTION_USB_PERMISSION in usbIntentReceiver,
                            // which then calls deviceAttached.
                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(hostingContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                            //Request permission from the user, see broadcast receiver for catching it
                            usbManager.requestPermission(device, mPermissionIntent);
                            PowaLog.getInstance().logError(TAG, "Check the permission windows");
                        } else {
                            //Permission already granted by the user to us. No need to deal with the broadcast receiver
                            deviceAttached (device);
                        }
                    }

                } else {
                    PowaLog.getInstance().logError(TAG, "unregconized vendor id, product id, class, subclass, protocol.");
                }
            }catch ( Exception ex ) {
                ex.printStackTrace();
                PowaLog.getInstance().logError(TAG, "Error when parsing coming Android device descriptor. This error is related to some hardware problem in T25. Make sure the power supply on T25 can supply 3.75A and 24V DC. Also make sure the cable you are using is the right for your tablet. Now power off the T25 POS and power it on back, it should work properly, if you see this error message too often then contact powapos support team.");
            }
        }
    }


    /**
     * Saves the attached USB device and starts the connection process.
     * The listener is notified through onBound once the interfaces have been opened.
     *
     * @param device    USB Device (provided by the broadcast intent)
     */
    private void deviceAttached (UsbDevice device) {
        //must be not null
        if (device == null) return;
        currentUsbDevice = device;
        start();
    }



    private void start(){
        //Try opening the connection with the device
        if (!openConnection()) {
            PowaLog.getInstance().logError(TAG,"Problems opening the device interfaces");
            powaUsbInterface.onError(Error.CONNECTION_FAILED);
            return;
        }
        //At this point, the connection with the device is open. It's time to link our endpoints with the actual reading job
        powaUsbReaderThread = new PowaUsbHostReaderThread(usbDevConn,usbInterface,usbInEndpoint,usbReaderHandler,powaUsbInterface,this);
        powaUsbReaderThread.start();
        powaUsbHostSender =  new PowaUsbHostSender(usbDevConn,usbInterface,usbOutEndpoint,usbSenderHandler,this);
        isConnected=true;
        plugged=true;
        recovering=false;
        powaUsbInterface.onBound();

    }


    /**
     * Opens the available connections from the already known device
     *
     * @return  true if the device interfaces were opened successfully, false otherwise
     */
    private boolean openConnection() {
        //Create connection
        usbDevConn = usbManager.openDevice(currentUsbDevice);
        if (usbDevConn==null) {
            //In case of error, return immediately
            return false;
        }

        // If several bulk endpoints exist, the last IN and last OUT found are kept. If none is
        // found, this still returns true.
        usbInterface = currentUsbDevice.getInterface(0);
        //Claim the current interface
        boolean usbInterfaceClaimed = usbDevConn.claimInterface(usbInterface, true);
        if (!usbInterfaceClaimed) {
            //in case of error return immediately
            usbDevConn.close();
            return false;
        }

        for(int i = 0; i<usbInterface.getEndpointCount();i++){
            if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    usbInEndpoint = usbInterface.getEndpoint(i);
                }else {
                    usbOutEndpoint = usbInterface.getEndpoint(i);
                }
            }
        }
        PowaLog.getInstance().log(TAG, "Powa Usb EndPoints Opened Successfully");
        return true;
    }

    @Override
    public void send(byte[] buffer) {
        // The write happens synchronously on the caller's thread.
        if (!isConnected) {
            PowaLog.getInstance().log(TAG, "Powa Device not connected");
            return;
        }
        powaUsbHostSender.sendDirect(buffer);
    }


    @Override
    public void unbind() {
        // Receivers are removed first, so an attach during shutdown cannot reconnect.
        if (broadcastRegistered) {
            recovering = false;
            PowaLog.getInstance().log(TAG, "unregistering receiver");
            hostingContext.unregisterReceiver(usbIntentReceiver);
            LocalBroadcastManager.getInstance(hostingContext).unregisterReceiver(usbIntentReceiver);
            broadcastRegistered=false;
        }
        unbindInternal();
    }

    private void unbindInternal(){
        // No sender means start() never completed, so there is nothing to close.
        if (powaUsbHostSender == null) {
            return;
        }

        closeReaderThread();
        // The reader goes first because its shutdown writes a final command through the sender,
        // which close() would block.
        closeSenderThread();
    }

    private void closeReaderThread() {
        // The reader is told to stop before the final command, so it exits after its current read
        // returns.
        if (powaUsbReaderThread!=null && powaUsbReaderThread.isAlive()) {
            powaUsbReaderThread.close();

            if (powaUsbHostSender!=null) {
                PowaLog.getInstance().logError(TAG, "sending end command to powa mcu");
                powaUsbHostSender.sendDirect(new byte[]{0x07,0x00,0x00,0x00,0x00,0x07,0x00});
            }
        }
    }

    private void closeSenderThread(){
        if (powaUsbHostSender!=null){
            powaUsbHostSender.close();
        }
    }


    @Override
    public boolean isBound() {
        return isConnected;
    }


    /**
     * Called from the reader and sender threads; the field is volatile.
     */
    public void setConnected(boolean connected) {
        isConnected=connected;
    }



    //Triggered when our device is detached; notifies the listener that the socket is unbound.
    private void deviceDetached() {
        powaUsbInterface.onUnbound();
    }

    //Triggered when reading from the USB device fails.
    private void errorReadingData() {
        // The listener hears onUnbound every time; recovery starts only while plugged and not
        // already recovering.
        powaUsbInterface.onUnbound();

        if (!recovering && plugged) {
            recovering = true;
            startRecovery();
        }
    }

    /***
     * Triggered when sending to the USB device fails.
     */
    private void errorSendingData() {
        powaUsbInterface.onUnbound();

        if (!recovering && plugged) {
            recovering = true;
            startRecovery();
        }
    }

    /**
     * Retries bind() every 2.5 seconds while recovering and the device is plugged.
     */
    private void startRecovery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recovering) {
                    try {
                        PowaLog.getInstance().log(TAG, "Calling bind() method from Recovery every 2,5 seconds");
                        Thread.sleep(2500);
                        usbSenderHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recovering && plugged) {
                                    bind();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
