/*
 * Builds a fiscal printer settings page with three tabs: free text for the ticket header and
 * footer, a grid that maps tax rows to tax codes, and a grid that maps active payment methods to
 * printer payment numbers. CreateFields builds the editors and then recreates two scratch tables,
 * TMP_FISCAL_TAXES and TMP_FISCAL_TENDERMEDIA. It fills them from the "CAJA" config keys
 * FSC_TAX_00..99 and FSC_PAY_00..99, and the grids edit those tables directly. ViewInitialized
 * loads the header and footer. CanClose asks whether to save, and SaveSelection writes the memos
 * and both tables back to config.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Grid-kind generic data page whose grids read and write the two scratch tables through the data
 * sources "main_taxes" and "main_tendermedia".
 */
public class aParametrosFiscalizationBEMATECHPANAMA extends gsGenericData {

    /**
     * The callback is run by CanClose whether or not the user chooses to save.
     */
    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Assigned in CreateCustomTable; TaxesToTable, TableToTaxes, TenderMediaToTable and
     * TableToTenderMedia all use these two sources, so CreateCustomTable must run before any of
     * them.
     */
    gsGenericDataSource TTable_taxes;
    gsGenericDataSource TTable_tendermedia;
    protected gsAbstractEditGridView eGV;
    /**
     * Holds the view returned by inflating the page; Close empties it and drops the reference.
     */
    private LinearLayout TMP;
    private OnCloseActions onCloseActions;

    /**
     * Constructor Principal del Objeto
     *
     * @param parent  Vista que contendra el mantenimiento
     * @param context Contexto Principal
     */
    public aParametrosFiscalizationBEMATECHPANAMA(Object parent, Context context, cSiodroidActivity activity) {
        // The base is built without a parent, so context is set right after, before
        // InstantiatePage uses it to get the inflater.
        super(null);
        this.context = context;
        // "Codigo" is registered as the key field of this page.
        this.Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // Inflates the assist page into the given container and sets the caption; parent must be a
        // LinearLayout or the cast fails.
        InstantiatePage((LinearLayout) parent, R.string.Configuracion_Fiscalizacion);

        activity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        activity.setHelpMessage(R.string.HELPFISCALIZACION);

        pEnum.pageLayout tmpLay = PageLayout;
        // Forces a single-page layout for this screen.
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = activity.ActivityMenu;
        ActivityForm = activity;

        // Routes data actions of this page to ODAEL_MODULE below.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout parent, int caption) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, LayoutInflater attaches the inflated layout to parent and returns
        // parent itself, so TMP is the caller's container and Close clears that container.
        TMP = (LinearLayout) mInflater.inflate(R.layout.assistpage, parent);
        // viewRoot is the body area inside the page where the editors are placed.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(caption));
    }

    @Override
    public void Close() {

        // The base class closes first; the container's views are removed only afterwards.
        super.Close();

        // The null check and the reset to null let Close be called more than once without failing.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    @Override
    public void ViewInitialized() {
        // The header and footer are loaded here and not in CreateFields, because the memo editors
        // must already exist to receive values.
        LoadSelection();
    }

    /**
     * Creacion de los Campos del Objeto
     */
    public void CreateFields() {
        //Datos del DataSource

        FieldAdd("main_taxes", "Secuencia", "DM_CODIGO_20", true, true);
        // Each grid source gets two fields, Secuencia and Codigo, which match the columns created
        // in CreateCustomTable.
        FieldAdd("main_taxes", "Codigo", "DM_IMPUESTOS", false, false);

        FieldAdd("main_tendermedia", "Codigo", "DM_MEDIOSPAGO", true, true);
        FieldAdd("main_tendermedia", "Secuencia", "DM_MEDIOS_IMPRESORA", false, false);

        // The tab component is added first because every tab page below finds its parent by the
        // name "Ed_TabComponent".
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

        //CABECERA DE TICKET.
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 120, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO", 0);

        //PIE DE TICKET.
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 120, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO", 0);

        //TAB IMPUESTOS ....................................................................................
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null, 0);

        // The grid is bound to the "main_taxes" source, and its column editors are then added with
        // the grid as their parent.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_taxes"), false, "", 0);

        // Column for the row sequence, "00".."99" as filled by TaxesToTable.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);

        // Combo column holding the tax code stored in the Codigo field.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", false, 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
        //TAB IMPUESTOS ....................................................................................

        //TAB MEDIOS DE PAGO ....................................................................................
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_tendermedia"), false, "", 0);

        // Column for the payment method code, bound to the Codigo field of "main_tendermedia".
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 210, 145, 0, cCommon.getLanguageString(R.string.Medio_de_Pago), GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Codigo"), "DM_MEDIOSPAGO", true, 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
        //TAB MEDIOS DE PAGO ....................................................................................

        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 170, 120, 0, cCommon.getLanguageString(R.string.Pago_Impresora), GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Secuencia"), "DM_MEDIOS_IMPRESORA", false, 0);

        // Grid edits are written to TMP_FISCAL_TAXES and matched by Secuencia; the payment grid
        // below writes to TMP_FISCAL_TENDERMEDIA and matches by Codigo, since each payment method
        // has one row.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        // The order matters: the tables must exist and TTable_taxes and TTable_tendermedia must be
        // assigned before the two fill methods insert rows.
        CreateCustomTable();
        TaxesToTable();
        TenderMediaToTable();
    }

