/*
 * Decodes image bytes and files into bitmaps, trims and rescales bitmaps before saving them as
 * JPEG or PNG, and shrinks encoded images by power-of-two subsampling. GetImagefromBytes,
 * GetImagefromBytesNew and ResizeImageBytes catch failures and return null, the last two logging
 * through pMessage.AddErrorLog. Once scaling proceeds, the resize-and-save methods take ownership
 * of the bitmap passed in: it is recycled unless it is itself the returned bitmap, so callers must
 * not draw it afterwards. ResizeImageBytes relies on calculateInSampleSize, which reads the
 * dimensions filled in by a bounds-only decode.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class pImage {

	/**
	 * Any exception, including one from a null inputBytes, is swallowed and yields null. The
	 * Context only supplies the Resources handed to the drawable.
	 */
	public static Drawable GetImagefromBytes(byte[] inputBytes, Context context) {

		BitmapDrawable result = null;

		try
		{
			// These options ask for no dithering and the purgeable, shareable bitmap mode, with a
			// 32768-byte scratch buffer for the decoder.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024 * 2];

			Bitmap bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);

			result = new BitmapDrawable(context.getResources(),bitmap);
		} catch (Exception ex){
		}

		return result;
	}

	/**
	 * Performs the same decode as GetImagefromBytes but returns the raw Bitmap, and logs the
	 * failure's message and cause before returning null.
	 */
	public static Bitmap GetImagefromBytesNew(byte[] inputBytes) {

		Bitmap bitmap = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024 * 2];

			bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);

		} catch (Exception ex){
			pMessage.AddErrorLog("pImage.GetImagefromBytesNew",ex.getMessage(),ex.getCause());
		}

		return bitmap;
	}


	public static Bitmap SetFileFromBitmapAndResize(Bitmap bitmap, String fileName, int outwidth, int outheight){
		return SetFileFromBitmapAndResize(bitmap, fileName, outwidth, outheight, false);
	}
	/**
	 * Crops transparent margins, scales the crop to cover the requested box while keeping its
	 * aspect, saves it to fileName and returns the scaled bitmap. A null bitmap or a nonpositive
	 * target size returns the input untouched and writes nothing.
	 */
	public static Bitmap SetFileFromBitmapAndResize(Bitmap bitmap, String fileName, int outwidth, int outheight, boolean JPEG){

		Bitmap result = bitmap;

		if (result == null)
			return null;

		if ((outwidth <= 0) || (outheight <= 0))
			return bitmap;

		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;

		// Find the first non-transparent pixel from each edge along the centre lines
		int xx = 0;
		// Each scan stops at the first pixel with nonzero alpha, sampling only the middle row or
		// column, so margins are judged from that line alone. If the line has no such pixel, the
		// scan runs off the edge with x1 left at width-1.
		boolean found = false;
		while (!found) {
			if (xx >= bitmap.getWidth()) {
				found = true;
			} else {
				int pixel = (bitmap.getPixel(xx, bitmap.getHeight() / 2));
				int alpha = Color.alpha(pixel);
				x1 = xx;
				if (alpha != Color.TRANSPARENT)
					found = true;
			}
			xx++;
		}


		xx = bitmap.getWidth() - 1;
		found = false;
		while (!found) {
			if (xx < 0) {
				found = true;
			} else {
				int pixel = (bitmap.getPixel(xx, bitmap.getHeight() / 2));
				int alpha = Color.alpha(pixel);
				x2 = xx;
				if (alpha != Color.TRANSPARENT)
					found = true;
			}
			xx--;
		}

		int yy = 0;
		found = false;
		while (!found) {
			if (yy >= bitmap.getHeight()) {
				found = true;
			} else {
				int pixel = (bitmap.getPixel(bitmap.getWidth() / 2, yy));
				int alpha = Color.alpha(pixel);
				y1 = yy;
				if (alpha != Color.TRANSPARENT)
					found = true;
			}
			yy++;
		}


		yy = bitmap.getHeight() - 1;
		found = false;
		while (!found) {
			if (yy < 0) {
				found = true;
			} else {
				int pixel = (bitmap.getPixel(bitmap.getWidth() / 2, yy));
				int alpha = Color.alpha(pixel);
				y2 = yy;
				if (alpha != Color.TRANSPARENT)
					found = true;
			}
			yy--;
		}

		// An all-clear line leaves x1 at width-1 and x2 at 0, and a single opaque pixel gives x1
		// == x2. Both cases fall back to the full width, and the same holds for height.
		if (x2 <= x1){
			x1 = 0;
			x2 = bitmap.getWidth() - 1;
		}
		if (y2 <= y1){
			y1 = 0;
			y2 = bitmap.getHeight() - 1;
		}

		int current_width = x2 - x1 + 1;
		int current_height = y2 - y1 + 1;

		// The smaller ratio decides the scale, so the output covers at least outwidth by
		// outheight. Example: a 200x100 crop into 50x50 gives ratio1 4 and ratio2 2, so the width
		// becomes 200/2 = 100 and the result is 100x50.
		float ratio1 = (float) current_width / outwidth;
		float ratio2 = (float) current_height / outheight;

		int current_outwidth = outwidth;
		int current_outheight = outheight;

		if (ratio1 != ratio2){
			if (ratio1 < ratio2){
				current_outheight = (int) (current_height / ratio1);
			}
			if (ratio1 > ratio2){
				current_outwidth = (int) (current_width / ratio2);
			}
		}

		Bitmap trimmedBitmap = Bitmap.createBitmap(bitmap, x1, y1, current_width, current_height);
		result = Bitmap.createScaledBitmap(trimmedBitmap, current_outwidth, current_outheight, false);
		// Whichever bitmap is not the returned one is recycled, because the Bitmap factory methods
		// can hand back their input unchanged when nothing needs cropping or scaling.
		if (trimmedBitmap != result)
			trimmedBitmap.recycle();
		if (bitmap != result)
			bitmap.recycle();
		// A failed write is only printed, and the scaled bitmap is still returned. JPEG is saved
		// at quality 70, while PNG is lossless and ignores the quality value.
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				if (JPEG)
					result.compress(Bitmap.CompressFormat.JPEG, 70, out);
				else
					result.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Performs the same scale-and-save as SetFileFromBitmapAndResize but without trimming. The
	 * crop rectangle is the whole bitmap, so only the aspect-preserving scale applies.
	 */
	public static Bitmap SetFileFromBitmapAndResizeNoTransparent(Bitmap bitmap, String fileName, int outwidth, int outheight, boolean JPEG){

		Bitmap result = bitmap;

		if (result == null)
			return null;

		if ((outwidth <= 0) || (outheight <= 0))
			return bitmap;

		int x1 = 0, y1 = 0, x2, y2;

		x2 = bitmap.getWidth() - 1;
		y2 = bitmap.getHeight() - 1;


		if (x2 <= 0)
			x2 = bitmap.getWidth() - 1;
		if (y2 <= 0)
			y2 = bitmap.getHeight() - 1;

		int current_width = x2 - x1 + 1;
		int current_height = y2 - y1 + 1;

		float ratio1 = (float) current_width / outwidth;
		float ratio2 = (float) current_height / outheight;

		int current_outwidth = outwidth;
		int current_outheight = outheight;

		if (ratio1 != ratio2){
			if (ratio1 < ratio2){
				current_outheight = (int) (current_height / ratio1);
			}
			if (ratio1 > ratio2){
				current_outwidth = (int) (current_width / ratio2);
			}
		}

		Bitmap trimmedBitmap = Bitmap.createBitmap(bitmap, x1, y1, current_width, current_height);
		result = Bitmap.createScaledBitmap(trimmedBitmap, current_outwidth, current_outheight, false);
		if (trimmedBitmap != result)
			trimmedBitmap.recycle();
		if (bitmap != result)
			bitmap.recycle();
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				if (JPEG)
					result.compress(Bitmap.CompressFormat.JPEG, 70, out);
				else
					result.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Decodes at full resolution. BitmapFactory.decodeFile returns null when the file cannot be
	 * read or decoded.
	 */
	public static Bitmap GetImageFromFile(String filename){

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Works only for a BitmapDrawable; any other Drawable throws ClassCastException. The bitmap is
	 * always re-encoded as lossless PNG.
	 */
	public static byte[] GetBytesFromDrawable(Drawable image){

		Bitmap bitmap = ((BitmapDrawable)image).getBitmap();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] result = bos.toByteArray();

		return result;
	}

	//Reductor para el cacheo de imágenes mayores del objetivo
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // Example: a 4000x3000 image with 1000x1000 requested has halves of 2000 and 1500. Factor
	    // 1 passes, factor 2 gives 750, which is below 1000, so 2 is returned and decoding yields
	    // 2000x1500. Images already within bounds get 1.
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight
	               && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}

	/**
	 * Returns the original bytes untouched when no subsampling is needed, and otherwise a PNG
	 * re-encoding of the subsampled image, so the output format can differ from the input. Null
	 * input gives null, and any failure is logged and gives null.
	 */
	public static byte[] ResizeImageBytes(byte[] inputBytes, int maxWidth, int maxHeight){
		
		if (inputBytes == null)
			return inputBytes;
		
		byte[] retorno = null;
		
		try {
			
			 BitmapFactory.Options bmo = new BitmapFactory.Options();
			 // This first pass only fills outWidth and outHeight without allocating pixels, and
			 // the flag must be cleared before the real decode.
			 bmo.inJustDecodeBounds = true;
			 
		     BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, bmo);
	
		     // Calculate inSampleSize
		     int InSampleSize = calculateInSampleSize(bmo, maxWidth, maxHeight);
		     
		     if (InSampleSize == 1){
		    	 return inputBytes;
		     }

		     bmo.inJustDecodeBounds = false;
		     bmo.inDither = false;
		     bmo.inPurgeable = true;
		     bmo.inInputShareable = true;
		     bmo.inTempStorage = new byte[16 * 1024 * 2];
		     bmo.inSampleSize = InSampleSize;

		     Bitmap bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, bmo);
		     
		     ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			 
			 retorno = bos.toByteArray();
			 
			 // The bitmap is recycled only after compression has copied its pixels into bos.
			 bitmap.recycle();
			 
		} catch (Exception ex){
			pMessage.AddErrorLog("pImage.ResizeImageBytes",ex.getMessage(),ex.getCause());
			retorno = null;
		}

		return retorno;
	}
}
