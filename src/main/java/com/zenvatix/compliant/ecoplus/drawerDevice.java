/*
 * Opens a cash drawer: when pBasics.isECOPLUS() holds, it pulses a GPIO pin through its sysfs
 * file, otherwise it asks the CashDrawer library to open it.
 */
package com.zenvatix.compliant.ecoplus;

import android.cashdrawer.CashDrawer;
import android.os.SystemClock;

import com.zenvatix.siobase.common.pBasics;

import java.io.File;
import java.io.FileOutputStream;

public class drawerDevice {

	public drawerDevice(){
		
	}
	
	public void openDrawer(){
		if(pBasics.isECOPLUS()) try{
			File filename = new File("/sys/class/gpio/gpio13/direction");
			FileOutputStream fOut = new FileOutputStream(filename); 
			
			try{fOut.write("low".getBytes()); fOut.flush();}catch(Exception ems){}
			// Writing low and then high to the direction file drives the pin as an output, low for
			// about 100 ms and then high.
			SystemClock.sleep(100);
			try{fOut.write("high".getBytes()); fOut.flush();}catch(Exception ems){}
			
			fOut.close();
		}catch(Exception e){}
		else{
			CashDrawer cd = new CashDrawer();
			cd.openCashDrawer();
		}
	}
	
}
