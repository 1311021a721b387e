/*
 * Shows accepted tickets in a grid filtered by a date range, and turns that range into a Z report
 * that is printed, saved as PDF, mailed or sent to Google Print. The Create hooks declare the
 * grid, today's query and the filter action, and ManuallyCreateComponents sets the date editor to
 * that same day. Command_Generic routes print actions to Command_Print, which stores the chosen
 * sections in incArticulos and incTramos and then calls PrintZ for the printer or doStuff for a
 * PDF rendered through PreviewZ. PrintZ and PreviewZ take ZData from cZReport.GenerateZ; the
 * _legacy variants build it with the static query helpers.
 */
package com.zenvatix.siodroid.reports;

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
import com.zenvatix.siobase.common.pEnum.ColumnOperationKindEnum;
import com.zenvatix.siobase.common.pEnum.DateRangeModeEnum;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus.Status;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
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
import com.zenvatix.siodroid.commons.structs.ZData.ZArtData;
import com.zenvatix.siodroid.commons.structs.ZData.ZEntData;
import com.zenvatix.siodroid.commons.structs.ZData.ZFamData;
import com.zenvatix.siodroid.commons.structs.ZData.ZImpData;
import com.zenvatix.siodroid.commons.structs.ZData.ZIngresosData;
import com.zenvatix.siodroid.commons.structs.ZData.ZLineaDescartadaData;
import com.zenvatix.siodroid.commons.structs.ZData.ZPagosData;
import com.zenvatix.siodroid.commons.structs.ZData.ZTicketDescartadoData;
import com.zenvatix.siodroid.commons.structs.ZData.ZTramData;
import com.zenvatix.siodroid.commons.structs.ZData.ZVenData;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * A grid-kind gsGenericData page keyed on Codigo. Apart from its own screen, it exposes static
 * PreviewZ, PreviewZ_legacy and GeneratePdfFile, which use no instance state and can be called
 * without building the page.
 */
public class aListadoZ extends gsGenericData {
	
