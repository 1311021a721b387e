/*
 * Edit control that builds and drives a toolbar, choosing gsToolBar when IsCardUnbound is false
 * and gsToolBarLegacy when it is true. ActivityForm, ActivityMenu, ToolBarAgregator and the data
 * cursor subscriptor must be set before CreateVisualComponent, which copies them into the new
 * component. Show, Dispose and the action methods check IsCardUnbound again to pick the cast, so
 * the flag should keep the value it had at creation. Each of those methods does nothing to the
 * component while it is still null.
 */
package com.zenvatix.siobase.gateway;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsToolBar;
import com.zenvatix.siobase.components.gsToolBarAgregator;
import com.zenvatix.siobase.components.gsToolBarLegacy;
import com.zenvatix.siobase.persistence.gsAction;

public class gsAbstractToolBar extends gsAbstractEditBaseControl{

    public OnToolBarActionListener onToolBarActionListener;
    public interface OnToolBarActionListener{
        void onDoButtonClick(Object oDefaultButton, String Action);
    }

    public Menu ActivityMenu = null;
    public AppCompatActivity ActivityForm = null;
    public boolean IsCardUnbound = false;
    /**
     * Passed on only to gsToolBar; the legacy toolbar never receives it.
     */
    public gsToolBarAgregator ToolBarAgregator = null;

    private pCursor dataCursorSubscriptor = null;

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    public void setDataCursorSubscriptor(pCursor e) {

        dataCursorSubscriptor = e;
    }

    @Override
    public void SetValue(Object Value) {

    }


    /**
     * The layout is forwarded only when a gsToolBar already exists. CreateVisualComponent does not
     * pass it, so for the toolbar to get it this must run after creation, and the legacy toolbar
     * never gets it.
     */
    public void setMAIN_LAYOUT(RelativeLayout anContainer){

        MAIN_LAYOUT = anContainer;
        if (getComponent()!=null && IsCardUnbound==false)
            ((gsToolBar)getComponent()).MAIN_LAYOUT = MAIN_LAYOUT;


    }

    private RelativeLayout MAIN_LAYOUT = null;

    public void CreateVisualComponent() {

        if (IsCardUnbound==false) {

            // A new component replaces any earlier one on each call. SetCommonProperties runs
            // right after setComponent, and the component's own CreateVisualComponent comes last
            // so every copied field is already set when it runs.
            setComponent(new gsToolBar(getContext()));
            SetCommonProperties();
            ((gsToolBar) getComponent()).ActivityForm = ActivityForm;
            ((gsToolBar) getComponent()).ActivityMenu = ActivityMenu;
            ((gsToolBar) getComponent()).IsCardUnbound = IsCardUnbound;
            ((gsToolBar) getComponent()).ToolBarAgregator = ToolBarAgregator;
            ((gsToolBar) getComponent()).setDataCursorSubscriptor(getDataCursorSubscriptor());
            ((gsToolBar) getComponent()).CreateVisualComponent();

        } else {

            // Same sequence for the legacy toolbar, minus ToolBarAgregator.
            setComponent(new gsToolBarLegacy(getContext()));
            SetCommonProperties();
            ((gsToolBarLegacy) getComponent()).ActivityForm = ActivityForm;
            ((gsToolBarLegacy) getComponent()).ActivityMenu = ActivityMenu;
            ((gsToolBarLegacy) getComponent()).IsCardUnbound = IsCardUnbound;
            ((gsToolBarLegacy) getComponent()).setDataCursorSubscriptor(getDataCursorSubscriptor());
            ((gsToolBarLegacy) getComponent()).CreateVisualComponent();

        }

    }

    public void Show(){

        if (IsCardUnbound==false) {

            // Casting null succeeds in Java, so this check skips Show before CreateVisualComponent
            // has run.
            if (((gsToolBar) getComponent()) != null)
                ((gsToolBar) getComponent()).Show();

        } else {

            if (((gsToolBarLegacy) getComponent()) != null)
                ((gsToolBarLegacy) getComponent()).Show();

        }

    }


    @Override
    public void Dispose(){
        super.Dispose();

        if (IsCardUnbound==false) {

            if (((gsToolBar) getComponent()) != null)
                ((gsToolBar) getComponent()).Dispose();

        } else {

            if (((gsToolBarLegacy) getComponent()) != null)
                ((gsToolBarLegacy) getComponent()).Dispose();

        }

        super.Dispose();
    }

    public void setOnToolBarActionListener(OnToolBarActionListener e){

        onToolBarActionListener = e;

    }

    /**
     * Caption and tag go straight to the component and nothing is queued, so actions added before
     * CreateVisualComponent are lost.
     */
    public void AddStandardAction(String Caption,pEnum.ToolBarAction Tag) {

        if (IsCardUnbound==false) {

            if (((gsToolBar) getComponent()) != null)
                ((gsToolBar) getComponent()).AddStandardAction(Caption, Tag);

        } else {

            if (((gsToolBarLegacy) getComponent()) != null)
                ((gsToolBarLegacy) getComponent()).AddStandardAction(Caption, Tag);

        }

    }

    public void AddStandardAction(gsAction action) {

        if (IsCardUnbound==false) {

            if (((gsToolBar) getComponent()) != null)
                ((gsToolBar) getComponent()).AddStandardAction(action);

        } else {

            if (((gsToolBarLegacy) getComponent()) != null)
                ((gsToolBarLegacy) getComponent()).AddStandardAction(action);

        }

    }

    public void AddCustomAction(gsAction action) {

        if (IsCardUnbound==false) {

            if (((gsToolBar) getComponent()) != null)
                ((gsToolBar) getComponent()).AddCustomAction(action);

        } else {

            if (((gsToolBarLegacy) getComponent()) != null)
                ((gsToolBarLegacy) getComponent()).AddCustomAction(action);

        }

    }

}
