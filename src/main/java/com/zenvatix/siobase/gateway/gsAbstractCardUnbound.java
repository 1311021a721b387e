/*
 * Builds and drives an inoutCardUnbound dialog that can hold several pages, each with an optional
 * toolbar and a body. Settings such as kind, caption, IsKiosk, DoNotResize and layoutActionsPDA
 * are held here and applied by CreateComponent. That method also installs wrappers that pass
 * dismiss, show and shown events on to the callbacks registered on this object. Layers queued with
 * AddLayer are handed to the card by SetMode. Except for Dispose, the card methods do nothing, or
 * return null or 0, until CreateComponent has run.
 */
package com.zenvatix.siobase.gateway;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.inoutCardUnbound;
import com.zenvatix.siobase.components.gsToolBarLegacy;

import java.util.ArrayList;

public class gsAbstractCardUnbound {

    public interface iCallbackDismiss{
        void onDismiss();
    }

    public interface iCallbackShow{
        void onShow();
    }

    public interface iShownCallback{
        void onShown();
    }

    public Object parent;
    private inoutCardUnbound theCard;
    private pEnum.CardKind kind;
    private String caption;
    /**
     * Boxed flag that CreateComponent reads to pick the dialog style and then copies into the
     * card, so set it before that call.
     */
    public Boolean IsKiosk = false;
    /**
     * Consulted only when IsKiosk is false; true selects the no-resize dialog style.
     */
    public boolean DoNotResize = false;

    public RelativeLayout viewRoot;
    /**
     * Handed to the card in CreateComponent, so it must be assigned before that call to reach the
     * card.
     */
    public LinearLayout layoutActionsPDA;

    /**
     * The callbacks are read when each event fires, not when the card is built, so they may be
     * registered before or after CreateComponent.
     */
    private inoutCardUnbound.iCallbackDismiss callbackDismiss = null;
    private iCallbackShow callbackShow = null;
    private iShownCallback mShownCallback;

    /**
     * SetMode updates this only when a card exists.
     */
    protected pEnum.pageLayout PageLayout = pEnum.pageLayout.Single;
    /**
     * Layers queued by AddLayer, kept in insertion order. SetMode passes this list to the card.
     */
    public ArrayList<inoutCardUnbound.MultiLayout> manuallayout = new ArrayList();

    public gsAbstractCardUnbound(Context context){
        parent = context;
        viewRoot = null;
    }

    public gsAbstractCardUnbound(Context context, int _Width, int _Height, pEnum.CardKind aKind){
        parent = context;
        setKind(aKind);
    }

    public gsAbstractCardUnbound(RelativeLayout view, Context context){
        parent = context;
        viewRoot = view;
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

    public void setOnCallbackDismiss(inoutCardUnbound.iCallbackDismiss _callbackDismiss){
        callbackDismiss = _callbackDismiss;
    }

    public void setOnCallbackShow(iCallbackShow _callbackShow){
        callbackShow = _callbackShow;
    }

    public void setOnShownCallback(iShownCallback _shownCallback){
        mShownCallback = _shownCallback;
    }


    /**
     * IsKiosk takes priority over DoNotResize. For example, IsKiosk false with DoNotResize true
     * gives the no-resize style, and both false use the default constructor.
     */
    public void CreateComponent(){

        if (IsKiosk) {
            theCard = new inoutCardUnbound((Context)parent, R.style.DialogForPopup);

        }
        else if (!DoNotResize) {
            theCard = new inoutCardUnbound((Context) parent);
        }
        else {
            theCard = new inoutCardUnbound((Context) parent, R.style.SIODROIDDialogNORESIZE);
        }

        theCard.IsKiosk = IsKiosk;

        theCard.setCaption(getCaption());

        theCard.setCardKind(getKind());

        // Not cancelable, so the back key does not cancel this card the way it does in
        // gsAbstractCard.
        theCard.setCancelable(false);

        // The wrapper checks for null at dismiss time, so a card with no registered callback
        // dismisses without error.
        theCard.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
            @Override
            public void onDismiss() {                

                if (callbackDismiss!=null)
                    callbackDismiss.onDismiss();
            }
        });

