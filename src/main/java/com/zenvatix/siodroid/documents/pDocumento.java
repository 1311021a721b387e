/*
 * Lets the user build and edit a stock document of class PP, PC, AC, AV or IN, chosen by the
 * CLASE, CODIGO and AUTOCREATE intent extras. onCreate builds one of two layouts, each with a
 * product grid (CPRODUCTOS), a document view (CDOCUMENTO) and a keypad panel (cMV). It then
 * creates or loads the document asynchronously, and onDocumentoReaded stores it in DOCUMENTO and
 * sets LOADED. Product taps, keypad Enter, typed or serial scanner input and action-bar searches
 * all end in AddProductoGeneric, with units, price or percent parsed from the keypad text. LOADED
 * gates that input, and the shared busy overlay IOB is created and destroyed only under the
 * IOBOBJECT lock. Every exit path puts CLASE/CODIGO/LASTACTION extras into callingIntent, sets
 * result 1 and finishes.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.components.cAdSales;
import com.zenvatix.siodroid.components.cBotoneraDocumento;
import com.zenvatix.siodroid.components.cBotoneraDocumentoAC;
import com.zenvatix.siodroid.components.cBotoneraDocumentoIN;
import com.zenvatix.siodroid.components.cBotoneraDocumentoPC;
import com.zenvatix.siodroid.components.cBotoneraDocumentoPP;
import com.zenvatix.siodroid.components.cDocumentoProductos;
import com.zenvatix.siodroid.components.cDocumentoProductosAdapterItem;
import com.zenvatix.siodroid.components.cDocumentoVista;
import com.zenvatix.siodroid.components.dDocumentoProductoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDocumento;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistDocFamilias;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.pBackupRestore;
import com.zenvatix.siodroid.pMantenimientosLauncher;
import com.zenvatix.siodroid.pMantenimientosSelector;
import com.zenvatix.siodroid.reports.aListadoFramework;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * pDocumento is the Activity that shows and edits a Documento.
 */
public class pDocumento extends cSiodroidActivity {	
	
	/**
	 * Log tag for the lifecycle traces in this activity; the key handlers log under the literal
	 * "pDocumento" instead.
	 */
	public final static String TAG = "Documento"; 
	
	//Variables
	static Integer ACTIVITY_CREATE=0;
	
	//Activity Values
	private String CLASE;
	/**
	 * Document number read from the intent, 0 when the extra is missing; -1 means a new document,
	 * and DescartarDocumento also tests it to decide between closing and deleting.
	 */
	private Integer CODIGO;
	/**
	 * Only read when CODIGO is -1: true creates the document at once through CreateNewDocumento
	 * behind the busy overlay, false only pre-creates it and accepts input straight away.
	 */
	private Boolean AUTOCREATE = false;
	/**
	 * Keypad region saved by onPause and reused by the delayed keypad build in onResume; when
	 * empty, the keypad's default keyboard is used.
	 */
	private String LAST_KEYBOARD_STATE = "";
	/**
	 * Last family chosen in the product grid, written by both onFamiliaSelect listeners.
	 */
	private String FAMILIA="";
	/**
	 * Input gate: product taps, keypad Enter, Save/Descartar keys, serial readers and every
	 * DoAction branch do nothing while false; it becomes true when a document is read, or when a
	 * failed lookup or refused price restores input.
	 */
	private boolean LOADED=false;
	//ESTO ES PARA CUANDO ESTEMOS EN EL MENU QUE NO SE INVOQUE A CERRAR PANTALLA Y DE ERROR.
    protected boolean SAVED=false;
	
  	/**
  	 * The document being edited; null until onDocumentoReaded or CrearNuevoDocumento assigns it,
  	 * and set back to null on the close and delete paths.
  	 */
  	private sdDocumento DOCUMENTO;
  	protected String ANALITICA ="";
  	/**
  	 * Tariff code reported by onTarifaChanged; CrearNuevoDocumento copies it into new headers, and
  	 * DoPlantilla and DoGenerarDesdeUnidadesVendidas use it for price lookups.
  	 */
  	protected String TARIFA;
  	protected String TARIFA_NOMBRE;
  	protected boolean TODOS=false;
	/**
	 * Product line panel created only in the single-pager layout; it gets the document in
	 * onDocumentoReaded and is linked to CDOCUMENTO.PRODUCTOLINEA.
	 */
	private dDocumentoProductoLinea LPRODUCTO;
  	
	/**
	 * Document view component; it does the loading, saving and line edits, and reports back
	 * through the listeners set in SetScreenView.
	 */
	private cDocumentoVista CDOCUMENTO;
	/**
	 * Product grid component; product taps on it call AddProducto.
	 */
	private cDocumentoProductos CPRODUCTOS;
  	
	/**
	 * Used as the handler for post and postDelayed calls that move serial and barcode work onto
	 * the UI thread, and as the host of the OLCL layout listener.
	 */
	RelativeLayout MAINLAYOUT;
	
	/**
	 * Scanner device opened by OpenDevices on each resume and closed by CloseDevices on each
	 * pause.
	 */
	gsDeviceSCN DeviceSCN;
	
    // Listener called when a listing has finished.
    public interface OnFrameworkListener {
        /**
         * Reports whether a listing finished successfully.
         */
        public void ListadoFinished(boolean result);
    }    

	//Inout Busy
	inoutBusy IOB=null;
	/**
	 * Static lock around every read and write of IOB, so a second show is skipped while an overlay
	 * exists and destroy plus null happen together.
	 */
	private final static Object IOBOBJECT=new Object();

	/**
	 * Builds a hidden grid over a scratch table TMP_DOC filled from the current document's lines,
	 * and runs one print or export command once its view is ready.
	 */
	class cDocumentPrinting extends gsGenericData {
		
		/**
		 * Receives ListadoFinished when the listing ends; set through setOnFrameworkListener.
		 */
		public OnFrameworkListener onFrameworkListener;
		
		/**
		 * Data source "tmp", kept after CreateCustomTable so Comp_Any_ToTable can clear and insert
		 * into TMP_DOC.
		 */
		gsGenericDataSource TTable;
		
		/**
		 * Print action to run; DoPrintDocumentoOther sets it before CreateLayout.
		 */
		pEnum.PrintAction PRINTCOMMAND;
		
		@Override
		protected void ViewInitialized() {
	        // Deferring the command to view initialization means the grid component passed to
	        // doPrintCommand already exists.
	        Command_Generic(PRINTCOMMAND);
		}
		
		/**
		 * Mounts the card into layoutHolder, registers "Codigo" as key, selects a grid kind with a
		 * non-scrolling single layout, and borrows help texts and the menu from the hosting
		 * activity.
		 */
		public cDocumentPrinting( Object layoutHolder, Context context, cSiodroidActivity ActivityHolder) {
			super(null);
			
			//Page Initialization Stuff
			this.context = context;
			
	        //Keys
	        Claves.add("Codigo");
	        
			//Called Page
			InstantiatePage((LinearLayout) layoutHolder, R.string.Clasificaciones);

			//GenericDataKind
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			//Initialize Help
			ActivityHolder.setHelpCaption(R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo);
			ActivityHolder.setHelpMessage(R.string.HELPCLASIFICACIONES); 
			//Add Layers
			AddLayer(true, 250,false);
			AddLayer(true, -1,false);
			//Page Layout
			PageLayout = pEnum.pageLayout.Single_Not_Scroll;
			//Activity Menu
			ActivityMenu=ActivityHolder.ActivityMenu;
			// ActivityForm is the activity later cast to cSiodroidActivity in Command_Generic.
			ActivityForm=ActivityHolder;
			
		}
		
		/**
		 * The title argument is not used; the card's root becomes a new RelativeLayout appended to
		 * the given holder.
		 */
		public void InstantiatePage(LinearLayout layout, int title) {
			RelativeLayout rl = new RelativeLayout(context);
			layout.addView(rl);
			viewRoot=rl;
		}

