/*
 * Base for SDK configuration, holding the Android context, the PowaPOS instance that receives
 * peripherals, and a table of driver class names keyed by peripheral type. A subclass's createSDK
 * fills that table and then calls setupSDK. setupSDK instantiates each named class by reflection
 * and registers the resulting peripherals.
 */
package com.calbelia.android.sdk.powapos;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.abstracts.PowaPeripheral;

import java.lang.reflect.Constructor;
import java.util.Dictionary;
import java.util.Hashtable;

/*package*/abstract class PowaPOSConfig {
	
	final static protected String TAG = "PowaConfig";
	
	protected Context context;
	protected PowaPOS powaPOS;
	
	public PowaPOSConfig(Context context, PowaPOS powaPOS){
		this.context = context;
		this.powaPOS = powaPOS;
	}
	
	public PowaPOS getPowaPOS() {
		return powaPOS;
	}

	public enum Loaded
	{
		SUCCESS,
		ERROR
	}
	
	final static public String SCANNER_CLASS_PATH = "scanner";
	final static public String MCU_CLASS_PATH = "mcu";
	final static public String PRINTER_CLASS_PATH = "printer";
	final static public String CASH_DRAWER_CLASS_PATH = "cash_drawer";
	
	/**
	 * Starts with exactly the four known keys mapped to empty strings. A loader only overwrites
	 * these, and an empty value makes createPeripheralDriver return null.
	 */
	protected Dictionary<String,String> options = new Hashtable<String, String>(){
		private static final long serialVersionUID = 1L;
	{
		put(SCANNER_CLASS_PATH, "");
		put(MCU_CLASS_PATH, "");
		put(PRINTER_CLASS_PATH, "");
		put(CASH_DRAWER_CLASS_PATH, "");		
	}};

	abstract public void createSDK();
	
	public String getOption(String key){
		return options.get(key);
	}
	
	/**
	 * The scanner is added before the MCU. Printer and cash drawer drivers are created only when
	 * no MCU driver was built; with an MCU they are never instantiated. A named class that is not
	 * a PowaPeripheral makes the cast throw.
	 */
	protected void setupSDK() 
    {    
    	PowaPeripheral mcu = (PowaPeripheral)createPeripheralDriver(getOption(PowaPOSConfig.MCU_CLASS_PATH));
        PowaPeripheral scanner = (PowaPeripheral)createPeripheralDriver(getOption(PowaPOSConfig.SCANNER_CLASS_PATH));
                
        if (scanner != null)
        	getPowaPOS().addPeripheral(scanner);
        
        if (mcu != null)            	
        	getPowaPOS().addPeripheral(mcu);
        else
        {
        	PowaPeripheral printer = (PowaPeripheral)createPeripheralDriver(getOption(PowaPOSConfig.PRINTER_CLASS_PATH));
        	if (printer != null)
            	getPowaPOS().addPeripheral(printer);            

            PowaPeripheral cashDrawer = (PowaPeripheral)createPeripheralDriver(getOption(PowaPOSConfig.CASH_DRAWER_CLASS_PATH));
            if (cashDrawer != null)
            	getPowaPOS().addPeripheral(cashDrawer);
        }
    }
	
	/**
	 * Loads the class by name and calls its public constructor taking a Context. Any failure, such
	 * as an empty or unknown name or no such constructor, yields null instead of an exception.
	 */
	protected Object createPeripheralDriver(String classPath)
    {
    	try
    	{
    		Class<?> cls = Class.forName(classPath);
    		Class partypes[] = new Class[1];
            partypes[0] = Context.class;
    		
            Constructor ct = cls.getConstructor(partypes);
            
    		Object[] params = new Object[] { context };
            
            return ct.newInstance(params);
    	} catch (Exception ex){ }
    	
    	return null;
    }
}
