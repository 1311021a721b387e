/*
 * Builds a one-customer debt detail report. It recreates a scratch table TMP_DEUDAS_DETALLE and
 * fills it from two sources. Ticket payments whose payment method has Tipo "A" go in as Aplazados,
 * and part lines whose Analitica equals the customer code go in as Ingresos. An editable grid with
 * summed columns then shows the table. CodigoCliente, NombreCliente and DeudaCliente must be set
 * before CreateFields runs, because the header labels and both queries read them. CreateFields
 * also relies on the "comp_any" source that CreateDataConnection registers.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;

/**
 * Grid-kind report page over the "comp_any" data source; unlike aListadoFamilias its constructor
 * does not inflate a page, so the caller must call InstantiatePage before the layout is used.
 */
public class aListadoDeudasClientesDetalle extends gsGenericData
{
    /**
     * Layout returned by InstantiatePage's inflate call; Close clears and drops it.
     */
    private LinearLayout TMP;
    /**
     * The "comp_any" data source, assigned in CreateCustomTable and reused by FillCustomTable, so
     * it stays null until CreateCustomTable has run.
     */
    gsGenericDataSource TTable;

	/**
	 * Customer code; used to filter both debt queries and shown in the printed subtitle as "[code]
	 * - name".
	 */
	public String CodigoCliente;
	public String NombreCliente;
	/**
	 * Formatted with cMain.nFormat into the header label in CreateFields, so it must hold a value
	 * before that call.
	 */
	public Float DeudaCliente;

	public aListadoDeudasClientesDetalle(Object pForm,Context pContext)
	{
		super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context=pContext;

        setWindowParent(pForm);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

        // Fixed card size in the units the base class expects.
        setCardHeight(350);
        setCardWidth(620);

        PageLayout = pEnum.pageLayout.Single;
        OperationID="main";

	}

