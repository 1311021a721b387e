/*
 * Edits the cash register's fiscal settings in config section "CAJA": free header and footer text,
 * an ordered list of tax codes (FSC_TAX_00..FSC_TAX_99) and a mapping from payment methods to
 * printer payment slots (FSC_PAY_nn stored as "code,slot"). CreateFields builds three tab pages,
 * recreates two temporary tables and fills them from config and from the active payment methods.
 * The grids edit those tables directly. CanClose offers to save, and SaveSelection writes the memo
 * texts and compacts the table rows back into config. After a save the user can send the header
 * and footer through cPrintParser, and then the optional close callback runs.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.components.cPrintParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class aParametrosFiscalizationVMAX extends gsGenericData {
    /**
     * Set by InstantiatePage and emptied and nulled by Close, so Close can safely run twice.
     */
    private LinearLayout TMP;
    /**
     * Optional listener; CanClose calls it after the user declines to save, or after a successful
     * save. While it is null, nothing is notified.
     */
    private OnCloseActions onCloseActions;

    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    /**
     * The viewdata argument is cast to LinearLayout, so any other type fails with a
     * ClassCastException. "Codigo" is registered as the record key, and ODAEL_MODULE is wired in
     * as the handler for data actions.
     */
    public aParametrosFiscalizationVMAX(Object viewdata, Context context, cSiodroidActivity activity){
        super(null);
        this.context = context;
        this.Claves.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout) viewdata, R.string.Configuracion_Fiscalizacion);

        activity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        activity.setHelpMessage(R.string.HELPFISCALIZACION);

        this.PageLayout = pEnum.pageLayout.Single;

        // needed references
        this.ActivityMenu = activity.ActivityMenu;
        this.ActivityForm = activity;

        this.setOnDataActionAlternative(ODAEL_MODULE);
    }
    public void InstantiatePage(LinearLayout viewdata, int captiondesc){
        // Because a non-null root is passed, inflate attaches the layout to viewdata and returns
        // viewdata itself, so TMP is the caller's container and Close empties that container.
        TMP = (LinearLayout) ((LayoutInflater)this.context.getSystemService(cSiodroidActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, viewdata);
        // Editors created in CreateFields are placed under this body view.
        this.viewRoot = ((RelativeLayout)TMP.findViewById(R.id.assistpagebody));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captiondesc));((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The card caption uses the same localized text as the page header.
        this.setCardCaption(cCommon.getLanguageString(captiondesc));
    }


    @Override
    public void Close() {
        // The base class closes first; the views are detached afterwards.
        super.Close();
        if(TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    /**
     * Overridden with an empty body, so this page builds no toolbar of its own; the two overrides
     * below do the same for the footer and filter bars.
     */
    @Override
    public void CreateToolBar(){

    }
    @Override
    public void CreateFooterBar(){

    }
    @Override
    public void CreateFilterBar(){

    }
    @Override
    public void ViewInitialized() {
        //Seleccion inicial
        LoadSelection();
    }
    @Override
    public void CreateFields(){
        // main_taxes
        this.FieldAdd("main_taxes", "Secuencia", "DM_CODIGO_20", true, true);
        this.FieldAdd("main_taxes", "Codigo", "DM_IMPUESTOS", false, false);
        // main_tendermedia
        this.FieldAdd("main_tendermedia", "Codigo", "DM_MEDIOSPAGO", true, true);
        this.FieldAdd("main_tendermedia", "Secuencia", "DM_MEDIOS_IMPRESORA", false, false);

        // One tab component holds the three pages: basic data, taxes and payment methods.
        this.EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);

        // Datos basicos
        this.EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 120, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 120, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO", 0);

        // Impuestos
        this.EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null, 0);
        // The tax grid is bound to the main_taxes data source, whose query CreateCustomTable later
        // points at TMP_FISCAL_TAXES.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.GetDataSourceFindById("main_taxes"), Boolean.valueOf(false), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), this.GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), this.GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", false, 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);

        // Pagos
        this.EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null, 0);
        // The payment grid uses the main_tendermedia source; each row is one active payment
        // method.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.GetDataSourceFindById("main_tendermedia"), Boolean.valueOf(false), "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 210, 145, 0, cCommon.getLanguageString(R.string.Medio_de_Pago), this.GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Codigo"), "DM_MEDIOSPAGO", true, 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
        // Added after the scroll flag is set but still parented to Gr_TenderMedia, so it becomes
        // that grid's printer-slot column.
        this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 170, 120, 0, cCommon.getLanguageString(R.string.Pago_Impresora), this.GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Secuencia"), "DM_MEDIOS_IMPRESORA", false, 0);

        // Grid edits are written to the temporary tables. The keys are Secuencia for taxes (unique
        // 00..99) and Codigo for payments (one row per method), so each edited row maps to exactly
        // one table row.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        //TABLA PARA CAPTURAR DATOS
        CreateCustomTable();
        TaxesToTable();
        TenderMediaToTable();
    }
    @Override
    public void CreateActions(){

    }

    /**
     * Handles Custom actions by returning true for any code; the "testButton" branch does nothing
     * extra. Every other action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction dataaction) {

            switch(dataaction.getAction()) {
                case Custom:
                    if(pBasics.isEquals(dataaction.getCodigo(), "testButton")){

                    }
                    return true;
                default:
                    break;
            }

            return false;
        }
    };

    @Override
    public void CreateDataConnection(){
        // Both sources start with an empty query on the "internal" connection; CreateCustomTable
        // replaces the queries with the table SQL.
        this.QueryAdd("main_taxes", "", "internal");
        this.QueryAdd("main_tendermedia", "", "internal");
    }


    /**
     * Both fields stay null until CreateCustomTable runs; every load and save method depends on
     * them.
     */
    gsGenericDataSource TTable_taxes;
    gsGenericDataSource TTable_tendermedia;

    /**
     * One try covers all the steps, so an exception in any step skips every later step and is
     * shown as an error message.
     */
    protected void CreateCustomTable(){
        try{
            this.TTable_taxes = this.GetDataSourceFindById("main_taxes");
            // Dropping first means each opening starts with empty tables instead of rows left from
            // a previous opening.
            this.TTable_taxes.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            this.TTable_taxes.ExecuteSQL();

            // Secuencia is a two-character text column, enough for the padded values "00".."99".
            String TMPCREATE = "CREATE TABLE [TMP_FISCAL_TAXES] (\n  [Secuencia] nvarchar(2)\n, [Codigo] nvarchar(20) null" + ");";
            this.TTable_taxes.setQuery(TMPCREATE);
            this.TTable_taxes.ExecuteSQL();
            // After the DDL runs, the query becomes the select that RefreshCursor and the grid
            // read, ordered by Secuencia so saving follows the displayed order.
            this.TTable_taxes.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            this.TTable_tendermedia = this.GetDataSourceFindById("main_tendermedia");
            this.TTable_tendermedia.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            this.TTable_tendermedia.ExecuteSQL();

            TMPCREATE = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n  [Secuencia] nvarchar(2)\n, [Codigo] nvarchar(20) null" + ");";
            this.TTable_tendermedia.setQuery(TMPCREATE);
            this.TTable_tendermedia.ExecuteSQL();
            this.TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");


        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }

    }
    protected void TaxesToTable(){
        // The "00" pattern pads to two digits: 3 becomes "03" and 99 stays "99".
        DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            int j = 0;
            // Non-empty config entries are renumbered without gaps. For example, FSC_TAX_00="A"
            // and FSC_TAX_04="B" become rows 00="A" and 01="B".
            for (int i = 0; i <= 99; i++) {
                String paymentParam = gsConfigData.GetConfig("CAJA", "FSC_TAX_" + formatter.format(i));
                if(pBasics.isNotNullAndEmpty(paymentParam)){

                    ContentValues valores = new ContentValues();
                    valores.put("Secuencia", formatter.format(j));
                    valores.put("Codigo", paymentParam);

                    this.TTable_taxes.Insert("TMP_FISCAL_TAXES", valores);
                    j++;
                }
            }

            // Rows from j through 99 are filled with empty codes, so the grid always has 100 rows
            // (00..99) to edit.
            for (int i = j; i <= 99; i++) {

                ContentValues valores = new ContentValues();
                valores.put("Secuencia", formatter.format(i));
                valores.put("Codigo", "");

                this.TTable_taxes.Insert("TMP_FISCAL_TAXES", valores);
            }

            // Refreshing the cursor makes the inserted rows visible to the grid.
            this.TTable_taxes.RefreshCursor();

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }

    }
    /**
     * Walks the rows in Secuencia order and writes each non-empty code to the next free key. For
     * example, rows 00="", 01="A", 02="", 03="B" give FSC_TAX_00="A" and FSC_TAX_01="B", so blank
     * rows collapse.
     */
    protected void TableToTaxes(){
        DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            this.TTable_taxes.GetCursor().moveToFirst();

            int j = 0;
            while (!this.TTable_taxes.GetCursor().getCursor().isAfterLast()){
                if(pBasics.isNotNullAndEmpty(this.TTable_taxes.GetCursor().getString("Codigo"))){
                    gsConfigData.SetConfig("CAJA", "FSC_TAX_" + formatter.format(j), this.TTable_taxes.GetCursor().getString("Codigo"));
                    j++;
                }
                this.TTable_taxes.GetCursor().moveToNext();
            }
            // Keys after the last written one are deleted, so codes that were cleared do not
            // survive in config.
            for (int i = j; i <= 99; i++) {
                gsConfigData.DelConfig("CAJA", "FSC_TAX_" + formatter.format(i));
            }

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }

    }

    /**
     * Returns true only for a non-empty value that contains a comma; the two sides are not checked
     * to be numbers.
     */
    private static boolean isValidValue(String value){
        if(!pBasics.isNotNullAndEmpty(value)){
            return false;
        }
        if(value.contains(",")){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Parses the text before the first comma: "12,4" gives 12. Any parse failure, such as "x,4",
     * gives 0.
     */
    private static Integer getLeftValue(String value){
        try{
            return Integer.parseInt(value.substring(0, value.indexOf(",")));
        }catch (Exception e){
            return 0;
        }

    }
    /**
     * Parses the text after the first comma: "12,4" gives 4, while "12," gives 0 because an empty
     * string fails to parse.
     */
    private static Integer getRightValue(String value){
        try{
            return Integer.parseInt(value.substring(value.indexOf(",")+1));
        }catch (Exception e){
            return 0;
        }

    }
    /**
     * Inserts exactly one row for each payment method with Estado 'A', in Nombre order. The row
     * takes the slot of the first matching FSC_PAY entry, or an empty slot if there is none.
     */
    protected void TenderMediaToTable(){
        DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            // This temporary data source reads payment methods on the "main" connection; it is
            // closed and destroyed after the loop.
            gsGenericDataSource TmpDS_tendermedia = new gsGenericDataSource(null) ;
            TmpDS_tendermedia.setConnectionId("main");
            TmpDS_tendermedia.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            TmpDS_tendermedia.ActivateDataConnection(false);

            TmpDS_tendermedia.GetCursor().moveToFirst();
            while (!TmpDS_tendermedia.GetCursor().getCursor().isAfterLast()){
                boolean exist = false;
                for (int i = 0; i <= 99; i++) {
                    String paymentParam = gsConfigData.GetConfig("CAJA", "FSC_PAY_" + formatter.format(i));
                    if(pBasics.isNotNullAndEmpty(paymentParam)){
                        if(isValidValue(paymentParam)){
                            String codigo =  String.valueOf(getLeftValue(paymentParam));
                            String sequencia =  String.valueOf(getRightValue(paymentParam));

                            // The parsed code is turned back into text before the comparison. For
                            // example, the entry "5,2" matches a method whose Codigo is "5" and
                            // inserts the row Secuencia "2", Codigo "5".
                            if(pBasics.isEquals(TmpDS_tendermedia.GetCursor().getString("Codigo"), codigo)){
                                ContentValues valores = new ContentValues();
                                valores.put("Secuencia", sequencia);
                                valores.put("Codigo", TmpDS_tendermedia.GetCursor().getString("Codigo"));
                                this.TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", valores);
                                exist = true;
                            }
                        }
                    }
                    // The search stops at the first match, so a code listed under several keys
                    // gets only the slot from the lowest-numbered key.
                    if(exist){
                        break;
                    }
                }
                // Methods without a mapping still get a row, with an empty slot, so the user can
                // assign one in the grid.
                if(!exist){

                    ContentValues valores = new ContentValues();
                    valores.put("Secuencia", "");
                    valores.put("Codigo", TmpDS_tendermedia.GetCursor().getString("Codigo"));
                    this.TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", valores);
                }
                TmpDS_tendermedia.GetCursor().moveToNext();
            }

            this.TTable_tendermedia.RefreshCursor();
            TmpDS_tendermedia.CloseDataConnection();
            TmpDS_tendermedia.Destroy();

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }

    }
    /**
     * Rows with a non-empty slot are written as "Codigo,Secuencia" to consecutive FSC_PAY keys,
     * the format that isValidValue, getLeftValue and getRightValue read back. For example, rows
     * (5,"") and (7,"3") give FSC_PAY_00="7,3", and keys 01..99 are deleted.
     */
    protected void TableToTenderMedia(){
        DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            this.TTable_tendermedia.GetCursor().moveToFirst();

            int j = 0;
            while (!this.TTable_tendermedia.GetCursor().getCursor().isAfterLast()){
                if(pBasics.isNotNullAndEmpty(this.TTable_tendermedia.GetCursor().getString("Secuencia"))){
                    gsConfigData.SetConfig("CAJA", "FSC_PAY_" + formatter.format(j), this.TTable_tendermedia.GetCursor().getString("Codigo") + "," + this.TTable_tendermedia.GetCursor().getString("Secuencia"));
                    j++;
                }
                this.TTable_tendermedia.GetCursor().moveToNext();
            }
            for (int i = j; i <= 99; i++) {
                gsConfigData.DelConfig("CAJA", "FSC_PAY_" + formatter.format(i));
            }

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }

    }

    @Override
    public Boolean CanClose() {
        // The save question is asked every time the page closes, whether or not anything was
        // edited. Run's boolean result decides the branch.
        gsAbstractMessage yesnomessage = new gsAbstractMessage(context);
        yesnomessage.setKind(pEnum.MensajeKind.Question);
        yesnomessage.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        yesnomessage.setExtendedInfo("");
        if(yesnomessage.Run()){
            // SaveSelection returns true in the code shown, so the else branch below is not
            // reached from there.
            if(this.SaveSelection()){

                yesnomessage = new gsAbstractMessage(context);
                yesnomessage.setKind(pEnum.MensajeKind.Question);
                yesnomessage.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_IMPRESORA));
                yesnomessage.setExtendedInfo("");
                // Asked only after a save, so the printer receives the header and footer just
                // written to config.
                if(yesnomessage.Run()){
                    cPrintParser.sendHeaderFooter();
                }
                if(onCloseActions != null){
                    onCloseActions.onClose();
                }
                return false;
            }
            else{
                return false;
            }
        }
        // Reached when the user declines to save; the listener still runs. Every path of this
        // method returns false.
        if(onCloseActions != null){
            onCloseActions.onClose();
        }
        return false;
    }


    protected String ValorAnterior = "";
    protected gsAbstractEditGridView eGV;

    protected ArrayList<pButtonSimple> botones = new  ArrayList<pButtonSimple>();

    /**
     * The header and footer memos read config keys FSC_TAX_HEADER and FSC_TAX_FOOTER, which sit in
     * the same section as the tax list.
     */
    private void LoadSelection(){
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(gsConfigData.GetConfig("CAJA", "FSC_TAX_HEADER"));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(gsConfigData.GetConfig("CAJA", "FSC_TAX_FOOTER"));
    }
    /**
     * Writes the memo texts, then flushes both grid tables to config. It returns true even if a
     * flush fails, because those methods show their errors instead of reporting them.
     */
    private Boolean SaveSelection(){
        gsConfigData.SetConfig("CAJA", "FSC_TAX_HEADER", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue());
        gsConfigData.SetConfig("CAJA", "FSC_TAX_FOOTER", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue());

        TableToTaxes();
        TableToTenderMedia();

        return true;
    }
    /**
     * Callback that CanClose runs once the close flow ends, whether or not the user saved.
     */
    public interface OnCloseActions {
        void onClose();
    }
}
