/*
 * Opens a SerialPortCitaq on the given device file at the given baud rate, and hands out its
 * streams and a close method. Data bits, parity and stop bits are accepted but are not passed to
 * the port. The second constructor's protocol argument only sets the last constructor argument to
 * true for Hardware. The port is kept as an Object, so each method casts it back.
 */
package com.zenvatix.compliant.intel;

import android_serialport_api.SerialPortCitaq;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

	private Object sPort;

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {
    	sPort = null;

    	sPort = new SerialPortCitaq(device, baudrate, 0, false);        
    }
    
    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {    	
    	sPort = null;
    	
    	// None and XonXoff both open with false, the same as the first constructor.
    	if(protocol == pEnum.SerialPortProtocolEnum.Hardware)
    		sPort = new SerialPortCitaq(device, baudrate, 0, true);    
    	else
    		sPort = new SerialPortCitaq(device, baudrate, 0, false);
    }

    public InputStream getInputStream() {
    	
    	if (sPort != null) {
    		return ((SerialPortCitaq)sPort).getInputStream();
    	} else {
    		return null;
    	}
    }

    public OutputStream getOutputStream() {
		
    	if (sPort != null) {
    		return ((SerialPortCitaq)sPort).getOutputStream();
    	} else {
    		return null;
    	}    
	}
    
    public boolean close() {
    	
    	if (sPort != null) {
    		((SerialPortCitaq)sPort).close();
    	}  
    	
    	// Returns true whether or not there was a port to close.
    	return true;
    }        
}
