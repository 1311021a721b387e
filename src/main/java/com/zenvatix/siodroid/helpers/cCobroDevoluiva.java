/*
 * Shows a dialog with one name field, labeled with the devoluiva_customer text and limited to the
 * DM_NOMBRE_60 domain, for entering a customer. The field is filled from CodigoActual when the
 * view initializes, or later through SetCodigoActual. The caller reads it back with
 * GetCurrentValue. OK and Cancel are forwarded to the registered handler as button ids 0 and 1.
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

public class cCobroDevoluiva extends gsGenericData {
    gsEditor jADFamilias;
    /**
     * Copied into the field by ViewInitialized, so it must be set before the view is built.
     */
    public String CodigoActual;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler=null;

    public cCobroDevoluiva(Object windowparent,Context ctx ) {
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
        setCardWidth(pBasics.getScreenWidth() / 3);

        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0)
            {
                // Under 9 inches, the height is the screen height divided by 2.5 and truncated,
                // for example 1000 becomes 400; 9 inches or more keep a third.
                setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else
            {
                setCardHeight(pBasics.getScreenHeight() / 3);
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
        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66,cCommon.getLanguageString(R.string.devoluiva_customer), null, "DM_NOMBRE_60",0);
    }

    @Override
    public void ViewInitialized() {
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(CodigoActual);
    };

    public void SetCodigoActual(String Cod) {
        // Writes straight into the editor and leaves CodigoActual unchanged, so a later
        // ViewInitialized would restore the old CodigoActual.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(Cod);
    };

    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor Editor) {
            // BTOK gives id 0 and BTCANCEL id 1, both returning true; any other editor returns
            // false.
            if (pBasics.isEquals(Editor.getEditorName(), "BTOK"))
                OnSetValueButtonClick(0, null);
            else if(pBasics.isEquals(Editor.getEditorName(), "BTCANCEL"))
                OnSetValueButtonClick(1, null);
            else
                return false;

            return true;
        }
    };

    @Override
    public void DataInitialized() {
    };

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
        // Returns the editor's current value cast to String.
        return (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClick)
    {
        onSetValueButtonClickHandler = onSetValueButtonClick;
    }

    protected boolean OnSetValueButtonClick(int buttondefId, ArrayList<String> selected)
    {
        // With no handler registered, the press is ignored and false is returned.
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, buttondefId, selected);
        else
            return false;
    }
}