    /**
     * Because LayoutInflater.inflate with a non-null root attaches the layout and returns that
     * root, TMP ends up as pForm itself, with the assistpage views added to it; the caption text
     * is set on the page and again as the card caption.
     */
    public void InstantiatePage(LinearLayout pForm, int strID) {
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, pForm);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(strID));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(strID));
    }

    @Override
    public void Close()
    {
        super.Close();

        // TMP is null when InstantiatePage was never called or Close already ran, so repeated
        // Close calls are harmless here.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

	public void CreateFields()
	{
        // Every field below is neither a key nor required, because the grid only displays rows
        // built in FillCustomTable.
        Boolean mKeyfield=false;
        Boolean mRequired=false;

        // Field names match the TMP_DEUDAS_DETALLE columns and the ContentValues keys, which lets
        // the grid bind to the scratch table by name.
        this.FieldAdd("comp_any", "Fecha", "DM_DATETIME", mKeyfield, mRequired);
        this.FieldAdd("comp_any", "Caja", "DM_CODIGO_20", mKeyfield, mRequired);
        this.FieldAdd("comp_any", "Documento", "DM_NUMERIC_0DEC", mKeyfield, mRequired);
		this.FieldAdd("comp_any", "TipoDocumento", "DM_NOMBRE_60", mKeyfield, mRequired);
		this.FieldAdd("comp_any", "Aplazados", "DM_MONEY", mKeyfield, mRequired);
        this.FieldAdd("comp_any", "Ingresos", "DM_MONEY", mKeyfield, mRequired);

        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 10, 70, -1, -2, null, null, "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
        // The name label and the debt label are placed inside Edd_Panel, so the panel must be
        // added first.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 20, 70, 350, -2, NombreCliente, null, "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftBigTransparent");
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Deuda", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 620, 70, 350, -2, cCommon.getLanguageString("Deuda:") + " " + cMain.nFormat.format(DeudaCliente), null, "DM_NOMBRE_60", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Deuda").setLabelClass("RightBigTransparent");
		// The grid is bound to "comp_any", whose query FillCustomTable finally sets to SELECT *
		// FROM TMP_DEUDAS_DETALLE.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, -1, -1, cCommon.getLanguageString("Detalle Deudas de Clientes"), GetDataSourceFindById("comp_any"), true, "", 0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"),"DM_DATETIME",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Caja"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Caja"),"DM_CODIGO_20",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Documento"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Documento"),"DM_NUMERIC_0DEC",true,0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TipoDoc", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Tipo Documento"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("TipoDocumento"), "DM_NOMBRE_60", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Aplazados", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Aplazados"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Aplazados"),"DM_MONEY",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ingresos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Ingresos"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Ingresos"),"DM_MONEY",true,0);

        // Both money columns get a summed footer, so the grid shows totals for deferred amounts
        // and for income separately.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Total Ing.: "));

        // The table must exist before it is filled; FillCustomTable then refreshes the cursor the
        // grid reads.
        CreateCustomTable();
        FillCustomTable();
	}

	public void CreateFilterBar()
	{
	}

    public void CreateFooterBar()
    {
    }

    public void CreateToolBar()
    {
    }

	public void CreateActions()
	{
	}

	public void CreateDataConnection()
	{
        // Registered with an empty query on the "internal" connection; CreateCustomTable later
        // supplies the real SQL through setQuery.
        QueryAdd("comp_any", "", "internal");
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}

    /**
     * Drops and recreates the scratch table on every call, so rows from an earlier customer never
     * survive. Any exception stops the remaining steps and is reported through ShowAbstractMessage
     * instead of being thrown.
     */
    protected void CreateCustomTable()
    {
        try {
            TTable=GetDataSourceFindById("comp_any");

            TTable.setQuery("DROP TABLE [TMP_DEUDAS_DETALLE]");
            TTable.ExecuteSQL();

            String mQuery =
                    "CREATE TABLE [TMP_DEUDAS_DETALLE] (\n" +
                            "  [Fecha] nvarchar(14)\n" +
                            ", [Caja] nvarchar(6)\n" +
                            ", [Documento] nvarchar(20)\n" +
                            ", [TipoDocumento] nvarchar(1)\n" +
                            ", [Aplazados] numeric(18,2)\n" +
                            ", [Ingresos] numeric(18,2)\n" ;

            mQuery += ");";

            TTable.setQuery(mQuery);
            TTable.ExecuteSQL();

            // Leaves the data source pointing at the new, still empty table.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Empties the scratch table and refills it for CodigoCliente, inserting one row per matching
     * ticket payment and one row per matching part line. An exception stops the fill and is shown
     * as an error message.
     */
    protected void FillCustomTable()
    {
        try {

            TTable.ClearData("TMP_DEUDAS_DETALLE");

            String DataSource = "main";
            // In training mode the ticket and part queries read the "training" connection; the
            // payment-method lookup below always uses "main".
            if (cCore._TrainingUsuario)
                DataSource = "training";

            //DEUDAS POR TICKETS
            String RAWSQL = "select CA.FechaCobro \"FECHACOBRO\", CA.Caja \"CAJA\", CA.Codigo \"CODIGO\", CO.Importe \"IMPORTE\", CO.MedioPago \"MEDIOPAGO\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' and CA.Cliente = '" + pBasics.Normalize(CodigoCliente) + "'";

            final gsGenericDataSource TQuery = new gsGenericDataSource(null);
            TQuery.setConnectionId(DataSource);
            TQuery.setQuery(RAWSQL);
            TQuery.ActivateDataConnection(false);
            // TQuery2 is opened once on the whole table and then re-queried for each ticket
            // payment row.
            final gsGenericDataSource TQuery2 = new gsGenericDataSource(null);
            TQuery2.setConnectionId("main");
            TQuery2.setQuery("SELECT * FROM tm_MediosPago");
            TQuery2.ActivateDataConnection(false);

            // Walks the cursor from first to after-last; the count check skips moveToFirst on an
            // empty result.
            if (TQuery.GetCursor().getCount() > 0) {
                TQuery.GetCursor().moveToFirst();
                while (!TQuery.GetCursor().getCursor().isAfterLast()) {

                    // Looks up the payment method of the current row; if the lookup finds no row,
                    // the payment is skipped.
                    TQuery2.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + TQuery.GetCursor().getString("MEDIOPAGO") + "'");
                    TQuery2.RefreshCursor();
                    if (TQuery2.GetCursor().getCount() > 0) {
                        TQuery2.GetCursor().moveToFirst();
                        // Only methods whose Tipo is "A" count. For example, ticket 15 in caja 01
                        // paid 20.00 with such a method becomes a "Ticket de Venta" row with
                        // Aplazados 20.00 and Ingresos 0.
                        if (pBasics.isEquals(TQuery2.GetCursor().getString("Tipo"), "A")) {
                            ContentValues cv = new ContentValues();
                            cv.put("Fecha", TQuery.GetCursor().getString("FECHACOBRO"));
                            cv.put("Caja", TQuery.GetCursor().getString("CAJA"));
                            cv.put("Documento", TQuery.GetCursor().getString("CODIGO"));
                            cv.put("Aplazados", TQuery.GetCursor().getFloat("IMPORTE"));
                            cv.put("TipoDocumento", cCommon.getLanguageString("Ticket de Venta"));
                            // An explicit zero keeps the other money column filled, so it adds
                            // nothing to that column's footer sum.
                            cv.put("Ingresos", 0.0f);
                            TTable.Insert("TMP_DEUDAS_DETALLE", cv);
                        }
                    }
                    TQuery.GetCursor().moveToNext();
                }
            }
            // Both ticket cursors are closed and destroyed before the next query reuses the
            // DataSource connection id.
            TQuery2.CloseDataConnection();
            TQuery2.Destroy();
            TQuery.CloseDataConnection();
            TQuery.Destroy();

            //DEUDAS POR PARTES
            RAWSQL = "select FechaCreacion \"FECHA\", CodigoCaja \"CAJA\", CodigoParte \"CODIGO\", ImporteTotal \"IMPORTE\" from td_LineasParte where Analitica='" + pBasics.Normalize(CodigoCliente) + "' and Estado = 'A'";

            final gsGenericDataSource TQuery3 = new gsGenericDataSource(null);
            TQuery3.setConnectionId(DataSource);
            TQuery3.setQuery(RAWSQL);
            TQuery3.ActivateDataConnection(false);

            if (TQuery3.GetCursor().getCount() > 0) {
                TQuery3.GetCursor().moveToFirst();
                while (!TQuery3.GetCursor().getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("Fecha", TQuery3.GetCursor().getString("FECHA"));
                    cv.put("Caja", TQuery3.GetCursor().getString("CAJA"));
                    cv.put("Documento", TQuery3.GetCursor().getString("CODIGO"));
                    // Part amounts go to Ingresos with Aplazados 0. With the 20.00 ticket above
                    // and one 5.00 part line, the footers read 20.00 Aplazados and 5.00 Ingresos.
                    cv.put("Ingresos", TQuery3.GetCursor().getFloat("IMPORTE"));
                    cv.put("TipoDocumento", cCommon.getLanguageString("Ingresos en Caja"));
                    cv.put("Aplazados", 0.0f);
                    TTable.Insert("TMP_DEUDAS_DETALLE", cv);
                    TQuery3.GetCursor().moveToNext();
                }
            }
            TQuery3.CloseDataConnection();
            TQuery3.Destroy();

            // Re-sets the query and refreshes the cursor so the grid shows the rows just inserted.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");
            TTable.RefreshCursor();


        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Prints the current contents of the Gr_Ventas grid, titled with the localized "Deudas de
     * Clientes" string and subtitled "[CodigoCliente] - NombreCliente"; ActivityForm must be a
     * cSiodroidActivity for the cast.
     */
    public void Command_Generic(pEnum.PrintAction command)
    {

        aListadoFramework.doPrintCommand(
                command,
                (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent(),
                (cSiodroidActivity) ActivityForm,
        cCommon.getLanguageString(R.string.Deudas_de_Clientes),
        "[" + CodigoCliente + "] - " + NombreCliente);

    }

}
