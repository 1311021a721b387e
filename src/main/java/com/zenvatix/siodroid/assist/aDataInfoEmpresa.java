/*
 * Builds the company-data assistant page, a one-record editor over the t0_Empresa table with
 * fields for names, address, tax id, ticket footers, logo and a free-text header and footer, plus
 * a grid of six ticket formats. Once the view exists, ViewInitialized builds a fixed sample ticket
 * and shows it in a preview. Each cursor column change and each format pick redraws that preview
 * with the current field values. The chosen format lives in the CLNT/FORMATO config entry. The
 * print action and CanClose send the logo to the printer; printing also rewrites the company row
 * and prints the sample ticket after a printer status check.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.compliant.printdrivers.cDriverCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicCITAQV1;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cTicketPreview;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the state the callbacks below share: the format buttons, the preview component, the sample
 * ticket and the ticket helper used to print it.
 */
public class aDataInfoEmpresa extends gsGenericData {

    /**
     * Filled by FillFormatos and handed to the format grid by reference; position i holds format
     * code i+1, which GetFormatoValue relies on when it selects element code minus one.
     */
    protected ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
    /**
     * Page container returned by the inflate in InstantiatePage; Close empties it and drops the
     * reference.
     */
    private LinearLayout TMP;
    /**
     * Created in ViewInitialized and redrawn by COLUMNCHANGE1 with the current snapshot of the
     * main data source.
     */
    protected cTicketPreview CTICKETPREVIEW;
    /**
     * Integer form of the last code passed to SetFormatoValue, e.g. "4" gives 4.
     */
    protected int FormatoActual;
    /**
     * Sample ticket assembled in ViewInitialized; the preview shows it and the print paths print
     * it.
     */
    sdTicket TicketActual;
    /**
     * Ticket helper prepared with InitializeMini("main") in ViewInitialized and used only to print
     * TicketActual.
     */
    protected cTicket.zTicket TicketDemo;

