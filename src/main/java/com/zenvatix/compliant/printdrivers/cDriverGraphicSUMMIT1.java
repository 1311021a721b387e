/*
 * A graphic driver that keeps the last bitmap given to doBitmapProcess in a static field instead
 * of encoding it, and prefixes processed image bytes with a four-byte marker. QR text and barcodes
 * are wrapped in tags, and the barcode parameters are serialised to JSON with Gson.
 * ownBitmapProcess returns true to report that bitmaps are handled here.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicSUMMIT1 extends cDriverGraphicGeneric {
	public static Bitmap mBitmap=null;
	@Override
	public byte[] doBitmapProcess(Bitmap pBitmap, Boolean pDoSize, Boolean pDoWide) {
		// Static, so each call replaces the bitmap for every instance; nothing is encoded and the
		// result is empty.
		mBitmap = pBitmap;
		return new byte[0];
	}





	@Override
	public byte[] getProcessedImage(byte[] pBitmap, int poffset) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();;
		try {
			// Four 0xFF bytes come first, so the output is always four bytes longer than pBitmap.
			baos.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
			baos.write(pBitmap);
		}catch (IOException ex) {ex.printStackTrace();}

		return baos.toByteArray();
	}

	@Override
	public byte[] commandCutPaper() {
		// With an empty body, this yields just the opening and closing rawdata tags back to back.
		return pBasics.concat(getRawPrintingBeginTag(), new byte[]{}, getRawPrintingEndTag());
	}

	@Override
	public byte[] commandQrCode(byte[] pText) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
			baos.write("<printqrcode>".getBytes());
			baos.write(pText);
			baos.write("</printqrcode>".getBytes());
			} catch (Exception ex) {}

		return baos.toByteArray();
	}
	@Override
	public byte[] commandCodeBar (int pX, int pY, int pCodeHeight, int pCodeType, byte[] pCodeValue) {
		// Only height, type and value go into the JSON; pX and pY are not included.
		cRasterizeCommands.CodeBarClass cb    = new cRasterizeCommands.CodeBarClass();
		cb.codeHeight = pCodeHeight;
		cb.codeType     = pCodeType;
		cb.codeValue     = pCodeValue;
		Gson gson = new GsonBuilder().create();
		// The JSON text is placed between the printbarcode tags.
		String s = gson.toJson(cb, cRasterizeCommands.CodeBarClass.class);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write("<printbarcode>".getBytes());
			baos.write(s.getBytes());
			baos.write("</printbarcode>".getBytes());
		} catch (Exception ex) {}

		return baos.toByteArray();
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
