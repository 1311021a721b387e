/*
 * Builds and runs a settings page that edits stored configuration values through grids of
 * ParametroButton items: one grid per tab, or a single grid without tabs on devices below API 11.
 * CreateFields lays out the tabs and grids and then calls FillInfo, which rebuilds six item lists
 * and loads each item's current and original value from gsConfigData through LoadConfig;
 * ViewInitialized hands each list to its grid. When the page is asked to close, CanClose compares
 * current with original values and runs the Z report checks. If anything changed, it goes through
 * confirmation dialogs to DoComplete, which writes every list back with SetConfig and, when Z
 * reports are being switched on, closes all open Z reports on a background thread before notifying
 * the OnCloseActions listener. The six lists, the two boolean flags and the static pMessage
 * callback hook are the state these steps share.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCommonClases.ParametroButton;
import com.zenvatix.siobase.common.pCommonClases.ParametroButtonKind;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pImageDir.ImageKind;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pMessage.OnMessageCallback;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cSiodroidActivity.onBackupReturn;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.cZReport.OnCloseAllReports;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.pBackupRestore;

import java.util.ArrayList;

/**
 * Each instance owns six item lists; the number in a list's name matches the grid Grv_ParametrosN
 * and the tab Ed_TabN that shows it. CanClose returns true only when nothing changed, so in every
 * other case the owner learns that the page is finished through OnCloseActions rather than through
 * the return value.
 */
public class aParametros extends gsGenericData {

		/**
		 * Sets the listener that DoComplete calls in these cases: when the user declines to save,
		 * after a save without Z report closing, and after payments are closed following Z report
		 * closing. It is not called when closing stops on pending tickets. If null, those paths
		 * end without any notice.
		 */
		public void setOnCloseActions(OnCloseActions onCloseActions) {
			this.onCloseActions = onCloseActions;
		}
		/**
		 * Single callback the owner uses to remove the page once the save flow has ended; in the Z
		 * report path it runs on the main thread because it is reached through Handlers bound to
		 * the main Looper.
		 */
		public interface OnCloseActions {
		    void onClose();
		}

		/**
		 * Checked for null before each call, so leaving it unset is allowed.
		 */
		private OnCloseActions onCloseActions;
		
    	/**
    	 * Owner layout that the assist page is inflated into. InstantiatePage stores it and Close
    	 * empties it and clears the reference, so the owner view loses all its children when the
    	 * page closes.
    	 */
    	private LinearLayout TMP;
    	
    	gsAbstractEditGridView eGV;
    	
    	/**
    	 * Configuración
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons1 = new ArrayList<pCommonClases.ParametroButton>();
    	/**
    	 * Second tab: lock, default tariff and zone, image switches, product grid size, receipt,
    	 * Dallas and autopark options. Below API 11, FillInfo replaces lists 2 to 6 with
    	 * references to list 1, so from then on they are no longer separate lists.
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons2 = new ArrayList<pCommonClases.ParametroButton>();
    	/**
    	 * Third tab: printing and kitchen options, including the two-printer switch that SetConfig
    	 * acts on.
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons3 = new ArrayList<pCommonClases.ParametroButton>();
    	/**
    	 * Fourth tab: clocking and Z report options. Items are added, shown, loaded, compared and
    	 * saved only on a local connection.
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons4 = new ArrayList<pCommonClases.ParametroButton>();
    	/**
    	 * Fifth tab: Z report e-mail options. FORCEEMAIL is added on every FillInfo call, but on
    	 * devices with tabs this list is shown, loaded and saved only on a local connection.
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons5 = new ArrayList<pCommonClases.ParametroButton>();
    	/**
    	 * Sixth tab: document product grid options. Items are added, shown and saved only when
    	 * documents are enabled.
    	 */
    	protected ArrayList<ParametroButton> ParametroButtons6 = new ArrayList<pCommonClases.ParametroButton>();	
  
