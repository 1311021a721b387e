/*
 * Shows a single-page card with a centred explanation label and one numeric editor, Ed, using the
 * DM_NUMERIC_0DEC domain. ComensalesActuales is copied into Ed when the view initialises.
 * TheCard_OnButtonClick sends BTOK to the registered handler with code 0 and returns its result.
 * BTCANCEL returns true without calling the handler. Both the starting value and the result travel
 * as String, so the handler gets the count from GetCurrentValue and has to parse it itself.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cVentaComensales extends gsGenericData {

    public String ComensalesActuales;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    gsEditor jADFamilias;

    public cVentaComensales(Object pWindowParent, Context pView) {
        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");
        context = pView;
        setWindowParent(pWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

        // By default the card is a third of the screen each way: a 1200x1920 screen gives a card
        // 400 high and 640 wide.
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // Above 8 inches the height becomes half the screen below 9 inches (1200 gives 600),
        // otherwise height/2.2 truncated (1200 gives 545). The width stays a third, and fullScreen
        // is cleared only on this branch.
        if (pBasics.isPlus8Inch()){

            if (pBasics.screenInches < 9){
                setCardHeight(pBasics.getScreenHeight()/2);
                setCardWidth(pBasics.getScreenWidth()/3);
            } else {
                setCardHeight((int)((double)pBasics.getScreenHeight() / 2.2));
                setCardWidth(pBasics.getScreenWidth()/3);
            }

            fullScreen = false;

        }

    }

    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor pEditor) {
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                // The handler's answer decides what OK reports; with no handler registered OK
                // returns false.
                return OnSetValueButtonClick(0, null);
            }
            else if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                // Cancel is reported as handled but never reaches the handler.
                return true;
            }
            else {
                return false;
            }
        }};

    @Override
    public void CreateFields() {

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2,
            -1, -2, cCommon.getLanguageString(R.string.HELPER_COMENSALES_EXPLANATION), null, "DM_NOMBRE_60", 0);
        // The label is looked up by the name just given to it, so both names must stay equal for
        // HELPER_CENTER to be applied.
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        // DM_NUMERIC_0DEC is the domain of the count field, while the label above reuses
        // DM_NOMBRE_60.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, "", null, "DM_NUMERIC_0DEC", 0);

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
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {

        // Copies ComensalesActuales once; a null value goes to the editor as is.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(ComensalesActuales);

    }

    public String GetCurrentValue(){
        // Casts the editor's value to String; if the numeric domain stores a non-String value,
        // this throws ClassCastException.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler pOnSetValueButtonClickHandler){
        onSetValueButtonClickHandler = pOnSetValueButtonClickHandler;
    }

    /**
     * Hands this card to the handler so it can read GetCurrentValue. Returns false when none is
     * set.
     */
    protected boolean OnSetValueButtonClick(int pButtonCode, ArrayList<String> pValues){
        if (onSetValueButtonClickHandler != null){
            return onSetValueButtonClickHandler.ValueButtonClick(this, pButtonCode, pValues);
        } else {
            return false;
        }
    }

}
