/*
 * Shows a dialog with one text field, preloaded from CodigoActual, that the caller reads back with
 * GetCurrentValue. The field's label comes from the CAJA/FIELDTENDEREDRECEIPT setting. Its domain
 * is numeric with no decimals when CAJA/NAMEDTENDEREDRECEIPT equals "0", and a name domain
 * otherwise; either way, input is capped at 16 characters. OK and Cancel are forwarded to the
 * registered handler as button ids 0 and 1.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;

import java.util.ArrayList;

public class cCobroCambioNombre extends gsGenericData {
    gsEditor jADFamilias;
    /**
     * Must be set before the view initializes, since ViewInitialized copies it into the field.
     */
    public String CodigoActual;
    public boolean Mandatory = false;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler=null;

    public cCobroCambioNombre(Object windowparent, Context ctx ) {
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

        // The listener field is initialized before this constructor body runs, so it is not null
        // here.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0)
            {
                setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else
            {
                // On screens of 9 inches or more, the height is the screen height divided by 2.2
                // and truncated, for example 1200 becomes 545; smaller large screens use half.
                setCardHeight((int) (pBasics.getScreenHeight() / 2.2));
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
        String temp = gsConfigData.GetConfig("CAJA","FIELDTENDEREDRECEIPT");
        // Only the exact value "0" selects the numeric domain; any other setting value uses the
        // name domain.
        if(pBasics.isEquals("0",gsConfigData.GetConfig("CAJA","NAMEDTENDEREDRECEIPT")) ){
            EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, temp, null, "DM_NUMERIC_0DEC", 0);
        }else{
            EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, temp, null, "DM_NOMBRE_16", 0);
        }
        // The 16-character cap is applied after either branch, so it holds for both domains.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").setTextMaxLength(16);
    }

    @Override
    public void ViewInitialized() {
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(CodigoActual);
    };

    /**
     * BTOK and BTCANCEL are reported as ids 0 and 1 and return true; other editors return false.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor Editor) {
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
        // The editor value is cast to String, so callers get the field text as entered.
        return (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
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
}
