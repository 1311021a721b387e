/*
 * Shows a small card for editing an API address and an auth value, plus a button that asks whether
 * to queue pending tickets. The caller sets ApiAddress and ApiAuth before the view is built.
 * ViewInitialized copies them into the editors, and the caller reads the edited values back
 * through the two getters. Both the card's OK button and the queue button report to the caller
 * through the handler set with setOnSetValueButtonClickHandler: OK uses id 0 and a confirmed queue
 * request uses id 99.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cPeruAuthentication extends gsGenericData {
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
        // The editor names given here are the keys that ViewInitialized and both getters look up,
        // so renaming one means changing every lookup.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ApiAddress", null, 20,60, -1, 65, cCommon.getLanguageString(R.string.PERU_API_ADDRESS), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ApiAuth", null, 20,61, -1, 65, cCommon.getLanguageString(R.string.PERU_AUTH), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_SendQueue", null, 20,62, -2, 65, cCommon.getLanguageString(R.string.FISCALIZA_TICKETS_NO_FISCALIZADOS_DA), null, "DM_NOMBRE_60", 0);
    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {
        // The values are copied into the editors once, here. Values assigned to ApiAddress or
        // ApiAuth after this point do not reach the editors.
        gsEditor editorAddress = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ApiAddress");
        editorAddress.SetCurrentValue(ApiAddress);
        gsEditor editorAuth = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ApiAuth");
        editorAuth.SetCurrentValue(ApiAuth);

        // The listener is attached to the control behind the button editor, which is reached by
        // casting its component reference to the button type.
        gsAbstractEditButton editorFISCALIZE = ((gsAbstractEditButton)(this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_SendQueue").getComponentReference()));
        editorFISCALIZE.setOnControlClickListener(enterFISCALIZE);
    }

    public String ApiAddress;
    public String ApiAuth;

    /**
     * Returns the text currently in the address editor, which differs from ApiAddress once the
     * user has typed. The cast throws ClassCastException if the editor holds a non-String value.
     */
    public String GetCurrentApiAddressValue(){
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ApiAddress");
        return (String)editor.GetCurrentValue();
    }
    public String GetCurrentApiAuthValue(){
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ApiAuth");
        return (String)editor.GetCurrentValue();
    }

    public cPeruAuthentication(Object WindowParent, Context context) {
        super(null);

        this.DataTable = "tm_Familias";
        this.Claves.add("Codigo");

        this.context = context;

        setWindowParent(WindowParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // The default size is a third of the screen in each direction.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        // Screens above 8 inches get a taller card and turn off full screen. Below 9 inches the
        // card takes half the height. Otherwise the height is divided by 2.2 and truncated, so
        // 1200 px gives 545. The width stays a third in every case.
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
     * Decides how the card's own buttons end. BTOK notifies the handler with id 0 and ignores its
     * answer. BTOK and BTCANCEL both return true, and any other button name returns false.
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

    private gsAbstractEditBaseControl.OnAbstractControlClickListener enterFISCALIZE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object control, final gsEditor editor) {
            // Asks for confirmation without blocking; nothing further happens unless the user
            // answers OK.
            pQuestion.RunNoModal(cCommon.getLanguageString("Informacion_al_usuario"), cCommon.getLanguageString("DESEA_QUEUE_PENDING_TICKETS"), cPeruAuthentication.this.context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object obj, pQuestion.DialogResult rslt) {
                    if (rslt== pQuestion.DialogResult.OK) {
                        // The handler is told first, with id 99, while the card is still open.
                        // Then the card is closed, its unbound view is dismissed, and the
                        // window-close listener, if set, receives true.
                        cPeruAuthentication.this.OnSetValueButtonClick(99, null);
                        cPeruAuthentication.this.BeforeClose();
                        cPeruAuthentication.this.Close();
                        cPeruAuthentication.this.TheCardUnbound.Dismiss();
                        if (onWindowCloseListener != null) onWindowCloseListener.Listener(true);
                    }
                }
            });
        }
    };

    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object senderwindow, int id, ArrayList<String> data);
    }

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * Forwards to the registered handler with this card as sender and returns its answer. With no
     * handler it returns false. Every call in this class passes null params.
     */
    protected boolean OnSetValueButtonClick(int ButtonID, ArrayList<String> params) {
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonID, params);
        else
            return false;
    }

}
