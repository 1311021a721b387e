/*
 * A toolbar control that keeps a list of actions, enables or disables them from the current row of
 * a data cursor and a second "subscriptor" cursor, and presents them in an activity's options menu
 * or as floating actions. Cursor events from either cursor become a row position (-1 when there is
 * no row), which sets each action's enabled flag and then refreshes the menu. Building the menu
 * goes through the shared ToolBarAgregator: ConstructMenu registers this toolbar and asks it to
 * upgrade the activity menu, and OMC builds the items once a Menu is delivered. ActionsBC keeps a
 * snapshot of the enabled state of menu-built actions, so UpdateMenu rebuilds only when a flag
 * really changed. IsCardUnbound turns off all menu and aggregator work while cursor tracking goes
 * on.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsToolBar extends gsEditBaseControl {

    public Cursor dataCursor;
    public String fieldCodigo;
    public String fieldNombre;
    public String fieldImagen;
    public int NumeroColumnas = 1;
    public RelativeLayout MAIN_LAYOUT = null;
    Object dataSource;
    public boolean IsCardUnbound = false;

    /**
     * Second cursor that gates the Insert action; while it is null, CursorChanged always enables
     * Insert.
     */
    private pCursor dataCursorSubscriptor = null;
    public Menu ActivityMenu = null;
    public AppCompatActivity ActivityForm = null;

    public gsToolBarAgregator ToolBarAgregator = null;
    /**
     * Kept in fields so CreateVisualComponent can remove and re-add the same listener instances on
     * the subscriptor cursor; each forwards to the matching ...SC handler.
     */
    pCursor.OnCursorPositionChange OCPSC = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor pc) {
            CursorPositionChangeEventSC(pc);
        }
    };
    pCursor.OnCursorRefreshed OCRSC = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor pc) {
            CursorRefreshedEventSC(pc);
        }
    };
    pCursor.OnCursorChanged OCCSC = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor pc) {
            CursorChangedEventSC(pc);
        }
    };

    public int RESOLVEDHEIGHT = 0;
    public int RESOLVEDELEMENTWIDTH = 0;
    public int HORIZONTALSEPARATION = 3;

    /**
     * The index of an action in Actions is also its menu item id and order, which the click
     * listener and Dispose rely on to map items back to actions. ActionsBC holds only code and
     * enabled flag for actions that got a menu item.
     */
    private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
    private ArrayList<gsAction> ActionsBC = new ArrayList<gsAction>();
    public boolean isShown = false;
    /**
     * -2 is neither a row index nor the -1 "no row" value, so the first event always passes the
     * change check; e.g. an empty cursor reports -1, -1 != -2, and Edit/Delete get disabled on the
     * first call.
     */
    private int lastposition = -2;
    private int lastpositionSC = -2;

    public gsToolBar(Context context)
    {
        super(context);
    }

    @Override
    public Object getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(Object _DataSource)
    {
        dataSource = _DataSource;
    }

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    public void setDataCursorSubscriptor(pCursor dataCursorSubscriptor) {
        this.dataCursorSubscriptor = dataCursorSubscriptor;
    }

    @Override
    public void Dispose() {
        if (!IsCardUnbound) {
            if (ActivityMenu != null) {
                for (gsAction action : Actions) {
                    if (action.getAction() == pEnum.ToolBarAction.Insert || action.getIsFloating()) {
                        ToolBarAgregator.RemoveFloatingAction(action);
                    }
                    // Item ids were assigned as Actions.indexOf(action), so the same lookup finds
                    // the item; Edit and Delete never got an item.
                    ActivityMenu.removeItem(Actions.indexOf(action));
                }
            }

            ToolBarAgregator.RemoveToolbarNotifier(this);
        }
    }

    @Override
    public void CreateVisualComponent() {
        if (getDataCursor() != null) {
            getDataCursor().removeOnCursorChanged(OCC);
            getDataCursor().removeOnCursorPositionChange(OCP);
            getDataCursor().removeOnCursorRefreshed(OCR);

            getDataCursor().addOnCursorRefreshed(OCR);
            getDataCursor().addOnCursorChanged(OCC);
            getDataCursor().addOnCursorPositionChange(OCP);
            OCP.onPositionChange(getDataCursor());
        }

        if (getDataCursorSubscriptor() != null) {
            getDataCursorSubscriptor().removeOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().removeOnCursorPositionChange(OCPSC);
            getDataCursorSubscriptor().removeOnCursorRefreshed(OCRSC);

            getDataCursorSubscriptor().addOnCursorRefreshed(OCRSC);
            getDataCursorSubscriptor().addOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().addOnCursorPositionChange(OCPSC);
            OCPSC.onPositionChange(getDataCursorSubscriptor());
        }

        Show();
    }

    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object value) {

    }

    /**
     * Builds a standard action with a localized caption and an icon; screens of 8 inches or more
     * get the full-size icons, others the "_low" ones, and Cancel uses the same icon in both.
     * Insert gets an icon but no caption because it is shown as a floating action. Unlike the
     * gsAction overload, this does not recompute enabled state.
     */
    public void AddStandardAction(String codigo, pEnum.ToolBarAction action) {
        gsAction tmpAction = new gsAction();
        tmpAction.setCodigo(codigo);
        tmpAction.setAction(action);


        if (pBasics.isPlus8Inch()) {
            switch (action) {
                default:
                    break;
                case Insert:
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add));
                    break;
                case Edit:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit));
                    break;
                case Delete:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete));
                    break;
                case Cancel:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
                    break;
            }
        } else {
            switch (action) {
                default:
                    break;
                case Insert:
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add_low));
                    break;
                case Edit:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit_low));
                    break;
                case Delete:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete_low));
                    break;
                case Cancel:
                    tmpAction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    tmpAction.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
                    break;
            }
        }

        // Order equals the index the action gets in Actions, matching the menu ids used later.
        tmpAction.setOrder(Actions.size());

        Actions.add(tmpAction);
    }

    /**
     * Always uses the "_low" icon set, whatever the screen size.
     */
    public void AddStandardAction(gsAction action) {
        action.setCodigo(action.getCodigo());

        switch (action.getAction()) {
            default:
                break;
            case Insert:
                action.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.add_low));
                break;
            case Edit:
                action.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                action.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.edit_low));
                break;
            case Delete:
                action.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                action.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.delete_low));
                break;
            case Cancel:
                action.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                action.setBitmapResource(cComponentsCommon.getDrawable(R.drawable.star));
                break;
        }

        action.setOrder(Actions.size());
        Actions.add(action);

        // Forces a recompute with the last known position so the new action starts with the right
        // enabled flag, even though the position has not changed.
        CursorChanged(lastposition, true);
    }

    /**
     * No order is set here, unlike the standard overloads. The listener refreshes the menu
     * whenever the action's enabled flag is toggled from outside.
     */
    public void AddCustomAction(gsAction action) {
        Actions.add(action);

        CursorChanged(lastposition, true);

        action.addOnActionListener(new gsAction.OnActionListener() {

            @Override
            public void onDoAction(gsAction action, String Action, String EventName) {

            }

            @Override
            public void onChangeEnabled(gsAction action) {
                UpdateMenu();
            }
        });
    }

    public void Show() {

        if (getDataCursor() != null) {
            OCP.onPositionChange(getDataCursor());
        }

        if (!IsCardUnbound) {
            ConstructMenu(ActivityMenu);
            isShown = true;
        }
    }

    /**
     * Does nothing when no aggregator is attached; MAIN_LAYOUT is the layout the floating action
     * is placed in.
     */
    protected void ShowFloatingAction(gsAction action) {
        if (ToolBarAgregator != null) {
            ToolBarAgregator.ShowFloatingAction(MAIN_LAYOUT, action);
        }
    }

    /**
     * Clears isShown first so UpdateMenu stops rebuilding while Dispose removes items.
     */
    public void Hide() {
        isShown = false;
        if (!IsCardUnbound) {
            Dispose();
        }
    }

    /**
     * Only clears isShown, leaving menu items, floating actions and the aggregator registration in
     * place so a later Show can reuse them.
     */
    public void HideNoDispose() {
        isShown = false;
        if (!IsCardUnbound) {

        }
    }

    public void CursorChanged(int position) {
        CursorChanged(position, false);
    }

    /**
     * Returns without changing lastposition when there are no actions, so the next call after
     * actions are added still sees a change. Otherwise it runs when the position differs or force
     * is true.
     */
    public void CursorChanged(int position, boolean force) {

        if (Actions.size() < 1)
            return;

        if (this.lastposition != position || force) {
            for (gsAction action : Actions) {
                switch (action.getAction()) {
                    case Insert:
                        if (getDataCursorSubscriptor() == null) {
                            action.setIsEnabled(true);
                        } else {
                            // Insert follows the subscriptor: enabled only while its cursor is on
                            // a row (position >= 0). CursorChangedSC also writes this flag, so
                            // whichever handler runs last decides it.
                            if (getDataCursorSubscriptor().getCursor() != null && getDataCursorSubscriptor().getCursor().getPosition() >= 0) {
                                action.setIsEnabled(true);
                            } else {
                                action.setIsEnabled(false);
                            }
                        }
                        break;
                    case Edit:
                    case Delete:
                        // Edit and Delete need a current row; e.g. position 3 enables them, -1
                        // disables them.
                        if (position >= 0) {
                            action.setIsEnabled(true);
                        } else {
                            action.setIsEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            this.lastposition = position;

            if (!IsCardUnbound) {
                // The menu is left alone for unbound cards, but the enabled flags are still kept
                // up to date.
                UpdateMenu();
            }
        }
    }

    @Override
    public void CursorPositionChangeEvent(pCursor pc) {

        if (pc == null) {
            CursorChanged(-1);
        } else if (pc.getCursor() != null) {
            CursorChanged(pc.getCursor().getPosition());
        } else {
            CursorChanged(-1);
        }
    }

    @Override
    public void CursorRefreshedEvent(pCursor pc) {
        if (pc != null) {

            if (pc.getCursor() != null) {
                CursorChanged(pc.getCursor().getPosition());
            } else {
                CursorChanged(-1);
            }
        } else {
            CursorChanged(-1);
        }
    }

    @Override
    public void CursorChangedEvent(pCursor pc) {
        if (pc != null) {

            if (pc.getCursor() != null) {
                CursorChanged(pc.getCursor().getPosition());
            } else {
                CursorChanged(-1);
            }

        } else {
            CursorChanged(-1);
        }
    }

    /**
     * Counterpart of CursorChanged for the subscriptor cursor: only Insert is affected, enabled
     * iff position >= 0. It keeps its own lastpositionSC, and there is no force option.
     */
    public void CursorChangedSC(int position) {
        if (Actions.size() < 1)
            return;

        if (this.lastpositionSC != position) {
            for (gsAction action : Actions) {
                switch (action.getAction()) {
                    case Insert:
                        if (position >= 0) {
                            action.setIsEnabled(true);
                        } else {
                            action.setIsEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            this.lastpositionSC = position;
            if (!IsCardUnbound) {
                UpdateMenu();
            }
        }
    }

    /**
     * The three SC handlers map a missing pCursor or Cursor to -1, as the main-cursor handlers do.
     */
    public void CursorPositionChangeEventSC(pCursor pc) {
        if (pc == null) {
            CursorChangedSC(-1);
        } else if (pc.getCursor() != null) {
            CursorChangedSC(pc.getCursor().getPosition());
        } else {
            CursorChangedSC(-1);
        }
    }

    public void CursorRefreshedEventSC(pCursor pc) {
        if (pc != null) {

            if (pc.getCursor() != null) {
                CursorChangedSC(pc.getCursor().getPosition());
            } else {
                CursorChangedSC(-1);
            }
        } else {
            CursorChangedSC(-1);
        }
    }

    public void CursorChangedEventSC(pCursor pc) {
        if (pc != null) {

            if (pc.getCursor() != null) {
                CursorChangedSC(pc.getCursor().getPosition());
            } else {
                CursorChangedSC(-1);
            }

        } else {
            CursorChangedSC(-1);
        }
    }

    /**
     * Registers this toolbar with the aggregator and asks it to upgrade the activity's menu; the
     * menu argument itself is not used here.
     */
    public void ConstructMenu(Menu menu) {

        if (isShown)
            return;

        ToolBarAgregator.AddToolBarNotifier(gsToolBar.this);
        ToolBarAgregator.UpgradeMenu(ActivityForm);
    }

    /**
     * Rebuilds this toolbar's part of the delivered menu and keeps it in ActivityMenu for Dispose.
     */
    public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {

        @Override
        public void MenuCreatedEvent(Menu menu) {

            ActivityMenu = menu;

            if (ActionsBC == null) {
                ActionsBC = new ArrayList<gsAction>();
            }

            for (gsAction action : Actions) {

                // Insert and floating actions become floating buttons rather than menu items; Edit
                // and Delete are skipped and get no representation here.
                if (action.getAction() == pEnum.ToolBarAction.Insert || action.getIsFloating()) {
                    ShowFloatingAction(action);
                    continue;
                } else if (action.getAction() == pEnum.ToolBarAction.Delete || action.getAction() == pEnum.ToolBarAction.Edit) {
                    continue;
                } else {
                    // Updates the snapshot entry with the same code, or adds one, so UpdateMenu
                    // can compare against what the menu now shows.
                    Boolean found = false;
                    for (gsAction actionBC : ActionsBC) {
                        if (pBasics.isEquals(action.getCodigo(), actionBC.getCodigo())) {
                            found = true;
                            actionBC.setIsEnabled(action.getIsEnabled());
                        }
                    }
                    if (!found) {
                        gsAction actionBC = new gsAction();
                        actionBC.setCodigo(action.getCodigo());
                        actionBC.setIsEnabled(action.getIsEnabled());
                        ActionsBC.add(actionBC);
                    }

                    MenuItem mi = menu.add(0, // group
                            Actions.indexOf(action), // ID
                            Actions.indexOf(action),
                            action.getCaption()); // title of menu item
                    Drawable tmpDrawable;

                    // The icon may be given as a resource name to resolve or as a ready Drawable.
                    if (action.getBitmapResource() instanceof String) {
                        tmpDrawable = cComponentsCommon.getDrawable((String) action.getBitmapResource());
                    } else {
                        tmpDrawable = (Drawable) action.getBitmapResource();
                    }

                    // Full-size layouts always put items in the action bar; otherwise only
                    // mandatory ones are forced, the rest go there only if there is room.
                    if (pBasics.IsFullSize()) {
                        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    } else {
                        if (action.getIsMandatoryShow()) {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                        } else {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                        }
                    }

                    // Disabled items are both disabled and dimmed: alpha 100 of 255, about 39%
                    // opacity.
                    if (action.getIsEnabled()) {
                        tmpDrawable.setAlpha(255);
                    } else {
                        tmpDrawable.setAlpha(100);
                    }
                    mi.setEnabled(action.getIsEnabled());

                    mi.setIcon(tmpDrawable);
                    mi.setVisible(true);
                    mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem mi) {

                            gsAction action = Actions.get(mi.getItemId());

                            // Checks the flag again at click time, since it may have changed after
                            // the menu was built.
                            if (action != null && action.getIsEnabled())
                                action.DoAction(action);

                            // Returning false leaves the click unconsumed, so the activity's own
                            // menu handling may still see it.
                            return false;
                        }
                    });

                }
            }
        }
    };

    /**
     * Does nothing while hidden. Compares each action with the snapshot entry of the same code; on
     * any difference it updates the snapshot and asks the aggregator for one menu rebuild after
     * the loop. For example, action "X" now enabled while its snapshot says disabled sets
     * actionUpdated and triggers a single UpgradeMenu.
     */
    public void UpdateMenu() {

        if (!isShown)
            return;

        Boolean actionUpdated = false;

        for (gsAction action : Actions) {
            if (ActionsBC != null) {
                for (gsAction actionBC : ActionsBC) {
                    // Snapshot entries whose own action type is floating, Insert, Edit or Delete
                    // are never compared.
                    if (actionBC.getIsFloating() || actionBC.getAction() == pEnum.ToolBarAction.Insert || actionBC.getAction() == pEnum.ToolBarAction.Edit || actionBC.getAction() == pEnum.ToolBarAction.Delete) {
                        continue;
                    } else if (pBasics.isEquals(action.getCodigo(), actionBC.getCodigo())) {
                        if (action.getIsEnabled() != actionBC.getIsEnabled()) {
                            actionBC.setIsEnabled(action.getIsEnabled());
                            actionUpdated = true;
                        }
                    }
                }
            }
        }

        if (actionUpdated) {
            ToolBarAgregator.UpgradeMenu(ActivityForm);
        }
    }
}
