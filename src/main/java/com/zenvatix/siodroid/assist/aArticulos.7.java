package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.pAssist;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {

	/**
	 * Static holder for values taken from the last inserted article, shared by every card
	 * instance.
	 */
	public static class cArticulos_Last {
		public static String Impuestos;
		public static String Impuestos2;
		public static String Balanza;
		public static String PrecioLibre;
		public static String Tipo;
	}

	public class aArticulos_Card extends gsGenericData {

		gsGenericDataSource TTablePacks;
		/**
		 * These lists stay null until filled elsewhere and are passed unchanged to the translation
		 * saves after each post.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES = null;
		ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
		ArrayList<ContentValues> TRANSLATION_VALUES_COCINA = null;

		protected gsGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
			@Override
			public Boolean onBeforePost(pCursor cCursor, ContentValues cValais, ContentValues cValOld) {

				String tipoArticulo			= (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();

				// tipoArticulo must not be null, since a switch on a null String throws. Only type
				// "2" is validated; every other type passes straight to the barcode check.
				switch (tipoArticulo) {
					case "2":
						// Un pack solo admite 0, 1 o -1 como unidad por defecto
						double Incremento = cValais.getAsDouble("UnidadDefecto");
						if (!(Incremento == 0f || Incremento == 1f || Incremento == -1f)){
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Unidades_Defecto_Pack_Error_Rango), "");
							return false;
						}
						break;
					case "1":
						break;
					case "3":
						break;
					default:
						break;
				}

				// An empty or missing barcode skips the duplicate check and accepts the post at
				// once.
				if(!pBasics.isNotNullAndEmpty(cValais.getAsString("CodBarras")))
				    return true;
                //Primero comprobamos que el codigo de barras no esta asignado a otro articulo
                gsGenericDataSource dsBarras = new gsGenericDataSource(null);
				dsBarras.setConnectionId("main");
				// The query always yields one count row; excluding the article's own Codigo lets
				// an edited article keep its barcode, and any count above zero means another
				// article already holds it.
				dsBarras.setQuery("SELECT count (*) from tm_Articulos where CodBarras = '" + pBasics.Normalize(cValais.getAsString("CodBarras")) + "' and Codigo <> '" + pBasics.Normalize(cValais.getAsString("Codigo")) + "'");
				dsBarras.ActivateDataConnection(false);
				if (dsBarras.GetCursor().getCursor().getCount() > 0) {
					dsBarras.GetCursor().moveToFirst();
					if (dsBarras.GetCursor().getInt(0) == 0) {
						dsBarras.CloseDataConnection();
                        dsBarras.Destroy();
						return true;
					} else {
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
						dsBarras.CloseDataConnection();
                        dsBarras.Destroy();
						return false;
					}
				}
				dsBarras.CloseDataConnection();
                dsBarras.Destroy();
				return true;
			}
		};
		protected gsGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
			@Override
			public void onAfterPost(pCursor cCursor, ContentValues cValais, ContentValues cValOld) {

				// Borramos todo lo relacionado con Imagenes
				pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, cValais.getAsString("Codigo"));

				// Product names are saved under class code "PROD" and kitchen names under "NCOC",
				// both keyed by the article's Codigo.
				cTranslations.SaveAllTranslations("PROD", cValais.getAsString("Codigo"), TRANSLATION_VALUES);
				cTranslations.SaveAllTranslationsPad("PROD", cValais.getAsString("Codigo"), TRANSLATION_VALUES_PAD);

				cTranslations.SaveAllTranslations("NCOC", cValais.getAsString("Codigo"), TRANSLATION_VALUES_COCINA);


				// Stored only on insert, in static fields shared by every card, so editing an
				// existing article never changes them.
				if (getCardKind() == pEnum.CardKind.Insert) {
					cArticulos_Last.Impuestos	= cValais.getAsString("IVA");
					cArticulos_Last.Impuestos2	= cValais.getAsString("IVA2");
					cArticulos_Last.Balanza		= cValais.getAsString("Balanza");
					cArticulos_Last.PrecioLibre	= cValais.getAsString("PrecioLibre");
					cArticulos_Last.Tipo		= cValais.getAsString("Tipo");
				}

				String id = cValais.getAsString("Codigo");
				// The image deletion and translation saves above have already run for a child
				// article (one with PerteneceA set); only the related tables and the
				// second-language names are skipped.
				if(pBasics.isNotNullAndEmpty(cValais.getAsString("PerteneceA"))) {
					//No persistimos nada para este articulo
					return;
				}
				// The related tables are written only when the article has a non-empty code.
				if(pBasics.isNotNullAndEmpty(id)) {
					TableToTarifas(id);
					TableToPropiedades(id);
					TableToSuplementos(id);
					TableToModificadores(id);
					TableToPacks(id);
					TableToPad(id);
				}

				//Gestion del segundo idioma
				if (cTranslations.GetCount() == 2){
					int second_language = cTranslations.GetLanguageCodeAtPos(0);
					String theName	= (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("PROD", cValais.getAsString("Codigo"), second_language, theName);
					// The kitchen name exists only while production or modifiers are active, so it
					// is saved only then.
					if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
						theName = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").GetCurrentValue();
						cTranslations.SetTranslationForClassCode("NCOC", cValais.getAsString("Codigo"), second_language, theName);
					}
				}


			}
		};


		public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
			@Override
			public Boolean OnDataActionExecute(gsAction gsA) {
				// 10 es el ordinal de la accion de boton
				switch (gsA.getAction().ordinal()) {
					// This match depends on enum order; inserting or reordering enum constants
					// changes which action has ordinal 10.
					case 10:
						// MODULO DE PROPIEDAD
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Propiedades")) {
							// A position of -1 means no row is selected, so the dialog needs a
							// current property row to read Codigo and Valor from.
							if (GetDataSourceFindById("propiedades").GetCursor().getCursor().getPosition() >= 0) {
								aArticulosHelper helper = new aArticulosHelper();
								aArticulosHelper.aArticulos_ModificarPropiedad modiProp = helper.new aArticulos_ModificarPropiedad(getWindowParent(), context);
								modiProp.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
								modiProp.setCardKind(pEnum.CardKind.Unbound);
								modiProp.setCardParent(getWindowParent());
								modiProp.setOnSetValueButtonClickHandler(cAMP_SetValueButtonClick);
								modiProp.Propiedad = GetDataSourceFindById("propiedades").GetCursor().getString("Codigo");
								modiProp.ValorInicial = GetDataSourceFindById("propiedades").GetCursor().getString("Valor");
								modiProp.CreateLayout("main");
							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
							}
							return true;
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Suplementos")) {
							aArticulosHelper helper = new aArticulosHelper();
							aArticulosHelper.aArticulos_ModificarSuplementos modiSupl = helper.new aArticulos_ModificarSuplementos(getWindowParent(), context);
							modiSupl.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
							modiSupl.setCardKind(pEnum.CardKind.Unbound);
							modiSupl.setCardParent(getWindowParent());
							modiSupl.setOnSetValueButtonClickHandler(cAMS_SetValueButtonClick);
							modiSupl.Suplementos.clear();
							// Cargamos los actuales
							GetDataSourceFindById("suplementos").GetCursor().moveToFirst();
							while (!GetDataSourceFindById("suplementos").GetCursor().getCursor().isAfterLast()) {
								modiSupl.Suplementos.add(GetDataSourceFindById("suplementos").GetCursor().getString("Codigo"));
								GetDataSourceFindById("suplementos").GetCursor().moveToNext();
							}
							modiSupl.CreateLayout("main");
							return true;
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Modificadores")) {
							aArticulosHelper helper = new aArticulosHelper();
							aArticulosHelper.aArticulos_ModificarModificadores modiModi = helper.new aArticulos_ModificarModificadores(getWindowParent(), context);
							modiModi.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
							modiModi.setCardKind(pEnum.CardKind.Unbound);
							modiModi.setCardParent(getWindowParent());
							modiModi.setOnSetValueButtonClickHandler(cAMM_SetValueButtonClick);
							modiModi.Modificadores.clear();
							GetDataSourceFindById("modificadores").GetCursor().moveToFirst();
							while (!GetDataSourceFindById("modificadores").GetCursor().getCursor().isAfterLast()) {
								modiModi.Modificadores.add(GetDataSourceFindById("modificadores").GetCursor().getString("Codigo"));
								GetDataSourceFindById("modificadores").GetCursor().moveToNext();
							}
							modiModi.CreateLayout("main");
							return true;
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Insertar_Producto")) {
							String packType = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							if (pBasics.isNotNullAndEmpty(packType)) {
								aArticulosHelper helper = new aArticulosHelper();
								aArticulosHelper.aArticulos_ModificarPack modiPack = helper.new aArticulos_ModificarPack(getWindowParent(), context);
								modiPack.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
								modiPack.setCardKind(pEnum.CardKind.Unbound);
								modiPack.setCardParent(getWindowParent());
								modiPack.TipoPack = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
								modiPack.setOnSetValueButtonClickHandler(cAPK_SetValueButtonClick);
								modiPack.CreateLayout("main");
								return true;
							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
								return true;
							}
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Eliminar_Producto")) {
							if (GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0) {
								pQuestion quest = new pQuestion(cCommon.getLanguageString(R.string.Informacion),
										cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_), context);
								quest.setOnDialogResult(new pQuestion.OnDialogResult() {


									@Override
									public void onResult(Object result, pQuestion.DialogResult dr) {
										if (dr == pQuestion.DialogResult.OK) {
											try {

												ArrayList<String> cKey = new ArrayList<String>();
												cKey.add("Codigo");
												cKey.add("Grupo");
												// Rows are deleted by Codigo and Grupo together,
												// because the same product can sit in several groups
												// of one pack.
												GetDataSourceFindById("packs").Action_Delete(cKey,null,null);
	
											} catch (Exception e) {
												Log.e("onDeletePack", e.getMessage());
											}

										}
									}
								});
								quest.Run();
								GetDataSourceFindById("packs").RefreshCursor();

							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
							}
							return true;
						}

						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Mover_Producto")) {
							//Comprobaciones previas
							if(!(GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0)){
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
								return true;
							}

							//Nos traemos todas las opciones posibles para este producto
							final String packType = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							final ArrayList<String> items = new ArrayList<String>();
							gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
							poolDatasource.setConnectionId("main");
							// The choices follow Orden. If the row's current Grupo matches none of
							// them, the first choice stays preselected.
							poolDatasource.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(packType) + "' order by Orden");
							poolDatasource.ActivateDataConnection(false);
							pCursor pool = poolDatasource.GetCursor();
							pool.moveToFirst();
							int selectedItemPos = 0;
							while (!pool.getCursor().isAfterLast()) {
								items.add(poolDatasource.GetCursor().getString("Nombre"));
								if(pBasics.isEquals(GetDataSourceFindById("packs").GetCursor().getString("Grupo"), poolDatasource.GetCursor().getString("Codigo"))) {
									selectedItemPos = items.size()-1;
								}
								pool.moveToNext();
							}

							poolDatasource.CloseDataConnection();
							poolDatasource.Destroy();

							final CharSequence[] cs = items.toArray(new CharSequence[items.size()]);

							new AlertDialog.Builder(context, R.style.DialogForPopup)
									.setSingleChoiceItems(cs, selectedItemPos,  null)
									.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
											String selectedItem = (String) cs[selectedPosition];

											gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
											poolDatasource.setConnectionId("main");
											// The chosen name is mapped back to its group code, so
											// group names are expected to be unique within one
											// pack.
											poolDatasource.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(packType) + "' and Nombre = '" + pBasics.Normalize(selectedItem) + "' order by Orden");
											poolDatasource.ActivateDataConnection(false);
											pCursor pool = poolDatasource.GetCursor();
											pool.moveToFirst();
											while (!pool.getCursor().isAfterLast()) {
												ContentValues vals = new ContentValues();
												vals.put("Grupo", poolDatasource.GetCursor().getString("Codigo"));
												vals.put("NombreGrupo", poolDatasource.GetCursor().getString("Nombre"));
												// Only the TMP_PACKS1 row matching the selected
												// product's Codigo and its old Grupo is moved to the
												// new group.
												TTablePacks.Modify("TMP_PACKS1", vals, "Codigo = ? and Grupo = ?", new String[]{GetDataSourceFindById("packs").GetCursor().getString("Codigo"), GetDataSourceFindById("packs").GetCursor().getString("Grupo")});
												pool.moveToNext();
											}
											poolDatasource.CloseDataConnection();
											poolDatasource.Destroy();
											GetDataSourceFindById("packs").RefreshCursor();
										}
									})
									.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
									})
									.show();

							return true;
						}

						break;
					default:
						break;
				}

				// Returning false tells the caller that this listener did not handle the action.
				return false;
			}
		};

		// Packs
		aArticulosHelper.OnSetValueButtonClickPackHandler cAPK_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPackHandler() {

			@Override
			public Boolean ValueButtonClick(Object sender, int button, String category, String[] codes) {
				// Only button 0 inserts; any other button changes nothing, but the handler still
				// reports true.
				if (button == 0) {
					try {

						for (int i = 0; i < codes.length; i++) {
							
							// Si el articulo actual pertenece a otro no se inserta nada

							if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
								String articuloActual = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
								String padre = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
								if (pBasics.isNotNullAndEmpty(padre))
									break;
							}							
							
							ContentValues vals = new ContentValues();
							vals.put("Codigo", codes[i]);							
							vals.put("Grupo", category);
							
							// Obtener el nombre del producto
							gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
							poolDatasource.setConnectionId("main");
							// Only articles of Tipo '1' supply a name. Any other code is still
							// inserted, labelled "*** NO EXISTE ***".
							poolDatasource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(codes[i]) + "'");
							poolDatasource.ActivateDataConnection(false);
							if (poolDatasource.GetCursor().getCount() > 0) {
								poolDatasource.GetCursor().moveToFirst();
								vals.put("Nombre", poolDatasource.GetCursor().getString("Nombre"));
							} else {
								vals.put("Nombre", "*** NO EXISTE ***");
							}
							// Obtener el nombre del grupo
							gsGenericDataSource groupDatasource = new gsGenericDataSource(null);
							groupDatasource.setConnectionId("main");
							// The group name is looked up within the pack type currently chosen in
							// the editor, not a stored one.
							groupDatasource.setQuery("select * from t0_PacksValores where Codigo_Pack = '"  + pBasics.Normalize((String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue()) + "' and Codigo = '" + pBasics.Normalize(category) + "'");
							groupDatasource.ActivateDataConnection(false);
							if (groupDatasource.GetCursor().getCount() > 0) {
								groupDatasource.GetCursor().moveToFirst();
								vals.put("NombreGrupo", groupDatasource.GetCursor().getString("Nombre"));
							} else {
								vals.put("NombreGrupo", "*** NO EXISTE ***");
							}

							// New pack rows start with no surcharge and with both flags set to
							// "N".
							vals.put("Recargo", 0f);
							vals.put("TipoRecargo", "N");
							vals.put("AutoInsercion", "N");
							
							TTablePacks.Insert("TMP_PACKS1", vals);
							
							groupDatasource.CloseDataConnection();
							groupDatasource.Destroy();
							poolDatasource.CloseDataConnection();
                            poolDatasource.Destroy();
						}

						GetDataSourceFindById("packs").RefreshCursor();
					} catch (Exception e) {
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
					}
				}
				return true;
			}

		};

	}
}
