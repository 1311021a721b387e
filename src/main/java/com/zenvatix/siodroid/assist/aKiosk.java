/*
 * Builds a kiosk settings page: banner and background images, a pay-at-bar switch, a dark/light
 * theme switch, and two button grids for choosing which payment methods and which service types
 * the kiosk offers. When fields are created, the saved selection is loaded first, then two scratch
 * tables on the "internal" connection are rebuilt and filled from the main database, each row
 * marked "A" if its code was saved as selected and "I" otherwise. Each grid is bound to one
 * scratch table, with Estado as its selection field. ViewInitialized then copies the saved images
 * and switch values into the editors. On close, CanClose offers to save; saving gathers the editor
 * values and every "A" code from both tables and hands them to cPersistKiosk.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;

import java.util.ArrayList;
import java.util.Arrays;

public class aKiosk extends gsGenericData  
{
	private static final Object IOBOBJECT = new Object();
	/**
	 * Root returned by the layout inflation in InstantiatePage; Close empties it and sets it to
	 * null.
	 */
	private LinearLayout TMP;
	
	public interface OnCloseActions
	{
		public void onClose();
	} 
	
	private OnCloseActions onCloseActions;
	
	public void setOnCloseActions(OnCloseActions value)
	{
		this.onCloseActions = value;
	}

	protected String ValorAnterior = "";
	protected gsAbstractEditGridView eGV;

	
    /**
     * parent must be a LinearLayout or the cast in the InstantiatePage call throws
     * ClassCastException.
     */
    public aKiosk(Object parent, Context context_param, cSiodroidActivity activity_param)
    {
    	super(null);
    	
    	// Must be set before InstantiatePage, which uses it to get the layout inflater.
    	this.context = context_param;

    	// Codigo is the key column, matching the key field given to both grids in CreateFields.
    	this.Claves.add("Codigo");
    	
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.InstantiatePage((LinearLayout)parent, R.string.Configuracion_kiosko);
		activity_param.setHelpCaption(R.string.Ayuda___Configuracion_kiosko);
		activity_param.setHelpMessage(R.string.HELPKIOSKO);
		activity_param.setSHelpCaption("Ayuda___Configuracion_kiosko");
		activity_param.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Fees));

        // Both layers are 640 wide on screens over 8 inches; smaller screens pass -1 instead.
        if (pBasics.isPlus8Inch())
        {
        	this.AddLayer(false, 640, true);
        	this.AddLayer(false, 640, true);        	
        	this.PageLayout = pEnum.pageLayout.Manual;        	
        }
        else
        {
        	this.AddLayer(false, -1, true);
        	this.AddLayer(false, -1, true);        	
        	this.PageLayout = pEnum.pageLayout.Manual;        	
        }
        
        this.ActivityMenu = activity_param.ActivityMenu;
		this.ActivityForm = activity_param;

		// Routes data actions to ODAEL_MODULE below.
		this.setOnDataActionAlternative(ODAEL_MODULE);
    }
    
    /**
     * LayoutInflater.inflate with a non-null root attaches the page to that root and returns the
     * root itself, so TMP ends up being the passed layout. The caption and card caption both come
     * from the language lookup of the same resource id.
     */
    public void InstantiatePage(LinearLayout layout, int Caption)
	{
		LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, layout);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(Caption));
	}

	/**
	 * The superclass closes first. The page views are then removed from TMP, and setting TMP to
	 * null makes a second Close skip that step.
	 */
	public void Close()
	{
		super.Close();
   		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	/**
	 * Both are filled by LoadSelection and stay null when persistence returns nothing;
	 * ViewInitialized checks for null before using them.
	 */
	cPersistKiosk.cKioskImages images;
	cPersistKiosk.cKioskExtraParams extraparams;

	/**
	 * Switch values are normalised: any cobroenbarra other than "S" becomes "N", and any darktheme
	 * other than "O" (null included) becomes "C". The image editors are left untouched when images
	 * is null.
	 */
	@Override
	public void ViewInitialized() {
		if (images!=null)
		{
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Banner").SetCurrentValue(images.banner);
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Background").SetCurrentValue(images.background);
		}
		if (extraparams!=null)
		{
			if (pBasics.isEquals("S", extraparams.cobroenbarra))
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PagoBarra").SetCurrentValue("S");
			else
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PagoBarra").SetCurrentValue("N");

			if (pBasics.isEquals("O", extraparams.darktheme))
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DarkTheme").SetCurrentValue("O");
			else
				this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DarkTheme").SetCurrentValue("C");

		}
	}

	@Override
	public void CreateToolBar() 
	{
		
	}
	
	@Override
	public void CreateFilterBar()
	{
	}
	
	/**
	 * LoadSelection must run before the two ...ToTable calls, because they read
	 * MediosPagoSelection and TiposServicioSelection. The tables must also exist before rows are
	 * copied into them.
	 */
	@Override
	public void CreateFields() {


		this.LoadSelection();

    	this.CreateCustomTableMediosPago();
    	this.CreateCustomTableTiposServicio();
    	
    	this.MediosPagoToTable();
    	this.TiposSercicioToTable();

		// New rows default to Estado "A", the value SaveSelection treats as selected.
		this.FieldAdd("mediospago", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
		this.FieldAdd("mediospago", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("mediospago", "Estado", "DM_ESTADO", true, false, "A");
		this.FieldAdd("mediospago", "Imagen", "DM_IMAGEN", false, false, (Object) null);
		this.FieldAdd("mediospago", "Color", "", false, false, (Object) null);

		this.FieldAdd("tiposservicio", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
		this.FieldAdd("tiposservicio", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("tiposservicio", "Estado", "DM_ESTADO", true, false, "A");
		this.FieldAdd("tiposservicio", "Imagen", "DM_IMAGEN", false, false, (Object) null);
		this.FieldAdd("tiposservicio", "Color", "", false, false, (Object) null);
		
		///////////////////////////////////////////////////
		// GLOBAL PARAMS
		///////////////////////////////////////////////////
		this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Banner", null, 10, 60, -1, 120 , cCommon.getLanguageString("Imagen_banner_superior"), null, "DM_IMAGEN", 0); 
		this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Background", null, 11, 61, 330, 330, cCommon.getLanguageString("Imagen_background"), null, "DM_IMAGEN", 0); 
		this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_PagoBarra", null, 12, 62, 250, 65 , cCommon.getLanguageString("Caption_Permitir_pago_barra"), null, "DM_PAGOENBARRA", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_DarkTheme", null, 12, 63, 250, 65 , cCommon.getLanguageString("DarkThemeSelector"), null, "DM_DARKTHEME", 0);

		// Both image editors are switched to the big size after being added, since they are looked
		// up by name.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Banner").setImageSize(pEnum.imageSize.Big);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Background").setImageSize(pEnum.imageSize.Big);

		///////////////////////////////////////////////////
		// MEDIOS DE PAGO
		///////////////////////////////////////////////////
		this.EditorAdd("main", 
				pEnum.EditorKindEnum.ButtonsGrid, 
				"Grv_MediosPago", 
				null, 
				20, 
				60, 
				-1, 
				-2, 
				cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), 
				this.GetDataSourceFindById("mediospago"), 
				true, 
				"",
				1);
		
		// The grid is configured only after EditorAdd, because it is fetched by name from the main
		// view.
		final gsEditor egv = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_MediosPago");
		
		egv.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		egv.setGridItemsType("Articulo");
		egv.setGridCellsCanDecreaseSize(true);
		egv.setGridCellsCanIncreaseSize(true);
		egv.setGridCols(4);
		egv.setGridColsLow(3);
		egv.setGridRows(4);
		egv.setGridItemsWidth(95);
		egv.setGridItemsHeight(140);
		egv.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
		// Binding Estado as the selected field makes the grid's selection state the same column
		// SaveSelection reads back.
		egv.setFieldCodigo(this.GetDataSourceFindById("mediospago").FieldCollectionFindByName("Codigo"));
		egv.setFieldImage(this.GetDataSourceFindById("mediospago").FieldCollectionFindByName("Imagen"));
		egv.setFieldSelected(this.GetDataSourceFindById("mediospago").FieldCollectionFindByName("Estado"));
		egv.setFieldTexto(this.GetDataSourceFindById("mediospago").FieldCollectionFindByName("Nombre"));
		egv.setFieldColor(this.GetDataSourceFindById("mediospago").FieldCollectionFindByName("Color"));		
		// Must match the scratch table created in CreateCustomTableMediosPago.
		egv.setTableName("TMP_MEDIOSPAGO");
		egv.setKeyFields(new String[] {"Codigo"});
		egv.setGridOrderByCode(false);
		egv.setGridOrderByCount(false);
		egv.setGridOrderByOrder(false);
		egv.setGridOrderByText(true);
		egv.setGridCanChangeValues(true);

		///////////////////////////////////////////////////
		// TIPOS DE SERVICIO
		///////////////////////////////////////////////////
		this.EditorAdd("main", 
				pEnum.EditorKindEnum.ButtonsGrid, 
				"Grv_TiposServicio", 
				null, 
				20, 
				61, 
				-1, 
				-2, 
				cCommon.getLanguageString(R.string.Lista_de_TiposServicio), 
				this.GetDataSourceFindById("tiposservicio"), 
				true, 
				"",
				1);

		// Configured the same way as the payment grid, but over the tiposservicio source and
		// TMP_TIPOSSERVICIO.
		final gsEditor egt = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_TiposServicio");
		
		egt.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		egt.setGridItemsType("Articulo");
		egt.setGridCellsCanDecreaseSize(true);
		egt.setGridCellsCanIncreaseSize(true);
		egt.setGridCols(4);
		egt.setGridColsLow(3);
		egt.setGridRows(4);
		egt.setGridItemsWidth(95);
		egt.setGridItemsHeight(140);
		egt.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
		egt.setFieldCodigo(this.GetDataSourceFindById("tiposservicio").FieldCollectionFindByName("Codigo"));
		egt.setFieldImage(this.GetDataSourceFindById("tiposservicio").FieldCollectionFindByName("Imagen"));
		egt.setFieldSelected(this.GetDataSourceFindById("tiposservicio").FieldCollectionFindByName("Estado"));
		egt.setFieldTexto(this.GetDataSourceFindById("tiposservicio").FieldCollectionFindByName("Nombre"));
		egt.setFieldColor(this.GetDataSourceFindById("tiposservicio").FieldCollectionFindByName("Color"));		
		egt.setTableName("TMP_TIPOSSERVICIO");
		egt.setKeyFields(new String[] {"Codigo"});
		egt.setGridOrderByCode(false);
		egt.setGridOrderByCount(false);
		egt.setGridOrderByOrder(false);
		egt.setGridOrderByText(true);
		egt.setGridCanChangeValues(true);
	}
	

	/**
	 * Scratch data sources, assigned in the CreateCustomTable methods and read by the copy methods
	 * and SaveSelection.
	 */
	gsGenericDataSource TTableMediosPago;
	gsGenericDataSource TTableTiposServicio;
	/**
	 * Saved codes, rebuilt by LoadSelection. They are empty, not null, when nothing was saved.
	 */
	public ArrayList<String> MediosPagoSelection;
	public ArrayList<String> TiposServicioSelection;
	
	protected ArrayList<pButtonSimple> botonesMediosPago = new ArrayList<pButtonSimple>();
	protected ArrayList<pButtonSimple> botonesTiposServicio = new ArrayList<pButtonSimple>();
	
	inoutBusy IOB = null;
	
	/**
	 * Reports every Custom action as handled, whatever its code, and every other action kind as
	 * not handled.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
	{
		@Override
		public Boolean OnDataActionExecute(gsAction acc) 
		{
			switch (acc.getAction())
			{
				case Custom:

					if (pBasics.isEquals(acc.getCodigo(), "testButton"))
					{
					}
					
					return true;
				default:
					break;
			}
			return false;
		}
	};
		
	/**
	 * True only for a non-empty value containing a comma: "3,5" gives true, "35" gives false.
	 */
	private static boolean isValidValue(String value)
	{
		if (!pBasics.isNotNullAndEmpty(value)) return false;
		if (value.contains(",")) return true;
		return false;
	}
	
	/**
	 * Parses the text before the first comma: "3,5" gives 3. Any failure returns 0, including a
	 * missing comma (substring(0, -1) throws), non-numeric text or null.
	 */
	private static Integer getLeftValue(String value)
	{
		try
		{
			return Integer.parseInt(value.substring(0, value.indexOf(",")));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Parses everything after the first comma: "3,5" gives 5, while "3,5,7" fails on "5,7" and
	 * gives 0. With no comma, indexOf returns -1, so the whole string is parsed: "35" gives 35.
	 */
	private static Integer getRightValue(String value)
	{
		try
		{
			return Integer.parseInt(value.substring(value.indexOf(",") + 1));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Posts to the main looper so it can be called from any thread. The argument is treated as a
	 * language key, not as display text.
	 */
	public static void ShowErrorMessage(final String error)
	{
		final Handler handler = new Handler(psCommon.context.getMainLooper());
		handler.post(new Runnable()
		{

			@Override
			public void run() 
			{
				gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(error));
			}
		});
	}

	/**
	 * Same posting as ShowErrorMessage, but shows an information toast.
	 */
	public static void ShowInformationMessage(final String error)
	{
		final Handler handler = new Handler(psCommon.context.getMainLooper());
		handler.post(new Runnable()
		{

			@Override
			public void run() 
			{
				gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(error));
			}
		});
	}

	/**
	 * Drops and recreates the table, so it starts empty each time the fields are built. Any
	 * exception stops the remaining steps and shows an error message.
	 */
	protected void CreateCustomTableMediosPago()
	{
        try
        {
        	this.TTableMediosPago = this.GetDataSourceFindById("mediospago");
        	
        	this.TTableMediosPago.setQuery("DROP TABLE [TMP_MEDIOSPAGO]");
        	this.TTableMediosPago.ExecuteSQL();

        	this.TTableMediosPago.setQuery("CREATE TABLE [TMP_MEDIOSPAGO] (" +
        			"\n" + "  [Codigo] nvarchar(20)" + "\n" +
        			", [Nombre] nvarchar(80)"  + "\n" +
        			", [Estado] nvarchar(1)"   + "\n" +
        			", [Imagen] image"    + "\n" +
        			", [Color] int"   + "\n" +     			
        			");");

        	this.TTableMediosPago.ExecuteSQL();

        	// Points the data source back at the scratch table so later Insert and RefreshCursor
        	// calls work on it.
        	this.TTableMediosPago.setQuery("SELECT * FROM TMP_MEDIOSPAGO");
        	this.TTableMediosPago.GetCursor();

        }
        catch (Exception e)
        {
        	 cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
	}
	
	/**
	 * Same rebuild as CreateCustomTableMediosPago, for TMP_TIPOSSERVICIO.
	 */
	protected void CreateCustomTableTiposServicio()
	{
        try
        {
        	this.TTableTiposServicio = this.GetDataSourceFindById("tiposservicio");
     	
        	this.TTableTiposServicio.setQuery("DROP TABLE [TMP_TIPOSSERVICIO]");
        	this.TTableTiposServicio.ExecuteSQL();

        	this.TTableTiposServicio.setQuery("CREATE TABLE [TMP_TIPOSSERVICIO] (" +
        			"\n" + "  [Codigo] nvarchar(20)" + "\n" +
        			", [Nombre] nvarchar(80)"  + "\n" +
        			", [Estado] nvarchar(1)"   + "\n" +
        			", [Imagen] image"    + "\n" +
        			", [Color] int"   + "\n" +     			
        			");");

        	this.TTableTiposServicio.ExecuteSQL();

        	this.TTableTiposServicio.setQuery("SELECT * FROM TMP_TIPOSSERVICIO");
        	this.TTableTiposServicio.GetCursor();

        }
        catch (Exception e)
        {
        	 cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
	}

	/**
	 * Copies payment methods whose Tipo is neither 'P' nor 'F', ordered by name, through a
	 * temporary source on the "main" connection. Example: with selection ["01","03"] and rows 01,
	 * 02, 03, Estado becomes A, I, A. Color is always 0.
	 */
	protected void MediosPagoToTable()
	{
        try
        {
        	gsGenericDataSource TMPDataSource = new gsGenericDataSource(null);
        	TMPDataSource.setConnectionId("main");
        	TMPDataSource.setQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F') order by Nombre");
        	TMPDataSource.ActivateDataConnection(false);
        	
        	pCursor cursor = TMPDataSource.GetCursor();

        	cursor.moveToFirst();

        	while (!cursor.getCursor().isAfterLast())
        	{
        		ContentValues values = new ContentValues();
        		
        		values.put("Codigo", cursor.getString("Codigo"));
        		values.put("Nombre", cursor.getString("Nombre"));
        		if (this.MediosPagoSelection.indexOf(cursor.getString("Codigo"))>=0)
            		values.put("Estado", "A");
        		else
            		values.put("Estado", "I");
        		values.put("Imagen", cursor.getBlob("Imagen"));
        		values.put("Color", 0);
        		this.TTableMediosPago.Insert("TMP_MEDIOSPAGO", values);
        		
        		cursor.moveToNext();
        	}
        	
        	// Re-reads the scratch table so the grid sees the inserted rows.
        	this.TTableMediosPago.RefreshCursor();
        	
        	// The temporary source is closed and destroyed only when no exception occurs earlier.
        	TMPDataSource.CloseDataConnection();
        	TMPDataSource.Destroy();
        }        
        catch (Exception e)
        {
        	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
	}
	
	/**
	 * Same copy as MediosPagoToTable, but only for service types whose Estado is 'A', checked
	 * against TiposServicioSelection.
	 */
	protected void TiposSercicioToTable()
	{
        try
        {
        	gsGenericDataSource TMPDataSource = new gsGenericDataSource(null);
        	TMPDataSource.setConnectionId("main");
        	TMPDataSource.setQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' order by Nombre");
        	TMPDataSource.ActivateDataConnection(false);
        	
        	pCursor cursor = TMPDataSource.GetCursor();

        	cursor.moveToFirst();

        	while (!cursor.getCursor().isAfterLast())
        	{
        		ContentValues values = new ContentValues();
        		
        		values.put("Codigo", cursor.getString("Codigo"));
        		values.put("Nombre", cursor.getString("Nombre"));
        		if (this.TiposServicioSelection.indexOf(cursor.getString("Codigo"))>=0)
            		values.put("Estado", "A");
        		else
            		values.put("Estado", "I");
        		values.put("Imagen", cursor.getBlob("Imagen"));
        		values.put("Color", 0);
        		this.TTableTiposServicio.Insert("TMP_TIPOSSERVICIO", values);
        		
        		cursor.moveToNext();
        	}
        	
        	this.TTableTiposServicio.RefreshCursor();
        	
        	TMPDataSource.CloseDataConnection();
        	TMPDataSource.Destroy();
        }        
        catch (Exception e)
        {
        	cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
	}
	
	/**
	 * Creates fresh lists on every call, so a missing params object or null arrays leave them
	 * empty.
	 */
	private void LoadSelection()
	{
		this.images = cPersistKiosk.getDefinedImages();
		this.MediosPagoSelection = new ArrayList<String>();
		this.TiposServicioSelection = new ArrayList<String>();

		this.extraparams = cPersistKiosk.getDefinedParams();

		if (this.extraparams!=null)
		{
			if (this.extraparams.mediospago!=null)
				this.MediosPagoSelection.addAll(Arrays.asList(this.extraparams.mediospago));
			if (this.extraparams.tiposservicio!=null)
				this.TiposServicioSelection.addAll(Arrays.asList(this.extraparams.tiposservicio));
		}
	}
	
	/**
	 * Reads the editors and walks each scratch table from the first row, collecting codes whose
	 * Estado is "A". Example: rows 01 A, 02 I, 03 A save as ["01","03"]. The image casts assume
	 * the editors hold byte arrays, and the switch casts assume strings. It returns true whenever
	 * it completes.
	 */
	private Boolean SaveSelection()
	{
		cPersistKiosk.cKioskImages 			cki = new cPersistKiosk.cKioskImages();
		cPersistKiosk.cKioskExtraParams 	ckep = new cPersistKiosk.cKioskExtraParams();

		cki.banner = (byte[]) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Banner").GetCurrentValue();
		cki.background = (byte[]) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Background").GetCurrentValue();
		
		ckep.cobroenbarra = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PagoBarra").GetCurrentValue();
		ckep.darktheme = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DarkTheme").GetCurrentValue();

		ArrayList<String> MediosPagoOk = new ArrayList<String>();
		this.TTableMediosPago.GetCursor().moveToFirst();
		while (!this.TTableMediosPago.GetCursor().getCursor().isAfterLast())
		{
			if (pBasics.isEquals(this.TTableMediosPago.GetCursor().getString("Estado"),"A"))
				MediosPagoOk.add(this.TTableMediosPago.GetCursor().getString("Codigo"));
			this.TTableMediosPago.GetCursor().moveToNext();
		}

		ckep.mediospago = MediosPagoOk.toArray(new String[MediosPagoOk.size()]);
		
		ArrayList<String> TiposServicioOk = new ArrayList<String>();
		this.TTableTiposServicio.GetCursor().moveToFirst();
		while (!this.TTableTiposServicio.GetCursor().getCursor().isAfterLast())
		{
			if (pBasics.isEquals(this.TTableTiposServicio.GetCursor().getString("Estado"),"A"))
				TiposServicioOk.add(this.TTableTiposServicio.GetCursor().getString("Codigo"));
			this.TTableTiposServicio.GetCursor().moveToNext();
		}
		
		ckep.tiposservicio = TiposServicioOk.toArray(new String[TiposServicioOk.size()]);
		
		cPersistKiosk.saveParameters(cki, ckep);
		
		return true;
	}
	
	/**
	 * Answering yes saves through SaveSelection; answering no closes without saving. Since
	 * SaveSelection returns true when it completes, both answers return true.
	 */
	@Override
	public Boolean CanClose()
	{		
		Boolean result = false;
		
		gsAbstractMessage am = new gsAbstractMessage(this.context);
		am.setKind(pEnum.MensajeKind.Question);
		am.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
		am.setExtendedInfo("");
		if (am.Run())
			if (this.SaveSelection())
				result = true;
			else result = false;
		else result = true;
		
		return result;
	}

	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateFooterBar() 
	{
		
	}

	/**
	 * The ids "mediospago" and "tiposservicio" are the ones CreateFields and the CreateCustomTable
	 * methods look up; both queries read the scratch tables on the "internal" connection.
	 */
	@Override
	public void CreateDataConnection() {
		
		this.QueryAdd("mediospago", "SELECT * FROM TMP_MEDIOSPAGO", "internal");
		this.QueryAdd("tiposservicio", "SELECT * FROM TMP_TIPOSSERVICIO", "internal");
	}
}
