/*
 * Builds a grid page that lists stocked articles whose units on hand are at or below their
 * minimum. Field creation recreates the temporary table TMP_BAJOMINIMOS through the "main" data
 * source. It then walks the qualifying articles, looks up each one's stock row, prices it and
 * inserts the rows that are at or under the minimum. Grid columns are bound to that table's
 * fields, so the grid shows whatever the fill step left in it. The print command hands the
 * underlying grid component to the listing framework.
 */
package com.zenvatix.siodroid.documents;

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
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.reports.aListadoFramework;

public class aListadoMinimos extends gsGenericData {
	/**
	 * The "main" data source, set by CreateCustomTable and then reused by FillCustomTable to
	 * clear, insert into and requery the temporary table, so the fill must run after the create.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * Holds the container the page was inflated into, so Close can empty it.
	 */
	private LinearLayout TMP = null;
	
	public aListadoMinimos(Object container, Context context, cSiodroidActivity current)
	{
		super(null);
		this.context = context;

		// Codigo is the only key column registered for this page.
		Claves.add("Codigo");

        InstantiatePage((LinearLayout)container,R.string.Listado_Stock_Bajo_Minimos);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		current.setHelpCaption(R.string.Ayuda___Listado_Stock_Bajo_Minimos);
		current.setHelpMessage(R.string.HELPLISTADOSTOCKBAJOMINIMOS);
		
		current.setSHelpCaption("Ayuda___Listado_Stock_Bajo_Minimos");
        current.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos));

        pEnum.pageLayout current_PageLayout = PageLayout;
        // The page uses the single-actions layout; the previous value is copied just before it is
        // overwritten.
        PageLayout = pEnum.pageLayout.Single_Actions;

        ActivityMenu = current.ActivityMenu;
        ActivityForm = current;

        // Field initializers run before this constructor body, so ODAEL_MODULE is already assigned
        // when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);
	}

	public void InstantiatePage( LinearLayout container,int CaptionId ) {
	    // With a non-null root, LayoutInflater.inflate attaches the layout to the container and
	    // returns the container itself, so TMP is the passed container rather than the page's own
	    // root view.
	    TMP = (LinearLayout) ((LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	            R.layout.assistpage, container);

	    // The page body becomes viewRoot, and the caption text is shown in bold and also used as
	    // the card caption.
	    viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionId));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption( cCommon.getLanguageString(CaptionId) );
	}
	
	@Override
	public void Close()
	{
		// The base class closes first, and the container is emptied afterwards; nulling TMP makes
		// a second Close call skip the view removal.
		super.Close();
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateFields()
	{
		// The seven fields mirror the columns of TMP_BAJOMINIMOS by name, so the grid can read the
		// temporary table directly.
		FieldAdd("main","Codigo","DM_CODIGO_20",true,true);
		FieldAdd("main","Nombre","DM_NOMBRE_60",true,true);
		FieldAdd("main","Familia","DM_NOMBRE_40",false,true);
		FieldAdd("main","Unidades","DM_NUMERIC_3DEC",false,true);
		FieldAdd("main","Coste","DM_MONEY",false,true);
		FieldAdd("main","Total","DM_MONEY",false,true);
        FieldAdd("main","Minimo","DM_NUMERIC_3DEC",false,true);
		
		int right = 0;
		int left = 0;
		int width = 0;
		String caption = "";
		String datafieldname = "";
		String datatypename = "";

        // Only five of the seven fields get a column below; Coste and Total stay as fields without
        // an editor in this grid.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks", null, 10, 70, -1, -1, null, GetDataSourceFindById("main"),true,"",0);

		//Codigo
		left = 50;
		width = 170;
		caption = cCommon.getLanguageString("Código");
		datafieldname = "Codigo";
		datatypename = "DM_CODIGO_20";
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), left, width, 70, right, caption, GetDataSourceFindById("main").FieldCollectionFindByName(datafieldname), datatypename, true, 0);

		//Nombre
		left = 50;
		width = 210;
		caption = cCommon.getLanguageString("Nombre");
		datafieldname = "Nombre";
		datatypename = "DM_NOMBRE_60";
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), left, width, 225, right, caption, GetDataSourceFindById("main").FieldCollectionFindByName(datafieldname), datatypename, true, 0);

        //Familia
        left = 50;
        width = 210;
        caption = cCommon.getLanguageString("Familia");
        datafieldname = "Familia";
        datatypename = "DM_NOMBRE_40";
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), left, width, 100, right, caption, GetDataSourceFindById("main").FieldCollectionFindByName(datafieldname), datatypename, true, 0);

		//Minimo
		left = 50;
		width = 210;
		caption = cCommon.getLanguageString("Mínimo");
		datafieldname = "Minimo";
		datatypename = "DM_NUMERIC_3DEC";
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Minimo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), left, width, 90, right, caption, GetDataSourceFindById("main").FieldCollectionFindByName(datafieldname), datatypename, true, 0);

		//Unidades
		left = 50;
		width = 210;
		caption = cCommon.getLanguageString("Unidades");
		datafieldname = "Unidades";
		datatypename = "DM_NUMERIC_3DEC";
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), left, width, 90, right, caption, GetDataSourceFindById("main").FieldCollectionFindByName(datafieldname), datatypename, true, 0);

        // The table is built and filled only after the grid and its columns are bound, and
        // CreateCustomTable must come first because it assigns TTable.
        CreateCustomTable();
        FillCustomTable();
	}
	
	@Override
	public void CreateActions()
	{
	}
	
	@Override
	public void CreateToolBar()
	{
	}

	@Override
	public void CreateFilterBar()
	{
	}

	@Override
	public void CreateFooterBar()
	{
	}

	@Override
	public void CreateDataConnection()
	{
        // The "main" source starts with an empty query; CreateCustomTable later replaces its SQL
        // with the temporary table's select.
        QueryAdd("main", "", "internal");
        
		GetDataSourceFindById("main").ActivateDataConnection(false);
	}
	
	@Override
	public void ManuallyCreateComponents()
	{
	}
	
	@Override
	public void ManuallyDestroyComponents()
	{
	}

    protected void CreateCustomTable() {
        try
        {

            TTable = GetDataSourceFindById("main");
            // Dropping first lets the CREATE below run with this exact schema on every page open.
            TTable.setQuery("DROP TABLE [TMP_BAJOMINIMOS]");
            TTable.ExecuteSQL();

            String sql = "CREATE TABLE [TMP_BAJOMINIMOS] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(255)\n" +
                    ", [Familia] nvarchar(255)\n" +
                    ", [Unidades] numeric(18,2)\n" +
                    ", [Coste] numeric(18,2)\n" +
                    ", [Total] numeric(18,2)\n" +
                    ", [Minimo] numeric(18,2)\n" +
                    ");";

            TTable.setQuery(sql);
            TTable.ExecuteSQL();

            // Leaves TTable selecting the temporary table, which is the source the grid reads.
            TTable.setQuery("SELECT * FROM TMP_BAJOMINIMOS");
        } catch (Exception e) {
            // Failures are shown to the user as an error message and not rethrown, so page
            // construction continues.
            cCommon.ShowAbstractMessage(context,
                    pEnum.MensajeKind.Error,
                    e.getMessage(),
                    e.getStackTrace());
        }
    }

    protected void FillCustomTable() {
        gsGenericDataSource artic = null;
        gsGenericDataSource tmp = null;
        try
        {
            ContentValues record;

            // Rows from a previous fill are removed before new ones are inserted.
            TTable.ClearData("TMP_BAJOMINIMOS");

            artic = new gsGenericDataSource(null);
            artic.setConnectionId ("main");
            // The inner join with tm_familias drops articles whose family has no match. Only
            // stock-controlled articles of type 1 or 3 that belong to no other article are listed,
            // in name order.
            artic.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
            artic.ActivateDataConnection(false);

            tmp = new gsGenericDataSource(null);
			// Articles always come from "main", but stock figures come from the training
			// connection while the user is in training mode.
			if (!cCore._TrainingUsuario)
				tmp.setConnectionId("main");
			else
				tmp.setConnectionId("training");
            // The placeholder query is replaced for each article inside the loop below.
            tmp.setQuery("select * from td_Stocks");
            tmp.ActivateDataConnection(false);

            artic.GetCursor().moveToFirst();
            while (!artic.GetCursor().getCursor().isAfterLast()) {

                ContentValues newRecord = new ContentValues();

                newRecord.put("Codigo", artic.GetCursor().getString("A_Codigo"));
                newRecord.put("Nombre", artic.GetCursor().getString("A_Nombre"));
                newRecord.put("Familia", artic.GetCursor().getString("F_Nombre"));
                newRecord.put("Minimo", artic.GetCursor().getFloat("A_StMin"));

                // A null minimum counts as 0, so such an article is listed only when its units are
                // 0 or less.
                float Minimo = 0;
                if ( ! artic.GetCursor().isNull("A_StMin") )
                    Minimo = artic.GetCursor().getFloat("A_StMin");

                // Escape quotes so the article code stays a single SQL literal
                String articulo = artic.GetCursor().getString("A_Codigo");
                if (articulo != null)
                    articulo = articulo.replace("'", "''");
                tmp.setQuery("select * from td_Stocks where Articulo = \'" + articulo + "\'");
                // RefreshCursor re-runs the per-article query that was just set.
                tmp.RefreshCursor();

                tmp.GetCursor().moveToFirst();
                if (tmp.GetCursor().getCount() > 0) {

                    // Only the first stock row for the article is read, because the cursor was
                    // moved to the first row.
                    record = pBasics.getRecord(tmp.GetCursor().getCursor());

                    if (record != null) {

                        Float unidades = record.getAsFloat("Unidades");
                        // A missing Unidades value is stored as 0 so the product and comparison
                        // below have a number.
                        newRecord.put("Unidades", unidades != null ? unidades : (float) 0);

                    } else
                        newRecord.put("Unidades", (float) 0);

                    try {
                        // The cost comes from GetImporteArticulo with the "PP" argument, and any
                        // failure while fetching it stores 0 instead.
                        newRecord.put("Coste", cDocumento.GetImporteArticulo("", artic.GetCursor().getString("A_Codigo"), "PP"));
                    } catch (Exception e) {
                        newRecord.put("Coste", (float) 0);
                    }

                    try {
                        // Total is units times cost, for example 4 units at 2.5 gives 10. If Coste
                        // were stored as null, unboxing throws and the catch stores 0.
                        newRecord.put("Total", newRecord.getAsFloat("Unidades") * newRecord.getAsFloat("Coste"));
                    } catch (Exception e) {
                        newRecord.put("Total", (float) 0);
                    }

                    // Units equal to the minimum still qualify. With a minimum of 5, both 3 and 5
                    // units are inserted, and 6 is not.
                    if (newRecord.getAsFloat("Unidades") <= Minimo)
                        TTable.Insert("TMP_BAJOMINIMOS", newRecord);

                } else {

                    // An article with no stock row counts as 0 units, so it is listed whenever its
                    // minimum is 0 or more.
                    newRecord.put("Unidades", (float) 0);

                    try {
                        newRecord.put("Coste", cDocumento.GetImporteArticulo("", artic.GetCursor().getString("A_Codigo"), "PP"));
                    } catch (Exception e) {
                        newRecord.put("Coste", (float) 0);
                    }

                    try {
                        newRecord.put("Total", newRecord.getAsFloat("Unidades") * newRecord.getAsFloat("Coste"));
                    } catch (Exception e) {
                        newRecord.put("Total", (float) 0);
                    }

                    if (newRecord.getAsFloat("Unidades") <= Minimo)
                        TTable.Insert("TMP_BAJOMINIMOS", newRecord);

                }

                // Advancing to the next row is the loop's only exit path besides an exception.
                artic.GetCursor().moveToNext();
            }

            // Requerying makes the grid's source show the rows just inserted.
            TTable.setQuery("SELECT * FROM TMP_BAJOMINIMOS");
            TTable.RefreshCursor();
        }
        catch (Exception e) {
                cCommon.ShowAbstractMessage(context,
                        pEnum.MensajeKind.Error,
                        e.getMessage(),
                        e.getStackTrace());
        }
        finally {
            // The helper sources are closed whether or not the loop completes.
            if (tmp != null) {
                // The helper sources are created per fill, so they are closed and destroyed here
                // rather than kept.
                tmp.CloseDataConnection();
                tmp.Destroy();
            }

            if (artic != null) {
                artic.CloseDataConnection();
                artic.Destroy();
            }
        }
    }

    public void Command_Generic(pEnum.PrintAction action) {

        // The grid editor's component reference is unwrapped twice to reach the underlying
        // gsEditGrid that the print framework renders. The report gets the page caption and dates
        // parsed from two nulls.
        aListadoFramework.doPrintCommand(action,
                (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference()).getComponent(),
                (cSiodroidActivity) ActivityForm,
                cCommon.getLanguageString(R.string.Listado_Stock_Bajo_Minimos),
                aListadoFramework.getParsedDates(null, null));

    }

    /**
     * The module action listener has no cases, so every action falls to default.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Returning true for every action leaves all data actions to proceed unchanged.
            Boolean result = true;
            switch (action.getAction()) {
                default:
                    break;
            }
            return result;
        }
    };
}
