/*
 * Shows a tabbed menu of report buttons and starts pInformesLauncher with the chosen report's
 * number. onCreate reads the requested report, sets the title and help text, then has
 * SetScreenView build everything. The screen is built as a flat Editores list of editor
 * descriptions: one tab container, four tab pages, and one button grid per page.
 * gsComponentCreator turns that list into views, and the grids are then filled with buttons and a
 * shared selection listener. ActivateElements disables buttons by user permission, connection kind
 * and license, both when the screen is built and after each return from the launcher. The creator
 * must run before any grid is filled, because the fill code reads each grid's component reference.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;

public class pInformes extends cSiodroidActivity 
{
	public static final String TAG = "pInformes";
    /**
     * Report page taken from the CODIGOINFORME intent extra, or InformePagesEnum.None when the
     * extra is absent.
     */
    public cCommon.InformePagesEnum DEFAULT_INFORME;
	private Context context;
	private LinearLayout body;
	gsEditTabComponent TCOM;

	/**
	 * Descriptions for the container, tab pages and grids, linked by parent references rather than
	 * nesting. Index 0 must stay the CONTAINER entry, because getPageActual and setPageActual read
	 * it by position. The list is cleared and refilled each time the screen is rebuilt.
	 */
	ArrayList<gsEditor> Editores=new ArrayList<gsEditor>();
	
	@Override
	protected void MenuCreated(){
		return;
	}

	@Override
	public void onCreate(Bundle icicle) {
        Log.d(TAG, "Activity State: onCreate()");
	    super.onCreate(icicle);
	    
    	context = this;
    	
    	// getIntExtra falls back to None's int value, so getByIndex always receives a number, even
    	// for an intent without the extra.
    	this.DEFAULT_INFORME=cCommon.InformePagesEnum.getByIndex(getIntent().getIntExtra("CODIGOINFORME", cCommon.InformePagesEnum.None.value()));
    	SetTitle(R.string.Informes);
    	this.sHelpCaption="AYUDA_REPORTS";
    	this.sHelpBody=cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Reports);
    	
        SetScreenView();
        
        //Definir las ACCIONES
        SetActionBar();
	}
	
	/**
	 * A configuration change rebuilds the whole screen, which replaces the tab component. The open
	 * tab index is therefore read first and restored afterwards, so the user stays on the same
	 * page.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        //hay que volver a pintar la actionbar!!!
        int currentpage=getPageActual();
    	
        //Y esto hay que volverlo a llamar
        SetScreenView();
        // Must run after SetScreenView, because only then does Editores.get(0) refer to the new
        // tab component.
        setPageActual(currentpage);
        
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode is checked, so the launcher's result code and data are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) { 
        
        case TICKETS_DIALOG_RESULT:
			// Re-applies the disable rules after returning from a report, on whatever result.
			ActivateElements();
			
        }
	}
	
	private void SetScreenView()
    {
        // Each call inflates a fresh layout, so the header, body, grids and action bar are all
        // mounted again.
        this.setContentView(R.layout.informes);
        
        RelativeLayout RL = (RelativeLayout)findViewById(R.layout.informes);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int ORIENTATION = cMain.context.getResources().getConfiguration().orientation;
        
        RL.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"activitybackgroundcolor", ""));
        
        LinearLayout HEADER = (LinearLayout)findViewById(R.id.menu_cabecera);
        this.MountCabecera(this.context,HEADER);
        
        // Container into which gsComponentCreator places the tab component built from Editores.
        body = (LinearLayout)findViewById(R.id.informes_body);
        MountMenuComponent();
        SetMantenimientosActions();
    }
	
	/**
	 * Replaced by a new bar every time SetScreenView runs.
	 */
	gsActionBar ABAR=null;
	
	/**
	 * Builds an anchored bar inside layoutActionsPDA with a single Continuar action, which
	 * DoAction handles.
	 */
	public void SetMantenimientosActions(){
		ABAR=new gsActionBar(this.context);	
		ABAR.ActivityMenu=this.ActivityMenu;
		ABAR.setParentView(this.layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(this.CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar) ,"aa_continuar"));
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}

	@Override
	protected void DoAction(gsAction action){
	  	// equalsIgnoreCase lets the capitalised "Continuar" code given to CreateAction match here.
	  	// Any other action code does nothing.
	  	if(action.getCodigo().equalsIgnoreCase("continuar")){
	  		this.finish();
	  	}
    };
	
	private void MountMenuComponent(){
		

		// Without clearing, a rebuild after rotation would append a second set of editors. The
		// lookups by name would then still find the first, stale set.
		Editores.clear();

		gsEditor tmpE = new gsEditor();
		tmpE.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
   		tmpE.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
   		// The root is a tab component whose captions do not scroll and wrap to at most two lines.
   		tmpE.setEditorKind(pEnum.EditorKindEnum.TabComponent);
   		tmpE.setTabCaptionScroll(false);
   		tmpE.setTabCaptionMaxLines(2);
   		tmpE.setEditorLabel("");
   		tmpE.setEditorName("CONTAINER");
   		// A null parent marks this entry as the root. Every tab page names it as parent through
   		// GetEditorByName("CONTAINER").
   		tmpE.setEditorParent(null);
   		Editores.add(tmpE);

		this.MountMenuOptions();

   	  	// Builds the views and stores each editor's component reference, which MountButtonsTipo
   	  	// and the page accessors cast and use.
   	  	gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null, context, body);

   	  	// Buttons are set only after the grids exist, and ActivateElements runs after that,
   	  	// because it can only change buttons that are already in a grid.
   	  	this.MountMenuButtons();
   	  	ActivateElements();
	}


	private void MountMenuOptions(){
		
		//Tipo
		MountMenuTipo();
	}
	
	/**
	 * Full-size tab page under the given parent, with scrolling turned off on the page itself.
	 */
	private gsEditor MountTabPage(String name,String label,gsEditor parent){
   		gsEditor tmpE=new gsEditor();
   		tmpE.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
   		tmpE.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);   		
   		tmpE.setEditorKind(pEnum.EditorKindEnum.TabPage);
   		tmpE.setEditorLabel(label);
   		tmpE.setEditorName(name);
   		tmpE.setEditorParent(parent);
   		tmpE.setTabPageIsScrollable(false);
   		
   		return tmpE;
   	}

	/**
	 * Button grid with 4 columns and 4 rows (2 columns in the low setting). Its cells are fixed at
	 * 100 by 100, neither shrinking nor growing, and ordered by text. Translation is off because
	 * every caption already comes from getLanguageString.
	 */
	private gsEditor MountTabPageGrid(String name,gsEditor parent){
   		gsEditor tmpE=new gsEditor();
   	    tmpE.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
   		tmpE.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
   		tmpE.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
   		tmpE.setEditorLabel("");
   		tmpE.setEditorName(name);
   		tmpE.setEditorParent(parent);
   		tmpE.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
   		tmpE.setGridViewKind(pEnum.GridViewKind.Buttons);
   		tmpE.setGridCellsCanDecreaseSize(false);
   		tmpE.setGridCellsCanIncreaseSize(false);
   		tmpE.setGridCols(4);
   		tmpE.setGridColsLow(2);
   		tmpE.setGridRows(4);
   		tmpE.setGridItemsWidth((double) 100);
   		tmpE.setGridItemsHeight((double) 100);
   		tmpE.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
   		tmpE.setFieldOrder(null);
   	    
   	    //Por si no queremos que se traduzca...
   	    tmpE.setMustBeTranslated(false);
   	    
   		return tmpE;
   	}
	
	/**
	 * Linear search that returns the first editor with that name, or null. Callers dereference the
	 * result directly, so every name must have been added before it is looked up.
	 */
	private gsEditor GetEditorByName(String name){
   		for (gsEditor e:Editores){
   			if(pBasics.isEquals(e.getEditorName(), name)){
   				return e;
   			}
   		}
   		return null;
   	}
	
	private void MountMenuTipo(){
		
		
		// The Belgian region changes only the caption of TAB3, so later lookups by "TAB3" work in
		// both cases.
		if(cCommon.IsRegionBelgica()){
			Editores.add(MountTabPage("TAB3",cCommon.getLanguageString(R.string.BELGIUMXZREPORTS),GetEditorByName("CONTAINER")));
		}
		else{
			Editores.add(MountTabPage("TAB3",cCommon.getLanguageString(R.string.Documentos_Fiscales),GetEditorByName("CONTAINER")));
		}
		
		// Each grid is added right after its tab page, so GetEditorByName already finds the
		// parent. Tabs go into the list in the order TAB3, TAB2, TAB4, TAB1, so the digits name
		// tabs, not list positions.
		Editores.add(MountTabPageGrid("GRID3",GetEditorByName("TAB3")));
		
		Editores.add(MountTabPage("TAB2",cCommon.getLanguageString(R.string.Estadisticas_Basicas),GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2",GetEditorByName("TAB2")));
		
		Editores.add(MountTabPage("TAB4",cCommon.getLanguageString(R.string.Estadisticas_Avanzadas),GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID4",GetEditorByName("TAB4")));
		
		//Listados
		Editores.add(MountTabPage("TAB1",cCommon.getLanguageString(R.string.Listado_de_Mantenimientos),GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1",GetEditorByName("TAB1")));
		
	}
	
	private void MountMenuButtons(){		
		MountButtonsTipo();
	}
	
	/**
	 * Shared by all four grids. On any select event, whatever the selected flag, it scans every
	 * grid for a button with the selected code. For each match it starts pInformesLauncher with
	 * the button's InfoExtra as the "LAUNCH" extra. For example, pressing VTM sends
	 * InformePagesEnum.VentasMensuales.value() under request code 40. All codes set in
	 * MountButtonsTipo are distinct, so one press starts one launch.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL=new gsAbstractEditGridView.OnControlSelectListener(){

		@Override
		public void onSelect(Object sender, Object code, boolean selected, int currentpos) {
			for (gsEditor ed:Editores){
				if(ed.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && 
						(gsAbstractEditGridView)ed.getComponentReference()!=null && ((gsAbstractEditGridView)ed.getComponentReference()).getButtons()!=null){
					for (pButtonSimple bt:((gsAbstractEditGridView)ed.getComponentReference()).getButtons()){
						if(pBasics.isEquals(bt.Codigo, (String)code)){
							Intent intent = new Intent(context,pInformesLauncher.class);
			    			Bundle b =new Bundle();
			    			// InfoExtra is unboxed as Integer because MountGenericButton stores
			    			// informe.value() in it.
			    			intent.putExtra("LAUNCH", (Integer)bt.InfoExtra);
			    			startActivityForResult(intent,TICKETS_DIALOG_RESULT);
						}
					}						
				}
			}
		}};
	
	private void MountButtonsTipo(){
		// Each grid gets its own new list, so a later edit to one grid's buttons does not reach
		// the others.
		ArrayList<pButtonSimple> b=new ArrayList<pButtonSimple>();

		b.add(MountGenericButton("FAM",cCommon.getLanguageString(R.string.Lista_de_Familias) ,"a_menu_report",cCommon.InformePagesEnum.Familias));
		b.add(MountGenericButton("ART",cCommon.getLanguageString(R.string.Lista_de_Articulos) ,"a_menu_report",cCommon.InformePagesEnum.Articulos));
		b.add(MountGenericButton("CLI",cCommon.getLanguageString(R.string.Lista_de_Clientes) ,"a_menu_report",cCommon.InformePagesEnum.Clientes));
		b.add(MountGenericButton("PRO",cCommon.getLanguageString(R.string.Lista_de_Proveedores) ,"a_menu_report",cCommon.InformePagesEnum.Proveedores));
		b.add(MountGenericButton("TAR",cCommon.getLanguageString(R.string.Lista_de_Tarifas) ,"a_menu_report",cCommon.InformePagesEnum.Tarifas));
		
		((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setButtons(b);
		((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);
		
		//GRID2
		b=new ArrayList<pButtonSimple>();
		b.add(MountGenericButton("TIK",cCommon.getLanguageString(R.string.Lista_de_Tickets) ,"a_menu_report",cCommon.InformePagesEnum.ListaTickets));
		b.add(MountGenericButton("VTM",cCommon.getLanguageString(R.string.Ventas_Mensuales) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasMensuales));
		b.add(MountGenericButton("VAR",cCommon.getLanguageString(R.string.Ventas_por_Articulo) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasArticulos));
		b.add(MountGenericButton("VFA",cCommon.getLanguageString(R.string.Ventas_por_Familia) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasFamilias));
		b.add(MountGenericButton("VME",cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasMediosPago));
		
		b.add(MountGenericButton("VUS",cCommon.getLanguageString(R.string.Ventas_por_Usuario) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasUsuario));
		
		b.add(MountGenericButton("VIM",cCommon.getLanguageString(R.string.Ventas_por_Impuesto) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasImpuesto));
		
		b.add(MountGenericButton("VFI",cCommon.getLanguageString(R.string.Ventas_Fiscales) ,"a_menu_chart1",cCommon.InformePagesEnum.VentasFiscales));
		
		b.add(MountGenericButton("IDI",cCommon.getLanguageString(R.string.Impuestos_Dia) ,"a_menu_chart1",cCommon.InformePagesEnum.ImpuestosDia));
		
		b.add(MountGenericButton("TIP",cCommon.getLanguageString(R.string.Propinas) ,"a_menu_report",cCommon.InformePagesEnum.Propinas));
		
		((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setButtons(b);
		((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);


		//GRID3
		b=new ArrayList<pButtonSimple>();
		// The newer X and Z reports (INX, INZN) appear only when CLNT/USE_INFORMEZ equals "A" and
		// the connection is local. Otherwise only the older Z report (INZ) is offered. For
		// example, "A" on a remote connection still gives INZ.
		if(pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZ")) && cCore.ConnectionKind==cCore.ConnectionKindEnum.local)
		{
			b.add(MountGenericButton("INX",cCommon.getLanguageString(R.string.Informe_X) ,"a_menu_report",cCommon.InformePagesEnum.InformeX_New));
			b.add(MountGenericButton("INZN",cCommon.getLanguageString(R.string.Informe_Z) ,"a_menu_report",cCommon.InformePagesEnum.InformeZ_New));
		}
		else
		{
			b.add(MountGenericButton("INZ",cCommon.getLanguageString(R.string.Informe_Z) ,"a_menu_report",cCommon.InformePagesEnum.InformeZ));
		}
		// The fiscal roll button is left out whenever the internal fiscal engine is Belgium.
		if(cTicket.getFiscalEngineInternal()!=cCore.FISCAL_ENGINES.Belgium)
		{
			b.add(MountGenericButton("RFI",cCommon.getLanguageString(R.string.Rollo_Fiscal) ,"a_menu_report",cCommon.InformePagesEnum.InformeFiscal));
		}
		
		((gsAbstractEditGridView)GetEditorByName("GRID3").getComponentReference()).setButtons(b);
		((gsAbstractEditGridView)GetEditorByName("GRID3").getComponentReference()).setOnControlSelectListener(OECCL);

		//GRID4
		b=new ArrayList<pButtonSimple>();
		b.add(MountGenericButton("CAN",cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas) ,"a_menu_chart1",cCommon.InformePagesEnum.EvolucionAnual));
		b.add(MountGenericButton("CME",cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas) ,"a_menu_chart1",cCommon.InformePagesEnum.EvolucionMensual));
		b.add(MountGenericButton("DCL",cCommon.getLanguageString(R.string.Deudas_de_Clientes) ,"a_menu_report",cCommon.InformePagesEnum.DeudasClientes));
		b.add(MountGenericButton("CTA",cCommon.getLanguageString(R.string.Comparativa_de_Tarifas) ,"a_menu_report",cCommon.InformePagesEnum.ComparativaTarifas));
		b.add(MountGenericButton("BEN",cCommon.getLanguageString(R.string.Beneficios) ,"a_menu_report",cCommon.InformePagesEnum.Beneficios));
		b.add(MountGenericButton("VCL",cCommon.getLanguageString(R.string.Ventas_por_Cliente) ,"a_menu_report",cCommon.InformePagesEnum.VentasPorCliente));
		b.add(MountGenericButton("TPC",cCommon.getLanguageString(R.string.Tickets_por_Cliente) ,"a_menu_report",cCommon.InformePagesEnum.TicketsPorCliente));
		b.add(MountGenericButton("TME",cCommon.getLanguageString(R.string.Ticket_Medio) ,"a_menu_report",cCommon.InformePagesEnum.TicketMedio));
		b.add(MountGenericButton("VIN",cCommon.getLanguageString(R.string.Invitaciones) ,"a_menu_report",cCommon.InformePagesEnum.VentasInvitaciones));
		b.add(MountGenericButton("VTR",cCommon.getLanguageString(R.string.Ventas_por_tramo_horario) ,"a_menu_report",cCommon.InformePagesEnum.VentasTramo));
		b.add(MountGenericButton("VAL",cCommon.getLanguageString(R.string.Vales_Pendientes) ,"a_menu_report",cCommon.InformePagesEnum.Vales));
		b.add(MountGenericButton("CLA",cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones) ,"a_menu_report",cCommon.InformePagesEnum.VentasClasificaciones));
		b.add(MountGenericButton("TDE",cCommon.getLanguageString(R.string.Tickets_Descartados) ,"a_menu_report",cCommon.InformePagesEnum.TicketsDescartados));
		b.add(MountGenericButton("LDE",cCommon.getLanguageString(R.string.Lineas_Descartadas) ,"a_menu_report",cCommon.InformePagesEnum.LineasTicketsDescartados));
		b.add(MountGenericButton("WWE",cCommon.getLanguageString(R.string.EntradasSalidasEmpleados) ,"a_menu_report",cCommon.InformePagesEnum.EntradasSalidasEmpleados));
		
		((gsAbstractEditGridView)GetEditorByName("GRID4").getComponentReference()).setButtons(b);
		((gsAbstractEditGridView)GetEditorByName("GRID4").getComponentReference()).setOnControlSelectListener(OECCL);
		
	}

	private pButtonSimple MountGenericButton(String caption,String description,String image,cCommon.InformePagesEnum informe){
		pButtonSimple b=new pButtonSimple();
		b.Codigo=caption;
		b.Nombre=description;
		b.Imagen=cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, image, "");
		b.Enabled=true;
		b.InfoExtra=informe.value();
		return b;
	}
	
	protected int getPageActual(){
		// Assumes entry 0 is the CONTAINER tab component, which MountMenuComponent always adds
		// first.
		return ((gsAbstractEditTabComponent) (pInformes.this.Editores.get(0)).getComponentReference()).GetCurrentPage(); 
	}
	
	protected void setPageActual(int pagina){
		((gsAbstractEditTabComponent) (pInformes.this.Editores.get(0)).getComponentReference()).SetCurrentPage(pagina);
	}

	/**
	 * Request code shared by the launch in OECCL and the check in onActivityResult.
	 */
	private static final int TICKETS_DIALOG_RESULT = 40;
	
	/**
	 * Applies only disabling rules and never re-enables. The rules are independent, so a code
	 * named by several of them, such as CTA, ends up disabled if any one of them applies. Codes
	 * missing from the grids, such as INZN when only INZ was mounted, match no button and change
	 * nothing.
	 */
	private void ActivateElements(){	

		//INFORMES Z
		if(!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_PERMISO_Z))
		{
	      // Both branches of each test disable the same code. So a user without the Z permission
	      // loses INZ and INZN whatever USE_INFORMEZ holds.
	      String USE_INFORMEZ=gsConfigData.GetConfig("CLNT", "USE_INFORMEZ");
	      if(pBasics.isEquals("A", USE_INFORMEZ)){
	      	SetElementEstado("INZ",false);
	      }
	      else{
	      	SetElementEstado("INZ",false);
	      }
	      if(pBasics.isEquals("A", USE_INFORMEZ)){
	      	SetElementEstado("INZN",false);
	      }
	      else{
	      	SetElementEstado("INZN",false);
	      }
		}
      
      //Si no estamos en local
		switch (cCore.ConnectionKind)
		{
			// For the siodroid and sioges connection kinds, the discarded tickets and discarded
			// lines reports are turned off. Every other kind falls through to default and keeps
			// them.
			case siodroid:
			case sioges:
				this.SetElementEstado("TDE", false);
				this.SetElementEstado("LDE", false);
				break;
			default:
				break;
		}

		//Cuando sea single se desactivan componentes:
		if(cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDONE){
			this.SetElementEstado("CTA", false);
			this.SetElementEstado("TME", false);
			this.SetElementEstado("VTR", false);
			this.SetElementEstado("CLA", false);
			this.SetElementEstado("TDE", false);
			this.SetElementEstado("LDE", false);
			this.SetElementEstado("PRO", false);
		}	
		
		// A core license lacking the database_upgrade functionality loses tips, annual and monthly
		// comparisons, tariff comparison, profits, classifications and employee check-ins.
		if(cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)){
			this.SetElementEstado("TIP", false);
			this.SetElementEstado("CAN", false);
			this.SetElementEstado("CME", false);
			this.SetElementEstado("CTA", false);
			this.SetElementEstado("BEN", false);
			this.SetElementEstado("CLA", false);
			this.SetElementEstado("WWE", false);
		}
		
		// The same seven codes are disabled when a core license lacks advanced_upgrade. Missing
		// either upgrade is enough.
		if(cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)){
			this.SetElementEstado("TIP", false);
			this.SetElementEstado("CAN", false);
			this.SetElementEstado("CME", false);
			this.SetElementEstado("CTA", false);
			this.SetElementEstado("BEN", false);
			this.SetElementEstado("CLA", false);	
			this.SetElementEstado("WWE", false);
		}
	}

   /**
    * Sets Enabled on every button with that code in every grid. It then passes each grid its own
    * list again through setButtons, so the grid receives the changed states. setButtons is called
    * for every grid, whether or not a match was found.
    */
   private void SetElementEstado(String code, boolean value){
   		for (gsEditor ed:Editores){
			if(ed.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && 
					(gsAbstractEditGridView)ed.getComponentReference()!=null && 
					((gsAbstractEditGridView)ed.getComponentReference()).getButtons()!=null){
				for (pButtonSimple bt:((gsAbstractEditGridView)ed.getComponentReference()).getButtons()){
					if(pBasics.isEquals(bt.Codigo, code)){
						bt.Enabled=value;
					}
				}
				((gsAbstractEditGridView)ed.getComponentReference()).setButtons(((gsAbstractEditGridView)ed.getComponentReference()).getButtons());
			}
		}
   }
}
