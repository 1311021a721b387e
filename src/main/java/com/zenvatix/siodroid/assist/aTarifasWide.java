/*
 * Builds a grid page for editing every article's tariff prices and taxes at once, working on a
 * scratch table instead of the real price table. CreateFields reads the active tariffs and
 * recreates TMP_TARIFAS2 with four fixed columns plus one price/tax column pair per tariff. It
 * then fills one row per article from tm_Articulos and tm_TarifasArticulos, and the grid edits
 * that table directly with Codigo as key. On close, the user can choose to write changed or
 * missing pairs back to tm_TarifasArticulos in one transaction. A barcode that is typed or
 * received from the scanner runs a lookup that hands the matching article code to the grid.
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
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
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
import com.zenvatix.siodroid.commons.persistence.dDevices;

public class aTarifasWide extends gsGenericData {
	
	// the SCN device
	gsDeviceSCN DeviceSCN;

	/**
	 * Root of the inflated page, kept so Close can empty it and drop the reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * Main data source, pointed at TMP_TARIFAS2 by CreateCustomTable; its cursor's column layout
	 * (4 fixed columns, then TARxxx/IMPxxx pairs) is what TarifasToTable and TableToTarifas walk.
	 */
	gsGenericDataSource TTable;
	
	//Register the handler for serial reception
	gsBaseDevice.OnSerialReceiverListener OSR = new gsBaseDevice.OnSerialReceiverListener() {
		// Puts the scanned text into the filter editor and then runs the same action as the search
		// button, so a scan behaves exactly like typing a barcode and pressing Buscar.
		@Override
		public void onSerialReceived(String piData) {
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").SetCurrentValue(piData);
			ODAEL_MODULE.OnDataActionExecute(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));
		}
	};
	
	/**
	 * The container c is cast to LinearLayout and receives the inflated page; the activity
	 * supplies help texts, the menu and the form reference.
	 */
	public aTarifasWide(Object c, Context con, cSiodroidActivity activity)
	{
		super(null);
		context = con;

		// Codigo is the key of each grid row, matching the auto-edit key set in CreateFields.
		Claves.add("Codigo");
		
		//Create and setup the page
		InstantiatePage((LinearLayout) c, R.string.Edicion_Rapida_de_Tarifas);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		activity.setHelpCaption(R.string.Ayuda___Gestion_Rapida_de_Tarifas);
		activity.setHelpMessage(R.string.HELPTARIFASWIDE);
		activity.setSHelpCaption("Ayuda___Gestion_Rapida_de_Tarifas");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesAdv));
						
		pEnum.pageLayout pageLayout = PageLayout;
		// Forces a single-page layout for this page.
		PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu=activity.ActivityMenu;
		ActivityForm=activity;
		// Routes data actions to ODAEL_MODULE, which only handles the barcode search.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Order matters: the grid editor must exist before CreateCustomTable adds one column editor
	 * per tariff under it, and TTable must be set by CreateCustomTable before TarifasToTable reads
	 * its columns.
	 */
	@Override
	public void CreateFields() {

		//Indicate the fields we manage considering
		FieldAdd("main","Codigo","DM_CODIGO_20",true,true);
		FieldAdd("main","Nombre","DM_NOMBRE_60",true,true);
		FieldAdd("main","Familia","DM_NOMBRE_40",false,true);
		FieldAdd("main","CodBarras","DM_NOMBRE_50",false,true);
		
		//Create the buttons
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Filtro", null, 20, 70, 200, 65,cCommon.getLanguageString(R.string.Cod__Barras),null,"DM_NOMBRE_20",0);		
		// The search button is bound to the main data source; its click is wired below to the
		// action declared in CreateActions.
		EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonArticulosFiltro", null, 230, 70, 120, 65,cCommon.getLanguageString(R.string.Buscar),GetDataSourceFindById("main"),false,"",0);
		// The -1 width and height are passed for the grid instead of fixed sizes like the other
		// editors.
		EditorAdd("main", pEnum.EditorKindEnum.Grid,"Gr_Tarifas", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main"), false, "",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 170, 70, 0,cCommon.getLanguageString(R.string.Codigo),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",true,0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 225, 0,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",true,0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 100, 0,cCommon.getLanguageString(R.string.Familia),GetDataSourceFindById("main").FieldCollectionFindByName("Familia"),"DM_NOMBRE_40",true,0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_CodBarras",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 130, 0,cCommon.getLanguageString(R.string.Cod__Barras),GetDataSourceFindById("main").FieldCollectionFindByName("CodBarras"),"DM_NOMBRE_50",true,0);
		
		//Set the action to the button
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));
		// Grid edits are written straight into the scratch table, keyed by Codigo; nothing reaches
		// tm_TarifasArticulos until TableToTarifas runs.
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS2");
		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[] {"Codigo"});
		
		//Set generic fields for this table
		CreateCustomTable();
		
		//Fills the table
		TarifasToTable();
		
		//Set the scanner
		DeviceSCN = dDevices.LoadDeviceSCN();
		// With no scanner configured, barcodes can still be searched by typing them and pressing
		// the button.
		if (DeviceSCN!=null) {
			DeviceSCN.setOnSerialReceiverListener(OSR);
			DeviceSCN.InitAsync();
		}
	}

	/**
	 * The main source starts with an empty query on the internal connection; CreateCustomTable
	 * later gives it the scratch table's SELECT.
	 */
	@Override
	public void CreateDataConnection() {
		//Get the database connection
		QueryAdd("main","","internal");
	}

	/**
	 * The action code must equal the string ODAEL_MODULE compares against, or the button does
	 * nothing.
	 */
	@Override
	public void CreateActions() {
		//The actions we do
		ActionAdd("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom,"main");
	}

	/**
	 * Rebuilds the scratch table and its grid columns from the active tariffs. Errors are shown to
	 * the user rather than thrown, and the tariff reader is still closed when the inner block
	 * fails.
	 */
	protected void CreateCustomTable() {
		//For each tariff we create the neccesary fields to register it
		try
		{
			//We open a connection
			gsGenericDataSource TMPFET = new gsGenericDataSource(null);
			TMPFET.setConnectionId("main");
			// Only tariffs with Estado 'A' get columns; ordering by Tipo keeps the two passes
			// below stable.
			TMPFET.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
			TMPFET.ActivateDataConnection(false);
			try
			{
				TTable = this.GetDataSourceFindById("main");
				
				String sSql = "";				
		
				// Dropping first lets each opening reflect the current set of tariffs, since the
				// column list changes with them.
				TTable.setQuery("DROP TABLE IF EXISTS [TMP_TARIFAS2]");
				TTable.ExecuteSQL();
				
				//Building new dynamic table to work
				sSql = "CREATE TABLE [TMP_TARIFAS2] ("
					 + "\n  [Codigo] nvarchar(50)"
					 + "\n, [Nombre] nvarchar(80)"
					 + "\n, [Familia] nvarchar(50)"
					 + "\n, [CodBarras] nvarchar(50)";
				
				//Taking the opened tariffs				
				TMPFET.GetCursor().moveToFirst();
				//First the opened tariffs
				while (!TMPFET.GetCursor().getCursor().isAfterLast()) {
					
					// First pass, Tipo "1" only: a tariff with Codigo 05 adds columns TAR05 and
					// IMP05, a price editor named "05" and a tax combo named "IMP05", both green.
					// The tax is optional.
					if (pBasics.isEquals(TMPFET.GetCursor().getString("Tipo"),"1")) {
						sSql = sSql
								+ "\n, [TAR" +TMPFET.GetCursor().getString("Codigo") + "] numeric(18,2)";
						this.FieldAdd("main","TAR" + TMPFET.GetCursor().getString("Codigo"),"DM_MONEY",false,false);
						
						this.EditorAdd("main", pEnum.EditorKindEnum.Edit, TMPFET.GetCursor().getString("Codigo"),GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 90, 0,TMPFET.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + TMPFET.GetCursor().getString("Codigo")),"DM_MONEY",false,0);
						this.GetDataViewFindById("main").EditorCollectionFindByName(TMPFET.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
						
						sSql = sSql
							+ "\n, [IMP" +TMPFET.GetCursor().getString("Codigo") + "] numeric(18,2)";
						this.FieldAdd("main","IMP" + TMPFET.GetCursor().getString("Codigo"),"DM_IMPUESTOS",false,false);
						
						this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "IMP" +TMPFET.GetCursor().getString("Codigo"),GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 90, 0,TMPFET.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("IMP" + TMPFET.GetCursor().getString("Codigo")),"DM_IMPUESTOS",false,0);
						this.GetDataViewFindById("main").EditorCollectionFindByName("IMP" + TMPFET.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
						this.GetDataViewFindById("main").EditorCollectionFindByName("IMP" +TMPFET.GetCursor().getString("Codigo")).setValueMandatory(false);
						
					}
					TMPFET.GetCursor().moveToNext();

				}
				
				//...and secondly the closed tariffs
				TMPFET.GetCursor().moveToFirst();
				// Second pass over the same cursor, Tipo "2" only, styled red; tariffs of any
				// other Tipo get no columns.
				while (!TMPFET.GetCursor().getCursor().isAfterLast()) {
					
					if (pBasics.isEquals(TMPFET.GetCursor().getString("Tipo"),"2")) {
						sSql = sSql
								+ "\n, [TAR" +TMPFET.GetCursor().getString("Codigo") + "] numeric(18,2)";
						this.FieldAdd("main","TAR" + TMPFET.GetCursor().getString("Codigo"),"DM_MONEY",false,false);
						
						this.EditorAdd("main", pEnum.EditorKindEnum.Edit, TMPFET.GetCursor().getString("Codigo"),GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 90, 0,TMPFET.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + TMPFET.GetCursor().getString("Codigo")),"DM_MONEY",false,0);
						this.GetDataViewFindById("main").EditorCollectionFindByName(TMPFET.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");
						
						sSql = sSql
								+ "\n, [IMP" +TMPFET.GetCursor().getString("Codigo") + "] numeric(18,2)";
						this.FieldAdd("main","IMP" + TMPFET.GetCursor().getString("Codigo"),"DM_IMPUESTOS",false,false);
						
						this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "IMP" + TMPFET.GetCursor().getString("Codigo"),GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"),  50, 210, 90, 0,TMPFET.GetCursor().getString("Nombre"),GetDataSourceFindById("main").FieldCollectionFindByName("IMP" + TMPFET.GetCursor().getString("Codigo")),"DM_IMPUESTOS",false,0);
						this.GetDataViewFindById("main").EditorCollectionFindByName("IMP" + TMPFET.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");	
						this.GetDataViewFindById("main").EditorCollectionFindByName("IMP" + TMPFET.GetCursor().getString("Codigo")).setValueMandatory(false);
						
					}
					TMPFET.GetCursor().moveToNext();

				}
				
				
				// With two tariffs 01 and 02, the table ends with eight columns: Codigo, Nombre,
				// Familia, CodBarras, TAR01, IMP01, TAR02, IMP02. The loops further on step from
				// index 4 by two based on this layout.
				sSql = sSql + ");";
				TTable.setQuery(sSql);
				TTable.ExecuteSQL();
				
				TTable.setQuery("SELECT * FROM TMP_TARIFAS2");
			}
			catch (Exception e) {
				// Failure while building shows the error; execution continues to close the tariff
				// reader.
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
			}
			
			//We close the connection
			TMPFET.CloseDataConnection();
			TMPFET.Destroy();			
		}
		catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
		}
		
	}
	
	/**
	 * Inserts one scratch row per top-level article (PerteneceA null or empty), copying its price
	 * and tax for each tariff column pair.
	 */
	protected void TarifasToTable() {
		
		//We get all the cursor							
		try
		{
			
			gsGenericDataSource aDB = new gsGenericDataSource(null);
			gsGenericDataSource aDBTar = null;
			try {
			aDB.setConnectionId("main");
			// The inner join with tm_familias leaves out articles whose Familia has no matching
			// family row; the family name, not its code, goes into Familia.
			aDB.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", " +
					"F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");
			aDB.ActivateDataConnection(false);

			// Reused for a per-cell lookup below, so the number of queries is articles × tariffs.
			aDBTar = new gsGenericDataSource(null);
			aDBTar.setConnectionId("main");
			aDBTar.setQuery("select * from tm_TarifasArticulos");
			aDBTar.ActivateDataConnection(false);

			aDB.GetCursor().moveToFirst();
			while (!aDB.GetCursor().getCursor().isAfterLast()) {

				ContentValues CVValues = new ContentValues();

				CVValues.put("Codigo",aDB.GetCursor()	.getString("ACodigo"));					
				CVValues.put("Nombre",aDB.GetCursor().getString("ANombre"));
				CVValues.put("Familia",aDB.GetCursor().getString("FNombre"));
				CVValues.put("CodBarras",aDB.GetCursor().getString("ACodBarras"));

					//Tariff columns come in pairs (TARxxx, IMPxxx) after the four fixed columns
					for (int c = 4; c < TTable.GetCursor().getCursor().getColumnCount(); c+=2 ) {							
						// substring(3) strips the TAR prefix, e.g. column TAR05 gives tariff code
						// 05.
						aDBTar.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + escapeLiteral(TTable.GetCursor().getCursor().getColumnName(c).substring(3)) + "' and Codigo_Articulo='" + escapeLiteral(aDB.GetCursor().getString("ACodigo")) + "'");
						if (aDBTar.GetCursor().getCount()>0) {
							aDBTar.GetCursor().moveToFirst();
							CVValues.put(TTable.GetCursor().getCursor().getColumnName(c),aDBTar.GetCursor().getFloat("Importe"));
							CVValues.put(TTable.GetCursor().getCursor().getColumnName(c+1),aDBTar.GetCursor().getString("Impuesto"));
						}else {
							// With no stored price the cell gets 0 and the IMP column is left
							// unset.
							CVValues.put(TTable.GetCursor().getCursor().getColumnName(c),0.0f);
						}
					}

				TTable.Insert("TMP_TARIFAS2", CVValues);

				aDB.GetCursor().moveToNext();
			}
			
			// Refreshes the cursor so the grid sees the inserted rows.
			TTable.RefreshCursor();		
			
			} finally {
			// Runs whether or not the fill succeeded; aDBTar may still be null if the first query
			// failed.
			if (aDBTar!=null) {
				aDBTar.CloseDataConnection();
				aDBTar.Destroy();
			}
			
			aDB.CloseDataConnection();
			aDB.Destroy();
			}
		}catch(Exception e){
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
		}
	}	
	
	/**
	 * Doubles single quotes so the value fits inside a single-quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Declining the question closes without saving. Accepting allows the close only if the save
	 * succeeds, so a failed save keeps the page open with its edits.
	 */
	@Override
	public Boolean CanClose() {	
		Boolean mr=true;

		pQuestion mensaje = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_que_ha_realizado_en_las_tarifas_), context);
	  	if (mensaje.Run()) {
			if (TableToTarifas()==true) {
				mr=true;
			}else {
				mr=false;
			}
		}		

		return mr;			
	}
	
	/**
	 * Writes every scratch row back to tm_TarifasArticulos, updating changed pairs and inserting
	 * missing ones. It returns true on success and false after rolling back.
	 */
	protected boolean TableToTarifas() {
		
		//We get all the cursor	
		gsGenericDataSource aDBTar = new gsGenericDataSource(null);
		try
		{
			
			aDBTar.setConnectionId("main");
			aDBTar.setQuery("select * from tm_TarifasArticulos");
			aDBTar.ActivateDataConnection(false);

			// All inserts and updates share one transaction. Commit is reached only if every pair
			// succeeds. On an exception the transaction is rolled back and the method returns false.
			aDBTar.StartTransaction();
			// Refreshes so the cursor holds the values the grid wrote into TMP_TARIFAS2.
			TTable.RefreshCursor();
			TTable.GetCursor().moveToFirst();
			while (!TTable.GetCursor().getCursor().isAfterLast()) {
					ContentValues CVValues;
					//***Update or Insert PVP'S
					//Recorremos las tarifas para este articulo
					for (int c = 4; c < TTable.GetCursor().getCursor().getColumnCount(); c+=2) {
						
						aDBTar.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + escapeLiteral(TTable.GetCursor().getCursor().getColumnName(c).substring(3)) + "' and Codigo_Articulo = '" + escapeLiteral(TTable.GetCursor().getString("Codigo")) + "'");
						// For an existing row, the write happens only if the price or the tax
						// differs; e.g. stored 2.50/IVA21 against grid 2.50/IVA21 writes nothing,
						// while a change in either updates both.
						if (aDBTar.GetCursor().getCount()>0) {
							//Ya existe un PVP para este articulo y codigo usamos el modify a ellos mandamos
							aDBTar.GetCursor().moveToFirst();
							
							//Miramos si ha cambiado el valor del precio para poder lanzar un udpate
							if ((TTable.GetCursor().getFloat(c) != aDBTar.GetCursor().getFloat("Importe")) || (!pBasics.isEquals(TTable.GetCursor().getString(c+1), aDBTar.GetCursor().getString("Impuesto")))) {
								CVValues = new ContentValues();
								CVValues.put("Importe",TTable.GetCursor().getFloat(c));
								CVValues.put("Impuesto",TTable.GetCursor().getString(c+1));
								// Bound arguments are used here, so the codes need no escaping.
								aDBTar.Modify("tm_TarifasArticulos", CVValues, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[] { TTable.GetCursor().getCursor().getColumnName(c).substring(3), TTable.GetCursor().getString("Codigo") });
								pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + TTable.GetCursor().getString("Codigo") + " tariff " + TTable.GetCursor().getCursor().getColumnName(c).substring(3),pLogger.ConvertContentValues(CVValues));
							}
						} else {
							//No existe un PVP para ese articulo y tarifa hacemos el add
							//Ponemos el codigo
							CVValues = new ContentValues();
							// Every pair without a stored row is inserted, including cells still
							// at the 0 that TarifasToTable put there.
							CVValues.put("Codigo_Tarifa",TTable.GetCursor().getCursor().getColumnName(c).substring(3));
							
							CVValues.put("Codigo_Articulo", TTable.GetCursor().getString("Codigo"));
							
							//Ponemos el importe y el impuesto
							CVValues.put("Importe", TTable.GetCursor().getFloat(c));
							CVValues.put("Impuesto", TTable.GetCursor().getString(c+1));
							
							aDBTar.Insert("tm_TarifasArticulos", CVValues);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + TTable.GetCursor().getString("Codigo") + " tariff " + TTable.GetCursor().getCursor().getColumnName(c).substring(3),pLogger.ConvertContentValues(CVValues));
						}
					}
					///****UPDATE OR INSERT PVP'S					
				TTable.GetCursor().moveToNext();
			}		
			
			// Reached only when every pair was handled without an exception.
			aDBTar.CommitTransaction();
			
			//Cerramos la conexion
			aDBTar.CloseDataConnection();
			aDBTar.Destroy();
		}catch(Exception e){
			// Any failure undoes all writes of this save, closes the connection and reports the
			// error.
			aDBTar.RollbackTransaction();
			aDBTar.CloseDataConnection();
			aDBTar.Destroy();
			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,e.getMessage(),e.getStackTrace());
			return false;
		}

		return true;
	}

	/**
	 * Handles only the Custom action with code Bt_ButtonArticulosFiltro; it returns false in every
	 * case.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		
		@Override
		public Boolean OnDataActionExecute(gsAction piAction) {
				
			Boolean mr=false;
			
			//Depending on the action...
			switch (piAction.getAction()) {
			case Custom:
				//If we came from a button press
				if (pBasics.isEquals(piAction.getCodigo(), "Bt_ButtonArticulosFiltro")) {
					
					//We try to find a product
					String buffer = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
					
					//Check if we have a not null and not empty string
					if (pBasics.isNotNullAndEmpty(buffer)) {
						
						//We open a connection
						gsGenericDataSource TMPBCSE = new gsGenericDataSource(null);
						TMPBCSE.setConnectionId("main");
						// Exact match on barcode, with quotes doubled; an empty filter skips the
						// query entirely.
						TMPBCSE.setQuery("select Codigo, CodBarras from tm_Articulos where CodBarras = '"+buffer.replace("'", "''")+"'");
						TMPBCSE.ActivateDataConnection(false);
						
						// No match leaves the grid untouched.
						if (TMPBCSE.GetCursor().getCursor().getCount()>0) {					
							//Return to the first row						
							TMPBCSE.GetCursor().moveToFirst();
							// If several articles share the barcode, the first row returned is
							// used.
							String product = TMPBCSE.GetCursor().getString("Codigo");
									
							//Get the grid object
							gsEditGrid EGRID = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference()).getComponent();
							// Hands the found article code, with the key column name, to the grid
							// component.
							EGRID.SetValueNEW(product,"Codigo");
						}
						
						//We close the connection
						TMPBCSE.CloseDataConnection();
						TMPBCSE.Destroy();
					}							
				}
				break;
			}
			
			return mr;
		  }	
	};
	
	/**
	 * No footer, filter or toolbar bars are created for this page; these three overrides are
	 * intentionally empty.
	 */
	@Override
	public void CreateFooterBar() {
		
	}
	
	@Override
	public void CreateFilterBar() {
		
	}

	@Override
	public void CreateToolBar() {
		
	}
	
	/**
	 * Stops and releases the scanner; clearing the field makes a repeated call do nothing.
	 */
	@Override
	public void BeforeClose() {
		if (DeviceSCN!=null) {
			DeviceSCN.CloseAsync();
			DeviceSCN.ClosePort();
			DeviceSCN.DisposePort();
			DeviceSCN=null;
		}
		
	}
	
	/**
	 * Inflates the assist page into the container, uses its body as the root for editors, and sets
	 * the bold caption and card caption from the resource.
	 */
	public void InstantiatePage(LinearLayout c, int CaptionResource) {		

		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, c);
		
		this.viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionResource));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(CaptionResource));
	}	
	
	/**
	 * The parent closes first; the null check makes a second Close harmless after the views are
	 * cleared.
	 */
	@Override
	public void Close()
	{	 	
		super.Close();
		
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
}
