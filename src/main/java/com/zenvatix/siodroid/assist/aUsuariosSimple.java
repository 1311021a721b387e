/*
 * Builds a wizard page of blank user rows, each with a name, an access type, a photo and a
 * password. On close it turns every row with a non-blank name into a user record plus a fixed set
 * of permission records. The constructor inflates the page into the caller's container, registers
 * help texts and cuts the row count by license. CreateFields lays out the editors and
 * ViewInitialized numbers the rows. CanClose asks for confirmation and runs SaveInformation, whose
 * result decides whether the page may close. Editors are found again by names built from a prefix
 * plus the row index, so these names tie all the methods together.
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
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aUsuariosSimple extends gsGenericData {

	public aUsuariosSimple(Object container, Context context, cSiodroidActivity activity) {
		super(null);

		this.context = context;

		// Codigo is the key column, the same column SaveInformation fills with each saved row's
		// number.
		Claves.add("Codigo");

		// InstantiatePage reads context, so the assignment above must come first.
		InstantiatePage((LinearLayout)container, R.string.Usuarios);

		// y creamos los datos...
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Cambio de Etiquetas Ayuda
		activity.setHelpCaption(R.string.Ayuda___Usuarios_Fast);

		activity.setHelpMessage(R.string.HELPUSUARIOSFAST);
		activity.setSHelpCaption("Ayuda___Usuarios_Fast");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.UsersFast));

		AddLayer(false, -1, true);

		PageLayout = pEnum.pageLayout.Manual;

		ActivityMenu = activity.ActivityMenu;
		ActivityForm = activity;

		// licencia core sin ampliacion: numero de usuarios limitado
		if (cLicenseManager.isLicenseCore() &&
				!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
			// MAX_USERS already holds 10 here, because field initializers run right after super().
			// A core license without the database_upgrade add-on lowers it to 4. The layout,
			// numbering and saving loops all read this field, so they agree on the row count only
			// if it is settled before any of them runs.
			MAX_USERS = 4;
		}
	}

	//region ATTRIBUTES
	gsDeviceSCN DeviceSCN;
	/**
	 * Holds the container itself. LayoutInflater.inflate with a non-null root attaches the page to
	 * that root and returns the root, not the inflated page.
	 */
	private LinearLayout TMP;

	int MAX_USERS = 10;
	//endregion ATTRIBUTES

	//region ASSIST METHODS
	public void InstantiatePage(LinearLayout container, int aTituloPantalla) {
		// inflamos la pagina de asistente dentro del contenedor.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, container);

		// buscamos que layouts hay dentro.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		// seteamos custom titulo tipico (es en lugar del setTitle.)
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(aTituloPantalla));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(aTituloPantalla));
	}

	/**
	 * Calls the parent's Close first, then empties the container and drops the reference. The null
	 * check makes a repeated Close do nothing here.
	 */
	@Override
	public void Close() {
		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();

			TMP = null;
		}
	}
	//endregion ASSIST METHODS

	//region OVERRIDES
	@Override
	public void CreateToolBar(){
	}

	/**
	 * These hooks are overridden empty. User and permission rows are written through short-lived
	 * data sources opened in SaveInformation and AddPermission.
	 */
	@Override
	public void CreateFilterBar(){
	}

	@Override
	public void CreateFooterBar(){
	}

	@Override
	public void CreateDataConnection(){
	}

	@Override
	public void BeforeClose(){
	}

	@Override
	public void CreateActions(){
	}

	/**
	 * Builds MAX_USERS rows, picking a layout by screen size. On large screens all five editors of
	 * row i get the number 70+i. On smaller screens they spread over 70+5i, 71+5i and 72+5i. For
	 * example, i=2 gives 80, 81 and 82, and with 10 rows the last user takes 115 to 117. Values
	 * 73+5i and 74+5i are never used.
	 */
	@Override
	public void CreateFields(){
			if (pBasics.isPlus8Inch()){
				for (int i = 0; i < MAX_USERS; i++) {
					//*** una fila ...
					EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70+(i), -1, -2, null, null, "DM_NOMBRE_20", 0);

					// Every editor of row i is parented to that row's panel, looked up by name, so
					// the panel must be added before its children.
					EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70+(i), 80, 80, null, null, "DM_NOMBRE_20", 0);

					EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70+(i), 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);

					EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 70+(i), 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), null, "DM_PERFIL_USUARIO", 0);

					EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 70+(i), 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PERFIL_USUARIO", 0);

					EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 23, 70+(i), 100, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

					//le cambio el estilo al label...
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
					// Gives the photo editor the usuarios category as its default image.
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("usuarios");

					//las filas pares/impares (asi no es necesario hacerlo a mano luego...
					if (i % 2 == 0) {
						// Even i gets RowOdd because the row shows number i+1: i=0 is displayed as
						// 1.
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
					} else {
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
					}
				}
			}else{
				for (int i = 0; i < MAX_USERS; i++) {
					//*** una fila ...
					EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70+(i*5), -1, -2, null, null, "DM_NOMBRE_20", 0);

					EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70+(i*5), 65, 65, null, null, "DM_NOMBRE_20", 0);
					EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70+(i*5), 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);

					// --------------------- Fila Nueva ----------------------------------
					EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 71+(i*5), 65, 65, null, null, "DM_NOMBRE_20", 0);
					// Only this combo is bound to the TipoAcceso field of data source main; the
					// large-screen combo passes null instead.
					EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 71+(i*5), 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), GetDataSourceFindById("main").FieldCollectionFindByName("TipoAcceso"), "DM_PERFIL_USUARIO", 0);

					// --------------------- Fila Nueva ----------------------------------
					EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero3_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 72+(i*5), 65, 65, null, null, "DM_NOMBRE_20", 0);
					EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 72+(i*5), 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PASSWORD_100", 0);
					EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 72+(i*5), 100, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

					//le cambio el estilo al label...
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("usuarios");

					//las filas pares/impares (asi no es necesario hacerlo a mano luego...
					if (i % 2 == 0){
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
					}else{
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");
					}
				}
			}
	}

	@Override
	protected void ViewInitialized() {
		for (int i = 0; i < MAX_USERS; i++) {
			// Only Ed_Numero_i gets text here, so the Ed_Numero2_ and Ed_Numero3_ labels of the
			// small layout stay empty. The cast relies on CreateFields having made this editor a
			// Label.
			gsAbstractEditLabel getUser = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).getComponentReference();
			getUser.SetValue(String.valueOf(i+1));
		}
	}

	/**
	 * Declining the question returns false and keeps the page open. Accepting returns the save
	 * result, so the page closes only when at least one user was created.
	 */
	@Override
	public Boolean CanClose() {
		pQuestion mQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion),
				cCommon.getLanguageString(R.string.Desea_crear_los_usuarios_introducidos_),
				context);
		if (mQuestion.Run()) {
			return SaveInformation();
		}
		return false;
	}

	/**
	 * Returns true exactly when at least one row was saved, and shows an alert or a success
	 * message either way.
	 */
	private boolean SaveInformation() {
		int creados = 0;
		for (int i = 0; i < MAX_USERS; i++) {

			// Finds the row's editors by the names CreateFields gave them, so renaming an editor
			// there breaks these lookups and casts.
			gsAbstractEditText getNombre = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + i).getComponentReference();
			gsAbstractEditText getPassword = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Password_" + i).getComponentReference();
			gsAbstractEditComboBox getTipoAcceso = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + i).getComponentReference();
			gsAbstractEditImage getImagen = (gsAbstractEditImage) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_" + i).getComponentReference();

			String nombre = (String) getNombre.GetValue();
			String contrasenya = (String) getPassword.GetValue();
			String tipoacceso = (String) getTipoAcceso.GetValue();
			byte[] foto = (byte[]) getImagen.GetValue();

			// A row is saved only when its name is non-null and the trimmed name passes
			// pBasics.isNotNullAndEmpty. Any other row is skipped along with whatever was typed in
			// its other editors.
			if ((nombre != null) && pBasics.isNotNullAndEmpty(nombre.trim())) {

				ContentValues mContentValues = new ContentValues();

				// The code comes from the row position, not from the count of saved users. Names
				// in rows 1 and 3 only (i=0 and i=2) give codes 1 and 3, leaving 2 unused.
				int CodigoInt = (i+1);
				String Codigo = String.valueOf(CodigoInt);

				mContentValues.put("Codigo", Codigo);
				mContentValues.put("Nombre", nombre.trim());
				// The password goes in as read, untrimmed, unlike the name.
				mContentValues.put("Password", contrasenya);
				// The TipoAcceso column is always written as N. The combo value is read only
				// below, to choose which permission set to write.
				mContentValues.put("TipoAcceso", "N");
				// With no photo, the insert carries no Imagen value at all.
				if (foto != null) {
					mContentValues.put("Imagen", foto);
				}
				mContentValues.put("Estado", "A");

				// A new data source is used for each insert. Its connection id and query are set,
				// it is activated before Insert, then closed and destroyed, so no connection stays
				// open between rows.
				gsGenericDataSource mDataSource = new gsGenericDataSource(null);
				mDataSource.setConnectionId("main");
				mDataSource.setQuery("SELECT * FROM ts_Usuarios");
				mDataSource.ActivateDataConnection();

				mDataSource.Insert("ts_Usuarios", mContentValues);
				mDataSource.CloseDataConnection();
				mDataSource.Destroy();

				// The combo value A selects the full permission set; any other value selects the
				// restricted set.
				if (pBasics.isEquals("A", tipoacceso)){
					CreatePermissionsForAdmin(CodigoInt);
				}else{
					CreatePermissionsForUser(CodigoInt);
				}

				// Counts only rows whose user insert and permission inserts were issued.
				creados++;
			}
		}

		if (creados == 0) {
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_ha_podido_crear_ningun_usuario), "", context);
			return false;
		}
		else{
			// The count is formatted into the localized success text, e.g. 3 saved rows put 3 into
			// the message.
			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, String.format(cCommon.getLanguageString(R.string.Usuarios_creados_correctamente), creados), "", context);
			return true;
		}
	}
	//endregion OVERRIDES

	protected void CreatePermissionsForUser(int aCodigoUsuario){
		// Writes one row for each permission code from 1 to 34. Codes 1, 3, 5, 8, 11, 13, 14, 16
		// and 18 are enabled, and the other 25 are disabled.
		AddPermission(aCodigoUsuario,1,true);
		AddPermission(aCodigoUsuario,2,false);
		AddPermission(aCodigoUsuario,3,true);
		AddPermission(aCodigoUsuario,4,false);
		AddPermission(aCodigoUsuario,5,true);
		AddPermission(aCodigoUsuario,6,false);
		AddPermission(aCodigoUsuario,7,false);
		AddPermission(aCodigoUsuario,8,true);
		AddPermission(aCodigoUsuario,9,false);
		AddPermission(aCodigoUsuario,10,false);
		AddPermission(aCodigoUsuario,11,true);
		AddPermission(aCodigoUsuario,12,false);
		AddPermission(aCodigoUsuario,13,true);
		AddPermission(aCodigoUsuario,14,true);
		AddPermission(aCodigoUsuario,15,false);
		AddPermission(aCodigoUsuario,16,true);
		AddPermission(aCodigoUsuario,17,false);
		AddPermission(aCodigoUsuario,18,true);
		AddPermission(aCodigoUsuario,19,false);
		AddPermission(aCodigoUsuario,20,false);
		AddPermission(aCodigoUsuario,21,false);
		AddPermission(aCodigoUsuario,22,false);
		AddPermission(aCodigoUsuario,23,false);
		AddPermission(aCodigoUsuario,24,false);
		AddPermission(aCodigoUsuario,25,false);
		AddPermission(aCodigoUsuario,26,false);
		AddPermission(aCodigoUsuario,27,false);
		AddPermission(aCodigoUsuario,28,false);
		AddPermission(aCodigoUsuario,29,false);
		AddPermission(aCodigoUsuario,30,false);
		AddPermission(aCodigoUsuario,31,false);
		AddPermission(aCodigoUsuario,32,false);
		AddPermission(aCodigoUsuario,33,false);
		AddPermission(aCodigoUsuario,34,false);
	}

	protected void CreatePermissionsForAdmin(int aCodigoUsuario){
		// Writes the same 34 permission codes as the restricted set, all enabled, so every saved
		// user ends up with 34 permission rows whichever set is chosen.
		AddPermission(aCodigoUsuario,1,true);
		AddPermission(aCodigoUsuario,2,true);
		AddPermission(aCodigoUsuario,3,true);
		AddPermission(aCodigoUsuario,4,true);
		AddPermission(aCodigoUsuario,5,true);
		AddPermission(aCodigoUsuario,6,true);
		AddPermission(aCodigoUsuario,7,true);
		AddPermission(aCodigoUsuario,8,true);
		AddPermission(aCodigoUsuario,9,true);
		AddPermission(aCodigoUsuario,10,true);
		AddPermission(aCodigoUsuario,11,true);
		AddPermission(aCodigoUsuario,12,true);
		AddPermission(aCodigoUsuario,13,true);
		AddPermission(aCodigoUsuario,14,true);
		AddPermission(aCodigoUsuario,15,true);
		AddPermission(aCodigoUsuario,16,true);
		AddPermission(aCodigoUsuario,17,true);
		AddPermission(aCodigoUsuario,18,true);
		AddPermission(aCodigoUsuario,19,true);
		AddPermission(aCodigoUsuario,20,true);
		AddPermission(aCodigoUsuario,21,true);
		AddPermission(aCodigoUsuario,22,true);
		AddPermission(aCodigoUsuario,23,true);
		AddPermission(aCodigoUsuario,24,true);
		AddPermission(aCodigoUsuario,25,true);
		AddPermission(aCodigoUsuario,26,true);
		AddPermission(aCodigoUsuario,27,true);
		AddPermission(aCodigoUsuario,28,true);
		AddPermission(aCodigoUsuario,29,true);
		AddPermission(aCodigoUsuario,30,true);
		AddPermission(aCodigoUsuario,31,true);
		AddPermission(aCodigoUsuario,32,true);
		AddPermission(aCodigoUsuario,33,true);
		AddPermission(aCodigoUsuario,34,true);
	}

	protected void AddPermission(int aCodigoUsuario, int aCodigoPermiso, boolean habilitar){
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("Codigo_Usuario", String.valueOf(aCodigoUsuario));
		mContentValues.put("Codigo_Permiso", aCodigoPermiso);
		if (habilitar){
			mContentValues.put("Estado", "A");
		}else{
			mContentValues.put("Estado", "I");
		}
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("SELECT * FROM ts_PermisosUsuario");
		mDataSource.ActivateDataConnection();

		mDataSource.Insert("ts_PermisosUsuario", mContentValues);
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
 	}
}
