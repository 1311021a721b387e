/*
 * Static helpers that read the stored monitor device record and configuration values to give the
 * server address, the activation state and the emitter identity used by the siomonitor requests.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDeviceMON;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.dDevices;

public class cSiomonitorCommon {

	public static String getServerAddress(){
		String retVal = null;
		
		gsDeviceMON mon = dDevices.LoadDeviceMON();
		// The device's port field is returned as the address; the result is null when no monitor
		// device is stored.
		if (mon!=null)
			retVal = mon.getPort();
		
		return retVal;
	}
	
	public static boolean isActivated(){
		
		gsDeviceMON client = dDevices.LoadDeviceMON();
		String active = gsConfigData.GetConfig("CLNT",  "SMON_ACTIVATED");
		
		// Activation needs both a stored monitor device and the CLNT SMON_ACTIVATED setting equal
		// to "S".
		return (client!=null && pBasics.isEquals("S", active)); 
	}

	public static boolean isDeviceConfigured(){
		return (dDevices.LoadDeviceMON()!=null);
	}
	
	public static boolean isTurnoActivated(){
		return (isActivated() && pBasics.isNotNullAndEmpty(getEmitterCode()) && pBasics.isNotNullAndEmpty(getEmitterDepartment())); 
	}
	
	public static String getEmitterCode(){
		return gsConfigData.GetConfig("CAJA", "EMITTER_CODE"); 
	}

	public static String getEmitterDepartment(){
		return gsConfigData.GetConfig("CAJA", "EMITTER_DEPARTMENT"); 
	}
	
}
