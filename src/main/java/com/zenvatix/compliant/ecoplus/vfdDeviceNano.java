/*
 * Drives a customer display through a single static OemLCD, treating it as a 20-column, 4-row text
 * display. open creates the display once and records whether it is usable; the send methods then
 * queue DisplayText calls that write whole arrays of lines. Every send method only acts once open
 * has succeeded, and each returns true whether or not anything was shown.
 */
package com.zenvatix.compliant.ecoplus;

import android.os.Handler;
import android.os.Looper;

import com.calsato.lcd.jar.OemLCD;
import com.zenvatix.siobase.common.psCommon;

public class vfdDeviceNano {

	/**
	 * Static, so all instances share one display, and an open that succeeds is reused by later
	 * instances.
	 */
	private static OemLCD vfd = null;

	public boolean isOpened(){return opened; }
	private boolean opened = false;

	public vfdDeviceNano(){
		
	}
	
	/**
	 * Fixed sizes returned without querying the display.
	 */
	public static int getCols() {
		return 20;
	}

	public static int getRows() {
		return 4;
	}
	
	public boolean open() {
		
		if(vfd==null){
			try {
				// Needs psCommon.context to be set beforehand; if construction throws, vfd stays
				// null and a later open tries again.
				vfd = new OemLCD(psCommon.context.getApplicationContext(), OemLCD.LcdType.W_320_H_240_16Bits_R);
			} catch (Exception e) {
				vfd = null;
			}
		}
		
		if (vfd==null) {
			opened = false;
			return false;
		} else {
			opened = true;
			return true;
		}

	}

	public boolean close() {

		if(isOpened()&&vfd!=null){

		}

		return true;
	}

	public boolean sendSetPosition(int col,int row){
		
		return true;
	}

	public boolean sendCommand(final String command1, final String command2){

		if(isOpened()&&vfd!=null){
			// Posts to the caller's own looper, so this must run on a thread with a Looper, and
			// the text appears only once that looper processes the message.
			Handler mainHandler = new Handler(Looper.myLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Always passes five entries, with the lines not given set to empty
						// strings.
						vfd.DisplayText(new String[] { command1, command2, "", "", "" });
					} catch (Exception e) {
					}
				}
			});
		}

		return true;
	}

	public boolean sendCommand(final String command1, final String command2, final String command3, final String command4){

		if(isOpened()&&vfd!=null){
			Handler mainHandler = new Handler(Looper.myLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						vfd.DisplayText(new String[] { command1, command2, command3, command4, "" });
					} catch (Exception e) {
					}
				}
			});
		}

		return true;
	}

	public boolean sendClear(){

		if(isOpened()&&vfd!=null){

			// Like sendCommand, clearing is queued on the caller's looper, so it runs after text
			// posted earlier. A thread without a looper clears immediately.
			Runnable clear = new Runnable() {
				@Override
				public void run() {
					try {
						// Clears by passing an empty line array.
						vfd.DisplayText(new String[] {});
					} catch (Exception e) {
					}
				}
			};
			if (Looper.myLooper() != null) {
				new Handler(Looper.myLooper()).post(clear);
			} else {
				clear.run();
			}

		}

		return true;
	}

}
