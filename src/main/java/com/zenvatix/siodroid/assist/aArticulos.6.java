package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {

    /**
     * Grid of the articles whose PerteneceA equals Master. Every query, generated row and
     * HasChildren update is keyed on that master code.
     */
    public class aArticulosDiferenciaciones extends gsGenericData {
        public String Master;

        public aArticulosDiferenciaciones(Object parent, Context context) {
            super(null);

            DataTable = "tm_ArticulosDiferenciaciones";
            this.context = context;
            setWindowParent(parent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            // Codigo is the key column for this grid's rows.
            Claves.add("Codigo");

            setCardHeight(700);
            setCardWidth(715);

            PageLayout = pEnum.pageLayout.Single_Not_Scroll_Actions;

            setOnDataActionAlternative(ODAEL_MODULE);
        }

        @Override
        public void CreateFields() {
            // New rows draw their code from the NEXT_ARTICULO domain, and Orden draws its value
            // from DM_NEXT_ORDEN_ARTICULOS.
            FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false);
            FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false);
            FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false);
            FieldAdd("articulos", "Estado", "DM_ESTADO", true, false, "A");
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
            FieldAdd("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
            FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
            FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false);
            FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false);
            FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false);
            FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N");
            FieldAdd("articulos", "Color", "", false, false, null);
            FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false, (Object) null);
            FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false, (Object) null);
            FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false, (Object) null);
            FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, (Object) null);
            FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
            FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
            FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
            FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");

            FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S");
            FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0f);
            FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
            FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

            // This source holds the master article shown in the header. Its fields are added with
            // the last flag set, unlike the editable "articulos" fields.
            FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
            FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
            FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);

            EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 100, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 250, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 0);
            // These edit editors take the grid as their parent, so they belong to Gr_Articulos
            // rather than to the panel.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
            FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
            FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);

            FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
            FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
            FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
            FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);

            FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
            FieldAdd("pad", "Info", "DM_MEMO", false, false);

            FieldAdd("padf", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("padf", "Imagen", "DM_IMAGEN", false, false);
            FieldAdd("padf", "Info", "DM_MEMO", false, false);
        }

        @Override
        public void CreateDataConnection() {
            QueryAdd("main", "SELECT * FROM tm_Familias order by Orden", "main");

            // Quotes in the master code are doubled so they stay inside the SQL literal
            String masterSql = String.valueOf(Master).replace("'", "''");
            // String.valueOf turns an unset Master into the text "null", so both queries then look
            // for that literal code. Master must therefore be assigned before CreateDataConnection
            // runs.
            QueryAdd("articulos", "SELECT * FROM tm_Articulos where PerteneceA =\'" + masterSql + "\' order by Codigo", "main");
            QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo =\'" + masterSql + "\'", "main");

            GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
            GetDataSourceFindById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);

            // These sources are declared with empty SQL under the "internal" connection and are
            // not filled by a query here.
            QueryAdd("tarifas", "", "internal");
            QueryAdd("propiedades", "", "internal");
            QueryAdd("suplementos", "", "internal");
            QueryAdd("modificadores", "", "internal");
            QueryAdd("packs", "", "internal");
            QueryAdd("pad", "", "internal");

        }

        @Override
        public void DataInitialized() {
            // The header labels Edd_Codigo and Edd_Nombre read from the "articulo" source, so its
            // cursor is placed on its first row, the master article.
            GetDataSourceFindById("articulo").GetCursor().moveToFirst();
        }

        @Override
        public void CreateActions() {
            ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");

            ActionAdd("mainarticulos", 0, "Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit, "articulos");
            ActionAdd("mainarticulos", 1, "Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete, "articulos");

            ActionAdd("mainarticulos", 2, "Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom, "articulos", "deleteall");
            ActionAdd("mainarticulos", 3, "Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
        }

        @Override
        public void CreateToolBar() {
            CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");

            ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Delete ALL"));
            ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Automatico"));
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        protected gsGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

            @Override
            public Boolean onBeforeDelete(pCursor cursorToDelete,
                                          ContentValues valuesToDelete) {
                // Returning false vetoes the row delete. On success the article and its
                // differentiations are removed here, before the grid deletes its row.
                Boolean r = true;
                cQuestions.Holder hErrors = new cQuestions.Holder<>(null);

                if (cQuestions.CanDeleteArticulo(valuesToDelete.getAsString("Codigo"), null, hErrors)) {
                    cQuestions.DeleteArticulo(valuesToDelete.getAsString("Codigo"), null);
                    cQuestions.RemoveArticuloDiferenciaciones(valuesToDelete.getAsString("Codigo"), null);
                } else {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, (String) hErrors.value, "");
                    r = false;
                }
                return r;
            }
        };

        protected gsGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {

            @Override
            public void onAfterDelete(pCursor cursorToDelete,
                                      ContentValues valuesToDelete) {
                // The cursor is refreshed first so the count reflects the delete. The master keeps
                // HasChildren "S" while any child row remains and gets null once the last one is
                // gone.
                GetDataSourceFindById("articulos").RefreshCursor();
                if (GetDataSourceFindById("articulos").GetCursor().getCount() > 0) {
                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                } else {
                    cQuestions.SetArticuloHasChildren(Master, null, null);
                }
            }
        };

        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

            @Override
            public Boolean OnDataActionExecute(gsAction action) {
                // Only Edit and the Custom actions report true, and every other action returns
                // false.
                Boolean result = false;

                switch (action.getAction()) {
                    case Edit:
                        ExecEditar();
                        result = true;
                        break;
                    case Custom:
                        // Custom actions are told apart by their names as given in CreateActions
                        // ("Automatico", "Delete ALL"), not by the trailing code argument.
                        // Renaming an action there means changing this comparison too.
                        if (pBasics.isEquals(action.getCodigo(), "Automatico")) {
                            ExecGenerar();
                            // After the generator card or the bulk delete, the grid cursor is
                            // refreshed so it shows the current rows.
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        if (pBasics.isEquals(action.getCodigo(), "Delete ALL")) {
                            ExecDeleteAll();
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }

                        result = true;
                        break;

                    default:
                        result = false;
                }

                return result;
            }
        };

        // ==========================================================//
        // Rellamada a los Cardkind del DataForm //
        // ==========================================================//
        protected void ExecEditar() {
            // The edit card is built from this grid's data sources, so it edits the row currently
            // selected in "articulos".
            aArticulos_Card a = new aArticulos_Card(getWindowParent(), context);
            a.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
            a.setCardKind(pEnum.CardKind.Edit);
            a.setCardParent(getWindowParent());
            a.setDataSources(getDataSources());

            // Familia and Tipo are made read-only only while CreateLayout builds the edit card,
            // then cleared straight after. The two fields are locked in this card's layout but not
            // left locked on the field objects, which came from this grid through setDataSources.
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(true);

            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(true);
            a.CreateLayout("articulos");
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(false);
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(false);
        }

        protected void ExecGenerar() {
            aArticulosGenera a = new aArticulosGenera(getWindowParent(), context);
            // The generator gets the same master code, and it gets the grid source as
            // SourceRefresc.
            a.Master = Master;
            a.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
            a.setCardKind(pEnum.CardKind.Unbound);
            a.setCardParent(getWindowParent());
            a.SourceRefresc = GetDataSourceFindById("articulos");
            a.CreateLayout("main");
        }

        protected void ExecDeleteAll() {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_), context);

            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {

                    if (result == pQuestion.DialogResult.OK) {

                        // The deletion loop is posted to the main looper, so it runs after the
                        // dialog callback has returned, not inside it.
                        Handler log = new Handler(cComponentsCommon.context.getMainLooper());

                        log.post(new Runnable() {
                            @Override
                            public void run() {
                                Boolean AllOK = true;
                                GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();
                                // The cursor moves on after every row, whether it was deleted or
                                // refused, so a refused row is skipped rather than retried.
                                while (!GetDataSourceFindById("articulos").GetCursor().getCursor().isAfterLast()) {
                                    cQuestions.Holder hErrors = new cQuestions.Holder<>(null);

                                    if (cQuestions.CanDeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null, hErrors)) {
                                        cQuestions.RemoveArticuloDiferenciaciones(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
                                        cQuestions.DeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);

                                        // Action_Delete receives only the key field "Codigo", so
                                        // the grid row is matched by code alone.
                                        ArrayList<String> fields = new ArrayList<String>();
                                        fields.add("Codigo");
                                        GetDataSourceFindById("articulos").Action_Delete(fields, null, null);
                                    } else {
                                        // One refused row is enough to keep the master marked as
                                        // having children and to show the warning once the loop
                                        // ends.
                                        AllOK = false;
                                    }

                                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToNext();
                                }

                                // HasChildren is cleared only when every row was deleted.
                                // Otherwise it is set back to "S", because some children survive.
                                if (!AllOK) {
                                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
                                } else {
                                    cQuestions.SetArticuloHasChildren(Master, null, null);
                                }
                            }
                        });
                    }
                }
            });

            // The grid is refreshed right after the question is started, and the posted deletion
            // refreshes nothing itself.
            question.Run();

            GetDataSourceFindById("articulos").RefreshCursor();
        }

    }

    public interface IArticuloCreated {
        void Completed(boolean Result);
    }

    /**
     * Edit card for a single article. The listener below reacts to changes of the article type.
     */
    public class aArticulos_Card extends gsGenericData {

        public String AUTOCREATECODFAMILIA;
        public ArrayList<pCommonClases.ComboBoxData> LookupList;
        gsDeviceSCN DeviceSCN;
        gsGenericDataSource TTablePacks;
        gsGenericDataSource TTablePropiedades;
        gsGenericDataSource TTableSuplementos;
        gsGenericDataSource TTableModificadores;
        gsGenericDataSource TTablePad;
        gsGenericDataSource TTable;

        // ----------------------------------------------------------//
        // Cosas para traducir el articulo y el pad al dispositivo //
        // ----------------------------------------------------------//
        ArrayList<ContentValues> TRANSLATION_VALUES = null;
        /**
         * These lists start null here and are not filled in this class.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
        ArrayList<ContentValues> TRANSLATION_VALUES_COCINA = null;

        gsEditor.OnCurrentValueChangedListener cArticulos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {

            @Override
            public void OnCurrentValueChanged(Object sender, Object changed) {

                // Tabs are rebuilt first, so the visibility changes below act on the current tab
                // set.
                InitTabs();

                String TipoArticulo = (String) GetDataViewFindById("articulos")
                        .EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
                // Pack items are reloaded only for type "2", using the pack type currently picked
                // in the editor.
                if (pBasics.isEquals(TipoArticulo, "2")) {
                    String TipoPack = (String) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
                    FillPackItems(TipoPack);
                }

                // The stored type codes map to letters: "1" to "N", "2" to "P" (pack), "3" to "E"
                // (elaborado). A null value makes this String switch throw NullPointerException.
                switch (TipoArticulo) {
                    case "1":
                        TipoArticulo = "N";
                        break;
                    case "2":
                        TipoArticulo = "P";// Pack
                        break;
                    case "3":
                        TipoArticulo = "E";// Elaborado
                        break;

                    default:
                        // Unknown type: the unit editor is left as it is
                        TipoArticulo = "";
                        break;
                }

                // Normal and pack articles show the default-unit editor again. Elaborado articles
                // have it forced to unit "1" and hidden.
                if (TipoArticulo.equals("N") || TipoArticulo.equals("P")) {
                    ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_UnidadDefecto").getComponentReference())
                            .getComponent()).setVisibility(View.VISIBLE);
                } else if (TipoArticulo.equals("E")) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_UnidadDefecto").SetCurrentValue("1");// Unidad
                    ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_UnidadDefecto").getComponentReference())
                            .getComponent()).setVisibility(View.GONE);
                }
            }
        };
    }

}
