package com.zenvatix.siodroid.reports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cScoreboard;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.commons.syncro.syCaja;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.forms.fPreview;
import com.zenvatix.siodroid.helpers.cSFTPHelper;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The overrides below fill the data source, data view and action collections under the id "main",
 * and every later lookup in this class (GetDataSourceFindById, GetDataViewFindById,
 * GetDataActionFindById) depends on that id.
 */
public class aListadoZClosed extends gsGenericData {

	/**
	 * iParent must be a LinearLayout, because InstantiatePage casts it. TheForm must be a
	 * pInformesLauncher, because the print flags below are set through that cast.
	 */
	public aListadoZClosed(Object iParent, Context iContext,
			cSiodroidActivity TheForm) {
		super(null);
		this.context = iContext;

		this.Claves.add("Codigo");

		// context has to be assigned before this call, because InstantiatePage takes the layout
		// inflater service from it.
		InstantiatePage((LinearLayout) iParent, R.string.Informe_Z);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		TheForm.setHelpCaption(R.string.Ayuda___Informe_Z);
		TheForm.setHelpMessage(R.string.HELPINFORMEZ);

		TheForm.setSHelpCaption("Ayuda___Informe_Z");
		TheForm.setSHelpMessage(cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.ReportZClosed));

		this.PageLayout = pEnum.pageLayout.Single;

		this.ActivityMenu = TheForm.ActivityMenu;
		this.ActivityForm = TheForm;

		((pInformesLauncher) this.ActivityForm).print_showacrobat = true;
		((pInformesLauncher) this.ActivityForm).print_showprinter = true;
		// The printer option stays visible when no ticket or printer device is loaded. It is
		// hidden only when a device exists and reports itself as fiscal. Acrobat and preview stay
		// enabled in every case.
		gsDevicePRT dp = dDevices.LoadDeviceTIKorPRT();
		if (dp != null) {
			if (dp.IsFiscal()) {
				((pInformesLauncher) this.ActivityForm).print_showprinter = false;
			}
		}
		((pInformesLauncher) this.ActivityForm).print_showpreview = true;

