/*
 * Builds a profit-by-period report. Ticket lines whose Estado is not 'D', on tickets with Estado
 * 'A', are summed per article over a date range. Each summed row then gets a cost, a margin and a
 * margin percentage and is written into the temporary table TMP_LVB that feeds the grid.
 * CreateDataConnection sets up the queries and the table, ViewInitialized runs the first fill, and
 * the filter button rewrites the main query from the date range editor and fills the table again.
 * The grid can be printed through aListadoFramework with the chosen dates.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.util.Calendar;
import java.util.Date;

/**
 * Runs as a grid-kind gsGenericData page whose data sources are main (summed ticket lines),
 * comp_any (TMP_LVB rows shown in the grid), and tarifas, precios, articulos, impuestos and
 * familias.
 */
public class aListadoVentasBeneficios extends gsGenericData{

    /**
     * Holds what inflate returns. Because inflate is given rootView as its parent, that is
     * rootView itself, so Close later empties the caller's container.
     */
    private LinearLayout TMP;

    public aListadoVentasBeneficios(Object rootView, Context ThisAcitvity, cSiodroidActivity thisActivityForm) {
        super(null);
        this.context = ThisAcitvity;
        this.Claves.add("Codigo");
        this.InstantiatePage((LinearLayout)rootView, R.string.Beneficios_por_Periodo);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        thisActivityForm.setHelpCaption(R.string.Ayuda___Beneficios_por_Periodo);
        thisActivityForm.setHelpMessage(R.string.HELPBENEFICIOPERIODO);
        thisActivityForm.setSHelpCaption("Ayuda___Beneficios_por_Periodo");
        thisActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios));
        pEnum.pageLayout OLDPL = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = thisActivityForm.ActivityMenu;
        this.ActivityForm = thisActivityForm;
        // ODAEL_MODULE is already set here, because field initializers run after super(null) and
        // before the rest of the constructor body.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout rootView, int Caption)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // With a non-null parent, inflate attaches assistpage to rootView and returns rootView,
        // which is why the body and caption are looked up from TMP.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, rootView);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized caption goes both to the header TextView and to the card caption.
        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    @Override
    public void Close()
    {
        super.Close();
        // The null check and the reset to null let Close run more than once without touching a
        // released layout.
        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields() {
        // These comp_any fields mirror the TMP_LVB columns created in CreateCustomTable, so adding
        // or renaming one here needs the same change there and in FillCustomTable.
        FieldAdd("comp_any", "ARTICULO", "DM_CODIGO_50", true, false, true);
        FieldAdd("comp_any", "UNI", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMP", "DM_MONEY", false, false);
        FieldAdd("comp_any", "COSTE", "DM_MONEY", false, false);
        FieldAdd("comp_any", "MARGEN", "DM_MONEY", false, false);
        FieldAdd("comp_any", "PORBENEFICIO", "DM_PERCENT_2DEC", false, false);
        // The two Unbound_ fields are not columns of TMP_LVB. They use the article and family
        // domains and name ARTICULO as their last argument.
        FieldAdd("comp_any", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false, true, "ARTICULO");
        FieldAdd("comp_any", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false, true, "ARTICULO");

        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);

        // x = 20 + 260 + 50 = 330 puts the button 50 units to the right of the date range editor,
        // which starts at 20 and is 260 wide.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 20 + 260 + 50, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        // The grid sits 64 below the filter row (71 + 64 = 135), gets -1 for width and height, and
        // shows the comp_any rows.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 71 + 64, -1, -1, cCommon.getLanguageString("Beneficios por Periodo"), GetDataSourceFindById("comp_any"), true, "", 0);
        // Each column editor is attached to Gr_Documentos and bound to one comp_any field. Three
        // of them share the name Ed_CodArticulo, and none of those three is looked up by name
        // below.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70, 100, cCommon.getLanguageString("Cod. Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70, 200, cCommon.getLanguageString("Nombre Artículo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70 + 40, 90, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70 + 40, 90, cCommon.getLanguageString("Total"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70 + 40, 90, cCommon.getLanguageString("Coste"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("COSTE"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70 + 40, 90, cCommon.getLanguageString("Margen"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("MARGEN"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PorMargen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 100 + 70 + 40, 90, cCommon.getLanguageString("% Margen"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("PORBENEFICIO"), "DM_PERCENT_2DEC", 0);

        // Only the amount, cost and margin columns get a sum row with a label; units and
        // percentage get no column operation.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));

        // Links the button to the Custom action registered in CreateActions, which ODAEL_MODULE
        // matches by the code Bt_ButtonTicketsFiltro.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    @Override
    public void CreateDataConnection() {

        pDateRange cr = new pDateRange();
        Date timenow = new Date();

        // The default range is the whole current month, starting on day 1 at 00:00:00. getYear and
        // this Date constructor both count years from 1900, so they pair up.
        cr.FromDate = new Date(timenow.getYear(), timenow.getMonth(), 1, 0, 0, 0);
        Calendar c = Calendar.getInstance();
        c.setTime(cr.FromDate);

        // getActualMaximum(Calendar.DATE) on the first of the month gives that month's last day,
        // e.g. 30 for April or 29 for a leap-year February, so ToDate is that day at 23:59:59.
        cr.ToDate = new Date(timenow.getYear(), timenow.getMonth(), c.getActualMaximum(Calendar.DATE), 23, 59, 59);

        // Both branches run the same SQL, and only the connection name differs: training when
        // cCore._TrainingUsuario is set. Lines join their ticket by ticket code and till and are
        // grouped per article.
        if (cCore._TrainingUsuario == false)
            QueryAdd("main", "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from " +
                    "td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket " +
                    "and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(cr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(cr.ToDate) + "' group by LINT.Articulo " +
                    "order by LINT.Articulo asc", "main");
        else
            QueryAdd("main", "select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from " +
                    "td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket " +
                    "and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(cr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(cr.ToDate) + "' group by LINT.Articulo " +
                    "order by LINT.Articulo asc", "training");

        // comp_any starts with an empty query on the internal connection. CreateCustomTable points
        // it at TMP_LVB before the connection is activated, so the grid reads the temporary table.
        QueryAdd("comp_any", "", "internal");

        CreateCustomTable();
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);

        // tarifas and precios serve GetImporteArticulo and GetPrecioTarifa. tarifas holds only
        // tariffs with Estado 'A', ordered by Nombre, and that order decides which Tipo 2 tariff
        // counts as first.
        QueryAdd("tarifas", "SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre", "main");
        QueryAdd("precios", "SELECT * FROM tm_TarifasArticulos", "main");
        QueryAdd("articulos", "SELECT * FROM tm_Articulos order by Codigo", "main");
        QueryAdd("impuestos", "SELECT * FROM tm_Impuestos order by Codigo", "main");
        QueryAdd("familias", "SELECT * FROM tm_Familias order by Codigo", "main");

    }

    /**
     * Prints or exports the grid through aListadoFramework. When AllDates is set, null is passed
     * for both dates; otherwise the editor's From and To dates are passed.
     */
    public void Command_Generic(pEnum.PrintAction afLP)
    {
        gsEditGrid eG = ((gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent());
        pDateRange dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if(dr.AllDates == true)
        {
            aListadoFramework.doPrintCommand(afLP, eG, ((cSiodroidActivity) ActivityForm), cCommon.getLanguageString(R.string.Beneficios_por_Periodo), aListadoFramework.getParsedDates(null, null));
        }
        else
        {
            aListadoFramework.doPrintCommand(afLP, eG, ((cSiodroidActivity) ActivityForm), cCommon.getLanguageString(R.string.Beneficios_por_Periodo), aListadoFramework.getParsedDates(dr.FromDate, dr.ToDate));
        }
    }

    @Override
    public void CreateActions()
    {
        // Registers the Custom action that ODAEL_MODULE matches by the code
        // Bt_ButtonTicketsFiltro.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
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
    public void ViewInitialized()
    {
        // Fills TMP_LVB once the view exists, from the main query built in CreateDataConnection.
        // TTable must already have been set by CreateCustomTable.
        FillCustomTable();
    }

    /**
     * comp_any data source, set in CreateCustomTable and used by FillCustomTable to clear, insert
     * into and reread TMP_LVB.
     */
    gsGenericDataSource TTable;

    protected void CreateCustomTable()
    {
        String SQLCmd = "";

        try
        {
            TTable = GetDataSourceFindById("comp_any");
            // The table is dropped and recreated each time, so every opening of the report starts
            // from an empty TMP_LVB with the current column layout. All steps share one try, so an
            // exception at any step skips the rest and shows an error message.
            TTable.setQuery("DROP TABLE [TMP_LVB]");
            TTable.ExecuteSQL();

            SQLCmd = "CREATE TABLE [TMP_LVB] (\n" +
                    "  [ARTICULO] nvarchar(50)\n" +
                    ", [UNI] numeric(18,3)\n" +
                    ", [IMP] numeric (18,2)\n" +
                    ", [COSTE] numeric (18,2)\n" +
                    ", [MARGEN] numeric (18,2)\n" +
                    ", [PORBENEFICIO] numeric (18,2)\n" +
                    ");";

            TTable.setQuery(SQLCmd);
            TTable.ExecuteSQL();

            // Leaves comp_any's query on the new table, ready for ActivateDataConnection in
            // CreateDataConnection.
            TTable.setQuery("SELECT * FROM TMP_LVB");

        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    protected void FillCustomTable()
    {
        gsGenericDataSource TSource;
        ContentValues TD;
        ContentValues TD2 = null;

        try
        {
            // Old rows are cleared first, so a refill after filtering replaces the report rather
            // than adding to it.
            TTable.ClearData("TMP_LVB");
            TSource = GetDataSourceFindById("main");

            // Walks every summed article row of the main cursor from its first row.
            TSource.GetCursor().moveToFirst();
            while (!TSource.GetCursor().getCursor().isAfterLast())
            {
                TD = pBasics.getRecord(TSource.GetCursor().getCursor());
                TD2 = new ContentValues();

                TD2.put("ARTICULO", TD.getAsString("ARTICULO"));
                TD2.put("UNI", TD.getAsFloat("UNI"));
                TD2.put("IMP", TD.getAsFloat("IMP"));

                // Unit price from the tariffs, or 0 when no Tipo 2 tariff gives a non-zero price.
                // For example, UNI 3 and a price of 6 give COSTE 18.
                Float fImporteArticulo = GetImporteArticulo("", TD.getAsString("ARTICULO"), "");
                TD2.put("COSTE", TD.getAsFloat("UNI") * fImporteArticulo);

                // With IMP 30 and COSTE 18, MARGEN is 12.
                Float f = TD2.getAsFloat("IMP") - TD2.getAsFloat("COSTE");
                TD2.put("MARGEN", f);
                // A zero cost, as when no price was found, stores the fixed value 1000 instead of
                // dividing by zero, which would give an infinite or NaN float.
                if(TD2.getAsFloat("COSTE") == 0)
                {
                    TD2.put("PORBENEFICIO", 1000f);

                }else
                {
                    // Margin as a percentage of cost: 12 / 18 * 100 = 66.67 (rounded).
                    TD2.put("PORBENEFICIO", ( TD2.getAsFloat("MARGEN")/TD2.getAsFloat("COSTE") )*100);
                }

                TTable.Insert("TMP_LVB", TD2);

                TSource.GetCursor().moveToNext();
            }

            // Requeries so that comp_any, and with it the grid, shows the rows just inserted.
            TTable.setQuery("SELECT * FROM TMP_LVB");
            TTable.RefreshCursor();

        }
        catch(Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Looks up the article first, so a code with PerteneceA set is priced under that code, while
     * the tax rate still comes from the looked-up article's IVA.
     */
    private Float GetImporteArticulo(String CodigoDocumento, String Codigo_Articulo, String CodigoCliente)
    {
        // DEVUELVE EL PRECIO DEL ARTICULO EN LA PRIMERA TARIFA DE TIPO 2 CON IMPORTE DISTINTO DE CERO
        ContentValues TD = null;
        ContentValues cvArticulo = null;
        ContentValues cvImpuesto = null;

        // IVASINO equal to S means tariff prices already include tax; any other value makes the
        // code add tax on top.
        String TPMM1 = gsConfigData.GetConfig("CLNT", "IVASINO");
        cvArticulo = cTicket.GetArticuloByCodigo(Codigo_Articulo);
        if (cvArticulo != null && pBasics.isNotNullAndEmpty(cvArticulo.getAsString("PerteneceA")))
            Codigo_Articulo = cvArticulo.getAsString("PerteneceA");

        // The shared tarifas cursor is rewound on each call, so every article's scan starts at the
        // first tariff.
        GetDataSourceFindById("tarifas").GetCursor().moveToFirst();
        while (!GetDataSourceFindById("tarifas").GetCursor().getCursor().isAfterLast())
        {
            if (pBasics.isEquals(GetDataSourceFindById("tarifas").GetCursor().getString("Tipo"), "2"))
            {
                TD = GetPrecioTarifa(GetDataSourceFindById("tarifas").GetCursor().getString("Codigo"), Codigo_Articulo);

                // Without an article record there is no tax code, so no tax is added.
                cvImpuesto = (cvArticulo != null) ? cTicket.GetImpuestoByCodigo(cvArticulo.getAsString("IVA")) : null;
                if (TD != null)
                {
                    Float Price2 = 0f;

                    if (pBasics.isEquals(TPMM1, "S"))
                    {
                        //El Precio ya incluye los impuestos
                        Price2 = TD.getAsFloat("Importe");
                    }
                    else
                    {
                        // For example, Importe 10 and PorImpuesto 21 give 10 * 21 / 100 = 2.1 of
                        // tax before cCore.round with 10 to the power of currencyDecimals, so
                        // Price2 is about 12.1.
                        Float AA = TD.getAsFloat("Importe");
                        double DECIM = cCore.pow(10, cMain.currencyDecimals);
                        Float BB = (cvImpuesto == null) ? 0f : cCore.round(AA * cvImpuesto.getAsFloat("PorImpuesto") / 100, DECIM);

                        Price2 = AA + BB;
                    }

                    // A zero price does not end the scan; the next Tipo 2 tariff is tried.
                    if (Price2 != 0)
                        return Price2;
                }
            }

            GetDataSourceFindById("tarifas").GetCursor().moveToNext();
        }

        return 0f;
    }

    /**
     * Returns the first tm_TarifasArticulos row for the tariff and article, or null when there is
     * none. The precios query is replaced on each call, so the rows from the previous call are
     * gone afterwards.
     */
    private ContentValues GetPrecioTarifa(String Codigo_Tarifa, String Codigo_Articulo){
        ContentValues cvResult = null;

        // Las comillas simples se duplican para que los codigos no rompan la consulta
        String sTarifa = (Codigo_Tarifa == null) ? null : Codigo_Tarifa.replace("'", "''");
        String sArticulo = (Codigo_Articulo == null) ? null : Codigo_Articulo.replace("'", "''");
        GetDataSourceFindById("precios").setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sTarifa + "' and Codigo_Articulo = '" + sArticulo +"'");
        GetDataSourceFindById("precios").RefreshCursor();
        GetDataSourceFindById("precios").GetCursor().moveToFirst();

        // The count check covers an empty result, where moveToFirst leaves no row to read.
        if (GetDataSourceFindById("precios").GetCursor().getCount() > 0)
        {
            cvResult = pBasics.getRecord(GetDataSourceFindById("precios").GetCursor().getCursor());
        }

        return cvResult;
    }


    /**
     * Handles toolbar actions for this page. Only the Custom action with the filter button's code
     * does any work, and every action returns true.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction gDAA) {
            switch (gDAA.getAction()) {
                case Custom:
                    if(pBasics.isEquals(gDAA.getCodigo(), "Bt_ButtonTicketsFiltro"))
                    {
                        pDateRange cr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // AllDates drops the FechaCobro condition; otherwise the editor's From and
                        // To dates bound it, both inclusive.
                        if(cr.AllDates == true)
                        {
                            gsGenericDataSource gDS = GetDataSourceFindById("main");
                            // Same per-article sum as in CreateDataConnection, without any date
                            // bounds.
                            gDS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from " +
                                    "td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket " +
                                    "and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' " +
                                    "group by LINT.Articulo " +
                                    "order by LINT.Articulo asc");
                            gDS.RefreshCursor();

                        }
                        else
                        {
                            gsGenericDataSource gDS = GetDataSourceFindById("main");
                            gDS.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from " +
                                    "td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket " +
                                    "and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' " +
                                    "and FechaCobro >= '" + pBasics.getFieldFromDate(cr.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(cr.ToDate) + "' group by LINT.Articulo " +
                                    "order by LINT.Articulo asc");
                            gDS.RefreshCursor();

                        }

                        // The main cursor was refreshed just above, so the refill reads the newly
                        // chosen period.
                        FillCustomTable();

                    }
                    break;
            }

            return true;
        }
    };

}
