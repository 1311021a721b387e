/*
 * Drives a two-line, 20-column display through the vendor LineDisplay class. open creates the
 * display, opens it with 1 and localhost, sets backlight level 2 and clears it, and only then
 * marks the object opened. close, sendClear and sendCommand touch the display only after a
 * successful open. The backlight and contrast values are only stored and returned here.
 */
package com.zenvatix.compliant.vx200;

import jp.co.casio.vx.framework.device.LineDisplay;

public class vfdDevice {

	LineDisplay lineDisplay = null;

	private boolean opened;

	private int backlightValue = 1;
	private int contrastValue = 4;

    public int getBacklightValue() {
        return backlightValue;
    }

    public void setBacklightValue(int backlightValue) {
        this.backlightValue = backlightValue;
    }

    public int getContrastValue() {
        return contrastValue;
    }

    public void setContrastValue(int contrastValue) {
        this.contrastValue = contrastValue;
    }

    public boolean isOpened() {
		return opened;
	}

	public vfdDevice()
	{
		opened=false;
	}

	public boolean open()
	{

		int iResult = -1;

		lineDisplay = new LineDisplay();

		if (lineDisplay != null)
		{
			iResult = lineDisplay.open(1, "localhost");
			
			// Any result other than 0 leaves the object closed, and open returns false.
			if(iResult==0)
			{
				//Set backlight and clear screen
				lineDisplay.setBacklight(2);
				
				lineDisplay.clear();
				
				opened = true;
				
				return true;
			}
			else
			{
				opened=false;
			}

		}
		
		return false;
	}

	public boolean close()
	{
		if(isOpened())
			lineDisplay.close();
		opened=false;

		return true;
	}

	public static int getRows()
	{
		return 2;
	}

	public static int getCols()
	{
		return 20;
	}

	public boolean sendClear()
	{
		if(isOpened())
			lineDisplay.clear();

		return true;
	}

	/**
	 * Sends both lines in one call, passing 0 and 0 as the last two arguments. Before a successful
	 * open the call is ignored but still returns true.
	 */
	public boolean sendCommand(byte[] sTop,byte[] sBottom)
	{
		if(isOpened())
			lineDisplay.setText(sTop, sBottom, 0, 0);

		return true;
	}
	public boolean sendSetPosition(int row, int col)
	{

		return true;
	}

}
