/*
 * Manages the user list as an assist page. It registers the ts_Usuarios, ts_Permisos and
 * ts_PermisosUsuario data sources and builds two switchable views of the users, a button grid and
 * a table grid. Insert and Edit actions go through ODAEL_MODULE, which opens an aUsuarios_Card
 * form and hands it the page's data sources. Data-source listeners keep ts_PermisosUsuario in step
 * with users: inserting a user rewrites its permission rows from ts_Permisos, and deleting one
 * removes them once cQuestions allows the delete. The card checks SSOC and card codes before each
 * post and can fill the card code from a WAN device or a PRX reader.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.Random;

/**
 * Page-level data form for users. Its "main" view shows users as image buttons next to a
 * permission list, and its "grid" view shows them as a table with edit columns. Both views bind to
 * the same "main" and "permisosusuario" sources.
 */
public class aUsuarios extends gsGenericData {

	/**
	 * Holds the layout returned by inflating R.layout.assistpage into the tab host. Because a
	 * non-null root is passed to LayoutInflater.inflate, this is the root itself, so Close empties
	 * the tab host's children.
	 */
	private LinearLayout TMP;

	public aUsuarios(Object oTabHost, Context context, cSiodroidActivity activity) {
		// Passing null to the base constructor leaves the window parent unset here. The nested
		// card instead receives its parent through setWindowParent.
		super(null);

		this.context = context;

		// Codigo is the key column for this page, which matches the Codigo field that CreateFields
		// flags and that the permission binding maps to Codigo_Usuario.
		this.Claves.add("Codigo");

		// The page must be inflated before the rest of setup because InstantiatePage assigns
		// viewRoot and the card caption that later steps use.
		this.InstantiatePage((android.widget.LinearLayout) oTabHost, R.string.Usuarios);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Help is set on the hosting activity through resource ids, and also as a string key plus
		// a section text taken from cHelpWrapper for the Users index.
		activity.setHelpCaption(R.string.Ayuda___Gestion_de_Usuarios);
		activity.setHelpMessage(R.string.HELPUSUARIOS);
		activity.setSHelpCaption("Ayuda___Gestion_de_Usuarios");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Users));

		this.AddLayer(true, 800);
		this.AddLayer(false,-1,false);
		pEnum.pageLayout PL = this.PageLayout;
		// Switches the page to manual layout. The previous value copied into PL is not restored
		// anywhere in this class.
		this.PageLayout = pEnum.pageLayout.Manual;

		this.ActivityMenu = activity.ActivityMenu;
		this.ActivityForm = activity;

		// ODAEL_MODULE is an instance field initializer, so it has already run when the
		// constructor body reaches this call and is never null here.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Alternative action handler. It returns true when it handled Insert or Edit itself, and false
	 * for every other action so that action is not handled here.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				case Insert:
					// The user cap applies only under a core license that lacks the
					// database_upgrade added functionality. Other licenses skip straight to
					// opening the card.
					if(cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
						gsGenericDataSource ds =new gsGenericDataSource(null);
						ds.setConnectionId("main");
						// Counts every row of ts_Usuarios, including ADMIN and KIOSK, which the
						// page's own list query hides. With 5 rows the check below blocks the
						// insert even though the list shows only 3.
						ds.setQuery("SELECT COUNT(*) from ts_Usuarios");
						ds.ActivateDataConnection();
						// If the count query yields no cursor or no row, the cap is not enforced
						// and the insert card still opens.
						if ((ds.GetCursor() != null) && (ds.GetCursor().getCount()>0)) {
							ds.GetCursor().moveToFirst();
							if(ds.GetCursor().getInt(0) >= 5){
								cCommon.ShowAbstractMessage(aUsuarios.this.context, pEnum.MensajeKind.Alert ,cCommon.getLanguageString(R.string.CORE_MAX_USERS),"");
								ds.CloseDataConnection();
								ds.Destroy();
								// Returning true marks the Insert as handled, so no card opens
								// after the alert. The connection is closed and destroyed before
								// returning, as on the normal path.
								return true;
							}
						}
						ds.CloseDataConnection();
						ds.Destroy();
					}

					// The Insert card is built with CardKind.Insert and the page's data sources,
					// then laid out against the "main" data view.
					aUsuarios_Card AE = new aUsuarios_Card(getWindowParent(), aUsuarios.this.context);
					AE.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Usuario));
					AE.setCardKind(pEnum.CardKind.Insert);
					AE.setCardParent(getWindowParent());
					AE.setDataSources(getDataSources());
					AE.CreateLayout("main");
					return true;
				case Edit:
					// Edit uses the same card class with CardKind.Edit. No license check happens
					// on this branch, because it adds no user.
					aUsuarios_Card AECard = new aUsuarios_Card(getWindowParent(),aUsuarios.this.context);
					AECard.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Usuario_existente));
					AECard.setCardKind(pEnum.CardKind.Edit);
					AECard.setCardParent(getWindowParent());
					AECard.setDataSources(getDataSources());
					AECard.CreateLayout("main");
					return true;
				default:
					return false;
			}
		}
	
	};

	/**
	 * Inflates the shared assist page template into root, puts the translated caption in its
	 * header in bold, and stores the body container as viewRoot.
	 */
	public void InstantiatePage(LinearLayout root, int caption) {
		TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.assistpage, root);

		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
				.getLanguageString(caption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(caption));
	}

	@Override
	public void Close() {
		// The base class closes first, and then the inflated views are removed and the reference
		// dropped. A second call finds TMP null and skips the cleanup.
		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateFields() {

		// Codigo is the first field and is flagged as key. setFieldDomainNext gives it the
		// next-value domain NEXT_USUARIO for new rows.
		this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_USUARIO");
		this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Direccion", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "Poblacion", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "CPostal", "DM_NOMBRE_5", false, false);
		this.FieldAdd("main", "Provincia", "DM_NOMBRE_30", false, false);
		this.FieldAdd("main", "Telefono", "DM_NOMBRE_20", false, false);
		this.FieldAdd("main", "Password", "DM_PASSWORD_100", false, false);
		// Mano and Estado get the default values "L" and "A". Estado is also the field that marks
		// a user button as selected in the grid below.
		this.FieldAdd("main", "Mano", "DM_MANO_USUARIO", true,false,"L");
		this.FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
		// This condition must match the ones in CreateDataConnection and in the card's
		// CreateFields. When training is allowed the full DM_TIPO_ACCESO domain is used, and
		// otherwise the _NO_TRAINING domain.
		if(!gsRegionData.GetConfigBoolean("NO_TRAINING") && cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
			this.FieldAdd("main", "TipoAcceso", "DM_TIPO_ACCESO", true, false, "N");
		} else {
			this.FieldAdd("main", "TipoAcceso", "DM_TIPO_ACCESO_NO_TRAINING", true, false, "N");
		}
		this.FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
		this.FieldAdd("main", "CodigoTarjeta", "DM_CODIGO_50", false,false,false);
		// SSOC exists only for the Belgium region. The card adds its editor and the before-post
		// check under the same IsRegionBelgica test.
		if(cCommon.IsRegionBelgica())
			this.FieldAdd("main", "SSOC", "DM_NOMBRE_20", true, false,false);

		// This button sits in the "main" view. Further down it is wired to the ButtonGrid action,
		// which switches to the "grid" view.
		this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null,
				50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 0);

		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Usuarios",
				null, 50, 130, -1, -1, cCommon
				.getLanguageString(R.string.Lista_de_Usuarios), GetDataSourceFindById("main"), true, "", 0);

		// The user button grid shows up to 5 by 4 buttons of 100 by 100 (2 columns when space is
		// low), ordered by text, with Nombre as label, Imagen as picture and Estado as selection.
		gsEditor E2 = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Usuarios");
		E2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		E2.setGridItemsType("Button");
		E2.setGridCellsCanDecreaseSize(true);
		E2.setGridCellsCanIncreaseSize(true);
		E2.setGridCols(5);
		E2.setGridColsLow(2);
		E2.setGridRows(4);
		E2.setGridItemsWidth(100);
		E2.setGridItemsHeight(100);
		E2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		E2.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		E2.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
		E2.setFieldOrder(null);
		E2.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
		E2.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));

		// Unbound_Nombre_Permiso has no column of its own. Its extra arguments tie it to
		// Codigo_Permiso, and the grids use it as the label shown for each permission.
		this.FieldAdd("permisosusuario", "Codigo_Usuario", "DM_CODIGO_20",
				true, false);
		this.FieldAdd("permisosusuario", "Codigo_Permiso", "DM_CODIGO_20",
				true, false);
		this.FieldAdd("permisosusuario", "Estado", "DM_ESTADO",
				true, false,"A");
		this.FieldAdd("permisosusuario", "Unbound_Nombre_Permiso",
				"DM_PERMISOS", false, false, true, "Codigo_Permiso");

		// The permission list in the "main" view is bound to the permisosusuario source. It is one
		// column by eight rows, its values can be changed, and its labels are translated.
		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid,
				"Grv_PermisosUsuario", null, 700, 130, -1, -1, cCommon
						.getLanguageString(R.string.Permisos_del_Usuario), GetDataSourceFindById("permisosusuario"), true,
				"", 1);

		gsEditor EP = this.GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_PermisosUsuario");
		EP.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		EP.setGridViewKind(pEnum.GridViewKind.Permission_BBDD);
		EP.setGridItemsType("Permission");
		EP.setGridCellsCanDecreaseSize(false);
		EP.setGridCellsCanIncreaseSize(false);
		EP.setGridCols(1);
		EP.setGridRows(8);
		EP.setGridItemsWidth(220);
		EP.setGridItemsHeight(46);
		EP.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		EP.setFieldCodigo(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Codigo_Permiso"));
		EP.setFieldImage(null);
		EP.setFieldOrder(null);
		EP.setFieldSelected(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Estado"));
		EP.setFieldTexto(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Unbound_Nombre_Permiso"));
		EP.setGridCanChangeValues(true);
		EP.setMustBeTranslated(true);
		// Only this copy of the permission grid forces scrollbars. The "grid" view's copy
		// configured below leaves that setting out.
		EP.setGridShowScrollbarsAllways(true);

		// Resolves the ButtonGrid action that CreateActions registers on the "main" action set.
		// The action name and the view ids must stay in step.
		this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonGrid")
				.setActionOnClick(GetDataActionFindById("main")
				.ActionCollectionFindByName("ButtonGrid"));



		// The "grid" view repeats the toggle button and the permission grid, so both views show
		// the permissions of the current user.
		this.EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView",
				null, 50, 90, 150, 60, cCommon
						.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 0);

		this.EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Usuarios",
				null, 50, 130, -1, -1, cCommon
						.getLanguageString(R.string.Lista_de_Usuarios), GetDataSourceFindById("main"), true, "", 0);

		// The edit columns are attached to Gr_Usuarios as their parent editor, so they appear as
		// table columns bound to Codigo, Nombre and Estado of the "main" source.
		this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
				GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 170, 70, cCommon
						.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

		this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
				GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 325, cCommon
						.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

		this.EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado",
				GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 100, cCommon
						.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

		this.EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid,
				"Grv_PermisosUsuario", null, 700, 130, -1, -1, cCommon
						.getLanguageString(R.string.Permisos_del_Usuario), GetDataSourceFindById("permisosusuario"), true,	"", 1);

		gsEditor EP2 = this.GetDataViewFindById("grid").EditorCollectionFindByName("Grv_PermisosUsuario");
		EP2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		EP2.setGridViewKind(pEnum.GridViewKind.Permission_BBDD);
		EP2.setGridItemsType("Permission");
		EP2.setGridCellsCanDecreaseSize(false);
		EP2.setGridCellsCanIncreaseSize(false);
		EP2.setGridCols(1);
		EP2.setGridRows(8);
		EP2.setGridItemsWidth(220);
		EP2.setGridItemsHeight(46);
		EP2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		EP2.setFieldCodigo(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Codigo_Permiso"));
		EP2.setFieldImage(null);
		EP2.setFieldOrder(null);
		EP2.setFieldSelected(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Estado"));
		EP2.setFieldTexto(GetDataSourceFindById("permisosusuario").FieldCollectionFindByName("Unbound_Nombre_Permiso"));
		EP2.setGridCanChangeValues(true);
		EP2.setMustBeTranslated(true);

		// Links the toggle button back to the ButtonGridView action, which changes the view to
		// "main".
		this.GetDataViewFindById("grid")
				.EditorCollectionFindByName("Bt_ButtonGridView")
				.setActionOnClick(GetDataActionFindById("grid")
						.ActionCollectionFindByName("ButtonGridView"));

	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateDataConnection() {

		// ts_Permisos is read in full. OnAfterInsert walks this cursor to create one permission
		// row per entry for each new user.
		this.QueryAdd("permisos", "SELECT * FROM ts_Permisos","main");

		// The same training condition as in CreateFields. In the else branch users with TipoAcceso
		// 'T' are left out of the list. ADMIN and KIOSK are always excluded and rows are sorted by
		// Nombre.
		if(!gsRegionData.GetConfigBoolean("NO_TRAINING") && cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
			this.QueryAdd("main",
					"SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') order by Nombre",
					"main");
		} else {
			this.QueryAdd("main",
					"SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') and TipoAcceso <> 'T' order by Nombre",
					"main");
		}

		// The permission rows are loaded through an extra flag that the other queries do not pass.
		// They are then tied to the selected user by the subscriptor below.
		this.QueryAdd("permisosusuario", "SELECT * FROM ts_PermisosUsuario","main",true);

		// The subscriptor targets permisosusuario and takes its source from "main", mapping Codigo
		// onto Codigo_Usuario. AttachBinding activates the mapping.
		gsSubscriptor S0 = new gsSubscriptor();
		S0.setSubscriptorName("name");
		S0.setSubscriptorDestination(GetDataSourceFindById("permisosusuario"));

		gsSubscriptorSource S2 = S0.AddSource("usuario", GetDataSourceFindById("main"));
		S2.AddFieldMap("Codigo", "Codigo_Usuario");
		S2.AttachBinding();

		// These listeners keep ts_PermisosUsuario consistent with inserts and deletes made on the
		// users source.
		GetDataSourceFindById("main").addOnAfterInsert(cValores_OnAfterInsert);
		GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);
	}

	@Override
	public void CreateActions() {
		// The default actions come first. The two ChangeView actions then let the toggle buttons
		// move between the "main" and "grid" views.
		CreateDefaultActions("main", "main");
		this.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid",
				pEnum.ToolBarAction.ChangeView, "grid");

		this.ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView",
				pEnum.ToolBarAction.ChangeView, "main");

	}

	@Override
	public void CreateToolBar() {

		// Both views get the default toolbar driven by the "main" data source and action set.
		this.CreateDefaultToolBar("main", "main", "main", 0);
		this.CreateDefaultToolBar("grid", "main", "main", 0);
	}

	@Override
	public Boolean CanClose() {

		// Outside kiosk mode the page refuses to close while its list is empty. Since the list
		// hides ADMIN and KIOSK, those two rows do not count toward the minimum of one.
		if(!cMain.currentPragma.ISKIOSK) {
			if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Alert);
				message.setMessage(cCommon.getLanguageString(R.string.Debe_crear_como_minimo_un_usuario_));
				message.setExtendedInfo("");
				message.Run();
				return false;
			}
		}

		// Limpiar los permisos para la aplicacion

		cDBUsuarios.ClearPermissions();
		// Reached in kiosk mode, or when at least one listed user exists, and only after the
		// permissions have been cleared.
		return true;
	}

	/**
	 * Runs before a user row is deleted. cQuestions decides whether the user can be deleted and
	 * fills MessageRef with the reason when it cannot.
	 */
	gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor Cursor, ContentValues CV) {
			cQuestions.Holder<String> MessageRef = new cQuestions.Holder<>(null);
			Boolean resultado = cQuestions.CanDeleteUsuario(CV.getAsString("Codigo"), null, MessageRef);

			if (!resultado) {
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Alert);
				message.setMessage(MessageRef.value);
				message.setExtendedInfo("");
				message.Run();
				// Returning false cancels the delete after the alert shows the reason given by
				// cQuestions.
				return false;
			}else{
				// When the delete is allowed, the user's permission rows are removed first on a
				// separate connection, then the bound permission source is refreshed so it shows
				// no stale rows.
				gsGenericDataSource ds = new gsGenericDataSource(null);
				ds.setConnectionId("main");
				ds.ActivateDataConnection(false);
				ds.Delete("ts_PermisosUsuario", "Codigo_Usuario=?", new String[]{CV.getAsString("Codigo")});
				ds.CloseDataConnection();
				ds.Destroy();

				GetDataSourceFindById("permisosusuario").RefreshCursor();
				return true;
			}
		}
	};


	/**
	 * After a user is inserted, any existing permission rows for that code are deleted, and one
	 * row per ts_Permisos entry is added with Estado "A". With 3 permissions the new user gets
	 * exactly 3 active rows.
	 */
	gsGenericDataSource.OnAfterInsert cValores_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {

		@Override
		public void onAfterInsert(pCursor Cursor, ContentValues CV) {
			gsGenericDataSource ds = new gsGenericDataSource(null);
			ds.setConnectionId("main");
			ds.ActivateDataConnection(false);
			ds.Delete("ts_PermisosUsuario", "Codigo_Usuario=?", new String[]{CV.getAsString("Codigo")});
			ds.CloseDataConnection();
			ds.Destroy();

			// Refreshing before the loop keeps the bound source in step with the delete just made
			// on the other connection.
			GetDataSourceFindById("permisosusuario").RefreshCursor();

			gsGenericDataSource ds1 = GetDataSourceFindById("permisosusuario");
			gsGenericDataSource ds2 = GetDataSourceFindById("permisos");

			// Ahora insertar un registro por cada permiso
			for (ds2.GetCursor().getCursor().moveToFirst(); ds2.GetCursor().getCursor().isAfterLast() == false; ds2.GetCursor().getCursor().moveToNext()) {
				// Each pass builds a fresh ContentValues, so no column carries over between
				// permissions.
				ContentValues values = new ContentValues();

				values.put("Codigo_Usuario", CV.getAsString("Codigo"));
				values.put("Codigo_Permiso", ds2.GetCursor().getCursor().getString(ds2.GetCursor().getCursor().getColumnIndex("Codigo")));
				values.put("Estado", "A");

				ds1.Insert("ts_PermisosUsuario", values);
			}

			// A final refresh makes the grids show the newly inserted permission rows.
			ds1.RefreshCursor();

		}
	};

	/**
	 * Popup card for inserting or editing one row of ts_Usuarios. It lays out the user's editors,
	 * reads card codes from a WAN device or a PRX reader, and validates SSOC and card uniqueness
	 * before posting.
	 */
	public class aUsuarios_Card extends gsGenericData {

		/**
		 * Public field declared on the card. No code in this class reads or assigns it.
		 */
		public String WhereCondition;

		// Referencias al Device
		gsDeviceWAN DeviceWAN;

		public aUsuarios_Card(Object parent, Context context) {
			super(null);

			// DataTable and the Codigo key tell the base class which table and row this card
			// writes.
			DataTable = "ts_Usuarios";
			this.Claves.add("Codigo");

			this.context = context;
			
			this.setWindowParent(parent);

			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			setHelpCaption("");
			setHelpMessage("");

			// The card has a fixed size of 620 by 580. The editor coordinates in CreateFields are
			// laid out within it.
			setCardHeight(580);
			setCardWidth(620);

		}

		@Override
		public void CreateFields() {

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null,
					20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null,
					220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado),
					GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

			if(!gsRegionData.GetConfigBoolean("NO_TRAINING") && cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
				// Same training condition as the page. The combo uses the domain that matches the
				// TipoAcceso field of the page's "main" source.
				this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso", null,
						190, 80, 160, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso),
						GetDataSourceFindById("main").FieldCollectionFindByName("TipoAcceso"), "DM_TIPO_ACCESO", 0);
			} else {
				this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso", null,
						190, 80, 160, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso),
						GetDataSourceFindById("main").FieldCollectionFindByName("TipoAcceso"), "DM_TIPO_ACCESO_NO_TRAINING", 0);
			}

			this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null,
					420, 80, 155, 150, cCommon.getLanguageString(R.string.Imagen),
					GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null,
					20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null,
					20, 200, 350, 65,	cCommon.getLanguageString(R.string.Direccion),
					GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null,
					20, 260, 300, 65, cCommon.getLanguageString(R.string.Poblacion),
					GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_40", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", null,
					340, 260, 160, 65, cCommon.getLanguageString(R.string.CPostal),
					GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_POSTAL", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null,
					20, 320, 300, 65, cCommon.getLanguageString(R.string.Provincia),
					GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null,
					340, 320, 160, 65, cCommon.getLanguageString(R.string.Telefono),
					GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_20", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password", null,
					20, 380, 150, 65, cCommon.getLanguageString(R.string.Contrasenya),
					GetDataSourceFindById("main").FieldCollectionFindByName("Password"), "DM_PASSWORD_100", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Mano", null,
					21, 380, 200, 65, cCommon.getLanguageString(R.string.UserMano),
					GetDataSourceFindById("main").FieldCollectionFindByName("Mano"), "DM_MANO_USUARIO", 0);

			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoTarjeta", null,
					20, 440, 250, 65, cCommon.getLanguageString(R.string.Tarjeta_Usuario),
					GetDataSourceFindById("main").FieldCollectionFindByName("CodigoTarjeta"), "DM_CODIGO_50", 0);
			// Button placed at the same position as Ed_CodigoTarjeta. ViewInitialized attaches
			// writeNFSample to it and then hides it.
			this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_WriteSample", null,
						   20, 440, 60, 65, "WRITE", null, "DM_CODIGO_50", 0);

			// Ed_SSOC is created only for the Belgium region, matching the page's SSOC field and
			// the SSOC check in the before-post listener.
			if(cCommon.IsRegionBelgica()) {
				this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_SSOC", null,
						220, 440, 200, 65, cCommon.getLanguageString(R.string.SSOC),
						GetDataSourceFindById("main").FieldCollectionFindByName("SSOC"), "DM_NOMBRE_20", 0);
			}

			
			// If a WAN device is configured, its received strings go to
			// Device_OnAsyncDataReceived. InitAsync starts reception, and BeforeClose reverses
			// both steps.
			DeviceWAN = dDevices.LoadDeviceWAN();
			if (DeviceWAN != null) {
				DeviceWAN.setOnSerialReceiverListener(Device_OnAsyncDataReceived);
				DeviceWAN.InitAsync();
			}

			// The image editor is given the "usuarios" section and default category.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("usuarios");
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("usuarios");
		}

		@Override
		protected void ManuallyCreateComponents() {
			// Removing before adding keeps exactly one copy of the before-post listener, even if
			// components are created more than once. Any exception from the remove is ignored.
			try {
				GetDataSourceFindById("main").removeOnBeforePost(cUsuarios_Card_OnBeforePost);
			} catch (Exception e1) {
			}
			GetDataSourceFindById("main").addOnBeforePost(cUsuarios_Card_OnBeforePost);
		}

		@Override
		protected void ManuallyDestroyComponents() {
			// Detaches the before-post listener when the card's components are destroyed. A failed
			// remove is ignored, the same as during creation.
			try {
				GetDataSourceFindById("main").removeOnBeforePost(cUsuarios_Card_OnBeforePost);
			} catch (Exception e){

			}
		}

		@Override
		public void CreateFilterBar() {

		}

		@Override
		public void CreateToolBar() {

		}

		@Override
		public void CreateFooterBar() {

		}

		@Override
		public void CreateDataConnection() {

		}

		@Override
		public void CreateActions() {

		}
		

		@Override
		protected void ViewInitialized() {

			// The PRX callback is added only when a PRX device is configured. BeforeClose removes
			// it under the same test.
			if(cCommon.IsPRXDeviceConfigured())
				cCommon.AddPRXDeviceCallback(PRXOnAsyncDataReceived);

			// WRITE SAMPLE NF
			((gsAbstractEditButton)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_WriteSample").getComponentReference()).setOnControlClickListener(writeNFSample);
			((gsAbstractEditButton)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_WriteSample").getComponentReference()).setVisible(false);
		}

		/**
		 * Writes "Balance:" followed by a random number from 0 to 9999 to an NFC tag through the
		 * activity in psCommon.context. Any exception, including a failed cast, is printed and not
		 * thrown further.
		 */
		private gsAbstractEditBaseControl.OnAbstractControlClickListener writeNFSample = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {

				try {
					// Write
					int val = new Random().nextInt(10000);
					final cSiodroidActivity act = (cSiodroidActivity) psCommon.context;
					act.writeDataToNfc("Balance:" + val,
									   new cSiodroidActivity.iWriteNFCCallback() {
										   @Override
										   public void finished(cSiodroidActivity.nfcCallbackStatus status) {
											   if (status == cSiodroidActivity.nfcCallbackStatus.success) {
											   } else if (status == cSiodroidActivity.nfcCallbackStatus.error) {
											   }
										   }
									   });
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		};

		@Override
		public void BeforeClose() {

			// Teardown order: stop async reading, detach the listener, close the port, then
			// dispose of it. Nulling the field makes later calls and the before-post check skip
			// the device.
			if (DeviceWAN != null) {
				DeviceWAN.CloseAsync();
				DeviceWAN.setOnSerialReceiverListener(null);
				DeviceWAN.ClosePort();
				DeviceWAN.DisposePort();
				DeviceWAN = null;
			}

			if(cCommon.IsPRXDeviceConfigured())
				cCommon.RemovePRXDeviceCallback(PRXOnAsyncDataReceived);

		}

		/**
		 * Device data may arrive off the UI thread, so the value is posted to the card code edit
		 * text and written there.
		 */
		gsBaseDevice.OnSerialReceiverListener Device_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {

			@Override
			public void onSerialReceived(final String CADENA) {
				((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta")
						.getComponentReference()).getComponent())
						.post(new Runnable() {

							@Override
							public void run() {
								GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(CADENA);
							}
						});
			}
		};

		cCommon.IPRXReceiver PRXOnAsyncDataReceived = new cCommon.IPRXReceiver() {

			@Override
			public void DataReceived(final String CADENA) {
				// Readers other than Dallas simply copy each received string into the card code
				// field, again posted to the field's view.
				if(!cCommon.IsPRXDallas()) {
					((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta")
							.getComponentReference()).getComponent())
							.post(new Runnable() {

								@Override
								public void run() {
									GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(CADENA);
								}
							});

				}
				if(cCommon.IsPRXDallas()) {

					// For a Dallas reader the received key is compared with the field's current
					// value, and every change needs the user's confirmation.
					final gsEditText eT = (gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta")
							.getComponentReference()).getComponent();
					final String c = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").GetCurrentValue();

					// Empty sequence means no key is present. A prompt appears only if the field
					// holds a code, and confirming clears it. Example: field "A1" and empty
					// sequence lead to the clear prompt.
					if (pBasics.isEquals(CADENA, cCommon.GetPRXEmptySequence())) {

						// No hay ninguna llave
						if (pBasics.isNotNullAndEmpty(c)) {

							gsAbstractMessage message = new gsAbstractMessage(aUsuarios_Card.this.context);
							message.setKind(pEnum.MensajeKind.Alert);
							message.setMessage(cCommon.getLanguageString(R.string.NO_LLAVE_DALLAS_BORRAR_ASIGNACION_USUARIO));
							message.setExtendedInfo("");
							message.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
								@Override
								public void onResult(Object sender, Boolean confirm) {
									if (confirm) {
										eT.post(new Runnable() {
											@Override
											public void run() {
												GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue("");
											}
										});
									}
								}
							});
							// RunNoModal returns at once, so the field changes later, in onResult,
							// and only if the user confirms.
							message.RunNoModal();

						}
					} else {
						// Comprobar si el numero de la llave es el mismo de la tarjeta cargada
						if (!pBasics.isEquals(c, CADENA)) {
							// Only a key different from the current value prompts. Example: field
							// "A1" and key "A1" does nothing, while key "B2" asks to assign B2 and
							// writes it on confirm.
							gsAbstractMessage message = new gsAbstractMessage(aUsuarios_Card.this.context);
							message.setKind(pEnum.MensajeKind.Information);
							message.setMessage(cCommon.getLanguageString(R.string.ASIGNAR_LLAVE_DALLAS_AL_USUARIO));
							message.setExtendedInfo("");
							message.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
								@Override
								public void onResult(Object sender, Boolean confirm) {
									if (confirm) {
										eT.post(new Runnable() {
											@Override
											public void run() {
												GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(CADENA);
											}
										});
									}
								}
							});
							message.RunNoModal();
						}
					}
				}
			}
		};

		/**
		 * Validates the pending row before it is posted. Returning false rejects the post, and
		 * true lets it continue. It may also rewrite SSOC and CodigoTarjeta in _dirty.
		 */
		gsGenericDataSource.OnBeforePost cUsuarios_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {

			@Override
			public Boolean onBeforePost(pCursor Cursor, ContentValues _dirty, ContentValues _current) {

				// A null set of changes is treated as rejection, not as nothing to check.
				if (_dirty == null){
					return false;
				}

				// In Belgium SSOC must be non-empty and at most 11 characters. Shorter values are
				// right-padded with "0", so "12345" is stored as "12345000000".
				if(cCommon.IsRegionBelgica()) {

					String SSOC = _dirty.getAsString("SSOC");

					if (!pBasics.isNotNullAndEmpty(SSOC)) {
						gsAbstractMessage message = new gsAbstractMessage(aUsuarios_Card.this.context);
						message.setKind(pEnum.MensajeKind.Alert);
						message.setMessage(cCommon.getLanguageString(R.string.EL_VALOR_DE_SSOC_NO_PUEDE_ESTAR_VACIO));
						message.setExtendedInfo("");
						message.Run();
						return false;
					} else if (SSOC.length() > 11) {
						gsAbstractMessage message = new gsAbstractMessage(aUsuarios_Card.this.context);
						message.setKind(pEnum.MensajeKind.Alert);
						message.setMessage(cCommon.getLanguageString(R.string.EL_VALOR_DE_SSOC_NO_PUEDE_MAS_DE_11));
						message.setExtendedInfo("");
						message.Run();
						return false;
					} else {
						while (SSOC.length() < 11) {
							SSOC = SSOC + "0";
						}
						_dirty.put("SSOC", SSOC);
					}


				}

				// With no card code there is nothing further to check, so the post is accepted.
				// This comes after the SSOC padding, so the padded value is kept.
				if (!pBasics.isNotNullAndEmpty(_dirty.getAsString("CodigoTarjeta"))){
					return true;
				}

				// With a keyboard-type device, '%' and '?' are stripped from the code, so "%1234?"
				// becomes "1234". The cleaned value is written both to _dirty and to the editor.
				if((DeviceWAN != null) && DeviceWAN.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard) {
					String CADENA = _dirty.getAsString("CodigoTarjeta").replace("%", "").replace("?", "");
					_dirty.put("CodigoTarjeta",CADENA);
					((gsAbstractEditText) aUsuarios_Card.this.GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_CodigoTarjeta")
							.getComponentReference()).SetValue(CADENA);
				}

				// Quotes are doubled so the values stay inside the SQL string literals
				String tarjeta = _dirty.getAsString("CodigoTarjeta").replace("'", "''");
				// Codigo may be null, for example when it is unchanged in _dirty. In that case it
				// is not escaped and is concatenated as is.
				String codigo = _dirty.getAsString("Codigo");
				if (codigo != null) {
					codigo = codigo.replace("'", "''");
				}

				// Counts other users that already hold this card code, leaving out the row's own
				// Codigo. Editing a user without changing its card therefore does not conflict
				// with itself.
				gsGenericDataSource ds = new gsGenericDataSource(null);
				ds.setConnectionId("main");
				ds.setQuery("SELECT count (*) from ts_Usuarios where CodigoTarjeta = '"
						+ tarjeta
						+ "' and Codigo <> '"
						+ codigo + "'");
				ds.ActivateDataConnection(false);

				// A count of 0 accepts the post, and any higher count shows an alert and rejects
				// it. The connection is closed before the alert on the reject path.
				if (ds.GetCursor().getCursor().getCount() > 0) {
					ds.GetCursor().moveToFirst();
					if (ds.GetCursor().getCursor().getInt(0) == 0) {
						ds.CloseDataConnection();
						ds.Destroy();
						return true;
					} else {
						ds.CloseDataConnection();
						ds.Destroy();
						gsAbstractMessage message = new gsAbstractMessage(aUsuarios_Card.this.context);
						message.setKind(pEnum.MensajeKind.Alert);
						message.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_ya_se_ha_asignado_a_otro_empleado_));
						message.setExtendedInfo("");
						message.Run();

						return false;
					}
				} else {
					// If the count query returns no row at all, the post is accepted.
					ds.CloseDataConnection();
					ds.Destroy();
					return true;
				}
			}
		};

	}

}
