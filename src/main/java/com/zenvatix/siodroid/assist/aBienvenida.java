/*
 * Builds a single welcome page on top of the gsGenericData framework. The constructor inflates the
 * assistpage layout into the given root view and sets the caption. It also marks the data kind as
 * Grid and wires the general and wizard help texts into the hosting activity. CreateFields adds
 * one centered label holding the welcome text, while the tool, filter and footer bars, actions and
 * data connection are left empty. Close releases the inflated views.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aBienvenida extends gsGenericData {

	private LinearLayout TMP;

	public aBienvenida(Object rootview,Context Context,cSiodroidActivity Formulario)
	{
		super(null);

		context = Context;

		Claves.add("Codigo");
		
		// This must run after context is assigned, because InstantiatePage obtains the layout
		// inflater from context.
		InstantiatePage(((LinearLayout)rootview),R.string.bienvenido_a_siodroid);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		Formulario.setHelpCaption(R.string.Ayuda_General);
		Formulario.setHelpMessage(R.string.HELPGENERAL);

		Formulario.setSHelpCaption("AYUDA_CONFIGURACION");
		Formulario.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));


		pEnum.pageLayout fLayout = PageLayout;
		PageLayout= pEnum.pageLayout.Single;

        ActivityMenu = Formulario.ActivityMenu;

		ActivityForm = Formulario;

	}

	public void InstantiatePage(LinearLayout rooview,int CaptionTextResourceID)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because a root is passed, inflate attaches the page to rooview and returns that root, so
		// TMP holds the passed LinearLayout rather than the inflated page.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, rooview);
		
		viewRoot   = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionTextResourceID));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(CaptionTextResourceID));
	}

	@Override
	public void Close() 
	{
		super.Close();
		
		// The null check lets Close run more than once, since a second call finds TMP already
		// null.
		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}	
	
	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateFields() 
	{
		EditorAdd("main", pEnum.EditorKindEnum.Label,"Lbl_", null, 0, 0, -1, -1, cCommon.getLanguageString(R.string.BIENVENIDASIODROID), null, "DM_STRING", 0);
		// Looks the label back up by the name Lbl_ given on the line above in order to apply the
		// centered large style.
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER_CENTER_2BIG");
	}

	@Override
	public void CreateActions() 
	{
		
	}

	@Override
	public void CreateDataConnection() 
	{

	}

}
