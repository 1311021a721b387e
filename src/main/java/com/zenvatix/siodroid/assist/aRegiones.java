/*
 * Shows a one-page assistant where the user picks the program's region from a grid of buttons
 * built from the active rows of CatalogoRegiones, then saves that choice and seeds region data
 * when the page closes. CreateFields adds a label and the button grid and fills botones, listing
 * first the region suggested for the device's country and then the rest by Orden. ViewInitialized
 * then hands botones to the grid and marks the saved region. CanClose refuses to close with
 * nothing selected and runs SaveSelection when the choice is new, or when it has changed and the
 * user accepts. Saving copies the region's taxes, payment methods and currencies from the "reg"
 * connection into "main" only when tm_Articulos is empty, then writes the region, ticket language
 * and printer settings to configuration and reinitialises the parts that depend on them.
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
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class aRegiones extends gsGenericData {

	/**
	 * Result of inflating assistpage into the constructor's container; kept so Close can empty it
	 * and drop the reference.
	 */
	private LinearLayout TMP;
	/**
	 * Button grid found in ViewInitialized; LoadSelection, SaveSelection and CanClose all read its
	 * selected index and button list, so none of them may run before ViewInitialized.
	 */
	protected gsAbstractEditGridView eGV;
	/**
	 * Region code that LoadSelection found selected at load; it stays empty when no button matches
	 * the saved configuration, and CanClose treats that as a first choice and saves without
	 * asking.
	 */
	protected String ValorAnterior = "";

	/**
	 * Region buttons built by CreateRegiones and passed to the grid in ViewInitialized; the grid's
	 * selected index is a position in this list.
	 */
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	/**
	 * Casts v to LinearLayout without a check, inflates the page into it, registers Codigo as the
	 * key field, sets both help texts on the hosting form, copies its menu and installs
	 * ODAEL_MODULE as the alternative action handler.
	 */
	public aRegiones(Object v, Context pcontext, cSiodroidActivity pform) {
		super(null);
		this.context = pcontext;

		Claves.add("Codigo");

		InstantiatePage((LinearLayout) v, R.string.Regiones);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		// Ayuda
		pform.setHelpCaption(R.string.Ayuda___Seleccion_de_la_Region);
		pform.setHelpMessage(R.string.HELPREGIONES);

		// Ayuda 2
		pform.setSHelpCaption("Ayuda___Seleccion_de_la_Region");
		pform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Regions));
		this.PageLayout = pEnum.pageLayout.Single;
		this.ActivityMenu = pform.ActivityMenu;
		this.ActivityForm = pform;

		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {

			// The switch has no cases, so every action reaches the return of false.
			switch (action.getAction()) {

			}

			return false;
		}
	};

	public void InstantiatePage(LinearLayout root, int CaptionId) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to root and returns root itself, so
		// TMP is the container passed in. Editors are then placed in the assistpagebody
		// RelativeLayout stored as viewRoot.
		TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage, root);
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionId));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		// The same caption text goes both to the bold page header and to the card caption.
		setCardCaption(cCommon.getLanguageString(CaptionId));
	}

	@Override
	public void Close() {
		// The base class closes first; then every child of TMP, the container given to the
		// constructor, is removed and the reference cleared, so a second Close skips this block.
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void ViewInitialized() {
		// Relies on CreateFields having added the Grv_ editor to the main view and on
		// CreateRegiones having filled botones; the grid gets the list before LoadSelection marks
		// the saved region.
		eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		eGV.setButtons(botones);
		LoadSelection();

		String seleccionActual = gsConfigData.GetConfig("CLNT", "REGION");

		// Outside beta builds a saved region of 18 disables the whole grid, so the choice cannot
		// be changed from this page.
		if (!cMain.currentPragma.ISBETA){
			
			if(pBasics.isEquals(seleccionActual, "18")){
				((gsEditGridView) eGV.getComponent()).setEnabled(false);
			}
		}
	}

	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateDataConnection() {
		// No aplicable en esta tabla
	}

	@Override
	public void CreateFields() {

		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOREGIONES), null, true, "", 0);
		// Grv_ is the name ViewInitialized later uses to find this grid; the label above it shows
		// the INFOREGIONES text.
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Regiones), null, true, "", 0);

		// -------------------------------------------------
		// Retocamos un poco los editores
		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

		gsEditor e = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		e.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		e.setGridViewKind(pEnum.GridViewKind.Buttons);
		e.setGridItemsType("Button");
		e.setGridCellsCanDecreaseSize(true);
		e.setGridCellsCanIncreaseSize(true);
		// Five columns, three on the low setting, by four rows; cells may shrink or grow, and
		// tapping a button does not start an edit.
		e.setGridCols(5);
		e.setGridColsLow(3);
		e.setGridRows(4);
		e.setGridAutoEdit(false);

		// -------------------------------------------------
		// Construir la lista de regiones
		CreateRegiones();

	}

	@Override
	public void CreateFilterBar() {
		// No aplicable en esta tabla
	}

	@Override
	public void CreateFooterBar() {
		// No hay Footer en esta tabla
	}

	@Override
	public void CreateToolBar() {
		// No aplicable en esta tabla
	}

	protected void CreateRegiones() {

		// La región sugerida según el país del dispositivo se muestra primero
		String NombreRegionSeguro = "27";
		
		switch (psCommon.currentPragma.PRAGMAKIND){
		case ithqan_cashr_market:
		case ithqan_cashr_beta:
		case ithqan_cli_market:{
			break;
		}
		
		default:{
			
			// getCountry gives an uppercase ISO code, or an empty string when the locale has none;
			// an empty or unlisted country reaches the final else and suggests 11, the same as US.
			String currentCountry = java.util.Locale.getDefault().getCountry(); // devuelve 'ES', 'US'

			if (pBasics.isEquals("US", currentCountry)){
				NombreRegionSeguro = "11";
			}
			
			// Otros casos
			else if (pBasics.isEquals("ES", currentCountry)){
				NombreRegionSeguro = "1";
			}
			else if (pBasics.isEquals("GB", currentCountry)){
				NombreRegionSeguro = "7";
			}
			else if (pBasics.isEquals("FR", currentCountry)){
				NombreRegionSeguro = "4";
			}
			else if (pBasics.isEquals("NL", currentCountry)){
				NombreRegionSeguro = "5";
			}
			else if (pBasics.isEquals("IE", currentCountry)){
				NombreRegionSeguro = "8";
			}
			else if (pBasics.isEquals("NZ", currentCountry)){
				NombreRegionSeguro = "9";
			}
			else if (pBasics.isEquals("AU", currentCountry)){
				NombreRegionSeguro = "10";
			}
			else if (pBasics.isEquals("MX", currentCountry)){
				NombreRegionSeguro = "12";
			}
			else if (pBasics.isEquals("SG", currentCountry)){
				NombreRegionSeguro = "14";
			}
			else if (pBasics.isEquals("NO", currentCountry)){
				NombreRegionSeguro = "15";
			}
			else if (pBasics.isEquals("IL", currentCountry)){
				NombreRegionSeguro = "16";
			}
			else if (pBasics.isEquals("CH", currentCountry)){
				NombreRegionSeguro = "17";
			}
			else if (pBasics.isEquals("JP", currentCountry)){
				NombreRegionSeguro = "21";
			}
			else if (pBasics.isEquals("PE", currentCountry)){
				NombreRegionSeguro = "23";
			}
			else if (pBasics.isEquals("DE", currentCountry)){
				NombreRegionSeguro = "22";
			}
			else if (pBasics.isEquals("MA", currentCountry)){
				NombreRegionSeguro = "27";
			}
			else {
				NombreRegionSeguro = "11";
			}

			break;
		}
		
		}
		
		// If no active row has the suggested code, this pass adds nothing and the list starts with
		// the second query's rows.
		String Query = "SELECT * FROM CatalogoRegiones where Estado = 'A' and Codigo = '" + NombreRegionSeguro + "' order by Orden asc";
		gsGenericDataSource g = new gsGenericDataSource(null);
		g.setConnectionId("reg");
		g.setQuery(Query);
		g.ActivateDataConnection();
		// The list is cleared only before this first pass; the second pass appends, which keeps
		// the suggestion in front and stops a repeated call from doubling the buttons.
		botones.clear();

		g.GetCursor().moveToFirst();
		while (!g.GetCursor().getCursor().isAfterLast()) {
			
			// Rows that IsRegionSelectable rejects are skipped, so an active region can still be
			// absent from the grid. The stored name is used as a translation key, and an image is
			// built only when the Imagen blob is not null.
			Boolean isFeasible = cCommon.IsRegionSelectable(g.GetCursor().getCursor().getString(g.GetCursor().getCursor().getColumnIndex("Codigo")));
			if (isFeasible){
				pButtonSimple b = new pButtonSimple();
				b.Codigo = g.GetCursor().getCursor().getString(g.GetCursor().getCursor().getColumnIndex("Codigo"));
				b.Nombre = cCommon.getLanguageString(g.GetCursor().getCursor().getString(g.GetCursor().getCursor().getColumnIndex("Nombre")));
				byte[] bImagen = g.GetCursor().getCursor().getBlob(g.GetCursor().getCursor().getColumnIndex("Imagen"));
				if (bImagen != null)
					b.Imagen = pImage.GetImagefromBytes(bImagen, cCore.context);
				botones.add(b);
			}

			g.GetCursor().moveToNext();
		}
		g.CloseDataConnection();
		g.Destroy();
		
		// Same conversion over every other active region; the <> filter keeps the suggested region
		// from appearing twice.
		Query = "SELECT * FROM CatalogoRegiones where Estado = 'A' and Codigo <> '" + NombreRegionSeguro + "' order by Orden asc";
		gsGenericDataSource g2 = new gsGenericDataSource(null);
		g2.setConnectionId("reg");
		g2.setQuery(Query);
		g2.ActivateDataConnection();
		
		g2.GetCursor().moveToFirst();
		while (!g2.GetCursor().getCursor().isAfterLast()) {
			
			Boolean isFeasible = cCommon.IsRegionSelectable(g2.GetCursor().getCursor().getString(g2.GetCursor().getCursor().getColumnIndex("Codigo")));
			if (isFeasible){
				pButtonSimple b = new pButtonSimple();
				b.Codigo = g2.GetCursor().getCursor().getString(g2.GetCursor().getCursor().getColumnIndex("Codigo"));
				b.Nombre = cCommon.getLanguageString(g2.GetCursor().getCursor().getString(g2.GetCursor().getCursor().getColumnIndex("Nombre")));
				byte[] bImagen = g2.GetCursor().getCursor().getBlob(g2.GetCursor().getCursor().getColumnIndex("Imagen"));
				if (bImagen != null)
					b.Imagen = pImage.GetImagefromBytes(bImagen, cCore.context);
				botones.add(b);
			}

			g2.GetCursor().moveToNext();
		}
		g2.CloseDataConnection();
		g2.Destroy();
		

	}

	/**
	 * Selects the button whose Codigo equals the saved CLNT/REGION value and records that code in
	 * ValorAnterior; with no match ValorAnterior stays empty. If the saved region is 18, outside
	 * beta and demo, every other button is disabled, leaving only the saved one usable.
	 */
	private void LoadSelection() {
		String seleccionActual = gsConfigData.GetConfig("CLNT", "REGION");
		for (int i = 0; i < eGV.getButtons().size(); i++) {
			if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, seleccionActual)) {
				eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				ValorAnterior = seleccionActual;				
			}
			else{
				
				if(!cMain.currentPragma.ISBETA){
					if(pBasics.isEquals(seleccionActual, "18")){
						if(!cMain.isDemo){
							eGV.getButtons().get(i).Enabled = false;
						}
					}
				}
			}
		}

	}

	/**
	 * Reads the selected button's code, or an empty string when nothing is selected. For region 18
	 * the user must accept a question dialog; declining returns false, which CanClose passes on so
	 * the page stays open.
	 */
	private Boolean SaveSelection() {
		int s = eGV.getSelectedElement();

		String CodigoPais = "";
		if (s >= 0) {
			CodigoPais = eGV.getButtons().get(s).Codigo;
		}

		// La región 18 requiere confirmación del usuario
		if (pBasics.isEquals(CodigoPais, "18")) {
			gsAbstractMessage gsMSG = new gsAbstractMessage(context);
			gsMSG.setKind(pEnum.MensajeKind.Question);
			gsMSG.setMessage(cCommon.getLanguageString("WARNING_BELGIUM_REGION"));
			gsMSG.setExtendedInfo("");
			if (gsMSG.Run()) {
				return SaveSelection_Internal();
			}
			return false;
		}
		return SaveSelection_Internal();
	}

	/**
	 * Does the actual save. Region tables are regenerated only when tm_Articulos has no rows,
	 * while the configuration steps after that block run in both cases.
	 */
	private Boolean SaveSelection_Internal() {
		int s = eGV.getSelectedElement();

		String CodigoPais = "";
		if (s >= 0) {
			CodigoPais = eGV.getButtons().get(s).Codigo;
		}
		
		// Comprobamos si existen artículos creados
		gsGenericDataSource g = new gsGenericDataSource(null);
		g.setConnectionId("main");
		g.setQuery("SELECT count(*) from tm_Articulos");
		// count(*) returns one row, and hayArticulos becomes true only when its value is above
		// zero.
		g.ActivateDataConnection(false);
		Boolean hayArticulos = false;
		if (g.GetCursor().getCursor().getCount() > 0) {
			g.GetCursor().moveToFirst();
			if (g.GetCursor().getCursor().getInt(0) > 0) {
				hayArticulos = true;
			}
		}
		g.CloseDataConnection();
		g.Destroy();

		if (hayArticulos == false) {
			
			String NombreRegion = CodigoPais;
			// El código de región debe ser numérico
			Integer.parseInt(NombreRegion);

			// Each of the three tables is handled the same way: read the region's rows from reg,
			// delete every row of the table in main, open main again, copy the rows column by
			// column, then close both sources.
			gsGenericDataSource R1 = new gsGenericDataSource(null);
			R1.setConnectionId("reg");
			R1.setQuery("SELECT * from tm_Impuestos where Region = '" + NombreRegion + "'");
			R1.ActivateDataConnection(false);

			gsGenericDataSource R0 = new gsGenericDataSource(null);
			R0.setConnectionId("main");
			R0.ActivateDataConnection(false);
			R0.Delete("tm_Impuestos", "", null);
			R0.CloseDataConnection();
			R0.Destroy();

			gsGenericDataSource R2 = new gsGenericDataSource(null);
			R2.setConnectionId("main");
			R2.setQuery("SELECT * from tm_Impuestos");
			R2.ActivateDataConnection(false);

			R1.GetCursor().moveToFirst();
			while (R1.GetCursor().getCursor().isAfterLast() == false) {
				android.content.ContentValues dr = new android.content.ContentValues();
				dr.put("Codigo", (R1.GetCursor().getCursor().getString(R1.GetCursor().getCursor().getColumnIndex("Codigo"))));
				dr.put("Nombre", (R1.GetCursor().getCursor().getString(R1.GetCursor().getCursor().getColumnIndex("Nombre"))));
				dr.put("PorImpuesto", R1.GetCursor().getCursor().getFloat(R1.GetCursor().getCursor().getColumnIndex("PorImpuesto")));
				dr.put("PorRecargo", R1.GetCursor().getCursor().getFloat(R1.GetCursor().getCursor().getColumnIndex("PorRecargo")));
				dr.put("PorFicheRepas", R1.GetCursor().getCursor().getFloat(R1.GetCursor().getCursor().getColumnIndex("PorFicheRepas")));
				R2.Insert("tm_Impuestos", dr);
				R1.GetCursor().moveToNext();
			}

			R2.RefreshCursor();
			R2.CloseDataConnection();
			R2.Destroy();
			R1.CloseDataConnection();
			R1.Destroy();

			gsGenericDataSource R10 = new gsGenericDataSource(null);
			R10.setConnectionId("reg");
			R10.setQuery("SELECT * from tm_MediosPago where Region = '" + NombreRegion + "'");
			R10.ActivateDataConnection(false);

			gsGenericDataSource R00 = new gsGenericDataSource(null);
			R00.setConnectionId("main");
			R00.ActivateDataConnection(false);
			R00.Delete("tm_MediosPago", "", null);
			R00.CloseDataConnection();
			R00.Destroy();

			gsGenericDataSource R20 = new gsGenericDataSource(null);
			R20.setConnectionId("main");
			R20.setQuery("SELECT * from tm_MediosPago");
			R20.ActivateDataConnection(false);

			R10.GetCursor().moveToFirst();
			while (R10.GetCursor().getCursor().isAfterLast() == false) {
				android.content.ContentValues dr = new android.content.ContentValues();
				dr.put("Codigo", (R10.GetCursor().getCursor().getString(R10.GetCursor().getCursor().getColumnIndex("Codigo"))));
				dr.put("Nombre", (R10.GetCursor().getCursor().getString(R10.GetCursor().getCursor().getColumnIndex("Nombre"))));
				dr.put("Imagen", R10.GetCursor().getCursor().getBlob(R10.GetCursor().getCursor().getColumnIndex("Imagen")));
				dr.put("Estado", (R10.GetCursor().getCursor().getString(R10.GetCursor().getCursor().getColumnIndex("Estado"))));
				dr.put("Tipo", (R10.GetCursor().getCursor().getString(R10.GetCursor().getCursor().getColumnIndex("Tipo"))));
				R20.Insert("tm_MediosPago", dr);
				R10.GetCursor().moveToNext();
			}

			R20.RefreshCursor();
			R20.CloseDataConnection();
			R20.Destroy();
			R10.CloseDataConnection();
			R10.Destroy();

			gsGenericDataSource R11 = new gsGenericDataSource(null);
			R11.setConnectionId("reg");
			R11.setQuery("SELECT * from tm_Divisas where Region = '" + NombreRegion + "'");
			R11.ActivateDataConnection(false);

			gsGenericDataSource R21 = new gsGenericDataSource(null);
			R21.setConnectionId("main");
			R21.ActivateDataConnection(false);
			R21.Delete("tm_Divisas", "", null);
			R21.CloseDataConnection();
			R21.Destroy();

			gsGenericDataSource R12 = new gsGenericDataSource(null);
			R12.setConnectionId("main");
			R12.setQuery("SELECT * from tm_Divisas");
			R12.ActivateDataConnection(false);

			R11.GetCursor().moveToFirst();
			while (R11.GetCursor().getCursor().isAfterLast() == false) {
				android.content.ContentValues dr = new android.content.ContentValues();
				dr.put("Codigo", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Codigo"))));
				dr.put("Nombre", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Nombre"))));
				dr.put("Imagen", R11.GetCursor().getCursor().getBlob(R11.GetCursor().getCursor().getColumnIndex("Imagen")));
				dr.put("Estado", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Estado"))));
				dr.put("Simbolo", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Simbolo"))));
				dr.put("Conversion", R11.GetCursor().getCursor().getFloat(R11.GetCursor().getCursor().getColumnIndex("Conversion")));
				dr.put("Decimales", R11.GetCursor().getCursor().getInt(R11.GetCursor().getCursor().getColumnIndex("Decimales")));
				dr.put("Derecha", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Derecha"))));
				dr.put("CurrencyCode", (R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("CurrencyCode"))));
				R12.Insert("tm_Divisas", dr);
				// DIVISA is overwritten for every copied currency, so the last row returned for
				// the region becomes the default; with no currency rows the old value stays.
				gsConfigData.SetConfig("CLNT", "DIVISA", R11.GetCursor().getCursor().getString(R11.GetCursor().getCursor().getColumnIndex("Codigo")));
				R11.GetCursor().moveToNext();
			}

			R12.RefreshCursor();
			R12.CloseDataConnection();
			R12.Destroy();
			R11.CloseDataConnection();
			R11.Destroy();
			
			// Region 23 then sets the default currency to code 1, whatever order the rows came in.
			if(pBasics.isEquals(CodigoPais, "23")){
				gsConfigData.SetConfig("CLNT", "DIVISA", "1");
			}
			
			if(pBasics.isEquals(CodigoPais, "18")){
				// The 00 pattern pads to two digits, so the keys written are FSC_TAX_01 to
				// FSC_TAX_04, with values 1 to 4.
				DecimalFormat myFormatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);   
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + myFormatter.format(1), "1");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + myFormatter.format(2), "2");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + myFormatter.format(3), "3");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + myFormatter.format(4), "4");
			}

			gsAbstractMessage gsMSG = new gsAbstractMessage(context);
			gsMSG.setKind(pEnum.MensajeKind.Information);
			gsMSG.setMessage(cCommon.getLanguageString(R.string.Se_han_generado_las_tablas_de_impuestos__formas_de_pago_y_divisas));
			gsMSG.setExtendedInfo("");
			gsMSG.Run();

		} else {
			// With products present nothing is copied and the user is told to create the tables by
			// hand, but the save still goes on below.
			gsAbstractMessage gsMSG = new gsAbstractMessage(context);
			gsMSG.setKind(pEnum.MensajeKind.Alert);
			gsMSG.setMessage(cCommon.getLanguageString(R.string.No_se_han_creado_los_impuestos__formas_de_pago_y_divisas_porque_existian_articulos_creados__Por_favor__cree_manualmente_los_impuestos__formas_de_pago_y_divisas_que_necesite_));
			gsMSG.setExtendedInfo("");
			// Ocultar el botón de NO
			gsMSG.setTextNo("*HIDE*");
			gsMSG.Run();
		}

		// The region is stored even when the tables were kept, so in that case the saved region
		// and the tax data in main can differ.
		gsConfigData.SetConfig("CLNT", "REGION", CodigoPais);
		
		//Actualizar los datos para asegurar el funcionamiento de todo con los datos actualizados
		cCommon.ReplicateRegionFromDBToProvider();

		// The ticket language comes from the region's Idioma column, or from cCommon.GetIdioma()
		// when the catalogue has no row for the code; regions 27 and 34 then force it to 12.
		int tKEY = 1;
		gsGenericDataSource idioma = new gsGenericDataSource(null);
		idioma.setConnectionId("reg");
		idioma.setQuery("SELECT * FROM CatalogoRegiones where Codigo = " + CodigoPais);
		idioma.ActivateDataConnection(false);
		if (idioma.GetCursor().getCursor().getCount() > 0) {
			idioma.GetCursor().moveToFirst();
			tKEY = idioma.GetCursor().getCursor().getInt(idioma.GetCursor().getCursor().getColumnIndex("Idioma"));
		} else {
			// Usar el mismo idioma de Region
			tKEY = cCommon.GetIdioma();
		}
		
		if (pBasics.isEquals("27", CodigoPais)){
			tKEY = 12;
		}
		
		if (pBasics.isEquals("34", CodigoPais)){
			tKEY = 12;
		}
		

		idioma.CloseDataConnection();
		idioma.Destroy();  
		
		// Comprobamos si la configuración ya existe o no para no sobreescribírsela siempre
		String authorized = gsConfigData.GetConfig("CAJA", "ALLOWTWOPRINTERS");
		// ALLOWTWOPRINTERS is written only when it is missing or empty, as S or N from the
		// region's AUTOENABLE2PRT flag, so a value set earlier survives region changes.
		if (!pBasics.isNotNullAndEmpty(authorized)){
			Boolean autoenable2prt = gsRegionData.GetConfigBoolean(CodigoPais, "AUTOENABLE2PRT");
			if (autoenable2prt){
				gsConfigData.SetConfig("CAJA", "ALLOWTWOPRINTERS", "S");
			}
			else{
				gsConfigData.SetConfig("CAJA", "ALLOWTWOPRINTERS", "N");
			}
		}
		
		gsConfigData.SetConfig("CLNT", "TICKETLANG", String.valueOf(tKEY));
		
		// cMain and cCore get tKEY as the printer language. cCore.LanguageIdRegion instead takes
		// cCommon.GetIdioma(), which for regions 27 and 34 can differ from tKEY.
		cMain.LanguageIdPrinter = Integer.parseInt(String.valueOf(tKEY));
		cCore.LanguageIdPrinter = cMain.LanguageIdPrinter;
		
		cCore.LanguageIdRegion = 	cCommon.GetIdioma();
		
		// These calls run after REGION, DIVISA and TICKETLANG are written, so any of them that
		// read configuration see the new region; InitializeDivisa runs after the decimal formats
		// are rebuilt.
		cSecuence.InitializeRegion();
		
		//Verificar el estado de las impresoras para configurarlas
		gsDevicesData.LoadDevices();
		
		//Reinicializar la lista de pTicketTypes para usar los traductores según el país sobreescrito
		cPersistTiposTicket.Initialize();
		//Reinicializar los formatos de los decimales
		cCommon.InitializeDecimalFormatsWithRegion();
		
		cSecuence.InitializeDivisa();
		
		//Limpieza de caché de plantillas
		TemplateManager.ClearTemplateCache();


		// Always true: the product check only decides whether tables are regenerated, never
		// whether the save succeeds.
		return true;
	}

	/**
	 * With no selection it shows an alert and returns false. With no previous value it saves
	 * directly. With a different value it asks first; declining returns true without saving, so
	 * the old region stays in configuration. An unchanged value returns true and writes nothing.
	 */
	@Override
	public Boolean CanClose() {
		// Lo primero es validar que exista una selección
		Boolean resultado = false;
		int s = eGV.getSelectedElement();
		if (s >= 0) {

			// Validar si ha cambiado el valor anterior
			if (pBasics.isEquals(ValorAnterior, "")) {
				// Example: on a first run no saved region matched, so ValorAnterior is empty;
				// picking 11 goes straight to SaveSelection without the change dialog.
				resultado = SaveSelection();
			} else {
				if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(s).Codigo)) {
					gsAbstractMessage gsMSG = new gsAbstractMessage(context);
					gsMSG.setKind(pEnum.MensajeKind.Question);
					gsMSG.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_Region_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_impuestos__formas_de_pago_y_divisas_));
					gsMSG.setExtendedInfo("");
					if (gsMSG.Run()) {
						resultado = SaveSelection();
					} else {
						resultado = true;
					}
				} else {
					resultado = true;
				}
			}
		} else {
			gsAbstractMessage gsMSG = new gsAbstractMessage(context);
			gsMSG.setKind(pEnum.MensajeKind.Alert);
			gsMSG.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_Region));
			gsMSG.setExtendedInfo("");
			gsMSG.Run();
			resultado = false;
		}
		return resultado;
	}

}
