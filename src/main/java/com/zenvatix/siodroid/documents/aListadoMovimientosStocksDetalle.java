/*
 * Builds a stock-movement detail report as a grid page that lists each sale line from tickets and
 * each purchase line from documents of class 'AC', for articles whose ControlaStock value is "S".
 * CreateDataConnection registers two source queries over the current month: "main" for ticket
 * lines and "albc" for document lines. It also registers an internal "comp_any" source backed by a
 * scratch table TMP_MSTOCKS, which CreateCustomTable drops and recreates. FillCustomTable runs
 * from ViewInitialized and after each filter click: it empties TMP_MSTOCKS, copies rows from both
 * cursors into it, and re-queries it ordered by FECHA for the grid. The filter listener first
 * rewrites both source queries from the article and date editors, and Command_Generic passes the
 * grid and chosen dates to the shared print framework.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.reports.aListadoFramework;

import java.util.Calendar;

public class aListadoMovimientosStocksDetalle extends gsGenericData{
	
	/**
	 * Holds the page container returned by InstantiatePage so that Close can empty it and drop the
	 * reference.
	 */
	private LinearLayout TMP;
	
	
	/**
	 * The base class gets null, and its fields are then set here by hand. ODAEL_MODULE is a field
	 * initializer, so it has already run by the time it is registered at the end as the
	 * alternative data-action handler.
	 */
	public aListadoMovimientosStocksDetalle(Object oRoot, Context oContext, cSiodroidActivity SiodroidForm) {
		super(null);
		
		// context must be assigned before InstantiatePage, which uses it to get the layout
		// inflater.
		context = oContext;
		
		Claves.add("Codigo");
		
		// Inflates the page into the caller's layout and sets its caption from the string
		// resource.
		InstantiatePage(((LinearLayout)oRoot),R.string.Listado_Movimientos_Stock_Detalle);
		
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		SiodroidForm.setHelpCaption(R.string.Ayuda___Listado_Movimientos_Stock_Detalle);
		SiodroidForm.setHelpMessage(R.string.HELPLISTADOMOVIMIENTOSSTOCK_Detalle);

		SiodroidForm.setSHelpCaption("Ayuda___Listado_Movimientos_Stock_Detalle");
		SiodroidForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle));
						
		PageLayout = pEnum.pageLayout.Single_Actions;
		
		ActivityMenu=SiodroidForm.ActivityMenu;
		ActivityForm=SiodroidForm;
		
		// From here on, data actions such as the filter button's Custom action reach ODAEL_MODULE.
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	
	/**
	 * Called with a non-null root, LayoutInflater.inflate attaches the layout to oLayout and
	 * returns oLayout itself. TMP is therefore the caller's container, and the findViewById calls
	 * search all of it.
	 */
	public void InstantiatePage(LinearLayout oLayout,int mi_titulo){
		
		LayoutInflater mInflater;
		
		//Por el contexto accede al metodo del sistema y este hace el parse del xml
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		TMP = (LinearLayout)mInflater.inflate(R.layout.assistpage, oLayout);
		// viewRoot is the body area of the inflated page. The caption text view and the card
		// caption both receive the same translated title.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(mi_titulo));
    	((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
    	setCardCaption(cCommon.getLanguageString(mi_titulo));
	}
	
	/**
	 * Lets the base class close first, then empties the container. TMP is nulled so that a second
	 * Close skips the cleanup.
	 */
	@Override
	public void Close(){
		super.Close();
		
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
	

	/**
	 * Declares the comp_any fields that mirror the TMP_MSTOCKS columns, then builds the editors of
	 * the "main" view: the filter controls and a grid whose columns are bound to comp_any fields.
	 */
	@Override
	public void CreateFields() {
		Boolean isnotnull=true;
		Boolean Computed=false;
		Boolean isPK=true;
		// ARTICULO is the only field passed as not null and as a key. The other fields pass
		// Computed, which is false, for both flags.
		FieldAdd("comp_any", "ARTICULO","DM_CODIGO_50", isnotnull, Computed, isPK);
		FieldAdd("comp_any", "UNI","DM_NUMERIC_3DEC", Computed, Computed);
		FieldAdd("comp_any", "IMP","DM_MONEY", Computed, Computed);
		FieldAdd("comp_any", "UNIC","DM_NUMERIC_3DEC", Computed, Computed);
		FieldAdd("comp_any", "IMPC","DM_MONEY", Computed, Computed);
		FieldAdd("comp_any", "Unbound_Nombre_Articulo","DM_NOMBRE_60", Computed, Computed);
		FieldAdd("comp_any", "Unbound_Nombre_Familia","DM_NOMBRE_60", Computed, Computed);
		FieldAdd("comp_any", "Unbound_Nombre_Analitica","DM_NOMBRE_60", Computed, Computed);
		FieldAdd("comp_any", "FECHA","DM_DATETIME", Computed, Computed);
		

		
		// The article combo is not mandatory. Leaving it empty makes the filter action query every
		// article.
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_RangoArticulos", null, 20, 71, 260, 66, cCommon.getLanguageString("Artículo"), null, "DM_ARTICULOS_ALFA",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoArticulos").setValueMandatory(false);
		
		// Its current value is read as a pDateRange both by the filter action and by
		// Command_Generic.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 21, 71, 260, 66, "", null, "DM_NOMBRE_20",0);
		
		// The filter button is tied to the "main" data source, and its click action is attached at
		// the end of this method.
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false,"",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		
		// The grid shows comp_any, which means the rows of TMP_MSTOCKS as filled by
		// FillCustomTable.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Artículos"), GetDataSourceFindById("comp_any"), true,"",0);
		
		// The grid columns pass the grid editor as their parent and each binds to one comp_any
		// field by name.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50",true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo1", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 160, 0, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60",true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Familia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60",true, 0);
		
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("FECHA"), "DM_DATETIME",true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Analitica", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Proveedor_Cliente"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Analitica"), "DM_NOMBRE_60",true, 0);
		
		// The sales pair (UNI, IMP) and the purchase pair (UNIC, IMPC) come next. Each row fills
		// one pair and sets the other to 0.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ventas", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Ventas"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC",true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteV", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMP"), "DM_MONEY",true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Compras", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Compras"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNIC"), "DM_NUMERIC_3DEC",true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteC", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMPC"), "DM_MONEY",true, 0);
		
		// Shows empty zeros on all four amount columns, because every row carries a 0 in the pair
		// it does not use.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setEditorShowEmptyZero(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setEditorShowEmptyZero(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setEditorShowEmptyZero(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setEditorShowEmptyZero(true);
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setColumnClass("CellGreenStyle");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnClass("CellGreenStyle");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setColumnClass("CellRedStyle");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnClass("CellRedStyle");
		
		// Sum footers on the amount columns. Because the unused pair is always 0, each footer
		// totals only its own side. Units and amounts share the same "Ventas: " or "Coste: "
		// label.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));
		
		// The action is found by the same name that CreateActions registers.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}
	
	
	/**
	 * Builds the grid rows from the cursors opened by the source queries.
	 */
	@Override
	public void ViewInitialized(){
		FillCustomTable();
	}

	/**
	 * Registers the single Custom action. Its code, "Bt_ButtonTicketsFiltro", is the value
	 * ODAEL_MODULE checks before refiltering.
	 */
	@Override
	public void CreateActions() {
		
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
				
	}

	
	/**
	 * No toolbar, footer bar, filter bar or manual components are needed; the filter controls live
	 * in CreateFields.
	 */
	@Override
	public void CreateToolBar() {
	}
	
	@Override
	public void CreateFooterBar() {
	}
	
	@Override
	public void CreateFilterBar() {
    }
	
	@Override
	public void ManuallyCreateComponents() {
    }
	
	/**
	 * Sets up the default data for the current month, chooses the connection, registers the
	 * internal comp_any source and creates its table, and only then activates comp_any.
	 */
	@Override
	public void CreateDataConnection() {
		String osql;
		String table="";
		
		Calendar cal = Calendar.getInstance();
		int iYear= cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and the same index is passed straight back to
		// Calendar.set, so both bounds fall in the current month.
		int iMonth = cal.get(Calendar.MONTH);
		
		//Por defecto, el mes en curso
		pDateRange DR=new pDateRange();
		
		Calendar cI=null;
		cI=Calendar.getInstance();
		// FromDate is day 1 at 00:00:00. ToDate is the last day returned by
		// pBasics.GetMaxDaysInMonth at 23:59:59, so the whole month is included.
		cI.set(iYear,iMonth,1,00,00,00);
		DR.FromDate=cI.getTime();
		
		Calendar cF=null;
		cF=Calendar.getInstance();
		cF.set(iYear,iMonth,pBasics.GetMaxDaysInMonth(iYear, iMonth),23,59,59);
		DR.ToDate=cF.getTime();
		
		// A training user gets the same two queries on the "training" connection instead of
		// "main".
		if (cCore._TrainingUsuario==false){
			// Ticket lines are joined to their headers on ticket code and till, keeping header
			// state 'A' and dropping lines in state 'D'. Dates are compared as quoted text made by
			// getFieldFromDate. Ordering by article first keeps lines of one article together,
			// which keeps the one-entry article cache in FillCustomTable effective.
			osql="select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCobro asc";
			table="main";
			QueryAdd(table,osql,"main");
			
			// Only headers of class 'AC' are read, joined on code and class. The extra ANALITICA
			// column is the code used to look up the supplier name.
			osql = "select CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCreacion asc";
			table="albc";
			QueryAdd(table,osql,"main");
			
			
		}else{
			osql="select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCobro asc";
			table="main";
			QueryAdd(table,osql,"training");
			
			osql = "select  CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCreacion asc";
			table="albc";
			QueryAdd(table,osql,"training");
		}
		
		//Tabla interna, la rellena el propio modulo
		QueryAdd("comp_any", "", "internal");
		
		//DATOS DINAMICOS
		CreateCustomTable();
		
		
		// comp_any is activated only after CreateCustomTable has created TMP_MSTOCKS and set its
		// SELECT.
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}
	
	//DATOS DINAMICOS
	ContentValues CV_LAST_ARTICULO=null;
	/**
	 * One-entry caches of the last article and supplier records fetched. FillCustomTable resets
	 * them on each run.
	 */
	ContentValues CV_LAST_ANALITICA=null;
	/**
	 * Set only by CreateCustomTable. FillCustomTable uses it without a null check, so an unset
	 * value ends in its catch and shows an error message.
	 */
	gsGenericDataSource TTable_comp_any;
	/**
	 * Recreates TMP_MSTOCKS empty on each call. DROP and CREATE share one try block, so an
	 * exception from either ends the method and is shown as an error message.
	 */
	protected void CreateCustomTable(){
				
		String osql;
		
		try{
			
			TTable_comp_any = GetDataSourceFindById("comp_any");
			
			//Borro la antigua
			TTable_comp_any.setQuery("DROP TABLE [TMP_MSTOCKS]");
			TTable_comp_any.ExecuteSQL();
			
			// The columns match the comp_any fields declared in CreateFields. FECHA is stored as
			// text, so the final ORDER BY FECHA sorts by the text that the source cursors return.
			osql="CREATE TABLE [TMP_MSTOCKS] (" + "\n";
			osql=osql + "  [ARTICULO] nvarchar(50)" + "\n";
			osql=osql + ", [Unbound_Nombre_Articulo] nvarchar(100)" + "\n";
			osql=osql + ", [Unbound_Nombre_Familia] nvarchar(100)" + "\n";
			osql=osql + ", [Unbound_Nombre_Analitica] nvarchar(100)" + "\n";
			osql=osql + ", [FECHA] nvarchar(14)" + "\n";
			osql=osql + ", [UNI] numeric(18,2)" + "\n";
			osql=osql + ", [IMP] numeric(18,2)" + "\n";
			osql=osql + ", [UNIC] numeric(18,2)" + "\n";
			osql=osql + ", [IMPC] numeric(18,2)" + "\n";
			osql=osql + ");";
			TTable_comp_any.setQuery(osql);
			TTable_comp_any.ExecuteSQL();
			
			// Only sets the query text; FillCustomTable re-queries after inserting rows.
			TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS");
			
		}catch(Exception e){
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		}
		
	}
	
	/**
	 * Rebuilds TMP_MSTOCKS from the current "main" (sales) and "albc" (purchases) cursors. Callers
	 * must re-query those sources first, as the filter action does. Any exception stops the
	 * rebuild partway and is shown as an error message.
	 */
	protected void FillCustomTable(){
		try{
			//Borro cache de articulos
			CV_LAST_ARTICULO=null;
			CV_LAST_ANALITICA=null;
			
			// The table is cleared before both loops, so a rebuild never appends to earlier
			// results.
			TTable_comp_any.ClearData("TMP_MSTOCKS");
			
			//VENTAS
			gsGenericDataSource dsDataVentas = GetDataSourceFindById("main");
			
			dsDataVentas.GetCursor().moveToFirst();
			
			// Walks the sales cursor from the first row until the underlying cursor reports that
			// it is after the last row.
			while (dsDataVentas.GetCursor().getCursor().isAfterLast()==false){

				//Busco el articulo
				if (CV_LAST_ARTICULO!=null){
					if (pBasics.isEquals(CV_LAST_ARTICULO.getAsString("Codigo"), dsDataVentas.GetCursor().getString("ARTICULO"))==false){
						CV_LAST_ARTICULO=cTicket.GetArticuloByCodigo(dsDataVentas.GetCursor().getString("ARTICULO"));
					}
				}else{
					CV_LAST_ARTICULO=cTicket.GetArticuloByCodigo(dsDataVentas.GetCursor().getString("ARTICULO"));
				}
				
				//Solo articulos que controlan stock
				if (CV_LAST_ARTICULO != null && pBasics.isEquals("S", CV_LAST_ARTICULO.getAsString("ControlaStock"))){
					ContentValues oValuesI = new ContentValues();
					oValuesI.put("ARTICULO", dsDataVentas.GetCursor().getString("ARTICULO"));

					oValuesI.put("Unbound_Nombre_Articulo", CV_LAST_ARTICULO.getAsString("Nombre"));
					// The family name is looked up for every inserted row; it is not cached.
					oValuesI.put("Unbound_Nombre_Familia", cTicket.GetNombreFamilia(CV_LAST_ARTICULO.getAsString("Familia")));
					// Sales rows have no supplier, so this name is empty.
					oValuesI.put("Unbound_Nombre_Analitica", "");
					
					oValuesI.put("FECHA", dsDataVentas.GetCursor().getString("FECHA"));
					
					float fUnidadesVentas = dsDataVentas.GetCursor().getFloat("UNI");
					oValuesI.put("UNI", fUnidadesVentas);

					float fImporteVentas = dsDataVentas.GetCursor().getFloat("IMP");
					oValuesI.put("IMP", fImporteVentas);
					
					// Purchase columns are 0 so that the purchase Sum footers ignore sales rows.
					oValuesI.put("UNIC", (float)0);
					oValuesI.put("IMPC", (float)0);
					
					
					TTable_comp_any.Insert("TMP_MSTOCKS", oValuesI);
				}
				
				// Advances outside the if, so skipped rows also move the cursor.
				dsDataVentas.GetCursor().moveToNext();
			}
			
			
			//COMPRAS
			gsGenericDataSource dsDataCompras = GetDataSourceFindById("albc");
			
			dsDataCompras.GetCursor().moveToFirst();
			
			// The purchase loop uses the same article cache, carried over from the sales loop.
			while (dsDataCompras.GetCursor().getCursor().isAfterLast()==false){

				//Busco el articulo
				if (CV_LAST_ARTICULO!=null){
					if (pBasics.isEquals(CV_LAST_ARTICULO.getAsString("Codigo"), dsDataCompras.GetCursor().getString("ARTICULO"))==false){
						CV_LAST_ARTICULO=cTicket.GetArticuloByCodigo(dsDataCompras.GetCursor().getString("ARTICULO"));
					}
				}else{
					CV_LAST_ARTICULO=cTicket.GetArticuloByCodigo(dsDataCompras.GetCursor().getString("ARTICULO"));
				}


				//Solo articulos que controlan stock
				if (CV_LAST_ARTICULO != null && pBasics.isEquals("S", CV_LAST_ARTICULO.getAsString("ControlaStock"))){
					ContentValues oValuesI = new ContentValues();
					oValuesI.put("ARTICULO", dsDataCompras.GetCursor().getString("ARTICULO"));
					
					oValuesI.put("Unbound_Nombre_Articulo", CV_LAST_ARTICULO.getAsString("Nombre"));
					oValuesI.put("Unbound_Nombre_Familia", cTicket.GetNombreFamilia(CV_LAST_ARTICULO.getAsString("Familia")));
					
					//Busco el proveedor
					if (CV_LAST_ANALITICA==null){
						CV_LAST_ANALITICA=cDocumento.GetProveedorByCodigo(dsDataCompras.GetCursor().getString("ANALITICA"));
					}
					
					// When the cached supplier code differs from the row's ANALITICA, it is
					// refetched. A run of rows with one supplier costs one lookup. The rows are
					// ordered by article, not supplier, so alternating suppliers refetch each
					// time.
					if (CV_LAST_ANALITICA!=null){
						if (pBasics.isEquals(CV_LAST_ANALITICA.getAsString("Codigo"), dsDataCompras.GetCursor().getString("ANALITICA"))==false){
							CV_LAST_ANALITICA=cDocumento.GetProveedorByCodigo(dsDataCompras.GetCursor().getString("ANALITICA"));
						}
					}
					
					// A supplier that is not found leaves an empty name rather than a null.
					if (CV_LAST_ANALITICA!=null)
						oValuesI.put("Unbound_Nombre_Analitica", CV_LAST_ANALITICA.getAsString("Nombre"));
					else
						oValuesI.put("Unbound_Nombre_Analitica", "");
					
					
					oValuesI.put("FECHA", dsDataCompras.GetCursor().getString("FECHA"));
					
					float fUnidadesCompras = dsDataCompras.GetCursor().getFloat("UNI");
					oValuesI.put("UNIC", fUnidadesCompras);

					float fImporteCompras = dsDataCompras.GetCursor().getFloat("IMP");
					oValuesI.put("IMPC", fImporteCompras);
					
					// Sales columns are 0 so that the sales Sum footers ignore purchase rows.
					oValuesI.put("UNI", (float)0);
					oValuesI.put("IMP", (float)0);
					
					
					TTable_comp_any.Insert("TMP_MSTOCKS", oValuesI);
				}
				
				dsDataCompras.GetCursor().moveToNext();
			}
			
			//Result
			TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS order by FECHA ASC");
			TTable_comp_any.RefreshCursor();
			
		}catch(Exception e){
			cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		}
	}
	
	
	/**
	 * Hands the underlying gsEditGrid, the report title and the formatted dates to
	 * aListadoFramework for the requested print action.
	 */
	public void Command_Generic(pEnum.PrintAction PA){
		gsEditGrid grd = null;
		
		// Reaches the concrete grid through the editor's component reference; both casts rely on
		// Gr_Documentos being a grid editor.
		grd = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		
		pDateRange dr=(pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		
		// "All dates" passes null bounds to getParsedDates instead of the range's own dates.
		if (dr.AllDates){
			aListadoFramework.doPrintCommand(PA, grd, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock_Detalle), aListadoFramework.getParsedDates(null, null));
		}else{
			aListadoFramework.doPrintCommand(PA, grd, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock_Detalle), aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));
		}
	}
	
	//Boton de filtro: recarga ventas y compras segun articulo y fechas
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
	    @Override
	    public Boolean OnDataActionExecute(gsAction dataAction){
	        // Only Custom actions with the filter button's code do any work. Every path ends by
	        // returning true.
	        switch (dataAction.getAction()) {
	        	
	        	case Custom:
	        		
	        		// sCodigoCliente receives the value of the article combo Ed_RangoArticulos.
	        		String sCodigoCliente="";
	        		
	        		if (pBasics.isEquals(dataAction.getCodigo(), "Bt_ButtonTicketsFiltro")){
	        			
	        			pDateRange DR=(pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
	        			sCodigoCliente=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoArticulos").GetCurrentValue();
	        			
	        			// Four cases: with or without an article, crossed with all dates or a date
	        			// range. Each case rewrites the SQL of both "main" and "albc" and re-runs
	        			// them.
	        			if (pBasics.isNotNullAndEmpty(sCodigoCliente)==false){
		        			if (DR.AllDates){
		        				
		        				String osql;
		        				gsGenericDataSource dsTemporal =null;
		        				
		        				dsTemporal=GetDataSourceFindById("main");
		        				// Same ticket query as the default, with no date limits.
		        				osql="select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' order by LINT.Articulo, CABT.FechaCobro asc";
		        				dsTemporal.setQuery(osql);
		        				dsTemporal.RefreshCursor();
		        				
		        				dsTemporal=GetDataSourceFindById("albc");
		        				// "albc" is closed before it gets its new query; "main" is only
		        				// re-queried.
		        				dsTemporal.CloseDataConnection();
				        		osql = "select CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' order by LINT.Articulo, CABT.FechaCreacion asc";
				        					        		
				        		dsTemporal.setQuery(osql);
				        		
				        		dsTemporal.RefreshCursor();
		        				
		        			}else{
		        				
		        				String osql;
		        				gsGenericDataSource dsTemporal =null;
		        				
		        				dsTemporal=GetDataSourceFindById("main");
		        				// Uses the editor's FromDate and ToDate in place of the default
		        				// current month.
		        				osql = "select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCobro asc";
		        				dsTemporal.setQuery(osql);
		        				dsTemporal.RefreshCursor();
		        				
		        				dsTemporal=GetDataSourceFindById("albc");
		        				dsTemporal.CloseDataConnection();
				        		osql = "select CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCreacion asc";
				        		
				        		dsTemporal.setQuery(osql);
				        		
				        		dsTemporal.RefreshCursor();
		        			}
	        			}else{

	        				String osql;
	        				gsGenericDataSource dsTemporal =null;
	        				
	        				if (DR.AllDates){
		        				// Doubles single quotes so that the code fits inside the SQL
		        				// string literal. For example, O'B becomes O''B.
		        				String sArticulo=sCodigoCliente.replace("'", "''");
		        				
		        				dsTemporal=GetDataSourceFindById("main");
		        				// Adds a match on LINT.Articulo to the unlimited-date ticket
		        				// query.
		        				osql="select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja  and LINT.Articulo = '" + sArticulo + "' and CABT.Estado = 'A' and LINT.Estado <> 'D' order by LINT.Articulo, CABT.FechaCobro asc";
		        				dsTemporal.setQuery(osql);
		        				dsTemporal.RefreshCursor();
		        				
		        				dsTemporal=GetDataSourceFindById("albc");
		        				dsTemporal.CloseDataConnection();
				        		osql = "select CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and LINT.Articulo = '" + sArticulo + "' and CABT.Estado = 'A' and LINT.Estado <> 'D' order by LINT.Articulo, CABT.FechaCreacion asc";
				        		
				        		dsTemporal.setQuery(osql);
				        		
				        		dsTemporal.RefreshCursor();
	        				}else{
		        				String sArticulo=sCodigoCliente.replace("'", "''");

		        				dsTemporal=GetDataSourceFindById("main");
		        				// Article and date range are both applied to the ticket lines.
		        				osql = "select CABT.Fechacobro \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja  and LINT.Articulo = '" + sArticulo + "' and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCobro asc";
		        				dsTemporal.setQuery(osql);
		        				dsTemporal.RefreshCursor();
		        				
		        				dsTemporal=GetDataSourceFindById("albc");
		        				dsTemporal.CloseDataConnection();
		        				// Article and date range are both applied to the 'AC' document
		        				// lines.
		        				osql = "select CABT.Analitica \"ANALITICA\", CABT.FechaCreacion \"FECHA\", LINT.Articulo \"ARTICULO\", LINT.Unidades \"UNI\", LINT.ImporteTotal \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and LINT.Articulo = '" + sArticulo + "' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by LINT.Articulo, CABT.FechaCreacion asc";
		        				dsTemporal.setQuery(osql);
				        		
		        				dsTemporal.RefreshCursor();
	        				}
	        				
	        			}
		        		
	        			
		        		// Rebuilds TMP_MSTOCKS from the freshly re-queried cursors so that the
		        		// grid shows the filtered rows.
		        		FillCustomTable();
	        		}
	        		break;
	        	default:
	            	break;
	        }
            return true;
	    }
	};
	
	@Override
	public void ManuallyDestroyComponents() {
	}
	
}
