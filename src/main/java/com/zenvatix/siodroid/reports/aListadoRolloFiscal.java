/*
 * Builds a report page that lists active ticket headers (Estado 'A') from td_CabecerasTicket
 * inside a date range, shown in a grid whose footer counts rows and sums the money columns. The
 * overridden Create* hooks declare the fields, editors, filter action and initial query for the
 * "main" data source. Pressing the filter button reaches ODAEL_MODULE, which rebuilds that query
 * from the range editor and refreshes the cursor. Command_Generic sends print commands either to
 * the ticket printer or to a text file, both of which walk the same "main" cursor from its first
 * row, or to the shared listing framework for PDF, CSV, print and email output.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Report page for the fiscal roll: one grid row per ticket header, with printing and export driven
 * from the hosting activity.
 */
public class aListadoRolloFiscal extends gsGenericData  {

	//--------------------INI-------------------------
	//Standard Method
	public aListadoRolloFiscal(Object ParamViewRoot,Context ParamContext,cSiodroidActivity ParamActivity) {
		// No parent object is passed up. Context is assigned next because InstantiatePage reads it
		// to get the layout inflater, so that assignment must stay ahead of the call.
		super(null);

		//Default values
		context = ParamContext;
		// Codigo is registered in Claves, matching the Codigo field that CreateFields declares
		// with its key flag set.
		Claves.add("Codigo");
		InstantiatePage((LinearLayout)ParamViewRoot,R.string.Rollo_Fiscal);
		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		ParamActivity.setHelpCaption(R.string.Ayuda___Rollo_Fiscal);
		ParamActivity.setHelpMessage(R.string.HELPROLLOFISCAL);
        ParamActivity.setSHelpCaption("Ayuda___Rollo_Fiscal");
        ParamActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal));
		pEnum.pageLayout tmpPageLayout = PageLayout; 
		
		//Page layout definition 
		PageLayout=pEnum.pageLayout.Single;

		//Activity menu
		ActivityMenu = ParamActivity.ActivityMenu;
		// The cast requires the hosting activity to be a pInformesLauncher, otherwise a
		// ClassCastException is thrown here. ODAEL_MODULE is already set when it is registered
		// below, because instance field initializers run before the constructor body that follows
		// super().
		ActivityForm = ParamActivity;
		((pInformesLauncher)ActivityForm).print_showprinter=true;
        ((pInformesLauncher)ActivityForm).print_showtxt=true;

		//Handle OnDataActionExecute event
		setOnDataActionAlternative(ODAEL_MODULE);	
		
	}						
	
	/**
	 * Inflates the assist page into ParamViewRoot and titles it.
	 */
	public void InstantiatePage(LinearLayout ParamViewRoot,int Titulo) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to that root and returns the root, so
		// TMP is the ParamViewRoot passed in.
		TMP = ((LinearLayout)inflater.inflate(R.layout.assistpage,ParamViewRoot));
		// viewRoot is pointed at the body container of the inflated page.
		viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Titulo));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same localized title is also used as the card caption.
		setCardCaption(cCommon.getLanguageString(Titulo));
	}
		
	/**
	 * Asks for confirmation before printing every row currently in the grid. If the fiscal engine
	 * is Belgium it only shows an alert and returns.
	 */
	protected void Impresora()
	{
        //El motor fiscal de Bélgica no permite imprimir el rollo fiscal.
        if(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString("No se permite la impresion del rollo fiscal"), "");
            return;
        }

		// The count reflects the active filter. With 12 rows the question ends with "Se imprimirán
		// 12 tickets." and answering yes runs PrintImpresora.
		int numTickets = GetDataSourceFindById("main").GetCursor().getCount();
		pQuestion tmpquestion = new pQuestion(
				cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("¿Está realmente seguro que desea imprimir el Rollo Fiscal?\nSe imprimirán") + " " + numTickets + " " + cCommon.getLanguageString("tickets."), context);
		if (tmpquestion.Run())
		{
				PrintImpresora();
		}
	}
	
	/**
	 * Prints each listed ticket on the configured printer. If no printer is configured, nothing
	 * happens and no message is shown.
	 */
	protected void PrintImpresora()
	{
		// The CLNT/FORMATO setting is parsed as the integer passed to PrintTicket. When it is
		// empty, 1 is used instead.
		String configLineas = gsConfigData.GetConfig("CLNT", "FORMATO");
		
		if (dDevices.IsDeviceConfiguredPRT())
		{
			// The shared cursor is rewound, so the grid's current row position changes after
			// printing.
			GetDataSourceFindById("main").GetCursor().moveToFirst();
			int numTickets = GetDataSourceFindById("main").GetCursor().getCount();
			// contador counts rows from 1 so the last row can be detected. With 3 rows, Cut is
			// true only on the third call.
			int contador = 1;
			while(!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast())
			{	
				// Each row's full ticket is loaded by its Caja and Codigo columns. Rows whose
				// ticket is not found are skipped without printing.
				sdTicket actTicket = 
						cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo") );
				boolean Cut = false;
				if (contador >= numTickets)
				{
					Cut=true;
				}
				
				//Si se ha obtenido el ticket, se procede a imprimir.				
				if (actTicket!=null) {
					if(cCommon.isNotNullAndEmpty(configLineas))
					{
						try {
							// A non-numeric FORMATO throws NumberFormatException. That ticket is
							// then only logged and the loop goes on to the next row.
							cTicket.getzTicket().PrintTicket(actTicket,Integer.parseInt(configLineas),Cut);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						try {
							cTicket.getzTicket().PrintTicket(actTicket,1,Cut);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The cursor advances and contador increments on every row, including skipped
				// ones.
				GetDataSourceFindById("main").GetCursor().moveToNext();
				contador++;
			} 		
		}
	}

	/**
	 * Opens the directory selector in write mode. The context must be a cSiodroidActivity for the
	 * cast to succeed.
	 */
	protected void Archivo()
	{
		//Lanza un selector de archivos para elegir el archivo de destino.
		
		((cSiodroidActivity)context).LaunchFileSelectorDirectory("",pEnum.sioFileSelectorKind.SelectFileToWrite,new cSiodroidActivity.FileSelectorListener()
		{
			@Override
			public void FileSelected(int DialogResult, String Path, String FileText,String Extra)
			{
				// Any result other than Activity.RESULT_OK means the
				// selector was cancelled and nothing is written.
				if (DialogResult==android.app.Activity.RESULT_OK)
				{
					// Path and FileText are joined with no separator added, so the resulting
					// location depends on Path already ending in one.
					String OP = Path + FileText;
					PrintArchivo(OP);
				}
			} 
		});
	}
	
	/**
	 * Writes the text preview of every listed ticket into the file at defVal.
	 */
	protected void PrintArchivo(String defVal)
	{
		File tmpFile = new File(defVal);
		// An existing file is deleted only after the user agrees. Declining shows the cancelled
		// message and writes nothing.
		if (tmpFile.exists())
		{
			pQuestion tmpquestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_archivo_ya_existe__Si_continua_se_sobreescribira__Desea_continuar_), context);
			if (tmpquestion.Run())
			{
				tmpFile.delete();
			}
			else
			{
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Proceso_de_generacion_del_archivo_cancelado_), "");
				return;
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(defVal);
			ArrayList<TemplateManager.TemplateCreatedItem> mylist = null;
			String configLineas = gsConfigData.GetConfig("CLNT", "FORMATO");
				
			// Like PrintImpresora, the export rewinds and walks the shared "main" cursor.
			GetDataSourceFindById("main").GetCursor().moveToFirst();
						
			while(!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast())
			{			
				sdTicket actTicket = 
						cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo") );
								
				//Si se ha obtenido el ticket, se procede a imprimir. 
				if (actTicket!=null) {
					// mylist is reset for each ticket, so a failed preview cannot reuse the
					// previous ticket's lines.
					mylist = null;
					try 
					{
						// FORMATO falls back to "1" when empty. A NumberFormatException is
						// rethrown as IOException and ends the whole export with the cancelled
						// message. Any other exception only leaves mylist null, so that ticket is
						// skipped.
						mylist = cTicket.getzTicket().PreviewTicket(actTicket, Integer.parseInt(cCommon.isNotNullAndEmpty(configLineas) ? configLineas : "1"), true, 0);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						throw new IOException(e);
					} catch (Exception e) {
						e.printStackTrace();
					}
			
					if (mylist!=null)
					{
						try
						{
							for (TemplateManager.TemplateCreatedItem item : mylist) 
							{
								// Only text items are written, one per line, and image items are
								// left out. getBytes uses the platform default charset.
								if (item._Image == null)
								{ 
									String a = new String(item._AccessText.getText() + "\n");
									fos.write(a.getBytes());
								}
							}
							
								// After each ticket comes a separator block: two blank lines, two
								// lines of 40 '=' characters, then two more blank lines.
								String b = new String("\n");
								fos.write(b.getBytes());
								
								b = new String("\n");
								fos.write(b.getBytes());
								
								b = new String("========================================\n");
								fos.write(b.getBytes());
								
								b = new String("========================================\n");
								fos.write(b.getBytes());
								
								b = new String("\n");
								fos.write(b.getBytes());
								
								b = new String("\n");
								fos.write(b.getBytes());

						}
						catch(Exception e)
						{
							// A write failure inside one ticket is logged and ends the export.
							Log.e("Saving file ...", String.valueOf(e.getMessage()));
							throw new IOException(e);
						}
					
					}
				}	
				GetDataSourceFindById("main").GetCursor().moveToNext();
			} 
		
			// The success message appears only when every row was processed without an
			// IOException.
			fos.flush();
			fos.close();
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_archivo_se_ha_generado_correctamente_), "");
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the stack trace is logged and the user sees no
			// message.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Proceso_de_generacion_del_archivo_cancelado_), "");
		}
	}
	protected sioFileSelector sFS=null;
	
	/**
	 * Besides the parent's cleanup, empties the inflated page and drops its reference. The null
	 * check makes a second Close skip this block.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	/**
	 * The container returned by inflate in InstantiatePage, which is the view root given to the
	 * constructor.
	 */
	private LinearLayout TMP;
	//----------------------FIN-----------------------
	
	
	//--------------------INI-------------------------
	//Creacion campos de clase padre.
	@Override
	public void CreateToolBar() {
	}
	
	/**
	 * The tool, filter and footer bars stay empty. The date filter is built as editors inside the
	 * page by CreateFields.
	 */
	@Override
	public void CreateFilterBar() {
		
	}
	
	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Declares the "main" columns, then the range editor, filter button and grid, with one edit
	 * column per field parented to Gr_Documentos.
	 */
	@Override
	public void CreateFields() {
		
	//Create fields
	FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
	FieldAdd("main","Codigo","DM_NUMERIC_0DEC",true,false,true);
	FieldAdd("main","CodigoFiscal","DM_NUMERIC_0DEC",true,false);
	FieldAdd("main","FechaCobro","DM_DATETIME",false,false);
	// Unbound_NombreAnalitica is given the caption "Cliente" and bound to the Ed_Nombre column
	// below.
	FieldAdd("main","Unbound_NombreAnalitica","DM_NOMBRECLIENTES",false,false,true,"Cliente");
	FieldAdd("main","BaseImponible","DM_MONEY",false,false);
	FieldAdd("main","Impuestos","DM_MONEY",false,false);
	FieldAdd("main","Importe","DM_MONEY",false,false);
	FieldAdd("main","Tipo","DM_TIPO_TICKET",false,false);
	//Fin create fields

		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,  20,  71, 260,  66, "", null, "DM_NOMBRE_20",0);
		// The button takes the "main" data source. Its click is wired to an action at the end of
		// this method.
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,  330,  71,  70,  66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,  10, 135,  -1,  -1, cCommon.getLanguageString("Lista de Tickets"), GetDataSourceFindById("main"), true, "",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 170,  50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 170,  70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 170,  70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC",0);
		// The Factura column shows an invoice identifier in place of the raw CodigoFiscal. It is
		// built by cTicket.ObtenerInvoice from SerieFiscal, IdLocal, CajaFiscal and CodigoFiscal
		// of the current row. These columns come from the SELECT * query, not from declared
		// fields.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
			
			@Override
			public Integer CustomizeColor(Object Value, gsEditor Editor,Object ParentOjbect, pCursor Cursor) {
				return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight", "");
			}
			
			@Override
			public Object CustomizeValue(Object Value, gsEditor Editor,Object ParentOjbect, pCursor Cursor) {
				
				String Serie="";
				String Caja="";
				Serie = Cursor.getString("SerieFiscal");
				Caja = Cursor.getString("CajaFiscal");
				
		       return cTicket.ObtenerInvoice(Serie, Cursor.getString("IdLocal"),Caja, Cursor.getFloat("CodigoFiscal"));
			}
		});
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 145, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 100, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 100, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),  50, 210,  70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET",0);
	
	//Cierre fields
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the same-named action that CreateActions registers. That action is
		// what ODAEL_MODULE handles.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}
		
	@Override
	public void CreateActions(){
		// A Custom action whose code, Bt_ButtonTicketsFiltro, is the exact string ODAEL_MODULE
		// compares against.
		ActionAdd("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
	}
	
	/**
	 * Opens the list on the current calendar month, from day 1 at 00:00:00 to the month's last day
	 * at 23:59:59.
	 */
	@Override
	public void CreateDataConnection() {
		
		// Rango por defecto: el mes actual completo.
		pDateRange tmpRange = new pDateRange();
		Date myNow = new Date();
		// The Date(year, month, ...) constructor takes the same year offset that getYear returns,
		// so the pair stays consistent.
		tmpRange.FromDate = new Date(myNow.getYear(), myNow.getMonth(), 1, 0, 0, 0);
		Calendar mycal = Calendar.getInstance();
		mycal.setTime(tmpRange.FromDate);
		// getActualMaximum gives the true month length, 28 to 31 with leap years included. For a
		// 30-day month ToDate is day 30 at 23:59:59.
		int lastDayOfMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		tmpRange.ToDate = new Date(myNow.getYear(), myNow.getMonth(), lastDayOfMonth, 23,59,59);
		
		// Training users run the same SQL, but registered with "training" instead of "main" as the
		// last argument.
		if (!cCore._TrainingUsuario)
		{
			QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(tmpRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(tmpRange.ToDate) + "' order by FechaCobro desc", "main");		
		}
		else
		{
			QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(tmpRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(tmpRange.ToDate) + "' order by FechaCobro desc", "training");
		}
	}

	/**
	 * Handles the filter button. For a Custom action with that code, it reads the range editor and
	 * swaps the query on the "main" data source. It returns true for every action, including ones
	 * it ignores.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				case Custom :
					if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")){
						pDateRange tmpRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// With AllDates set the date condition is dropped entirely. Otherwise both
						// bounds are formatted with pBasics.getFieldFromDate and compared
						// inclusively, as in CreateDataConnection.
						if (tmpRange.AllDates)
						{
							gsGenericDataSource myDataSource = GetDataSourceFindById("main");
							myDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc");
							// RefreshCursor reruns the new query so the grid and its footer totals
							// show the filtered rows.
							myDataSource.RefreshCursor();
						}
						else
						{
							gsGenericDataSource myDataSource = GetDataSourceFindById("main");
							myDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(tmpRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(tmpRange.ToDate) + "' order by FechaCobro desc");
							myDataSource.RefreshCursor();
						}
					}
					break;
				default:
					break;
			}
			
			return true;
		}
	};

	/**
	 * Routes a print action from the activity. TXT goes to Archivo, PrintTicket goes to Impresora,
	 * and the grid-based outputs go to aListadoFramework.
	 */
	public void Command_Generic(pEnum.PrintAction act) {
		
		switch (act) {
		case TXT:
			Archivo();
			break;
		case PrintTicket:
			Impresora();
			break;
		case GooglePrint:
		case ExportCSV:
		case ExportPDF:
			// The underlying gsEditGrid is reached through the grid editor's component reference,
			// so the framework exports exactly what the grid shows.
			gsAbstractEditGrid mEdit=(gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
			gsEditGrid mGrid = (gsEditGrid) mEdit.getComponent();
			pDateRange tmpRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// When AllDates is set, null dates are passed to getParsedDates. Otherwise the
			// editor's From and To dates are passed.
			if (tmpRange.AllDates)
			{
				aListadoFramework.doPrintCommand(act, mGrid, ((cSiodroidActivity)ActivityForm), cCommon.getLanguageString(R.string.Rollo_Fiscal),aListadoFramework.getParsedDates(null, null));
			}
			else
			{
				aListadoFramework.doPrintCommand(act, mGrid, ((cSiodroidActivity)ActivityForm), cCommon.getLanguageString(R.string.Rollo_Fiscal),aListadoFramework.getParsedDates(tmpRange.FromDate,tmpRange.ToDate));
			}
			break;
		case SendEmail:
			gsAbstractEditGrid mEditE=(gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
			gsEditGrid mGridE = (gsEditGrid) mEditE.getComponent();
			// tmpRange is the variable declared in the earlier case, since a switch body shares
			// one scope. It is assigned here because that declaration's initializer does not run
			// on this path.
			tmpRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			if (tmpRange.AllDates)
			{
				// The email goes out with the grid, the localized title and the parsed dates, and
				// null as the last argument.
				aListadoFramework.doSendEmail(mGridE, ((cSiodroidActivity)ActivityForm), cCommon.getLanguageString(R.string.Rollo_Fiscal),aListadoFramework.getParsedDates(null, null),null);
			}
			else
			{
				aListadoFramework.doSendEmail(mGridE, ((cSiodroidActivity)ActivityForm), cCommon.getLanguageString(R.string.Rollo_Fiscal),aListadoFramework.getParsedDates(tmpRange.FromDate, tmpRange.ToDate),null);
			}
			break;
		default:
			break;
		}
	}

	//Fin creacion campos de clase padre.
	//--------------------FIN-------------------------
}
