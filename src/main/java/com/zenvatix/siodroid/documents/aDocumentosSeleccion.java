/*
 * Lists document headers from td_CabecerasDocumento for one document class, Clase, inside an
 * Android page, and lets the user filter by date, insert, edit, delete, and close or reopen the
 * selected document. The constructor stores Clase, sets help texts, inflates the page and
 * registers ODAEL_MODULE as the handler for data actions, while the Create* overrides give the
 * base gsGenericData its query, fields, editors, actions and toolbar. Edit, delete and open/close
 * act on the row under the main data source's cursor and then refresh that cursor so the grid
 * shows the new state. Rows with Estado "D" are never listed, "C" blocks editing and deleting, and
 * "A" is the state that can be closed.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.reports.aListadoFramework;

import java.util.Date;

/**
 * All data, views and actions are registered under the id "main", and later lookups by that id and
 * by editor or action name depend on the exact names used here.
 */
public class aDocumentosSeleccion extends gsGenericData {
	
	/**
	 * Holds what inflate returned in InstantiatePage; Close clears its views and sets it to null,
	 * so the null check there also covers a second Close.
	 */
	private LinearLayout TMP = null;
	/**
	 * Document class code: it filters every list query, matches rows in open/close updates, is
	 * sent to the document screen as CLASE, and selects the help texts, grid columns and enabled
	 * actions.
	 */
	public String Clase;