    /**
     * Carga de los Valores
     */
    private void LoadSelection() {
        String tmpString;

        // Reads the stored header text; the footer below comes from FSC_TAX_FOOTER.
        tmpString = gsConfigData.GetConfig("CAJA", "FSC_TAX_HEADER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(tmpString);

        tmpString = gsConfigData.GetConfig("CAJA", "FSC_TAX_FOOTER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(tmpString);
    }

    /**
     * Grabado de los Valores
     *
     * @return Resultado general de la operación
     */
    private Boolean SaveSelection() {
        Boolean bRet = true;

        // The memo value is cast to String before it is stored under FSC_TAX_HEADER.
        gsConfigData.SetConfig("CAJA", "FSC_TAX_HEADER", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue());

        gsConfigData.SetConfig("CAJA", "FSC_TAX_FOOTER", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue());

        // The grid tables are written after the memos; each method shows its own errors instead of
        // reporting them here.
        TableToTaxes();
        TableToTenderMedia();

        // No step changes bRet, so SaveSelection returns true on every path.
        return bRet;
    }

    /**
     * En el momento de Salir del Mantenimiento
     */
    public Boolean CanClose() {
        //Lanza el mensaje de si desamos salvar la selección
        gsAbstractMessage Msg = new gsAbstractMessage(context);
        Msg.setKind(pEnum.MensajeKind.Question);
        Msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        Msg.setExtendedInfo("");
        // On a yes answer the selection is saved and the close callback runs; on a no answer the
        // save is skipped but the callback still runs.
        if (Msg.Run()) {
            if (SaveSelection()) {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
                // Every branch of CanClose returns false.
                return false;
            } else return false;
        } else {
            if (onCloseActions != null) {
                onCloseActions.onClose();
            }
            return false;
        }
    }

    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {

    }

    /**
     * Creación de la Toolbar del Mantenimiento
     */
    public void CreateToolBar() {

    }

    @Override
    public void CreateActions() {

    }

    /**
     * Only Custom actions are reported as handled (true); every other action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    pBasics.isEquals(action.getCodigo(), "testButton");
                    return true;
            }

            return false;
        }
    };

    @Override
    public void CreateDataConnection() {
        // Both sources start with an empty query; CreateCustomTable later sets their real SQL.
        QueryAdd("main_taxes", "", "internal");
        QueryAdd("main_tendermedia", "", "internal");
    }

    /**
     * Drops and recreates both scratch tables with the same two text columns, then points each
     * source at a SELECT over its table. An exception at any step shows an error message and skips
     * the steps after it.
     */
    protected void CreateCustomTable() {
        try {
            //Borra la tabla por defecto
            TTable_taxes = GetDataSourceFindById("main_taxes");
            TTable_taxes.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            TTable_taxes.ExecuteSQL();

            //Determina el sql de la tabla
            String query;
            query = "CREATE TABLE [TMP_FISCAL_TAXES] (\n";
            query += "  [Secuencia] nvarchar(2)\n";
            // Secuencia is two characters wide, which fits the two-digit values "00".."99" written
            // by TaxesToTable.
            query += ", [Codigo] nvarchar(20) null";

            //Cierra la defincion de la tabla
            query += ");";
            TTable_taxes.setQuery(query);
            TTable_taxes.ExecuteSQL();

            //Refresca el cursor
            query = "SELECT * FROM TMP_FISCAL_TAXES order by Secuencia";
            TTable_taxes.setQuery(query);

            TTable_tendermedia = GetDataSourceFindById("main_tendermedia");
            TTable_tendermedia.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            TTable_tendermedia.ExecuteSQL();

            String query2;
            query2 = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n";
            query2 += "  [Secuencia] nvarchar(2)\n";
            query2 += ", [Codigo] nvarchar(20) null";

            //Cierra la defincion de la tabla
            query2 += ");";
            TTable_tendermedia.setQuery(query2);
            TTable_tendermedia.ExecuteSQL();
            // This query has no ORDER BY, so rows come back in the table's own order.
            TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Loads FSC_TAX_00..99 into TMP_FISCAL_TAXES and renumbers the non-empty entries from "00" so
     * gaps close. For example, keys 00 and 05 set become rows 00 and 01. The table is then padded
     * with empty rows up to "99", so the grid always shows 100 rows.
     */
    protected void TaxesToTable() {
        // The "00" pattern zero-pads to two digits, e.g. 5 becomes "05".
        DecimalFormat df = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        String tmp;
        int imax = 0;
        int isec = 0;

        try {
            for (int i = 0; i <= 99; i++) {
                tmp = gsConfigData.GetConfig("CAJA", "FSC_TAX_" + df.format(i));
                if (pBasics.isNotNullAndEmpty(tmp)) {
                    imax++;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Secuencia", df.format(isec));
                    contentValues.put("Codigo", tmp);
                    TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);

                    isec++;
                }
            }

            // With no stored taxes, four default rows are inserted: 00→"4", 01→"1", 02→"2",
            // 03→"3". The four increments of isec leave it at 4, so padding starts at "04".
            if (imax == 0) {
                //No hay imouestos establecidos. Los asignamos por defecto
                ContentValues contentValues = new ContentValues();
                contentValues.put("Secuencia", "00");
                contentValues.put("Codigo", "4");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);
                isec++;

                contentValues = new ContentValues();
                contentValues.put("Secuencia", "01");
                contentValues.put("Codigo", "1");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);

                contentValues = new ContentValues();
                contentValues.put("Secuencia", "02");
                contentValues.put("Codigo", "2");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);
                isec++;
                isec++;

                contentValues = new ContentValues();
                contentValues.put("Secuencia", "03");
                contentValues.put("Codigo", "3");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);
                isec++;
            }

            // Fills the remaining sequences with empty codes; in the configured case isec equals
            // the count read, so the total is still 100 rows.
            for (int i = isec; i <= 99; i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Secuencia", df.format(i));
                contentValues.put("Codigo", "");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", contentValues);
            }

            // The cursor is refreshed so the grid sees the newly inserted rows.
            TTable_taxes.RefreshCursor();
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Walks the table in Secuencia order and writes each non-empty code to consecutive FSC_TAX
     * keys from 00. Keys past the last one written are deleted. For example, rows 00="4", 01="",
     * 02="2" give FSC_TAX_00="4" and FSC_TAX_01="2", and keys 02..99 are deleted.
     */
    protected void TableToTaxes() {
        DecimalFormat df = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try {
            int i = 0;
            TTable_taxes.GetCursor().moveToFirst();
            while (!TTable_taxes.GetCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(TTable_taxes.GetCursor().getString("Codigo"))) {
                    gsConfigData.SetConfig("CAJA", "FSC_TAX_" + df.format(i),
                            TTable_taxes.GetCursor().getString("Codigo"));
                    i++;
                }
                TTable_taxes.GetCursor().moveToNext();
            }

            for (int k = i; k <= 99; k++)
                gsConfigData.DelConfig("CAJA", "FSC_TAX_" + df.format(k));
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * True only for a non-empty string that contains a comma, the "code,sequence" form written by
     * TableToTenderMedia.
     */
    private static boolean isValidValue(String input) {
        if (!pBasics.isNotNullAndEmpty(input)) return false;
        return input.contains(",");
    }

    /**
     * Parses the text before the first comma, e.g. "3,2" gives 3. Text that is not a number gives
     * 0.
     */
    private static Integer getLeftValue(String input) {
        try {
            int commaCharIndex = input.indexOf(",");
            String leftValue = input.substring(0, commaCharIndex);
            return Integer.parseInt(leftValue);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Parses everything after the first comma, e.g. "3,2" gives 2. "3,2,1" fails to parse "2,1"
     * and gives 0.
     */
    private static Integer getRightValue(String input) {
        try {
            int commaCharIndex = input.indexOf(",");
            String rightValue = input.substring(commaCharIndex + 1);
            return Integer.parseInt(rightValue);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * For each active payment method (Estado 'A', sorted by Nombre), looks up its printer number
     * in FSC_PAY_00..99 and inserts one row. Methods with no stored entry fall back to fixed
     * defaults.
     */
    protected void TenderMediaToTable() {
        DecimalFormat df = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try {
            // A separate source on the "main" connection reads tm_MediosPago; it is closed and
            // destroyed at the end of the try block.
            gsGenericDataSource TTable = new gsGenericDataSource(null);
            TTable.setConnectionId("main");
            TTable.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            TTable.ActivateDataConnection(false);

            TTable.GetCursor().moveToFirst();
            while (!TTable.GetCursor().getCursor().isAfterLast()) {
                boolean mediosPagoFound = false;

                for (int i = 0; i <= 99; i++) {
                    String tmp = gsConfigData.GetConfig("CAJA", "FSC_PAY_" + df.format(i));
                    if (pBasics.isNotNullAndEmpty(tmp) && isValidValue(tmp)) {
                        // Both sides are parsed integers turned back into strings, so stored
                        // "07,2" matches a method whose Codigo is "7" and gives Secuencia "2".
                        String codigoMedioPago = String.valueOf(getLeftValue(tmp));
                        String secuenciaImpresora = String.valueOf(getRightValue(tmp));

                        if (pBasics.isEquals(TTable.GetCursor().getString("Codigo"), codigoMedioPago)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Secuencia", secuenciaImpresora);
                            contentValues.put("Codigo", TTable.GetCursor().getString("Codigo"));
                            TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", contentValues);
                            mediosPagoFound = true;
                        }
                    }
                    // Only the first FSC_PAY entry that matches a method is used; later duplicates
                    // are ignored.
                    if (mediosPagoFound) break;
                }

                // MEDIOPAGO NO FOUND
                if (!mediosPagoFound) {
                    // Defaults when no entry matches: code 1→1, 2→3, 3→2, 4→8. Any other unmatched
                    // method gets no row and does not appear in the grid.
                    if (pBasics.isEquals("1", TTable.GetCursor().getString("Codigo"))) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Secuencia", "1");
                        contentValues.put("Codigo", TTable.GetCursor().getString("Codigo"));
                        TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", contentValues);
                    }
                    if (pBasics.isEquals("2", TTable.GetCursor().getString("Codigo"))) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Secuencia", "3");
                        contentValues.put("Codigo", TTable.GetCursor().getString("Codigo"));
                        TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", contentValues);
                    }
                    if (pBasics.isEquals("3", TTable.GetCursor().getString("Codigo"))) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Secuencia", "2");
                        contentValues.put("Codigo", TTable.GetCursor().getString("Codigo"));
                        TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", contentValues);
                    }
                    if (pBasics.isEquals("4", TTable.GetCursor().getString("Codigo"))) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Secuencia", "8");
                        contentValues.put("Codigo", TTable.GetCursor().getString("Codigo"));
                        TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA", contentValues);
                    }
                }

                TTable.GetCursor().moveToNext();
            }

            // Refreshes the grid's source before the temporary source is released.
            TTable_tendermedia.RefreshCursor();
            TTable.CloseDataConnection();
            TTable.Destroy();
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Writes every row that has a printer number as "Codigo,Secuencia" under consecutive FSC_PAY
     * keys from 00, then deletes the remaining keys up to 99. For example, rows (1, "1") and (2,
     * "") give FSC_PAY_00="1,1", and 01..99 are deleted. TenderMediaToTable parses this same
     * format back.
     */
    protected void TableToTenderMedia() {
        DecimalFormat df = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try {
            int i = 0;
            TTable_tendermedia.GetCursor().moveToFirst();
            while (!TTable_tendermedia.GetCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(TTable_tendermedia.GetCursor().getString("Secuencia"))) {
                    gsConfigData.SetConfig("CAJA", "FSC_PAY_" + df.format(i),
                            TTable_tendermedia.GetCursor().getString("Codigo") + "," + TTable_tendermedia.GetCursor().getString("Secuencia")
                    );
                    i++;
                }
                TTable_tendermedia.GetCursor().moveToNext();
            }

            for (int k = i; k <= 99; k++)
                gsConfigData.DelConfig("CAJA", "FSC_PAY_" + df.format(k));
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

}
