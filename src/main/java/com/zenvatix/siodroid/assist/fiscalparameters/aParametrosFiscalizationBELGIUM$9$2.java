/*
 * Runs on behalf of the owner object's this$0 page when the fiscal box is reported as not found.
 * It clears the nine network and fiscal editors of the "main" view and disables five of them: IP,
 * mask, gateway, port and mode. MAC, destination IP, destination port and version are emptied but
 * left enabled. It then disables the page's actions and shows a localized error message.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

class aParametrosFiscalizationBELGIUM$9$2 implements Runnable {
    /**
     * Every editor, action and the context are reached through owner.this$0, so this runnable only
     * works while that page is alive.
     */
    final aParametrosFiscalizationBELGIUM$9 owner;

    aParametrosFiscalizationBELGIUM$9$2(aParametrosFiscalizationBELGIUM$9 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Values are emptied before the editors are disabled, so no stale address remains shown in
        // a locked field.
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");
        this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");
        ((gsAbstractEditText) this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(Boolean.valueOf(false));
        ((gsAbstractEditText) this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(Boolean.valueOf(false));
        ((gsAbstractEditText) this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(Boolean.valueOf(false));
        ((gsAbstractEditText) this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(Boolean.valueOf(false));
        ((gsAbstractEditText) this.owner.this$0.GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(Boolean.valueOf(false));
        // Actions are disabled before the message is shown, so the page cannot act on the cleared
        // fields while the error is displayed.
        this.owner.this$0.DisableActions();
        gsAbstractMessage msg = new gsAbstractMessage(this.owner.this$0.context);
        // Error kind with an empty extended info; the result of Run is not used.
        msg.setKind(pEnum.MensajeKind.Error);
        msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
        msg.setExtendedInfo("");
        msg.Run();
    }
}