        /**
         * Set by CanClose when GRIDPRODUCTSROWS or GRIDPRODUCTSCOLUMNS differ from their loaded
         * value; on save, DoComplete then deletes product images with the SALES prefix before
         * writing. Only the list 2 loop sets it, and that loop runs only on devices with tabs.
         */
        boolean HACAMBIADOSIZE = false;
        /**
         * Set by CanClose when USE_INFORMEZ is being switched to A. It makes CanClose leave the
         * call to DoComplete to the backup dialog, and makes DoComplete close all open Z reports
         * after saving. Only the not-local branch of CanClose clears it, so once set it stays true
         * for later CanClose calls on the same instance.
         */
        boolean mMUSTCLOSEALLZREPORTS = false;
    	/**
    	 * Constructor
    	 */
    	public aParametros(Object owner, Context _context, cSiodroidActivity activity )
    	{
    		// The base class gets null here. The owner is used only as the layout to inflate into.
    		super(null);
    			
    		// Must be set before InstantiatePage, which gets the LayoutInflater from context.
    		context = _context;
    		 
    		// Codigo is registered as the key field; every ParametroButton built in FillInfo gets
    		// a two-digit code through setCodigo.
    		Claves.add("Codigo");
    		
    		// The owner must be a LinearLayout; any other type fails this cast with
    		// ClassCastException.
    		LinearLayout layout = (LinearLayout)owner;
            
    		// The caption appears both in the page header and as the card caption.
    		InstantiatePage(layout, R.string.Parametros_adicionales);
    		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
    		
    		// Help is set on the hosting activity twice: once by resource ids, and once by key
    		// name together with the Parameters section text from cHelpWrapper.
    		activity.setHelpCaption(R.string.Ayuda___Parametros_adicionales);
    		activity.setHelpMessage(R.string.HELPPARAMETROS);
    		
    		activity.setSHelpCaption("Ayuda___Parametros_adicionales");
    		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Parameters));
    		
    		AddLayer(false, -1, false);
            
    		pEnum.pageLayout layout2 = PageLayout;
    		PageLayout = pEnum.pageLayout.Manual;
    		
    		// ActivityForm later hosts the messages, the backup activity started from CanClose and
    		// the OnBackupReturn hook set there.
    		ActivityMenu = activity.ActivityMenu;
    		
    		ActivityForm = activity;
    	}

    	/**
    	 * Inflates the assistpage layout into the given layout, keeps its body as viewRoot, and
    	 * shows the caption in bold in the header as well as on the card. The parameter shadows
    	 * the field of the same name.
    	 */
    	public void InstantiatePage(LinearLayout TMP, int iCaption)
    	{		
    		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Because inflate gets a non-null root, it attaches the page to that root and returns
    		// the root itself. The field therefore ends up as the passed owner layout, not as a
    		// new view, which is why Close empties the owner.
    		this.TMP = (LinearLayout)mInflater.inflate(R.layout.assistpage, TMP);
    		// The lookup finds the body only because the inflate above has already attached the
    		// layout to TMP.
    		this.viewRoot = (RelativeLayout)this.TMP.findViewById(R.id.assistpagebody);
            
    		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(iCaption));
    		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
    		
    		setCardCaption(cCommon.getLanguageString(iCaption));
    	}
    	
    	@Override
    	public void Close() {
    		// The base Close runs first. After that the owner layout is emptied and the reference
    		// dropped, so a second Close skips this block.
    		super.Close();
    		if (TMP!=null){
    			TMP.removeAllViews();
    			TMP.removeAllViewsInLayout();
    			TMP=null;
    		}
    	}
    	
    	/**
    	 * True below API 11 (Honeycomb). Layout, list aliasing, loading, saving and change
    	 * detection all branch on it: older devices get one grid without tabs and one merged list.
    	 */
    	protected boolean isOlderDevice() {
    		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB );
    	}
    	
    	/**
    	 * Gives each grid its list by reference, so the grids edit the same ParametroButton
    	 * objects that LoadConfig filled and CanClose compares. The guards here have to match
    	 * those in CreateFields, because each lookup expects the named grid editor to exist.
    	 */
    	@Override
    	protected void ViewInitialized(){
    		gsAbstractEditGridView component1;
    		
    		// Tab 1
    		component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1").getComponentReference();
    		// On older devices, once FillInfo has run, this list holds every item, since lists 2
    		// to 6 are references to it.
    		component1.setParametros(ParametroButtons1);    		
    		
    		if (!isOlderDevice()) {
    			// Tab 2
    			component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros2").getComponentReference();
    			component1.setParametros(ParametroButtons2);    		
            
    			// Tab 3
    			component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros3").getComponentReference();
    			component1.setParametros(ParametroButtons3);    		

    			// Tabs 4 and 5 exist only on a local connection, the same test CreateFields used
    			// when it added them.
    			if (isSuitableForNewParameters()){
    				// Tab 4
    				component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros4").getComponentReference();
    				component1.setParametros(ParametroButtons4);    		

    				// Tab 5
    				component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros5").getComponentReference();
    				component1.setParametros(ParametroButtons5);    		
    			}
    			
    			// Tab 6
    			if (cCommon.IsDocumentsEnabled()){
    				component1 = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros6").getComponentReference();
    				component1.setParametros(ParametroButtons6);    		
    			}
    		}
    		// Subclass hook, empty in this class; it runs after every grid has its list.
    		this.LoadConfig2();
    	}

    	/**
    	 * This page adds no toolbar, footer bar or filter bar of its own; these overrides leave
    	 * the base hooks empty.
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
    	
    	/**
    	 * Empty: the items read and write gsConfigData directly, so the page has no data
    	 * connection.
    	 */
    	@Override
    	public void CreateDataConnection(){
    	}
    	
    	/**
    	 * Lays out the editors in data view main. With tabs, each tab page holds a label and a
    	 * ButtonsGrid with the same number; tabs 4 and 5 and tab 6 are added under the same
    	 * conditions that FillInfo, LoadConfig, SetConfig and CanClose use for lists 4 to 6. Ends
    	 * with FillInfo, so the lists are built and loaded as part of creating the fields.
    	 */
    	@Override
    	public void CreateFields(){
    		gsEditor editor1;
    		
    		if (!isOlderDevice()) {
    			// Tab captions may wrap onto a second line.
    			EditorAdd("main",  EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        		GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionMaxLines(2);
    			EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, -1, -1, cCommon.getLanguageString("Ventas"), null, null, 0);
    			// Tab pages do not scroll; the grid is configured to let its cells shrink or grow
    			// instead.
    			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1").setTabPageIsScrollable(false);
    			EditorAdd("main",  EditorKindEnum.Label, "Grv_Label1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    			EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 50, 130, -1, -1, null, null, true, "", 0);
    			editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1");
    			{
    				// Settings for each grid: ordered by text, Parametros view kind, cells may
    				// shrink and grow, 4 columns with a ColsLow of 2, 4 rows, 100 by 100 items,
    				// SelectionONEPLUS mode, no field order, and translation enabled. The same
    				// block is repeated for the other five grids and the no-tab grid, so a change
    				// here has to be copied to each of them.
    				editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    				editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    				editor1.setGridCellsCanDecreaseSize(true);
    				editor1.setGridCellsCanIncreaseSize(true);
    				editor1.setGridCols(4);
    				editor1.setGridColsLow(2);

    				editor1.setGridRows(4);

    				editor1.setGridItemsWidth(100);
    				editor1.setGridItemsHeight(100);
    				editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    				editor1.setFieldOrder(null);
    				editor1.setMustBeTranslated(true);
    			}
    			
    			// Tab 2 holds list 2. Its size arguments are 300 by 300, where tab 1 passes -1.
    			EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Ventas (1)"), null, null, 0);
    			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
    			EditorAdd("main",  EditorKindEnum.Label, "Grv_Label2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    			EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 50, 130, -1, -1, null, null, true, "", 0);
    			editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros2");
    			{
    				editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    				editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    				editor1.setGridCellsCanDecreaseSize(true);
    				editor1.setGridCellsCanIncreaseSize(true);
    				editor1.setGridCols(4);
    				editor1.setGridColsLow(2);
    				editor1.setGridRows(4);
    				editor1.setGridItemsWidth(100);
    				editor1.setGridItemsHeight(100);
    				editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    				editor1.setFieldOrder(null);
    				editor1.setMustBeTranslated(true);
    			}

    			// Tab 3 holds list 3, the printing and kitchen options.
    			EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Impresión"), null, null, 0);
    			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
    			EditorAdd("main",  EditorKindEnum.Label, "Grv_Label3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    			EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 50, 130, -1, -1, null, null, true, "", 0);
    			editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros3");
    			{
    				editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    				editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    				editor1.setGridCellsCanDecreaseSize(true);
    				editor1.setGridCellsCanIncreaseSize(true);
    				editor1.setGridCols(4);
    				editor1.setGridColsLow(2);
    				editor1.setGridRows(4);
    				editor1.setGridItemsWidth(100);
    				editor1.setGridItemsHeight(100);
    				editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    				editor1.setFieldOrder(null);
    				editor1.setMustBeTranslated(true);
    			}

    			// Tab 4-5
    			if (isSuitableForNewParameters()) {
    				EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("WORK_Z"), null, null, 0);
    				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
    				EditorAdd("main",  EditorKindEnum.Label, "Grv_Label4", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab4"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    				EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros4", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab4"), 50, 130, -1, -1, null, null, true, "", 0);
    				editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros4");
    				{
    					editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    					editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    					editor1.setGridCellsCanDecreaseSize(true);
    					editor1.setGridCellsCanIncreaseSize(true);
    					editor1.setGridCols(4);
    					editor1.setGridColsLow(2);
    					editor1.setGridRows(4);
    					editor1.setGridItemsWidth(100);
    					editor1.setGridItemsHeight(100);
    					editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    					editor1.setFieldOrder(null);
    					editor1.setMustBeTranslated(true);
    				}

    				EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("SEND_EMAIL"), null, null, 0);
    				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
    				EditorAdd("main",  EditorKindEnum.Label, "Grv_Label5", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    				EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros5", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 130, -1, -1, null, null, true, "", 0);
    				editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros5");
    				{
    					editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    					editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    					editor1.setGridCellsCanDecreaseSize(true);
    					editor1.setGridCellsCanIncreaseSize(true);
    					editor1.setGridCols(4);
    					editor1.setGridColsLow(2);
    					editor1.setGridRows(4);
    					editor1.setGridItemsWidth(100);
    					editor1.setGridItemsHeight(100);
    					editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    					editor1.setFieldOrder(null);
    					editor1.setMustBeTranslated(true);
    				}
    			}
    			
    			// Added only when documents are enabled.
    			if (cCommon.IsDocumentsEnabled()){
    				EditorAdd("main",  EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Documentos"), null, null, 0);
    				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
    				EditorAdd("main",  EditorKindEnum.Label, "Grv_Label6", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab6"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, true, "", 0);
    				EditorAdd("main",  EditorKindEnum.ButtonsGrid, "Grv_Parametros6", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab6"), 50, 130, -1, -1, null, null, true, "", 0);
    				editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros6");
    				{
    					editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    					editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    					editor1.setGridCellsCanDecreaseSize(true);
    					editor1.setGridCellsCanIncreaseSize(true);
    					editor1.setGridCols(4);
    					editor1.setGridColsLow(2);
    					editor1.setGridRows(4);
    					editor1.setGridItemsWidth(100);
    					editor1.setGridItemsHeight(100);
    					editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    					editor1.setFieldOrder(null);
    					editor1.setMustBeTranslated(true);
    				}
    			}
    		}
    		else
    		{
    			// Below API 11 there is no tab component: a single grid placed directly in main
    			// shows the merged list.
    			EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros1", null, 50, 130, -1, -1, null, null, true, "", 0);
    			editor1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1");
    			{
    				editor1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
    				editor1.setGridViewKind( pEnum.GridViewKind.Parametros);
    				editor1.setGridCellsCanDecreaseSize(true);
    				editor1.setGridCellsCanIncreaseSize(true);
    				editor1.setGridCols(4);
    				editor1.setGridColsLow(2);
    				editor1.setGridRows(4);
    				editor1.setGridItemsWidth(100);
    				editor1.setGridItemsHeight(100);
    				editor1.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
    				editor1.setFieldOrder(null);
    				editor1.setMustBeTranslated(true);
    			}
    		}
    		// Builds and loads the item lists now that the editors exist; ViewInitialized passes
    		// these lists to the grids.
    		FillInfo();
    	}

    	/**
    	 * Rebuilds every ParametroButton from scratch and then loads stored values with
    	 * LoadConfig. Each item ties a configuration key (Clave) in a class (Clase) to a control
    	 * kind; items without setKind keep the ParametroButton default kind. The list an item
    	 * joins decides its tab. Several items are added only under a device, region, connection,
    	 * document or product condition, and the same conditions decide what SetConfig writes.
    	 */
    	protected void FillInfo(){
    		// Cleared first so that a repeated call does not add duplicate items.
    		ParametroButtons1.clear();
    		ParametroButtons2.clear();
    		ParametroButtons3.clear();
    		ParametroButtons4.clear();		
    		ParametroButtons5.clear();			
    		ParametroButtons6.clear();			
            // Below API 11 the fields for lists 2 to 6 become references to list 1, so every add
            // below lands in the single grid's list. The aliasing lasts for the life of the
            // instance, and later clear calls all empty that one list.
            if (isOlderDevice()){
            	ParametroButtons2 = ParametroButtons1;
            	ParametroButtons3 = ParametroButtons1;
            	ParametroButtons4 = ParametroButtons1;
            	ParametroButtons5 = ParametroButtons1;
            	ParametroButtons6 = ParametroButtons1;
            }
    		
    		ParametroButton paa = null;

    		// setCurrentValue here is overwritten by LoadConfig at the end of this method for each
    		// Switch, ComboBox, Edit or Time item in a list it reads. What the grid shows is the
    		// stored value, or valueDefault when GetConfigWithDefault falls back to it.
    		paa = new ParametroButton();
    		paa.setCodigo("02");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Pedir_comensales_segun_tarifa));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Pedir_Comensales));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOCOMENSALES));
    		paa.setClave("COMENSALESSINO");
    		paa.setValueDefault("N");
    		ParametroButtons1.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("03");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_pedir_Usuario));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Pedir_Usuario));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOUSUARIO));
    		paa.setClave("USUARIOSINO");
    		paa.setValueDefault("N");
    		ParametroButtons1.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("04");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Forzar_Mesa));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Forzar_Mesa));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOFORZARMESA));
    		paa.setClave("FORZARMESASINO");
    		paa.setValueDefault("N");
    		ParametroButtons1.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("05");
    		paa.setCurrentValue("");
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOARTICULOCOMENSALES));
    		paa.setClave("ARTICULOCOMENSALES");
    		// ComboBox items take their choices from the named domain. LoadConfig copies their
    		// stored value as it is, with no yes/no mapping.
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setDomain("DM_ARTICULOS_PARAMETROS");
    		ParametroButtons1.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("06");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Mostrar));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Mostrar));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOSTOCKENVENTA));
    		paa.setClave("STOCKENVENTA");
    		paa.setValueDefault("N");
    		ParametroButtons1.add(paa);
    		
    		// Code order does not follow list order: code 01 goes to the printing tab, after the
    		// sales items 02 to 06.
    		paa = new ParametroButton();
    		paa.setCodigo("01");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Consolidar));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Consolidar));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOCONSOLIDAR));
    		paa.setClave("CONSOLIDARSINO");
    		paa.setValueDefault("N");
    		ParametroButtons3.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("07");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOCOCINASINMESA));
    		paa.setClave("COCINASINMESA");
    		paa.setValueDefault("N");
    		ParametroButtons3.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("08");
    		paa.setCurrentValue("");
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOIDIOMATICKET));
    		paa.setClave("TICKETLANG");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setDomain("DM_IDIOMAS_PARAMETROS");
    		ParametroButtons3.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("09");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOPRECIO0));
    		paa.setClave("PRECIO0");
    		paa.setValueDefault("N");
    		ParametroButtons3.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("10");
    		paa.setCurrentValue("");

            // In Belgium both switch values are S. LoadConfig and SetConfig can then only store S,
            // so the time is always printed. Elsewhere the switch keeps the ParametroButton
            // default yes/no values, with default N.
            if (cCommon.IsRegionBelgica()){
	    		paa.setLabelNo(cCommon.getLanguageString(R.string.Imprimir));
	    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
	    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
	    		paa.setValueDefault("S");
	    		paa.setValueYes("S");
	    		paa.setValueNo("S");
            }
            else
            {
	    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
	    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
	    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
	    		paa.setValueDefault("N");
            }
    		paa.setClave("HORA");
    		ParametroButtons3.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("11");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Bloquear));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Bloquear));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOBLOQUEO));
    		paa.setClave("BLOQUEO");
    		paa.setValueDefault("N");
    		ParametroButtons2.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("12");
    		paa.setCurrentValue("");
    		paa.setClave("TARIFAPORDEFECTO");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOTARIFADEFECTO));
    		paa.setDomain("DM_TARIFAS_VENTA");
    		ParametroButtons2.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("13");
    		paa.setCurrentValue("");
    		paa.setClave("ZONAPORDEFECTO");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOZONADEFECTO));
    		paa.setDomain("DM_ZONAS");
    		ParametroButtons2.add(paa);
    		
    		// No valueDefault is set, so an unset key loads whatever GetConfigWithDefault returns
    		// for the default held by ParametroButton.
    		paa = new ParametroButton();
    		paa.setCodigo("14");
    		paa.setCurrentValue("");
    		
    		paa.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
    		paa.setLabelText(cCommon.getLanguageString(R.string.SHOWPRODUCTIMAGES));
    		paa.setClave("SHOWPRODUCTIMAGES");
    		paa.setClase("CAJA");
   			ParametroButtons2.add(paa);

   			// On the listed Calsato models, ticket images are forced off in CAJA every time the
   			// page is built, and no switch is offered. Every other device gets switch 15 in list
   			// 2.
   			switch (pCompliant.getDeviceIdentifier())
    		{
    		case Calsato_Dynamic_A9_10inch:
    		case Calsato_Dynamic_A9_15inch:
    		case Calsato_EcoPlus:
    		case Calsato_EcoPlus_A9:
    	    case CalsaTo_EcoPlus_8Core:
    	    	gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
    			break;
    		default:
    		    paa = new ParametroButton();
    		    paa.setCodigo("15");
    		    paa.setCurrentValue("");
    		    
    		    paa.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
    		    paa.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
    		    paa.setLabelText(cCommon.getLanguageString(R.string.SHOWTICKETIMAGES));
    		    paa.setClave("SHOWTICKETIMAGES");
    		    paa.setClase("CAJA");
       			ParametroButtons2.add(paa);
    			break;
    		}

    		// Edit items in domain DM_NUMERIC_0DEC take a whole number typed by the user. A change
    		// to this value or to the column count below sets HACAMBIADOSIZE in CanClose, which
    		// deletes cached SALES product images on save.
    		paa = new ParametroButton();
    		paa.setCodigo("16");
    		paa.setCurrentValue("");
    		paa.setValueDefault("");
    		paa.setKind(ParametroButtonKind.Edit);
    		paa.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSROWS));
    		paa.setClave("GRIDPRODUCTSROWS");
    		paa.setClase("CAJA");
    		paa.setDomain("DM_NUMERIC_0DEC");
			ParametroButtons2.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("17");
    		paa.setCurrentValue("");
    		paa.setValueDefault("");
    		paa.setKind(ParametroButtonKind.Edit);
    		paa.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSCOLUMNS));
    		paa.setClave("GRIDPRODUCTSCOLUMNS");
    		paa.setClase("CAJA");
    		paa.setDomain("DM_NUMERIC_0DEC");
    		ParametroButtons2.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("18");
    		paa.setCurrentValue("");
    		paa.setClave("TIPOCOBRORAPIDO");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.TIPOCOBRORAPIDO));
    		paa.setDomain("DM_TIPOCOBRORAPIDO");
    		// TIPOCOBRORAPIDO goes to the first tab even though it is built after the list 2
    		// items.
    		ParametroButtons1.add(paa);    		
    		
    		// KEYBOARDSIZE has no valueDefault and no explicit yes/no values, so loading relies on
    		// the ParametroButton defaults.
    		paa = new ParametroButton();
    		paa.setCodigo("29");
    		paa.setClave("KEYBOARDSIZE");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.TecladoMinimo));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.TecladoMaximo));
    		paa.setLabelText(cCommon.getLanguageString(R.string.SHOWTECLADOMAXIMO));
    		paa.setClase("CAJA");
   			ParametroButtons1.add(paa);

    		// The key-size switch is offered only when pBasics reports a full-size screen;
    		// otherwise the key is left as stored.
    		if (pBasics.IsFullSize()){
    		    paa = new ParametroButton();
    		    paa.setCodigo("30");
    		    paa.setClave("KEYBOARDKEYSIZE");
    		    paa.setCurrentValue("");
    		    paa.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
    		    paa.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
    		    paa.setLabelText(cCommon.getLanguageString(R.string.SHOWKEYSIZE));
    		    paa.setClase("CAJA");
       			ParametroButtons1.add(paa);
    		}

    		// Explicit S/N values; no class is set, so the ParametroButton default class applies.
    		paa = new ParametroButton();
    		paa.setCodigo("19");
    		paa.setCurrentValue("");
    		paa.setClave("PROPINASPROFORMA");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOTIPSONPROFORMA));
    		ParametroButtons3.add(paa);
    		
    		// Clocking and Z report items exist only on a local connection. On devices with tabs
    		// that are not local, SetConfig writes fixed off values for these keys instead.
    		if (isSuitableForNewParameters()){
        		paa = new ParametroButton();
        		paa.setCodigo("20");
        		paa.setCurrentValue("");
        		paa.setClave("USE_MARCAJES");
        		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
        		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
        		paa.setValueYes("A");
        		paa.setValueNo("I");
        		paa.setLabelText(cCommon.getLanguageString(R.string.MARCAJES_SWITCH));
        		ParametroButtons4.add(paa);	
        		
        		paa = new ParametroButton();
        		paa.setCodigo("21");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZ");
                if (cCommon.IsRegionBelgica()){
            		paa.setLabelNo(cCommon.getLanguageString(R.string.Activado));
            		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
            		paa.setValueYes("A");
            		paa.setValueNo("A");
            		paa.setValueDefault("A");	    
                }
                else if (cZReport.AreZReports()){
            		paa.setLabelNo(cCommon.getLanguageString(R.string.Activado));
            		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
            		paa.setValueYes("A");
            		paa.setValueNo("A");
            		paa.setValueDefault("A");	    
                }
                else
                {
            		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
            		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
            		paa.setValueYes("A");
            		paa.setValueNo("I");
                }
        		paa.setLabelText(cCommon.getLanguageString(R.string.INFORMEZ_SWITCH));
        		ParametroButtons4.add(paa);	

        		paa = new ParametroButton();
        		paa.setCodigo("22");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZAUTO");
        		// A means automatic closing, M means manual. SetConfig forces M whenever
        		// USE_INFORMEZ is not A.
        		paa.setLabelNo(cCommon.getLanguageString(R.string.Manual));
        		paa.setLabelYes(cCommon.getLanguageString(R.string.Automatico));
        		paa.setValueYes("A");
        		paa.setValueNo("M");
        		paa.setLabelText(cCommon.getLanguageString(R.string.CIERRE_INFORMEZ_SWITCH));
        		ParametroButtons4.add(paa);	

        		// Time kind for the closing hour. LoadConfig stores 0600 when the key is empty,
        		// and CurrentConfig2 asks for confirmation when reports are on with exactly that
        		// value.
        		paa = new ParametroButton();
        		paa.setCodigo("23");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZHORA");
        		paa.setLabelText(cCommon.getLanguageString(R.string.HORA_INFORMEZ));
        		paa.setKind(ParametroButtonKind.Time);
        		ParametroButtons4.add(paa);	

        		// S allows and N forbids; the same pattern applies to the next item.
        		paa = new ParametroButton();
        		paa.setCodigo("24");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZTICKETS");
        		paa.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
        		paa.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
        		paa.setValueYes("S");
        		paa.setValueNo("N");
        		paa.setLabelText(cCommon.getLanguageString(R.string.TICKETS_INFORMEZ));
        		ParametroButtons4.add(paa);	

        		paa = new ParametroButton();
        		paa.setCodigo("25");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZCAJA");
        		paa.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
        		paa.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
        		paa.setValueYes("S");
        		paa.setValueNo("N");
        		paa.setLabelText(cCommon.getLanguageString(R.string.CAJA_INFORMEZ));
        		ParametroButtons4.add(paa);	

        		paa = new ParametroButton();
        		paa.setCodigo("26");
        		paa.setCurrentValue("");
        		paa.setClave("USE_INFORMEZTRAINING");
                // In Belgium training is locked on S, with both values S; elsewhere S means on and
                // N means off, with default N.
                if (cCommon.IsRegionBelgica()){
	        		paa.setLabelNo(cCommon.getLanguageString(R.string.Activado));
	        		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
	        		paa.setValueYes("S");
	        		paa.setValueNo("S");
	            	paa.setValueDefault("S");
                }
                else
                {
	        		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
	        		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
	        		paa.setValueYes("S");
	        		paa.setValueNo("N");
	            	paa.setValueDefault("N");
                }
        		paa.setLabelText(cCommon.getLanguageString(R.string.TRAINING_INFORMEZ));
        		ParametroButtons4.add(paa);	

        		// Offered only when the region configuration enables Z_DELETESALES.
        		if (gsRegionData.GetConfigBoolean("Z_DELETESALES")) {
            		paa = new ParametroButton();
            		paa.setCodigo("42");
            		paa.setCurrentValue("N");
            		paa.setClave("Z_DELETESALES");
            		paa.setLabelNo(cCommon.getLanguageString(R.string.NO_BORRAR));
            		paa.setLabelYes(cCommon.getLanguageString(R.string.SI_BORRAR));
            		paa.setValueYes("S");
            		paa.setValueNo("N");
            		paa.setLabelText(cCommon.getLanguageString(R.string.Z_DELETE_SALES));
            		ParametroButtons4.add(paa);	
        		}
        		// The e-mail switch and recipient field go to the fifth tab, which exists only on
        		// a local connection.
        		paa = new ParametroButton();
        		paa.setCodigo("27");
        		paa.setCurrentValue("");
        		paa.setClave("INFORMEZ_SENDEMAIL");
        		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
        		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
        		paa.setValueYes("S");
        		paa.setValueNo("N");
        		paa.setValueDefault("N");
        		paa.setLabelText(cCommon.getLanguageString("INFORMEZ_SENDEMAIL"));
        		ParametroButtons5.add(paa);	

        		paa = new ParametroButton();
        		paa.setCodigo("28");
        		paa.setCurrentValue("");
        		paa.setValueDefault("");
        		paa.setClave("EMAIL_RECIPIENTS");
        		paa.setLabelText(cCommon.getLanguageString("SENDEMAIL_RECIPIENTS"));
        		paa.setKind(ParametroButtonKind.Edit);
        		ParametroButtons5.add(paa);	
    		}
    		
    		// Document grid options go to list 6 only when documents are enabled; otherwise their
    		// keys keep the defaults LoadConfig writes.
    		if (cCommon.IsDocumentsEnabled()){
        		paa = new ParametroButton();
        		paa.setCodigo("31");
        		paa.setCurrentValue("");
        		paa.setValueDefault("");
        		paa.setKind(ParametroButtonKind.Edit);
        		paa.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCROWS));
        		paa.setClave("GRIDPRODUCTSDOCROWS");
        		paa.setClase("CAJA");
        		paa.setDomain("DM_NUMERIC_0DEC");
        		ParametroButtons6.add(paa);    		
        			
            		paa = new ParametroButton();
            		paa.setCodigo("32");
            		paa.setCurrentValue("");
            		paa.setValueDefault("");
            		paa.setKind(ParametroButtonKind.Edit);
            		paa.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCCOLUMNS));
            		// The key is spelled GRIDPRODUCTSDOCCOLUM, the same spelling LoadConfig
            		// defaults to 2; both places must change together.
            		paa.setClave("GRIDPRODUCTSDOCCOLUM");
            		paa.setClase("CAJA");
            		paa.setDomain("DM_NUMERIC_0DEC");
            		ParametroButtons6.add(paa);    		
    			
                		paa = new ParametroButton();
                		paa.setCodigo("33");
                		paa.setCurrentValue("");
                		paa.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
                		paa.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
                		paa.setLabelText(cCommon.getLanguageString(R.string.SHOWPRODUCTDOCIMAGES));
                		paa.setClave("SHOWPRODUCTDOCIMAGES");
                		paa.setClase("CAJA");
                		ParametroButtons6.add(paa);    		

                		paa = new ParametroButton();
                		paa.setCodigo("34");
                		paa.setClave("KEYBOARDDOCKEYSIZE");
                		paa.setCurrentValue("");
                		paa.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
                		paa.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
                		paa.setLabelText(cCommon.getLanguageString(R.string.SHOWDOCKEYSIZE));
                		paa.setClase("CAJA");
                		ParametroButtons6.add(paa);    		
    		}

    		paa = new ParametroButton();
    		paa.setCodigo("35");
    		paa.setCurrentValue("");
    		paa.setClave("NUMCOCINAPRTICKET");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.NUMCOCINAPRTICKET));
    		ParametroButtons3.add(paa);    		

    		// Mandatory ComboBox; the initial F is overwritten when LoadConfig reads the stored
    		// value or valueDefault.
    		paa = new ParametroButton();
    		paa.setCodigo("42");
    		paa.setCurrentValue("F");
    		paa.setMandatory(true);
    		paa.setClave("KITCHENORDERLENGTH");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOKITCHENORDERLENGTH));
    		paa.setDomain("DM_KITCHENORDERLENGTH");
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("36");
    		paa.setCurrentValue("");
    		paa.setClave("COMENSALESPRCOCINA");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.COMENSALESPRCOCINA));
    		ParametroButtons3.add(paa);    	
    		
    		// Initial current value N is overwritten by LoadConfig; CODBARRCODIGO further down
    		// shares this domain.
    		paa = new ParametroButton();
    		paa.setCodigo("37");
    		paa.setCurrentValue("N");
    		paa.setMandatory(true);
    		paa.setClave("CODBARRIMPORTE");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.CODBARRIMPORTE));
    		paa.setDomain("DM_CODBARRIMPORTE");
    		ParametroButtons3.add(paa);    		

    		paa = new ParametroButton();
    		paa.setCodigo("38");
    		paa.setCurrentValue("N");
    		paa.setMandatory(true);
    		paa.setClave("SHOWLASTRECEIPTPAYMENT");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWLASTRECEIPTPAYMENT));
    		paa.setDomain("DM_SHOWLASTRECEIPTPAYMENT");
    		paa.setClase("CAJA");
    		ParametroButtons2.add(paa);    		
    		    		
    		paa = new ParametroButton();
    		paa.setCodigo("39");
    		paa.setCurrentValue("P");
    		paa.setMandatory(true);
    		paa.setClave("DALLASBEHAVIOR");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWDALLASBEHAVIOR));
    		paa.setDomain("DM_DALLASBEHAVIOR");
    		paa.setClase("CAJA");
    		ParametroButtons2.add(paa);    		
    		    		
    		paa = new ParametroButton();
    		paa.setCodigo("40");
    		paa.setCurrentValue("N");
    		paa.setMandatory(true);
    		paa.setClave("NAMEDTENDEREDRECEIPT");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFONAMEDTENDEREDRECEIPT));
    		paa.setDomain("DM_NAMEDTENDEREDRECEIPT");
    		paa.setClase("CAJA");
    		ParametroButtons2.add(paa);    		
    		    		
    		paa = new ParametroButton();
    		paa.setCodigo("41");
    		paa.setValueDefault("");
    		paa.setClave("FIELDTENDEREDRECEIPT");
    		paa.setKind(ParametroButtonKind.Edit);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOFIELDTENDEREDRECEIPT));
    		paa.setClase("CAJA");
    		ParametroButtons2.add(paa);    		
    		    		
    		// Payment defaults to on: LoadConfig stores S unless N is stored. When TENDERENABLED
    		// is not S at load time, ASKFORTARIFF is forced to N.
    		paa = new ParametroButton();
    		paa.setCodigo("44");
    		paa.setCurrentValue("S");
    		paa.setClave("TENDERENABLED");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.TENDERENABLED));
    		paa.setClase("CAJA");
    		ParametroButtons1.add(paa);    		

    		paa = new ParametroButton();
    		paa.setCodigo("45");
    		paa.setCurrentValue("N");
    		paa.setClave("FORCEEMAIL");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.FORCEEMAIL));
    		paa.setClase("CAJA");
    		ParametroButtons5.add(paa);    		

    		paa = new ParametroButton();
    		paa.setCodigo("46");
    		paa.setCurrentValue("N");
    		paa.setClave("ALLOWTWOPRINTERS");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Activado));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.ALLOWTWOPRINTERS));
    		paa.setClase("CAJA");
    		
    	    // When the TIK device loads and is fiscal, the switch is made read-only. SetConfig
    	    // deletes the TIK device whenever this key is not S.
    	    gsDevicePRT iPRT = dDevices.LoadDeviceTIK();
    	    if (iPRT!=null && iPRT.IsFiscal()) paa.setReadOnly(true);
    		ParametroButtons3.add(paa);    		
    		
    		// Values are inverted relative to the labels: valueYes is N and shows Consolidated,
    		// valueNo is S and shows Separated. A stored S therefore means separated kitchen
    		// printing.
    		paa = new ParametroButton();
    		paa.setCodigo("47");
    		paa.setCurrentValue("N");
    		paa.setClave("LEGACYKITCHEN");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.Separated));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Consolidated));
    		paa.setValueYes("N");
    		paa.setValueNo("S");
    		paa.setLabelText(cCommon.getLanguageString(R.string.LEGACYKITCHENPRINT));
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("48");
    		paa.setCurrentValue("N");
    		paa.setClave("ASKFORTARIFF");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.NOASK_TARIFF));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.ASK_TARIFF));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.ASK_TARIFF_EXPLANATION));
    		paa.setClase("CAJA");
    		ParametroButtons1.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("49");
    		paa.setCurrentValue("N");
    		paa.setMandatory(true);
    		paa.setClave("PRINTTARIFF");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.PRINT_TARIFF));
    		paa.setDomain("DM_PRINTTARIFF");
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		// Mandatory ComboBox with default B; PRINTTIPSMANUAL below uses the same domain and
    		// default.
    		paa = new ParametroButton();
    		paa.setCodigo("50");
    		paa.setValueDefault("B");
    		paa.setMandatory(true);
    		paa.setClave("PRINTTAX");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.PRINT_TAX));
    		paa.setDomain("DM_PRINTTAX");
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		// Stored in class CLNT, not CAJA like most of its neighbours.
    		paa = new ParametroButton();
    		paa.setCodigo("51");
    		paa.setCurrentValue("S");
    		paa.setClave("COCINA_INVERTED");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.INVERTED_OFF));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.INVERTED_ON));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.LABEL_PRINT_INVERTED));
    		paa.setClase("CLNT");
    		ParametroButtons3.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("52");
    		paa.setCurrentValue("N");
    		paa.setClave("PROFORMA_FOOTER");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.PROFORMA_FOOTER_OFF));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.PROFORMA_FOOTER_ON));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.LABEL_PROFORMA_FOOTER));
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("53");
    		paa.setCurrentValue("N");
    		paa.setClave("QRCODE_VALES");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.QRCODE_VALES_OFF));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.QRCODE_VALES_ON));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.LABEL_QRCODE_VALES));
    		paa.setClase("CLNT");
    		ParametroButtons3.add(paa);    		
    		
    		// Numeric Edit in class CLNT, placed on the second tab.
    		paa = new ParametroButton();
    		paa.setCodigo("54");
    		paa.setCurrentValue("");
    		paa.setValueDefault("");
    		paa.setKind(ParametroButtonKind.Edit);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOAUTOPARK));
    		paa.setClave("AUTOPARK");
    		paa.setClase("CLNT");
    		paa.setDomain("DM_NUMERIC_0DEC");
			ParametroButtons2.add(paa);
    		
			paa = new ParametroButton();
    		paa.setCodigo("55");
    		paa.setCurrentValue("N");
    		paa.setClave("KITCHEN_ONLY_TENDERED");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.KT_IMPRIMIR_SIEMPRE));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.KT_IMPRIMIR_SOLO_COBRADOS));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setValueDefault("N");
    		paa.setLabelText(cCommon.getLanguageString(R.string.KITCHEN_ONLY_TENDERED));
    		paa.setClase("CLNT");
    		ParametroButtons3.add(paa);    		
    		
    		// Reuses domain DM_CODBARRIMPORTE, so both barcode items offer the same choices.
    		paa = new ParametroButton();
    		paa.setCodigo("56");
    		paa.setCurrentValue("N");
    		paa.setMandatory(true);
    		paa.setClave("CODBARRCODIGO");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.CODBARRCODIGO));
    		paa.setDomain("DM_CODBARRIMPORTE");
    		ParametroButtons3.add(paa);    		

    		// Switch in CLNT with explicit S/N values and default N.
    		paa = new ParametroButton();
    		paa.setCodigo("57");
    		paa.setCurrentValue("N");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.KPCODE_NOT_RESET));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.KPCODE_RESET));
    		paa.setValueYes("S");
    		paa.setValueNo("N");
    		paa.setValueDefault("N");
    		paa.setClave("RESETKITCHENCODE");
    		paa.setLabelText(cCommon.getLanguageString(R.string.RESETKITCHENCODETXT));
    		paa.setClase("CLNT");
    		ParametroButtons3.add(paa);    		
    		
    		paa = new ParametroButton();
    		paa.setCodigo("58");
    		paa.setValueDefault("B");
    		paa.setMandatory(true);
    		paa.setClave("PRINTTIPSMANUAL");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.PRINT_TIPS_MANUAL));
    		paa.setDomain("DM_PRINTTAX");
    		paa.setClase("CAJA");
    		ParametroButtons3.add(paa);    		
    		
    		// Switch for asking the service type, followed by the ComboBox for its default.
    		paa = new ParametroButton();
    		paa.setCodigo("59");
    		paa.setCurrentValue("");
    		paa.setLabelNo(cCommon.getLanguageString(R.string.No_pedir_TipoServicio));
    		paa.setLabelYes(cCommon.getLanguageString(R.string.Pedir_TipoServicio));
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOTIPOSERVICIO));
    		paa.setClave("TIPOSERVICIOSINO");
    		paa.setValueDefault("N");
    		paa.setClase("CAJA");
    		ParametroButtons1.add(paa);
    		
    		paa = new ParametroButton();
    		paa.setCodigo("60");
    		paa.setCurrentValue("");
    		paa.setClave("TIPOSERVICIOPORDEFECTO");
    		paa.setKind(ParametroButtonKind.ComboBox);
    		paa.setLabelText(cCommon.getLanguageString(R.string.INFOTIPOSERVICIODEFECTO));
    		paa.setDomain("DM_TIPOS_SERVICIO_POS");
    		paa.setClase("CAJA");
    		ParametroButtons1.add(paa);    		
    		
    		switch (psCommon.currentPragma.PRAGMAKIND){
    		    case factorypos_market:
    		    case factorypos_cashr_market:
    		        paa = new ParametroButton();
    		        paa.setCodigo("61");
    		        paa.setCurrentValue("N");
    		        paa.setMandatory(true);
    		        paa.setClave("ROUNDPRODUCTS");
    		        paa.setKind(ParametroButtonKind.ComboBox);
    		        paa.setLabelText(cCommon.getLanguageString(R.string.ROUND_PRODUCTS));
    		        paa.setDomain("DM_ROUNDPRODUCTS");
    		        paa.setClase("CAJA");
    		        ParametroButtons2.add(paa);    		    		    		
    		        break;
    		}
    		
    		// Cargar
    		this.LoadConfig();
    	}

    	/**
    	 * Empty hook that DoComplete runs right after SetConfig; a subclass can save extra
    	 * settings there.
    	 */
    	protected void SetConfig2(){	
    		
    	}

    	/**
    	 * Empty hook that runs at the end of ViewInitialized, after the grids have their lists.
    	 */
    	protected void LoadConfig2(){
    		
    	}

    	/**
    	 * Writes each item's current value under its class and key, list by list, then applies
    	 * rules that hold whatever the user picked. On older devices only list 1 is walked, which
    	 * covers every item because the other lists are the same object. Called only from
    	 * DoComplete after the user confirms the save.
    	 */
    	protected void SetConfig(){
    		for (ParametroButton item: ParametroButtons1)
    		{
    			gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    		}

    		if (!isOlderDevice()){

    			for (ParametroButton item: ParametroButtons2)
    			{
    				gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    			}

    			for (ParametroButton item: ParametroButtons3)
    			{
    				gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    			}

    			// Not local: no clocking or Z report items exist, so the clocking and Z report
    			// keys are written directly in CLNT as off, manual, no time and no training.
    			if (isSuitableForNewParameters()) {
    				for (ParametroButton item: ParametroButtons4)
    				{
    					gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    				}

    				for (ParametroButton item: ParametroButtons5)
    				{
    					gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    				}
    			} else {
    				gsConfigData.SetConfig("CLNT","USE_MARCAJES", "I");
    				gsConfigData.SetConfig("CLNT","USE_INFORMEZ", "I");
    				gsConfigData.SetConfig("CLNT","USE_INFORMEZHORA", "");
    				gsConfigData.SetConfig("CLNT","USE_INFORMEZAUTO", "M");
    				gsConfigData.SetConfig("CLNT","USE_INFORMEZTRAINING", "N");
    			}

    			if (cCommon.IsDocumentsEnabled()){
    				for (ParametroButton item: ParametroButtons6)
    				{
    					gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    				}
    			}
    		}

    		if (!pBasics.isEquals("A",gsConfigData.GetConfig("CLNT", "USE_INFORMEZ"))) {
				gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "");
				gsConfigData.SetConfig("CLNT", "USE_INFORMEZAUTO", "M");
    		}

    		// With a PRX Dallas device configured, USUARIOSINO is forced to S in CLNT, overriding
    		// whatever the list 1 switch wrote above.
    		if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()){
    			gsConfigData.SetConfig("CLNT", "USUARIOSINO","S");
    		}
    		
    		// Regenerar secuencia
    		cSecuence.InitializeRegion();
    		// The sequence rebuild comes after every configuration write that precedes the printer
    		// check.
    		cSecuence.InitializeMarcajes();
    		
    		// When two printers are not allowed, the TIK device record is deleted on each save.
    		if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA","ALLOWTWOPRINTERS"))) {
    			dDevices.DeleteDevice("TIK");
    		}
    	}

    	/**
    	 * First fills missing or unexpected stored values with defaults, then copies each item's
    	 * stored value into its current and original value. Switch items are normalized: a stored
    	 * value equal to valueYes stays, and anything else, including empty, becomes valueNo,
    	 * which is written back at once, so loading alone can change stored configuration.
    	 * CanClose compares against the original values set here.
    	 */
    	protected void LoadConfig(){
    		
    		// SI LOS VALORES NO EXISTEN, LOS PONEMOS POR DEFECTO
            
            if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "QRCODE_VALES")))
            	gsConfigData.SetConfig("CLNT", "QRCODE_VALES", "N");
            
            // Anything other than S, including a missing key, becomes N; QRCODE_VALES above
            // follows the same rule.
            if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "PROFORMA_FOOTER")))
            	gsConfigData.SetConfig("CAJA", "PROFORMA_FOOTER", "N");
            
            // Order matters: TENDERENABLED is tested here before the next statement defaults it.
            // Example: with no TENDERENABLED stored, ASKFORTARIFF is set to N here, and only then
            // does the next test store TENDERENABLED as S.
            if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "TENDERENABLED")))
            	gsConfigData.SetConfig("CAJA", "ASKFORTARIFF", "N");
            
            // Anything other than N becomes S, so payment stays on unless it is explicitly off.
            if (!pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "TENDERENABLED")))
            	gsConfigData.SetConfig("CAJA", "TENDERENABLED", "S");
            
            if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "FORCEEMAIL")))
            	gsConfigData.SetConfig("CAJA", "FORCEEMAIL", "N");
            
            // Writes A back only when the value already reads A; any other value is left as it is
            // here. USE_INFORMEZAUTO below follows the same rule.
            if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZ"))) 
            	gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
	            
            if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) 
            	gsConfigData.SetConfig("CLNT", "USE_INFORMEZAUTO", "A");

            // An empty or missing closing time becomes 0600, the value that CurrentConfig2
            // questions when Z reports are on.
            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA")))
            	gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "0600");

            // Existing Z reports force USE_INFORMEZ to A, matching the locked switch FillInfo
            // builds in that case.
            if (cZReport.AreZReports()) 
            	gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
            
            // Only when unset: the region's AUTOENABLE2PRT flag chooses S or N.
            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","ALLOWTWOPRINTERS"))){
            	if (gsRegionData.GetConfigBoolean("AUTOENABLE2PRT"))
            		gsConfigData.SetConfig("CAJA","ALLOWTWOPRINTERS", "S");
            	else
            		gsConfigData.SetConfig("CAJA","ALLOWTWOPRINTERS", "N");
            }

            // Document grid defaults when unset: rows from cSecuence.getDefaultRows, two columns,
            // images off; barcode amount and kitchen-only-tendered default to N.
            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","GRIDPRODUCTSDOCROWS")))
            	gsConfigData.SetConfig("CAJA","GRIDPRODUCTSDOCROWS", String.valueOf(cSecuence.getDefaultRows()));

            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","GRIDPRODUCTSDOCCOLUM")))
            	gsConfigData.SetConfig("CAJA","GRIDPRODUCTSDOCCOLUM", String.valueOf(2));

            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","SHOWPRODUCTDOCIMAGES")))
            	gsConfigData.SetConfig("CAJA","SHOWPRODUCTDOCIMAGES", "N");

            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","CODBARRIMPORTE")))
            	gsConfigData.SetConfig("CLNT","CODBARRIMPORTE", "N");

            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","KITCHEN_ONLY_TENDERED")))
            	gsConfigData.SetConfig("CLNT","KITCHEN_ONLY_TENDERED", "N");

            // On older devices this loop covers every item, since all lists are list 1. It is also
            // the only place where Time items in that merged list are loaded.
            for (ParametroButton item: ParametroButtons1)
	        {
            	if (item.getKind()==ParametroButtonKind.Switch)
            	{
            		// The inner switch writes N only on the listed Calsato models.
            		if (pBasics.isEquals("SHOWTICKETIMAGES", item.getClave())){
            			switch (pCompliant.getDeviceIdentifier()){
            			case Calsato_Dynamic_A9_10inch:
            			case Calsato_Dynamic_A9_15inch:
            			case Calsato_EcoPlus:
            			case Calsato_EcoPlus_A9:
            		    case CalsaTo_EcoPlus_8Core:
            	    		gsConfigData.SetConfig("CAJA","SHOWTICKETIMAGES", "N");
            	    		break;
           			default:
            				break;
            			}
            		}
            		
	                // Example: for an item with valueYes S, an unset key and valueDefault N, the
	                // read gives N, which is not S, so current and original become valueNo and
	                // that value is stored. For the Belgian HORA item both values are S, so either
	                // branch stores S.
	                if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes())) 
	                {
	                	item.setCurrentValue(item.getValueYes());
	                	item.setOriginalValue(item.getValueYes());
	                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
	                }
	                else
	                {
	                	item.setCurrentValue(item.getValueNo());
	                	item.setOriginalValue(item.getValueNo());
	                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
	                }
            	}
               	// ComboBox, Edit and Time items take the stored value, or valueDefault, unchanged
               	// and are not written back.
               	if (item.getKind()==ParametroButtonKind.ComboBox)
            	{
            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            	}
                if (item.getKind()==ParametroButtonKind.Edit)
	            {
            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            }
                if (item.getKind()==ParametroButtonKind.Time)
	            {
            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            }
	        }
	        
    		    
    		// Lists 2 to 6 are separate only on devices with tabs. The list 2 and 3 loops do not
    		// handle Time items, and FillInfo adds none to those lists.
    		if (!isOlderDevice()){
	            for (ParametroButton item: ParametroButtons2)
		        {
	            	if (item.getKind()==ParametroButtonKind.Switch)
	            	{
		                if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes())) 
		                {
		                	item.setCurrentValue(item.getValueYes());
		                	item.setOriginalValue(item.getValueYes());
		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
		                }
		                else
		                {
		                	item.setCurrentValue(item.getValueNo());
		                	item.setOriginalValue(item.getValueNo());
		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
		                }
	            	}
	               	if (item.getKind()==ParametroButtonKind.ComboBox)
	            	{
	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            	}
	                if (item.getKind()==ParametroButtonKind.Edit)
		            {
	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
		            }
		        }
	            for (ParametroButton item: ParametroButtons3)
		        {
	            	if (item.getKind()==ParametroButtonKind.Switch)
	            	{
	            		
		                if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes())) 
		                {
		                	item.setCurrentValue(item.getValueYes());
		                	item.setOriginalValue(item.getValueYes());
		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
		                }
		                else
		                {
		                	item.setCurrentValue(item.getValueNo());
		                	item.setOriginalValue(item.getValueNo());
		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
		                }
	            	}
	               	if (item.getKind()==ParametroButtonKind.ComboBox)
	            	{
	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            	}
	                if (item.getKind()==ParametroButtonKind.Edit)
		            {
	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
		            }
		        }
	            // Lists 4 and 5 hold items only on a local connection, the same test used when
	            // they were filled.
	            if (isSuitableForNewParameters()) {
	            	for (ParametroButton item: ParametroButtons4)
            		{
            			if (item.getKind()==ParametroButtonKind.Switch)
            			{
            				if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes()))
            				{
            					item.setCurrentValue(item.getValueYes());
            					item.setOriginalValue(item.getValueYes());
            					gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
            				}
            				else
            				{
            					item.setCurrentValue(item.getValueNo());
            					item.setOriginalValue(item.getValueNo());
            					gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
            				}
            			}
            			if (item.getKind()==ParametroButtonKind.ComboBox)
            			{
            				item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            				item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            			}
            			if (item.getKind()==ParametroButtonKind.Edit)
            			{
            				item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            				item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            			}
            			// Time buttons are read in the list 1, 4 and 5 loops. List 4 holds
            			// USE_INFORMEZHORA on devices with tabs.
            			if (item.getKind()==ParametroButtonKind.Time)
            			{
            				item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            				item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
            			}
            		}
	            	
            		for (ParametroButton item: ParametroButtons5)
    	        	{
    	        		if (item.getKind()==ParametroButtonKind.Switch)
    	        		{
    	        			if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes()))
    	        			{
    	        				item.setCurrentValue(item.getValueYes());
    	        				item.setOriginalValue(item.getValueYes());
    	        				gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    	        			}
    	        			else
    	        			{
    	        				item.setCurrentValue(item.getValueNo());
    	        				item.setOriginalValue(item.getValueNo());
    	        				gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    	        			}
    	        		}
    	        		if (item.getKind()==ParametroButtonKind.ComboBox)
    	        		{
    	        			item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        			item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        		}
    	        		if (item.getKind()==ParametroButtonKind.Edit)
    	        		{
    	        			item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        			item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        		}
    	        		if (item.getKind()==ParametroButtonKind.Time)
    	        		{
    	        			item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        			item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	        		}
    	        	}
            	}

    			// List 6 is loaded only when documents are enabled; otherwise LoadConfig's earlier
    			// defaults are all these keys get.
    			if (cCommon.IsDocumentsEnabled()){
    	    		for (ParametroButton item: ParametroButtons6)
    		        {
    	            	if (item.getKind()==ParametroButtonKind.Switch)
    	            	{
    		                if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()), item.getValueYes())) 
    		                {
    		                	item.setCurrentValue(item.getValueYes());
    		                	item.setOriginalValue(item.getValueYes());
    		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    		                }
    		                else
    		                {
    		                	item.setCurrentValue(item.getValueNo());
    		                	item.setOriginalValue(item.getValueNo());
    		                	gsConfigData.SetConfig(item.getClase(), item.getClave(), item.getCurrentValue());
    		                }
    	            	}
    	               	if (item.getKind()==ParametroButtonKind.ComboBox)
    	            	{
    	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	            	}
    	                if (item.getKind()==ParametroButtonKind.Edit)
    		            {
    	            		item.setCurrentValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    	            		item.setOriginalValue(gsConfigData.GetConfigWithDefault(item.getClase(), item.getClave(),item.getValueDefault()));
    		            }
    		        }
    			}
    		}
    	}
    	
    	/**
    	 * Checks the Z report settings before closing. Returns true when Z reports already exist,
    	 * or when reports are not on with the default time 0600; in that case the result of the
    	 * modal pQuestion.Run decides. Example: USE_INFORMEZ A and USE_INFORMEZHORA 0600 shows
    	 * HORA_IS_600AM, and a negative result makes CanClose return false.
    	 */
    	protected boolean CurrentConfig2(){
    		String USE_INFORMEZ = "";
    		String USE_INFORMEZHORA  = "";

    		// On older devices the Z report items sit in list 1; with tabs they sit in list 4. If
    		// neither is found, both values stay empty and the method returns true.
    		if (isOlderDevice()) {
    			
    			for (ParametroButton item: ParametroButtons1)
    	        {
    				if (pBasics.isEquals("USE_INFORMEZ",item.getClave()))
    				{
    					USE_INFORMEZ=item.getCurrentValue();
    				}

    				if (pBasics.isEquals("USE_INFORMEZHORA",item.getClave()))
    				{
    					USE_INFORMEZHORA=item.getCurrentValue();
    				}
    			}
    		}
    		else
    		{    		
    			for (ParametroButton item: ParametroButtons4)
    	        {
    				if (pBasics.isEquals("USE_INFORMEZ",item.getClave()))
    				{
    					USE_INFORMEZ=item.getCurrentValue();
    				}

    				if (pBasics.isEquals("USE_INFORMEZHORA",item.getClave()))
    				{
    					USE_INFORMEZHORA=item.getCurrentValue();
    				}
    			}
    		}

			// Existing Z reports skip the time question entirely.
			if (cZReport.AreZReports())
				return true;

    		
    		if (pBasics.isEquals("A", USE_INFORMEZ) && pBasics.isEquals("0600", USE_INFORMEZHORA)) {
    			
    			return pQuestion.Run(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.HORA_IS_600AM),context);
    		}
    	
			return true;
    	}

    	@Override
    	public Boolean CanClose(){
    		Boolean bReturn = false;
    		String USE_INFORMEZ = "";
    		String USE_INFORMEZHORA  = "";
    		String USE_INFORMEZAUTOORIGINAL = "";
    		String USE_INFORMEZAUTO = "";
    		// Reset on each call so that only changes found in this pass trigger the image
    		// deletion in DoComplete.
    		HACAMBIADOSIZE = false;
    		
    		// 0 while no item's current value differs from its original; any difference sets it to
    		// 1.
    		int cambios=0;
    		for (ParametroButton item: ParametroButtons1)
    		{
    			if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
    			{
    				cambios=1;
    			}
    		}

            // On older devices lists 2 to 6 are list 1 and were already checked above, so
            // HACAMBIADOSIZE is never set there.
            if (!isOlderDevice()){
            for (ParametroButton item: ParametroButtons2)
            {
    			if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
    			{
    				cambios=1;
    			}
    			
    			if (pBasics.isEquals("GRIDPRODUCTSROWS", item.getClave()) && !pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
    			{
    				HACAMBIADOSIZE=true;
    			}
    			
    			if (pBasics.isEquals("GRIDPRODUCTSCOLUMNS", item.getClave()) && !pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
    			{
    				HACAMBIADOSIZE=true;
    			}
    		}
            for (ParametroButton item: ParametroButtons3)
            {
    			if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
    			{
    				cambios=1;
    			}
    		}
            if (isSuitableForNewParameters()){
            	for (ParametroButton item: ParametroButtons4)
            	{
            		if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
            		{
            			cambios=1;
            		}
            	}

            	for (ParametroButton item: ParametroButtons5)
            	{
            		if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
            		{
            			cambios=1;
            		}
            	}
            }

            if (cCommon.IsDocumentsEnabled()){
	            for (ParametroButton item: ParametroButtons6)
	            {
	    			if (!pBasics.isEquals(item.getCurrentValue(),item.getOriginalValue()))
	    			{
	    				cambios=1;
	    			}
	    		}
            }
            }
            
  			// Validaciones opciones de cierres z
    		if (!CurrentConfig2()) return bReturn;
    		
			// No change: the page closes at once without saving. The Z report question above has
			// still run, so an unchanged page with reports on at 0600 can be kept open by a
			// negative answer.
			if (cambios==0) return true;

			// Cached images are deleted as soon as any change is found, before the user confirms
			// the save.
			pImageDir.DeleteAllImages();
			
			// Collects the Z report values from the list that holds them: list 1 on older devices,
			// list 4 with tabs.
			if (isSuitableForNewParameters()) {
				if (isOlderDevice()) {

					for (ParametroButton item: ParametroButtons1)
		    		{
		    			if (pBasics.isEquals("USE_INFORMEZ",item.getClave()))
		    			{
		    				USE_INFORMEZ=item.getCurrentValue();
		    				// USE_INFORMEZAUTOORIGINAL gets the original USE_INFORMEZ value; the
		    				// switch-on test below compares against it.
		    				USE_INFORMEZAUTOORIGINAL=item.getOriginalValue();
		    			}
		    			
		    			if (pBasics.isEquals("USE_INFORMEZHORA",item.getClave()))
		    			{
		    				USE_INFORMEZHORA=item.getCurrentValue();
		    				USE_INFORMEZAUTO=item.getOriginalValue();
		    			}
		    		}
				}
				else
				{
			    	for (ParametroButton item: ParametroButtons4)
			    	{
			    		if (pBasics.isEquals("USE_INFORMEZ",item.getClave()))
			    		{
			    			USE_INFORMEZ=item.getCurrentValue();
			    			USE_INFORMEZAUTOORIGINAL=item.getOriginalValue();
			    		}

			    		if (pBasics.isEquals("USE_INFORMEZHORA",item.getClave()))
			    		{
			    			USE_INFORMEZHORA=item.getCurrentValue();
			    			USE_INFORMEZAUTO=item.getOriginalValue();
			    		}
			    	}
				}
			} else {
				// Not local: Z reports count as off and the close-all flag is cleared, so the save
				// goes straight to DoComplete.
				USE_INFORMEZ = "I";
				USE_INFORMEZAUTOORIGINAL = "";
				USE_INFORMEZAUTO  = "";
				USE_INFORMEZHORA  = "";
				this.mMUSTCLOSEALLZREPORTS=false;
			}

    		// Only Z reports being on needs the checks below.
    		if (pBasics.isEquals("A", USE_INFORMEZ)) {

    			// Reports on without a time: show a message and keep the page open.
    			if (!pBasics.isNotNullAndEmpty(USE_INFORMEZHORA))
    			{
            		pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_z_sin_hora"));
            		return bReturn;
    			}

    			// Z reports go from not-on to on. The user is asked whether to back up first, and
    			// both answers end in DoComplete once the irreversibility warning is acknowledged;
    			// this method itself then returns without calling DoComplete.
    			if (!pBasics.isEquals(USE_INFORMEZ,USE_INFORMEZAUTOORIGINAL)) {
    				
    				this.mMUSTCLOSEALLZREPORTS=true;
    				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar),cCommon.getLanguageString(R.string.Recomendamos_Copia),context,new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult result) {
							if (result==pQuestion.DialogResult.OK){
								Intent openPersonTMP4= new Intent(ActivityForm,pBackupRestore.class);
								openPersonTMP4.putExtra("PERMISOS",pEnum.BackupRestoreOperations.Backup.value());
								// Starts pBackupRestore in backup mode with request code 9900. The
								// OnBackupReturn hook is set on the activity right after the
								// start, so ActivityForm must be a cSiodroidActivity or the cast
								// fails.
								ActivityForm.startActivityForResult(openPersonTMP4, 9900);
								((cSiodroidActivity) ActivityForm).OnBackupReturn= new onBackupReturn() {
									
									@Override
									public void onCompleted() {
										pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Cierre_z_irreversible"));
										// pMessage.onMessageCallback is a single static hook. It
										// is cleared before DoComplete runs, so a later message
										// does not run DoComplete again.
										pMessage.onMessageCallback = new OnMessageCallback() {
											
											@Override
											public void MessageCallback() {
												pMessage.onMessageCallback = null;
												DoComplete();
											}
										};
										
									}
								};
								
								
							} else {
								// Without a backup, the same warning and hook lead directly to
								// DoComplete.
								pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Cierre_z_irreversible"));
								pMessage.onMessageCallback = new OnMessageCallback() {
									
									@Override
									public void MessageCallback() {
										pMessage.onMessageCallback = null;
										DoComplete();
									}
								};
							}
						}
					});
    			}
    		}

    		// The backup question path calls DoComplete itself, so it is not called here as well.
    		if (this.mMUSTCLOSEALLZREPORTS) return bReturn;
    		
    		// Reached when there are no Z report changes: ask to save directly.
    		DoComplete();
    		
    		return bReturn;
    	}
    	
    	/**
    	 * Asks whether to save. On OK it removes SALES product images if the grid size changed,
    	 * saves with SetConfig and SetConfig2, and then either closes all Z reports (when
    	 * mMUSTCLOSEALLZREPORTS is set) or notifies the listener. On any other answer nothing is
    	 * saved and the listener is notified.
    	 */
    	private void  DoComplete(){
    		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar),cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_),context,new pQuestion.OnDialogResult() {
    			@Override
    			public void onResult(Object sender, pQuestion.DialogResult result) {
    				if (result==pQuestion.DialogResult.OK) {
    					// Images are deleted before the new grid size is saved.
    					if (HACAMBIADOSIZE==true) pImageDir.DeleteImageFilesWithPrefix(ImageKind.Articulo, "SALES");    							
    					SetConfig();
    					SetConfig2();
    					if (mMUSTCLOSEALLZREPORTS) {
    						// The progress dialog is created and shown from a Runnable posted to
    						// the main Looper.
    						final Handler handler = new Handler(Looper.getMainLooper());
    						handler.post(new Runnable() {
    							@Override
    							public void run() {
    								ProgressDialog prDialog = new ProgressDialog(context, R.style.DialogForPopup);
    								prDialog.setTitle("Processing...");
    								prDialog.setMessage("Please wait.");
    								prDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
    								prDialog.setCanceledOnTouchOutside(false);
    								prDialog.setIndeterminate(false);
    								prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    								// The maximum is the number of unclosed Z reports and each
    								// onClosing adds one. Example: three open reports give a
    								// maximum of 3 and three onClosing steps.
    								prDialog.setMax(cZReport.GetUnclosedZReports(false).size());
    								prDialog.setProgress(0);
    								prDialog.show();

    								// Closing runs off the main thread, and each UI update from
    								// the callbacks is posted back through mainHandler.
    								new Thread() {
    									public void run() {
    										final Handler mainHandler = new Handler(Looper.getMainLooper());
    										
    										cZReport.CloseAllZReports(false, new OnCloseAllReports() {
    											
    											@Override
    											public void onClosing(String code) {
    						                		mainHandler.post(new Runnable() {
    						                			public void run() {
    						                				prDialog.setProgress(prDialog.getProgress()+1);
    						                				prDialog.setMessage(cCommon.getLanguageString("Cerrando_Z") + " " + code);
    						                			}
    						                		});
    											}
    											
    											@Override
    											public void onCompleted(ArrayList<String> processed, ArrayList<Integer> failed) {
    												// After all reports are processed, payments are
    												// closed. pagosCerrados chooses between two
    												// confirmation messages, and each calls the listener
    												// once it is acknowledged.
    												prDialog.dismiss();
    		    									
    						                		mainHandler.post(new Runnable() {
    						                			public void run() {
    													cCommon.ClosePayments (
    														new cCommon.iPaymentsClosedCallback() {
    															
    															@Override
    															public void closed(boolean pagosCerrados) {
    																if (pagosCerrados){
    																	new Handler(Looper.getMainLooper()).post(new Runnable() {
    																		public void run() {
    																			// The hook is installed before ShowMessage and
    																			// clears itself before calling the listener.
    																			pMessage.onMessageCallback = new OnMessageCallback() {
    																				
    																				@Override
    																				public void MessageCallback() {
    																					pMessage.onMessageCallback = null;
    																					if (onCloseActions!=null) onCloseActions.onClose();
    																				}
    																			};
    																			pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));
    																		}
    																	});
    																}
    																else
    																{
    																	new Handler(Looper.getMainLooper()).post(new Runnable() {
    																		public void run() {
    																			pMessage.onMessageCallback = new OnMessageCallback() {
    																				
    																				@Override
    																				public void MessageCallback() {
    																					pMessage.onMessageCallback = null;
    																					if (onCloseActions!=null) onCloseActions.onClose();
    																				}
    																			};
    																			pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK_not_close"));
    																		}
    																	});
    																}
    																
    															}
    														});
    						                			}
    						                		});
    											}
    											
    											@Override
    											public void onPendingTickets() {
    												// Pending tickets stop the closing: the user is told
    												// why and the listener is not called, so the page
    												// stays open. SetConfig has already saved the
    												// settings by this point.
    												prDialog.dismiss();
                            						mainHandler.post(new Runnable() {
                            						    public void run() {
                    						                pMessage.onMessageCallback = new OnMessageCallback() {
																
																@Override
																public void MessageCallback() {
																	pMessage.onMessageCallback = null;
																}
															};
                    						                pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
                            					    	}
                            					});
											}
    										});
    									}
    								}.start(); 								
    							}
    						});
    						
    					} else  if (onCloseActions!= null)onCloseActions.onClose();
    				} else if (onCloseActions!= null)onCloseActions.onClose();
    			}
    		});
    	}

    	/**
    	 * Editors are created in CreateFields, so the manual component and action hooks are left
    	 * empty.
    	 */
    	@Override
    	protected void ManuallyCreateComponents(){
    			
    	}
    	
    	@Override
    	protected void ManuallyDestroyComponents(){
    		
    	}

    	@Override
		public void CreateActions(){
    		
    	}

        /**
         * True only on a local connection. Tabs 4 and 5, their items, their loading and saving,
         * and the Z report steps in CanClose all depend on it.
         */
        private boolean isSuitableForNewParameters() {
        	return (cCore.ConnectionKind == cCore.ConnectionKindEnum.local);
		} 
    }
