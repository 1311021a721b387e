/*
 * Builds a selection card for a master article: it loads the differentiations carried by the
 * master's child articles (rows whose PerteneceA is Master) and shows one button grid per
 * differentiation, listing only the values those children use. On OK it combines the chosen values
 * into child article codes. CreateDataConnection must run before CreateFields, because
 * CreateFields walks the DIFERENCIACIONES cursor and uses the data sources created there, and
 * Master must be set before either runs. On BTOK, HayAlgoSeleccionado checks that every grid has a
 * selection. ProcesaGeneracion then starts the recursive AddLevel walk over every combination,
 * ComponeDiferenciacion looks up the child article for each, and RESULTADO is passed to the
 * registered handler with button 0.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;

import java.util.ArrayList;
import java.util.Collections;

public class cDocumentoDiferenciaciones extends gsGenericData {

    /**
     * Data source for the differentiations query; its cursor order fixes both the order of the
     * grids and the order of the levels walked by AddLevel.
     */
    gsGenericDataSource ARTICULOS;
    /**
     * Cursor on the master article row; ComponeDiferenciacion reads its Nombre and CodBarras as
     * the base of the generated name and barcode.
     */
    pCursor Articulos;

    gsGenericDataSource DIFERENCIACIONES;
    /**
     * Cursor taken from DIFERENCIACIONES after activation; HayAlgoSeleccionado walks it and
     * AddLevel moves it by position, where position N is recursion level N.
     */
    pCursor Propiedades;

    gsEditor jADFamilias;

    /**
     * Set by ComponeDiferenciacion to the matching child article record, or to null when no child
     * has the composed code; each combination overwrites it, so after a run with several
     * combinations it holds the last one's result.
     */
    public ContentValues RESULTADO = null;

    /**
     * Code of the master article; it is put into every query, so it has to be set before
     * CreateDataConnection runs.
     */
    public String Master;

    public interface OnSetValueButtonClickDiferenciacionesHandler {
        boolean ValueButtonClick(Object sender, int button, ContentValues value);
    }

    public sdDocumento DocumentoActual;

    public sdDocumentoLinea LineaActual;

    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler listener) {
        onSetValueButtonClickHandler = listener;
    }

    /**
     * Forwards to the registered handler and returns its answer; without a handler it returns
     * false. Button 0 is sent after a successful OK.
     */
    protected boolean OnSetValueButtonClick(int button, ContentValues value) {
        OnSetValueButtonClickDiferenciacionesHandler listener = onSetValueButtonClickHandler;
        if(listener != null) {
            return listener.ValueButtonClick(this, button, value);
        }
        else {
            return false;
        }
    }

    /**
     * Sets up a fixed 660 by 660 grid-kind card on a single non-scrolling page and routes unbound
     * button exits to TheCard_OnButtonClick.
     */
    public cDocumentoDiferenciaciones(Object _ActiveWindow, Context _context) {
        super(null);
        DataTable="tm_Familias";
        //Indicamos los campos claves.
        Claves.add("Codigo");
        //Inicializamos variables internas.
        context = _context;
        setWindowParent(_ActiveWindow);

        //Set the kind of the card
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Set some basic infos
        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(660);
        setCardWidth(660);

        //Gestion de eventos en esta ctrl
        setOnUnboundExitListener(TheCard_OnButtonClick);

        //Layout de la pagina
        PageLayout = pEnum.pageLayout.Single_Not_Scroll;
    }

    /**
     * BTOK proceeds only when every differentiation grid has at least one selected value;
     * otherwise it shows a message and returns false. BTCANCEL has no action of its own and falls
     * through to return true.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor _currentEditor) {
            if ( pBasics.isEquals(_currentEditor.getEditorName(), "BTOK") ) {
                if (!HayAlgoSeleccionado()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_));
                    return false;
                }

                // Generation must finish before the handler is notified, because it is what fills
                // RESULTADO.
                ProcesaGeneracion();

                OnSetValueButtonClick(0,RESULTADO);

                return true;
            }
            else if ( pBasics.isEquals(_currentEditor.getEditorName(), "BTCANCEL") ) {
            }

            return true;
        }
    };

    /**
     * Registers the articulo source for the master row. It then runs the differentiations query at
     * once and, for each differentiation, adds a data source named by its code, with Codigo and
     * Nombre fields and a query for that differentiation's values. Finally it opens ARTICULOS on
     * the master row.
     */
    @Override
    public void CreateDataConnection() {
        //Set the query
        QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='"+ pBasics.Normalize(Master) + "'", "main");

        DIFERENCIACIONES = new gsGenericDataSource(null);
        DIFERENCIACIONES.setConnectionId("main");

        // The join goes through the children of Master, so only differentiations that at least one
        // child article carries are listed, each once and ordered by name.
        String sQuery = "SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where AR.PerteneceA = '" + pBasics.Normalize(Master) + "' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre";

        DIFERENCIACIONES.setQuery(sQuery);
        DIFERENCIACIONES.ActivateDataConnection(Boolean.FALSE);

        Propiedades = DIFERENCIACIONES.GetCursor();

        DIFERENCIACIONES.GetCursor().moveToFirst();
        while (!DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()) {
            //Set the fields
            FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Codigo", "DM_CODIGO_20", Boolean.TRUE, Boolean.FALSE);
            FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Nombre", "DM_NOMBRE_60", Boolean.TRUE, Boolean.FALSE);

            // Limits the values to those assigned to the master's children; for example, a Color
            // differentiation lists only the colours some child article actually has.
            sQuery = "SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV where AP.Codigo_Diferenciacion ='" + pBasics.Normalize(DIFERENCIACIONES.GetCursor().getString("Codigo")) + "' AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion AND PV.Codigo = AP.Valor_Diferenciacion ";
            sQuery += "and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "') order by PV.Nombre";

            //Set the query
            QueryAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), sQuery, "main", Boolean.FALSE);

            DIFERENCIACIONES.GetCursor().moveToNext();
        }

        ARTICULOS = new gsGenericDataSource(null);
        ARTICULOS.setConnectionId("main");

        sQuery = "SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'";

        ARTICULOS.setQuery(sQuery);
        ARTICULOS.ActivateDataConnection(Boolean.FALSE);

        Articulos = ARTICULOS.GetCursor();
        Articulos.moveToFirst();
    }

    /**
     * Builds the master's code and name labels from the articulo source, then one ButtonsGrid per
     * differentiation inside a linear panel.
     */
    @Override
    public void CreateFields() {
        //Field definition
        FieldAdd("articulo", "Codigo", "DM_CODIGO_20", Boolean.FALSE, Boolean.TRUE);
        FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", Boolean.FALSE, Boolean.TRUE);
        FieldAdd("articulo", "Imagen", "DM_IMAGEN", Boolean.FALSE, Boolean.TRUE);

        //Panel con el dato del articulo
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20                                                    , 60, -1, -2, null , null                      , "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

        //Codigo del articulo
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

        //Nombre del articulo
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

        //Un panel linear para las diferenciaciones
        EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1"                                                    , null, 21, 60, -1, -1, null , null                      , "DM_NOMBRE_60", 0);

        // Same cursor walk as in CreateDataConnection, so each grid is named by the
        // differentiation code that also names its data source; HayAlgoSeleccionado and AddLevel
        // find the grids by that code.
        DIFERENCIACIONES.GetCursor().moveToFirst();
        while (!DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()) {
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, DIFERENCIACIONES.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, DIFERENCIACIONES.GetCursor().getString("Nombre"), GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")), Boolean.TRUE, "", 0);

            //Configura la rejilla de valores de la diferenciacion
            gsEditor C1 = GetDataViewFindById("main").EditorCollectionFindByName(DIFERENCIACIONES.GetCursor().getString("Codigo"));

            // Splits the linear panel evenly: with 3 differentiations each grid gets 1000 / 3 =
            // 333. The loop body never runs when the count is zero, so this division never divides
            // by zero.
            C1.setWeight(1000 / DIFERENCIACIONES.GetCursor().getCount());

            C1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

            C1.setGridItemsType("Permission");

            C1.setGridCellsCanDecreaseSize(Boolean.FALSE);
            C1.setGridCellsCanIncreaseSize(Boolean.FALSE);

            C1.setGridCols(2);
            C1.setGridColsLow(1);
            C1.setGridRows(8);
            C1.setGridItemsHeight(46.0);

            C1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);

            // Buttons take their code from the value's Codigo and their text from its Nombre.
            C1.setFieldCodigo(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Codigo"));
            C1.setFieldImage(null);
            C1.setFieldOrder(null);
            C1.setFieldSelected(null);
            C1.setFieldTexto(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Nombre"));

            // The grid's values cannot be changed; the selections are read back later from the
            // component's MultiSelectedValues.
            C1.setGridCanChangeValues(Boolean.FALSE);

            DIFERENCIACIONES.GetCursor().moveToNext();
        }
    }

    @Override
    public void DataInitialized() {
        //Posicionarme en el único y primer registro
        GetDataSourceFindById("articulo").GetCursor().moveToFirst();
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void ViewInitialized() {

    }

    /**
     * Starts the combination walk at level 0 with no inherited rows; it always returns true.
     */
    protected boolean ProcesaGeneracion() {
        int Nivel = 0;

        AddLevel(null, Nivel);

        return true;
    }

    /**
     * Returns false if any differentiation grid has no selection or has no component yet; with no
     * differentiations it returns true. The whole cursor is walked, with no early exit on the
     * first failure.
     */
    protected boolean HayAlgoSeleccionado() {
        boolean bRet = true;

        Propiedades.moveToFirst();

        while (!Propiedades.getCursor().isAfterLast()) {
            boolean bContenido = false;
            gsAbstractEditGridView gegv = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo")).getComponentReference();
            if(gegv != null) {
                ArrayList<String> list = ((gsEditGridView) gegv.getComponent()).MultiSelectedValues;
                if(list != null && list.size() > 0) {
                    bContenido = true;
                }
            }

            if(!bContenido){
                bRet = false;
            }

            Propiedades.moveToNext();
        }

        return  bRet;
    }

    /**
     * Recursive cartesian product: level Nivel is the differentiation at that cursor position, and
     * Base holds the rows chosen on earlier levels. For each value selected on this level it
     * copies the inherited rows, appends one row for that value and recurses, so
     * ComponeDiferenciacion runs once per full combination. Example: Color {R, B} and Size {S, M,
     * L} give 2 x 3 = 6 calls, each with two rows.
     */
    protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> Base, int Nivel) {
        ArrayList<aArticulosGeneraDiferenciaciones> PreviousLevel = new ArrayList<aArticulosGeneraDiferenciaciones>();
        // Copies the rows into new objects so sibling branches never share list entries; the
        // ContentValues these rows point to are still shared.
        if(Base != null) {
            for(aArticulosGeneraDiferenciaciones I : Base) {
                aArticulosGeneraDiferenciaciones NuevoRow = new aArticulosGeneraDiferenciaciones();
                NuevoRow.OrderCBarra = I.OrderCBarra;
                NuevoRow.OrderCodigo = I.OrderCodigo;
                NuevoRow.PropiedadRow = I.PropiedadRow;
                NuevoRow.ValorRow = I.ValorRow;

                PreviousLevel.add(NuevoRow);
            }
        }

        // With no differentiations there is nothing to combine, so the empty list is composed once
        // and no cursor positioning happens.
        if (Propiedades.getCount() == 0) {
            ComponeDiferenciacion(PreviousLevel);
            return;
        }
        Propiedades.moveToPosition(Nivel);

        // Taken as a snapshot before recursing, because deeper levels move the Propiedades cursor;
        // the loop below keeps using this copy.
        ContentValues PropiedadActual = pBasics.getRecord(Propiedades.getCursor());

        //Obtiene la vista de la valor actual
        gsAbstractEditGridView gegv = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName(PropiedadActual.getAsString("Codigo")).getComponentReference();
        //Obtiene los valores seleccionados
        ArrayList<String> list = ((gsEditGridView) gegv.getComponent()).MultiSelectedValues;

        boolean bContenido = false;
        if(list != null && list.size() > 0) {
            bContenido = true;
        }

        // The else branch skips a level that has no selection and passes the inherited rows on
        // unchanged.
        if(bContenido) {
            for(String I5 : list) {
                ArrayList<aArticulosGeneraDiferenciaciones> LevelActual = new ArrayList<aArticulosGeneraDiferenciaciones>();
                for(aArticulosGeneraDiferenciaciones I : PreviousLevel) {
                    aArticulosGeneraDiferenciaciones NuevoRow = new aArticulosGeneraDiferenciaciones();
                    NuevoRow.OrderCBarra = I.OrderCBarra;
                    NuevoRow.OrderCodigo = I.OrderCodigo;
                    NuevoRow.PropiedadRow = I.PropiedadRow;
                    NuevoRow.ValorRow = I.ValorRow;

                    LevelActual.add(NuevoRow);
                }
                aArticulosGeneraDiferenciaciones Nuevo = new aArticulosGeneraDiferenciaciones();
                // Carries both position orders so that ComponeDiferenciacion can sort the code
                // parts and the barcode parts independently.
                Nuevo.OrderCBarra = PropiedadActual.getAsInteger("PosCodBarra");
                Nuevo.OrderCodigo = PropiedadActual.getAsInteger("PosCodigo");
                Nuevo.PropiedadRow = PropiedadActual;
                //Ahora hay que localizar el row del valor
                gsGenericDataSource someDS = new gsGenericDataSource(null);
                someDS.setConnectionId("main");
                // Fetches the full value row, with Extender_Articulo, Extender_CodBarras and
                // Nombre, for the selected code. When no row exists, only an error is logged and
                // the row is still added without a value record.
                someDS.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + pBasics.Normalize(PropiedadActual.getAsString("Codigo")) + "' and Codigo = '"+ pBasics.Normalize(I5) + "'");
                someDS.GetCursor();
                if(someDS.GetCursor().getCount() > 0) {
                    someDS.GetCursor().moveToFirst();
                    Nuevo.ValorRow = pBasics.getRecord(someDS.GetCursor().getCursor());
                } else {
                    Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + PropiedadActual.getAsString("Codigo") + "' and Codigo = '"+ I5 + "'");
                }
                someDS.CloseDataConnection();
                someDS.Destroy();

                LevelActual.add(Nuevo);

                // Level count - 1 ends a combination; with two differentiations, level 0 recurses
                // and level 1 composes.
                if(Nivel < (Propiedades.getCount() -1)) {
                    AddLevel(LevelActual, (Nivel+1));
                }
                else {
                    ComponeDiferenciacion(LevelActual);
                }
            }
        }
        else {
            if(Nivel < (Propiedades.getCount() -1)) {
                AddLevel(PreviousLevel, (Nivel+1));
            }
            else {
                ComponeDiferenciacion(PreviousLevel);
            }
        }
    }

    /**
     * Builds the child code from Master followed by each value's Extender_Articulo, in the order
     * set by the OrderCodigo comparator. For example, Master CAM01 with Color R placed before Size
     * M gives CAM01RM. It then looks for a child of Master with exactly that code.
     */
    protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> DatosRows){
        gsGenericDataSource someDS = new gsGenericDataSource(null);
        someDS.setConnectionId("main");
        someDS.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "'");
        someDS.ActivateDataConnection(false);

        Collections.sort(DatosRows, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

        String sCodigo = Master;
        Articulos.moveToFirst();
        // The name is the article name followed by each value name plus ";" inside parentheses,
        // e.g. "Camisa (Rojo;M; )"; the barcode is CodBarras plus each Extender_CodBarras in
        // OrderCBarra order.
        String sNombre = Articulos.getString("Nombre") + " (";
        for(aArticulosGeneraDiferenciaciones I3 : DatosRows ) {
            sCodigo += I3.ValorRow.getAsString("Extender_Articulo");
            sNombre += I3.ValorRow.getAsString("Nombre") + ";";
        }
        sNombre +=" )";

        Collections.sort(DatosRows, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);

        String sCodBarras = Articulos.getString("CodBarras");
        for(aArticulosGeneraDiferenciaciones I4 : DatosRows ) {
            sCodBarras += I4.ValorRow.getAsString("Extender_CodBarras");
        }

        // A match needs both the parentage and the exact composed code; when nothing matches,
        // RESULTADO is set to null.
        someDS.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "' and Codigo = '"+pBasics.Normalize(sCodigo)+"'");
        pCursor Recs = someDS.GetCursor();
        if(Recs.getCount() <= 0) {
            RESULTADO = null;
        } else {
            Recs.moveToFirst();

            RESULTADO = pBasics.getRecord(Recs.getCursor());
        }

        someDS.RefreshCursor();
        someDS.CloseDataConnection();
        someDS.Destroy();
    }
}
