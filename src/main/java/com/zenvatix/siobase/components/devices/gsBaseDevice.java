/*
 * A device object that reaches its peripheral over serial, USB, Bluetooth, network or a platform
 * "internal" device, and picks the path from its connection kind. Setting the name while a kind is
 * set finds the matching model, copies that model's connection kind and caches its named commands.
 * Send and receive calls first create and open the port, then move data through one shared pair of
 * streams, and most of them close again afterwards. Per-transport created/opened flags keep
 * repeated create and open calls from doing the work twice. Writes run on a helper thread that the
 * caller joins with a timeout, and timed reads are polled into a shared 4096-byte buffer.
 * InitAsync and CloseAsync start and stop a background reader for the WAN, SCN and PRX kinds,
 * which frames the incoming text per model and hands it to the registered listener.
 */
package com.zenvatix.siobase.components.devices;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import com.zenvatix.compliant.api.nfcDevice;
import com.zenvatix.compliant.api.prxDevice;
import com.zenvatix.compliant.api.scnDevice;
import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.compliant.api.usbDevice;
import com.zenvatix.compliant.api.wanDevice;
import com.zenvatix.compliant.devicekit.usbDeviceR2;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pSerialPorts;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;
import java.util.Arrays;

public class gsBaseDevice {
	/**
	 * Background reader that InitAsync starts and CloseAsync stops. Each InitAsync that starts a
	 * reader stores the new thread here.
	 */
	private ReadThread mReadThread;
	protected String port;
	protected pEnum.SerialPortSpeedEnum portSpeed;
	protected pEnum.SerialPortParityEnum portParity;
	protected pEnum.SerialPortStopBitsEnum portStopBits;
	protected pEnum.SerialPortBitsEnum portBits;
	protected pEnum.DeviceConnectionKindEnum connectionKind;
	protected int readTimeout;
	protected gsDeviceModel deviceModel;
	protected pEnum.DeviceKindEnum deviceKind;
	protected String deviceName;
	protected pEnum.SerialPortProtocolEnum portProtocol;
	/**
	 * getPortStatus returns this flag for every model except three codes, which always report
	 * true.
	 */
	protected boolean portStatus;
	protected boolean portDrawer;

	/**
	 * Filled by Cache_Commands from the model's command list by command name. A field is null when
	 * the model has no entry of that name, and the matching GetDefault* getter then returns null.
	 */
	protected gsDeviceCommand DEFAULT_SPEED;
	protected gsDeviceCommand DEFAULT_BITS;
	protected gsDeviceCommand DEFAULT_PARITY;
	protected gsDeviceCommand DEFAULT_PORT;
	protected gsDeviceCommand DEFAULT_STOPBITS;
	protected gsDeviceCommand COMMAND_INITIALIZE;

	/**
	 * For each transport, "created" means a handle object exists and "opened" means the shared
	 * streams were taken from it. The Create and Open methods set these flags, and the Close and
	 * Dispose methods clear them.
	 */
	protected Boolean usbPortCreated = false;
	protected Boolean usbPortOpened = false;

	protected Boolean serialPortCreated = false;
	protected Boolean serialPortOpened = false;

	protected Boolean windowsPortCreated = false;
	protected Boolean windowsPortOpened = false;

	/**
	 * Streams of whichever transport opened last: serial, USB or an internal device. The send,
	 * drain and receive paths and ReadThread all use these fields, not the handle's own streams.
	 */
	protected java.io.OutputStream mOutputStream;

	private InputStream mInputStream;

	protected Boolean printCabecera = false;
	protected Boolean printPie = false;
	protected Boolean graphicPrint = false;
	protected int graphicWidth = 0;
	protected Boolean isBluetooth21AndUp = true;

	/**
	 * Object returned by the platform API's create for Internal connections. It is passed back to
	 * that API's open, getInputStream, getOutputStream and close calls.
	 */
	protected Object InternalDevice = null;

	private OnClosedEventListener onClosedEventListener;

	/**
	 * Closing a serial or USB port first asks mustClose, and a false answer keeps the port open.
	 * onClosed is called after a serial or Bluetooth close and after the USB handle reports a
	 * close.
	 */
	public interface OnClosedEventListener {
		void onClosed();
		boolean mustClose();
	}

