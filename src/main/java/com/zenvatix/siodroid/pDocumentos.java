/*
 * Shows a menu of document kinds as a tab component with three pages: purchase, sales and stock
 * documents. Each page holds a grid of buttons. The editor list is built with the container first,
 * then each tab page followed by its grid. gsComponentCreator turns that list into views, and the
 * button lists are then attached to each grid's component reference. Tapping a button starts
 * pDocumentosLauncher with that button's page value and request code 41. Each rebuild of the
 * screen, and each return from that request, disables the "VAV" button again. A rotation rebuilds
 * the whole screen but keeps the current tab page.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pDocumentos extends cSiodroidActivity {

	/**
	 * Set from the "CODIGOINFORME" intent extra in onCreate; when the extra is absent, the index
	 * of DocumentosPagesEnum.None is passed to getByIndex.
	 */
	public cCommon.DocumentosPagesEnum DEFAULT_INFORME;

	public static final String TAG = "pDocumentos";

	// region data controls
	gsEditTabComponent TCOM;
	private LinearLayout body;
	// region menu controls
	gsActionBar ABAR = null;

	private Context context;

	ArrayList<gsEditor> Editores = new ArrayList<>();

	// endregion menu controls
	// endregion data controls

	// region overrides
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		// The activity itself serves as the context for the action bar, the component creator, the
		// button images and the launcher intent.
		context = this;

		DEFAULT_INFORME = cCommon.DocumentosPagesEnum.getByIndex(getIntent().getIntExtra("CODIGOINFORME",
				cCommon.DocumentosPagesEnum.None.value()));

		// Datos de la ayuda
		this.sHelpCaption = "AYUDA_DOCUMENTOS";
		// Caption key and help text for the Documents section, set before the screen is built.
		this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Documents);

		SetTitle(com.zenvatix.siodroid.R.string.Documentos);
		// Builds the layout, editors, grids, buttons and the anchored action bar in one pass.
		SetScreenView(); // Genera el activity en si

        SetActionBar();

	}

	// endregion overrides

	// region methods

	// region rotation
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The rebuild replaces the tab component held by Editores.get(0), so the page index has to
		// be read from the old component before SetScreenView runs.
		int pageActual = getPageActual();

		// redraw the layout
		SetScreenView();

		// restore the state
		setPageActual(pageActual);

	}

	// endregion rotation

	// region retorno
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 41 is the request code that OECCL uses when it starts the launcher, so only returns from
		// a document re-run ActivateElements.
		if (requestCode == 41){
			// Al volver de un documento se restablece el estado de los botones
			ActivateElements();
		}
	}

	// endregion retorno

	private void SetScreenView() {

		// Seteamos el layout...
		setContentView(R.layout.documentos);

		// Elemento raíz
		RelativeLayout rrl = (RelativeLayout) findViewById(R.layout.documentos);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int CURRENTORIENTATION = cMain.context.getResources().getConfiguration().orientation;

		rrl.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,
				"activitybackgroundcolor", ""));

		// region cabecera
		LinearLayout body = (LinearLayout) findViewById(R.id.menu_cabecera);
		// The header goes into menu_cabecera through a local variable; the body field is assigned
		// separately just below.
		MountCabecera(context, body);

		//endregion

		// region body
		// Capturamos el body
		this.body = (LinearLayout) findViewById(R.id.documentos_body);

		// The order matters: MountMenuComponent creates the grids and their buttons, and
		// ActivateElements can only disable a button that already sits in a grid.
		MountMenuComponent();

		ActivateElements();

		SetMantenimientosActions();

	}

    /**
     * A new gsActionBar is built on every call, so each rotation replaces the previous bar rather
     * than adding to it.
     */
    public void SetMantenimientosActions() {

        ABAR = new gsActionBar(context);

        ABAR.ActivityMenu = this.ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        // The action code "Continuar" is matched case-insensitively in DoAction against
        // "continuar".
        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(com.zenvatix.siodroid.R.string.Continuar),
                "aa_continuar"));
        ABAR.CreateVisualComponent();

        // Mostramos
        ABAR.Show();

    }

	// region acciones
	@Override
	protected void DoAction(gsAction sA) {

		// Only the continue action is handled, and it closes the activity; any other code does
		// nothing.
		String sAction = sA.getCodigo();

		// Continuar
		if (sAction.equalsIgnoreCase("continuar")) {

			finish();

		}

	} // protected void DoAction(gsAction sA)
	// endregion acciones


    @Override
    protected void MenuCreated() {
    }

	/**
	 * Editores is cleared first so a rebuild after rotation does not duplicate editors. CONTAINER
	 * must stay at index 0 because getPageActual and setPageActual read Editores.get(0).
	 */
	private void MountMenuComponent() {

		// Vamos a crear los editores...
		// Los vamos añadiendo a la colección
		Editores.clear();

		// CAPTURA
		gsEditor CAPTURA = new gsEditor();
        CAPTURA.setEditorHeight( -1 );
        CAPTURA.setEditorWidth( -1 );
        CAPTURA.setEditorKind( pEnum.EditorKindEnum.TabComponent );
        CAPTURA.setTabCaptionScroll( false );
        // Tab captions do not scroll and wrap to at most two lines.
        CAPTURA.setTabCaptionMaxLines( 2 );
        CAPTURA.setEditorLabel( "" );
        CAPTURA.setEditorName( "CONTAINER" );
        CAPTURA.setEditorParent( null );
		Editores.add(CAPTURA);

		// Opciones
		MountMenuOptions();

		// After this call, each editor's getComponentReference holds the created view, which
		// MountButtonsTipo and SetElementEstado cast to grid or tab types.
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null, context, body);

		// Botones
		MountMenuButtons();

	}

	private void MountMenuOptions() {

		// Tipos
		MountMenuTipo();

	}

 	/**
 	 * Builds a full-size, non-scrollable TabPage editor whose parent is the given editor.
 	 */
 	private gsEditor MountTabPage(String EditorName, String EditorLabel, gsEditor EditorParent)
	{

		gsEditor PAGE = new gsEditor();

		PAGE.setEditorHeight(-1);
		PAGE.setEditorWidth(-1);
		PAGE.setEditorKind(pEnum.EditorKindEnum.TabPage);

		PAGE.setEditorLabel(EditorLabel);
		PAGE.setEditorName(EditorName);
		PAGE.setEditorParent(EditorParent);
		PAGE.setTabPageIsScrollable(false);

		return PAGE;

	}

	/**
	 * Builds a button grid with 4 columns (2 in low mode) and 4 rows, 100 by 100 items, text
	 * ordering and SelectionONEPLUS mode. Cells cannot shrink or grow, and captions are not
	 * translated.
	 */
	private gsEditor MountTabPageGrid(String EditorName, gsEditor EditorParent)
	{
		gsEditor GTIPO = new gsEditor();
		GTIPO.setEditorHeight(-1);
		GTIPO.setEditorWidth(-1);
		GTIPO.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);

		GTIPO.setEditorLabel("");
		GTIPO.setEditorName(EditorName);
		GTIPO.setEditorParent(EditorParent);

		GTIPO.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

 		GTIPO.setGridViewKind(pEnum.GridViewKind.Buttons);

		// A single false flag drives both resize settings and the translation setting.
		Boolean cabecera = false;


		GTIPO.setGridCellsCanDecreaseSize(cabecera);
		GTIPO.setGridCellsCanIncreaseSize(cabecera);

		GTIPO.setGridCols(4);
		GTIPO.setGridColsLow(2);

		GTIPO.setGridRows(4);

		GTIPO.setGridItemsWidth(100.0);
		GTIPO.setGridItemsHeight(100.0);

		GTIPO.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

		GTIPO.setFieldOrder(null);
		GTIPO.setMustBeTranslated(cabecera);

		return GTIPO;

	}
	
	/**
	 * Linear search that returns the first editor with the given name, or null; an editor can only
	 * be found once it has been added to Editores.
	 */
	private gsEditor GetEditorByName(String Name)
	{
		for(gsEditor E : Editores)
			if (pBasics.isEquals(E.getEditorName(), Name)) return E;
		return null;
	}

	private void MountMenuTipo() {

		// Each tab is added before its grid looks it up. For example, GRID2 finds TAB2 as its
		// parent only because the line before it added TAB2.
		Editores.add(MountTabPage("TAB1", cCommon.getLanguageString(R.string.Documentos_de_Compra), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		Editores.add(MountTabPage("TAB2", cCommon.getLanguageString(R.string.Documentos_de_Venta), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

		Editores.add(MountTabPage("TAB3", cCommon.getLanguageString(R.string.Documentos_de_Stocks), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID3", GetEditorByName("TAB3")));

	}

	private void MountMenuButtons() {

		MountButtonsTipo();

	}

	/**
	 * Eventos de los componentes
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {

		@Override
		public void onSelect(Object sender, Object tag, boolean forceNewActivity, int position) {

			// Scans every ButtonsGrid editor, skipping any without a component or a button list,
			// and launches for each button whose Codigo equals the tag. The codes CPP, CPC, CAC,
			// VAV, INV, LST, MST, MSD and SBM are all distinct, so one tap starts one activity.
			// For example, a tap on "LST" sends LAUNCH = ListadoStocks.value().
			for (gsEditor gE : Editores) {
				if (gE.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid
						|| (gsAbstractEditGridView)gE.getComponentReference() == null
						|| ((gsAbstractEditGridView)gE.getComponentReference()).getButtons() == null) continue;
				for (pButtonSimple B : ((gsAbstractEditGridView)gE.getComponentReference()).getButtons())
					if (pBasics.isEquals(B.Codigo, (String)tag)) {
						Intent i;
						i = new Intent(context, pDocumentosLauncher.class);
						Bundle b = new Bundle();
						// InfoExtra holds Pagina.value() from MountGenericButton and is unboxed
						// here as an Integer.
						i.putExtra("LAUNCH", (Integer) B.InfoExtra);
						startActivityForResult(i, 41);
					}
			}
		}
	};

	// region tipo
	private void MountButtonsTipo() {

		// Botones de documentos de compra
		ArrayList<pButtonSimple> B = new ArrayList<pButtonSimple>();
		// The buttons are attached only after CreateComponentsFromEditorCollection, because
		// GetEditorByName("GRIDn").getComponentReference() must already hold the grid view.
		B.add(MountGenericButton("CPP", cCommon.getLanguageString(R.string.Propuestas_de_Pedido), "a_documentos_propuestacompra", cCommon.DocumentosPagesEnum.PropuestasPedido));
		B.add(MountGenericButton("CPC", cCommon.getLanguageString(R.string.Pedidos_de_Compra), "a_documentos_pedidocompra", cCommon.DocumentosPagesEnum.PedidosCompra));
		B.add(MountGenericButton("CAC", cCommon.getLanguageString(com.zenvatix.siodroid.R.string.Albaranes_de_Compra), "a_documentos_albarancompra", cCommon.DocumentosPagesEnum.AlbaranesCompra));
		((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setButtons(B);
		((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);
		
		ArrayList<pButtonSimple> B2 = new ArrayList<pButtonSimple>();
		B2.add(MountGenericButton("VAV", cCommon.getLanguageString(R.string.Albaranes_de_Venta), "a_documentos_albaranventa", cCommon.DocumentosPagesEnum.AlbaranesVenta));
		((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setButtons(B2);
		((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);
		
		ArrayList<pButtonSimple> B3 = new ArrayList<pButtonSimple>();
		B3.add(MountGenericButton("INV", cCommon.getLanguageString(R.string.Inventario), "a_documentos_inventario", cCommon.DocumentosPagesEnum.Inventarios));
		B3.add(MountGenericButton("LST", cCommon.getLanguageString(R.string.Listado_de_Stock), "a_documentos_listadoinventario", cCommon.DocumentosPagesEnum.ListadoStocks));
		B3.add(MountGenericButton("MST", cCommon.getLanguageString(R.string.Movimientos_Stock), "a_documentos_entradassalidas", cCommon.DocumentosPagesEnum.MovimientosStocks));
		// MST and MSD share the same image but carry different pages.
		B3.add(MountGenericButton("MSD", cCommon.getLanguageString(R.string.Movimientos_Stock_Detalle), "a_documentos_entradassalidas", cCommon.DocumentosPagesEnum.MovimientosStocksDetalle));
		B3.add(MountGenericButton("SBM", cCommon.getLanguageString(R.string.Stock_bajo_Minimos), "a_documentos_stockbajominimos", cCommon.DocumentosPagesEnum.StockBajoMinimos));
		((gsAbstractEditGridView)GetEditorByName("GRID3").getComponentReference()).setButtons(B3);
		((gsAbstractEditGridView)GetEditorByName("GRID3").getComponentReference()).setOnControlSelectListener(OECCL);
		

	}

	private pButtonSimple MountGenericButton(String Codigo,
			String Nombre,
			String Imagen,
			cCommon.DocumentosPagesEnum Pagina) {

		pButtonSimple b = new pButtonSimple();
		b.Codigo = Codigo;
		b.Nombre = Nombre;
		b.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, Imagen, "");
		b.Enabled = true;
		b.InfoExtra = Pagina.value();

		return b;

	}

	// endregion tipo

	private void ActivateElements() {

		// Por defecto desactivamos los albaranes de venta
		SetElementEstado("VAV", false);

	}

	/**
	 * Sets Enabled on every button with the given code in every grid. It then passes each grid's
	 * own button list back through setButtons, so the grid receives the changed flags.
	 */
	private void SetElementEstado(String Codigo, boolean Enabled) {

		for (gsEditor gE : Editores) {
			if (gE.getEditorKind() != pEnum.EditorKindEnum.ButtonsGrid
					|| (gsAbstractEditGridView)gE.getComponentReference() == null
					|| ((gsAbstractEditGridView)gE.getComponentReference()).getButtons() == null) continue;
			for (pButtonSimple B : ((gsAbstractEditGridView)gE.getComponentReference()).getButtons())
				if (pBasics.isEquals(B.Codigo, Codigo)) {
					B.Enabled = Enabled;
				}
			((gsAbstractEditGridView)gE.getComponentReference()).setButtons(((gsAbstractEditGridView)gE.getComponentReference()).getButtons());
		}

	}

	// region paginación

	protected int getPageActual() {
		// Assumes MountMenuComponent has already filled Editores; on an empty list, get(0) throws
		// IndexOutOfBoundsException.
		return ((gsAbstractEditTabComponent) Editores.get(0).getComponentReference()).GetCurrentPage();
	}

	/**
	 * Writes the page index to the same container tab component that getPageActual reads.
	 */
	protected void setPageActual(int Pagina) {
		((gsAbstractEditTabComponent) Editores.get(0).getComponentReference()).SetCurrentPage(Pagina);
	}

	// endregion paginación

	// endregion methods

}
