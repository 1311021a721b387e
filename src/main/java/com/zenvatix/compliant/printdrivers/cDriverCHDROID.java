/*
 * Extends the cDriverEscP2 command set with barcode, QR, table, character and bitmap encodings for
 * one printer model. commandCodeBar joins the stored prefix fields with the caller's values into
 * one command. doBitmapProcess packs a bitmap into column-ordered bit data, with an optional size
 * header, and ownBitmapProcess returns true. commandSetTable also resets the size and font state
 * inherited from cDriverEscP2.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;
import com.zenvatix.siobase.common.psCommon;

import java.io.ByteArrayOutputStream;

public class cDriverCHDROID extends cDriverEscP2 {
	
	   private byte[] m_CommandBarCodeSetFont=new byte[]{0x1D,0x66};
	   private byte[] m_CommandBarCodeSetTextPosition= new byte[]{0x1D,0x48};
	   private byte[] m_CommandBarCodeSetHeight=new byte[]{0x1D ,0x68};
	   private byte[] m_CommandBarCodePrint=new byte[]{ 0x1D, 0x6B };
	
	    @Override
	    public byte[] commandCodeBar(int font, int textPosition, int height, int symbology, byte[] data) {
	    	byte[] buffFont = new byte[]{ m_CommandBarCodeSetFont[0], m_CommandBarCodeSetFont[1] , (byte) font}; 
	    	byte[] buffHeight = new byte[]{ m_CommandBarCodeSetHeight[0], m_CommandBarCodeSetHeight[1] , (byte) height};
	    	byte buffSymbology = (byte) symbology;

	    	// Three bytes each for the font and height settings, two for the print prefix, then
	    	// the data and two more bytes for the symbology byte and the trailing 0: 12 data bytes
	    	// give 22.
	    	byte[] ans = new byte[buffFont.length + buffHeight.length + m_CommandBarCodePrint.length + data.length + 2];
	        int ipos = 0;
	        
	    	System.arraycopy(buffFont, 0, ans, ipos, buffFont.length); ipos += buffFont.length;
	    	System.arraycopy(buffHeight, 0, ans, ipos, buffHeight.length); ipos += buffHeight.length;
	    	System.arraycopy(m_CommandBarCodePrint, 0, ans, ipos, m_CommandBarCodePrint.length); ipos += m_CommandBarCodePrint.length;
	    	ans[ipos++] = buffSymbology;
	    	System.arraycopy(data, 0, ans, ipos, data.length); ipos += data.length;
	    	ans[ipos++] = 0;
	    	
	    	return ans;
	    }
	    @Override
	    public byte[] commandQrCode(byte[] data){
		        int comambytelen = 3 /*Header*/ + data.length /*data*/;
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		        byte[] temp = new byte[]{};
		        
		            // The catches are needed because OutputStream.write(byte[]) declares
		            // IOException. Null data throws NullPointerException, which is caught too and
		            // gives an empty result; otherwise the other writes are empty and the output
		            // equals the data.
		            try{baos.write(temp);}catch (Exception e) { }
		            try{baos.write(data);}catch (Exception e) { }
		            try{baos.write(new byte[]{});}catch (Exception e) { }
		            try{baos.write(new byte[]{});}catch (Exception e) { }
		
	        return baos.toByteArray();
	    }
	
	@Override
	public byte[] commandCutPaper() {
	   // Both branches return an empty array, so psCommon.IS_CHD_PRINTER_CUTTER does not change
	   // the result.
	   if (psCommon.IS_CHD_PRINTER_CUTTER)
		 return new byte[] {  };
	   else
		 return new byte[] { };
	}
	
	@Override
	public byte[] yenCharacter() {
		return new byte[] { (byte)0x81, (byte)0x8F };
	}
	
	@Override
	public byte[] commandSetTable(int value) {
		// Resets the inherited size and font state to 1x1 and FontLarge; every table number then
		// gives an empty array.
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
		
		if (value == 9)
			return new byte[] {  };
			else if (value == 11 )
			return new byte[] {  };
			else if (value == 15)
			return new byte[] {  };
			else if (value ==16)
			return new byte[] {  };
			else if (value ==17)
			return new byte[] {  };
			else if (value ==18)
			return new byte[] {  };
			else
			return new byte[] {  };
	}
	
	@Override
	public byte[] doBitmapProcess(Bitmap value, Boolean wantHeader, Boolean doubleSize) {
		
		// Header length is 4 bytes when both flags are set, 2 when only wantHeader is, and 0
		// otherwise; pixel data starts at this offset.
		int offset =  wantHeader ? doubleSize ? 4:2 : 0;
		// Width and height round up to whole 8-pixel groups, and each of the wi*8 reserved columns
		// takes he bytes: a 10x10 bitmap gives wi = he = 2 and 32 data bytes.
		int wi = value.getWidth() / 8;
		if (wi * 8 != value.getWidth()) wi++;
		int he = value.getHeight() / 8;          // altura en bloques de 8 pixeles (vertical)
		if (he * 8 != value.getHeight()) he++;
		int wiB = 0;
		int total = (wantHeader ? 2: 0) + (doubleSize ? 2: 0 ) + (he*wi*8) ;
		byte[] cmdDefine = new byte[total];

		for (int iv = 0; iv < cmdDefine.length; iv ++) {
			cmdDefine[iv] = 0x00;
		}
		
		if(wantHeader)
			if(!doubleSize){
			cmdDefine[0] = (byte) (wi & 0xFF);
			cmdDefine[1] =(byte) (he & 0xFF);
			}else {
			cmdDefine[0] = (byte) (wi & 0xFF);        // formato long (4 bytes)
			cmdDefine[1] =(byte) ((wi & 0xFF00)>>8);
			cmdDefine[2] = (byte) (he & 0xFF);
			cmdDefine[3] =(byte) ((he  & 0xFF00)>>8);
			}
			
		// Runs whether or not a header was written. Pixel (ii, iii) goes to byte he*ii + iii/8,
		// with the top row of each group in bit 0x80, so pixel (3, 9) of the 10x10 example sets
		// 0x40 in byte 7.
		for (int ii = 0; ii < value.getWidth(); ii++) {
			for (int iii = 0; iii < value.getHeight(); iii++) {
				// A pixel is printed unless red and green are 255 and blue is at least 128.
				if(!RGBGreatEgual(value.getPixel(ii, iii),255, 255, 128)) {
					wiB = he * ii + iii/8;
					cmdDefine[offset+wiB] |=  (byte) (0x80 >> (iii%8));
				}
			}
		}
		
		return cmdDefine;
	}
	
	static private Boolean RGBGreatEgual(int value, int r, int g ,int d) {
		return (Color.red(value)>=r && Color.green(value)>=g && Color.blue(value)>=d);
	}
	
	  @Override
	  public  byte[] getProcessedData(byte[] value, int PrintContentsType, pEnum.PrinterWidth printerWidth)
      {
          // Stores the printer width through setPawerWidth and returns the same data array
          // unchanged.
          this.setPawerWidth(printerWidth);
          return value;
      }
	
	@Override
	public String adjustText(String value) {
		return value;
	}
	
	@Override
	public byte[] euroCharacter() {
		return new byte[] { (byte)0x80 };
	}
	
	@Override
	public boolean ownBitmapProcess() { return true; }
		

}
