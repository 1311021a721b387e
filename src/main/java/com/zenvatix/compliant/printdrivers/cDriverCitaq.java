/*
 * Overrides the image and QR commands of cDriverEscP2 for one printer model. commandQrCode renders
 * the data as a QR image with ZXing and passes the bitmap to cDriverGraphicCitaq, which writes the
 * bytes into a stream. The predefined-image commands return empty arrays or pass data through.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public class cDriverCitaq extends cDriverEscP2 {
	
	public cDriverCitaq(){}
	
	@Override
	public byte[] commandDefineImage() { return new byte[] { }; }
	
	/**
	 * DoubleWidth gives 1, DoubleHeight 2 and DoubleDouble 3, and any other mode gives 0.
	 */
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
		int ret = 0;
		
		switch(mode) {
			case DoubleWidth:  {
				 ret = 1;
				 break;
			}
			case DoubleHeight:  {
				ret = 2;
				break;
			}
			case DoubleDouble:  {
				ret = 3;
				break;
			}
		}
	
		return new byte[] { (byte)(ret & 0xFF)};
	}

	@Override
	public byte[] commandResetImageDefined() { return new byte[] { 0x1D, 0x71 }; }
	
	@Override
	public boolean supportsImageStorage() { return false; }
	
	@Override
	public String adjustText(String value) {
    	return value;
    }
	
	@Override
	public byte[] commandDefineImage_Image(Bitmap value) { return new byte[] { }; }
	
	@Override
	public boolean doubleBytesSize() { return true; }
	
	/**
	 * Returns the caller's array itself, not a copy.
	 */
	@Override
    public byte[] commandDefineImage_Image(byte[] value) {
    	
		return value;
		
    }
	
	@Override
	public byte[] commandPrintImageDefined() { return new byte[0]; }
	
	@Override
	  public byte[] commandQrCode(byte[] data)
      {
          MultiFormatWriter barcodeWriter = new MultiFormatWriter();
          Bitmap bitmap = null;
          try {
              // new String(data) decodes with the platform default charset, and the matrix is
              // 200x200 pixels.
              BitMatrix bitMatrix = barcodeWriter.encode(new String(data), BarcodeFormat.QR_CODE, 200, 200);
              BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
              bitmap = barcodeEncoder.createBitmap(bitMatrix);
          } catch (WriterException ex) {

          }

          // A WriterException leaves bitmap null, and the method then returns an empty array.
          if (bitmap == null)
          {
              return new byte[0];
          }

          ByteArrayOutputStream ms = new ByteArrayOutputStream();
          cDriverGraphicCitaq.SendBitmapToStream(ms, bitmap, false);

          byte[] byteMatrix = ms.toByteArray();

          return byteMatrix;

      }

}
