/*
 * Hosts one report page inside one activity. The LAUNCH intent extra picks an InformePagesEnum
 * value, and CreateOption builds the matching report object into mainLayout. That same enum value
 * then routes refresh, export and close requests to that object through parallel switch
 * statements. SetScreenView binds the header, main and footer layouts and has to run before
 * CreateFooter and CreateOption, which use them. The footer's print button opens a floating
 * gsActionBar whose actions carry the page enum in InfoExtra, and choosing one calls the page's
 * Command_Generic with the matching PrintAction. The close button and the back key ask the page to
 * close, then finish with RESULT_CANCELED.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum.PrintAction;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsActionBar.gsActionBarKindEnum;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.cCommon.InformePagesEnum;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper.HelpIndex;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.reports.aListadoArticulos;
import com.zenvatix.siodroid.reports.aListadoClientes;
import com.zenvatix.siodroid.reports.aListadoComparativaTarifas;
import com.zenvatix.siodroid.reports.aListadoDeudasClientes;
import com.zenvatix.siodroid.reports.aListadoEvolucionAnual;
import com.zenvatix.siodroid.reports.aListadoEvolucionMensual;
import com.zenvatix.siodroid.reports.aListadoFamilias;
import com.zenvatix.siodroid.reports.aListadoImpuestosDesglosados;
import com.zenvatix.siodroid.reports.aListadoLineasDescartadas;
import com.zenvatix.siodroid.reports.aListadoProveedores;
import com.zenvatix.siodroid.reports.aListadoRolloFiscal;
import com.zenvatix.siodroid.reports.aListadoTarifas;
import com.zenvatix.siodroid.reports.aListadoTicketMedio;
import com.zenvatix.siodroid.reports.aListadoTickets;
import com.zenvatix.siodroid.reports.aListadoTicketsCliente;
import com.zenvatix.siodroid.reports.aListadoTicketsDescartados;
import com.zenvatix.siodroid.reports.aListadoUsuariosWINWOUT;
import com.zenvatix.siodroid.reports.aListadoVales;
import com.zenvatix.siodroid.reports.aListadoVentasArticulos;
import com.zenvatix.siodroid.reports.aListadoVentasBeneficios;
import com.zenvatix.siodroid.reports.aListadoVentasClasificaciones;
import com.zenvatix.siodroid.reports.aListadoVentasClientes;
import com.zenvatix.siodroid.reports.aListadoVentasFamilias;
import com.zenvatix.siodroid.reports.aListadoVentasFiscales;
import com.zenvatix.siodroid.reports.aListadoVentasImpuestos;
import com.zenvatix.siodroid.reports.aListadoVentasInvitaciones;
import com.zenvatix.siodroid.reports.aListadoVentasMediosPago;
import com.zenvatix.siodroid.reports.aListadoVentasMensuales;
import com.zenvatix.siodroid.reports.aListadoVentasTips;
import com.zenvatix.siodroid.reports.aListadoVentasTramos;
import com.zenvatix.siodroid.reports.aListadoVentasUsuarios;
import com.zenvatix.siodroid.reports.aListadoX;
import com.zenvatix.siodroid.reports.aListadoZ;
import com.zenvatix.siodroid.reports.aListadoZClosed;

/**
 * onCreate calls CreateOption once, with the launched enum value, so normally only the report
 * field for that page is non-null during the activity's life.
 */
public class pInformesLauncher extends cSiodroidActivity {
	
	/**
	 * Holds the most recent export popup. Each ShowActionPopup call replaces it with a new
	 * instance, and DoPopupAction hides whichever instance it holds once an action has been
	 * chosen.
	 */
	gsActionBar ABAR;
	
	/**
	 * Set to the activity itself in onCreate and used as the Context for every view and popup
	 * built here.
	 */
	protected Context context;
	/**
	 * Both are bound in SetScreenView from the assist content view: mainLayout receives the report
	 * page's views and footerLayout receives the button row.
	 */
	protected LinearLayout mainLayout, footerLayout;
	
	//Opciones del assistente y hojas correspondientes
	private aListadoFamilias aLI_FAM;
	/**
	 * One field per report page type. Each is created by CreateOption, reached by the refresh,
	 * print and destroy switches through the same enum case, and set back to null once its page
	 * has closed.
	 */
	private aListadoArticulos aLI_ART;
	private aListadoClientes aLI_CLI;
	private aListadoVentasMensuales aLI_VME;
	private aListadoVentasArticulos aLI_VAR;
	private aListadoVentasFamilias aLI_VFA;
	private aListadoVentasMediosPago aLI_VMP;
	private aListadoVentasUsuarios aLI_VUS;
	private aListadoVentasImpuestos aLI_VIM;
	private aListadoVentasFiscales aLI_VFI;
	private aListadoTicketMedio aLI_TME;
	private aListadoTicketsCliente aLI_TCL;
	private aListadoVales aLI_VLE;
	private aListadoVentasBeneficios aLI_VBE;
	private aListadoVentasClasificaciones aLI_VEC;
	private aListadoImpuestosDesglosados aLI_IDE;
	private aListadoZ aLI_INZ;
	private aListadoX aLI_INX;
	private aListadoZClosed aLI_INZC;
	private aListadoRolloFiscal aLI_VFE;
	private aListadoEvolucionAnual aLI_LEA;
	private aListadoEvolucionMensual aLI_LEM;
	private aListadoDeudasClientes aLI_DCL;
	private aListadoComparativaTarifas aLI_CTA;
	private aListadoVentasInvitaciones aLI_VIN;
	private aListadoVentasClientes aLI_VCC;
	private aListadoTickets aLI_TIK;
	private aListadoProveedores aLI_PRO;
	private aListadoTarifas aLI_TAR;
	private aListadoVentasTramos aLI_VTR;
	private aListadoTicketsDescartados aLI_TDES;
	private aListadoLineasDescartadas aLI_LDES;
	private aListadoVentasTips aLI_VTIP;
	private aListadoUsuariosWINWOUT aLI_WIWO;
	
