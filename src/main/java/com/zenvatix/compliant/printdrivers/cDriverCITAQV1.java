/*
 * Adapts cDriverEscP2 for one printer model: most formatting commands return empty arrays, but the
 * chosen font and character size are still recorded in the inherited _LASTFONTTYPE, _LAST_X_SIZE
 * and _LAST_Y_SIZE fields. Bitmaps are not encoded: doBitmapProcess stores the image in the static
 * mBitmap and returns no bytes, and ownBitmapProcess returns true.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCITAQV1 extends cDriverEscP2 {
	
	public cDriverCITAQV1(){}
	
	public byte[] commandCutPaper() { return new byte[] { }; }
	
	/**
	 * Ignores the table number: resets the inherited size and font state to 1x1 and FontLarge,
	 * then returns the same two bytes that cDriverAltGraph.commandReset produces.
	 */
	@Override
	public byte[] commandSetTable(int value)
	{
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE= 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
		return new byte[] { 0x1B, 0x40 };
	}
	
	/**
	 * Resets the same state as commandSetTable, but every table number gives an empty array.
	 */
	public byte[] commandSetTableLEGACY(int value)
	{
	    _LAST_X_SIZE = 1;
	    _LAST_Y_SIZE=1;
	    _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
	
	    if (value == 9)
	            return new byte[] {  };
	    else if (value == 11)
	            return new byte[] {  };
	    else if (value == 15)
	            return new byte[] {  };
	    else if (value == 16)
	            return new byte[] {  };
	    else if (value ==17)
	            return new byte[] {  };
	
	    return new byte[] {  };
	
	}
	
	  /**
	   * Records the font in _LASTFONTTYPE and returns an empty array; a null value throws
	   * NullPointerException in the switch before that field changes.
	   */
	  @Override
	    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType value) {
		  
		   byte[] final_command = null;
	
	        switch(value)
	        {
	        default:
	        	final_command = new byte[]{  };
	        	break;
	        }
	        _LASTFONTTYPE = value;
	        final_command = new byte[0];
	
	        return final_command;
	
	    }
	    
	    /**
	     * Only stores x and y in the inherited size fields; the returned command is empty.
	     */
	    @Override
	    public byte[] commandSetCharSize_Value(byte x, byte y) {
	        byte[] final_command = new byte [0];
	        switch (_LASTFONTTYPE){
	        default:
	        	final_command = new byte [0];
	        	break;
	        }
	        _LAST_X_SIZE = x;
	        _LAST_Y_SIZE = y;
	
	        return final_command;
	    }
	    
	    @Override
	    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
	        
	    	byte[] final_command = new byte[] {};
			
			switch(mode)
			{
				case DoubleWidth: final_command = new byte[]{ }; break;
				case DoubleHeight: final_command = new byte[]{ }; break;
				case DoubleDouble: final_command = new byte[]{ }; break;
			}
			
			return final_command;
			
	
	    }
	    
		@Override
	    public byte[] commandDefineImage() { return new byte[] { }; }
		
		@Override
		public byte[] commandPrintImageDefined() { return new byte[] { 0x1D, 0x1D, 0x1D, 0x1D }; }
	
	    @Override
	    public byte[] commandSetCharSize() { return new byte[] {}; }
	    
	    @Override
	    public byte[] commandSetLeftMargin() {return new byte[] { }; }
	
	    @Override
	    public byte[] commandSetFont() {return new byte[] { }; }
	
	    @Override
	    public byte[] commandSetLeftMargin_Value(int size) {return new byte[] { }; }
	
	    
		/**
		 * Static, so one bitmap slot is shared by every instance, and each doBitmapProcess call
		 * replaces the previous image.
		 */
		public static Bitmap mBitmap = null;
		@Override
	    public byte[] doBitmapProcess(Bitmap value,  Boolean wantHeader, Boolean doubleSize) {

			mBitmap = value;    // guardamos para impresión posterior
			// devolvemos array vacio
	        return new byte[0];

	    }
		
		
		
		
		@Override
	    public String adjustText(String value) {
	    	return value;
	    }
		
		@Override
		public byte[] euroCharacter() {
			return new byte[] { (byte)0x80};
		}
  
		@Override
		public boolean ownBitmapProcess() { return true; }
		
}
