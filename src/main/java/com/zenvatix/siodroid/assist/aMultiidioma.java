/*
 * A dialog that edits the translations of one item, identified by CLASE and CODIGO. It shows a row
 * for each language that cTranslations defines, with a read-only flag image and a text editor.
 * When the view is initialized it loads the stored translations and fills the editors. When it
 * closes it reads the editors back into RESULT_TRANSLATION_VALUES. The editor names built in
 * CreateFields ("Ed_Bandera_" and "Ed_Traduccion_" plus the language Codigo) must match the names
 * that ViewInitialized and GetEnteredLanguages look up.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aMultiidioma extends gsGenericData {
    /**
     * When true, each translation uses a Memo editor and the Pad translation source. It must not
     * change between CreateFields and GetEnteredLanguages, because the cast there depends on which
     * editor kind was created.
     */
    public boolean ISPAD = false;
    public String CLASE = "";
    public String CODIGO = "";
    public String TEXTONATIVO = "";
    /**
     * Callers may preload this list. If it is null or empty when the view initializes, it is
     * fetched from cTranslations instead.
     */
    public ArrayList<ContentValues> TRANSLATION_VALUES = null;
    /**
     * Filled only in BeforeClose, so it stays null until the dialog closes.
     */
    public ArrayList<ContentValues> RESULT_TRANSLATION_VALUES = null;

    public aMultiidioma(Object OwnerForm,Context currentContext) {
        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");
        context=currentContext;
        setWindowParent(OwnerForm);

                gsGenericDataKind =  pEnum.gsGenericDataKindEnum.Grid;
                setHelpCaption("");
                setHelpMessage("");

                setCardHeight(350);
                setCardWidth(620);


        OperationID = "main";
    }

    @Override
    public void ViewInitialized() {
        // The heading label is set only for the classes FAMI and PROD. Any other class leaves it
        // empty.
        if (pBasics.isEquals(CLASE, "FAMI"))
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").SetCurrentValue(cCommon.getLanguageString(R.string.Familia) + ": " + CODIGO);

        if (pBasics.isEquals(CLASE, "PROD"))
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").SetCurrentValue(cCommon.getLanguageString(R.string.Articulo) + ": " + CODIGO);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoNativo").SetCurrentValue(TEXTONATIVO);

        // Null and empty lists are treated the same, and both trigger a load. A non-empty
        // preloaded list is used as given.
        if (TRANSLATION_VALUES==null){
            if (!ISPAD)
                TRANSLATION_VALUES = cTranslations.GetAllTranslations(CLASE, CODIGO);
            else
                    TRANSLATION_VALUES = cTranslations.GetAllTranslationsPad(CLASE, CODIGO);
        }else if (TRANSLATION_VALUES.size()==0) {
            if (!ISPAD)
                TRANSLATION_VALUES = cTranslations.GetAllTranslations(CLASE, CODIGO);
            else
                TRANSLATION_VALUES = cTranslations.GetAllTranslationsPad(CLASE, CODIGO);
        }

        for (ContentValues ics : cTranslations.GetDefinedLanguages())
        {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Bandera_" + ics.getAsString("Codigo")).SetCurrentValue(ics.getAsByteArray("Imagen"));

                    // Language code 0 is the native language. Its row shows TEXTONATIVO instead of
                    // a stored translation.
                    if (pBasics.isEquals(Integer.valueOf(0), ics.getAsInteger("Codigo")))
                    {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_" + ics.getAsString("Codigo")).SetCurrentValue(TEXTONATIVO);
                    }
                    else
                    {
                        // Matching compares the language Codigo, as a string, with trIdioma. If
                        // several entries match, the last one wins. If none match, the editor
                        // keeps its current value.
                        for (ContentValues icv : TRANSLATION_VALUES)
                        {

                            if (pBasics.isEquals(ics.getAsString("Codigo"), icv.getAsString("trIdioma")))
                            {
                                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_" + ics.getAsString("Codigo")).SetCurrentValue(icv.getAsString("Descripcion"));
                            }
                        }
                    }

        }

        // The base hook runs only after every editor value has been set.
        super.ViewInitialized();
    }

    /**
     * Returns one row per non-native language, holding the editor's current text. For example,
     * defined languages 0, 1 and 2 give two rows, with trIdioma "1" and "2". Each row carries
     * CLASE and CODIGO.
     */
    public ArrayList<ContentValues> GetEnteredLanguages()
    {
        ArrayList<ContentValues> Devolver = new ArrayList<ContentValues>();

        for (ContentValues ics : cTranslations.GetDefinedLanguages())
        {
            if (!pBasics.isEquals(Integer.valueOf(0), ics.getAsInteger("Codigo")))
            {
                ContentValues icv = new ContentValues();
                icv.put("trClase", CLASE);
                icv.put("trCodigo", CODIGO);
                icv.put("trIdioma", ics.getAsString("Codigo"));
                if (!ISPAD)
                    icv.put("Descripcion", (String) ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_" + ics.getAsString("Codigo")).getComponentReference()).GetValue());
                else
                    icv.put("Descripcion", (String) ((gsAbstractEditMemo)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_" + ics.getAsString("Codigo")).getComponentReference()).GetValue());

                Devolver.add(icv);
            }
        }

        return Devolver;
    }

    @Override
    public void BeforeClose() {
        super.BeforeClose();

        // Runs after the base close handling. Callers then read the entered translations from
        // RESULT_TRANSLATION_VALUES.
        RESULT_TRANSLATION_VALUES = GetEnteredLanguages();
    }

    @Override
    public void CreateDataConnection() {
        QueryAdd("main", "SELECT * FROM tm_Traducciones", "main");
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void CreateFields() {

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_ClaseCodigo", null, 20,80, 100, 25, null, null, "DM_CODIGO_20",0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_TextoNativo", null, 20,81, 100, 25, null, null, "DM_CODIGO_20",0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ClaseCodigo").setLabelClass("LEFT_BIG");

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoNativo").setLabelClass("LEFT_BIG_BOLD");

        // Y is the row position. The two labels use rows 80 and 81, so the first language goes on
        // row 82 and each later language on the next row. The third language, for example, lands
        // on row 84.
        int Y = 82;
        for (ContentValues ics : cTranslations.GetDefinedLanguages())
        {
            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Bandera_" + ics.getAsString("Codigo"), null, 20,Y, 90, 65, null, null, "DM_IMAGEN",0);

            // Width/height -1 and -2 are the match-parent and wrap-content layout sizes
            if (pBasics.IsFullSize()) {
                // On full-size screens a single-line editor is capped at a width of 4 inches,
                // converted to pixels.
                if (!ISPAD)
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Traduccion_" + ics.getAsString("Codigo"), null, 21, Y, pBasics.DPixelsPto(pBasics.setMaxWidthInInches(4.0)), 65, ics.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
                else
                    EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Traduccion_" + ics.getAsString("Codigo"), null, 21, Y, -1, -2, ics.getAsString("Nombre"), null, "DM_CODIGO_20", 0);
            }
            else{
                if (!ISPAD)
                    EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Traduccion_" + ics.getAsString("Codigo"), null, 21, Y, -1, 65, ics.getAsString("Nombre"), null, "DM_CODIGO_20",0);
                        else
                    EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Traduccion_" + ics.getAsString("Codigo"), null, 21, Y, -1, -2, ics.getAsString("Nombre"), null, "DM_CODIGO_20",0);
            }

            // Flags are always read-only. The native language row is also locked, because its text
            // comes from TEXTONATIVO and GetEnteredLanguages skips it.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Bandera_" + ics.getAsString("Codigo")).setEditorReadOnly(true);
            if (pBasics.isEquals(Integer.valueOf(0), ics.getAsInteger("Codigo")))
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Traduccion_" + ics.getAsString("Codigo")).setEditorReadOnly(true);

            Y += 1;
        }

    }

    /**
     * No toolbar, components, footer or filter bar are added. The form consists only of the
     * editors from CreateFields.
     */
    @Override
    public void CreateToolBar() {
    }

    @Override
    public void ManuallyCreateComponents() {
    }

    @Override
    public void ManuallyDestroyComponents() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateFilterBar() {
    }

}
