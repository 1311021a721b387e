/*
 * Builds a single-page grid report of ticket payment rows whose status is 'G', joined to their
 * ticket headers and shown with invoice and voucher codes. The constructor inflates the page and
 * sets the help texts. CreateFields declares the columns and the grid editors, with count and sum
 * footers. CreateDataConnection rebuilds a local table TMP_LVA behind the "main" data source.
 * ViewInitialized then copies the query rows into that table and refreshes the cursor, so
 * CreateDataConnection must run first or TTable is still null. Printing passes the grid component
 * to aListadoFramework.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.text.DecimalFormat;

public class aListadoVales extends gsGenericData {

    /**
     * Inflated page root, kept so Close can clear its child views; null before InstantiatePage and
     * after Close.
     */
    private LinearLayout TMP;
    /**
     * The "main" data source that CreateCustomTable assigns and FillCustomTable reuses to clear,
     * insert into and requery TMP_LVA.
     */
    gsGenericDataSource TTable;

    public aListadoVales(Object o, Context context, cSiodroidActivity activity) {
        super(null);
        this.context = context;

        // Codigo is added to Claves before the page is built, next to the numeric Codigo field
        // declared in CreateFields.
        this.Claves.add("Codigo");

        InstantiatePage((LinearLayout) o, R.string.Lista_de_Vales_Pendientes);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        activity.setHelpCaption(R.string.Ayuda___Lista_de_vales_pendientes);
        activity.setHelpMessage(R.string.HELPLISTAVALES);
        activity.setSHelpCaption("Ayuda___Lista_de_vales_pendientes");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVales));
        pEnum.pageLayout layout = this.PageLayout;
        // The report always uses a single-page layout, whatever PageLayout held before.
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = activity.ActivityMenu;
        this.ActivityForm = activity;
    }

    public void InstantiatePage(LinearLayout o, int caption) {
        // Because inflate is given o as root, the layout is attached to o and o itself is
        // returned, so TMP is the caller's container.
        TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, o);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same translated caption is used for the header text and the card caption.
        setCardCaption(cCommon.getLanguageString(caption));
    }

    public void Close(){
        // The base class closes first, then the views are detached; the null check covers Close
        // before InstantiatePage or a second Close.
        super.Close();
        if (TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
        }
        TMP = null;
    }

    public void CreateFields(){
        Boolean b1 = true;
        Boolean b2 = false;

        // Field names must match the TMP_LVA columns made in CreateCustomTable, since the grid
        // reads them from that table.
        this.FieldAdd("main","Caja","DM_CODIGO_20",b1,b2,b1);
        this.FieldAdd("main","Codigo","DM_NUMERIC_0DEC",b1,b2,b1);
        this.FieldAdd("main","CodigoFiscal","DM_CODIGO_20",b1,b2,b1);
        this.FieldAdd("main","CodigoVale","DM_CODIGO_20",b1,b2,b1);
        this.FieldAdd("main","FechaCreacion","DM_DATETIME",b2,b2);
        this.FieldAdd("main","TotalRecibido","DM_MONEY",b2,b2);

        // The grid editor comes first because every column editor below looks it up by name as its
        // parent.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Vales") ,this.GetDataSourceFindById("main"), true,"",0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Código") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Factura", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100,cCommon.getLanguageString("Factura") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_CODIGO_20", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Factura").setCustomizeValueListener(new gsEditor.OnCustomizeValueListener(){
            public Integer CustomizeColor(Object sender,gsEditor Editor,Object Value, pCursor cursor){
                return cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND,"cellTextColorHighlight","");
            }
            public Object CustomizeValue(Object sender,gsEditor Editor,Object Value, pCursor cursor){
                return Value;
            }
        });
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Vale", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 150, cCommon.getLanguageString("Vale") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoVale"), "DM_CODIGO_20", 0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 130, cCommon.getLanguageString("Fecha") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Importe") ,this.GetDataSourceFindById("main").FieldCollectionFindByName("TotalRecibido"), "DM_MONEY", 0);

        // Footer settings: the code column shows a row count after "Líneas: ", and the amount
        // column shows a sum after "Total: ".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
    }

    public void CreateDataConnection() {
        // The query starts empty on the "internal" connection; CreateCustomTable later gives it
        // its SELECT before activation.
        this.QueryAdd("main","","internal");
        CreateCustomTable();
        // Activation runs after CreateCustomTable, so it opens the new, still empty TMP_LVA.
        this.GetDataSourceFindById("main").ActivateDataConnection(false);
    }

    public void Command_Generic(pEnum.PrintAction PrintAction){
        // The editor's component reference is unwrapped to reach the gsEditGrid that the print
        // helper renders under the report title.
        aListadoFramework.doPrintCommand(PrintAction,(gsEditGrid) ((gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent(),(cSiodroidActivity)this.ActivityForm,cCommon.getLanguageString(R.string.Lista_de_Vales_Pendientes),"");
    }

    /**
     * The toolbar, filter bar, footer bar and actions are left empty, so the report has none of
     * them.
     */
    public void CreateToolBar(){
    }

    public void CreateFilterBar(){
    }

    public void CreateFooterBar(){
    }

    public void CreateActions() {
    }

    @Override
    public void ViewInitialized() {
        // The data is loaded only once the view exists, which keeps the grid bound to the cursor
        // that FillCustomTable refreshes.
        this.FillCustomTable();
    }

    protected void CreateCustomTable(){
        try{
            TTable = this.GetDataSourceFindById("main");

            // The table is dropped first, so the CREATE below always runs against a fresh schema.
            TTable.setQuery("DROP TABLE [TMP_LVA]");
            TTable.ExecuteSQL();

            String sSQL = "CREATE TABLE [TMP_LVA] (" + "\n";
            sSQL += "  [Caja] nvarchar(50)" + "\n";
            sSQL += ", [Codigo] numeric (18,0)" + "\n";
            sSQL += ", [CodigoFiscal] nvarchar(20)" + "\n";
            sSQL += ", [CodigoVale] nvarchar(20)" + "\n";
            // The date is kept as text, matching the FechaCobro string stored in FillCustomTable.
            sSQL += ", [FechaCreacion] nvarchar(14)" + "\n";
            sSQL += ", [TotalRecibido] numeric (18,2)" + "\n";
            sSQL += ")" + ";";
            TTable.setQuery(sSQL);
            TTable.ExecuteSQL();

            // This only sets the query text; CreateDataConnection runs it when it activates the
            // source.
            TTable.setQuery("SELECT * FROM TMP_LVA");

        }catch(Exception e){
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
        }
    }

    protected void FillCustomTable(){
        try{
            // Old rows are cleared first, so calling this again does not duplicate them.
            TTable.ClearData("TMP_LVA");

            DecimalFormat g_DecimalFormat = new DecimalFormat("0000000",psCommon.siodroidDecimalFormatSymbols);
            String IdConexion = "main";

            // Training users read from the "training" connection. The SQL text is the same in both
            // branches, so only the connection differs.
            if (cCore._TrainingUsuario == true) IdConexion = "training";

            gsGenericDataSource TDQuery = new gsGenericDataSource(null);
            TDQuery.setConnectionId(IdConexion);

            if (!cCore._TrainingUsuario) {
                TDQuery.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");
            }else {
                TDQuery.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");
            }

            TDQuery.ActivateDataConnection(false);

            // With an empty result the cursor is already after the last row, so the loop body
            // never runs and TMP_LVA stays empty.
            TDQuery.GetCursor().moveToFirst();
            ContentValues tmpRecord;
            ContentValues record;
            while(!TDQuery.GetCursor().getCursor().isAfterLast()){
                record = pBasics.getRecord(TDQuery.GetCursor().getCursor());
                tmpRecord = new ContentValues();
                tmpRecord.put("Caja",record.getAsString("Caja"));
                tmpRecord.put("Codigo",record.getAsFloat("Codigo"));
                // The invoice text is built from the header's fiscal series, local id, fiscal box
                // and fiscal number.
                tmpRecord.put("CodigoFiscal",cTicket.ObtenerInvoice(record.getAsString("SerieFiscal"),record.getAsString("IdLocal"),record.getAsString("CajaFiscal"),record.getAsFloat("CodigoFiscal")));
                // Tipo selects the voucher prefix: for a row with Tipo "A", Caja X and Codigo 5,
                // the call is ComponeCodigoVale("1", X, 5), and any other Tipo uses "0".
                if(pBasics.isEquals("A",record.getAsString("Tipo")))
                    tmpRecord.put("CodigoVale",cTicket.getzTicket().ComponeCodigoVale("1",record.getAsString("Caja"),record.getAsFloat("Codigo")));
                else
                    tmpRecord.put("CodigoVale",cTicket.getzTicket().ComponeCodigoVale("0",record.getAsString("Caja"),record.getAsFloat("Codigo")));
                // The FechaCreacion column is filled from the payment's FechaCobro, not from any
                // creation date.
                tmpRecord.put("FechaCreacion",record.getAsString("FechaCobro"));
                tmpRecord.put("TotalRecibido",record.getAsFloat("TotalRecibido"));
                TTable.Insert("TMP_LVA",tmpRecord);
                TDQuery.GetCursor().moveToNext();
            }

            // The source query is closed and destroyed before the grid source is refreshed, so its
            // cursor is not left open.
            TDQuery.CloseDataConnection();
            TDQuery.Destroy();

            TTable.setQuery( "SELECT * FROM TMP_LVA");
            // The query is set again and refreshed so the grid cursor sees the rows just inserted.
            TTable.RefreshCursor();

        }catch(Exception e){
            // On any failure an error message is shown, and rows already inserted stay in TMP_LVA.
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
        }
    }

}