		// Every data action on this page goes to ODAEL_MODULE. The field is already set at this
		// point, because Java runs instance field initializers after super() and before the rest
		// of the constructor body.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * When inflate is given a non-null root, it attaches the layout to that root and returns the
	 * root. TMP is therefore iParent itself, and Close later empties that parent.
	 */
	public void InstantiatePage(LinearLayout iParent, int iCaption) {
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.assistpage, iParent);
		// viewRoot is the body area of the inflated page. The page title is set both on the
		// caption TextView and as the card caption.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(iCaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		this.setCardCaption(cCommon.getLanguageString(iCaption));
	}

	/**
	 * The base Close runs first. Then the page views are removed and TMP is set to null, so a
	 * second Close call skips the removal.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	private LinearLayout TMP;
	boolean CANPRINT = true;
	/**
	 * This is the busy overlay shared by the background actions. Each action creates it only when
	 * it is null and destroys it and sets it to null when done, always inside a synchronized block
	 * on IOBOBJECT, so overlapping actions do not stack overlays.
	 */
	inoutBusy IOB = null;
	/**
	 * The lock is static, so all instances of this page share it, while each instance keeps its
	 * own IOB.
	 */
	private static final Object IOBOBJECT = new Object();

	/**
	 * Fields first, then editors. The conditions that add each optional button (screen size,
	 * USE_INFORMEZAUTO, JSON export, SFTP, cloud enrollment, CSV license) are repeated further
	 * down where the button's click action is attached. Changing one condition without the other
	 * leaves a button with no action, or looks up a button that was never added.
	 */
	@Override
	public void CreateFields() {
		FieldAdd("main", "Codigo_Z", "DM_NUMERIC_0DEC", true,
				false, true);
		FieldAdd("main", "DeFecha_Z", "DM_DATETIME", false, false);
		FieldAdd("main", "AFecha_Z", "DM_DATETIME", false, false);
		FieldAdd("main", "Email_Z", "DM_ZEMAIL_ENVIADO", false,
				false);

		// Screens of five inches or more get a wider date range editor, 260 instead of 230. Its
		// position is the same in both branches.
		if (pBasics.isPlus5Inch()) {
			EditorAdd("main", pEnum.EditorKindEnum.DateRange,
					"Ed_RangoFechas", null, 20, 71, 260, 66, "", null,
					"DM_NOMBRE_20", 0);
		} else {
			EditorAdd("main", pEnum.EditorKindEnum.DateRange,
					"Ed_RangoFechas", null, 20, 71, 230, 66, "", null,
					"DM_NOMBRE_20", 0);
		}

		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",
				null, 330, 71, 60, 66,
				cCommon.getLanguageString("Filtrar"),
				this.GetDataSourceFindById("main"), false, "", 0);

		// The two branches add the same buttons with the same rules. The only difference is the y
		// position, 71 on screens of eight inches or more and 72 otherwise.
		if (pBasics.isPlus8Inch()){
			// The manual close button is left out when USE_INFORMEZAUTO is "A". In that mode the
			// close action goes straight to CloseAllX(false) without asking about today.
			if (!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonCierreZ", null, 330, 71, -2, 66,
						cCommon.getLanguageString("Cerrar Informe Z"), this.GetDataSourceFindById("main"), false, "", 0);
			}
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonEmailZ", null, 330, 71, -2, 66,
					cCommon.getLanguageString("Email_Informes_Z"), this.GetDataSourceFindById("main"), false, "", 0);
			// The SFTP button is nested inside the JSON check, so it appears only when both JSON
			// export and JSON SFTP export are enabled.
			if (cCommon.IsEnabledExportingReceiptsJson()) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZ", null, 330, 71, -2, 66,
						cCommon.getLanguageString("Json_tickets_Z"), this.GetDataSourceFindById("main"), false, "", 0);
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZFile", null, 330, 71, -2, 66,
						cCommon.getLanguageString("Json_tickets_Z_FILE"), this.GetDataSourceFindById("main"), false, "", 0);
				if (cCommon.IsEnabledExportingReceiptsJsonSFTP()) {
					EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZSFTP", null, 330, 71, -2, 66,
							cCommon.getLanguageString("Json_tickets_Z_SFTP"), this.GetDataSourceFindById("main"), false, "", 0);
				}
			}
			// The cloud button needs both an active enrollment and a configured cloud. The same
			// pair of checks guards its click wiring and the cloud upload in CloseAllXPost.
			if (cMain.Enrollment_Active && cCloudCommon.IsConfigured()) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_SendCloud", null, 330, 71, -2, 66,
						cCommon.getLanguageString("ZREPORT_SEND_CLOUD"), this.GetDataSourceFindById("main"), false, "", 0);
			}
		}else {
			if (!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonCierreZ", null, 330, 72, -2, 66,
						cCommon.getLanguageString("Cerrar Informe Z"), this.GetDataSourceFindById("main"), false, "", 0);
			}
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonEmailZ", null, 330, 72, -2, 66,
					cCommon.getLanguageString("Email_Informes_Z"), this.GetDataSourceFindById("main"), false, "", 0);
			if (cCommon.IsEnabledExportingReceiptsJson()) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZ", null, 330, 72, -2, 66,
						cCommon.getLanguageString("Json_tickets_Z"), this.GetDataSourceFindById("main"), false, "", 0);
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZFile", null, 330, 72, -2, 66,
						cCommon.getLanguageString("Json_tickets_Z_FILE"), this.GetDataSourceFindById("main"), false, "", 0);
				if (cCommon.IsEnabledExportingReceiptsJsonSFTP()) {
					EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZSFTP", null, 330, 72, -2, 66,
							cCommon.getLanguageString("Json_tickets_Z_SFTP"), this.GetDataSourceFindById("main"), false, "", 0);
				}
			}
			if (cMain.Enrollment_Active && cCloudCommon.IsConfigured()) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_SendCloud", null, 330, 72, -2, 66,
						cCommon.getLanguageString("ZREPORT_SEND_CLOUD"), this.GetDataSourceFindById("main"), false, "", 0);
			}
		}



		// The CSV button sits outside the screen-size branch and always uses y 72. It appears only
		// when the EXPORTZCSV license property is enabled.
		if (gsConfigData.IsLicensePropertyEnabled ("EXPORTZCSV")){
			EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonCsvZFile", null, 330, 72, -2, 66,
					cCommon.getLanguageString("Json_tickets_Z_CSVFILE"), this.GetDataSourceFindById("main"), false, "", 0);
		}

		this.GetDataViewFindById("main")
		.EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
		.setbW(true);


		// The grid is added before the column editors, because each column editor names
		// Gr_Documentos as its parent. Each column binds to one of the four fields created above.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10,
				135, -1, -1, cCommon.getLanguageString("Lista de Tickets"),
				this.GetDataSourceFindById("main"), true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Z",
				this.GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"), 50, 170, 50,
				cCommon.getLanguageString("Codigo_Informe_Z"), this
				.GetDataSourceFindById("main").FieldCollectionFindByName(
						"Codigo_Z"), "DM_CODIGO_20", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_DeFecha_Z",
				this.GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"), 50, 210, 120,
				cCommon.getLanguageString("De_Fecha_Z"), this
				.GetDataSourceFindById("main").FieldCollectionFindByName(
						"DeFecha_Z"), "DM_DATETIME",  0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_AFecha_Z",
				this.GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"), 50, 210, 120,
				cCommon.getLanguageString("A_Fecha_Z"),
				this.GetDataSourceFindById("main").FieldCollectionFindByName(
						"AFecha_Z"), "DM_DATETIME",  0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Email_Z",
				this.GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"), 50, 210, 120,
				cCommon.getLanguageString("Estado Email"), this
				.GetDataSourceFindById("main").FieldCollectionFindByName(
						"Email_Z"), "DM_ZEMAIL_ENVIADO", 0);

		// The code column gets a Count operation and the literal set on the next statement as its
		// label.
		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed_Codigo_Z")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed_Codigo_Z")
				.setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));


		// Each button is linked to the action registered under the same name in CreateActions.
		// ODAEL_MODULE later branches on that name through iAction.getCodigo().
		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setActionOnClick(this.GetDataActionFindById("main")
						.ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

		// This guard must match the one that added Bt_ButtonCierreZ, since in auto mode that
		// button does not exist.
		if (!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
			this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Bt_ButtonCierreZ")
					.setActionOnClick(this.GetDataActionFindById("main")
							.ActionCollectionFindByName("Bt_ButtonCierreZ"));
		}


		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonEmailZ")
				.setActionOnClick(this.GetDataActionFindById("main")
						.ActionCollectionFindByName("Bt_ButtonEmailZ"));

		if (cCommon.IsEnabledExportingReceiptsJson()){
			this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Bt_ButtonJsonZ")
					.setActionOnClick(this.GetDataActionFindById("main")
							.ActionCollectionFindByName("Bt_ButtonJsonZ"));
			this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Bt_ButtonJsonZFile")
					.setActionOnClick(this.GetDataActionFindById("main")
							.ActionCollectionFindByName("Bt_ButtonJsonZFile"));

			if (cCommon.IsEnabledExportingReceiptsJsonSFTP()){
				this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Bt_ButtonJsonZSFTP")
						.setActionOnClick(this.GetDataActionFindById("main")
								.ActionCollectionFindByName("Bt_ButtonJsonZSFTP"));
			}
		}

		if (cMain.Enrollment_Active && cCloudCommon.IsConfigured()) {
			this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Bt_SendCloud")
					.setActionOnClick(this.GetDataActionFindById("main")
							.ActionCollectionFindByName("Bt_SendCloud"));
		}

		if (gsConfigData.IsLicensePropertyEnabled ("EXPORTZCSV")){
			this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Bt_ButtonCsvZFile")
					.setActionOnClick(this.GetDataActionFindById("main")
							.ActionCollectionFindByName("Bt_ButtonCsvZFile"));
		}

	}

	/**
	 * The starting query covers the last 30 days up to the end of today. If today is day D,
	 * FromDate becomes 00:00:00 thirty days before D and ToDate is 23:59:59 on D. A report is
	 * listed when its start or its end falls inside that span, newest start first.
	 * ManuallyCreateComponents sets the editor to the same span, so the grid and the editor start
	 * out consistent.
	 */
	@Override
	public void CreateDataConnection() {
		pDateRange LastRange = new pDateRange();
		Date Now = new Date();
		// The deprecated Date(year, month, day, h, m, s) constructor works in local time. It takes
		// the year offset and month straight from Now's getters, so they round-trip.
		LastRange.FromDate = new Date(Now.getYear(), Now.getMonth(),
				Now.getDate(), 0, 0, 0);

		LastRange.ToDate = new Date(Now.getYear(), Now.getMonth(),
				Now.getDate(), 23, 59, 59);

		Calendar c = Calendar.getInstance();
		c.setTime(LastRange.FromDate);
		// Subtracting through Calendar handles month and year boundaries. Writing the result back
		// with setTime changes the existing FromDate object rather than replacing it.
		c.add(Calendar.DATE, -30);
		LastRange.FromDate.setTime(c.getTime().getTime());

		String fromDESTANDAR = pBasics.getFieldFromDate(LastRange.FromDate);
		String toDESTANDAR = pBasics.getFieldFromDate(LastRange.ToDate);

		String fromAESTANDAR = pBasics.getFieldFromDate(LastRange.FromDate);
		String toAESTANDAR = pBasics.getFieldFromDate(LastRange.ToDate);

		this.QueryAdd(
				"main",
				"SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + fromDESTANDAR + "' and DeFecha_Z <= '"+ toDESTANDAR + "') or (AFecha_Z >= '" + fromAESTANDAR + "' and AFecha_Z <= '"
						+ toAESTANDAR + "')) and Estado_Z = 'A' order by DeFecha_Z desc", "main");
	}

	/**
	 * Shifts both dates forward by the configured USE_INFORMEZHORA time, read as HHmm. With
	 * "0600", hh is 6 and mm is 0, so a range of 00:00:00 to 23:59:59 becomes 06:00:00 that day to
	 * 05:59:59 the next day. A missing or unparseable value leaves both dates untouched. The Date
	 * objects passed in are changed in place, so the caller's pDateRange holds the shifted values
	 * afterwards.
	 */
	private void AdjustRange (Date  FromDate, Date ToDate) {
		String hora =  gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (pBasics.isNotNullAndEmpty(hora)) {
			SimpleDateFormat horaFormato = new SimpleDateFormat("HHmm");
			Date hoy = new Date();
			Date horaInicio = null;
			try {
				// Parsing "HHmm" gives a Date on the epoch day. Only its hour and minute are read
				// below. A ParseException leaves horaInicio null, which skips the shift.
				horaInicio = horaFormato.parse(hora);
			} catch (ParseException e) {}

			if (horaInicio != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(horaInicio);
				int hh = c.get(Calendar.HOUR_OF_DAY);
				int mm = c.get(Calendar.MINUTE);
				c = Calendar.getInstance();
				c.setTime(FromDate);
				c.add(Calendar.HOUR_OF_DAY, hh);
				c.add(Calendar.MINUTE, mm);
				FromDate.setTime(c.getTime().getTime());
				c = Calendar.getInstance();
				c.setTime(ToDate);
				c.add(Calendar.HOUR_OF_DAY, hh);
				c.add(Calendar.MINUTE, mm);
				ToDate.setTime(c.getTime().getTime());
			}
		}
	}


	/**
	 * Starts the range editor on the same 30-day span as CreateDataConnection and in Period mode.
	 * The All tab is disabled, while the Month, Period and Year tabs stay available. setTabs is
	 * called last, after all page flags are set.
	 */
	@Override
	public void ManuallyCreateComponents() {
		pDateRange LastRange = new pDateRange();
		Date Now = new Date();
		LastRange.FromDate = new Date(Now.getYear(), Now.getMonth(),
				Now.getDate(), 0, 0, 0);

		LastRange.ToDate = new Date(Now.getYear(), Now.getMonth(),
				Now.getDate(), 23, 59, 59);

		Calendar c = Calendar.getInstance();
		c.setTime(LastRange.FromDate);
		c.add(Calendar.DATE, -30);
		LastRange.FromDate.setTime(c.getTime().getTime());

		gsAbstractEditDateRange RangeEditor = (gsAbstractEditDateRange) this
				.GetDataViewFindById("main").EditorCollectionFindByName(
						"Ed_RangoFechas").getComponentReference();

		RangeEditor.setFromDate(LastRange.FromDate);
		RangeEditor.setToDate(LastRange.ToDate);
		RangeEditor.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
		RangeEditor.setPage_All_Enabled(false);
		RangeEditor.setPage_Month_Enabled(true);
		RangeEditor.setPage_Period_Enabled(true);
		RangeEditor.setPage_Year_Enabled(true);
		RangeEditor.setTabs();

	}


	@Override
	public void ManuallyDestroyComponents() {
	}



	/**
	 * All eight custom actions are registered whatever the configuration. Only the buttons, and
	 * their click links in CreateFields, depend on configuration.
	 */
	@Override
	public void CreateActions() {
		this.ActionAdd("main", 0,
				"Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro",
				pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonCierreZ",
				"Bt_ButtonCierreZ", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonEmailZ",
				"Bt_ButtonEmailZ", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonJsonZ",
				"Bt_ButtonJsonZ", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonJsonZFile",
				"Bt_ButtonJsonZFile", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonJsonZSFTP",
				"Bt_ButtonJsonZSFTP", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_SendCloud",
				"Bt_SendCloud", pEnum.ToolBarAction.Custom, "main");

		this.ActionAdd("main", 1, "Bt_ButtonCsvZFile",
				"Bt_ButtonCsvZFile", pEnum.ToolBarAction.Custom, "main");

	}

	/**
	 * Handles the page's custom button actions. Each button code is tested by its own if rather
	 * than an else-if chain, so one call runs only the branch whose code matches. Early returns
	 * come after an information message. Long work runs on a new Thread or is posted to the main
	 * Looper, and the listener returns as soon as it has scheduled that work.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
	{
		@Override
		public Boolean OnDataActionExecute(gsAction iAction) {

			Boolean Reply = true;

			// Only this one ordinal is handled. Every button code tested below is dispatched under
			// it, and any other action falls through to return true.
			switch(iAction.getAction().ordinal())
			{
			case 10:
					// Rebuilds the grid query from the editor's current range. AllDates drops the
					// date condition entirely. The range is used as the editor holds it, without
					// the AdjustRange hour shift that the print paths apply.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonTicketsFiltro"))
					{
						pDateRange LastRange = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (LastRange.AllDates)
						{
							gsGenericDataSource gds =  GetDataSourceFindById("main");

							gds.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");

							gds.RefreshCursor();
						}
						else
						{
							gsGenericDataSource gds =  GetDataSourceFindById("main");

							// The same overlap rule as CreateDataConnection applies. A report
							// matches when its start (DeFecha_Z) or its end (AFecha_Z) lies within
							// From..To.
							gds.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and DeFecha_Z <= '"+ pBasics.getFieldFromDate(LastRange.ToDate) + "')"
									+ " or (AFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and AFecha_Z <= '"+ pBasics.getFieldFromDate(LastRange.ToDate) + "'))"
									+ " and Estado_Z = 'A' order by DeFecha_Z desc");
							gds.RefreshCursor();
						}
					}
					// In auto mode the pending reports are closed without today and without a
					// question. Otherwise the user is asked whether to include today, with the
					// closing date from cZReport.GetClosingDate inserted into the message. OK
					// closes including today, and any other answer closes excluding it.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonCierreZ"))
					{

						if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO")))
						{
							CloseAllX(false);
							return Reply;
						} else {
							pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"), cZReport.GetClosingDate()) , context);
							DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult result) {
									if (result == pQuestion.DialogResult.OK) {
										CloseAllX(true);
									} else {
										CloseAllX(false);
									}
								}
							});
							DialogBox.Run();
						}
					}
					// Needs a non-empty grid with a selected row; cursor position -1 means no row
					// is selected. After confirmation it shows the busy overlay and builds the
					// four JSON files on a new thread, then emails them.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonJsonZ"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}

						if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_emailticket"));
							return true;
						}

						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Emailticket"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									synchronized (IOBOBJECT) {
										if (IOB == null) {
											IOB = inoutBusy.show(context, true);
										}
									}
									new Thread() {
										@Override
										public void run() {
											// The report code is read from the grid cursor's
											// current row when the worker thread runs, not when
											// the button is pressed.
											Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
											// GenerateJSONFileForTickets posts its callback to the
											// main Looper. The overlay removal and SendTicketEmail
											// below therefore run on the main thread, and the
											// email result callback is empty.
											aListadoZClosed.GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
												@Override
												public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}

													aListadoZClosed.SendTicketEmail(filename, filenameTrain, filenameCaja, filenameCajaTrain, INFORME_Z, new iGenerated() {
														@Override
														public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {

														}
													});

												}
											});
										}
									}.start();
								}
							}
						});
						DialogBox.Run();
					}

					// Same guards and generation as the email branch. The files are then uploaded
					// over SFTP in the fixed order tickets, training tickets, cash movements,
					// training cash. A success message is shown only when the upload reports OK.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonJsonZSFTP"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}

						if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_sftpticket"));
							return true;
						}

						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_sftpticket"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									synchronized (IOBOBJECT) {
										if (IOB == null) {
											IOB = inoutBusy.show(context, true);
										}
									}
									new Thread() {
										@Override
										public void run() {
											Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
											aListadoZClosed.GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
												@Override
												public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}

													ArrayList<File> files = new ArrayList<File>();
													files.add(new File(filename));
													files.add(new File(filenameTrain));
													files.add(new File(filenameCaja));
													files.add(new File(filenameCajaTrain));

													aListadoZClosed.SendTicketSFTP(files, INFORME_Z, new iGenerated() {
														@Override
														public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {
															if (ok){
																pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("SFTP_SUCCESS"));
															}
														}
													});
												}
											});
										}
									}.start();
								}
							}
						});
						DialogBox.Run();
					}

					// Builds the four JSON files, then asks for a destination directory and copies
					// the files there. Cancelling the picker leaves the generated files in the
					// external storage root and shows nothing.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonJsonZFile"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}

						if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_fileticket"));
							return true;
						}

						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_fileticket"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									synchronized (IOBOBJECT) {
										if (IOB == null) {
											IOB = inoutBusy.show(context, true);
										}
									}
									new Thread() {
										@Override
										public void run() {
											Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
											aListadoZClosed.GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
												@Override
												public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}

													// A saved directory gets "/dummy" appended before it
													// is passed to the picker as the starting point.
													// When nothing is saved, an empty string is passed.
													String SELECTED = gsConfigData.GetConfig("CAJA", "LAST_EXPORT_DIR_JSON");
													if (SELECTED == null){
														SELECTED = "";
													}else {
														SELECTED += "/dummy";
													}

													((cSiodroidActivity)psCommon.context).LaunchFileSelectorDirectory("selector", pEnum.sioFileSelectorKind.SelectDirectory, SELECTED, new cSiodroidActivity.FileSelectorListener() {
														@Override
														public void FileSelected(int result, String SelectedPath, String SelectedFileName, String infoExtra) {
															if (result == Activity.RESULT_OK) {
																// The chosen directory is saved before copying, so
																// the next export starts there even if the copy
																// fails.
																gsConfigData.SetConfig("CAJA", "LAST_EXPORT_DIR_JSON", SelectedPath);
																aListadoZClosed.CopyFilenames(filename, filenameTrain, filenameCaja, filenameCajaTrain, SelectedPath, new iGenerated() {
																	@Override
																	public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain) {
																		if (ok){
																			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FILE_SUCCESS"));
																		}else {
																			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FILE_EXPORT_ERROR"));
																		}
																	}
																});
															}
														}
													});
												}
											});
										}
									}.start();
								}
							}
						});
						DialogBox.Run();
					}

					// Unlike the JSON branches, this one needs no selected row. It sends every
					// report that matches the range currently in the editor.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonEmailZ"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}
						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Email"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									ArrayList<Integer> zEnviadas = new ArrayList<Integer>();

									// The codes are collected by running the range query again on
									// a separate data source, not by reading the grid. A range
									// changed in the editor without pressing Filtrar therefore
									// selects a different set from the one shown.
									pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
									gsGenericDataSource gds = new gsGenericDataSource(null);
									gds.setConnectionId("main");
									if (LastRange.AllDates) {
										gds.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
										gds.ActivateDataConnection();
									} else {
										gds.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "')"
												+ " or (AFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "'))"
												+ " and Estado_Z = 'A' order by DeFecha_Z desc");
										gds.ActivateDataConnection();
									}
									// An empty result leaves zEnviadas empty, since an empty
									// Android cursor reports isAfterLast as true right away. The
									// temporary data source is closed and destroyed before
									// sending.
									gds.GetCursor().moveToFirst();
									while (!gds.GetCursor().getCursor().isAfterLast()) {
										zEnviadas.add(gds.GetCursor().getInt("Codigo_Z"));
										gds.GetCursor().moveToNext();
									}
									gds.CloseDataConnection();
									gds.Destroy();

									// Both outcomes post to the main Looper. There the message is
									// shown and the grid refreshed, so the Email_Z column shows
									// the new state.
									aListadoZClosed_Addendum.CreateAndSendEmail(zEnviadas, new aListadoZClosed_Addendum.SendEmailCallback() {
										@Override
										public void completed(boolean OK) {
											if (OK){
												Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {
														pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_OK"));
														GetDataSourceFindById("main").RefreshCursor();
													}
												});
											}else {
												Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {
														pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_KO"));
														GetDataSourceFindById("main").RefreshCursor();
													}
												});
											}
										}
									});
								}
							}
						});
						DialogBox.Run();
					}

					// Confirms, opens a directory picker on the main thread, and after a directory
					// is chosen collects the codes for the current editor range on a new thread.
					// It writes CSV files there and reports OK or KO on the main thread.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_ButtonCsvZFile"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}

						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Exportar_Zs_CSV"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									try {
										// If the current thread already has a Looper, prepare
										// throws, and the empty catch ignores it.
										Looper.prepare();
									} catch (Exception e) {
									}

									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {

											String SELECTED = gsConfigData.GetConfig("CAJA", "LAST_EXPORT_DIR_CSV");
											if (SELECTED == null){
												SELECTED = "";
											}else {
												// The same "/dummy" suffix rule as the JSON folder
												// export, but kept under its own LAST_EXPORT_DIR_CSV
												// setting.
												SELECTED += "/dummy";
											}

											((cSiodroidActivity)psCommon.context).LaunchFileSelectorDirectory("selector", pEnum.sioFileSelectorKind.SelectDirectory, SELECTED, new cSiodroidActivity.FileSelectorListener() {
												@Override
												public void FileSelected(int result, String path, String SelectedFileName, String infoExtra) {
													if (result == Activity.RESULT_OK) {
														synchronized (IOBOBJECT) {
															if (IOB == null) {
																IOB = inoutBusy.show(context, true);
															}
														}
														new Thread() {
															@Override
															public void run() {
																gsConfigData.SetConfig("CAJA", "LAST_EXPORT_DIR_CSV", path);

																ArrayList<Integer> zEnviadas = new ArrayList<Integer>();

																pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
																gsGenericDataSource gds = new gsGenericDataSource(null);
																gds.setConnectionId("main");
																if (LastRange.AllDates) {
																	gds.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
																	gds.ActivateDataConnection();
																} else {
																	gds.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "')"
																			+ " or (AFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "'))"
																			+ " and Estado_Z = 'A' order by DeFecha_Z desc");
																	gds.ActivateDataConnection();
																}
																gds.GetCursor().moveToFirst();
																while (!gds.GetCursor().getCursor().isAfterLast()) {
																	zEnviadas.add(gds.GetCursor().getInt("Codigo_Z"));
																	gds.GetCursor().moveToNext();
																}
																gds.CloseDataConnection();
																gds.Destroy();

																aListadoZClosed_Addendum.CreateCSVFiles(path, zEnviadas, new aListadoZClosed_Addendum.CreateCSVCallback() {
																	@Override
																	public void completed(boolean OK) {
																		// The overlay is removed on the callback's own
																		// thread before the message is posted. RefreshCursor
																		// then runs on the main thread together with the
																		// message.
																		synchronized (IOBOBJECT) {
																			inoutBusy.destroy(IOB);
																			IOB = null;
																		}
																		if (OK){
																			Handler handler = new Handler(Looper.getMainLooper());
																			handler.post(new Runnable() {
																				@Override
																				public void run() {
																					pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Exportar_Zs_CSV_OK"));
																					GetDataSourceFindById("main").RefreshCursor();
																				}
																			});
																		}else {
																			Handler handler = new Handler(Looper.getMainLooper());
																			handler.post(new Runnable() {
																				@Override
																				public void run() {
																					pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Exportar_Zs_CSV_KO"));
																					GetDataSourceFindById("main").RefreshCursor();
																				}
																			});
																		}
																	}
																});


															}
														}.start();
													}
												}
											});
										}
									});
								}
							}
						});
						DialogBox.Run();
					}

					// Queues every report in the current editor range for the cloud. Unlike the
					// other exports, the code collection and the call to SendRangeZReportsToCloud
					// run inside a runnable posted to the main Looper, not on a new Thread.
					if (pBasics.isEquals(iAction.getCodigo(),"Bt_SendCloud"))
					{
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
							return true;
						}
						pQuestion DialogBox = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Cloud"), context);
						DialogBox.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {
											synchronized (IOBOBJECT) {
												if (IOB == null) {
													IOB = inoutBusy.show(context, true);
												}
											}
											ArrayList<Integer> zEnviadas = new ArrayList<Integer>();

											pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
											gsGenericDataSource gds = new gsGenericDataSource(null);
											gds.setConnectionId("main");
											if (LastRange.AllDates) {
												gds.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
												gds.ActivateDataConnection();
											} else {
												gds.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "')"
														+ " or (AFecha_Z >= '" + pBasics.getFieldFromDate(LastRange.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(LastRange.ToDate) + "'))"
														+ " and Estado_Z = 'A' order by DeFecha_Z desc");
												gds.ActivateDataConnection();
											}
											gds.GetCursor().moveToFirst();
											while (!gds.GetCursor().getCursor().isAfterLast()) {
												zEnviadas.add(gds.GetCursor().getInt("Codigo_Z"));
												gds.GetCursor().moveToNext();
											}
											gds.CloseDataConnection();
											gds.Destroy();


											cZReport.SendRangeZReportsToCloud(zEnviadas.toArray(new Integer[zEnviadas.size()]), true, new cZReport.OnReportsQueued() {
												@Override
												public void onCompleted(boolean OK) {
													// The overlay is destroyed as soon as the queueing
													// callback fires. The OK or KO message and the grid
													// refresh are posted to the main Looper.
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}
													if (OK) {
														Handler handler = new Handler(Looper.getMainLooper());
														handler.post(new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Cloud_OK"));
																GetDataSourceFindById("main").RefreshCursor();
															}
														});
													} else {
														Handler handler = new Handler(Looper.getMainLooper());
														handler.post(new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Cloud_KO"));
																GetDataSourceFindById("main").RefreshCursor();
															}
														});
													}
												}
											});
										}
									});

								}
							}
						});
						DialogBox.Run();
					}
				break;
			}

			return Reply;
		}
	};

	/**
	 * Lists the unclosed Z reports, asks for confirmation and closes them all on a worker thread
	 * with a progress dialog, then hands off to CloseAllXPost. It returns true when nothing is
	 * pending and an information message was shown, and false once the question is on screen; the
	 * actual close happens later in the dialog callback.
	 */
	private boolean CloseAllX(final boolean INCLUDETODAY) {
		String CADENA = "";
		// Each entry gets "000000" appended as its time part before it is parsed by
		// pBasics.getDateFromField and formatted for display.
		final ArrayList<String> zReports = cZReport.GetUnclosedZReports(INCLUDETODAY);

		if (zReports.size() > 0) {

			CADENA = String.valueOf(zReports.size())
					+ " "
					+ cCommon.getLanguageString("Informes_Z_Pendientes")
					+ "\n";

			// With up to four entries all of them are listed, and the trailing ", " is cut off.
			// With more, only the first two and the last two appear. Six entries a..f show as "a,
			// b ... e, f", after the count line.
			if (zReports.size() <= 4) {
				for (String zrepstring : zReports) {
					Date fecha = pBasics.getDateFromField(zrepstring + "000000");
					String valor = pBasics.getStringFromDate(fecha);
					CADENA += valor + ", ";
				}

				CADENA = CADENA.substring(0, CADENA.length() - 2);
			} else {

				Date fecha1 = pBasics.getDateFromField(zReports.get(0) + "000000");
				String valor1 = pBasics.getStringFromDate(fecha1);
				CADENA += valor1 + ", ";

				Date fecha2 = pBasics.getDateFromField(zReports.get(1) + "000000");
				String valor2 = pBasics.getStringFromDate(fecha2);
				CADENA += valor2 + " ... ";

				Date fecha3 = pBasics.getDateFromField(zReports.get(zReports.size() - 2) + "000000");
				String valor3 = pBasics.getStringFromDate(fecha3);
				CADENA += valor3 + ", ";

				Date fecha4 = pBasics.getDateFromField(zReports.get(zReports.size() - 1) + "000000");
				String valor4 = pBasics.getStringFromDate(fecha4);
				CADENA += valor4;

			}

			pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon
					.getLanguageString(R.string.Cerrar_Z_Pendientes)
					+ "\n"
					+ CADENA, context);

			pq.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult result) {
					if (result == pQuestion.DialogResult.OK) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								final ProgressDialog prDialog = new ProgressDialog(context, R.style.DialogForPopup);
								prDialog.setTitle("Processing...");
								prDialog.setMessage("Please wait.");
								prDialog.setCancelable(false);
								prDialog.setCanceledOnTouchOutside(false);
								prDialog.setIndeterminate(false);
								prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// The pending list is read again here, so the bar's maximum
								// reflects the reports still unclosed when the user confirms. Each
								// onClosing call below advances the bar by one.
								prDialog.setMax(cZReport.GetUnclosedZReports(INCLUDETODAY).size());
								prDialog.setProgress(0);
								prDialog.show();

								// Closing runs off the main thread. Every dialog update from it is
								// posted back through mainH.
								Thread th = new Thread() {
									@Override
									public void run() {
										final Handler mainH = new Handler(Looper.getMainLooper());

										// CloseAllZReports reports progress through onClosing for
										// each report, then either onCompleted with the closed
										// report strings and numbers, or onPendingTickets when
										// tickets are still open and nothing is completed.
										cZReport.CloseAllZReports(INCLUDETODAY, new cZReport.OnCloseAllReports() {
											@Override
											public void onClosing(final String ZReport) {
												mainH.post(new Runnable() {
													@Override
													public void run() {
														prDialog.setProgress(prDialog.getProgress() + 1);
														prDialog.setMessage(cCommon.getLanguageString("Cerrando_Z") + " " + ZReport);
													}
												});
											}

											@Override
											public void onCompleted(final ArrayList<String> zReports, final ArrayList<Integer> zReportsNumbers) {
												Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {
														// Payments are closed after the Z reports. When that
														// fails, a message is shown first, and CloseAllXPost
														// runs only after the user dismisses it.
														cCommon.ClosePayments(new cCommon.iPaymentsClosedCallback() {
															@Override
															public void closed(final boolean payments_closed_ok) {
																Handler handler = new Handler(Looper.getMainLooper());
																handler.post(new Runnable() {
																	@Override
																	public void run() {
																		if (!payments_closed_ok) {
																			// pMessage.onMessageCallback is a single static
																			// slot. It is set just before ShowMessage and
																			// cleared inside the callback, so a later unrelated
																			// message does not trigger CloseAllXPost again.
																			pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
																				@Override
																				public void MessageCallback() {
																					pMessage.onMessageCallback = null;
																					CloseAllXPost(prDialog, zReports, zReportsNumbers);
																				}
																			};
																			pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("cierre_payments_not_close"));
																		} else {
																			CloseAllXPost(prDialog, zReports, zReportsNumbers);
																		}
																	}
																});
															}
														});
													}
												});
											}

											@Override
											public void onPendingTickets() {
												prDialog.dismiss();
												mainH.post(new Runnable() {
													@Override
													public void run() {
														// Same static-slot pattern: the grid is refreshed
														// when the pending-tickets message is dismissed, and
														// the slot is cleared.
														pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
															@Override
															public void MessageCallback() {
																GetDataSourceFindById("main").RefreshCursor();
																pMessage.onMessageCallback = null;
															}
														};
														pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
													}
												});
											}
										});
									}
								};
								th.start();
							}
						});
					}
				}
			});
			pq.Run();
		} else {
			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Pendientes"));
			return true;
		}

		return false;
	}

	/**
	 * Runs after every pending Z is closed. The order is: optional cloud upload (the scoreboard and the Z reports), then the
	 * automatic email, then cPrintParser.CloseZ, then the modal confirmation and a grid refresh.
	 */
	private void CloseAllXPost(final ProgressDialog prDialog, final ArrayList<String> zReports, final ArrayList<Integer> zReportsNumbers){
		// A failed cloud queue only shows an error toast. The progress dialog is still dismissed,
		// and the auto email, cPrintParser.CloseZ and the confirmation still follow.
		if (cMain.Enrollment_Active && cCloudCommon.IsConfigured()) {
			// The day's scoreboard goes with the closed Z reports.
			cScoreboard.SendScoreboardToCloud();
			cZReport.SendRangeZReportsToCloud(zReportsNumbers.toArray(new Integer[zReportsNumbers.size()]), true, new cZReport.OnReportsQueued() {
				@Override
				public void onCompleted(boolean OK) {
					if (!OK) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("Enviar_Zs_Cloud_KO"));
							}
						});
					}

					prDialog.dismiss();

					// Inside the cloud callback, the progress dialog stays up until the upload has
					// been queued.
					aListadoZClosed_Addendum.CreateAndSendAutoEmail(zReportsNumbers, new aListadoZClosed_Addendum.SendEmailCallback() {
						@Override
						public void completed(boolean OK) {

							// CloseZ runs after the auto email finishes, whatever its OK value.
							cPrintParser.CloseZ();

							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));
									GetDataSourceFindById("main").RefreshCursor();
								}
							});
						}
					});
				}
			});
		}else {
			// Without the cloud the progress dialog closes right away, and the email, CloseZ and
			// confirmation follow the same order as in the cloud branch.
			prDialog.dismiss();

			aListadoZClosed_Addendum.CreateAndSendAutoEmail(zReportsNumbers, new aListadoZClosed_Addendum.SendEmailCallback() {
				@Override
				public void completed(boolean OK) {

					cPrintParser.CloseZ();

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							pMessage.ShowMessageModal(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));
							GetDataSourceFindById("main").RefreshCursor();
						}
					});
				}
			});
		}
	}


	/**
	 * Maps a print action to its handler. ExportCSV exports the grid itself. PrintTicket prints,
	 * ExportPDF saves a PDF under a chosen name, SendEmail and PrintTicketEmail email a PDF,
	 * GooglePrint sends a PDF to print, and Preview shows the rendered report. Any other value
	 * does nothing.
	 */
	public void Command_Generic(final pEnum.PrintAction iPrinting) {

		switch (iPrinting) {
		case ExportCSV:
			gsAbstractEditGrid AEG = (gsAbstractEditGrid) this
					.GetDataViewFindById("main")
					.EditorCollectionFindByName("Gr_Documentos")
					.getComponentReference();
			gsEditGrid EG = (gsEditGrid) AEG.getComponent();

			pDateRange LastRange = (pDateRange) this.GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_RangoFechas")
					.GetCurrentValue();

			if (LastRange.AllDates) {
				aListadoFramework.doPrintCommand(
						iPrinting,
						EG,
						(cSiodroidActivity) this.ActivityForm,
						cCommon.getLanguageString(R.string.Informe_Z),
						aListadoFramework.getParsedDates(null, null));
			} else {
				// The hour shift is written into the editor's range objects before they are
				// formatted for the export header.
				AdjustRange(LastRange.FromDate, LastRange.ToDate);

				aListadoFramework.doPrintCommand(iPrinting,
						EG,
						(cSiodroidActivity) this.ActivityForm,
						cCommon.getLanguageString(R.string.Informe_Z),
						aListadoFramework.getParsedDates(LastRange.FromDate,
								LastRange.ToDate));
			}
			break;

		case PrintTicket:
			Command_Print(false, false,false,false);
			break;

		case ExportPDF:
			Command_Print(true, false,false,false);
			break;

		case SendEmail:
		case PrintTicketEmail:
			Command_Print(true, true,false,false);
			break;

		case GooglePrint:
			// sendEMAIL is also true here, but doStuff tests googlePrint first, so the PDF goes to
			// printing and is not emailed.
			Command_Print(true, true, true,false);
			break;

		case Preview:
			Command_Print(true, false, false, true);
			break;
		}

	}

	/**
	 * On a fiscal printer, and only when no PDF is wanted, the selected report is printed at once
	 * with no choices offered. Otherwise the user picks either the selected report or a summary of
	 * every report in the grid, worded as preview or print depending on ONLYPREVIEW. The dialog
	 * appears only when the grid has rows.
	 */
	public void Command_Print (final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW){
		if (!overPDF) {
			gsDevicePRT Printer =  dDevices.LoadDeviceTIKorPRT();
			if (cPrintParser.IsImpresoraFiscal(Printer)) {
				if (this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
					pMessage.ShowMessage(this.ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
					return;
				}

				// A single report is passed as a Double. Command_Print_Inner, PrintZ and the Z
				// generators tell this apart from a double[] summary with instanceof.
				Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW,this.GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z"));
				return;
			}
		}


		final CharSequence[] PrintSelectorItems;
		if (!ONLYPREVIEW){
			PrintSelectorItems = new CharSequence[2];
			PrintSelectorItems[0] = cCommon.getLanguageString(R.string.PRINT_SELECTED_Z);
			PrintSelectorItems[1] = cCommon.getLanguageString(R.string.PRINT_SUMMARY_Z);
		}else {
			PrintSelectorItems = new CharSequence[2];
			PrintSelectorItems[0] = cCommon.getLanguageString(R.string.PREVIEW_SELECTED_Z);
			PrintSelectorItems[1] = cCommon.getLanguageString(R.string.PREVIEW_SUMMARY_Z);
		}
		if (this.GetDataSourceFindById("main").GetCursor().getCursor().getCount() > 0) {
			new AlertDialog.Builder(context, R.style.DialogForPopup).setSingleChoiceItems(PrintSelectorItems, 0, null)
					.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton){
							dialog.dismiss();
							// The choice is read from the dialog's list view. Item 0 is
							// preselected, so pressing Aceptar without touching the list means the
							// selected report.
							int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							switch (selectedPosition){
								case 0:
									if (aListadoZClosed.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
										pMessage.ShowMessage(aListadoZClosed.this.ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
										return;
									}

									Double INFORME_Z = aListadoZClosed.this.GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
									Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW, INFORME_Z);
									break;
								case 1:
									gsGenericDataSource TICKETSSUMMARY = aListadoZClosed.this.GetDataSourceFindById("main");
									// The summary array holds one code per grid row. The walk
									// starts at the last row and moves back, so with the grid
									// sorted newest first the array runs from the oldest start
									// date to the newest. Rows R1, R2, R3 give R3, R2, R1. The
									// walk ends with the shared grid cursor positioned before the
									// first row.
									double[]  ZREPORTSNUMBERS = new double[TICKETSSUMMARY.GetCursor().getCount()];
									int index = 0;
									TICKETSSUMMARY.GetCursor().moveToLast();
									while (!TICKETSSUMMARY.GetCursor().getCursor().isBeforeFirst()){
										ZREPORTSNUMBERS[index] = TICKETSSUMMARY.GetCursor().getDouble("Codigo_Z");
										index++;
										TICKETSSUMMARY.GetCursor().moveToPrevious();
									}
									
									Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW, ZREPORTSNUMBERS);
									break;
							}
						}}).show();
		}else {
			pMessage.ShowMessage(this.ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
		}
	}
	
	/**
	 * INFORME_Z is either a Double (one report) or a double[] (summary). On a fiscal printer with
	 * no PDF it prints straight away with articles and sections both on. Otherwise a four-way
	 * options dialog sets incArticulos and incTramos, then the code previews, prints, saves a PDF
	 * under an entered name, or passes the PDF to doStuff for email or Google printing.
	 */
	public void Command_Print_Inner (final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW, final Object INFORME_Z) {
		if (!overPDF) {
			gsDevicePRT Printer =  dDevices.LoadDeviceTIKorPRT();
			if (cPrintParser.IsImpresoraFiscal(Printer)) {
				try {
					PrintZ(true, true, INFORME_Z);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		
		
		final CharSequence[] PrintItems = new CharSequence[4];
		PrintItems[0] = cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos);
		PrintItems[1] = cCommon.getLanguageString(R.string.Con_articulos);
		PrintItems[2] = cCommon.getLanguageString(R.string.Con_tramos);
		PrintItems[3] = cCommon.getLanguageString(R.string.Con_articulos_y_tramos);

		new AlertDialog.Builder(context, R.style.DialogForPopup).setSingleChoiceItems(PrintItems, 0, null)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

						// Option 0 turns both flags off, 1 sets incArticulos only, 2 sets
						// incTramos only, and 3 sets both.
						switch (selectedPosition) {
							case 0:
								aListadoZClosed.this.incArticulos = false;
								aListadoZClosed.this.incTramos = false;
								break;
							case 1:
								aListadoZClosed.this.incArticulos = true;
								aListadoZClosed.this.incTramos = false;
								break;
							case 2:
								aListadoZClosed.this.incArticulos = false;
								aListadoZClosed.this.incTramos = true;
								break;
							case 3:
								aListadoZClosed.this.incArticulos = true;
								aListadoZClosed.this.incTramos = true;
								break;
						}

						try {
							if (ONLYPREVIEW) {
								// The preview uses the hour-shifted range unless All dates is
								// chosen.
								pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
								if (!LastRange.AllDates) {
									AdjustRange(LastRange.FromDate, LastRange.ToDate);
								}

								PreviewZ(aListadoZClosed.this.incArticulos, aListadoZClosed.this.incTramos, LastRange, INFORME_Z, new aListadoZ.PreviewCallback() {
									@Override
									public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> list) {
										// PreviewZ delivers onFinish on the main thread. There
										// prepare throws because a Looper already exists, and the
										// empty catch ignores it. The preview form itself is built
										// in a second runnable posted to the main Looper.
										try {
											Looper.prepare();
										} catch (Exception e) {
										}

										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {
												fPreview f = new fPreview(cCommon.getLanguageString(R.string.PREVISUALIZACION_Z));
												f.setContext(getContext());
												f.CreateLayout("main");
												try {
													f.PreviewData(list);
												}catch (Exception e){

												}
											}
										});
									}
								});
							} else {
								if (!overPDF) {
									PrintZ(aListadoZClosed.this.incArticulos, aListadoZClosed.this.incTramos, INFORME_Z);
								} else {
									if (!sendEMAIL){
										// The file name is taken without its extension. An empty
										// entry does nothing, and "name" becomes
										// Downloads/name.pdf.
										pInputDialog nd = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
											@Override
											public boolean onOkClicked(String input) {
												if (pBasics.isNotNullAndEmpty(input)){
													String DOWNLOADSPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
													String filename = DOWNLOADSPATH + "/" + input + ".pdf";
													doStuff(aListadoZClosed.this.incArticulos, aListadoZClosed.this.incTramos, filename, false, sendGOOGLEPRINT, INFORME_Z);
												}

												return false;
											}
										};
										nd.show();
									}else {
										// A null file name makes doStuff use its timestamped
										// default in Downloads.
										doStuff(aListadoZClosed.this.incArticulos, aListadoZClosed.this.incTramos,null, true, sendGOOGLEPRINT, INFORME_Z);
									}
								}
							}
						}catch (Exception e) {

						}
					}
				}).show();
	}

	/**
	 * These are set by the options dialog right before each use, and they keep their last values
	 * between calls.
	 */
	boolean incArticulos = false;
	boolean incTramos = false;

	/**
	 * Builds the report items for INFORME_Z with PreviewZ, then on the main thread writes them to
	 * a PDF and either sends it to Google print, attaches it to an email, or asks whether to open
	 * it in a PDF viewer. A null item list does nothing. Failures are only printed.
	 */
	private void doStuff(final boolean articulos, final boolean tramos, final String pdfFileName, final boolean sendEmail, final boolean googlePrint, final Object INFORME_Z) {
		Log.d("cPartePreview", "RegenParte");

		gsConfigData.GetConfig("CLNT", "FORMATO");

		try {
			pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// As in the other print paths, the range is hour-shifted unless All dates is set.
			if (!LastRange.AllDates) {
				AdjustRange(LastRange.FromDate, LastRange.ToDate);
			}

			PreviewZ(articulos, tramos, LastRange, INFORME_Z, new aListadoZ.PreviewCallback() {
				@Override
				public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> list) {
					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (list != null) {
								String nombrefile = null;
								((cSiodroidActivity) ActivityForm).getCacheDir();
								try {
									final String archivo;
									CharSequence CadenaFecha = DateFormat
											.format("yyyyMMddHHmmss", new Date());
									// The default name is FILE_PREFIX followed by the current time
									// formatted yyyyMMddHHmmss, then ".pdf".
									nombrefile = psCommon.currentPragma.FILE_PREFIX + CadenaFecha.toString() + ".pdf";
									archivo = Environment.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_DOWNLOADS)
											.getAbsolutePath()
											+ "/" + nombrefile;

									String tempFileName = archivo;
									// An explicit name from the name prompt replaces the
									// timestamped default.
									if (pdfFileName != null) {
										tempFileName = pdfFileName;
									}

									// An empty Folder resolves the absolute file name as given. A
									// null result means the PDF could not be written, and the
									// IOException thrown here lands in the catch below.
									File f = GeneratePdfFile("", tempFileName, list);
									if (f == null) throw new IOException(tempFileName);

									if (!googlePrint) {

										if (sendEmail) {
											((cSiodroidActivity) ActivityForm)
											.SendEmailFileAttach("",
												cCommon.getLanguageString(R.string.InformeEmailSubject),
												cCommon.getLanguageString(R.string.InformeEmailBody),
												f);
										} else {
											// The file is opened only when this question returns
											// true. The prompt shows the full path that was
											// written.
											if (pQuestion
												.Run(
														cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
														cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + tempFileName,
														ActivityForm)) {

													Intent intent = new Intent();
													intent.setAction(android.content.Intent.ACTION_VIEW);
													File file = new File(tempFileName);
													if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
														Uri mostrarPdfUri = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
														intent.setDataAndType(mostrarPdfUri, "application/pdf");
													}else {
														Uri mostrarPdfUri = Uri.fromFile(file);
														intent.setDataAndType(mostrarPdfUri, "application/pdf");
													}
													// setFlags replaces any flags already on the intent
													// and grants the chosen viewer read access to the
													// content URI.
													intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
													try {
														ActivityForm.startActivity(intent);
													} catch (Exception e) {
														pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon
																		.getMasterLanguageString("No_visor_pdf"));
													}
													
											}
										}
									}else {
										((cSiodroidActivity) ActivityForm).LaunchGooglePrint(f, cCommon.getLanguageString(R.string.Informe_Z));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
				});
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The four paths arrive in the order tickets, training tickets, cash movements, training cash.
	 * SendTicketEmail, SendTicketSFTP and CopyFilenames call back with all four paths null and use
	 * only ok.
	 */
	protected interface iGenerated {
		public void completed(boolean ok, String filename, String filenameTrain, String filenameCaja, String filenameCajaTrain);
	}

	public interface PreviewCallback {
		public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> list);
	}

	public interface JsonCallback {
		public void onFinish(String JSON);
	}


	/**
	 * Builds a full-width table with borderless, centered, padded default cells. It starts with
	 * one empty cell and marks one header row, so with one column that empty row is the header
	 * iText repeats on each page. setWidths fails when the widths array does not match the column
	 * count, and that exception is ignored; with one column the single width of 100 matches.
	 */
	public static PdfPTable NewTable(int columns) {
		PdfPTable table = new PdfPTable(columns);
		table.getDefaultCell().setPadding(3);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		int[] Widths = new int[] { 100 };
		table.addCell("");
		try {
			table.setWidths(Widths);
		} catch (Exception e) {
		}
		table.setWidthPercentage(100);
		table.setHeaderRows(1);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setPadding(3);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		return table;
	}

	/**
	 * Replaces path/FFile with the JSON string, written through OutputStreamWriter in the
	 * platform's default charset.
	 */
	public static void GenerateJSONFile (String path, String FFile, String JSON){
		File file_nf = new File(path, FFile);
		file_nf.delete();
		try {
			file_nf.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		file_nf.getAbsolutePath();
		FileOutputStream f1 = null;
		try {
			f1 = new FileOutputStream(file_nf);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			OutputStreamWriter outputStreamWriter= new OutputStreamWriter(f1);
			outputStreamWriter.write(JSON);
			outputStreamWriter.close();
		}catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}

	}

	public static File GeneratePdfFile(
		String Folder, String FFile, ArrayList<TemplateManager.TemplateCreatedItem> list) {
		return GeneratePdfFile(Folder, FFile, list, false);
	}

	/**
	 * Writes the items as a PDF to Folder/FFile, replacing any existing file. Errors are printed,
	 * the document is still closed, and null is returned.
	 */
	public static File GeneratePdfFile(
		String Folder, String FFile, ArrayList<TemplateManager.TemplateCreatedItem> list, boolean AlternateScale) {
		File file = new File(Folder, FFile);

		file.delete();

		String absolutePath = file.getAbsolutePath();

		Document doc = null;

		if (!AlternateScale){
			// The page size and margins are in iText points: 226 by 792, with 18 at each side and
			// 36 at top and bottom.
			doc = new Document(new Rectangle(226, 792), 18, 18, 36, 36);
		}else {
			doc = new Document(new Rectangle(226, 792), 18, 18, 36, 36);
		}



		try {
			PdfWriter.getInstance(doc, new FileOutputStream(absolutePath));

			doc.open();
			PdfPTable table = NewTable(1);
			// A printer language of -1 falls back to the component language.
			int IS_PRINTING_LANGUAGE = cCore.LanguageIdPrinter;
			if (IS_PRINTING_LANGUAGE == -1){
				IS_PRINTING_LANGUAGE = cComponentsCommon.getLanguage();
			}

			// The Unifont asset is loaded with IDENTITY_H encoding and embedded, so glyphs outside
			// Latin scripts render in the PDF. Sizes are 5, 7 and 9 points.
			BaseFont BF = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
			Font fNORMAL = null;
			Font fSMALL = null;
			Font fLARGE = null;
			Font fNORMALBOLD = null;
			Font fLARGEBOLD = null;

			if (cCore.isLatin(IS_PRINTING_LANGUAGE)) {
				fNORMAL = new Font(BF, 7f, Font.NORMAL);
				fSMALL = new Font(BF, 5f, Font.NORMAL);
				fLARGE = new Font(BF, 9f, Font.NORMAL);
				fNORMALBOLD = new Font(BF, 7f, Font.BOLD);
				fLARGEBOLD = new Font(BF, 9f, Font.BOLD);
			} else {
				fNORMAL = new Font(BF, 7f, Font.NORMAL);
				fSMALL = new Font(BF, 5f, Font.NORMAL);
				fLARGE = new Font(BF, 9f, Font.NORMAL);
				fNORMALBOLD = new Font(BF, 7f, Font.BOLD);
				fLARGEBOLD = new Font(BF, 9f, Font.BOLD);
			}

			// Items are added as rows of a one-column table. A new-page item adds the current
			// table, starts a page and opens a fresh table, so the employee section that
			// PreviewZPostThread adds after its break starts on a new page.
			for (TemplateManager.TemplateCreatedItem TCI : list) {
				if (TCI._IsNewPage) {
					doc.add(table);
					doc.newPage();
					table = NewTable(1);
				} else {

					if (TCI._Image != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Bitmaps are encoded as PNG, for which the quality argument of 100 makes
						// no difference, and then added as image cells.
						TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);

						table.addCell(Image.getInstance(stream.toByteArray()));
					} else if (TCI._TextImage != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						TCI._TextImage.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						table.addCell(Image.getInstance(stream.toByteArray()));
					} else if (TCI._AccessText != null) {
						// This sets the alignment of the whole table, not of the cell. At doc.add
						// time the setting left by the last text item with left, right or center
						// gravity applies, and at 100% width it changes nothing visible.
						switch (TCI._AccessText.getGravity()) {
						case Gravity.LEFT:
							table.setHorizontalAlignment(Element.ALIGN_LEFT);
							break;
						case Gravity.RIGHT:
							table.setHorizontalAlignment(Element.ALIGN_RIGHT);
							break;
						case Gravity.CENTER:
							table.setHorizontalAlignment(Element.ALIGN_CENTER);
							break;
						}
						// A tag other than empty or "11" picks the font: "21" large, "12" normal
						// bold, "22" large bold, and any other tag adds no cell. An empty or "11"
						// tag uses the text size instead. Size 15 gives the 7-point normal font,
						// and anything else the 5-point small one.
						if (pBasics.isNotNullAndEmpty(TCI._AccessText
								.getTag())
								&& !pBasics.isEquals(TCI._AccessText.getTag(),"11")){
							if (pBasics.isEquals(TCI._AccessText.getTag(),
									"21")) {
								table.addCell(new Phrase(TCI._AccessText
										.getText(), fLARGE));
							}
							if (pBasics.isEquals(TCI._AccessText.getTag(),
									"12")) {
								table.addCell(new Phrase(TCI._AccessText
										.getText(), fNORMALBOLD));
							}
							if (pBasics.isEquals(TCI._AccessText.getTag(),
									"22")) {
								table.addCell(new Phrase(TCI._AccessText
										.getText(), fLARGEBOLD));
							}
						} else {
							if (TCI._AccessText.getTextSize() == 15) {
								table.addCell(new Phrase(TCI._AccessText
										.getText(), fNORMAL));
							} else {
								table.addCell(new Phrase(TCI._AccessText
										.getText(), fSMALL));
							}
						}
					}
				}
			}
			doc.add(table);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		
		doc.close();
		return file;
	}

	/**
	 * Checks the printer status first, through a dialog when needed, and continues only on Ok. It
	 * then generates a closed Z for one report (Double) or a summary (double[]) over the
	 * hour-shifted range and prints it in PrintZPostThread. Exceptions after the status check are
	 * swallowed.
	 */
	public void PrintZ(final boolean Print_Articulos, final boolean Print_Tramos, final Object INFORME_Z) throws IOException
	{
		gsDevicePRT printerDevice = dDevices.LoadDevicePRT();
		gsDevicePRTStatus.getPrinterStatusAndQuestion(printerDevice, new gsDevicePRTStatus.PrinterStatusListener(){
			@Override
			public void onResult(gsDevicePRTStatus.Status Result) {
				if (Result == gsDevicePRTStatus.Status.Ok) {
					try {
						pDateRange LastRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (!LastRange.AllDates) {
							AdjustRange (LastRange.FromDate, LastRange.ToDate);
						}

						if (INFORME_Z instanceof Double){
							cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, LastRange, (double)INFORME_Z, true, new cZReport.ZGeneratedCallback() {
								@Override
								public void onGenerated(ZData Z) {
									PrintZPostThread (Z, INFORME_Z);
								}
							});
						}else {
							cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, LastRange, (double[])INFORME_Z, true, new cZReport.ZGeneratedCallback() {
								@Override
								public void onGenerated(ZData Z) {
									PrintZPostThread (Z, INFORME_Z);
								}
							});
						}
					}catch (Exception e){

					}
				}
			}
		}, context);
	}

	/**
	 * Prints on the main thread. A null ZData prints nothing. Fiscal devices receive the start
	 * date of the report's own range, and other devices receive null.
	 */
	protected void PrintZPostThread (final ZData receipt, final Object INFORME_Z) {

		try {
			Looper.prepare();
		} catch (Exception e) {
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					gsDevicePRT printerDevice = dDevices.LoadDevicePRT();

					if (receipt == null) {
						return;
					}

					gsDevicePRT dp = dDevices.LoadDeviceTIKorPRT();
					if (cPrintParser.IsImpresoraFiscal(dp)) {
						// The cast relies on fiscal printing always passing a single Double, which
						// Command_Print does for fiscal devices. A report with no stored range
						// skips printing.
						pDateRange rango = cZReport.GetZReportDateRange((Double) INFORME_Z);
						if (rango != null) {
							Calendar FECHA = Calendar.getInstance();
							FECHA.setTime(rango.FromDate);
							cPrintParser.PrintZ(receipt, FECHA);
						}
					} else {
						cPrintParser.PrintZ(receipt, null);
					}

					// Under the Belgium fiscal engine, the closed Z and employee templates are
					// also rendered, and their text lines are written to pLogger as raw entries.
					if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
						TemplateManager tmpItems = new TemplateManager();
						tmpItems.PrintLanguage = cCore.LanguageIdPrinter;

						double inches = pBasics.getScreenInches((Activity) psCommon.context) - 3;
						if (inches < 0) {inches = 0;}

						float factor = (float) (1.0 + 0.06669999659061432 * inches);
						tmpItems.sizeCompress = factor * 7.9f;
						tmpItems.sizeNormal = factor * 12f;
						tmpItems.sizeCompress = 11;
						tmpItems.sizeNormal = 15;

						if (printerDevice == null) {
							// The character map comes from the printer device when one is loaded,
							// and from InternationalChars.xml otherwise.
							tmpItems.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
						} else {
							tmpItems.Init(cCore.context.getAssets().open(printerDevice.Get_Command_Characters()));
						}

						tmpItems.DevicePRT = printerDevice;
						String PrintingPrefix = cTicket.getRegionPrefixForPrinting();
						// A non-empty region prefix becomes a subfolder. Prefix "R" gives
						// "xml/R/ZCLOSED.xml".
						if (pBasics.isNotNullAndEmpty(PrintingPrefix)) PrintingPrefix = PrintingPrefix + "/";
						// The language and name given to LoadTemplate, "ES" and "PruebaReceipt",
						// are the ones Print is later called with. Every render in this class
						// keeps the two identical.
						tmpItems.LoadTemplate(cCore.context.getAssets().open("xml/" + PrintingPrefix + "ZCLOSED.xml"), "ES", "PruebaReceipt", "xml/" + "ZCLOSED.xml");

						CustomViewEngine cvEngine = new CustomViewEngine();
						cvEngine.setDataToPrint(receipt);

						try {
							ArrayList<TemplateManager.TemplateCreatedItem> mCreatedItems = cvEngine.Print(tmpItems, "ES", "PruebaReceipt");
							ArrayList<String> textos = GetTextFromCreatedItems(mCreatedItems);

							pLogger.AddRawEntry(textos);
						} catch (Exception e) {
							e.printStackTrace();
						}


						tmpItems = new TemplateManager();
						tmpItems.PrintLanguage = cCore.LanguageIdPrinter;

						tmpItems.sizeCompress = factor * 7.9f;
						tmpItems.sizeNormal = factor * 12f;
						tmpItems.sizeCompress = 11;
						tmpItems.sizeNormal = 15;
						if (printerDevice == null) {
							tmpItems.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
						} else {
							tmpItems.Init(cCore.context.getAssets().open(printerDevice.Get_Command_Characters()));
						}

						tmpItems.DevicePRT = printerDevice;
						tmpItems.LoadTemplate(cCore.context.getAssets().open("xml/" + PrintingPrefix + "ZCLOSEDemployee.xml"), "ES", "PruebaReceipt", "xml/" + "ZCLOSEDemployee.xml");

						cvEngine = new CustomViewEngine();
						cvEngine.setDataToPrint(receipt);

						try {
							ArrayList<TemplateManager.TemplateCreatedItem> mCreatedItems = cvEngine.Print(tmpItems, "ES", "PruebaReceipt");
							ArrayList<String> textos = GetTextFromCreatedItems(mCreatedItems);

							pLogger.AddRawEntry(textos);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Keeps the text of each text item in order and skips items whose text is the literal "null".
	 * Image items add nothing.
	 */
	protected static ArrayList<String> GetTextFromCreatedItems (ArrayList<TemplateCreatedItem> mCreatedItems) {
		ArrayList<String> textos = new ArrayList<String>();
		for (TemplateCreatedItem i: mCreatedItems) {
			Bitmap tmpImagen = i._Image;
			if (i._AccessText != null) {
				if (!pBasics.isEquals(i._AccessText.getText(),"null")) {
					textos.add(i._AccessText.getText());
				}
			}
		}
		return textos;
	}

	/**
	 * Generates the closed Z synchronously on the calling thread, with articles and sections both
	 * on, and returns it as pretty-printed JSON. The logo is replaced with an empty byte array
	 * first, so no image data goes into the JSON, and the ZData passed back from cZReport keeps
	 * that change.
	 */
	public static String JsonZNoThread (pDateRange RANGO, Object INFORME_Z) throws Exception {
		ZData zr;

		if (INFORME_Z instanceof  Double) {
			zr = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, RANGO, (double) INFORME_Z, true);
		}else {
			zr = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, RANGO, (double[])INFORME_Z, true);
		}


		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		zr.Logotipo = new byte[0];



		return gson.toJson(zr, ZData.class);
	}

	/**
	 * The asynchronous form of JsonZNoThread. The JSON is built in the generator callback and
	 * delivered to a non-null callback on the main thread.
	 */
	public static void JsonZ (pDateRange RANGO, Object INFORME_Z, final JsonCallback callback) throws Exception {

		if (INFORME_Z instanceof  Double) {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, true, true, RANGO, (double)INFORME_Z, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(ZData zData) {
					ZData zr = zData;
					Gson gson = new GsonBuilder().setPrettyPrinting().create();
					zr.Logotipo = new byte[0];
					final String JSON = gson.toJson(zr, ZData.class);

					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFinish(JSON.toString());
							}
						}
					});
				}
			});
		}else {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, true, true, RANGO, (double[])INFORME_Z, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(ZData zData) {
					ZData zr = zData;
					Gson gson = new GsonBuilder().setPrettyPrinting().create();
					zr.Logotipo = new byte[0];
					final String JSON = gson.toJson(zr, ZData.class);

					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFinish(JSON.toString());
							}
						}
					});
				}
			});
		}




	}

	/**
	 * Generates and renders synchronously. It returns null when rendering fails, because
	 * PreviewZPostThread catches every exception.
	 */
	public static ArrayList<TemplateCreatedItem> PreviewZNoThread(boolean Print_Articulos, boolean Print_Tramos, pDateRange RANGO, Object INFORME_Z) throws Exception {
		if (INFORME_Z instanceof  Double) {
			final ZData zr = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, RANGO, (double) INFORME_Z, true);
			return PreviewZPostThread(zr);
		}else {
			final ZData zr =  cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, RANGO, (double[])INFORME_Z, true);
			return PreviewZPostThread(zr);
		}




	}




	/**
	 * Generates asynchronously, then renders on the main thread and passes the item list to a
	 * non-null callback. The list is null when rendering failed.
	 */
	public static void PreviewZ (final boolean Print_Articulos, final boolean Print_Tramos, pDateRange RANGO, Object INFORME_Z, final aListadoZ.PreviewCallback callback) throws Exception {
		if (INFORME_Z instanceof  Double) {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, RANGO, (double) INFORME_Z, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(final ZData zr) {

					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							ArrayList<TemplateCreatedItem> result = PreviewZPostThread(zr);
							if (callback != null) {
								callback.onFinish(result);
							}
						}
					});
				}
			});
		}else {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, RANGO, (double[])INFORME_Z, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(final ZData zr) {

					try {
						Looper.prepare();
					} catch (Exception e) {
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							ArrayList<TemplateCreatedItem> result = PreviewZPostThread(zr);
							if (callback != null) {
								callback.onFinish(result);
							}
						}
					});
				}
			});
		}




	}


	/**
	 * Renders a ZData through the ZCLOSED and ZCLOSEDemployee templates, picked for the printer by
	 * constructPathOnly60mm, with fixed sizes 11 and 15. It loads the company logo from the first
	 * t0_Empresa row into the ZData and sets the training and logo flags. It returns the main
	 * items, a page-break item and the employee items, or null on any exception. The ZData passed
	 * in is modified.
	 */
	private static ArrayList<TemplateCreatedItem> PreviewZPostThread (ZData zr){
		try{

			TemplateManager tmpItems = new TemplateManager();
			tmpItems.PrintLanguage = cCore.LanguageIdPrinter;
			tmpItems.sizeCompress = 11;
			tmpItems.sizeNormal = 15;


			TemplateManager tmpItemsEmployee = new TemplateManager();
			tmpItemsEmployee.PrintLanguage = cCore.LanguageIdPrinter;
			tmpItemsEmployee.sizeCompress = 11;
			tmpItemsEmployee.sizeNormal = 15;

			gsDevicePRT printerDevice = dDevices.LoadDevicePRT();

			if (printerDevice == null) {
				tmpItems.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			} else {
				tmpItems.Init(cCore.context.getAssets().open(printerDevice.Get_Command_Characters()));
			}

			if (printerDevice == null) {
				tmpItemsEmployee.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			} else {
				tmpItemsEmployee.Init(cCore.context.getAssets().open(printerDevice.Get_Command_Characters()));
			}


			tmpItems.DevicePRT = printerDevice;
			tmpItems.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT
					.constructPathOnly60mm(printerDevice, "ZCLOSED.xml", cTicket
							.getRegionPrefixForPrinting())), "ES", "PruebaReceipt",
					gsDevicePRT.constructPathOnly60mm(printerDevice, "ZCLOSED.xml", cTicket
							.getRegionPrefixForPrinting()));

			tmpItemsEmployee.DevicePRT = printerDevice;
			tmpItemsEmployee.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT
					.constructPathOnly60mm(printerDevice, "ZCLOSEDemployee.xml", cTicket
							.getRegionPrefixForPrinting())), "ES", "PruebaReceipt",
					gsDevicePRT.constructPathOnly60mm(printerDevice, "ZCLOSEDemployee.xml", cTicket
							.getRegionPrefixForPrinting()));


			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.setQuery("SELECT * from t0_Empresa");
			gds.ActivateDataConnection(false);

			Cursor cs = null;
			if (gds.GetCursor().getCount() > 0) {
				gds.GetCursor().moveToFirst();
				cs = gds.GetCursor().getCursor();
			}

			// Sets the company image blob on the ZData and marks the logo as loaded.
			zr.Logotipo = cs.getBlob(cs.getColumnIndex("Imagen"));
			zr.cargar_logotipo = "Yes";

			cs.close();
			gds.CloseDataConnection();
			gds.Destroy();

			// Each flag pair always holds opposite "Yes" and "No" values, taken from whether the
			// current user is in training.
			if (cCore._TrainingUsuario) {
				zr.ISTRAINING = "Yes";
				zr.ISNOTTRAINING = "No";
			} else {
				zr.ISTRAINING = "No";
				zr.ISNOTTRAINING = "Yes";
			}

			zr.MUSTPRINTLOGOTIPOCABECERA = "No";
			zr.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			zr.MUSTPRINTLOGOTIPOPIE = "No";
			zr.MUSTNOTPRINTLOGOTIPOPIE = "Yes";


			CustomViewEngine cvEngine = new CustomViewEngine();
			cvEngine.setDataToPrint(zr);
			ArrayList<TemplateCreatedItem> mCreatedItems = cvEngine.Print(tmpItems, "ES", "PruebaReceipt");

			cvEngine = new CustomViewEngine();
			cvEngine.setDataToPrint(zr);
			ArrayList<TemplateCreatedItem> mCreatedItemsEmployees = cvEngine.Print(tmpItemsEmployee, "ES", "PruebaReceipt");

			// TemplateCreatedItem is a non-static inner class, so it needs a TemplateManager
			// instance to be created. Only _IsNewPage is set on it, and GeneratePdfFile starts a
			// new page at this item.
			TemplateCreatedItem quiebre  = (new TemplateManager()).new TemplateCreatedItem();
			quiebre._IsNewPage = true;

			mCreatedItems.add(quiebre);

			mCreatedItems.addAll(mCreatedItemsEmployees);



			return mCreatedItems;
		}catch (Exception e){
			return null;
		}
	}



	/**
	 * Writes four JSON array files to the external storage root for report Codigo_Z: tickets from
	 * the "main" connection, tickets from "training", and cash movement lines from both, each
	 * limited to the report's own date range. It runs on the calling thread, and the ok flag
	 * passed to the callback is always true. Code 57.0 gives zreport_57_tickets.json,
	 * zreport_57_tickets_t.json, zreport_57_caja.json and zreport_57_caja_t.json.
	 */
	public static void GenerateJSONFileForTickets (final double Codigo_Z, iGenerated callback) {

		String Z_TicketsFromZ = "zreport_" + String.valueOf(Double.valueOf(Codigo_Z).intValue()) + "_tickets" + ".json";
		String CONTENT = null;

		final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		final String FILENAME = Z_TicketsFromZ;

		File file_nf = new File(PATH, FILENAME);
		// Each file is deleted and created again, because the writers below append. A stale file
		// would otherwise keep its old content.
		file_nf.delete();

		try {file_nf.createNewFile();} catch (IOException e1) {e1.printStackTrace();}

		aListadoZClosed.GenerateJSONFileForTicketsAddStartBracket(PATH, FILENAME);

		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("main");

		gds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + Codigo_Z);
		gds.ActivateDataConnection();

		// Tickets with active status belonging to this report are loaded in full through
		// GetTicketByCodigo, with images cleared, and written one per entry. Rows for which no
		// ticket loads are skipped, so the first flag changes only after an entry is actually
		// written.
		if (gds.GetCursor().getCount()>0) {
			boolean first = true;
			gds.GetCursor().moveToFirst();
			while (!gds.GetCursor().getCursor().isAfterLast()) {
				sdTicket tRec = cTicket.getzTicket().GetTicketByCodigo(gds.GetCursor().getString("Caja"), gds.GetCursor().getInt("Codigo"));
				if (tRec != null) {
					tRec.ClearImages();
					CONTENT = new GsonBuilder().setPrettyPrinting().create().toJson(tRec, sdTicket.class);
					aListadoZClosed.GenerateJSONFileForTickets(PATH, FILENAME, CONTENT, first);
					first = false;
				}
				gds.GetCursor().moveToNext();
			}
		}

		gds.CloseDataConnection();
		gds.Destroy();

		aListadoZClosed.GenerateJSONFileForTicketsAddEndBracket(PATH, FILENAME);

		final String filename = PATH + FILENAME;

		Z_TicketsFromZ = "zreport_" + String.valueOf(Double.valueOf(Codigo_Z).intValue()) + "_tickets_t" + ".json";
		CONTENT = null;

		final String PATH_t = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		final String FILENAME_t = Z_TicketsFromZ;

		file_nf = new File(PATH_t, FILENAME_t);
		file_nf.delete();

		try {file_nf.createNewFile();} catch (IOException e1) {e1.printStackTrace();}

		aListadoZClosed.GenerateJSONFileForTicketsAddStartBracket(PATH_t, FILENAME_t);

		gds = new gsGenericDataSource(null);
		gds.setConnectionId("training");

		gds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + Codigo_Z);
		gds.ActivateDataConnection();

		if (gds.GetCursor().getCount()>0) {
			boolean first_t = true;
			gds.GetCursor().moveToFirst();
			while (!gds.GetCursor().getCursor().isAfterLast()) {
				sdTicket tRec = cTicket.getzTicket().GetTicketByCodigo(gds.GetCursor().getString("Caja"), gds.GetCursor().getInt("Codigo"));
				if (tRec != null) {
					tRec.ClearImages();
					CONTENT = new GsonBuilder().setPrettyPrinting().create().toJson(tRec, sdTicket.class);
					aListadoZClosed.GenerateJSONFileForTickets(PATH_t, FILENAME_t, CONTENT, first_t);
					first_t = false;
				}
				gds.GetCursor().moveToNext();
			}
		}

		aListadoZClosed.GenerateJSONFileForTicketsAddEndBracket(PATH_t, FILENAME_t);

		gds.CloseDataConnection();
		gds.Destroy();

		final String filename_t  = PATH_t + FILENAME_t;
		

		// Both cash files use the date range stored for this report, and the lines are selected by
		// FechaCreacion within it.
		pDateRange rango = cZReport.GetZReportDateRange(Codigo_Z);

		Z_TicketsFromZ = "zreport_" + String.valueOf(Double.valueOf(Codigo_Z).intValue()) + "_caja" + ".json";
		CONTENT = null;

		final String PATHCaja = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		final String FILENAMECaja = Z_TicketsFromZ;

		file_nf = new File(PATHCaja, FILENAMECaja);
		file_nf.delete();

		try {file_nf.createNewFile();} catch (IOException e1) {e1.printStackTrace();}

		aListadoZClosed.GenerateJSONFileForTicketsAddStartBracket(PATHCaja, FILENAMECaja);

		gds = new gsGenericDataSource(null);
		gds.setConnectionId("main");

		gds.setQuery("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '" + pBasics.getFieldFromDate(rango.FromDate) +  "' and FechaCreacion <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' order by FechaCreacion");
		gds.ActivateDataConnection();

		if (gds.GetCursor().getCount()>0) {
			boolean firstC = true;
			gds.GetCursor().moveToFirst();
			while (!gds.GetCursor().getCursor().isAfterLast()) {
				sdMovimientoCaja record = syCaja.GetStruct(pBasics.getRecord(gds.GetCursor().getCursor()));
				if (record != null) {
					CONTENT = new GsonBuilder().setPrettyPrinting().create().toJson(record, sdMovimientoCaja.class);
					aListadoZClosed.GenerateJSONFileForTickets(PATHCaja, FILENAMECaja, CONTENT, firstC);
					firstC = false;
				}
				gds.GetCursor().moveToNext();
			}
		}

		aListadoZClosed.GenerateJSONFileForTicketsAddEndBracket(PATHCaja, FILENAMECaja);

		gds.CloseDataConnection();
		gds.Destroy();

		final String filenameCaja = PATHCaja + FILENAMECaja;

		Z_TicketsFromZ = "zreport_" + String.valueOf(Double.valueOf(Codigo_Z).intValue()) + "_caja_t" + ".json";
		CONTENT = null;

		final String PATHCaja_t = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		final String FILENAMECaja_t = Z_TicketsFromZ;

		file_nf = new File(PATHCaja_t, FILENAMECaja_t);
		file_nf.delete();

		try {file_nf.createNewFile();} catch (IOException e1) {e1.printStackTrace();}

		aListadoZClosed.GenerateJSONFileForTicketsAddStartBracket(PATHCaja_t, FILENAMECaja_t);

		gds = new gsGenericDataSource(null);
		gds.setConnectionId("training");

		gds.setQuery("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '" + pBasics.getFieldFromDate(rango.FromDate) +  "' and FechaCreacion <= '" + pBasics.getFieldFromDate(rango.ToDate) + "' order by FechaCreacion");
		gds.ActivateDataConnection();

		if (gds.GetCursor().getCount()>0) {
			boolean firstCI = true;
			gds.GetCursor().moveToFirst();
			while (!gds.GetCursor().getCursor().isAfterLast()) {
				sdMovimientoCaja record = syCaja.GetStruct(pBasics.getRecord(gds.GetCursor().getCursor()));
				if (record != null) {
					CONTENT = new GsonBuilder().setPrettyPrinting().create().toJson(record, sdMovimientoCaja.class);
					aListadoZClosed.GenerateJSONFileForTickets(PATHCaja_t, FILENAMECaja_t, CONTENT, firstCI);
					firstCI = false;
				}
				gds.GetCursor().moveToNext();
			}
		}

		aListadoZClosed.GenerateJSONFileForTicketsAddEndBracket(PATHCaja_t, FILENAMECaja_t);

		gds.CloseDataConnection();
		gds.Destroy();

		final String filenameCaja_t  = PATHCaja_t + FILENAMECaja_t;





		// The callback is posted to the main Looper, so callers that run this on a worker thread
		// receive the paths on the main thread.
		if (callback != null) {
			try {
				Looper.prepare();
			} catch (Exception e) {
			}

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.completed(true, filename, filename_t, filenameCaja, filenameCaja_t);
					}
				}
			});
		}
	}

	/**
	 * Each helper opens the file in append mode and closes it after one write. An empty set of
	 * records still leaves "[\n]\n", which is a valid empty JSON array.
	 */
	public static void GenerateJSONFileForTicketsAddStartBracket (String Path, String FileName){
		try {
			FileWriter fileWriter = null;
			fileWriter = new FileWriter(new File(Path,FileName),true);

			fileWriter.write("[" + "\n");

			fileWriter.flush();
			fileWriter.close();
		}catch(IOException e){
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}


	public static void GenerateJSONFileForTicketsAddEndBracket (String Path, String FileName){
		try {
			FileWriter fileWriter = null;
			fileWriter = new FileWriter(new File(Path,FileName),true);

			fileWriter.write("]" + "\n");

			fileWriter.flush();
			fileWriter.close();
		}catch(IOException e){
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Only the first record is written without a leading comma. Two records A and B produce "[\n",
	 * then "A\n", then ",\nB\n", then "]\n".
	 */
	public static void GenerateJSONFileForTickets (String Path, String FileName, String Stringify, boolean isFirst){
		try {
			FileWriter fileWriter = null;
			fileWriter = new FileWriter(new File(Path,FileName),true);

			if (isFirst) {
				fileWriter.write(Stringify + "\n");
			}else {
				fileWriter.write(",\n" + Stringify + "\n");
			}

			fileWriter.flush();
			fileWriter.close();
		}catch(IOException e){
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}


	/**
	 * Builds the subject from the company's trade name, a localized title and "zNumber: " with the
	 * code as a double (57.0 prints as "57.0"). The body lists the company's details line by line,
	 * and the four JSON files are attached. Success reaches the callback on the main thread once
	 * the send handler reports onSafe. An exception reports false on the calling thread.
	 */
	public static void SendTicketEmail (final String filename, final String filenameTrain, final String filenameCaja, final String filenameCajaTrain, final double Codigo_Z, iGenerated callback){
		try {
			ArrayList<String> Empresa = new ArrayList<String>();
			String CAMPOS = "";
			Cursor CURSOR = null;

			String SUBJECT = "";
			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.setQuery("SELECT * from t0_Empresa");
			gds.ActivateDataConnection();
			Cursor cs = gds.GetCursor().getCursor();
			// With no company row, CURSOR stays null, so the subject has no trade name and the
			// body is empty.
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				CURSOR = cs;
			}
			if (CURSOR != null) {
				SUBJECT += CURSOR.getString(CURSOR.getColumnIndex("NombreComercial")) + " - ";
			}
			SUBJECT += cCommon.getLanguageString(R.string.SubjectEmailTickets) + " / ";
			SUBJECT += "zNumber: " + String.valueOf(Codigo_Z);

			if (CURSOR != null) {
				Empresa.add(CURSOR.getString(CURSOR.getColumnIndex("NombreComercial")));
				Empresa.add(CURSOR.getString(CURSOR.getColumnIndex("Direccion")));
				Empresa.add(CURSOR.getString(CURSOR.getColumnIndex("CPostal"))
						+ " - " + CURSOR.getString(CURSOR.getColumnIndex("Poblacion")));
				Empresa.add(CURSOR.getString(CURSOR.getColumnIndex("Provincia")));
				Empresa.add("");
				Empresa.add(cCommon.getLanguageString(R.string.Telefono) + ": " + CURSOR.getString(CURSOR.getColumnIndex("Telefono")));
				Empresa.add(cCommon.getLanguageString(R.string.Email) + ": " + CURSOR.getString(CURSOR.getColumnIndex("Email")));
				Empresa.add("");
				for (String Valor : Empresa) {
					CAMPOS += Valor + "\n";
				}
			}

			gds.CloseDataConnection();
			gds.Destroy();

			ArrayList<File> Files = new ArrayList<File>();
			Files.add(new File(filename));
			Files.add(new File(filenameTrain));
			Files.add(new File(filenameCaja));
			Files.add(new File(filenameCajaTrain));

			((cSiodroidActivity)psCommon.context).SendEmailFileAttach ("", SUBJECT, CAMPOS, Files, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
				@Override
				public void onSafe() {

					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (callback != null) {
							callback.completed(true, null, null, null, null);
						}
					} else {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.completed(true, null, null, null, null);
								}
							}
						});
					}
				}
			});

		} catch (NumberFormatException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.completed(false, null, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.completed(false, null, null, null, null);
			}
		}
	}


	/**
	 * Passes the SFTP helper's OK straight to the callback. An exception thrown while starting the
	 * transfer reports false.
	 */
	public static void SendTicketSFTP (final ArrayList<File> files, final double Codigo_Z, iGenerated callback) {
		try {
			cSFTPHelper.SendFiles (files, new cSFTPHelper.iSFTPCallback() {
				@Override
				public void completed(boolean OK) {
					if (callback != null) {
						callback.completed(OK, null, null, null, null);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.completed(false, null, null, null, null);
			}
		}
	}

	/**
	 * Copies the four files into SelectedPath under their own names and overwrites existing
	 * copies. The first failure stops the remaining copies and reports false, and files already
	 * copied stay in place.
	 */
	public static void CopyFilenames (final String filename, final String filenameTrain, final String filenameCaja, final String filenameCajaTrain, String SelectedPath, iGenerated callback) {
		try {

			ArrayList<File> Files = new ArrayList<File>();
			Files.add(new File(filename));
			Files.add(new File(filenameTrain));
			Files.add(new File(filenameCaja));
			Files.add(new File(filenameCajaTrain));

			for (File f : Files) {
				if (f != null) {
					copy(f, new File(SelectedPath + "/" + f.getName()));
				}
			}

			if (callback != null){
				callback.completed(true, null, null, null, null);
			}

		}catch (Exception e) {
			e.printStackTrace();
			if (callback != null){
				callback.completed(false, null, null, null, null);
			}
		}
	}

	/**
	 * Copies in 1 KB chunks. The nested finally blocks close the input stream even when the output
	 * file cannot be opened.
	 */
	protected static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}




/**
 * Left empty: the page builds no filter bar. The date range editor and the Filtrar button from
 * CreateFields do the filtering.
 */
@Override
public void CreateFilterBar() {
	
	
}


/**
 * Left empty, so the page has no footer bar.
 */
@Override
public void CreateFooterBar() {	
}


/**
 * Left empty, so the page has no toolbar of its own. Its actions come from the buttons created in
 * CreateFields.
 */
@Override
public void CreateToolBar() {}
	
}
