/*
 * Manages a floating action button in a RelativeLayout and relays options-menu creation to
 * registered toolbars. ShowFloatingAction stores the layout, creates or shows the button and adds
 * an action. The button's image follows the first action, and the button hides when no action is
 * enabled or the list becomes empty. A click runs the only action directly, or toggles a stack of
 * small captioned buttons with one per action. UpgradeMenu registers OMC as the single static
 * listener in gsToolBarInterface, and OMC passes the menu on to every toolbar in ToolBars.
 */
package com.zenvatix.siobase.components;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsToolBarAgregator extends gsEditBaseControl {

    /**
     * Actions in insertion order. The first one decides the main button's image, and
     * ShowFloatingAction rejects an action that is already present as the same object.
     */
    protected ArrayList<gsAction> ACTIONS = new ArrayList<>();
    protected FloatingActionButton FAB = null;
    /**
     * Layout that receives each created view; while it is null, views are built but never
     * attached.
     */
    protected RelativeLayout MAIN_LAYOUT = null;

    /**
     * Entries of the open submenu. Null means the submenu is hidden, and the main button's click
     * uses this as its toggle.
     */
    ArrayList<FloatingMenuElement> fmElements = null;

    /**
     * Passes the created menu to each registered toolbar's own listener, in the order the toolbars
     * were added.
     */
    public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {

        @Override
        public void MenuCreatedEvent(Menu menu) {
            for (gsToolBar theToolBar : ToolBars)
                theToolBar.OMC.MenuCreatedEvent(menu);
        }
    };

    /**
     * Toolbars notified by OMC. AddToolBarNotifier accepts the same toolbar twice, and each
     * removal drops one occurrence.
     */
    ArrayList<gsToolBar> ToolBars = new ArrayList<>();

    public gsToolBarAgregator(Context context) {
        super(context);
    }

    /**
     * Insert actions get the fixed add icon. Otherwise a String resource is resolved through
     * cComponentsCommon.getDrawable, and any other value is cast to Drawable. A null button or
     * action does nothing.
     */
    private void UpgradeFABButtonImage(FloatingActionButton FAB, gsAction action) {
        if (!(FAB == null ) && !(action == null)) {
            if (action.getAction() == pEnum.ToolBarAction.Insert) {
                FAB.setImageResource(R.drawable.ic_add_white_48dp);
            } else {
                if (action.getBitmapResource() instanceof String)
                    FAB.setImageDrawable(cComponentsCommon.getDrawable((String) action.getBitmapResource()));
                else
                    FAB.setImageDrawable((Drawable) action.getBitmapResource());
            }
        }
    }


    protected void InternalCreate() {
        // Only the first call builds the button; later calls just show it again.
        if (FAB == null) {
            FAB = new FloatingActionButton(theContext);

            FAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With one action the click runs it, with two or more it shows or hides the
                    // submenu, and with none nothing happens.
                    if (!(ACTIONS == null) && (ACTIONS.size() > 0)) {
                        if (ACTIONS.size() == 1)
                            ACTIONS.get(0).DoAction(ACTIONS.get(0));
                        else {
                            // Cambiamos entre mostrar o no el menu
                            if (fmElements == null)
                                ShowSubMenu();
                            else
                                HideSubMenu();
                        }
                    }

                }
            });

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                FAB.setElevation(4);
            }

            // The button is anchored to the bottom-right corner with margins of 24 on each side,
            // or 32 where pBasics.isPlus8Inch holds, each passed through pUnits.getPixelValue.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            if (!pBasics.isPlus8Inch()) {
                params.setMargins(pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24), pUnits.getPixelValue(24));
            } else {
                params.setMargins(pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32), pUnits.getPixelValue(32));
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            FAB.setLayoutParams(params);

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(FAB);

            FAB.show();
        } else {
            FAB.show();
        }

    }

    protected void ShowSubMenu() {
        fmElements = new ArrayList<>();

        LayoutInflater.from(theContext);
        // GAP stacks the entries upward and grows by getPixelValue(70) per action. On smaller
        // screens the first button's bottom margin is getPixelValue(94) and the second's is
        // getPixelValue(94) + getPixelValue(70).
        int GAP = 0;
        for (gsAction action : ACTIONS) {
            FloatingActionButton myFABButton = new FloatingActionButton(theContext);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                myFABButton.setElevation(4);
            }

            myFABButton.setTag(action);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            if (!pBasics.isPlus8Inch()) {
                params.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(24), pUnits.getPixelValue(70 + 24) + GAP);
            } else {
                params.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(32), pUnits.getPixelValue(104) + GAP);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            myFABButton.setCompatElevation(4);
            myFABButton.setRippleColor(0xFF0D47A1);
            myFABButton.setBackgroundTintList(ColorStateList.valueOf(0xFF1976D2));
            // A disabled action still gets a button, hidden with GONE, and still advances GAP, so
            // its slot in the stack stays empty.
            if (!action.getIsEnabled()) {
                myFABButton.setEnabled(false);
                myFABButton.setVisibility(View.GONE);
            }
            myFABButton.setLayoutParams(params);

            // The submenu is removed before the action runs, and the action is read back from the
            // view tag set above.
            myFABButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HideSubMenu();
                    gsAction action = (gsAction) view.getTag();
                    if (action != null)
                        action.DoAction(action);
                }
            });

            UpgradeFABButtonImage(myFABButton, action);

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(myFABButton);

            TextView myElementCaption = new TextView(theContext);
            // The caption is 44 high. Its larger right margin (98 or 106) places it left of its
            // button, and its bottom margin uses the same GAP.
            params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, pUnits.getPixelValue(44));
            if (!pBasics.isPlus8Inch())
                params.setMargins(pUnits.getPixelValue(124), pUnits.getPixelValue(124), pUnits.getPixelValue(98), pUnits.getPixelValue(50 + 50) + GAP);
            else
                params.setMargins(pUnits.getPixelValue(132), pUnits.getPixelValue(132), pUnits.getPixelValue(106), pUnits.getPixelValue(55 + 55) + GAP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            myElementCaption.setBackgroundResource(R.drawable.btn_siodroid_greydark_2);
            myElementCaption.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            myElementCaption.setLayoutParams(params);
            myElementCaption.setText(action.getCaption());
            myElementCaption.setTextColor(0xFFFFFFFF);
            if (!action.getIsEnabled()) {
                myElementCaption.setEnabled(false);
                myElementCaption.setVisibility(View.GONE);
            }

            if (MAIN_LAYOUT != null)
                MAIN_LAYOUT.addView(myElementCaption);

            GAP += pUnits.getPixelValue(70);

            FloatingMenuElement fme = new FloatingMenuElement();
            fme.faButton = myFABButton;
            fme.faLabel = myElementCaption;
            fmElements.add(fme);
        }
    }

    protected void HideSubMenu() {
        // Detaches each button and caption, then sets fmElements to null so the next main-button
        // click opens the submenu again.
        for (FloatingMenuElement fmElem : fmElements) {
            if (MAIN_LAYOUT != null){
                MAIN_LAYOUT.removeView(fmElem.faButton);
                MAIN_LAYOUT.removeView(fmElem.faLabel);
            }
            fmElem.faLabel = null;
            fmElem.faButton = null;
        }
        fmElements.clear();
        fmElements = null;
    }

    class FloatingMenuElement {
        FloatingActionButton faButton;
        TextView faLabel;
    }

    public void ShowFloatingAction(RelativeLayout layout, gsAction action) {
        // The layout is stored before InternalCreate, so a newly built button can be attached to
        // it.
        MAIN_LAYOUT = layout;
        InternalCreate();
        // Actions are compared by reference. One already present is ignored, although
        // InternalCreate has already shown the button.
        for (gsAction theAction : ACTIONS)
            if (theAction == action)
                return;

        ACTIONS.add(action);
        UpgradeFABImage();
    }

    public void RemoveFloatingAction(gsAction action) {
        if (ACTIONS != null) {
            // Removal uses equals. The button is hidden only when the list becomes empty, and its
            // image is not refreshed for the actions that remain.
            ACTIONS.remove(action);
            if (ACTIONS.size() <= 0) {
                if (!(FAB == null))
                    FAB.hide();
            }
        }
    }

    private void UpgradeFABImage() {
        if (!(FAB == null)) {
            if (!(ACTIONS == null) && (ACTIONS.size() > 0)) {
                // The button stays visible only while at least one action is enabled, and its
                // image always comes from the first action, enabled or not.
                if (someActionsEnabled()) {
                    FAB.show();
                    if (ACTIONS.get(0).getAction() == pEnum.ToolBarAction.Insert) {
                        FAB.setImageResource(R.drawable.ic_add_white_48dp);
                    } else {
                        if (ACTIONS.get(0).getBitmapResource() instanceof String)
                            FAB.setImageDrawable(cComponentsCommon.getDrawable((String) ACTIONS.get(0).getBitmapResource()));
                        else
                            FAB.setImageDrawable((Drawable) ACTIONS.get(0).getBitmapResource());
                    }
                } else {
                    FAB.hide();
                }
            }
        }
    }

    /**
     * Checks every action and returns true if any one is enabled; a null list gives false.
     */
    protected boolean someActionsEnabled() {
        boolean result = false;

        if (!(ACTIONS == null)) {
            for (gsAction action : ACTIONS) {
                if (action.getIsEnabled())
                    result = true;
            }
        }

        return result;
    }

    /**
     * The aggregator holds no value: GetValue returns null and SetValue ignores its argument.
     */
    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object Value) {

    }

    public void UpgradeMenu(final AppCompatActivity ActivityForm) {
        // Posting to a Handler on the calling thread's looper makes registration and menu
        // invalidation run after the current message.
        new Handler().post(new Runnable() {
            public void run() {
                // Replaces any listener registered before, because gsToolBarInterface keeps only
                // one.
                gsToolBarInterface.setOnMenuCreated(OMC);
                if (ActivityForm != null)
                    ActivityForm.supportInvalidateOptionsMenu();
            }
        });
    }

    public void AddToolBarNotifier(gsToolBar NewToolBar) {
        ToolBars.add(NewToolBar);
    }

    public void RemoveToolbarNotifier(gsToolBar ToolBar) {
        ToolBars.remove(ToolBar);
    }

}
