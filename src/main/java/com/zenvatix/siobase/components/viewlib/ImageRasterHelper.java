/*
 * Packs a bitmap into column-ordered 1-bit bytes for a printer. Each pixel column is a run of
 * bytes, and each byte holds eight rows with the top row in the highest bit. A pixel counts as
 * dark unless its red and green are 255 and its blue is at least 128. ConvertShortBitmap handles a
 * single band of up to 24 rows, and ConvertBitmap the whole image within size limits.
 */
package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pMessage;

public class ImageRasterHelper {
	private static Boolean RGBEgual(int first, int second){
		
		if(Color.red(first) == Color.red(second))
			if(Color.green(first) == Color.green(second))
				if(Color.blue(first) == Color.blue(second))
					return true;				
		
		return false;
	}

	private static Boolean RGBGreatEgual(int color,int r,int g,int b){
		
		if(Color.red(color) >= r)
			if(Color.green(color) >= g)
				if(Color.blue(color) >= b)
					return true;				

		return false;
	}
	
	
	
	/**
	 * Bitmaps up to 8 rows tall use one byte per column and taller ones use three; rows from 24 on
	 * are dropped. With HasInitBytes the result starts with a mode byte picked by band height and
	 * the barcode flag, then the width, low byte first: width 300 gives 44 and 1.
	 */
	public static byte[] ConvertShortBitmap(Bitmap bmp,Boolean HasInitBytes,Boolean mIsIBMBarCode){
		Byte currentByte = 0;
		
		int yChunks = 3;

		int mByteColumn = 0;
		if(bmp.getHeight() <= 8){
			yChunks = 1;
			mByteColumn = 1;
		}else{
			yChunks = 3;
			mByteColumn = 3;
		}

		int iOffset = 0;
		if(HasInitBytes)
			iOffset = 3;
		
		int mSize = bmp.getWidth()*mByteColumn + iOffset;
		
		byte[] byteResult = new byte[mSize];
		for (int iByte = 0; iByte < byteResult.length; iByte++) {
			byteResult[iByte] = 0;
		}

		if(HasInitBytes){
			byteResult[0] = (byte) (yChunks == 1 ? (mIsIBMBarCode ? 0x01 : 0x00) : (mIsIBMBarCode ? 0x21 : 0x20)); 				

			byteResult[1] = (byte) (bmp.getWidth() & 255);
			byteResult[2] = (byte) ((bmp.getWidth() & 65280) >> 8);
		}
		
		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight() ; y++) {
				// only the first 24 rows fit in the column bytes
				if(y == 24){
					break;
				}
				
				if(!RGBGreatEgual(bmp.getPixel(x, y),255,255,128)){
					currentByte = (byte)(1 << (7 - y%8));	
					byteResult[iOffset + x*yChunks + (y/8)] =
							(byte)(currentByte | byteResult[iOffset + x*yChunks + (y/8)]);	
				}
			}
		}
		
		return byteResult;
	}
	
	public static byte[] ConvertBitmap(Bitmap bmp,Boolean HasInitBytes){
		Byte currentByte = 0x0;
		
		int initBytes = 0;
		if(HasInitBytes)
			initBytes = 2;
		
		// Both dimensions are rounded up to whole bytes: a 100 by 50 image gives 13 and 7, so 2 +
		// 8*13*7 = 730 bytes with the header. Column x starts at byte x*yChunks after the header.
		// Larger images show an error message and return null.
		int xChunks = bmp.getWidth()/8;
		if(xChunks*8 != bmp.getWidth())
			xChunks += 1;
		
		int yChunks = bmp.getHeight()/8;
		if(yChunks*8 != bmp.getHeight())
			yChunks += 1;
		
		if(xChunks < 1 || xChunks > 255 || yChunks < 1 || yChunks > 48){
			pMessage.ShowMessage(null, "Error", "El logotipo es demasiado grande para imprimirlo. \n\nPruebe con una imagen de menor dimensi\u00f3n.");
			
			return null;
		}
			
		int mSize = initBytes + 8*xChunks*yChunks;
		if(xChunks*yChunks <= 1536){
			byte[] byteResult = new byte[mSize];
			
			for (int iByte = 0; iByte < byteResult.length; iByte++) {
				byteResult[iByte] = 0;
			}

			if(HasInitBytes){
				byteResult[0] = (byte)(xChunks & 255); 				
				byteResult[1] = (byte)(yChunks & 255);
			}
			
			for (int x = 0; x < bmp.getWidth(); x++) {
				for (int y = 0; y < bmp.getHeight(); y++) {
					if(!RGBGreatEgual(bmp.getPixel(x, y),255,255,128)){
						currentByte = (byte)(1 << (7 - y%8));	
						byteResult[initBytes + x*yChunks + (y/8)] =
								(byte)(currentByte | byteResult[initBytes + x*yChunks + (y/8)]);	
					}
				}
			}
			
			return byteResult;
		}
		
		pMessage.ShowMessage(null, "Error", "El logotipo es demasiado grande para imprimirlo. \n\nPruebe con una imagen de menor dimensi\u00f3n.");
		
		return null;
	}
}
