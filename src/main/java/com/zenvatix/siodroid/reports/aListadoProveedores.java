/*
 * Lists every supplier from tm_Proveedores, ordered by Nombre, in one grid with no filter and no
 * custom actions. The constructor inflates the page into the given layout, sets the help texts and
 * switches on the launching activity's ticket-printer option. CreateFields declares the "main"
 * fields and the grid columns bound to them, CreateDataConnection supplies the query, and
 * Command_Generic hands the grid and a two-field print list to aListadoFramework.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.pInformesLauncher;

public class aListadoProveedores extends gsGenericData {
	/**
	 * Holds the layout the page was inflated into, so Close can empty it and drop the reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * The view must be a LinearLayout; the page is keyed on "Codigo", shown as a single-page grid,
	 * and given help by resource id and by cHelpWrapper section.
	 */
	public aListadoProveedores(Object pView, Context pContext, cSiodroidActivity pActivity) {
		super(null);
		context=pContext;
		Claves.add("Codigo");
		LinearLayout t_Layout =(LinearLayout)pView; 
		InstantiatePage(t_Layout, R.string.Lista_de_Proveedores);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		pActivity.setHelpCaption(R.string.Ayuda___Lista_de_Proveedores);
		pActivity.setHelpMessage(R.string.HELPLISTAPROVEEDORES);
		pActivity.setSHelpCaption("Ayuda___Lista_de_Proveedores");
		pActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportProveedores));
		
		pEnum.pageLayout t_PageLayout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = pActivity.ActivityMenu;
		// ActivityForm must be set before the next line reads it, and that cast requires the
		// activity to be a pInformesLauncher or a ClassCastException is thrown.
		ActivityForm = pActivity;
		
		((pInformesLauncher)this.ActivityForm).print_showticketprinter = true;
	}
	
	public void InstantiatePage(LinearLayout pLayout, int pCaptionId) {
		
		LayoutInflater t_Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // inflate with a root returns that root, so TMP is pLayout itself and Close empties the
	    // caller's layout.
	    TMP = (LinearLayout)t_Inflater.inflate(R.layout.assistpage, pLayout);	

	    viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		 
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaptionId));
	    ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	    
	    setCardCaption(cCommon.getLanguageString(pCaptionId));		
	}

	public void Close() {
		// The base class closes first; the null check makes a repeated Close skip the layout
		// cleanup.
		super.Close();
		
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			this.TMP = null;
		}
	}
	
	public void CreateFields() {
		
		FieldAdd("main", "Codigo", "DM_CODIGO_20",		true, false, true);
		FieldAdd("main", "Nombre", "DM_NOMBRE_60",		true, false);
		FieldAdd("main", "Direccion", "DM_NOMBRE_60",	true, false);
		FieldAdd("main", "Poblacion", "DM_NOMBRE_60",	false, false);
		FieldAdd("main", "CPostal", "DM_CODIGO_20",		true, false, "N");
		FieldAdd("main", "Provincia", "DM_NOMBRE_60",		true, false, "1");
		FieldAdd("main", "Telefono", "DM_CODIGO_20",		true, false);
		FieldAdd("main", "NIF", "DM_CODIGO_20",		false, false);
		FieldAdd("main", "Email", "DM_NOMBRE_60",			true, false);
		// The two Unbound_ fields name their source columns, Descuento and Tarifa, as the last
		// argument.
		FieldAdd("main", "Unbound_Nombre_Descuento","DM_DESCUENTOS", true, false, true, "Descuento");	
		FieldAdd("main", "Unbound_Nombre_Tarifa","DM_TARIFAS", false, false, true, "Tarifa");	
		FieldAdd("main", "Estado","DM_ESTADO", true, false, "A");
		
		int Y = 80;
		int X = 10;

		// Without a filter row the grid starts at y 80; the column editors below take it as
		// parent, so it is created first.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, X, Y, -1, -1, cCommon.getLanguageString("Lista de Proveedores"), GetDataSourceFindById("main"),true, "", 0);
		
		Y = 170;
		
		X = 50;		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		
		Y = 210;
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 225, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("Dirección"), GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("Población"), GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("C.Postal"), GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("Provincia"), GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("Teléfono"), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("NIF"), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 100, cCommon.getLanguageString("e-mail"), GetDataSourceFindById("main").FieldCollectionFindByName("Email"), "DM_NOMBRE_60",0);
		// Ed_Tipo and Ed_Balanza show the discount and rate names from the two Unbound_ fields.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 80, cCommon.getLanguageString("Descuento"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Descuento"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Balanza", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 80, cCommon.getLanguageString("Tarifa"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Tarifa"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), X, Y, 80, cCommon.getLanguageString("Estado"), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO",0);
	}
	
	/**
	 * No actions are registered, and no action listener is set in this report.
	 */
	public void CreateActions() {}
	
	public void CreateDataConnection() {
		// No WHERE clause: every supplier row is loaded, whatever its Estado.
		String t_LocalQuery = "SELECT * FROM tm_Proveedores order by Nombre";
		QueryAdd("main", t_LocalQuery, "main");
	}
	
	public void Command_Generic(pEnum.PrintAction pPrintAction) {
		// The grid component is reached through the editor named Gr_Clientes created in
		// CreateFields.
		gsEditGrid t_Grid = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference()).getComponent();

		// Crear lista de campos para imprimir
		aListadoFramework.IntraListado t_IntraLista = new aListadoFramework.IntraListado();

		// The print list reads its values from the same "main" data source the grid shows.
		t_IntraLista.mDataSource = GetDataSourceFindById("main");
		t_IntraLista.mPrint2Lines = false;
		// Only Codigo and Nombre go into the print list, so the other grid columns are not in this
		// field list.
		t_IntraLista.AddPrintField("Codigo", "Codigo", 10, false, 1);
		t_IntraLista.AddPrintField("Nombre", "Nombre", -1, false, 1);
			
			
		aListadoFramework.doPrintCommand(pPrintAction, t_Grid, (cSiodroidActivity)this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Proveedores), "", t_IntraLista);
	}	
	
	/**
	 * These hooks are left empty, so the report adds no footer, filter or toolbar bar through
	 * them.
	 */
	public void CreateFooterBar() {}
	public void CreateFilterBar() {}
	public void CreateToolBar() {}
}
