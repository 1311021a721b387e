/*
 * A card with a single date editor: the constructor sizes the card from the screen and wires the
 * button listener, CreateFields adds the date editor "Ed" to view "main", ViewInitialized loads
 * FechaActual into it, and GetCurrentValue reads it back as a Date. Pressing BTOK forwards the
 * click to an externally registered handler, while BTCANCEL returns true without notifying anyone.
 * FechaActual should be assigned before the view initializes.
 */
package com.zenvatix.siodroid.documents;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aCambioFecha extends gsGenericData
{
	//----------------------------------------
	// card con un unico editor de fecha
	//----------------------------------------
	
    //Constructor
    public aCambioFecha(Object pWindowParent, Context pcontext)
    {
        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context = pcontext;
        setWindowParent(pWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Set Caption
        this.setHelpCaption("");
        this.setHelpMessage("");
       
        //propiedades de la card
        setCardHeight(pBasics.getScreenHeight() / 3);
        // By default each side is a third of the screen, e.g. a 1200x1920 screen gives a card 640
        // tall and 400 wide.
        setCardWidth(pBasics.getScreenWidth() / 3);

        //monitor de botones
        setOnUnboundExitListener(TheCard_OnButtonClick);
 	   
        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        //en tablets de mas de 8 pulgadas ajusta el tamaño de la card segun las pulgadas de la pantalla
	    if (pBasics.isPlus8Inch())
	    {
            // Tablets over 8 but under 9 inches get a taller card: 1920 / 2.5 = 768 after the int
            // cast. Larger tablets keep the one-third size.
            if (pBasics.screenInches < 9)
            {
                setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else {
                setCardHeight(pBasics.getScreenHeight() / 3);
                setCardWidth(pBasics.getScreenWidth() / 3);
            }

            //que no ocupe toda la pantalla
		    fullScreen=false;
	    }
    }

    //Listener de botones del card y del grid
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener()
    {
        // Returns true for BTOK and BTCANCEL and false for any other editor name. BTOK notifies
        // the handler with position 0 and null parameters, and the handler's result is ignored.
        @Override
        public Boolean Listener(gsEditor callerEditor)
        {
            //boton aceptar
            if (pBasics.isEquals(callerEditor.getEditorName(), "BTOK"))
            {
                //notifica al manejador externo
                OnSetValueButtonClick(0, null);

                return true;
            }
            //boton cancelar
            else if (pBasics.isEquals(callerEditor.getEditorName(), "BTCANCEL"))
            {
                return true;
            }
            return false;
        }
    };

    @Override
    public void DataInitialized() {
    }

	gsEditor jADFamilias;
	
    /**
     * Date shown when the view initializes. It is converted to a Calendar in ViewInitialized, so
     * it must be set before then.
     */
    public Date FechaActual;

    @Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Adds the date editor "Ed" to view "main"; ViewInitialized and GetCurrentValue look it up by
	 * these same names.
	 */
	@Override
	public void CreateFields() {

		//----------------------------------------
		//Fecha
		//----------------------------------------

        this.EditorAdd("main", pEnum.EditorKindEnum.ComboDate, "Ed", null, 20, 60, -1,-2, cCommon.getLanguageString(R.string.Fecha),null,"DM_NOMBRE_60",0);

		//----------------------------------------
		
	}

    @Override public void ViewInitialized() {
        // Uses the same "main"/"Ed" names as CreateFields, so renaming either one breaks this
        // lookup.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue(pBasics.DateToCalendar(this.FechaActual));
	}
	
    public Date GetCurrentValue() {
        // Casts the editor value to Calendar, which relies on the ComboDate editor holding a
        // Calendar.
        return pBasics.CalendarToDate((Calendar)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue());
    }

    //manejador externo del evento de pulsar el boton aceptar
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler handler)
    {
        onSetValueButtonClickHandler = handler;
    }

    //invoca el manejador externo cuando pulsan el boton aceptar.
    protected boolean OnSetValueButtonClick(int pos,
                                         ArrayList<String> ResultParameters
    )
    {
        // With no registered handler the click is not forwarded and false is returned.
        if (onSetValueButtonClickHandler != null)
        {
            return onSetValueButtonClickHandler.ValueButtonClick(this, pos, ResultParameters);
        }
        else
        {
            return false;
        }
    }
}
