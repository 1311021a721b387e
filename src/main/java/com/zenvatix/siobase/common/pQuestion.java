package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

/**
 * The instance methods read their caption, body, context and button captions from these fields.
 * The static methods take all of these as arguments and touch no instance state except through the
 * instance RunNoModal.
 */
public class pQuestion {
	
	/**
	 * The sender passed to onResult is the listener or button-callback object that handled the
	 * answer, not the pQuestion.
	 */
	public interface OnDialogResult{
		public abstract void onResult(Object object, DialogResult dialogResult);
	}
	
	/**
	 * Run maps only OK to true; CANCEL and NEUTRAL both give false.
	 */
	public enum DialogResult {
		OK,
		CANCEL,
		NEUTRAL
	}

	protected Context context = null;
	protected String questionCaption = null;
	protected String questionBody = null;
	
	/**
	 * In the instance Run, a null or empty caption falls back to the Aceptar/Cancelar language
	 * strings. A caption equal to "*HIDE*" hides the matching button in the non-fpos layout.
	 */
	protected String YES_CAPTION = null;
	protected String NOT_CAPTION = null;
	
	public pQuestion(String _questionCaption, String _questionBody, Context _context){
		questionCaption = _questionCaption;
		questionBody = _questionBody;
		context = _context;
	}
	
	public void setYesCaption(String _yesCaption){
		YES_CAPTION = _yesCaption;
	}
	
	public void setNotCaption(String _notCaption){
		NOT_CAPTION = _notCaption;
	}
	
	/**
	 * Set by the answer handlers on the dialog thread and read by Run after latch.await returns.
	 * The value carries over between calls until a handler writes it again.
	 */
	boolean RETORNO = false;
	/**
	 * Blocks the calling thread until an answer handler counts the latch down, then returns true
	 * only if OK was pressed.
	 */
	public boolean Run() {		
		
		// A count of one: each handler path calls countDown exactly once, after storing RETORNO,
		// so the value is in place before await returns.
		final CountDownLatch latch = new CountDownLatch(1);
		
	   	new Thread() {
       		public void run() {
       			
       				// Looper.prepare must run before the builder and dialog are created, because
       				// the dialog's handlers bind to the Looper of the thread that creates it.
       				Looper.prepare();
       				
	        		
	        		AlertDialog.Builder dialog_builder = null;
	        		// Both factorypos kinds share the FPOS popup style; every other kind uses the
	        		// plain popup style.
	        		switch (psCommon.currentPragma.PRAGMAKIND) {
					case factorypos_cashr_market:
					case factorypos_market:
						dialog_builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
						break;
					default:
						dialog_builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
						break;
					}
	        		 
	        		
		
	        		LayoutInflater inflater = pBasics.GetLayoutInflater(context);
	        		
	        		View layout = null;
	        		// The layout switch repeats the kinds above, so style and layout always match.
	        		// Both layouts must define the caption, body, icon and background ids read
	        		// below.
	        		switch (psCommon.currentPragma.PRAGMAKIND) {
					case factorypos_cashr_market:
					case factorypos_market:
						layout = inflater.inflate(R.layout.common_question_fpos, null);
						break;
					default:
						layout = inflater.inflate(R.layout.common_question, null);
						break;
					}
	        		
	        		
        			// Fills the icon and background of the question layout with the Question
        			// message style.
        			pAbstractMessage.FillMessageStyle(pEnum.MensajeKind.Question, 
        								(ImageView)layout.findViewById(R.id.common_question_icon), 
        								(LinearLayout)layout.findViewById(R.id.common_question_back));
					
	        		dialog_builder.setView(layout);
	        		
	        		((TextView)layout.findViewById(R.id.common_question_caption)).setText(questionCaption);
	        		((TextView)layout.findViewById(R.id.common_question_body)).setText(questionBody);  
	                
	        		
	        		// Because of setCancelable(false), the back key and outside touches do not
	        		// cancel the dialog, so this runs only if the dialog is cancelled from code.
	        		// It still stores false and releases the caller.
	        		dialog_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							RETORNO = false;
							DialogResult(this, DialogResult.CANCEL);
	                		dialog.dismiss();
	                		latch.countDown();
						}
					});
	        		