		@Override
		public void CreateFields() {
			
			// Field names must match the TMP_DOC columns created in CreateCustomTable and the
			// ContentValues keys in Comp_Any_ToTable, or rows will not map onto columns.
			FieldAdd("tmp", "Articulo", "DM_CODIGO_50", false, false);
			FieldAdd("tmp", "Nombre", "DM_NOMBRE_60", false, false);
			FieldAdd("tmp", "Unidades", "DM_NUMERIC_3DEC", false, false);
			FieldAdd("tmp", "Precio_Unitario", "DM_MONEY", false, false);
			FieldAdd("tmp", "Total_Bruto", "DM_MONEY", false, false);
			FieldAdd("tmp", "Descuento", "DM_MONEY", false, false);
			FieldAdd("tmp", "Total", "DM_MONEY", false, false);

			// Parent grid "Gr_Main"; each edit editor below names it as parent and becomes one
			// column bound to the field with the same name.
			EditorAdd("tmp",
					pEnum.EditorKindEnum.Grid,
					"Gr_Main",
					null,
					50,
					170,
					-1,
					-1,
					cCommon.getLanguageString("Artículo"),
					GetDataSourceFindById("tmp"), true, "", 0);

			// Columns follow in this order: article, name, units, unit price, gross total,
			// discount, total.
			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Articulo",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					170,
					120,
					0,
					cCommon.getLanguageString("Artículo"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Articulo"), "DM_CODIGO_50", true, 0);

			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Nombre",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					200,
					0,
					cCommon.getLanguageString("Nombre"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);

			
			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Unidades",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					90,
					0,
					cCommon.getLanguageString("Unidades"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", true, 0);
			
			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Precio_Unitario",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					90,
					0,
					cCommon.getLanguageString("Precio Un."),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Precio_Unitario"), "DM_MONEY", true, 0);

			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Total_Bruto",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					90,
					0,
					cCommon.getLanguageString("Total Bruto"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Total_Bruto"), "DM_MONEY", true, 0);

			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Descuento",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					90,
					0,
					cCommon.getLanguageString("Descuento"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Descuento"), "DM_MONEY", true, 0);

			
			EditorAdd("tmp",
					pEnum.EditorKindEnum.Edit,
					"Ed_Total",
					GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"),
					50,
					210,
					90,
					0,
					cCommon.getLanguageString("Total"),
					GetDataSourceFindById("tmp").FieldCollectionFindByName("Total"), "DM_MONEY", true, 0);

			// Sum operations with empty literals give the gross total and total columns a summed
			// footer with no caption.
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationLiteral("");
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral("");
			
			// The table must be created before it is filled, and both run after the fields and
			// editors exist.
			CreateCustomTable();			
			Comp_Any_ToTable();
			
        }
		
	    ////////////////////////////////////////////////////////////////////////////////
        //
        // listado de formulario
        //
        ////////////////////////////////////////////////////////////////////////////////
        
        public void Command_Generic(pEnum.PrintAction PAI){
	                        	
        	// Passes the internal grid component of Gr_Main with a localized title; completion
        	// goes to PrintFinishedEvent, which forwards to onFrameworkListener.
        	com.zenvatix.siodroid.reports.aListadoFramework.doPrintCommand(
        			PAI, 
        			(gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main").getComponentReference()).getComponent(), 
        			(cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Articulos), "", null, 
        			new aListadoFramework.OnFrameworkListener() {
			            @Override
			            public void ListadoFinished(boolean result) {
			                PrintFinishedEvent(result);
			            }                                                
			        });
        	
        }
        
		@Override
		public void CreateDataConnection() {
			
			// Registers data source "tmp" on the internal connection; CreateCustomTable sets its
			// query later.
			QueryAdd("tmp",  "", "internal");
			GetDataSourceFindById("tmp").ActivateDataConnection(false);

		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateFilterBar() {
		}
		
	    public void setOnFrameworkListener(OnFrameworkListener onFrameworkListener) {
	        this.onFrameworkListener = onFrameworkListener;
	    }

	    /**
	     * Forwards the listing result only when a listener was set.
	     */
	    protected void PrintFinishedEvent(boolean result) {		
	    	if (onFrameworkListener != null) {
	    		onFrameworkListener.ListadoFinished(result);
	        }		
	    }

		@Override
		public void CreateFooterBar() {
		}
		
		  /**
		   * Drops and recreates TMP_DOC on every print, so rows from an earlier print are gone;
		   * any exception ends the method at that statement and is shown as an error message.
		   */
		  protected void CreateCustomTable() {
		        
		        try {

		            TTable = GetDataSourceFindById("tmp");
		            
		            String query = "DROP TABLE [TMP_DOC]";
		            TTable.setQuery(query);
		            
		            TTable.ExecuteSQL();

		            // Column names here are the same ones used by CreateFields and
		            // Comp_Any_ToTable.
		            query = "CREATE TABLE [TMP_DOC] (\n";
		            query += "  [Articulo] nvarchar(50)\n";
		            query += ", [Nombre] nvarchar(80)\n";
		            query += ", [Unidades] numeric (18,2)\n";
		            query += ", [Precio_Unitario] numeric (18,2)\n";
		            query += ", [Total_Bruto] numeric (18,2)\n";
		            query += ", [Descuento] numeric (18,2)\n";
		            query += ", [Total] numeric (18,2)\n";
		            query += ");";
		            TTable.setQuery(query);
		            TTable.ExecuteSQL();

					// Leaves the source pointing at the scratch table so RefreshCursor shows its
					// rows.
					TTable.setQuery("SELECT * FROM TMP_DOC");
			
		        } catch (Exception e) {	
		        	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		        }
		    }		
		  
		    /**
		     * Copies each line with non-zero units and a state other than "D" into TMP_DOC; e.g.
		     * units 3, price 2.50, total 6.75 gives Total_Bruto 7.50 and Descuento 6.75 - 7.50 =
		     * -0.75.
		     */
		    protected void Comp_Any_ToTable() {
		    	
		        try {
		        	
					// Clears leftovers before inserting; the table was recreated just before, but
					// this keeps the method correct if called alone.
					TTable.ClearData("TMP_DOC");

					for (sdDocumentoLinea TL : DOCUMENTO.GetLineasDocumento()) {
						
						if (TL.getUnidades() != 0 &&
								!pBasics.isEquals("D", TL.getEstado()) ){

							ContentValues Values = new ContentValues();
							Values.put("Articulo", TL.getCodigoArticulo());
							Values.put("Nombre", TL.getNombreArticulo());
							Values.put("Unidades", TL.getUnidades());
							Values.put("Precio_Unitario", TL.getImporteArticulo());
							Values.put("Total_Bruto", TL.getUnidades() * TL.getImporteArticulo());
							// Descuento is derived as the stored line total minus the gross
							// amount, so a discounted line gives a negative value.
							Values.put("Descuento", TL.getImporteTotal() - TL.getUnidades() * TL.getImporteArticulo());
							Values.put("Total", TL.getImporteTotal());
							TTable.Insert("TMP_DOC", Values);
							
						}						
					}		            	
		        	
		            // Re-reads the cursor so the grid shows the inserted rows.
		            GetDataSourceFindById("tmp").RefreshCursor();
			
		        } catch (Exception e) {
		        	// Errors here go through a gsAbstractMessage with the stack trace attached.
		        	gsAbstractMessage m = new gsAbstractMessage(context);
		        	m.setKind(pEnum.MensajeKind.Error);
		        	m.setMessage(e.getMessage());
		        	m.setStackTrace(e.getStackTrace());
		        	m.Run();
		        }
		    }
			
	}
	
	/**
	 * Reads the intent, sets help and title per class, builds the layout and starts creating or
	 * loading the document; when SetScreenView fails, the screen is force-closed instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "pDocumento: onCreate()");

		super.onCreate(savedInstanceState);
		
		// Listeners and dialogs created below use this field as their context.
		context = this;
		
        //Extract Basic Information
        CLASE=getIntent().getStringExtra("CLASE");
        // CODIGO -1 asks for a new document; any other value is a number to load.
        CODIGO=getIntent().getIntExtra("CODIGO", 0);
        AUTOCREATE=getIntent().getBooleanExtra("AUTOCREATE", false);
        LAST_KEYBOARD_STATE="";

	    //Set Help and Title
        if (pBasics.isEquals("PP", CLASE)){
        	// Each class picks a help section and title; AV sets only the title.
        	sHelpCaption ="AYUDA_DOCUMENTOS";
        	sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido);
        	//Set Activity Title
        	SetTitle(R.string.PROPUESTA_DE_PEDIDO);
		}
        
        if (pBasics.isEquals("PC", CLASE)){
        	sHelpCaption ="AYUDA_DOCUMENTOS";
        	sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra);
        	//Set Activity Title
        	SetTitle(R.string.PEDIDO_DE_COMPRA);
        } 
        
        if (pBasics.isEquals("AC", CLASE)){
        	sHelpCaption ="AYUDA_DOCUMENTOS";
        	sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra);
        	//Set Activity Title
        	SetTitle(R.string.ALBARAN_DE_COMPRA);
        }
        
        if (pBasics.isEquals("AV", CLASE)){
        	//Set Activity Title
        	SetTitle(R.string.ALBARAN_DE_VENTA);
        }
        
        if (pBasics.isEquals("IN", CLASE)){
        	sHelpCaption ="AYUDA_DOCUMENTOS";
        	sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario);
        	//Set Activity Title
        	SetTitle(R.string.INVENTARIO);
        }
        
		//Initialize Libreria		
		cPersistDocFamilias.Initialize(CLASE,null,false);
		
		//Set Screen View
		if (SetScreenView())
		{
			// Input stays blocked until a document is read, except in the pre-create branch below.
			LOADED = false;
			
			// New document: AUTOCREATE creates it behind the overlay; otherwise it is only
			// pre-created and input is allowed immediately.
			if (CODIGO==-1) {
				
				if (AUTOCREATE){

					//Poner inoutBusy a true
					synchronized (pDocumento.IOBOBJECT)
					{
						// The lock and null check keep a second overlay from being shown;
						// onDocumentoReaded or a close path destroys it.
						if (IOB==null)
							IOB = inoutBusy.show(this, true);
					}

					CDOCUMENTO.CreateNewDocumento(CLASE);
				}
				else{
					
					CDOCUMENTO.PreCreateNewDocumento(CLASE);

					LOADED=true;
				}

				// In the pager layout, page 1 is the product page (LL[1]), so new documents open
				// on the product grid.
				if (!pBasics.isPlus8Inch())
				{
					if (vPager!=null)
						vPager.setCurrentItem(1);
				}
				
				
			}
			else {
				
				// Existing document: loaded by class and number when none is held, or the held
				// instance is shown again.
				if (DOCUMENTO==null) {
					
					Log.d(TAG, "Documento = null");

					//Poner inoutBusy a true
					synchronized (pDocumento.IOBOBJECT)
					{
						if (IOB==null)
							IOB = inoutBusy.show(this, true);
					}

					CDOCUMENTO.ShowDocumento(CLASE, CODIGO);
				}
				else {
					
					Log.d(TAG, "Documento != null");
					
					//Poner inoutBusy a true
					synchronized (pDocumento.IOBOBJECT)
					{
						if (IOB==null)
							IOB = inoutBusy.show(this, true);
					}

					CDOCUMENTO.ShowDocumento(DOCUMENTO);
				}
			}
            //SetActionBar
            SetActionBar();
            
        	//Comprobamos la licencia
        	cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
				
				// The callback removes itself first, so it runs once per CheckExpireDemo call.
				@Override
				public void ExpiredDemoChecked( boolean expired) {
					
					cCommon.removeOnCheckExpiredDemoCallback();
					
					// Dialogs appear only when the check reports not expired; ONLYDEMO builds get
					// the buy/exit/backup dialog, others the licence-code prompt.
					if (!expired){
						
			        	if (cMain.currentPragma.ONLYDEMO) {
			        		
			        		// Buttons map to results: NEUTRAL starts a backup-only restore screen,
			        		// OK ends the process, CANCEL opens the sales web page and then ends
			        		// the process.
			        		pQuestion.RunNoModal(
			        				cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			        				cCommon.getLanguageString(R.string.BUY_APP_QUESTION),  context, 
			        				cCommon.getLanguageString("Boton_Salir"), 
			        				cCommon.getLanguageString("Boton_Comprar"), 
			        				cCommon.getLanguageString("Boton_Copias"), 
			        				new pQuestion.OnDialogResult() {
										
										@Override
										public void onResult(Object obj, pQuestion.DialogResult result) {
											switch (result) {
											case NEUTRAL: {
												
												// Request code 33333 is handled in onActivityResult
												// by ending the process once the backup screen
												// returns.
												Intent bbrintent = new Intent(pDocumento.this, pBackupRestore.class);
												bbrintent.putExtra("BACKUP_ONLY", true);
												pDocumento.this.startActivityForResult(bbrintent, 33333);
												break;
											}
			        					
											case OK: {

												android.os.Process.killProcess(android.os.Process.myPid());
												
												break;
											}
											case CANCEL:{

												cAdSales.GotoWebpage(context, cCommon.GetSalesWebsite());
												android.os.Process.killProcess(android.os.Process.myPid());
												
												break;
											}
											default:
												break;
											}											
										}
									});

			        	}
			        	else {

				        	// Accepting opens the licence page in pMantenimientosLauncher under
				        	// request code 32; declining ends the process.
				        	pQuestion.RunNoModal(
				        			cCommon.getLanguageString(R.string.Informacion_al_usuario), 
				        			cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__
				        					),  context, 
				        					new pQuestion.OnDialogResult() {
												
												@Override
												public void onResult(Object obj, pQuestion.DialogResult result) {
													
													if (result==pQuestion.DialogResult.OK){
									                    Intent WAIntent;
									                    Bundle bundle;
								
									                    WAIntent = new Intent(context, pMantenimientosLauncher.class);
								
									                    bundle = new Bundle();
									                    WAIntent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
									                    pDocumento.this.startActivityForResult(WAIntent, 32);
													}
													else {
														
														android.os.Process.killProcess(android.os.Process.myPid());
														
													}
												}
											});
			        	}
			        	
					}
										
				}
			});
			// Registered before this call so the callback above sees its result.
			cCommon.CheckExpireDemo(this,false);
		}
		else
		{
			//Cerrar Pantalla
			ForceCerrarPantalla();
		}
	}

	////////////////////////////////////////////////////////////
	// Llamado al ejecutarse como activity pOnResume
	////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		// Opens devices on every resume; the keypad is built only once per instance, because
		// ISKEYBOARDVISIBLE stays true until onDestroy.
		super.onResume();
		
		OpenDevices();

		if (!ISKEYBOARDVISIBLE)
		{
			// The 500 ms delay lets the layout finish before the keypad is created inside it.
			MAINLAYOUT.postDelayed(new Runnable() {
				
				@Override
				public void run() {
			        try{

				        	if (pBasics.isPlus8Inch())
				        	{	
								String KBP;
					        	
					        	// Restores the region saved in onPause, or falls back to the
					        	// keypad's default keyboard.
					        	if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
					        		KBP=LAST_KEYBOARD_STATE;
					        	else
					        		KBP = cMV.getDefaultKeyboard();
					        	
								// Large-screen layout: keypad into the actions pane, with the
								// ticket pane passed as the second container.
								cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pDocumento.this, KBP,
										(LinearLayout) findViewById(R.id.venta_lyticket));    		

								LAST_KEYBOARD_STATE=KBP;
					        	
					        	// Hands the keypad to the document view once it exists.
					        	if (CDOCUMENTO!=null)
									CDOCUMENTO.setBotonera(cMV);
				        	}
				        	else
				        	{	

								String KBP;
					        	
					        	if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
					        		KBP=LAST_KEYBOARD_STATE;
					        	else
					        		KBP = cMV.getDefaultKeyboard();
					        	
								// Pager layout: keypad goes into keyboardView under the pager,
								// with the pager passed as the second container.
								cMV.CreateVisualComponent(keyboardView, pDocumento.this, KBP, 
										vPager);    		
								
								LAST_KEYBOARD_STATE=KBP;
								
					        	if (CDOCUMENTO!=null)
									CDOCUMENTO.setBotonera(cMV);

				        	}
							
				        } 
				        catch(Exception e) 
				        { 
				            // Failures are only printed; ISKEYBOARDVISIBLE is still set, so the
				            // build is not retried on later resumes.
				            e.printStackTrace(); 
				        }

				        ISKEYBOARDVISIBLE = true ;

				}
			}, 500); 
			
			// Removing first keeps OLCL from being registered twice on the layout.
			MAINLAYOUT.removeOnLayoutChangeListener(OLCL);
			MAINLAYOUT.addOnLayoutChangeListener(OLCL);
		}
	}

	////////////////////////////////////////////////////////////
	// Llamado al cambiar a otro activty o al cerrar el app pOnPause
	////////////////////////////////////////////////////////////
	@Override
	public void onPause() {
	    
		// Saves the keypad region so onResume can restore the same page.
		if (cMV!=null)
			LAST_KEYBOARD_STATE = cMV.getRegionActual();
		
		CloseDevices();
		
		Log.d(TAG, "pDocumento: onPause() isFinishing is " + isFinishing());
							
		// Every pause clears the saved flag set by CerrarPantalla_Internal.
		SAVED=false;
		
        super.onPause();
    }
	
	////////////////////////////////////////////////////////////
	// pOnStop
	////////////////////////////////////////////////////////////
	@Override
	public void onStop() {
		
		Log.d(TAG, "pDocumento: onStop() isFinishing is " + isFinishing());

		super.onStop();
	}

	////////////////////////////////////////////////////////////
	// pOnReStart
	////////////////////////////////////////////////////////////
	@Override
	public void onRestart() {
		
		Log.d(TAG, "pDocumento: onRestart() isFinishing is " + isFinishing());
		
		super.onRestart();
	}
	
	////////////////////////////////////////////////////////////
	// pOnDestroy
	////////////////////////////////////////////////////////////
	@Override
	public void onDestroy() {
		
		Log.d(TAG, "pDocumento: onDestroy() isFinishing is " + isFinishing());

		// Resetting the flag makes a new instance build its keypad again.
		ISKEYBOARDVISIBLE=false;
		
		super.onDestroy();
	}

	
	////////////////////////////////////////////////////////////
	// pOnKeyDown
	////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		
		// Clears any pending toast before handling the key.
		cCommon.ClearSIOTOAST();
		
		int pressedKey = (char) event.getUnicodeChar(); 
		Log.d("pDocumento", "Carácter SCANNER leido: " + pressedKey);

		// Back is consumed and routed to the discard flow, which asks before dropping changes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			DescartarDocumento();
			
			return true;
		}
				 
		return super.onKeyDown(keyCode, event);
	}

	
	////////////////////////////////////////////////////////////
	// dispatchKeyEvent
	////////////////////////////////////////////////////////////
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
		
  		// Only MENU reaches super; every other key is consumed here and does not reach views or
  		// onKeyDown through the default dispatch.
  		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) 
  		{
  			return super.dispatchKeyEvent(event);
  		}
  		else {

  			// Only key-up events act; key-down events fall through to the final return true and
  			// are swallowed.
  			if (event.getAction()==KeyEvent.ACTION_UP){
  			
	  			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
  				{
  					DescartarDocumento();
  					return true;
  				}

	  			// Enter is passed to the keypad as a simulated "Enter" key press.
	  			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
	  				
	 				Log.d("pDocumento", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
	  				
	  				cMV.SimulateKeyPress("Enter");
	  				return true;
	  			}

	        	
	        	char aChar = (char)event.getUnicodeChar();
	        	
	        	//Control characters are ignored
	        	if (aChar <= (char)(13)) 
	        	{
	        		return true;
	        	}
	        	if (aChar== (char)(10)) 
	        	{
	        		return true;
	        	}
	        	if (aChar== (char)(13)) 
	        	{
	        		return true;
	        	}
	 			// Shift and Ctrl keys and Ctrl chords are skipped; aChar is also compared with
	 			// KEYCODE_UNKNOWN, whose value is 0.
	 			if ((event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT 
	 				&& event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT
	 				&& event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT
	 				&& event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT)
	 			&& event.getAction()==KeyEvent.ACTION_UP
	 			&& !event.isCtrlPressed() 
	 			&& aChar != KeyEvent.KEYCODE_UNKNOWN) {
	 				
	  				// Typed characters are appended to the keypad text, so a keyboard-style
	  				// scanner sending "8","4","1" builds "841" and its Enter then submits it.
	  				cMV.setValue(cMV.getValueAsString()+aChar);
	 			}
	  		}
  		}
  		return true;
    }	
	
  	/**
  	 * Serial and camera barcodes arrive here; input is ignored while LOADED is false, and the work
  	 * is posted to MAINLAYOUT so it runs on the UI thread.
  	 */
  	public void ExternalBarcodeReaded(final String barcode){

		if (LOADED){
			MAINLAYOUT.post(new Runnable() {
	
				@Override
				public void run() {
					
					//Decompose the barcode 
					cTicket.CBARPORPESOINFO BARPORPESOINFO = cTicket.descomponeCodigoBarras(barcode);
					
					// A decomposed barcode carries an article code plus optional units and price;
					// when it is not valid, the whole string is looked up as an article barcode
					// instead.
					if (BARPORPESOINFO.isValid){
						
						Float Unidades;
						
					    // Units default to 1 when the barcode carries none.
					    if (BARPORPESOINFO.unidades != null)
					    	Unidades = BARPORPESOINFO.unidades; else Unidades = (float) 1;
						
						try{
					        ContentValues Articulo = cTicket.GetArticuloByCodigo(BARPORPESOINFO.codigo);
						    // A missing article throws into the catch below, which shows the
						    // not-found message.
						    if (Articulo == null)
							    throw (new Exception("Error"));
					        KB_Clear();
							
							//Poner inoutBusy a true
							if (DOCUMENTO==null){
															
								// With no document yet, input is blocked and the overlay shown
								// while the add runs; onDocumentoReaded is where LOADED is set
								// back to true.
								LOADED = false;
								
								synchronized (IOBOBJECT){
									if (IOB==null)
										IOB = inoutBusy.show(pDocumento.this, true);
								}

							}									
							
							// A price embedded in the barcode is passed on; otherwise null is
							// passed as the price.
							if (BARPORPESOINFO.precio==null)
								CDOCUMENTO.AddProductoGeneric(BARPORPESOINFO.codigo, Unidades, null, null, null, cPersistDocArticulos.generateArticulo(BARPORPESOINFO.codigo, CLASE));
							else
								CDOCUMENTO.AddProductoGeneric(BARPORPESOINFO.codigo, Unidades, null, null, BARPORPESOINFO.precio, cPersistDocArticulos.generateArticulo(BARPORPESOINFO.codigo, CLASE));
								
						}
						catch (Exception e){
							// Failure path: shows the not-found question, re-enables input (LOADED
							// may have been set false above) and clears the keypad.
							pQuestion Q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pDocumento.this.context);
							Q.Run();
							LOADED = true;
							KB_Clear();
						}
					}
					else{
						
						ContentValues Articulo = cTicket.GetArticuloByCodigoBarras(barcode);
						
				        // Barcode lookups that find an article add one unit through AddProducto,
				        // which also reads any units or price typed on the keypad.
				        if (Articulo!=null)
				    		AddProducto(Articulo.getAsString("Codigo"), cPersistDocArticulos.generateArticulo(Articulo.getAsString("Codigo"), CLASE));
				        else
				        	pMessage.ShowMessage(pDocumento.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
					}					        		        
				}
			});
		}
	}

	/**
	 * The loaded scanner forwards each received string to ExternalBarcodeReaded; InitAsync opens
	 * it asynchronously.
	 */
	public void OpenDevices(){
		
		DeviceSCN = dDevices.LoadDeviceSCN();
		if (DeviceSCN != null)
		{
 		 	DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {

				@Override
				public void onSerialReceived(String result) {
					
					ExternalBarcodeReaded(result);
				}
			}); 
			DeviceSCN.InitAsync();
		}

	}
	
	public void CloseDevices(){
		
		// Paired with OpenDevices in onResume and onPause.
		if (DeviceSCN != null)
			DeviceSCN.CloseAsync();

	}

	
	////////////////////////////////////////////////////////////
	// pOnConfigurationChanged
	////////////////////////////////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	
	////////////////////////////////////////////////////////////
	// Funcion para Crear la Vista
	////////////////////////////////////////////////////////////
	private boolean SetScreenView()
	{
		//Obtain View
		if (!pBasics.IsFullSize())
			setContentView(R.layout.ventasimple);
		else
			setContentView(R.layout.venta);

		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

	    int orientation=cMain.context.getResources().getConfiguration().orientation;

	    if (!pBasics.IsFullSize()){
	    	MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
	    }
	    else{
	    	MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
	    }
        
	    // The header strip is mounted before either layout branch.
	    mCabecera = (LinearLayout) findViewById(R.id.venta_cabecera);
		MountCabecera(context, mCabecera);

		// Large-screen layout: product grid, document view and keypad are side by side; otherwise
		// a two-page pager holds the document and products.
		if (pBasics.isPlus8Inch()){
			
			boolean isANDROID_4_LTRTABLET = false;
			
			// KEYBOARDDOCKEYSIZE "S" gives the left pane weight 6 against weight 4 for the ticket
			// pane; CreateVisualComponents reads the same setting to enlarge the keypad.
			String KEYBOARD_DOCKED = gsConfigData.GetConfig("CAJA", "KEYBOARDDOCKEYSIZE");
			isANDROID_4_LTRTABLET = pBasics.isEquals( KEYBOARD_DOCKED , "S");
			
			// Missing panes in the inflated layout mean the screen does not fit; after the modal
			// message, returning false makes onCreate force-close.
			if (findViewById(R.id.venta_lyarticulos)==null || findViewById(R.id.venta_lyopticket)==null)
			{
    			pMessage.ShowMessageModal(
    					context, 
    					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
    					cCommon.getLanguageString(R.string.incorrectresolution));

    			return false;
			}

			if (isANDROID_4_LTRTABLET) {
				LinearLayout.LayoutParams layLeft = (LinearLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.venta_lyleft)).getLayoutParams();
				layLeft.weight = 6;

				LinearLayout.LayoutParams layOpTicket = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyopticket)).getLayoutParams();
				layOpTicket.weight = 4;
				
			}

			((LinearLayout)findViewById(R.id.venta_lyarticulos)).setOrientation(LinearLayout.HORIZONTAL);
			
			// The product grid is built before the document view; its listeners only add or pop up
			// while LOADED is true.
			CPRODUCTOS = new cDocumentoProductos(context);
			CPRODUCTOS.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyarticulos), this);
			CPRODUCTOS.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {
				
				@Override
				public void onFamiliaSelect(String cFamilia) {

					cCommon.ClearSIOTOAST();
					
       				FAMILIA = cFamilia;

				}

				
				@Override
				public void onArticuloSelect(String Articulo, cPersistDocArticulos.cArticulo cArticulo) {
					
					cCommon.ClearSIOTOAST();
					
					if (LOADED)
	        			AddProducto(Articulo, cArticulo);

				}

				@Override
				public void onArticuloLongSelect(
						cDocumentoProductosAdapterItem adapterItem, cPersistDocArticulos.cArticulo cArticulo) {
					
					cCommon.ClearSIOTOAST();
					
					// Long-press price popups are skipped on kiosk builds.
					if (LOADED && !cMain.currentPragma.ISKIOSK)
						ShowLongClickPopup(adapterItem, cArticulo);

				}
			});

