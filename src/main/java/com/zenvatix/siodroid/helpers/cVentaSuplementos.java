/*
 * Shows a button grid of the supplements that can go with the article of one ticket line and
 * writes the user's choice back to that line. CreateFields first copies the line's current
 * supplement codes into Suplementos. It then rebuilds the temporary table TMP_SUPLEMENTOS_VENTA
 * and fills it from tm_ArticulosSuplementos joined with tm_Articulos, marking each row "A" when it
 * is already chosen and "I" otherwise. The grid is bound to that table. Pressing BTOK rebuilds the
 * line's supplements from the rows marked "A" and then calls the handler with 0, while BTCANCEL
 * calls it with 1 and changes nothing. TicketActual, LineaActual and TarifaActual must be set
 * before CreateFields runs.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public  class cVentaSuplementos extends gsGenericData {



    /**
     * Sizes the card and wires the exit listener; both IsKiosk and the inherited isKiosk are set
     * because later code reads each of them.
     */
    public cVentaSuplementos(Object parent, Context pcontext, boolean isKiosk) {
        super(null);

        this.DataTable = "tm_Familias";
        this.Claves.add("Codigo");

        this.context = pcontext;
        this.setWindowParent(parent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.IsKiosk = isKiosk;
        if (this.IsKiosk) {
            this.fullScreen = false;
            this.isKiosk = true;
        }

        this.setHelpCaption("");
        this.setHelpMessage("");

        // Kiosk cards take a fraction of the screen, for example a 1200-pixel-high
        // forced-landscape screen gives 1200 / 1.2 = 1000 pixels of height; other devices get a
        // fixed 660 by 660 card.
        if (this.isKiosk){
            if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.8f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                }
            } else {
                if (pBasics.isForcedLandscape()) {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.4f));
                    this.setCardWidth((int) (pBasics.getScreenWidth() / 1.3f));
                }
            }
        }
        else {
            this.setCardHeight(660);
            this.setCardWidth(660);
        }
        // Card buttons go to TheCard_OnButtonClick, which handles BTOK and BTCANCEL.
        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // Created here so LineaTicketToSuplementos can clear and refill it before the table is
        // built.
        Suplementos = new ArrayList<>();

    }
    /**
     * Article code whose translated name ViewInitialized shows in Edd_Nombre.
     */
    public String Master;
    public String WhereCondition;
    public String Propiedad;
    public String ValorInicial;
    public Object CallbackObject;
    /**
     * The ticket and line being edited; when either is null, both copy methods return without
     * doing anything.
     */
    public sdTicket TicketActual;
    public sdTicketLinea LineaActual;
    /**
     * Price list used for the price shown on each button and for the amount of each supplement
     * line written back.
     */
    public String TarifaActual;
    /**
     * Language passed to the name translation; -1 is used unless this is a kiosk, where
     * ViewInitialized passes this value.
     */
    public int mLanguage = -1;
    public boolean IsKiosk;



    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler handler)
    {
        onSetValueButtonClickHandler = handler;
    }
    /**
     * Button 0 means accepted and 1 means cancelled; returns false when no handler is registered,
     * otherwise whatever the handler returns.
     */
    protected boolean OnSetValueButtonClick(int button , ArrayList<String> suplementos) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, button, suplementos);
        }
        return false;
    }






    @Override
    public void CreateFields() {
        // The order is required: Suplementos must be filled before SuplementosToTable reads it to
        // set Estado, and the table must be recreated before rows are inserted into it.
        LineaTicketToSuplementos();
        CreateCustomTableSuplementos();
        SuplementosToTable();

        // These fields mirror columns of TMP_SUPLEMENTOS_VENTA, which the "suplementos" query
        // reads.
        FieldAdd("suplementos","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_ARTICULO");
        FieldAdd("suplementos","Nombre","DM_NOMBRE_60",true,false);
        FieldAdd("suplementos","Estado","DM_ESTADO",true,false,"A");
        FieldAdd("suplementos","Imagen","DM_IMAGEN",false,false,(Object) null);
        FieldAdd("suplementos","Color","",false,false,(Object) null);
        FieldAdd("suplementos", "Price", "", false, false,(Object) null);

        if (this.IsKiosk) {

            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("KIOSK_HELPER_CAPTION");
            EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Separator", null, 2, 2, -1, 24, "", null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Separator").setLabelClass("Separator");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 3, -1, -2, cCommon.getLanguageString(R.string.Supplements_Explanation), null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("KIOSK_HELPER_EXPLANATION");
            EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Separator1", null, 2, 4, -1, 24, "", null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Separator1").setLabelClass("Separator");
            // The grid reads its buttons from the "suplementos" data source, so it shows one
            // button per row of the temporary table.
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 0, 0, 0, -1, "", GetDataSourceFindById("suplementos"), true, "", 0);
        }
        else{
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", null, 2, 1, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("HELPER_CENTER_BOLD");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 0, 0, 0, -1, "", GetDataSourceFindById("suplementos"), true, "", 0);
        }

        gsEditor mGrid = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
        mGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        mGrid.setGridItemsType("Articulo");
        mGrid.setGridCellsCanDecreaseSize(true);
        mGrid.setGridCellsCanIncreaseSize(true);

        // Outside a kiosk the grid is 6 columns by 4 rows of 95 by 105 items; in a kiosk it has 11
        // rows of 60 dp items, with 3 columns in forced portrait and 5 otherwise.
        if (!this.isKiosk) {
            mGrid.setGridCols(6);
            mGrid.setGridColsLow(2);
            mGrid.setGridRows(4);
            mGrid.setGridItemsWidth(95);
            mGrid.setGridItemsHeight(105);
        } else {
            if (pBasics.isForcedPortrait()) {
                mGrid.setGridCols(3);
                mGrid.setGridColsLow(1);
                mGrid.setGridRows(11);
                mGrid.setGridItemsHeight(pBasics.DPtoPixels(60));
            } else {
                mGrid.setGridCols(5);
                mGrid.setGridColsLow(1);
                mGrid.setGridRows(11);
                mGrid.setGridItemsHeight(pBasics.DPtoPixels(60));
            }
        }




        mGrid.setIsFancy(true);
        mGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
        mGrid.setFieldCodigo(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Codigo"));
        mGrid.setFieldImage(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Imagen"));
        // Estado carries each button's selection state, and SuplementosToLineaTicket later treats
        // "A" as selected.
        mGrid.setFieldSelected(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Estado"));
        mGrid.setFieldTexto(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Nombre"));
        mGrid.setFieldColor(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Color"));
        mGrid.setFieldPrice(this.GetDataSourceFindById("suplementos").FieldCollectionFindByName("Price"));

        // Grid changes are written back to the temporary table by the Codigo key, which is where
        // SuplementosToLineaTicket later reads them.
        mGrid.setTableName("TMP_SUPLEMENTOS_VENTA");
        mGrid.setKeyFields(new String[]{"Codigo"});
        mGrid.setGridOrderByCode(false);
        mGrid.setGridOrderByCount(false);
        mGrid.setGridOrderByOrder(false);
        mGrid.setGridOrderByText(true);
        mGrid.setGridCanChangeValues(true);
    }

    @Override
    public void CreateDataConnection() {
        // Reads the temporary table that CreateCustomTableSuplementos builds and
        // SuplementosToTable fills.
        QueryAdd("suplementos","SELECT * FROM TMP_SUPLEMENTOS_VENTA","internal");
    }

    @Override
    public void ViewInitialized() {
        // A kiosk shows the article name in mLanguage; otherwise the name uses language -1 and the
        // explanation label is replaced with the HELPER_SUPLEMENTOS_EXPLANATION text.
        if (this.IsKiosk) {
            if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre") != null)
                this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistArticulos.getProductoNombreTranslated(this.Master, cTicket.GetNombreArticulo((this.Master)), mLanguage));
        }
        else{
            if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre") != null)
                this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").SetCurrentValue(cPersistArticulos.getProductoNombreTranslated(this.Master, cTicket.GetNombreArticulo((this.Master)), -1));

            if (this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation") != null)
                this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").SetCurrentValue(cCommon.getLanguageString("HELPER_SUPLEMENTOS_EXPLANATION"));

        }
    }
    @Override
    public void CreateFooterBar(){
    }
    @Override
    public void CreateFilterBar() {

    }
    @Override
    public void CreateToolBar(){
    }
    @Override
    public void CreateActions() {
    }
    gsGenericDataSource TTable;
    gsEditor jADFamilias;


    /**
     * Returns true when it handles BTOK or BTCANCEL, and false for any other editor, leaving that
     * case to the caller.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor mEditor) {
            if (pBasics.isEquals(mEditor.getEditorName(),"BTOK")) {
                // The line is updated before the handler is called, so the handler already sees
                // the new supplements.
                SuplementosToLineaTicket();
                OnSetValueButtonClick(0,null);
            }
            else if (pBasics.isEquals(mEditor.getEditorName(), "BTCANCEL"))
                OnSetValueButtonClick(1,null);
            else
                return false;
            return true;
        }
    };






    /**
     * Drops and recreates the temporary table so no rows from an earlier opening remain, then
     * reloads the cursor on the empty table. Any exception is shown as an error message, and the
     * steps after it are skipped.
     */
    protected   void CreateCustomTableSuplementos(){
        String s = "";
        try
        {

            TTable = this.GetDataSourceFindById("suplementos");

            //Borrar
            s = "DROP TABLE [TMP_SUPLEMENTOS_VENTA]";
            // UnidadesCodigo and UnidadesValor have no grid field, but SuplementosToLineaTicket
            // reads them from here.
            TTable.setQuery("" + s);
            TTable.ExecuteSQL();

            //Crear
            s = "CREATE TABLE [TMP_SUPLEMENTOS_VENTA] ("
                    +"\n  [Codigo] nvarchar(20)"
                    +"\n, [Nombre] nvarchar(80)"
                    +"\n, [Estado] nvarchar(1)"
                    +"\n, [Imagen] image"
                    +"\n, [Color] int"
                    +"\n, [UnidadesCodigo] nvarchar(60)"
                    +"\n, [UnidadesValor] numeric(18,4)"
                    +"\n, [Price] numeric(18,4)"
                    + ");";
            TTable.setQuery("" + s);
            TTable.ExecuteSQL();

            //Refrescar
            TTable.setQuery("SELECT * FROM TMP_SUPLEMENTOS_VENTA");
            TTable.GetCursor();


        }
        catch(Exception ex)
        {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Inserts one row per supplement linked to the line's article, sorted by article name, using a
     * separate data source on the "main" connection.
     */
    protected  void SuplementosToTable(){
        try
        {
            gsGenericDataSource SuplementosCursor = new gsGenericDataSource(null);
            SuplementosCursor.setConnectionId("main");
            // The article code is passed through pBasics.Normalize before it is concatenated into
            // the SQL text.
            SuplementosCursor.setQuery("select " +
                    "A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\", A.UnidadValor \"AUValor\", A.Imagen \"AImagen\", A.Color \"AColor\" " +
                    "from tm_ArticulosSuplementos S " +
                    ", tm_Articulos A " +
                    "where A.Codigo = S.Codigo_Suplemento " +
                    "and S.Codigo_Articulo = '" + pBasics.Normalize(this.LineaActual.getCodigoArticulo()) + "' "+
                    "order by A.Nombre"
            );
            SuplementosCursor.ActivateDataConnection(false);
            pCursor SuplementosCSR = SuplementosCursor.GetCursor();
            SuplementosCSR.moveToFirst();
            while (!SuplementosCSR.getCursor().isAfterLast()) {
                ContentValues cv = new ContentValues();
                cv.put("Codigo", SuplementosCSR.getString("ACodigo"));
                // The name is translated with mLanguage and falls back to the stored article name
                // passed in.
                String nombre = cPersistArticulos.getProductoNombreTranslated(SuplementosCSR.getString("ACodigo"), SuplementosCSR.getString("ANombre"), mLanguage);
                // The displayed price is the supplement's price in TarifaActual.
                cv.put("Price", cDBTicket.GetPriceAsIs(SuplementosCSR.getString("ACodigo"), TarifaActual, null, null, null));

                cv.put("Nombre",  nombre);
                // Rows already on the line start as "A" (selected); every other row starts as "I".
                if(Suplementos.indexOf(SuplementosCSR.getString("ACodigo")) >= 0)
                    cv.put("Estado", "A");
                else
                    cv.put("Estado", "I");
                cv.put("Imagen", SuplementosCSR.getBlob("AImagen"));
                cv.put("Color", SuplementosCSR.getInt("AColor"));
                cv.put("UnidadesCodigo", SuplementosCSR.getString("AUCodigo"));
                cv.put("UnidadesValor", SuplementosCSR.getString("AUValor"));
                TTable.Insert("TMP_SUPLEMENTOS_VENTA",cv);
                SuplementosCSR.moveToNext();
            }
            // The cursor is refreshed after the inserts so the grid sees the new rows, and the
            // query source is then closed and destroyed.
            TTable.RefreshCursor();
            SuplementosCursor.CloseDataConnection();
            SuplementosCursor.Destroy();


        }
        catch(Exception ex)
        {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }
    public ArrayList<String> Suplementos;
    /**
     * Copies the article code of each supplement currently on the line into Suplementos; with a
     * null ticket or line the list keeps its contents, which on first use is empty.
     */
    protected void LineaTicketToSuplementos(){
        if (TicketActual == null) return;
        if (LineaActual == null) return;
        Suplementos.clear();
        ArrayList<sdTicketLinea> sup =LineaActual.GetSuplementos();
        for (sdTicketLinea mArt:sup) {
            Suplementos.add(mArt.getCodigoArticulo());

        }

    }

    /**
     * Replaces every supplement of the line with the rows marked "A", so a deselected supplement
     * is removed and a newly selected one is added. The line is frozen for the whole rebuild and
     * unfrozen only at the end.
     */
    protected void SuplementosToLineaTicket(){
        if (TicketActual == null) return;
        if (LineaActual == null) return;

        LineaActual.Freeze();

        //Quita todos los suplementos
        LineaActual.GetSuplementos().clear();

        //Pon los marcados
        ArrayList<String> idSuplementos = new ArrayList<String>();
        TTable.GetCursor().moveToFirst();
        while (!TTable.GetCursor().getCursor().isAfterLast()) {
            if (pBasics.isEquals(TTable.GetCursor().getString("Estado"), "A")) {

                sdTicketLinea mLinea = LineaActual.AddSuplementoLinea();

                // Creation time is a 14-digit local timestamp from year down to seconds.
                mLinea.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                mLinea.setCodigoArticulo(TTable.GetCursor().getString("Codigo"));
                String ArticuloNombre = TTable.GetCursor().getString("Nombre");
                mLinea.setNombreArticulo(ArticuloNombre);
                // Invitation, units, state, price list, user and discount are taken from the
                // parent line, so each supplement follows it.
                mLinea.setInvitacion(LineaActual.getInvitacion());
                mLinea.setTipo("4");
                ContentValues mArticulo = cTicket.GetArticuloByCodigo(mLinea.getCodigoArticulo());
                // The amount comes from TarifaActual, the ticket header's tax type, the parent's
                // units and the article's PerteneceA and UnidadValor read by code.
                mLinea.setImporteArticulo(cTicket.GetImporteArticulo(TarifaActual, TTable.GetCursor().getString("Codigo"), TicketActual.GetCabecera().getTipoImpuesto(), LineaActual.getUnidades(), mArticulo.getAsString("PerteneceA"), mArticulo.getAsFloat("UnidadValor")));

                // For example, a parent line of 3 units gives each of its supplements 3 units.
                mLinea.setUnidades(LineaActual.getUnidades());
                mLinea.setEstado(LineaActual.getEstado());
                mLinea.setTarifa(LineaActual.getTarifa());
                mLinea.setUsuarioCreacion(LineaActual.getUsuarioCreacion());
                mLinea.setImagenArticulo(null);
                mLinea.setImagenArticuloDrawable(null);
                mLinea.setPorcentajeDescuento(LineaActual.getPorcentajeDescuento());
                mLinea.setUnidadCodigo(TTable.GetCursor().getString("UnidadesCodigo"));
                mLinea.setUnidadValor(TTable.GetCursor().getFloat("UnidadesValor"));

                // Taxes are filled from the parent's price list before FillLinea completes the
                // line against TarifaActual and the ticket header.
                cCacheImpuestos.fillTicketArticuloImpuestos(TTable.GetCursor().getString("Codigo"), LineaActual.getTarifa(), mLinea, (cPersistArticulos.cArticulo) null);

                cDBTicket.FillLinea(mLinea, TarifaActual, null, null, null, TicketActual.GetCabecera());
                // The name is set again after FillLinea, so the translated name from the temporary
                // table is its final value.
                mLinea.setNombreArticulo(ArticuloNombre);
            }
            TTable.GetCursor().moveToNext();
        }
        // The line is unfrozen only after all supplements have been added.
        LineaActual.UnFreeze();

    }



      }
