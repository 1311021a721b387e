package com.zenvatix.siobase.gateway;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.inoutMessageBox;

/**
 * Collects kind, caption, message, stack trace and extended info. Each run builds a new
 * inoutMessageBox from them and relays its result to onDialogResult.
 */
public class gsAbstractMessage {
	
	//############################
	// El tipo de mensaje
	//############################
	
	private pEnum.MensajeKind kind;
	
	public pEnum.MensajeKind getKind() {
		return kind;
	}

	public void setKind(pEnum.MensajeKind kind) {
		this.kind = kind;
	}
	
	//############################
	// El Caption
	//############################

	private String caption;
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	//############################
	// El mensaje
	//############################
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	//############################
	// La información del stack trace
	//############################
	
	private StackTraceElement[] stackTrace;

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }
	
	//############################
	// La extended info
	//############################
	
	private String extendedInfo;

	public String getExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(String extendedInfo) {
		this.extendedInfo = extendedInfo;
	}
	
	//############################
	// La variable donde guardamos el contexto para ejecutar el diálogo
	//############################
	protected Context contexto;
	
	//Constructor
	public gsAbstractMessage(Context _context) {
		super();
		// Stored so the dialog can be built later, at each run call.
		this.contexto=_context;
	}

	//############################
	// Este es el objeto en el que se apoya el mensaje para realizar la operación
	//############################
	private inoutMessageBox TheMensaje;
	

	/**
	 * Stays -1 unless setLanguage is called. The value goes to the message box unchanged.
	 */
	protected int language = -1;

	/**
	 * Null unless set. Null values are also passed to the message box as they are.
	 */
	private String mTextYes = null;
	private String mTextNo = null;
	
	public void setLanguage(int _language){
		language = _language;
	}
	public int getLanguage(){
		return language;
	}

	public void setTextYes(String _value){
		mTextYes = _value; 
	}

	public void setTextNo(String _value){
		mTextNo = _value; 
	}
	
	//Y ahora creamos el código necesario para ejecutarlo
	public Boolean Run()
	{
		//Simplemente pasamos la información del mensaje al mensaje 
		//que se encarga de gestionar todo esto
		
		TheMensaje = new inoutMessageBox(this.getCaption(), this.getMessage(), contexto);
		// Each run copies the current settings into a new box and replaces TheMensaje. Changes
		// made between runs apply to the next run.
		TheMensaje.setKind(this.getKind());
		TheMensaje.setMessage(this.getMessage());
		TheMensaje.setStackTraceInt(this.getStackTrace());
		TheMensaje.setExtendedInfo(this.getExtendedInfo());
		TheMensaje.setLanguage(this.getLanguage());
		TheMensaje.setTextYes(mTextYes);
		TheMensaje.setTextNo(mTextNo);

		// All three run modes send the box result through DialogResult, so one listener serves
		// them all.
		TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
			
			@Override
			public void onResult(Object sender, Boolean result) {
				DialogResult(sender, result);
			}
		});
		
		// Returns whatever inoutMessageBox.Run returns.
		return TheMensaje.Run();
	}
	
	public Boolean RunNoModal()
	{
		// =========================================================================================
		//Simplemente pasamos la información del mensaje al mensaje 
		//que se encarga de gestionar todo esto
		// =========================================================================================
		TheMensaje = new inoutMessageBox(this.getCaption(), this.getMessage(), contexto);
		TheMensaje.setKind(this.getKind());
		TheMensaje.setMessage(this.getMessage());
		TheMensaje.setStackTraceInt(this.getStackTrace());
		TheMensaje.setExtendedInfo(this.getExtendedInfo());
		TheMensaje.setLanguage(this.getLanguage());
		TheMensaje.setTextYes(mTextYes);
		TheMensaje.setTextNo(mTextNo);

		TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
			
			@Override
			public void onResult(Object sender, Boolean result) {
				DialogResult(sender, result);
			}
		});

		// Here the user's answer arrives only through onDialogResult.
		TheMensaje.RunNoModal();
		// Always true, whatever the user answers.
		return true;
	}
	
	public Boolean RunModal()
	{
		// =========================================================================================
		//Simplemente pasamos la información del mensaje al mensaje 
		//que se encarga de gestionar todo esto
		// =========================================================================================
		TheMensaje = new inoutMessageBox(this.getCaption(), this.getMessage(), contexto);
		TheMensaje.setKind(this.getKind());
		TheMensaje.setMessage(this.getMessage());
		TheMensaje.setStackTraceInt(this.getStackTrace());
		TheMensaje.setExtendedInfo(this.getExtendedInfo());
		TheMensaje.setLanguage(this.getLanguage());
		TheMensaje.setTextYes(mTextYes);
		TheMensaje.setTextNo(mTextNo);

		TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
			
			@Override
			public void onResult(Object sender, Boolean result) {
				DialogResult(sender, result);
			}
		});

		// Returns whatever inoutMessageBox.RunModal returns.
		return TheMensaje.RunModal();
	}

    //############################
    // por si queremos realizar la acción al terminar el diálogo
    //############################
    
    public OnDialogResult onDialogResult = null;
    
    public interface OnDialogResult {
        public void onResult(Object sender, Boolean result);
    }

    /**
     * The listener is read when the dialog ends, so it can be set after a run call.
     */
    public void setOnDialogResult(OnDialogResult onDialogResult)
    {
    	this.onDialogResult=onDialogResult;
    }

    /**
     * The first parameter carries the sender from the box. Nothing happens if no listener is set.
     */
    protected void DialogResult(Object result, Boolean isOk) {
    	if(onDialogResult!=null)
    		onDialogResult.onResult(result, isOk);
    }

}