			// Shows the first family of the list initialized in onCreate.
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
			
			// Document view for this class, editable, mounted in the ticket pane.
			CDOCUMENTO = new cDocumentoVista(context, CLASE);
			CDOCUMENTO.ReadOnly = false;
			CDOCUMENTO.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyticket));
			CDOCUMENTO.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {
				
				@Override
				public void onLineAdded(sdDocumento documento) {
					
					// Line changes re-sync the in-use flags of grid articles.
					ReconcileProducts();
				}
				
				@Override
				public boolean onCabeceraClicked() {

					if (cMV!=null)
					{
						// Tapping the header moves the keypad to its "header" page; returning true
						// marks the click as handled.
						cMV.setPage("header");
					}
					
					return true;
				}

				// Applies pending keypad text to the tapped line: percent to discount, units to
				// quantity, price to the unit price; returns false only when the keypad is empty.
				@Override
				public boolean onLineClicked(sdDocumentoLinea Linea) {
					
					cCommon.ClearSIOTOAST();
					
					//Sin nada introducido en botonera
					if (!KB_IsEmpty())
					{
						//Si se ha introducido un porcentaje se aplica a la linea										
						if (KB_IsPercent())
						{
							//Miramos que el usuario tenga permiso para aplicar descuentos
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) 
							{
								//Mirar si el porcentaje no sea menor que 0 o mayor que 100
								if (KB_GetPercent()<0 || KB_GetPercent()>100)
								{	
									//imprimimos un mensaje para que se entere
                					pMessage.ShowMessage(
                							context, 
                							cCommon.getLanguageString(R.string.Informacion_al_usuario), 
                							cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                					
									// Out-of-range percents, e.g. "120%", are refused and the
									// keypad cleared; "15%" passes and sets 15.
									KB_Clear();
									return true;
								} 
								else 
								{
									//Modificamos el descuento
									Linea.Freeze();
                            		// Line changes are wrapped in Freeze/UnFreeze, as everywhere
                            		// the document's lines are changed here.
                            		Linea.setPorcentajeDescuento(KB_GetPercent());
                            		Linea.UnFreeze();
					
									KB_Clear();
									return true;
								}
								
							} 
							else 
							{
								// Without the discount permission the keypad is cleared and the
								// click still counts as handled.
								pMessage.ShowMessage(
			        					context, 
			        					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			        					cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								//Limpiamos la botonera
								KB_Clear();									
								return true;
							}										
						}
									
						//Si se ha introducido una cantidad se aplica a la linea
						else if (KB_IsUnits())
						{
							//Mirar si el usuario tiene permiso para cambiar las unidades de las líneas de un documento
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) 
							{
								//cambiamos las unidades de la linea
								if (KB_GetUnits()==0)
								{
                            		//Nos ha introducido 0 y queremos eliminar la linea
                            		Linea.Freeze();
                            		// Units 0 do not remove the line; it is marked "D", which
                            		// ReconcileProducts and the print table skip.
                            		Linea.setEstado("D");
                            		Linea.UnFreeze();
								}
								else 
								{
									// With PLUS_MINUS off, a line must keep the sign of the header
									// total; e.g. header 50.00 with "-2*" on a 3.00 line gives
									// -6.00 and is refused.
									if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")) 
									{
									
										if (DOCUMENTO.GetCabecera().getImporte() > 0 && KB_GetUnits() * Linea.getImporteArticulo() < 0) 
										{
											
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
											// The refusal returns without clearing the keypad, so
											// the typed value stays for correction.
											return true;
										}
										else if (DOCUMENTO.GetCabecera().getImporte() < 0 && KB_GetUnits() * Linea.getImporteArticulo() > 0) 
										{
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
											return true;
										}								
									}
									
									// Lowering units records the removed part as a separate "D"
									// line; e.g. a line of 5 with "3*" appends a "D" copy of 2 and
									// sets the original to 3.
									if (KB_GetUnits()<Linea.getUnidades()){

										sdDocumentoLinea newLinea = new sdDocumentoLinea();
										newLinea.Freeze();
										
										cDocumento.DuplicateLinea(Linea, newLinea);
										newLinea.setEstado("D");
										newLinea.setUnidades(Linea.getUnidades() - KB_GetUnits());
										
										newLinea.Freeze();
										DOCUMENTO.AddDocumentoLineaNoNotifyCreation(newLinea);
										
										// The copy is numbered with the line count after it was
										// appended.
										newLinea.setLinea(DOCUMENTO.GetLineasDocumento().size());
										
										newLinea.setEstado("D");
										// Releases the copy without the notification UnFreeze
										// would send.
										newLinea.UnFreezeNoMessage();
										
									}

									Linea.Freeze();
									Linea.setUnidades(KB_GetUnits());
									Linea.UnFreeze();
								}
							} 
							else 
							{
								pMessage.ShowMessage(
			        					pDocumento.this.context, 
			        					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			        					cCommon.getLanguageString(R.string.usuarionoautorizado));
							}										
						}
										
						//Si se ha introducido un precio se aplica a la linea										
						if (KB_IsPrice()) {
																						
							// Price is checked after units because the branches are not exclusive:
							// "2*1.5" sets units 2 and then price 1.5.
							if (CDOCUMENTO.CanChangePrice(Linea.getCodigoArticulo(), true, 
								cPersistDocArticulos.generateArticulo(
									Linea.getCodigoArticulo(),
    								CLASE))) 
							{
								Linea.Freeze();
								// With a VAT-included tariff the typed price is stored as is;
								// otherwise it goes through getImporteConImpuestos with the
								// tariff, units and the article's UnidadValor.
								if (cCacheTarifa.GetTarifaIVAINCLUIDO(DOCUMENTO.GetCabecera().getTarifa()))										
	                            	Linea.setImporteArticulo(KB_GetPrice());
								else 
								{
									 ContentValues Articulo = cTicket.GetArticuloByCodigo(Linea.getCodigoArticulo());
	                                 Linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(
                                    Linea.getCodigoArticulo(), 
                                    DOCUMENTO.GetCabecera().getTarifa(),
                                    KB_GetPrice(), 
                                    "1", 
                                    Linea.getUnidades(),
                                    Articulo.getAsFloat("UnidadValor")));
								}
								Linea.UnFreeze();
							}										
						}	

						// Siempre que en el documento se entre en un precio, se vacia el panel de teclas, así se podrán añadir
						// mas artículos desde el panel de articulos igual que se estaba haciendo antes
						KB_Clear();										
	
						// Any non-empty keypad input counts as handled, including refused changes.
						return true;
					}
					
					return false;
				}
				
				@Override
				public void onDocumentoSaved() {
				}
				
				// Called when loading or creating finishes: removes the overlay, closes on null,
				// otherwise stores the document and re-enables input.
				@Override
				public void onDocumentoReaded(sdDocumento documento) {

					//Poner inoutBusy a false
					synchronized(pDocumento.IOBOBJECT)
					{
						inoutBusy.destroy(IOB);
						IOB=null;
					}
					
					if (documento == null){
						
						// A null document means loading failed; the screen closes with LASTACTION
						// "LOCK".
						ForceCerrarPantalla();
						return;
					}
					else {
						
						DOCUMENTO = documento;
						
						LOADED = true;
						
					}

	        		//ANALITICA
					if (pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica()))
					{
						// A header with analitica rebuilds the family list for it; without one,
						// AnaliticaButtonClick opens the supplier or customer selector for classes
						// that use one.
						ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
				    	cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
			        	CPRODUCTOS.RefreshView();
						CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
					}
					else{

						AnaliticaButtonClick();
						
					}
					
        			ReconcileProducts();
				}
				
				@Override
				public void onDocumentoChanged(sdDocumento documento) {

        			ReconcileProducts();
					
				}
			});
			CDOCUMENTO.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
				
				@Override
				public void onTarifaChanged(String tarifa, String tarifa_nombre) {

					// Remembered for new documents and for the template and sold-units price
					// lookups.
					TARIFA = tarifa;
					TARIFA_NOMBRE = tarifa_nombre;
				}
				
				@Override
				public void onAnaliticaChanged(String analitica) {

					//Extraemos la analítica, para rellenar ANALITICA
             		ANALITICA = analitica;
		        	//Volvemos a exturcturar las familias y los articulos
			    	cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
		        	// A new analitica changes which articles apply, so the grid is refreshed and
		        	// reset to the first family.
		        	CPRODUCTOS.RefreshView();
					CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
					
				}
			});

			// Sizes the ticket and action panes from the real height of venta_lyopticket, which is
			// only known once it has been laid out.
			final ViewTreeObserver vto = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver(); 
			
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 

						@Override 
						public boolean onPreDraw() { 
							
				             final int height   = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getHeight();
				             
				             // Returning true while the height is 0 keeps the listener for the
				             // next frame.
				             if (height==0) 
				            	 return true;
				             
				             // A stale observer cannot remove listeners, so the current one is
				             // fetched from the view instead.
				             if (vto.isAlive()){
				            	 vto.removeOnPreDrawListener(this);                
				             }
				             else {
				            	 if ((LinearLayout)findViewById(R.id.venta_lyopticket) != null ) 
				            		 ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver().removeOnPreDrawListener(this);                
				             }
				             
				             //Adjust: ticket takes two thirds, actions one third
				             LinearLayout.LayoutParams llpT = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyticket)).getLayoutParams();                 
				             // Ticket pane gets two thirds minus 20 dp and actions one third; e.g.
				             // 900 px at density 2 gives 600 - 40 = 560 px and 300 px.
				             llpT.height = (int) ((float) height * 2 / 3) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());   
				             ((LinearLayout)findViewById(R.id.venta_lyticket)).setLayoutParams(llpT);                 
				             
				             LinearLayout.LayoutParams llpA = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyactions)).getLayoutParams();                 
				             llpA.height = (int) ((float)height / 3);   
				             ((LinearLayout)findViewById(R.id.venta_lyactions)).setLayoutParams(llpA);                 
				             
				             return true; 
			         } 
		
			});
		
		}
		else {

			//indicator
			indicator = new CirclePageIndicator(context);
			// MATCH_PARENT width and WRAP_CONTENT height for the page dots.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(0);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
			
			// The adapter serves the fixed pages LL[0] (document) and LL[1] (products).
			vPageAdapter = new sliderPagerAdapter();
			vPager = new cCustomViewPager(context);
			
			RelativeLayout.LayoutParams vpagerParams = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.MATCH_PARENT,
		            RelativeLayout.LayoutParams.MATCH_PARENT);
			vPager.setLayoutParams(vpagerParams);

			vPager.setAdapter(vPageAdapter);
			
			indicator.setViewPager(vPager);

			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int sel) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			
			((LinearLayout)findViewById(R.id.venta_lyticket)).addView(indicator);

			// Vertical stack: pager above the keyboardView that onResume fills with the keypad.
			rootView = new LinearLayout(context);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
			rootView.setOrientation(LinearLayout.VERTICAL);

			((LinearLayout)findViewById(R.id.venta_lyticket)).addView(rootView);

			rootView.addView(vPager);

			keyboardView = new LinearLayout(context);
			keyboardView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
			keyboardView.setOrientation(LinearLayout.VERTICAL);
			rootView.addView(keyboardView);

			// Page 0 hosts the document view.
			LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL[0].setPadding(10, 0, 10, 0);
			
			//Creamos el objeto document
			CDOCUMENTO = new cDocumentoVista(context, CLASE);
			CDOCUMENTO.ReadOnly = false;
			CDOCUMENTO.CreateVisualComponent(LL[0]);
			CDOCUMENTO.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {
				
				// Same keypad rules as the large-screen listener, except units are applied
				// directly, with no zero-as-delete, sign check or split into a "D" line.
				@Override
				public boolean onLineClicked(sdDocumentoLinea Linea) {

					cCommon.ClearSIOTOAST();
					
					//Sin nada introducido en botonera
					if (!KB_IsEmpty())
					{
						//Si se ha introducido un porcentaje se aplica a la linea										
						if (KB_IsPercent())
						{
							//Miramos que el usuario tenga permiso para aplicar descuentos
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) 
							{
								//Mirar si el porcentaje no sea menor que 0 o mayor que 100
								if (KB_GetPercent()<0 || KB_GetPercent()>100)
								{	
									//imprimimos un mensaje para que se entere
                					pMessage.ShowMessage(
                							context, 
                							cCommon.getLanguageString(R.string.Informacion_al_usuario), 
                							cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                					
									KB_Clear();
									return true;
								} 
								else 
								{
									//Modificamos el descuento
									Linea.Freeze();
                            		Linea.setPorcentajeDescuento(KB_GetPercent());
                            		Linea.UnFreeze();
					
									KB_Clear();
									return true;
								}
								
							} 
							else 
							{
								pMessage.ShowMessage(
			        					context, 
			        					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			        					cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								//Limpiamos la botonera
								KB_Clear();									
								return true;
							}										
						}
									
						//Si se ha introducido una cantidad se aplica a la linea
						else if (KB_IsUnits())
						{
							//Mirar si el usuario tiene permiso para cambiar las unidades de las líneas de un documento
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) 
							{
								//cambiamos las unidades de la linea
								Linea.Freeze();
                        		Linea.setUnidades(KB_GetUnits());
                        		Linea.UnFreeze();
							} 
							else 
							{
								pMessage.ShowMessage(
			        					context, 
			        					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			        					cCommon.getLanguageString(R.string.usuarionoautorizado));
							}										
						}
										
						//Si se ha introducido un precio se aplica a la linea										
						if (KB_IsPrice()) { 
																						
							if (CDOCUMENTO.CanChangePrice(Linea.getCodigoArticulo(), true, 
								cPersistDocArticulos.generateArticulo(
									Linea.getCodigoArticulo(),
    								CLASE))) 
							{
								Linea.Freeze();
								if (cCacheTarifa.GetTarifaIVAINCLUIDO(DOCUMENTO.GetCabecera().getTarifa()))										
	                            	Linea.setImporteArticulo(KB_GetPrice());
								else 
								{
									 ContentValues Articulo = cTicket.GetArticuloByCodigo(Linea.getCodigoArticulo());
	                                 Linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(
                                    Linea.getCodigoArticulo(), 
                                    DOCUMENTO.GetCabecera().getTarifa(),
                                    KB_GetPrice(), 
                                    "1", 
                                    Linea.getUnidades(),
                                    Articulo.getAsFloat("UnidadValor")));
								}
								Linea.UnFreeze();
							}										
						}	

						// Siempre que en el documento se entre en un precio, se vacia el panel de teclas, así se podrán añadir
						// mas artículos desde el panel de articulos igual que se estaba haciendo antes
						KB_Clear();										
	
						return true;
					}
					
					return false;
				}

				
				@Override
				public boolean onCabeceraClicked() {

					if (cMV!=null)
					{
						cMV.setPage("header");
					}

					return true;
				}

				@Override
				public void onDocumentoChanged(sdDocumento documento) {
					
					ReconcileProducts();

				}
				
				// Besides the large-screen steps, the loaded document is also given to the product
				// line panel.
				@Override
				public void onDocumentoReaded(sdDocumento documento) {

					//Poner inoutBusy a false
					synchronized(pDocumento.IOBOBJECT)
					{
						inoutBusy.destroy(IOB);
						IOB=null;
					}

					if (documento == null){						
						ForceCerrarPantalla();
						return;
					}

					DOCUMENTO =documento;
					
					LOADED = true;

					//Ponemos el documento al productolinea
					if (LPRODUCTO != null)
						LPRODUCTO.setDocumento(DOCUMENTO);

					if (pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica()))
					{
						ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
				    	cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
			        	CPRODUCTOS.RefreshView();
						CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
					}
					else{

						AnaliticaButtonClick();
						
					}

        			ReconcileProducts();
				}

				@Override
				public void onDocumentoSaved() {
				}

				@Override
				public void onLineAdded(sdDocumento documento) {
					
					ReconcileProducts();
				}
				
			});
			CDOCUMENTO.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
				
				@Override
				public void onTarifaChanged(String tarifa,  String tarifa_nombre) {
					
					TARIFA = tarifa;	
					TARIFA_NOMBRE = tarifa_nombre;	
				}
				
				@Override
				public void onAnaliticaChanged(String analitica) {

					//Extraemos la analítica, para rellenar ANALITICA
             		ANALITICA = analitica;
		        	//Volvemos a exturcturar las familias y los articulos
			    	cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
		        	CPRODUCTOS.RefreshView();
					CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
					
				}
			});

			// Removes itself on the first pre-draw of page 0.
			final ViewTreeObserver vto = LL[0].getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 

						@Override 
						public boolean onPreDraw() { 
				             if (vto.isAlive()) {                 
				                 vto.removeOnPreDrawListener(this);                
				             }
				             else {
				                 if (LL[0] != null ) {
				                     LL[0].getViewTreeObserver().removeOnPreDrawListener(this);                
				                 }
				             }
				             LL[0].getHeight();
			            
				             return true; 
			         } 
		
			});
			
			//PRODUCTOS
			LL[1] = new LinearLayout(context);
			// Page 1 inflates the products layout holding the line panel and the grid.
			LL[1].setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
			LL[1].setOrientation(LinearLayout.VERTICAL);
			LL[1].setPadding(10, 0, 10, 0);

			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout LAYOUTFIL = (RelativeLayout) li.inflate(R.layout.productos, LL[1], false);
			LL[1].addView(LAYOUTFIL);
			
			//Inicializaremos el layout de lineas
			LPRODUCTO = new dDocumentoProductoLinea(context, (RelativeLayout) LAYOUTFIL.findViewById(R.id.productos_linea));
			// The line panel is also linked to CDOCUMENTO below, so it follows the document view.
			LPRODUCTO.Initialize();
			
			//Create componente de productos
			CPRODUCTOS = new cDocumentoProductos(context);
			
			// Passes the current DOCUMENTO, which is still null at this point of onCreate.
			CPRODUCTOS.SetDocumento(DOCUMENTO);
			
			// A grid that cannot be built is reported as a resolution problem, and false makes
			// onCreate close the screen.
			try {
				CPRODUCTOS.CreateVisualComponent((LinearLayout) LAYOUTFIL.findViewById(R.id.productos_grid), this);
			}
			catch (Exception e) {
				pMessage.ShowMessageModal(
						context, 
						cCommon.getLanguageString(R.string.Informacion_al_usuario), 
						cCommon.getLanguageString(R.string.incorrectresolution));

				return false;
				
			}
			
			CPRODUCTOS.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {
				
				@Override
				public void onFamiliaSelect(String cFamilia) {

					cCommon.ClearSIOTOAST();
					
       				FAMILIA = cFamilia;

				}

				
				@Override
				public void onArticuloSelect(String Articulo, cPersistDocArticulos.cArticulo cArticulo) {
					
					cCommon.ClearSIOTOAST();
					
					if (LOADED)
	        			AddProducto(Articulo, cArticulo);

				}

				@Override
				public void onArticuloLongSelect(
						cDocumentoProductosAdapterItem adapterItem, cPersistDocArticulos.cArticulo cArticulo) {
					
					cCommon.ClearSIOTOAST();
					
					if (LOADED && !cMain.currentPragma.ISKIOSK)
						ShowLongClickPopup(adapterItem, cArticulo);

				}
			});
			
			CDOCUMENTO.PRODUCTOLINEA= LPRODUCTO;
			
			// Starts the pager grid on the first family, like the large-screen branch.
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
			
		}

		CDOCUMENTO.setOnLineaDescartadaListener(new cDocumentoVista.OnLineaDescartadaListener() {
			
			@Override
			public void LineaDescartada(sdDocumentoLinea Linea) {
			}
		});

		// Keypad and action bar are built last, after CDOCUMENTO and CPRODUCTOS exist.
		CreateVisualComponents();
		SetDocumentoActions();
		
		return true;
	}

	/**
	 * Picks the keypad subclass for CLASE and wires its page and key events to this activity.
	 */
	protected void CreateVisualComponents(){

		if (pBasics.isEquals("PP",  CLASE))
			cMV = new cBotoneraDocumentoPP(context, "DOCUMENT");

		if (pBasics.isEquals("PC",  CLASE))
			cMV = new cBotoneraDocumentoPC(context, "DOCUMENT");

		if (pBasics.isEquals("AC",  CLASE))
			cMV = new cBotoneraDocumentoAC(context, "DOCUMENT");

		if (pBasics.isEquals("AV",  CLASE))
			cMV = new cBotoneraDocumento(context, "DOCUMENT");

		if (pBasics.isEquals("IN",  CLASE))
			cMV = new cBotoneraDocumentoIN(context, "DOCUMENT");

		cMV.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));

		// The same docked-keyboard setting that widens the left pane also enlarges the keypad.
		String KEYBOARD_DOCKED = gsConfigData.GetConfig("CAJA", "KEYBOARDDOCKEYSIZE");
		if (pBasics.isEquals( KEYBOARD_DOCKED , "S"))
			cMV.isMaxi = true;

		cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
			
			// Leaving the header page un-highlights the header; in the pager layout, product
			// images are shown only on the "mini" page.
			@Override
			public void onPageSelected(String aPage, String nPage) {
				
				//try to unromark all items
				if (!pBasics.isEquals("header", nPage) && CDOCUMENTO!=null)
					CDOCUMENTO.unRemarkCabecera();
				
				if (pBasics.isEquals("mini", nPage))
				{
					if (!pBasics.isPlus8Inch())
						CPRODUCTOS.setImagesVisibility(true);
				}
				else
				{
					if (!pBasics.isPlus8Inch())
						CPRODUCTOS.setImagesVisibility(false);
				}
			}
			
			@Override
			public void onKeyPress(String page, gsKeyboardPanelKey KPK) {
				
				cCommon.ClearSIOTOAST();
				                                	
            	if (KPK!=null) {
					
            		// Custom keys are matched by code: Park1/Park2 switch pages, Fecha edits the
            		// creation date, Generar builds orders, Save stores, Descartar discards.
            		if (KPK.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
					
            			if (pBasics.isEquals(KPK.getCode(), "Park1"))
            			{
    	            		
    	                     //try to unromark all items
    	                	if (CDOCUMENTO!=null)
    	                		CDOCUMENTO.unRemarkCabecera();
    	            		
    	            		cMV.setPage("mini");
            			}
            			
            			if (pBasics.isEquals(KPK.getCode(), "Park2"))
            			{
    	            		
    	                     //try to unromark all items
    	                	if (CDOCUMENTO!=null)
    	                		CDOCUMENTO.unRemarkCabecera();
    	            		
    	            		cMV.setPage("default");
            			}
            			
            			if (pBasics.isEquals(KPK.getCode(), "Fecha"))
            			{
    	            		
    	                     //try to unromark all items
    	                	if (CDOCUMENTO!=null)
    	                		CDOCUMENTO.unRemarkCabecera();
    	            		
    	            		cMV.setPage("default");
    	            		
    	            		if (DOCUMENTO!=null)
    	            		{
    	            				            		
	            				// Date card seeded with the header creation date; its button
	            				// writes the chosen date back into the header.
	            				final aCambioFecha aCFE = new aCambioFecha(context, context);

	            				aCFE.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
	            				aCFE.setCardKind(pEnum.CardKind.Unbound);
	            				aCFE.setCardParent(context);
	            				aCFE.FechaActual = pBasics.getDateFromField(DOCUMENTO.GetCabecera().getFechaCreacion());
	            				
	            				aCFE.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									
									@Override
									public Boolean ValueButtonClick(Object sender, int orden2, ArrayList<String> cSuplementos2) {
										
										DOCUMENTO.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(aCFE.GetCurrentValue()));
										
										return true;
									}
								});
	            				aCFE.CreateLayout("main");
			
    	            		}
            			}
            			
            			if (pBasics.isEquals(KPK.getCode(), "Generar"))
            			{
    	            		
    	                     //try to unromark all items
    	                	if (CDOCUMENTO!=null)
    	                		CDOCUMENTO.unRemarkCabecera();
    	            		
    	            		// Generar forces the "mini" page unless the keypad is already on
    	            		// "default" or "mini".
    	            		if (!pBasics.isEquals("default", cMV.getRegionActual()) && !pBasics.isEquals("mini", cMV.getRegionActual()))
    	            			cMV.setPage("mini");
    	            		
    	            		DoGenerarDocumentoPedidos();
            			}

            			//Salvar
               			if (pBasics.isEquals(KPK.getCode(), "Save"))
						{
							if (LOADED)
							{                    		
                           		//SAVE DOCUMENT
                            	if (DOCUMENTO==null){
                            		ForceCerrarPantalla();
                            		return;
                            	}
                           		else {
                           			
                           			// Saving a document with no lines deletes it instead and
                           			// returns LASTACTION "D"; otherwise it is saved through
                           			// CerrarPantalla with "P".
                           			if (DOCUMENTO.GetLineasDocumento().size() == 0){
                           				
                           				//Documento sin líneas: se borra
                           				if(DOCUMENTO != null){
                           					
                           					cDBDocumento.cCommDeleteDocumento ttask = new cDBDocumento.cCommDeleteDocumento();
                           					
                           					cDBDocumento.cCommDeleteDocumentoData list = new cDBDocumento.cCommDeleteDocumentoData();
                           					
                           					list.TRAINING = cMain.TRAINING;
                           					
                           					list.CLASE = DOCUMENTO.GetCabecera().getClase();
                           					
                           					list.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();
                           					
                           					ttask.execute(list);
                           					
                           					ttask.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {
												
												@Override
												public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {
													
													// Completion of the delete builds the result,
													// releases the document view and finishes.
													callingIntent = new Intent();
													
													callingIntent.putExtra("CLASE", CLASE);
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													
													DOCUMENTO = null;
													
													if (CDOCUMENTO!=null)
													{
														CDOCUMENTO.CloseView();
														CDOCUMENTO.Destroy();
													}
													
													CDOCUMENTO =null;
													
													setResult(1, callingIntent);
													finish();													
												}
											});
												
                           				}
                           			}
                           			else 
                           				CerrarPantalla("P");

                            	}
                            	
							}				                        	
						}

                        if (pBasics.isEquals(KPK.getCode(), "Descartar")){
                        	if (LOADED){
                        		
                        		//Descartar el Documento por completo
                        		DescartarDocumento();
                        		
                        	}
                        }
            		}
            		            		
					// Enter parses the keypad text as "units*code" or just "code"; e.g.
					// "3*8412345" gives 3 units of code 8412345, and an unparsable count falls
					// back to 1.
					if (KPK.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter) {
												
						if (LOADED) {

							// Without a document, input is blocked until the add finishes; the
							// final lines below restore it on every path that falls through.
							if (DOCUMENTO==null)
                            	LOADED =false;
							
							//Sin nada introducido en botonera -> no hacemos nada
							if (!KB_IsEmpty())
							{
								
								String CODIGO = "";
								Float UNIDADES = (float) 1;

								if (cMV.getValueAsString().indexOf("*") > 0) {
			        				
									try {
										
										String x = cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*"));

										UNIDADES = Float.parseFloat(x);
									}
							    	catch(Exception e) {
							    		UNIDADES = (float) 1;
							    	}

			        				CODIGO = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1);
			        			}
			        			else
			        			{
			        				CODIGO = cMV.getValueAsString();
			        			}
								
								if (pBasics.isNotNullAndEmpty(CODIGO))
								{
									
									//tiene forma de tarjeta socio?
									if (CODIGO.length()>2){
										
										// Codes over two characters starting with "%" are read as
										// a card track: "%" and "?" are stripped and a client is
										// looked up by card, only when a WAN device is configured.
										if  (pBasics.isEquals(CODIGO.substring(0,1),"%")) 
										{
															
											//leer de la pistola
											if (dDevices.LoadDeviceWAN() != null) 
											{
												
												String todecodetarjeta = CODIGO;
												todecodetarjeta = todecodetarjeta.replace("%", "");
												todecodetarjeta = todecodetarjeta.replace("?", "");
												
												ContentValues Data = cTicket.GetClienteByTarjeta(todecodetarjeta);
												
												if (Data != null)
												{
													
													KB_Clear();
													
													// A matching card sets the document's analitica
													// instead of adding a product.
													CDOCUMENTO.setAnalitica(Data);
													
													LOADED=true;

													return;
												}
											}
											
											// Card-like input that matches nothing is discarded
											// without a message.
											LOADED=true;
											KB_Clear();
											return;
										}
									}
	        									        								
									//If it is a BarCode lets read it
									cTicket.CBARPORPESOINFO BARPORPESOINFO = cTicket.descomponeCodigoBarras(CODIGO);
									
									// Decomposable barcodes are handled first; units found in the
									// barcode replace those typed before "*".
									if (BARPORPESOINFO.isValid){
												
									    if (BARPORPESOINFO.unidades != null)
									    	UNIDADES = BARPORPESOINFO.unidades;
												
										try{
									        ContentValues Articulo = cTicket.GetArticuloByCodigo(BARPORPESOINFO.codigo);
										    if (Articulo != null){
										        										        
										        KB_Clear();
												
												//Poner inoutBusy a true
												if (DOCUMENTO==null)
												{
																
													LOADED = false;
													
													synchronized (pDocumento.IOBOBJECT)
													{
														if (IOB==null)
															IOB = inoutBusy.show(pDocumento.this, true);
													}

												}									
												
												if (BARPORPESOINFO.precio==null)
													CDOCUMENTO.AddProductoGeneric(BARPORPESOINFO.codigo, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(BARPORPESOINFO.codigo, CLASE));
												else
													CDOCUMENTO.AddProductoGeneric(BARPORPESOINFO.codigo, UNIDADES, null, null, BARPORPESOINFO.precio, cPersistDocArticulos.generateArticulo(BARPORPESOINFO.codigo, CLASE));
												
												return;
										    }
										}
										catch (Exception e){
										}
										
										// An invalid article or lookup error for a decomposed
										// barcode ends in the not-found question.
										pQuestion Q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pDocumento.this.context);
										Q.Run();
										LOADED = true;
										KB_Clear();
										return;
									}
									else{
										
										//Find for a BarCode
										try{
									        ContentValues Articulo = cTicket.GetArticuloByCodigoBarras(CODIGO);
									        if (Articulo != null){
									        	
										        KB_Clear();
									        	
									        	CODIGO = Articulo.getAsString("Codigo");
									        										        		
												//Poner inoutBusy a true
												if (DOCUMENTO==null)
												{
																
													LOADED = false;
													
													synchronized (pDocumento.IOBOBJECT)
													{
														if (IOB==null)
															IOB = inoutBusy.show(pDocumento.this, true);
													}

												}									

												CDOCUMENTO.AddProductoGeneric(CODIGO, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(CODIGO, CLASE));
									        		
												return;
											}
										}
										catch(Exception e){
										}
										
										try{
									        ContentValues Articulo = cTicket.GetArticuloByCodigo(CODIGO);
										    if (Articulo != null) {

										        KB_Clear();
												
												//Poner inoutBusy a true
												if (DOCUMENTO==null)
												{
																
													LOADED = false;
													
													synchronized (pDocumento.IOBOBJECT)
													{
														if (IOB==null)
														IOB = inoutBusy.show(pDocumento.this, true);
													}

												}									
												
												CDOCUMENTO.AddProductoGeneric(CODIGO, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(CODIGO, CLASE));
						
												return;
										    }
										}
										catch(Exception e){
										}
	
										//Else send the message
										pQuestion Q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pDocumento.this.context);
										Q.Run();
										
										// No match in either lookup shows the not-found question
										// and re-enables input.
										LOADED = true;
									}
								}
							}
						
							//Clear the Keyboard
							KB_Clear();
							// Also reached with an empty keypad, so Enter on nothing just clears
							// and re-enables input.
							LOADED = true;
						}
					}
				}
			}
		});
		
	}

	/**
	 * Builds the anchored action bar; the actions depend on screen size, scanner type and CLASE.
	 */
	public void SetDocumentoActions() {               	

		//Creating new actionbar					
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu=ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		
		// Only the pager layout gets Continuar.
		if (!pBasics.isPlus8Inch()) {
			//Agregamos el grupo 1
			ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar),  "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
		}   

		// Loaded separately from the field opened in onResume, only to decide whether to offer the
		// barcode button.
		gsDeviceSCN DeviceSCN = dDevices.LoadDeviceSCN();
	    if (DeviceSCN != null)
	    {
	    	if (DeviceSCN.IsCamera() || DeviceSCN.IsTriggered())
	    		ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras),  "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
	    }   
		
		ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar),  "aa_buscar"));
		
		// PP gets template and generate; PC and AC add discount, supplier and filter, and AC also
		// order selection; IN gets template only.
		if (pBasics.isEquals("PP",  CLASE)){
			ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),  "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),  "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
		}
		
		if (pBasics.isEquals("PC",  CLASE)){
			ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),  "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),  "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento),  "aa_descuentos")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor),  "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro),  "aa_filter")).setForceShow(gsAction.ForceShowEnum.IconText);
		}		
		
		if (pBasics.isEquals("AC",  CLASE)){
			ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),  "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar),  "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Pedido", cCommon.getLanguageString(R.string.Pedido),  "aa_pedido")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento),  "aa_descuentos")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor),  "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
			ABAR.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro),  "aa_filter")).setForceShow(gsAction.ForceShowEnum.IconText);
		}		

		pBasics.isEquals("AV",  CLASE);

		if (pBasics.isEquals("IN",  CLASE)){
			ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla),  "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
		}		

		//Imprimir
		ABAR.AddAction(CreateAction("Imprimir",  cCommon.getLanguageString(R.string.Imprimir),  "aa_print")).setForceShow(gsAction.ForceShowEnum.Icon);

		//Build It
		ABAR.CreateVisualComponent();
		ABAR.Show();  
		                    
	}		

	/**
	 * Dispatches action-bar codes; nothing runs unless a document has loaded.
	 */
	@Override
	protected void DoAction(gsAction action) {
		
		cCommon.ClearSIOTOAST(); 

		//Control If it is LOADED
		if (LOADED) { 
			
			if (action.getCodigo().equalsIgnoreCase("continuar")){

				if (LOADED) {
            	
					// Continuar with no lines starts an asynchronous delete and finishes at once
					// with "D"; with lines, or with no document held, it saves and returns "P".
					if (DOCUMENTO!=null){
					
						// Continuar deletes the document when it has no lines, and returns
						// LASTACTION "D". Otherwise it saves through
						// CerrarPantalla and returns "P".
						if (DOCUMENTO.GetLineasDocumento().size() == 0)
						{
							
	           				if(DOCUMENTO != null){
	           					
	           					cDBDocumento.cCommDeleteDocumento ttask = new cDBDocumento.cCommDeleteDocumento();
	           					
	           					cDBDocumento.cCommDeleteDocumentoData list = new cDBDocumento.cCommDeleteDocumentoData();
	           					
	           					list.TRAINING = cMain.TRAINING;
	           					
	           					list.CLASE = DOCUMENTO.GetCabecera().getClase();
	           					
	           					list.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();
	           					
	           					ttask.execute(list);
	           				}
							
							callingIntent = new Intent();
	
							callingIntent.putExtra("CLASE", CLASE);
	                  		callingIntent.putExtra("CODIGO", 0);
	         				callingIntent.putExtra("LASTACTION", "D");
	        				DOCUMENTO = null;
	        				
	        				if (CDOCUMENTO != null) {
	        					
	        					CDOCUMENTO.CloseView();
	        					CDOCUMENTO.Destroy();
	        					
	        				}
	        				CDOCUMENTO = null;
	
	        				setResult(1, callingIntent);
	                  		finish();
						}
						else
	                  		CerrarPantalla("P");
					}
					else
						CerrarPantalla("P");  
            	
				}				                        	
			}
			
			// Cliente and Proveedor both open the analitica view with this activity as parent.
			if (action.getCodigo().equalsIgnoreCase("Cliente")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}
				else {
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}
			}
			
			if (action.getCodigo().equalsIgnoreCase("Proveedor")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}
				else {
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}
			}
			
			if (action.getCodigo().equalsIgnoreCase("Descuento")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewDescuentos();
				}
				else {
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewDescuentos();
				}
			}
			
			if (action.getCodigo().equalsIgnoreCase("Tarifa")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewTarifas();
				}
				else {
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewTarifas();
				}
			}
			
			if (action.getCodigo().equalsIgnoreCase("Buscar")){
				
				// Article-only search card; each chosen article goes through AddProducto, so
				// pending keypad units or price apply.
				final cBusqueda f = new cBusqueda(this.context, context);
				
				f.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
				f.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyArt;
            	f.setCardKind(pEnum.CardKind.Unbound);
            	f.setCardParent(this.context);

            	f.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
				
				@Override
				public Boolean ArticuloButtonClick(int orden2, String Articulo, ContentValues art) {
					
					AddProducto(Articulo, cPersistDocArticulos.generateArticulo(Articulo, CLASE));
				
					return true;
				  }
		       });

            	f.CreateLayout("main");
			}


			// Camera scanners register a one-shot pipe listener that removes itself before
			// handling; triggered scanners are fired and answer through the serial listener.
			if (action.getCodigo().equalsIgnoreCase("CodBarras")){
				
				//Camera barcode reader
		    	if (DeviceSCN.IsCamera())
			    {   			    	
					pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
						
						@Override
						public void BarcodeReaded(final String barcode) {
							
							pPipes.setOnBarcodeReaded(null);
							
							ExternalBarcodeReaded(barcode);
						}
					});
					
					pPipes.TakeBarcode();

			    }
				
				if (DeviceSCN.IsTriggered()){
					DeviceSCN.fireTrigger();
			    }    
				
			}
			
			//Plantilla
			if (action.getCodigo().equalsIgnoreCase("Plantilla")){
				DoPlantilla();
			}

			//Generar
			if (action.getCodigo().equalsIgnoreCase("Generar")){
				// The Generar action builds lines from units sold; the keypad Generar key runs
				// order generation instead.
				DoGenerarDesdeUnidadesVendidas();
			}
	
			//Seleccionar pedido
			if (action.getCodigo().equalsIgnoreCase("Pedido")){
				DoSeleccionarPedido();
			}	
			
			//Imprimir
			if (action.getCodigo().equalsIgnoreCase("Imprimir")){
				DoPrintDocumento();
			}
			
			if (action.getCodigo().equalsIgnoreCase("Filtro")){
				ShowFilterActionsPopup();
			}
		}

	}

	/**
	 * Floating right-aligned filter menu; its actions reach DoPopupAction through OALIST.
	 */
	public void ShowFilterActionsPopup(){
		
		BBAR = new gsActionBar(context);
		BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
		BBAR.setParentView(findActionBar(this));
		BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		BBAR.AddAction(CreateAction("PROPIOS",  cCommon.getLanguageString(R.string.Propios),   cCommon.getDrawable(R.drawable.act_propios), ""));
		BBAR.AddAction(CreateAction("TODOS",  cCommon.getLanguageString(R.string.Todos),   cCommon.getDrawable(R.drawable.act_todos), ""));
		
		//Build It
		BBAR.CreateVisualComponent();
		BBAR.Show();
		
	}
	
	/**
	 * With no document the screen closes with "D" at once; otherwise the user confirms before
	 * anything is discarded.
	 */
	private void DescartarDocumento(){
		
		if (DOCUMENTO==null)
        {
            callingIntent = new Intent();
            
            callingIntent.putExtra("CLASE", CLASE);
			callingIntent.putExtra("CODIGO", 0);
			callingIntent.putExtra("LASTACTION", "D");
			
			if (CDOCUMENTO!=null)
			{
				CDOCUMENTO.CloseView();
				CDOCUMENTO.Destroy();
			}
			
			CDOCUMENTO=null;
			
			setResult(1, callingIntent);
            finish();
        }
        else
        {
        	
       		pQuestion.RunNoModal(
       				cCommon.getLanguageString(R.string.Informacion_al_usuario), 
       				cCommon.getLanguageString(R.string._Desea_descartar_las_modificaciones_del_Documento_actual_),  cMain.context, 
    				cCommon.getLanguageString("Aceptar"), 
    				cCommon.getLanguageString("Cancelar"),
       				new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object obj, pQuestion.DialogResult result) {
							
							// Cancel leaves everything as it is.
							if (result==pQuestion.DialogResult.OK){
								
								//Documento existente con líneas: se cierra sin borrar
								if (DOCUMENTO.GetLineasDocumento().size() != 0 && CODIGO!=-1)
								{
				                    // An existing document with lines is closed without saving or
				                    // deleting; new or empty documents are deleted below.
				                    callingIntent = new Intent();

				                    callingIntent.putExtra("CAJA", "");
				                    callingIntent.putExtra("CODIGO", 0);
									callingIntent.putExtra("LASTACTION", "D");
									DOCUMENTO = null;
	
									if (CDOCUMENTO!=null)
									{
										CDOCUMENTO.CloseView();
										CDOCUMENTO.Destroy();
									}
									
									CDOCUMENTO =null;
	
									setResult(1, callingIntent);
				                    finish();
								}
								else     	
					        	{       
					        		
					        		//Documento vacío o nuevo: se borra
			           				if(DOCUMENTO != null){
			           					
			           					cDBDocumento.cCommDeleteDocumento ttask = new cDBDocumento.cCommDeleteDocumento();
			           					
			           					cDBDocumento.cCommDeleteDocumentoData list = new cDBDocumento.cCommDeleteDocumentoData();
			           					
			           					list.TRAINING = cMain.TRAINING;
			           					
			           					list.CLASE = DOCUMENTO.GetCabecera().getClase();
			           					
			           					list.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();
			           					
			       						// The screen finishes only when the delete completes, so
			       						// the caller sees the document gone.
			       						ttask.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {
											
											@Override
											public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {
												
							                    callingIntent = new Intent();

							                    callingIntent.putExtra("CAJA", "");
							                    callingIntent.putExtra("CODIGO", 0);
												callingIntent.putExtra("LASTACTION", "D");
												DOCUMENTO = null;

												if (CDOCUMENTO!=null)
												{
													CDOCUMENTO.CloseView();
													CDOCUMENTO.Destroy();
												}
												
												CDOCUMENTO =null;

												setResult(1, callingIntent);
							                    finish();													
											}
										});
			           					ttask.execute(list);
			           				}
					        	}
							}
						}
					});

        }
	}

	/**
	 * Request 32 is the licence page, 33333 the backup-only screen, 50 reassigns the creator, and
	 * others, such as the selectors started under 100 and 102, go to CDOCUMENTO.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		      		                 	
      	Bundle bundle;

      	if (data!=null)
      		bundle = data.getExtras();
      	
      	switch (requestCode) {
	  		
	  		// Returning from the licence page without a licence shows a message whose callback
	  		// ends the process.
	  		case 32:
	  		{
				//Si NO esta licenciado cerramos aplicacion
	            if (!cMain.isLicensed) {
	            	
	                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
	                    @Override
	                    public void MessageCallback() {
	                    	
		              	  pMessage.removeOnMessageCallback();
		              	  android.os.Process.killProcess(android.os.Process.myPid());
	                    }
	                });
	                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
	
	            }	            

	  			break;
	  		}
	  		
	  		case 33333:
	  		{
	  			//Salir!
        		android.os.Process.killProcess(android.os.Process.myPid());
        		
	  			break;
	  		}
	  		
	  		case 50:
	  		{
	  			switch (resultCode) {
				
					// Result 1 stamps the current user as the document's creator.
					case 1:{
						
						sdDocumento doc = this.DOCUMENTO;
						
						if(doc != null){
							
							//Asignamos el usuario actual al documento
							doc.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
	          			}
					
						break;
					}
					
	
					default:
						break;
				}
	  			
	  			break;
	  		}
	  		
	  		default:
	  		{	  			
	            //call document
	            if (CDOCUMENTO!=null)
	        	    CDOCUMENTO.onActivityResult(requestCode, resultCode, data);
	  			
	  		}
	  		
      	}
		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
    // Cargamos un Documento
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void CreateDocumento(String CreateDocument){
    	
    	// Resets state for a fresh auto-created document of the given class.
    	this.CLASE = CreateDocument;
    	this.CODIGO=-1;
    	this.AUTOCREATE = true;
    	this.LOADED=false;

    	// Demo builds not on a local connection count documents per day in the "licensedef"
    	// preferences under a yyyyMMdd key; e.g. the 21st call on one day is refused.
    	if (cMain.isDemo && !(cCore.ConnectionKind == cCore.ConnectionKindEnum.local))
    	{
    		   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    		   
    		   String currentDateandTime = sdf.format(new Date());
    		   
    		   int iValue = 1;
    		   
    		   SharedPreferences prefs = cMain.context.getSharedPreferences("licensedef", 0);

    		   if (prefs.contains(currentDateandTime))
    		   {
    			   
    			   int lastCount = prefs.getInt(currentDateandTime, 0);
    			   iValue = lastCount+1;

    			   SharedPreferences.Editor editor = prefs.edit();
	    			   
    			   editor.putInt(currentDateandTime, iValue);
    			   editor.commit();
    		   }
    		   else
    		   {
 				   SharedPreferences.Editor editor = prefs.edit();
				   
 				   editor.putInt(currentDateandTime, iValue);
 				   editor.commit();
    		   }
    		
    		   //Si el número de tickets por día excede 20 en la versión DEMO, echamos.
    		   if (iValue > 20)
    		   {
    			   pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
					
					@Override
					public void MessageCallback() {
						
						ForceCerrarPantalla();
					}
				});
    			   
    	   		// The message callback force-closes the screen once the limit is passed.
    	   		pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

    			   SetActionBar();
    			   return;
    		   }
    	}
    	
    	// Cada 20 tickets hacemos un chequeo de licencia para renovarla //
		if(cTicket.getzTicket().NumeroTicketsDiario()%20 == 0){
			
			// Every twentieth daily ticket, including a count of 0, triggers a licence re-check.
			cCommon.CheckExpireLicense(this, true);
	        
		}
    	
        // Same create-or-load branches as onCreate.
        if (CODIGO==-1) {
            
            if (AUTOCREATE){

            	//Poner inoutBusy a true
				synchronized (pDocumento.IOBOBJECT)
				{
					if (IOB==null)
						IOB = inoutBusy.show(this, true);
				}

				CDOCUMENTO.CreateNewDocumento(CLASE);
            }
	        else{
	            CDOCUMENTO.PreCreateNewDocumento(CLASE);

	            LOADED=true;
	        }

	        if (!pBasics.isPlus8Inch())
			{
				if (vPager!=null)
					vPager.setCurrentItem(1);
			}
        }
        else {
            
            if (DOCUMENTO==null) {
                
                Log.d(TAG, "Ticket = null");

                //Poner inoutBusy a true
				synchronized (pDocumento.IOBOBJECT)
				{
					if (IOB==null)
						IOB = inoutBusy.show(this, true);
				}

				CDOCUMENTO.ShowDocumento(CLASE, CODIGO);
            }
            else {

                Log.d(TAG, "Ticket != null");
                
                //Poner inoutBusy a true
				synchronized (pDocumento.IOBOBJECT)
				{
					if (IOB==null)
						IOB = inoutBusy.show(this, true);
				}

				CDOCUMENTO.ShowDocumento(DOCUMENTO);
            }
        }
    }	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
    // Forzamos a cerrar pantalla
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void ForceCerrarPantalla() {

		//Poner inoutBusy a false
		synchronized(pDocumento.IOBOBJECT)
		{
			// Force close: drops the overlay and returns the original class and code with
			// LASTACTION "LOCK".
			inoutBusy.destroy(IOB);
			IOB=null;
		}

		
        callingIntent = new Intent();

		callingIntent.putExtra("CLASE", CLASE);
		callingIntent.putExtra("CODIGO", CODIGO);
		callingIntent.putExtra("LASTACTION", "LOCK");

        // The document view is only dropped here; the product grid is closed and destroyed.
        CDOCUMENTO = null;

        if (CPRODUCTOS!=null)
        {
        	CPRODUCTOS.CloseView();
        	CPRODUCTOS.Destroy();
        }
        
        CPRODUCTOS =null;
        cMV = null;
    	
        setResult(1, callingIntent);
        finish();
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////////
    // Cerrar la pantalla, guardando el Documento antes si hay que hacerlo
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void CerrarPantalla(final String __LASTACTION) {
    	
    	// Public entry; the internal method does the save and finish.
    	CerrarPantalla_Internal(__LASTACTION);
    	
    }    

	/////////////////////////////////////////////////////////////////////////////////////////////////////
    // Cerrar la pantalla, guardando el Documento antes si hay que hacerlo
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void CerrarPantalla_Internal(final String __LASTACTION) {
		
    	// Marks the screen as saving and removes any overlay before the asynchronous save.
    	SAVED=true;
    	
		//Poner inoutBusy a false
		synchronized(pDocumento.IOBOBJECT)
		{
			inoutBusy.destroy(IOB);
			IOB=null;
		}

		// When CDOCUMENTO is already null nothing is saved and the activity stays open.
		if (CDOCUMENTO!=null) {
								
			if (DOCUMENTO!=null) 
				CDOCUMENTO.SaveDocumento(new cDBDocumento.OncCommCompleted() {
					
					@Override
					public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {
						// After the save, the result carries the saved document's class and number
						// with the requested LASTACTION.
						callingIntent = new Intent();
						
						callingIntent.putExtra("CLASE", DOCUMENTO.GetCabecera().getClase());
						callingIntent.putExtra("CODIGO", DOCUMENTO.GetCabecera().getNumDocumento());
						callingIntent.putExtra("LASTACTION", __LASTACTION);
		
						
						DOCUMENTO = null;
						
						if (CDOCUMENTO!=null)
						{
							CDOCUMENTO.CloseView();
							CDOCUMENTO.Destroy();
						}
						
						CDOCUMENTO =null;
						
						if (CPRODUCTOS!=null)
						{
							CPRODUCTOS.CloseView();
							CPRODUCTOS.Destroy();
						}
						
						CPRODUCTOS =null;
						
						cMV = null;
						
						setResult(1, callingIntent);
						finish(); 						
					}
				});
			else {
				// Without a document there is nothing to save; the result carries code 0.
				callingIntent = new Intent();
				
				callingIntent.putExtra("CAJA", "");
				callingIntent.putExtra("CODIGO", 0);
				callingIntent.putExtra("LASTACTION", __LASTACTION);
				
				DOCUMENTO = null;
				
				if (CDOCUMENTO !=null)
				{
					CDOCUMENTO.CloseView();
					CDOCUMENTO.Destroy();
				}
				
				CDOCUMENTO =null;
				
				if (CPRODUCTOS!=null)
				{
					CPRODUCTOS.CloseView();
					CPRODUCTOS.Destroy();
				}
				
				CPRODUCTOS =null;
				
				cMV = null;
				
				setResult(1, callingIntent);
				finish(); 						
			} 
				
		}

	}

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Añadir producto
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void AddProducto(final String Producto, final cPersistDocArticulos.cArticulo cArticulo) {
    	
    	// Adds an article using the keypad: "2*3.5" adds 2 units at 3.5, "4*" adds 4 units at the
    	// normal price, and a plain "7" is read as price 7 with 1 unit.
    	cCommon.ClearSIOTOAST();		
    	
    	//Poner inoutBusy a true
		if (DOCUMENTO==null)
		{						
			// With no document yet, input stays blocked and the overlay stays up until
			// onDocumentoReaded, or until a refused price cancels the add.
			LOADED = false;
			
			// The overlay shown here is removed by onDocumentoReaded or by the refused-price
			// branch below.
			synchronized (pDocumento.IOBOBJECT)
			{
				if (IOB==null)
					IOB = inoutBusy.show(this, true);
			}

		}
    	
        Float Unidades=(float) 1;
        Float Precio=null;
        
        //Leyendo del teclado
        if (!KB_IsEmpty())
        {
        	
            //si hay unidades modificamos la variable
            if (KB_IsUnits())
            	Unidades=KB_GetUnits();
            
            //Si se hay precio aplicamos
            if (KB_IsPrice()) {
                
                //Miramos si el usuario puede cambiar el precio en un documento
                if (CDOCUMENTO.CanChangePrice(Producto,true, cArticulo)) 
                {
                	// Price is taken only when CanChangePrice allows it for this article.
                	Precio=KB_GetPrice();
                } 
                else 
                {
                    //No hacemos nada
                	KB_Clear();
                	// A refused price undoes the overlay and LOADED change made above, but only
                	// when they were made because no document existed.
                	if (DOCUMENTO==null)
                	{
                		synchronized (pDocumento.IOBOBJECT)
                		{
                			inoutBusy.destroy(IOB);
                			IOB=null;
                		}
                		LOADED = true;
                	}
                    return;
                }
            } 
        }

        // The keypad is cleared before adding, so the same text is not applied twice.
        KB_Clear();
            
        //Add to Documento	
    	if (CDOCUMENTO != null)
    		CDOCUMENTO.AddProductoGeneric(Producto, Unidades, null, null, Precio, cArticulo);
    	
    }

	
	/**
	 * Customer selector under request 100; its result reaches CDOCUMENTO through the default case
	 * of onActivityResult.
	 */
	public void ShowViewClientes(){
		
    	Intent WAIntent;
    	Bundle bundle;

    	WAIntent = new Intent(context, pMantenimientosSelector.class);

    	bundle = new Bundle();
		WAIntent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
    	WAIntent.putExtra("ALLOWRESIZE", true);
		WAIntent.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Clientes));
    	
        startActivityForResult(WAIntent, 100);
	}

	/**
	 * Supplier selector under request 102, handled the same way as customers.
	 */
	public void ShowViewProveedores(){
		
    	Intent WAIntent;
    	Bundle bundle;

    	WAIntent = new Intent(context, pMantenimientosSelector.class);

    	bundle = new Bundle();
		WAIntent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
    	WAIntent.putExtra("ALLOWRESIZE", true);
		WAIntent.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Proveedores));
    	
        startActivityForResult(WAIntent, 102);
	}

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Funciones de la botonera
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void KB_Clear(){
    	
    	if (cMV!=null)
    		cMV.clearValue();
    }

    /**
     * Empty when there is no keypad or its text is null or empty.
     */
    protected boolean KB_IsEmpty(){
    	return (cMV == null ||  !pBasics.isNotNullAndEmpty(cMV.getValueAsString()));
    }

    protected boolean KB_IsPercent(){
    	return (cMV != null 
    			&&  pBasics.isNotNullAndEmpty(cMV.getValueAsString())
    			&& cMV.getValueAsString().contains("%"));
    }

    /**
     * Number before "%": "12.5%" gives 12.5; "%" alone or bad text gives 0.
     */
    protected float KB_GetPercent(){
    	if (KB_IsPercent()){
    		try{
	    		return Float.parseFloat(
	    			cMV.getValueAsString().substring(
	    				0, 
	    				cMV.getValueAsString().indexOf("%") ));
    		}
    		catch(Exception e){
    			return 0;
    		}
    	}
    	return 0;
    }

    /**
     * Price when there is no "*" or something follows it: "5" and "3*2" are prices, "3*" is not; a
     * lone "-" is first rewritten to "-1*" on the keypad.
     */
    protected boolean KB_IsPrice(){
    	if (KB_IsEmpty() || KB_IsPercent())
    		return false;
    	
    	if (pBasics.isEquals(cMV.getValueAsString(), "-"))
    		cMV.setValue("-1*");
    	
    	if (cMV.getValueAsString().indexOf("*") == -1)
    		return true;
    	
    	if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length()-1)
    		return true;

		return false;
    }

    /**
     * Reads the price: "5" gives 5, "3*2.40" gives 2.40, and "3*" gives 0 because the empty tail
     * fails to parse.
     */
    protected float KB_GetPrice(){
    	if (KB_IsEmpty() || KB_IsPercent())
    		return 0;

    	if (pBasics.isEquals(cMV.getValueAsString(), "-"))
    		cMV.setValue("-1*");

    	if (cMV.getValueAsString().indexOf("*") == -1)
    		try {
    			return Float.parseFloat(cMV.getValueAsString());
    		} catch (Exception e){ 
    			return 0;
    		}
    	
    	if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length())
    		try{
    			String x = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1);
    			return Float.parseFloat(x);
    		}
    		catch(Exception e){
    			return 0;
    		}
    	
		return 0;
    }

    /**
     * Units need "*" after at least one character: "3*" and "3*2" qualify, "*5" does not, and a
     * lone "-" becomes "-1*", meaning units -1.
     */
    protected boolean KB_IsUnits(){
    	if (KB_IsEmpty() || KB_IsPercent())
    		return false;

    	if (pBasics.isEquals(cMV.getValueAsString(), "-"))
    		cMV.setValue("-1*");
    	
    	return cMV.getValueAsString().indexOf("*") > 0;
    }
    
    /**
     * Reads the text before "*"; 1 is returned when there is none or it does not parse.
     */
    protected float KB_GetUnits(){
    	if (KB_IsEmpty() || KB_IsPercent())
    		return 1;

    	if (pBasics.isEquals(cMV.getValueAsString(), "-"))
    		cMV.setValue("-1*");
			
    	if (cMV.getValueAsString().indexOf("*") > 0)
    		try{
    			String x = cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*"));
    			return Float.parseFloat(x);
    		}
    		catch(Exception e){
    			return 1;
    		}
    	
		return 1;
    }

    /**
     * Builds a floating price menu over the long-pressed item; each action is disabled when
     * CanChangePrice refuses, and a registered popup listener receives the bar instead of it being
     * shown.
     */
    public void ShowLongClickPopup(cDocumentoProductosAdapterItem item,final cPersistDocArticulos.cArticulo cArticulo){

    	ABAR = new gsActionBar(context);
    	ABAR.setParentView(item);
    	ABAR.SelectedBackground = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "btndoc_producto_longclick", ""); 
    	ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
    	
    	if (CDOCUMENTO.CanChangePrice(item.getCodigo(), false, cArticulo)){
    		ABAR.AddAction(CreateAction(
    				"CambiarPrecio", 
    				cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
    				cCommon.getDrawable(R.drawable.act_precio), 
    				cArticulo));
    	}
    	else{

    		ABAR.AddAction(CreateAction(
    				"CambiarPrecio", 
    				cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
    				cCommon.getDrawable(R.drawable.act_precio), 
    				cArticulo, false));
    	}
    	
    	if (CDOCUMENTO.CanChangePrice(item.getCodigo(), false, cArticulo)){
    		ABAR.AddAction(CreateAction(
    				"CambiarPrecioTarifa",
    				cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket),   
    				cCommon.getDrawable(R.drawable.act_preciotarifa), 
    				cArticulo));
    	}
    	else{

    		ABAR.AddAction(CreateAction(
    				"CambiarPrecioTarifa", 
    				cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket),   
    				cCommon.getDrawable(R.drawable.act_preciotarifa), 
    				cArticulo, false));
    	}
    	
    	//Build It
    	if (onCreatePopupViewListener!=null){
    		onCreatePopupViewListener.OnShow(ABAR);
    	}
    	else{
   		
    		ABAR.CreateVisualComponent();
    		ABAR.Show();
    		
    	}
  
    }

	/**
	 * Builds an enabled custom action routed through OALIST; InfoExtra carries the article for the
	 * price actions.
	 */
	public gsAction CreateAction(String Codigo, String Caption, Drawable drawable, Object InfoExtra){

		//New Action Creation
		gsAction action = new gsAction();
		action.setCodigo(Codigo);
		action.setCaption(Caption);
		action.setIsEnabled(true);
		action.setBitmapResource(drawable);
		action.setAction(pEnum.ToolBarAction.Custom);
		action.addOnActionListener(OALIST);
		
		action.InfoExtra = InfoExtra;
		
		return action; 
	}

	/**
	 * Same as the overload above, then the enabled flag is overwritten with the argument.
	 */
	public gsAction CreateAction(String Codigo, String Caption, Drawable drawable, Object InfoExtra, boolean enabled){

		//New Action Creation
		gsAction action = new gsAction();
		action.setCodigo(Codigo);
		action.setCaption(Caption);
		action.setIsEnabled(true);
		action.setBitmapResource(drawable);
		action.setAction(pEnum.ToolBarAction.Custom);
		action.addOnActionListener(OALIST);
		action.setIsEnabled(enabled);
		action.InfoExtra = InfoExtra;
		
		return action; 
	}

	/**
	 * Every action created by the two overloads above ends in DoPopupAction.
	 */
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		
		@Override
		public void onDoAction(gsAction action, String parentkeyfield, String onlycurrent) {
			
			DoPopupAction(action);
		}
		
		@Override
		public void onChangeEnabled(gsAction action) {
		}
	};
	
	
	/**
	 * Optional hook that takes over showing the long-press bar.
	 */
	CreatePopupViewListener onCreatePopupViewListener = null;
	
	public interface CreatePopupViewListener {
        public void OnShow(gsActionBar sbar);
	}
	
	public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
		onCreatePopupViewListener = listener;
	}	

    /**
     * Handles the popup codes from the price, print and filter menus; the price actions use keypad
     * units (default 1), clear the keypad and open the change-price view for the InfoExtra
     * article.
     */
    protected void DoPopupAction(final gsAction action) {
    	
    	if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {

    		//SI hay producto en cajita le aplicamos ese
            float CS=1;
            if (!KB_IsEmpty()) {
				
                //si hay unidades modificamos la variable
                if (KB_IsUnits())
                	CS=KB_GetUnits();
                
                KB_Clear();
            }
           
			CDOCUMENTO.ShowViewChangePriceAuto(
					((cPersistDocArticulos.cArticulo)action.InfoExtra).codigo, 
					CS,
					null, 
					null,
					null,
					((cPersistDocArticulos.cArticulo) action.InfoExtra));


			// Hides ABAR, the bar most recently assigned, which after a long press is the popup.
			ABAR.Hide();
    	}
    	
    	if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")) {

    		// SI hay producto en cajita le aplicamos ese
           	float CS=1;
            if (!KB_IsEmpty()) {
				
                //si hay unidades modificamos la variable
                if (KB_IsUnits())
                	CS=KB_GetUnits();
                
                KB_Clear();
            }
            
			CDOCUMENTO.ShowViewChangePriceTarifaAuto(
					((cPersistDocArticulos.cArticulo)action.InfoExtra).codigo, 
					CS,
					null, 
					null, 
					null,
					((cPersistDocArticulos.cArticulo)action.InfoExtra));

			
			ABAR.Hide();
			
    	}

    	// Print menu codes run their command and then hide the print bar.
    	if (pBasics.isEquals(action.getCodigo(), "TICKET")) {
			DoPrintDocumentoTicket();
    		
    		BBARPRINT.Hide();
		}
    	
    	if (pBasics.isEquals(action.getCodigo(), "GOOGLE")) {

	    	DoPrintDocumentoOther(pEnum.PrintAction.GooglePrint);

    		BBARPRINT.Hide();

		}
    	   
    	if (pBasics.isEquals(action.getCodigo(), "CSV")) {
			
	    	DoPrintDocumentoOther(pEnum.PrintAction.ExportCSV);
	    	
    		BBARPRINT.Hide();
		}
    	

    	if (pBasics.isEquals(action.getCodigo(), "PDF")) {

	    	DoPrintDocumentoOther(pEnum.PrintAction.ExportPDF);

    		BBARPRINT.Hide();

		}
    	
    	if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
    		DoPrintDocumentoOther(pEnum.PrintAction.SendEmail);
    		BBARPRINT.Hide();
		}
    	
    	// The filter choices rebuild families for the current analitica and show the first one.
    	if (action.getCodigo().equalsIgnoreCase("PROPIOS")){
    		
    		TODOS=false;
    		cPersistDocFamilias.Initialize(CLASE,ANALITICA,TODOS);
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
			
    	}
    	
    	if (action.getCodigo().equalsIgnoreCase("TODOS")){

    		TODOS=true;
			cPersistDocFamilias.Initialize(CLASE,ANALITICA,TODOS);
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
    		
    	}
	}
 
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Generar documento de pedidos
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void DoGenerarDocumentoPedidos(){
		
		//Version demo pro info
		if (cCore._Version==0) {
			// Version 0 cannot generate orders and only shows a message.
			pMessage.ShowMessage(context, 
					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.Para_generar_pedidos_actualice_a_la_verson_PRO_));
			return;
		}

        //Verificamos que la propuesta sea correcta
        if (DOCUMENTO!=null) {
           
        	// After confirmation the document is saved first (phase 0), and phase 1 runs in that
        	// save's completion.
        	pQuestion.RunNoModal(
					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
						cCommon.getLanguageString(R.string._Desea_generar_los_pedidos_desde_este_documento_) 
						+ "\n\n" +
						cCommon.getLanguageString(R.string.Este_documento_se_guardara_automaticamente_), 
						context,
					new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object obj, pQuestion.DialogResult result) {
							
							if (result==pQuestion.DialogResult.OK){
				            	DoGenerarDocumentoPedidosFase0();
							}
							
						}
					});
        } 
        else {
           pMessage.ShowMessage(context, 
        		   cCommon.getLanguageString(R.string.Informacion_al_usuario), 
        		   cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__primero_tiene_que_crear_un_documento_));
        }		
    }

    // Guardar el documento actual
    protected void DoGenerarDocumentoPedidosFase0()
    {
    	if (CDOCUMENTO!=null)
    		CDOCUMENTO.SaveDocumento(new cDBDocumento.OncCommCompleted() {
				
				@Override
				public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {

		        	DoGenerarDocumentoPedidosFase1();					
				}
			});
    }

	/**
	 * Creates and saves an open PC document with the next PC number, the current user, the given
	 * tariff and the supplier code as its analitica.
	 */
	public sdDocumento CrearNuevoDocumentoGenerador(String Analitica, String Tarifa){
		
		sdDocumento NUEVODOC = new sdDocumento();

		NUEVODOC.GetCabecera().Freeze();
		
		NUEVODOC.GetCabecera().setClase("PC");
		
		NUEVODOC.GetCabecera().setNumDocumento(cDocumento.NextDocumento("PC"));
		
		NUEVODOC.GetCabecera().setEstado("A");
		NUEVODOC.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
		NUEVODOC.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
		NUEVODOC.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
		NUEVODOC.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
		
		NUEVODOC.GetCabecera().setTarifa(Tarifa);
		
		NUEVODOC.GetCabecera().setAnalitica(Analitica);

		NUEVODOC.GetCabecera().UnFreeze();

		cDocumento.SaveDocumento(NUEVODOC);			
		
		return NUEVODOC;			
	}
	
    /**
     * Splits active lines of this document into new purchase orders per supplier, marks moved
     * lines "D", closes the matching PP proposal and finishes with "D".
     */
    protected void DoGenerarDocumentoPedidosFase1() {
            
    	Integer DocPedido = 0;
            
        //Comprobamos que tengamos al menos 1 proveedor
    	if (cDocumento.GetNumeroProveedores()<=0) {
        	
            //No podemos continuar ya que no hay maestro de proveedores
            pMessage.ShowMessage(context, 
            		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
            		cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__tiene_que_tener_creado__como_minimo__un_proveedor_));
            // Without any supplier nothing is generated and the screen stays open.
            return;
    	}

    	//Recorremos los proveedores.
    	//Las líneas con precio en la tarifa del proveedor pasan a un pedido nuevo de ese proveedor
    	//y se anulan en el documento actual.
    	Iterator<ContentValues> iterator = cDocumento.GetProveedores().iterator();
    	// Per supplier with an existing tariff, each active line with non-zero units and a
    	// non-zero PC price in that tariff moves to that supplier's order, created on its first
    	// match.
    	while (iterator.hasNext()) {

    		ContentValues Data = iterator.next();

    		sdDocumento TDOC = null;

    		ContentValues tarifa = cTicket.GetTarifaByCodigo(Data.getAsString("Tarifa"));

    		if (tarifa != null) {

    			for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()) {

    				if (pBasics.isEquals("A", DL.getEstado()) && DL.getUnidades().floatValue() != 0.0f
    						&& cDocumento.GetImporteArticulo(tarifa.getAsString("Codigo"), DL.getCodigoArticulo(), "PC").floatValue() != 0.0f) {

    					if (TDOC == null) {

    						TDOC = CrearNuevoDocumentoGenerador(Data.getAsString("Codigo"), tarifa.getAsString("Codigo"));

    						// Remembers the first order created, which later receives lines no
    						// tariff priced.
    						if (DocPedido.intValue() == 0)
    							DocPedido = TDOC.GetCabecera().getNumDocumento();
    					}

    					//Incluir linea en el nuevo documento.
    					sdDocumentoLinea nDL = TDOC.AddLineaDocumento();

    					nDL.Freeze();
    					nDL.setCodigoArticulo(DL.getCodigoArticulo());
    					nDL.setNombreArticulo(DL.getNombreArticulo());
    					nDL.setImporteArticulo(DL.getImporteArticulo());
    					nDL.setTarifa(DL.getTarifa());
    					nDL.setUnidades(DL.getUnidades());
    					nDL.setUsuarioCreacion(DL.getUsuarioCreacion());
    					nDL.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
    					nDL.setCodigoImpuesto(DL.getCodigoImpuesto());
    					nDL.setPorcentajeIva(DL.getPorcentajeIva());
    					nDL.setPorcentajeRecargo(DL.getPorcentajeRecargo());
    					nDL.setPorcentajeDescuento(DL.getPorcentajeDescuento());
    					// Line number is the new line's position in the target order.
    					nDL.setLinea(TDOC.GetLineasDocumento().indexOf(nDL));
    					nDL.UnFreeze();

    					// Moved lines are marked "D" so later suppliers and the second pass skip
    					// them.
    					DL.setEstado("D");
    				}
    			}

    			if (TDOC!=null)
    				cDocumento.SaveDocumento(TDOC);
    		}
    	}
        	
        sdDocumento TDOC=null;
            
        //Las líneas restantes se añaden al primer pedido generado o a uno nuevo del primer proveedor
		for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()) {
    			
    		// Lines still active went to no supplier and are appended to the first generated
    		// order, or to a new order for the first supplier when none was generated; e.g. lines
    		// A, B, C with only A and B priced leave C for the first order.
    		if (pBasics.isEquals("A", DL.getEstado()) && DL.getUnidades().floatValue() != 0.0f){

    			if (TDOC==null && DocPedido.intValue() != 0)
    				TDOC = cDocumento.GetDocumentoByCodigo("PC", DocPedido);

    			if (TDOC==null)
     				TDOC = CrearNuevoDocumentoGenerador(cDocumento.GetProveedores().get(0).getAsString("Codigo"), cDocumento.GetProveedores().get(0).getAsString("Tarifa"));
     				
        		//Incluir linea en el nuevo documento.
        		sdDocumentoLinea nDL = TDOC.AddLineaDocumento();
        			
        		nDL.Freeze();
            	nDL.setCodigoArticulo(DL.getCodigoArticulo());
            	nDL.setNombreArticulo(DL.getNombreArticulo());
            	nDL.setImporteArticulo(DL.getImporteArticulo());
            	nDL.setTarifa(DL.getTarifa());
            	nDL.setUnidades(DL.getUnidades());
            	nDL.setUsuarioCreacion(DL.getUsuarioCreacion());
            	nDL.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            	nDL.setCodigoImpuesto(DL.getCodigoImpuesto());
            	nDL.setPorcentajeIva(DL.getPorcentajeIva());
            	nDL.setPorcentajeRecargo(DL.getPorcentajeRecargo());
            	nDL.setPorcentajeDescuento(DL.getPorcentajeDescuento());
            	nDL.setLinea(TDOC.GetLineasDocumento().indexOf(nDL));
            	nDL.UnFreeze();                				
                    
            	DL.setEstado("D");
        	        
            }        			
        }
			
		//Guardamos el documento si existe con todas las líneas insertadas
		if (TDOC!=null)
			cDocumento.SaveDocumento(TDOC);
			
        //Marcamos la propuesta de pedido como cerrada
        sdDocumento PROPUESTA = cDocumento.GetDocumentoByCodigo("PP", DOCUMENTO.GetCabecera().getNumDocumento());
            	
        // The PP document with this document's number is closed with state "C"; when none is found
        // nothing is closed.
        if (PROPUESTA!=null){
            		
	        PROPUESTA.GetCabecera().setEstado("C");	
	
	        // guardamos la propuesta
	        cDocumento.SaveDocumento(PROPUESTA);

        }

        // Retornar
    	callingIntent = new Intent();
    		
    	callingIntent.putExtra("CLASE", CLASE);
    	callingIntent.putExtra("CODIGO", 0);
    	callingIntent.putExtra("LASTACTION", "D");
    		
    	DOCUMENTO = null;
    		
    	if (CDOCUMENTO !=null)
    	{
    		CDOCUMENTO.CloseView();
    		CDOCUMENTO.Destroy();
    	}
    		
    	CDOCUMENTO =null;
    		
    	setResult(1, callingIntent);
    	finish(); 						            
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Seleccionar pedido
    //////////////////////////////////////////////////////////////////////////////////////////
    public void DoSeleccionarPedido()
    {
        // Only AC documents with a supplier set can import an order; the card lists PC orders for
        // that supplier.
        if (pBasics.isEquals("AC", CLASE))
        {
            if (DOCUMENTO!=null) {
                if (pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica()))
                {
                	
    				final aSeleccionPedido f = new aSeleccionPedido(this.context, context);
    				
    				f.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
    				f.setCardKind(pEnum.CardKind.Unbound);
    				f.setCardParent(this.context);
    				f.setOnSeleccionPedido(new aSeleccionPedido.OnSeleccionPedido() {
						
						@Override
						public void pedidoSelected(boolean selected, final Integer codigo) {
		                	if (selected==true) {
		                        if (codigo != 0)
		                        {
		
		            				pQuestion.RunNoModal(
		            						cCommon.getLanguageString(R.string.Informacion_al_usuario), 
		            							cCommon.getLanguageString(R.string._Desea_insertar_el_pedido_) + " " + codigo + " " +  cCommon.getLanguageString(R.string._en_el_albaran_actual_) + "\n" + cCommon.getLanguageString(R.string.El_pedido_se_cerrara_y_no_se_podra_insertar_en_ningun_otro_albaran_),  context, 
		            						new pQuestion.OnDialogResult() {
												
												@Override
												public void onResult(Object obj, pQuestion.DialogResult result) {
													
													if (result==pQuestion.DialogResult.OK){
		
								                        String ClasePedido = "";
								                        
								                         // Maps the delivery class to its order class; AC
								                         // reads PC orders.
								                         if (pBasics.isEquals("AC", CLASE))
								                            ClasePedido = "PC";
								
								                         if (pBasics.isEquals("AV", CLASE))
								                             ClasePedido = "PV";
								
								                      // cargamos el documento seleccionado
								                  	   sdDocumento DOC =cDocumento.GetDocumentoByCodigo(ClasePedido, codigo);
								
								                  	   if (DOC!=null)
								                  	   {
								                              
								                  		   //insertamos las lineas pendientes
								                        for(sdDocumentoLinea LA : DOC.GetLineasDocumento()) {

								                        	// Only active lines are copied, with their units,
								                        	// price and discount percentage.
								                        	if (pBasics.isEquals("A", LA.getEstado()))
								                        	{
										                        ContentValues rowart = cDocumento.GetArticuloByCodigo(LA.getCodigoArticulo());

										                        if (CDOCUMENTO != null)
									                              CDOCUMENTO.AddProductoGeneric(
									                                	LA.getCodigoArticulo(), 
									                                	LA.getUnidades(), 
									                                	null, 
									                                	null, 
									                                	LA.getImporteArticulo(), 
									                                	cPersistDocArticulos.generateArticulo(LA.getCodigoArticulo(), CLASE),
									                                	LA.getPorcentajeDescuento());
								                        	}
								                        }
								                        
								                        //marcamos el documento
								                        DOC.GetCabecera().setEstado("C");
								                        // The imported order is closed, so it cannot be
								                        // inserted again.
								                        cDocumento.SaveDocumento(DOC);
								
								            			pMessage.ShowMessage(
								            					context, 
								            					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								            					cCommon.getLanguageString(R.string.El_pedido_) + " " + String.valueOf(codigo) + " " + cCommon.getLanguageString(R.string._se_ha_insertado_correctamente_en_el_albaran_actual_)  +"\n" + cCommon.getLanguageString(R.string.El_pedido_se_ha_cerrado_));
								
								
								                  	   }
								                  	   else
								                  	   {
								                      	   pMessage.ShowMessage(
								                      			   context, 
								                      			   cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								                      			   cCommon.getLanguageString("Se ha producido un error al insetar el pedido ") + " " + String.valueOf(codigo)  + " " + cCommon.getLanguageString(R.string._en_el_albaran_actual_)  );	
								                  	   }
								                  	   
								            	}
											}
										});                            	
		                        }
		                	}

						}
					});
    				
    				//CLASE
    				f.CLASE = "PC";
    				//Analitica
    				f.ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
                	f.CreateLayout("main");
					
    			}
    			
    			else {
    				
    				pMessage.ShowMessage(this.context, 
                            cCommon.getLanguageString(R.string.Informacion_al_usuario), 
                            cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));	
    			}
    			                                  			
            }	
            else
            	pMessage.ShowMessage(
    					this.context, 
    					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
    					cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));	
        }
    }
	
    //////////////////////////////////////////////////////////////////////////////////////////
    // Plantilla Vacia
    //////////////////////////////////////////////////////////////////////////////////////////
    public void DoPlantilla(){
    	
        // Prompt text depends on CLASE; confirming fills an empty document with one zero-unit line
        // per article priced in TARIFA.
        String Pregunta = "";

        if (pBasics.isEquals("AC", CLASE))
            Pregunta=cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de compra?");

        if (pBasics.isEquals("AV", CLASE))
        	Pregunta = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de venta?");

        if (pBasics.isEquals("PC", CLASE))
        	Pregunta = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de compra?");

        if (pBasics.isEquals("PV", CLASE))
        	Pregunta = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de venta?");

        if (pBasics.isEquals("PP", CLASE)) 
            Pregunta = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de una propuesta de pedido?");

        if (pBasics.isEquals("IN", CLASE)) 
            Pregunta = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un inventario?");

        pQuestion.RunNoModal(
        		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
        		Pregunta, 
        		context,
        		new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object obj, pQuestion.DialogResult result) {
						
						if (result==pQuestion.DialogResult.OK){
							
				            // For PC, AC and AV, CrearNuevoDocumento only opens a selector, so
				            // DOCUMENTO stays null here and the must-have-a-document message
				            // appears.
				            if (DOCUMENTO==null)
				            	CrearNuevoDocumento();
				
				            if (DOCUMENTO != null)
				            {
				                //comprobamos si no hay ninguna linea en el documento para poder insertar una plantilla vacía
				                if (DOCUMENTO.GetLineasDocumento().size() == 0)
				                {
				                    //Recorremos todas las familias
				                    for (cPersistDocFamilias.cFamilia MyFamillia : cPersistDocFamilias.getFamilias())
				                    {
				                        if (MyFamillia != null 
				                        		&& MyFamillia.articulos != null
				                        		&& MyFamillia.articulos.getArticulos() != null) 
				                        {
				                            
				                            //Recorremos todos los artículos
				                            for (cPersistDocArticulos.cArticulo MyArticle : MyFamillia.articulos.getArticulos()) {
				                            	
				                                Float Importe = cDocumento.GetImporteArticulo(TARIFA,MyArticle.codigo,CLASE);
				                          	    
				                                // Single articles need a non-zero price, except in
				                                // IN documents, where zero-priced articles are also
				                                // added.
				                                if (!MyArticle.haschildren){
				                            	
				                                    //Creamos 1 documentolinea con el nuevo artículo
				                                    if (!(Importe.floatValue() == 0.0f && !pBasics.isEquals("IN", CLASE)) 
				                                    		&& CDOCUMENTO!=null)
				                                    {
				                                        //Add to Documento	
				                                    	CDOCUMENTO.AddProductoGeneric(
				                                    			MyArticle.codigo,
				                                    			0.0f, 
				                                    			null, 
				                                    			null, 
				                                    			Importe,
				                                    			MyArticle);
				                                    }
				                                }
				                                else{
			                            	
				                                    // Articles with children add each child with zero
				                                    // units and the parent's price and article object,
				                                    // skipped when that price is 0 outside IN.
				                                    if (Importe.floatValue() == 0.0f && !pBasics.isEquals("IN", CLASE)) 
				                                    	continue;
					                            
				                                    for (ContentValues APV: cDocumento.GetArticuloChildrens(MyArticle.codigo)){

				                                        if (CDOCUMENTO!=null)
				                                        {
				                                        	//Sin cantidad
				                                        	CDOCUMENTO.AddProductoGeneric(
				                                        			APV.getAsString("Codigo"), 
				                                        			(float) 0, 
				                                        			null, 
				                                        			null, 
				                                        			Importe,
				                                        			MyArticle);
				                                        }
				                                    }			                            	
				                                }
				                            }
				                        }
				                    }
				                } else {
				                    // informamos al usario que debe borrar todas las líneas del documentos para poder generar la propuesta vacía
				                    pMessage.ShowMessage(
				                    		context, 
				                    		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
				                    		cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
				                }
				            } else {
				                // informamos al usuario que debe abrir un documento
				                pMessage.ShowMessage(
				                		context, 
				                		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
				                		cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
				            }
				        }						
					}
				});
    }

    /**
     * IN and PP create a document directly; other classes open the customer or supplier selector
     * instead.
     */
    public void CrearNuevoDocumento()
    {
    	if (pBasics.isEquals("IN", CLASE)
    			|| pBasics.isEquals("PP", CLASE) ){

    		CrearNuevoDocumento(null);
    	}
    	else
    		AnaliticaButtonClick();
    }
    
    /**
     * Builds an open document of CLASE with the next number, today's date, the current user and
     * the remembered tariff, stores it in DOCUMENTO and saves it.
     */
    public void CrearNuevoDocumento(String Analitica)
    {
    	sdDocumento NUEVODOC = new sdDocumento();

		NUEVODOC.GetCabecera().Freeze();
		
		NUEVODOC.GetCabecera().setClase(CLASE);
		
		NUEVODOC.GetCabecera().setNumDocumento(cDocumento.NextDocumento(CLASE));
		
		NUEVODOC.GetCabecera().setEstado("A");
		NUEVODOC.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
		NUEVODOC.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
		NUEVODOC.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
		NUEVODOC.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
		
		NUEVODOC.GetCabecera().setTarifa(TARIFA);
		NUEVODOC.GetCabecera().setTarifa_Nombre(TARIFA_NOMBRE);
		
		NUEVODOC.GetCabecera().UnFreeze();

		DOCUMENTO = NUEVODOC;

		if (pBasics.isNotNullAndEmpty(Analitica)){
			
			// Analitica is applied only for PC, AC and AV.
			if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE))
        	{
				cDocumento.Cambiar_Analitica(DOCUMENTO,Analitica);
        	}

			if (pBasics.isEquals("AV", CLASE))
        		cDocumento.Cambiar_Analitica(DOCUMENTO,Analitica);
        				    
		}
		    
		// Saved through cDocumento directly; no call here hands it to CDOCUMENTO.
		cDocumento.SaveDocumento(NUEVODOC);			
    }
    
    /**
     * PC and AC open suppliers, AV opens customers, and other classes do nothing.
     */
    public void AnaliticaButtonClick()
    {
        if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE))
        	ShowViewProveedores();

        if (pBasics.isEquals("AV", CLASE))
        	ShowViewClientes();
        
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Generar pedido a partir de las unidades vendidas desde el último pedido
    //////////////////////////////////////////////////////////////////////////////////////////
    public void DoGenerarDesdeUnidadesVendidas()
    {
    	
        pQuestion.RunNoModal(
        		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
        		cCommon.getLanguageString(R.string._Desea_crear_automaticamente_un_pedido_de_las_cantidades_vendidas_desde_el_ultimo_pedido_), 
        		context, new pQuestion.OnDialogResult(){
					
					@Override
					public void onResult(Object obj, pQuestion.DialogResult result) {
						
						if (result==pQuestion.DialogResult.OK){
							
				            if (DOCUMENTO==null)
				            	CrearNuevoDocumento();
				
				            if (DOCUMENTO != null)
				            {
				                //comprobamos si no hay ninguna linea en el documento para poder insertar las unidades vendidas
				                if (DOCUMENTO.GetLineasDocumento().size() == 0)
				                {
				                    //Recorremos todas las familias
				                    for (cPersistDocFamilias.cFamilia MyFamillia : cPersistDocFamilias.getFamilias())
				                    {
				                        if (MyFamillia != null 		                        		
				                        		&& MyFamillia.articulos != null 
				                        		&& MyFamillia.articulos.getArticulos() != null)
				                        {
				                            
				                            //Recorremos todos los artículos
				                            for (cPersistDocArticulos.cArticulo MyArticle : MyFamillia.articulos.getArticulos()) {
				                            
				                            	// Price of each article in TARIFA for this class;
				                            	// articles with price 0 are never added here.
				                            	Float Importe = cDocumento.GetImporteArticulo(TARIFA,MyArticle.codigo,CLASE);
				                          	    
				                            	if (MyArticle.haschildren == false){
						                            // Single articles use their udvendidas value and are
						                            // added only when it is above 0.
						                            if (Importe.floatValue() != 0.0f && MyArticle.udvendidas>0 
						                            		&& CDOCUMENTO!=null){
										            	//Add to Documento	
						                                CDOCUMENTO.AddProductoGeneric(
						                                		MyArticle.codigo, 
						                                		MyArticle.udvendidas, 
						                                		null, 
						                                		null, 
						                                		Importe,
						                                		MyArticle);
						                            }
				                            	}
				                            	else{

				                            		if (Importe.floatValue() != 0.0f){

							                            // Each child's sold units are counted since the date
							                            // of the last document of this class containing that
							                            // child, and only positive counts are added.
							                            for(ContentValues AP: cDocumento.GetArticuloChildrens(MyArticle.codigo)){
							                            	
							                            	//Unidades vendidas para familia
							                            	Float udvendidas = cDocumento.GetVentasAfterDate(
					                                    		AP.getAsString("Codigo"),
							                            		cDocumento.GetLastDocumentoDate(
							                            				AP.getAsString("Codigo"), 
							                            				CLASE));
							                            	
							                            	if (udvendidas>0 && CDOCUMENTO!=null)
								                            	//Add to Documento	
								                            	CDOCUMENTO.AddProductoGeneric(
								                            			AP.getAsString("Codigo"), 
								                            			udvendidas, 
								                            			null, 
								                            			null, 
								                            			Importe,
								                            			MyArticle);							                            		
							                            }
						            		       }		                            		
				                            	}
				                        	}
				                       }
				                    }
				                } else {
				                    // informamos al usario que debe borrar todas las líneas del documentos para poder generar la propuesta vacía
				                    pMessage.ShowMessage(
				                    		context, 
				                    		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
				                    		cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
				                }
				            } else {
				                // informamos al usuario que debe abrir un documento
				                pMessage.ShowMessage(
				                		context, 
				                		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
				                		cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
				            }
				        }						
					}
				});
    }    
    
    /**
     * Sets each grid article's in-use flag to whether the document holds an active line of it with
     * non-zero units, writing only when the flag changes.
     */
    private void ReconcileProducts(){

    	if (!(DOCUMENTO==null) &&
				!(CDOCUMENTO==null) ){

			boolean inserted = false;

			for (cPersistDocFamilias.cFamilia MyFamillia : cPersistDocFamilias.getFamilias())
            {
                if (MyFamillia != null 
                		&& MyFamillia.articulos != null
                		&& MyFamillia.articulos.getArticulos() != null) 
                {
                    
                    //Recorremos todos los artículos
                    for (cPersistDocArticulos.cArticulo MyArticle : MyFamillia.articulos.getArticulos()) {
                    
                    	inserted = GetProductIsInserted(MyArticle.codigo);
                    	
                    	if (MyArticle.getProductIsInUse() != inserted)
                    		MyArticle.setProductIsInUse(inserted);
                    	
                	}
                }
            }
		}
    	
    }
    
    /**
     * Linear scan of the lines; lines marked "D" or with 0 units do not count.
     */
    private boolean GetProductIsInserted(String Codigo){

		for (sdDocumentoLinea TL : DOCUMENTO.GetLineasDocumento()) {
			
			if (pBasics.isEquals(Codigo, TL.getCodigoArticulo()) && pBasics.isEquals("A", TL.getEstado()) && TL.getUnidades()!=0) {
				
				return true;
				
			}
		}
    
    	return false;
    }
    
    
    /**
     * Floating print menu: ticket printer, system print preview on KitKat or later unless
     * isCHDROID, CSV, PDF and email.
     */
    public void DoPrintDocumento(){
    	
		BBARPRINT = new gsActionBar(context);
		BBARPRINT.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
		BBARPRINT.setParentView(findActionBar(this));
		BBARPRINT.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		BBARPRINT.AddAction(CreateAction(
				"TICKET",  
				cCommon.getLanguageString(R.string.Impresion_en_impresora_de_Tickets),   
				cCommon.getDrawable(R.drawable.act_prt), ""));
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    	if (!pBasics.isCHDROID() )
	    		BBARPRINT.AddAction(CreateAction(
	        		"GOOGLE",  
	        		cCommon.getLanguageString(R.string.Impresion___Previsualizacion),   
	        		cCommon.getDrawable(R.drawable.act_gcloud), ""));
	    
	    BBARPRINT.AddAction(CreateAction(
	    		"CSV",  
	    		cCommon.getLanguageString(R.string.Exportacion_EXCEL),   
	    		cCommon.getDrawable(R.drawable.act_excel), ""));
	    
	    BBARPRINT.AddAction(CreateAction(
	    		"PDF",  
	    		cCommon.getLanguageString(R.string.Exportacion_PDF),   
	    		cCommon.getDrawable(R.drawable.act_acrobat), ""));
		
	    BBARPRINT.AddAction(CreateAction(
	    		"EMAIL",  
	    		"EMAIL",
	    		cCommon.getDrawable(R.drawable.act_email), ""));
				    
		//Build It
		BBARPRINT.CreateVisualComponent();
		BBARPRINT.Show();
    }

    /**
     * Prints on the ticket printer with a count argument of 1; errors are shown with their stack
     * trace.
     */
    public void DoPrintDocumentoTicket(){
    	
    	try{
   			cDocumento.PrintDocumento(DOCUMENTO, 1);
    	}
    	catch(Exception e){
    		cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
    	}

    }

    /**
     * Builds a cDocumentPrinting card inside venta_dummy; CreateLayout builds it, and
     * ViewInitialized then issues PRTCOMMAND; completion closes it and reports success or failure.
     */
    public void DoPrintDocumentoOther(final pEnum.PrintAction PRTCOMMAND){

    	final cDocumentPrinting cAMS = new cDocumentPrinting((LinearLayout) findViewById(R.id.venta_dummy), pDocumento.this.context, this);
    	cAMS.PRINTCOMMAND = PRTCOMMAND;
    	cAMS.setCardCaption("");
    	cAMS.setCardKind(pEnum.CardKind.None);
    	cAMS.setCardParent(pDocumento.this.context);
    	cAMS.setOnFrameworkListener(new pDocumento.OnFrameworkListener() {
			@Override
			public void ListadoFinished(boolean result) {
					cAMS.Close();
					if (result){
						pMessage.ShowMessage(pDocumento.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), 
									cCommon.getLanguageString(R.string.Listado_finalizado_ok));
						}
					else{
						pMessage.ShowMessage(pDocumento.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), 
									cCommon.getLanguageString(R.string.Listado_finalizado_ko));
						}
				
			}
    	});
    	cAMS.CreateLayout("tmp");
    }
    

	//---------------------------------------------------------------------------------------------------
	//     MENU
	//---------------------------------------------------------------------------------------------------
	@Override
	protected void MenuCreated() {

	}


	/**
	 * Pager adapter over the two fixed pages in LL, inserting each page at index 0 and saving no
	 * state.
	 */
	private class sliderPagerAdapter extends PagerAdapter
	{

	    @Override
	    public int getCount() {
	        return LL.length;
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {

	    	LinearLayout  view = LL[position];
	        ((ViewPager) collection).addView(view, 0);
	        return view;
	    }

	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((LinearLayout) object);

	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // A page matches its key because instantiateItem returns the view itself.
	        return view == ((LinearLayout ) object);
	    }

	    @Override
	    public Parcelable saveState() {
	        return null;
	    }

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
    
    //paginador
	CirclePageIndicator indicator;
	sliderPagerAdapter vPageAdapter;
	cCustomViewPager vPager;

	LinearLayout rootView;
	LinearLayout keyboardView;
	
	/**
	 * Two pager pages: 0 holds the document view, 1 the product panel.
	 */
	LinearLayout LL[] = new LinearLayout[2];
	/**
	 * Keypad panel; set to null on the close paths, and the KB_ helpers treat null as an empty
	 * keypad.
	 */
	private cBotoneraDocumento cMV;

	/**
	 * Shared by the action bar and the long-press popup; each assignment replaces the previous
	 * bar.
	 */
	gsActionBar ABAR=null;
	
	gsActionBar BBAR;
	/**
	 * Print menu built by DoPrintDocumento and hidden after any print action.
	 */
	gsActionBar BBARPRINT;
    
    /**
     * Result intent filled by every exit path before setResult.
     */
    protected Intent callingIntent;

    private final static int MAX_AVAILABLE = 1;
    /**
     * Fair semaphore holding one permit.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    
    //Touch View
    LinearLayout mCabecera;
    
    /**
     * True once the delayed keypad build has run; OLCL refreshes only then.
     */
    boolean ISKEYBOARDVISIBLE = false;
    
    Object SYNCSETSEMAPHORE=new Object();
    
    boolean ISPAYTRANSMIITING = false;
    
    /**
     * On real size changes, re-selects the current keypad page after 500 ms so the keypad redraws
     * at the new size.
     */
    View.OnLayoutChangeListener OLCL = new View.OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

			// Ignores empty bounds and layouts whose bounds did not change.
			if (left==0 && top==0 && right==0 && bottom==0)
				return;
			
			if (left==oldLeft && right==oldRight && top==oldTop && bottom==oldBottom)
				return;
					
			if (ISKEYBOARDVISIBLE)
			{
				
				MAINLAYOUT.postDelayed(new Runnable() {
					
					@Override
					public void run() {
				        try{		           
        					
        					Log.d("OLCL", "Refreshing KEYBOARD");
		        			cMV.setPage(cMV.getRegionActual());
        					
					        } 
				        catch(Exception e) 
				        { 
				            e.printStackTrace(); 
				        } 
					}
				}, 500); 

			}
			
		}
	};
	
	/**
	 * Set to this activity in onCreate.
	 */
	private Context context;
	
	//WAN
	gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {

		 // Ignores data while input is blocked or before the layout exists, then posts the card
		 // handling to the UI thread.
		 @Override
         public void onSerialReceived(final String CADENA) {
			 
			 //If it is not LOADED no read it
			 if (!LOADED)
				 return;
			 
			 //Not started view, no process it.
			 if (MAINLAYOUT==null)
				 return;
			 
			 MAINLAYOUT.post(new Runnable() {

				@Override
				public void run() {
					
					//first we read if it is a socio
	    			ContentValues Data = cTicket.GetClienteByTarjeta(CADENA);
	                
					// A card first matches a client, which becomes the document's analitica;
					// otherwise it is tried as a user card.
					if (Data != null) {

						if (DOCUMENTO!=null)
		    				CDOCUMENTO.setAnalitica(Data);
						
	                    return ;
					}			                
					
					//Now if it is a usuario
					ContentValues Operario = cTicket.GetUsuarioByTarjeta(CADENA);
					
					if (Operario != null){
	                    
						// TipoAcceso "T" marks a training user; a card whose training mode differs
						// from the current one is refused.
						boolean iTRAINING = Operario.getAsString("TipoAcceso").equals("T");
		                
						if (cMain.TRAINING != iTRAINING)
		                {
			                gsAbstractMessage m = new gsAbstractMessage(context);
			                m.setKind(pEnum.MensajeKind.Alert);
			                m.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
			                m.setExtendedInfo("");
			                m.Run();
		                }
	                
		                else {
		                	
			                // Logging in switches the global user, stores it as "lastuser", clears
			                // cached permissions and stamps the document's creator.
			                cMain.USUARIO = Operario.getAsString("Codigo");
			                cMain.USUARIO_NOMBRE = Operario.getAsString("Nombre");
			                cMain.USUARIO_FOTO = Operario.getAsByteArray("Imagen");
			                
			                if (Operario.getAsString("TipoAcceso").equals("T")){
			                	cMain.TRAINING = true;
			                }else{
			                	cMain.TRAINING = false;
			                }

			                gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

			                cCommon.ReplicateUser();
						                
							//Copiamos el ultimo usuario logado translado de cMain
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);
							SharedPreferences.Editor edit = preferences.edit();
							
							edit.putString("lastuser",Operario.getAsString("Codigo"));
							edit.commit();
			                    												
							//Limpiamos los permisos
							cDBUsuarios.ClearPermissions();
							
					        if (DOCUMENTO!=null)
					        	DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
				            
	                    }
					}
					else {
						
		                gsAbstractMessage m = new gsAbstractMessage(context);
		                m.setKind(pEnum.MensajeKind.Alert);
		                m.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida));
		                m.setExtendedInfo("");
		                m.Run();
					}
				}
			});
				 
		 }			
	};
	
	//PRX
	gsBaseDevice.OnSerialReceiverListener DevicePRX_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
		
		// Same card handling as the WAN listener; only the final invalid-card message differs.
		@Override
		public void onSerialReceived(final String CADENA) {
			
			 //If it is not LOADED no read it
			 if (!LOADED)
				 return;
			 
			 //Not started view, no process it.
			 if (MAINLAYOUT==null)
				 return;
			 
			 MAINLAYOUT.post(new Runnable() {

				@Override
				public void run() {
					
					//first we read if it is a Cliente
	    			ContentValues Data = cTicket.GetClienteByTarjeta(CADENA);
	                
					if (Data != null) {

						if (DOCUMENTO!=null)
		    				CDOCUMENTO.setAnalitica(Data);

	                    return ;
					}			                
					
					//Now if it is a USUARIO
					ContentValues Operario = cTicket.GetUsuarioByTarjeta(CADENA);
					
					if (Operario != null){
	                    
						boolean iTRAINING = Operario.getAsString("TipoAcceso").equals("T");
		                
						if (cMain.TRAINING != iTRAINING)
		                {
			                gsAbstractMessage m = new gsAbstractMessage(context);
			                m.setKind(pEnum.MensajeKind.Alert);
			                m.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
			                m.setExtendedInfo("");
			                m.Run();
		                }
	                
		                else {
		                	
			                cMain.USUARIO = Operario.getAsString("Codigo");
			                cMain.USUARIO_NOMBRE = Operario.getAsString("Nombre");
			                cMain.USUARIO_FOTO = Operario.getAsByteArray("Imagen");
			                
			                if (Operario.getAsString("TipoAcceso").equals("T")){
			                	cMain.TRAINING = true;
			                }else{
			                	cMain.TRAINING = false;
			                }

			                gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

			                cCommon.ReplicateUser();
						                
							//Copiamos el ultimo usuario logado translado de cMain
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cMain.context);
							SharedPreferences.Editor edit = preferences.edit();
							
							edit.putString("lastuser",Operario.getAsString("Codigo"));
							edit.commit();
			                    												
							//Limpiamos los permisos
							cDBUsuarios.ClearPermissions();
							
					        if (DOCUMENTO!=null)
					        	DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
				            
	                    }
					}
					else {
						
		                gsAbstractMessage m = new gsAbstractMessage(context);
		                m.setKind(pEnum.MensajeKind.Alert);
		                m.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
		                m.setExtendedInfo("");
		                m.Run();
					}
				}
			});

		}
	}; 
	
}
