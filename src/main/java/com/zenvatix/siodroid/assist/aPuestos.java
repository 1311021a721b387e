/*
 * Manages zones and the consumption points (puestos) that belong to them. tm_Zonas is read into
 * the "main" data source and tm_PuestosConsumo into "puestos", and a subscriptor maps the zone's
 * Codigo onto the puesto's Zona_Codigo so the puesto list follows the selected zone. Two data
 * views show the same data: "main" as two button grids, and "grid" as a zone button grid beside an
 * editable table; ChangeView actions switch between them. Insert, Edit and custom toolbar actions
 * reach ODAEL_MODULE, which opens the inner cards or the floor-plan editor built on FlatDesign.
 * Data-source hooks fill in graphic codes and image bytes from a puesto's Tipo, and they veto
 * deleting a zone that still lists puestos or a puesto that cQuestions refuses.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.common.pEnum.CardKind;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.gsGenericDataKindEnum;
import com.zenvatix.siobase.common.pEnum.gsGridOrderModeEnum;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioDialogV3;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cQuestions.Holder;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.licensemgr.cLicenseManager.LicenseKind;
import com.zenvatix.siodroid.plano.FlatDesign;

import java.util.ArrayList;

/**
 * Screen object built on gsGenericData. The constructor inflates the page and wires the activity
 * menu and the action listener. The base-class hooks below (CreateFields, CreateDataConnection,
 * CreateActions, CreateToolBar) declare the fields, editors, queries and actions that those views
 * use.
 */
public class aPuestos extends gsGenericData {

	/**
	 * Container filled by InstantiatePage; Close empties it and drops the reference.
	 */
	private LinearLayout TMP;

	/**
	 * Needs this.context to be set already, which is why the constructor assigns context before
	 * calling it. Because a non-null root is passed, LayoutInflater.inflate attaches the
	 * assistpage layout to targetcontainer and returns that root, so TMP ends up being the
	 * container itself.
	 */
	public void InstantiatePage(LinearLayout targetcontainer, int captionid) {

		LayoutInflater LI;
		LI = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) LI.inflate(R.layout.assistpage, targetcontainer);

