/*
 * Shows a card for picking one or more values of each differentiation used by the child articles
 * of the master article in Master, then looks up the child article whose code matches the chosen
 * values. CreateDataConnection must run before CreateFields, because it creates DIFERENCIACIONES
 * and the per-differentiation data sources that CreateFields builds a buttons grid for. On BTOK,
 * HayAlgoSeleccionado checks every grid and ProcesaGeneracion walks all combinations through
 * AddLevel down to ComponeDiferenciacion. That method leaves the matching row in RESULTADO, which
 * is handed to the registered handler. Propiedades is the DIFERENCIACIONES cursor itself, so its
 * position is shared by all of these methods.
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
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;

import java.util.ArrayList;
import java.util.Collections;

public class cVentaDiferenciaciones extends gsGenericData {
    public sdTicket TicketActual;
    public sdTicketLinea LineaActual;
    /**
     * Code of the master article; every query filters on it, directly or through
     * tm_Articulos.PerteneceA.
     */
    public String Master;
    /**
     * Row of the child article found by the last ComponeDiferenciacion call, or null when no child
     * article has the generated code.
     */
    public ContentValues RESULTADO = null;
    gsGenericDataSource DIFERENCIACIONES;
    gsGenericDataSource ARTICULOS;
    /**
     * Same cursor object as DIFERENCIACIONES.GetCursor(), one row per differentiation; AddLevel
     * uses its row position as the recursion level.
     */
    pCursor Propiedades;
    /**
     * Master article row, read for the base name and barcode of a generated variant.
     */
    pCursor Articulos;
    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor dataEditor) {
            if (pBasics.isEquals(dataEditor.getEditorName(), "BTOK"))
            {
                // Generation runs only when each grid has at least one selected value; otherwise
                // the user is told and false is returned without calling the handler.
                if (!HayAlgoSeleccionado()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_));
                    return false;
                }
                ProcesaGeneracion();
                // The handler gets index 0 and RESULTADO, which is null if no child article
                // matched.
                OnSetValueButtonClick(0, RESULTADO);
                return true;
            }
            else if (pBasics.isEquals(dataEditor.getEditorName(), "BTCANCEL"))
            {
                return true;
            }
           // Any editor other than BTOK and BTCANCEL also returns true.
           return true;
        };
    };
    gsEditor jADFamilias;

    public cVentaDiferenciaciones(Object windowParent, Context context) {
        super(null);
        DataTable = "tm_Familias";
        Claves.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        // Fixed 660 by 660 card, unlike screen-relative sizing.
        setCardHeight(660);
        setCardWidth(660);
        setOnUnboundExitListener(TheCard_OnButtonClick);
        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
    }

    // ****
