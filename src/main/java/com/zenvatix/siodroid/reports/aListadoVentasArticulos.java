/*
 * Builds an Android report screen that totals units and amounts sold per article from ticket
 * lines, shown in a grid with a date-range filter and printable output. The constructor inflates
 * the page and registers ODAEL_MODULE as the action handler. CreateFields, CreateActions and
 * CreateDataConnection then define the grid columns, the filter button and an initial query
 * covering the current month. Pressing the filter button reaches ODAEL_MODULE, which rebuilds the
 * query on the shared "main" data source from the editor's range and refreshes it. Command_Generic
 * prints the grid. The static flag cCore._TrainingUsuario picks which query form is used in every
 * query-building path.
 */
package com.zenvatix.siodroid.reports;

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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

public class aListadoVentasArticulos extends gsGenericData {
	/**
	 * Holds the container passed to InstantiatePage, because inflate with a non-null root attaches
	 * the layout to that root and returns the root itself rather than the inflated view.
	 */
	private LinearLayout TMP;

	public aListadoVentasArticulos(Object parent, Context pContext, cSiodroidActivity pActivityForm) {
		super(null);

		// context must be set before InstantiatePage, which uses it to obtain the LayoutInflater;
		// calling that first would dereference a null context.
		context = pContext;
		Claves.add("Codigo");

		InstantiatePage(((LinearLayout) parent), R.string.Ventas_por_Articulo);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		pActivityForm.setHelpCaption(R.string.Ayuda___Ventas_por_Articulo);
		pActivityForm.setHelpMessage(R.string.HELPVENTASPORARTICULO);
		pActivityForm.setSHelpCaption("Ayuda___Ventas_por_Articulo");
		pActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo));

		PageLayout = pEnum.pageLayout.Single;

		ActivityMenu = pActivityForm.ActivityMenu;
		ActivityForm = pActivityForm;

		((pInformesLauncher)this.ActivityForm).print_showticketprinter = true;

    // ODAEL_MODULE is an instance field initializer, which Java runs right after super(null)
    // returns, so it is already non-null when registered here.
    this.setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	
	public void InstantiatePage(LinearLayout containter, final int modulecaptiondef) {
		// Lookups below search the whole container, so the assistpagebody and
		// assistpagecaptiontext ids are expected to be unique within it.
		TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, containter);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(modulecaptiondef));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		// The same localized caption is used both for the on-screen title text and for the card
		// caption.
		setCardCaption(cCommon.getLanguageString(modulecaptiondef));
}
	
	/**
	 * Runs the base close first, then empties the container held in TMP and clears the field, so a
	 * second call skips the cleanup.
	 */
	public void Close() {
		super.Close();
		if (TMP != null){
			TMP.removeAllViews();
	  	      TMP.removeAllViewsInLayout();
	  	      TMP = null;
			
		}
		
	}
	
	/**
	 * The empty body replaces whatever the base class would build, so nothing is added for the
	 * footer bar.
	 */
	@Override
	public void CreateFooterBar() {

	}
	
	/**
	 * Likewise the empty body adds no toolbar; filtering is driven by the button created in
	 * CreateFields.
	 */
	@Override
	public void CreateToolBar() {

	}
	
	public void CreateFilterBar() {
	    
	    
	  }

	/**
	 * Registers the data-source fields and grid editors for "main"; UNI and IMP match the aliases
	 * produced by every query built in this class.
	 */
	public void CreateFields() {
		this.FieldAdd("main", "ARTICULO", "DM_CODIGO_50", true, false, true);
		this.FieldAdd("main", "UNI", "DM_NUMERIC_3DEC", false, false);
    this.FieldAdd("main", "IMP", "DM_MONEY", false, false);
    
    // Neither unbound field is a column of the query; both name ARTICULO as their last argument,
    // and the grid shows the first as the article name and the second as the family.
    this.FieldAdd("main", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false, true, "ARTICULO");
    this.FieldAdd("main", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false, true, "ARTICULO");
    
    // The date-range editor and filter button sit above the grid, which starts lower and is given
    // -1 for its remaining size arguments.
    EditorAdd("main", pEnum.EditorKindEnum.DateRange , "Ed_RangoFechas", null, 20,71, 260,66, "", null, "DM_NOMBRE_20", 0);
    EditorAdd("main", pEnum.EditorKindEnum.Button , "Bt_ButtonTicketsFiltro", null, 330,71, 70,66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
    GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
    EditorAdd("main", pEnum.EditorKindEnum.Grid  , "Gr_Documentos", null, 10,135,-1,-1, cCommon.getLanguageString("Lista de Artículos"), GetDataSourceFindById("main"), true, "", 0);
        
    // Each Edit editor is given the grid editor as its parent, which places it as a grid column
    // bound to the named field.
    EditorAdd("main", pEnum.EditorKindEnum.Edit , "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,100, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("main").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
    EditorAdd("main", pEnum.EditorKindEnum.Edit , "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,200, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", 0);
    EditorAdd("main", pEnum.EditorKindEnum.Edit , "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0);
    EditorAdd("main", pEnum.EditorKindEnum.Edit , "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC",0);
    EditorAdd("main", pEnum.EditorKindEnum.Edit , "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY",0);
		    
    // Both numeric columns get a Sum operation, captioned "Unid.: " for units and "Total: " for
    // the amount.
    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
    
    // Links the button to the action registered in CreateActions under the same name; ODAEL_MODULE
    // matches on that same code.
    GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    
  }
	
  public void CreateActions() {
    ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
  }
	
  /**
   * Sets the initial query to the current month: FromDate is day 1 at 00:00:00 and ToDate is the
   * month's last day at 23:59:59, for example day 30 in a 30-day month.
   */
  public void CreateDataConnection() {
  	pDateRange tmp = new pDateRange();

    Date today = new Date();

    // getYear and getMonth return the values the same Date constructor expects, so the pair
    // round-trips to the current year and month.
    tmp.FromDate = new Date(today.getYear(), today.getMonth(), 1, 0, 0, 0);
    Calendar mycal = Calendar.getInstance();
    mycal.setTime(tmp.FromDate);
    // getActualMaximum is read from a Calendar set to FromDate, giving the number of days in this
    // month, which includes leap-year February.
    tmp.ToDate = new Date(today.getYear(), today.getMonth(), mycal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

    String qry;
    // Normal users get a join with tm_Articulos so rows can be ordered by article name, with each
    // line rounded before summing.
    if(!cCore._TrainingUsuario){

    	// Each line's Unidades and ImporteTotal are rounded to the decimals from
    	// cZReport.GetDecimales(false) and GetDecimales(true) respectively before the sums, then
    	// grouped per article.
    	qry =  "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\"";
      qry += " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART";
      // Lines join their ticket header on both ticket code and till; only headers with Estado 'A'
      // and lines whose Estado isn't 'D' are counted.
      qry += " where CABT.Codigo = LINT.CodigoTicket";
      qry += " and CABT.Caja = LINT.CodigoCaja";
      qry += " and TART.Codigo = LINT.Articulo";
      qry += " and CABT.Estado = 'A'";
      qry += " and LINT.Estado <> 'D'";
      qry += " and FechaCobro >= '" + pBasics.getFieldFromDate(tmp.FromDate) + "'";
      qry += " and FechaCobro <= '" + pBasics.getFieldFromDate(tmp.ToDate) + "'";
      qry += " group by LINT.Articulo";
      qry += " order by TART.Nombre asc";

    	QueryAdd("main", qry, "main");
		}
		else {
    	// The training form has the same filters and rounding but no tm_Articulos join and no
    	// ordering, and is registered with "training" as the third argument instead of "main".
    	qry =  "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\"";
      qry += " from td_LineasTicket LINT, td_CabecerasTicket CABT";
      qry += " where CABT.Codigo = LINT.CodigoTicket";
      qry += " and CABT.Caja = LINT.CodigoCaja";
      qry += " and CABT.Estado = 'A'";
      qry += " and LINT.Estado <> 'D'";
      qry += " and FechaCobro >= '" + pBasics.getFieldFromDate(tmp.FromDate) + "'";
      qry += " and FechaCobro <= '" + pBasics.getFieldFromDate(tmp.ToDate) + "'";
      qry += " group by LINT.Articulo";

      QueryAdd("main", qry, "training");
		}
  }
	
    /**
     * Prints the rows of the grid editor, with a layout that lists article code, name, units and
     * total plus summed units and total.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        gsAbstractEditGrid ctl = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid grid = (gsEditGrid) ctl.getComponent();

        aListadoFramework.IntraListado il = new aListadoFramework.IntraListado();
        
        il.mDataSource = GetDataSourceFindById("main");
        il.mPrint2Lines = true;

        il.AddPrintField("ARTICULO", "Cod. Artículo" , 12, false, 1);
        il.AddPrintField("Unbound_Nombre_Articulo", "Nombre Artículo" , -1, false, 1);
        il.AddPrintField("UNI", "Unidades" , 18, true, 2);
        il.AddPrintField("IMP", "Total" , -1, true, 2);
        il.AddPrintSumarizeField("UNI", "Unidades" , -1, true, 1);
        il.AddPrintSumarizeField("IMP", "Total" , -1, true, 2);

        // The printed date caption comes from the range editor's current value, so it reflects the
        // range in the editor at print time; AllDates passes nulls in place of both dates.
        pDateRange dates = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if(dates.AllDates)
            aListadoFramework.doPrintCommand(action, grid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo), aListadoFramework.getParsedDates(null, null), il);
        else{
            aListadoFramework.doPrintCommand(action, grid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo), aListadoFramework.getParsedDates(dates.FromDate, dates.ToDate), il);
        }
    }
    
		/**
		 * Action handler registered in the constructor; only the Custom action with code
		 * Bt_ButtonTicketsFiltro does work, and it returns true for every action.
		 */
		public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

			@Override
			public Boolean OnDataActionExecute(gsAction pAction) {
				switch (pAction.getAction()) {
				case Custom:
					if(pBasics.isEquals(pAction.getCodigo(), "Bt_ButtonTicketsFiltro")){
						// The range is read again on each press, so every filter reflects the
						// editor's current value.
						pDateRange dates = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            // Four query forms follow, chosen by the training flag and by whether AllDates is set;
            // AllDates drops both FechaCobro bounds.
            if(!cCore._TrainingUsuario){
		          if(dates.AllDates){
		          	gsGenericDataSource ds = GetDataSourceFindById("main");
		          	String qry = "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\"";
                qry += " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART";
                qry += " where CABT.Codigo = LINT.CodigoTicket";
                qry += " and CABT.Caja = LINT.CodigoCaja";
                qry += " and TART.Codigo = LINT.Articulo";
                qry += " and CABT.Estado = 'A'";
                qry += " and LINT.Estado <> 'D'";
            		qry += " group by LINT.Articulo";
            		qry += " order by TART.Nombre asc";
                // The new query must be set before RefreshCursor so the grid reloads with the
                // rebuilt filter.
                ds.setQuery(qry);
		            ds.RefreshCursor();
		            }
		          else{
		          	gsGenericDataSource ds = GetDataSourceFindById("main");
		          	String qry = "select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades," + cZReport.GetDecimales(false) + ")) \"UNI\", sum(round(LINT.ImporteTotal," + cZReport.GetDecimales(true) + ")) \"IMP\"";
                qry += " from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART";
                qry += " where CABT.Codigo = LINT.CodigoTicket";
                qry += " and CABT.Caja = LINT.CodigoCaja";
                qry += " and TART.Codigo = LINT.Articulo";
                qry += " and CABT.Estado = 'A'";
                qry += " and LINT.Estado <> 'D'";
            		// Unlike the initial month query, these bounds come straight from the editor's
            		// FromDate and ToDate, formatted by pBasics.getFieldFromDate.
            		qry += " and FechaCobro >= '" + pBasics.getFieldFromDate(dates.FromDate) + "'";
                qry += " and FechaCobro <= '" + pBasics.getFieldFromDate(dates.ToDate) + "'";
            		qry += " group by LINT.Articulo";
            		qry += " order by TART.Nombre asc";
		            ds.setQuery(qry);
		            ds.RefreshCursor();
		            }
						}
            else{
              if(dates.AllDates){
              	gsGenericDataSource ds = GetDataSourceFindById("main");
              	// In training mode the sums are taken without rounding each line and without
              	// ordering by article name.
              	String qry ="select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"";
              		qry +=  " from td_LineasTicket LINT, td_CabecerasTicket CABT";
              		qry +=  " where CABT.Codigo = LINT.CodigoTicket";
  									qry +=  " and CABT.Caja = LINT.CodigoCaja";
  									qry +=  " and CABT.Estado = 'A'";
  									qry +=  " and LINT.Estado <> 'D'";
  									qry +=  " group by LINT.Articulo";
                ds.setQuery(qry);
              	ds.RefreshCursor();
              }
              else{
              	gsGenericDataSource ds = GetDataSourceFindById("main");
              	String qry ="select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"";
              		qry +=  " from td_LineasTicket LINT, td_CabecerasTicket CABT";
              		qry +=  " where CABT.Codigo = LINT.CodigoTicket";
  									qry +=  " and CABT.Caja = LINT.CodigoCaja";
  									qry +=  " and CABT.Estado = 'A'";
  									qry +=  " and LINT.Estado <> 'D'";
  									qry +=  " and FechaCobro >= '" + pBasics.getFieldFromDate(dates.FromDate) + "'";
  									qry +=  " and FechaCobro <= '" + pBasics.getFieldFromDate(dates.ToDate) + "'";
  									qry +=  " group by LINT.Articulo";
                ds.setQuery(qry);
              	ds.RefreshCursor();
              }
            }
					}
					// Actions with any other code fall through to this break and leave the data
					// source unchanged.
					break;

				default:
					break;
				}
				return true;
			}
		};
		
}
