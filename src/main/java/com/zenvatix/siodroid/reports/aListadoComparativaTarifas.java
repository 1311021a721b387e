/*
 * Builds a grid report that compares two price lists for every article. The user picks two tariff
 * codes in combo boxes and presses the filter button. The custom action handler reads both codes
 * and rebuilds the temporary table TMP_COMTAR: it reads the articles with their family, looks up
 * each article's amount in each tariff, and derives a difference and a margin. The grid is bound
 * to the "comp_any" data source, which CreateCustomTable points at that table and keeps in TTable,
 * so FillCustomTable needs CreateCustomTable to have run first. Command_Generic hands the same
 * grid to the print framework.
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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aListadoComparativaTarifas extends gsGenericData {
	
	/**
	 * Inflates the page into instantiator, which must be a LinearLayout or the cast throws, and
	 * marks it as a grid page. It also loads the help texts into the activity, forces a
	 * single-page layout, borrows the activity's menu and registers ODAEL_MODULE as the handler
	 * for data actions.
	 */
	public aListadoComparativaTarifas (Object instantiator, Context c, cSiodroidActivity THIS) {
		super(null);

        context = c;
		
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) instantiator,R.string.Comparativa_de_Tarifas);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        THIS.setHelpCaption(R.string.Ayuda___Comparativa_de_Tarifas);
        THIS.setHelpMessage(R.string.HELPCOMPARATIVATARIFAS);
        THIS.setSHelpCaption("Ayuda___Comparativa_de_Tarifas");
        THIS.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas));
		
		pEnum.pageLayout PL = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = THIS.ActivityMenu;
		ActivityForm = THIS;
        
        setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	/**
	 * Holds the "comp_any" data source. CreateCustomTable assigns it and FillCustomTable reuses it
	 * to clear, insert into and refresh the temporary table.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Handles only Custom actions, and among them only the filter button. It returns true whatever
	 * the action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                case Custom:

                    // Both combo values must be non-null and non-empty before the table is
                    // rebuilt. If either is missing, the user gets an alert and the grid keeps its
                    // current rows.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro"))
                    {
                        String t1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tarifa1").GetCurrentValue();
                        String t2 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tarifa2").GetCurrentValue();
                        if (pBasics.isNotNullAndEmpty(t1) && pBasics.isNotNullAndEmpty(t2))
                            FillCustomTable(t1,t2);
                        else
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Seleccione_correctamente_la_Tarifa1_y_la_Tarifa2),"");
                    }
                    break;

                default:
                    break;

            }

            return true;
        }
    };

	private LinearLayout TMP;
    public void InstantiatePage(LinearLayout Parent, int NCaption) {

		// Passing Parent as the root to inflate attaches the layout to Parent and returns Parent
		// itself, so TMP is the caller's container, not a new child.
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage,Parent);
		
		// Later editors are placed inside the page body, and the caption text is localized and
		// shown in bold.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(NCaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(NCaption));

	}

    @Override
    public void Close() {
    	// The null check makes a second Close do nothing, because TMP is cleared after its views
    	// are removed.
    	super.Close();
    	if (TMP!=null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP=null;
    	}
    }
	
	/**
	 * This report has no toolbar, footer bar or filter bar, so these three methods are left empty.
	 */
	public void CreateToolBar() {
		
	}
	
	public void CreateFooterBar() {

	}
	
	public void CreateFilterBar() {
		
	}

	public void CreateFields() {

		// V and forApp are both true and fill the fourth and fifth arguments of each field.
		// Familia and the four money fields pass false in the fourth argument instead.
		Boolean V = true;
        Boolean forApp = V;

		FieldAdd("comp_any", "Codigo", "DM_CODIGO_20", V, forApp);
		FieldAdd("comp_any", "Nombre", "DM_NOMBRE_60", V, forApp);
		FieldAdd("comp_any", "Familia", "DM_NOMBRE_40", false, forApp);
        FieldAdd("comp_any", "Tarifa1", "DM_MONEY", false, forApp);
        FieldAdd("comp_any", "Tarifa2", "DM_MONEY", false, forApp);
        FieldAdd("comp_any", "Diferencia", "DM_MONEY", false, forApp);
        FieldAdd("comp_any", "Margen", "DM_MONEY", false, forApp);

        // Both tariff selectors draw their choices from DM_TARIFAS. Their current values are the
        // codes read when the filter button is pressed.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa1", null, 20, 70, 180, 76, cCommon.getLanguageString("Tarifa 1"), null, "DM_TARIFAS", 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa2", null, 220, 70, 180, 76, cCommon.getLanguageString("Tarifa 2"), null, "DM_TARIFAS", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,  420, 70, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("comp_any"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Passing -1 for both sizes lets the grid take the rest of the page. The editors that
        // follow name this grid as their parent, so they become its columns, each bound to a
        // comp_any field.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", null, 10, 130,-1, -1, cCommon.getLanguageString("Lista de Art\u00edculos / Tarifas"), GetDataSourceFindById("comp_any"), V, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", V, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 225, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", V, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, 0, cCommon.getLanguageString("Familia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Familia"), "DM_NOMBRE_40", V, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tarifa1", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("Tarifa1"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tarifa1"), "DM_MONEY", false, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tarifa2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("Tarifa2"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Tarifa2"), "DM_MONEY", false, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", false, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, cCommon.getLanguageString("% Margen"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Margen"), "DM_PERCENT_2DEC", false, 0);

        // Links the button to the action with the same name, which CreateActions declares.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        // Creates the table and then fills it with null codes, which only clears it and refreshes,
        // so the grid opens empty.
        CreateCustomTable();
        FillCustomTable(null, null);
	}

	public void CreateActions() {
		// Declares the Custom action whose code ODAEL_MODULE checks before it refills the table.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "comp_any");
	}

	public void CreateDataConnection() {

		// Declares "comp_any" as an internal query with no SQL yet. CreateCustomTable gives it its
		// query later.
		QueryAdd("comp_any", "", "internal");
		GetDataSourceFindById("comp_any").ActivateDataConnection(false);
	}


    protected void CreateCustomTable() {
        try {
            TTable = GetDataSourceFindById("comp_any");
            // Dropping first removes the schema and rows left from an earlier run before the table
            // is created again.
            TTable.setQuery("DROP TABLE [TMP_COMTAR]");
            TTable.ExecuteSQL();

            String q = "CREATE TABLE [TMP_COMTAR] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(100)\n" +
                    ", [Familia] nvarchar(50)\n" +
                    ", [Tarifa1] numeric(18,2)\n" +
                    ", [Tarifa2] numeric(18,2)\n" +
                    ", [Diferencia] numeric(18,2)\n" +
                    ", [Margen] numeric(18,2)\n" +
                    ");";
            TTable.setQuery(q);
            TTable.ExecuteSQL();

            // Leaves the source pointing at the temporary table, so later RefreshCursor calls
            // reload the grid from it.
            TTable.setQuery("SELECT * FROM TMP_COMTAR");

        } catch (Exception ex) {
            // Errors are shown to the user instead of being thrown to the caller.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String sqlQuote(String value) {
        // For example, O'Neil becomes O''Neil. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rebuilds TMP_COMTAR with one row per article for tariff codes T1 and T2, then refreshes the
     * grid.
     */
    protected void FillCustomTable(String T1, String T2){
        gsGenericDataSource TTarticulos;
        gsGenericDataSource TTartifas;

        try {
            // Clearing first means both the early-return path and the full path show only the new
            // result.
            TTable.ClearData("TMP_COMTAR");

            if (!pBasics.isNotNullAndEmpty(T1) || !pBasics.isNotNullAndEmpty(T2)){
                TTable.setQuery("SELECT * FROM TMP_COMTAR");
                TTable.RefreshCursor();
                return;
            }

            // Articulos
            TTarticulos = new gsGenericDataSource(null);
            TTarticulos.setConnectionId("main");
            // The join keeps only articles whose family exists in tm_familias and skips any
            // article with a non-empty PerteneceA. Rows come out ordered by article code.
            TTarticulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA is null or A.PerteneceA = '') order by A.Codigo");
            TTarticulos.ActivateDataConnection(false);

            // Tarifas
            TTartifas = new gsGenericDataSource(null);
            TTartifas.setConnectionId("main");
            // This opening query is replaced on every loop pass by a lookup for one article and
            // one tariff.
            TTartifas.setQuery("select * from tm_TarifasArticulos");
            TTartifas.ActivateDataConnection(false);


            TTarticulos.GetCursor().moveToFirst();
            while (!TTarticulos.GetCursor().getCursor().isAfterLast()) {
                ContentValues cv = new ContentValues();
                cv.put("Codigo", TTarticulos.GetCursor().getString("ACodigo"));
                cv.put("Nombre", TTarticulos.GetCursor().getString("ANombre"));
                // Familia stores the family name, not its code.
                cv.put("Familia", TTarticulos.GetCursor().getString("FNombre"));

                // Tarifa 1
                TTartifas.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlQuote(T1) + "' and Codigo_Articulo = '" + sqlQuote(TTarticulos.GetCursor().getString("ACodigo")) + "'");
                TTartifas.RefreshCursor();
                if (TTartifas.GetCursor().getCount() > 0){
                    TTartifas.GetCursor().moveToFirst();
                    cv.put("Tarifa1", TTartifas.GetCursor().getFloat("Importe"));
                } else
                    cv.put("Tarifa1", 0f);

                // Tarifa 2
                TTartifas.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlQuote(T2) + "' and Codigo_Articulo = '" + sqlQuote(TTarticulos.GetCursor().getString("ACodigo")) + "'");
                TTartifas.RefreshCursor();
                if (TTartifas.GetCursor().getCount() > 0){
                    TTartifas.GetCursor().moveToFirst();
                    cv.put("Tarifa2", TTartifas.GetCursor().getFloat("Importe"));
                } else
                    cv.put("Tarifa2", 0f);

                // Cálculo diferencia y margen
                cv.put("Diferencia", cv.getAsFloat("Tarifa2") - cv.getAsFloat("Tarifa1"));
                // Margen is the difference as a percentage of Tarifa2, cut to two decimals. For
                // example, 2 / 10 * 100 = 20.0. With Tarifa1 12 and Tarifa2 10 it is -20.0. A zero
                // Tarifa2 would divide by zero, so it stores 1000 instead. Because the arguments
                // are floats, the float overload is the one called.
                cv.put("Margen", cv.getAsFloat("Tarifa2") == 0f ? 1000f : roundToDecimals((cv.getAsFloat("Diferencia") / cv.getAsFloat("Tarifa2")) * 100f, 2));

                TTable.Insert("TMP_COMTAR", cv);

                TTarticulos.GetCursor().moveToNext();
            }

            // Reloads the grid's cursor so the new rows appear.
            TTable.setQuery("SELECT * FROM TMP_COMTAR");
            TTable.RefreshCursor();


            TTartifas.CloseDataConnection();
            TTartifas.Destroy();
            TTarticulos.CloseDataConnection();
            TTarticulos.Destroy();

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }

    }

    /**
     * Truncates toward zero rather than rounding. With c = 2, 2.567 becomes 256.7, then 256, then
     * 2.56, and -2.567 becomes -2.56. If d times 10^c goes past the int range, the cast saturates
     * at Integer.MAX_VALUE or MIN_VALUE.
     */
    public static double roundToDecimals(double d, int c)
    {
        int temp=(int)((d*Math.pow(10,c)));
        return (((double)temp)/Math.pow(10,c));
    }

    /**
     * Does the same truncation for floats, with the arithmetic done in double and the result
     * narrowed back to float.
     */
    public static float roundToDecimals(float d, int c)
    {
        int temp=(int)((d*Math.pow(10,c)));
        return (float)(((double)temp)/Math.pow(10,c));
    }

    public void Command_Generic(pEnum.PrintAction PA) {
        // Gets the grid widget behind the "Gr_Tarifas" editor, so the print routine works on what
        // is on screen.
        gsAbstractEditGrid AEG =(gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
        gsEditGrid grid = ((gsEditGrid)AEG.getComponent());

        cSiodroidActivity THIS = (cSiodroidActivity)ActivityForm;

        // Hands printing or export to the shared framework, using the report's localized title as
        // the caption.
        aListadoFramework.doPrintCommand(PA, grid, THIS, cCommon.getLanguageString(R.string.Comparativa_de_Tarifas), "");
    }
	
}
