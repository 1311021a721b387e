/*
 * Presents a page with a label and a two-button grid offering "S" (yes) or "N" (no) for the client
 * setting DIFERENCIACIONESSINO, and stores the choice. The constructor inflates the page and
 * registers help and the action handler. CreateFields adds the editors and hands the shared
 * botones list to the grid. ViewInitialized then fetches the grid component, fills that list and
 * preselects the stored value. CanClose compares the current selection against the value loaded at
 * start and writes it back.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aDiferenciacionesSINO extends gsGenericData {

private LinearLayout TMP;

protected gsAbstractEditGridView eGV;
protected String ValorAnterior = "";
protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

/**
 * Builds a single-layout grid page keyed on "Codigo" inside the given parent, which must be a
 * LinearLayout. It copies the activity's menu and form references and sets the help texts on that
 * activity.
 */
public aDiferenciacionesSINO(Object xLinearLayoutParent, Context xcontext, cSiodroidActivity activity){
	super(null);
	
	context = xcontext;
	Claves.add("Codigo");
	
	InstantiatePage(((LinearLayout)xLinearLayoutParent),R.string._Trabaja_con_Diferenciaciones_por_Articulo_);
	gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
	
	activity.setHelpCaption(R.string.Ayuda___DIFERENCIACIONES_SI_NO);
	activity.setHelpMessage(R.string.HELPDIFERENCIACIONESSINO);
	activity.setSHelpCaption("Ayuda___DIFERENCIACIONES_SI_NO");
	activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MatrixYN));
	
	pEnum.pageLayout oldPageLayout = PageLayout;
	PageLayout = pEnum.pageLayout.Single;

	ActivityMenu = activity.ActivityMenu;
	ActivityForm = activity;
	
	setOnDataActionAlternative(ODAEL_MODULE);
}

public void InstantiatePage(LinearLayout xLinearLayoutParent, int captionresid){
	LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Inflating with the parent as root attaches the page to it. The returned view is kept in TMP
	// so Close can empty it later.
	TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, xLinearLayoutParent);
	viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
	
	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionresid));
	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	setCardCaption(cCommon.getLanguageString(captionresid));
}

/**
 * Runs the base close first, then empties and releases the inflated container. A second call finds
 * TMP null and skips the cleanup.
 */
public void Close(){
	super.Close();
	if (TMP != null){
		TMP.removeAllViews();
		TMP.removeAllViewsInLayout();
		TMP = null;
	}
}

public void CreateDataConnection() {
}
public void CreateActions() {
}
public void CreateFilterBar() {
}
public void CreateFields() {
	EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50,90,-1,-2,cCommon.getLanguageString(R.string.INFODIFERENCIACIONESSINO),null,true,"",0);

	EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50,130,-1,-1,"",null,true,"",0);
	
	GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
	
	gsEditor TMP = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
	TMP.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
	TMP.setGridViewKind(pEnum.GridViewKind.Buttons);
	TMP.setGridItemsType("Button");
	TMP.setGridCellsCanDecreaseSize(true);
	TMP.setGridCellsCanIncreaseSize(true);
	TMP.setGridCols(2);
	TMP.setGridColsLow(2);
	TMP.setGridRows(2);

	// botones is still empty at this point. CreateValores later clears and refills this same list
	// instance instead of replacing it, so the list handed over here is the one that gets filled.
	TMP.setGridViewButtons(botones);
}
public void CreateFooterBar() {
}
public void CreateToolBar() {
}
/**
 * The grid component exists only once the view is built, so eGV is resolved here before the
 * buttons are filled and the stored value is selected.
 */
public void ViewInitialized(){
	eGV = (gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
	CreateValores();
	LoadSelection();
}

/**
 * Clearing first keeps repeated calls from duplicating entries. Index 0 is always "S" and index 1
 * is "N", and LoadSelection and SaveSelection rely on these codes.
 */
protected void CreateValores(){
	botones.clear();
	
	pButtonSimple TMP;
	TMP = new pButtonSimple();
	TMP.Codigo = "S";
	TMP.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_diferenciaciones);
	TMP.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
	botones.add(TMP);

	TMP = new pButtonSimple();
	TMP.Codigo = "N";
	TMP.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_diferenciaciones);
	TMP.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
	botones.add(TMP);
}

/**
 * ValorAnterior is set only when the stored code matches a button. For example, a stored "N"
 * selects index 1 and sets ValorAnterior to "N". An unknown or missing value leaves nothing
 * selected and ValorAnterior as "".
 */
private void LoadSelection(){
	String TmpVal = gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO");
	for (int i =0 ; i < eGV.getButtons().size() ; i++){
		if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, TmpVal)){
			eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
			ValorAnterior = TmpVal;
		}
	}
}
/**
 * With no selection (index -1), an empty string is written. The result is whatever SetConfig
 * reports.
 */
private Boolean SaveSelection(){
	int TMP = eGV.getSelectedElement();
	return gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", (TMP >= 0) ? (eGV.getButtons().get(TMP).Codigo) : "");
}

// Saves the choice when leaving the page; asks before overwriting a previously stored value.
public Boolean CanClose(){
	// No selection shows an alert and returns false, so the page stays open. With no earlier
	// value, the choice is saved without asking. If the user declines the question, the method
	// returns true and nothing is written.
	int TMP = eGV.getSelectedElement();
	if (TMP >= 0){
		if (pBasics.isEquals(ValorAnterior, "")){
			if (SaveSelection()){
				return true;
			}else{
				return false;
			}
		}else{
			if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(TMP).Codigo)){
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Question);
				message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				message.setExtendedInfo("");
				if (message.Run()){
					if (SaveSelection()){
						return true;
					}else{
						return false;
					}
				}else{
					return true;
				}
			}else{
				return true;
			}
		}
	}else{
		gsAbstractMessage message = new gsAbstractMessage(context);
		message.setKind(pEnum.MensajeKind.Alert);
		message.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
		message.setExtendedInfo("");
		message.Run();
	}
	return false;
}	

/**
 * Registered in the constructor as the alternative data-action handler; it returns false for every
 * action.
 */
public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {	
	public Boolean OnDataActionExecute(gsAction Action){
		switch (Action.getAction()) {
		}
		
		return false;
	}
};
}
