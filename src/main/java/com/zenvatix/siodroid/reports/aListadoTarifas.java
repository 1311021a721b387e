/*
 * Builds a read-only report grid of article prices per active tariff, with one price column per
 * tariff. CreateFields declares the fixed article columns and the grid. It then rebuilds a scratch
 * table, TMP_TARIFAS3, whose tariff columns come from tm_Tarifas, and fills it with one row per
 * article. The data source with id main and the TTable field are shared by both steps:
 * CreateCustomTable assigns TTable and points it at the scratch table, and TarifasToTable reads
 * TTable's column layout and inserts rows through it. Close clears the inflated page, and
 * Command_Generic passes the grid to the shared print command.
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
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

/**
 * Report page of grid kind whose tariff columns are decided at run time from the tm_Tarifas rows
 * with Estado 'A'.
 */
public class aListadoTarifas extends gsGenericData {

    /**
     * Main data source. It is assigned in CreateCustomTable and then reused by TarifasToTable for
     * its column list and its inserts, so it is null until CreateCustomTable reaches that
     * assignment.
     */
    gsGenericDataSource TTable;
    /**
     * Inflated page container, kept so Close can empty it.
     */
    private LinearLayout TMP;

    public aListadoTarifas(Object pLayout, Context pContext, cSiodroidActivity pActivityForm) {
        super(null);

        this.context = pContext;

        this.Claves.add("Codigo");
        // Runs before the help texts are set, so viewRoot and the caption exist once construction
        // ends.
        InstantiatePage((LinearLayout) pLayout, R.string.Lista_de_Tarifas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        pActivityForm.setHelpCaption(R.string.Ayuda___Lista_de_Tarifas);
        pActivityForm.setHelpMessage(R.string.HELPLISTATARIFAS);
        pActivityForm.setSHelpCaption("Ayuda___Lista_de_Tarifas");
        pActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTarifas));



