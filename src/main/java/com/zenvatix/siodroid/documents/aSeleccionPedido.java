/*
 * Shows a full-screen card for picking one document header. Its grid lists td_CabecerasDocumento
 * rows with the given CLASE, state 'A' and ANALITICA, starting with the current month. The
 * date-range editor and the filter button re-run that query for another range or for all dates.
 * CLASE and ANALITICA must be set before CreateFields and CreateDataConnection run, since both the
 * name column (supplier or client) and every query read them. Pressing BTOK with a row selected
 * reports that row's Codigo through OnSeleccionPedido.
 */
package com.zenvatix.siodroid.documents;

import android.content.Context;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.Calendar;
import java.util.Date;

public class aSeleccionPedido extends gsGenericData {
	/**
	 * This value is sent through sqlLiteral, so a null one filters on the text 'null'.
	 */
	public String ANALITICA;
	public String CLASE;
	public aSeleccionPedido(Object oParent, Context c) {
		super(null);
		this.DataTable = "tm_Familias";
		super.Claves.add("Codigo");
		
		super.context=c;
		this.setWindowParent(oParent);
		
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		this.setHelpCaption("");
		this.setHelpMessage("");		

		// The card is sized to one third of the screen's height and width.
		this.setCardHeight(pBasics.getScreenHeight()/3);
		this.setCardWidth(pBasics.getScreenWidth()/3);
		
		// TheCard_OnButtonClick handles the BTOK and BTCANCEL buttons.
		this.setOnUnboundExitListener(TheCard_OnButtonClick);
		this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		this.fullScreen = true;
		
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	
	@Override
	public void CreateFields() {
		super.FieldAdd("main", "Codigo", "DM_CODIGO_20", true,false, true);
		super.FieldAdd("main", "FechaCreacion", "DM_DATETIME",false, false);
		// "PC" and "AC" show the name of a supplier, and "AV" the name of a client. Any other
		// class gets neither the name field nor the Ed_Nombre column.
		if (pBasics.isEquals("PC", this.CLASE) || pBasics.isEquals("AC", this.CLASE)){
			super.FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES_ACTIVOS",false, false, true, "Analitica");
		}
		if (pBasics.isEquals("AV", this.CLASE)){
			super.FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES_ACTIVOS",false, false, true, "Analitica");
		}
		super.FieldAdd("main", "Importe", "DM_MONEY",false, false);				

		super.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 70, 300, 66, "", null, "DM_NOMBRE_20", 0);		
		super.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 330, 70,70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false,"", 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20,140, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("main"), true, "", 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 150, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);
		if (pBasics.isEquals("PC", this.CLASE) || pBasics.isEquals("AC", this.CLASE)){
			super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Proveedor"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);	
		}
		if (pBasics.isEquals("AV", this.CLASE)){
			super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
		}
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Importe"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		
		// The button is linked to the action registered under the same name in CreateActions.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));
	}

	@Override
	public void CreateDataConnection() {
		pDateRange DateRAD = new pDateRange();
		Date d1 = new Date();

		// On 15 March, for example, FromDate is 1 March 00:00:00. The calendar set to that date
		// reports 31 days, so ToDate is 31 March 23:59:59.
		DateRAD.FromDate = new Date(d1.getYear(), d1.getMonth(), 1, 0, 0, 0);
		Calendar c = Calendar.getInstance();
		c.setTime(DateRAD.FromDate);
		DateRAD.ToDate = new Date(d1.getYear(),d1.getMonth(),c.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
		
		// In training mode the same query runs on the "training" connection instead of "main".
		if (cCore._TrainingUsuario==false)
		{
			super.QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = "+sqlLiteral(CLASE)+" and Estado = 'A'  and Analitica = " + sqlLiteral(ANALITICA) + " and FechaCreacion >= '"+pBasics.getFieldFromDate(DateRAD.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DateRAD.ToDate)+"' order by FechaCreacion desc", "main");
		}
		else{
			super.QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = "+sqlLiteral(CLASE)+" and Estado = 'A'  and Analitica = " + sqlLiteral(ANALITICA) + " and FechaCreacion >= '"+pBasics.getFieldFromDate(DateRAD.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DateRAD.ToDate)+"' order by FechaCreacion desc", "training");
		}
	}
	
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void CreateFilterBar(){
	}

	@Override
	public void CreateFooterBar() {
	}
	
	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateActions() {
		super.CreateDefaultActions("main", "main");

		// The custom action "Bt_ButtonFiltro" is what ODAEL_MODULE matches by code to re-query.
		super.ActionAdd("main", 3, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction gsAction) {
			// Only Custom actions are handled. Every other action returns false.
			switch(gsAction.getAction())
			{
			case Custom:
					if (pBasics.isEquals(gsAction.getCodigo(), "Bt_ButtonFiltro"))
					{
						pDateRange DateRAD;
						DateRAD = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						
						// AllDates drops both date bounds and keeps the class, state and analytic
						// filters.
						if (DateRAD.AllDates)
						{
							gsGenericDataSource temp = GetDataSourceFindById("main");

							temp.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = "+sqlLiteral(CLASE)+" and Estado = 'A' and Analitica = " + sqlLiteral(ANALITICA) + " order by FechaCreacion desc");
							temp.RefreshCursor();
						}
						else
						{
							gsGenericDataSource temp = GetDataSourceFindById("main");
							
							// The bounds come from the range the user picked, not from the current
							// month set at creation.
							temp.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = "+sqlLiteral(CLASE)+" and Estado = 'A'  and Analitica = " + sqlLiteral(ANALITICA) + " and FechaCreacion >= '"+pBasics.getFieldFromDate(DateRAD.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DateRAD.ToDate)+"' order by FechaCreacion desc");
							temp.RefreshCursor();
						}
					}
					
					break;
			default:
						return false;
			}
			
			return true;
		}
	};

	gsEditor jADFamilias;
	
	/**
	 * This always returns an empty string; the chosen document reaches callers only through
	 * OnSeleccionPedido.
	 */
	public String GetCurrentValue() {
		return "";
	}

	@Override
	public void ViewInitialized() {
	}

	@Override
	public void DataInitialized() {		
	}

	// ****************************************************************************************************
	// Ahora incluimos una interfaz para implementar los listeners por nosotros
	// ****************************************************************************************************

	public interface OnSeleccionPedido {
		/**
		 * OkCancel is true when the user confirms, and IdPedido carries the selected row's Codigo.
		 */
		public void pedidoSelected(boolean OkCancel, Integer IdPedido);
	}

	public OnSeleccionPedido onSeleccionPedido;	
	/**
	 * Only one listener is held, and each call replaces the previous one.
	 */
	public void setOnSeleccionPedido(OnSeleccionPedido listener){
		onSeleccionPedido=listener;
	}
	
	/**
	 * Nothing happens when no listener has been set.
	 */
	protected void ValueButtonClick(boolean OkCancel, Integer IdPedido)
	{
		if (onSeleccionPedido!=null){
			onSeleccionPedido.pedidoSelected(OkCancel, IdPedido);
		}
	}
	
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor oComp) {
			if (pBasics.isEquals(oComp.getEditorName(), "BTOK")){
				// A cursor position of -1 means no row is selected, so the alert is shown and the
				// card stays open by returning false.
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0){
					ValueButtonClick(true, GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
				}
				else
				{
					gsAbstractMessage Msg = new gsAbstractMessage(context);
					Msg.setKind(pEnum.MensajeKind.Alert);
					Msg.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
					Msg.setExtendedInfo("");
					Msg.Run();
					return false;
				}
			}
			else if (pBasics.isEquals(oComp.getEditorName(), "BTCANCEL")){
			}
			else
			{
				return false;

			}
			
			// BTCANCEL reaches here and returns true without notifying the listener, while unknown
			// editors returned false above.
			return true;
		}
	};

}
