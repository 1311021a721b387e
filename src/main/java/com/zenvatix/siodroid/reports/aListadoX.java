/*
 * Lists the active tickets that no Z report has closed yet, lets the user narrow them to a date
 * range, and produces the X report for the chosen range. The report can go to a printer, a
 * preview, a PDF, an email, cloud print or a CSV export. The filter button reaches ODAEL_MODULE,
 * which rewrites the grid query and asks cZReport whether an X report would have data.
 * Command_Generic maps each print action to Command_Print flags. Command_Print either prints
 * straight to a fiscal printer or first asks which detail to include, then calls PreviewX, PrintX
 * or doStuff. PreviewX renders the X and employee templates into one item list, and doStuff turns
 * that list into a PDF through GeneratePdfFile.
 */
package com.zenvatix.siodroid.reports;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.forms.fPreview;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Grid-kind data page over the ticket header table, bound to a single main data source and data
 * view.
 */
public class aListadoX extends gsGenericData {

	/********************************************************************************************
	 * Variable Declaration
	 ********************************************************************************************/
	@SuppressWarnings("unused")
	private LinearLayout TMP;
	/**
	 * Set by the filter action: false when cZReport reports no X data for the filtered range, true
	 * otherwise; it starts true before any filter has run.
	 */
	boolean CANPRINT = true;

	/********************************************************************************************
	 * Events Declaration
	 ********************************************************************************************/
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		// Receives the data actions routed here through setOnDataActionAlternative. Only the
		// Custom action whose code matches the filter button does any work, and true is returned
		// for every action, handled or not.
		@Override
		public Boolean OnDataActionExecute(gsAction AC) {

			switch (AC.getAction()) {
				case Custom:
					// The range comes from the date range editor's current value; when AllDates is
					// set, the query carries no date condition at all.
					if (pBasics.isEquals(AC.getCodigo(), "Bt_ButtonTicketsFiltro")) {
						// Cojo el rango
						pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// Miro si todo o fecha
						if (range.AllDates) {
							// genera query
							gsGenericDataSource gds = GetDataSourceFindById("main");
							// Without a date filter the list holds every active ticket with no Z
							// report, newest creation first. This branch sorts by FechaCreacion,
							// while the dated query and the initial query sort by FechaCobro.
							gds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCreacion desc");
							gds.RefreshCursor();
							// IsDataPresent is asked for kind X with this range and 0.0. When it
							// reports nothing, the user gets a notice and CANPRINT is cleared, but
							// the rows just loaded stay in the grid.
							if (!cZReport.IsDataPresent(cZReport.ZKIND.X, range, 0.0)){
								pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
								CANPRINT = false;
							}else{CANPRINT = true;}
						}
						else {
							// genera query con fecha
							AdjustRange(range.FromDate, range.ToDate);
							gsGenericDataSource gds = GetDataSourceFindById("main");
							// Both bounds are inclusive and are written in the text form that
							// getFieldFromDate gives. AdjustRange has already moved them, so with
							// a start time of 0600 a whole day runs from 06:00:00 that day to
							// 05:59:59 the next.
							gds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc");
							gds.RefreshCursor();
							// This check receives the same shifted range that the query above
							// used.
							if (!cZReport.IsDataPresent(cZReport.ZKIND.X, range, 0.0)){
								pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
								CANPRINT = false;
							}else{CANPRINT = true;}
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
	 * These hold the detail choice from the Command_Print dialog: articles, bands, or both. They
	 * are fields rather than locals because the file name dialog reads them later, when its OK
	 * button is pressed.
	 */
	boolean incArticulos = false;
	boolean incTramos = false;

	/********************************************************************************************
	 * Constructor
	 ********************************************************************************************/
	public aListadoX(Object Root, Context c, cSiodroidActivity Activity) {
		// No parent is passed to the base class. context must be assigned before InstantiatePage
		// runs, because that method uses it to get the layout inflater.
		super(null);

		context = c;

		// Codigo is registered as the key column for the grid rows.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) Root, R.string.Informe_X);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Help is set on the activity both by resource id and by section key; the section text
		// comes from the ReportX entry of cHelpWrapper.
		Activity.setHelpCaption(R.string.Ayuda___Informe_Z);
		Activity.setHelpMessage(R.string.HELPINFORMEZ);
		Activity.setSHelpCaption("Ayuda___Informe_Z");
		Activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportX));

		// The page is forced into a single-page layout, and the activity's menu and form are kept
		// for the dialogs and messages shown later.
		pEnum.pageLayout save = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = Activity.ActivityMenu;
		// ActivityForm must be a pInformesLauncher, or the casts below throw. Those casts switch
		// on the launcher's PDF, printer and preview options for this report.
		ActivityForm = Activity;

		((pInformesLauncher) ActivityForm).print_showacrobat = true;
		((pInformesLauncher) ActivityForm).print_showprinter = true;
		((pInformesLauncher) ActivityForm).print_showpreview = true;

		// Registers ODAEL_MODULE, so the Custom action fired by the filter button is handled in
		// this class.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/********************************************************************************************
	 * Methods Public
	 ********************************************************************************************/
	@Override
	public void CreateToolBar() {
	}

	/**
	 * When given a non-null root, LayoutInflater.inflate attaches assistpage to Root and returns
	 * Root itself. TMP is therefore the caller's layout, and Close empties it later. The caption
	 * view and the card caption both show the translated captionkey.
	 */
	public void InstantiatePage(LinearLayout Root, int captionkey) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Root);

		// viewRoot points at the page body inside the inflated layout.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionkey));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(captionkey));
	}

	@Override
	public void Close() {
		// The base class closes first. The inflated layout is then stripped of every child and the
		// reference dropped, and the null check makes a second Close do nothing.
		super.Close();
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	/**
	 * Declares the ticket columns on the main source and lays out the page: the date range, the
	 * filter button, and the grid with its column editors, footer totals and button action. Every
	 * top offset has 9 taken off as the margin.
	 */
	@Override
	public void CreateFields() {
		// canBeNull is false for every field. Only Caja, Codigo and CodigoFiscal pass autoOpen as
		// true, and only Caja, Codigo and the unbound client name pass canBeModified.
		Boolean autoOpen = true;
		Boolean canBeNull = false;
		Boolean canBeModified = true;

		// Crea los campos
		FieldAdd("main", "Caja", "DM_CODIGO_20", autoOpen, canBeNull, canBeModified);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", autoOpen, canBeNull, canBeModified);
		FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", autoOpen, canBeNull);
		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, canBeNull);
		FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, canBeNull, canBeModified, "Cliente");
		FieldAdd("main", "BaseImponible", "DM_MONEY", false, canBeNull);
		FieldAdd("main", "Impuestos", "DM_MONEY", false, canBeNull);
		FieldAdd("main", "Importe", "DM_MONEY", false, canBeNull);
		FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, canBeNull);

