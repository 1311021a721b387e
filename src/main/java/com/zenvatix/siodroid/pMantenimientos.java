/*
 * Builds the configuration menu screen as a tab component whose pages each hold a grid of buttons.
 * The tab layout and the button sets are chosen from the CAJA/TIPOINSTALACION setting and the CLI
 * build flag. Editor descriptors are first collected in Editores, then turned into views by
 * gsComponentCreator, and only afterwards filled with buttons, because the button methods reach
 * each grid through its editor's component reference. ActivateElements then enables, disables,
 * adds or removes buttons by code according to license, user permissions, regional settings and
 * configured devices, and it runs again whenever a page launched from the menu returns. A button
 * press either opens the language picker, runs a batch close on the payment terminal, or starts
 * pMantenimientosLauncher with the page number stored on the button.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;

public class pMantenimientos extends cSiodroidActivity {
	public static final String TAG = "pMantenimientos";

	/**
	 * Holds this activity so the anonymous listener and the dialog and intent code inside it can
	 * use it as the Context.
	 */
	private Context context;

	gsEditTabComponent TCOM;

	/**
	 * Replaced by a new action bar each time SetMantenimientosActions runs, which happens on every
	 * screen rebuild.
	 */
	gsActionBar ABAR = null;
	/**
	 * Target view that receives the generated tab component; reassigned on each SetScreenView
	 * because setContentView inflates a fresh layout each time.
	 */
	private android.widget.LinearLayout body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);

		context = this;

		SetTitle(R.string.Configuracion);

		// These inherited help fields hold the caption key and the Configuration help section for
		// this screen, and they are set before the screen is built.
		sHelpCaption = "AYUDA_CONFIGURACION";
		sHelpBody = cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Configuration);

		// Builds the layout, the tab menu and its buttons, so the menu reflects the configuration
		// as it stands when the activity is created.
		SetScreenView();

		SetActionBar();

		createNfcDispatchSystem();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The selected tab is saved before SetScreenView rebuilds everything, because
		// MountMenuComponent clears Editores and creates a new tab component. Without the save,
		// the new component would not know the old page. The value read here from the old
		// CONTAINER is handed unchanged to the new one below.
		int page = getPageActual();

		SetScreenView();

		setPageActual(page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes pair with the startActivityForResult calls in OECCL: 3 is the language
		// picker opened by LAN and 30 is pMantenimientosLauncher opened by any other button.
		switch (requestCode) {
		case 3:
			// Only result code 1 from the picker shows the restart notice; any other result from
			// request 3 does nothing.
			if (resultCode == 1) {
				// Se ha efectuado un cambio de idioma
				int languageResource = getSharedPreferences("languagedef", 0)
						.getInt("IDIOMA", -1);
				// IDIOMA in the languagedef preferences holds a language resource, and it reads -1
				// when none is stored. With -1 the notice is taken in the current language.
				// Otherwise the same string is fetched for languageResource.
				if (languageResource == -1)
					gsGenericCommon.ShowMessageNoModal(
							pEnum.MensajeKind.Alert,
							cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_),
							"", this, languageResource);
				else
					gsGenericCommon
							.ShowMessageNoModal(
									pEnum.MensajeKind.Alert,
									cCommon.getLanguageString(
											R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_,
											languageResource), "", this,
									languageResource);

			}
			break;
		case 30:
			// Runs on any return from the launcher, whatever the result. ActivateElements reads
			// configuration, license and permission values at call time, so running it here
			// reflects whatever the launched page left behind. AddElementIfNotExists keeps the
			// repeated run from duplicating buttons.
			ActivateElements();

			// RESULT_OK from the launcher ends the whole process rather than just this activity.
			// killProcess on myPid terminates the app, so nothing after it runs.
			if (resultCode == Activity.RESULT_OK) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		}
	}

	private void SetScreenView() {
		// Inflating the layout replaces every view, so the header, body reference, tab component
		// and action bar below are rebuilt on each call, both from onCreate and after each
		// configuration change.
		setContentView(R.layout.mantenimientos);

		RelativeLayout main_box = (RelativeLayout) findViewById(R.layout.mantenimientos);

		// Obtener el objeto Display para consultar su configuración actual
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int k = getResources().getConfiguration().orientation;
		// 1 - portrait. 2 - lanscape

		main_box.setBackgroundColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

		// The shared header is mounted into menu_cabecera by the inherited MountCabecera.
		LinearLayout hd = (LinearLayout) findViewById(R.id.menu_cabecera);
		MountCabecera(context, hd);

		// body must be fetched before MountMenuComponent, which hands it to the component creator
		// as the parent of the tab component.
		body = (LinearLayout) findViewById(R.id.mantenimientos_body);

		MountMenuComponent();
		SetMantenimientosActions();
	}
	
	public void SetMantenimientosActions(){
    	// A fresh action bar is created on every call and anchored into the inherited
    	// layoutActionsPDA. It carries a single action, and DoAction handles that action.
    	ABAR = new gsActionBar(context);
    	ABAR.ActivityMenu = ActivityMenu;
    	ABAR.setParentView(layoutActionsPDA);
    	ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
    	// DoAction compares the action code with "continuar" while ignoring case.
    	ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
    	ABAR.CreateVisualComponent();
    	ABAR.Show();
    }

	@Override
	protected void DoAction(gsAction action) {
		// Only the continue action is handled, and it closes this activity; any other action code
		// is ignored here.
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			finish();
		}
	}

	/**
	 * Flat list of editor descriptors for the whole menu. Index 0 is always the CONTAINER tab
	 * component, because MountMenuComponent clears the list and adds it first. Pairs of TABn pages
	 * and GRIDn grids follow it. getPageActual relies on that first position, and every button
	 * helper scans this list for ButtonsGrid entries.
	 */
	ArrayList<gsEditor> Editores = new ArrayList<gsEditor>();

	private void MountMenuComponent() {
		// Creamos el componente
		Editores.clear();
		// Root descriptor: a TabComponent filling body, with no parent, whose tab captions don't
		// scroll and may wrap to two lines. The clear just above drops the descriptors and
		// component references of a previous build, so after a rotation the list again starts with
		// this single CONTAINER.
		gsEditor e = new gsEditor();
		e.setEditorHeight(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorWidth(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorKind(pEnum.EditorKindEnum.TabComponent);
		e.setEditorLabel("");
		e.setEditorName("CONTAINER");
		e.setEditorParent(null);
		e.setTabCaptionScroll(false);
		e.setTabCaptionMaxLines(2);

		Editores.add(e);

		// Pages and grids are described before creation so the creator builds them in one pass.
		// Buttons are set only afterwards, because the button methods reach each grid through
		// getComponentReference, which is read from the editors after
		// CreateComponentsFromEditorCollection has run.
		MountMenuOptions();
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null,
				context, body);
		MountMenuButtons();

		// Applied last, so the enable, remove and add rules see the complete button lists of every
		// grid.
		ActivateElements();
	}

	private void MountMenuOptions() {
		// CLI builds always get the two-tab layout, whatever TIPOINSTALACION holds.
		if (cMain.currentPragma.ISCLI) {
			MountMenuTipo2();
		} else {
			// TIPOINSTALACION in the CAJA section selects the layout: "1" builds seven tabs, "2"
			// and "3" build two tabs, and anything else falls back to seven tabs, including a
			// missing value. For example, a value of "4" takes the last else and builds TAB1 to
			// TAB7.
			String TIPOINSTAL = gsConfigData.GetConfig("CAJA",
					"TIPOINSTALACION");
			if (pBasics.isEquals(TIPOINSTAL, "1"))
				MountMenuTipo1();
			else if (pBasics.isEquals(TIPOINSTAL, "2"))
				MountMenuTipo2();
			else if (pBasics.isEquals(TIPOINSTAL, "3"))
				MountMenuTipo3();
			else
				MountMenuTipo1();
		}
	}

	// Crea una TabPage
	private gsEditor MountTabPage(String TabPageName, String TabPageLabel,
			gsEditor parent) {
		// Creamos la TabPage
		gsEditor e = new gsEditor();
		// A page that fills the CONTAINER and is labelled with the already translated text;
		// scrolling of the page itself is turned off.
		e.setEditorHeight(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorWidth(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorKind(pEnum.EditorKindEnum.TabPage);
		e.setEditorLabel(TabPageLabel);
		e.setEditorName(TabPageName);
		e.setEditorParent(parent);
		e.setTabPageIsScrollable(false);
		return e;
	}

	// Crea una ButtonsGrid
	private gsEditor MountTabPageGrid(String TabPageGridName, gsEditor parent) {
		// Creamos la ButtonsGrid
		gsEditor e = new gsEditor();
		// Grid of 4 columns by 4 rows, or 2 columns in its low column setting, with 100x100 items
		// of fixed size ordered by text. Callers pass labels already run through
		// getLanguageString, so translation is switched off here.
		e.setEditorHeight(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorWidth(ViewGroup.LayoutParams.FILL_PARENT);
		e.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
		e.setEditorLabel("");
		e.setEditorName(TabPageGridName);
		e.setEditorParent(parent);
		e.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		e.setGridViewKind(pEnum.GridViewKind.Buttons);
		e.setGridCellsCanDecreaseSize(false);
		e.setGridCellsCanIncreaseSize(false);
		e.setGridCols(4);
		e.setGridColsLow(2);
		e.setGridRows(4);
		e.setGridItemsWidth(100.0);
		e.setGridItemsHeight(100.0);
		e.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		e.setFieldOrder(null);
		e.setMustBeTranslated(false);
		return e;
	}

	/**
	 * Linear search that returns the first editor with that name, or null. The button methods call
	 * getComponentReference on the result directly, so every grid name they use must exist in the
	 * current layout; the Tipo1 buttons, for example, need GRID1 to GRID7.
	 */
	private gsEditor GetEditorByName(String Name) {
		for (gsEditor e : Editores) {
			if (pBasics.isEquals(e.getEditorName(), Name))
				return e;
		}

		return null;
	}

	/**
	 * Seven pages, TAB1 to TAB7, each holding one grid, GRID1 to GRID7. Each page is added to
	 * Editores before its grid, so GetEditorByName can find the page as the grid's parent.
	 */
	private void MountMenuTipo1() {
		gsEditor TAB1 = MountTabPage("TAB1",
				cCommon.getLanguageString(R.string.Mantenimientos_generales),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB1);
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		// Configuracion basica de la empresa
		gsEditor TAB2 = MountTabPage("TAB2",
				cCommon.getLanguageString(
						R.string.Configuracion_basica_de_la_Empresa),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB2);
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

		// Mantenimientos avanzados
		gsEditor TAB3 = MountTabPage("TAB3",
				cCommon.getLanguageString(R.string.Mantenimientos_avanzados),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB3);
		Editores.add(MountTabPageGrid("GRID3", GetEditorByName("TAB3")));

		// Articulos
		gsEditor TAB4 = MountTabPage("TAB4",
				cCommon.getLanguageString(R.string.Articulos_y_Tarifas),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB4);
		Editores.add(MountTabPageGrid("GRID4", GetEditorByName("TAB4")));


		//Zonas de consumo
		gsEditor TAB5 = MountTabPage("TAB5",
				cCommon.getLanguageString(R.string.Zonas_de_Consumo),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB5);
		Editores.add(MountTabPageGrid("GRID5", GetEditorByName("TAB5")));

		// Otros mantenimientos
		gsEditor TABOTROS = MountTabPage("TAB6",
				cCommon.getLanguageString(R.string.Otros_Mantenimientos),
				GetEditorByName("CONTAINER"));
		Editores.add(TABOTROS);
		Editores.add(MountTabPageGrid("GRID6", GetEditorByName("TAB6")));

		// Utilidades
		gsEditor TAB7 = MountTabPage("TAB7",
				cCommon.getLanguageString(R.string.Utilidades),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB7);
		Editores.add(MountTabPageGrid("GRID7", GetEditorByName("TAB7")));

	}

	/**
	 * Two pages with one grid each: TAB1 with GRID1 and TAB2 with GRID2. The local named TAB7
	 * holds the page named "TAB2", and every lookup goes by that name.
	 */
	private void MountMenuTipo2() {
		// Menu Tipo2
		gsEditor TAB1 = MountTabPage("TAB1",
				cCommon.getLanguageString(R.string.Mantenimientos_generales),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB1);
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));
		gsEditor TAB7 = MountTabPage("TAB2",
				cCommon.getLanguageString(R.string.Utilidades),
				GetEditorByName("CONTAINER"));
		Editores.add(TAB7);
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));
	}

	/**
	 * Type 3 shares the two-tab layout; only its buttons differ, in MountButtonsTipo3.
	 */
	private void MountMenuTipo3() {
		MountMenuTipo2();
	}

	/**
	 * A CLI build with type "1" gets the two-tab buttons to match its layout, and a type other
	 * than "1", "2" or "3" sets no buttons at all.
	 */
	private void MountMenuButtons() {
		// Read again instead of being passed in, so the same key decides both the tab layout and
		// the button set that fills it. A CLI build with type "3" gets two tabs from
		// MountMenuOptions and the two-grid Tipo3 buttons.
		String TIPOINSTAL = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
		if (pBasics.isEquals(TIPOINSTAL, "1")) {
			if (cMain.currentPragma.ISCLI)
				MountButtonsTipo2();
			else
				MountButtonsTipo1();
		} else if (pBasics.isEquals(TIPOINSTAL, "2"))
			MountButtonsTipo2();
		else if (pBasics.isEquals(TIPOINSTAL, "3"))
			MountButtonsTipo3();
	}

	/**
	 * Fills all seven grids of the Tipo1 layout, each with its own list. OECCL is registered on
	 * every grid, so every press goes to the same handler.
	 */
	private void MountButtonsTipo1() {
		ArrayList<pButtonSimple> l = new ArrayList<pButtonSimple>();

		// LAN carries AssistPagesEnum.None because OECCL handles it itself by opening pIdioma and
		// never sends it to the launcher.
		l.add(MountGenericButton("LAN",
				cCommon.getLanguageString(R.string.Idiomas),
				"a_menu_idiomas", cCommon.AssistPagesEnum.None));
		l.add(MountGenericButton("LIC",
				cCommon.getLanguageString(R.string.Licenciar),
				"a_menu_licenciar", cCommon.AssistPagesEnum.Licencia));
		l.add(MountGenericButton(
				"LIA",
				cCommon.getLanguageString(R.string.LicenciarActualizacion),
				"a_menu_actualizar", cCommon.AssistPagesEnum.LicenciaUpgrade));
		l.add(MountGenericButton("LIS",
				cCommon.getLanguageString(R.string.LICENCIASCLI),
				"a_menu_licenciascli", cCommon.AssistPagesEnum.LicenciasCli));
		l.add(MountGenericButton("DEM",
				cCommon.getLanguageString(R.string.CargaDemo),
				"a_menu_demo", cCommon.AssistPagesEnum.Demo));
		l.add(MountGenericButton("REG",
				cCommon.getLanguageString(R.string.Regiones),
				"a_menu_region", cCommon.AssistPagesEnum.Region));
		l.add(MountGenericButton("MOD",
				cCommon.getLanguageString(R.string.Modelos),
				"a_menu_modelos", cCommon.AssistPagesEnum.Modelo));
		l.add(MountGenericButton("DIS",
				cCommon.getLanguageString(R.string.Dispositivos),
				"a_menu_devices", cCommon.AssistPagesEnum.DispositivosSimple));
		l.add(MountGenericButton("TER",
				cCommon.getLanguageString(R.string.Terminales),
				"a_menu_terminales", cCommon.AssistPagesEnum.Terminales));

		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		// Each grid gets a separate list instance; later the state helpers change the list of each
		// grid through getButtons.
		l = new ArrayList<pButtonSimple>();

		l.add(MountGenericButton("EMP",
				cCommon.getLanguageString(R.string.Datos_Empresa),
				"a_menu_empresa", cCommon.AssistPagesEnum.InfoEmpresa));
		l.add(MountGenericButton("DIV",
				cCommon.getLanguageString(R.string.Divisas),
				"a_menu_divisas", cCommon.AssistPagesEnum.Divisas));
		l.add(MountGenericButton("IMP",
				cCommon.getLanguageString(R.string.Impuestos),
				"a_menu_taxes", cCommon.AssistPagesEnum.Impuestos));
		l.add(MountGenericButton("MED",
				cCommon.getLanguageString(R.string.Medios_de_Pago),
				"a_menu_mediopago", cCommon.AssistPagesEnum.MediosPago));
		l.add(MountGenericButton("USR",
				cCommon.getLanguageString(R.string.Usuarios),
				"a_menu_usuarios", cCommon.AssistPagesEnum.Usuarios));
		l.add(MountGenericButton(
				"US2",
				cCommon.getLanguageString(R.string.Cambiar_Contrasenya_Admin),
				"a_menu_usuario_admin", cCommon.AssistPagesEnum.PasswordAdmin));
		l.add(MountGenericButton("IDI",
				cCommon.getLanguageString(R.string.Idiomas_textos),
				"a_menu_idioma", cCommon.AssistPagesEnum.Idiomas));
		l.add(MountGenericButton("TTI",
				cCommon.getLanguageString(R.string.TIPOS_TICKET),
				"a_menu_tiposticket", cCommon.AssistPagesEnum.TiposTicket));
		l.add(MountGenericButton("TSE",
				cCommon.getLanguageString(R.string.TIPOS_SERVICIO),
				"a_menu_tipos_servicio", cCommon.AssistPagesEnum.TiposServicio));

		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		l = new ArrayList<pButtonSimple>();
		// Buttons come in pairs: the code ending in 0 opens the yes/no switch for a feature, and
		// the code ending in 1 opens that feature's maintenance page. ActivateElements enables
		// each code ending in 1 only when the matching CLNT ...SINO setting is "S".
		l.add(MountGenericButton("DI0",
				cCommon.getLanguageString(R.string._DIFERENCIACIONES_),
				"a_menu_diferenciaciones_yesno",
				cCommon.AssistPagesEnum.DiferenciacionesSINO));
		l.add(MountGenericButton("DI1",
				cCommon.getLanguageString(R.string.Diferenciaciones),
				"a_menu_diferenciaciones", cCommon.AssistPagesEnum.Diferenciaciones));
		l.add(MountGenericButton("PR0",
				cCommon.getLanguageString(R.string._CLASIFICACIONES_),
				"a_menu_clasificaciones_yesno",
				cCommon.AssistPagesEnum.ClasificacionesSINO));
		l.add(MountGenericButton("PR1",
				cCommon.getLanguageString(R.string.Clasificaciones),
				"a_menu_clasificaciones", cCommon.AssistPagesEnum.Clasificaciones));
		l.add(MountGenericButton("MO0",
				cCommon.getLanguageString(R.string._MODIFICADORES_),
				"a_menu_modificadores_yesno",
				cCommon.AssistPagesEnum.ModificadoresSINO));
		l.add(MountGenericButton("MO1",
				cCommon.getLanguageString(R.string.Modificadores),
				"a_menu_modificadores", cCommon.AssistPagesEnum.Modificadores));
		l.add(MountGenericButton("PA0",
				cCommon.getLanguageString(R.string._PACKS_),
				"a_menu_packs_yesno", cCommon.AssistPagesEnum.PacksSINO));
		l.add(MountGenericButton("PA1",
				cCommon.getLanguageString(R.string.Packs), "a_menu_packs",
				cCommon.AssistPagesEnum.Packs));
		l.add(MountGenericButton("GP0",
				cCommon.getLanguageString(R.string._GRUPOSPRODUCCION_),
				"a_menu_produccion_yesno", cCommon.AssistPagesEnum.ProduccionSINO));
		l.add(MountGenericButton("GP1",
				cCommon.getLanguageString(R.string.Grupo_de_Produccion),
				"a_menu_produccion", cCommon.AssistPagesEnum.Produccion));
		l.add(MountGenericButton("OR0",
				cCommon.getLanguageString(R.string._ORDENCOCINA_),
				"a_menu_order_sino", cCommon.AssistPagesEnum.OrdenPreparacionSINO));
		l.add(MountGenericButton("OR1",
				cCommon.getLanguageString(R.string.Orden_de_Preparacion),
				"a_menu_order", cCommon.AssistPagesEnum.OrdenPreparacion));

		((gsAbstractEditGridView) GetEditorByName("GRID3")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID3")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		// Add Articulos
		l = new ArrayList<pButtonSimple>();
		l.add(MountGenericButton("ART",
				cCommon.getLanguageString(R.string.Articulos),
				"a_menu_articulos", cCommon.AssistPagesEnum.Articulos));
		l.add(MountGenericButton("TAR",
				cCommon.getLanguageString(R.string.Tarifas),
				"a_menu_tarifas", cCommon.AssistPagesEnum.Tarifas));
		l.add(MountGenericButton("TAA",
				cCommon.getLanguageString(R.string.Tarifas_Adv_),
				"a_menu_tarifas_rapido", cCommon.AssistPagesEnum.TarifasAvanzadas));

		((gsAbstractEditGridView) GetEditorByName("GRID4")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID4")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		// Zonas
		l = new ArrayList<pButtonSimple>();
		l.add(MountGenericButton("ZO0",
				cCommon.getLanguageString(R.string._ZONAS_Y_PUESTOS_),
				"a_menu_ivaincluido", cCommon.AssistPagesEnum.ZonasSINO));
		l.add(MountGenericButton("PUE",
				cCommon.getLanguageString(R.string.Zonas_y_Puestos_de_Consumo),
				"a_menu_puestos", cCommon.AssistPagesEnum.Puestos));

		((gsAbstractEditGridView) GetEditorByName("GRID5")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID5")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		// Otros
		l = new ArrayList<pButtonSimple>();
		// In the Tipo1 layout, GRID6 is also where ActivateElements appends buttons at run time,
		// such as TIPS, FEES, PAYMENT, FISCAL, SFTP, SMON and GHOT.
		l.add(MountGenericButton("DTO",
				cCommon.getLanguageString(R.string.Descuentos),
				"a_menu_dto", cCommon.AssistPagesEnum.Descuentos));
		l.add(MountGenericButton("CLI",
				cCommon.getLanguageString(R.string.Clientes),
				"a_menu_clientes", cCommon.AssistPagesEnum.Clientes));
		l.add(MountGenericButton("PRO",
				cCommon.getLanguageString(R.string.Proveedores),
				"a_menu_proveedores", cCommon.AssistPagesEnum.Proveedores));
		l.add(MountGenericButton("PAR",
				cCommon.getLanguageString(R.string.Parametros_adicionales),
				"a_menu_propiedades", cCommon.AssistPagesEnum.Parametros));
		l.add(MountGenericButton("KIO", cCommon
				.getLanguageString(R.string.KIOSKO_SETUP), "a_menu_kiosk",
				cCommon.AssistPagesEnum.Kiosko));

		((gsAbstractEditGridView) GetEditorByName("GRID6")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID6")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		// Utilidades
		l = new ArrayList<pButtonSimple>();
		// UP_UTILIDADES in ActivateElements enables or disables IMM, EXP, VDV and VTO together;
		// BCK is not part of that rule.
		l.add(MountGenericButton("IMM",
				cCommon.getLanguageString(R.string.Importacion_de_Datos),
				"a_menu_import", cCommon.AssistPagesEnum.ImportarDatos));
		l.add(MountGenericButton("EXP",
				cCommon.getLanguageString(R.string.Exportacion_de_Datos),
				"a_menu_export", cCommon.AssistPagesEnum.ExportarDatos));
		l.add(MountGenericButton("VDV",
				cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas),
				"database_delete_ventas", cCommon.AssistPagesEnum.BorradoVentas));
		l.add(MountGenericButton("VTO",
				cCommon.getLanguageString(R.string.Vaciado_bases_de_datos),
				"database_delete", cCommon.AssistPagesEnum.BorradoTotal));
		l.add(MountGenericButton("BCK",
				cCommon.getLanguageString(R.string.Copia_de_Seguridad),
				"database_backup", cCommon.AssistPagesEnum.Backup));

		((gsAbstractEditGridView) GetEditorByName("GRID7")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID7")
				.getComponentReference()).setOnControlSelectListener(OECCL);
	}

	/**
	 * Two-grid set used for type "2" and for CLI builds with type "1": configuration buttons go in
	 * GRID1 and data utilities in GRID2. REG keeps the code used for regions in Tipo1, but here it
	 * opens a server settings page with its own image.
	 */
	private void MountButtonsTipo2() {
		ArrayList<pButtonSimple> l = new ArrayList<pButtonSimple>();

		l.add(MountGenericButton("LAN",
				cCommon.getLanguageString(R.string.Idiomas),
				"a_menu_idiomas", cCommon.AssistPagesEnum.None));
		l.add(MountGenericButton("LIC",
				cCommon.getLanguageString(R.string.Licenciar),
				"a_menu_licenciar", cCommon.AssistPagesEnum.Licencia));
		l.add(MountGenericButton("REG",
				cCommon.getLanguageString(R.string.__SiogesServer),
				"a_menu_sioges", cCommon.AssistPagesEnum.SiogesServer));
		l.add(MountGenericButton("DIS",
				cCommon.getLanguageString(R.string.Dispositivos),
				"a_menu_devices", cCommon.AssistPagesEnum.DispositivosSimple));
		l.add(MountGenericButton("TTI",
				cCommon.getLanguageString(R.string.TIPOS_TICKET),
				"a_menu_tiposticket", cCommon.AssistPagesEnum.TiposTicket));
		l.add(MountGenericButton("KIO", cCommon
				.getLanguageString(R.string.KIOSKO_SETUP), "a_menu_kiosk",
				cCommon.AssistPagesEnum.Kiosko));
		l.add(MountGenericButton("PAR",
				cCommon.getLanguageString(R.string.Parametros_adicionales),
				"a_menu_propiedades", cCommon.AssistPagesEnum.Parametros));


		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		l = new ArrayList<pButtonSimple>();
		l.add(MountGenericButton("VDV",
				cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas),
				"database_delete_ventas", cCommon.AssistPagesEnum.BorradoVentas));
		l.add(MountGenericButton("VTO",
				cCommon.getLanguageString(R.string.Vaciado_bases_de_datos),
				"database_delete", cCommon.AssistPagesEnum.BorradoTotal));
		l.add(MountGenericButton("BCK",
				cCommon.getLanguageString(R.string.Copia_de_Seguridad),
				"database_backup", cCommon.AssistPagesEnum.Backup));

		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setOnControlSelectListener(OECCL);

	}

	/**
	 * Same shape as MountButtonsTipo2; only REG differs, pointing to a different server page and
	 * image.
	 */
	private void MountButtonsTipo3() {
		ArrayList<pButtonSimple> l = new ArrayList<pButtonSimple>();

		l.add(MountGenericButton("LAN",
				cCommon.getLanguageString(R.string.Idiomas),
				"a_menu_idiomas", cCommon.AssistPagesEnum.None));
		l.add(MountGenericButton("LIC",
				cCommon.getLanguageString(R.string.Licenciar),
				"a_menu_licenciar", cCommon.AssistPagesEnum.Licencia));
		l.add(MountGenericButton("REG",
				cCommon.getLanguageString(R.string.__SiodroidServer),
				"a_menu_siodroid", cCommon.AssistPagesEnum.SiodroidServer));
		l.add(MountGenericButton("DIS",
				cCommon.getLanguageString(R.string.Dispositivos),
				"a_menu_devices", cCommon.AssistPagesEnum.DispositivosSimple));
		l.add(MountGenericButton("TTI",
				cCommon.getLanguageString(R.string.TIPOS_TICKET),
				"a_menu_tiposticket", cCommon.AssistPagesEnum.TiposTicket));
		l.add(MountGenericButton("KIO", cCommon
				.getLanguageString(R.string.KIOSKO_SETUP), "a_menu_kiosk",
				cCommon.AssistPagesEnum.Kiosko));
		l.add(MountGenericButton("PAR",
				cCommon.getLanguageString(R.string.Parametros_adicionales),
				"a_menu_propiedades", cCommon.AssistPagesEnum.Parametros));

		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setOnControlSelectListener(OECCL);

		l = new ArrayList<pButtonSimple>();
		l.add(MountGenericButton("VDV",
				cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas),
				"database_delete_ventas", cCommon.AssistPagesEnum.BorradoVentas));
		l.add(MountGenericButton("VTO",
				cCommon.getLanguageString(R.string.Vaciado_bases_de_datos),
				"database_delete", cCommon.AssistPagesEnum.BorradoTotal));
		l.add(MountGenericButton("BCK",
				cCommon.getLanguageString(R.string.Copia_de_Seguridad),
				"database_backup", cCommon.AssistPagesEnum.Backup));

		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setButtons(l);
		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setOnControlSelectListener(OECCL);
	}

	private pButtonSimple MountGenericButton(String Code, String DisplayName,
			String DisplayImage, cCommon.AssistPagesEnum AssistPage) {
		pButtonSimple B = new pButtonSimple();
		B.Codigo = Code;
		B.Nombre = DisplayName;
		B.Imagen = cInterface.getDrawableElement(
				cMain.currentPragma.PRAGMAKIND, DisplayImage, "");
		// Every button starts enabled; ActivateElements switches some off afterwards.
		B.Enabled = true;
		B.InfoExtra = AssistPage.value();
		return B;
	}

	/**
	 * Applies the rules in sequence, and each SetElementEstado overwrites the earlier state for
	 * that code, so later rules win. For example, IMM is first enabled for a user with
	 * UP_UTILIDADES and then disabled again on a demo license. Codes that are absent from the
	 * current layout are skipped by every helper, so the same rules serve all three layouts.
	 */
	private void ActivateElements() {

		// Control KIOSK
		if (!psCommon.currentPragma.ISKIOSK
				&& cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDSERVER)
			SetElementEstado("KIO", false);

		// Cambio contraseña admin
		if (pBasics.isEquals(cMain.USUARIO, "ADMIN"))
			SetElementEstado("US2", true);
		else
			SetElementEstado("US2", false);

		// Import, export and both data deletion buttons follow UP_UTILIDADES together; further
		// down, a demo license and the Belgium fiscal engine turn some of them off again.
		if (cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_UTILIDADES)) {
			SetElementEstado("VDV", true);
			SetElementEstado("VTO", true);
			SetElementEstado("IMM", true);
			SetElementEstado("EXP", true);
		} else {
			SetElementEstado("VDV", false);
			SetElementEstado("VTO", false);
			SetElementEstado("IMM", false);
			SetElementEstado("EXP", false);
		}

		if (cLicenseManager.isDemo()) {
			SetElementEstado("IMM", false);
		}

		// User and customer maintenance each follow their own permission, independent of the
		// utilities permission.
		if (cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARUSUARIOS)) {
			SetElementEstado("USR", true);
		} else {
			SetElementEstado("USR", false);
		}
		if (cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {
			SetElementEstado("CLI", true);
		} else {
			SetElementEstado("CLI", false);
		}

		// Each maintenance page whose code ends in 1 is enabled only when its CLNT switch is
		// exactly "S", so a missing value counts as off. The core-license checks below can disable
		// these buttons again.
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"), "S")) {
			SetElementEstado("DI1", true);
		} else {
			SetElementEstado("DI1", false);
		}
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "CLASIFICACIONESSINO"), "S")) {
			SetElementEstado("PR1", true);
		} else {
			SetElementEstado("PR1", false);
		}
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "MODIFICADORESSINO"), "S")) {
			SetElementEstado("MO1", true);
		} else {
			SetElementEstado("MO1", false);
		}
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "PACKSSINO"), "S")) {
			SetElementEstado("PA1", true);
		} else {
			SetElementEstado("PA1", false);
		}
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "GRUPOSPRODUCCIONSINO"), "S")) {
			SetElementEstado("GP1", true);
		} else {
			SetElementEstado("GP1", false);
		}
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "ZONASPUESTOSSINO"), "S")) {
			SetElementEstado("PUE", true);
		} else {
			SetElementEstado("PUE", false);
		}
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "ORDENESPRODUCCIONSINO"), "S")) {
			SetElementEstado("OR1", true);
		} else {
			SetElementEstado("OR1", false);
		}

		// A core license without database_upgrade disables the feature switches, their maintenance
		// pages, and PRO, IDI, TTI, TSE and TIPS.
		if (cLicenseManager.isLicenseCore()
				&& !cLicenseManager
						.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
			SetElementEstado("DI0", false);
			SetElementEstado("DI1", false);
			SetElementEstado("PR0", false);
			SetElementEstado("PR1", false);
			SetElementEstado("MO0", false);
			SetElementEstado("MO1", false);
			SetElementEstado("PA0", false);
			SetElementEstado("PA1", false);
			SetElementEstado("GP0", false);
			SetElementEstado("GP1", false);
			SetElementEstado("OR0", false);
			SetElementEstado("OR1", false);
			SetElementEstado("PRO", false);
			SetElementEstado("IDI", false);
			SetElementEstado("TTI", false);
			SetElementEstado("TSE", false);

			SetElementEstado("TIPS", false);
		}
		// The same set is disabled when advanced_upgrade is missing, so a core license needs both
		// add-ons to keep these buttons enabled.
		if ((cLicenseManager.isLicenseCore() && !cLicenseManager
				.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
			SetElementEstado("DI0", false);
			SetElementEstado("DI1", false);
			SetElementEstado("PR0", false);
			SetElementEstado("PR1", false);
			SetElementEstado("MO0", false);
			SetElementEstado("MO1", false);
			SetElementEstado("PA0", false);
			SetElementEstado("PA1", false);
			SetElementEstado("GP0", false);
			SetElementEstado("GP1", false);
			SetElementEstado("OR0", false);
			SetElementEstado("OR1", false);
			SetElementEstado("PRO", false);
			SetElementEstado("IDI", false);
			SetElementEstado("TTI", false);
			SetElementEstado("TSE", false);

			SetElementEstado("TIPS", false);
		}

		// On a core license, PRO also needs stocks_upgrade.
		if ((cLicenseManager.isLicenseCore() && !cLicenseManager
				.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.stocks_upgrade))) {
			SetElementEstado("PRO", false);
		}

		// Control Licencia
		if (cMain.currentPragma.ONLYDEMO)
			RemoveElementIfExist("LIC");
		else if (pBasics.isMotherboardBased())
			RemoveElementIfExist("LIC");
		else if (cMain.isLicensed && !cMain.currentPragma.ISBETA) {
			// A licensed, non-beta install keeps LIC enabled only for SAAS, INICIAL or EXPIRATION
			// persistence, and any other kind disables it. Demo-only and motherboard-based builds
			// have already had LIC removed above. Unlicensed or beta installs keep it enabled.
			switch (cLicenseManager.getLicensePersistence()) {
			case SAAS:
			case INICIAL:
			case EXPIRATION:
				SetElementEstado("LIC", true);
				break;
			default:
				SetElementEstado("LIC", false);
				break;
			}
		} else
			SetElementEstado("LIC", true);

		// TER is enabled only when the connection kind is local.
		switch (cCore.ConnectionKind) {
		case local:
			SetElementEstado("TER", true);
			break;
		default:
			SetElementEstado("TER", false);
			break;
		}

		if (!cCommon.IsSuitableForDemo()) {
			SetElementEstado("DEM", false);
		} else
			SetElementEstado("DEM", true);

		// CLI builds remove LIC here, even when the branches above enabled it.
		if (cMain.currentPragma.ISCLI)
			RemoveElementIfExist("LIC");

		// LIA and LIS are removed rather than disabled when they don't apply. This method never
		// adds them back, so a later run cannot restore them until SetScreenView rebuilds the
		// menu.
		if (cMain.currentPragma.ONLYDEMO)
			RemoveElementIfExist("LIA");
		else if (!cCommon.IsSuitableForUpgrade())
			RemoveElementIfExist("LIA");
		else
			SetElementEstado("LIA", true);

		if (!cCommon.IsSuitableForCliLicenses())
			RemoveElementIfExist("LIS");
		else
			SetElementEstado("LIS", true);

		if (gsRegionData.GetConfigBoolean("DEVOLUIVA"))
			RemoveElementIfExist("DEIVA");
		else
			RemoveElementIfExist("DEIVA");

		// TIPS is appended to GRID6 when the region enables it. GRID6 exists only in the seven-tab
		// layout, so in the two-tab layouts the add finds no grid and does nothing.
		if (gsRegionData.GetConfigBoolean("TIPS"))
			AddElementIfNotExists(
					"GRID6",
					MountGenericButton("TIPS", cCommon
							.getLanguageString(R.string.Propinas),
							"a_menu_propinas", cCommon.AssistPagesEnum.Propinas));
		else
			RemoveElementIfExist("TIPS");

		// FEES needs both the UP_CONFIGUREFEES permission and the regional FEES flag, and failing
		// either one removes it. Its label is looked up by the key "Fees".
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CONFIGUREFEES))
			if (gsRegionData.GetConfigBoolean("FEES"))
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton("FEES",
								cCommon.getLanguageString("Fees"),
								"a_menu_fees", cCommon.AssistPagesEnum.Fees));
			else
				RemoveElementIfExist("FEES");
		else
			RemoveElementIfExist("FEES");

		// With the Belgium fiscal engine, VDV and VTO end up disabled, whatever the UP_UTILIDADES
		// check above decided.
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
			SetElementEstado("VDV", false);
			SetElementEstado("VTO", false);
		}

		// Control idiomas multiples
		if (!cCommon.IsMultilanguageEnabled())
			RemoveElementIfExist("IDI");
		// This license kind removes the supplier button and both the differentiation and
		// classification buttons.
		if (
			cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE)
		{
			RemoveElementIfExist("PRO");
			RemoveElementIfExist("DI0");
			RemoveElementIfExist("DI1");
			RemoveElementIfExist("PR0");
			RemoveElementIfExist("PR1");
		}

		// Control PAYMENT
		String TIPOINSTAL = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
		// PAYMENT appears only when a TEF device with a model is configured and its device code is
		// configurable. The button's text and image come from the payment class for that code.
		// Type "1" puts it in GRID6 and any other type puts it in GRID1. Without a device, without
		// a model, or with a code that is not configurable, it is removed.
		gsDeviceTEF device = dDevices.LoadDeviceTEF();
		if (device != null)
			if (device.getDeviceModel() != null) {
				if (cExporterPaymentSkeleton.isConfigurable(device
						.getDeviceModel().getDeviceCode())) {
					cExporterPaymentSkeleton
							.instantiatePayment(device.getDeviceModel()
									.getDeviceCode(), null);
					if (pBasics.isEquals(TIPOINSTAL, "1")) {
						AddElementIfNotExists(
								"GRID6",
								MountGenericButton(
										"PAYMENT",
										cExporterPaymentSkeleton
												.instantiatePayment(
														device.getDeviceModel()
																.getDeviceCode(),
														null)
												.getOptionMenuText(""),
										cExporterPaymentSkeleton
												.instantiatePayment(
														device.getDeviceModel()
																.getDeviceCode(),
														null)
												.getOptionMenuImage(""),
										cCommon.AssistPagesEnum.PaymentGateway));
					} else {
						AddElementIfNotExists(
								"GRID1",
								MountGenericButton(
										"PAYMENT",
										cExporterPaymentSkeleton
												.instantiatePayment(
														device.getDeviceModel()
																.getDeviceCode(),
														null)
												.getOptionMenuText(""),
										cExporterPaymentSkeleton
												.instantiatePayment(
														device.getDeviceModel()
																.getDeviceCode(),
														null)
												.getOptionMenuImage(""),
										cCommon.AssistPagesEnum.PaymentGateway));
					}
				} else
					RemoveElementIfExist("PAYMENT");

				// Control AEVI BATCH CLOSE
				if (pBasics.isEquals("TEF00021", device.getDeviceModel()
						.getDeviceCode())) {
					// Device code TEF00021 also gets the AEVI_CLOSE button, placed by installation
					// type the same way PAYMENT is. This block only adds the button.
					if (pBasics.isEquals(TIPOINSTAL, "1")) {
						AddElementIfNotExists(
								"GRID6",
								MountGenericButton(
										"AEVI_CLOSE",
										cCommon.getLanguageString("AEVI_CLOSE"),
										"a_menu_aevi_close",
										cCommon.AssistPagesEnum.AEVI_CLOSE));
					} else {
						AddElementIfNotExists(
								"GRID1",
								MountGenericButton(
										"AEVI_CLOSE",
										cCommon.getLanguageString("AEVI_CLOSE"),
										"a_menu_aevi_close",
										cCommon.AssistPagesEnum.AEVI_CLOSE));
					}
				}
			} else
				RemoveElementIfExist("PAYMENT");
		else
			RemoveElementIfExist("PAYMENT");

		// Control Cambio PAYMENT
		if (!cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CHANGE_PAYMENT_GATEWAY))
			SetElementEstado("PAYMENT", false);

		// These permission checks run after the buttons are placed, so a freshly added PAYMENT or
		// AEVI_CLOSE is still disabled for users without UP_CHANGE_PAYMENT_GATEWAY or UP_CASHBACK.
		if (!cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CASHBACK))
			SetElementEstado("AEVI_CLOSE", false);

		// Control FISCAL MACHINE
		switch (cCommon.getFiscalEngine()) {
		// Each fiscal engine adds FISCAL with its own image: type "1" uses GRID6, and types "2"
		// and "3" use GRID1 wherever the engine handles them. Germany, Colombia and Honduras add
		// it only for type "1", so Germany with type "2" leaves FISCAL absent. Engines that are
		// not listed remove it.
		case Germany:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_germany", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case Peru:
		case PeruNoElectronica:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_peru", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_peru", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_peru", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case VMAX:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case Colombia:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_colombia", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case BematechPanama:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_panama", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_panama", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_panama", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case Belgium:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_boite", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_boite", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_boite", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		// HKA reuses the VMAX image for its FISCAL button.
		case HKA:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_vmax", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		case Honduras:
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton(
								"FISCAL",
								cCommon.getLanguageString(R.string.Parametros_fiscales),
								"a_menu_honduras", cCommon.AssistPagesEnum.Fiscalization));
			}
			break;
		default:
			RemoveElementIfExist("FISCAL");
			break;
		}

		// Control Cambio FISCAL
		if (!cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CHANGE_FISCAL))
			SetElementEstado("FISCAL", false);

		// SFTP
		if(gsConfigData.IsLicensePropertyEnabled("SFTP"))
			AddElementIfNotExists(
					"GRID6",
					MountGenericButton(
							"SFTP",
							cCommon.getLanguageString(R.string.Parametros_sftp),
							"a_menu_json", cCommon.AssistPagesEnum.SFTP));		
		else
			RemoveElementIfExist("SFTP");

		// SIOMONITOR
		if(dDevices.IsDeviceConfiguredMON()) {
			// SMON and GHOT are only ever added here, never removed. Their placement follows the
			// installation type: "1" goes to GRID6, and "2" or "3" go to GRID1.
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton("SMON", cCommon
								.getLanguageString(R.string.SIOMONITOR),
								"a_menu_siomonitor",
								cCommon.AssistPagesEnum.Siomonitor));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton("SMON", cCommon
								.getLanguageString(R.string.SIOMONITOR),
								"a_menu_siomonitor",
								cCommon.AssistPagesEnum.Siomonitor));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton("SMON", cCommon
								.getLanguageString(R.string.SIOMONITOR),
								"a_menu_siomonitor",
								cCommon.AssistPagesEnum.Siomonitor));
			}
		}
		
		// GHOTEL
		if(gsConfigData.INTERFACES_IsGHotelEnabled()) {
			// Same placement rule as SMON, gated by the GHOT interface setting.
			if (pBasics.isEquals(TIPOINSTAL, "1")) {
				AddElementIfNotExists(
						"GRID6",
						MountGenericButton("GHOT", cCommon
								.getLanguageString(R.string.GHOTEL),
								"a_menu_ghotel",
								cCommon.AssistPagesEnum.GHOTEL));
			}
			if (pBasics.isEquals(TIPOINSTAL, "2")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton("GHOT", cCommon
								.getLanguageString(R.string.GHOTEL),
								"a_menu_ghotel",
								cCommon.AssistPagesEnum.GHOTEL));
			}
			if (pBasics.isEquals(TIPOINSTAL, "3")) {
				AddElementIfNotExists(
						"GRID1",
						MountGenericButton("GHOT", cCommon
								.getLanguageString(R.string.GHOTEL),
								"a_menu_ghotel",
								cCommon.AssistPagesEnum.GHOTEL));
			}
		}
	}

	/**
	 * Sets Enabled on every button with that code in every created ButtonsGrid, skipping editors
	 * that have no component or no button list. It then passes each grid's list back through
	 * setButtons, the same call the mount methods use to give buttons to a grid. A code found
	 * nowhere changes nothing. The visible argument drives Enabled; buttons are not hidden.
	 */
	private void SetElementEstado(String Code, boolean visible) {
		for (gsEditor e : Editores) {
			if (e.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid)
				continue;

			if (e.getComponentReference() == null)
				continue;

			if (((gsAbstractEditGridView) e.getComponentReference())
					.getButtons() == null)
				continue;

			for (pButtonSimple B : ((gsAbstractEditGridView) e
					.getComponentReference()).getButtons()) {
				if (pBasics.isEquals(B.Codigo, Code))
					B.Enabled = visible;
			}
			((gsAbstractEditGridView) e.getComponentReference())
					.setButtons(((gsAbstractEditGridView) e
							.getComponentReference()).getButtons());
		}
	}

	/**
	 * In each grid, removes the first button whose code matches, then passes the list back through
	 * setButtons. For an absent code, it only sets the unchanged lists again.
	 */
	private void RemoveElementIfExist(String Code) {
		for (gsEditor e : Editores) {
			if (e.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid)
				continue;

			if (e.getComponentReference() == null)
				continue;

			if (((gsAbstractEditGridView) e.getComponentReference())
					.getButtons() == null)
				continue;

			pButtonSimple x = null;
			for (pButtonSimple B : ((gsAbstractEditGridView) e
					.getComponentReference()).getButtons()) {
				if (pBasics.isEquals(B.Codigo, Code)) {
					x = B;
					break;
				}
			}

			if (x != null)
				((gsAbstractEditGridView) e.getComponentReference())
						.getButtons().remove(x);

			((gsAbstractEditGridView) e.getComponentReference())
					.setButtons(((gsAbstractEditGridView) e
							.getComponentReference()).getButtons());
		}
	}

	/**
	 * Appends B only to the grid named Grid, and returns without adding if that grid already holds
	 * the code. That check keeps repeated ActivateElements runs from duplicating buttons, though
	 * it covers only the target grid. If no grid has that name, as with GRID6 in the two-tab
	 * layouts, nothing happens.
	 */
	private void AddElementIfNotExists(String Grid, pButtonSimple B) {
		for (gsEditor e : Editores) {
			if (e.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid)
				continue;

			if (e.getComponentReference() == null)
				continue;

			if (!pBasics.isEquals(Grid, e.getEditorName()))
				continue;

			if (((gsAbstractEditGridView) e.getComponentReference())
					.getButtons() == null)
				continue;

			for (pButtonSimple b2 : ((gsAbstractEditGridView) e
					.getComponentReference()).getButtons()) {
				if (pBasics.isEquals(b2.Codigo, B.Codigo))
					return;
			}

			((gsAbstractEditGridView) e.getComponentReference()).getButtons()
					.add(B);

			((gsAbstractEditGridView) e.getComponentReference())
					.setButtons(((gsAbstractEditGridView) e
							.getComponentReference()).getButtons());
		}
	}

	/**
	 * One selection handler shared by all grids. Kind is cast to String and compared with button
	 * codes. LAN and AEVI_CLOSE are handled directly, and every other code is looked up in the
	 * grids to read its launch page.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {
		@Override
		public void onSelect(Object sender, Object Kind, final boolean Value,
				final int index) {
			String Code = (String) Kind;
			if (pBasics.isEquals(Code, "LAN")) {
				// Lanza la selección de idioma
				Intent i = new Intent(context, pIdioma.class);
				// Request 3 makes onActivityResult show the restart notice when the picker returns
				// 1.
				startActivityForResult(i, 3);
			} else if (pBasics.isEquals(Code, "AEVI_CLOSE")) {
				// Asks for confirmation without blocking; the answer arrives later in onResult.
				pQuestion.RunNoModal(cCore.getMasterLanguageString("Informacion_al_usuario"),
						cCore.getMasterLanguageString("QUESTION_AEVI_BATCH_CLOSE"), psCommon.context, 
						new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, final pQuestion.DialogResult Resultado) {
					
					// El cierre de lote se lanza en el hilo principal
					Handler handle = new Handler(Looper.getMainLooper());
					        handle.post(new Runnable() {
					
					    	@Override
					     	public void run() {
					     		// Only an OK answer proceeds, and any other result does nothing.
					     		// The TEF device and its port are read fresh at this point rather
					     		// than taken from when the menu was built.
					     		if(Resultado == pQuestion.DialogResult.OK){
									gsDeviceTEF tefDevice = dDevices.LoadDeviceTEF();
									if(tefDevice != null){
										cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(tefDevice.getDeviceModel().getDeviceCode(), tefDevice.getPort());
										if(payment != null){
											// Tags the payment object with the current user's code
											// and name before the procedure starts.
											payment.setExtraData(null, null, cMain.USUARIO, cMain.USUARIO_NOMBRE);
											
											payment.startPaymentProcedure(psCommon.context);
											// Success shows an information message. Any other
											// result shows an alert with ErrorMessage appended on
											// a new line.
											payment.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
												@Override
												public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult Result, String ErrorMessage, int Errores, cTicket.PaymentStructCommon Paymentinfo, sdTicketPago pago) {
													if(Result == cExporterPaymentSkeleton.PaymentResult.Success){
														pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("AEVI_BATCH_CLOSE_SUCCESS"), pEnum.MensajeKind.Information);
													}else{
														pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("AEVI_BATCH_CLOSE_FAILURE") + "\n" + ErrorMessage, pEnum.MensajeKind.Alert);
													}
												}
											});
											// The callback is registered before doClose is called.
											payment.doClose(psCommon.context);
										}
									}
								}
							}
						});
					}});
			} else {// Buscamos el código en los editores gridView
				// Finds the pressed code in the grids to read the page number that
				// MountGenericButton stored in InfoExtra.
				for (gsEditor e : Editores) {
					if (e.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid)
						continue;

					if (e.getComponentReference() == null)
						continue;

					if (((gsAbstractEditGridView) e.getComponentReference())
							.getButtons() == null)
						continue;
					for (pButtonSimple B : ((gsAbstractEditGridView) e
							.getComponentReference()).getButtons()) {
						if (pBasics.isEquals(B.Codigo, Code)) {
							// Lanzamos la action correspondiente.
							Intent i = new Intent(context,
									pMantenimientosLauncher.class);
							Bundle b = new Bundle();
							// InfoExtra must hold an Integer, and it reaches
							// pMantenimientosLauncher as LAUNCH. Request 30 makes onActivityResult
							// rerun ActivateElements when the launcher returns.
							i.putExtra("LAUNCH", ((int) (Integer) B.InfoExtra));
							startActivityForResult(i, 30);
						}
					}
				}
			}
		}
	};

	/**
	 * Left empty; this screen adds nothing when the base class reports its menu created.
	 */
	@Override
	protected void MenuCreated() {
	}

	/**
	 * Reads the current page from the CONTAINER tab component at Editores index 0. It is only
	 * valid after MountMenuComponent has created the components.
	 */
	protected int getPageActual() {
		return ((gsAbstractEditTabComponent) Editores.get(0)
				.getComponentReference()).GetCurrentPage();
	}

	/**
	 * Sets the page on the CONTAINER component now at index 0, so after a rebuild it applies to
	 * the new tab component.
	 */
	protected void setPageActual(int CurrentPage) {
		((gsAbstractEditTabComponent) Editores.get(0).getComponentReference()).SetCurrentPage(CurrentPage);
	}
}
