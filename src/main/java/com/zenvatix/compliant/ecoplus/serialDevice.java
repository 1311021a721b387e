/*
 * Wraps one of two SerialPort classes behind a single interface, choosing the
 * android_serialport_api version on devices that pass the ECOPLUS66, ECOPLUSOCTACORE, EcoIntel,
 * ECONANO or ECO60 checks and the android.serialport version on every other device. Each accessor
 * and close repeats the same check to choose its cast, so the check must give the same answer for
 * the life of the object as it did when the constructor ran. Construction opens the port and
 * throws if opening fails.
 */
package com.zenvatix.compliant.ecoplus;

import android.serialport.SerialPort;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {
 
  /**
   * Typed as Object because it holds either SerialPort class; the device checks decide which cast
   * is valid.
   */
  private Object sPort = null;

  public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum serialportBits, pEnum.SerialPortParityEnum serialportParity, pEnum.SerialPortStopBitsEnum serialportStopBits) throws SecurityException, IOException {
	  // With no protocol argument, the listed devices get SerialPortProtocolEnum.None and every
	  // other device gets XonXoff.
	  if(pBasics.isECOPLUS66() || pBasics.isECOPLUSOCTACORE() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) sPort = new android_serialport_api.SerialPort(device, baudrate, serialportBits, serialportParity, serialportStopBits, pEnum.SerialPortProtocolEnum.None);
	  else sPort = new SerialPort(device, baudrate, serialportBits, serialportParity, serialportStopBits, pEnum.SerialPortProtocolEnum.XonXoff);
  }

  /**
   * Passes the caller's protocol to whichever port class is chosen and logs its value.
   */
  public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum serialportBits, pEnum.SerialPortParityEnum serialportParity, pEnum.SerialPortStopBitsEnum serialportStopBits, pEnum.SerialPortProtocolEnum serialportProtocol) throws SecurityException, IOException {
	  if(pBasics.isECOPLUS66() || pBasics.isECOPLUSOCTACORE() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) sPort = new android_serialport_api.SerialPort(device, baudrate, serialportBits, serialportParity, serialportStopBits, serialportProtocol);
	  else sPort = new SerialPort(device, baudrate, serialportBits, serialportParity, serialportStopBits, serialportProtocol);
	  
	  Log.d("SerialPort CALSATO","Initialized with protocol information: " + serialportProtocol.value());
  }
  
  public InputStream getInputStream() { 
	  if(this.sPort != null){
		  if(pBasics.isECOPLUS66() || pBasics.isECOPLUSOCTACORE() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) return ((android_serialport_api.SerialPort)sPort).getInputStream();
		  else return ((SerialPort)sPort).getInputStream();
	  }
	  // Both constructors set sPort, so this is reached only when it is null.
	  return null;
  }
  public OutputStream getOutputStream() { 
	  if(this.sPort != null){ 
		  if(pBasics.isECOPLUS66() || pBasics.isECOPLUSOCTACORE() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) return ((android_serialport_api.SerialPort)sPort).getOutputStream();
		  else return ((SerialPort)sPort).getOutputStream();
	  }
	  return null;
  }
  
  public boolean close(){
	  if(this.sPort != null){
		  if(pBasics.isECOPLUS66() || pBasics.isECOPLUSOCTACORE() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) ((android_serialport_api.SerialPort)this.sPort).close();
		  else ((SerialPort)this.sPort).close();
	  }
      
      // Reports true whether or not a port was held to close.
      return true;
  }
  
}
