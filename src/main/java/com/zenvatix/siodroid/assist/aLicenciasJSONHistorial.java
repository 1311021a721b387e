/*
 * Shows a grid of past license activations, each with its license, activation time and validity
 * range. CreateDataConnection registers the internal query comp_any, and CreateFields declares its
 * four fields, binds grid columns to them, then rebuilds the temporary table TMP_LHISTORIAL and
 * fills it from the licenses connection. FillCustomTable decrypts each MAIN license's BACKKEY,
 * parses it as an activation, converts its three dates and inserts one row; a row that fails
 * anywhere is skipped. The grid's query is then set to list rows by VHASTA, latest first, and its
 * cursor refreshed. CreateCustomTable must run before FillCustomTable, since it sets TTable.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenciasJSONHistorial extends gsGenericData {

    // *******
    // Windows
    // *******
    private LinearLayout TMP;
    /**
     * Points at the comp_any source once CreateCustomTable runs; it is null until then.
     */
    gsGenericDataSource TTable;

    // ************
    // Constructors
    // ************
    @SuppressWarnings("deprecation")
	public aLicenciasJSONHistorial(Object source, Context iContext) {
        // The base gets no source; the parent window is set through setWindowParent below.
        super(null);

        // ======
        // Claves
        // ======
        DataTable = "tm_Familias";

        Claves.add("Codigo");

        context = iContext;
        // Unlike the client license page, this constructor neither inflates a page nor calls
        // InstantiatePage.
        setWindowParent(source);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // ====
        // Help
        // ====
        setHelpCaption("");
        setHelpMessage("");
        // Fixed card size of 620 by 350.
        setCardHeight(350);
        setCardWidth(620);

        // ===========
        // Single Page Layout
        // ===========
        this.PageLayout = pEnum.pageLayout.Single;

        // Must match the "main" data view that CreateFields adds its editors to.
        OperationID = "main";
    }

    // ==========================================
    // INSTANTIATE PAGE
    // ==========================================
    public void InstantiatePage(LinearLayout source, int id) {
        // ========================
        // Insert in the base frame
        // ========================
        LinearLayout TP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, source);
        // inflate was given source as root, so TT is the caller's container, which Close later
        // empties.
        LinearLayout TT = TP;

        viewRoot = (RelativeLayout) TT.findViewById(R.id.assistpagebody);

        // ================
        // Informar caption
        // ================
        ((TextView) TT.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(id));
        ((TextView) TT.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // ===============
        // Assign to class
        // ===============
        TMP = TT;

        this.setCardCaption(cCommon.getLanguageString(id));
    }

    // ==========================
    // Destroyer of subcomponents
    // ==========================
    @Override
    public void Close(){
    	
    	// Base close first, then the page's own container is cleared and dropped.
    	super.Close();
    	
    	// ================
    	// Destroy elements
    	// ================
        if (TMP != null)
        {
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
        	
        	TMP= null;
        }
    }   
    
    @Override
    public void CreateDataConnection() {
        // Registers comp_any with no SQL on the internal connection; CreateCustomTable gives it
        // the real query.
        QueryAdd("comp_any", "", "internal");

        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    /**
     * Every print action is ignored here.
     */
    public void Command_Generic(pEnum.PrintAction action) {

    }

    @Override
    public void CreateFields() {

        // Field names match the TMP_LHISTORIAL columns and the keys FillCustomTable inserts.
        FieldAdd("comp_any", "Licencia", "DM_CODIGO_20", false, false);
        FieldAdd("comp_any", "Fecha", "DM_DATETIME", false, false);
        FieldAdd("comp_any", "VDESDE", "DM_DATETIME", false, false);
        FieldAdd("comp_any", "VHASTA", "DM_DATETIME", false, false);

        // Grid bound to comp_any; the four edits below are its columns, each bound to one field.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Historial", null, 10, 135, -1, -1, cCommon.getLanguageString("Activaciones"), GetDataSourceFindById("comp_any"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Licencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 70, 0, cCommon.getLanguageString("Licencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Licencia"), "DM_CODIGO_20", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha Activación"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Fecha"), "DM_DATETIME", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VDESDE", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Válida desde"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("VDESDE"), "DM_DATETIME", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_VHASTA", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Válida hasta"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("VHASTA"), "DM_DATETIME", true, 0);

        // =================================
        // Relleno de datos de la tabla interna
        // =================================
        CreateCustomTable();
        // Must follow CreateCustomTable, which creates the table and assigns TTable.
        FillCustomTable();

    }

    // =========================================
    // DataSyntax: Tabla fisica
    // =========================================
    protected void CreateCustomTable() {
        // =========================
        // Formar sentencia SQL
        // =========================
        String psql = "";

        // Any failure here shows an error message but does not stop CreateFields from calling
        // FillCustomTable.
        try {
            // =========================
            // Agregar la tabla temporal
            // =========================
            TTable = GetDataSourceFindById("comp_any");

            // ==============
            // Intentar borrar
            // ==============
            TTable.setQuery("DROP TABLE [TMP_LHISTORIAL]");

            // The drop runs silenced so a missing table, as on first use, raises no visible error.
            TTable.setSilenced(true);
            TTable.ExecuteSQL();
            TTable.setSilenced(false);

            // ===============
            // Fisicamente
            // ===============
            psql = "CREATE TABLE [TMP_LHISTORIAL] (\n  [Licencia] nvarchar(19)\n, [Fecha] nvarchar(14)\n, [VDESDE] nvarchar(14)\n, [VHASTA] nvarchar(14)\n" + ");";
            // Dates are kept as 14-character text columns, filled with pBasics.getFieldFromDate
            // output.
            TTable.setQuery(psql);
            TTable.ExecuteSQL();

            // The query is set here but the cursor is refreshed only after FillCustomTable.
            TTable.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");
        }
        catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    // =========================================
    // DataSyntax: Rellenado de datos de tablas
    // =========================================
    protected void FillCustomTable() {
        cJsonAction.ParseActivationKey activation;
        String HWKey;

        // Empties the table so a refill never duplicates rows.
        try {
            // ==============
            // Borrado de tabla
            // ==============
            TTable.ClearData("TMP_LHISTORIAL");

            // ===============
            // Query for ts_Licenses
            // ===============
            gsGenericDataSource tmpDS = new gsGenericDataSource(null);
            // A separate source on the licenses connection reads only Class MAIN rows, newest Date
            // first; the grid reorders by VHASTA.
            tmpDS.setConnectionId("licenses");
            tmpDS.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
            tmpDS.ActivateDataConnection(false);

            // ===============
            // Recorrer y añadir con Append
            // ===============
            tmpDS.GetCursor().moveToFirst();
            // On an empty result moveToFirst leaves the cursor after last, so the loop body never
            // runs.
            while (!tmpDS.GetCursor().getCursor().isAfterLast()) {
                Date C, C1, C2;
                String LicStr;
                // Any failure on one license, such as a bad key or date, is swallowed and the loop
                // moves to the next.
                try {

                    LicStr = tmpDS.GetCursor().getString("License");
                    HWKey = tmpDS.GetCursor().getString("HWKEY");
                    String backkey = tmpDS.GetCursor().getString("BACKKEY");
                    try {
                        cCrypt F = new cCrypt();
                        // BACKKEY is decrypted and parsed into an activation carrying the
                        // generated, since and until values.
                        activation = cJsonAction.getActivation(F.Decrypt(backkey));

                        ContentValues parameters = new ContentValues();

                        parameters.put("Licencia", LicStr);

                        // Each value is converted to a Date and then to the text form the table
                        // stores.
                        C = cLicenseManager.convertToDateTime(activation.generated);
                        C1 = cLicenseManager.convertToDateTime(activation.since);
                        C2 = cLicenseManager.convertToDateTime(activation.until);

                        parameters.put("Fecha", pBasics.getFieldFromDate(C));
                        parameters.put("VDESDE", pBasics.getFieldFromDate(C1));
                        parameters.put("VHASTA", pBasics.getFieldFromDate(C2));


                        // One row per license whose key decrypts and parses.
                        TTable.Insert("TMP_LHISTORIAL", parameters);
                    } catch (NoSuchAlgorithmException e) {
                    }
                }
                catch (Exception ex) {
                }

                // ===============
                // Siguiente licencia
                // ===============
                tmpDS.GetCursor().moveToNext();
            }

            // The temporary source is closed and destroyed once all rows are copied.
            tmpDS.CloseDataConnection();
            tmpDS.Destroy();

            TTable.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");
            // The grid now sees the filled table, latest VHASTA first.
            TTable.RefreshCursor();

        }
        catch (Exception ex)
        {
            // Errors outside the per-row catch, such as a failed clear or query, are shown to the
            // user.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * No filter bar, footer, toolbar or actions are built for this page.
     */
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
}
