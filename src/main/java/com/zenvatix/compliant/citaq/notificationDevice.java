/*
 * Drives two lights by writing "1" or "0" to their control files and reading the current value
 * back. The turnOn...Right methods read the file first and write only when the state would change.
 * A failed read yields an empty string, so it leaves the light untouched. activate, deactivate and
 * activateAndDeactivate act on the blue light only and discard any exception.
 */
package com.zenvatix.compliant.citaq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class notificationDevice {

	private static String RedLightFileName = "";
	private static String BlueLightFileName = "";

	public void activate() {
		try 
		{
			turnOnBlueRight(true);
		} 
		catch (Exception ex) 
		{
		}
	}
	
	public void deactivate() {
		try 
		{
			turnOnBlueRight(false);
		} 
		catch (Exception ex) 
		{
		}
	}
	
	/**
	 * Switches the blue light on now and schedules the off write on a new Timer after millis
	 * milliseconds, then returns without waiting. For example, millis 2000 turns the light off
	 * about two seconds later.
	 */
	public void activateAndDeactivate(long millis) {
		try {
            turnOnBlueRight(true);

            Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    turnOnBlueRight(false);
                }
            }, millis);
        } catch (Exception ex) {
        }
	}

	/**
	 * Returns 1 after the bytes are written and flushed, and 0 if opening or writing throws.
	 * Opening the stream truncates the file, and the finally block closes it even after a failed
	 * write.
	 */
	private static int TurnBlueLedOnoff(String aLightOnOff) {
		File lFile = new File(BlueLightFileName);
		byte[] lBufer;
		FileOutputStream fout = null;
		int retorno = -1;

		lBufer = aLightOnOff.getBytes();

		try
		{
			fout= new FileOutputStream(lFile);

			fout.write(lBufer);
			fout.flush();
			retorno = 1;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			retorno = 0;
		} finally {
			if(fout!=null)
			{
				try
				{
					fout.close();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		return retorno;
	}
	
	public static int TurnRedLedOnoff(String aLightOnOff) {
		File lFile = new File(RedLightFileName);
		byte[] lBufer;
		FileOutputStream fout = null;
		int retorno = -1;
		
		lBufer = aLightOnOff.getBytes();

		try
		{
			fout= new FileOutputStream(lFile);

			fout.write(lBufer);
			fout.flush();
			retorno = 1;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			retorno = 0;
		} finally {
			if(fout!=null)
			{
				try
				{
					fout.close();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		return retorno;
	}

	/**
	 * Reads the whole file in 1024-byte chunks and decodes it with the platform charset. Any
	 * exception yields an empty string, which contains neither "1" nor "0".
	 */
	public static String isLightOn(String FileName) {
		File lFile = new File(FileName);
		FileInputStream lFileInputStream = null;

		String lResult = "";
		
		try {
			// Read the current light state.
			lFileInputStream = new FileInputStream(lFile);

			byte[] buffer = new byte[1024];

			ByteArrayOutputStream ous = new ByteArrayOutputStream();
			int read;

			while ( (read = lFileInputStream.read(buffer)) != -1 ) {
			    ous.write(buffer, 0, read);
			}

			lFileInputStream.close();
			ous.close();
			
			lResult = new String( ous.toByteArray() );
		} catch (Exception lEx) {
			lEx.printStackTrace();
		}
		
		return lResult ;
	}

	public static void turnOnRedRight(boolean ontoRight) {
		if (ontoRight) {
			if(isLightOn(RedLightFileName).contains("0"))
			{
				TurnRedLedOnoff("1");
			}
		} else {
			if(isLightOn(RedLightFileName).contains("1"))
			{
				TurnRedLedOnoff("0");
			}
		}
	}

	public static void turnOnBlueRight(boolean ontoRight) {
		if (ontoRight) {
			if(isLightOn(BlueLightFileName).contains("0"))
			{
				TurnBlueLedOnoff("1");
			}
		} else {
			if(isLightOn(BlueLightFileName).contains("1"))
			{
				TurnBlueLedOnoff("0");
			}
		}
	}

}