	        		dialog_builder.setCancelable(false);
	                final AlertDialog dialog = dialog_builder.create();
	                // Each answer path ends in dismiss, so this listener runs after every answer
	                // and lets the thread end.
	                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							// Ends Looper.loop() so this thread finishes once the dialog is gone.
							Looper.myLooper().quit();
						}
					});
	        		// The buttons are set up after show, but on the same thread before Looper.loop
	        		// starts, so no press is handled until they are wired.
	        		dialog.show();
				    
	        		switch (psCommon.currentPragma.PRAGMAKIND) {
					case factorypos_cashr_market:
					case factorypos_market:
						
						// The defaults are written back into the fields, so later calls on this
						// instance keep Aceptar/Cancelar even though the setters were never
						// called.
						if (!pBasics.isNotNullAndEmpty(YES_CAPTION)){ 
							YES_CAPTION = psCommon.getLanguageString(R.string.Aceptar);
						}
						
						if (!pBasics.isNotNullAndEmpty(NOT_CAPTION)){ 
							NOT_CAPTION = psCommon.getLanguageString(R.string.Cancelar);
						}
						
						// The neutral caption is null here. NEUTRAL is still handled below in case
						// the callback reports it.
						pAbstractMessage.FillMessageButtons(dialog.getContext(), pEnum.MensajeKind.Question, (LinearLayout)layout.findViewById(R.id.buttonLayout), YES_CAPTION, NOT_CAPTION, null,
				        		new pAbstractMessage.iButtonCallback() {
								
								@Override
								public void onButtonPress(pAbstractMessage.ButtonKind buttonKind) {
									
									// Each case follows the same order: store the result, notify
									// the callback, dismiss (which quits the Looper), then release
									// the waiting caller.
									switch (buttonKind) {
									case OK:
										RETORNO = true;
										DialogResult(this, DialogResult.OK);
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									case CANCEL:
										RETORNO = false;
										DialogResult(this, DialogResult.CANCEL);
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									case NEUTRAL:
										RETORNO = false;
										DialogResult(this, DialogResult.NEUTRAL);
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									default:
										break;
									}
								}});
						break;
					default:
						
						// Any caption other than "*HIDE*", null included, shows the button.
						// setBackground exists only from Jelly Bean on, so older versions use
						// setBackgroundDrawable.
						if (!pBasics.isEquals("*HIDE*",YES_CAPTION)){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				        		((Button)layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
				        	}
							
							((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
				        	// Unlike the fpos branch, a null or empty caption here only changes
				        	// the button text and leaves YES_CAPTION untouched.
				        	if (pBasics.isNotNullAndEmpty(YES_CAPTION)){
				        		((Button)layout.findViewById(R.id.common_button_ok)).setText(YES_CAPTION);
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
				        	}  
						}
						else{
							((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
						}
						
						// Same rule as for ok: "*HIDE*" hides cancel, otherwise the orange
						// background is applied and a blank caption falls back to Cancelar.
						if (!pBasics.isEquals("*HIDE*",NOT_CAPTION)){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
				        	}
							((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
				        	if (pBasics.isNotNullAndEmpty(NOT_CAPTION)){
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setText(NOT_CAPTION);
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setText(psCommon.getLanguageString(R.string.Cancelar));
				        	} 
						}
						else{
							((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
						}
			        	
			        	((Button)layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE); 
			        	
			        	// This layout never shows the neutral button, so only these two listeners
			        	// can answer.
			        	View.OnClickListener okListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RETORNO = true;
								DialogResult(this, DialogResult.OK);
	                			dialog.dismiss();
	                			latch.countDown();
							}
						};
						
						View.OnClickListener cancelListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RETORNO = false;
								DialogResult(this, DialogResult.CANCEL);
		            			dialog.dismiss();
		            			latch.countDown();
							}
						};
			        	
			        	((Button)layout.findViewById(R.id.common_button_ok)).setOnClickListener(okListener);
			        	((Button)layout.findViewById(R.id.common_button_cancel)).setOnClickListener(cancelListener);
						break;
					}
	        		
					 
			    // Processes dialog events until the dismiss listener quits this Looper, after
			    // which the thread's run method returns.
			    Looper.loop();
       		}
       	}.start();
       	
	   	// If the wait is interrupted, the stack trace is printed and Run returns whatever RETORNO
	   	// holds at that moment, possibly a value from an earlier call.
	   	try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	   	
		return RETORNO;
    }
	
	
	/**
	 * Read by DialogResult during Run and passed on to the static form by RunNoModal.
	 */
	public OnDialogResult onDialogResult = null;
	public void setOnDialogResult(OnDialogResult _onDialogResult){
		onDialogResult = _onDialogResult;
	}
	
	/**
	 * Does nothing when no callback has been set, so Run works without one.
	 */
	protected void DialogResult(Object sender, DialogResult dialogResult){
		if (onDialogResult != null){
			onDialogResult.onResult(sender, dialogResult);
		}
	}
	
	/**
	 * Resolves the caption defaults into locals, so unlike Run it never changes YES_CAPTION or
	 * NOT_CAPTION. It passes no neutral caption.
	 */
	public void RunNoModal() {		
		
		String yesCaption = (pBasics.isNotNullAndEmpty(YES_CAPTION) ? YES_CAPTION : psCommon.getLanguageString(R.string.Aceptar));
		String noCaption = (pBasics.isNotNullAndEmpty(NOT_CAPTION) ? NOT_CAPTION : psCommon.getLanguageString(R.string.Cancelar));
		
		RunNoModal(questionCaption, questionBody, context, yesCaption, noCaption, onDialogResult);
	}
	
	//STATIC
	static boolean RETORNO_STATIC = false;
	/**
	 * Uses the Aceptar/Cancelar captions and no callback, so only the returned boolean reports the
	 * answer.
	 */
	public static boolean Run(String questionCaption, String questionBody, Context context) {
		return Run(questionCaption, questionBody, context, psCommon.getLanguageString(R.string.Aceptar), psCommon.getLanguageString(R.string.Cancelar), null);
	}
	
	/**
	 * Works like the instance Run but takes its captions and callback as parameters. In the
	 * non-fpos layout a null or empty caption falls back to the default text.
	 */
	public static boolean Run(final String questionCaption, final String questionBody, final Context contexto, final String OK_CAPTION, final String CANCEL_CAPTION, final OnDialogResult dialogResult) {		
		
		final CountDownLatch latch = new CountDownLatch(1);
		// A one-element array lets the anonymous handlers write the answer, since locals they
		// capture must be final. Each call gets its own array.
		final boolean[] retorno = new boolean[1];
	   	new Thread() {
       		public void run() {
       			
       			Looper.prepare();
        		
        		AlertDialog.Builder dialog_builder = null;
        		switch (psCommon.currentPragma.PRAGMAKIND) {
				case factorypos_cashr_market:
				case factorypos_market:
					dialog_builder = new AlertDialog.Builder(contexto, R.style.DialogForPopup_FPOS);
					break;
				default:
					dialog_builder = new AlertDialog.Builder(contexto, R.style.DialogForPopup);
					break;
				}
        		// Set on the builder before create, so the created dialog carries it. Every answer
        		// path's dismiss then quits this thread's Looper.
        		dialog_builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// Ends Looper.loop() so this thread finishes once the dialog is gone.
						Looper.myLooper().quit();
					}
				});
	        		 
	        		
		
	        		LayoutInflater inflater = pBasics.GetLayoutInflater(contexto);
	        		
	        		View layout = null;
	        		switch (psCommon.currentPragma.PRAGMAKIND) {
					case factorypos_cashr_market:
					case factorypos_market:
						layout = inflater.inflate(R.layout.common_question_fpos, null);
						break;
					default:
						layout = inflater.inflate(R.layout.common_question, null);
						break;
					}
	        		
	        		
        			pAbstractMessage.FillMessageStyle(pEnum.MensajeKind.Question, 
        								(ImageView)layout.findViewById(R.id.common_question_icon), 
        								(LinearLayout)layout.findViewById(R.id.common_question_back));
					
	        		dialog_builder.setView(layout);
	        		
	        		((TextView)layout.findViewById(R.id.common_question_caption)).setText(questionCaption);
	        		((TextView)layout.findViewById(R.id.common_question_body)).setText(questionBody);  
	                
	        		
	        		dialog_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Stores false in both the shared static field and this call's array,
							// then releases the caller as the button handlers do.
							RETORNO_STATIC = retorno[0] = false;
							
							if (dialogResult != null){
								dialogResult.onResult(this, DialogResult.CANCEL);
							}
	                		
	                		dialog.dismiss();
	                		latch.countDown();
						}
					});
	        		
	        		dialog_builder.setCancelable(false);
	                final AlertDialog dialog = dialog_builder.create();
	        		dialog.show();
				    
	        		switch (psCommon.currentPragma.PRAGMAKIND) {
					case factorypos_cashr_market:
					case factorypos_market:
						// The caption arguments go straight to FillMessageButtons with no
						// fallback, unlike the non-fpos branch below.
						pAbstractMessage.FillMessageButtons(dialog.getContext(), pEnum.MensajeKind.Question, (LinearLayout)layout.findViewById(R.id.buttonLayout), OK_CAPTION, CANCEL_CAPTION, null,
				        		new pAbstractMessage.iButtonCallback() {
								
								@Override
								public void onButtonPress(pAbstractMessage.ButtonKind buttonKind) {
									
									switch (buttonKind) {
									case OK:
										// The array is written before countDown, so the caller's
										// return value is already set when latch.await returns.
										RETORNO_STATIC = retorno[0] = true;
										if (dialogResult != null){
											dialogResult.onResult(this, DialogResult.OK);
										}
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									case CANCEL:
										RETORNO_STATIC = retorno[0] = false;
										if (dialogResult != null){
											dialogResult.onResult(this, DialogResult.CANCEL);
										}
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									// NEUTRAL leaves RETORNO_STATIC as it was, and Run returns
									// false.
									case NEUTRAL:
										if (dialogResult != null){
											dialogResult.onResult(this, DialogResult.NEUTRAL);
										}
			                			dialog.dismiss();
			                			latch.countDown();
										break;
									default:
										break;
									}
								}});
						break;
					default:
						
						// "*HIDE*" hides ok, and any other value shows it. A null or empty value
						// still shows it, with the Aceptar text.
						if (!pBasics.isEquals("*HIDE*",OK_CAPTION)){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				        		((Button)layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
				        	}
							
							((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
				        	if (pBasics.isNotNullAndEmpty(OK_CAPTION)){
				        		((Button)layout.findViewById(R.id.common_button_ok)).setText(OK_CAPTION);
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_ok)).setText(psCommon.getLanguageString(R.string.Aceptar));
				        	}  
						}
						else{
							((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
						}
						
						// Same rule for cancel, with the orange background and the Cancelar
						// fallback.
						if (!pBasics.isEquals("*HIDE*",CANCEL_CAPTION)){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
				        	}
							((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
				        	if (pBasics.isNotNullAndEmpty(CANCEL_CAPTION)){
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setText(CANCEL_CAPTION);
				        	}
				        	else{
				        		((Button)layout.findViewById(R.id.common_button_cancel)).setText(psCommon.getLanguageString(R.string.Cancelar));
				        	} 
						}
						else{
							((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
						}
			        	
			        	((Button)layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE); 
			        	
						View.OnClickListener okListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RETORNO_STATIC = retorno[0] = true;
								if (dialogResult != null){
									dialogResult.onResult(this, DialogResult.OK);
								}
	                			dialog.dismiss();
	                			latch.countDown();
							}
						};
						
						View.OnClickListener cancelListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RETORNO_STATIC = retorno[0] = false;
								if (dialogResult != null){
									dialogResult.onResult(this, DialogResult.CANCEL);
								}
		            			dialog.dismiss();
		            			latch.countDown();
							}
						};
			        	
			        	((Button)layout.findViewById(R.id.common_button_ok)).setOnClickListener(okListener);
			        	((Button)layout.findViewById(R.id.common_button_cancel)).setOnClickListener(cancelListener);
						break;
					}
	        		
					 
			    Looper.loop();
       		}
       	}.start();
		
		// On interruption the method returns the array's current value, which is false if no
		// handler has run yet.
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	   	
		// Returning the array rather than RETORNO_STATIC keeps each call's answer even if another
		// call overwrites the static field.
		return retorno[0];
    }
	
	/**
	 * Default captions, no neutral button, and the given callback as the only way to learn the
	 * answer.
	 */
	public static void RunNoModal(String questionCaption, String questionBody, Context context, OnDialogResult dialogResult) {
		RunNoModal(questionCaption, questionBody, context, psCommon.getLanguageString(R.string.Aceptar), psCommon.getLanguageString(R.string.Cancelar), null, dialogResult);
	}
	
	/**
	 * Forwards with a null neutral caption, so the non-fpos layout hides the neutral button.
	 */
	public static void RunNoModal(String questionCaption, String questionBody, Context context, String OK_CAPTION, String CANCEL_CAPTION, OnDialogResult dialogResult) {
		RunNoModal(questionCaption, questionBody, context, OK_CAPTION, CANCEL_CAPTION, null, dialogResult);
	}
	
	/**
	 * Runs on the calling thread with no latch or extra thread, so the thread needs a Looper, as
	 * the UI thread has. It returns as soon as the dialog is shown and reports the answer only
	 * through dialogResult.
	 */
	public static void RunNoModal(final String questionCaption, final String questionBody, final Context context, final String OK_CAPTION, final String CANCEL_CAPTION, final String NEUTRAL_CAPTION, final OnDialogResult dialogResult) {		
		
   		AlertDialog.Builder dialog_builder = null;
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			dialog_builder = new AlertDialog.Builder(context, R.style.DialogForPopup_FPOS);
			break;
		default:
			dialog_builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
			break;
		}
		 
		
 		LayoutInflater inflater = pBasics.GetLayoutInflater(context);
 		
 		View layout = null;
 		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			layout = inflater.inflate(R.layout.common_question_fpos, null);
			break;
		default:
			layout = inflater.inflate(R.layout.common_question, null);
			break;
		}
 		
 		
		pAbstractMessage.FillMessageStyle(pEnum.MensajeKind.Question, 
							(ImageView)layout.findViewById(R.id.common_question_icon), 
							(LinearLayout)layout.findViewById(R.id.common_question_back));
		
 		dialog_builder.setView(layout);
 		
 		((TextView)layout.findViewById(R.id.common_question_caption)).setText(questionCaption);
 		((TextView)layout.findViewById(R.id.common_question_body)).setText(questionBody);  
        
 		
		// With setCancelable(false) this runs only when the dialog is cancelled from code. It
		// reports CANCEL and dismisses, with nothing to release.
		dialog_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialogResult != null){
					dialogResult.onResult(this, DialogResult.CANCEL);
				}
				
           		dialog.dismiss();
			}
		});
		
		dialog_builder.setCancelable(false);
        final AlertDialog dialog = dialog_builder.create();
		dialog.show();
	    
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			// Here the neutral caption is forwarded, so the fpos layout can show a third button.
			pAbstractMessage.FillMessageButtons(dialog.getContext(), pEnum.MensajeKind.Question, (LinearLayout)layout.findViewById(R.id.buttonLayout), OK_CAPTION, CANCEL_CAPTION, NEUTRAL_CAPTION,
	        		new pAbstractMessage.iButtonCallback() {
					
					@Override
					public void onButtonPress(pAbstractMessage.ButtonKind buttonKind) {
						switch (buttonKind) {
						case OK:
							if (dialogResult != null){
								dialogResult.onResult(this, DialogResult.OK);
							}
                			dialog.dismiss();
							break;
						case CANCEL:
							if (dialogResult != null){
								dialogResult.onResult(this, DialogResult.CANCEL);
							}
                			dialog.dismiss();
							break;
						case NEUTRAL:
							if (dialogResult != null){
								dialogResult.onResult(this, DialogResult.NEUTRAL);
							}
                			dialog.dismiss();
							break;
						default:
							break;
						}
					}});
			break;
		default:
			
			// Unlike Run, a null or empty caption hides the button instead of falling back.
			// "*HIDE*" shows it first and then sets it to GONE: "" gives GONE, "Yes" gives a
			// visible "Yes" button, and "*HIDE*" gives GONE.
			if (pBasics.isNotNullAndEmpty(OK_CAPTION)){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        		((Button)layout.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
	        	}
	        	else{
	        		((Button)layout.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
	        	} 
	        	((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
	        	((Button)layout.findViewById(R.id.common_button_ok)).setText(OK_CAPTION);
	        	if (pBasics.isEquals("*HIDE*",OK_CAPTION)){
	        		((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
	        	}
			}
			else{
	        	((Button)layout.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
			}
			
			// Same rule for cancel: a blank or "*HIDE*" caption leaves it GONE.
			if (pBasics.isNotNullAndEmpty(CANCEL_CAPTION)){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
	        	}
	        	else{
	        		((Button)layout.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
	        	}
	        	((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
	        	((Button)layout.findViewById(R.id.common_button_cancel)).setText(CANCEL_CAPTION);
	        	// Runs after the text and visibility are set, so the final state for "*HIDE*" is
	        	// GONE.
	        	if (pBasics.isEquals("*HIDE*",CANCEL_CAPTION)){
	        		((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
	        	}
			}
			else{
	        	((Button)layout.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
			}
			
			// The neutral button appears only for a non-empty caption and gets the blue
			// background. There is no "*HIDE*" check, so that caption would be shown as text.
			if (pBasics.isNotNullAndEmpty(NEUTRAL_CAPTION)){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        		((Button)layout.findViewById(R.id.common_button_neutral)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
	        	}
	        	else{
	        		((Button)layout.findViewById(R.id.common_button_neutral)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
	        	}
	        	((Button)layout.findViewById(R.id.common_button_neutral)).setVisibility(View.VISIBLE);
	        	((Button)layout.findViewById(R.id.common_button_neutral)).setText(NEUTRAL_CAPTION);
			}
			else{
				((Button)layout.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);
			}
        	
        	// Nothing waits on these listeners, so each one only notifies the callback and
        	// dismisses.
        	View.OnClickListener okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogResult != null){
						dialogResult.onResult(this, DialogResult.OK);
					}
           			dialog.dismiss();
				}
			};
			
			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogResult != null){
						dialogResult.onResult(this, DialogResult.CANCEL);
					}
           			dialog.dismiss();
				}
			};
			
			// Attached even when the neutral button is GONE; it fires only when that button is
			// visible and pressed.
			View.OnClickListener neutralListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogResult != null){
						dialogResult.onResult(this, DialogResult.NEUTRAL);
					}
           			dialog.dismiss();
				}
			};
        	
        	((Button)layout.findViewById(R.id.common_button_ok)).setOnClickListener(okListener);
        	((Button)layout.findViewById(R.id.common_button_cancel)).setOnClickListener(cancelListener);
        	((Button)layout.findViewById(R.id.common_button_neutral)).setOnClickListener(neutralListener);
			break;
		}
		
   	
    }
	
	
}
