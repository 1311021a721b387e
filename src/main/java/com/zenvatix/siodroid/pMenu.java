/*
 * Runs the start-up activity pSplash for a result and builds the button menu only after it
 * succeeds. The SPLASHED flag is saved across recreation and decides whether onCreate starts
 * pSplash again or goes straight to ShowMenu. ShowMenu calls SetScreenView, which inflates the
 * layout and then MountMenuComponent. That method describes a container, a tab page and a grid as
 * gsEditor entries, lets gsComponentCreator build the views, then fills the grid with buttons and
 * enables them by user permission. A button press goes through OECCL to DoMenuOption. That starts
 * the chosen screen with MENU_RESULT, so permissions are read again when the screen returns.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.cloud.pSiocloudMainActivity;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.kiosk.pKioskIdioma;

import java.util.ArrayList;

/**
 * Main menu and launcher. It first runs pSplash for a result: RESULT_FIRST_USER goes on into the
 * menu, anything else ends the app. Then it offers every screen nothing else starts.
 */
public class pMenu extends cSiodroidActivity {

	public static final String TAG = "Menu";

	/** Request code of the start-up sequence. */
	private static final int SPLASH_RESULT = 1000;
	/** Request code of the screens started from the menu; only used to refresh the buttons. */
	private static final int MENU_RESULT = 1001;

	private Context context;
	private LinearLayout body;
	/**
	 * Set only when pSplash returns RESULT_FIRST_USER, and kept in the instance state. It gates
	 * the menu refresh, the redraw on configuration change and the Back handling, because before
	 * that point the menu views do not exist.
	 */
	private boolean SPLASHED = false;

