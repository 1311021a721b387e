/*
 * Drives a customer-facing screen as if it were a character display of 4 rows by 20 columns. Text
 * lines are drawn into a 320x240 bitmap over a background drawable and posted to a shared
 * ImageDisplay. Each send or clear starts its own thread, which waits 200 ms and then posts inside
 * an open and close session, locked on the display. open and close only toggle the flag read by
 * isOpened, and sendSetPosition changes nothing.
 */
package com.zenvatix.compliant.ingenico;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.IImageDisplay;
import com.alnolix.sdk.customerscreen.ImageDisplay;
import com.zenvatix.siobase.common.psCommon;

public class vfdDevice {

	private boolean opened = false;
	
	public vfdDevice(){
		
		
	}
	
	
	public boolean isOpened(){
		
		
		
		return opened;
	}
	
	public boolean open()
	{
		opened = true;
		
		return true;
	}
	
	public boolean close(){
		opened = false;
	 	return true;
	}
	
	/**
	 * The two-line form leaves lines three and four empty.
	 */
	public boolean sendCommand(String iLine1,String iLine2){
		
		sendCommand(iLine1,iLine2,"","");
		return true;
	}
	
	public boolean sendCommand(final String iLine1,final String iLine2,final String iLine3,final String iLine4){
		
		// Fetched once with the application context and kept in a static field that every instance
		// shares.
		if (imageDisplay == null) {
			imageDisplay = ImageDisplay.getInstance(psCommon.context.getApplicationContext());
		}
		
		// Each call gets its own thread, so two quick calls are not sure to post in the order they
		// were made.
		Thread thread = new Thread() {
		       @Override
		       public void run() {
		          try {
		             sleep(200);

		             Bitmap bm = createBitmapFromText(iLine1,iLine2,iLine3,iLine4);
		             
		      		if (bm!=null){
		      			try {
		      				// The lock keeps sessions from different threads from overlapping, and
		      				// closeSession runs even if postImage throws.
		      				synchronized (imageDisplay) {

		      					imageDisplay.openSession();
		      					try {
		      						imageDisplay.postImage(bm);
		      					} finally {
		      						imageDisplay.closeSession();
		      					}
		      				}
		      				
		      			} catch (IngenicoException e) {
		      				e.printStackTrace();
		      			}
		      		}
		             
		             
		          } catch (Exception e) {
		             e.printStackTrace();
		          }
		       }
		    };
		
		    thread.start();
		 
		
		
		// Returns true at once, before the thread has drawn or posted anything.
		return true;
	}
	
	public boolean sendClear(){
		
		if (imageDisplay == null) {
			imageDisplay = ImageDisplay.getInstance(psCommon.context.getApplicationContext());
		}
		
		Thread thread = new Thread() {
		       @Override
		       public void run() {
		          try {
		             // Clearing redraws the background with four empty lines after the same delay.
		             sleep(200);
		             Bitmap bm = createBitmapFromText("","","","");
		             
		      		if (bm!=null){
		      			synchronized (imageDisplay) {
		      				try {

		      					imageDisplay.openSession();
		      					try {
		      						imageDisplay.postImage(bm);
		      					} finally {
		      						imageDisplay.closeSession();
		      					}
		      				} catch (IngenicoException e) {
		      					e.printStackTrace();
		      				}
		      			}
		      		}
                }
                catch (Exception ex){
		             ex.printStackTrace();
		          }
		       }
		    };
		
		    thread.start();

		
		return true;
		
		
	}
	

	
	
	
	/**
	 * createBitmapFromText always draws exactly four lines.
	 */
	public static int getRows()
	{
		return 4;
	}
	
	public static int getCols(){
		return 20;
		
	}
	
	/**
	 * Accepts any position and returns true without changing anything.
	 */
	public boolean sendSetPosition(int iRow, int iColumn){
		
		

		
		return true;
	}
	
	
	/**
	 * Fills the bitmap white, scales the "ingenicovfd" drawable over the whole 320x240 area, then
	 * draws four black monospaced lines, size 25, with a shadow, starting 8 px from the left. Each
	 * baseline sits the bounds height of "ZZZ" plus 15 below the one before it. For a bounds
	 * height of 18, the baselines fall at 33, 66, 99 and 132.
	 */
	private static Bitmap createBitmapFromText(String line1,String line2,String line3, String line4) {
		
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
	    
	    paint.setColor(Color.WHITE);
	    paint.setStyle(Paint.Style.FILL);
	    canvas.drawPaint(paint);
	    
		
		Drawable mDrawable;
		mDrawable = psCommon.getMasterDrawable("ingenicovfd");
		mDrawable.setBounds(0, 0, 320, 240);
		mDrawable.draw(canvas);
		
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
        mTextPaint.setColor(Color.BLACK);
        
        mTextPaint.setTextSize(25);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        Rect mTextBounds = new Rect();
        mTextPaint.getTextBounds("ZZZ", 0, 3, mTextBounds);
        int mTextY= 0,mTextX=8;
        mTextY+=mTextBounds.height() + 15;
        canvas.drawText(line1, mTextX, mTextY, mTextPaint);
        mTextY+=mTextBounds.height() + 15;
        canvas.drawText(line2, mTextX, mTextY, mTextPaint);
        mTextY+=mTextBounds.height() + 15;
        canvas.drawText(line3, mTextX, mTextY, mTextPaint);
        mTextY+=mTextBounds.height() + 15;
        canvas.drawText(line4, mTextX, mTextY, mTextPaint);

        return bmp;
		
		
	}
	
	
	private static IImageDisplay imageDisplay;
	
	
	
}