    /**
     * Pag must be a LinearLayout, or the cast passed to InstantiatePage throws ClassCastException.
     */
    public aDataInfoEmpresa(Object Pag, Context context, cSiodroidActivity aPage) {
        super(null);
        this.DataTable = "t0_Empresa";
        this.context = context;
        // InstantiatePage inflates through this.context, so the context has to be assigned on the
        // line before.
        this.InstantiatePage((LinearLayout) Pag, R.string.Datos_de_Empresa);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.OneRecord;
        aPage.setHelpCaption(R.string.Ayuda___Datos_basicos_de_la_empresa);
        aPage.setHelpMessage(R.string.HELPINFOEMPRESA);
        aPage.setSHelpCaption("Ayuda___Datos_basicos_de_la_empresa");
        aPage.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.CompanyData));
        // Two layers are added; ViewInitialized later places the ticket preview in
        // ThePage.getBody(1).
        this.AddLayer(false, 800, true);
        this.AddLayer(false, -1, false);

        // Menu and form come from the hosting activity so the page can reach them later.
        this.ActivityMenu = aPage.ActivityMenu;
        this.ActivityForm = aPage;

        pEnum.pageLayout f = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Manual;

        // Routes toolbar actions to ODAEL_MODULE, which handles the Imprimir print action.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }
	
	/*
	 * 
	 * InstantiatePage
	 * Rutina estandar de la mayoria de las pantallas
	 * Indica la imagen/caption de la página
	 * 
	 */
	public void InstantiatePage(LinearLayout pMain, int pCaption) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to pMain and returns
        // pMain, so TMP is the page container itself and the lookups below search inside it.
        TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.assistpage, pMain);

        // The body view found here becomes the inherited viewRoot.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same translated caption is shown in the header text and set as the card caption.
        setCardCaption(cCommon.getLanguageString(pCaption));
	}
	
	/*
	 * Rutina estandar para cierre de la pantalla
	 */
	public void Close () {
		// Runs the base close first, then detaches the inflated views; the null check makes a
		// second Close skip the view cleanup.
		super.Close();

        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
	}

	@Override
	public void CreateFields() {

        // Declares the main data source fields first, then the editors bound to them, because each
        // EditorAdd looks its field up by name.
        FieldAdd("main", "NombreComercial", "DM_NOMBRE_60", true, false);

        // The first flag depends on region: NombreFiscal gets true only in Peru, NIF only in
        // Belgium or Peru.
        if (cCommon.IsRegionPeru())
            FieldAdd("main", "NombreFiscal", "DM_NOMBRE_60", true, false, "");
        else
            FieldAdd("main", "NombreFiscal", "DM_NOMBRE_60", false, false, "");

        if (cCommon.IsRegionBelgica() || cCommon.IsRegionPeru())
            FieldAdd("main", "NIF", "DM_NOMBRE_20", true, false, "");
        else
            FieldAdd("main", "NIF", "DM_NOMBRE_20", false, false, "");

        FieldAdd("main", "Direccion", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Poblacion", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "CPostal", "DM_NOMBRE_10", true, false);
        FieldAdd("main", "Provincia", "DM_NOMBRE_30", true, false);
        FieldAdd("main", "Telefono", "DM_NOMBRE_30", true, false);
        FieldAdd("main", "Fax", "DM_NOMBRE_30", false, false, "");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false, "empty.png");
        FieldAdd("main", "PIE1", "DM_NOMBRE_40", false, false, "Gracias por su Compra");
        FieldAdd("main", "PIE2", "DM_NOMBRE_40", false, false);
        FieldAdd("main", "PIE3", "DM_NOMBRE_40", false, false);

        // Defaults to "N"; the switch listener and ViewInitialized compare this value with "S" to
        // enable the free header memo.
        FieldAdd("main", "UsaCabeceraLibre", "DM_USACABECERALIBRE", true, false, "N");
        FieldAdd("main", "CabeceraLibre", "DM_MEMO", false, false);
        FieldAdd("main", "PieLibre", "DM_MEMO", false, false);
        FieldAdd("main", "Email", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Urbanizacion", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Distrito", "DM_NOMBRE_60", false, false);
        // In Peru IdLocal's second flag is always false; elsewhere it is true once
        // cTicket.AreAnyTicket() reports an existing ticket.
        if (cCommon.IsRegionPeru())
            FieldAdd("main", "IdLocal", "DM_NOMBRE_60", false, false);
        else {
            if (cTicket.AreAnyTicket())
                FieldAdd("main", "IdLocal", "DM_NOMBRE_60", false, true);
            else
                FieldAdd("main", "IdLocal", "DM_NOMBRE_60", false, false);
        }

        // The format grid is added before its settings below, since they are applied to the editor
        // object found by name.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Formatos", null, 50, 130, -1, 130, null, null, true, "", 1);
        EditorAdd("main", pEnum.EditorKindEnum.Posicionator, "Img_Dummy", null, 50, 131, 1, 1, "", null, true, "", 1);


        // This local TMP shadows the LinearLayout field of the same name within this method.
        gsEditor TMP = GetDataViewFindById("main")
                .EditorCollectionFindByName("Grv_Formatos");
        // A pick in the grid goes through CVAL, which saves the format and redraws the preview.
        TMP.addOnCurrentValueChangedListener(CVAL);
        TMP.setGridAutoEdit(false);
        // Fills buttons before the same list is handed to the grid at setGridViewButtons.
        FillFormatos();
        TMP.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        TMP.setGridItemsType("Button");
        TMP.setGridCellsCanDecreaseSize(true);
        TMP.setGridCellsCanIncreaseSize(true);
        // Three columns by two rows give six cells, one per format from FillFormatos.
        TMP.setGridCols(3);
        TMP.setGridColsLow(3);
        TMP.setGridRows(2);
        TMP.setGridItemsWidth((double) 100);
        TMP.setGridItemsHeight((double) 80);
        TMP.setGridElementoHeight((float) 60);
        TMP.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        TMP.setGridViewKind(pEnum.GridViewKind.Buttons);
        TMP.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        TMP.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        TMP.setFieldOrder(null);
        TMP.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        TMP.setFieldTexto(null);
        TMP.setGridViewButtons(buttons);

        // Logo editor bound to the Imagen field; SetLogoOnPrinter later reads that field's bytes.
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 430, 130, 155, 130, cCommon.getLanguageString(R.string.Logotipo), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreComercial", null, 50, 195, 350, 65, cCommon.getLanguageString(R.string.Nombre_comercial_de_la_empresa), GetDataSourceFindById("main").FieldCollectionFindByName("NombreComercial"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreFiscal", null, 50, 195, 350, 65, cCommon.getLanguageString(R.string.Nombre_fiscal_de_la_empresa), GetDataSourceFindById("main").FieldCollectionFindByName("NombreFiscal"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null, 50, 315, 350, 65, cCommon.getLanguageString(R.string.Direccion), GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null, 50, 315, 350, 65, cCommon.getLanguageString(R.string.Poblacion), GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null, 50, 400, 300, 65, cCommon.getLanguageString(R.string.Provincia), GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Postal", null, 50, 400, 200, 65, cCommon.getLanguageString(R.string.Cod_Postal), GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_NOMBRE_10", 0);
        // Urbanizacion and Distrito get editors only in Peru, though their fields exist in every
        // region.
        if (cCommon.IsRegionPeru()) {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Urbanizacion", null, 50, 401, 300, 65, cCommon.getLanguageString(R.string.Urbanizacion), GetDataSourceFindById("main").FieldCollectionFindByName("Urbanizacion"), "DM_NOMBRE_30", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Distrito", null, 50, 401, 200, 65, cCommon.getLanguageString(R.string.Distrito), GetDataSourceFindById("main").FieldCollectionFindByName("Distrito"), "DM_NOMBRE_10", 0);
        }
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 50, 405, 170, 65, cCommon.getLanguageString(R.string.Telefono), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_30", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fax", null, 51, 405, 170, 65, cCommon.getLanguageString(R.string.Fax), GetDataSourceFindById("main").FieldCollectionFindByName("Fax"), "DM_NOMBRE_30", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Email", null, 52, 405, 340, 65, cCommon.getLanguageString(R.string.EMAIL), GetDataSourceFindById("main").FieldCollectionFindByName("Email"), "DM_NOMBRE_40", 0);

        // The NIF editor appears only when the region config flag NIF is true.
        if (gsRegionData.GetConfigBoolean("NIF"))
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", null, 50, 555, 200, 65, cCommon.getLanguageString(R.string.NIF), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);

        // IdLocal is capped at 4 characters in Peru and 10 elsewhere, e.g. typing "12345" in Peru
        // keeps only four characters.
        if (cCommon.IsRegionPeru()) {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL", null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), GetDataSourceFindById("main").FieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IDLOCAL").setTextMaxLength(4);

        }
        else {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IDLOCAL", null, 51, 555, 200, 65, cCommon.getLanguageString(R.string.IDLOCAL), GetDataSourceFindById("main").FieldCollectionFindByName("IdLocal"), "DM_NOMBRE_20", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_IDLOCAL").setTextMaxLength(10);

        }

        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Sw_UsaCabeceraLibre", null, 10, 600, 250, 65, cCommon.getLanguageString("Cabecera libre"), GetDataSourceFindById("main").FieldCollectionFindByName("UsaCabeceraLibre"), "DM_USACABECERALIBRE", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", null, 10, 650, 300, 120, cCommon.getLanguageString("Cabecera libre"), GetDataSourceFindById("main").FieldCollectionFindByName("CabeceraLibre"), "DM_MEMO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", null, 11, 650, 300, 120, cCommon.getLanguageString("Pie libre"), GetDataSourceFindById("main").FieldCollectionFindByName("PieLibre"), "DM_MEMO", 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageSize(pEnum.imageSize.BW);

        // 57 mm printers accept a wider logo
        gsDevicePRT TMPP = dDevices.LoadDevicePRT();
        // The constant-first equals tolerates a null command length, and with no printer loaded
        // the logo width limit is left as it was.
        if (TMPP != null && "57".equals(TMPP.Get_Command_Length()))
            GetDataViewFindById("main").EditorCollectionFindByName(
                    "Ed_Imagen").setMaxImageWidth(500);


        // Enables the free header memo when the switch reads "S" and disables it otherwise; the
        // component reference can be null, hence the checks, and ViewInitialized sets the same
        // state on first display.
        GetDataViewFindById("main").EditorCollectionFindByName(
                "Sw_UsaCabeceraLibre").setOnControlClickListener(
                new gsEditor.OnEditorControlClickListener() {

                    @Override
                    public void onClick(Object a, gsEditor b) {
                        if (pBasics.isEquals("S",(String) GetDataViewFindById("main")
                                .EditorCollectionFindByName("Sw_UsaCabeceraLibre")
                                .GetCurrentValue())) {
                            gsAbstractEditMemo TMP = (gsAbstractEditMemo) GetDataViewFindById(
                                    "main").EditorCollectionFindByName(
                                    "Ed_CabeceraLibre").getComponentReference();
                            if (TMP != null)
                                TMP.setEnabled(true);
                        }
                        else {
                            gsAbstractEditMemo TMP = (gsAbstractEditMemo) GetDataViewFindById(
                                    "main").EditorCollectionFindByName(
                                    "Ed_CabeceraLibre").getComponentReference();
                            if (TMP != null)
                                TMP.setEnabled(false);
                        }
                    }
                });

	}

    @Override
    protected void ViewInitialized() {
        // Clears the shared printer-initialized flag so the next print starts its printer setup
        // again.
        cTicket.setPRINTERINITIALIZED(false);
        CTICKETPREVIEW = new cTicketPreview(context);
        // The preview is created before the first redraw at the end of this method, which calls
        // into it.
        CTICKETPREVIEW.CreateVisualComponent(ThePage.getBody(1));
        TicketDemo = new cTicket().new zTicket();
        TicketDemo.InitializeMini("main");
        // Selecting the saved format needs the grid's component reference, which exists once the
        // view is initialized.
        this.GetFormatoValue();

        // Sample header with fixed values: ticket 12000, fiscal number 12001, register and post
        // "01", all dated now.
        TicketActual = new sdTicket();
        TicketActual.GetCabecera().setCaja("01");
        TicketActual.GetCabecera().setCliente("1");
        TicketActual.GetCabecera().setCliente_Nombre("Nombre Cliente");
        TicketActual.GetCabecera().setEstado("A");
        TicketActual.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setCajaFiscal("01");
        TicketActual.GetCabecera().setNumticket(12000);
        TicketActual.GetCabecera().setNumfiscal(12001);
        TicketActual.GetCabecera().setTarifa("1");
        TicketActual.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        TicketActual.GetCabecera().setUsuarioCreacion("1");
        TicketActual.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TicketActual.GetCabecera().setUsuarioCobro("1");
        TicketActual.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TicketActual.GetCabecera().setPuesto("01");
        TicketActual.GetCabecera().setPuesto_Nombre("PT0001");
        TicketActual.GetCabecera().setZona("1");

        // Two identical sample lines follow, each 12 units at 112.30 with a 10% discount and 16%
        // IVA, so the preview shows more than one line.
        sdTicketLinea TMP = TicketActual.AddLineaTicket();
        TMP.setCodigoArticulo("1000");
        TMP.setCodigoImpuesto("1");
        TMP.setEstado("A");
        TMP.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        TMP.setImporteArticulo(112.30f);
        TMP.setNombreArticulo("Item #1");
        TMP.setPorcentajeDescuento(10f);
        TMP.setPorcentajeIva(16f);
        TMP.setPorcentajeRecargo(0f);
        TMP.setTarifa("1");
        TMP.setUnidades(12f);
        TMP.setUsuarioCreacion("Usuario");
        TMP.AddImpuestoLinea().setPorcentajeIVA(0f);

        TMP = TicketActual.AddLineaTicket();
        TMP.setCodigoArticulo("1001");
        TMP.setCodigoImpuesto("1");
        TMP.setEstado("A");
        TMP.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        TMP.setImporteArticulo(112.30f);
        TMP.setNombreArticulo("Item #2");
        TMP.setPorcentajeDescuento(10f);
        TMP.setPorcentajeIva(16f);
        TMP.setPorcentajeRecargo(0f);
        TMP.setTarifa("1");
        TMP.setUnidades(12f);
        TMP.setUsuarioCreacion("Usuario");
        TMP.AddImpuestoLinea().setPorcentajeIVA(0f);

        // The ticket gets one 10% discount entry, labelled with the translated discount prefix
        // plus " 10%".
        sdTicketDto sdTicketDto = TicketActual.AddLineaDto();
        sdTicketDto.setDescuento("1");
        sdTicketDto.setTipo("1");
        sdTicketDto.setDescuento_Importe(10f);
        sdTicketDto.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        sdTicketDto.setDescuento_Percent(10f);

        // COLUMNCHANGE does nothing; the redraw comes from COLUMNCHANGE1 on the cursor.
        GetDataSourceFindById("main").addOnColumnChange(COLUMNCHANGE);
        GetDataSourceFindById("main").GetCursor().addOnColumnChange(COLUMNCHANGE1);

        // Draws the preview once now, since no column has changed yet; the listener ignores both
        // arguments.
        COLUMNCHANGE1.onColumnChange(GetDataSourceFindById("main").GetCursor(), null);

        // Clears the static logo flag and both driver bitmaps shared across the app, so whatever
        // reads them next starts without a loaded logo.
        TemplateManager.isLogoLoaded = false;
        cDriverCITAQV1.mBitmap = null;
        cDriverGraphicCITAQV1.mBitmap = null;

        // Sets the memo's initial enabled state from the stored switch value, matching the switch
        // click listener.
        if (pBasics.isEquals("S",(String) GetDataViewFindById("main")
                .EditorCollectionFindByName("Sw_UsaCabeceraLibre")
                .GetCurrentValue())) {
            gsAbstractEditMemo memo = (gsAbstractEditMemo) GetDataViewFindById(
                    "main").EditorCollectionFindByName(
                    "Ed_CabeceraLibre").getComponentReference();
            if (memo != null)
                memo.setEnabled(true);
        }
        else {
            gsAbstractEditMemo memo = (gsAbstractEditMemo) GetDataViewFindById(
                    "main").EditorCollectionFindByName(
                    "Ed_CabeceraLibre").getComponentReference();
            if (memo != null)
                memo.setEnabled(false);
        }
    }

    /**
     * The grid reports the selected button code as a String, e.g. "3"; it is saved as the format
     * and the preview is redrawn.
     */
    protected gsEditor.OnCurrentValueChangedListener CVAL = new gsEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object sender, Object value) {
            aDataInfoEmpresa.this
                    .SetFormatoValue((String) value);

            COLUMNCHANGE1
                    .onColumnChange(
                            GetDataSourceFindById("main")
                                    .GetCursor(), null);
        }
    };

    /**
     * Registered on the data source in ViewInitialized; its body is empty.
     */
    protected gsGenericDataSource.OnColumnChange COLUMNCHANGE = new gsGenericDataSource.OnColumnChange() {
        @Override
        public void onColumnChange(pCursor cur,
                                   ContentValues values) {
        }
    };

    /**
     * Redraws the preview from TicketActual and a fresh snapshot of the main fields; any exception
     * is printed and swallowed so editing continues.
     */
    protected pCursor.OnColumnChange COLUMNCHANGE1 = new pCursor.OnColumnChange() {
        @Override
        public void onColumnChange(pCursor cur, ContentValues values) {
            try {
                CTICKETPREVIEW.ShowTicket(TicketActual, GetValuesSnapshot("main"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Six buttons, codes "1" to "6", in grid positions 0 to 5; titles go through the language
     * lookup.
     */
    protected void FillFormatos() {
        InsertFormato(0, "1", cCommon.getLanguageString("Formato 1"));
        InsertFormato(1, "2", cCommon.getLanguageString("Formato 2"));
        InsertFormato(2, "3", cCommon.getLanguageString("Formato 3"));
        InsertFormato(3, "4", cCommon.getLanguageString("Formato 4"));
        InsertFormato(4, "5", cCommon.getLanguageString("Formato 5"));
        InsertFormato(5, "6", cCommon.getLanguageString("Formato 6"));
    }

    /**
     * Chooses the drawable printerN matching the code; a code outside "1" to "6" leaves Imagen
     * null. Buttons are appended, so the list order is the call order.
     */
    protected void InsertFormato(int i, String Codigo, String Nombre) {
        pButtonSimple TMP = new pButtonSimple();
        TMP.Codigo = Codigo;
        TMP.Nombre = Nombre;
        TMP.Imagen = null;

        if (pBasics.isEquals("1", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer1);
        if (pBasics.isEquals("2", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer2);
        if (pBasics.isEquals("3", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer3);
        if (pBasics.isEquals("4", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer4);
        if (pBasics.isEquals("5", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer5);
        if (pBasics.isEquals("6", Codigo))
            TMP.Imagen = context.getResources().getDrawable(R.drawable.printer6);

        this.buttons.add(TMP);
    }

    /**
     * With a saved format such as "4" the grid selects index 3. With none, index 0 is selected and
     * "1" is stored. A non-numeric saved value makes Integer.parseInt throw NumberFormatException.
     */
    protected void GetFormatoValue() {
        String TMP = gsConfigData.GetConfig("CLNT", "FORMATO");
        if (pBasics.isNotNullAndEmpty(TMP)) {
            ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setSelectedElement(Integer.parseInt(TMP) - 1);
        } else {
            ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setSelectedElement(Integer.parseInt("1") - 1);
            SetFormatoValue("1");
        }
    }

    void gvFormatos_OnButtonsGridItemClick(Object sender, String buttonCode) {
    }

    /**
     * Runs only when the printer status check reports Ok: passes an empty condition to Delete,
     * inserts the snapshot as the company row, refreshes cTicket's company cursor, then prints the
     * sample in the saved format or format 1.
     */
    void _ContentButtonFinalizar_OnButtonsGridItemsClick(Object sender, String buttonCode) {
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status result) {
                if (result == gsDevicePRTStatus.Status.Ok) {

                    ContentValues TMP = GetValuesSnapshot("main");
                    gsGenericDataSource D = GetDataSourceFindById("main");

                    D.Delete("t0_Empresa", "", null);
                    D.Insert("t0_Empresa", TMP);
                    cTicket.setPRINTERINITIALIZED(false);
                    if (cTicket.gds_Empresa != null)
                        cTicket.gds_Empresa.RefreshCursor();

                    String Formato = gsConfigData.GetConfig("CLNT",
                            "FORMATO");

                    try {
                        if (pBasics.isNotNullAndEmpty(Formato))
                            TicketDemo.PrintTicket(TicketActual,
                                    Integer.parseInt(Formato), true, false);
                        else
                            TicketDemo.PrintTicket(TicketActual, 1, true, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

            }
        }, context);
    }

    /**
     * A null code changes nothing. The config entry is written before the parse, so a non-numeric
     * code is stored and then new Integer throws NumberFormatException.
     */
    protected void SetFormatoValue(String pValue) {
        if (pValue != null) {
            gsConfigData.SetConfig("CLNT", "FORMATO", pValue);
            FormatoActual = new Integer(pValue);
        }
    }

    @Override
    public void CreateDataConnection() {
        // One query over the whole company table feeds the main data source, which the editors and
        // snapshots use.
        this.QueryAdd("main", "SELECT * FROM t0_Empresa", "main");
    }

    /**
     * Returns false and keeps the page open while areAllValuesFilled fails. A row is inserted only
     * when the table has none, so an existing row is not rewritten here. The logo is sent before
     * the base class decides.
     */
    @Override
    public Boolean CanClose() {

        ContentValues TMP = GetValuesSnapshot("main");

        if (!areAllValuesFilled("main", TMP)) {
            pMessage.ShowMessageModal(this.context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"));
            return false;
        }

        pCursor C = GetDataSourceFindById("main").GetCursor();
        C.getCursor();
        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
            GetDataSourceFindById("main").Delete("t0_Empresa", "", null);
            GetDataSourceFindById("main").Insert("t0_Empresa", TMP);
        }

        SetLogoOnPrinter();
        return super.CanClose();
    }

    /**
     * Decodes the bytes as they are; null bytes give null, and BitmapFactory also returns null for
     * data it cannot decode.
     */
    public Bitmap ConvertColorImageToBW(byte[] bytes) {
        Bitmap bmpOriginal = null;

        if (bytes != null) {
            ByteArrayInputStream imageStream = new ByteArrayInputStream(bytes);
            bmpOriginal = BitmapFactory.decodeStream(imageStream);
            try {
                imageStream.close(); // releases all resources from the stream and frees up the memory
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmpOriginal;
    }

    /**
     * Decodes the current Imagen bytes and sends the result, which may be null, to the printer
     * under this device's identifier.
     */
    protected void SetLogoOnPrinter() {

        ContentValues pTicket = GetValuesSnapshot("main");
        Bitmap BmpP = ConvertColorImageToBW(pTicket.getAsByteArray("Imagen"));
        printerDevice pdevice = new printerDevice();

        // All four entries hold the same Bitmap instance.
        Bitmap[] Logo = new Bitmap[4];
        Logo[0] = BmpP;
        Logo[1] = BmpP;
        Logo[2] = BmpP;
        Logo[3] = BmpP;

        pdevice.sendImage(pCompliant.getDeviceIdentifier(), Logo);
    }

    @Override
    public void CreateActions() {
        // Its code, Imprimir, is what ODAEL_MODULE matches to start printing.
        gsAction action = this.ActionAdd("main", 0, "Imprimir", "Imprimir", pEnum.ToolBarAction.Custom, "main", "fabprint");
        action.setIsFloating(true);
    }

    @Override
    public void CreateToolBar() {
        // Depends on CreateActions having already added the Imprimir action to the main action
        // set.
        gsGenericDataAction A = this.GetDataActionFindById("main");

        ToolBarActionAdd("main",
                A.ActionCollectionFindByName("Imprimir"));
    }

    /**
     * Returns true for every Custom action, whatever its code, and false for any other kind; only
     * the code Imprimir does any work.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction dataAction) {

            switch (dataAction.getAction()) {
                case Custom: {
                    if (pBasics.isEquals("Imprimir", dataAction.getCodigo())) {
                        // Sends the logo and clears the ticket, kitchen and driver logo state
                        // before printing, so the sample ticket does not use a previously cached
                        // logo.
                        SetLogoOnPrinter();
                        cTicket.setPRINTERINITIALIZED(false);
                        cCocina.ClearPrintersLogo();
                        cDriverCITAQV1.mBitmap = null;

                        // On an Ok status, rewrites the company row, refreshes cTicket's company
                        // cursor and prints the sample exactly as
                        // _ContentButtonFinalizar_OnButtonsGridItemsClick does.
                        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
                            @Override
                            public void onResult(gsDevicePRTStatus.Status result) {
                                if (result == gsDevicePRTStatus.Status.Ok) {

                                    ContentValues TMP = GetValuesSnapshot("main");
                                    gsGenericDataSource D = GetDataSourceFindById("main");

                                    D.Delete("t0_Empresa", "", null);
                                    D.Insert("t0_Empresa", TMP);
                                    cTicket.setPRINTERINITIALIZED(false);
                                    if (cTicket.gds_Empresa != null)
                                        cTicket.gds_Empresa.RefreshCursor();

                                    String Formato = gsConfigData.GetConfig("CLNT",
                                            "FORMATO");

                                    try {
                                        if (pBasics.isNotNullAndEmpty(Formato))
                                            TicketDemo.PrintTicket(TicketActual,
                                                    Integer.parseInt(Formato), true, false);
                                        else
                                            TicketDemo.PrintTicket(TicketActual, 1, true, false);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, context);
                        // Runs as soon as getPrinterStatusAndQuestion returns, whether or not its
                        // listener has fired.
                        cTicket.setPRINTERINITIALIZED(false);

                    }
                    return true;

                }

                default:
                    return false;
            }
        }

    };

    /**
     * The page adds no filter bar or footer bar, so both hooks stay empty.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    void cDataInfoEmpresa_OnCurrentValueChanged(Object sender, Object value) {

    }

}