	//Botones de acciones
	public Object btAyuda, btCerrar, btImprimir;
	
	/**
	 * Close button handler: asks the current page to close, then ends the activity with
	 * RESULT_CANCELED and the launching intent. DestroyOption returns nothing, so finish runs
	 * whether or not the page agreed to close; a refusal only means the page's Close is not
	 * called.
	 */
	public View.OnClickListener ClickCerrar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DestroyOption(AssistPage);
			setResult(RESULT_CANCELED,getIntent());
			finish();
		}
	};
	
	/**
	 * Help button handler. onCreate sets sHelpCaption and sHelpBody before the footer exists, so
	 * they are in place before any click can reach this.
	 */
	public View.OnClickListener ClickAyuda = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowHelp();
		}
	};
	
	/**
	 * Print button handler: opens the export popup for the current page instead of exporting
	 * directly; the export runs only after an action is picked.
	 */
	public View.OnClickListener ClickPrint = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowPrint(AssistPage);
		}
	};
	
	/**
	 * Enum of the page this activity hosts. It stays None until onCreate reads the LAUNCH extra,
	 * and every switch below keys on it.
	 */
	private InformePagesEnum AssistPage = InformePagesEnum.None;
	
    /**
     * Switches that decide which export actions ShowActionPopup offers. Only the first three start
     * enabled. ShowActionPopup can turn the Excel and Google ones off and never turns any back on,
     * so a later popup in the same activity keeps them off.
     */
    public boolean print_showexcel = true;
    public boolean print_showacrobat = true;
    public boolean print_showgoogleprint = true;
    public boolean print_showprinter = false;
    public boolean print_showtxt = false;
    public boolean print_showemail = false;
    public boolean print_showticketprinter = false;
    public boolean print_showpreview = false;
    
	/**
	 * Shared listener that CreateAction attaches to every popup action. Only the action callback
	 * does work, passing the chosen gsAction to DoPopupAction; changes to the enabled state are
	 * ignored.
	 */
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction a, String s, String s1) {
			DoPopupAction(a);
		}
		@Override public void onChangeEnabled(gsAction a) {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "Assist";
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		
		// Assigned before SetScreenView and CreateFooter, which pass it to MountCabecera and to
		// every new view.
		context = this;
		
		SetTitle(R.string.Informes);
		
		sHelpCaption = "AYUDA_REPORTS";
		sHelpBody = cHelpWrapper.getHelpSection(HelpIndex.Reports);
		
		// The content view has to be set before SetScreenView, whose findViewById calls would
		// otherwise return null.
		setContentView(R.layout.assist);
		
		// Order matters here. SetScreenView assigns mainLayout and footerLayout, CreateFooter
		// fills footerLayout, and CreateOption adds the page to mainLayout. AssistPage is still
		// None at this point, so SetScreenView skips its refresh this time.
		SetScreenView();
		CreateFooter();
		SetActionBar();
		
		// The int extra LAUNCH (0 when absent) is mapped to a page through
		// InformePagesEnum.getByIndex. CreateOption then builds that page, and builds nothing for
		// None or any value without a case.
		AssistPage = InformePagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH",0));
		CreateOption(AssistPage);
	}

	/**
	 * Only defers to the base class; results from child activities get no extra handling here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Android calls this when the activity handles a configuration change itself. SetScreenView
	 * then re-binds the layouts, re-mounts the header, reapplies the background color and
	 * refreshes the live page.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SetScreenView();
	}
	
	private void SetScreenView() {
		//Set layout
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int iOrientation=cMain.context.getResources().getConfiguration().orientation;
		
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.layout.assist);
		mLayout.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		
		LinearLayout cabecera = (LinearLayout) findViewById(R.id.assist_cabecera);
		// MountCabecera is not defined in this class; it fills the header layout and runs again on
		// every call of this method.
		MountCabecera(context,cabecera);
		
		mainLayout = (LinearLayout) this.findViewById(R.id.assist_mainlayout);
		
		footerLayout = (LinearLayout) this.findViewById(R.id.assist_footer);
		
		// Refreshes only once a page has been chosen. During onCreate the value is still None, so
		// the first refresh through this path comes with a later configuration change.
		if (AssistPage != cCommon.InformePagesEnum.None) {
			ExecuteSequenceRefresh(AssistPage);
		}
	}
	
	
	/**
	 * Builds the three-button footer inside a RelativeLayout that fills footerLayout. Screens for
	 * which pBasics.isPlus8Inch is true get Buttons with an icon above a white 12-unit label.
	 * Other screens get icon-only ImageButtons. The button fields are typed Object so one field
	 * can hold either kind, which is why every use is cast. footerLayout must already be bound by
	 * SetScreenView.
	 */
	public void CreateFooter() {
		
		footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "assistfooterdrawable", ""));
		RelativeLayout rl = new RelativeLayout(context);
		LayoutParams p4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rl.setLayoutParams(p4);
		// Larger screens add 4 pixels of vertical padding; the 8-pixel horizontal padding is the
		// same in both branches.
		if (pBasics.isPlus8Inch()) {
			rl.setPadding(8, 4, 8, 4);
		} else {
			rl.setPadding(8, 0, 8, 0);
		}
		footerLayout.addView(rl);
		
		if (pBasics.isPlus8Inch()) {
			btAyuda = new Button(context); 
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			((Button)btAyuda).setBackgroundColor(0);
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help",""), 0, 0);
			// Help sits first, at the start edge, because its layout params carry no positioning
			// rule.
			LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			((Button)btAyuda).setId(100);
			if (pBasics.isPlus8Inch()) {
				((Button)btAyuda).setTextColor(Color.WHITE);
				((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
				((Button)btAyuda).setTextSize(12);
			}
			((Button)btAyuda).setMaxLines(1);
			((Button)btAyuda).setLines(1);
			((Button)btAyuda).setLayoutParams(p1);
			rl.addView(((Button)btAyuda));
			
			btImprimir = new Button(context); 
			((Button)btImprimir).setOnClickListener(ClickPrint);
			((Button)btImprimir).setBackgroundColor(0);
			((Button)btImprimir).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_imprimir",""), 0, 0);
			LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The fixed IDs 100, 101 and 102 let the RelativeLayout rules refer to sibling views:
			// the print button is placed after the view with ID 100 (help), and close is pinned to
			// the parent's end edge.
			p2.addRule(RelativeLayout.END_OF, 100);
			((Button)btImprimir).setId(101);
			if (pBasics.isPlus8Inch()) {
				((Button)btImprimir).setTextColor(Color.WHITE);
				((Button)btImprimir).setText(cCommon.getLanguageString(R.string.Imprimir));
				((Button)btImprimir).setTextSize(12);
			}
			((Button)btImprimir).setMaxLines(1);
			((Button)btImprimir).setLines(1);
			((Button)btImprimir).setLayoutParams(p2);
			rl.addView(((Button)btImprimir));
			
			btCerrar = new Button(context); 
			((Button)btCerrar).setOnClickListener(ClickCerrar);
			((Button)btCerrar).setBackgroundColor(0);
			((Button)btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back",""), 0, 0);
			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// ALIGN_PARENT_END pushes the close button to the far edge, leaving the space between
			// print and close empty.
			p3.addRule(RelativeLayout.ALIGN_PARENT_END);
			((Button)btCerrar).setId(102);
			if (pBasics.isPlus8Inch()) {
				((Button)btCerrar).setTextColor(Color.WHITE);
				((Button)btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
				((Button)btCerrar).setTextSize(12);
			}
			((Button)btCerrar).setMaxLines(1);
			((Button)btCerrar).setLines(1);
			((Button)btCerrar).setLayoutParams(p3);
			rl.addView(((Button)btCerrar));
		} else {
			// Small-screen branch: it uses the same three IDs and placement rules, but the buttons
			// are ImageButtons with a fixed height and side margins. adjustViewBounds lets each
			// icon keep its aspect ratio within that height.
			btAyuda = new ImageButton(context); 
			((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
			LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT,pBasics.DPtoPixels(65));
			p1.setMarginStart(pBasics.DPtoPixels(5));
			p1.setMarginEnd(pBasics.DPtoPixels(5));
			((ImageButton)btAyuda).setId(100);
			((ImageButton)btAyuda).setAdjustViewBounds(true);
			((ImageButton)btAyuda).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help",  ""));
			((ImageButton)btAyuda).setLayoutParams(p1);
			((ImageButton)btAyuda).setBackgroundColor(0);
			rl.addView(((ImageButton)btAyuda));
			
			btImprimir = new ImageButton(context); 
			((ImageButton)btImprimir).setOnClickListener(ClickPrint);
			LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT,pBasics.DPtoPixels(65));
			p2.setMarginStart(pBasics.DPtoPixels(5));
			p2.setMarginEnd(pBasics.DPtoPixels(5));
			p2.addRule(RelativeLayout.END_OF, 100);
			((ImageButton)btImprimir).setId(101);
			((ImageButton)btImprimir).setAdjustViewBounds(true);
			((ImageButton)btImprimir).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_imprimir",  ""));
			((ImageButton)btImprimir).setLayoutParams(p2);
			((ImageButton)btImprimir).setBackgroundColor(0);
			rl.addView(((ImageButton)btImprimir));
			
			btCerrar = new ImageButton(context); 
			((ImageButton)btCerrar).setOnClickListener(ClickCerrar);
			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT,pBasics.DPtoPixels(65));
			p3.setMarginStart(pBasics.DPtoPixels(5));
			p3.setMarginEnd(pBasics.DPtoPixels(5));
			p3.addRule(RelativeLayout.ALIGN_PARENT_END);
			((ImageButton)btCerrar).setId(102);
			((ImageButton)btCerrar).setAdjustViewBounds(true);
			((ImageButton)btCerrar).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back",  ""));
			((ImageButton)btCerrar).setLayoutParams(p3);
			((ImageButton)btCerrar).setBackgroundColor(0);
			rl.addView(((ImageButton)btCerrar));
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the close button and returns true, which consumes
		// the event so the default back handling does not also run. All other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DestroyOption(AssistPage);
			setResult(RESULT_CANCELED,getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Creates the report object for the given page, attached to mainLayout and with this activity
	 * passed for both of the other constructor arguments. It then hands the object
	 * layoutActionsPDA and builds its layout. Each case writes only its own field. None and
	 * unlisted values create nothing, which leaves every later switch on that value with nothing
	 * to act on.
	 */
	public void CreateOption(InformePagesEnum selected) {
		switch (selected) {
		case Familias:
			aLI_FAM = new aListadoFamilias(mainLayout,this,this);
			// layoutActionsPDA is assigned before CreateLayout so the value is already in place
			// while the page builds its layout.
			aLI_FAM.layoutActionsPDA=layoutActionsPDA;
			aLI_FAM.CreateLayout("main");
			break;
		case Articulos:
			aLI_ART = new aListadoArticulos(mainLayout,this,this);
			aLI_ART.layoutActionsPDA = layoutActionsPDA;
			aLI_ART.CreateLayout("main");
			break;
		case Clientes:
			aLI_CLI = new aListadoClientes(mainLayout,this,this);
			aLI_CLI.layoutActionsPDA=layoutActionsPDA;
			aLI_CLI.CreateLayout("main");
			break;
		case Proveedores:
			aLI_PRO = new aListadoProveedores(mainLayout,this,this);
			aLI_PRO.layoutActionsPDA=layoutActionsPDA;
			aLI_PRO.CreateLayout("main");
			break;
		case Tarifas:
			aLI_TAR = new aListadoTarifas(mainLayout,this,this);
			aLI_TAR.layoutActionsPDA=layoutActionsPDA;
			aLI_TAR.CreateLayout("main");
			break;
		case VentasMensuales:
			aLI_VME = new aListadoVentasMensuales(mainLayout,this,this);
			aLI_VME.layoutActionsPDA=layoutActionsPDA;
			aLI_VME.CreateLayout("main");
			break;
		case ListaTickets:
			aLI_TIK = new aListadoTickets(mainLayout,this,this);
			aLI_TIK.layoutActionsPDA=layoutActionsPDA;
			aLI_TIK.CreateLayout("main");
			break;
		case VentasArticulos:
			aLI_VAR = new aListadoVentasArticulos(mainLayout,this,this);
			aLI_VAR.layoutActionsPDA = layoutActionsPDA;
			aLI_VAR.CreateLayout("main");
			break;
		case VentasFamilias:
			aLI_VFA = new aListadoVentasFamilias(mainLayout,this,this);
			aLI_VFA.layoutActionsPDA = layoutActionsPDA;
			aLI_VFA.CreateLayout("main");
			break;
		case VentasMediosPago:
			aLI_VMP = new aListadoVentasMediosPago(mainLayout,this,this);
			aLI_VMP.layoutActionsPDA = layoutActionsPDA;
			aLI_VMP.CreateLayout("main");
			break;
		case VentasUsuario:
			aLI_VUS = new aListadoVentasUsuarios(mainLayout,this,this);
			aLI_VUS.layoutActionsPDA = layoutActionsPDA;
			aLI_VUS.CreateLayout("main");
			break;
		case VentasImpuesto:
			aLI_VIM = new aListadoVentasImpuestos(mainLayout,this,this);
			aLI_VIM.layoutActionsPDA = layoutActionsPDA;
			aLI_VIM.CreateLayout("main");
			break;
		case VentasFiscales:
			aLI_VFI = new aListadoVentasFiscales(mainLayout,this,this);
			aLI_VFI.layoutActionsPDA=layoutActionsPDA;
			aLI_VFI.CreateLayout("main");
			break;
		case TicketMedio:
			aLI_TME = new aListadoTicketMedio(mainLayout,this,this);
			aLI_TME.layoutActionsPDA=layoutActionsPDA;
			aLI_TME.CreateLayout("main");
			break;
		case TicketsPorCliente:
			aLI_TCL = new aListadoTicketsCliente(mainLayout,this,this);
			aLI_TCL.layoutActionsPDA=layoutActionsPDA;
			aLI_TCL.CreateLayout("main");
			break;
		case Vales:
			aLI_VLE = new aListadoVales(mainLayout,this,this);
			aLI_VLE.layoutActionsPDA=layoutActionsPDA;
			aLI_VLE.CreateLayout("main");
			break;
		case Beneficios:
			aLI_VBE = new aListadoVentasBeneficios(mainLayout,this,this);
			aLI_VBE.layoutActionsPDA=layoutActionsPDA;
			aLI_VBE.CreateLayout("main");
			break;
		case VentasClasificaciones:
			aLI_VEC = new aListadoVentasClasificaciones(mainLayout,this,this);
			aLI_VEC.layoutActionsPDA=layoutActionsPDA;
			aLI_VEC.CreateLayout("main");
			break;
		case ImpuestosDia:
			aLI_IDE = new aListadoImpuestosDesglosados(mainLayout,this,this);
			aLI_IDE.layoutActionsPDA=layoutActionsPDA;
			aLI_IDE.CreateLayout("main");
			break;
		case InformeZ:
			aLI_INZ = new aListadoZ(mainLayout,this,this);
			aLI_INZ.layoutActionsPDA = layoutActionsPDA;
			aLI_INZ.CreateLayout("main");
			break;
		case InformeX_New:
			aLI_INX = new aListadoX(mainLayout,this,this);
			aLI_INX.layoutActionsPDA = layoutActionsPDA;
			aLI_INX.CreateLayout("main");
			break;
		case InformeZ_New:
			aLI_INZC = new aListadoZClosed(mainLayout,this,this);
			aLI_INZC.layoutActionsPDA = layoutActionsPDA;
			aLI_INZC.CreateLayout("main");
			break;
		case InformeFiscal:
			aLI_VFE = new aListadoRolloFiscal(mainLayout,this,this);
			aLI_VFE.layoutActionsPDA=layoutActionsPDA;
			aLI_VFE.CreateLayout("main");
            break;
		case EvolucionAnual:
			aLI_LEA = new aListadoEvolucionAnual(mainLayout,this,this);
			aLI_LEA.layoutActionsPDA=layoutActionsPDA;
			// The two evolution reports build their layout with the grid variant; every other page
			// passes main.
			aLI_LEA.CreateLayout("grid");
			break;
		case EvolucionMensual:
			aLI_LEM = new aListadoEvolucionMensual(mainLayout,this,this);
			aLI_LEM.layoutActionsPDA=layoutActionsPDA;
			aLI_LEM.CreateLayout("grid");
			break;
		case DeudasClientes:
			aLI_DCL = new aListadoDeudasClientes(mainLayout,this,this);
			aLI_DCL.layoutActionsPDA = layoutActionsPDA;
			aLI_DCL.CreateLayout("main");
			break;
		case ComparativaTarifas:
			aLI_CTA = new aListadoComparativaTarifas(mainLayout,this,this);
			aLI_CTA.layoutActionsPDA = layoutActionsPDA;
			aLI_CTA.CreateLayout("main");
			break;
		case VentasInvitaciones:
			aLI_VIN = new aListadoVentasInvitaciones(mainLayout,this,this);
			aLI_VIN.layoutActionsPDA = layoutActionsPDA;
			aLI_VIN.CreateLayout("main");
			break;
		case VentasPorCliente:
			aLI_VCC = new aListadoVentasClientes(mainLayout,this,this);
			aLI_VCC.layoutActionsPDA = layoutActionsPDA;
			aLI_VCC.CreateLayout("main");
			break;
		case VentasTramo:
			aLI_VTR = new aListadoVentasTramos(mainLayout,this,this);
			aLI_VTR.layoutActionsPDA = layoutActionsPDA;
			aLI_VTR.CreateLayout("main");
			break;
		case TicketsDescartados:
			aLI_TDES = new aListadoTicketsDescartados(mainLayout,this,this);
			aLI_TDES.layoutActionsPDA = layoutActionsPDA;
			aLI_TDES.CreateLayout("main");
			break;
		case LineasTicketsDescartados:
			aLI_LDES = new aListadoLineasDescartadas(mainLayout,this,this);
			aLI_LDES.layoutActionsPDA = layoutActionsPDA;
			aLI_LDES.CreateLayout("main");
			break;
		case Propinas:
			aLI_VTIP = new aListadoVentasTips(mainLayout,this,this);
			aLI_VTIP.layoutActionsPDA = layoutActionsPDA;
			aLI_VTIP.CreateLayout("main");
			break;
		case EntradasSalidasEmpleados:
			aLI_WIWO = new aListadoUsuariosWINWOUT(mainLayout,this,this);
			aLI_WIWO.layoutActionsPDA = layoutActionsPDA;
			aLI_WIWO.CreateLayout("main");
			break;
		// None falls through to default, and neither of them builds anything.
		case None:

		default:
			break;
		}
	}
	
	/**
	 * Closes the page for the given enum value if it exists and agrees to close. If CanClose
	 * returns false, the method returns at once and the field keeps its object, so the page stays
	 * alive. Otherwise Close runs and the field is nulled, which makes a repeated call a no-op.
	 * Callers get no result, so they cannot tell a refusal from a successful close.
	 */
	public void DestroyOption(InformePagesEnum selected) {
		switch (selected) {
		case Familias:
			// The null and CanClose checks are combined into one condition here. A refusal breaks
			// out of the switch, which ends the method just as the early return does in the other
			// cases.
			if (aLI_FAM != null && aLI_FAM.CanClose()) {
				aLI_FAM.Close();
				aLI_FAM = null;
			}
			break;
		case Articulos:
			if (aLI_ART != null) {
				if (!aLI_ART.CanClose()){
					return;
				}
				aLI_ART.Close();
				aLI_ART = null;
			}
			break;
		case Clientes:
			if (aLI_CLI != null) {
				if (!aLI_CLI.CanClose()){
					return;
				}
				aLI_CLI.Close();
				aLI_CLI = null;
			}
			break;
		case Proveedores:
			if (aLI_PRO != null) {
				if (!aLI_PRO.CanClose()){
					return;
				}
				aLI_PRO.Close();
				aLI_PRO = null;
			}
			break;
		case Tarifas:
			if (aLI_TAR != null) {
				if (!aLI_TAR.CanClose()){
					return;
				}
				aLI_TAR.Close();
				aLI_TAR = null;
			}
			break;
		case VentasMensuales:
			if (aLI_VME != null) {
				if (!aLI_VME.CanClose()){
					return;
				}
				aLI_VME.Close();
				aLI_VME = null;
			}
			break;
		case ListaTickets:
			if (aLI_TIK != null) {
				if (!aLI_TIK.CanClose()){
					return;
				}
				aLI_TIK.Close();
				aLI_TIK = null;
			}
			break;
		case VentasArticulos:
			if (aLI_VAR != null) {
				if (!aLI_VAR.CanClose()){
					return;
				}
				aLI_VAR.Close();
				aLI_VAR = null;
			}
			break;
		case VentasFamilias:
			if (aLI_VFA != null) {
				if (!aLI_VFA.CanClose()){
					return;
				}
				aLI_VFA.Close();
				aLI_VFA = null;
			}
			break;
		case VentasMediosPago:
			if (aLI_VMP != null) {
				if (!aLI_VMP.CanClose()){
					return;
				}
				aLI_VMP.Close();
				aLI_VMP = null;
			}
			break;
		case VentasUsuario:
			if (aLI_VUS != null) {
				if (!aLI_VUS.CanClose()){
					return;
				}
				aLI_VUS.Close();
				aLI_VUS = null;
			}
			break;
		case VentasImpuesto:
			if (aLI_VIM != null) {
				if (!aLI_VIM.CanClose()){
					return;
				}
				aLI_VIM.Close();
				aLI_VIM = null;
			}
			break;
		case VentasFiscales:
			if (aLI_VFI != null) {
				if (!aLI_VFI.CanClose()){
					return;
				}
				aLI_VFI.Close();
				aLI_VFI = null;
			}
			break;
		case TicketMedio:
			if (aLI_TME != null) {
				if (!aLI_TME.CanClose()){
					return;
				}
				aLI_TME.Close();
				aLI_TME = null;
			}
			break;
		case TicketsPorCliente:
			if (aLI_TCL != null) {
				if (!aLI_TCL.CanClose()){
					return;
				}
				aLI_TCL.Close();
				aLI_TCL = null;
			}
			break;
		case Vales:
			if (aLI_VLE != null) {
				if (!aLI_VLE.CanClose()){
					return;
				}
				aLI_VLE.Close();
				aLI_VLE = null;
			}
			break;
		case Beneficios:
			if (aLI_VBE != null) {
				if (!aLI_VBE.CanClose()){
					return;
				}
				aLI_VBE.Close();
				aLI_VBE = null;
			}
			break;
		case VentasClasificaciones:
			if (aLI_VEC != null) {
				if (!aLI_VEC.CanClose()){
					return;
				}
				aLI_VEC.Close();
				aLI_VEC = null;
			}
			break;
		case ImpuestosDia:
			if (aLI_IDE != null) {
				if (!aLI_IDE.CanClose()){
					return;
				}
				aLI_IDE.Close();
				aLI_IDE = null;
			}
			break;
		case InformeZ:
			if (aLI_INZ != null) {
				if (!aLI_INZ.CanClose()){
					return;
				}
				aLI_INZ.Close();
				aLI_INZ = null;
			}
			break;
		case InformeX_New:
			if (aLI_INX != null) {
				if (!aLI_INX.CanClose()){
					return;
				}
				aLI_INX.Close();
				aLI_INX = null;
			}
			break;
		case InformeZ_New:
			if (aLI_INZC != null) {
				if (!aLI_INZC.CanClose()){
					return;
				}
				aLI_INZC.Close();
				aLI_INZC = null;
			}
			break;
		case InformeFiscal:
			if (aLI_VFE != null) {
				if (!aLI_VFE.CanClose()){
					return;
				}
				aLI_VFE.Close();
				aLI_VFE = null;
			}
			break;
		case EvolucionAnual:
			if (aLI_LEA != null) {
				if (!aLI_LEA.CanClose()) {
					return;
				}
				aLI_LEA.Close();
				aLI_LEA = null;
			}
			break;
		case EvolucionMensual:
			if (aLI_LEM != null) {
				if (!aLI_LEM.CanClose()) {
					return;
				}
				aLI_LEM.Close();
				aLI_LEM = null;
			}
			break;
		case DeudasClientes:
			if (aLI_DCL != null) {
				if (!aLI_DCL.CanClose()) {
					return;
				}
				aLI_DCL.Close();
				aLI_DCL = null;
			}
			break;
		case ComparativaTarifas:
			if (aLI_CTA != null) {
				if (!aLI_CTA.CanClose()) {
					return;
				}
				aLI_CTA.Close();
				aLI_CTA = null;
			}
			break;
		case VentasInvitaciones:
			if (aLI_VIN != null) {
				if (!aLI_VIN.CanClose()) {
					return;
				}
				aLI_VIN.Close();
				aLI_VIN = null;
			}
			break;
		case VentasPorCliente:
			if (aLI_VCC != null) {
				if (!aLI_VCC.CanClose()) {
					return;
				}
				aLI_VCC.Close();
				aLI_VCC = null;
			}
			break;
		case VentasTramo:
			if (aLI_VTR != null) {
				if (!aLI_VTR.CanClose()) {
					return;
				}
				aLI_VTR.Close();
				aLI_VTR = null;
			}
			break;
		case TicketsDescartados:
			if (aLI_TDES != null) {
				if (!aLI_TDES.CanClose()) {
					return;
				}
				aLI_TDES.Close();
				aLI_TDES = null;
			}
			break;
		case LineasTicketsDescartados:
			if (aLI_LDES != null) {
				if (!aLI_LDES.CanClose()) {
					return;
				}
				aLI_LDES.Close();
				aLI_LDES = null;
			}
			break;
		case Propinas:
			if (aLI_VTIP != null) {
				if (!aLI_VTIP.CanClose()) {
					return;
				}
				aLI_VTIP.Close();
				aLI_VTIP = null;
			}
			break;
		case EntradasSalidasEmpleados:
			if (aLI_WIWO != null) {
				if (!aLI_WIWO.CanClose()) {
					return;
				}
				aLI_WIWO.Close();
				aLI_WIWO = null;
			}
			break;
		// None falls through to default; neither closes anything.
		case None:
		
		default:
			break;
		}
	}
	
	/**
	 * Asks the live page for the given enum value to redraw, after SetScreenView has re-bound the
	 * layouts. Each case calls through its field directly, so CreateOption must have built that
	 * page and it must not have been destroyed since.
	 */
	public void ExecuteSequenceRefresh(InformePagesEnum selected) {
		switch (selected) {
		case Familias:
			aLI_FAM.RefreshView();
			break;
		case Articulos:
			aLI_ART.RefreshView();
			break;
		case Clientes:
			aLI_CLI.RefreshView();
			break;
		case Proveedores:
			aLI_PRO.RefreshView();
			break;
		case Tarifas:
			aLI_TAR.RefreshView();
			break;
		case VentasMensuales:
			aLI_VME.RefreshView();
			break;
		case ListaTickets:
			aLI_TIK.RefreshView();
			break;
		case VentasArticulos:
			aLI_VAR.RefreshView();
			break;
		case VentasFamilias:
			aLI_VFA.RefreshView();
			break;
		case VentasMediosPago:
			aLI_VMP.RefreshView();
			break;
		case VentasUsuario:
			aLI_VUS.RefreshView();
			break;
		case VentasImpuesto:
			aLI_VIM.RefreshView();
			break;
		case VentasFiscales:
			aLI_VFI.RefreshView();
			break;
		case TicketMedio:
			aLI_TME.RefreshView();
			break;
		case TicketsPorCliente:
			aLI_TCL.RefreshView();
			break;
		case Vales:
			aLI_VLE.RefreshView();
			break;
		case Beneficios:
			aLI_VBE.RefreshView();
			break;
		case VentasClasificaciones:
			aLI_VEC.RefreshView();
			break;
		case ImpuestosDia:
			aLI_IDE.RefreshView();
			break;
		case InformeZ:
			aLI_INZ.RefreshView();
			break;
		case InformeX_New:
			aLI_INX.RefreshView();
			break;
		case InformeZ_New:
			aLI_INZC.RefreshView();
			break;
		case InformeFiscal:
			aLI_VFE.RefreshView();
			break;
		case EvolucionAnual:
			aLI_LEA.RefreshView();
			break;
		case EvolucionMensual:
			aLI_LEM.RefreshView();
			break;
		case DeudasClientes:
			aLI_DCL.RefreshView();
			break;
		case ComparativaTarifas:
			aLI_CTA.RefreshView();
			break;
		case VentasInvitaciones:
			aLI_VIN.RefreshView();
			break;
		case VentasPorCliente:
			aLI_VCC.RefreshView();
			break;
		case VentasTramo:
			aLI_VTR.RefreshView();
			break;
		case TicketsDescartados:
			aLI_TDES.RefreshView();
			break;
		case LineasTicketsDescartados:
			aLI_LDES.RefreshView();
			break;
		case Propinas:
			aLI_VTIP.RefreshView();
			break;
		case EntradasSalidasEmpleados:
			aLI_WIWO.RefreshView();
			break;
		// None and values without a case do nothing.
		default:
			break;
		
		}
	}
	
	/**
	 * One-argument form: opens the export popup. The export itself happens later, through the
	 * two-argument form, once the user picks an action.
	 */
	public void ShowPrint(InformePagesEnum selected) {
		ShowActionPopup(selected);
	}
	
	/**
	 * Runs the chosen PrintAction on the page for the given enum value through Command_Generic.
	 * DoPopupAction calls this with the enum carried in the action's InfoExtra. Like the refresh
	 * switch, it needs that page's field to be non-null.
	 */
	public void ShowPrint(InformePagesEnum selected, PrintAction action) {
		switch (selected) {
		case Familias:
			aLI_FAM.Command_Generic(action);
			break;
		case Articulos:
			aLI_ART.Command_Generic(action);
			break;
		case Clientes:
			aLI_CLI.Command_Generic(action);
			break;
		case Proveedores:
			aLI_PRO.Command_Generic(action);
			break;
		case Tarifas:
			aLI_TAR.Command_Generic(action);
			break;
		case VentasMensuales:
			aLI_VME.Command_Generic(action);
			break;
		case ListaTickets:
			aLI_TIK.Command_Generic(action);
			break;
		case VentasArticulos:
			aLI_VAR.Command_Generic(action);
			break;
		case VentasFamilias:
			aLI_VFA.Command_Generic(action);
			break;
		case VentasMediosPago:
			aLI_VMP.Command_Generic(action);
			break;
		case VentasUsuario:
			aLI_VUS.Command_Generic(action);
			break;
		case VentasImpuesto:
			aLI_VIM.Command_Generic(action);
			break;
		case VentasFiscales:
			aLI_VFI.Command_Generic(action);
			break;
		case TicketMedio:
			aLI_TME.Command_Generic(action);
			break;
		case TicketsPorCliente:
			aLI_TCL.Command_Generic(action);
			break;
		case Vales:
			aLI_VLE.Command_Generic(action);
			break;
		case Beneficios:
			aLI_VBE.Command_Generic(action);
			break;
		case VentasClasificaciones:
			aLI_VEC.Command_Generic(action);
			break;
		case ImpuestosDia:
			aLI_IDE.Command_Generic(action);
			break;
		case InformeZ:
			aLI_INZ.Command_Generic(action);
			break;
		case InformeX_New:
			aLI_INX.Command_Generic(action);
			break;
		case InformeZ_New:
			aLI_INZC.Command_Generic(action);
			break;
		case InformeFiscal:
			aLI_VFE.Command_Generic(action);
			break;
		case EvolucionAnual:
			aLI_LEA.Command_Generic(action);
			break;
		case EvolucionMensual:
			aLI_LEM.Command_Generic(action);
			break;
		case DeudasClientes:
			aLI_DCL.Command_Generic(action);
			break;
		case ComparativaTarifas:
			aLI_CTA.Command_Generic(action);
			break;
		case VentasInvitaciones:
			aLI_VIN.Command_Generic(action);
			break;
		case VentasPorCliente:
			aLI_VCC.Command_Generic(action);
			break;
		case VentasTramo:
			aLI_VTR.Command_Generic(action);
			break;
		case TicketsDescartados:
			aLI_TDES.Command_Generic(action);
			break;
		case LineasTicketsDescartados:
			aLI_LDES.Command_Generic(action);
			break;
		case Propinas:
			aLI_VTIP.Command_Generic(action);
			break;
		case EntradasSalidasEmpleados:
			aLI_WIWO.Command_Generic(action);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new floating gsActionBar anchored to the print button, decides which export actions
	 * to offer, adds them and shows the bar. Each action carries the page enum so that the choice
	 * can be routed back to the page. Example with default flags: below KitKat, on a core license
	 * lacking advanced_upgrade, only PDF and EMAIL remain, because CSV and Google are switched off
	 * and the other five flags start false.
	 */
	public void ShowActionPopup(InformePagesEnum selected) {
		ABAR = new gsActionBar(context);
		// Anchoring to btImprimir ties the popup to the print button, which exists only after
		// CreateFooter has run.
		ABAR.setParentView(((View)btImprimir));
		ABAR.setActionBarKind(gsActionBarKindEnum.Floating);
		
		// Google printing is withheld below Android KitKat (API 19) and whenever pBasics.isCHDROID
		// is true.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
			print_showgoogleprint=false;
		
		if (pBasics.isCHDROID())
			print_showgoogleprint=false;
		
		// On a core license, lacking either the database_upgrade add-on or the advanced_upgrade
		// add-on removes both CSV and Google printing. Licenses that are not core skip both
		// checks.
		if (cLicenseManager.isLicenseCore()) {
			if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
				print_showexcel=false;
				print_showgoogleprint=false;
			}
		}
		if (cLicenseManager.isLicenseCore()) {
			if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
				print_showexcel=false;
				print_showgoogleprint=false;
			}
		}
		
		if (print_showexcel)
			ABAR.AddAction(CreateAction("CSV","CSV",cCommon.getDrawable(R.drawable.act_excel),selected));
		// The acrobat flag controls two actions: PDF export and sending by email.
		if (print_showacrobat) {
			ABAR.AddAction(CreateAction("PDF","PDF",cCommon.getDrawable(R.drawable.act_acrobat),selected));
			ABAR.AddAction(CreateAction("EMAIL","EMAIL",cCommon.getDrawable(R.drawable.act_email),selected));
		}
		if (print_showgoogleprint)
			ABAR.AddAction(CreateAction("GOOGLE","GOOGLE",cCommon.getDrawable(R.drawable.act_gcloud),selected));
		if (print_showprinter)
			ABAR.AddAction(CreateAction("PRINTER","PRINTER",cCommon.getDrawable(R.drawable.act_prt),selected));
		if (print_showtxt)
			ABAR.AddAction(CreateAction("TXT","TXT",cCommon.getDrawable(R.drawable.act_txt),selected));
		// EMAILPRINTER shows the same EMAIL caption and icon as the email action above, but
		// DoPopupAction maps it to PrintTicketEmail, so only the action code tells the two apart.
		if (print_showemail)
			ABAR.AddAction(CreateAction("EMAILPRINTER","EMAIL",cCommon.getDrawable(R.drawable.act_email),selected));
		if (print_showticketprinter)
			ABAR.AddAction(CreateAction("TICKET","TICKET",cCommon.getDrawable(R.drawable.act_prt),selected));
		if (print_showpreview)
			ABAR.AddAction(CreateAction("PREVIEW","PREVIEW",cCommon.getDrawable(R.drawable.act_preview),selected));
		
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}
	
	/**
	 * Wraps one popup entry. codigo is the key DoPopupAction matches on and caption is the visible
	 * label. InfoExtra holds the page enum, typed Object here, which DoPopupAction casts back to
	 * InformePagesEnum. Every action is created enabled, marked ToolBarAction.Custom and wired to
	 * the shared OALIST listener.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable d, Object selected) {
		gsAction act = new gsAction();
		act.setCodigo(codigo);
		act.setCaption(caption);
		act.setIsEnabled(true);
		act.setBitmapResource(d);
		act.setAction(ToolBarAction.Custom);
		act.addOnActionListener(OALIST);
		act.InfoExtra = selected;
		return act;
	}
	
	/**
	 * Overridden as a no-op; this screen adds nothing when the menu is created.
	 */
	@Override
	protected void MenuCreated() {
		
	}
	
	/**
	 * Matches the chosen action's code against each known code in turn, runs the matching
	 * PrintAction on the page stored in InfoExtra, then hides the popup. A code that matches none
	 * does nothing and leaves the popup open. The mapping does not follow the names one to one:
	 * PRINTER runs PrintTicket, while TICKET runs DirectPrint.
	 */
	protected void DoPopupAction(gsAction a) {
		if (pBasics.isEquals(a.getCodigo(), "CSV")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.ExportCSV);
			// The popup is hidden only after the export call has returned.
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "PDF")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.ExportPDF);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "EMAIL")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.SendEmail);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "GOOGLE")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.GooglePrint);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "PRINTER")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.PrintTicket);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "EMAILPRINTER")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.PrintTicketEmail);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "TXT")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.TXT);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "TICKET")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.DirectPrint);
			ABAR.Hide();
		}
		if (pBasics.isEquals(a.getCodigo(), "PREVIEW")) {
			ShowPrint((InformePagesEnum)a.InfoExtra,PrintAction.Preview);
			ABAR.Hide();
		}
	}
	
}