	/**
	 * Descriptions of the menu components, searched by name in GetEditorByName. The first match
	 * wins, so the list must hold each name only once.
	 */
	ArrayList<gsEditor> Editores = new ArrayList<gsEditor>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);

		context = this;

		// A recreated activity that had already passed the splash skips it and rebuilds the menu
		// directly.
		if (savedInstanceState != null)
			SPLASHED = savedInstanceState.getBoolean("SPLASHED", false);

		if (!SPLASHED) {
			Intent i = new Intent(this, pSplash.class);
			startActivityForResult(i, SPLASH_RESULT);
		} else {
			ShowMenu();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("SPLASHED", SPLASHED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case SPLASH_RESULT:
				// Only RESULT_FIRST_USER (splash finished its sequence) goes on into the app.
				if (resultCode != RESULT_FIRST_USER) {
					finish();
					return;
				}
				SPLASHED = true;
				// The kiosk builds start directly on the self-order screens.
				if (cMain.currentPragma.ISKIOSK) {
					// Uses Launch, so MENU_RESULT comes back when the kiosk screen closes.
					// ShowMenu still runs, so the menu is built underneath the kiosk screen.
					Launch(new Intent(this, pKioskIdioma.class));
				}
				ShowMenu();
				break;
			case MENU_RESULT:
				// Re-reads the permissions of whichever user is current each time a launched
				// screen returns, so the enabled buttons follow that user.
				if (SPLASHED) ActivateElements();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The whole layout and its components are rebuilt for the new configuration. Before the
		// splash has finished, no menu is shown.
		if (SPLASHED) SetScreenView();
	}

	@Override
	protected void MenuCreated() {
	}

	@Override
	protected android.graphics.drawable.Drawable getActionBarIcon() {
		return cInterface.getMenuActionBarIcon(cMain.currentPragma.PRAGMAKIND);
	}

	private void ShowMenu() {
		SetTitle(pBasics.debrandString("SIODROID", cMain.currentPragma, cCommon.GetRegion()) + " " + cCommon.GetVersion());
		SetScreenView();
		SetActionBar();
	}

	/**
	 * Every call inflates a new layout, so all components and buttons are created again. body must
	 * be assigned before MountMenuComponent, because the components are built into it.
	 */
	private void SetScreenView() {
		setContentView(R.layout.pmenu);

		RelativeLayout RL = (RelativeLayout) findViewById(R.id.pmenu_main);
		RL.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

		LinearLayout HEADER = (LinearLayout) findViewById(R.id.pmenu_cabecera);
		MountCabecera(context, HEADER);

		body = (LinearLayout) findViewById(R.id.pmenu_body);
		MountMenuComponent();
	}

	/**
	 * Same editor scheme as pInformes: CONTAINER first, then the tab page and its grid; the
	 * buttons can only be set once the components exist.
	 */
	private void MountMenuComponent() {
		// Without the clear, a rebuild would append a second CONTAINER/TAB1/GRID1. GetEditorByName
		// would then return the old entries, whose component references point at views that are no
		// longer shown.
		Editores.clear();

		gsEditor tmpE = new gsEditor();
		tmpE.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		tmpE.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		tmpE.setEditorKind(pEnum.EditorKindEnum.TabComponent);
		tmpE.setTabCaptionScroll(false);
		tmpE.setTabCaptionMaxLines(2);
		tmpE.setEditorLabel("");
		tmpE.setEditorName("CONTAINER");
		tmpE.setEditorParent(null);
		Editores.add(tmpE);

		// The order matters: CONTAINER must already be in Editores for this lookup to find it, and
		// TAB1 must be added before GRID1 looks it up as its parent.
		Editores.add(MountTabPage("TAB1", cCommon.getLanguageString(R.string.pmenu_menu), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		// Creates the views and fills each editor's component reference. MountButtons reads the
		// grid through that reference, so it must come after this call.
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null, context, body);

		MountButtons();
		ActivateElements();
	}

	/**
	 * A non-scrolling tab page that fills its parent, with the given name and caption.
	 */
	private gsEditor MountTabPage(String name, String label, gsEditor parent) {
		gsEditor tmpE = new gsEditor();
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
	 * The grid fills its tab page with fixed-size cells that may neither shrink nor grow. It uses
	 * 4 columns and 3 rows, and its items are not translated.
	 */
	private gsEditor MountTabPageGrid(String name, gsEditor parent) {
		gsEditor tmpE = new gsEditor();
		tmpE.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		tmpE.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		tmpE.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
		tmpE.setEditorLabel("");
		tmpE.setEditorName(name);
		tmpE.setEditorParent(parent);
		tmpE.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
		tmpE.setGridViewKind(pEnum.GridViewKind.Buttons);
		tmpE.setGridCellsCanDecreaseSize(false);
		tmpE.setGridCellsCanIncreaseSize(false);
		tmpE.setGridCols(4);
		tmpE.setGridColsLow(2);
		tmpE.setGridRows(3);
		tmpE.setGridItemsWidth((double) 100);
		tmpE.setGridItemsHeight((double) 100);
		tmpE.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		tmpE.setFieldOrder(null);
		tmpE.setMustBeTranslated(false);
		return tmpE;
	}

	/**
	 * Linear search over Editores. It returns the first editor whose name matches, or null when
	 * none does.
	 */
	private gsEditor GetEditorByName(String name) {
		for (gsEditor e : Editores) {
			if (pBasics.isEquals(e.getEditorName(), name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * This gives 10 buttons, or 11 on beta builds with STR. DoMenuOption handles the STR code
	 * either way.
	 */
	private void MountButtons() {
		ArrayList<pButtonSimple> b = new ArrayList<pButtonSimple>();

		b.add(MountGenericButton("PLA", cCommon.getLanguageString(R.string.Plano), "a_menu_plano"));
		b.add(MountGenericButton("VEN", cCommon.getLanguageString(R.string.Venta), "a_menu_venta"));
		b.add(MountGenericButton("CAJ", cCommon.getLanguageString(R.string.Caja), "a_menu_caja"));
		b.add(MountGenericButton("INF", cCommon.getLanguageString(R.string.Informes), "a_menu_report"));
		b.add(MountGenericButton("DOC", cCommon.getLanguageString(R.string.Documentos), "a_menu_documentos"));
		b.add(MountGenericButton("MAN", cCommon.getLanguageString(R.string.Configuracion), "a_menu_configuracion"));
		b.add(MountGenericButton("KIO", cCommon.getLanguageString(R.string.pmenu_kiosko), "a_menu_kiosko"));
		b.add(MountGenericButton("CLO", cCommon.getLanguageString(R.string.pmenu_siocloud), "a_menu_siocloud"));
		b.add(MountGenericButton("PRE", cCommon.getLanguageString(R.string.pmenu_preferencias), "a_menu_preferencias"));
		// The load test only makes sense on beta builds.
		if (cMain.currentPragma.ISBETA)
			b.add(MountGenericButton("STR", cCommon.getLanguageString(R.string.pmenu_stresstest), "a_menu_stresstest"));
		b.add(MountGenericButton("EXI", cCommon.getLanguageString(R.string.Salir), "a_menu_salir"));

		// The component reference of GRID1 is the view gsComponentCreator made for it. The buttons
		// and the listener are attached to that view.
		gsAbstractEditGridView grid = (gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference();
		grid.setButtons(b);
		grid.setOnControlSelectListener(OECCL);
	}

	private pButtonSimple MountGenericButton(String code, String description, String image) {
		pButtonSimple b = new pButtonSimple();
		b.Codigo = code;
		b.Nombre = description;
		Drawable d = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, image, "");
		b.Imagen = d;
		b.Enabled = true;
		return b;
	}

	/**
	 * Only the code is used, cast to String. The selected flag and the position are ignored.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {
		@Override
		public void onSelect(Object sender, Object code, boolean selected, int currentpos) {
			DoMenuOption((String) code);
		}
	};

	/**
	 * Opens the screen of a menu code. Sales screens log the user in themselves (pPlano, and
	 * pVenta through ASK_USER).
	 */
	protected void DoMenuOption(String code) {
		// i stays null for a code that matches no branch, so nothing is launched.
		Intent i = null;

		if (pBasics.isEquals(code, "PLA")) {
			i = new Intent(context, pPlano.class);
			// The floor plan opens on the zone configured as the default.
			i.putExtra("ZONA", gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"));
		} else if (pBasics.isEquals(code, "VEN")) {
			i = new Intent(context, pVenta.class);
			i.putExtra("CAJA", gsConfigData.GetConfig("CAJA", "CAJA"));
			i.putExtra("CODIGO", Integer.valueOf(-1));
			i.putExtra("ZONA", "");
			i.putExtra("PUESTO", "");
			i.putExtra("AUTOCREATE", true);
			// ASK_USER is true only when the configuration value CLNT/USUARIOSINO is exactly "S".
			i.putExtra("ASK_USER", pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S"));
		} else if (pBasics.isEquals(code, "CAJ")) {
			i = new Intent(context, pCaja.class);
			i.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
		} else if (pBasics.isEquals(code, "INF")) {
			i = new Intent(context, pInformes.class);
		} else if (pBasics.isEquals(code, "DOC")) {
			i = new Intent(context, pDocumentos.class);
		} else if (pBasics.isEquals(code, "MAN")) {
			i = new Intent(context, pMantenimientos.class);
		} else if (pBasics.isEquals(code, "KIO")) {
			i = new Intent(context, pKioskIdioma.class);
		} else if (pBasics.isEquals(code, "CLO")) {
			i = new Intent(context, pSiocloudMainActivity.class);
		} else if (pBasics.isEquals(code, "PRE")) {
			i = new Intent(context, pPreferences.class);
		} else if (pBasics.isEquals(code, "STR")) {
			i = new Intent(context, pStressTest.class);
		} else if (pBasics.isEquals(code, "EXI")) {
			// Exit finishes this activity, so the method returns before Launch is reached.
			Exit();
			return;
		}

		if (i != null) Launch(i);
	}

	/**
	 * Every screen is started with MENU_RESULT, so its return reaches onActivityResult and
	 * refreshes the buttons.
	 */
	private void Launch(Intent i) {
		startActivityForResult(i, MENU_RESULT);
	}

	/** pExiter ends the session; the process stays when the embedded server is running. */
	protected void Exit() {
		// Uses plain startActivity, because this activity finishes right after. ISSERVER tells
		// pExiter whether the embedded service is running.
		Intent i = new Intent(context, pExiter.class);
		i.putExtra("ISSERVER", cMain.isMyServiceRunning());
		startActivity(i);
		finish();
	}

	/** Options that need a permission are disabled for users without it. */
	private void ActivateElements() {
		SetElementEstado("MAN", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CONFIGURACION));
		SetElementEstado("INF", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ESTADISTICAS));
		SetElementEstado("CAJ", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO));
		SetElementEstado("DOC", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COMPRAS));
		SetElementEstado("PRE", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ANDROIDCONFIG));
	}

	/**
	 * Returns without a change when the grid or its buttons do not exist yet. Otherwise it sets
	 * the flag on every button with this code and hands the same list back through setButtons, so
	 * the grid takes the new flags.
	 */
	private void SetElementEstado(String code, boolean value) {
		gsEditor ed = GetEditorByName("GRID1");
		if (ed == null || ed.getComponentReference() == null) return;
		gsAbstractEditGridView grid = (gsAbstractEditGridView) ed.getComponentReference();
		if (grid.getButtons() == null) return;
		for (pButtonSimple bt : grid.getButtons()) {
			if (pBasics.isEquals(bt.Codigo, code)) {
				bt.Enabled = value;
			}
		}
		grid.setButtons(grid.getButtons());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the splash has finished, Back gets the default handling. After it, Back acts like
		// the EXI button.
		if (keyCode == KeyEvent.KEYCODE_BACK && SPLASHED) {
			Exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
