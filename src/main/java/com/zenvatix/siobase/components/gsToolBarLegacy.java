/*
 * Shows a list of gsAction entries either as a GridView of buttons or as items in the activity's
 * options menu, and keeps each entry's enabled state in step with two pCursor sources. The grid is
 * used when pBasics.isPlus8Inch() is true or IsCardUnbound is set; otherwise the entries go into
 * the options menu. CreateVisualComponent must run first: it builds the grid, registers the cursor
 * listeners, and on the first pre-draw with a real height calls Show. The main data cursor's
 * position decides Edit, Delete and other types, while the subscriptor cursor's position decides
 * Insert. In menu mode, Show and UpdateMenu post a runnable that registers OMC with
 * gsToolBarInterface and invalidates the menu, and OMC rebuilds the items from Actions while
 * mirroring their enabled flags into ActionsBC.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

/**
 * A toolbar control whose layout mode is fixed when CreateVisualComponent runs, from screen size
 * and IsCardUnbound.
 */
public class gsToolBarLegacy extends gsEditBaseControl {

    /**
     * Column count given to the grid in CreateVisualComponent. It is forced to 4 in card mode on
     * smaller screens, and Show or the Add methods then replace it with the action count.
     */
    public int NumeroColumnas = 1;
    /**
     * Must be set before CreateVisualComponent. When true on a smaller screen, a right-aligned
     * grid sized to its actions replaces the options menu.
     */
    public boolean IsCardUnbound = false;
    public Cursor dataCursor;
    /**
     * Backing value for getDataSource and setDataSource.
     */
    Object dataSource;
    public String fieldCodigo;
    public String fieldImagen;
    public String fieldNombre;
    /**
     * Stays null in menu mode because only the two grid branches create it, so every later use
     * either checks it or runs only in a grid mode.
     */
    private GridView component;
    /**
     * Second cursor whose position enables Insert. It must be set before CreateVisualComponent for
     * its listeners to be registered.
     */
    private pCursor dataCursorSubscriptor = null;
    /**
     * Created by Show and cleared by Hide. The Add methods resize the grid only while it is
     * non-null.
     */
    private gsToolBarAdapter adapter = null;
    /**
     * Menu last passed to OMC. Dispose removes items from it by index.
     */
    public Menu ActivityMenu = null;
    /**
     * Needed in menu mode. Its supportInvalidateOptionsMenu call triggers the menu rebuild, so
     * when it is null no rebuild is requested.
     */
    public AppCompatActivity ActivityForm = null;

