/*
 * A graphic driver that stores the last bitmap in a static field and prefixes processed image
 * bytes with four 0xFF bytes. Its font command emits the large-font tag whatever font is asked
 * for, though the requested font is still recorded.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicVELOPOS extends cDriverGraphicGeneric {

	public static Bitmap mBitmap=null;


	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType pValue) {
		_LASTFONTTYPE = pValue;
		// Both branches emit the large-font tag; the requested value only changes _LASTFONTTYPE.
		switch (pValue){
			case FontLarge:
				return "<charsizefontlarge>".getBytes();
			default:
				return "<charsizefontlarge>".getBytes();
		}
	}


	@Override
	public byte[] doBitmapProcess(Bitmap pBitmap, Boolean pDoSize, Boolean pDoWide) {
		// Static and overwritten on each call, shared by all instances; returns an empty array.
		mBitmap = pBitmap;
		return new byte[0];
	}


	@Override
	public byte[] getProcessedImage(byte[] pBitmap, int poffset) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();;
		try {
			// The output is the four-byte 0xFF marker followed by the input, four bytes longer in
			// all.
			baos.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
			baos.write(pBitmap);
		}catch (IOException ex) {ex.printStackTrace();}

		return baos.toByteArray();
	}

	@Override
	public byte[] commandCutPaper() {
		return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
	}

	@Override
	public String adjustText (String pText){
		return pText;
	}

	@Override
	public boolean ownBitmapProcess(){
		return true;
	}

}
