/*
 * Wraps a sioDialogV3 held in a typed field. Kind and caption are stored here, CreateComponent
 * builds a cancelable dialog from them, and the other methods forward layout, show and dismiss
 * calls. Dismissal reaches the OnDialogDismissListener through the standard DialogInterface
 * dismiss listener. Before CreateComponent the forwarders do nothing and the getters return null.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.sioDialogV3;

public class gsAbstractDialogV3 {

    public Object parent;
    /**
     * Null until CreateComponent runs, and replaced each time it runs.
     */
    private sioDialogV3 theDialog;
    private pEnum.sioDialogKind dialogKind;
    private String caption;

    /**
     * Checked when the dialog is dismissed, so setting it after CreateComponent still takes
     * effect.
     */
    public OnDialogDismissListener onDialogDismissListener = null;

    public void setDialogKind(pEnum.sioDialogKind aKind){
        dialogKind = aKind;
    }
    public pEnum.sioDialogKind getDialogKind(){
        return dialogKind;
    }

    public void setCaption(String _caption){
        caption = _caption;
    }
    public String getCaption() {
        return caption;
    }

    public gsAbstractDialogV3(Context context) {
        parent = context;
    }

    /**
     * Nothing here branches on the kind, so a null kind does not throw at this point and is passed
     * to setDialogKind unchanged.
     */
    public void CreateComponent(){
            theDialog = new sioDialogV3((Context) parent);
            theDialog.setCaption(getCaption());
            theDialog.setCancelable(true);
            theDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            theDialog.setDialogKind(getDialogKind());
            // Uses the standard dismiss listener, so the relay also fires when the cancel handler
            // above dismisses the dialog.
            theDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDialogDismissListener!=null) onDialogDismissListener.DialogDismiss(dialog);
                }
            });
    }

    public interface OnDialogDismissListener {
        void DialogDismiss(DialogInterface dialog);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener aDialogDismissListener){
        onDialogDismissListener = aDialogDismissListener;
    }

    public Context getDialogContext(){
        if(theDialog!=null) {
            return theDialog.getDialogContext();
        }
        else return null;
    }

    public void CreateView(){
        if(theDialog!=null) theDialog.CreateView();
    }

    public void CreateView(int pToolbarLayout, int pBodyLayout, int pFooterLayout, int pMenuLayout){
        if(theDialog!=null) theDialog.CreateView(pToolbarLayout,pBodyLayout,pFooterLayout,pMenuLayout);
    }

    /**
     * The first argument is treated as the menu layout and the second as the body layout, and they
     * are forwarded in that order.
     */
    public void CreateView(int pMenuLayout, int pBodyLayout){
        if(theDialog!=null) theDialog.CreateView(pMenuLayout,pBodyLayout);
    }

    public void Show(){
        if(theDialog!=null) theDialog.show();
    }

    public void ShowModal(){
        if(theDialog!=null) theDialog.ShowModal();
    }

    public void SetFooterDimensions(int dx, int dy){
        if(theDialog!=null) theDialog.SetFooterDimension(dx,dy);
    }

    public void AddFooterComponent(View aView){
        if(theDialog!=null) theDialog.AddFooterComponent(aView);
    }

    public void EndFooter(){
        if(theDialog!=null) theDialog.EndFooter();
    }

    public void AddBodyComponent(View aView){
        if(theDialog!=null) theDialog.AddBodyComponent(aView);
    }

    public void Dismiss(){
        if(theDialog!=null) theDialog.dismiss();
    }

    public WebView getWebView(){
        if(theDialog!=null)
            return theDialog.getWebView();
        else return null;
    }
}