        pEnum.pageLayout pLayoutsave = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = pActivityForm.ActivityMenu;
        this.ActivityForm = pActivityForm;


    }

    public void InstantiatePage(LinearLayout pLayout, int pTexto) {
        LayoutInflater store = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the page to pLayout and returns pLayout itself,
        // so TMP is the caller's layout and the cast holds.
        TMP = (LinearLayout) store.inflate(R.layout.assistpage, pLayout);

        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pTexto));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(pTexto));
    }

    public void Close() {
        super.Close();

        // The null check makes a second Close do nothing, because the first Close nulls TMP.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    public void CreateDataConnection() {
        // Registers the query under the id main that every GetDataSourceFindById and
        // GetDataViewFindById call in this class looks up.
        QueryAdd("main", "", "internal");
        GetDataSourceFindById("main").ActivateDataConnection(false);
    }


    public void CreateActions() {
    }

    public void CreateFields() {
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false);
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Familia", "DM_NOMBRE_40", false, false);

        // This grid is the parent that every column editor below, including the tariff columns
        // added later, looks up by the name Gr_Tarifas.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", null, 10, 70, -1, -1, cCommon.getLanguageString("Lista de Artículos / Tarifas"), GetDataSourceFindById("main"), true, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 225, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("Familia"), "DM_NOMBRE_40", 0);

        // The order matters: TarifasToTable uses TTable and its column layout, which only
        // CreateCustomTable sets up. If TTable is still null, the failure is caught and shown as
        // an error message.
        CreateCustomTable();

        TarifasToTable();
    }

    public void CreateToolBar() {
    }

    public void CreateFilterBar() {
    }

    public void CreateFooterBar() {
    }

    protected void CreateCustomTable() {
        String sql = "CREATE TABLE [TMP_TARIFAS3] ( ";

        try {
            // Temporary source that lists the active tariffs ordered by Tipo. It is read twice and
            // then closed.
            gsGenericDataSource TEMP = new gsGenericDataSource(null);
            TEMP.setConnectionId("main");


            TEMP.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
            TEMP.ActivateDataConnection(false);

            try {
                TTable = GetDataSourceFindById("main");
                // Drops any earlier scratch table, so each run rebuilds the columns from the
                // current tariffs.
                TTable.setQuery("DROP TABLE [TMP_TARIFAS3]");
                TTable.ExecuteSQL();

                sql = "" +
                        "CREATE TABLE [TMP_TARIFAS3] (\n" +
                        "  [Codigo] nvarchar(50)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Familia] nvarchar(50)\n";

                // Primero las tarifas de tipo 1 (en verde) y después las de tipo 2 (en rojo)
                for (TEMP.GetCursor().moveToFirst(); !TEMP.GetCursor().getCursor().isAfterLast(); TEMP.GetCursor().moveToNext()) {
                    if (pBasics.isEquals(TEMP.GetCursor().getString("Tipo"), "1")) {
                        sql += "" +
                                "\n, [TAR" + TEMP.GetCursor().getString("Codigo") + "] numeric(18,2)";

                        // Each tariff adds three things: a column named TAR plus its code in the
                        // SQL, a field of the same name, and a grid editor named by the bare code,
                        // whose caption is the tariff name.
                        FieldAdd("main", "TAR" + TEMP.GetCursor().getString("Codigo"), "DM_MONEY", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.Edit, TEMP.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, TEMP.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + TEMP.GetCursor().getString("Codigo")), "DM_MONEY", 0);
                        GetDataViewFindById("main").EditorCollectionFindByName(TEMP.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
                    }
                }

                // Second pass. Tipo values other than 1 or 2 get no column.
                for (TEMP.GetCursor().moveToFirst(); !TEMP.GetCursor().getCursor().isAfterLast(); TEMP.GetCursor().moveToNext()) {
                    if (pBasics.isEquals(TEMP.GetCursor().getString("Tipo"), "2")) {
                        sql += "" +
                                "\n, [TAR" + TEMP.GetCursor().getString("Codigo") + "] numeric(18,2)";

                        FieldAdd("main", "TAR" + TEMP.GetCursor().getString("Codigo"), "DM_MONEY", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.Edit, TEMP.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, TEMP.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + TEMP.GetCursor().getString("Codigo")), "DM_MONEY", 0);
                        GetDataViewFindById("main").EditorCollectionFindByName(TEMP.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");
                    }
                }

                // Closes the column list. With no tariffs of type 1 or 2, the table has only
                // Codigo, Nombre and Familia.
                sql += "" +
                        ");";

                TTable.setQuery(sql);
                TTable.ExecuteSQL();

                // From here on the main source reads the scratch table. TarifasToTable relies on
                // its column order.
                TTable.setQuery("SELECT * FROM TMP_TARIFAS3");

            } catch (Exception error) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, error.getMessage(), error.getStackTrace());
            }

            // The inner catch swallows errors, so this cleanup still runs after a failed build.
            TEMP.CloseDataConnection();
            TEMP.Destroy();

        } catch (Exception error) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, error.getMessage(), error.getStackTrace());
        }
    }

    protected void TarifasToTable() {
        try {
            gsGenericDataSource ARTICULOS = new gsGenericDataSource(null);
            ARTICULOS.setConnectionId("main");
            // Lists the articles whose PerteneceA is null or empty, together with their family. It
            // is an inner join, so articles without a matching family are left out.
            ARTICULOS.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");
            ARTICULOS.ActivateDataConnection(false);

            gsGenericDataSource TARIF = new gsGenericDataSource(null);
            TARIF.setConnectionId("main");
            TARIF.setQuery("select * from tm_TarifasArticulos");
            TARIF.ActivateDataConnection(false);

            for (ARTICULOS.GetCursor().moveToFirst(); !ARTICULOS.GetCursor().getCursor().isAfterLast(); ARTICULOS.GetCursor().moveToNext()) {
                ContentValues valores = new ContentValues();
                valores.put("Codigo", ARTICULOS.GetCursor().getString("ACodigo"));
                valores.put("Nombre", ARTICULOS.GetCursor().getString("ANombre"));
                // The Familia column stores the family name, not the family code.
                valores.put("Familia", ARTICULOS.GetCursor().getString("FNombre"));

                // A partir de la columna 3 están las tarifas, con nombre "TAR" + código de tarifa
                for (int i = 3; i < TTable.GetCursor().getCursor().getColumnCount(); i++) {
                    // substring(3) removes the TAR prefix to recover the tariff code, so TAR05
                    // gives 05. Single quotes are doubled so that codes containing quotes stay
                    // inside the SQL literals.
                    TARIF.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + TTable.GetCursor().getCursor().getColumnName(i).substring(3).replace("'", "''") + "' and Codigo_Articulo='" + String.valueOf(ARTICULOS.GetCursor().getString("ACodigo")).replace("'", "''") + "'");
                    if (TARIF.GetCursor().getCount() > 0) {
                        TARIF.GetCursor().moveToFirst();
                        valores.put(TTable.GetCursor().getCursor().getColumnName(i), TARIF.GetCursor().getFloat("Importe"));
                    } else {
                        // An article with no price row for a tariff shows 0.0 in that column
                        // instead of an empty cell.
                        valores.put(TTable.GetCursor().getCursor().getColumnName(i), 0.0f);
                    }
                }
                TTable.Insert("TMP_TARIFAS3", valores);

            }
            // Refreshes TTable's cursor once all rows have been inserted, after its column list
            // was read while the table was still empty.
            TTable.RefreshCursor();
            TARIF.CloseDataConnection();
            TARIF.Destroy();

            ARTICULOS.CloseDataConnection();
            ARTICULOS.Destroy();

        } catch (Exception error) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, error.getMessage(), error.getStackTrace());
        }
    }

    public void Command_Generic(pEnum.PrintAction paction) {
        gsEditGrid TGRID;
        // Gets the grid component behind the Gr_Tarifas editor so it can be handed to the shared
        // print command with the report caption.
        TGRID = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference()).getComponent();

        aListadoFramework.doPrintCommand(paction, TGRID, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tarifas), "");
    }

}
