/*
 * Shows a card with four text editors for four free parameters, preloaded from Param1 to Param4
 * and read back through GetParam1Value to GetParam4Value. BTOK forwards to the registered
 * suplementos handler with index 0 and a null value list. The caller sets Param fields before the
 * view initializes and reads values back while the editors still exist.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaGermanWork extends gsGenericData {
    gsEditor jADFamilias;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    /**
     * Initial editor texts, copied into the editors by ViewInitialized; changes made after that
     * are not shown.
     */
    public String Param1="";
    public String Param2="";
    public String Param3="";
    public String Param4="";

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener()
    {
        public Boolean Listener(gsEditor ed)
        {
            if (pBasics.isEquals(ed.getEditorName(), "BTOK"))
            {
                // The handler decides the outcome; with no handler registered this returns false.
                return OnSetValueButtonClick(0, null);
            }
            else if (pBasics.isEquals(ed.getEditorName(), "BTCANCEL"))
            {
                return true;
            }
            // Editors other than BTOK and BTCANCEL return false.
            return false;
        };
    };

    public cVentaGermanWork(Object windowParent, Context context) {
        super(null);
        DataTable = "tm_Familias";
        Claves.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        // Half the screen in each direction by default, for example 600 for a screen height of
        // 1200.
        setCardHeight(pBasics.getScreenHeight() / 2);
        setCardWidth(pBasics.getScreenWidth() / 2);
        setOnUnboundExitListener(TheCard_OnButtonClick);
        this.PageLayout = pEnum.pageLayout.Single;


        // On screens where isPlus8Inch holds, both branches set the width to screen width divided
        // by 1.4, truncated to int (1920 gives 1371), and turn off fullScreen.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                setCardHeight(pBasics.getScreenHeight() / 2);
                setCardWidth((int) (pBasics.getScreenWidth() / 1.4));
            } else {
                setCardHeight(pBasics.getScreenHeight() / 2);
                setCardWidth((int) (pBasics.getScreenWidth() / 1.4));
            }
            fullScreen=false;
        }

    }

    // ****
// CREAMOS LOS FIELDS & EDITORS DEL FORMULARIO
    // ****
    public void CreateFields() {



        // Large screens give each editor a fixed size of 400 and positions that combine 20 or 21
        // with 60 or 61. Other screens place all four at 20 with 60 through 63 and pass -1 in
        // place of 400.
        if (pBasics.isPlus8Inch()) {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 21, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 21, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60", 0);
        }
        else
        {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 20, 61, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 62, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 20, 63, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60", 0);
        }
    }

    public void CreateDataConnection() {

    }

    public void ViewInitialized() {
        // Runs once the editors exist; setting Param1 to Param4 after this point has no effect on
        // the shown text.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param1").SetCurrentValue(Param1);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param2").SetCurrentValue(Param2);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param3").SetCurrentValue(Param3);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param4").SetCurrentValue(Param4);
    }

    public void DataInitialized() {
    }

    public void CreateToolBar() {
    }

    public void CreateFooterBar() {
    }

    public void CreateFilterBar() {
    }

    public void CreateActions() {
    }

    public String GetParam1Value()
    {
        // Casts the editor's current value to String, so it relies on the Edit editor holding a
        // String or null; the card's editors must still exist when this is called.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param1").GetCurrentValue();
    }
    public String GetParam2Value()
    {
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param2").GetCurrentValue();
    }
    public String GetParam3Value()
    {
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param3").GetCurrentValue();
    }
    public String GetParam4Value()
    {
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Param4").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler h)
    {
        this.onSetValueButtonClickHandler = h;
    }

    protected boolean OnSetValueButtonClick(int clickedIndex, ArrayList<String> selectedValues) {
        if (this.onSetValueButtonClickHandler != null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, clickedIndex, selectedValues);
        } else {
            return false;
        }
    }


}
