/*
 * Connects a USB device to plain Java input and output streams. The caller writes bytes into an
 * in-memory output buffer through getOutputStream, then serveData finds the device named by the
 * "vendorId/productId" path given at construction and asks the USB manager for permission. When a
 * granted permission broadcast arrives, the receiver starts a ClientThread on a new thread. That
 * thread either opens the device through the usb-serial prober with the configured line settings
 * or, when no serial driver matches, picks an interface and endpoints itself and opens a raw
 * connection. In both cases the pending output buffer is handed over in one asynchronous write and
 * cleared, received bytes are appended to a shared input buffer drained by getInputStream, and
 * results reach the caller through OnUsbListener.
 */
package com.zenvatix.compliant.devicekit;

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
import android.os.Build;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.HexDump;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class usbDeviceR2 {
	/**
	 * The PendingIntent passed to requestPermission and the IntentFilter of mUsbReceiver are both
	 * built from this action, so the permission reply reaches that receiver only while the two
	 * match.
	 */
	private final static String ACTION_USB_PERMISSION = "com.zenvatix.siodroid.USB_PERMISSION";
	private static final String TAG = usbDeviceR2.class.getSimpleName();
	/**
	 * Static and shared by every instance: RefreshDeviceList and serveData assign it, and
	 * ClientThread.run reads it to open the device, so one of those two must run before a thread
	 * starts.
	 */
	private static UsbManager mUsbManager;
	/**
	 * Holds the list most recently returned by init.
	 */
	private static List<DeviceEntry> mEntries = new ArrayList<DeviceEntry>();	
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Thread mThread = null;
	/**
	 * Set by mUsbReceiver when permission is granted; close() uses it to call Terminate on the
	 * running thread object.
	 */
	private ClientThread CTHREAD = null;	
	/**
	 * serveData fills these from the pEnum settings, but the values are not passed on;
	 * ClientThread works out its own copies from the same enums.
	 */
	int USB_VALUE_DATABIT, USB_VALUE_PARITY, USB_VALUE_STOPBIT;

	/**
	 * Receives the callbacks forwarded from ClientThread. Error code -1 comes from IO failures in
	 * the thread, and -2 from serveData when no device matches.
	 */
	public interface OnUsbListener {	
	    public void onError(int code, String message);	    
	    public void onClosed();
	    public void onDataSent();	    
	}
	
	/**
	 * Read when a callback fires, not when the thread is created, so setting it later still
	 * reaches callbacks that fire afterwards.
	 */
	public OnUsbListener onUsbListener;
	
	public void setOnUsbListener(OnUsbListener listener){
		this.onUsbListener = listener;
	}

	/**
	 * Static nested Runnable that performs one session: it opens the device, writes the buffered
	 * output once and collects incoming bytes. Because it is static, it reaches the outer
	 * instance's buffers through outerClass.
	 */
	public static class ClientThread implements Runnable {
		/**
		 * The outer mUsbReceiver adapts these callbacks one to one onto OnUsbListener.
		 */
		public interface OnUsbClientThreadListener {	
		    public void onError(int code, String message);	    
		    public void onClosed();
		    public void onDataSent();	    
		}	

        private boolean isTerminating = false;
		private final ExecutorService mExecutorInsideRunnable = Executors.newSingleThreadExecutor();

		/**
		 * Copies of the line settings taken in the constructor. The baud rate is used directly on
		 * the serial path and through a lookup table on the raw path.
		 */
		int VALUE_BAUDRATE;
		pEnum.SerialPortBitsEnum VALUE_DATABIT;
		pEnum.SerialPortParityEnum VALUE_PARITY;
		pEnum.SerialPortStopBitsEnum VALUE_STOPBIT;
		
		/**
		 * Library codes derived from the pEnum values in the constructor; only the serial-driver
		 * path in run uses them.
		 */
		int USB_VALUE_DATABIT, USB_VALUE_PARITY, USB_VALUE_STOPBIT;

        public void Terminate(){
            this.isTerminating = true;
        }

        usbDeviceR2 outerClass;
        UsbDevice device;

        public OnUsbClientThreadListener onUsbClientThreadListener;

        /**
         * Serial when the usb-serial prober recognises the device, Other when run falls back to
         * raw endpoints.
         */
        enum enumDeviceKind {Serial, Other};

        private enumDeviceKind mDeviceKind;

        /**
         * Translates the pEnum settings into usb-serial constants. sb_0 and sb_1 both give
         * STOPBITS_1, and any value not listed falls back to 8 data bits, no parity and one stop
         * bit. For example, b_7, prt_Even and sb_15 give 7, PARITY_EVEN and STOPBITS_1_5. The enum
         * arguments must not be null, because switching on a null enum throws
         * NullPointerException.
         */
        public ClientThread(UsbDevice usbDevice, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, usbDeviceR2 outerInstance, OnUsbClientThreadListener onUsbClientThreadListener)
        {
            this.device = usbDevice;
            this.outerClass = outerInstance; //This reference is necessary because this class is static
            this.onUsbClientThreadListener = onUsbClientThreadListener;

            VALUE_BAUDRATE = baudrate;
            VALUE_DATABIT = databit;
            VALUE_PARITY = parity;
            VALUE_STOPBIT = stopbits;
            
            switch (VALUE_DATABIT) {
            	case b_7: USB_VALUE_DATABIT = 7; break;
            	case b_8: USB_VALUE_DATABIT = 8; break;
            	default: USB_VALUE_DATABIT = 8; break;
            }
            
            switch (VALUE_PARITY) {
            case prt_None: USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; break;
            case prt_Odd: USB_VALUE_PARITY = UsbSerialPort.PARITY_ODD; break;
            case prt_Even: USB_VALUE_PARITY = UsbSerialPort.PARITY_EVEN; break;
            
            default: USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; break;
            }
            
            switch (VALUE_STOPBIT) {
            case sb_0: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; break;
            case sb_1: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; break;
            case sb_15: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1_5; break;
            case sb_2: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_2; break;
            
            default: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; break;
            }
          
        }


        /**
         * Returns the driver that owns the device's first port, or null when the default prober
         * recognises no driver for the device.
         */
        public UsbSerialDriver getSerialDriver(UsbDevice usbDevice)
        {
            List<UsbSerialPort> ports = null;
            UsbSerialDriver rDriver = null;
            // The prober runs once for the null test and a second time to fetch the port list.
            if(UsbSerialProber.getDefaultProber().probeDevice(usbDevice) != null)
             ports = UsbSerialProber.getDefaultProber().probeDevice(usbDevice).getPorts();
            if (ports != null)
                rDriver = ports.get(0).getDriver();
            return rDriver;
        }

        /**
         * Scans interfaces in index order and returns the first whose class is CDC data, HID,
         * printer or vendor-specific, or null if there is none. For example, a device with a CDC
         * control interface at index 0 and a CDC data interface at index 1 yields index 1.
         */
        public UsbInterface getDeviceInterface(UsbDevice usbDevice)
        {
            UsbInterface ui = null;
            int coun;
            for (coun = 0; coun < usbDevice.getInterfaceCount(); coun++)
            {
                switch(usbDevice.getInterface(coun).getInterfaceClass())
                {
                    case UsbConstants.USB_CLASS_CDC_DATA:
                        ui = usbDevice.getInterface(coun);
                        break;
                    case UsbConstants.USB_CLASS_HID:
                        ui = usbDevice.getInterface(coun);
                        break;
                    case UsbConstants.USB_CLASS_PRINTER:
                        ui = usbDevice.getInterface(coun);
                        break;
                    case UsbConstants.USB_CLASS_VENDOR_SPEC:
                        ui = usbDevice.getInterface(coun);
                        break;
                }
                // Leaving at the first match means a lower-indexed interface wins over any later
                // one that also qualifies.
                if (ui != null)
                    break;
            }
            return ui;
        }

        /**
         * Picks the endpoint used for writing. On a HID interface any interrupt endpoint qualifies
         * whatever its direction; on the other classes only a bulk OUT endpoint does. The loop
         * does not break, so the last match wins: bulk OUT endpoints at indices 1 and 3 yield
         * index 3. Returns null when nothing matches.
         */
        public UsbEndpoint getEndPointToSendData(UsbInterface usbInterface, UsbDevice usbDevice)
        {
            int coun;
            UsbEndpoint rEndPoint = null;
            UsbInterface ui = usbInterface;

            // Repeats getDeviceInterface's search when no interface is given. In run the interface
            // comes from getDeviceInterface with the same criteria, so there this fallback finds
            // nothing new.
            if(usbInterface == null)
            {
                for (coun = 0; coun < usbDevice.getInterfaceCount(); coun++)
                {
                    switch(usbDevice.getInterface(coun).getInterfaceClass())
                    {
                        case UsbConstants.USB_CLASS_CDC_DATA:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_HID:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_PRINTER:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_VENDOR_SPEC:
                            ui = usbDevice.getInterface(coun);
                            break;
                    }
                    if (ui != null)
                        break;
                }
            }

            if (ui != null)
            {
                for (coun = 0; coun < ui.getEndpointCount(); coun++)
                {
                    // The interface class stays the same for the whole loop; the switch only
                    // chooses which rule applies to each endpoint.
                    switch(ui.getInterfaceClass())
                    {
                        case UsbConstants.USB_CLASS_HID:
                            if(ui.getEndpoint(coun).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                                rEndPoint = ui.getEndpoint(coun);
                            break;
                        default:
                            if(ui.getEndpoint(coun).getDirection() == UsbConstants.USB_DIR_OUT && ui.getEndpoint(coun).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                                rEndPoint = ui.getEndpoint(coun);
                            break;
                    }
                }
            }

            return rEndPoint;
        }

        /**
         * Picks the endpoint used for reading. Only a bulk IN endpoint qualifies, for every
         * interface class including HID, so an interface with only interrupt endpoints yields null
         * here. As with sending, the last match wins.
         */
        public UsbEndpoint getEndPointToReceiveData(UsbInterface usbInterface, UsbDevice usbDevice)
        {
            int coun;
            UsbEndpoint rEndPoint = null;
            UsbInterface ui = usbInterface;

            if(usbInterface == null)
            {
                for (coun = 0; coun < usbDevice.getInterfaceCount(); coun++)
                {
                    switch(usbDevice.getInterface(coun).getInterfaceClass())
                    {
                        case UsbConstants.USB_CLASS_CDC_DATA:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_HID:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_PRINTER:
                            ui = usbDevice.getInterface(coun);
                            break;
                        case UsbConstants.USB_CLASS_VENDOR_SPEC:
                            ui = usbDevice.getInterface(coun);
                            break;
                    }
                    if (ui != null)
                        break;
                }
            }

            if (ui != null)
            {
                for (coun = 0; coun < ui.getEndpointCount(); coun++)
                {
                    if(ui.getEndpoint(coun).getDirection() == UsbConstants.USB_DIR_IN && ui.getEndpoint(coun).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                        rEndPoint = ui.getEndpoint(coun);
                }
            }

            return rEndPoint;
        }

        /**
         * Chooses between the usb-serial path and the raw-endpoint path, depending on whether a
         * serial driver matches the device.
         */
        @Override
        public void run() {				
            UsbSerialDriver usbSerialDriver = this.getSerialDriver(device);
            if(usbSerialDriver == null) {
                mDeviceKind = enumDeviceKind.Other;
                UsbInterface usbInterface = this.getDeviceInterface(device);
                UsbEndpoint UsbEpPTS = this.getEndPointToSendData(usbInterface, device);
                UsbEndpoint UsbEpPFR = this.getEndPointToReceiveData(usbInterface, device);
                // Goes on when at least one direction was found, so the IO manager may receive a
                // null send or receive endpoint.
                if (UsbEpPTS != null || UsbEpPFR != null){
                    // openDevice returns null when the device cannot be opened; run then ends
                    // without calling any listener.
                    UsbDeviceConnection usbDeviceConnection = mUsbManager.openDevice(device);
                    if (usbDeviceConnection != null){
                        int baudRate = 0;
                        // Maps the configured rate to the value word of the first vendor control
                        // transfer. A rate not listed leaves the value at 0.
                        switch (VALUE_BAUDRATE){
                        	case 300 : baudRate = 10000; break;
                        	case 600 : baudRate = 5000; break;
                        	case 1200 : baudRate = 2500; break;
                        	case 2400 : baudRate = 1250; break;
                        	case 4800 : baudRate = 625; break;
                        	case 9600 : baudRate = 16696; break;
                        	case 14400 : baudRate = 32976; break;
                        	case 19200 : baudRate = 32924; break;
                        	case 38400 : baudRate = 49230; break;
                        	case 57600 : baudRate = 52; break;
                        	case 115200 : baudRate = 26; break;
                        }
                        
                      // Request type 0x40 is a host-to-device vendor request aimed at the device.
                      // Both transfers carry no data stage and time out after 500 ms.
                      usbDeviceConnection.controlTransfer(0x40, 0x03, baudRate, 0, null, 0, 500);
                      usbDeviceConnection.controlTransfer(0x40, 0x02, 0x0200, 0, null, 0, 500);
                        
                        
                        // Passing true for force detaches any kernel driver bound to the interface
                        // before the IO manager uses it.
                        usbDeviceConnection.claimInterface(usbInterface,true);
                        usbDeviceR2OtherIOManager myUsbDeviceR2OtherIOManager= new usbDeviceR2OtherIOManager(UsbEpPTS,UsbEpPFR,usbInterface,usbDeviceConnection,new usbDeviceR2OtherIOManager.Listener() {							
							@Override
							public void onRunError(Exception e) {								
							}
							
							@Override
							public void onNewData(byte[] data) {
								// Locks the same list that the InputStream's read and available
								// lock, so a reader sees either none or all of this packet's
								// bytes, in arrival order.
								synchronized (outerClass.inputBuffer) {
									for(byte byteValue: data) {
										Log.v("SIOM","Listener ... readed value ... "  + String.format("%02X ", byteValue));
										outerClass.inputBuffer.add(byteValue);                	            
									}	
								}								
							}
							
							@Override
							public void onStopped(UsbInterface usbInterface, UsbDeviceConnection usbDeviceConnection) {
								Log.v("SIOM","onStopped() called");
								if (usbDeviceConnection != null) {
									Log.v("SIOM","onStopped() releasing interface");
									if (usbDeviceConnection.releaseInterface(usbInterface))
										Log.v("SIOM","interface released successfull.");
									else
										Log.v("SIOM","interface released with errors.");
									usbDeviceConnection.close();
								} 
								if (onUsbClientThreadListener != null) {
									Log.d("R2","Before onUsbClientThreadListener.onClosed()");	
									onUsbClientThreadListener.onClosed();
                                }
							}
							
							@Override
							public void onDataSent(usbDeviceR2OtherIOManager instance) {
								if (onUsbClientThreadListener != null) {
									Log.d("R2","Before onUsbClientThreadListener.onDataSent()");	
                                    onUsbClientThreadListener.onDataSent();
                                }
								Log.v(TAG,"SIOM.stop() is about to be called ...");
                                instance.stop();
							}
						});

                        try{
                            // The snapshot and the reset happen under the buffer's lock, so a
                            // concurrent write through oST either lands wholly before the snapshot
                            // or stays in the buffer for a later session. For example, with 5
                            // bytes buffered, writeAsync receives those 5 bytes and the buffer
                            // goes back to 0.
                            synchronized (outerClass.outputBuffer) {
                                myUsbDeviceR2OtherIOManager.writeAsync(outerClass.outputBuffer.toByteArray() );
                                outerClass.outputBuffer.reset();
                            }
                            // If queuing the write or step throws IOException, the connection is
                            // closed, then onError(-1, message) and onClosed are reported in that
                            // order.
                            myUsbDeviceR2OtherIOManager.step();
                        }catch(IOException ioe) {
                            try {
                                usbDeviceConnection.close();
                            } catch(Exception e) {
                            }
                            if (onUsbClientThreadListener != null) {
								Log.d("R2","Before onUsbClientThreadListener.onError()");
                                onUsbClientThreadListener.onError(-1, ioe.getMessage());
                            }
                            if (onUsbClientThreadListener != null) {
								Log.d("R2","Before onUsbClientThreadListener.onClosed()");
                                onUsbClientThreadListener.onClosed();
                            }
                            ioe.printStackTrace();
                        }
                    }
                }
            }else{
                // Serial path: opens and configures the first port through the usb-serial driver.
                mDeviceKind = enumDeviceKind.Serial;
                UsbDeviceConnection usbDeviceConnection = null;
                try {
                	// The first port's driver is the driver that matched this device, so this
                	// opens the same UsbDevice.
                	usbDeviceConnection = mUsbManager.openDevice(usbSerialDriver.getPorts().get(0).getDriver().getDevice());
                	usbSerialDriver.getPorts().get(0).open(usbDeviceConnection);
					// Takes the baud rate as given, together with the data-bit, stop-bit and
					// parity codes from the constructor; the argument order follows setParameters.
					usbSerialDriver.getPorts().get(0).setParameters(VALUE_BAUDRATE,USB_VALUE_DATABIT,USB_VALUE_STOPBIT,USB_VALUE_PARITY);

                    usbDeviceR2SerialIOManager SIOM = new usbDeviceR2SerialIOManager(usbSerialDriver.getPorts().get(0),new usbDeviceR2SerialIOManager.Listener() {
						@Override
						public void onRunError(Exception e) {
						}
						
						@Override
						public void onNewData(byte[] data) {
							// Shares the input buffer and its lock with the raw path and with the
							// InputStream.
							synchronized (outerClass.inputBuffer) {
								for(byte byteValue: data) {
									outerClass.inputBuffer.add(byteValue);                	            
								}
							}
							
						}
						
						@Override
						public void onStopped(UsbSerialPort port) {
							try {
								port.close();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (onUsbClientThreadListener != null) {
                                    onUsbClientThreadListener.onClosed();
                                }
							}
							
						}
						
						@Override
						public void onDataSent(usbDeviceR2SerialIOManager instance) {
                            Log.v(TAG,"SIOM.stop() is about to be called ...");
                            instance.stop();
							if (onUsbClientThreadListener != null) {
                                onUsbClientThreadListener.onDataSent();
                            }
						}
					});

                    try {
                        // Same snapshot-and-clear of the output buffer as on the raw path.
                        synchronized (outerClass.outputBuffer) {
                            SIOM.writeAsync(outerClass.outputBuffer.toByteArray());
                            outerClass.outputBuffer.reset();
                        }
                        SIOM.step();
                    } catch(IOException ioe) {
                        try {
                            usbSerialDriver.getPorts().get(0).close();
                        } catch(IOException ioe_int) {
                            ioe_int.printStackTrace();
                        }
                        if (onUsbClientThreadListener != null) {
                            onUsbClientThreadListener.onError(-1, ioe.getMessage());
                        }
                        if (onUsbClientThreadListener != null) {
                            onUsbClientThreadListener.onClosed();
                        }
                        ioe.printStackTrace();
                    }
				} catch (IOException e) {
					if (usbDeviceConnection != null) {
						usbDeviceConnection.close();
					}
					if (onUsbClientThreadListener != null) {
						onUsbClientThreadListener.onError(-1, e.getMessage());
					}
					if (onUsbClientThreadListener != null) {
						onUsbClientThreadListener.onClosed();
					}
					e.printStackTrace();
				}                                                                                             
            }

        }

        public void closeDevice(){

        }

        public void openDevice(){

        }
    }


	// One of this for each found Usb Device (serial)
	
	public static class DeviceEntry {
	        public UsbDevice device;
	        public UsbSerialDriver driver;
	        public String deviceName;
	        public String name;

	        /**
	         * deviceName comes from getDeviceName, which returns null for every device, so entries
	         * built here carry a null deviceName.
	         */
	        DeviceEntry(UsbDevice device, UsbSerialDriver driver, String name) {
	            this.device = device;
	            this.driver = driver;
	            this.name = name;
				this.deviceName = getDeviceName(device);
	        }
	    
		/**
		 * Builds an entry from names alone, with no device or driver.
		 */
		public DeviceEntry(String deviceName, String name) {
			this.device = null;
			this.driver = null;
			this.deviceName = deviceName;
			this.name = name;
		}
    }
	
	/**
	 * The path of the File given to the constructor; serveData reads it as decimal
	 * "vendorId/productId".
	 */
	String deviceID; 
	int VALUE_BAUDRATE;
	pEnum.SerialPortBitsEnum VALUE_DATABIT;
	pEnum.SerialPortParityEnum VALUE_PARITY;
	pEnum.SerialPortStopBitsEnum VALUE_STOPBIT;
	
  /**
   * Boxes each byte into a Byte array of the same length and order.
   */
  private static Byte[] toObjects(byte[] bytes) {
      Byte[] Bytes = new Byte[bytes.length];
      int i = 0;
      for (byte b : bytes)
          Bytes[i++] = b; 
      return Bytes;
    }
	
	/**
	 * Only stores the settings; no device is looked up or opened until serveData. For example, a
	 * File built from "1027/24577" gives deviceID "1027/24577".
	 */
	@SuppressLint("NewApi")
	public usbDeviceR2(File driverObject, int baudRate, pEnum.SerialPortBitsEnum dataBits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
			deviceID = driverObject.getPath();			
			VALUE_BAUDRATE = baudRate;
			VALUE_DATABIT = dataBits;
			VALUE_PARITY = parity;
			VALUE_STOPBIT = stopbits;			
				}
	
	/**
	 * Returns an empty list when the given context is null or the SDK is below HONEYCOMB_MR1.
	 * Otherwise it lists attached devices, reading psCommon.context rather than the argument, and
	 * stores the result in mEntries.
	 */
	public static List<DeviceEntry> init(Context context) {
		if (context == null) {
        mEntries = new ArrayList<DeviceEntry>();
       } else
       		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
       			mEntries = RefreshDeviceList();

       		} else {
      	 	 mEntries = new ArrayList<DeviceEntry>();
       		}
       return mEntries;
	}
	
	/**
	 * Builds one entry per attached device and also sets the shared mUsbManager. On LOLLIPOP and
	 * later the label uses the reported manufacturer and product strings, which String.format
	 * prints as "null" when absent. On earlier versions it uses the vendor and product ids as hex
	 * strings.
	 */
	private static List<DeviceEntry> RefreshDeviceList() {        
      
        mUsbManager = (UsbManager) psCommon.context.getSystemService(Context.USB_SERVICE);
        List<DeviceEntry> result = new ArrayList<DeviceEntry>();

        for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
        	String manufacturerName;
        	String productName;
        	String vendorAndDeviceNames = null;
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        			manufacturerName = device.getManufacturerName();
        			productName = device.getProductName();
					vendorAndDeviceNames = String.format("Vendor %s Product %s", manufacturerName, productName);
        		} else {
        			vendorAndDeviceNames = String.format("Vendor %s Product %s",
                            HexDump.toHexString((short) device.getVendorId()),
                            HexDump.toHexString((short) device.getProductId()));
        		}
        	

            final UsbSerialDriver serialDriver = UsbSerialProber.getDefaultProber().probeDevice(device);
            
            // The prober's result is stored as is, so an entry for a device with no matching
            // serial driver carries a null driver.
            if (serialDriver == null) {
                result.add(new DeviceEntry(device, null, vendorAndDeviceNames));
            } else {
                result.add(new DeviceEntry(device, serialDriver, vendorAndDeviceNames));
            }            
        }
                
		return result;
    }
		
	/**
	 * Only starts the session: it sets up permission handling and returns, and the IO runs later
	 * on a ClientThread. Bytes must already be in the output stream, because the thread takes its
	 * snapshot when it starts.
	 */
	public void serveData() throws SecurityException, IOException {
		
        switch (VALUE_DATABIT) {
        case b_7: USB_VALUE_DATABIT = 7; break;
        case b_8: USB_VALUE_DATABIT = 8; break;
        
        default: USB_VALUE_DATABIT = 8;
        }
        
        switch (VALUE_PARITY) {
        case prt_Even: USB_VALUE_PARITY = UsbSerialPort.PARITY_EVEN; break;
        case prt_Odd: USB_VALUE_PARITY = UsbSerialPort.PARITY_ODD; break;
        case prt_None: USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; break;
        
        default: USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE;
        }
        
        switch (VALUE_STOPBIT) {
        case sb_0: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; break;
        case sb_1: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; break;
        case sb_15: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1_5; break;
        case sb_2: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_2; break;
        
        default: USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1;
        }		
		
		 // With no context set, the method returns without calling any listener.
		 if (psCommon.context == null) {
		 } else
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {	
			final PendingIntent mPermissionIntent = PendingIntent.getBroadcast(psCommon.context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
						
	        // Registered on the application context. The receiver unregisters itself after it
	        // handles a permission broadcast.
	        psCommon.context.getApplicationContext().registerReceiver(mUsbReceiver, filter);
	        mUsbManager = (UsbManager) psCommon.context.getSystemService(Context.USB_SERVICE);
	        
	        HashMap<String, UsbDevice> pdl = mUsbManager.getDeviceList();

	        // deviceID is expected as "vendorId/productId"
	        String[] ds = deviceID.split("/");
	        // A path with exactly two parts is read as decimal ids, so "1027/24577" matches vendor
	        // 1027 and product 24577. A part that is not a number makes parseInt throw
	        // NumberFormatException to the caller.
	        if (ds.length == 2) {

	        	int vID = Integer.parseInt(ds[0]);
	        	int pID = Integer.parseInt(ds[1]);

		        for (final UsbDevice v : pdl.values()) {
		        	// Only the first matching device is used. The method returns right after
		        	// requesting permission, and the answer arrives in mUsbReceiver.
		        	if (((v.getVendorId() == vID) && (v.getProductId() == pID))) {	        	        		   
		        		mUsbManager.requestPermission(v, mPermissionIntent);
		        		return;
		        		
		        	}
		        }

		        if (onUsbListener != null) {
		            onUsbListener.onError(-2, "DEVICE NOT FOUND");	
                }
                return;
	        }
	        else {
	        	// A path that does not split into two parts discards any pending output, then
	        	// reports error -2.
	        	outputBuffer.reset();             	
           }
		        	    
		        	if (onUsbListener != null) {
        	           	onUsbListener.onError(-2, "DEVICE NOT FOUND");	
                    }  
		        }
	}
		
	/**
	 * Handles the permission reply requested in serveData and starts the IO thread when access was
	 * granted.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent) {
	    if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
	        synchronized (this) {
	        	
	            UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	            
	            // A missing permission extra counts as denied.
	            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                if(device != null) {	                	
	            		// Builds the thread with this instance's stored settings and forwards each
	            		// of its callbacks to the current onUsbListener.
	            		CTHREAD = new ClientThread(device,VALUE_BAUDRATE,VALUE_DATABIT,VALUE_PARITY,VALUE_STOPBIT, usbDeviceR2.this, new ClientThread.OnUsbClientThreadListener() {
							
							@Override
							public void onError(int code, String message) {
								if (onUsbListener != null) {
									onUsbListener.onError(code, message);	
                                }								
							}
							
							@Override
							public void onDataSent() {
								if (onUsbListener != null) {
									onUsbListener.onDataSent();	
                                }	
							}
							
							@Override
							public void onClosed() {
								if (onUsbListener != null) {
									onUsbListener.onClosed();	
                                }	
								
							}
						});

						// If close() ran before permission arrived, the new thread object is
						// marked as terminating before it starts.
						if (isTerminating) {
							Log.v(TAG, "BroadcastReveicer->onReceive CTHREAD created and isTerminating == true");
							CTHREAD.Terminate();
						} else
							Log.v(TAG, "BroadcastReveicer->onReceive CTHREAD created and isTerminating == false");
	            		
	            		// run executes on this new thread, so the broadcast callback returns at
	            		// once.
	            		mThread = new Thread(CTHREAD);
	            		mThread.start();

                        //We start a new Thread for 'serving/sending data' and we can proceed with the application flow
	                		              		                	
	            } else {
	            	Log.d(TAG, "device is null");
               }
	            } else {
	            	Log.d(TAG, "permission denied for device " + device);
	             }	                
	        }
	        // Unregisters after any permission broadcast, granted or denied, so each serveData
	        // call registers the receiver afresh.
	        psCommon.context.getApplicationContext().unregisterReceiver(mUsbReceiver);
	    }
		}
	};
		
	/**
	 * Filled through oST and emptied by ClientThread.run; every access locks the buffer itself.
	 */
	private ByteArrayOutputStream outputBuffer  = new ByteArrayOutputStream();
	/**
	 * First-in, first-out byte queue: the IO manager listeners append to the end and iST removes
	 * from the front.
	 */
	private ArrayList<Byte> inputBuffer = new ArrayList<Byte>();		
	/**
	 * Does not block: read returns -1 as soon as the queue is empty, which stream readers take as
	 * end of stream even though more bytes may arrive later.
	 */
	private InputStream iST = new InputStream() {
		
		@Override
		public int read() throws IOException {
			synchronized (inputBuffer) {
				if (inputBuffer.size()>=1) {
	                	byte retArray = inputBuffer.get(0);
	                	inputBuffer.remove(0);
	                	
	                	// Masking with 0xFF turns a stored -1 byte into 255, so data bytes stay in
	                	// 0 to 255 and never clash with the -1 empty result.
	                	return retArray & 0xFF;
	                	
	                } else {
	                	return -1;
	                }			
			}
		}
		
		@Override
		public int available() {
			// Reports how many received bytes are queued and not yet read.
			synchronized (inputBuffer) {
	             return inputBuffer.size();
			}
		};		
	};

	/**
	 * Keeps the low 8 bits of each written int; for example, 0x1FF is stored as 0xFF. Nothing
	 * reaches the device until serveData starts a session.
	 */
	private OutputStream oST = new OutputStream() {
		
		@Override
		public void write(int oneByte) throws IOException {
			synchronized (outputBuffer) {
				outputBuffer.write( (byte) oneByte);	
			}		
		}
	};
	
	@SuppressLint("NewApi")
	public InputStream getInputStream() {
		
		// Every call returns the same stream, backed by this instance's input queue.
		return iST;
	}
	
	public OutputStream getOutputStream() {
		return oST;
	}
	
	/**
	 * Set by close() and read by mUsbReceiver, so a thread created after close() starts out marked
	 * as terminating.
	 */
	private boolean isTerminating = false; 
	
	/**
	 * Only sets termination flags on this instance and on the current thread object, and always
	 * returns true. The connection itself is released through the IO managers' onStopped
	 * callbacks.
	 */
	public boolean close() {        
        this.isTerminating = true;

		if (CTHREAD != null) {
			CTHREAD.Terminate();
			Log.v(TAG, "close() called and CTHREAD is not null");
		} else {
			Log.v(TAG, "close() called and CTHREAD == null");
		}

        return true;
	}
	
	/**
	 * Returns null for any device.
	 */
	public static String getDeviceName(UsbDevice usbDevice) {
		return null;
	}
}