        theCard.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (callbackShow!=null)
                    callbackShow.onShow();
            }
        });

        theCard.setOnShownCallback(new inoutCardUnbound.iShownCallback() {
            @Override
            public void onShown() {
                if(mShownCallback != null)
                    mShownCallback.onShown();
            }
        });

        theCard.layoutActionsPDA = layoutActionsPDA;

    }

    public Context getDialogContext(){
        if(theCard!=null)
            return theCard.getDialogContext();
        else
            return null;
    }

    /**
     * Returns null before CreateComponent, because the card is only built there.
     */
    public Dialog getDialog(){
        return theCard;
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
        if(theCard!=null){
            theCard.AddFooterComponent(aView);
        }
    }
    public void EndFooter(){
        if(theCard!=null)
            theCard.EndFooter();
    }
    public void AddBodyComponent(View aView, int i){
        if(theCard!=null){
            theCard.AddBodyComponent(aView, i);
        }
    }

    /**
     * The argument is cast to gsToolBarLegacy, so passing any other type throws
     * ClassCastException.
     */
    public void AddToolbarComponent(Object aView, int i){
        if(theCard!=null){
            theCard.AddToolbarComponent((gsToolBarLegacy)aView, i);
        }
    }

    public RelativeLayout getBodyBase(int i){
        if(theCard!=null)
            return theCard.getBodyBase(i);
        else return null;
    }

    public Object getBody(int i){
        if(theCard!=null)
            return theCard.getBody(i);
        else return null;
    }

    public RelativeLayout getToolbar(int i){
        if(theCard!=null)
            return theCard.getToolbar(i);
        else return null;
    }

    /**
     * Only records the layer in manuallayout. It takes effect later, when SetMode passes the list
     * to the card, so add layers before calling SetMode.
     */
    public void AddLayer(Boolean aToolbarLayout, int aBodyLayout, Boolean aIsScrollable){
        inoutCardUnbound.MultiLayout layer = new inoutCardUnbound.MultiLayout();
        layer.hasToolbar = aToolbarLayout;
        layer.layout_params = aBodyLayout;
        layer.isScrollable = aIsScrollable;

        manuallayout.add(layer);
    }

    /**
     * With no card, neither PageLayout nor the card changes, so an early call is lost rather than
     * deferred.
     */
    public void SetMode(pEnum.pageLayout aMode){

        if(theCard!= null) {
            this.PageLayout = aMode;
            theCard.SetMode(aMode, manuallayout);
        }
    }

    /**
     * The only forwarder without a null check, so calling it before CreateComponent throws
     * NullPointerException.
     */
    public void Dispose(){
        theCard.Dispose();
    }

    /**
     * Reads the card's focusedPage field directly and falls back to page 0 when there is no card.
     */
    public int getCurrentPage(){
        if(theCard!=null) return theCard.focusedPage;
        else return  0;
    }
    public void setCurrentPage(int value){
        if(theCard!=null) theCard.setFocusedPage(value);
    }

    public void InvalidateFlow(){
        if(theCard!=null) theCard.InvalidateFlow();
    }

    public void Dismiss(){
        if(theCard!=null)
            theCard.dismiss();
    }

    public void ClearViews(){
        if(theCard!=null)
            theCard.ClearViews();
    }

    public RelativeLayout GetRootView(){
        if(theCard!=null)
            return theCard.GetRootView();
        else
            return null;
    }

    public void RegisterForContextMenu(View view){
        if(theCard!= null){
            theCard.registerForContextMenu(view);
        }
    }

    public void EndToolbarCreation(){
        if(theCard!=null)
            theCard.EndToolbarCreation();
    }
}
