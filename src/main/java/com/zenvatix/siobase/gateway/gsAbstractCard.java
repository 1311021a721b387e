/*
 * Wraps an inoutCard so callers can configure a card before it exists and then drive it through
 * forwarding calls. Kind, caption and Scrolling are held here and copied into a new card by
 * CreateComponent. Until that method has run, every other card call does nothing and the getters
 * return null. A typical sequence is: set kind and caption, call CreateComponent, call one
 * CreateView overload, add body and footer views, call Show, and later call Dismiss or Destroy.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.inoutCard;

public class gsAbstractCard {

    /**
     * Stored as Object but cast to Context when the card is built, so it must hold a Context.
     */
    public Object parent;
    private inoutCard theCard;
    private pEnum.CardKind kind;
    private String caption;
    /**
     * Read only once, in CreateComponent, so changing it afterwards does not reach a card that
     * already exists.
     */
    public boolean Scrolling = true;

    public gsAbstractCard(Context context){
        parent = context;
    }

    public gsAbstractCard(Context context, int _Width, int _Height, pEnum.CardKind aKind){
        parent = context;
        setKind(aKind);
    }

    public void setKind(pEnum.CardKind aKind){
        kind = aKind;
    }
    public pEnum.CardKind getKind(){
        return kind;
    }

    public void setCaption(String _caption){
        caption = _caption;
    }
    public String getCaption() {
        return caption;
    }

    public void EndToolbarCreation(){

    }

    /**
     * Each call builds a fresh card and replaces the previous reference. The card is cancelable,
     * and a cancel, such as the back key, dismisses it.
     */
    public void CreateComponent(){
        theCard = new inoutCard((Context)parent);
        theCard.setCaption(getCaption());
        theCard.setCancelable(true);
        theCard.Scrolling = Scrolling;
        theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Kind and caption are taken from this object's fields at this moment, so set them before
        // calling.
        theCard.setCardKind(getKind());
    }

    /**
     * Returns null when no card has been built yet.
     */
    public Context getDialogContext(){
        if(theCard!=null)
            return theCard.getDialogContext();
        else
            return null;
    }

    public void CreateView(){
        if(theCard!=null)
            theCard.CreateView();
    }
    public void CreateView(int pToolbarLayout, int pBodyLayout, int pFooterLayout, int pMenuLayout){
        if(theCard!=null)
            theCard.CreateView(pToolbarLayout,pBodyLayout,pFooterLayout,pMenuLayout);
    }
    public void CreateView(int pToolbarLayout, int pBodyLayout){
        if(theCard!=null)
            theCard.CreateView(pToolbarLayout, pBodyLayout);
    }
    public void Show(){
        if(theCard!= null)
            theCard.show();
    }

    public void SetFooterDimensions(int dx, int dy){
        if(theCard!=null){
            theCard.SetFooterDimension(dx,dy);
        }
    }
    public void AddFooterComponent(View aView){
        if(theCard!=null)
            theCard.AddFooterComponent(aView);
    }
    public void EndFooter(){
        if(theCard!=null)
            theCard.EndFooter();
    }
    public void AddBodyComponent(View aView){
        if(theCard!=null)
            theCard.AddBodyComponent(aView);
    }
    public void Dismiss(){
        if(theCard!=null)
            theCard.dismiss();
    }
    public void Destroy(){
        if(theCard!=null)
            theCard.Destroy();
    }

    public WebView getWebView(){
        if(theCard!=null)
            return theCard.getWebView();
        else return null;
    }

    public void RegisterForContextMenu(View view){
        if(theCard!= null){
            theCard.registerForContextMenu(view);
        }
    }
}
