/*
 * Wraps a sioDialogV3 behind a loosely typed field and lets callers set a dialog kind and caption,
 * build the dialog, lay it out and show it. CreateComponent switches on the kind, but its only
 * branch builds a sioDialogV3 for every kind, which is why each later call casts the field to that
 * type. The dialog's own dismiss notification is relayed to the OnDialogDismissListener held here.
 * Before CreateComponent the forwarders do nothing and the getters return null.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.sioDialogV3;

public class gsAbstractDialog {

    public Object parent;
    /**
     * Declared as Object, but every accessor casts it to sioDialogV3, the only type
     * CreateComponent stores in it.
     */
    private Object theDialog;
    private pEnum.sioDialogKind dialogKind;
    private String caption;

    /**
     * Read when the dialog reports dismissal, so it may be set before or after CreateComponent.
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

    public gsAbstractDialog(Context context) {
        parent = context;
    }

    /**
     * A dialog kind must be set first, because switching on a null enum throws
     * NullPointerException. Each call replaces the stored dialog.
     */
    public void CreateComponent(){
        switch (getDialogKind()) {
            default:
                final sioDialogV3 sdV3 = new sioDialogV3((Context) parent);
                sdV3.setCaption(getCaption());
                sdV3.setCancelable(true);
                // A cancel dismisses the same instance held in sdV3.
                sdV3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sdV3.dismiss();
                    }
                });
                sdV3.setDialogKind(getDialogKind());
                // Relays sioDialogV3's own dismiss callback rather than the standard
                // DialogInterface dismiss listener, and checks for a null listener at the moment
                // of dismissal.
                sdV3.setOnDialogDismissListener(new sioDialogV3.OnDialogDismissListener() {
                    @Override
                    public void DialogDismiss(DialogInterface dialog) {
                        if (onDialogDismissListener!=null) onDialogDismissListener.DialogDismiss(dialog);
                    }
                });
                theDialog = sdV3;
                break;
        }
    }

    public interface OnDialogDismissListener {
        public void DialogDismiss(DialogInterface dialog);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener aDialogDismissListener){
        onDialogDismissListener = aDialogDismissListener;
    }

    public Context getDialogContext(){
        if(theDialog!=null) {
            return ((sioDialogV3)theDialog).getDialogContext();
        }
        else return null;
    }

    public void CreateView(){
        if(theDialog!=null) ((sioDialogV3)theDialog).CreateView();
    }

    public void CreateView(int pToolbarLayout, int pBodyLayout, int pFooterLayout, int pMenuLayout){
        if(theDialog!=null) ((sioDialogV3)theDialog).CreateView(pToolbarLayout,pBodyLayout,pFooterLayout,pMenuLayout);
    }

    /**
     * The first argument is treated as the menu layout and the second as the body layout, and they
     * are passed on in that order.
     */
    public void CreateView(int pMenuLayout, int pBodyLayout){
        if(theDialog!=null) ((sioDialogV3)theDialog).CreateView(pMenuLayout,pBodyLayout);
    }

    public void Show(){
        if(theDialog!=null) ((sioDialogV3)theDialog).show();
    }

    public void ShowModal(){
        if(theDialog!=null) ((sioDialogV3)theDialog).ShowModal();
    }

    public void SetFooterDimensions(int dx, int dy){
        if(theDialog!=null) ((sioDialogV3)theDialog).SetFooterDimension(dx,dy);
    }

    public void AddFooterComponent(View aView){
        if(theDialog!=null) ((sioDialogV3)theDialog).AddFooterComponent(aView);
    }

    public void EndFooter(){
        if(theDialog!=null) ((sioDialogV3)theDialog).EndFooter();
    }

    public void AddBodyComponent(View aView){
        if(theDialog!=null) ((sioDialogV3)theDialog).AddBodyComponent(aView);
    }

    public void Dismiss(){
        if(theDialog!=null) ((sioDialogV3)theDialog).dismiss();
    }

    public WebView getWebView(){
        if(theDialog!=null)
            return ((sioDialogV3)theDialog).getWebView();
        else return null;
    }

    /**
     * Returns null before CreateComponent, otherwise the dialog's body container.
     */
    public ViewGroup getBody(){
        if(theDialog!=null)
            return ((sioDialogV3)theDialog).getBody();
        else return null;
    }

}
