/*
 * Shows a card for changing a name: a centered explanation label above a text editor filled from
 * NombreActual. The caller sets NombreActual before the view is initialized and reads the edit
 * back with GetCurrentValue. OK is reported through the handler set with
 * setOnSetValueButtonClickHandler, called with id 0.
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

public class cVentaCambioNombre extends gsGenericData {
    gsEditor jADFamilias;

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFields() {
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_CAMBIONOMBRE_EXPLANATION), null, "DM_NOMBRE_60", 0);
        // The label is looked up after EditorAdd so the lookup finds it and can give it the
        // centered style.
        GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20,60, -1, 66, "", null, "DM_NOMBRE_60", 0);
    }

    @Override

    public void CreateFooterBar() {

    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized(){
        gsEditor edit = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed");
        // NombreActual is copied here once; later changes to the field do not update the editor.
        edit.SetCurrentValue(NombreActual);
    }

    /**
     * Returns the typed text, not NombreActual. The cast throws ClassCastException for a
     * non-String value.
     */
    public String GetCurrentValue(){
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed");
        return (String)editor.GetCurrentValue();
    }

    public String NombreActual;

    public cVentaCambioNombre(Object WindowParent, Context context) {
        super(null);

        this.DataTable = "tm_Familias";
        this.Claves.add("Codigo");

        this.context = context;

        setWindowParent(WindowParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // The default size is a third of the screen height and width.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // On screens above 8 inches, a screen under 9 inches gets half the screen height.
        // Otherwise the height is divided by 2.2 and truncated, so 1200 px gives 545. The width
        // stays a third and full screen is turned off.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int)((double) pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen = false;
        }

    }

    /**
     * BTOK notifies the handler with id 0 and returns true whatever the handler answers. BTCANCEL
     * returns true, and other names return false.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        public Boolean Listener(gsEditor button) {
            boolean result = false;

            if (pBasics.isEquals(button.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0, null);
                result = true;
            } else if (pBasics.isEquals(button.getEditorName(),"BTCANCEL")) {
                result = true;
            }

            return result;
        }
    };

    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * Forwards to the handler with this card as sender; with no handler it returns false. Every
     * call here passes null params.
     */
    protected boolean OnSetValueButtonClick(int ButtonID, ArrayList<String> params) {
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this,ButtonID, params);
        else
            return false;
    }

}
