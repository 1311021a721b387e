/*
 * Builds a read-only current-stock listing page. CreateFields first drops and recreates the
 * scratch table TMP_STOCKS, then fills it with one row per stock-controlled article, and the
 * "main" data source is pointed at that table so the "Gr_Stocks" grid shows it. Each row holds the
 * article's family name, its stock units, a unit cost and Total = units × cost. The Total column
 * carries a sum footer. CreateCustomTable must run before FillCustomTable, because it sets the
 * shared TTable field that the fill writes through.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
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

public class aListadoStocks extends gsGenericData {

	/**
	 * Because InstantiatePage passes a root to inflate, Android attaches the layout to oParent and
	 * returns oParent itself. So this holds the parent layout, and Close empties it.
	 */
	private LinearLayout TMP;
	public aListadoStocks(Object oParent, Context c, cSiodroidActivity ActivityParam) {
		super(null);
		
		super.context=c;
		super.Claves.add("Codigo");
		
		// Esta página no utiliza Toolbar
		InstantiatePage((LinearLayout)oParent, R.string.Listado_Stock_Actual);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		ActivityParam.setHelpCaption(R.string.Ayuda___Listado_Stock_Actual);
		ActivityParam.setHelpMessage(R.string.HELPLISTADOSTOCKACTUAL);
		ActivityParam.setSHelpCaption("Ayuda___Listado_Stock_Actual");
		ActivityParam.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoInventario));
		
		this.PageLayout = pEnum.pageLayout.Single_Actions;
		this.ActivityMenu = ActivityParam.ActivityMenu;
		this.ActivityForm = ActivityParam;
		
		// The listener accepts every action and does nothing with it, since this page defines no
		// actions of its own.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	public void InstantiatePage(LinearLayout oParent, int idCaption){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,oParent);
		// The RelativeLayout inside the inflated page is the body that the framework renders the
		// editors into.
		viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);

		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idCaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(idCaption));
	}
	
	public void Close()
	{
		super.Close();
		// This null check lets Close be called more than once; after the first call TMP is null
		// and the view clearing is skipped.
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
	
	@Override
	public void CreateFields() {
		super.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, true);
		super.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, true);
		super.FieldAdd("main", "Familia", "DM_NOMBRE_40",false, true);
		super.FieldAdd("main", "Unidades", "DM_NUMERIC_3DEC",false, true);
		super.FieldAdd("main", "Coste", "DM_MONEY",false, true);
		super.FieldAdd("main", "Total", "DM_MONEY",false, true);

		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks", null, 10,70, -1, -1, null, GetDataSourceFindById("main"), true, "", 0);

		// Each column editor is parented to the grid looked up by name, so "Gr_Stocks" must be
		// added before any of these lines.
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 170, 70, 0, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20", true, 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 210, 225, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", true, 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 210, 100, 0, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("Familia"),"DM_NOMBRE_40", true, 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 210, 90, 0, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("Unidades"),"DM_NUMERIC_3DEC", true, 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 210, 90, 0, cCommon.getLanguageString("Coste Unit."), GetDataSourceFindById("main").FieldCollectionFindByName("Coste"),"DM_MONEY", true, 0);
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Total", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Total"),"DM_MONEY", true, 0);
		
		// Only the Total column gets a footer, which shows the sum of all rows behind the
		// localized "Total: " label.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));


		// Order matters: creating the table sets TTable and repoints the "main" query, and only
		// then can the fill insert rows and refresh.
		this.CreateCustomTable();
		this.FillCustomTable();
	}
	
	@Override
	public void CreateFilterBar(){
	}

	@Override
	public void CreateDataConnection() {
		// The empty query on the "internal" connection is a placeholder, because CreateCustomTable
		// later replaces it with DDL and then a SELECT on TMP_STOCKS.
		super.QueryAdd("main", "", "internal");
		this.GetDataSourceFindById("main").ActivateDataConnection(false);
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
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction gsAction) {
			switch(gsAction.getAction())
			{
			case Custom:
				break;
			default:
				break;
			}
			
			return true;
		}
	};
	
	@Override
	public void ManuallyDestroyComponents() {
	}

	@Override
	public void ManuallyCreateComponents() {
	}
	
	/**
	 * Shared by CreateCustomTable, which assigns it, and FillCustomTable, which inserts through
	 * it. It is null until the create step has run.
	 */
	gsGenericDataSource TTable;
	
	/**
	 * String.valueOf turns a null into the text "null" before escaping. sqlEscapeString wraps the
	 * value in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	protected void CreateCustomTable(){
		
		try{
			TTable =this.GetDataSourceFindById("main");
			
			String SQLSentence = "";
			// Dropping first discards the rows of any previous opening of the page, so every
			// opening rebuilds the listing from scratch.
			TTable.setQuery("DROP TABLE [TMP_STOCKS]");
			TTable.ExecuteSQL();
			SQLSentence = "";
			SQLSentence += "CREATE TABLE [TMP_STOCKS] (" + "\n";
			SQLSentence +=         "  [Codigo] nvarchar(50)" + "\n";
			SQLSentence +=         ", [Nombre] nvarchar(255)" + "\n";
			SQLSentence +=         ", [Familia] nvarchar(255)" + "\n";
			SQLSentence +=         ", [Unidades] numeric(18,2)" + "\n";
			SQLSentence +=         ", [Coste] numeric(18,2)" + "\n";
			SQLSentence +=         ", [Total] numeric(18,2)" + "\n";
			SQLSentence +=         ");";
			
			TTable.setQuery(SQLSentence);
			TTable.ExecuteSQL();
			
			// After the DDL the source reads from the scratch table, which is what the grid binds
			// to.
			TTable.setQuery("SELECT * FROM TMP_STOCKS");
		}
		catch (Exception ex){
			cCommon.ShowAbstractMessage(context,
					pEnum.MensajeKind.Error, ex.getMessage(),
					ex.getStackTrace());
		}		
	}

	
	protected void FillCustomTable(){
		gsGenericDataSource TTable2 = null;
		gsGenericDataSource TTable3 = null;
		try{
			// The table is emptied before refilling, so no duplicate rows pile up.
			TTable.ClearData("TMP_STOCKS");
			
			TTable2 = new gsGenericDataSource(null);
			TTable2.setConnectionId("main");
			// Only articles with ControlaStock 'S', Tipo '1' or '3' and an empty or null
			// PerteneceA are listed, joined to their family and ordered by name. The family name
			// comes from F_Nombre.
			TTable2.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
			TTable2.ActivateDataConnection(false);
			
			TTable3 = new gsGenericDataSource(null);
			// Stock rows come from the "training" connection in training mode, while the article
			// list always reads "main".
			if (cCore._TrainingUsuario==false)
			{
				TTable3.setConnectionId("main");
			}
			else{
				TTable3.setConnectionId("training");
			}

			TTable3.setQuery("select * from td_Stocks");
			TTable3.ActivateDataConnection(false);
			
			TTable2.GetCursor().moveToFirst();
			while(!TTable2.GetCursor().getCursor().isAfterLast()){
				ContentValues parameter = new ContentValues();
				parameter.put("Codigo", TTable2.GetCursor().getString("A_Codigo"));
				parameter.put("Nombre", TTable2.GetCursor().getString("A_Nombre"));
				parameter.put("Familia", TTable2.GetCursor().getString("F_Nombre"));
				
				// One stock query runs per article, keyed by the escaped article code.
				TTable3.setQuery("select * from td_Stocks where Articulo = " + sqlLiteral(TTable2.GetCursor().getString("A_Codigo")));
				TTable3.RefreshCursor();
				TTable3.GetCursor().moveToFirst();
				
				if (TTable3.GetCursor().getCount()>0){
					ContentValues rec = pBasics.getRecord(TTable3.GetCursor().getCursor());
					
					// When no record can be read, the row gets zero units. Otherwise the units
					// come from the first matching stock row only.
					if (rec==null){
						parameter.put("Unidades", 0f);
					}
					else{
						parameter.put("Unidades",rec.getAsFloat("Unidades"));	
					}
					
					// The unit cost comes from GetImporteArticulo with "PP". Any failure there
					// sets the cost to 0 and still inserts the row.
					try{
						parameter.put("Coste",cDocumento.GetImporteArticulo("",TTable2.GetCursor().getString("A_Codigo"),"PP"));	
					}
					catch(Exception ex){
						parameter.put("Coste", 0f);
					}
					
					try{
					// For example, 2.5 units at a cost of 4.0 give a Total of 10.0. If either
					// value is null, unboxing throws and the Total falls back to 0.
					parameter.put("Total",parameter.getAsFloat("Unidades")*parameter.getAsFloat("Coste"));
					}catch(Exception ex){
						parameter.put("Total",0f);
					}
					TTable.Insert("TMP_STOCKS", parameter);
				}
				else{
					// For an article with no stock row, units and Total are 0. The cost lookup has
					// no try of its own here, so a failure ends the whole loop in the outer catch.
					pBasics.getRecord(TTable3.GetCursor().getCursor());
					
					parameter.put("Unidades", 0f);
					
					parameter.put("Coste",cDocumento.GetImporteArticulo("",TTable2.GetCursor().getString("A_Codigo"),"PP"));
					parameter.put("Total",0f);
					
					TTable.Insert("TMP_STOCKS", parameter);
				}

				
				TTable2.GetCursor().moveToNext();
			}
			
			// Each source is released and nulled on the success path, so the finally block does
			// not close it a second time.
			TTable3.CloseDataConnection();
			TTable3.Destroy();
			TTable3 = null;
			
			TTable2.CloseDataConnection();
			TTable2.Destroy();
			TTable2 = null;
			
			// The refresh reloads the grid's cursor with the newly inserted rows.
			TTable.setQuery("SELECT * FROM TMP_STOCKS");
			TTable.RefreshCursor();
			
		}
		catch (Exception ex){
			cCommon.ShowAbstractMessage(context,
					pEnum.MensajeKind.Error, ex.getMessage(),
					ex.getStackTrace());
		}	
		finally{
			// The finally block only does work when an exception left one of the sources still
			// open.
			if (TTable3!=null){
				TTable3.CloseDataConnection();
				TTable3.Destroy();
			}
			if (TTable2!=null){
				TTable2.CloseDataConnection();
				TTable2.Destroy();
			}
		}
	}
	
	public void Command_Generic(pEnum.PrintAction action)
	{
		// Printing gets the live grid component, the activity, the localized title, and a date
		// range parsed from two nulls, since this listing has no period.
		aListadoFramework.doPrintCommand(action, (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference()).getComponent(), (cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Listado_Stock_Actual), aListadoFramework.getParsedDates(null, null));
	}
}