// CREAMOS LOS FIELDS & EDITORS DEL FORMULARIO
    // ****
    public void CreateFields() {

        FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
        FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
        FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);

        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

        EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);

        // One buttons grid per differentiation
        gsEditor grid = null;
        // One grid per differentiation row; with no rows the loop body never runs, so the weight
        // division below never divides by zero.
        DIFERENCIACIONES.GetCursor().moveToFirst();
        while (! DIFERENCIACIONES.GetCursor().getCursor().isAfterLast())
        {
            // The grid is named after the differentiation code and bound to the data source of the
            // same name that CreateDataConnection registered.
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, DIFERENCIACIONES.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, DIFERENCIACIONES.GetCursor().getString("Nombre"), GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")), true, "", 0);
            grid = GetDataViewFindById("main").EditorCollectionFindByName(DIFERENCIACIONES.GetCursor().getString("Codigo"));
            // Integer share of 1000 among the grids, so three differentiations get 333 each.
            grid.setWeight(1000/DIFERENCIACIONES.GetCursor().getCount());
            grid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            grid.setGridItemsType("Permission");
            grid.setGridCellsCanDecreaseSize(false);
            grid.setGridCellsCanIncreaseSize(false);
            grid.setGridCols(2);
            grid.setGridColsLow(1);
            grid.setGridRows(8);
            grid.setGridItemsHeight(46.0);
            grid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);
            // Buttons show the value's Nombre and carry its Codigo, which is what ends up in
            // MultiSelectedValues.
            grid.setFieldCodigo(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Codigo"));
            grid.setFieldImage(null);
            grid.setFieldOrder(null);
            grid.setFieldSelected(null);
            grid.setFieldTexto(GetDataSourceFindById(DIFERENCIACIONES.GetCursor().getString("Codigo")).FieldCollectionFindByName("Nombre"));
            grid.setGridCanChangeValues(false);
            DIFERENCIACIONES.GetCursor().moveToNext();
        }
    }

    public void CreateDataConnection() {
        // Master article row for the Codigo and Nombre labels; DataInitialized moves it to its
        // first row.
        QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'", "main");

        DIFERENCIACIONES = new gsGenericDataSource(null);
        DIFERENCIACIONES.setConnectionId("main");
        String Query = "";

        // Distinct differentiations that at least one child article of Master uses, ordered by
        // name; PosCodigo and PosCodBarra later set where each value goes in the generated code
        // and barcode.
        Query = "SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where AR.PerteneceA = '" + pBasics.Normalize(Master) + "' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre";
        DIFERENCIACIONES.setQuery(Query);
        // Opened right away because the loop below and CreateFields iterate its cursor.
        DIFERENCIACIONES.ActivateDataConnection(false);
        Propiedades = DIFERENCIACIONES.GetCursor();

        DIFERENCIACIONES.GetCursor().moveToFirst();
        while (!DIFERENCIACIONES.GetCursor().getCursor().isAfterLast()) {
            // Each differentiation gets its own data source, keyed by its code, with Codigo and
            // Nombre fields.
            FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
            FieldAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

            // Only values of this differentiation that some child article of Master actually uses,
            // so the grid offers no value without a matching article.
            Query = "SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV where AP.Codigo_Diferenciacion ='" + pBasics.Normalize(DIFERENCIACIONES.GetCursor().getString("Codigo")) + "'" +
                    " AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion AND PV.Codigo = AP.Valor_Diferenciacion ";
            Query = Query + "and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "') order by PV.Nombre";
            QueryAdd(DIFERENCIACIONES.GetCursor().getString("Codigo"), Query, "main", false);
            DIFERENCIACIONES.GetCursor().moveToNext();
        }

        ARTICULOS = new gsGenericDataSource(null);
        ARTICULOS.setConnectionId("main");
        Query = "SELECT * FROM tm_Articulos where Codigo ='" + pBasics.Normalize(Master) + "'";
        ARTICULOS.setQuery(Query);
        ARTICULOS.ActivateDataConnection(false);
        Articulos = ARTICULOS.GetCursor();
        // Left on the master row; ComponeDiferenciacion moves it to the first row again before
        // reading.
        Articulos.moveToFirst();
    }

    public void ViewInitialized() {
    }

    public void DataInitialized() {
        GetDataSourceFindById("articulo").GetCursor().moveToFirst();
    }

    public void CreateToolBar() {
    }

    public void CreateFooterBar() {
    }

    public void CreateFilterBar() {
    }

    public void CreateActions() {
    }

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler h) {
        this.onSetValueButtonClickHandler = h;
    }

    protected boolean OnSetValueButtonClick(int clickedIndex, ContentValues ResultADD) {
        if (this.onSetValueButtonClickHandler != null) {
            // Returns whatever the handler returns, or false when none is registered.
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, clickedIndex, ResultADD);
        } else {
            return false;
        }
    }

    public interface OnSetValueButtonClickDiferenciacionesHandler {
        boolean ValueButtonClick(Object sender, int ClickedIndex, ContentValues ResultADD);
    }

    /**
     * Starts the recursion at level 0 with no partial combination.
     */
    protected boolean ProcesaGeneracion()
    {
        AddLevel (null, 0);
        return true;
    }

    /**
     * Returns true unless a grid whose component exists has a null or empty MultiSelectedValues;
     * grids with no component reference are skipped, and no differentiations gives true.
     */
    protected boolean HayAlgoSeleccionado()
    {
        boolean Algo = true;
        gsAbstractEditGridView tmpCtlGrid;

        Propiedades.moveToFirst();

        while (!Propiedades.getCursor().isAfterLast()) {
            tmpCtlGrid = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName(Propiedades.getString("Codigo")).getComponentReference();
            if (tmpCtlGrid != null)
            {
                ArrayList<String> MSVL = ((gsEditGridView)tmpCtlGrid.getComponent()).MultiSelectedValues;
                if (!(MSVL != null && MSVL.size() > 0))
                    Algo = false;

            }
            Propiedades.moveToNext();
        }

        return Algo;
    }


    /**
     * Builds every combination of selected values, one level per differentiation row in
     * Propiedades. With sizes S and M at level 0 and colour Red at level 1, it calls
     * ComponeDiferenciacion with [S, Red] and then with [M, Red]. Each leaf overwrites RESULTADO,
     * so the last combination decides the result.
     */
    protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> prevList, int Level)
    {

        // Entries are copied so that sibling branches never share or grow the caller's list.
        ArrayList<aArticulosGeneraDiferenciaciones> _lista = new ArrayList<aArticulosGeneraDiferenciaciones>();

        if (prevList != null) {
            for (aArticulosGeneraDiferenciaciones p : prevList) {
                aArticulosGeneraDiferenciaciones p2 = new aArticulosGeneraDiferenciaciones();
                p2.OrderCBarra = p.OrderCBarra;
                p2.OrderCodigo = p.OrderCodigo;
                p2.PropiedadRow = p.PropiedadRow;
                p2.ValorRow = p.ValorRow;
                _lista.add(p2);
            }
        }

        // No differentiations means a single combination with no values, so the generated code is
        // Master itself.
        if (Propiedades.getCount() == 0) {
            ComponeDiferenciacion(_lista);
            return;
        }
        Propiedades.moveToPosition(Level);
        // Copied into a ContentValues because the recursive calls below move the shared
        // Propiedades cursor to other rows.
        ContentValues Propiedad = pBasics.getRecord(Propiedades.getCursor());

        gsEditor tmp = GetDataViewFindById("main").EditorCollectionFindByName(Propiedad.getAsString("Codigo"));
        gsAbstractEditGridView tmpCtlGrid = (gsAbstractEditGridView)tmp.getComponentReference();
        ArrayList<String> MSVL = ((gsEditGridView)tmpCtlGrid.getComponent()).MultiSelectedValues;

        if (MSVL != null && MSVL.size()>0) {
                for (String val : MSVL)
                {

                    // A fresh copy per selected value keeps each branch's list separate; without
                    // it one value's entry would leak into the next value's combinations.
                    ArrayList<aArticulosGeneraDiferenciaciones> __lista = new ArrayList<aArticulosGeneraDiferenciaciones>();
                    for (aArticulosGeneraDiferenciaciones p : _lista) {
                        aArticulosGeneraDiferenciaciones p2 = new aArticulosGeneraDiferenciaciones();
                        p2.OrderCBarra = p.OrderCBarra;
                        p2.OrderCodigo = p.OrderCodigo;
                        p2.PropiedadRow = p.PropiedadRow;
                        p2.ValorRow = p.ValorRow;
                        __lista.add(p2);
                    }
                    aArticulosGeneraDiferenciaciones Actual = new aArticulosGeneraDiferenciaciones();
                    // OrderCBarra and OrderCodigo come from the differentiation's PosCodBarra and
                    // PosCodigo and drive the sorts in ComponeDiferenciacion.
                    Actual.OrderCBarra = Propiedad.getAsInteger("PosCodBarra");
                    Actual.OrderCodigo = Propiedad.getAsInteger("PosCodigo");
                    Actual.PropiedadRow = Propiedad;
                    gsGenericDataSource tmpDataTable = new gsGenericDataSource(null);
                    tmpDataTable.setConnectionId("main");
                    String Query = "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + pBasics.Normalize(Propiedad.getAsString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(val) + "'";
                    tmpDataTable.setQuery(Query);
                    tmpDataTable.GetCursor();
                    // When the value row is missing it is only logged, and ValorRow is not set
                    // from the query.
                    if (tmpDataTable.GetCursor().getCount() > 0) {
                        tmpDataTable.GetCursor().moveToFirst();
                        Actual.ValorRow = pBasics.getRecord(tmpDataTable.GetCursor().getCursor());
                    } else {
                        Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + Propiedad.getAsString("Codigo") + "' and Codigo = '" + val + "'");
                    }
                    tmpDataTable.CloseDataConnection();
                    tmpDataTable.Destroy();

                    __lista.add(Actual);

                    // The last level ends the combination; earlier levels recurse to the next
                    // differentiation.
                    if (Level < (Propiedades.getCount()-1))
                        AddLevel(__lista, Level+1);
                    else
                        ComponeDiferenciacion(__lista);

                }
        }
        else
        {
            // A grid with nothing selected adds no entry, and the walk moves on to the next level.
            if (Level < (Propiedades.getCount()-1))
                AddLevel(_lista, Level+1);
            else
                ComponeDiferenciacion(_lista);
        }

    }

    protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> list)
    {
        gsGenericDataSource tmpDataTable = new gsGenericDataSource(null);
        tmpDataTable.setConnectionId("main");
        String Query = "SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "'";
        tmpDataTable.setQuery(Query);
        tmpDataTable.ActivateDataConnection(false);


        // Code parts are joined in OrderCodigo order. For example, master code X with extenders 01
        // then R gives X01R, and the name becomes Shirt (S;Red; ).
        Collections.sort(list, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
        String Codigo = Master;
        Articulos.moveToFirst();
        String Nombre = Articulos.getString("Nombre") + " (";
        for (aArticulosGeneraDiferenciaciones aD : list)
        {
            Codigo = Codigo + aD.ValorRow.getAsString("Extender_Articulo");
            Nombre = Nombre + aD.ValorRow.getAsString("Nombre") + ";";
        }
        Nombre = Nombre + " )";

        // The barcode is re-sorted by OrderCBarra, so its extender order can differ from the
        // code's.
        Collections.sort(list, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
        String CodBarras = Articulos.getString("CodBarras");
        for (aArticulosGeneraDiferenciaciones aD : list)
        {
            CodBarras = CodBarras + aD.ValorRow.getAsString("Extender_CodBarras");
        }


        // Looks for a child of Master whose Codigo equals the generated code.
        Query = "SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Master) + "' and Codigo = '" + pBasics.Normalize(Codigo) + "'";
        tmpDataTable.setQuery(Query);
        pCursor tmpCursor = tmpDataTable.GetCursor();

        if (tmpCursor.getCount() <= 0) {
            RESULTADO = null;
        }
        else
        {
            tmpCursor.moveToFirst();
            // Copied into RESULTADO before the data source is refreshed, closed and destroyed.
            RESULTADO = pBasics.getRecord(tmpCursor.getCursor());
        }
        tmpDataTable.RefreshCursor();
        tmpDataTable.CloseDataConnection();
        tmpDataTable.Destroy();

    }


}