	/**
	 * PreviewZ calls onFinish once rendering ends. It always runs on the main looper thread, and
	 * tCIL is null when rendering threw, so an implementation must check for null before writing a
	 * PDF.
	 */
	public interface PreviewCallback{
		public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> tCIL);
	}
	
    
    /**
     * The super call receives null. The page is then built by hand: context is stored first
     * because InstantiatePage needs it for the layout inflater, and the help texts are registered
     * on the hosting activity.
     */
    public aListadoZ(Object Container,android.content.Context context ,cSiodroidActivity activityform){
    	super (null);
    	this.context = context;
        this.Claves.add("Codigo");

        // Needs context set on the line above. With context still unset, getSystemService would be
        // called on null.
        InstantiatePage((LinearLayout)Container,R.string.Informe_Z);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        activityform.setHelpCaption(R.string.Ayuda___Informe_Z);
        activityform.setHelpMessage(R.string.HELPINFORMEZ);
        activityform.setSHelpCaption("Ayuda___Informe_Z");
        activityform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZ));
        
        // The previous layout is read into a local before PageLayout is forced to Single for this
        // page.
        pEnum.pageLayout OldPageLayout = this.PageLayout;
        this.PageLayout = pageLayout.Single;

        ActivityMenu=activityform.ActivityMenu;
        ActivityForm=activityform;

        ((pInformesLauncher)ActivityForm).print_showacrobat = true;
        ((pInformesLauncher)ActivityForm).print_showprinter = true;

        // ODAEL_MODULE is an instance field initializer, and those run after super() and before
        // the constructor body, so the listener already exists when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }
    
    /**
     * Kept so that Close can empty the views added by InstantiatePage.
     */
    private LinearLayout TMP;
    /**
     * inflate(resource, root) with a non-null root attaches the inflated layout to _CAPA and
     * returns _CAPA itself. TMP is therefore the caller's container, not the inflated page, and
     * the lookups below search the whole container.
     */
    public void InstantiatePage (LinearLayout _CAPA, int Caption){

        TMP = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage,
                _CAPA);


        // The assistpagebody region becomes viewRoot, the inherited root for this page's content.
        // The caption text is set both on the header TextView and as the card caption, so the two
        // always match.
        viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        (( TextView ) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        (( TextView ) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(Caption));

    }

    /**
     * super.Close runs first. Then every child of TMP is removed, which means everything in the
     * container passed to the constructor. The null check and the reset make a second Close skip
     * this step.
     */
    public void Close(){
    	super.Close();
    	
    	if(TMP!=null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP=null;
    	}
    }
    
    
     
    
    /**
     * Written by the choice dialog in Command_Print and passed on to PrintZ or doStuff. They keep
     * the last choice between calls, and on the first run both are false, which means no item or
     * hourly sections.
     */
    boolean incArticulos = false;
    boolean incTramos = false;
    
  	@Override
  	public void CreateFields() {
  		// Declares the columns of the main data source that the grid shows. Names such as
  		// FechaCobro, BaseImponible and Importe match the td_CabecerasTicket columns that the
  		// queries in this class filter and sum on.
  		FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
  		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
  		FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
  		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
  		FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true,"Cliente");
  		FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
  		FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
  		FieldAdd("main", "Importe", "DM_MONEY", false, false);
  		FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);

      	// The date range editor and the filter button sit side by side above the grid. The button
      	// is bound to the main data source and, at 192, to the custom action of the same name.
      	EditorAdd("main", EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66,"", null, "DM_NOMBRE_20",0);
      	EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66,cCommon.getLanguageString("Filtrar"),this.GetDataSourceFindById("main"), false,"",0);
      	// setbW(true) is applied to the filter button only. Its effect lies in the editor class.
      	GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
      	// Each Edit editor below passes this grid editor as its parent argument, so the nine
      	// editors that follow become the grid's columns, in the order they are added.
      	EditorAdd("main", EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1,cCommon.getLanguageString("Lista de Tickets"), this.GetDataSourceFindById("main"), true,"",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50,cCommon.getLanguageString("Caja"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"),"DM_CODIGO_20",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70,cCommon.getLanguageString("Código"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_CodigoFiscal", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70,cCommon.getLanguageString("Factura"),this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120,cCommon.getLanguageString("Fecha"),this.GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 195,cCommon.getLanguageString("Cliente"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Base", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110,cCommon.getLanguageString("Base Imp."),this.GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Impuestos", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110,cCommon.getLanguageString("Impuestos"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110,cCommon.getLanguageString("Total"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY",0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70,cCommon.getLanguageString("Tipo"),this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET",0);
		
		// Footer aggregates for the grid. Codigo counts rows and the three money columns are
		// summed. With three tickets totalling 10.00, 5.50 and 4.50, the Total footer shows the
		// sum 20.00 and the Codigo footer counts 3.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
		// Looks up the action that CreateActions registers under the same code in the main action
		// set. When the button is clicked, ODAEL_MODULE receives that action and matches it by
		// this code.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		
  	}
  	
	@Override
	public void CreateDataConnection() {
        // Opens the grid on the current day. The deprecated Date(year, month, day, h, m, s)
        // constructor rebuilds today at 00:00:00 and at 23:59:59, so at 18:30 the bounds cover the
        // whole day from midnight to one second before the next midnight.
        pDateRange dr = new pDateRange();

        Date d = new Date();
        dr.FromDate= new Date(d.getYear(),d.getMonth(),d.getDate(),0,0,0);
        dr.ToDate= new Date(d.getYear(),d.getMonth(),d.getDate(),23,59,59);

        // The connection name is the only difference between the two branches. Training users read
        // the training connection and everyone else reads main; the SQL text is identical.
        if (!cCore._TrainingUsuario){
            // Only headers in state A are listed, newest payment first. The bounds go into the SQL
            // as quoted literals in the form produced by pBasics.getFieldFromDate, the same form
            // that every other query in this class compares against.
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' order by FechaCobro desc", "main");
        }
        else{
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' order by FechaCobro desc", "training");
        }
	}
	
	/**
	 * No toolbar, filter bar or footer bar is built. Filtering works only through the date editor
	 * and the button declared in CreateFields.
	 */
	@Override
	public void CreateToolBar() { }
	
	@Override
	public void CreateFilterBar() { }
	
	@Override
	public void CreateFooterBar() { }
	
	/**
	 * Sets the date editor to the same day that CreateDataConnection queries, so on opening the
	 * editor matches the rows in the grid. The cast requires the Ed_RangoFechas component to be
	 * the DateRange editor added in CreateFields.
	 */
	public void ManuallyCreateComponents() {

        pDateRange dr = new pDateRange();

        Date d = new Date();
        dr.FromDate= new Date(d.getYear(),d.getMonth(),d.getDate(),0,0,0);
        dr.ToDate= new Date(d.getYear(),d.getMonth(),d.getDate(),23,59,59);

        gsAbstractEditDateRange dateRangeEditor=(gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dateRangeEditor.setFromDate(dr.FromDate);
        dateRangeEditor.setToDate(dr.ToDate);
        // Starts in day mode. The All page is disabled, while the month, period and year pages
        // stay enabled.
        dateRangeEditor.setDateRangeMode(DateRangeModeEnum.Day);
        dateRangeEditor.setPage_All_Enabled(false);
        dateRangeEditor.setPage_Month_Enabled(true);
        dateRangeEditor.setPage_Period_Enabled(true);
        dateRangeEditor.setPage_Year_Enabled(true);
       
	}
	
	@Override
	public void ManuallyDestroyComponents() { }
	
	/**
	 * Handles the page's data actions. Only a Custom action whose code is Bt_ButtonTicketsFiltro
	 * does anything: it reads the date editor, replaces the main data source's query and refreshes
	 * the cursor so the grid reloads. The listener returns true for every action, whether or not
	 * it matched.
	 */
	public OnDataActionExecuteListener ODAEL_MODULE=new OnDataActionExecuteListener() {
    	@Override
    	public Boolean OnDataActionExecute(gsAction action) {
    		
    		switch(action.getAction()) {
	    		case Custom:
	    			if(pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")) {
		                pDateRange dr = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // When the editor reports AllDates, the date condition is dropped and the
                        // rows are ordered by FechaCreacion rather than FechaCobro. Every accepted
                        // ticket is then listed.
                        if (dr.AllDates) {
                            final gsGenericDataSource dc = GetDataSourceFindById("main");
                            dc.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCreacion desc");
                            dc.RefreshCursor();
                        }
                        else {
                            final gsGenericDataSource dc = GetDataSourceFindById("main");
                            // Same filter as the opening query in CreateDataConnection, but using
                            // the editor's bounds. A month chosen in the editor, for example,
                            // lists every accepted ticket paid within that month.
                            dc.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' order by FechaCobro desc");
                            dc.RefreshCursor();
                        }
	    			}
	    			break;
	    		default:
	    			break;
    		}
    		
    		return true;
    	};
    };
    
    

    @Override
    public void CreateActions() {

    	// Registers the filter button's action as ToolBarAction.Custom with the code
    	// Bt_ButtonTicketsFiltro. ODAEL_MODULE reacts only to that kind and that code.
    	ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", ToolBarAction.Custom, "main");
    }
    

    /**
     * Maps a print action to an output path. CSV export goes straight from the grid; the others
     * call Command_Print with three flags: PDF instead of printer, email, and Google Print.
     * PrintTicketEmail and SendEmail share one branch, and any enum value without a case does
     * nothing.
     */
    public void Command_Generic(pEnum.PrintAction action){

        switch (action){
            case ExportCSV:{

                // Two casts reach the underlying gsEditGrid. The CSV therefore contains exactly
                // the rows the grid currently shows, whatever filter was last applied.
                final gsEditGrid eeg = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

                pDateRange dr = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                // An AllDates range hands null bounds to getParsedDates, so the export is labelled
                // with no date span. Otherwise the editor's from and to dates are passed on.
                if (dr.AllDates){
                    aListadoFramework.doPrintCommand(action,eeg, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(null, null));
                }
                else{
                    aListadoFramework.doPrintCommand(action,eeg, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));
                }

                break;
            }
            case PrintTicket:{
                Command_Print(false, false, false);
                break;
            }
            case ExportPDF:{
                Command_Print(true, false, false);
                break;
            }
            case PrintTicketEmail:
            case SendEmail:
            {
                Command_Print(true, true, false);
                break;
            }
            case GooglePrint:{
                // Google Print also sets the email flag, so Command_Print takes the no-prompt
                // branch with a generated file name. doStuff then checks googlePrint before
                // sendEmail, so no email is sent.
                Command_Print(true, true, true);
                break;
            }
        }


    }

    /**
     * Asks which optional sections to include, then routes on the flags. With overPDF false, only
     * PrintZ runs and the other two flags are ignored. With overPDF true and no email, the user is
     * asked for a file name first. Otherwise doStuff runs at once with a generated name.
     */
    public void Command_Print(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT) {
        CharSequence[] cs=new CharSequence[4];

        cs[0]= cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos);
        cs[1]= cCommon.getLanguageString(R.string.Con_articulos);
        cs[2]= cCommon.getLanguageString(R.string.Con_tramos);
        cs[3]= cCommon.getLanguageString(R.string.Con_articulos_y_tramos);

        // The list's item listener is null, so a tap only moves the check mark. The choice is read
        // once, from the list view, when Accept is pressed. Item 0 starts checked, so accepting
        // without a tap means no items and no hourly slots.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.DialogForPopup).setSingleChoiceItems(cs, 0, null)
        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                // Position to flags: 0 means neither, 1 items only, 2 hourly slots only, 3 both.
                // For example, 2 gives incArticulos false and incTramos true. A position outside 0
                // to 3 matches no case and leaves the flags from the previous run.
                switch(selectedPosition){
                    case 0:
                    {
                        incArticulos = false;
                        incTramos = false;
                        break;
                    }
                    case 1:{
                        incArticulos = true;
                        incTramos = false;
                        break;
                    }
                    case 2:{
                        incArticulos = false;
                        incTramos = true;
                        break;
                    }
                    case 3:{
                        incArticulos = true;
                        incTramos = true;
                        break;
                    }
                }

                try {
                    if (!overPDF) {
                        // The printer path. PrintZ checks the printer status itself, and the
                        // actual printing happens later in callbacks, so this call returns before
                        // anything is printed.
                        PrintZ(incArticulos, incTramos);
                    }
                    else {

                        if (!sendEMAIL) {
                            new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                                @Override
                                public boolean onOkClicked(String input) {
                                    // Empty input does nothing. A name such as cierre becomes
                                    // cierre.pdf in the public Downloads directory. Typing
                                    // cierre.pdf yields cierre.pdf.pdf, because the extension is
                                    // always appended.
                                    if (pBasics.isNotNullAndEmpty(input)) {
                                        String fname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + input + ".pdf";

                                        doStuff(incArticulos, incTramos, fname, false, sendGOOGLEPRINT);
                                    }
                                    return false;
                                }
                            }.show();
                        }
                        else {
                            // A null file name makes doStuff build a timestamped name itself. The
                            // email and Google Print flags are passed through unchanged.
                            doStuff(incArticulos, incTramos, null, true, sendGOOGLEPRINT);
                        }

                    }
                }
                catch (Exception e) {

                }
            }
        });

        AlertDialog ad = alertDialog.show();
    }

    /**
     * Renders the report for the editor's current range through PreviewZ and finishes the work
     * inside its callback, on the main thread. A null item list, meaning rendering failed, ends
     * with no file. Otherwise a PDF is written, and then Google Print, email, or an offer to open
     * it follows, in that order of priority.
     */
    private void doStuff(boolean incArticulos, boolean incTramos, final String pdfFileName, final boolean sendEmail, final boolean googlePrint){

        Log.d("cPartePreview","RegenParte");

        String localization = gsConfigData.GetConfig("CLNT","FORMATO");

        try {
            // Exceptions thrown before rendering starts, such as a missing template asset, come
            // out of PreviewZ itself and are printed by the outer catch. In that case the callback
            // never runs.
            PreviewZ(incArticulos,incTramos,(pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue(), new PreviewCallback() {
                @Override
                public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> tCIL) {
                    if (tCIL != null) {

                        File cacheDir = ((cSiodroidActivity) ActivityForm).getCacheDir();

                        try {

                            // HH is the 24-hour clock, so 13:05:09 and 01:05:09 on the same day
                            // give different time digits, 130509 and 010509.
                            String now = (String) DateFormat.format("yyyyMMddHHmmss", new java.util.Date());

                            String fname = psCommon.currentPragma.FILE_PREFIX + now + ".pdf";

                            fname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fname;

                            // A name typed in Command_Print replaces the generated one. Only the
                            // email and Google Print paths reach this point with null.
                            if (pdfFileName != null) {
                                fname = pdfFileName;
                            }

                            File f = GeneratePdfFile(fname, tCIL);
                            // GeneratePdfFile signals failure with null. Turning that into an
                            // IOException jumps to the catch below, so nothing is sent or opened
                            // for a file that was not written.
                            if (f == null) throw new IOException(fname);

                            // Google Print is checked first, so when both flags are set, as the
                            // GooglePrint action sets them, only Google Print happens.
                            if (!googlePrint) {
                                if (sendEmail) {
                                    ((cSiodroidActivity) ActivityForm).SendEmailFileAttach("",cCommon.getLanguageString(R.string.InformeEmailSubject),cCommon.getLanguageString(R.string.InformeEmailBody), f);
                                } else
                                {


                                    // The viewer is offered only when pQuestion.Run returns true.
                                    // Its text ends with the full path of the new file.
                                    if (pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + fname, ActivityForm)) {
                                        Intent target = new Intent();
                                        target.setAction(Intent.ACTION_VIEW);

                                        File file = new File(fname);

                                        // From Android N on, the file has to be shared through the FileProvider
                                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                                        if (currentapiVersion >= Build.VERSION_CODES.N) {
                                            // The authority is the application package name plus
                                            // .fileProvider. A FileProvider with exactly that
                                            // authority must be declared for the app, otherwise
                                            // getUriForFile throws and the outer catch prints the
                                            // error.
                                            target.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");
                                        }else{
                                            target.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        }

                                        // setFlags replaces any earlier flags with the read grant.
                                        // The viewer needs that grant to open a content URI
                                        // produced by the FileProvider.
                                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        Intent intent = target;


                                        // startActivity throws when no app handles
                                        // application/pdf. The catch turns that into the
                                        // No_visor_pdf message instead of ending the callback.
                                        try {
                                            ActivityForm.startActivity(intent);
                                        } catch (Exception e) {
                                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
                                        }

                                    }
                                }
                            } else {
                                ((cSiodroidActivity) ActivityForm).LaunchGooglePrint(f, cCommon.getLanguageString(R.string.Informe_Z));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the preview items into a single-column PDF at path and returns the File. Any iText or
     * IO exception is only printed, the document is still closed, and null is returned.
     */
    public static File GeneratePdfFile(String path, ArrayList<TemplateManager.TemplateCreatedItem> tCIL ){

        File f=new File(path);

        String mFilePath = f.getAbsolutePath();

        // The page is 226 by 792 points, with 18-point left and right margins and 36-point top and
        // bottom margins, following iText's Document(Rectangle, left, right, top, bottom) order.
        Document document = new Document(new Rectangle(226,792),18,18,36,36);

        try {
            // getInstance ties the document to the output file and must run before document.open.
            // The file is created at this point, so a bad path fails here and lands in the catch.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(mFilePath));
            document.open();

            // One column at 100 percent of the usable width. Each preview item becomes one or more
            // stacked rows in that single column.
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setPadding(3);
            table.getDefaultCell().setBorderWidth(0);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            int[] colwidth = {100};
            // The first cell added is an empty string. setHeaderRows(1) makes that empty row the
            // header, which iText repeats at the top of each page the table spans.
            table.addCell("");
            table.setWidths(colwidth);
            table.setWidthPercentage(100);

            table.setHeaderRows(1);
            table.getDefaultCell().setBorderWidth(0);
            table.getDefaultCell().setPadding(3);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            // Loaded with Identity-H encoding and embedded in the PDF, so any glyph the bundled
            // Unifont file has can appear in the text rows.
            BaseFont bf = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

            // Style 0 is Font.NORMAL. Text rendered at the normal size gets the 7-point font and
            // all other text the 5-point font, as chosen at 541.
            Font bigFont = new Font(bf,7,0);
            Font smallFont = new Font(bf,5,0);

            // Each item adds up to three cells, in this order: its image, its text rendered as an
            // image, then its plain text. An item with none of the three adds no row.
            for(TemplateManager.TemplateCreatedItem tCI:tCIL){
                if (tCI._Image!=null){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap bitmap = tCI._Image;
                    // The bitmap is re-encoded as PNG in memory and handed to iText as bytes. PNG
                    // is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image im = Image.getInstance(stream.toByteArray());

                    table.addCell(im);
                }
                if (tCI._TextImage!=null){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap bitmap = tCI._TextImage;
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image im = Image.getInstance(stream.toByteArray());

                    table.addCell(im);
                }
                if (tCI._AccessText!=null && tCI._AccessText != null){
                    // Only the exact constants CENTER, LEFT and RIGHT match here. Combined
                    // gravities fall through and keep the previous setting. The call sets the
                    // table's alignment, not the cell's, and the table is added once at 552, so
                    // the value set by the last text item is the one in force.
                    switch (tCI._AccessText.getGravity()) {
                        case Gravity.CENTER:
                            table.setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        case Gravity.LEFT:
                            table.setHorizontalAlignment(Element.ALIGN_LEFT);
                            break;
                        case Gravity.RIGHT:
                            table.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            break;
                    }
                    // A text size of exactly 15, the value PreviewZ gives sizeNormal, selects the
                    // 7-point font. Any other size, such as the compressed 11, selects the 5-point
                    // font.
                    if (tCI._AccessText.getTextSize()==15){
                        table.addCell(new Phrase(tCI._AccessText.getText(),bigFont));
                    }
                    else {
                        table.addCell(new Phrase(tCI._AccessText.getText(),smallFont));
                    }
                }

            }


            // The whole table is added in one call after every item has been turned into cells. A
            // failure here still returns null and leaves nothing usable in the file.
            document.add(table);
        }catch (Exception e){
            e.printStackTrace();;
            f = null;
        }

        // Runs on both the success and the failure path, so the writer flushes and the file stream
        // is closed before the caller receives the result.
        document.close();

        return f;
    }

    /**
     * Asks gsDevicePRTStatus for the printer state first and continues only on Status.Ok. The work
     * then goes through GenerateZ's callback and finally a post to the main looper, so this method
     * returns before any printing. The declared IOException never leaves it, because the body
     * below catches everything.
     */
    public void PrintZ (final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(Status result) {
                if (result == Status.Ok){
                    try{

                        pDateRange dr = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();


                        // Uses the printerlib TemplateManager, the same class as PrintZ_legacy.
                        // PreviewZ uses the viewlib TemplateManager instead, which renders to
                        // views.
                        com.zenvatix.siobase.components.printerlib.TemplateManager tManager=new com.zenvatix.siobase.components.printerlib.TemplateManager();
                        tManager.PrintLanguage=cCore.LanguageIdPrinter;

                        // The device is loaded again, separately from the status check. With no
                        // printer configured, the default InternationalChars.xml character table
                        // is used and nothing is printed at the end.
                        final gsDevicePRT prt= dDevices.LoadDevicePRT();
                        if(prt==null){
                            tManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                        }
                        else {
                            tManager.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
                        }
                        tManager.DevicePRT=prt;

                        // The Z.xml template path is built from the printer and the region prefix.
                        // A missing asset throws IOException here, which the surrounding catch
                        // absorbs.
                        final InputStream stream=cCore.context.getAssets().open(gsDevicePRT.constructPath(prt, "Z.xml",cTicket.getRegionPrefixForPrinting()));
                        tManager.LoadTemplate(stream, "ES", "PruebaReceipt");

                        // Arguments: normal Z kind, the two section flags, the editor's range,
                        // 0.0, and false. A null receipt ends the flow without printing.
                        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, Print_Articulos, Print_Tramos, dr, 0.0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(final ZData receipt) {
                                if(receipt!=null){

                                    try {
                                        // The callback thread may have no Looper, and
                                        // Looper.prepare throws if the thread already has one,
                                        // hence the try. The Handler below is bound to the main
                                        // looper, so the post works either way.
                                        Looper.prepare();
                                    } catch (Exception e) {

                                    }

                                    // GET A HANDLER THAT RUNS ON UI THREAD
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // RUN CODE ON UI THREAD
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(prt!=null) {
                                                // Each Yes and No pair is always set to opposite
                                                // values, following the printer's header and footer
                                                // logo settings, before the receipt is handed to the
                                                // engine.
                                                if (prt.getPrintCabecera()){
                                                    receipt.MUSTPRINTLOGOTIPOCABECERA ="Yes";
                                                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA="No";
                                                }
                                                else{
                                                    receipt.MUSTPRINTLOGOTIPOCABECERA ="No";
                                                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
                                                }

                                                if (prt.getPrintPie()){
                                                    receipt.MUSTPRINTLOGOTIPOPIE ="Yes";
                                                    receipt.MUSTNOTPRINTLOGOTIPOPIE="No";
                                                }
                                                else{
                                                    receipt.MUSTPRINTLOGOTIPOPIE ="No";
                                                    receipt.MUSTNOTPRINTLOGOTIPOPIE="Yes";
                                                }

                                                CustomPrinterEngine engine = new CustomPrinterEngine(prt.getResolvedPort(),pBasics.BaudFromEnum(prt.getPortSpeed()),prt);
                                                engine.setDataToPrint(receipt);
                                                // The receipt is printed through the Z template
                                                // loaded above, with a new queue manager instance.
                                                // PrintZ_legacy passes null in this position.
                                                engine.Print(tManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                                            }

                                            // The port is closed and disposed right after Print
                                            // returns, whatever Print did, so the next print opens
                                            // a fresh port.
                                            if(prt!=null) {
                                                prt.ClosePort();
                                                prt.DisposePort();
                                            }
                                        }
                                    });
                                }
                            }
                        });



                    }catch(Exception e){

                    }
                }
            }
        },context);
    }

    /**
     * Builds the whole ZData on the calling thread with its own queries and then prints it. Six
     * lookup sources are opened on main up front, re-queried by code for each row, and closed at
     * the end. Each report section uses a short-lived data source that is destroyed once read.
     */
    public void PrintZ_legacy (final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {

        // The rounding factor is 10 raised to the currency decimals, so two decimals give 100.
        // cCore.round uses it for the item and family amounts.
        double factorRedondeo = cCore.pow(10.0D, (double)cCore.currencyDecimals);

        pDateRange dr = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // The lookup sources always use the main connection, even in training mode, so names
        // always come from the main master tables.
        gsGenericDataSource ts_Usuarios = new gsGenericDataSource(null);
        ts_Usuarios.setConnectionId("main");
        ts_Usuarios.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        ts_Usuarios.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Familias = new gsGenericDataSource(null);
        tm_Familias.setConnectionId("main");
        tm_Familias.setQuery("SELECT * FROM tm_Familias order by Codigo");
        tm_Familias.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Articulos = new gsGenericDataSource(null);
        tm_Articulos.setConnectionId("main");
        tm_Articulos.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        tm_Articulos.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Impuestos = new gsGenericDataSource(null);
        tm_Impuestos.setConnectionId("main");
        tm_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        tm_Impuestos.ActivateDataConnection(false);
        
        gsGenericDataSource tMediosPAGO = new gsGenericDataSource(null);
        tMediosPAGO.setConnectionId("main");
        tMediosPAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        tMediosPAGO.ActivateDataConnection(false);
        
        
        gsGenericDataSource empresa = new gsGenericDataSource(null);
        Cursor empresadef=null;
        empresa.setConnectionId("main");
        empresa.setQuery("SELECT * from t0_Empresa");
        empresa.ActivateDataConnection(false);
        // empresadef stays null when t0_Empresa has no rows. The whole header block below,
        // including Fecha, is then skipped.
        if (empresa.GetCursor().getCount()>0) {
        	empresa.GetCursor().moveToFirst();
        	empresadef =	empresa.GetCursor().getCursor();
        }
        
        
        
        com.zenvatix.siobase.components.printerlib.TemplateManager tManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
        tManager.PrintLanguage = cCore.LanguageIdPrinter;
        
        final gsDevicePRT prt = dDevices.LoadDevicePRT();
        if (prt==null) {
            tManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            tManager.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
        }
        
        tManager.DevicePRT = prt;
        
        final InputStream stream = cCore.context.getAssets().open(gsDevicePRT.constructPath(prt, "Z.xml", cTicket.getRegionPrefixForPrinting()));
        tManager.LoadTemplate(stream, "ES", "PruebaReceipt");
        
        final ZData receipt = new ZData();
        receipt.BetType="multiple";


    	
    	if (empresadef!=null){

            // The logo bytes travel with the receipt only when cTicket reports the printer as not
            // yet initialized. The next check runs afterwards and clears them whenever the
            // printer's command set says not to print a logo.
            if(!cTicket.getPRINTERINITIALIZED(prt)){
                receipt.Logotipo = empresadef.getBlob(empresadef.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = "Yes";
            }
            else{
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            if (prt!=null && !prt.Get_Command_PrintLogotipo()){
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

    		// When UsaCabeceraLibre is S, each entry that pBasics.StringToArrayList takes from
    		// CabeceraLibre becomes a header line. Otherwise the fiscal and address fields are
    		// copied one by one.
    		if (pBasics.isEquals(empresadef.getString(empresadef.getColumnIndex("UsaCabeceraLibre")), "S")){
    			receipt.ISCABECERALIBRE ="Yes"; 
    			receipt.ISNOTCABECERALIBRE="No";
    			
    			ArrayList<String> cabeceralibre = pBasics.StringToArrayList(empresadef.getString(empresadef.getColumnIndex("CabeceraLibre")));
    			
    			for(String cs:cabeceralibre){
    				receipt.AddCabecera(cs);	
    			}
    			
    			
    		}
    		else{
    			receipt.ISCABECERALIBRE ="No";
    			receipt.ISNOTCABECERALIBRE="Yes";
    			
    			receipt.NombreFiscal=empresadef.getString(empresadef.getColumnIndex("NombreFiscal"));
            	receipt.NombreEmpresa=empresadef.getString(empresadef.getColumnIndex("NombreComercial"));
            	receipt.Direccion=empresadef.getString(empresadef.getColumnIndex("Direccion"));
            	receipt.Poblacion=empresadef.getString(empresadef.getColumnIndex("Poblacion"));
            	receipt.CPostal=empresadef.getString(empresadef.getColumnIndex("CPostal"));
            	receipt.Provincia=empresadef.getString(empresadef.getColumnIndex("Provincia"));
            	receipt.Telefono=empresadef.getString(empresadef.getColumnIndex("Telefono"));
                receipt.Fax=empresadef.getString(empresadef.getColumnIndex("Fax"));
                receipt.NIF=empresadef.getString(empresadef.getColumnIndex("NIF"));

    		}
    		
    		
        	
        	
        	try {
                // Fecha shows the range as from - to. If formatting throws, for example on a null
                // bound, only today's date is shown.
                receipt.Fecha = pBasics.getStringFromDate(dr.FromDate) + " - " + pBasics.getStringFromDate(dr.ToDate);
	    	} catch (Exception e) {
                receipt.Fecha = pBasics.getStringFromDate(new Date());
	    	}  
        }
    	
    	// ISTIPENABLED is Yes only when the CLNT/TIPS_ACTIVATED setting equals S. Any other value,
    	// null included, gives No.
    	if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","TIPS_ACTIVATED"), "S")) {
        	receipt.ISTIPENABLED ="Yes"; 
    	} else {
        	receipt.ISTIPENABLED ="No";
    	}

        gsGenericDataSource totalEntry = new gsGenericDataSource(null);
        if (!cMain.TRAINING) { totalEntry.setConnectionId("main"); } else { totalEntry.setConnectionId("training"); }
        // Sums payments per payment method for accepted headers in the range. Headers are joined
        // on both ticket code and till, so equal codes on different tills do not mix. Payments in
        // states D, G and U are excluded, and the result is ordered by method code.
        totalEntry.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'" + " and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by COBT.MedioPago order by COBT.MedioPago asc");
        totalEntry.ActivateDataConnection(false);
        
        if(totalEntry.GetCursor().getCount()>0){
        	totalEntry.GetCursor().moveToFirst();
        	
        	while (!totalEntry.GetCursor().getCursor().isAfterLast()){
        		
                // sqlLiteral doubles any quote in the code before it goes into the lookup literal.
                // With no matching tm_MediosPago row, the raw code is printed as the method name.
                tMediosPAGO.setQuery("SELECT * from tm_MediosPago where Codigo='"+sqlLiteral(totalEntry.GetCursor().getString("MEDIO"))+"'");
                tMediosPAGO.RefreshCursor();
                
                // Payment methods of kind "P" are left out of the list
            	if (!pBasics.isEquals(cTicket.getTipoMedio(totalEntry.GetCursor().getString("MEDIO")),"P")) {
            		
            		ZEntData d = receipt.new ZEntData();
	                if (tMediosPAGO.GetCursor().getCount()>0){
	                	tMediosPAGO.GetCursor().moveToFirst();
	                	d.medio_pago = tMediosPAGO.GetCursor().getString("Nombre");
	                }
	                else {
	                	d.medio_pago = totalEntry.GetCursor().getString("MEDIO");
	                }
                d.importe = totalEntry.GetCursor().getFloat("IMP");
                // Passing a null user counts payments from all users for this method over the same
                // range and filters as the sums above.
                d.unidades = (float)getUnidadesPorFormaDePago(totalEntry.GetCursor().getString("MEDIO"),dr,null);
	                
	                receipt.AddMedios(d);
            	}
                
                totalEntry.GetCursor().moveToNext();
        	}
        }


        
    	totalEntry.CloseDataConnection();
    	totalEntry.Destroy();

        // When items are requested, one row per article is added, with summed units and amounts.
        // The main and training branches run the same SQL and differ only in the connection id.
        if (Print_Articulos){
            receipt.imprimir_lineas_articulos = "Yes";
            gsGenericDataSource arts_ = new gsGenericDataSource(null);

            if (!cMain.TRAINING){
                arts_.setConnectionId("main");
                arts_.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by LINT.Articulo order by LINT.Articulo asc");
                arts_.ActivateDataConnection(false);

                if(arts_.GetCursor().getCount()>0){
                    arts_.GetCursor().moveToFirst();

                    while (!arts_.GetCursor().getCursor().isAfterLast()){
                        tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(arts_.GetCursor().getString("ARTICULO"))+"'");
                        tm_Articulos.RefreshCursor();

			    	    ZArtData art = receipt.new ZArtData();
			    	    if (tm_Articulos.GetCursor().getCount()>0){
			    	    	tm_Articulos.GetCursor().moveToFirst();
			    	    	art.articulo = tm_Articulos.GetCursor().getString("Nombre");
			    	    } 
			    	    else {
			    	    	art.articulo = arts_.GetCursor().getString("ARTICULO");
			    	    }
			    	    art.unidades = arts_.GetCursor().getFloat("UNI");
			    	    // The amount is rounded with the currency factor, while units are kept as
			    	    // they were summed. Articles missing from tm_Articulos show their code
			    	    // instead of a name.
			    	    art.importe = cCore.round(arts_.GetCursor().getFloat("IMP"), factorRedondeo);
			    	    
			    	    receipt.AddArticulos(art);
			    	    
                        arts_.GetCursor().moveToNext();
                    }
                }
            }
            else{
                arts_.setConnectionId("training");
                arts_.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by LINT.Articulo order by LINT.Articulo asc");
                arts_.ActivateDataConnection(false);

                if(arts_.GetCursor().getCount()>0) {
                    arts_.GetCursor().moveToFirst();

                    while (!arts_.GetCursor().getCursor().isAfterLast()) {
                        tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlLiteral(arts_.GetCursor().getString("ARTICULO")) + "'");
                        tm_Articulos.RefreshCursor();

                        ZArtData art = receipt.new ZArtData();
                        if (tm_Articulos.GetCursor().getCount() > 0) {
                            tm_Articulos.GetCursor().moveToFirst();
                            art.articulo = tm_Articulos.GetCursor().getString("Nombre");
                        } else {
                            art.articulo = arts_.GetCursor().getString("ARTICULO");
                        }
                        art.unidades = arts_.GetCursor().getFloat("UNI");
                        art.importe = cCore.round(arts_.GetCursor().getFloat("IMP"), factorRedondeo);

                        receipt.AddArticulos(art);

                        arts_.GetCursor().moveToNext();
                    }
                }
            }

            arts_.CloseDataConnection();
            arts_.Destroy();
        }
        else{
        	receipt.imprimir_lineas_articulos = "No";
        }

        // Reset here because the totals query below adds to it.
        receipt.total=(float)0.0;


        gsGenericDataSource fams_ = new gsGenericDataSource(null);


        if (!cMain.TRAINING){

            fams_.setConnectionId("main");

            String Query = "";

            // The main connection groups by family directly in SQL. The inner joins drop lines
            // whose article has no tm_Articulos row or whose family has no tm_Familias row.
            Query = Query + "select FAM.Codigo \"FAMILIA\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            Query = Query + "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Familias FAM, tm_Articulos ART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            Query = Query + "ART.Codigo = LINT.Articulo and FAM.Codigo = ART.Familia and ";
            Query = Query + "CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
            Query = Query + "group by FAM.Codigo order by FAM.Codigo asc";

            fams_.setQuery(Query);
            fams_.ActivateDataConnection(false);

            if(fams_.GetCursor().getCount()>0){
                fams_.GetCursor().moveToFirst();

                while (!fams_.GetCursor().getCursor().isAfterLast()){
                    tm_Familias.setQuery("SELECT * from tm_Familias where Codigo='"+sqlLiteral(fams_.GetCursor().getString("FAMILIA"))+"'");
                    tm_Familias.RefreshCursor();

		    	    ZFamData f = receipt.new ZFamData();
		    	    if (tm_Familias.GetCursor().getCount()>0){
		    	    	tm_Familias.GetCursor().moveToFirst();
		    	    	f.familia = tm_Familias.GetCursor().getString("Nombre");
		    	    } 
		    	    else {
		    	    	f.familia = fams_.GetCursor().getString("FAMILIA");
		    	    }
		    	    f.unidades = fams_.GetCursor().getFloat("UNI");
		    	    f.importe = cCore.round(fams_.GetCursor().getFloat("IMP"), factorRedondeo);
		    	    
		    	    receipt.AddFamilias(f);

                    fams_.GetCursor().moveToNext();
                }
            }
        }
        else {

            // In training, lines are grouped by article and then folded into families in code.
            // Each article's units and amount are added to the values the ZFamData from
            // CreateFamilia already holds. Articles with no master row or no family row are
            // skipped.
            fams_.setConnectionId("training");

            String Query = "";

            Query = Query + "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            Query = Query + "from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            Query = Query + "CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
            Query = Query + "group by LINT.Articulo order by LINT.Articulo asc";

            fams_.setQuery(Query);
            fams_.ActivateDataConnection(false);

            if(fams_.GetCursor().getCount()>0){
                fams_.GetCursor().moveToFirst();

                while (!fams_.GetCursor().getCursor().isAfterLast()){

                    tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(fams_.GetCursor().getString("ARTICULO"))+"'");
                    tm_Articulos.RefreshCursor();

                    if (tm_Articulos.GetCursor().getCount()>0){
                        tm_Articulos.GetCursor().moveToFirst();
                        tm_Familias.setQuery("SELECT * from tm_Familias where Codigo='"+sqlLiteral(tm_Articulos.GetCursor().getString("Familia"))+"'");
                        tm_Familias.RefreshCursor();

                        if (tm_Familias.GetCursor().getCount()>0){

                            tm_Familias.GetCursor().moveToFirst();

                            ZFamData f = receipt.CreateFamilia(tm_Familias.GetCursor().getString("Codigo"));

                            f.familia = tm_Familias.GetCursor().getString("Nombre");

                            f.unidades = f.unidades + fams_.GetCursor().getFloat("UNI");
                            f.importe = cCore.round(f.importe + fams_.GetCursor().getFloat("IMP"), factorRedondeo);
                        }
                    }

                    fams_.GetCursor().moveToNext();
                }
            }
        }

        fams_.CloseDataConnection();
        fams_.Destroy();


        gsGenericDataSource vends_ = new gsGenericDataSource(null);

        if (!cMain.TRAINING){ vends_.setConnectionId("main");} else {vends_.setConnectionId("training");}

        String Query = "";
        // One row per user who took payment, summing header amounts. getInfoAdicionalUsuario then
        // adds that user's ticket count, per-method breakdown, tips and discard figures to the
        // same ZVenData.
        Query = Query + "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where ";
        Query = Query + "CABT.Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
        Query = Query + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";

        vends_.setQuery(Query);
        vends_.ActivateDataConnection(false);

        vends_.GetCursor().moveToFirst();

        if(vends_.GetCursor().getCount()>0) {

            vends_.GetCursor().moveToFirst();

            while (!vends_.GetCursor().getCursor().isAfterLast()) {
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlLiteral(vends_.GetCursor().getString("USUARIO")) + "'");
                ts_Usuarios.RefreshCursor();

                ZVenData v = receipt.new ZVenData();
                if (ts_Usuarios.GetCursor().getCount() > 0) {
                    ts_Usuarios.GetCursor().moveToFirst();
                    // When the user exists, both the code and the name come from ts_Usuarios.
                    // Otherwise both fields show the raw UsuarioCobro value.
                    v.codigovendedor = ts_Usuarios.GetCursor().getString("Codigo");
                    v.vendedor = ts_Usuarios.GetCursor().getString("Nombre");
                } else {
                    v.codigovendedor = vends_.GetCursor().getString("USUARIO");
                    v.vendedor = vends_.GetCursor().getString("USUARIO");
                }
                v.importe = vends_.GetCursor().getFloat("IMP");
                getInfoAdicionalUsuario(v,vends_.GetCursor().getString("USUARIO"),dr);
                receipt.AddVendedores(v);

                vends_.GetCursor().moveToNext();
            }
        }

        vends_.CloseDataConnection();
        vends_.Destroy();

        gsGenericDataSource imps_ = new gsGenericDataSource(null);

        if (!cMain.TRAINING){ imps_.setConnectionId("main");} else {imps_.setConnectionId("training");}
        
        String QueryI = "";
        // CUOTA is the tax fee plus the surcharge. A base of 100.00 with a fee of 21.00 and a
        // surcharge of 5.20 gives CUOTA 26.20. TOTAL adds the base on top.
        QueryI = QueryI + "select IMPT.Impuesto \"IMPUESTO\", sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\", ";
        QueryI = QueryI + "sum(IMPT.BaseCalculo)+sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"TOTAL\" ";
        QueryI = QueryI + "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and ";
        QueryI = QueryI + "CABT.Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
        QueryI = QueryI + "group by IMPT.Impuesto order by IMPT.Impuesto asc";
        
        imps_.setQuery(QueryI);
        imps_.ActivateDataConnection(false);
        
        if(imps_.GetCursor().getCount()>0){
            imps_.GetCursor().moveToFirst();

            while (!imps_.GetCursor().getCursor().isAfterLast()){
                tm_Impuestos.setQuery("SELECT * from tm_Impuestos where Codigo='"+sqlLiteral(imps_.GetCursor().getString("IMPUESTO"))+"'");
                tm_Impuestos.RefreshCursor();

        	    ZImpData i = receipt.new ZImpData();
        	    if (tm_Impuestos.GetCursor().getCount()>0){
        	    	tm_Impuestos.GetCursor().moveToFirst();
        	    	// A known tax shows its rate formatted by cMain.percentFormat with a % sign
        	    	// appended. An unknown code fills both the rate and the name with the raw
        	    	// code.
        	    	i.porcentaje = cMain.percentFormat.format(tm_Impuestos.GetCursor().getFloat("PorImpuesto"))+"%";
        	    	i.nombre_impuesto = tm_Impuestos.GetCursor().getString("Nombre");
        	    } 
        	    else {
        	    	i.porcentaje = imps_.GetCursor().getString("IMPUESTO");
        	    	i.nombre_impuesto = imps_.GetCursor().getString("IMPUESTO");
        	    }
        	    i.base_imponible = imps_.GetCursor().getFloat("BASE");
        	    i.cuota_impuesto = imps_.GetCursor().getFloat("CUOTA");
        	    
        	    receipt.AddImps(i);
        	    

                imps_.GetCursor().moveToNext();
            }
        }
        imps_.CloseDataConnection();
        imps_.Destroy();
        
        gsGenericDataSource totales_ = new gsGenericDataSource(null);
        
        if (!cMain.TRAINING){ totales_.setConnectionId("main");} else {totales_.setConnectionId("training");}

        String QueryT = "";
        // An aggregate without GROUP BY returns exactly one row, so the loop adds the sum of
        // accepted headers in the range to total once.
        QueryT = QueryT + "select sum(Importe) \"TOTALIMPORTE\" from td_CabecerasTicket where ";
        QueryT = QueryT + "Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "'";

        totales_.setQuery(QueryT);
        totales_.ActivateDataConnection(false);
        
        if(totales_.GetCursor().getCount()>0){
        	totales_.GetCursor().moveToFirst();
        	
        	while (!totales_.GetCursor().getCursor().isAfterLast()){
        		
        		receipt.total=receipt.total+totales_.GetCursor().getFloat("TOTALIMPORTE");

                totales_.GetCursor().moveToNext();
        	}

        }
        
        totales_.CloseDataConnection();
        totales_.Destroy();

        if (Print_Tramos){

            receipt.imprimir_tramos = "Yes";
            // Always 24 hourly slots, 0 through 23, each from its own query in GenerateTramData,
            // added in hour order. Hours with no sales still appear, with zero units and amount.
            for(int i = 0; i < 24; i++){
                receipt.AddTramos(GenerateTramData(i, receipt, dr));
            }
        }
        else{
            receipt.imprimir_tramos = "No";
        }

        //---------------------------------------------------------------------------
    	//-----------------------------TICKETSDESCARTADOS----------------------------
    	//---------------------------------------------------------------------------
    	
        receipt.imprimir_ticketsdescartados="Yes";
    	// Lists discarded headers, state D, in the range that have a UsuarioCobro, newest first.
    	// The section flag is set to Yes even when the list turns out empty.
    	gsGenericDataSource ticketsdescartados = new gsGenericDataSource(null);
    	
        	if(!cCore._TrainingUsuario){
            	ticketsdescartados.setConnectionId("main");
            }
            else{
            	ticketsdescartados.setConnectionId("training");
            }
        
        String queryTD = "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc";
        ticketsdescartados.setQuery(queryTD);
        ticketsdescartados.ActivateDataConnection(false);

        if(ticketsdescartados.GetCursor().getCount()>0){
            ticketsdescartados.GetCursor().moveToFirst();

            while (!ticketsdescartados.GetCursor().getCursor().isAfterLast()){
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='"+sqlLiteral(ticketsdescartados.GetCursor().getString("UsuarioCobro"))+"'");
                ts_Usuarios.RefreshCursor();

        	    ZTicketDescartadoData f = receipt.new ZTicketDescartadoData();
        	    if (ts_Usuarios.GetCursor().getCount()>0){
        	    	ts_Usuarios.GetCursor().moveToFirst();
        	    	f.usuario = ts_Usuarios.GetCursor().getString("Nombre");
        	    } 
        	    else {
        	    	f.usuario = "";
        	    }
          	    f.caja = ticketsdescartados.GetCursor().getString("Caja");
                // The ticket code is read as a float and formatted with cCore.dFormat. fechafield
                // keeps the raw stored value next to the formatted date.
                f.ticket = cCore.dFormat.format(ticketsdescartados.GetCursor().getFloat("Codigo"));
                f.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticketsdescartados.GetCursor().getString("FechaCobro")));
                f.fechafield = ticketsdescartados.GetCursor().getString("FechaCobro");
                f.total = ticketsdescartados.GetCursor().getFloat("Importe");

        	    receipt.AddTicketDescartado(f);

                ticketsdescartados.GetCursor().moveToNext();
            }
        }
        
        ticketsdescartados.CloseDataConnection();
        ticketsdescartados.Destroy();

        //---------------------------------------------------------------------------
        //-----------------------------LINEASDESCARTADOS-----------------------------
        //---------------------------------------------------------------------------

        receipt.imprimir_lineasdescartadas="Yes";
        gsGenericDataSource lineasdescartadas = new gsGenericDataSource(null);

        if(!cCore._TrainingUsuario){
            lineasdescartadas.setConnectionId("main");
        }
        else{
            lineasdescartadas.setConnectionId("training");
        }

        // Discarded lines are matched on their own FechaDescarte range, not on the payment date,
        // and only on headers that are not themselves discarded. A line removed from a ticket that
        // was later discarded entirely is therefore not listed.
        String queryLD = "SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc";
        lineasdescartadas.setQuery(queryLD);
        lineasdescartadas.ActivateDataConnection(false);

        if(lineasdescartadas.GetCursor().getCount()>0){
            lineasdescartadas.GetCursor().moveToFirst();

            while (!lineasdescartadas.GetCursor().getCursor().isAfterLast()){
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='"+sqlLiteral(lineasdescartadas.GetCursor().getString("UsuarioDescarte"))+"'");
                ts_Usuarios.RefreshCursor();

                ZLineaDescartadaData f = receipt.new ZLineaDescartadaData();
                if (ts_Usuarios.GetCursor().getCount()>0){
                    ts_Usuarios.GetCursor().moveToFirst();
                    f.usuario = ts_Usuarios.GetCursor().getString("Nombre");
                }
                else {
                    f.usuario = "";
                }
                f.caja = lineasdescartadas.GetCursor().getString("CodigoCaja");
                f.ticket = cCore.dFormat.format(lineasdescartadas.GetCursor().getFloat("CodigoTicket"));
                f.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(lineasdescartadas.GetCursor().getString("FechaDescarte")));
                f.fechafield = lineasdescartadas.GetCursor().getString("FechaDescarte");
                f.unidades = lineasdescartadas.GetCursor().getFloat("Unidades");
                f.total = lineasdescartadas.GetCursor().getFloat("ImporteTotal");

                tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(lineasdescartadas.GetCursor().getString("Articulo"))+"'");
                tm_Articulos.RefreshCursor();

                if (tm_Articulos.GetCursor().getCount()>0) {
                    tm_Articulos.GetCursor().moveToFirst();
                    f.articulo = tm_Articulos.GetCursor().getString("Nombre");
                }
                else {
                    // A line whose article has no master row keeps an empty name. Its units and
                    // total are still reported.
                    f.articulo = "";
                }

                receipt.AddLineaDescartada(f);

                lineasdescartadas.GetCursor().moveToNext();
            }
        }

        lineasdescartadas.CloseDataConnection();
        lineasdescartadas.Destroy();


        // Both helpers add to the receipt built so far: income and expense rows and their totals,
        // then issued and received voucher sums.
        getIngresosPagos(receipt, dr);

        getVales(receipt, dr);

        // The logo pairs are set from the printer only here, at the end, so nothing earlier in the
        // build depends on them. With no printer, the assembled receipt is discarded unprinted.
        if(prt!=null) {
            if (prt.getPrintCabecera()){
                receipt.MUSTPRINTLOGOTIPOCABECERA ="Yes";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA="No";
            }
            else{
                receipt.MUSTPRINTLOGOTIPOCABECERA ="No";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
            }

            if (prt.getPrintPie()){
                receipt.MUSTPRINTLOGOTIPOPIE ="Yes";
                receipt.MUSTNOTPRINTLOGOTIPOPIE="No";
            }
            else{
                receipt.MUSTPRINTLOGOTIPOPIE ="No";
                receipt.MUSTNOTPRINTLOGOTIPOPIE="Yes";
            }

            CustomPrinterEngine engine = new CustomPrinterEngine(prt.getResolvedPort(),pBasics.BaudFromEnum(prt.getPortSpeed()),prt);
            engine.setDataToPrint(receipt);
            engine.Print(tManager, "ES", "PruebaReceipt", null);
        }


        if(prt!=null) {
            prt.ClosePort();
            prt.DisposePort();
        }
        
    	// The six shared lookup sources stay open for the whole build and are closed only here,
    	// after printing.
    	empresa.CloseDataConnection();
    	empresa.Destroy();

        tm_Impuestos.CloseDataConnection();
        tm_Impuestos.Destroy();
    	
    	tm_Articulos.CloseDataConnection();
    	tm_Articulos.Destroy();
    	
    	tm_Familias.CloseDataConnection();
    	tm_Familias.Destroy();
    	
    	ts_Usuarios.CloseDataConnection();
    	ts_Usuarios.Destroy();

        tMediosPAGO.CloseDataConnection();
        tMediosPAGO.Destroy();

    }

    /**
     * Static preview path. It loads the viewlib template sized for the screen, asks
     * cZReport.GenerateZ for the data, renders it with CustomViewEngine and hands the items to
     * callback on the main thread. Failures inside rendering deliver null. Failures before
     * GenerateZ, such as a missing asset, are thrown to the caller.
     */
    public static void PreviewZ(boolean incArticulos,boolean incTramos, pDateRange dr, final PreviewCallback callback) throws Exception{
        final TemplateManager tManager = new TemplateManager();
        tManager.PrintLanguage=cCore.LanguageIdPrinter;

        // Text sizes used by the view renderer. GeneratePdfFile relies on sizeNormal being 15 to
        // choose its larger font.
        tManager.sizeCompress = 11f;
        tManager.sizeNormal = 15f;

        final gsDevicePRT prt = dDevices.LoadDevicePRT();
        if(prt==null){
            tManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        }
        else {
            tManager.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
        }
        tManager.DevicePRT=prt;

        final InputStream stream=cCore.context.getAssets().open(gsDevicePRT.constructPath(prt, "Z.xml", cTicket.getRegionPrefixForPrinting()));
        // This overload also receives the template path, which the printer variant in PrintZ does
        // not pass.
        tManager.LoadTemplate(stream, "ES", "PruebaReceipt", gsDevicePRT.constructPath(prt, "Z.xml", cTicket.getRegionPrefixForPrinting()));

        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, incArticulos, incTramos, dr, 0.0, false, new cZReport.ZGeneratedCallback() {
            @Override
            public void onGenerated(final ZData receipt) {

                try {
                // Previews never show the header or footer logos, whatever the printer settings.
                receipt.MUSTPRINTLOGOTIPOCABECERA ="No";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
                receipt.MUSTPRINTLOGOTIPOPIE ="No";
                receipt.MUSTNOTPRINTLOGOTIPOPIE="Yes";

                final CustomViewEngine engine = new CustomViewEngine();
                engine.setDataToPrint(receipt);
                    final ArrayList<TemplateManager.TemplateCreatedItem> tCIL = engine.Print(tManager, "ES", "PruebaReceipt");

                    // Already on the main thread the callback runs at once. Otherwise it is posted
                    // to the main looper, so callers can always touch views inside onFinish.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback!=null) {
                            callback.onFinish(tCIL);
                        }
                    } else {

                        try {
                            Looper.prepare();
                        } catch (Exception e) {

                        }

                        // GET A HANDLER THAT RUNS ON UI THREAD
                        Handler handler = new Handler(Looper.getMainLooper());
                        // RUN CODE ON UI THREAD
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(tCIL);
                                }
                            }
                        });
                    }



                }catch (Exception e) {
                    // The failure path uses the same thread rule, delivering null. doStuff treats
                    // null as nothing to write.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback!=null) {
                            callback.onFinish(null);
                        }
                    } else {

                        try {
                            Looper.prepare();
                        } catch (Exception e1) {

                        }

                        // GET A HANDLER THAT RUNS ON UI THREAD
                        Handler handler = new Handler(Looper.getMainLooper());
                        // RUN CODE ON UI THREAD
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(null);
                                }
                            }
                        });
                    }


                }

            }
        });

    }

    /**
     * Synchronous counterpart of PreviewZ that builds the ZData with the same queries as
     * PrintZ_legacy and returns the rendered items directly. It differs in that Fecha shows only
     * the start date, the logos are always off, and nothing is sent to a printer.
     */
    public static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZ_legacy (final boolean Print_Articulos, final boolean Print_Tramos, pDateRange dr ) throws Exception {
        
        
        gsGenericDataSource ts_Usuarios = new gsGenericDataSource(null);
        ts_Usuarios.setConnectionId("main");
        ts_Usuarios.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        ts_Usuarios.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Familias = new gsGenericDataSource(null);
        tm_Familias.setConnectionId("main");
        tm_Familias.setQuery("SELECT * FROM tm_Familias order by Codigo");
        tm_Familias.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Articulos = new gsGenericDataSource(null);
        tm_Articulos.setConnectionId("main");
        tm_Articulos.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        tm_Articulos.ActivateDataConnection(false);
        
        gsGenericDataSource tm_Impuestos = new gsGenericDataSource(null);
        tm_Impuestos.setConnectionId("main");
        tm_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        tm_Impuestos.ActivateDataConnection(false);
        
        gsGenericDataSource tMediosPAGO = new gsGenericDataSource(null);
        tMediosPAGO.setConnectionId("main");
        tMediosPAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        tMediosPAGO.ActivateDataConnection(false);
        
        
        gsGenericDataSource empresa = new gsGenericDataSource(null);
        Cursor empresadef=null;
        empresa.setConnectionId("main");
        empresa.setQuery("SELECT * from t0_Empresa");
        empresa.ActivateDataConnection(false);
        if (empresa.GetCursor().getCount()>0) {
        	empresa.GetCursor().moveToFirst();
        	empresadef =	empresa.GetCursor().getCursor();
        }
        
        
        
        final TemplateManager tManager = new TemplateManager();
        tManager.PrintLanguage = cCore.LanguageIdPrinter;

        // Same view text sizes as PreviewZ, so items from both previews suit the font choice in
        // GeneratePdfFile.
        tManager.sizeCompress = 11f;
        tManager.sizeNormal = 15f;

        final gsDevicePRT prt = dDevices.LoadDevicePRT();
        if (prt==null) {
            tManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            tManager.Init(cCore.context.getAssets().open(prt.Get_Command_Characters()));
        }
        
        tManager.DevicePRT = prt;
        
        final InputStream stream = cCore.context.getAssets().open(gsDevicePRT.constructPath(prt, "Z.xml",cTicket.getRegionPrefixForPrinting()));
        tManager.LoadTemplate(stream, "ES", "PruebaReceipt", gsDevicePRT.constructPath(prt, "Z.xml",cTicket.getRegionPrefixForPrinting()));
        
        final ZData receipt = new ZData();
        receipt.BetType="multiple";


    	
    	if (empresadef!=null){

            if(!cTicket.getPRINTERINITIALIZED(prt)){
                receipt.Logotipo = empresadef.getBlob(empresadef.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = "Yes";
            }
            else{
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            if (prt!=null && !prt.Get_Command_PrintLogotipo()){
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

    		if (pBasics.isEquals(empresadef.getString(empresadef.getColumnIndex("UsaCabeceraLibre")), "S")){
    			receipt.ISCABECERALIBRE ="Yes"; 
    			receipt.ISNOTCABECERALIBRE="No";
    			
    			ArrayList<String> cabeceralibre = pBasics.StringToArrayList(empresadef.getString(empresadef.getColumnIndex("CabeceraLibre")));
    			
    			for(String cs:cabeceralibre){
    				receipt.AddCabecera(cs);	
    			}
    			
    			
    		}
    		else{
    			receipt.ISCABECERALIBRE ="No";
    			receipt.ISNOTCABECERALIBRE="Yes";
    			
    			receipt.NombreFiscal=empresadef.getString(empresadef.getColumnIndex("NombreFiscal"));
            	receipt.NombreEmpresa=empresadef.getString(empresadef.getColumnIndex("NombreComercial"));
            	receipt.Direccion=empresadef.getString(empresadef.getColumnIndex("Direccion"));
            	receipt.Poblacion=empresadef.getString(empresadef.getColumnIndex("Poblacion"));
            	receipt.CPostal=empresadef.getString(empresadef.getColumnIndex("CPostal"));
            	receipt.Provincia=empresadef.getString(empresadef.getColumnIndex("Provincia"));
            	receipt.Telefono=empresadef.getString(empresadef.getColumnIndex("Telefono"));
                receipt.Fax=empresadef.getString(empresadef.getColumnIndex("Fax"));
                receipt.NIF=empresadef.getString(empresadef.getColumnIndex("NIF"));

    		}
    		
    		
        	
        	
        	try {
	    		// Only the start of the range is shown here, while PrintZ_legacy prints from - to.
	    		// A range spanning a week is labelled with its first day alone.
	    		receipt.Fecha = pBasics.getStringFromDate(dr.FromDate);
	    	} catch (Exception e) {
	    		receipt.Fecha = pBasics.getStringFromDate(new Date());
	    	}  
        }
    	
    	if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","TIPS_ACTIVATED"), "S")) {
        	receipt.ISTIPENABLED ="Yes"; 
    	} else {
        	receipt.ISTIPENABLED ="No";
    	}

        gsGenericDataSource totalEntry = new gsGenericDataSource(null);
        if (!cMain.TRAINING) { totalEntry.setConnectionId("main"); } else { totalEntry.setConnectionId("training"); }
        totalEntry.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'" + " and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by COBT.MedioPago order by COBT.MedioPago asc");
        totalEntry.ActivateDataConnection(false);
        
        if(totalEntry.GetCursor().getCount()>0){
        	totalEntry.GetCursor().moveToFirst();
        	
        	while (!totalEntry.GetCursor().getCursor().isAfterLast()){
        		
                tMediosPAGO.setQuery("SELECT * from tm_MediosPago where Codigo='"+sqlLiteral(totalEntry.GetCursor().getString("MEDIO"))+"'");
                tMediosPAGO.RefreshCursor();
                
                // Payment methods of kind "P" are left out of the list
            	if (!pBasics.isEquals(cTicket.getTipoMedio(totalEntry.GetCursor().getString("MEDIO")),"P")) {
            		
            		ZEntData d = receipt.new ZEntData();
	                if (tMediosPAGO.GetCursor().getCount()>0){
	                	tMediosPAGO.GetCursor().moveToFirst();
	                	d.medio_pago = tMediosPAGO.GetCursor().getString("Nombre");
	                }
	                else {
	                	d.medio_pago = totalEntry.GetCursor().getString("MEDIO");
	                }
                d.importe = totalEntry.GetCursor().getFloat("IMP");
                d.unidades = (float)getUnidadesPorFormaDePago(totalEntry.GetCursor().getString("MEDIO"),dr,null);
	                
	                receipt.AddMedios(d);
            	}
                
                totalEntry.GetCursor().moveToNext();
        	}
        }


        
    	totalEntry.CloseDataConnection();
    	totalEntry.Destroy();

        // The float literal widens to double, so two currency decimals still give a factor of 100.
        // It is computed after the payment section, which does not round.
        double factorRedondeo = cCore.pow(10.0f, (double)cCore.currencyDecimals);

        if (Print_Articulos){
            receipt.imprimir_lineas_articulos = "Yes";
            gsGenericDataSource arts_ = new gsGenericDataSource(null);

            if (!cMain.TRAINING){
                arts_.setConnectionId("main");
                arts_.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by LINT.Articulo order by LINT.Articulo asc");
                arts_.ActivateDataConnection(false);

                if(arts_.GetCursor().getCount()>0){
                    arts_.GetCursor().moveToFirst();

                    while (!arts_.GetCursor().getCursor().isAfterLast()){
                        tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(arts_.GetCursor().getString("ARTICULO"))+"'");
                        tm_Articulos.RefreshCursor();

			    	    ZArtData art = receipt.new ZArtData();
			    	    if (tm_Articulos.GetCursor().getCount()>0){
			    	    	tm_Articulos.GetCursor().moveToFirst();
			    	    	art.articulo = tm_Articulos.GetCursor().getString("Nombre");
			    	    }
			    	    else {
			    	    	art.articulo = arts_.GetCursor().getString("ARTICULO");
			    	    }
			    	    art.unidades = arts_.GetCursor().getFloat("UNI");
			    	    art.importe = cCore.round(arts_.GetCursor().getFloat("IMP"), factorRedondeo);

			    	    receipt.AddArticulos(art);

                        arts_.GetCursor().moveToNext();
                    }
                }
            }
            else{
                arts_.setConnectionId("training");
                arts_.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' " + "group by LINT.Articulo order by LINT.Articulo asc");
                arts_.ActivateDataConnection(false);

                if(arts_.GetCursor().getCount()>0) {
                    arts_.GetCursor().moveToFirst();

                    while (!arts_.GetCursor().getCursor().isAfterLast()) {
                        tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlLiteral(arts_.GetCursor().getString("ARTICULO")) + "'");
                        tm_Articulos.RefreshCursor();

                        ZArtData art = receipt.new ZArtData();
                        if (tm_Articulos.GetCursor().getCount() > 0) {
                            tm_Articulos.GetCursor().moveToFirst();
                            art.articulo = tm_Articulos.GetCursor().getString("Nombre");
                        } else {
                            art.articulo = arts_.GetCursor().getString("ARTICULO");
                        }
                        art.unidades = arts_.GetCursor().getFloat("UNI");
                        art.importe = cCore.round(arts_.GetCursor().getFloat("IMP"), factorRedondeo);

                        receipt.AddArticulos(art);

                        arts_.GetCursor().moveToNext();
                    }
                }
            }

            arts_.CloseDataConnection();
            arts_.Destroy();
        }
        else{
        	receipt.imprimir_lineas_articulos = "No";
        }

        receipt.total=(float)0.0;


        gsGenericDataSource fams_ = new gsGenericDataSource(null);


        if (!cMain.TRAINING){

            fams_.setConnectionId("main");

            String Query = "";

            Query = Query + "select FAM.Codigo \"FAMILIA\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            Query = Query + "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Familias FAM, tm_Articulos ART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            Query = Query + "ART.Codigo = LINT.Articulo and FAM.Codigo = ART.Familia and ";
            Query = Query + "CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
            Query = Query + "group by FAM.Codigo order by FAM.Codigo asc";

            fams_.setQuery(Query);
            fams_.ActivateDataConnection(false);

            if(fams_.GetCursor().getCount()>0){
                fams_.GetCursor().moveToFirst();

                while (!fams_.GetCursor().getCursor().isAfterLast()){
                    tm_Familias.setQuery("SELECT * from tm_Familias where Codigo='"+sqlLiteral(fams_.GetCursor().getString("FAMILIA"))+"'");
                    tm_Familias.RefreshCursor();

		    	    ZFamData f = receipt.new ZFamData();
		    	    if (tm_Familias.GetCursor().getCount()>0){
		    	    	tm_Familias.GetCursor().moveToFirst();
		    	    	f.familia = tm_Familias.GetCursor().getString("Nombre");
		    	    }
		    	    else {
		    	    	f.familia = fams_.GetCursor().getString("FAMILIA");
		    	    }
		    	    f.unidades = fams_.GetCursor().getFloat("UNI");
		    	    f.importe = cCore.round(fams_.GetCursor().getFloat("IMP"), factorRedondeo);

		    	    receipt.AddFamilias(f);

                    fams_.GetCursor().moveToNext();
                }
            }
        }
        else {

            fams_.setConnectionId("training");

            String Query = "";

            Query = Query + "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            Query = Query + "from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            Query = Query + "CABT.Estado = 'A'" + " and " + "LINT.Estado <> 'D'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
            Query = Query + "group by LINT.Articulo order by LINT.Articulo asc";

            fams_.setQuery(Query);
            fams_.ActivateDataConnection(false);

            if(fams_.GetCursor().getCount()>0){
                fams_.GetCursor().moveToFirst();

                while (!fams_.GetCursor().getCursor().isAfterLast()){

                    tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(fams_.GetCursor().getString("ARTICULO"))+"'");
                    tm_Articulos.RefreshCursor();

                    if (tm_Articulos.GetCursor().getCount()>0){
                        tm_Articulos.GetCursor().moveToFirst();
                        tm_Familias.setQuery("SELECT * from tm_Familias where Codigo='"+sqlLiteral(tm_Articulos.GetCursor().getString("Familia"))+"'");
                        tm_Familias.RefreshCursor();

                        if (tm_Familias.GetCursor().getCount()>0){

                            tm_Familias.GetCursor().moveToFirst();

                            ZFamData f = receipt.CreateFamilia(tm_Familias.GetCursor().getString("Codigo"));

                            f.familia = tm_Familias.GetCursor().getString("Nombre");

                            f.unidades = f.unidades + fams_.GetCursor().getFloat("UNI");
                            f.importe = cCore.round(f.importe + fams_.GetCursor().getFloat("IMP"), factorRedondeo);
                        }
                    }

                    fams_.GetCursor().moveToNext();
                }
            }
        }
        
        fams_.CloseDataConnection();
        fams_.Destroy();
        
        
        gsGenericDataSource vends_ = new gsGenericDataSource(null);
        
        if (!cMain.TRAINING){ vends_.setConnectionId("main");} else {vends_.setConnectionId("training");}

        String Query = "";
        Query = Query + "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where ";
        Query = Query + "CABT.Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
        Query = Query + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";

        vends_.setQuery(Query);
        vends_.ActivateDataConnection(false);

        vends_.GetCursor().moveToFirst();

        if(vends_.GetCursor().getCount()>0) {

            vends_.GetCursor().moveToFirst();

            while (!vends_.GetCursor().getCursor().isAfterLast()) {
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlLiteral(vends_.GetCursor().getString("USUARIO")) + "'");
                ts_Usuarios.RefreshCursor();

                ZVenData v = receipt.new ZVenData();
                if (ts_Usuarios.GetCursor().getCount() > 0) {
                    ts_Usuarios.GetCursor().moveToFirst();
                    v.codigovendedor = ts_Usuarios.GetCursor().getString("Codigo");
                    v.vendedor = ts_Usuarios.GetCursor().getString("Nombre");
                } else {
                    v.codigovendedor = vends_.GetCursor().getString("USUARIO");
                    v.vendedor = vends_.GetCursor().getString("USUARIO");
                }
                v.importe = vends_.GetCursor().getFloat("IMP");
                getInfoAdicionalUsuario(v,vends_.GetCursor().getString("USUARIO"),dr);
                receipt.AddVendedores(v);

                vends_.GetCursor().moveToNext();
            }
        }

        vends_.CloseDataConnection();
        vends_.Destroy();
        
        gsGenericDataSource imps_ = new gsGenericDataSource(null);


        if (!cMain.TRAINING){ imps_.setConnectionId("main");} else {imps_.setConnectionId("training");}
        
        String QueryI = "";
        QueryI = QueryI + "select IMPT.Impuesto \"IMPUESTO\", sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\", ";
        QueryI = QueryI + "sum(IMPT.BaseCalculo)+sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"TOTAL\" ";
        QueryI = QueryI + "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and ";
        QueryI = QueryI + "CABT.Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' ";
        QueryI = QueryI + "group by IMPT.Impuesto order by IMPT.Impuesto asc";
        
        imps_.setQuery(QueryI);
        imps_.ActivateDataConnection(false);
        
        if(imps_.GetCursor().getCount()>0){
            imps_.GetCursor().moveToFirst();

            while (!imps_.GetCursor().getCursor().isAfterLast()){
                tm_Impuestos.setQuery("SELECT * from tm_Impuestos where Codigo='"+sqlLiteral(imps_.GetCursor().getString("IMPUESTO"))+"'");
                tm_Impuestos.RefreshCursor();

        	    ZImpData i = receipt.new ZImpData();
        	    if (tm_Impuestos.GetCursor().getCount()>0){
        	    	tm_Impuestos.GetCursor().moveToFirst();
        	    	i.porcentaje = cMain.percentFormat.format(tm_Impuestos.GetCursor().getFloat("PorImpuesto"))+"%";
        	    	i.nombre_impuesto = tm_Impuestos.GetCursor().getString("Nombre");
        	    }
        	    else {
        	    	i.porcentaje = imps_.GetCursor().getString("IMPUESTO");
        	    	i.nombre_impuesto = imps_.GetCursor().getString("IMPUESTO");
        	    }
        	    i.base_imponible = imps_.GetCursor().getFloat("BASE");
        	    i.cuota_impuesto = imps_.GetCursor().getFloat("CUOTA");
        	    
        	    receipt.AddImps(i);
        	    

                imps_.GetCursor().moveToNext();
            }
        }
        imps_.CloseDataConnection();
        imps_.Destroy();
        
        gsGenericDataSource totales_ = new gsGenericDataSource(null);
        
        if (!cMain.TRAINING){ totales_.setConnectionId("main");} else {totales_.setConnectionId("training");}

        String QueryT = "";
        QueryT = QueryT + "select sum(Importe) \"TOTALIMPORTE\" from td_CabecerasTicket where ";
        QueryT = QueryT + "Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "'";

        totales_.setQuery(QueryT);
        totales_.ActivateDataConnection(false);
        
        if(totales_.GetCursor().getCount()>0){
        	totales_.GetCursor().moveToFirst();
        	
        	while (!totales_.GetCursor().getCursor().isAfterLast()){
        		
        		receipt.total=receipt.total+totales_.GetCursor().getFloat("TOTALIMPORTE");

                totales_.GetCursor().moveToNext();
        	}
        }
        
        totales_.CloseDataConnection();
        totales_.Destroy();

        if (Print_Tramos){
            receipt.imprimir_tramos = "Yes";
            for(int i = 0; i < 24; i++){
                receipt.AddTramos(GenerateTramData(i, receipt, dr));
            }
        }
        else{
            receipt.imprimir_tramos = "No";
        }

        //---------------------------------------------------------------------------
    	//-----------------------------TICKETSDESCARTADOS----------------------------
    	//---------------------------------------------------------------------------
    	
        receipt.imprimir_ticketsdescartados="Yes";
    	gsGenericDataSource ticketsdescartados = new gsGenericDataSource(null);
    	
        	if(!cCore._TrainingUsuario){
            	ticketsdescartados.setConnectionId("main");
            }
            else{
            	ticketsdescartados.setConnectionId("training");
            }
        
        String queryTD = "SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc";
        ticketsdescartados.setQuery(queryTD);
        ticketsdescartados.ActivateDataConnection(false);

        if(ticketsdescartados.GetCursor().getCount()>0){
            ticketsdescartados.GetCursor().moveToFirst();

            while (!ticketsdescartados.GetCursor().getCursor().isAfterLast()){
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='"+sqlLiteral(ticketsdescartados.GetCursor().getString("UsuarioCobro"))+"'");
                ts_Usuarios.RefreshCursor();

        	    ZTicketDescartadoData f = receipt.new ZTicketDescartadoData();
        	    if (ts_Usuarios.GetCursor().getCount()>0){
        	    	ts_Usuarios.GetCursor().moveToFirst();
        	    	f.usuario = ts_Usuarios.GetCursor().getString("Nombre");
        	    }
        	    else {
        	    	f.usuario = "";
        	    }
          	    f.caja = ticketsdescartados.GetCursor().getString("Caja");
                f.ticket = cCore.dFormat.format(ticketsdescartados.GetCursor().getFloat("Codigo"));
                f.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticketsdescartados.GetCursor().getString("FechaCobro")));
                f.fechafield = ticketsdescartados.GetCursor().getString("FechaCobro");
                f.total = ticketsdescartados.GetCursor().getFloat("Importe");

        	    receipt.AddTicketDescartado(f);

                ticketsdescartados.GetCursor().moveToNext();
            }
        }
        
        ticketsdescartados.CloseDataConnection();
        ticketsdescartados.Destroy();

        //---------------------------------------------------------------------------
        //-----------------------------LINEASDESCARTADOS-----------------------------
        //---------------------------------------------------------------------------

        receipt.imprimir_lineasdescartadas="Yes";
        gsGenericDataSource lineasdescartadas = new gsGenericDataSource(null);

        if(!cCore._TrainingUsuario){
            lineasdescartadas.setConnectionId("main");
        }
        else{
            lineasdescartadas.setConnectionId("training");
        }

        String queryLD = "SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc";
        lineasdescartadas.setQuery(queryLD);
        lineasdescartadas.ActivateDataConnection(false);

        if(lineasdescartadas.GetCursor().getCount()>0){
            lineasdescartadas.GetCursor().moveToFirst();

            while (!lineasdescartadas.GetCursor().getCursor().isAfterLast()){
                ts_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='"+sqlLiteral(lineasdescartadas.GetCursor().getString("UsuarioDescarte"))+"'");
                ts_Usuarios.RefreshCursor();

                ZLineaDescartadaData f = receipt.new ZLineaDescartadaData();
                if (ts_Usuarios.GetCursor().getCount()>0){
                    ts_Usuarios.GetCursor().moveToFirst();
                    f.usuario = ts_Usuarios.GetCursor().getString("Nombre");
                }
                else {
                    f.usuario = "";
                }
                f.caja = lineasdescartadas.GetCursor().getString("CodigoCaja");
                f.ticket = cCore.dFormat.format(lineasdescartadas.GetCursor().getFloat("CodigoTicket"));
                f.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(lineasdescartadas.GetCursor().getString("FechaDescarte")));
                f.fechafield = lineasdescartadas.GetCursor().getString("FechaDescarte");
                f.unidades = lineasdescartadas.GetCursor().getFloat("Unidades");
                f.total = lineasdescartadas.GetCursor().getFloat("ImporteTotal");

                tm_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='"+sqlLiteral(lineasdescartadas.GetCursor().getString("Articulo"))+"'");
                tm_Articulos.RefreshCursor();

                if (tm_Articulos.GetCursor().getCount()>0) {
                    tm_Articulos.GetCursor().moveToFirst();
                    f.articulo = tm_Articulos.GetCursor().getString("Nombre");
                }
                else {
                    f.articulo = "";
                }

                receipt.AddLineaDescartada(f);

                lineasdescartadas.GetCursor().moveToNext();
            }
        }

        lineasdescartadas.CloseDataConnection();
        lineasdescartadas.Destroy();


        getIngresosPagos(receipt, dr);

        getVales(receipt, dr);

        // The logos are forced off, as in PreviewZ, so the rendered preview never includes logo
        // images.
        receipt.MUSTPRINTLOGOTIPOCABECERA ="No";
        receipt.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
        receipt.MUSTPRINTLOGOTIPOPIE ="No";
        receipt.MUSTNOTPRINTLOGOTIPOPIE="Yes";


        final CustomViewEngine engine = new CustomViewEngine();
        engine.setDataToPrint(receipt);
        // The returned item list is what GeneratePdfFile consumes. The sources are closed after
        // rendering, because the engine works only from the assembled receipt.
        final ArrayList<TemplateManager.TemplateCreatedItem> tCIL = engine.Print(tManager,"ES", "PruebaReceipt");



        
    	empresa.CloseDataConnection();
    	empresa.Destroy();

        tm_Impuestos.CloseDataConnection();
        tm_Impuestos.Destroy();
    	
    	tm_Articulos.CloseDataConnection();
    	tm_Articulos.Destroy();
    	
    	tm_Familias.CloseDataConnection();
    	tm_Familias.Destroy();
    	
    	ts_Usuarios.CloseDataConnection();
    	ts_Usuarios.Destroy();

        tMediosPAGO.CloseDataConnection();
        tMediosPAGO.Destroy();


        return tCIL;
    }

    /**
     * Makes a value fit inside single-quoted SQL by doubling its quotes: it's becomes it''s. Null
     * comes back as null, which string concatenation then writes as the text null inside the
     * quotes.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts and sums the accepted tickets in the range whose FechaCobro hour equals tramo. The
     * ZTramData is created on rZ but not added to it; the callers add it.
     */
    private static ZTramData GenerateTramData(int tramo, ZData rZ, pDateRange r) {

        gsGenericDataSource rTM = new gsGenericDataSource(null);

        if (!cMain.TRAINING){
            rTM.setConnectionId("main");
        }
        else{
            rTM.setConnectionId("training");
        }

        final String fromDate = pBasics.getFieldFromDate(r.FromDate);
        final String toDate = pBasics.getFieldFromDate(r.ToDate);
        String query = "";

        query = query + "select count(*) \"UNIDADES\", sum (Importe) \"TOTAL\" from td_CabecerasTicket ";
        // SQLite's substr is 1-based, so this compares characters 9 and 10 of the stored
        // FechaCobro with the hour formatted by cMain.hourFormat. The label below uses the same
        // formatted hour, for example 09:00:00 - 09:59:59 when hourFormat pads 9 to two digits.
        query = query + "where Estado = 'A'" + " and " + "FechaCobro >= '" + fromDate + "' and FechaCobro <= '" + toDate + "' and substr(FechaCobro,9,2) = '" + cMain.hourFormat.format(tramo) +"'";

        rTM.setQuery(query);

        rTM.ActivateDataConnection(false);

        ZTramData zt = rZ.new ZTramData();
        final String hourFr = cMain.hourFormat.format(tramo);
        zt.tramo = hourFr+":00:00 - "+hourFr+":59:59";

        if(rTM.GetCursor().getCount()>0){

            rTM.GetCursor().moveToFirst();



            // count(*) without GROUP BY always returns one row, but sum is NULL when no ticket
            // falls in the hour. That NULL becomes 0, so an empty hour reports zero units and zero
            // amount.
            if (!rTM.GetCursor().isNull("TOTAL")){
                zt.importe = rTM.GetCursor().getFloat("TOTAL"); }
            else
            {
                zt.importe = 0f;
            }

            if (!rTM.GetCursor().isNull("UNIDADES")){
                zt.unidades = (float)(rTM.GetCursor().getInt("UNIDADES")); }
            else
            {
                zt.unidades = 0f;
            }
        }
        else{
            zt.unidades = 0f;
            zt.importe = 0f;
        }

        rTM.CloseDataConnection();
        rTM.Destroy();
        
        return zt;
    }
    
    /**
     * Returns how many payment rows match the method in the range, under the same state filters as
     * the payment sums. A ticket paid twice with the same method counts twice. Grouping by method
     * makes the result empty, and the count 0, when nothing matches.
     */
    private static int getUnidadesPorFormaDePago(String formapago, pDateRange dr, String usuario){
        gsGenericDataSource rTMP = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rTMP.setConnectionId("main");
        }
        else{
            rTMP.setConnectionId("training");
        }

        // A null or empty user counts everyone's payments. Otherwise only payments created by that
        // user, through COBT.UsuarioCreacion, are counted.
        if (!pBasics.isNotNullAndEmpty(usuario)){

            String queryBPAG = "select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'" + " and " + "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and COBT.MedioPago = '" + sqlLiteral(formapago) + "' group by COBT.MedioPago";

            rTMP.setQuery(queryBPAG);
        }
        else{
            String queryBPAG = "select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'" + " and " + "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(dr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' and COBT.MedioPago = '" + sqlLiteral(formapago) + "' and COBT.UsuarioCreacion = '" + sqlLiteral(usuario) + "' group by COBT.MedioPago";

            rTMP.setQuery(queryBPAG);
        }

        int unidades = 0;

        rTMP.ActivateDataConnection(false);

        if(rTMP.GetCursor().getCount()>0){
            rTMP.GetCursor().moveToFirst();

            if (!rTMP.GetCursor().isNull(0)){
                unidades = rTMP.GetCursor().getInt(0);
            }

        }

        rTMP.CloseDataConnection();
        rTMP.Destroy();

        return unidades;
    }

    private static void getIngresosPagos(ZData rZ, pDateRange r){
        gsGenericDataSource rPAY = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rPAY.setConnectionId("main");
        }
        else{
            rPAY.setConnectionId("training");
        }

        final String fromDate = pBasics.getFieldFromDate(r.FromDate);
        final String toDate = pBasics.getFieldFromDate(r.ToDate);

        String query = "";

        query = query + "select * from td_LineasParte ";
        query = query + "where Estado = 'A'" + " and " + "FechaCreacion >= '" + fromDate + "' and FechaCreacion <= '" + toDate + "' order by FechaCreacion";

        rPAY.setQuery(query);

        rPAY.ActivateDataConnection(false);

        // On an empty result moveToFirst finds no row and isAfterLast is true at once, so the loop
        // body never runs.
        rPAY.GetCursor().moveToFirst();

        while(!rPAY.GetCursor().getCursor().isAfterLast()){

            if(pBasics.isEquals("I",rPAY.GetCursor().getString("Tipo"))){
                ZIngresosData i = rZ.new ZIngresosData();
                i.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(rPAY.GetCursor().getString("FechaCreacion")));
                i.concepto = rPAY.GetCursor().getString("Nombre");
                i.total = rPAY.GetCursor().getFloat("ImporteTotal");

                rZ.AddIngreso(i);

                rZ.totalingresos = rZ.totalingresos + rPAY.GetCursor().getFloat("ImporteTotal");
            }
            else{
                ZPagosData p = rZ.new ZPagosData();
                p.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(rPAY.GetCursor().getString("FechaCreacion")));
                p.concepto = rPAY.GetCursor().getString("Nombre");
                p.total = rPAY.GetCursor().getFloat("ImporteTotal");

                rZ.AddPago(p);

                rZ.totalpagos = rZ.totalpagos + rPAY.GetCursor().getFloat("ImporteTotal");
            }
            rPAY.GetCursor().moveToNext();
        }

        rPAY.CloseDataConnection();
        rPAY.Destroy();
    }

    /**
     * Fills one seller's extra figures, all limited to that user and the range: tickets taken,
     * per-method amounts and counts, tip amount and count, and discarded lines and tickets with
     * their sums. rTMP is the name lookup for payment methods and stays open until the end.
     */
    private static void getInfoAdicionalUsuario(ZVenData rZV,String usuario ,pDateRange r){

        gsGenericDataSource rTMP = new gsGenericDataSource(null);
        rTMP.setConnectionId("main");

        String queryGEN = "SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre";

        rTMP.setQuery(queryGEN);

        rTMP.ActivateDataConnection(false);

        gsGenericDataSource rECAJA = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rECAJA.setConnectionId("main");
        }
        else{
            rECAJA.setConnectionId("training");
        }

        String queryBADMPAGO = "";
        // count(CABT.Importe) counts the user's accepted tickets with a non-null amount. With no
        // rows for the user the count falls back to 0.
        queryBADMPAGO = queryBADMPAGO + "select CABT.UsuarioCobro \"USUARIO\", count(CABT.Importe) \"TICKETS\" from td_CabecerasTicket CABT where ";
        queryBADMPAGO = queryBADMPAGO + "CABT.Estado = 'A'" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and CABT.UsuarioCobro = '" + sqlLiteral(usuario) + "' ";
        queryBADMPAGO = queryBADMPAGO + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";

        rECAJA.setQuery(queryBADMPAGO);

        rECAJA.ActivateDataConnection(false);

        if(rECAJA.GetCursor().getCount()>0){

            rECAJA.GetCursor().moveToFirst();

            if (!rECAJA.GetCursor().isNull("TICKETS")){
                rZV.tickets = (float)rECAJA.GetCursor().getInt("TICKETS"); }
            else
            {
                rZV.tickets = 0f;
            }
        }
        else{
            rZV.tickets = 0f;
        }

        rECAJA.CloseDataConnection();
        rECAJA.Destroy();



        gsGenericDataSource rTMPC = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rTMPC.setConnectionId("main");
        }
        else{
            rTMPC.setConnectionId("training");
        }

        // Per-method sums for payments the user created, under the same state filters as the
        // receipt-wide payment list.
        String queryBPAG = "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'" + " and " + "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U')" + " and " + "FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and COBT.UsuarioCreacion = '" + sqlLiteral(usuario) + "' " + "group by COBT.MedioPago order by COBT.MedioPago asc";

        rTMPC.setQuery(queryBPAG);

        rTMPC.ActivateDataConnection(false);

        rTMPC.GetCursor().moveToFirst();



        while(!rTMPC.GetCursor().getCursor().isAfterLast()){

            rTMP.setQuery("SELECT * from tm_MediosPago where Codigo='"+sqlLiteral(rTMPC.GetCursor().getString("MEDIO"))+"'");
            rTMP.RefreshCursor();

            // Methods of kind P are not listed as payment methods. They fill tipammount and
            // tipunits instead, and each P method overwrites the previous one, so the last in code
            // order remains.
            if (!pBasics.isEquals(cTicket.getTipoMedio(rTMPC.GetCursor().getString("MEDIO")),"P")) {

                // A throwaway ZData serves only as the outer instance needed to build the inner
                // ZEntData. The entry goes into the seller's list, not into any receipt.
                ZData.ZEntData d = (new ZData()).new ZEntData();
                if (rTMP.GetCursor().getCount()>0){
                    rTMP.GetCursor().moveToFirst();
                    d.medio_pago = rTMP.GetCursor().getString("Nombre");
                }
                else {
                    d.medio_pago = rTMPC.GetCursor().getString("MEDIO");
                }
                d.importe = rTMPC.GetCursor().getFloat("IMP");
                d.unidades = (float)getUnidadesPorFormaDePago(rTMPC.GetCursor().getString("MEDIO"),r,usuario);

                rZV.AddMedios(d);
            }
            else{
                rZV.tipammount = rTMPC.GetCursor().getFloat("IMP");
                rZV.tipunits = (float)getUnidadesPorFormaDePago(rTMPC.GetCursor().getString("MEDIO"),r,usuario);
            }

            rTMPC.GetCursor().moveToNext();
        }

        rTMPC.CloseDataConnection();
        rTMPC.Destroy();

        gsGenericDataSource rLD = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rLD.setConnectionId("main");
        }
        else{
            rLD.setConnectionId("training");
        }

        // Aggregates without GROUP BY return one row. count is never NULL, while sum is NULL when
        // the user discarded no lines, and that NULL becomes 0.
        String queryLD = "SELECT count(*), sum(tLIN.ImporteTotal) from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and tLIN.UsuarioDescarte = '" + sqlLiteral(usuario) + "'";

        rLD.setQuery(queryLD);

        rLD.ActivateDataConnection(false);

        if(rLD.GetCursor().getCount()>0){

            rLD.GetCursor().moveToFirst();

            if (!rLD.GetCursor().isNull(0))
            { rZV.lineasdescartadas = (float)rLD.GetCursor().getInt(0); }
            else
            { rZV.lineasdescartadas = 0f; }

            if (!rLD.GetCursor().isNull(1))
            { rZV.lineasdescartadasimporte = rLD.GetCursor().getFloat(1); }
            else
            { rZV.lineasdescartadasimporte = 0f; }
        }
        else{
            rZV.lineasdescartadas = 0f;
            rZV.lineasdescartadasimporte = 0f;
        }

        rLD.CloseDataConnection();
        rLD.Destroy();

        gsGenericDataSource rTD = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            rTD.setConnectionId("main");
        }
        else{
            rTD.setConnectionId("training");
        }

        // Counts and sums the discarded headers this user took payment on in the range. A NULL sum
        // becomes 0, as for the lines above.
        String queryTD = "SELECT count(*), sum(Importe)  FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(r.ToDate) + "' and UsuarioCobro = '" + sqlLiteral(usuario) + "'";

        rTD.setQuery(queryTD);

        rTD.ActivateDataConnection(false);

        if(rTD.GetCursor().getCount()>0){

            rTD.GetCursor().moveToFirst();

            if (!rTD.GetCursor().isNull(0))
            { rZV.ticketsdescartados = (float)rTD.GetCursor().getInt(0); }
            else
            { rZV.ticketsdescartados = 0f; }

            if (!rTD.GetCursor().isNull(1))
            { rZV.ticketsdescartadosimporte = rTD.GetCursor().getFloat(1); }
            else
            { rZV.ticketsdescartadosimporte = 0f; }
        }
        else{
            rZV.ticketsdescartados = 0f;
            rZV.ticketsdescartadosimporte = 0f;
        }

        rTD.CloseDataConnection();
        rTD.Destroy();

        rTMP.CloseDataConnection();
        rTMP.Destroy();
    }

    /**
     * Computes two voucher totals from payments created in the range, ignoring the header state.
     * Issued vouchers are payments in state G or U. Received vouchers are payments not in state D
     * whose Vale is set. Each total is reset to 0 before summing, and null TotalRecibido values
     * are skipped.
     */
    private static void getVales(ZData rZ, pDateRange r){
        gsGenericDataSource cVE = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            cVE.setConnectionId("main");
        }
        else{
            cVE.setConnectionId("training");
        }

        String queryVE = "SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and (COB.Estado = 'G' or COB.Estado = 'U') and COB.FechaCreacion >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and COB.FechaCreacion <= '" + pBasics.getFieldFromDate(r.ToDate) + "' order by COB.FechaCreacion";

        cVE.setQuery(queryVE);

        cVE.ActivateDataConnection(false);

        rZ.valesemitidos = 0f;

        cVE.GetCursor().moveToFirst();

        while (!cVE.GetCursor().getCursor().isAfterLast()){
            if (cVE.GetCursor().isNull("TotalRecibido")) {

            }
            else{
                rZ.valesemitidos = rZ.valesemitidos + cVE.GetCursor().getFloat("TotalRecibido");
            }
            cVE.GetCursor().moveToNext();
        }

        cVE.CloseDataConnection();
        cVE.Destroy();


        gsGenericDataSource cVR = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario){
            cVR.setConnectionId("main");
        }
        else{
            cVR.setConnectionId("training");
        }

        // A Vale that is null or empty does not count as a received voucher. Payments in state G
        // or U may appear here as well, if their Vale is set.
        String queryVR = "SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado <> 'D' and (COB.Vale is not null and COB.Vale <> '') and COB.FechaCreacion >= '" + pBasics.getFieldFromDate(r.FromDate) + "' and COB.FechaCreacion <= '" + pBasics.getFieldFromDate(r.ToDate) + "' order by COB.FechaCreacion";

        cVR.setQuery(queryVR);

        cVR.ActivateDataConnection(false);

        rZ.valesrecibidos = 0f;

        cVR.GetCursor().moveToFirst();

        while (!cVR.GetCursor().getCursor().isAfterLast()){
            if (cVR.GetCursor().isNull("TotalRecibido")) {

            }
            else{
                rZ.valesrecibidos = rZ.valesrecibidos + cVR.GetCursor().getFloat("TotalRecibido");
            }
            cVR.GetCursor().moveToNext();
        }

        cVR.CloseDataConnection();
        cVR.Destroy();
    }
}
