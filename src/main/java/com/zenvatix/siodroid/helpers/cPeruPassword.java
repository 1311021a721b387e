/*
 * Shows a card with a single password-domain editor, filled from NombreActual when the view is
 * initialized and read back through GetCurrentValue. The OK button reports to the caller through
 * the handler set with setOnSetValueButtonClickHandler, using id 0, and cancel only ends the card.
 * The card's size depends on screen size, as set up in the constructor.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cPeruPassword extends gsGenericData {
    /**
     * This value is shown in the editor when the view is initialized, so set it before then; later
     * changes are not copied.
     */
    public String NombreActual;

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
        // "Ed" is the name that ViewInitialized and GetCurrentValue look up.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20,65, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_), null, "DM_PASSWORD_100", 0);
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
        edit.SetCurrentValue(NombreActual);
    }

    /**
     * Returns what is in the editor now, not NombreActual. The cast throws ClassCastException for
     * a non-String value.
     */
    public String GetCurrentValue(){
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed");
        return (String)editor.GetCurrentValue();
    }

    public cPeruPassword(Object WindowParent, Context context) {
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

        // On larger screens, a screen under 9 inches makes the card half the screen tall.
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
     * BTOK fires the handler with id 0 and ignores its answer. BTOK and BTCANCEL return true, and
     * other names return false.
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

    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object sender, int id, ArrayList<String> params);
    }

    public cPeruPassword.OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(cPeruPassword.OnSetValueButtonClickHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * Returns false when no handler is registered; otherwise returns the handler's answer with
     * this card as sender. Every call here passes null params.
     */
    protected boolean OnSetValueButtonClick(int ButtonID, ArrayList<String> params) {
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this,ButtonID, params);
        else
            return false;
    }

}