    /**
     * Forwards subscriptor position changes to CursorPositionChangeEventSC. It is kept in a field
     * so CreateVisualComponent can remove this same instance before adding it.
     */
    pCursor.OnCursorPositionChange OCPSC = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor theValue) {
            gsToolBarLegacy.this.CursorPositionChangeEventSC(theValue);
        }
    };

    /**
     * Forwards subscriptor refreshes to CursorRefreshedEventSC.
     */
    pCursor.OnCursorRefreshed OCRSC = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor theValue) {
            gsToolBarLegacy.this.CursorRefreshedEventSC(theValue);
        }
    };

    /**
     * Forwards subscriptor cursor replacement to CursorChangedEventSC.
     */
    pCursor.OnCursorChanged OCCSC = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor theValue) {
            gsToolBarLegacy.this.CursorChangedEventSC(theValue);
        }
    };

    /**
     * Elemento altura resuelta
     */
    public int RESOLVEDHEIGHT = 0;
    /**
     * Elemento ancho resuelto
     */
    public int RESOLVEDELEMENTWIDTH = 0;
    /**
     * Separacion horizontal entre elementos resuelto
     */
    public int HORIZONTALSEPARATION = 3;

    /**
     * Builds no views here; the grid and listeners are created only in CreateVisualComponent.
     */
    public gsToolBarLegacy(Context context) {
        super(context);
    }

    @Override
    public Object getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    public pCursor getDataCursorSubscriptor() {
        return dataCursorSubscriptor;
    }

    public void setDataCursorSubscriptor(pCursor dataCursorSubscriptor) {
        this.dataCursorSubscriptor = dataCursorSubscriptor;
    }

    public gsToolBarAdapter getAdapter() {
        return adapter;
    }

    /* Propiedades especificas del componente */

    private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
    /**
     * Actions holds the entries in display order and is the list the adapter and the menu read.
     * ActionsBC keeps only code and enabled flag for each action as last put into the menu, and
     * UpdateMenu compares against it to decide whether a rebuild is needed.
     */
    private ArrayList<gsAction> ActionsBC = new ArrayList<gsAction>();

    /* Requerimientos basicos */

    @Override
    public void CreateVisualComponent() {

        // Large screens: the grid fills its parent and keeps NumeroColumnas columns (1 by
        // default).
        if (pBasics.isPlus8Inch()){

            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            component = new GridView(theContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            component.setLayoutParams(params);
            component.setVerticalSpacing(3);


        } else if (IsCardUnbound){
            // Card mode wraps its width and aligns right, because Show later sets the grid width
            // to action count times RESOLVEDELEMENTWIDTH.
            setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            super.setGravity(Gravity.RIGHT);

            component = new GridView(theContext);

            component.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Shared grid setup for both grid modes. In menu mode neither branch ran, so component is
        // null and this block is skipped.
        if (pBasics.isPlus8Inch() || IsCardUnbound){

            if (!pBasics.isPlus8Inch()){
                // Starting value only; Show sets the column count to the number of actions.
                NumeroColumnas= 4;
            }

            component.setVerticalScrollBarEnabled(false);
            component.setNumColumns(NumeroColumnas);
            component.setVerticalSpacing(3);
            component.setHorizontalSpacing(3);

            // getItemAtPosition goes through the adapter's getItem, which yields null for a bad
            // position, and disabled actions are skipped here too.
            component.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    gsAction action = (gsAction) component.getItemAtPosition(position);
                    if (action == null) return;
                    if (action.getIsEnabled())
                        action.DoAction(action);

                }
            });

            addView(component);

        }

        /* DEFINE OBSERVERS */
        if (getDataCursor()!=null){
            // DEFINE EVENTS
            getDataCursor().removeOnCursorChanged(OCC);
            // Each listener is removed before it is added, so a repeat call leaves one
            // registration of each as long as removal works by instance. The immediate OCP call
            // afterwards works out the enabled flags from the current position without waiting for
            // a cursor event.
            getDataCursor().removeOnCursorPositionChange(OCP);
            getDataCursor().removeOnCursorRefreshed(OCR);
            getDataCursor().addOnCursorRefreshed(OCR);
            getDataCursor().addOnCursorChanged(OCC);
            getDataCursor().addOnCursorPositionChange(OCP);

            // Calls the CHANGE!
            OCP.onPositionChange(getDataCursor());
        }
        // Same remove-then-add pattern for the subscriptor. The direct OCPSC call sets Insert from
        // the subscriptor's current position.
        if (getDataCursorSubscriptor()!=null){

            // DEFINE EVENTS
            getDataCursorSubscriptor().removeOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().removeOnCursorPositionChange(OCPSC);
            getDataCursorSubscriptor().removeOnCursorRefreshed(OCRSC);

            getDataCursorSubscriptor().addOnCursorRefreshed(OCRSC);
            getDataCursorSubscriptor().addOnCursorChanged(OCCSC);
            getDataCursorSubscriptor().addOnCursorPositionChange(OCPSC);

            // Calls the CHANGE!
            OCPSC.onPositionChange(getDataCursorSubscriptor());
        }

        // Rehacemos el control
        final ViewTreeObserver vto = getViewTreeObserver();
        // Waits for layout to give the control a real height. Each element is then sized as height
        // plus separation, for example height 48 gives 48 + 3 = 51 px per element, and Show builds
        // the toolbar. Returning true lets the frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Before layout the height is 0, which equals the initial RESOLVEDHEIGHT, so the
                // listener stays attached until a non-zero height appears.
                if (RESOLVEDHEIGHT == getHeight())return true;
                RESOLVEDHEIGHT = getHeight();
                RESOLVEDELEMENTWIDTH = 	RESOLVEDHEIGHT + HORIZONTALSEPARATION;
                // CREATE THE MENU
                Show();

                // A ViewTreeObserver captured earlier can stop being alive, and removing a
                // listener through a dead one throws IllegalStateException.
                if (vto.isAlive())
                    vto.removeOnPreDrawListener(this);

                return true;
            }

        });

    }

    /**
     * Si definimos un listaner
     */
    public void setOnActionListChanged(OnActionListChanged v)
    {onActionListChanged = v;}
    /**
     * Called at the end of every Add method, after any grid resize.
     */
    public OnActionListChanged onActionListChanged;
    public interface OnActionListChanged  { /** Called when the action list changed **/ public void Changed(); }

    /**
     * Builds a new action from a code and a type. Captions come from getMasterLanguageString.
     * Large screens use the full-size drawables and others use the _low ones, while Cancel uses
     * star in both. Types outside these four cases get no caption and no icon.
     */
    public void AddStandardAction(String Codigo, pEnum.ToolBarAction action)
    {

        gsAction newaction = new gsAction();
        newaction.setCodigo(Codigo);
        newaction.setAction(action);

        if (pBasics.isPlus8Inch()){
            switch (action) {
                case Edit:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.edit)));
                    break;
                case Insert:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Insertar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.add)));
                    break;
                case Delete:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.delete)));
                    break;
                case Cancel:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.star)));
                    break;
            }
        }else{
            switch (action) {
                case Edit:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.edit_low)));
                    break;
                case Insert:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Insertar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.add_low)));
                    break;
                case Delete:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.delete_low)));
                    break;
                case Cancel:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.star)));
                    break;
            }
        }

        // Order equals the index the action is about to take in Actions; with two actions already
        // present, the new one gets 2.
        newaction.setOrder(this.Actions.size());
        this.Actions.add(newaction);
        // The adapter wraps Actions itself, so only a notification is needed for the grid to see
        // the new entry.
        if (this.adapter != null)
            this.adapter.notifyDataSetInvalidated();

        // Card mode on smaller screens only: one column per action and width = count ×
        // RESOLVEDELEMENTWIDTH, for example 3 × 51 = 153 px, with the grid detached and
        // re-attached around the change. Before Show creates the adapter this is skipped, and Show
        // does the sizing instead.
        if (!pBasics.isPlus8Inch()){
            if (this.component != null && this.adapter != null){
                this.removeView(this.component);

                if (this.adapter!=null){
                    this.component.setNumColumns(this.adapter.getCount());
                    this.component.setLayoutParams(new AbsListView.LayoutParams(this.adapter.getCount() * RESOLVEDELEMENTWIDTH, -1));
                }

                this.addView(this.component);
            }
        }

        // Runs in every mode, including menu mode.
        if (onActionListChanged!=null)
            onActionListChanged.Changed();
    }

    /**
     * Same as the other overload, but it changes the passed gsAction in place: caption, icon and
     * order are overwritten. The caller's own instance is what gets stored in Actions.
     */
    public void AddStandardAction(gsAction action)
    {

        gsAction newaction = action;
        newaction.setCodigo(action.getCodigo());

        if (pBasics.isPlus8Inch()){
            switch (action.getAction()) {
                case Edit:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.edit)));
                    break;
                case Insert:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Insertar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.add)));
                    break;
                case Delete:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.delete)));
                    break;
                case Cancel:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.star)));
                    break;
            }
        }else{
            switch (action.getAction()) {
                case Edit:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Editar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.edit_low)));
                    break;
                case Insert:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Insertar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.add_low)));
                    break;
                case Delete:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Eliminar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.delete_low)));
                    break;
                case Cancel:
                    newaction.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
                    newaction.setBitmapResource(cComponentsCommon.getDrawable((R.drawable.star)));
                    break;
            }
        }

        // Order is again the index the action takes in Actions.
        newaction.setOrder(this.Actions.size());
        this.Actions.add(newaction);
        if (this.adapter != null)
            this.adapter.notifyDataSetInvalidated();

        // Same card-mode resize as in the other overload.
        if (!pBasics.isPlus8Inch()){
            if (this.component != null && this.adapter != null){
                this.removeView(this.component);
                if (this.adapter!=null){
                    this.component.setNumColumns(this.adapter.getCount());
                    this.component.setLayoutParams(new AbsListView.LayoutParams(this.adapter.getCount() * RESOLVEDELEMENTWIDTH, -1));
                }
                this.addView(this.component);
            }
        }

        if (onActionListChanged!=null)
            onActionListChanged.Changed();
    }

    /**
     * Stores the action exactly as given; no caption, icon or order is assigned. Its enabled flag
     * stays as given until a cursor event with a different position recomputes flags.
     */
    public void AddCustomAction(gsAction newaction)
    {

        this.Actions.add(newaction);
        if (this.adapter != null)
            this.adapter.notifyDataSetInvalidated();

        // Same card-mode resize as in AddStandardAction.
        if (!pBasics.isPlus8Inch()){
            if (this.component != null && this.adapter != null){
                this.removeView(this.component);
                if (this.adapter!=null){
                    this.component.setNumColumns(this.adapter.getCount());
                    this.component.setLayoutParams(new AbsListView.LayoutParams(this.adapter.getCount() * RESOLVEDELEMENTWIDTH, -1));
                }
                this.addView(this.component);
            }
        }

        if (onActionListChanged!=null)
            onActionListChanged.Changed();
    }

    /** Indica si el menu ha sido mostrado previamente **/
    public boolean isShown = false;
    /**
     * First refreshes enabled flags from the main cursor. In grid modes a new adapter over Actions
     * is set each time. In menu mode it defers to ConstructMenu, which is checked before isShown
     * is set, so only the first Show after a Hide posts a rebuild.
     */
    public void Show()
    {
        if (this.getDataCursor()!=null)
            this.OCP.onPositionChange(this.getDataCursor());

        if (pBasics.isPlus8Inch() || IsCardUnbound){

            adapter = new gsToolBarAdapter(theContext,Actions);
            component.setAdapter(adapter);

            if (!pBasics.isPlus8Inch() && component != null && adapter != null){
                int nColumnas = adapter.getCount();
                // With no actions one column is kept so the width is not zero: 0 actions gives 1 ×
                // 51 = 51 px.
                if (nColumnas == 0 )nColumnas = 1;
                this.removeView(component);
                component.setNumColumns(nColumnas);
                component.setLayoutParams(new AbsListView.LayoutParams(nColumnas * RESOLVEDELEMENTWIDTH, -1));
                this.addView(component);
            }
            isShown = true;
        }else{
            ConstructMenu(this.ActivityMenu);
            isShown = true;
        }
    }
    /**
     * Clears isShown. In card mode on smaller screens it detaches the grid and drops the adapter,
     * and Show re-attaches it. On large screens the grid is left in place. In menu mode Dispose
     * removes the menu items.
     */
    public void Hide()
    {
        isShown = false;

        if (pBasics.isPlus8Inch() || IsCardUnbound){
            if (!pBasics.isPlus8Inch() && component != null && adapter != null){
                this.removeView(this.component);
                adapter = null;
            }

        }else{
            Dispose();
        }

    }

    /** Oculta el menu sin disponer las opciones **/
    public void HideNoDispose()
    {
        // Like Hide, but in menu mode only the flag is cleared and the items stay. UpdateMenu then
        // stops pushing changes until Show runs again.
        isShown = false;
        if (pBasics.isPlus8Inch() || IsCardUnbound){
            if (!pBasics.isPlus8Inch() && component != null && adapter != null){
                this.removeView(this.component);
                adapter = null;
            }

        }

    }

    /**
     * The toolbar holds no value: GetValue always returns null and SetValue ignores its input.
     */
    @Override
    public Object GetValue()
    { return null; }

    @Override
    public void SetValue(Object theValue)
    { }

    /**
     * -2 lies outside both real positions and the -1 used for "no row", so the first call of each
     * handler is never skipped. Each cursor has its own marker, so the two sources are compared
     * separately.
     */
    private int lastposition = -2;
    private int lastpositionSC = -2;
    /**
    * Internal cursor query change
    */
    public void CursorChanged(int theValue)
    {

    	/** Comprobamos valor en las acciones **/
    	if (this.Actions.size() < 1) return;
        // An unchanged position skips all work. The check comes after the empty-list return, so
        // with no actions the marker is not updated and a later call at the same position still
        // runs.
        if (lastposition == theValue) return;

    	for (gsAction cAction :this.Actions)
    	{

    		switch (cAction.getAction()){
				case Delete:	// Borrado
				case Edit:		// Edición
					// Edit and Delete need a current row. Any position of 0 or more enables them,
					// and -1 (null or missing cursor) disables them.
					if (theValue>=0)
					{ cAction.setIsEnabled(true); }
					else
					{ cAction.setIsEnabled(false); }
				break;
				case Insert:	// Insercion
                    // Insert follows the subscriptor, not the main cursor. With no subscriptor it
                    // is always enabled; otherwise it is enabled only when the subscriptor's
                    // Cursor exists and sits on a row.
                    if (this.getDataCursorSubscriptor()==null)
                    { cAction.setIsEnabled(true); }
                    else
                    {if (this.getDataCursorSubscriptor().getCursor() != null && this.getDataCursorSubscriptor().getCursor().getPosition()>=0)
                    { cAction.setIsEnabled(true); }
                    else
                    { cAction.setIsEnabled(false); }}

				break;
				// Types other than Edit, Delete and Insert are re-enabled on every main cursor
				// position change.
				default:
					cAction.setIsEnabled(true);
				break;
    		}

    	}

        // Update variable
        lastposition = theValue;
        // Redraws the grid with the new flags.
        if (adapter != null)
            adapter.notifyDataSetChanged();


        // Menu mode only, pushing any flag change into the options menu.
        if (!pBasics.isPlus8Inch() && !IsCardUnbound)
            UpdateMenu();

    }

    @Override
    public void CursorPositionChangeEvent(pCursor theValue)
	{
        // A null pCursor or a null underlying Cursor both count as position -1.
        if (theValue==null)
            CursorChanged(-1);
        else if (theValue.getCursor() == null)
            CursorChanged(-1);
        else
            CursorChanged(theValue.getCursor().getPosition());
	}

    @Override
    public void CursorRefreshedEvent(pCursor theValue)
    {
        // Refresh uses the same position mapping as a position change.
        if (theValue==null)
            CursorChanged(-1);
        else if (theValue.getCursor() == null)
            CursorChanged(-1);
        else
            CursorChanged(theValue.getCursor().getPosition());
    }

    @Override
    public void CursorChangedEvent(pCursor theValue)
    {
        // A replaced cursor is mapped the same way.
        if (theValue==null)
            CursorChanged(-1);
        else if (theValue.getCursor() == null)
            CursorChanged(-1);
        else
            CursorChanged(theValue.getCursor().getPosition());
    }


    /**
     * Internal cursor query change
     */
    public void CursorChangedSC(int theValue)
    {
        /** Comprobamos valor en las acciones **/
        if (this.Actions.size() < 1) return;
        // Unlike CursorChanged, only Insert is touched, so the other flags keep whatever the main
        // cursor last set.
        if (lastpositionSC== theValue) return;

        for (gsAction cAction :this.Actions)
        {
            switch (cAction.getAction()){
                case Insert:	// Insercion
                    // A subscriptor row at position 0 or more enables Insert, and -1 disables it.
                    if (theValue>=0)
                    { cAction.setIsEnabled(true); }
                    else
                    { cAction.setIsEnabled(false); }
                    break;
            }

        }

        // Update variable
        lastpositionSC = theValue;

        // Grid redraw.
        if (adapter != null)
            adapter.notifyDataSetChanged();


        // Menu-mode push.
        if (!pBasics.isPlus8Inch() && !IsCardUnbound)
            UpdateMenu();

    }

    public void CursorPositionChangeEventSC(pCursor theValue)
    {
        // Subscriptor events map a null pCursor or null Cursor to -1, like the main handlers.
        if (theValue==null)
            CursorChangedSC(-1);
        else if (theValue.getCursor() == null)
            CursorChangedSC(-1);
        else
            CursorChangedSC(theValue.getCursor().getPosition());
    }

    public void CursorRefreshedEventSC(pCursor theValue)
    {
        if (theValue==null)
            CursorChangedSC(-1);
        else if (theValue.getCursor() == null)
            CursorChangedSC(-1);
        else
            CursorChangedSC(theValue.getCursor().getPosition());
    }

    public void CursorChangedEventSC(pCursor theValue)
    {
        if (theValue==null)
            CursorChangedSC(-1);
        else if (theValue.getCursor() == null)
            CursorChangedSC(-1);
        else
            CursorChangedSC(theValue.getCursor().getPosition());
    }


    /**
     * Returns early once shown. Otherwise it posts to a Handler on the calling thread's Looper, so
     * the work runs after the current message: it registers OMC with gsToolBarInterface and asks
     * ActivityForm to recreate its options menu.
     */
    public void ConstructMenu(final Menu theMenu)
    {

    	// Evitamos reconstruir el menu
    	if (isShown) return;

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                gsToolBarInterface.setOnMenuCreated(OMC);

                if (ActivityForm != null)
                	ActivityForm.supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Runs only while shown. It compares each action's enabled flag with the ActionsBC entry that
     * has the same code, copies any new flag across, and posts a menu rebuild only if something
     * differed. For example, when the cursor moves to -1, Edit turns disabled while its mirror is
     * still enabled, so a rebuild is posted. Actions with no mirror yet are not compared.
     */
    public void UpdateMenu() {

    	if (!isShown) return;

    	Boolean IsChanged = false;

        for (gsAction calcAction : this.Actions)
        {

        	if (ActionsBC!=null)
            for (gsAction bcAction : ActionsBC)
			{
				if (pBasics.isEquals(calcAction.getCodigo(),bcAction.getCodigo()))
				{
					if (calcAction.getIsEnabled() != bcAction.getIsEnabled())
					{
						bcAction.setIsEnabled(calcAction.getIsEnabled());
						IsChanged = true;
					}
				}
			}
        }

        if (IsChanged)
        	new Handler().post(new Runnable() {
                @Override
                public void run() {


                	gsToolBarInterface.setOnMenuCreated(OMC);

                	if (ActivityForm != null)
                		ActivityForm.supportInvalidateOptionsMenu();
                }
            });

    }

    /**
     * Fills a freshly created menu from Actions. It first makes sure each action has a mirror in
     * ActionsBC; IsNew is set when a mirror with the same code already exists, and a mirror is
     * added only when none was found.
     */
    public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {

        @Override
        public void MenuCreatedEvent(Menu theMenu)
        {

        	ActivityMenu = theMenu;

        	if (ActionsBC==null)
        		ActionsBC = new ArrayList<gsAction>();

            for (gsAction cAction : Actions)
            {

            	Boolean IsNew = false;

            	if (ActionsBC!=null)
                for (gsAction bcAction : ActionsBC)
				{
					if (pBasics.isEquals(cAction.getCodigo(),bcAction.getCodigo()))
					{
						IsNew = true;
						bcAction.setIsEnabled(cAction.getIsEnabled());
					}
				}

            	if (!IsNew){
            	gsAction newBCAction = new gsAction();
            	newBCAction.setCodigo(cAction.getCodigo());
            	newBCAction.setIsEnabled(cAction.getIsEnabled());
            	ActionsBC.add(newBCAction);
            	}


                // Item id and order are the action's index in Actions, so the third action gets id
                // 2. The click handler relies on this to look the action up again.
                MenuItem menuitem = theMenu.add(0, Actions.indexOf(cAction), Actions.indexOf(cAction), cAction.getCaption());

                Drawable menuicon;
                // A String resource gets the _low suffix before lookup, while a Drawable is used
                // as is.
                if (cAction.getBitmapResource() instanceof String) {
                	menuicon = cComponentsCommon.getDrawable((String) cAction.getBitmapResource()+"_low");
                } else {
                	menuicon = (Drawable)cAction.getBitmapResource();
                }

                // Insert is always shown in the action bar with its text; the others appear there
                // only if room allows.
                if (cAction.getAction() == pEnum.ToolBarAction.Insert){

                    MenuItemCompat.setShowAsAction(menuitem,
                            MenuItem.SHOW_AS_ACTION_ALWAYS
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                }else{
                    MenuItemCompat.setShowAsAction(menuitem,
                            MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }


                // Disabled items keep their icon at alpha 100 of 255 and are also disabled as menu
                // items.
                if (menuicon != null && cAction.getIsEnabled())
                    menuicon.setAlpha(255);
                else if (menuicon != null)
                    menuicon.setAlpha(100);

                menuitem.setEnabled(cAction.getIsEnabled());
                menuitem.setIcon(menuicon);
                menuitem.setVisible(true);

                menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Returning false leaves the click unconsumed, so the menu's usual
                        // handling still runs after the action.
                        gsAction locAction = Actions.get(item.getItemId());
                        if (locAction ==null) return false;
                        if (locAction.getIsEnabled())
                            locAction.DoAction(locAction);
                        return false;
                    }

                });

            }
        }

    };

    @Override
    public void Dispose()
    {
		// Menu mode only. It removes items whose ids are the indexes 0 to n-1 given out by OMC and
		// unregisters the menu callback. Grid modes do nothing here.
		if (!pBasics.isPlus8Inch() && !IsCardUnbound){
            if (ActivityMenu!=null){
                for (final gsAction cAction : Actions)
                    ActivityMenu.removeItem(Actions.indexOf(cAction));

                gsToolBarInterface.removeOnMenuCreated();
            }
            gsToolBarInterface.removeOnMenuCreated();
        }
    }

    /**
     * Holds the same list object as Actions, so adding to Actions followed by a notify is enough
     * to update the grid.
     */
    public class gsToolBarAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<gsAction> theActions;

        public gsToolBarAdapter(Context context, ArrayList<gsAction> mThumbIds) {
            mContext = context;
            theActions = mThumbIds;
        }

        @Override
        public int getCount() {
            return theActions.size();
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list yields null rather than throwing, and the grid's click
            // handler checks for that null.
            try{
                return theActions.get(position);
            }catch (Exception er){
                return null;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled actions report false here, so the GridView does not treat them as
            // clickable. areAllItemsEnabled returning false makes it ask per item.
            try{
                return theActions.get(position).getIsEnabled();
            }catch (Exception er){
                return false;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled ()
        { return false; }

        public Boolean IsHoneycomb()
        {
            // True from API level 11 upward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            }
            return true;
        }

        // Builds the button view for each toolbar action
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is never reused; every call inflates a new item view.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (pBasics.isPlus8Inch()){
                // Large screens: the item is as wide as its column and its height is the column
                // width divided by 1.2. For example, a 600 px grid with 1 column gives 600 / 1.2 =
                // 500 px. Before Honeycomb both size branches use a fixed height of 95.
                View toolitem = inflater.inflate(R.layout.toolbar_item, parent, false);

                if (IsHoneycomb()){
                    GridView gridView = (GridView) parent;
                    int columnWidth = gridView.getWidth()/gridView.getNumColumns();
                    toolitem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(columnWidth/1.2)));
                }else{

                    if (pBasics.isPlus12Inch()){
                        toolitem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 95));
                    }else{
                        toolitem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 95));
                    }
                }

                // One background drawable per action type, with white caption text in every case.
                switch (theActions.get(position).getAction()) {
                    case Delete:
                        toolitem.setBackgroundResource(R.drawable.btn_siodroid_red);
                        ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setTextColor(Color.WHITE);
                        break;
                    case Edit:
                        toolitem.setBackgroundResource(R.drawable.btn_siodroid_green);
                        ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setTextColor(Color.WHITE);

                        break;
                    case Insert:
                        toolitem.setBackgroundResource(R.drawable.btn_siodroid_blue);
                        ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setTextColor(Color.WHITE);
                        break;
                    default:
                        toolitem.setBackgroundResource(R.drawable.btn_siodroid_greydark);
                        ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setTextColor(Color.WHITE);
                        break;

                }

                ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setText(theActions.get(position).getCaption());
                ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setSingleLine(true);
                ((TextView) toolitem.findViewById(R.id.toolbar_item_textmain)).setTypeface(psCommon.tf_Bold);


                // A String resource is resolved through cComponentsCommon.getDrawable, and
                // anything else is cast to Drawable.
                if (theActions.get(position).getBitmapResource() != null) {
                    ImageView picture = (ImageView) toolitem.findViewById(R.id.toolbar_item_image);

                    if (theActions.get(position).getBitmapResource() instanceof String) {
                        picture.setImageDrawable(cComponentsCommon.getDrawable((String) theActions.get(position).getBitmapResource()));
                    } else {
                        picture.setImageDrawable((Drawable) theActions.get(position).getBitmapResource());
                    }

                }


                // Enabled items are fully opaque and disabled ones use 0.3. When
                // pBasics.isPlus30() is false, a zero-length AlphaAnimation kept by setFillAfter
                // applies the same alpha instead of setAlpha.
                if (theActions.get(position).getIsEnabled()) {

                    if (!pBasics.isPlus30()){
                        AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        toolitem.startAnimation(anim);
                    }else
                    {
                        toolitem.setAlpha(1f);
                    }


                } else {

                    if (!pBasics.isPlus30()){
                        AlphaAnimation anim = new AlphaAnimation(0.3f, 0.3f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        toolitem.startAnimation(anim);
                    }else
                    {
                        toolitem.setAlpha(.3f);
                    }

                }

                return toolitem;

            }else{

                // Smaller screens use the little layout with no caption set. With a 153 px grid
                // and 3 columns the height is (int)(51 / 1.2) = 42 px; before Honeycomb
                // RESOLVEDHEIGHT is used.
                View toolitem = inflater.inflate(R.layout.toolbar_item_little, parent, false);

                toolitem.setPadding(0, 3, 0, 3);

                if (IsHoneycomb()){
                    GridView gridView = (GridView) parent;
                    int columnWidth = gridView.getWidth()/gridView.getNumColumns();
                    toolitem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(columnWidth/1.2)));
                }else{
                    toolitem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RESOLVEDHEIGHT));
                }

                if (theActions.get(position).getBitmapResource() != null) {
                    ImageView picture = (ImageView) toolitem.findViewById(R.id.toolbar_item_image);

                    // Same icon resolution as the large layout, without the _low suffix.
                    if (theActions.get(position).getBitmapResource() instanceof String) {
                        picture.setImageDrawable(cComponentsCommon.getDrawable((String) theActions.get(position).getBitmapResource()));
                    } else {
                        picture.setImageDrawable((Drawable) theActions.get(position).getBitmapResource());
                    }

                }


                // Same opacity rule as the large layout.
                if (theActions.get(position).getIsEnabled()) {

                    if (!pBasics.isPlus30()){
                        AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        toolitem.startAnimation(anim);
                    }else
                    {
                        toolitem.setAlpha(1f);
                    }


                } else {

                    if (!pBasics.isPlus30()){
                        AlphaAnimation anim = new AlphaAnimation(0.3f, 0.3f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        toolitem.startAnimation(anim);
                    }else
                    {
                        toolitem.setAlpha(.3f);
                    }

                }

                return toolitem;
            }
        }

    }

}