    //*********************************************************************************************
    //
    // CONSTRUCTOR
    //
    //*********************************************************************************************
	public aDocumentosSeleccion(Object parent, Context context, cSiodroidActivity ActivityForm, String ClaseDocumento) {
		// The base receives null; context, menu and form are assigned to inherited fields in the
		// following lines.
		super(null);
		Clase = ClaseDocumento;
		this.context = context;
		// Codigo is the key of the listed rows, the same column that edit, delete and open/close
		// read from the cursor.
		Claves.add("Codigo");
		ActivityMenu = ActivityForm.ActivityMenu;
		this.ActivityForm = ActivityForm;
		
		// The four class checks are equality tests, so at most one branch runs; each sets the same
		// caption and message resources, picks a help section for its class and inflates the page
		// with a class-specific title.
		if (pBasics.isEquals("PP",Clase)) {
        	ActivityForm.setHelpCaption(R.string.Ayuda___Lista_Documentos);
        	ActivityForm.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
        	ActivityForm.setSHelpCaption("Ayuda___Lista_Documentos");
            ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido));
        	InstantiatePage((LinearLayout)parent, R.string.Propuestas_de_Pedido);
        }
		if (pBasics.isEquals("PC",Clase)) {
        	ActivityForm.setHelpCaption(R.string.Ayuda___Lista_Documentos);
        	ActivityForm.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
        	ActivityForm.setSHelpCaption("Ayuda___Lista_Documentos");
            ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra));
        	InstantiatePage((LinearLayout)parent, R.string.Pedidos_de_Compra);
        }
		if (pBasics.isEquals("AC",Clase)) {
        	ActivityForm.setHelpCaption(R.string.Ayuda___Lista_Documentos);
        	ActivityForm.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
        	ActivityForm.setSHelpCaption("Ayuda___Lista_Documentos");
            ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra));
        	InstantiatePage((LinearLayout)parent, R.string.Albaranes_de_Compra);
        }
		if (pBasics.isEquals("IN",Clase)) {
        	ActivityForm.setHelpCaption(R.string.Ayuda___Lista_Documentos);
        	ActivityForm.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
        	ActivityForm.setSHelpCaption("Ayuda___Lista_Documentos");
        	ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario));
        	InstantiatePage((LinearLayout)parent, R.string.Inventarios);        	
        }
		
		// ODAEL_MODULE is a field initializer, which Java runs after super() returns and before
		// this body, so it is already non-null when registered here as the alternative action
		// listener.
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		PageLayout = pEnum.pageLayout.Single_Actions;
		setOnDataActionAlternative(ODAEL_MODULE);
	}

    //*********************************************************************************************
    //
    // METODOS
    //
    //*********************************************************************************************
    public void InstantiatePage(LinearLayout Page, int HelpMessage) {
        // With a non-null root, inflate attaches assistpage to Page and returns Page itself, so
        // TMP refers to the parent layout and the findViewById calls below search the whole
        // parent.
        LayoutInflater inflater = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Page);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(HelpMessage));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        ((cSiodroidActivity) ActivityForm).SetTitle(cCommon.getLanguageString(R.string.Documentos));
        // The int argument is a string resource id; it titles both the caption view and the card,
        // while the activity title is always the generic Documentos string.
        setCardCaption(cCommon.getLanguageString(HelpMessage));
    }

    //*********************************************************************************************
    //
    // Sobreescribir metodos gsGenericData
    //
    //*********************************************************************************************
    @Override
    public void CreateFilterBar() {}
    /**
     * Filter and footer bars are left empty; date filtering is done by the Ed_RangoFechas editor
     * and the Bt_ButtonFiltro button inside the main view.
     */
    @Override
    public void CreateFooterBar() {}

    @Override
    public void CreateToolBar() {
    	// The default toolbar is built on the main action set, then the two custom actions are
    	// fetched by name, so CreateActions must have added them as exactly Eliminar and
    	// AbrirCerrar.
    	CreateDefaultToolBar("main","main", "main", 0);
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Eliminar"));
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar"));
    }

    @Override
    public void CreateDataConnection() {
        pDateRange pDR = new pDateRange();
        Date SD = new Date();

        // Por defecto se muestra el mes en curso
        pDR.FromDate = new Date(SD.getYear(), SD.getMonth(), 1, 0, 0, 0);
        // The calendar is set to the first of the month only to ask how many days that month has;
        // for a month of 30 days getActualMaximum returns 30, so ToDate is day 30 at 23:59:59 and
        // the range covers the whole current month. Year and month come from the deprecated Date
        // getters and go back into the deprecated constructor, so its 1900 year offset cancels
        // out.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(pDR.FromDate);
        pDR.ToDate = new Date(SD.getYear(), SD.getMonth(), cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), 23, 59, 59);

        // Both branches build the same query and differ only in connection id: "main" normally,
        // "training" when the user is in training mode. Rows with Estado D are left out and the
        // newest creation date comes first.
        if (!cCore._TrainingUsuario)
            QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D' "
                    + " and FechaCreacion >= '" + pBasics.getFieldFromDate(pDR.FromDate) + "'"
                    + " and FechaCreacion <= '" + pBasics.getFieldFromDate(pDR.ToDate) + "' order by FechaCreacion desc", "main");
        else
            QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D' "
                    + " and FechaCreacion >= '" + pBasics.getFieldFromDate(pDR.FromDate) + "'"
                    + " and FechaCreacion <= '" + pBasics.getFieldFromDate(pDR.ToDate) + "' order by FechaCreacion desc", "training");

    }

    @Override
    public void CreateFields() {

        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
        FieldAdd("main", "FechaCreacion", "DM_DATETIME", false, false);

        // Unbound_NombreAnalitica is added only for PC, AC and AV, with one domain for PC and AC
        // and another for AV.
        if (pBasics.isEquals("PC",Clase) || pBasics.isEquals("AC",Clase))
            FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES_ACTIVOS", false, false, true, "Analitica");
        if (pBasics.isEquals("AV",Clase))
            FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES_ACTIVOS", false, false, true, "Analitica");

        FieldAdd("main", "Importe", "DM_MONEY", false, false);
        FieldAdd("main", "Estado", "DM_ESTADO_DOCUMENTO", false, false);

        // Filter row at y 90: the 260-wide date range starts at x 100 and the button at x 410 (100
        // + 310), leaving a 50-unit gap after the range.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 100, 90, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 100 + 310, 90, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true);

        // The grid starts at y 160 (90 + 70), just below the 66-high filter row, with -1 for width
        // and height; each Edit editor below is a grid column, found through this editor by name.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 100, 90 + 70, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("main"), true, "", 0);

		/*
		 * Element Gr_Documentos
		 */
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50, 170, 70, 0, cCommon.getLanguageString("C\u00f3digo"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50, 210, 150, 0, cCommon.getLanguageString("Fecha"),
                GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", true, 0);

        // The name column exists only for PC, AC and AV; both headings, Proveedor and Cliente,
        // read the same unbound field.
        if (pBasics.isEquals("PC",Clase) || pBasics.isEquals("AC",Clase))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                    50, 210, 200, 0, cCommon.getLanguageString("Proveedor"),
                    GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", true, 0);
        if (pBasics.isEquals("AV",Clase))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                    50, 210, 200, 0, cCommon.getLanguageString("Cliente"),
                    GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", true, 0);

        // Every class except IN gets an Importe column.
        if (!pBasics.isEquals("IN",Clase))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                    50, 210, 110, 0, cCommon.getLanguageString("Importe"),
                    GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),
                50, 170, 70, 0, cCommon.getLanguageString("Estado"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO_DOCUMENTO", true, 0);

        // Clicking the filter button runs the Bt_ButtonFiltro action added in CreateActions, which
        // ODAEL_MODULE handles in its Custom case.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(
                GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));
    }

    /**
     * Returns true for every kind it handles, including cases that only show an alert, and false
     * for any kind not listed in the switch.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Delete:
                    EliminarDocumento();
                    break;
                case Edit:
                    // A cursor position below zero means no row is selected, so the alert branch
                    // runs instead of opening the document.
                    if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {

                        // A document with Estado C cannot be edited; the alert path still returns
                        // true so the action counts as handled.
                        if (pBasics.isEquals("C", GetDataSourceFindById("main").GetCursor().getString("Estado"))) {
                            gsAbstractMessage Mensaje = new gsAbstractMessage(context);
                            Mensaje.setKind(pEnum.MensajeKind.Alert);
                            Mensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_editar_un_documento_cerrado_));
                            Mensaje.setExtendedInfo("");
                            Mensaje.Run();
                            return true;
                        }

                        ((cSiodroidActivity) ActivityForm).setOnDocumentEditEndAction(new cSiodroidActivity.OnDocumentEndAction() {
                            @Override
                            public void onEndAction() {
                                // Re-reads the list so that whatever the document screen saved
                                // shows up in the grid.
                                GetDataSourceFindById("main").RefreshCursor();
                            }
                        });
                        /*
                         * Acceder al documento para su edicion
                         * Edicion del dato
                         */
                        Intent i = new Intent(context, pDocumento.class);
                        Bundle b = new Bundle();

                        // The document screen gets the class and the selected row's Codigo, with
                        // request code 201 for an edit; Insert below uses request code 200 and
                        // sends -1 instead of a row code.
                        i.putExtra("CLASE", Clase);
                        i.putExtra("CODIGO",
                                GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                        i.putExtra("AUTOCREATE", true);
                        ((cSiodroidActivity) ActivityForm).startActivityForResult(i, 201);
                    }else {
                        gsAbstractMessage Mensaje = new gsAbstractMessage(context);
                        Mensaje.setKind(pEnum.MensajeKind.Alert);
                        Mensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
                        Mensaje.setExtendedInfo("");
                        Mensaje.Run();
                        return true;
                    }
                    break;
                case Insert:
                    ((cSiodroidActivity) ActivityForm).setOnDocumentInsertEndAction(new cSiodroidActivity.OnDocumentEndAction() {
                        @Override
                        public void onEndAction() {
                            // Same refresh as after editing, so a newly saved document appears in
                            // the list.
                            GetDataSourceFindById("main").RefreshCursor();
                        }
                    });
                    /*
                     * Acceder al documento para su edicion
                     * Insercion de un nuevo dato
                     */
                    Intent i = new Intent(context, pDocumento.class);
                    Bundle b = new Bundle();

                    i.putExtra("CLASE", Clase);
                    i.putExtra("CODIGO", -1);
                    i.putExtra("AUTOCREATE", true);
                    ((cSiodroidActivity) ActivityForm).startActivityForResult(i, 200);
                    break;

                case Custom:
                    // The three custom codes are tested with separate ifs; as they all differ, at
                    // most one matches a given action.
                    if (pBasics.isEquals(action.getCodigo(), "Eliminar"))
                        EliminarDocumento();
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")) {
                        // The filter reads the date range editor's current value: AllDates drops
                        // both date bounds, otherwise FromDate and ToDate bound FechaCreacion
                        // inclusively; both queries keep the Clase and Estado <> 'D' conditions
                        // and newest-first order.
                        pDateRange dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (dr.AllDates) {
                            gsGenericDataSource DS = GetDataSourceFindById("main");
                            DS.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D' "
                                    + " order by FechaCreacion desc");
                            DS.RefreshCursor();
                        } else {
                            gsGenericDataSource DS = GetDataSourceFindById("main");
                            DS.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D' "
                                    + " and FechaCreacion >= '" + pBasics.getFieldFromDate(dr.FromDate) + "'"
                                    + " and FechaCreacion <= '" + pBasics.getFieldFromDate(dr.ToDate) + "' order by FechaCreacion desc");
                            DS.RefreshCursor();
                        }
                    }
                    if (pBasics.isEquals("AbrirCerrar", action.getCodigo()))
                        AbrirCerrarDocumento();
                    break;
                default:
                    // Any other action kind is not handled here and reports false.
                    return false;
            }
            return true;
        }
    };


    //*********************************************************************************************
    //
    // Methods
    //
    //*********************************************************************************************
    @Override
    public Boolean CanClose() {
        // The list page never refuses to close; document changes are made in the separate document
        // screen.
        return true;
    }

    /**
     * Hands the print action, the grid component and the activity to aListadoFramework under the
     * Lista_de_Tickets title, with date bounds taken from the filter editor, or null bounds when
     * AllDates is set.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        pDateRange dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // The grid editor's component reference is a gsAbstractEditGrid, whose wrapped component
        // is cast to gsEditGrid for the print call.
        gsEditGrid GR = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        if (dr.AllDates) {
            aListadoFramework.doPrintCommand(action, GR, (cSiodroidActivity) ActivityForm,
                    cCommon.getLanguageString(R.string.Lista_de_Tickets),
                    aListadoFramework.getParsedDates(null, null));
        } else {
            aListadoFramework.doPrintCommand(action, GR, (cSiodroidActivity) ActivityForm,
                    cCommon.getLanguageString(R.string.Lista_de_Tickets),
                    aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));
        }
    }

    @Override
    public void Close() {
        // The base Close runs first, then the views under TMP are removed and the reference
        // dropped; since TMP is the parent given to InstantiatePage, this empties that parent
        // layout.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateActions() {
        CreateDefaultActions("main", "main");
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {
            ActionAdd("main", 3, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Custom, "main", "delete");
            ActionAdd("main", 4, "AbrirCerrar", cCommon.getLanguageString(R.string.Abrir_Cerrar), pEnum.ToolBarAction.Custom, "main", "cambio");
        } else {
            ActionAdd("main", 3, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Custom, "main", "delete_black");
            ActionAdd("main", 4, "AbrirCerrar", cCommon.getLanguageString(R.string.Abrir_Cerrar), pEnum.ToolBarAction.Custom, "main", "cambio_black");
        }
        // Bt_ButtonFiltro gets no icon and no toolbar slot; it exists so the filter button can be
        // bound to it in CreateFields.
        ActionAdd("main", 5, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");

        // Open/close is enabled only for PP and PC; every other class keeps the action but
        // disabled.
        if (pBasics.isEquals("PP", Clase) || pBasics.isEquals("PC", Clase))
            GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar").setIsEnabled(true);
        else
            GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar").setIsEnabled(false);
    }

    /**
     * Requires a selected row whose Estado is not C, asks for confirmation in a non-modal dialog,
     * and on OK marks the document as deleted rather than removing its row.
     */
    void EliminarDocumento() {
        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {

            if (pBasics.isEquals("C", GetDataSourceFindById("main").GetCursor().getString("Estado"))) {
                gsAbstractMessage Mensaje = new gsAbstractMessage(context);
                Mensaje.setKind(pEnum.MensajeKind.Alert);
                Mensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_documento_cerrado_));
                Mensaje.setExtendedInfo("");
                Mensaje.Run();
                return;
            }

            // The code is captured in a final local before the dialog, because the dialog does not
            // block and the callback must act on the row the user was asked about even if the
            // cursor moves meanwhile.
            final int codigoDocumento = GetDataSourceFindById("main").GetCursor().getInt("Codigo");

            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string._Desea_eliminar_el_documento_seleccionado_),
                    context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                // The document is loaded by Clase and code; AccionBorrar runs
                                // before Estado is set to D and saved, and since every list query
                                // excludes D the row vanishes on refresh. If no document is found
                                // nothing is saved, but the list still refreshes.
                                sdDocumento dO = cDocumento
                                        .GetDocumentoByCodigo(
                                                Clase,
                                                codigoDocumento);
                                if (dO != null) {
                                    cDocumento.AccionBorrar(Clase, dO);
                                    dO.GetCabecera().setEstado("D");
                                    cDocumento.SaveDocumento(dO);
                                }
                                GetDataSourceFindById("main").RefreshCursor();
                            }
                        }
                    });
        }else {
            gsAbstractMessage Mensaje = new gsAbstractMessage(this.context);
            Mensaje.setKind(pEnum.MensajeKind.Alert);
            Mensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
            Mensaje.setExtendedInfo("");
            Mensaje.Run();
        }
    }

    /**
     * Toggles Estado after a confirmation: A becomes C through the close question, and any other
     * value, C included, becomes A through the reopen question.
     */
    void AbrirCerrarDocumento() {
        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {

            // Read here, before either non-modal dialog is shown, so both callbacks update the row
            // that was selected when the user chose the action.
            final int codigoDocumento = GetDataSourceFindById("main").GetCursor().getInt("Codigo");

            if (pBasics.isEquals("A", GetDataSourceFindById("main").GetCursor().getString("Estado"))) {

                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_cerrar_el_documento__),
                        context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    ContentValues initialValues = new ContentValues();
                                    initialValues.put("Estado", "C");
                                    // A separate data source runs only this update, pointed at the
                                    // same connection the list query uses: main normally, training
                                    // in training mode.
                                    gsGenericDataSource mDbHelper = new gsGenericDataSource(null);

                                    if (!cCore._TrainingUsuario)
                                        mDbHelper.setConnectionId("main");
                                    else
                                        mDbHelper.setConnectionId("training");

                                    // The code is the row's that was asked about, read before
                                    // the non-modal dialog, matched together with Clase.
                                    mDbHelper.Modify("td_CabecerasDocumento", initialValues, "Clase = ? and Codigo = ?",
                                            new String[]{Clase, String.valueOf(codigoDocumento)});
                                    // The list is reloaded so the Estado column shows the new
                                    // value.
                                    GetDataSourceFindById("main").RefreshCursor();
                                }
                            }
                        });
            }else {

                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_reabrir_el_documento__),
                        context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    ContentValues initialValues = new ContentValues();
                                    initialValues.put("Estado", "A");
                                    gsGenericDataSource mDbHelper = new gsGenericDataSource(null);

                                    if (!cCore._TrainingUsuario)
                                        mDbHelper.setConnectionId("main");
                                    else
                                        mDbHelper.setConnectionId("training");

                                    mDbHelper.Modify("td_CabecerasDocumento", initialValues, "Clase = ? and Codigo = ?",
                                            new String[]{Clase, String.valueOf(codigoDocumento)});
                                    GetDataSourceFindById("main").RefreshCursor();
                                }
                            }
                        });
            }
        }else {
            gsAbstractMessage Mensaje = new gsAbstractMessage(this.context);
            Mensaje.setKind(pEnum.MensajeKind.Alert);
            Mensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
            Mensaje.setExtendedInfo("");
            Mensaje.Run();
        }
    }
}