		//DateRange
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 80 - 9, 260, 66, "", null, "DM_NOMBRE_20", 0);

		//Botón Filtrar
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 80 - 9, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), canBeNull, "", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		// 9 de margen
		// 66 de alto del control superior
		// 9 de margen
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 144 - 9, -1, -1, cCommon.getLanguageString("Lista de Tickets"), GetDataSourceFindById("main"), canBeModified, "", 0);
		// Each column editor takes Gr_Documentos as its parent and is bound to one field of the
		// main source; the value after the top offset is the column width. The row comes to
		// 50+70+70+120+195+110+110+110+70 = 905 units wide.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 179 - 9, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 179 - 9, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 179 - 9, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener() {
			@Override
			public Object CustomizeValue(Object value, gsEditor editor, Object component, pCursor cursor) {
				String serie = cursor.getString("SerieFiscal");
				String caja = cursor.getString("CajaFiscal");
				String local = cursor.getString("IdLocal");
				return cTicket.ObtenerInvoice(serie, local, caja, cursor.getFloat("CodigoFiscal"));
			}

			@Override
			public Integer CustomizeColor(Object value, gsEditor editor, Object component, pCursor cursor) {
				return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "cellTextColorHighlight", "");
			}
		});
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 195, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 110, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 110, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 219 - 9, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

		// Grid footer: Codigo shows a count of rows, while base, taxes and total show column sums,
		// each after its translated label.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action that CreateActions registers under the same name; that
		// action is the one ODAEL_MODULE matches.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateDataConnection() {

		// Both branches load the same query. A training user reads it through the training
		// connection instead of main.
		if (!cCore._TrainingUsuario) {
			QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc", "main");
		} else {
			QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc", "training");
		}

	}

	/**
	 * Moves both bounds forward by the time stored in config CLNT/USE_INFORMEZHORA, read as HHmm.
	 * With 0600, a range of 00:00:00 to 23:59:59 becomes 06:00:00 to 05:59:59 of the next day. The
	 * Date objects are changed in place, so the caller's pDateRange holds the new values. An empty
	 * setting, or one that fails to parse, leaves both dates as they were.
	 */
	private void AdjustRange(Date From, Date To) {
		String Hora_String = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (pBasics.isNotNullAndEmpty(Hora_String)) {
			// Only the hour and minute are taken from the parsed value: 0830 gives 8 hours and 30
			// minutes to add.
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			Date dt = new Date();

			try {

				dt = sdf.parse(Hora_String);
				Calendar c = Calendar.getInstance();
				c.setTime(dt);
				int horas = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);

				// Each bound gets its own Calendar, and add carries past midnight into the next
				// day, month or year as needed.
				c = Calendar.getInstance();
				c.setTime(From);
				c.add(Calendar.HOUR_OF_DAY, horas);
				c.add(Calendar.MINUTE, min);
				From.setTime(c.getTime().getTime());

				c = Calendar.getInstance();
				c.setTime(To);
				c.add(Calendar.HOUR_OF_DAY, horas);
				c.add(Calendar.MINUTE, min);
				To.setTime(c.getTime().getTime());

			}
			catch (ParseException e) {
			}
		}
	}

	/**
	 * Presets the date range editor to today, 00:00:00 to 23:59:59, shifted by AdjustRange, in All
	 * mode with every tab page enabled. The deprecated Date constructor takes the year in the same
	 * offset form that getYear returns, so passing it straight back keeps the current year.
	 */
	@Override
	public void ManuallyCreateComponents() {
		pDateRange range = new pDateRange();
		Date now = new Date();
		range.FromDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 0, 0, 0);
		range.ToDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59);

		AdjustRange(range.FromDate, range.ToDate);

		gsAbstractEditDateRange d = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		d.setFromDate(range.FromDate);
		d.setToDate(range.ToDate);
		d.setDateRangeMode(pEnum.DateRangeModeEnum.All);
		d.setPage_All_Enabled(true);
		d.setPage_Month_Enabled(true);
		d.setPage_Period_Enabled(true);
		d.setPage_Year_Enabled(true);
		d.setTabs();
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void ManuallyDestroyComponents() {
	}

	@Override
	public void CreateActions() {
		// Registers the Custom action, with id 0 on the main source, that the filter button fires;
		// its code is the string ODAEL_MODULE tests.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	/**
	 * Entry point for the launcher's print actions. Nothing runs when cZReport finds no X data for
	 * the range. The Command_Print flags are, in order, overPDF, sendEMAIL, sendGOOGLEPRINT and
	 * ONLYPREVIEW. SendEmail and PrintTicketEmail build a PDF and mail it, Preview only previews,
	 * PrintTicket prints, ExportPDF saves a named PDF, and GooglePrint builds a PDF for cloud
	 * print. Any other action is ignored.
	 */
	public void Command_Generic(pEnum.PrintAction Capsule) {

		pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// AdjustRange is not applied before this check.
		if (!cZReport.IsDataPresent(cZReport.ZKIND.X, range, 0.0)){
			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
			return;
		}

		switch (Capsule) {
			case SendEmail:
				Command_Print(true, true, false, false);
				break;
			case PrintTicketEmail:
				Command_Print(true, true, false, false);
				break;
			case Preview:
				Command_Print(false, false, false, true);
				break;
			case PrintTicket:
				Command_Print(false, false, false, false);
				break;
			case ExportPDF:
				Command_Print(true, false, false, false);
				break;
			case GooglePrint:
				// GooglePrint also sets sendEMAIL, which sends it to doStuff with the default file
				// name; inside doStuff the cloud print flag is tested before the email flag.
				Command_Print(true, true, true, false);
				break;
			case ExportCSV:
				// Realiza el PrintCommand
				gsEditGrid GR = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
				pDateRange _range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

				// CSV export works from the grid component itself. With all dates, getParsedDates
				// receives null bounds; otherwise it receives the bounds after AdjustRange has
				// shifted them.
				if (_range.AllDates) {
					aListadoFramework.doPrintCommand(Capsule, GR, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_X), aListadoFramework.getParsedDates(null, null));
				} else {
					AdjustRange(_range.FromDate, _range.ToDate);
					aListadoFramework.doPrintCommand(Capsule, GR, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_X), aListadoFramework.getParsedDates(_range.FromDate, _range.ToDate));
				}
				break;
			default:
				break;
		}

	}

	/**
	 * The flags are tested in this order: ONLYPREVIEW wins over the rest. Next, overPDF false
	 * prints. overPDF without sendEMAIL asks for a file name and saves under Downloads. overPDF
	 * with sendEMAIL builds a default-named PDF for mail or cloud print. Apart from the fiscal
	 * shortcut, the user first picks one of four detail levels in a dialog.
	 */
	public void Command_Print(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW) {

		// A fiscal printer skips the options dialog and always prints with both articles and
		// bands. All non-PDF actions except preview take this path when such a printer is set.
		if (!overPDF && !ONLYPREVIEW && cPrintParser.IsImpresoraFiscal(dDevices.LoadDevicePRT())) {
			try {
				PrintX(true, true);
			}catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		// The item order maps onto the flags below: 0 neither, 1 articles, 2 bands, 3 both.
		final CharSequence[] items = new CharSequence[4];
		items[0] = cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos);
		items[1] = cCommon.getLanguageString(R.string.Con_articulos);
		items[2] = cCommon.getLanguageString(R.string.Con_tramos);
		items[3] = cCommon.getLanguageString(R.string.Con_articulos_y_tramos);

		// Item 0 starts checked, and only the positive button has a listener, so closing the
		// dialog any other way runs nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
		builder.setSingleChoiceItems(items, 0, null)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the checked position is read; the list
						// view still holds the position afterwards.
						dialog.dismiss();
						// Recojo el valor seleccionado
						int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

						// The choice is written into the fields so that the closures below,
						// including the file name dialog, read it when they run.
						switch (selectedPosition) {
							case 0:
								incArticulos = false;
								incTramos = false;
								break;
							case 1:
								incArticulos = true;
								incTramos = false;
								break;
							case 2:
								incArticulos = false;
								incTramos = true;
								break;
							case 3:
								incArticulos = true;
								incTramos = true;
								break;
						}

						try {
							if (ONLYPREVIEW) {

								// Cojo el rango
								pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
								// Miro si todo o fecha
								if (!range.AllDates) {
									// Only a specific range is shifted; with AllDates the range
									// reaches PreviewX unchanged.
									AdjustRange(range.FromDate, range.ToDate);
								}
								// Llamada al preview
								PreviewX(incArticulos, incTramos, range, new aListadoZ.PreviewCallback() {
									@Override
									public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems) {
										// onFinish runs on the main thread. A preview window
										// titled with the X preview string is built and filled
										// with the rendered items, and any exception from
										// PreviewData is shown to the user.
										fPreview fPreview = new fPreview(cCommon.getLanguageString(R.string.PREVISUALIZACION_X));
										fPreview.setContext(getContext());
										fPreview.CreateLayout("main");
										try {
											fPreview.PreviewData(ConvertedItems);
										} catch (Exception e) {
											pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), e.toString());
										}
									}
								});
							}

							else if (!overPDF) PrintX(incArticulos, incTramos);
							else if (!sendEMAIL) {
								// The typed name becomes Downloads/name.pdf, so cierre is saved as
								// cierre.pdf in the public Download folder. An empty name writes
								// nothing, and onOkClicked returns false in every case.
								final pInputDialog iDlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
									@Override
									public boolean onOkClicked(String value) {
										if (pBasics.isNotNullAndEmpty(value)) {
											String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + value + ".pdf";

											doStuff(incArticulos, incTramos, path, false, sendGOOGLEPRINT);
										}

										return false;
									}
								};
								iDlg.show();
							} else doStuff(incArticulos, incTramos, null, true, sendGOOGLEPRINT);

						} catch (Exception e) {
							// Any exception while starting one of these paths is shown to the user
							// as the exception text.
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), e.toString());
						}
					}
				})
				.show();

	}

	private void doStuff(boolean incArticulos, boolean incTramos, final String fileName, final boolean sendEmail, final boolean sendGOOGLEPRINT) {
		// Lanza el preview
		Log.d("cPartePreview", "RegenParte");
		gsConfigData.GetConfig("CLNT", "FORMATO");
		try {
			// Cojo el rango
			pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// Miro si todo o fecha
			if (!range.AllDates) {
				AdjustRange(range.FromDate, range.ToDate);
			}
			// Llamada al preview
			PreviewX(incArticulos, incTramos, range, new aListadoZ.PreviewCallback() {
				@Override
				public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems) {
					try {
						// Looper.prepare throws when the thread already has a looper, and the
						// empty catch absorbs that; the work itself is posted to the main looper.
						Looper.prepare();
					} catch (Exception e) {
					}
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							// A null list means rendering failed, and no file is written.
							if (ConvertedItems != null) {
								((cSiodroidActivity) ActivityForm).getCacheDir();
								try {

									// "HH" is the 24-hour field, so 13:05:09 and 01:05:09 on the
									// same date give different names.
									String _currentDate = (String) DateFormat.format("yyyyMMddHHmmss", new java.util.Date());

									String fileExt = psCommon.currentPragma.FILE_PREFIX + _currentDate + ".pdf";
									String fileFullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileExt;
									// A path chosen in the save dialog replaces the default one.
									if (fileName != null) fileFullPath = fileName;

									File newFile = GeneratePdfFile(fileFullPath, ConvertedItems);
									// GeneratePdfFile returns null on any iText or I/O failure;
									// the IOException carries the path and is caught below.
									if (newFile == null) throw new IOException(fileFullPath);
									if (!sendGOOGLEPRINT) {
										// The mail gets the translated report subject and body,
										// with the PDF attached.
										if (sendEmail) {
											((cSiodroidActivity) ActivityForm).SendEmailFileAttach(
													"",
													cCommon.getLanguageString(R.string.InformeEmailSubject),
													cCommon.getLanguageString(R.string.InformeEmailBody),
													newFile);
										} else {

											// The question shows the full path, and the answer
											// decides whether a viewer is launched.
											boolean selection = pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + fileFullPath, ActivityForm);
											if (selection) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												File file = new File(fileFullPath);
												// From Android 7 on, file URIs cannot be handed to
												// other apps, so the file goes through the
												// FileProvider whose authority is the package name
												// plus .fileProvider. Older versions use the plain
												// file URI.
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
													Uri photoURI = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
													intent.setDataAndType(photoURI, "application/pdf");
												} else {
													intent.setDataAndType(Uri.fromFile(file), "application/pdf");
												}
												// The read grant lets the viewer open the content
												// URI. When no app can show PDFs, startActivity
												// throws and the user gets the no-viewer message.
												intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												try {
													ActivityForm.startActivity(intent);
												} catch (Exception addr) {
													pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
												}
											}

										}
									} else {
										((cSiodroidActivity) ActivityForm).LaunchGooglePrint(newFile, cCommon.getLanguageString(R.string.Informe_X));
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback type for handing back rendered template items; PreviewX and its callers use
	 * aListadoZ.PreviewCallback rather than this type.
	 */
	public interface PreviewCallback {
		void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems);
	}

	/**
	 * Collects the text of every item that has an access text view, skipping the literal text
	 * null; images are not included. The list passed in must not be null, since the loop walks it
	 * directly.
	 */
	protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> list){
		Bitmap BMP = null;

		ArrayList<String> listString = new ArrayList<String>();

		for (TemplateManager.TemplateCreatedItem s : list) {
			BMP = s._Image;
			if (s._AccessText!=null && !pBasics.isEquals(s._AccessText.getText(), "null"))
				listString.add(s._AccessText.getText());
		}

		return listString;
	}

	/**
	 * Builds the X report as rendered template items without printing. Two template managers with
	 * sizes 11 and 15 load X.xml and Xemployee.xml for the current printer and region. GenerateZ
	 * then supplies the data, and both renders are joined into one list, X first. The callback
	 * always runs on the main thread, with the items, or with null when rendering fails. Errors
	 * opening the assets are thrown to the caller before any generation starts.
	 */
	public static void PreviewX(boolean artis, boolean tram, final pDateRange range, final aListadoZ.PreviewCallback callback) throws Exception {

		//Asigna los tamaños
		final TemplateManager _TEMPLATEM = new TemplateManager();
		_TEMPLATEM.PrintLanguage = cCore.LanguageIdPrinter;
		final float _sizeCompress = (float) 11.0;
		_TEMPLATEM.sizeCompress = _sizeCompress;
		final float _sizeNormal = (float) 15.0;
		_TEMPLATEM.sizeNormal = _sizeNormal;
		final TemplateManager _TEMPLATE = new TemplateManager();
		_TEMPLATE.PrintLanguage = cCore.LanguageIdPrinter;
		_TEMPLATE.sizeCompress = _sizeCompress;
		_TEMPLATE.sizeNormal = _sizeNormal;

		// Carga los comandos de la impresora actual
		gsDevicePRT dev = dDevices.LoadDevicePRT();
		// Without a configured printer the generic character table is loaded; otherwise the
		// printer's own command characters file is used.
		if (dev == null) _TEMPLATEM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		else _TEMPLATEM.Init(cCore.context.getAssets().open(dev.Get_Command_Characters()));
		// The same device is stored on the manager and passed to constructPath, so the character
		// set and the template path follow one printer choice.
		_TEMPLATEM.DevicePRT = dev;

		// Carga los parametros
		_TEMPLATEM.LoadTemplate(
				cCore.context.getAssets().open(gsDevicePRT.constructPath(dev, "X.xml", cTicket.getRegionPrefixForPrinting())),
				"ES",
				"PruebaReceipt", gsDevicePRT.constructPath(dev, "X.xml", cTicket.getRegionPrefixForPrinting()));

		// Carga los comandos de la impresora actual
		if (dev == null) _TEMPLATE.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		else _TEMPLATE.Init(cCore.context.getAssets().open(dev.Get_Command_Characters()));

		_TEMPLATE.DevicePRT = dev;

		// Carga los parametros
		_TEMPLATE.LoadTemplate(
				cCore.context.getAssets().open(gsDevicePRT.constructPath(dev, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())),
				"ES",
				"PruebaReceipt", gsDevicePRT.constructPath(dev, "Xemployee.xml", cTicket.getRegionPrefixForPrinting()));


		// Generation runs in the background: everything after this call happens in onGenerated,
		// which can arrive on any thread, hence the looper checks below.
		cZReport.GenerateZ(cZReport.ZKIND.X, artis,  tram, range, 0.0, false, new cZReport.ZGeneratedCallback() {
			@Override
			public void onGenerated(ZData receipt) {

				// Marca el modo formación y desactiva los logotipos
				if (cCore._TrainingUsuario) {
					// ISTRAINING and ISNOTTRAINING are always set as an opposite Yes/No pair that
					// follows the training flag.
					receipt.ISTRAINING = "Yes"; receipt.ISNOTTRAINING = "No";
				} else {
					receipt.ISTRAINING = "No"; receipt.ISNOTTRAINING = "Yes";
				}

				// Header and footer logos are switched off for this report in every case.
				receipt.MUSTPRINTLOGOTIPOCABECERA = "No"; receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTPRINTLOGOTIPOPIE = "No"; receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

				try {
					final ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems;

					// Carga los datos
					CustomViewEngine setportrait1 = new CustomViewEngine();
					setportrait1.setDataToPrint(receipt);
					// Both engines render the same receipt, and the employee items are appended
					// after the X items.
					ConvertedItems = setportrait1.Print(_TEMPLATEM, "ES", "PruebaReceipt");

					CustomViewEngine setportrait2 = new CustomViewEngine();
					setportrait2.setDataToPrint(receipt);
					ConvertedItems.addAll(setportrait2.Print(_TEMPLATE, "ES", "PruebaReceipt"));

					// On the main thread the callback is called directly. From any other thread it
					// is posted to the main looper, after a looper is prepared for this thread if
					// it has none.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (callback != null) callback.onFinish(ConvertedItems);
					} else {
						try{Looper.prepare();}catch(Exception e){}
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) callback.onFinish(ConvertedItems);
							}
						});
					}


				} catch (Exception e) {
					// A rendering error reaches the caller as a null list, also delivered on the
					// main thread.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (callback != null) callback.onFinish(null);
					} else {
						try{Looper.prepare();}catch(Exception ex){}
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) callback.onFinish(null);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Asks for the printer status first, and only with status Ok builds and prints the X report;
	 * any other status ends here. The range is shifted as elsewhere, GenerateZ fills a receipt,
	 * and cPrintParser.PrintX prints it on the main thread. For the Belgian fiscal engine, both
	 * templates are then rendered again and their text written with pLogger.AddRawEntry.
	 * Exceptions while starting generation are caught without a message, and print errors are
	 * shown to the user.
	 */
	public void PrintX(boolean artis, boolean tram) throws  IOException {

		//getPrinterStatusAndQuestion

		gsDevicePRTStatus.PrinterStatusListener psListener = new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status ps) {
				if (ps == gsDevicePRTStatus.Status.Ok) {
					try {

						// Cojo el rango
						pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// Miro si todo o fecha
						if (!range.AllDates) {
							AdjustRange(range.FromDate, range.ToDate);
						}

						cZReport.GenerateZ(cZReport.ZKIND.X, artis,  tram, range, 0.0, false, new cZReport.ZGeneratedCallback() {
							@Override
							public void onGenerated(ZData receipt) {
								try {
									// Tolerates a thread that already has a looper, as doStuff
									// does.
									Looper.prepare();
								} catch (Exception e) {
								}

								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable() {
									public void run() {

										// A null receipt prints nothing.
										if (receipt != null) {
											try {

												cPrintParser.PrintX(receipt);

												// Only the Belgian engine records the rendered text:
												// one log entry for the X template and one for the
												// employee template.
												if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

													final TemplateManager _TEMPLATEM = new TemplateManager();
													_TEMPLATEM.PrintLanguage = cCore.LanguageIdPrinter;
													final float _sizeCompress = (float) 11.0;
													final float _sizeNormal = (float) 15.0;

													// Tamaños escalados según la pantalla; después se fijan los tamaños estándar
													double g = pBasics.getScreenInches((Activity) psCommon.context) - 3;
													// With a 7 inch screen g is 4 and scale is 1.2668,
													// giving about 10.01 and 15.20. Screens under 3
													// inches clamp g to 0, so scale is 1. The fixed
													// sizes 11 and 15 are then written over these
													// values.
													if (g < 0) g = 0;
													float scale = (float) (1 + (0.0667f * g));
													float scaledCompress = _TEMPLATEM.sizeCompress = 7.9f * scale;
													float scaledNormal = _TEMPLATEM.sizeNormal = scale * 12f;
													_TEMPLATEM.sizeCompress = _sizeCompress;
													_TEMPLATEM.sizeNormal = _sizeNormal;

													// Carga los comandos de la impresora actual
													gsDevicePRT dev = dDevices.LoadDevicePRT();
													if (dev == null)
														_TEMPLATEM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
													else
														_TEMPLATEM.Init(cCore.context.getAssets().open(dev.Get_Command_Characters()));
													_TEMPLATEM.DevicePRT = dev;

													// Carga los parametros
													String region = cTicket.getRegionPrefixForPrinting();
													// Paths are built directly here: a prefix p gives
													// xml/p/X.xml, and an empty prefix gives xml/X.xml.
													// The last argument is xml/X.xml whatever the
													// prefix.
													if (pBasics.isNotNullAndEmpty(region)) region = region + "/";
													_TEMPLATEM.LoadTemplate(
															cCore.context.getAssets().open("xml/" + region + "X.xml"),
															"ES",
															"PruebaReceipt", "xml/X.xml");


													// Carga los datos
													CustomViewEngine setportrait1 = new CustomViewEngine();
													setportrait1.setDataToPrint(receipt);
													ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems1 = null;
													// A failed render is printed to the log and leaves
													// ConvertedItems1 null, so that template adds no log
													// entry.
													try {

														ConvertedItems1 = setportrait1.Print(_TEMPLATEM, "ES", "PruebaReceipt");

														pLogger.AddRawEntry(GetTextFromCreatedItems(ConvertedItems1));

													} catch (Exception e) {
														e.printStackTrace();
													}

													final TemplateManager _TEMPLATE = new TemplateManager();
													_TEMPLATE.PrintLanguage = cCore.LanguageIdPrinter;
													// g2 is the screen size minus 6 inches, floored at
													// -3. actual is -1, 0 or 1 for under, exactly or
													// over that size: 7 inches gives g2 = 1 and actual =
													// 1.
													double g2 = g - 3;
													int actual = (g2 < 0.0 ? -1 : (g2 == 0.0 ? 0 : 1));

													// The scaled sizes are assigned and then replaced by
													// 11 and 15, the same values PreviewX uses.
													_TEMPLATE.sizeCompress = scaledCompress;
													_TEMPLATE.sizeNormal = scaledNormal;
													_TEMPLATE.sizeCompress = 11;
													_TEMPLATE.sizeNormal = 15;
													// Carga los comandos de la impresora actual
													if (dev == null)
														_TEMPLATE.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
													else
														_TEMPLATE.Init(cCore.context.getAssets().open(dev.Get_Command_Characters()));
													_TEMPLATE.DevicePRT = dev;

													// Carga los parametros
													_TEMPLATE.LoadTemplate(
															cCore.context.getAssets().open("xml/" + region + "Xemployee.xml"),
															"ES",
															"PruebaReceipt", "xml/Xemployee.xml");


													// Carga los datos
													CustomViewEngine setportrait = new CustomViewEngine();
													setportrait.setDataToPrint(receipt);
													ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems2 = null;
													try {

														ConvertedItems2 = setportrait.Print(_TEMPLATE, "ES", "PruebaReceipt");

														pLogger.AddRawEntry(GetTextFromCreatedItems(ConvertedItems2));

													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											} catch (Exception e) {
												pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), e.toString());
											}
										}
									}
								});
							}
						});

					}
					catch (Exception e) {}
				}
			}
		};

		// The status check uses the device from dDevices and this page's context, and then calls
		// the listener above with the result.
		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), psListener, context);


	}

	/**
	 * Writes the rendered items as a one-column table in a PDF page of 226 by 792 points, about 80
	 * mm wide and 11 inches tall. The side margins are 18 pt and the top and bottom margins 36 pt.
	 * Each item adds up to three cells in order: its image, its text image and its text. Returns
	 * the File for the path, or null if anything fails; the document is closed either way.
	 */
	public static File GeneratePdfFile(String fileFullPath, ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems) {
		File output = new File(fileFullPath);

		String OUTPUTFILE = output.getAbsolutePath();
		// step 1
		Document document = new Document(new Rectangle(226, 792), 18f, 18f, 36f, 36f);

		try {
			// step 2
			PdfWriter.getInstance(document, new FileOutputStream(OUTPUTFILE));

			// step 3
			document.open();

			PdfPTable table = new PdfPTable(1);
			table.getDefaultCell().setPadding(3);
			table.getDefaultCell().setBorderWidth(0);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			Bitmap BMP = null;
			Image IM = null;

			// Ahora la cabecera
			int[] widths = new int[]{100};

			// The empty first cell becomes the header row through setHeaderRows(1), so iText
			// repeats it as a blank row at the top of each page.
			table.addCell("");

			// widths needs one entry per column, and {100} matches the single column.
			table.setWidths(widths);
			table.setWidthPercentage(100); // percentage
			table.setHeaderRows(1);
			table.getDefaultCell().setBorderWidth(0);
			table.getDefaultCell().setPadding(3);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// Unifont is embedded with Identity-H encoding, so Unicode text from the templates can
			// be drawn beyond the standard PDF fonts.
			BaseFont bf = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			Font fontNormal = new Font(bf, 7, Font.NORMAL);
			Font fontSmall = new Font(bf, 5, Font.NORMAL);
			Phrase p = null;

			for (TemplateManager.TemplateCreatedItem s : ConvertedItems) {
				BMP = s._Image;
				// Bitmaps are encoded as PNG and embedded as image cells; Android ignores the
				// quality value for PNG.
				if (BMP != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					BMP.compress(Bitmap.CompressFormat.PNG, 100, stream);
					IM = Image.getInstance(stream.toByteArray());
					table.addCell(IM);
				}
				BMP = s._TextImage;
				if (BMP != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					BMP.compress(Bitmap.CompressFormat.PNG, 100, stream);
					IM = Image.getInstance(stream.toByteArray());
					table.addCell(IM);
				}

				if (s._AccessText != null) {
					int gravity = s._AccessText.getGravity();
					// Only the exact LEFT, CENTER and RIGHT values change the alignment, and they
					// set it on the table, not on the cell. A combined gravity such as LEFT|TOP
					// leaves the alignment as it was.
					switch (gravity) {
						case Gravity.LEFT:
							table.setHorizontalAlignment(Element.ALIGN_LEFT);
							break;
						case Gravity.CENTER:
							table.setHorizontalAlignment(Element.ALIGN_CENTER);
							break;
						case Gravity.RIGHT:
							table.setHorizontalAlignment(Element.ALIGN_RIGHT);
							break;
					}

					// Si tamaño de letra es de 15 la letra es grande
					if (s._AccessText.getTextSize() == 15) {
						// getTextSize reports pixels, so only a text view whose size is exactly 15
						// px gets the 7 pt font; every other size gets 5 pt.
						p = new Phrase(s._AccessText.getText(), fontNormal);
						table.addCell(p);
					} else {
						p = new Phrase(s._AccessText.getText(), fontSmall);
						table.addCell(p);
					}
				}
			}
			// step 4: we add the PdfPTable to the document
			document.add(table);
		} catch (Exception e) {
			e.printStackTrace();
			// The null return tells doStuff that no file was produced.
			output = null;

		}

		// step 5: we close the document
		document.close();

		return output;

	}

	/**
	 * Same page, margins and table layout as GeneratePdfFile, with three differences: it uses
	 * built-in Courier instead of the embedded font, adds no text image cells, and returns the
	 * File even when writing fails.
	 */
	public static File GeneratePdfFile_Legacy(String fileFullPath, ArrayList<TemplateManager.TemplateCreatedItem> ConvertedItems) {
		File output = new File(fileFullPath);

		String OUTPUTFILE = output.getAbsolutePath();
		// step 1
		Document document = new Document(new Rectangle(226, 792), 18f, 18f, 36f, 36f);

		try {
			// step 2
			PdfWriter.getInstance(document, new FileOutputStream(OUTPUTFILE));

			// step 3
			document.open();

			PdfPTable table = new PdfPTable(1);
			table.getDefaultCell().setPadding(3);
			table.getDefaultCell().setBorderWidth(0);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			Bitmap BMP = null;
			Image IM = null;

			// Ahora la cabecera
			int[] widths = new int[]{100};

			table.addCell("");

			table.setWidths(widths);
			table.setWidthPercentage(100); // percentage
			table.setHeaderRows(1);
			table.getDefaultCell().setBorderWidth(0);
			table.getDefaultCell().setPadding(3);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// Courier is one of the standard PDF fonts, so no font data is embedded.
			Font fontNormal = new Font(Font.FontFamily.COURIER, 7, Font.NORMAL);
			Font fontSmall = new Font(Font.FontFamily.COURIER, 5, Font.NORMAL);
			Phrase p = null;

			for (TemplateManager.TemplateCreatedItem s : ConvertedItems) {
				BMP = s._Image;
				if (BMP != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					BMP.compress(Bitmap.CompressFormat.PNG, 100, stream);
					IM = Image.getInstance(stream.toByteArray());
					table.addCell(IM);
				}

				if (s._AccessText != null) {
					int gravity = s._AccessText.getGravity();
					switch (gravity) {
						case Gravity.LEFT:
							table.setHorizontalAlignment(Element.ALIGN_LEFT);
							break;
						case Gravity.CENTER:
							table.setHorizontalAlignment(Element.ALIGN_CENTER);
							break;
						case Gravity.RIGHT:
							table.setHorizontalAlignment(Element.ALIGN_RIGHT);
							break;
					}

					// Si tamaño de letra es de 15 la letra es grande
					if (s._AccessText.getTextSize() == 15) {
						p = new Phrase(s._AccessText.getText(), fontNormal);
						table.addCell(p);
					} else {
						p = new Phrase(s._AccessText.getText(), fontSmall);
						table.addCell(p);
					}
				}
			}
			// step 4: we add the PdfPTable to the document
			document.add(table);
		} catch (Exception e) {
			e.printStackTrace();

		}

		// step 5: we close the document
		document.close();

		return output;

	}
}