		// The body view becomes viewRoot, where the framework places the editors. The same caption
		// string goes both to the visible caption text and to the card caption.
		this.viewRoot = (RelativeLayout) TMP
				.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
				.getLanguageString(captionid));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(captionid));

	}

	/**
	 * The base class is closed first, then every child view is removed from the container. The
	 * null check makes a second call do nothing beyond super.Close().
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

	/**
	 * Declares the fields of both data sources and the editors of both views ("main" and "grid").
	 * Each block that configures an editor looks it up by name in its view, so it must come after
	 * the EditorAdd that creates that editor.
	 */
	@Override
	public void CreateFields() {

		// Each Codigo field gets its own next-value domain: NEXT_ZONA for zones here, NEXT_PUESTO
		// for puestos below.
		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_ZONA");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "Tarifa", "DM_TARIFAS_VENTA", true, false);

		EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Zonas", null, 50,
				130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas),
				this.GetDataSourceFindById("main"), true, "", 0);

		// ED is reused for three editors in turn: Grv_Zonas in "main", Grv_Puestos in "main", and
		// Grv_Zonas in "grid".
		gsEditor ED = this.GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_Zonas");
		ED.setGridOrderMode(gsGridOrderModeEnum.Text);
		ED.setGridItemsType("Imageless");
		ED.setGridCellsCanDecreaseSize(false);
		ED.setGridCellsCanIncreaseSize(false);
		ED.setGridCols(1);
		ED.setGridColsLow(2);
		ED.setGridRows(10);
		ED.setGridItemsWidth(100);
		ED.setGridItemsHeight(40);
		// Here the zone grid allows selecting one item; the copy in the "grid" view uses
		// SelectionONEPLUS instead.
		ED.setButtonsGridMode(ButtonsGridModeEnum.SelectionONE);
		// Buttons take their key from the zone Codigo and their label from Nombre, and carry no
		// image or order field.
		ED.setFieldCodigo(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Codigo"));
		ED.setFieldImage(null);
		ED.setFieldOrder(null);
		ED.setFieldSelected(null);
		ED.setFieldTexto(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Nombre"));
		ED.setGridCanChangeValues(false);

		// Puesto columns. Tipo is declared with "PTO", the code that the insert and modify hooks
		// map to the MESA.01 graphic. Agrupable is declared with "S".
		FieldAdd("puestos", "Codigo", "DM_CODIGO_20", true, false, true)
				.setFieldDomainNext("NEXT_PUESTO");
		FieldAdd("puestos", "Zona_Codigo", "DM_CODIGO_20", true, false);
		FieldAdd("puestos", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("puestos", "Tipo", "DM_TIPO_PUESTO", true, false, "PTO");
		FieldAdd("puestos", "NumComensales", "DM_NUMERIC_0DEC", false, false);
		FieldAdd("puestos", "Agrupable", "DM_AGRUPABLE", true, false, "S");
		FieldAdd("puestos", "Imagen", "DM_IMAGEN", false, false);

		EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90,
				100, 60, cCommon.getLanguageString(R.string.Vista_Rejilla),
				this.GetDataSourceFindById("main"), false, "", 1);

		// The designer button exists only under the PRO or SERVER license. The click binding
		// further down repeats this exact test before looking the button up by name, so the two
		// conditions must stay identical.
		if (cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDPRO
				|| cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDSERVER) {
			EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonDesigner", null,
					160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano),
					this.GetDataSourceFindById("main"), false, "", 1);
		}

		// The puesto grid is resizable and shows each row's Imagen bytes on its button, unlike the
		// imageless zone list.
		EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Puestos", null, 300,
				130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Puestos),
				this.GetDataSourceFindById("puestos"), false, "", 1);

		ED = this.GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_Puestos");
		ED.setGridOrderMode(gsGridOrderModeEnum.Text);
		ED.setGridItemsType("Button");
		ED.setGridCellsCanDecreaseSize(true);
		ED.setGridCellsCanIncreaseSize(true);
		ED.setGridCols(7);
		ED.setGridColsLow(2);
		ED.setGridRows(5);
		ED.setGridItemsWidth(75);
		ED.setGridItemsHeight(75);
		ED.setButtonsGridMode(ButtonsGridModeEnum.SelectionONE);
		ED.setFieldCodigo(this.GetDataSourceFindById("puestos")
				.FieldCollectionFindByName("Codigo"));
		ED.setFieldImage(this.GetDataSourceFindById("puestos")
				.FieldCollectionFindByName("Imagen"));
		ED.setFieldOrder(null);
		ED.setFieldSelected(null);
		ED.setFieldTexto(this.GetDataSourceFindById("puestos")
				.FieldCollectionFindByName("Nombre"));
		ED.setGridCanChangeValues(false);

		// Binds the button to the "ButtonGrid" action that CreateActions defines as a ChangeView
		// to "grid".
		this.GetDataViewFindById("main").EditorCollectionFindByName(
				"Bt_ButtonGrid").setActionOnClick(
				this.GetDataActionFindById("main").ActionCollectionFindByName(
						"ButtonGrid"));

		if (cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDPRO
				|| cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDSERVER) {
			this.GetDataViewFindById("main").EditorCollectionFindByName(
					"Bt_ButtonDesigner").setActionOnClick(
					this.GetDataActionFindById("main")
							.ActionCollectionFindByName("GoDesigner"));
		}

		// The "grid" view keeps its own zone list editor over the same "main" data source, because
		// each view owns its editors.
		EditorAdd("grid", EditorKindEnum.ButtonsGrid, "Grv_Zonas", null, 0, 0,
				-1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas),
				this.GetDataSourceFindById("main"), true, "", 0);

		ED = this.GetDataViewFindById("grid").EditorCollectionFindByName(
				"Grv_Zonas");
		ED.setGridOrderMode(gsGridOrderModeEnum.Text);
		ED.setGridItemsType("Imageless");
		ED.setGridCellsCanDecreaseSize(false);
		ED.setGridCellsCanIncreaseSize(false);
		ED.setGridCols(1);
		ED.setGridColsLow(2);
		ED.setGridRows(10);
		ED.setGridItemsWidth(100);
		ED.setGridItemsHeight(40);
		ED.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
		ED.setFieldCodigo(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Codigo"));
		ED.setFieldImage(null);
		ED.setFieldOrder(null);
		ED.setFieldSelected(null);
		ED.setFieldTexto(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Nombre"));
		ED.setGridCanChangeValues(false);

		// Counterpart of Bt_ButtonGrid: a click on it runs the ChangeView action that switches
		// back to "main".
		EditorAdd("grid", EditorKindEnum.Button, "Bt_ButtonGridView", null, 50,
				90, 100, 60, cCommon.getLanguageString(R.string.Vista_Botones),
				this.GetDataSourceFindById("main"), false, "", 1);

		if (cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDPRO
				|| cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDSERVER) {
			EditorAdd("grid", EditorKindEnum.Button, "Bt_ButtonViewDesigner",
					null, 160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano),
					this.GetDataSourceFindById("main"), false, "", 1);
		}

		// Table grid over "puestos". The three Edit editors that follow pass it as their parent,
		// and each is bound to one puesto column.
		EditorAdd("grid", EditorKindEnum.Grid, "Gr_Puestos", null, 300, 130, -1,
				-1, cCommon.getLanguageString(R.string.Lista_de_Puestos),
				this.GetDataSourceFindById("puestos"), true, "", 1);

		EditorAdd(
				"grid",
				EditorKindEnum.Edit,
				"Ed_Codigo",
				this.GetDataViewFindById("grid").EditorCollectionFindByName(
						"Gr_Puestos"),
				50,
				170,
				70,
				cCommon.getLanguageString(R.string.Codigo),
				this.GetDataSourceFindById("puestos").FieldCollectionFindByName(
						"Codigo"), "DM_CODIGO_20", 1);

		EditorAdd(
				"grid",
				EditorKindEnum.Edit,
				"Ed_Nombre",
				this.GetDataViewFindById("grid").EditorCollectionFindByName(
						"Gr_Puestos"),
				50,
				210,
				315,
				cCommon.getLanguageString(R.string.Nombre),
				this.GetDataSourceFindById("puestos").FieldCollectionFindByName(
						"Nombre"), "DM_NOMBRE_60", 1);

		EditorAdd(
				"grid",
				EditorKindEnum.Edit,
				"Ed_NumComensales",
				this.GetDataViewFindById("grid").EditorCollectionFindByName(
						"Gr_Puestos"),
				50,
				210,
				100,
				cCommon.getLanguageString(R.string.Comensales),
				this.GetDataSourceFindById("puestos").FieldCollectionFindByName(
						"NumComensales"), "DM_NUMERIC_0DEC", 1);

		// Same wiring pattern as in the "main" view, but the action lookups use the "grid" action
		// set.
		this.GetDataViewFindById("grid").EditorCollectionFindByName(
				"Bt_ButtonGridView").setActionOnClick(
				this.GetDataActionFindById("grid").ActionCollectionFindByName(
						"ButtonGridView"));

		if (cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDPRO
				|| cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDSERVER) {
			this.GetDataViewFindById("grid").EditorCollectionFindByName(
					"Bt_ButtonViewDesigner").setActionOnClick(
					this.GetDataActionFindById("grid")
							.ActionCollectionFindByName("GoDesigner"));
		}

	}

	/**
	 * Before a puesto is inserted, sets the graphic code and stored image from Tipo. "PTO" gets
	 * MESA.01 with the mesa01 picture, and "DEC" gets PLANTA.01 with planta01. Any other Tipo,
	 * such as "FLO", is inserted unchanged. The hook always returns true, so it never blocks an
	 * insert. FullFillPlano removes this hook while it re-inserts designer rows, so the graphic
	 * and image set in the plan are kept.
	 */
	gsGenericDataSource.OnBeforeInsert aPuestos_OnBeforeInsert = new gsGenericDataSource.OnBeforeInsert() {

		@Override
		public Boolean onBeforeInsert(pCursor PC, ContentValues VALUES) {
			String Tipo = VALUES.getAsString("Tipo");

			// Tipo MESA
			if (pBasics.isEquals("PTO", Tipo)) {
				VALUES.put("Codigo_Grafico", "MESA.01");
				VALUES.put(
						"Imagen",
						pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon
								.getPuestoById(R.raw.mesa01, true))));
			}

			// Tipo DECORADOR
			if (pBasics.isEquals("DEC", Tipo)) {
				VALUES.put("Codigo_Grafico", "PLANTA.01");
				VALUES.put(
						"Imagen",
						pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon
								.getPuestoById(R.raw.planta01, true))));
			}

			return true;
		}
	};

	/**
	 * Runs in two steps. First, if Tipo changed, Codigo_Grafico is reset to the default for the
	 * new type: PTO gives MESA.01, DEC gives PLANTA.01, FLO gives an empty code. Then the image is
	 * rebuilt from whatever Codigo_Grafico the row now carries. For example, a change from PTO to
	 * DEC yields PLANTA.01 and the planta01 bytes. An unchanged PTO row whose code is MESA.05 gets
	 * the mesa05 bytes regenerated.
	 */
	gsGenericDataSource.OnBeforeModify aPuestos_OnBeforeModify = new gsGenericDataSource.OnBeforeModify() {

		@Override
		public Boolean onBeforeModify(pCursor PC, ContentValues VALUES,
				ContentValues OLDVALUES) {

			String TipoAnterior;
			String TipoNuevo;
			String Tipo;

			Tipo = VALUES.getAsString("Tipo");
			TipoAnterior = OLDVALUES.getAsString("Tipo");
			TipoNuevo = VALUES.getAsString("Tipo");

			// The reset runs only on a real type change. A row that keeps its Tipo keeps the
			// graphic chosen for it, for example in the floor-plan designer.
			if (!pBasics.isEquals(TipoAnterior, TipoNuevo)) {
				// Tipo MESA
				if (pBasics.isEquals(TipoNuevo, "PTO")) {
					VALUES.put("Codigo_Grafico", "MESA.01");
				}
				// Tipo Decorador
				if (pBasics.isEquals(TipoNuevo, "DEC")) {
					VALUES.put("Codigo_Grafico", "PLANTA.01");
				}
				// Tipo Flotante
				if (pBasics.isEquals(TipoNuevo, "FLO")) {
					VALUES.put("Codigo_Grafico", "");
				}
			}

			// Si es PTO o DEC
			if (pBasics.isEquals("PTO", Tipo) || pBasics.isEquals("DEC", Tipo)) {

				// Read after the reset above, so a type change uses the new default code.
				String Codigo_Grafico = VALUES.getAsString("Codigo_Grafico");

				// Default picture: any code not listed below falls back to mesa01.
				int Codigo_Grafico_Puesto = R.raw.mesa01;

				if (pBasics.isEquals("BARRA.01", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.barra01;
				if (pBasics.isEquals("BARRA.02", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.barra02;
				if (pBasics.isEquals("BARRA.03", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.barra03;
				if (pBasics.isEquals("MESA.01", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa01;
				if (pBasics.isEquals("MESA.02", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa02;
				if (pBasics.isEquals("MESA.03", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa03;
				if (pBasics.isEquals("MESA.04", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa04;
				if (pBasics.isEquals("MESA.05", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa05;
				if (pBasics.isEquals("MESA.06", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa06;
				if (pBasics.isEquals("MESA.07", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa07;
				if (pBasics.isEquals("MESA.08", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa08;
				if (pBasics.isEquals("MESA.09", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa09;
				if (pBasics.isEquals("MESA.99", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.mesa99;
				if (pBasics.isEquals("COLUMNA.01", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.columna01;
				if (pBasics.isEquals("COLUMNA.02", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.columna02;
				if (pBasics.isEquals("PLANTA.01", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.planta01;
				if (pBasics.isEquals("PLANTA.02", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.planta02;
				if (pBasics.isEquals("PLANTA.03", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.planta03;
				if (pBasics.isEquals("MOTO.01", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.moto01;
				if (pBasics.isEquals("MOTO.02", Codigo_Grafico))
					Codigo_Grafico_Puesto = R.raw.moto02;

				// Overwrites Imagen on every modify of a PTO or DEC row, so the image always
				// matches Codigo_Grafico.
				VALUES.put(
						"Imagen",
						pBasics.getBytesFromImage(pBasics.getBitmapFromPicture(cCommon
								.getPuestoById(Codigo_Grafico_Puesto, true))));
			} else {
				// Here the new Tipo is neither PTO nor DEC, and the row is stored without an image.
				VALUES.putNull("Imagen");
			}

			return true;
		}
	};

	/**
	 * Blocks deleting a zone while the "puestos" cursor, which follows the selected zone through
	 * the subscriptor, still holds rows. An alert is shown and false is returned, which cancels
	 * the delete. An empty zone returns true.
	 */
	gsGenericDataSource.OnBeforeDelete aZonas_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor PC, ContentValues VALUES) {

			// Looks up the outer screen's "puestos" source, not a source of the deleting cursor
			// PC.
			gsGenericDataSource PuestosDS = GetDataSourceFindById("puestos");

			if (PuestosDS.GetCursor().getCount() > 0) {
				gsGenericCommon
						.ShowMessage(
								MensajeKind.Alert,
								cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_zonas_que_tiene_puestos__Elimine_primero_los_puestos_),
								"", context);
				return false;
			}

			return true;
		}
	};

	/**
	 * Asks cQuestions.CanDeletePuesto about the zone and code of the row being deleted. On
	 * refusal, it shows the reason that the call left in the holder and returns false to cancel
	 * the delete.
	 */
	gsGenericDataSource.OnBeforeDelete aPuestos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor PC, ContentValues VALUES) {

			String ERRMSG = null;
			// The holder starts out null; only CanDeletePuesto fills in the message shown below.
			Holder<String> ERROR = new Holder<String>(ERRMSG);

			if (!cQuestions.CanDeletePuesto(VALUES.getAsString("Zona_Codigo"),
					VALUES.getAsString("Codigo"), null, ERROR)) {
				gsAbstractMessage AM = new gsAbstractMessage(context);
				AM.setKind(pEnum.MensajeKind.Alert);
				AM.setMessage(ERROR.value);
				AM.setExtendedInfo("");
				AM.Run();

				return false;
			}

			return true;
		}
	};

	/**
	 * Defines both queries, links them, and registers the data hooks. The subscriptor copies the
	 * current "main" Codigo into "puestos".Zona_Codigo, which makes "puestos" show only the
	 * selected zone's rows. The hooks are registered here, once per screen.
	 */
	@Override
	public void CreateDataConnection() {

		this.QueryAdd("main", "SELECT * FROM tm_Zonas order by Nombre", "main");
		this.QueryAdd("puestos",
				"SELECT * FROM tm_PuestosConsumo order by Nombre", "main", true);

		gsSubscriptor subscriptor = new gsSubscriptor();
		subscriptor.setSubscriptorName("name");
		subscriptor.setSubscriptorDestination(this
				.GetDataSourceFindById("puestos"));
		gsSubscriptorSource fuente = subscriptor.AddSource("zona",
				this.GetDataSourceFindById("main"));
		fuente.AddFieldMap("Codigo", "Zona_Codigo");
		fuente.AttachBinding();

		// Procesos antes del borrado, la modificación y la inserción
		this.GetDataSourceFindById("main").addOnBeforeDelete(
				aZonas_OnBeforeDelete);
		// Puestos get delete, modify and insert hooks; zones get only the delete guard registered
		// just above.
		this.GetDataSourceFindById("puestos").addOnBeforeDelete(
				aPuestos_OnBeforeDelete);
		this.GetDataSourceFindById("puestos").addOnBeforeModify(
				aPuestos_OnBeforeModify);
		this.GetDataSourceFindById("puestos").addOnBeforeInsert(
				aPuestos_OnBeforeInsert);
	}

	/**
	 * Builds the action sets used by both views. There are default actions for four toolbars
	 * (zones and puestos, in each view), ChangeView actions that switch views, the GoDesigner
	 * custom action, and a "Generar" custom action on both puesto toolbars. Insert captions are
	 * then renamed to Zona and Puesto.
	 */
	@Override
	public void CreateActions() {

		this.CreateDefaultActions("mainzonas", "main");
		this.CreateDefaultActions("mainpuestos", "puestos");
		this.CreateDefaultActions("gridzonas", "main");
		this.CreateDefaultActions("gridpuestos", "puestos");

		// Action set ids "main" and "grid" are the ones CreateFields looks up when binding the
		// view buttons. The last argument names the target view.
		this.ActionAdd("main", 0, "ButtonGrid", "ButtonGrid",
				pEnum.ToolBarAction.ChangeView, "grid");
		this.ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView",
				pEnum.ToolBarAction.ChangeView, "main");

		// Both GoDesigner entries carry the code "GoDesigner", which ODAEL_MODULE matches to open
		// the plan editor.
		this.ActionAdd("main", 0, "GoDesigner", "GoDesigner",
				pEnum.ToolBarAction.Custom, "main");
		this.ActionAdd("grid", 0, "GoDesigner", "GoDesigner",
				pEnum.ToolBarAction.Custom, "main");

		if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,
				"CommonActionBarWhiteIcons", "")) {
			this.ActionAdd("mainpuestos", 3, "Generar",
					cCommon.getLanguageString(R.string.Generar),
					pEnum.ToolBarAction.Custom, "puestos", "completar");
			this.ActionAdd("gridpuestos", 3, "Generar",
					cCommon.getLanguageString(R.string.Generar),
					pEnum.ToolBarAction.Custom, "puestos", "completar");
		} else {
			this.ActionAdd("mainpuestos", 3, "Generar",
					cCommon.getLanguageString(R.string.Generar),
					pEnum.ToolBarAction.Custom, "puestos", "completar_black");
			this.ActionAdd("gridpuestos", 3, "Generar",
					cCommon.getLanguageString(R.string.Generar),
					pEnum.ToolBarAction.Custom, "puestos", "completar_black");
		}

		// These lookups need CreateDefaultActions to have created an "Insert" action in each set,
		// which happens at the top of this method.
		this.GetDataActionFindById("mainzonas")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Zona));
		this.GetDataActionFindById("gridzonas")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Zona));
		this.GetDataActionFindById("mainpuestos")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Puesto));
		this.GetDataActionFindById("gridpuestos")
				.ActionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Puesto));

	}

	/**
	 * No footer bar or filter bar is built for this screen.
	 */
	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

	/**
	 * One default toolbar per action set. The fourth argument is 0 for zone toolbars and 1 for
	 * puesto toolbars, and the last argument names the view each toolbar belongs to. "Generar" is
	 * added only to the puesto toolbars.
	 */
	@Override
	public void CreateToolBar() {

		this.CreateDefaultToolBar("mainzonas", "main", "mainzonas", 0, "main");
		this.CreateDefaultToolBar("mainpuestos", "puestos", "mainpuestos", 1,
				"main");
		this.CreateDefaultToolBar("gridzonas", "main", "gridzonas", 0, "grid");
		this.CreateDefaultToolBar("gridpuestos", "puestos", "gridpuestos", 1,
				"grid");

		this.ToolBarActionAdd("mainpuestos", this.GetDataActionFindById(
				"mainpuestos").ActionCollectionFindByName("Generar"));
		this.ToolBarActionAdd("gridpuestos", this.GetDataActionFindById(
				"gridpuestos").ActionCollectionFindByName("Generar"));

	}

	/**
	 * An Android cursor reports position -1 when no row is current. So the plan editor opens only
	 * when a zone row is selected; otherwise a one-button alert is shown.
	 */
	void GoDesigner() {

		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
			FullFillPlano(GetDataSourceFindById("main").GetCursor().getString("Codigo"));
		} else {
			gsGenericCommon
					.ShowMessageOneButton(
							MensajeKind.Alert,
							cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_),
							"", context);
		}
	}

	/**
	 * Same selection check as GoDesigner. The generation card is unbound and receives this
	 * screen's data sources, so it can read the selected zone and insert into "puestos".
	 */
	void GoGenerar() {

		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
			aPuestos_CardGenera CARD = new aPuestos_CardGenera(
					this.getWindowParent(), this.context);
			CARD.setCardCaption(cCommon
					.getLanguageString(R.string.Generar_Puestos));
			CARD.setCardKind(CardKind.Unbound);
			CARD.setCardParent(this.getWindowParent());
			CARD.setDataSources(this.getDataSources());
			CARD.CreateLayout("main");
		} else {
			gsGenericCommon
					.ShowMessageOneButton(
							MensajeKind.Alert,
							cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_),
							"", context);
		}
	}

	/**
	 * Opens a plan dialog for the selected zone. Every row of the "puestos" cursor is copied into
	 * a list for FlatDesign. Accept asks for confirmation, deletes every tm_PuestosConsumo row of
	 * the zone, and re-inserts the designer's rows. Cancel asks for confirmation, rereads the
	 * cursor and closes.
	 */
	private void FullFillPlano(String Codigo_Zona) {

		final sioDialogV3 POPUP = new sioDialogV3(this.context);
		POPUP.setDialogKind(pEnum.sioDialogKind.Plano);
		POPUP.setCaption(gsGenericCommon.getMasterLanguageString("EDICION_PLANO"));

		// Accept and Cancel footer buttons, told apart by the web class of their editor (MODIFY
		// and CANCEL).
		gsEditButtonSimple BTaceptarPlano = new gsEditButtonSimple(this.context);
		gsEditor ED1 = new gsEditor();
		ED1.setWebClass("MODIFY");
		BTaceptarPlano.setEditor(ED1);
		BTaceptarPlano.setCaption(gsGenericCommon.getMasterLanguageString("Aceptar"));
		BTaceptarPlano.CreateVisualComponent();
		POPUP.AddFooterComponent(BTaceptarPlano);

		gsEditButtonSimple BTcancelarPlano = new gsEditButtonSimple(this.context);
		ED1 = new gsEditor();
		ED1.setWebClass("CANCEL");
		BTcancelarPlano.setEditor(ED1);
		BTcancelarPlano.setCaption(gsGenericCommon.getMasterLanguageString("Cancelar"));
		BTcancelarPlano.CreateVisualComponent();
		POPUP.AddFooterComponent(BTcancelarPlano);

		POPUP.CreateView();
		POPUP.SetFooterDimension(2, 1);
		POPUP.EndFooter();

		final ArrayList<ContentValues> LISTA = new ArrayList<ContentValues>();

		// Walks the shared "puestos" cursor from first to past-last, copying each row. This leaves
		// the cursor past its last row; the button handlers and the card listeners reposition it
		// with RefreshCursor or moveToFirst.
		GetDataSourceFindById("puestos").GetCursor().moveToFirst();
		while (!GetDataSourceFindById("puestos").GetCursor().getCursor().isAfterLast()) {

			LISTA.add(pBasics.getRecord(GetDataSourceFindById("puestos")
					.GetCursor().getCursor()));
			GetDataSourceFindById("puestos").GetCursor().moveToNext();
		}

		// The designer draws into the dialog's bodyfix area and starts from the copied rows.
		FlatDesign DF = new FlatDesign(this.context, POPUP.bodyfix, LISTA);

		// When the designer asks for a new element, an insert card for a puesto is opened. A
		// temporary after-insert hook forwards the saved row to the designer together with the
		// image and scale it passed.
		DF.setOnFlatDesignListener(new FlatDesign.OnFlatDesignListener() {

			@Override
			public boolean onCreateNewElement(int image, float scale) {

				gsGenericDataSource.OnAfterInsert OAI = new gsGenericDataSource.OnAfterInsert() {

					@Override
					public void onAfterInsert(pCursor PC, ContentValues VALUES) {

						// A Handler created without arguments uses the current thread's looper.
						// The designer update therefore runs after the insert's own processing has
						// returned.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// Add a New Puesto at the screen
								DF.addNewPuesto(VALUES, image, scale);
							}
						});
					}
				};

				aPuestos_Card CARD = new aPuestos_Card(getWindowParent(),
						aPuestos.this.context);
				CARD.setCardCaption(cCommon
						.getLanguageString(R.string.Crear_nuevo_Puesto));
				CARD.setCardKind(CardKind.Insert);

				CARD.setCardParent(aPuestos.this.getWindowParent());
				CARD.setDataSources(aPuestos.this.getDataSources());

				CARD.setOnDialogDismissListener(new gsGenericData.OnDialogDismissListener() {

					@Override
					public void DialogDismiss(DialogInterface dialog) {

						// The temporary hook is removed both on dialog dismiss and on window
						// close. Otherwise a later puesto insert anywhere on this screen would
						// also be drawn into the designer.
						aPuestos.this.GetDataSourceFindById("puestos")
								.removeOnAfterInsert(OAI);
						aPuestos.this.GetDataSourceFindById("puestos")
								.GetCursor().moveToFirst();
					}
				});

				CARD.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {

					@Override
					public void Listener(boolean sender) {
						aPuestos.this.GetDataSourceFindById("puestos").removeOnAfterInsert(OAI);
						aPuestos.this.GetDataSourceFindById("puestos").GetCursor().moveToFirst();

					}
				});

				// Registered before CreateLayout so that an insert made from the card reaches it.
				aPuestos.this.GetDataSourceFindById("puestos").addOnAfterInsert(
						OAI);

				CARD.CreateLayout("puestos");

				return false;
			}
		});

		// On confirmation, the zone's rows are replaced by the designer's list rather than updated
		// one by one.
		BTaceptarPlano
				.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {

					@Override
					public void onClick(Object Sender, gsEditor EDITOR) {
						pQuestion QU = new pQuestion(cCommon
								.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string._Desea_guardar_los_cambios_realizados_),
								context);
						if (QU.Run()) {
							// A temporary data source on connection "main" runs the parameterized
							// delete of the selected zone's puestos, then is closed and destroyed.
							gsGenericDataSource DS = new gsGenericDataSource(null);
							DS.setConnectionId("main");
							DS.ActivateDataConnection(false);
							DS.Delete("tm_PuestosConsumo",
									"Zona_Codigo = ?",
									new String[]{GetDataSourceFindById("main")
											.GetCursor().getString("Codigo")});
							DS.CloseDataConnection();
							DS.Destroy();

							// The insert hook is detached during re-insertion. Otherwise it would
							// overwrite the designer's Codigo_Grafico and Imagen with the type
							// defaults for PTO and DEC rows. It is reattached after the refresh.
							GetDataSourceFindById("puestos")
									.removeOnBeforeInsert(
											aPuestos_OnBeforeInsert);

							for (ContentValues VALUES : DF.getContentValues()) {
								GetDataSourceFindById("puestos").Insert(
										"tm_PuestosConsumo", VALUES);
							}

							GetDataSourceFindById("puestos").RefreshCursor();

							GetDataSourceFindById("puestos").addOnBeforeInsert(
									aPuestos_OnBeforeInsert);
							POPUP.dismiss();
						}
					}
				});

		// Discarding only rereads the cursor, because nothing was written to the database while
		// the designer was open.
		BTcancelarPlano
				.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {

					@Override
					public void onClick(Object Sender, gsEditor EDITOR) {
						pQuestion QU = new pQuestion(cCommon
								.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_),
								context);
						if (QU.Run()) {
							GetDataSourceFindById("puestos").RefreshCursor();
							POPUP.dismiss();
						}
					}
				});

		POPUP.show();

	}

	/**
	 * Alternative listener registered in the constructor, which routes actions by kind. Insert and
	 * Edit open a zone card or a puesto card, depending on the action's data source id. Custom
	 * runs GoDesigner or GoGenerar by action code. Insert, Edit and Custom return true even when
	 * no id or code matches; any other action kind returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				case Insert:
					if (pBasics.isEquals(action.getDataSourceId(), "main")) {

						// A core license without the database_upgrade add-on, combined with
						// cCommon.is2PuestosCreated(), shows the CORE_ZONAS_CANT_CREATE alert
						// instead of the zone card.
						if (cLicenseManager.isLicenseCore()
								&& !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)
								&& cCommon.is2PuestosCreated()) {

							cCommon.ShowAbstractMessage(
									context,
									MensajeKind.Alert,
									cCommon.getLanguageString(R.string.CORE_ZONAS_CANT_CREATE),
									"");

						} else {

							aZonas_Card CARD = new aZonas_Card(getWindowParent(),
									context);
							CARD.setCardCaption(cCommon
									.getLanguageString(R.string.Crear_nueva_Zona));
							CARD.setCardKind(CardKind.Insert);
							CARD.setCardParent(getWindowParent());
							CARD.setDataSources(getDataSources());
							CARD.CreateLayout("main");
						}
					}
					if (pBasics.isEquals(action.getDataSourceId(), "puestos")) {
						aPuestos_Card CARD = new aPuestos_Card(getWindowParent(),
								context);
						CARD.setCardCaption(cCommon
								.getLanguageString(R.string.Crear_nuevo_Puesto));
						CARD.setCardKind(CardKind.Insert);
						CARD.setCardParent(getWindowParent());
						CARD.setDataSources(getDataSources());
						CARD.CreateLayout("puestos");
					}
					return true;

				case Edit:

					if (pBasics.isEquals(action.getDataSourceId(), "main")) {
						aZonas_Card CARD = new aZonas_Card(getWindowParent(),
								context);
						CARD.setCardCaption(cCommon
								.getLanguageString(R.string.Modificar_Zona_existente));
						CARD.setCardKind(CardKind.Edit);
						CARD.setCardParent(getWindowParent());
						CARD.setDataSources(getDataSources());
						CARD.CreateLayout("main");
					}
					if (pBasics.isEquals(action.getDataSourceId(), "puestos")) {
						aPuestos_Card CARD = new aPuestos_Card(getWindowParent(),
								context);
						CARD.setCardCaption(cCommon
								.getLanguageString(R.string.Modificar_Puesto_existente));
						CARD.setCardKind(CardKind.Edit);
						CARD.setCardParent(getWindowParent());
						CARD.setDataSources(getDataSources());
						CARD.CreateLayout("puestos");
					}
					return true;

				case Custom:
					if (pBasics.isEquals(action.getCodigo(), "GoDesigner")) {
						GoDesigner();
					}
					if (pBasics.isEquals(action.getCodigo(), "Generar")) {
						GoGenerar();
					}
					return true;

				default:
					return false;
			}
		}
	};

	/**
	 * The order matters: context must be set before InstantiatePage, which uses it to obtain the
	 * layout inflater. The zone key is Codigo, the page kind is Grid, and the help texts go to the
	 * target activity. Two layers are added, the layout mode switches to Manual, and the
	 * activity's menu and form are adopted. Finally ODAEL_MODULE is registered so that toolbar
	 * actions reach this class.
	 */
	public aPuestos(Object targetcontainer, Context context,
			cSiodroidActivity TARGETACTIVITY) {
		super(null);

		this.context = context;

		Claves.add("Codigo");

		this.InstantiatePage((LinearLayout) targetcontainer,
				R.string.Gestion_de_Zonas_y_Puestos_de_Consumo);
		this.gsGenericDataKind = gsGenericDataKindEnum.Grid;

		TARGETACTIVITY
				.setHelpCaption(R.string.Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo);
		TARGETACTIVITY.setHelpMessage(R.string.HELPPUESTOS);
		TARGETACTIVITY
				.setSHelpCaption("Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo");
		TARGETACTIVITY.setSHelpMessage(cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Areas));

		this.AddLayer(true, 250, false);
		this.AddLayer(true, -1, false);

		pEnum.pageLayout OLDLAYOUT = this.PageLayout;
		this.PageLayout = pageLayout.Manual;

		this.ActivityMenu = TARGETACTIVITY.ActivityMenu;
		this.ActivityForm = TARGETACTIVITY;
		this.setOnDataActionAlternative(ODAEL_MODULE);

	}

	/**
	 * Unbound card with an explanation label and a numeric field, Ed_Referencia. Its OK handler
	 * generates that many new puestos in the currently selected zone.
	 */
	public class aPuestos_CardGenera extends gsGenericData {

		public String WhereCondition;
		gsEditor jADFamilias;

		public aPuestos_CardGenera(Object targetcontainer, Context context) {
			super(null);

			this.DataTable = "tm_Puestos";
			Claves.add("Codigo");

			this.context = context;

			setWindowParent(targetcontainer);

			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");

			this.setCardHeight(360);
			this.setCardWidth(620);

		}

		@Override
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Label", null, 20,
					80, 340, 100, cCommon
							.getLanguageString(R.string.INFOGENERARPUESTOS), null,
					null, 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null,
					20, 220, 160, 65,
					cCommon.getLanguageString(R.string.Numero_de_Puestos), null,
					"DM_NUMERIC_0DEC", 0);

		}

		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateFooterBar() {
		}

		@Override
		public void CreateFilterBar() {
		}

		/**
		 * For each puesto to create, probes codes upward from secuencia until a query for this
		 * zone finds no row, then inserts that code. The just-inserted row makes the next probe
		 * skip it. For example, with "1" and "2" in the zone and Cantidad 2, the first pass
		 * rejects 1 and 2 and inserts 3, and the second pass rejects 3 and inserts 4. Any
		 * exception makes the method return false. When no zone is selected, nothing is inserted
		 * and it still returns true.
		 */
		protected boolean ProcesaGeneracionPuestos(int Cantidad) {

			// Proceso de generación de los puestos para la zona seleccionada
			int secuencia = 1;
			String Puesto;

			try {

				gsGenericDataSource PuestosDS = GetDataSourceFindById("puestos");

				if (GetDataSourceFindById("main").GetCursor().getCursor()
						.getPosition() >= 0) {

					String Zona_Codigo = GetDataSourceFindById("main").GetCursor()
							.getString("Codigo");
					// Comillas escapadas para la consulta
					String Zona_Codigo_Sql = Zona_Codigo == null ? null : Zona_Codigo.replace("'", "''");

					// Creamos los puestos para la zona en cuestión
					for (int i = 0; i < Cantidad; i++) {
						ContentValues MyValues = new ContentValues();
						Puesto = "" + secuencia;
						gsGenericDataSource PDS = new gsGenericDataSource(null);
						PDS.setConnectionId("main");
						PDS.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '"
								+ Zona_Codigo_Sql
								+ "' and Codigo = '"
								+ Puesto
								+ "'");

						while (PDS.GetCursor().getCount() > 0) {
							secuencia++;
							Puesto = "" + secuencia;
							PDS.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '"
									+ Zona_Codigo_Sql
									+ "' and Codigo = '"
									+ Puesto
									+ "'");
							PDS.RefreshCursor();
						}
						PDS.CloseDataConnection();
						PDS.Destroy();

						// Every generated puesto uses its number as both Codigo and Nombre, with
						// Tipo PTO, Agrupable S, two diners and the MESA.01 graphic with its
						// image.
						MyValues = new ContentValues();
						MyValues.put("Zona_Codigo", Zona_Codigo);
						MyValues.put("Codigo", Puesto);
						MyValues.put("Nombre", Puesto);
						MyValues.put("Tipo", "PTO");
						MyValues.put("Agrupable", "S");
						MyValues.put("NumComensales", 2);
						MyValues.put("Codigo_Grafico", "MESA.01");
						MyValues.put(
								"Imagen",
								pBasics.getBytesFromImage(pBasics
										.getBitmapFromPicture(cCommon
												.getPuestoById(R.raw.mesa01, true))));

						PuestosDS.Insert("tm_PuestosConsumo", MyValues);

					}
				}

				// Rereads "puestos" so the grids show the new rows.
				PuestosDS.RefreshCursor();

				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Reads Ed_Referencia as text. A non-empty value is parsed with Integer.parseInt, and a
		 * non-numeric one throws, which the catch answers with the same "enter a number" alert as
		 * an empty value. If generation fails, an alert is shown and the method returns before the
		 * base OK handler runs, so the base handler is reached only after a successful run.
		 */
		@Override
		protected void Method_Unbound_Ok(Object Sender, gsEditor EDITOR) {

			gsEditor ED = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

			try {

				if (pBasics.isNotNullAndEmpty((String) ED.GetCurrentValue())) {

					if (!ProcesaGeneracionPuestos(Integer.parseInt((String) ED.GetCurrentValue()))) {
						gsGenericCommon
								.ShowMessage(
										MensajeKind.Alert,
										cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_crear_los_puestos_),
										"", this.context);
						return;
					}

					gsGenericCommon
							.ShowMessage(
									MensajeKind.Alert,
									cCommon.getLanguageString(R.string.Los_puestos_se_han_creado_correctamente_),
									"", this.context);

					super.Method_Unbound_Ok(Sender, EDITOR);

				} else {
					gsGenericCommon
							.ShowMessage(
									MensajeKind.Alert,
									cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_),
									"", this.context);
				}
			} catch (Exception e) {
				gsGenericCommon
						.ShowMessage(
								MensajeKind.Alert,
								cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_),
								"", this.context);
			}

		}

	}

	/**
	 * Insert/edit card for tm_Zonas with Codigo, Nombre and Tarifa. In Insert mode it also has a
	 * puesto-count field, and after the new zone is posted that many puestos are generated for it.
	 */
	public class aZonas_Card extends gsGenericData {

		/**
		 * Runs only for Insert cards. For example, "12" creates twelve puestos. Values outside 1
		 * to 50, such as "0" or "60", create none. Text that Integer.valueOf cannot parse is
		 * swallowed, and the zone stays saved.
		 */
		protected gsGenericDataSource.OnAfterPost cZonas_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {

			@Override
			public void onAfterPost(pCursor PC, ContentValues VALUES,
					ContentValues OLDVALUES) {

				String Zona_Codigo;
				String Referencia;

				if (getCardKind() == CardKind.Insert) {

					Zona_Codigo = VALUES.getAsString("Codigo");

					// Ed_Referencia exists only on Insert cards, because CreateFields adds it
					// under the same check that guards this lookup.
					gsEditor ED = GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_Referencia");

					Referencia = (String) ED.GetCurrentValue();

					if (pBasics.isNotNullAndEmpty(Referencia)) {

						try {
							int Referencia_Code = Integer.valueOf(Referencia);

							if (Referencia_Code > 0 && Referencia_Code < 51) {
								ProcesaGeneracionPuestos(Referencia_Code,
										Zona_Codigo);
							}
						} catch (Exception ex) {

						}
					}

				}
			}
		};

		public aZonas_Card(Object targetcontainer, Context context) {
			super(null);

			this.DataTable = "tm_Zonas";

			Claves.add("Codigo");

			this.context = context;

			setWindowParent(targetcontainer);

			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");

			this.setCardHeight(420);
			this.setCardWidth(620);

		}

		@Override
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20,
					80, 100, 65, cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),
					"DM_CODIGO_20", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20,
					140, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),
					"DM_NOMBRE_60", 0);
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa", null,
					420, 140, 155, 65,
					cCommon.getLanguageString(R.string.Tarifa),
					GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa"),
					"DM_TARIFAS_VENTA", 0);

			// The puesto-count field is offered only when creating a zone; it is not bound to any
			// column.
			if (getCardKind() == pEnum.CardKind.Insert) {
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia",
						null, 20, 220, 160, 65, cCommon
								.getLanguageString(R.string.Numero_de_Puestos), null,
						"DM_NUMERIC_0DEC", 0);
			}
		}

		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateFooterBar() {
		}

		@Override
		public void CreateFilterBar() {
		}

		/**
		 * Same probing scheme as the generation card's method. The zone code comes from the posted
		 * row instead of the selected cursor row, so the puestos attach to the zone just created.
		 */
		protected boolean ProcesaGeneracionPuestos(int Cantidad,
				String Zona_Codigo) {

			// Proceso de generación de los puestos para la zona seleccionada
			int secuencia = 1;
			String Puesto;

			try {

				gsGenericDataSource PuestosDS = GetDataSourceFindById("puestos");
				// Comillas escapadas para la consulta
				String Zona_Codigo_Sql = Zona_Codigo == null ? null : Zona_Codigo.replace("'", "''");

				// Creamos los puestos para la zona en cuestión
				for (int i = 0; i < Cantidad; i++) {
					ContentValues MyValues = new ContentValues();
					Puesto = "" + secuencia;
					gsGenericDataSource PDS = new gsGenericDataSource(null);
					PDS.setConnectionId("main");
					PDS.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '"
							+ Zona_Codigo_Sql + "' and Codigo = '" + Puesto + "'");

					while (PDS.GetCursor().getCount() > 0) {
						secuencia++;
						Puesto = "" + secuencia;
						PDS.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '"
								+ Zona_Codigo_Sql
								+ "' and Codigo = '"
								+ Puesto
								+ "'");
						PDS.RefreshCursor();
					}
					PDS.CloseDataConnection();
					PDS.Destroy();

					MyValues = new ContentValues();
					MyValues.put("Zona_Codigo", Zona_Codigo);
					MyValues.put("Codigo", Puesto);
					MyValues.put("Nombre", Puesto);
					MyValues.put("Tipo", "PTO");
					MyValues.put("Agrupable", "S");
					MyValues.put("NumComensales", 2);
					MyValues.put("Codigo_Grafico", "MESA.01");
					MyValues.put(
							"Imagen",
							pBasics.getBytesFromImage(pBasics
									.getBitmapFromPicture(cCommon
											.getPuestoById(R.raw.mesa01, true))));

					PuestosDS.Insert("tm_PuestosConsumo", MyValues);

				}

				PuestosDS.RefreshCursor();

				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * The after-post hook is added when the card's components are created and removed in
		 * ManuallyDestroyComponents. This keeps it from remaining on the "main" data source after
		 * the card is gone.
		 */
		@Override
		public void ManuallyCreateComponents() {
			this.GetDataSourceFindById("main").addOnAfterPost(
					cZonas_Card_OnAfterPost);
		}

		@Override
		public void ManuallyDestroyComponents() {
			this.GetDataSourceFindById("main").removeOnAfterPost(
					cZonas_Card_OnAfterPost);
		}

	}

	/**
	 * Insert/edit card for tm_PuestosConsumo under operation "puestos". Its key is the pair
	 * Zona_Codigo and Codigo, and its editors cover code, name, type, zone, diners and the
	 * Agrupable switch.
	 */
	public class aPuestos_Card extends gsGenericData {

		public String WhereCondition;

		public aPuestos_Card(Object targetcontainer, Context context) {
			super(null);

			this.DataTable = "tm_PuestosConsumo";
			this.OperationID = "puestos";
			Claves.add("Zona_Codigo");
			Claves.add("Codigo");

			this.context = context;

			setWindowParent(targetcontainer);

			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

			this.setHelpCaption("");
			this.setHelpMessage("");

			this.setCardHeight(360);
			this.setCardWidth(620);

		}

		@Override
		public void CreateFields() {
			EditorAdd(
					"puestos",
					pEnum.EditorKindEnum.Edit,
					"Ed_Codigo",
					null,
					20,
					80,
					100,
					65,
					cCommon.getLanguageString(R.string.Codigo),
					GetDataSourceFindById("puestos").FieldCollectionFindByName(
							"Codigo"), "DM_CODIGO_20", 0);
			EditorAdd(
					"puestos",
					pEnum.EditorKindEnum.Edit,
					"Ed_Nombre",
					null,
					20,
					140,
					350,
					65,
					cCommon.getLanguageString(R.string.Nombre),
					GetDataSourceFindById("puestos").FieldCollectionFindByName(
							"Nombre"), "DM_NOMBRE_60", 0);
			EditorAdd(
					"puestos",
					pEnum.EditorKindEnum.ComboBox,
					"Ed_Tipo",
					null,
					20,
					200,
					125,
					65,
					cCommon.getLanguageString(R.string.Tipo),
					GetDataSourceFindById("puestos").FieldCollectionFindByName(
							"Tipo"), "DM_TIPO_PUESTO", 0);
			// Insert cards use the plain zone combo; other card kinds pass an extra true flag to
			// EditorAdd for the same field.
			if (getCardKind() == pEnum.CardKind.Insert)
				EditorAdd("puestos", pEnum.EditorKindEnum.ComboBox, "Ed_Zona",
						null, 220, 200, 125, 65,
						cCommon.getLanguageString(R.string.Zona), GetDataSourceFindById(
								"puestos").FieldCollectionFindByName("Zona_Codigo"),
						"DM_ZONAS", 0);
			else
				EditorAdd("puestos", pEnum.EditorKindEnum.ComboBox, "Ed_Zona",
						null, 220, 200, 125, 65,
						cCommon.getLanguageString(R.string.Zona), GetDataSourceFindById(
								"puestos").FieldCollectionFindByName("Zona_Codigo"),
						"DM_ZONAS", true, 0);
			EditorAdd(
					"puestos",
					pEnum.EditorKindEnum.Edit,
					"Ed_comensales",
					null,
					20,
					260,
					125,
					65,
					cCommon.getLanguageString(R.string.N_Comensales),
					GetDataSourceFindById("puestos").FieldCollectionFindByName(
							"NumComensales"), "DM_NUMERIC_0DEC", 0);
			EditorAdd(
					"puestos",
					pEnum.EditorKindEnum.Switch,
					"Ed_Agrupable",
					null,
					220,
					274,
					130,
					65,
					cCommon.getLanguageString(R.string.Agrupable),
					GetDataSourceFindById("puestos").FieldCollectionFindByName(
							"Agrupable"), "DM_AGRUPABLE", 0);

		}

		@Override
		public void CreateDataConnection() {
		}

		@Override
		public void CreateToolBar() {
		}

		@Override
		public void CreateActions() {
		}

		@Override
		public void CreateFooterBar() {
		}

		@Override
		public void CreateFilterBar() {
		}

	}

}
