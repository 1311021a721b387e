/*
 * Shows a small single-page card with a centred explanation label above one text editor named Ed.
 * The constructor sizes the card from the screen and registers TheCard_OnButtonClick. That
 * listener turns the BTOK and BTCANCEL editors into calls to OnSetValueButtonClick with codes 0
 * and 1. OnSetValueButtonClick forwards to whatever handler was given to
 * setOnSetValueButtonClickHandler. NombreActual is copied into Ed only in ViewInitialized, so it
 * has to be assigned before the view initialises. The handler reads the edited text back through
 * GetCurrentValue.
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

public class cVentaCambioNombreTicket extends gsGenericData {

    public boolean Mandatory = false;

    public String NombreActual;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    gsEditor jADFamilias;

    public cVentaCambioNombreTicket(Object pWindowParent, Context pView) {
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

        // On screens over 8 inches only the height changes. Below 9 inches it becomes half the
        // screen (1200 gives 600), otherwise height/2.2 truncated to int (1200 gives 545).
        // fullScreen is cleared only on this branch.
        if (pBasics.isPlus8Inch()){

            if (pBasics.screenInches < 9){
                setCardHeight(pBasics.getScreenHeight()/2);
                setCardWidth(pBasics.getScreenWidth()/3);
            } else {
                setCardHeight((int)((double)pBasics.getScreenHeight() / 2.2));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }

            fullScreen = false;

        }

    }

    /**
     * Returns true once BTOK or BTCANCEL has been passed on, whatever the handler returned, and
     * false for any other editor name.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor pEditor) {
        if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                // OK and Cancel both reach the handler and differ only by code 0 or 1. pValues is
                // null, so the handler has to read the name through GetCurrentValue.
                OnSetValueButtonClick(0, null);
            }
            else if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, null);
            }
            else {
                return false;
            }
            return true;
        }};

    @Override
    public void CreateFields() {

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2,
            -1, -2, cCommon.getLanguageString(R.string.HELPER_CAMBIONOMBRETICKET_EXPLANATION), null, "DM_NOMBRE_60", 0);
        // The label is looked up by the name given just above in order to set its HELPER_CENTER
        // class, so both names must stay equal.
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        // Ed starts empty here with the DM_NOMBRE_60 domain and gets its text later from
        // ViewInitialized.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, "", null, "DM_NOMBRE_60", 0);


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

        // A null NombreActual is passed to the editor as is. Changing the field after this point
        // does not update Ed.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);

    }

    public String GetCurrentValue(){
        // Casts whatever Ed holds to String, so a non-String value throws ClassCastException.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler pOnSetValueButtonClickHandler){
        onSetValueButtonClickHandler = pOnSetValueButtonClickHandler;
    }

    /**
     * Passes this card itself so the handler can call GetCurrentValue. Returns false when no
     * handler is registered.
     */
    protected boolean OnSetValueButtonClick(int pButtonCode, ArrayList<String> pValues){
        if (onSetValueButtonClickHandler != null){
            return onSetValueButtonClickHandler.ValueButtonClick(this, pButtonCode, pValues);
        } else {
            return false;
        }
    }

}