	/**
	 * Starts at 8 data bits, 9600 bps, no parity, 1 stop bit and no protocol. Kind, name, port and
	 * connection kind stay null until they are set.
	 */
	public gsBaseDevice()
	{
		setPortBits(pEnum.SerialPortBitsEnum.b_8);
		setPortSpeed(pEnum.SerialPortSpeedEnum.bps_9600);
		setPortParity(pEnum.SerialPortParityEnum.prt_None);
		setPortBits(pEnum.SerialPortBitsEnum.b_8);
		setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_1);
		setPortProtocol(pEnum.SerialPortProtocolEnum.None);
	}

	public gsBaseDevice(gsBaseDevice device) {
		// The kind is copied before the name so that setDeviceName can find the model. The later
		// setConnectionKind then replaces the model's connection kind with the source device's
		// value.
		this.setDeviceKind(device.getDeviceKind());
		this.setDeviceName(device.getDeviceName());
		this.setPort(device.getPort());
		this.setPortBits(device.getPortBits());
		this.setPortParity(device.getPortParity());
		this.setPortSpeed(device.getPortSpeed());
		this.setPortStopBits(device.getPortStopBits());
		this.setConnectionKind(device.getConnectionKind());
		this.setPrintCabecera(device.getPrintCabecera());
		this.setGraphicPrint(device.getGraphicPrint());
		this.setGraphicWidth(device.getGraphicWidth());
		this.setPrintPie(device.getPrintPie());
		this.setIsBluetooth21AndUp(device.getIsBluetooth21AndUp());
		this.setPortProtocol(device.getPortProtocol());
		this.setPortDrawer(device.getPortDrawer());
		this.setPortStatus(device.getPortStatus());
	}

	/**
	 * deviceKind is still null at this point, so setDeviceName stores the name without loading a
	 * model. Speed, parity, bits and stop bits stay null.
	 */
	public gsBaseDevice(String deviceName) {
		setDeviceName(deviceName);
	}

	public pEnum.SerialPortProtocolEnum getPortProtocol() {
		return portProtocol;
	}

	public void setPortProtocol(pEnum.SerialPortProtocolEnum portProtocol) {
		this.portProtocol = portProtocol;
	}

	public boolean getPortStatus() {
		// Reads the model's code, so a device model must already be set.
		if (pBasics.isEquals("PRT00026",getDeviceModel().getDeviceCode()) ||
			pBasics.isEquals("PRT00029",getDeviceModel().getDeviceCode()) ||
			pBasics.isEquals("PRT00040",getDeviceModel().getDeviceCode()))
			return true;
		else
			return portStatus;
	}

	public void setPortStatus(boolean portStatus) {
		this.portStatus = portStatus;
	}

	public boolean getPortDrawer() {
		return portDrawer;
	}

	public void setPortDrawer(boolean portDrawer) {
		this.portDrawer = portDrawer;
	}

	//region USB_SERIAL_HANDLES

	protected usbDevice usbPortHandle;

	public Boolean getIsBluetooth21AndUp() {
		return isBluetooth21AndUp;
	}

	public void setIsBluetooth21AndUp(Boolean isBluetooth21AndUp) {
		this.isBluetooth21AndUp = isBluetooth21AndUp;
	}

	public Boolean getPrintCabecera() {
		return printCabecera;
	}

	public void setPrintCabecera(Boolean printCabecera) {
		this.printCabecera = printCabecera;
	}

	public Boolean getPrintPie() {
		return printPie;
	}

	public void setPrintPie(Boolean printPie) {
		this.printPie = printPie;
	}

	public Boolean getGraphicPrint() {
		return graphicPrint;
	}

	public void setGraphicPrint(Boolean graphicPrint) {
		this.graphicPrint = graphicPrint;
	}

	public int getGraphicWidth() {
		return graphicWidth;
	}

	public void setGraphicWidth(int graphicWidth) {
		this.graphicWidth = graphicWidth;
	}

	public usbDevice getUSBPortHandle() {
		return usbPortHandle;
	}

	public void setUSBPortHandle(usbDevice usbDevice) {
		this.usbPortHandle = usbDevice;
	}

	/**
	 * Built by CreateSerialPort and dropped by DisposeSerialPort. CloseSerialPort closes it before
	 * dropping it.
	 */
	protected serialDevice serialPortHandle;

	public serialDevice getSerialPortHandle() {
		return serialPortHandle;
	}

	public void setSerialPortHandle(serialDevice serialDevice) {
		this.serialPortHandle = serialDevice;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public pEnum.SerialPortSpeedEnum getPortSpeed() {
		return portSpeed;
	}

	public void setPortSpeed(pEnum.SerialPortSpeedEnum portSpeed) {
		this.portSpeed = portSpeed;
	}

	public pEnum.SerialPortParityEnum getPortParity() {
		return portParity;
	}

	public void setPortParity(pEnum.SerialPortParityEnum portParity) {
		this.portParity = portParity;
	}

	public pEnum.SerialPortStopBitsEnum getPortStopBits() {
		return portStopBits;
	}

	public void setPortStopBits(pEnum.SerialPortStopBitsEnum portStopBits) {
		this.portStopBits = portStopBits;
	}

	public pEnum.DeviceConnectionKindEnum getConnectionKind() {
		return connectionKind;
	}

	public void setConnectionKind(pEnum.DeviceConnectionKindEnum connectionKind) {
		this.connectionKind = connectionKind;
	}

	public pEnum.SerialPortBitsEnum getPortBits() {
		return portBits;
	}

	public void setPortBits(pEnum.SerialPortBitsEnum portBits) {
		this.portBits = portBits;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Every set runs the model lookup again, so a kind set after the name does not load a model
	 * until the name is set again.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		ReadDeviceModel();
	}

	public gsDeviceModel getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(gsDeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public pEnum.DeviceKindEnum getDeviceKind() {
		return deviceKind;
	}

	public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
		this.deviceKind = deviceKind;
	}

	public Boolean getSerialPortCreated() {
		return serialPortCreated;
	}

	public void setSerialPortCreated(Boolean serialPortCreated) {
		this.serialPortCreated = serialPortCreated;
	}

	public Boolean getSerialPortOpened() {
		return serialPortOpened;
	}

	public void setSerialPortOpened(Boolean serialPortOpened) {
		this.serialPortOpened = serialPortOpened;
	}

	public Boolean getUSBPortCreated() {
		return usbPortCreated;
	}

	public void setUSBPortCreated(Boolean usbPortCreated) {
		this.usbPortCreated = usbPortCreated;
	}

	public Boolean getUSBPortOpened() {
		return usbPortOpened;
	}

	public void setUSBPortOpened(Boolean usbPortOpened) {
		this.usbPortOpened = usbPortOpened;
	}

	//region UTILITY
	@SuppressWarnings("deprecation")
	protected void ReadDeviceModel() {

		// Looks up the model whose code equals deviceName in the list for deviceKind. Nothing is
		// looked up while deviceKind is null. When no
		// code matches, the model, connection kind and cached commands keep their previous values.
		gsDeviceModels models = gsCore.DeviceModels_PRINTER;
		if (deviceKind == null)
			return;

   	// Any kind not listed falls back to the printer list, which is also the starting value.
   	switch (deviceKind) {
   	case DRA:
     	models = gsCore.DeviceModels_CASHDRAWER;
    	break;
   	case EDR:
    	models = gsCore.DeviceModels_ELECTRONIC_DRAWER;
    	break;
   	case MON:
    	models = gsCore.DeviceModels_MONITOR;
    	break;
   	case NNO:
    	models = gsCore.DeviceModels_NANO;
    	break;
   	case PRT:
    	models = gsCore.DeviceModels_PRINTER;
    	break;
   	case PRX:
    	models = gsCore.DeviceModels_PROXIMITY;
    	break;
   	case SCA:
    	models = gsCore.DeviceModels_SCALE;
    	break;
   	case SCN:
    	models = gsCore.DeviceModels_SCANNER;
    	break;
   	case TEF:
    	models = gsCore.DeviceModels_TEF;
    	break;
   	case VFD:
    	models = gsCore.DeviceModels_VFD;
    	break;
   	case VMA:
    	models = gsCore.DeviceModels_VMACHINE;
    	break;
   	case WAN:
    	models = gsCore.DeviceModels_WAND;
    	break;
   	default:
     	models = gsCore.DeviceModels_PRINTER;
    	break;
     
   	}
    
   	// A list that gsCore has not filled is skipped, and the device keeps its previous model.
   	if (models != null) {
   		// The loop does not stop at the first match. If two models share a code, the last one
   		// wins, and commands are cached again for each match.
   		for (int i = 0 ; i < models.getModels().size(); i++) {
   			if (models.getModels().get(i).getDeviceCode().equals(this.deviceName)) {
   				setDeviceModel(models.getModels().get(i));
   				// This replaces any connection kind set earlier, so a caller that wants another
   				// kind must set it after the name.
   				setConnectionKind(getDeviceModel().getDeviceModelConnectionKind());
					if (getDeviceModel() != null) {
						Log.d("BASEDEVICE","Before cache detecting device kind for device ... "+ getDeviceModel().getDeviceName());
						if (this instanceof gsDevicePRT)
							Log.d("BASEDEVICE","Before cache IsGraphicCapabilities is ... "+ ((gsDevicePRT)this).IsGraphicModeAvailable());
						// Runs only after the model is stored, because Cache_Commands reads
						// getDeviceModel().
						Cache_Commands();
						if (this instanceof  gsDevicePRT)
							Log.d("BASEDEVICE","After cache IsGraphicCapabilities is ... "+ ((gsDevicePRT)this).IsGraphicModeAvailable());
					}
   			}
     	}
   	}
 	}
	
	protected String GetTextMaxLength(String Text, int MaxLength) {
		// Pads the text to MaxLength and then keeps the first MaxLength characters, so the result
		// always has that length. For example, "HELLO WORLD" with 5 becomes "HELLO".
		return pBasics.padRight(Text, MaxLength).substring(0, MaxLength);
	}
	//endregion
	
	protected String[] GetComPortNameList() {
		return new pSerialPorts().getAllDevicesPath();
	}

	//region PRIVATE PORT_COMMANDS	
	public String getResolvedPort() {
		switch (getConnectionKind()) {
		case Serial:
			return getPort();
		case USB:
			return getPort();
		case Bluetooth:
			return "btp://" + getPort();
		case Internal:
			return "int://";
		case Network:
			if (getPort()!= null && getPort().toLowerCase().startsWith("lpr://"))
				return getPort();
			else
				return "tcp://" + getPort();
		}
	    return getPort();
	}

	public int CreatePort() {
		// Bluetooth counts as success without creating anything. Internal, Network and any other
		// kind return -1.
		switch (getConnectionKind()) {
		case Serial:
			return CreateSerialPort();
		case USB:
			return CreateUSBPort();
		case Bluetooth:
			return 0;
	    }
	    return -1;
	}
	public int DisposePort() {
		// Mirrors CreatePort: Bluetooth returns 0, Serial and USB drop their handles, and any
		// other kind returns -1.
		switch (getConnectionKind()) {
		case Serial:
			return DisposeSerialPort();
		case USB:
			return DisposeUSBPort();
		case Bluetooth:
			return 0;
	    }
	    return -1;
	}
	public int OpenPort() {
		// Bluetooth goes to OpenBluetoothPort so that subclasses can override it. Kinds other than
		// Serial, USB and Bluetooth return -1.
		switch (getConnectionKind()) {
		case Serial:
			return OpenSerialPort();
		case USB:
			return OpenUSBPort();
		case Bluetooth:
			return OpenBluetoothPort();
	    }
	    return -1;
	}
	protected int OpenBluetoothPort() {
		// Reports success without opening anything. It is protected so a subclass can override it.
		return 0;
	}
	public int ClosePort() {
		// USB returns 0 and leaves the port open. Only the USB listener set in CreateUSBPort, or a
		// direct CloseUSBPort call, closes it.
		switch (getConnectionKind()) {
		case Serial:
			return CloseSerialPort();
		case USB:
			return 0;
		case Bluetooth:
			return CloseBluetoothPort();
	    }
	    return -1;
	}

	public void setOnClosedEventListener(OnClosedEventListener value) {
		onClosedEventListener = value;
	}

	protected int CloseBluetoothPort() {
		// A Bluetooth close only notifies the listener. mustClose is not asked on this path.
		if (onClosedEventListener != null)
			onClosedEventListener.onClosed();
		return 0;
	}

	protected int CreateSerialPort() {
		try {
			// If the serialDevice constructor fails, the inner catch logs it and the flag stays
			// false, so the method still returns 0 and the next call tries again.
			if (!getSerialPortCreated()) {
				try {
					// Model SCA00003 always opens without a protocol and ignores portProtocol.
					// Every other model passes portProtocol through.
					if (getDeviceModel().getDeviceCode().equals("SCA00003"))
						setSerialPortHandle(new serialDevice(pCompliant.getDeviceIdentifier(), new File(getPort()), pBasics.BaudFromEnum(getPortSpeed()), getPortBits(), getPortParity(), getPortStopBits(), pEnum.SerialPortProtocolEnum.None));
					else
						setSerialPortHandle(new serialDevice(pCompliant.getDeviceIdentifier(), new File(getPort()), pBasics.BaudFromEnum(getPortSpeed()), getPortBits(), getPortParity(), getPortStopBits(), getPortProtocol()));
					if (getDeviceKind() == pEnum.DeviceKindEnum.SCA)  {
						if (getDeviceModel().getDeviceCode().equals("SCA00002")) {
						}
					}
					// Set only after the handle is stored, so getSerialPortCreated() being true
					// means a handle reference was assigned.
					setSerialPortCreated(true);
				} catch (Exception ex) {
					// ex.getMessage() may be null for some exceptions, and the log line passes it
					// as the message.
					Log.d("CreateSerialPort", ex.getMessage());
				}
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected int DisposeSerialPort() {
		try {
			// Only clears the reference and the flag. Closing the handle is CloseSerialPort's job,
			// and it calls this method afterwards.
			if (getSerialPortCreated()) {
				try {
					setSerialPortHandle(null);
				} catch (Exception ex) {
				}
				setSerialPortCreated(false);
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected int OpenSerialPort() {
		try {
			// A missing handle or a stream failure is swallowed, leaving serialPortOpened false
			// with a return of 0. The SendText* and Receive* helpers check that flag before they
			// use the streams.
			if (!getSerialPortOpened()) {
				try{
					mOutputStream = getSerialPortHandle().getOutputStream();
					mInputStream = getSerialPortHandle().getInputStream();
					setSerialPortOpened(true);
				}catch(Exception ex){}
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected int CloseSerialPort() {
		try {
			if (getSerialPortOpened()) {
				// The listener can veto the close. In that case the method returns 0 without
				// closing, disposing or calling onClosed.
				if(this.onClosedEventListener != null){
					if (!this.onClosedEventListener.mustClose())
						return 0;
				}

				try{
					getSerialPortHandle().close();
				}catch(Exception ex){}

				setSerialPortOpened(false);
				// The port is disposed as well as closed, so the next SendText builds a new
				// serialDevice.
				DisposeSerialPort();
			}
			// onClosed fires even when the port was not open, so every successful CloseSerialPort
			// notifies the listener.
			if(this.onClosedEventListener != null)
				this.onClosedEventListener.onClosed();
		} catch (Exception ex) {
			// The listener is also told on failure, before -1 is returned.
			if(this.onClosedEventListener != null)
				this.onClosedEventListener.onClosed();
			return -1;
		}
		return 0;
	}

	protected int CreateUSBPort() {
		try {
			// The USB handle exposes a usbDeviceR2 through getInternalReference. The cast throws
			// for any other type, and the inner catch then logs it and leaves usbPortCreated
			// false.
			if (!getUSBPortCreated()) {
				try {
					setUSBPortHandle(new usbDevice(pCompliant.getDeviceIdentifier(), new File(getPort()), pBasics.BaudFromEnum(getPortSpeed()),getPortBits(),getPortParity(),getPortStopBits()));
					((usbDeviceR2)getUSBPortHandle().getInternalReference()).setOnUsbListener(new usbDeviceR2.OnUsbListener() {
						@Override
						public void onDataSent() {
						}

						@Override
						public void onClosed() {
							// When the USB layer reports a close, the port is closed and disposed
							// here, and then the owner is told.
							CloseUSBPort();
							if(gsBaseDevice.this.onClosedEventListener != null)
								gsBaseDevice.this.onClosedEventListener.onClosed();
						}

						@Override
						public void onError(int typeError, String errorMessage) {
							// Error type 2 shows a fixed text. Any other type shows the message
							// the USB layer supplied.
							if (typeError == 2)
								pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("Dispositivo USB no localizado."), pEnum.MensajeKind.Error);
							else
								pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), errorMessage, pEnum.MensajeKind.Error);

							// Unlike onClosed, the error path closes the port without calling
							// onClosedEventListener.
							CloseUSBPort();
						}
					});
					setUSBPortCreated(true);
				} catch (Exception ex) {
					Log.d("CreateUSBPort", ex.getMessage());
				}
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected int DisposeUSBPort() {
		try {
			// ClosePort leaves a USB port open, so its handle is kept until CloseUSBPort closes it
			if (getUSBPortOpened())
				return 0;
			if (getUSBPortCreated()) {
				try {
					setUSBPortHandle(null);
				} catch (Exception ex) {
				}
				setUSBPortCreated(false);
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected boolean getPortOpened() {
		// Bluetooth, Internal and Network always report false here.
		switch (getConnectionKind()) {
		case Serial:
			return getSerialPortOpened();
		case USB:
			return getUSBPortOpened();
		default:
			return false;
		}
	}

	protected int OpenUSBPort() {

		try {
			// Like OpenSerialPort, a null handle or stream failure leaves the flag false and still
			// returns 0.
			if (!getUSBPortOpened()) {
				try{
					mOutputStream = getUSBPortHandle().getOutputStream();
					mInputStream = getUSBPortHandle().getInputStream();
					setUSBPortOpened(true);
				}catch(Exception ex){}
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	protected int CloseUSBPort() {
		try {
			if (getUSBPortOpened()) {
				// The same veto as the serial close. Here there is no onClosed call at all,
				// because onClosed comes from the listener registered in CreateUSBPort.
				if(this.onClosedEventListener != null){
					if (!this.onClosedEventListener.mustClose())
						return 0;
				}

				try{
					getUSBPortHandle().close();
				}catch(Exception ex){}
				setUSBPortOpened(false);
				// Runs after the opened flag is cleared, so the guard at the top of DisposeUSBPort
				// lets it drop the handle.
				DisposeUSBPort();
			}
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	public class DOCINFOA {
	    public String pDocName;
	    public String pOutputFile;
	    public String pDataType;
		}
	
	//endregion
	
	//region PUBLIC PORT_METHODS
	
	public int SendText(String Value) {
		// This overload leaves the port open after sending. Repeated calls reuse it, because
		// Create and Open skip work while their flags are set.
		CreatePort();
		OpenPort();
		switch (getConnectionKind()) {
			case Serial:
				return SendTextSerialPort(Value);
			case USB:
				return SendTextUSBPort(Value);
		}
		return -1;
	}
	public int SendText(byte[]bytes) {
		// Closes after every send. For Serial the close also disposes the handle, so each call
		// reopens the device file.
		CreatePort();
		OpenPort();
		int resultado;
		switch (getConnectionKind()) {
			case Serial:
				resultado = SendTextSerialPort(bytes);
				ClosePort();
				return resultado;
			case USB:
				resultado = SendTextUSBPort(bytes);
				ClosePort();
				return resultado;
			default:
				// Unsupported kinds are closed too. ClosePort returns -1 for them without doing
				// anything.
				ClosePort();
				return -1;
		}

	}

	public int SendText(String Value, int truncate) {
		CreatePort();
		OpenPort();
		int resultado;
		switch (getConnectionKind()) {
		case Serial:
			resultado = SendTextSerialPort(Value, truncate);
			ClosePort();
			return resultado;
		case USB:
			resultado = SendTextUSBPort(Value, truncate);
			ClosePort();
			return resultado;
		default:
			// Unlike the byte[] overload, an unsupported kind returns here without calling
			// ClosePort.
			return -1;
		}
	}

	public int SendTextVfdAlternative(String Valor1, String Valor2){
		// The return value is 50 for Serial and USB whatever the writes did, and -1 for any other
		// kind.
		int tiempo = 50;
		CreatePort();
		OpenPort();
		switch (getConnectionKind()) {
		case Serial:
		case USB:
			try {
				// Four separate timed writes of 1000 ms each: Valor1, CR, LF and then Valor2, each
				// encoded with the platform default charset and sent without ServeData.
				maybeWrite(mOutputStream, 1000, Valor1.getBytes(), false);
				maybeWrite(mOutputStream, 1000, new byte[] { '\r' }, false);
				maybeWrite(mOutputStream, 1000, new byte[] { '\n' }, false);
				maybeWrite(mOutputStream, 1000, Valor2.getBytes(), false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// For Serial, ClosePort already disposes the handle. For USB, ClosePort leaves the
			// port open, so DisposePort also returns early because the port is still open.
			ClosePort();
			DisposePort();
			return tiempo;
		default:
			return -1;
		}
	}
	
	protected int SendTextSerialPort(String Value) {
		if (getSerialPortOpened()) {
			try{
				// A timeout of 0 makes maybeWrite use its 3000 ms default.
				SendTextSerialPortWithTimeout(Value,0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	protected int SendTextUSBPort(String Value) {
		if (getUSBPortOpened()) {
			try{
				SendTextUSBPortWithTimeout(Value,0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
    else
    {
      return -1;
    }
	}
	
	
	protected int SendTextSerialPort(byte[]bytes) {
		if (getSerialPortOpened()) {
			try{
				// When the handle reports its own send policy, it writes the bytes itself through
				// the shared stream. Otherwise the bytes go through the timed byte-by-byte writer.
				if (getSerialPortHandle().hasOwnSendPolicy())
					getSerialPortHandle().sendToOutputStream(mOutputStream,bytes,0);
				else
					SendTextSerialPortWithTimeout(bytes,0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	protected int SendTextUSBPort(byte[]bytes) {
		if (getUSBPortOpened()) {
			try{
				SendTextUSBPortWithTimeout(bytes,0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
	
	protected int SendTextSerialPort(String Value, int truncate) {
		if (getSerialPortOpened()) {
			try{
				SendTextSerialPortWithTimeout(GetTextMaxLength(Value, truncate),0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	protected int SendTextUSBPort(String Value, int truncate) {
		if (getUSBPortOpened())
		{
			try{
				SendTextUSBPortWithTimeout(GetTextMaxLength(Value, truncate),0);
				return 0;
			}catch(Exception ex){
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	//region EXPERIMENTAL
	protected void SendTextSerialPortWithTimeout(String cadena,long timeout)  throws java.io.IOException,java.lang.InterruptedException {
		// Characters outside ISO-8859-1 cannot be encoded, and getBytes replaces each of them with
		// '?', so every character becomes exactly one byte.
		maybeWrite(mOutputStream, timeout, cadena.getBytes("ISO8859-1"),false);
	}

	protected void SendTextUSBPortWithTimeout(String cadena,long timeout)  throws java.io.IOException,java.lang.InterruptedException {
		// Same encoding as the serial path, but serve is true, so ServeData runs on the USB handle
		// after the last byte.
		maybeWrite(mOutputStream, timeout, cadena.getBytes("ISO8859-1"),true);
	}

	protected void SendTextSerialPortWithTimeout(byte[] bytes,long timeout)  throws java.io.IOException,java.lang.InterruptedException {
		maybeWrite(mOutputStream, timeout, bytes,false);
	}

	protected void SendTextUSBPortWithTimeout(byte[] bytes,long timeout)  throws java.io.IOException,java.lang.InterruptedException {
		// Raw bytes to USB go out in a single write, then ServeData. String data goes byte by byte
		// instead.
		maybeWriteOneShot(mOutputStream, timeout, bytes,true);
	}

	public int maybeWrite(final OutputStream out, final long timeout, final byte[] msg,final boolean serve) throws java.io.IOException,java.lang.InterruptedException {
		// A timeout of 0 means 3000 ms. That bound applies only to the first join; the cancel
		// phase below may wait longer.
		final long timeout_ = (timeout == 0) ? 3000: timeout;
		// One-element arrays let the anonymous threads hand values back to this method, because
		// captured locals must be final.
		final int[] written = { 0 };
		final boolean[] cancelExec = { false };
		final IOException[] maybeException = { null };

		final Thread writeThread = new Thread() {

			public void run() {
				try {
					{
						// Sends the message one byte at a time
						for(int i = 0; i <= msg.length; i++){
							int length;
							int offset;
							// The loop runs msg.length + 1 times. For a 3-byte message, passes 0,
							// 1 and 2 each send one byte, and pass 3 builds an empty array, writes
							// it and flushes.
							length = msg.length - i;
							offset = i;
							if (length > 1) length = 1;
							byte[] bytes = new byte[length];
							for (int j = 0; j < length; j++)
								bytes[j] = msg[offset + j];
							int attempt = 50;

							// On a serial port without clear-to-send, the remaining bytes are not
							// sent. Other connection kinds always pass this check.
							if(!gsBaseDevice.this.waitForCTS())
								break;

							boolean needReconnect = true;
							// Each byte gets up to 50 write attempts with 50 ms pauses, about 2.5
							// s at most. After the last failure the loop moves on to the next
							// byte; it does not stop.
							while(needReconnect && attempt > 0) {
								needReconnect = false;
								try {
									out.write(bytes);
								} catch (IOException e) {
									needReconnect = true;
									attempt--;
									e.printStackTrace();

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										if (e.getCause() instanceof ErrnoException) {
											ErrnoException cause = (ErrnoException) e.getCause();
											if (cause.errno == OsConstants.EAGAIN) {

											}
										}
									}
									try {
										Thread.sleep(50);
									} catch (InterruptedException ex) {
										ex.printStackTrace();
									}
									// Every failed attempt is reported, so a device that keeps
									// failing produces up to 50 reports per byte.
									pFabric.reportEvent(e);
								} catch (Exception e) {
									needReconnect = true;
									attempt--;
									e.printStackTrace();
									try {
										Thread.sleep(50);
									} catch (InterruptedException ex) {
										ex.printStackTrace();
									}
									pFabric.reportEvent(e);
								}
							}

							// A flush failure leaves the loop and ends up in maybeException. Write
							// failures are absorbed by the retry loop above and never reach the
							// caller.
							out.flush();
							try {
								// Model PRT00020 gets an extra 10 ms pause after every byte.
								if (pBasics.isEquals("PRT00020", gsBaseDevice.this.getDeviceModel().getDeviceCode()))
									Thread.sleep(10);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}
					// serve must only be true when a USB handle exists, because ServeData is
					// called on it.
					if (serve)
						getUSBPortHandle().ServeData();
				} catch (ClosedByInterruptException ie) {
					ie.printStackTrace();
				} catch (java.io.IOException ex) {
					// The IOException is rethrown on the calling thread after the joins.
					maybeException[0] = ex;
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Interrupting ends the writer early only if the stream throws ClosedByInterruptException.
		// Interrupted sleeps inside the writer are caught and the loop carries on.
		final Thread cancelThread = new Thread() {

			public void run() {
				writeThread.interrupt();
				cancelExec[0] = true;
			}
		};

		// Once the first join times out, the method waits up to 20 s for the cancel thread and
		// then up to 20 s more for the writer, or 90 s each for messages over 20000 bytes.
		long toWait = 20000;
		if (msg.length > 20000)
			toWait = 90000;

		writeThread.start();
		// The caller blocks for at most timeout_ here before cancelling starts.
		writeThread.join(timeout_);

		if (writeThread.isAlive()) {
			cancelThread.start();
			cancelThread.join(toWait);
			writeThread.join(toWait);

			if (writeThread.isAlive())
				;

		}

		// Only an IOException that escaped the writer's loop is rethrown. Other exceptions inside
		// the writer are printed and dropped.
		if (maybeException[0] != null)
			throw maybeException[0];

		return written[0];
	}

	public int maybeWrite4k(final OutputStream out, final long timeout, final byte[] msg,final boolean serve) throws java.io.IOException,java.lang.InterruptedException {
		final long timeout_ = (timeout == 0) ? 3000: timeout;
		final int[] written = { 0 };
		final boolean[] cancelExec = { false };
		final IOException[] maybeException = { null };

		final Thread writeThread = new Thread() {

			public void run() {
				try {
					{
						// The buffered wrapper is closed at the end, and closing it also closes
						// out.
						BufferedOutputStream os = new BufferedOutputStream(out);

						// Sends the message in blocks of 64 bytes
						for(int i = 0; i <= msg.length/64; i++){
							int length;
							int offset;
							// Blocks are 64 bytes. For 130 bytes, passes 0, 1 and 2 send 64, 64
							// and 2 bytes. For exactly 128 bytes, pass 2 sends an empty block.
							length = msg.length - (64*i);
							offset = 64*i;
							if (length > 64) length = 64;
							byte[] bytes = new byte[length];
							for (int j = 0; j < length; j++)
								bytes[j] = msg[offset + j];

							// The same clear-to-send gate as maybeWrite, checked once per block.
							if(!gsBaseDevice.this.waitForCTS())
								break;


							// There are no retries here. The first IOException ends the writer and
							// is rethrown to the caller.
							os.write(bytes);
							os.flush();

							// Every block is followed by 10 ms, and by 20 ms for model PRT00020.
							try {
								Thread.sleep(10);
								if (pBasics.isEquals("PRT00020", gsBaseDevice.this.getDeviceModel().getDeviceCode()))
									Thread.sleep(10);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}

						os.close();
					}
				} catch (ClosedByInterruptException ie) {
				} catch (java.io.IOException ex) {
					maybeException[0] = ex;
				} catch (Exception ex) {
				}
			}
		};

		final Thread cancelThread = new Thread() {

			public void run() {
				writeThread.interrupt();
				cancelExec[0] = true;
			}
		};

		long timeoutAlternative = 20000;

		writeThread.start();
		writeThread.join(timeout_);

		if (writeThread.isAlive()) {
			cancelThread.start();
			cancelThread.join(timeoutAlternative);
			writeThread.join(timeoutAlternative);

			if (writeThread.isAlive())
				;

		}

		if (maybeException[0] != null)
			throw maybeException[0];

		return written[0];
	}

	public int maybeWriteOneShot(final OutputStream out, final long timeout, final byte[] msg,final boolean serve) throws java.io.IOException,java.lang.InterruptedException {
		final long timeout_ = (timeout == 0) ? 3000: timeout;
		final int[] written = { 0 };
		final boolean[] cancelExec = { false };
		final IOException[] maybeException = { null };


		final Thread writeThread = new Thread() {

			public void run() {
				try {
					{
						// The whole message goes in one write. An IOException is handed back
						// through maybeException.
						out.write(msg);
					}
					// ServeData always follows the write, whatever serve is, so this writer needs
					// a USB handle.
					getUSBPortHandle().ServeData();
				} catch (ClosedByInterruptException ie) {
				} catch (java.io.IOException ex) {
					maybeException[0] = ex;
				} catch (Exception ex) {
				}
			}
		};

		final Thread cancelThread = new Thread() {

			public void run() {
				writeThread.interrupt();
				cancelExec[0] = true;
			}
		};

		long timeoutAlternative = 20000;

		writeThread.start();
		writeThread.join(timeout_);

		if (writeThread.isAlive()) {
			cancelThread.start();
			cancelThread.join(timeoutAlternative);
			writeThread.join(timeoutAlternative);

			if (writeThread.isAlive())
				;

		}

		if (maybeException[0] != null)
			throw maybeException[0];

		return written[0];
	}

	//endregion
	
	public int EmptyInputBuffer() {
		// Creates and opens the port first, so calling it on a closed port also opens it. Kinds
		// other than Serial and USB return -1.
		CreatePort();
		OpenPort();
   	switch (getConnectionKind()) {
   	case Serial:
     	return EmptyInputBufferSerialPort();
   	case USB:
     	return EmptyInputBufferUSBPort();
   	}
  	return -1;
  }

 	public int EmptyInputBufferSerialPort() {
  	if (getSerialPortOpened()) {
    	try {
				// Discards only what is available at this moment, and a single read may take fewer
				// bytes than count. Bytes that arrive later remain.
				int count = mInputStream.available();
				if (count > 0) {
					byte[] readBuffer = new byte[count];
					mInputStream.read(readBuffer, 0,count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
   	}
  	// Returns 0 whether or not the port was open or the read failed.
  	return 0;
 	}

 	public int EmptyInputBufferUSBPort() {
  	if (getUSBPortOpened()) {
    	try {
				int count = mInputStream.available();
				if (count > 0) {
					byte[] readBuffer = new byte[count];
					mInputStream.read(readBuffer, 0,count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
   	}
  	return 0;
 	}

	public int EmptyOutputBuffer() {
		CreatePort();
		OpenPort();
   	switch (getConnectionKind()) {
   	case Serial:
     	return EmptyOutputBufferSerialPort();
   	case USB:
     	return EmptyOutputBufferUSBPort();
   	}
  	return -1;
	}

 	public int EmptyOutputBufferSerialPort() {
  	if (getSerialPortOpened()) {
    	try {
				// Flushing only pushes out what is already buffered in the stream. Nothing pending
				// is thrown away.
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
   	}
  	return 0;
 	}

 	public int EmptyOutputBufferUSBPort() {
  	if (getUSBPortOpened()) {
    	try {
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
   	}
  	return 0;
  }
 	
 // Capacidad de recibir información del periférico
	public int ReceiveText(String SendCommand, Holder<String> ReceivedText) {
		CreatePort();
		OpenPort();
		// The holder is cleared first, so callers see an empty value for unsupported kinds and
		// when a receive fails.
		ReceivedText.value = "";
		switch (getConnectionKind()) {
		case Serial:
			return ReceiveTextSerialPort(SendCommand, ReceivedText);
		case USB:
			return ReceiveTextUSBPort(SendCommand, ReceivedText);
		}
		return -1;
	}

	protected int ReceiveTextSerialPort(String SendCommand, Holder<String> ReceivedText) {
		String Salida = "";
		// Reply lengths the scale models wait for: 7 bytes for codes SCA00002 to SCA00005, 8 bytes
		// for SCA00006 to SCA00008.
		int SCAXX4 = 7;
		int SCAXX6 = 8;

		ReceivedText.value = "";
		if (getSerialPortOpened()) {
			// Both helpers pass through CreatePort and OpenPort, which do nothing more here
			// because the port is already open. Stale input is drained so that the reply is not
			// mixed with earlier bytes.
			EmptyOutputBuffer();
			EmptyInputBuffer();
			try {
				if (SendCommand != null && pBasics.isNotNull(SendCommand)) {
					// "$" is sent as one byte. Any other command is encoded with the platform
					// default charset.
					if (pBasics.isEquals(SendCommand, "$")) {
						byte[] Comando = { '$' };
						mOutputStream.write(Comando, 0, 1);
					} else {
						mOutputStream.write(SendCommand.getBytes());
					}
				}
				// These checks read the model's code, so a model must be set when the kind is SCA.
				if(this.getDeviceKind() == pEnum.DeviceKindEnum.SCA && (this.getDeviceModel().getDeviceCode().equals("SCA00002") || this.getDeviceModel().getDeviceCode().equals("SCA00003") || this.getDeviceModel().getDeviceCode().equals("SCA00004") || this.getDeviceModel().getDeviceCode().equals("SCA00005"))) {
					int bytesReady;
					try {
						// Waits up to 3000 ms for 7 bytes. A partial count still decodes the bytes
						// that arrived, while a count of zero gives -1.
						bytesReady = maybeAvailable(mInputStream, 3000,SCAXX4);
						if (buf != null && bytesReady > 0) {
							byte[] recibido = copyAtMost(buf, bytesReady);
							ReceivedText.value = new String(recibido, "UTF-8");
						} else {
							ReceivedText.value = "";
							return -1;
						}
					} catch (Exception ex) {
						ReceivedText.value = "";
						return -1;
					}
				}else if(this.getDeviceKind() == pEnum.DeviceKindEnum.SCA && (this.getDeviceModel().getDeviceCode().equals("SCA00006") || this.getDeviceModel().getDeviceCode().equals("SCA00007") || this.getDeviceModel().getDeviceCode().equals("SCA00008"))) {
					try {
						int bytesReady = maybeAvailable(this.mInputStream, 3000,SCAXX6);
						if (buf != null && bytesReady > 0) {
							byte[] recibido = copyAtMost(buf,bytesReady);
							ReceivedText.value = new String(recibido,"UTF-8");
						}else{
							ReceivedText.value = "";
							return -1;
						}
					} catch (Exception ex) {
						ReceivedText.value = "";
						return -1;
					}
				}else{
					// Waits up to 3000 ms for SerialPortBuffer bytes. Unlike the scale paths, this
					// one returns 0 with an empty value when nothing arrives.
					int bytesReady = maybeAvailable(mInputStream, 3000,SerialPortBuffer);
					if (bytesReady > 0) {
						byte[] recibido = copyAtMost(buf,bytesReady);
						String dataRecibida = new String(recibido,"UTF-8");
						Salida = Salida + dataRecibida;
					}
					ReceivedText.value = Salida;
				}
			} catch (Exception ex) {
				Log.e("gsBaseDevice->ReceiveTextSerialPort",ex.getMessage());
				ex.printStackTrace();
				return -1;
			}
		}else{
			Log.e("gsBaseDevice->ReceiveTextSerialPort","PORT IS CLOSED");
			return -1;
		}
		return 0;
	}

	/**
	 * Unlike the serial path, scale replies are read with blocking single-byte reads and no
	 * timeout, so the call returns only after 7 or 8 bytes arrive or the stream ends. Input is drained first, but
	 * output is not flushed.
	 */
	protected int ReceiveTextUSBPort(String SendCommand, Holder<String> ReceivedText) {
		int numCaracteresR = 7;

		String Salida = "";
		ReceivedText.value = "";
		if (getUSBPortOpened()) {
			EmptyInputBuffer();
			try {
				if (SendCommand != null && pBasics.isNotNull(SendCommand)) {
					if (pBasics.isEquals(SendCommand, "$")) {
						byte[] Comando = { '$' };
						mOutputStream.write(Comando, 0, 1);
					} else {
						mOutputStream.write(SendCommand.getBytes());
					}
				}
				if(this.getDeviceKind() == pEnum.DeviceKindEnum.SCA && (this.getDeviceModel().getDeviceCode().equals("SCA00002") || this.getDeviceModel().getDeviceCode().equals("SCA00003") || this.getDeviceModel().getDeviceCode().equals("SCA00004") || this.getDeviceModel().getDeviceCode().equals("SCA00005"))) {
					int bytesReaded = 0;
					// Each read blocks for one byte, so a scale that sends fewer than 7 bytes
					// keeps the caller waiting until the stream ends or fails.
					while (bytesReaded < numCaracteresR) {
						byte[] buffer = new byte[1];
						int bytesReady = mInputStream.read(buffer, 0, 1);
						// A read of zero or fewer bytes, including end of stream, stops the loop
						// and returns what was collected so far.
						if (bytesReady <= 0)
							break;
						bytesReaded = bytesReaded + bytesReady;
						// Each byte is decoded on its own with the default charset, so a multibyte
						// sequence is split into separate characters.
						String dataRecibida = new String(buffer);
						Salida = Salida + dataRecibida;
					}
					ReceivedText.value = Salida;
				}else if(this.getDeviceKind() == pEnum.DeviceKindEnum.SCA && (this.getDeviceModel().getDeviceCode().equals("SCA00006") || this.getDeviceModel().getDeviceCode().equals("SCA00007") || this.getDeviceModel().getDeviceCode().equals("SCA00008"))) {
					// The SCA00006 to SCA00008 models are read the same way, but wait for 8 bytes
					// instead of 7.
					numCaracteresR = 8;
					int bytesReaded = 0;
					while(bytesReaded < numCaracteresR){
						byte[] buffer = new byte[1];
						int bytesReady = mInputStream.read(buffer,0,1);
						if (bytesReady <= 0)
							break;
						bytesReaded = bytesReaded + bytesReady;
						String dataRecibida = new String(buffer);
						Salida = Salida + dataRecibida;
					}
					ReceivedText.value = Salida;
				}else{
					// Reads once, up to 1000 bytes, and decodes only the bytes read.
					byte[] buffer = new byte[1000];
					int leidos = mInputStream.read(buffer);
					if (leidos > 0)
						Salida = Salida + new String(buffer, 0, leidos);
					ReceivedText.value = Salida;
				}
			} catch (Exception ex) {
				return -1;
			}
		}else {
			return -1;
		}
		return 0;
	}

	/**
	 * Uses its own holder for the transport call and then copies the result, so ReceivedText is
	 * always assigned, with "" for unsupported kinds.
	 */
	public int ReceiveTextWait(int ms, Boolean repeat, int sizeBuffer,Holder<String> ReceivedText) {
		int Salida = 0;
		CreatePort();
		OpenPort();
		Holder<String> Recibido = new Holder<String>("");
		switch (getConnectionKind()) {
		case Serial:
			Salida = ReceiveTextSerialPortWait(ms, repeat,sizeBuffer, Recibido);
			ReceivedText.value = Recibido.value;
			return Salida;
		case USB:
			Salida = ReceiveTextUSBPortWait(ms, repeat, sizeBuffer, Recibido);
			ReceivedText.value = Recibido.value;
			return Salida;
		default:
			ReceivedText.value = "";
			return -1;
		}
	}


	protected int ReceiveTextSerialPortWait(int ms, Boolean repeat, int sizeBuffer,Holder<String> ReceivedText) {
		if (getSerialPortOpened()) {
			// Both values of repeat run the same single wait: up to ms for sizeBuffer bytes, read
			// through the handle's own input stream instead of mInputStream.
			if(repeat){
				try {
					int bytes = maybeAvailable(getSerialPortHandle().getInputStream(),ms,sizeBuffer);
					if (buf != null && bytes > 0) {
						byte[] recibido = copyAtMost(buf,bytes);
						ReceivedText.value = new String(recibido,"UTF-8");
					}else{
						ReceivedText.value = "";
						return -1;
					}
				} catch (Exception ex) {
					ReceivedText.value = "";
					return -1;
				}
			}else{
				try {
					int bytes = maybeAvailable(getSerialPortHandle().getInputStream(),ms,sizeBuffer);
					if (buf != null && bytes > 0) {
						byte[] recibido = copyAtMost(buf,bytes);
						ReceivedText.value = new String(recibido,"UTF-8");
					}else{
						ReceivedText.value = "";
						return -1;
					}
				} catch (Exception ex) {
					ReceivedText.value = "";
					return -1;
				}
			}
		}else{
			ReceivedText.value = "";
			return -1;
		}
		return 0;
	}

	protected int ReceiveTextUSBPortWait(int ms, Boolean repeat, int sizeBuffer,Holder<String> ReceivedText) {
		if (getUSBPortOpened()) {
			// Same as the serial wait, reading the USB handle's input stream. A count of zero, a
			// closed port or any exception gives -1 with an empty value.
			if(repeat){
				try {
					int bytes = maybeAvailable(getUSBPortHandle().getInputStream(),ms,sizeBuffer);
					if (buf != null && bytes > 0) {
						byte[] recibido = copyAtMost(buf,bytes);
						ReceivedText.value = new String(recibido,"UTF-8");
					}else{
						ReceivedText.value = "";
						return -1;
					}
				} catch (Exception ex) {
					ReceivedText.value = "";
					return -1;
				}
			}else{
				try {
					int bytes = maybeAvailable(getUSBPortHandle().getInputStream(),ms,sizeBuffer);
					if (buf != null && bytes > 0) {
						byte[] recibido = copyAtMost(buf,bytes);
						ReceivedText.value = new String(recibido,"UTF-8");
					}else{
						ReceivedText.value = "";
						return -1;
					}
				} catch (Exception ex) {
					ReceivedText.value = "";
					return -1;
				}
			}
		}else{
			ReceivedText.value = "";
			return -1;
		}
		return 0;
	}

	private byte[] copyAtMost(byte[] bufferSource, int size) {
		// Copies the first size bytes and fills any position past the source's end with 0. A
		// 4-byte source with size 6 gives the four bytes followed by two zeros.
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++){
			if (bufferSource.length > i)
				result[i] = bufferSource[i];
			else
				result[i] = 0x00;
		}
		return result;
	}

	private void copyArraytoArray(byte[] bufferSource,byte[] bufferDestino,int size,int offset){
		// The caller must keep offset + size within the destination. Bytes land at
		// destination[offset] onward.
		for (int i = 0; i < size; i++){
			bufferDestino[i+offset] = bufferSource[i];
		}
	}

	//region EXPERIMENTAL
	class maybeAvailableThread extends Thread {

		public maybeAvailableThread() {
		}
		/**
		 * Input, target size and stop flag are set by maybeAvailable before start. The progress
		 * count is read by maybeAvailable after the joins.
		 */
		private volatile InputStream in;
		private volatile boolean stop = false;
		private volatile int dataReady[] = { 0 };
		private volatile boolean cancelExec[] = { false };
		private volatile int size;
		private volatile IOException maybeException[] = { null };

		public void run() {
			try {
				// Clears the shared buf at the start of each wait, so bytes past the returned
				// count are zero.
				Arrays.fill(buf,(byte)0);
				byte[] buffer = new byte[size];
				while (dataReady[0] < size && !cancelExec[0] && !stop){
					Arrays.fill(buffer,(byte)0);
					int bytesReady = 0;
					// Polls available() every 100 ms until at least size bytes are ready or stop
					// is requested. Interrupts that land in the sleep are ignored, so only
					// requestStop ends this loop early.
					while (!stop && bytesReady < size) {
						bytesReady = in.available();
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {}
					}

					if (!stop) {
						// Reads at most size bytes into buf at the current count. If size is 7 and
						// a read returns 5, the next pass waits again for 7 available bytes and
						// copies them starting at index 5.
						int bytesLeidos = in.read(buffer, 0, size);
						if (bytesLeidos > 0) {
							copyArraytoArray(buffer,buf,bytesLeidos,dataReady[0]);
							dataReady[0] = dataReady[0] + bytesLeidos;
						}
					}
				}
			} catch (ClosedByInterruptException ie) {
			} catch (java.io.IOException ex) {
				maybeException[0] = ex;
			}
		}

		/**
		 * Both this and the interrupt are used, because interrupted sleeps are swallowed and only
		 * the stop flag ends the polling loops.
		 */
		public synchronized void requestStop() {
			stop = true;
		}

		public synchronized void setInputStream(InputStream value) {
			in = value;
		}
		public synchronized void setSize(int value) {
			size = value;
		}
		public synchronized int getDataReady( ) {
			return dataReady[0];
		}
	}

	/**
	 * Returns how many bytes reached buf, which may be fewer than size when the timeout passes.
	 * The data stays valid only until the next call on this device clears buf.
	 */
	public int maybeAvailable(InputStream in, long timeout,int size) throws IOException, InterruptedException {

		maybeAvailableThread toDo = new maybeAvailableThread();
		toDo.setInputStream(in);
		toDo.setSize(size);

		final Thread cancelThread = new Thread() {

			public void run() {
				toDo.interrupt();
				toDo.requestStop();
			}
		};

		toDo.start();
		// First wait of up to timeout ms. If the thread is still running, it is asked to stop,
		// then interrupted, and given up to 3 s for each step.
		toDo.join(timeout);

		if (toDo.isAlive()) {
			toDo.requestStop();
			cancelThread.start();
			cancelThread.join(3000);
			toDo.join(3000);

			if (toDo.isAlive())
				toDo.interrupt();
		}
		// A partial count is returned rather than an error. Callers treat 0 as failure and decode
		// whatever count they get.
		return toDo.getDataReady();
	}
	//endregion

	public class Holder<T> {
		/**
		 * Out-parameter cell that the receive methods fill. As an inner class it can only be
		 * created through an instance of this device class.
		 */
		public T value;
		public Holder(T initial) {
			this.value=initial;
		}
	}

	@SuppressWarnings("deprecation")
	protected void Cache_Commands() {
		// Only these two fields are reset before the scan. The bits, parity, port and stop-bits
		// commands keep the previous model's values when the new model has no entry of that name.
		COMMAND_INITIALIZE = null;
		DEFAULT_SPEED = null;
		// Needs the model's command list to be non-null. When several entries share a name, the
		// later one replaces the earlier.
		for (gsDeviceCommand command :getDeviceModel().getDeviceCommands().getCommands()) {
			if (command.getCommand().equals("INITIALIZE"))
				this.COMMAND_INITIALIZE = command;
			if (command.getCommand().equals("DEFAULT_SPEED"))
				this.DEFAULT_SPEED = command;
			if (command.getCommand().equals("DEFAULT_BITS"))
				this.DEFAULT_BITS = command;
			if (command.getCommand().equals("DEFAULT_PARITY"))
				this.DEFAULT_PARITY = command;
			if (command.getCommand().equals("DEFAULT_PORT"))
				this.DEFAULT_PORT = command;
			if (command.getCommand().equals("DEFAULT_STOPBITS"))
				this.DEFAULT_STOPBITS = command;
		}
	}

	@SuppressWarnings("deprecation")
	public void Command_SendInitialize() {
		// Needs an INITIALIZE command in the model. It uses the String SendText, which leaves the
		// port open afterwards.
		SendText(COMMAND_INITIALIZE.getValue());
	}

	public void InitAsync() {
		// Does nothing until a connection kind is known. A null device kind would make the switch
		// below throw.
		if (getConnectionKind() == null)
			return;
		// Only the WAN, SCN and PRX kinds get a reader. Every other kind returns without opening
		// anything.
		switch (getDeviceKind()) {
			case WAN:
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
					if (!getSerialPortCreated())
						CreateSerialPort();
					if (!getSerialPortOpened())
						OpenSerialPort();
					if (getSerialPortOpened()) {

						// The reader starts only when OpenSerialPort actually obtained the
						// streams.
						mReadThread = new ReadThread();
						mReadThread.start();
					}
				}
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
					// Each call builds a fresh API object. State carries over only through
					// InternalDevice and the streams stored from it.
					InternalDevice = new scnDevice().create(pCompliant.getDeviceIdentifier());
					if (InternalDevice != null) {
						new scnDevice().open(pCompliant.getDeviceIdentifier(), InternalDevice);
						mInputStream = new scnDevice().getInputStream(pCompliant.getDeviceIdentifier(), InternalDevice);
						mOutputStream = new scnDevice().getOutputStream(pCompliant.getDeviceIdentifier(), InternalDevice);

						mReadThread = new ReadThread();
						mReadThread.start();
					}
				}
				break;

			case SCN:
				switch (getConnectionKind()) {
					case Serial:
						if (!getSerialPortCreated())
							CreateSerialPort();
						if (!getSerialPortOpened())
							OpenSerialPort();
						if (getSerialPortOpened()) {
							mReadThread = new ReadThread();
							mReadThread.start();
						}
						break;
					case Bluetooth:

						// Bluetooth scanners need no ReadThread. BluetoothPort pushes each
						// received chunk straight into AsyncDataReceived.
						BluetoothPort.Setup(getPort(), null, BluetoothPort.BlueMode.read, new BluetoothConnection.OnBluetoothReceiveInfo() {

							@Override
							public void ReceivedInfo(byte[] data, int count) {
								AsyncDataReceived(data, count);
							}

							@Override
							public void Failed() {
							}

							@Override
							public byte[] MustClose() {
								return null;
							}

							@Override
							public void SocketClosed() {
							}

							@Override
							public void StreamsSet(InputStream inputStream, OutputStream outputStream) {
							}
						}, getIsBluetooth21AndUp(), null);
						break;
					case Internal:
						InternalDevice = new scnDevice().create(pCompliant.getDeviceIdentifier());
						if (InternalDevice != null) {

							new scnDevice().open(pCompliant.getDeviceIdentifier(), InternalDevice);
							mInputStream = new scnDevice().getInputStream(pCompliant.getDeviceIdentifier(), InternalDevice);
							mOutputStream = new scnDevice().getOutputStream(pCompliant.getDeviceIdentifier(), InternalDevice);

							// Needs this object to be a gsDeviceSCN. The background reader starts
							// only when IsCamera is true; otherwise the streams are opened but not
							// polled.
							if (((gsDeviceSCN) this).IsCamera()) {

								mReadThread = new ReadThread();
								mReadThread.start();
							}

						}
						break;
					default:
						break;
				}
				break;
			case PRX:
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
					if (!getSerialPortCreated())
						CreateSerialPort();
					if (!getSerialPortOpened())
						OpenSerialPort();

					if (getSerialPortOpened()) {
						mReadThread = new ReadThread();
						mReadThread.start();
					}
				}
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
					// Model PRX00005 uses the NFC API for create, open and streams. Every other
					// PRX model uses the proximity API.
					if (pBasics.isEquals(getDeviceModel().getDeviceCode(),"PRX00005")){ // NFC Internal Device
						InternalDevice = new nfcDevice().create(pCompliant.getDeviceIdentifier());
						if (InternalDevice != null) {
							new nfcDevice().open(pCompliant.getDeviceIdentifier(), InternalDevice);
							mInputStream = new nfcDevice().getInputStream(pCompliant.getDeviceIdentifier(), InternalDevice);
							mOutputStream = new nfcDevice().getOutputStream(pCompliant.getDeviceIdentifier(), InternalDevice);

							mReadThread = new ReadThread();
							mReadThread.start();
						}
					}else{
						InternalDevice = new prxDevice().create(pCompliant.getDeviceIdentifier());
						if (InternalDevice != null) {

							new prxDevice().open(pCompliant.getDeviceIdentifier(), InternalDevice);
							mInputStream = new prxDevice().getInputStream(pCompliant.getDeviceIdentifier(), InternalDevice);
							mOutputStream = new prxDevice().getOutputStream(pCompliant.getDeviceIdentifier(), InternalDevice);

							mReadThread = new ReadThread();
							mReadThread.start();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private class ReadThread extends Thread {

		/**
		 * Set by CalcelThread and checked on every pass, so the loop stops even when an interrupt
		 * was swallowed during sleep.
		 */
		private boolean threadIsCancelled = false;

		public void CalcelThread() {
			threadIsCancelled = true;
		}

		@Override
		public void run() {
			super.run();
			// CloseAsync sets the cancel flag before interrupting. An interrupt caught from sleep
			// clears the interrupted status, so in that case only the flag ends this loop.
			while (!isInterrupted()) {

				if (threadIsCancelled)
					return;
				try {
					byte[] buffer = new byte[1024];
					// The stream is read on each pass, so if mInputStream is null the thread ends
					// quietly.
					if (mInputStream == null)
						return;

					// available() is checked first so that read does not block. When nothing is
					// ready, the 500 ms sleep sets how quickly new data is noticed.
					if (mInputStream.available() > 0) {

						int size = mInputStream.read(buffer);

						if (size > 0) {

							AsyncDataReceived(buffer, size);
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	public void CloseAsync() {
		// Stops only the reader and the internal device. Serial ports opened by InitAsync stay
		// open, and their flags stay set.
		switch (getDeviceKind()) {
			case WAN:
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
					if (mReadThread != null) {
						mReadThread.CalcelThread();
						mReadThread.interrupt();
					}
				}
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
					if (mReadThread != null) {
						mReadThread.CalcelThread();
						mReadThread.interrupt();
					}
					if (InternalDevice != null) {
						new wanDevice().close(pCompliant.getDeviceIdentifier(), InternalDevice);
					}
				}
				break;
		
			case SCN:
				switch (getConnectionKind()) {
					case Serial:
						if (mReadThread != null) {
							mReadThread.CalcelThread();
							mReadThread.interrupt();
						}
						break;
					case Bluetooth:
						// Bluetooth reading is stopped by port through BluetoothPort, matching the
						// Setup call in InitAsync.
						BluetoothPort.Stop(getPort());
						break;
					case Internal:
						if (mReadThread != null) {
							mReadThread.CalcelThread();
							mReadThread.interrupt();
						}
						if (InternalDevice != null) {
							new scnDevice().close(pCompliant.getDeviceIdentifier(), InternalDevice);
						}
						break;
					default:
						break;
				}
				break;
			case PRX:
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
					if (mReadThread != null) {
						mReadThread.CalcelThread();
						mReadThread.interrupt();
					}
				}
				if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
					if (mReadThread != null) {
						mReadThread.CalcelThread();
						mReadThread.interrupt();
					}
					if (InternalDevice != null) {
						if (pBasics.isEquals(getDeviceModel().getDeviceCode(),"PRX00005"))
							new nfcDevice().close(pCompliant.getDeviceIdentifier(), InternalDevice);
						else
							new prxDevice().close(pCompliant.getDeviceIdentifier(), InternalDevice);
					}
					
				}
				break;
			default:
				break;
		}
	}

	//endregion

  	public String GetDefaultSpeed() {
   	// Null means the model had no DEFAULT_SPEED command when the commands were last cached. The
   	// other GetDefault* getters follow the same rule.
   	if (DEFAULT_SPEED != null)
    		return DEFAULT_SPEED.getValue();
   	else
    		return null;
  	}

	public String GetDefaultBits() {
 		if (DEFAULT_BITS != null)
 			return DEFAULT_BITS.getValue();
 		else
 			return null;
 	}

 	public String GetDefaultParity() {
 		if (DEFAULT_PARITY != null)
 			return DEFAULT_PARITY.getValue();
 		else
 			return null;
 	}

 	public String GetDefaultPort() {
 		if (DEFAULT_PORT != null)
 			return DEFAULT_PORT.getValue();
 		else
 			return null;
 	}

 	public String GetDefaultStopBits() {
 		if (DEFAULT_STOPBITS != null)
 			return DEFAULT_STOPBITS.getValue();
 		else
 			return null;
 	}

	public boolean waitForCTS() {
		// Only serial ports wait on clear-to-send. Other kinds always return true, so the writers
		// never stop early for them.
		if (this.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial)
			return getSerialPortHandle().waitForCTS();
		else
			return true;
	}

	//region refreshComs
	public boolean refreshOutputStream() {
		// Serial only. When the handle rebuilds its stream, the shared mOutputStream is replaced
		// so that later writes use the new stream.
		if (this.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
			if (getSerialPortHandle().refreshOutputStream()) {
				mOutputStream = getSerialPortHandle().getOutputStream();
				return true;
			}
			return false;
		}else
			return false;
	}
	//endregion

	//region Remove

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	private void AsyncDataReceived(byte[] buffer, int size) {

		if (buffer == null)
			return;
		// Decodes with the platform default charset and appends to CADENA, so a frame split over
		// several reads is joined before the checks below run.
		String cadena = new String(buffer, 0, size);
		this.CADENA = this.CADENA + cadena;

		switch (getDeviceKind()) {
			case WAN:
				// Waits for the end marker, then keeps the text between the begin and end markers.
				// With begin B and end E, "xxB123Exx" yields "123", and the trailing "xx" is
				// dropped. A missing begin marker keeps the text from the start.
				if (this.CADENA.indexOf(((gsDeviceWAN) this).COMMAND_ENDCHAR.getValueConverted()) >= 0) {
					this.CADENA = this.CADENA.substring(this.CADENA.indexOf(((gsDeviceWAN) this).COMMAND_BEGINCHAR.getValueConverted()) + 1);
					this.CADENA = this.CADENA.substring(0, this.CADENA.indexOf(((gsDeviceWAN) this).COMMAND_ENDCHAR.getValueConverted()));
					SerialReceiverListener(this.CADENA);
					this.CADENA = "";
				}

				break;
			case SCN:
				switch (getConnectionKind()) {
					default:
						// Delivers the text before the first CR and then removes any LF. For
						// example, "\nABC\r" gives "ABC", and anything after the CR is dropped.
						if (this.CADENA.indexOf("\r") >= 0) {
							this.CADENA = this.CADENA.substring(0, this.CADENA.indexOf("\r"));
							this.CADENA = this.CADENA.replace("\r", "");
							this.CADENA = this.CADENA.replace("\n", "");
							SerialReceiverListener(this.CADENA);
							this.CADENA = "";
						}
						break;
					case Bluetooth:
						if (this.CADENA.indexOf("\r") >= 0) {
							this.CADENA = this.CADENA.substring(0, this.CADENA.indexOf("\r"));
							this.CADENA = this.CADENA.replace("\r", "");
							this.CADENA = this.CADENA.replace("\n", "");
							SerialReceiverListener(this.CADENA);
							this.CADENA = "";
						}
						break;
					case Internal:
						// Internal scanners deliver each chunk as soon as it arrives, without
						// looking for a terminator.
						SerialReceiverListener(this.CADENA);
						this.CADENA = "";
						break;
				}

				break;
			case PRX:
				// This model is decoded from the raw bytes of the current chunk, not from CADENA,
				// so each reply must arrive in one chunk.
				if (pBasics.isEquals("PRX00002",getDeviceModel().getDeviceCode())) {
					this.CADENA = "";
					// A 'u' at index 1 maps to the device's empty sequence. Otherwise, bytes 3 to
					// 14 give 12 characters, and a negative byte is shifted by 128, so -1 becomes
					// character 127.
					if (buffer[1] == 'u')
						this.CADENA = ((gsDevicePRX) this).GetEmptySequence();
					else {
						for (int i = 3; i <= 14; i++) {
							if (buffer[i] < 0)
								this.CADENA = this.CADENA + (char) (buffer[i] + 128);
							else
								this.CADENA = this.CADENA + (char) buffer[i];
						}
					}

					if (this.CADENA != null) {
						// The result is upper-cased before delivery, for example "ab12" becomes
						// "AB12".
						CADENA = this.CADENA.toUpperCase();
						SerialReceiverListener(CADENA);
						this.CADENA = "";
					}
				}else if(pBasics.isEquals("PRX00003",getDeviceModel().getDeviceCode())) {
					// Waits until the trimmed text has at least 14 characters, then delivers
					// characters 2 to 13. "AB0123456789CDEF" gives "0123456789CD".
					if (this.CADENA != null && this.CADENA.trim().length() >= 14) {
						this.CADENA = this.CADENA.trim();
						this.CADENA = this.CADENA.substring(2, 14);
						CADENA = this.CADENA.toUpperCase();
						SerialReceiverListener(CADENA);
						this.CADENA = "";
					}
				}else{
					// Other PRX models deliver every chunk trimmed, with no framing.
					if (this.CADENA != null) {
						this.CADENA = this.CADENA.trim();
						SerialReceiverListener(this.CADENA);
						this.CADENA = "";
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receives each complete frame that AsyncDataReceived extracts. The call runs on whichever
	 * thread delivered the data, such as ReadThread.
	 */
	public interface OnSerialReceiverListener {

		void onSerialReceived(String barcode);
	}

	OnSerialReceiverListener onSerialReceiverListener;

	public void setOnSerialReceiverListener(OnSerialReceiverListener value) {
		onSerialReceiverListener = value;
	}

	/**
	 * Without a registered listener, frames are dropped. CADENA is still emptied after each frame.
	 */
	public void SerialReceiverListener(String barcode) {
		if (onSerialReceiverListener != null)
			onSerialReceiverListener.onSerialReceived(barcode);
	}
	//endregion

	public int Command_Test() {
		// Returns -1 here. It is public so that a device type can override it with a real test.
		return -1;
	}

	/**
	 * Text collected across reads until a frame is complete. It is emptied after each delivery and
	 * has package visibility.
	 */
	String CADENA = "";
	/**
	 * One result area per device for maybeAvailableThread. The receive methods copy from it right
	 * after maybeAvailable returns, and a wait larger than its 4096 bytes does not fit.
	 */
	private byte[] buf = new byte[4096];
	/**
	 * Byte count that ReceiveTextSerialPort waits for when the model is not one of the listed
	 * scale codes.
	 */
	private final int SerialPortBuffer = 16;

}
