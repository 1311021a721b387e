/*
 * Builds a grid screen for keeping the tm_TiposServicio table and a card for inserting or editing
 * one row together with its translations. The list inflates its page into the owner layout,
 * declares one query with its fields and grid columns, and attaches a delete check. Its module
 * action listener opens aTipoServicio_Card for Insert and Edit, handing over the list's own data
 * sources, so the card edits the same cursor. The card binds its editors to those shared sources
 * and registers its post handlers only while its components exist. It keeps translations in
 * TRANSLATION_VALUES, which ViewInitialized fills, the translation card may replace, and the
 * after-post handler saves under class TSER; CanClose refuses to close while the table has no
 * rows.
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
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aTiposServicio extends gsGenericData {
    /**
     * Set by InstantiatePage and cleared in Close. Because inflate is given a non-null root, this
     * holds the owner layout itself, not a new child view.
     */
    private LinearLayout TMP;

    public aTiposServicio(Object owner, Context context, cSiodroidActivity sourceActivity) {
        super((Object) null);

        // Must come before InstantiatePage, which gets the LayoutInflater from this.context.
        this.context = context;

        // Codigo parte unica
        Claves.add("Codigo");
        // The cast requires owner to be a LinearLayout; any other type throws ClassCastException
        // here.
        InstantiatePage((LinearLayout) owner, R.string.TIPOS_SERVICIO);

        // Tipo de componente enmarcador
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Titulo y mensaje ayuda
        sourceActivity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_TiposServicio);
        sourceActivity.setHelpMessage(R.string.HELPTIPOSSERVICIO);
        sourceActivity.setSHelpCaption("Ayuda___Mantenimiento_de_TiposServicio");
        sourceActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Taxes));

        // Presentacion por defecto
        pEnum.pageLayout temp = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single_Actions;

        // Tiene menu
        this.ActivityMenu = sourceActivity.ActivityMenu;

        // Donde se aloja
        this.ActivityForm = sourceActivity;


        // Acciones de modulo
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Inflates assistpage into owner and keeps assistpagebody as viewRoot. It then shows the
     * caption in bold and reuses the same text as the card caption; Caption is a string resource
     * id turned into text by cCommon.getLanguageString.
     */
    public void InstantiatePage(LinearLayout owner, int Caption) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate with a non-null root attaches the layout to owner and returns owner, so TMP and
        // owner are the same view.
        this.TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, owner);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        // Caption
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    /**
     * Runs the base close first, then empties the page container and drops the reference. The null
     * check means a second call does nothing beyond super.Close().
     */
    public void Close() {

        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }

    }

    // Validacion antes de borrar un registro
    gsGenericDataSource.OnBeforeDelete cTiposServicio_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
        // Asks cQuestions.CanDeleteTipoServicio about the Codigo taken from ContentValues, passing
        // a Holder for the reason text. When the answer is false, that text is shown as an alert
        // and false is returned to the data source; otherwise true lets the delete go on.
        public Boolean onBeforeDelete(pCursor Cursor, ContentValues ContentValues) {

            // Comprobamos si el tipo de servicio se puede borrar

            // Control de mensajes
            gsAbstractMessage AbstractMessage;

            // Mensaje de resultado
            cQuestions.Holder<String> message = new cQuestions.Holder<String>(null);

            // Llamamos a la comprobacion
            Boolean once = cQuestions.CanDeleteTipoServicio(ContentValues.getAsString("Codigo"), null, message);

            // No se puede borrar - avisamos y salimos
            if (!once) {
                AbstractMessage = new gsAbstractMessage(context);
                AbstractMessage.setKind(pEnum.MensajeKind.Alert);
                AbstractMessage.setMessage(message.value);
                AbstractMessage.setExtendedInfo("");
                AbstractMessage.Run();
                return false;
            }

            // Ok
            return true;

        }
    };

    // Acciones del modulo
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction Action) {

            // Only Insert and Edit are handled, and they differ only in caption and card kind.
            // Each returns true; any other action falls through to false and is left unhandled
            // here.
            switch (Action.getAction()) {
                case Insert:
                    {
                        aTipoServicio_Card Card = new aTipoServicio_Card(getWindowParent(), context);
                        Card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_TipoServicio));
                        Card.setCardKind(pEnum.CardKind.Insert);
                        Card.setCardParent(getWindowParent());
                        // The card gets the list's own data sources, so its editors and the rows
                        // it posts are those of the 'main' cursor shown in the grid.
                        Card.setDataSources(getDataSources());
                        // CreateLayout is called last, once caption, kind, parent and data sources
                        // are already set on the card.
                        Card.CreateLayout("main");
                    }
                    return true;
                case Edit:
                    {
                        aTipoServicio_Card Card = new aTipoServicio_Card(getWindowParent(), context);
                        Card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_TipoServicio));
                        Card.setCardKind(pEnum.CardKind.Edit);
                        Card.setCardParent(getWindowParent());
                        Card.setDataSources(getDataSources());
                        Card.CreateLayout("main");
                    }
                    return true;
            }

            return false;

        }

    };

    @Override
    public void CreateActions() {
        // Creamos acciones por defecto
        CreateDefaultActions("main", "main");
    }

    /**
     * No filter bar or footer bar is built for this screen.
     */
    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
        CreateDefaultToolBar("main", "main", "main", 0);
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateDataConnection() {
        // Rows are listed ordered by Nombre, and setTableName ties the 'main' data source to
        // tm_TiposServicio.
        QueryAdd("main", "SELECT * FROM tm_TiposServicio order by Nombre", "main");
        GetDataSourceFindById("main").setTableName("tm_TiposServicio");
        // The delete check declared above is attached to this same 'main' data source.
        GetDataSourceFindById("main").addOnBeforeDelete(cTiposServicio_OnBeforeDelete);
    }

    @Override
    public void CreateFields() {

        // Codigo is tied to the NEXT_TIPOSERVICIO domain through setFieldDomainNext.
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_TIPOSERVICIO");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false);
        FieldAdd("main", "Ambito", "DM_TIPO_SERVICIO_AMBITO", true, false, "");
        FieldAdd("main", "Tipo", "DM_TIPO_SERVICIO", true, false, "");
        FieldAdd("main", "Tarifa", "DM_TARIFAS_VENTA", false, false, "");

        // Creamos el editor grid/edit
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Tipos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_TiposServicio), GetDataSourceFindById("main"), true, "", 0);
        // Ed_Codigo, Ed_Nombre and Ed_Estado take Gr_Tipos as their parent editor and are bound to
        // the matching fields of the 'main' data source.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

    }

    /**
     * Closes only when the 'main' cursor holds at least one row. With an empty table getCount() is
     * 0, so the alert Debe_crear_al_menos_un_tipo_de_servicio is shown and false is returned; with
     * one or more rows it returns true without any message.
     */
    @Override
    public Boolean CanClose() {

        // Mensaje de resultado
        String message;

        // Control de mensajes
        gsAbstractMessage AbstractMessage;

        // Hay al menos uno
        Boolean once = (GetDataSourceFindById("main").GetCursor().getCursor().getCount() > 0);

        // Message NO
        if (!once) {

            // mensaje
            message = cCommon.getLanguageString(R.string.Debe_crear_al_menos_un_tipo_de_servicio);

            AbstractMessage = new gsAbstractMessage(context);
            AbstractMessage.setKind(pEnum.MensajeKind.Alert);
            AbstractMessage.setMessage(message);

            AbstractMessage.setExtendedInfo("");

            AbstractMessage.Run();

            return false;

        }

        return true;

    }

    /*
    Card de tipo de servicio
     */
    class aTipoServicio_Card extends gsGenericData {

        /**
         * As in the list, the superclass gets null. DataTable and Claves name tm_TiposServicio and
         * Codigo directly, since this card declares no query of its own. The owner becomes the
         * window parent, help is left blank, and the card is sized 580 high by 620 wide.
         */
        public aTipoServicio_Card(Object owner, Context context) {

            super((Object) null);

            this.DataTable = "tm_TiposServicio";

            // Codigo parte unica
            Claves.add("Codigo");

            // Contexto
            this.context = context;
            this.setWindowParent(owner);

            // Tipo de componente enmarcador
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            // Titulo y mensaje ayuda
            this.setHelpCaption("");
            this.setHelpMessage("");

            // Dimensiones
            this.setCardHeight(580);
            this.setCardWidth(620);

        }

        public String WhereCondition;

        /**
         * Adds OBP and OAP after the base components are set up. The data source is the list's
         * own, so ManuallyDestroyComponents removes both again; otherwise they would stay on the
         * shared source after the card is gone, and each newly opened card would add another pair.
         */
        @Override
        protected void ManuallyCreateComponents() {
            super.ManuallyCreateComponents();

            // Manejadores activados ya...
            GetDataSourceFindById("main").addOnBeforePost(OBP);
            GetDataSourceFindById("main").addOnAfterPost(OAP);
        }

        @Override
        protected void ManuallyDestroyComponents() {
            super.ManuallyDestroyComponents();

            // Manejadores desactivados ya...
            GetDataSourceFindById("main").removeOnBeforePost(OBP);
            GetDataSourceFindById("main").removeOnAfterPost(OAP);
        }

        /**
         * The card builds no actions, bars or query of its own. Its fields and rows come from the
         * data sources that the list passes in with setDataSources.
         */
        @Override
        public void CreateActions() {
            return;
        }

        @Override
        public void CreateToolBar() {
            return;
        }

        @Override
        public void CreateFooterBar() {
            return;
        }

        @Override
        public void CreateFilterBar() {
            return;
        }

        @Override
        public void CreateDataConnection() {
            return;
        }

        /**
         * The editors depend on cTranslations.GetCount(). With one language or none there is a
         * single Nombre with its flag image; with exactly 2 a second, unbound name and flag are
         * added; with more than 2, Ed_Nombre becomes multi-language and its language control opens
         * the translation card. For example, a count of 3 skips the ==2 block and takes the >2
         * block.
         */
        @Override
        public void CreateFields() {

            // Creamos el editor grid/edit
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 380, 80, 130, cCommon.getLanguageString("Estado"), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image", null, 20, 100, 155, 150, cCommon.getLanguageString("Imagen"), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);

            // Imagen del idioma por defecto junto al nombre
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 101, 65, 55, "", null, "DM_NOMBRE_60", 0);
            // Ed_Image_First has no bound field, so it is read-only and ViewInitialized sets its
            // flag.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
            // The two branches differ only in the width passed: 350 on full size, -1 otherwise.
            if (pBasics.IsFullSize()) {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, 350, 65, cCommon.getLanguageString(R.string.TextoServicio), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            } else {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, -1, 65, cCommon.getLanguageString(R.string.TextoServicio), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            }

            // Con dos idiomas se crea un segundo nombre con su imagen
            int MULTILANGUAGE = cTranslations.GetCount();
            if (MULTILANGUAGE == 2) {
                EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 105, 65, 55, "", null, "DM_NOMBRE_60", 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);
                if (pBasics.IsFullSize()) {
                    // Ed_Nombre2 has no bound field. ViewInitialized loads it from the
                    // translations when editing, and OAP writes it back after a post.
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                } else {
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                }
            }

            if (MULTILANGUAGE > 2) {
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    public void onClick(Object sender, gsEditor Editor) {
                        aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        // The translation card gets class TSER, the current code and name read
                        // straight from the editors, and the translation list this card holds.
                        cI_I.CLASE = "TSER";
                        cI_I.CODIGO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;
                        // On close, the card's result replaces TRANSLATION_VALUES when
                        // WindowCreated is true; otherwise the list handed over is taken back from
                        // cI_I. Either way, nothing is saved until OAP runs after a post.
                        cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
                            public void Listener(boolean WindowCreated) {
                                if (WindowCreated) {
                                    TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
                                } else {
                                    TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
                                }
                            }
                        });
                        cI_I.CreateLayout("main");
                    }
                });
            }

            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Ambito", null, 20, 110, 300, 85, cCommon.getLanguageString(R.string.TS_AMBITO), GetDataSourceFindById("main").FieldCollectionFindByName("Ambito"), "DM_TIPO_SERVICIO_AMBITO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 21, 110, 300, 85, cCommon.getLanguageString(R.string.TS_TIPO), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_SERVICIO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa", null, 22, 110, 300, 85, cCommon.getLanguageString(R.string.TS_TARIFA), GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa"), "DM_TARIFAS_VENTA", 0);

            // Seccion de imagenes
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image").setDefaultSection("tiposservicio");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image").setImageDefaultCategory("tiposservicio");

        }

        /**
         * Holds the translations for class TSER and the current code. It is null until
         * ViewInitialized, which loads it on Edit or starts it empty otherwise; the translation
         * card may replace it, and OAP saves it.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES = null;

        /**
         * Fills values that have no bound field once the base initialization has run. With a count
         * of at least 1, the first flag shows the default language; with exactly 2, the second
         * flag and, on Edit, Ed_Nombre2 use the language at position 0. Lookups use the cursor's
         * current Codigo, so they belong to the row being edited.
         */
        @Override
        protected void ViewInitialized() {

            super.ViewInitialized();

            pEnum.CardKind cardKind = getCardKind();

            int MULTILANGUAGE = cTranslations.GetCount();

            if (MULTILANGUAGE >= 1) {
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }

            if (MULTILANGUAGE == 2) {
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                // Insert skips the lookup because there is no stored code to read yet.
                if (getCardKind() == pEnum.CardKind.Edit) {
                    // Solo se cubre el primer idioma
                    int TRANSLATION_LANGUAGE = cTranslations.GetLanguageCodeAtPos(0);
                    String TRANSLATION = cTranslations.GetTranslationForClassCode("TSER", GetDataSourceFindById("main").GetCursor().getString("Codigo"), TRANSLATION_LANGUAGE);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(TRANSLATION);
                }
            }

            if (cardKind == pEnum.CardKind.Edit) {
                TRANSLATION_VALUES = cTranslations.GetAllTranslations("TSER", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
            } else {
                TRANSLATION_VALUES = new ArrayList<ContentValues>();
            }

            // AdjustView runs last, so the flags, translations and card kind are already set when
            // it is called.
            AdjustView();

        }

        /**
         * OCVAI and OCVAM both only call AdjustView when an editor value changes.
         */
        gsEditor.OnCurrentValueChangedListener OCVAI = new gsEditor.OnCurrentValueChangedListener() {
            public void OnCurrentValueChanged(Object sender, Object value) {
                AdjustView();
            }

        };

        gsEditor.OnCurrentValueChangedListener OCVAM = new gsEditor.OnCurrentValueChangedListener() {
            public void OnCurrentValueChanged(Object sender, Object value) {
                AdjustView();
            }
        };

        /**
         * Has no body here; ViewInitialized and the two listeners above call it.
         */
        protected void AdjustView() {
        }

        // Validacion antes de insertar/editar
        gsGenericDataSource.OnBeforePost OBP = new gsGenericDataSource.OnBeforePost() {
            // Accepts every post. It is registered only for the card's lifetime, through
            // ManuallyCreateComponents and ManuallyDestroyComponents.
            public Boolean onBeforePost(pCursor Cursor, ContentValues ContentValues, ContentValues WhereContentValues) {
                // Puede hacer un post
                return true;
            }
        };

        protected gsGenericDataSource.OnAfterPost OAP = new gsGenericDataSource.OnAfterPost() {
            // Runs after the row is posted, so the code comes from the posted contentValues, which
            // also gives a newly inserted row its translations. SaveAllTranslations writes the
            // whole list first; with exactly two languages, the Ed_Nombre2 text is then stored for
            // the language at position 0, while with three only the list is saved.
            public void onAfterPost(pCursor cursor, ContentValues contentValues, ContentValues value) {

                //Traducciones
                cTranslations.SaveAllTranslations("TSER", contentValues.getAsString("Codigo"), TRANSLATION_VALUES);

                int MULTIDIOMA = cTranslations.GetCount();
                if (MULTIDIOMA == 2) {
                    int Idioma = cTranslations.GetLanguageCodeAtPos(0);
                    // Guardar el valor
                    String Original = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("TSER", contentValues.getAsString("Codigo"), Idioma, Original);
                }

            }
        };
    }

}
