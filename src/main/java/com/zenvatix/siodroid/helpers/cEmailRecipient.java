/*
 * Shows a small dialog card with a single text field for an email address, focuses it, forces the
 * soft keyboard open and reports the outcome through OnSetValueButtonClickHandler. BTOK sends the
 * typed text with button 0 and hides the keyboard only when the handler accepts it. BTCANCEL sends
 * button 1 with null and always hides the keyboard. The field's IME-action and Enter-key listeners
 * call Force_Method_Unbound_Ok for the main view.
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
import com.zenvatix.siodroid.cCommon;

public class cEmailRecipient extends gsGenericData {

    gsEditor jADFamilias;

    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object sender, int button, String Value);
    }

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler listener) {
        onSetValueButtonClickHandler = listener;
    }

    /**
     * Returns the handler's answer; without a handler it returns false, which makes BTOK return
     * false as well.
     */
    protected boolean OnSetValueButtonClick(int button, String Value) {
        OnSetValueButtonClickHandler listener = onSetValueButtonClickHandler;
        if(listener != null) {
            return listener.ValueButtonClick(this, button, Value);
        }
        else {
            return false;
        }
    }

    @Override
    public void ManuallyDestroyComponents() {

    }

    /**
     * The card starts at a third of the screen in each direction, but every branch of the size
     * check below replaces both dimensions.
     */
    public cEmailRecipient(Object _ActiveWindow, Context _context) {
        super(null);
        DataTable="tm_Familias";
        //Indicamos los campos claves.
        Claves.add("Codigo");
        //Inicializamos variables internas.
        context = _context;
        setWindowParent(_ActiveWindow);

        //Set the kind of the card
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Set some basic infos
        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);

        //Gestion de eventos en esta ctrl
        setOnUnboundExitListener(TheCard_OnButtonClick);

        //Layout de la pagina
        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // Devices reported as over 8 inches get a third of the width. Below 9 inches they get half
        // the height; from 9 inches up the height is divided by 2.2, e.g. 1600 px / 2.2 = 727.
        // Smaller devices get half the height and the full width.
        if(pBasics.isPlus8Inch()) {
            if(pBasics.screenInches < 9) {
                setCardHeight((pBasics.getScreenHeight() / 2));
                setCardWidth((pBasics.getScreenWidth() / 3));
            }
            else {
                double dDivisor = pBasics.getScreenHeight();
                dDivisor /= 2.2;
                setCardHeight((int)dDivisor);
                setCardWidth((pBasics.getScreenWidth() / 3));
            }

            fullScreen = false;
        }else {
            setCardHeight((pBasics.getScreenHeight() / 2));
            setCardWidth(pBasics.getScreenWidth());
            fullScreen = false;
        }
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor _currentEditor) {
            // The typed text is sent with button 0. Only if the handler accepts it is the keyboard
            // hidden and true returned; otherwise false is returned and the keyboard stays open.
            if ( pBasics.isEquals(_currentEditor.getEditorName(), "BTOK") ) {

                if(OnSetValueButtonClick(0, (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue())) {
                    //Cerrar el teclado movil
                    gsEditText ED = (gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ED.getWindowToken(), 0);

                    return true;
                }
                else {
                    return false;
                }
            }
            else if ( pBasics.isEquals(_currentEditor.getEditorName(), "BTCANCEL") ) {
                // Cancel ignores the handler's answer and always hides the keyboard and returns
                // true.
                OnSetValueButtonClick(1, null);

                //Cerrar el teclado movil
                gsEditText ED = (gsEditText)((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ED.getWindowToken(), 0);

                return true;
            }

            // Any other editor name returns false.
            return false;
        }
    };

    @Override
    public void CreateDataConnection() {

    }

    /**
     * A single Edit editor named Ed, not bound to any data field; every accessor in this class
     * finds it by that name.
     */
    @Override
    public void CreateFields() {
        //Textbox con el email
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66,
                cCommon.getLanguageString(R.string.DIRECCION_EMAIL), null, "DM_NOMBRE_100", 0);
    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateActions() {

    }

    /**
     * Needs the view to exist, because it works on the component behind Ed: it sets focus, wires
     * the keyboard submit paths and forces the soft keyboard open.
     */
    @Override
    public void ViewInitialized() {
        //Establecer el foco en el gsEdit y mostrar el teclado virtual
        gsEditText C1 = (gsEditText)((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
        C1.requestFocus();

        C1.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of the GO, DONE, NEXT or SEND actions submits, so the field works with
                // whichever action button the keyboard shows.
                if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    Force_Method_Unbound_Ok("main");

                    return true;
                }
                return false;
            }
        });

        C1.getComponent().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) { //Enter
                    // Only key-down is handled, so one Enter press submits once instead of again
                    // on key-up; returning true consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Force_Method_Unbound_Ok("main");
                        return true;
                    }
                }

                return false;
            }
        })
        ;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard without the user tapping the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // region Util Methods
    public String GetCurrentValue() {
        // Reads Ed's value directly as a String, the same value that BTOK sends to the handler.
        return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public void ClearCurrentValue() {
        // Clears the field to an empty string rather than to null.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue("");
    }

    // endregion
}
