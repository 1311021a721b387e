/*
 * Builds a document keypad with the same four regions, key ids, icons, colors and readable-text
 * keys as cBotoneraDocumentoAC: a numeric "default" grid plus the "mini", "line" and "header"
 * strips, all five columns wide. Each region comes from AddKeyRegion and is filled through the
 * single _F reference, so call order decides which region owns each key. getDefaultKeyboard again
 * reports "mini".
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum;
import com.zenvatix.siobase.components.gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraDocumentoIN extends cBotoneraDocumento {
	/**
	 * super must run before any AddKeyRegion call. The pDefaultKeyboard argument goes only to the
	 * superclass and is not consulted by getDefaultKeyboard.
	 */
	public cBotoneraDocumentoIN(Context context,String pDefaultKeyboard)
	{
		super(context,pDefaultKeyboard);
		
		// Region 1 shows the visor. Regions 2 to 4 set mVisorVisible false, and none of the four
		// sets mTextoAdaptivo.
		gsKeyboardPanel.KeyRegion _F=AddKeyRegion(1, "default");
		_F.mVisorVisible=true;
		_F.mTextoAdaptivo=false;
		// Five columns by four rows takes the twenty AddKey calls below. Changing one number
		// without the key list breaks the columns-times-rows match every region here keeps.
		_F.setNumColumns(5);
		_F.setNumRows(4);
		// Character keys pass the same text as id and label, no drawable and the Key kind.
		_F.AddKey("7","7",null, gsKeyboardPanelKeyButtonKindEnum.Key);
		_F.AddKey("8","8",null, gsKeyboardPanelKeyButtonKindEnum.Key);
		_F.AddKey("9","9",null, gsKeyboardPanelKeyButtonKindEnum.Key);
		_F.AddKey("*","*",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        // The icon comes from cCommon.getDrawable and the label stays empty. The chained
        // SetButtonColor and SetReadableText calls set the color and a text looked up with
        // cCommon.getLanguageString.
        _F.AddKey("Park1","",cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom).
		SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).
		SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
        _F.AddKey("4","4",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("5","5",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("6","6",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("%","%",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        // This Empty key fills the fifth cell of the second group of five keys, keeping the count
        // at twenty.
        _F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
        _F.AddKey("1","1",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("2","2",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("3","3",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("-","-",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey("Descartar","",cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).
        SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).
        SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        _F.AddKey("0","0",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        _F.AddKey(".",".",null, gsKeyboardPanelKeyButtonKindEnum.Key);
        // Del and Enter are the only keys of the Delete and Enter kinds in this class.
        _F.AddKey("Del","Del",null, gsKeyboardPanelKeyButtonKindEnum.Delete);
        _F.AddKey("Enter","Enter",null, gsKeyboardPanelKeyButtonKindEnum.Enter);
        _F.AddKey("Save","",cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).
        SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).
        SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		
		// _F now points at region 2, so the AddKey calls that follow no longer touch the default
		// grid.
		_F=AddKeyRegion(2, "mini");
		_F.mVisorVisible=false;
		_F.mTextoAdaptivo=false;
		_F.setNumColumns(5);
		_F.setNumRows(1);
		// Park2 in this strip uses "KB_NUMERIC" as its text key. The same id in regions 3 and 4
		// uses "KB_BACK_NUMERIC_KEYBOARD".
		_F.AddKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).
		  SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).
		  SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		_F.AddKey("Descartar","",cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).
        SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).
        SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		_F.AddKey("Save","",cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).
	    SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).
	    SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		
		
		// Two rows of five: Plus, Minus, Delete, Empty and Precio fill the first five calls, and
		// Park2, Empty, Empty, Descartar and Save fill the last five.
		_F=AddKeyRegion(3, "line");
		_F.mVisorVisible=false;
		_F.mTextoAdaptivo=false;
		_F.setNumColumns(5);
		_F.setNumRows(2);
		// Assigning buttonColor directly sets only the color, so Plus and Minus carry no readable
		// text.
		_F.AddKey("Plus","",cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanelKeyButtonColorEnum.Blue;
		_F.AddKey("Minus","",cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanelKeyButtonColorEnum.Blue;
		_F.AddKey("Delete","",cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom).
		SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).
		SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		_F.AddKey("Precio","",cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanelKeyButtonKindEnum.Custom).
		SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).
		SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
		_F.AddKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).
		SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).
		SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		
		_F.AddKey("Descartar","",cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).
        SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).
        SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		_F.AddKey("Save","",cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).
	    SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).
	    SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		
		// A 5 by 1 strip holding Park2, Fecha, one Empty cell, Descartar and Save. Fecha occurs in
		// no other region.
		_F=AddKeyRegion(4, "header");
		_F.mVisorVisible=false;
		_F.mTextoAdaptivo=false;
		_F.setNumColumns(5);
		_F.setNumRows(1);
		_F.AddKey("Park2","",cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).
		SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).
		SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
		_F.AddKey("Fecha","",cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanelKeyButtonKindEnum.Custom).
		  SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).
		  SetReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
		_F.AddKey("","",null, gsKeyboardPanelKeyButtonKindEnum.Empty);
		_F.AddKey("Descartar","",cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom).
        SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).
        SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
		_F.AddKey("Save","",cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).
	    SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).
	    SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
		
		
	}
 
	/**
	 * Always returns "mini", which matches the name of region 2 above.
	 */
	@Override
	public String getDefaultKeyboard() {
		return "mini";
	}
 
}
