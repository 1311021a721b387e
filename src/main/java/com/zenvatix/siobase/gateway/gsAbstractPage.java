/*
 * Wraps an inoutPage and forwards page building to it. CreateComponent builds the inoutPage from
 * the Context in parent and copies the root view, caption, card kind and layoutActionsPDA as they
 * stand at that moment, so those must be set first. Before CreateComponent, every forwarding
 * method does nothing and the getters return null or 0. Layers queued with AddLayer reach the page
 * only when SetMode is called, together with the chosen layout.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.forms.inoutPage;
import com.zenvatix.siobase.components.gsToolBar;

import java.util.ArrayList;

public class gsAbstractPage {

    public RelativeLayout viewRoot;
    private inoutPage thePage;
    /**
     * Typed Object but cast to Context in CreateComponent; both constructors store a Context here.
     */
    public Object parent;

    private pEnum.CardKind kind;

    private String caption;

    protected pEnum.pageLayout PageLayout = pEnum.pageLayout.Single;

    /**
     * Copied into the inoutPage only at CreateComponent, so assigning a new layout afterwards does
     * not reach an existing page.
     */
    public LinearLayout layoutActionsPDA;

    public void setKind(pEnum.CardKind aValue){
        kind = aValue;
    }

    public pEnum.CardKind getKind(){
        return kind;
    }

    public void setCaption(String aValue){
        caption = aValue;
    }

    public String getCaption(){
        return caption;
    }

    /**
     * viewRoot starts null here; CreateComponent hands the page whatever viewRoot holds when it
     * runs.
     */
    public gsAbstractPage(Context aParent){
        parent = aParent;
        viewRoot = null;
    }

    public gsAbstractPage(RelativeLayout parentViewRoot,Context aParent){
        parent = aParent;
        viewRoot = parentViewRoot;
    }

    public void CreateComponent(){

        // Each call replaces the previous inoutPage, and the cast requires parent to be a Context.
        thePage = new inoutPage((Context)parent);
        thePage.setRootView(viewRoot);
        thePage.setCaption(getCaption());
        thePage.setCardKind(getKind());
        thePage.layoutActionsPDA = layoutActionsPDA;

    }

    public Context getDialogContext(){

        Context result = null;
        if (thePage!=null)
            result = thePage.getDialogContext();

        return result;

    }

    public void CreateView(){

        if (thePage!=null)
            thePage.CreateView();

    }

    public void CreateView(int bodyWidth,int bodyHeight){

        if (thePage!=null)
            thePage.CreateView(bodyWidth,bodyHeight);

    }

    public void CreateView(int layoutWidth,int layoutHeight,int bodyWidth,int bodyHeight){

        if (thePage!=null)
            thePage.CreateView(layoutWidth,layoutHeight,bodyWidth,bodyHeight);

    }

    public void Show(){

    }

    public void SetFooterDimensions(int layoutHeight,int controlHeight){

        if (thePage!=null)
            thePage.SetFooterDimension(layoutHeight,controlHeight);

    };

    public void AddFooterComponent(View aView){

        if (thePage!=null)
            thePage.AddFooterComponent(aView);

    };

    public void EndFooter() {

        if (thePage!=null)
            thePage.EndFooter();

    };

    public void AddBodyComponent(View oComponent, int Layout){

        if (thePage!=null)
            thePage.AddBodyComponent(oComponent, Layout);

    }

    /**
     * The component is cast to gsToolBar, so any other type throws ClassCastException once a page
     * exists.
     */
    public void AddToolbarComponent(Object oComponent, int Layout){

        if (thePage!=null)
            thePage.AddToolbarComponent((gsToolBar) oComponent, Layout);

    }

    public void EndToolbarCreation(){



    }

    public void Dismiss(){

    }

    public WebView getWebView(){

        if (thePage!=null)
            return thePage.getWebView();

        return null;

    }

    public FlowLayout getBody(int LayerIndex){

        if (thePage!=null)
            return thePage.getBody(LayerIndex);

        return null;

    }

    public RelativeLayout getToolbar(int Layer){

        if (thePage!=null)
            return thePage.getToolbar(Layer);

        return null;

    }

    /* Matriz de layouts para layout multi */
    public ArrayList<inoutPage.MultiLayout> manuallayout = new ArrayList<inoutPage.MultiLayout>();

    //Add layer to manual layout
    public void AddLayer(Boolean hasToolbar, int layout_params, Boolean isScrollable){

        // Each call appends one layer, so layers are kept in the order AddLayer was called; the
        // list is only read when SetMode passes it on.
        inoutPage.MultiLayout l = new inoutPage.MultiLayout();
        l.hasToolbar = hasToolbar;
        l.layout_params = layout_params;
        l.isScrollable = isScrollable;

        manuallayout.add(l);

    }

    public void SetMode(pEnum.pageLayout aPageLayout){

        // Without a page, the requested layout is dropped and PageLayout keeps its previous value.
        if (thePage!=null) {

            PageLayout = aPageLayout;

            thePage.SetMode(PageLayout, manuallayout);
        }

    }

    public void Dispose(){

        if (thePage!=null)
            thePage.Dispose();

    }

    /**
     * 0 is also returned when no page exists, so a caller cannot tell that apart from focused page
     * 0.
     */
    public int getCurrentPage(){

        if (thePage!=null)
            return thePage.focusedPage;


        return 0;

    }


    public void setCurrentPage(final int aPage){

        if (thePage!=null) {

            // The focus change is posted to viewRoot's message queue, so it runs later on the UI
            // thread rather than during this call; aPage is final so the Runnable can capture it.
            viewRoot.post(new Runnable() {
                @Override
                public void run() {

                    thePage.setFocusedPage(aPage);

                }
            });


        }

    }

    public void InvalidateFlow(){

        if (thePage!=null)
            thePage.InvalidateFlow();

    }

}
