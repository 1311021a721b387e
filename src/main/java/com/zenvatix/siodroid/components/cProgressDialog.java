/*
 * Shows a non-cancellable progress dialog from its own background thread, which runs a Looper so
 * that other threads can drive the dialog by posting Messages to the static handler. setMessage
 * builds those messages: arg1 picks the action, and arg2 or obj carries a number or a text. Codes
 * 10 to 13 set the first bar's maximum and progress and the first two labels, 20 to 23 do the same
 * for the second bar and labels, and 30 closes the dialog. Closing the dialog quits the looper and
 * ends the thread. The views and the dialog live in static fields, so a second
 * CreateProgressDialog replaces the references of the first.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

public class cProgressDialog {

	/**
	 * Set on each CreateProgressDialog call; the handler itself tests the captured isDemo
	 * parameter instead.
	 */
	private static boolean mIsDemo;
	
	public static Thread th;
	public static Handler handler;
	public static AlertDialog alertDialog;
    public static AlertDialog.Builder builder;
    public static Button bt;
    public static TextView tv1;
    public static TextView tv11;
    public static TextView tv2;
    public static TextView tv22;
    public static ProgressBar pb1;
    public static ProgressBar pb2;
	
	public static void CreateProgressDialog(final String TITULO, final boolean isDemo) {
		mIsDemo = isDemo;
		th = new Thread(){
      	  @Override
      	  public void run() {
      	    // A Looper must be prepared on this thread before the no-argument Handler below can
      	    // bind to it, so handleMessage and every view update run on this dialog thread.
      	    Looper.prepare();
            handler = new Handler() { 

                   public void handleMessage(Message msg) { 
                       // process incoming messages here 
                	   
                	   if (isDemo) {
                		   
                		   switch (msg.arg1) { 
                           case 10: 
                        	   if (pb1 != null) pb1.setMax(msg.arg2);                        	 
                               break; 
                           case 11: 
                        	   if (pb1 != null) pb1.setProgress(msg.arg2);                        	
                               break;   
                           case 12: 
                               if (tv1 != null) tv1.setText((String) msg.obj);
                               break; 
                           case 13: 
                               if (tv11 != null) tv11.setText((String) msg.obj);
                               break;   
                           case 20: 
                        	   if (pb1 != null) pb1.setMax(msg.arg2);                        	 
                               break;   
                           case 21:
                        	   if (pb1 != null) pb1.setProgress(msg.arg2);                        	
                        	   break;   
                           case 22: 
                               if (tv1 != null) tv1.setText((String) msg.obj);
                               break; 
                           case 23: 
                               if (tv11 != null) tv11.setText((String) msg.obj);
                               break;   
                           case 30:
                        	   // The field goes into a local first because DestroyProgressDialog
                        	   // may set it to null from another thread between the check and the
                        	   // dismiss call.
                        	   AlertDialog ad = alertDialog;
                        	   if (ad != null) ad.dismiss();
                        	   break;   
                           } 
                		   
                	   } else {
                           
                           switch (msg.arg1) { 
	                           case 10: 
	                        	   if (pb1 != null) pb1.setMax(msg.arg2);                        	 
	                               break; 
	                           case 11: 
	                        	   if (pb1 != null) pb1.setProgress(msg.arg2);                        	
	                               break;   
	                           case 12: 
	                               if (tv1 != null) tv1.setText((String) msg.obj);
	                               break; 
	                           case 13: 
	                               if (tv11 != null) tv11.setText((String) msg.obj);
	                               break;   
	                           case 20: 
	                        	   if (pb2 != null) pb2.setMax(msg.arg2);                        	 
	                               break;   
	                           case 21:
	                        	   if (pb2 != null) pb2.setProgress(msg.arg2);                        	
	                        	   break;   
	                           case 22: 
	                               if (tv2 != null) tv2.setText((String) msg.obj);
	                               break; 
	                           case 23: 
	                               if (tv22 != null) tv22.setText((String) msg.obj);
	                               break;   
	                           case 30:
	                        	   AlertDialog ad = alertDialog;
	                        	   if (ad != null) ad.dismiss();
	                        	   break;   
                           }
                	   }
                	   
               } 
            };   			
      	    

			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss();
			    }
			};			
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss();
			    }
			};	
			
			// Inflated with no parent, so the dialog's setView decides the layout parameters.
			LayoutInflater layoutInflater	= (LayoutInflater) cMain.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View contentView			= layoutInflater.inflate(com.zenvatix.siodroid.R.layout.databaseupdatedialog, null);
			 
			tv1 = (TextView) contentView.findViewById(com.zenvatix.siodroid.R.id.tv1);
			tv11 = (TextView) contentView.findViewById(com.zenvatix.siodroid.R.id.tv11);
			tv2 = (TextView) contentView.findViewById(com.zenvatix.siodroid.R.id.tv2);
			tv22 = (TextView) contentView.findViewById(com.zenvatix.siodroid.R.id.tv22);
			TextView tv0 = (TextView) contentView.findViewById(com.zenvatix.siodroid.R.id.tv0);
			
			// When pBasics.isPlus30() returns false, all five labels are forced to white text.
			if (!pBasics.isPlus30()) {
				tv1.setTextColor(Color.WHITE);
				tv11.setTextColor(Color.WHITE);
				tv2.setTextColor(Color.WHITE);
				tv22.setTextColor(Color.WHITE);
				tv0.setTextColor(Color.WHITE);
			}
			
			pb1 = (ProgressBar) contentView.findViewById(com.zenvatix.siodroid.R.id.pb1);
			pb2 = (ProgressBar) contentView.findViewById(com.zenvatix.siodroid.R.id.pb2);
			LinearLayout ll3 = (LinearLayout) contentView.findViewById(com.zenvatix.siodroid.R.id.linearLayout3);

			// Hiding linearLayout3 and pb2 here matches the demo branch of the handler, which
			// never touches pb2.
			if (isDemo) {
				ll3.setVisibility(View.GONE);
				pb2.setVisibility(View.GONE);
			}
			
			tv1.setText("");
			tv11.setText("");
			tv2.setText("");
			tv22.setText("");
			// A maximum of 0 leaves the bar empty until a code 10 or 20 message sets a real
			// maximum.
			pb1.setMax(0);
			pb1.setProgress(0);
			pb2.setMax(0);
			pb2.setProgress(0);
			
			tv0.setText(TITULO);
			
		
			
			builder = new AlertDialog.Builder(cMain.context, com.zenvatix.siodroid.R.style.DialogForPopup);
	       	// Cancelling is disabled on both the builder and the dialog, so the dialog closes only
	       	// through code 30 or DestroyProgressDialog.
	       	builder.setCancelable(false);
	    	builder.setView(contentView);
	    	alertDialog = builder.create();	
	    	alertDialog.setCancelable(false);
	    	alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
	    		
	    	});
	    	// Dialog listeners are delivered on the thread that created the dialog, so myLooper()
	    	// is this thread's looper; quitting it makes Looper.loop() return and lets run()
	    	// finish.
	    	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					Looper.myLooper().quit();
				}
	    	});
	    	
	    	alertDialog.show();
      	    
			// Blocks here handling messages for handler until the dialog is dismissed.
			Looper.loop();
      	  
      	  }
		};
		th.start();
		
		try {
			// Gives the new thread about 100 ms to assign handler before the caller starts
			// posting; nothing else waits for it.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Dismissing fires the dismiss listener, which stops the dialog thread; clearing the field
	 * makes a repeated call do nothing. The handler and view fields keep their old references.
	 */
	public static void DestroyProgressDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
    
    /**
     * Text form for codes 12, 13, 22 and 23; it returns the message unsent, for the caller to pass
     * to handler.
     */
    public static Message setMessage(final int Action, final String Msg) {
  	  Message mMessage = new Message();
  	  mMessage.arg1 = Action;
  	  mMessage.obj = Msg;
  	  return mMessage;
    }

    public static Message setMessage(final int Action, final long Value) {
  	  Message mMessage = new Message();
  	  mMessage.arg1 = Action;
  	  // The cast keeps only the low 32 bits; for example 5,000,000,000 becomes 705,032,704.
  	  mMessage.arg2 = (int)Value;
  	  return mMessage;
    }	
	
}
