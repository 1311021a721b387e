/*
 * Holds process-wide static state for the data layer: the app context and cursors in
 * genericCommonValues, a flag recording that the encryption libraries were loaded, and a flag so
 * the missing-SD-card alert is shown once. The ShowMessage family builds a gsAbstractMessage, sets
 * its kind, text and either a stack trace or extended info, then runs it plain, modal or non-modal
 * and returns its Boolean result. Master labels and drawables are resolved through a callback the
 * host registers with setOnMasterResourceCall.
 */
package com.zenvatix.siobase.data.database;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.gateway.gsAbstractMessage;

public class gsGenericCommon  {
	/**
	 * Must be assigned before getLanguageString, or before
	 * gsGenericDataConnection.OpenDataConnection opens a non-internal database, because both read
	 * it without a null check.
	 */
	public static genericCommonValues gsGenericCommonValues;
	public static OnMasterResourceCall onMasterResourceCall;
	/**
	 * Set by gsGenericDataConnection right after SQLiteDatabase.loadLibs, so later opens skip
	 * loading the libraries again.
	 */
	public static boolean databaseEncryptionLoaded = false;
	/**
	 * Set the first time an SD-card database finds no external storage path, so the toast is
	 * posted only once while the flag stays true.
	 */
	public static boolean alreadySDCARDALERTED = false;
	
	public static String getLanguageString(int messageId){
		// Resolves an Android string resource id through the shared context.
		return gsGenericCommonValues.context.getResources().getString(messageId);
	}
	
	public static Boolean ShowMessage(pEnum.MensajeKind vKind, String vMessage, StackTraceElement[] vStackTraceElements, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setStackTrace(vStackTraceElements);
		return vMessageDialog.Run();
	}
	
	public static Boolean ShowMessage(pEnum.MensajeKind vKind, String vMessage, String vExtendedInfo, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setExtendedInfo(vExtendedInfo);
		return vMessageDialog.Run();
	}

	public static Boolean ShowMessageOneButton(pEnum.MensajeKind vKind, String vMessage, String vExtendedInfo, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setExtendedInfo(vExtendedInfo);
		// The only difference from ShowMessage is that the "no" button text is set to the marker
		// "*HIDE*", which gsAbstractMessage receives as that label.
		vMessageDialog.setTextNo("*HIDE*");
		return vMessageDialog.Run();
	}

	public static Boolean ShowMessageNoModal(pEnum.MensajeKind vKind, String vMessage, StackTraceElement[] vStackTraceElements, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setStackTrace(vStackTraceElements);
		return vMessageDialog.RunNoModal();
	}

	public static Boolean ShowMessageNoModal(pEnum.MensajeKind vKind, String vMessage, String vExtendedInfo, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setExtendedInfo(vExtendedInfo);
		return vMessageDialog.RunNoModal();
	}

	/**
	 * Same as the four-argument non-modal variant, plus the language code handed to the dialog
	 * before it runs.
	 */
	public static Boolean ShowMessageNoModal(pEnum.MensajeKind vKind, String vMessage, String vExtendedInfo, Context vContext, int pLanguage)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setExtendedInfo(vExtendedInfo);
		vMessageDialog.setLanguage(pLanguage);
		return vMessageDialog.RunNoModal();
	}

	public static Boolean ShowMessageModal(pEnum.MensajeKind vKind, String vMessage, StackTraceElement[] vStackTraceElements, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setStackTrace(vStackTraceElements);
		return vMessageDialog.RunModal();
	}

	public static Boolean ShowMessageModal(pEnum.MensajeKind vKind, String vMessage, String vExtendedInfo, Context vContext)
	{
		gsAbstractMessage vMessageDialog = new gsAbstractMessage(vContext); 
		vMessageDialog.setKind(vKind);
		vMessageDialog.setMessage(vMessage);
		vMessageDialog.setExtendedInfo(vExtendedInfo);
		return vMessageDialog.RunModal();
	}

	public static interface OnMasterResourceCall {
		String onGetLanguageString(String pLabel);
		Drawable onGetDrawable(String pDrawableName);
	}

	public static void setOnMasterResourceCall(OnMasterResourceCall pCall) { 
		onMasterResourceCall = pCall;
	}

	/**
	 * With no callback registered this returns the literal "ZZZZ", so callers get a non-null
	 * string in that case.
	 */
	public static String getMasterLanguageString(String pLabelId) {
		if(onMasterResourceCall != null)
			return onMasterResourceCall.onGetLanguageString(pLabelId);
		else
			return "ZZZZ";
	}

	/**
	 * With no callback registered this returns null, so callers must handle a missing drawable.
	 */
	public static Drawable getMasterDrawable(String pDrawableName) {
		if(onMasterResourceCall != null)
			return onMasterResourceCall.onGetDrawable(pDrawableName);
		else
			return null;
	}
	
	public static class genericCommonValues {
		public Context context;
		public pCursor cursorCategorias;
		public pCursor cursorImagenes;
		public Context context_old;
		
		/**
		 * Read by OpenDataConnection: true prefixes DatabaseFile with the external storage path,
		 * false uses DatabaseFile as given.
		 */
		public Boolean onSDCARD = false;
	}
	
}
