/*
 * Builds a customer-debt report: a grid over a temporary table TMP_DEUDAS, rebuilt each time the
 * fields are created, with one row per customer holding Aplazados, Ingresos and their Diferencia.
 * The constructor builds the page, help texts and a handler for the custom "Detalle" action.
 * CreateFields declares the "comp_any" fields and grid columns with sum footers, then calls
 * CreateCustomTable and FillCustomTable in that order. FillCustomTable adds ticket collections
 * paid by methods of Tipo "A" into Aplazados, subtracts sums of td_LineasParte grouped by
 * Analitica as Ingresos, and drops zero-balance rows of customers with Estado 'I'. The selected
 * row feeds the detail card, and Command_Generic prints the grid.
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
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.pInformesLauncher;

public class aListadoDeudasClientes extends gsGenericData
{

    public aListadoDeudasClientes(Object fplRoot, Context context1, cSiodroidActivity app)
    {
        super(null);
        ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

            public Boolean OnDataActionExecute(gsAction daction)
            {
                // Only Custom actions with code "Detalle" are handled here; every other action
                // falls through, and all of them return true.
                switch(daction.getAction()) {
                    case Custom:
                        if (pBasics.isEquals(daction.getCodigo(), "Detalle")) {
                            // A cursor position of -1 means there is no current row, for example
                            // when the grid is empty, so the alert is shown instead of a detail
                            // card.
                            if (GetDataSourceFindById("comp_any").GetCursor().getCursor().getPosition() >= 0)
                            {
                                aListadoDeudasClientesDetalle fwdDetalle = new aListadoDeudasClientesDetalle(getWindowParent(), context);
                                fwdDetalle.setCardCaption(cCommon.getLanguageString("Detalle Deuda de Cliente"));
                                fwdDetalle.setCardKind(pEnum.CardKind.Unbound);
                                fwdDetalle.setCardParent(getWindowParent());
                                // The detail card takes the customer code, the displayed name and
                                // the Diferencia of the selected row as its debt.
                                fwdDetalle.CodigoCliente = GetDataSourceFindById("comp_any").GetCursor().getString("Cliente");
                                fwdDetalle.NombreCliente = GetDataSourceFindById("comp_any").GetCursor().getString("Unbound_Nombre_Cliente");
                                fwdDetalle.DeudaCliente = GetDataSourceFindById("comp_any").GetCursor().getFloat("Diferencia");
                                fwdDetalle.CreateLayout("main");
                            }
                            else
                            {
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_cliente_seleccionado_), "");
                            }
                        }
                        break;

                }
                return true;
            }

     
        };
        // context must be set before InstantiatePage, which uses it to obtain the layout inflater.
        context = context1;
        Claves.add("Codigo");
        InstantiatePage((LinearLayout)fplRoot, R.string.Deudas_de_Clientes);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        app.setHelpCaption(R.string.Ayuda___Deudas_de_Clientes);
        app.setHelpMessage(R.string.HELPDEUDASCLIENTES);
        app.setSHelpCaption("Ayuda___Deudas_de_Clientes");
        app.setSHelpMessage(cHelpWrapper.getHelpSection( cHelpWrapper.HelpIndex.ReportDeudasClientes));
        PageLayout = pEnum.pageLayout.Single_Actions;
        ActivityMenu = app.ActivityMenu;
        // The next line casts ActivityForm to pInformesLauncher, so the activity passed in must be
        // one, or a ClassCastException is thrown.
        ActivityForm = app;
        ((pInformesLauncher)ActivityForm).print_showticketprinter = true;

        // Registers the handler built above so the "Detalle" toolbar action reaches it.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout frmRoot, int CaptionId)
    {
        // With a non-null root, inflate attaches the page to frmRoot and returns frmRoot itself,
        // so TMP is the root passed to the constructor.
        TMP = (LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, frmRoot);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionId));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(CaptionId));
    }

    /**
     * The base class is closed first; then every view is removed from the root layout and the
     * reference is released.
     */
    public void Close()
    {
        super.Close();
        if(TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    public void CreateFields()
    {
        Boolean _firstreaded = false;
        Boolean _isreaded_type2 = false;
        FieldAdd("comp_any", "Cliente", "DM_NOMBRE_20", _firstreaded, _isreaded_type2);
        FieldAdd("comp_any", "Aplazados", "DM_MONEY", _firstreaded, _isreaded_type2);
        FieldAdd("comp_any", "Ingresos", "DM_MONEY", _firstreaded, _isreaded_type2);
        FieldAdd("comp_any", "Diferencia", "DM_MONEY", _firstreaded, _isreaded_type2);
        Boolean _firstreaded_type1 = true;
        // Unbound_Nombre_Cliente is not a TMP_DEUDAS column; it gets the extra "Cliente" argument
        // and supplies the name shown in Ed_Nombre and sent to the detail card.
        FieldAdd("comp_any", "Unbound_Nombre_Cliente", "DM_NOMBRECLIENTES", _firstreaded, _isreaded_type2, _firstreaded_type1, "Cliente");

        // The grid must be added before the columns below, because each of them looks it up by
        // name "Gr_Ventas" as its parent.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 70, -1, -1, cCommon.getLanguageString("Deudas de Clientes"), GetDataSourceFindById("comp_any"), _firstreaded_type1, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Cliente"), "DM_CODIGO_20", _firstreaded_type1, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 225, 0, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Cliente"), "DM_NOMBRE_60", _firstreaded_type1, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Aplazados", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Aplazados"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Aplazados"), "DM_MONEY", _firstreaded_type1, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ingresos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Ingresos"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Ingresos"), "DM_MONEY", _firstreaded_type1, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", _firstreaded_type1, 0);
        // Each money column gets a Sum footer with its own label.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Total Ing.: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationLiteral(cCommon.getLanguageString("Diferencia"));
        // The table is created before it is filled, because FillCustomTable works through the
        // TTable reference that CreateCustomTable assigns.
        CreateCustomTable();
        FillCustomTable();
    }

    public void CreateActions()
    {
        // Registers "Detalle" as a Custom action on "comp_any"; its code is what the constructor's
        // handler compares against.
        ActionAdd("main", 0, "Detalle", cCommon.getLanguageString(R.string.Detalle), pEnum.ToolBarAction.Custom, "comp_any", "cambiar1");
    }

    public void CreateFilterBar()
    {
    }

    public void CreateToolBar()
    {
        CreateDefaultToolBar("main", "comp_any", "main", 0, "main");
        // Looks up the action by the name created in CreateActions, so that method has to run
        // first for the button to exist.
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Detalle"));
    }

    public void CreateFooterBar()
    {
    }

    public void CreateDataConnection()
    {
        // The query text starts empty; CreateCustomTable later replaces it with a SELECT over
        // TMP_DEUDAS.
        QueryAdd("comp_any", "", "internal");
        GetDataSourceFindById("comp_any").ActivateDataConnection( false);
    }

    protected void CreateCustomTable()
    {
        // Drop and create share one try block, so an exception from either shows an error and
        // skips the rest, leaving the query unset.
        try
        {
            // TTable is the same data source the grid shows, so every query set on it below also
            // changes what the grid reads.
            TTable = GetDataSourceFindById("comp_any");
            TTable.setQuery("DROP TABLE [TMP_DEUDAS]");
            TTable.ExecuteSQL();
            String ssql = (new StringBuilder()).append("")
                            .append("CREATE TABLE [TMP_DEUDAS] (\n").append("  [Cliente] nvarchar(50)\n").append(", [Aplazados] numeric(18,2)\n").append(", [Ingresos] numeric(18,2)\n").append(", [Diferencia] numeric(18,2)\n")
                            .append(");").toString();
            TTable.setQuery(ssql);
            TTable.ExecuteSQL();
            // Leaves the data source selecting the whole temporary table, the query the grid
            // starts from.
            ssql = "SELECT * FROM TMP_DEUDAS";
            TTable.setQuery(ssql);
        }
        catch(Exception e)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    protected void FillCustomTable()
    {
        try
        {
            String pAdmSystemID1;
            // Empties TMP_DEUDAS so each fill starts from no rows and sums are not added twice.
            TTable.ClearData("TMP_DEUDAS");
            // Ticket and part-line queries use the "training" connection when
            // cCore._TrainingUsuario is true, otherwise "main"; payment methods are always read
            // from "main".
            if(!cCore._TrainingUsuario)
            {
                pAdmSystemID1 = "main";
            } else
            {
                pAdmSystemID1 = "training";
            }
            gsGenericDataSource _tabla = new gsGenericDataSource(null);
            _tabla.setConnectionId(pAdmSystemID1);
            // Returns one row per customer and payment method, summing Importe over collections
            // whose collection and ticket header both have Estado 'A'.
            _tabla.setQuery("select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' group by CA.Cliente, CO.MedioPago");
            _tabla.ActivateDataConnection( false);
            gsGenericDataSource _TABLA_MEDIOS = new gsGenericDataSource(null);
            _TABLA_MEDIOS.setConnectionId("main");
            _TABLA_MEDIOS.setQuery("SELECT * FROM tm_MediosPago");
            _TABLA_MEDIOS.ActivateDataConnection( false);
            // When the sum query returns nothing, the loop is skipped and TMP_DEUDAS stays empty
            // before the part-line pass.
            if(_tabla.GetCursor().getCount() > 0)
            {
                _tabla.GetCursor().moveToFirst();
                while(!_tabla.GetCursor().getCursor().isAfterLast())
                {
                    // The payment-method table is re-queried for each summed row, to read the Tipo
                    // of that row's method.
                    _TABLA_MEDIOS.setQuery((new StringBuilder()).append("SELECT * FROM tm_MediosPago where Codigo = '").append(escapeSql(_tabla.GetCursor().getString("MEDIOPAGO"))).append("'").toString());
                    _TABLA_MEDIOS.RefreshCursor();
                    if(_TABLA_MEDIOS.GetCursor().getCount() > 0)
                    {
                        _TABLA_MEDIOS.GetCursor().moveToFirst();
                        // Only methods whose Tipo is "A" count toward Aplazados; rows with other
                        // methods, or an unknown code, are ignored.
                        if(pBasics.isEquals(_TABLA_MEDIOS.GetCursor().getString("Tipo"), "A"))
                        {
                            TTable.setQuery((new StringBuilder()).append("SELECT * from TMP_DEUDAS where Cliente = '").append(escapeSql(_tabla.GetCursor().getString("CLIENTE"))).append("'").toString());
                            TTable.RefreshCursor();
                            // A customer can appear once per payment method, so a second Tipo "A"
                            // method adds to the existing row: sums 40 then 60 give Aplazados 100.
                            if(TTable.GetCursor().getCount() > 0)
                            {
                                TTable.GetCursor().moveToFirst();
                                Float _aplazados = TTable.GetCursor().getFloat("Aplazados");
                                ContentValues dataToModify = new ContentValues();
                                dataToModify.put("Aplazados", Float.valueOf(_tabla.GetCursor().getFloat("IMPORTE") + _aplazados.floatValue()));
                                // Diferencia equals the new Aplazados here because this pass only
                                // ever inserts Ingresos as 0.
                                dataToModify.put("Diferencia", Float.valueOf(_tabla.GetCursor().getFloat("IMPORTE") + _aplazados.floatValue()));
                                TTable.Modify("TMP_DEUDAS", dataToModify, (new StringBuilder()).append("Cliente = '").append(escapeSql(_tabla.GetCursor().getString("CLIENTE"))).append("'").toString(), null);
                            } else
                            {
                                ContentValues newRowValues = new ContentValues();
                                newRowValues.put("Cliente", _tabla.GetCursor().getString("CLIENTE"));
                                newRowValues.put("Aplazados", Float.valueOf(_tabla.GetCursor().getFloat("IMPORTE")));
                                newRowValues.put("Ingresos", Float.valueOf(0.0F));
                                newRowValues.put("Diferencia", Float.valueOf(_tabla.GetCursor().getFloat("IMPORTE")));
                                TTable.Insert("TMP_DEUDAS", newRowValues);
                            }
                        }
                    }
                    // Advances the outer cursor whether or not the row was used, so the loop ends
                    // after the last row.
                    _tabla.GetCursor().moveToNext();
                }
            }
            _TABLA_MEDIOS.CloseDataConnection();
            _TABLA_MEDIOS.Destroy();
            _tabla.CloseDataConnection();
            _tabla.Destroy();
            gsGenericDataSource  _tabla2 = new gsGenericDataSource(null);
            _tabla2.setConnectionId(pAdmSystemID1);
            // Sums ImporteTotal of part lines with Estado 'A' per Analitica, and each Analitica
            // value is matched as a customer code in TMP_DEUDAS.
            _tabla2.setQuery("select Analitica \"ANALITICA\", sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Estado = 'A' group by Analitica");
            _tabla2.ActivateDataConnection( false);
            if(_tabla2.GetCursor().getCount() > 0)
            {
                _tabla2.GetCursor().moveToFirst();
                while(!_tabla2.GetCursor().getCursor().isAfterLast())
                {
                    // Rows with a null or empty Analitica are skipped, so they are added to no
                    // customer.
                    if(pBasics.isNotNullAndEmpty(_tabla2.GetCursor().getString("ANALITICA")))
                    {
                        TTable.setQuery((new StringBuilder()).append("SELECT * from TMP_DEUDAS where Cliente = '").append(escapeSql(_tabla2.GetCursor().getString("ANALITICA"))).append("'").toString());
                        TTable.RefreshCursor();
                        if(TTable.GetCursor().getCount() > 0)
                        {
                            TTable.GetCursor().moveToFirst();
                            Float _ingresos = TTable.GetCursor().getFloat("Ingresos");
                            ContentValues newRowValues1 = new ContentValues();
                            newRowValues1.put("Ingresos", Float.valueOf(_tabla2.GetCursor().getFloat("IMPORTE") + _ingresos.floatValue()));
                            // Diferencia becomes Aplazados minus the new Ingresos total: with
                            // Aplazados 100, earlier Ingresos 30 and IMPORTE 20, Ingresos is 50
                            // and Diferencia 50.
                            newRowValues1.put("Diferencia", Float.valueOf(TTable.GetCursor().getFloat("Aplazados") - _tabla2.GetCursor().getFloat("IMPORTE") - _ingresos.floatValue()));
                            TTable.Modify("TMP_DEUDAS", newRowValues1, (new StringBuilder()).append("Cliente = '").append(escapeSql(_tabla2.GetCursor().getString("ANALITICA"))).append("'").toString(), null);
                        } else
                        {
                            ContentValues newRowValues = new ContentValues();
                            newRowValues.put("Cliente", _tabla2.GetCursor().getString("ANALITICA"));
                            newRowValues.put("Aplazados", Float.valueOf(0.0F));
                            newRowValues.put("Ingresos", Float.valueOf(_tabla2.GetCursor().getFloat("IMPORTE")));
                            // A customer with income but no deferred amount gets a negative
                            // balance, for example IMPORTE 25 gives Diferencia -25.
                            newRowValues.put("Diferencia", Float.valueOf(-_tabla2.GetCursor().getFloat("IMPORTE")));
                            TTable.Insert("TMP_DEUDAS", newRowValues);
                        }
                    }
                    _tabla2.GetCursor().moveToNext();
                }
            }
            _tabla2.CloseDataConnection();
            _tabla2.Destroy();
            gsGenericDataSource _tblClientes = new gsGenericDataSource(null);
            _tblClientes.setConnectionId(pAdmSystemID1);
            // Only customers with Estado 'I' are checked for removal; zero-balance rows of other
            // customers stay in the report.
            _tblClientes.setQuery("SELECT * from tm_Clientes where Estado = 'I'");
            _tblClientes.ActivateDataConnection( false);
            if(_tblClientes.GetCursor().getCount() > 0)
            {
                _tblClientes.GetCursor().moveToFirst();
                while(!_tblClientes.GetCursor().getCursor().isAfterLast())
                {
                    TTable.setQuery((new StringBuilder()).append("SELECT * from TMP_DEUDAS where Cliente = '").append(escapeSql(_tblClientes.GetCursor().getString("Codigo"))).append("'").toString());
                    TTable.RefreshCursor();
                    if(TTable.GetCursor().getCount() > 0)
                    {
                        TTable.GetCursor().moveToFirst();
                        Float _difffff = TTable.GetCursor().getFloat("Diferencia");
                        // The row is removed only when Diferencia is null or exactly 0.0; a
                        // balance such as 0.01 keeps it.
                        if(_difffff == null || _difffff.floatValue() == 0.0F)
                        {
                            // Unlike the queries above, this delete passes the code as a bound
                            // argument instead of escaping it into the text.
                            TTable.Delete("TMP_DEUDAS", "Cliente = ?", new String[] {
                                _tblClientes.GetCursor().getString("Codigo")
                            });
                        }

                    }
                    _tblClientes.GetCursor().moveToNext();
                }
            }
            _tblClientes.CloseDataConnection();
            _tblClientes.Destroy();
            // The loops left the query filtered on a single customer, so it is reset to the full
            // table and the cursor is refreshed for the grid.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS");
            TTable.RefreshCursor();
        }
        catch(Exception e)
        {
            // Any exception during the fill is shown as an error message, and the table keeps
            // whatever rows were written before it.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    public void Command_Generic(pEnum.PrintAction printaction)
    {
        aListadoFramework.IntraListado lst = new aListadoFramework.IntraListado();
        lst.mDataSource = GetDataSourceFindById("comp_any");
        lst.mPrint2Lines = true;
        lst.AddPrintField("Unbound_Nombre_Cliente", "Cliente", 18, false, 1);
        lst.AddPrintField("Diferencia", "Saldo", -1, true, 1);
        lst.AddPrintField("Aplazados", "Aplazados", 18, false, 2);
        lst.AddPrintField("Ingresos", "Ingresos", -1, true, 2);
        // The grid component is reached through the editor named "Gr_Ventas", so the view and its
        // editors must already exist when printing.
        aListadoFramework.doPrintCommand(printaction,  (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent(), (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Deudas_de_Clientes), "", lst);
    }

    /**
     * Handler created in the constructor and registered as the alternative data-action listener.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE;
    /**
     * Root layout returned by the inflater in InstantiatePage; Close clears its views and nulls
     * it.
     */
    private LinearLayout TMP;
    /**
     * Shared by CreateCustomTable and FillCustomTable; it refers to the "comp_any" source the grid
     * is bound to.
     */
    gsGenericDataSource TTable;


}
