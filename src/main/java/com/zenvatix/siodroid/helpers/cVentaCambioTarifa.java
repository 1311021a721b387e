/*
 * Shows a single-page card holding one combo box, Ed, over the DM_TARIFAS_VENTA domain. The combo
 * box is preselected with TarifaActual when the view initialises. TheCard_OnButtonClick sends only
 * BTOK to the registered handler, with code 0, and returns the handler's answer. BTCANCEL returns
 * true without calling the handler. The handler reads the chosen rate from GetCurrentValue, so
 * TarifaActual and the handler must be set before the card is used.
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

public class cVentaCambioTarifa extends gsGenericData {

    public String TarifaActual;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    gsEditor jADFamilias;

    public cVentaCambioTarifa(Object pWindowParent, Context pView) {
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
        // is cleared only here.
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

    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor pEditor) {
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                // The handler's result is returned as is, so a handler that returns false, or no
                // handler at all, makes OK report that it was not handled.
                return OnSetValueButtonClick(0, null);
            }
            else if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                // Cancel never reaches the handler, so the handler only ever sees code 0 from this
                // card.
                return true;
            }
            else {
                return false;
            }
        }};

    @Override
    public void CreateFields() {

        // The combo's caption comes from the Tarifa language string. Its entries come from the
        // DM_TARIFAS_VENTA domain.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed", null, 20, 60, -1, -2, cCommon.getLanguageString(R.string.Tarifa), null, "DM_TARIFAS_VENTA", 0);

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

        // Preselects TarifaActual once; a null value is passed to the editor as is.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(TarifaActual);

    }

    public String GetCurrentValue(){
        // Casts the selected value to String, so a non-String value throws ClassCastException.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler pOnSetValueButtonClickHandler){
        onSetValueButtonClickHandler = pOnSetValueButtonClickHandler;
    }

    /**
     * Returns false when no handler is registered; otherwise hands this card to the handler.
     */
    protected boolean OnSetValueButtonClick(int pButtonCode, ArrayList<String> pValues){
        if (onSetValueButtonClickHandler != null){
            return onSetValueButtonClickHandler.ValueButtonClick(this, pButtonCode, pValues);
        } else {
            return false;
        }
    }

}
