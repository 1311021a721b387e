/*
 * Shows a card with an explanation label and a single text editor "Ed", which ViewInitialized
 * prefills from TextoActual. No query is loaded, and the entered text is read back with
 * GetCurrentValue. TheCard_OnButtonClick forwards action 0 for BTOK and 1 for BTCANCEL to an
 * aArticulosHelper.OnSetValueButtonClickSuplementosHandler. It always passes a null list, so the
 * handler has to call GetCurrentValue to get the text.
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

public class cVentaTextoCocina extends gsGenericData {

    gsEditor jADFamilias;

    /**
     * Text placed into Ed during ViewInitialized; it must be set before the view is initialized.
     */
    public String TextoActual;

    public cVentaTextoCocina(Object windowParent, Context context) {
        super(null);
        this.DataTable = "tm_Familias";

        this.Claves.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                // Screens of 9 inches or more get a slightly shorter card: a 1200 px high screen
                // gives (int)(1200 / 2.2) = 545 instead of 600. Width stays a third.
                this.setCardHeight((int) (pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen = false;
        }

    }

    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor editor) {

            // Both buttons report with a null list and return true whatever the handler answers;
            // any other editor name returns false.
            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                OnSetValueButtonClick(0, null);
                return true;
            }

            if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, null);
                return true;
            }

            return false;
        }
    };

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
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {

        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_TEXTOCOCINA_EXPLANATION), null, "DM_NOMBRE_60", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        // Ed is created with a null data source; its text is set in ViewInitialized and read by
        // GetCurrentValue.
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, "", null, "DM_NOMBRE_60", 0);

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {

        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(this.TextoActual);

    }

    public String GetCurrentValue() {

        // The editor value is cast to String; null passes through, and a non-String value would
        // throw ClassCastException.
        return (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * The list argument is null on every call from this class's listener; false is returned when
     * no handler is set.
     */
    protected boolean OnSetValueButtonClick(int action, ArrayList<String> value) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, action, value);
        }
        return false;
    }



}
