/*
 * Shows a card with one password field and lets the caller react to OK or Cancel. CreateFields
 * registers editor "Ed" in data view "main". ViewInitialized then focuses it, shows the soft
 * keyboard, and makes Enter or an IME action call Force_Method_Unbound_Ok("main").
 * TheCard_OnButtonClick passes OK as field 0 and Cancel as field 1 to the registered handler with
 * a null value list, and hides the keyboard only when the handler accepts. The caller reads the
 * typed text through GetCurrentValue and can wipe it with ClearCurrentValue.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cLoginPassword extends gsGenericData {
    gsEditor jADFamilias;

     /**
      * Over 8 inches the card is a third of the width and half the height, or from 9 inches up the
      * height divided by 2.2 (1200 / 2.2 = 545.45, cast down to 545). Smaller screens get half the
      * height and the full width.
      */
     public cLoginPassword(Object parent, Context context) {
        super(null);

        DataTable = "tm_Familias";
        Claves.add("Codigo");

         this.context = context;
         this.setWindowParent (parent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

         setCardHeight(pBasics.getScreenHeight() / 3);
         setCardWidth(pBasics.getScreenWidth() / 3);

         setOnUnboundExitListener(TheCard_OnButtonClick);
        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

         if (pBasics.isPlus8Inch())
         {
             if (pBasics.screenInches<9) {
				 this.setCardHeight(pBasics.getScreenHeight() / 2);
				 this.setCardWidth(pBasics.getScreenWidth() / 3);
			 } else
			 {
				 this.setCardHeight((int)(pBasics.getScreenHeight() / 2.2));
				 this.setCardWidth(pBasics.getScreenWidth() / 3);
			 }
             this.fullScreen = false;
         }
         else
         {
			 this.setCardHeight(pBasics.getScreenHeight() / 2);
			 this.setCardWidth(pBasics.getScreenWidth());
             this.fullScreen = false;
         }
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
    public void CreateFields() {
		// "main" and "Ed" are the keys that ViewInitialized, GetCurrentValue, ClearCurrentValue
		// and the exit listener use to find this field again.
		EditorAdd("main" , pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_de_Acceso),null, "DM_PASSWORD_100", 0);
    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }


    @Override
    public void ManuallyDestroyComponents() {
        
    }

    @Override
    public void ViewInitialized() {
        // Looks up the field and unwraps it down to the gsEditText, so that focus, key and
        // editor-action listeners can be set on it.
        gsEditText edComponent = (gsEditText) ((gsAbstractEditText)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
		edComponent.requestFocus();

		edComponent.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// RECOJO EL EVENTO DEL ENTER
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// GO, SEND, NEXT and DONE all submit, so whichever action the keyboard puts on its
				// enter key behaves like OK; other actions are left to default handling.
				if (actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE) {
					Force_Method_Unbound_Ok("main");
					return true;
				} else {
					return false;
				}
			}
		});

		// Covers hardware keyboards. Only ACTION_DOWN submits, so the key-up of the same press
		// does not fire OK a second time.
		edComponent.getComponent().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if the event is an 'enter' key down event
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					Force_Method_Unbound_Ok("main");
					return true;
				}
				return false;
			}

		});


		// toggleSoftInput flips the keyboard state, so it opens the keyboard only if it is hidden
		// at this point.
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Casts the editor value to String, so a value of any other type would throw
     * ClassCastException.
     */
    public String GetCurrentValue() {
    	return (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void ClearCurrentValue() {
    	 this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue("");
     }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor gsDataView) {
            if (pBasics.isEquals(gsDataView.getEditorName(),"BTOK")) {
				// A false answer from the handler, or no handler at all, keeps the keyboard up and
				// returns false.
				if (OnSetValueButtonClick (0 , null)) {
					gsEditText edComponent = (gsEditText) ((gsAbstractEditText)cLoginPassword.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
					InputMethodManager imm = (InputMethodManager)cLoginPassword.this.context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edComponent.getWindowToken(), 0);
					return true;
				} else
					return false;
            } else if (pBasics.isEquals(gsDataView.getEditorName(),"BTCANCEL")) {
				// Cancel follows the same path with field 1, so the handler tells the two buttons
				// apart by the field number.
				if (OnSetValueButtonClick (1 , null)) {
					gsEditText edComponent = (gsEditText) ((gsAbstractEditText)cLoginPassword.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
					InputMethodManager imm = (InputMethodManager)cLoginPassword.this.context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edComponent.getWindowToken(), 0);
					return true;
				} else
					return false;
            }   else
                  return false;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////  ENVENTO ValueButtonClick  //////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;
    public void setOnSetValueButtonClickHandler (aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
        onSetValueButtonClickHandler = listener;
    }
    /**
     * The value list is always null in this class; the result is false when no handler is
     * registered.
     */
    protected boolean OnSetValueButtonClick (final int field, final ArrayList<String> value) {
        if (onSetValueButtonClickHandler != null) {
            return (onSetValueButtonClickHandler.ValueButtonClick(this, field, value));
        } else
            return false;
    }
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////  ENVENTO ValueButtonClick  //////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
}
