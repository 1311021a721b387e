/*
 * Shows a dialog with one numeric field, with no decimals, for a room number, labeled with the
 * NUMERO_HABITACION language text. The field starts with no preset value, because ViewInitialized
 * is empty. OK and Cancel are forwarded to the registered handler as button ids 0 and 1, and the
 * caller reads the entry with GetCurrentValue.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;

public class cCobroHabitacion extends gsGenericData {
    gsEditor jADFamilias;
    public double ammount=0;
    public double tip=0;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler=null;
    public sdTicketPago TPA;

    public cCobroHabitacion(Object windowparent, Context ctx ) {
        super(null);

        //Tabla principal
        DataTable = "tm_Familias";

        Claves.add("Codigo");

        this.context = ctx;
        this.setWindowParent(windowparent);

        //por defecto lo abrimos en modo búsqueda
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Caption de la ayuda
        setHelpCaption("");

        //Texto de ayuda
        setHelpMessage("");

        //Tamaño estándar del formulario de edición de datos
        setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        // TheCard_OnButtonClick is declared below but, as an instance field initializer, it runs
        // before this constructor body, so it is already set here.
        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0)
            {
                // Screens over 8 inches get half the height in both branches, a third of the
                // width, and no full screen.
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else
            {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen= false;
        }

    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFields() {

        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Habitacion", null, 20, 80, -1, 66, cCommon.getLanguageString("NUMERO_HABITACION"), null, "DM_NUMERIC_0DEC",false,0);

    }

    @Override
    public void ViewInitialized() {
    }

    @Override
    public void DataInitialized() {
    }

    @Override
    public void CreateFooterBar() {
    }


    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateActions() {
    }

    public String GetCurrentValue() {
        // Returns the editor value cast to String; the numeric domain does not turn it into a
        // number.
        return (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Habitacion").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClick)
    {
        onSetValueButtonClickHandler = onSetValueButtonClick;
    }

    protected boolean OnSetValueButtonClick(int buttondefId, ArrayList<String> selected)
    {
        // Returns false when no handler has been registered.
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, buttondefId, selected);
        else
            return false;
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor Editor) {
            // BTOK gives id 0 and BTCANCEL id 1, both returning true; any other editor returns
            // false so it is not treated as handled.
            if (pBasics.isEquals(Editor.getEditorName(), "BTOK"))
                OnSetValueButtonClick(0, null);
            else if(pBasics.isEquals(Editor.getEditorName(), "BTCANCEL"))
                OnSetValueButtonClick(1, null);
            else
                return false;

            return true;
        }
    };
}
