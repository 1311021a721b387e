/*
 * Builds a menu of gsAction items and shows it in one of three forms, chosen by actionBarKind: a
 * PopupMenu on the parent view (Floating), a PopupWindow holding a ListView (Windowed), or items
 * in the activity's options menu (Anchored). Callers add actions with AddAction and set the parent
 * view and layout options. They then call CreateVisualComponent, Show and Hide, which all switch
 * on the same kind, so the kind should not change between these calls. Each menu item id is the
 * action's index in Actions, and the click handlers use that id to look the action up again. While
 * a popup is shown, the parent's background and padding are saved and SelectedBackground is
 * applied; the dismiss listeners put them back.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsAction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds the action list plus the popup objects and the saved parent state that the Create, Show
 * and Hide methods share.
 */
public class gsActionBar {
	
	/**
	 * Chooses which Create, Show and Hide variant runs.
	 */
	public static enum gsActionBarKindEnum {
		Anchored,
		Floating,
		Windowed
	}
	
	/**
	 * Floating maps this to PopupMenu gravity. Windowed uses it in ShowWindowed to work out the
	 * window's x position.
	 */
	public static enum gsActionBarHorizontalAlign {
		Left,
		Right,
		Center
	}
	
	/**
	 * Fired by Floating and Windowed clicks just before DoAction runs. It is not fired from the
	 * options menu items or from OICL.
	 */
	public static interface OnActionItemClickListener { void onItemClick(gsAction actionItem); } 
	protected OnActionItemClickListener actionItemClickListener;
	
	private GridView component;
	/**
	 * Created by CreateVisualComponentWindowed. ShowWindowed and HideWindowed use it without a
	 * null check.
	 */
	PopupWindow popupWindow;
	
	private gsActionBarKindEnum actionBarKind = gsActionBarKindEnum.Floating;
	public gsActionBarKindEnum getActionBarKind() { return actionBarKind; }
	public void setActionBarKind(gsActionBarKindEnum actionBarKind) { this.actionBarKind = actionBarKind; }
	
	/**
	 * Floating and Windowed dereference this without a null check, so it must be set before
	 * CreateVisualComponent.
	 */
	private View parentView = null;
	public void setParentView(View parentView) { this.parentView = parentView; }
	public View getParentView() { return this.parentView; }
	
	/**
	 * These offsets are added to the final showAtLocation position only in ShowWindowed, after all
	 * clamping.
	 */
	private int horizontalOffset = 0;
	private int verticalOffset = 0;
	public void setHorizontalOffset(int horizontalOffset) { this.horizontalOffset = horizontalOffset; }
	public void setVerticalOffset(int verticalOffset) { this.verticalOffset = verticalOffset; }
	
	private gsActionBarHorizontalAlign horizontalAlign = gsActionBarHorizontalAlign.Left;
	public void setHorizontalAlign(gsActionBarHorizontalAlign horizontalAlign) { this.horizontalAlign = horizontalAlign; }
	
	/**
	 * Its left and top, in pixels, shift the parent's on-screen origin, and its width and height
	 * replace the parent's size in ShowWindowed.
	 */
	private Rect insideRect = null;
	public void setInsideRect(Rect insideRect) { this.insideRect = insideRect; }
	
	/**
	 * When false, ShowWindowed moves the window past the parent's width or height (or
	 * insideRect's), so it sits beside or below the parent instead of starting at its origin.
	 */
	private boolean overrideHorizontal = true;
	private boolean overrideVertical = true;
	public void setOverrideHorizontal(boolean overrideHorizontal) { this.overrideHorizontal = overrideHorizontal; }
	public void setOverrideVertical(boolean overrideVertical) { this.overrideVertical = overrideVertical; }
	
	/** Constructor. */
	public gsActionBar(Context context) {
		this.theContext =  context;
	}
	private gsActionBarAdapter adapter = null;
	public gsActionBarAdapter getAdapter() {
		return this.adapter;
	}
	
	/**
	 * Assigned by the caller. UpdateMenu and Dispose find items in it by their index id; while it
	 * is null, both do nothing.
	 */
	public Menu ActivityMenu = null;
	
	/**
	 * Runs DoAction only for an enabled action. It does not fire actionItemClickListener.
	 */
	AdapterView.OnItemClickListener OICL = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			gsAction theAux = (gsAction) component.getItemAtPosition(position);
			if (theAux!=null && theAux.getIsEnabled()){
				theAux.DoAction(theAux);
			}
		}
	};
	
	/**
	 * For Floating and Windowed this builds the popup that Show later uses, so it must run first.
	 * Actions added afterwards appear only after it runs again.
	 */
	public void CreateVisualComponent(){
		switch (this.getActionBarKind()) {
		case Floating:
			CreateVisualComponentFloating();
			break;
		case Anchored:
			CreateVisualComponentAnchored();
			break;
		case Windowed:
			CreateVisualComponentWindowed();
			break;
		}
	}
	
	public void setOnActionItemClickListener(OnActionItemClickListener itemClickListener) {
		actionItemClickListener = itemClickListener;
	}
	/**
	 * Does nothing when no listener is registered.
	 */
	public void fireOnActionItemClickListener(gsAction theAction) {
		if (actionItemClickListener != null) actionItemClickListener.onItemClick(theAction);
	}
	
	
	private void CreateVisualComponentAnchored(){
		
	}
	
	private void CreateVisualComponentFloating(){
		int[] Location = new int[2];         
		this.getParentView().getLocationInWindow(Location);
		// Left uses the constructor without gravity; Center and Right pass Gravity.CENTER and
		// Gravity.RIGHT.
		switch (horizontalAlign) {
		case Left:
			this.popupMenu = new PopupMenu(this.theContext, this.getParentView());
			break;
		case Center:
			this.popupMenu = new PopupMenu(this.theContext, this.getParentView(), Gravity.CENTER);
			break;
		case Right:
			this.popupMenu = new PopupMenu(this.theContext, this.getParentView(), Gravity.RIGHT);
			break;
		}
		// The id is the action's index, so Actions.get finds the action as long as the list has
		// not changed since the menu was built. Disabled actions are disabled menu items, so there
		// is no enabled check here. Returning false reports the click as not consumed.
		this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item!=null){
					int theID = item.getItemId();
					gsAction theAux = Actions.get(theID);
					if (theAux!=null){
						fireOnActionItemClickListener(theAux);
						theAux.DoAction(theAux);
					}
				}
				return false;
			}
		});
		// Restores the parent only when SelectedBackground is set, because only then did Show
		// replace its background. API 16 and later use setBackground; older versions use
		// setBackgroundDrawable.
		this.popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				if (SelectedBackground != null){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getParentView().setBackground(parentBackground);
					} else {
						getParentView().setBackgroundDrawable(parentBackground);
					}
					getParentView().setPadding(parentLeftPadding, parentTopPadding, parentRightPadding, parentBottomPadding);
				}				
			}
		});
		// Group 1, with id and order both equal to indexOf, which returns the first match. For
		// Actions [A, B, A] the ids are 0, 1, 0, so a duplicate action shares its first entry's
		// id.
		for (gsAction a : this.Actions) {
			MenuItem FirstMenuItem;
			FirstMenuItem = this.popupMenu.getMenu().add(1, this.Actions.indexOf(a), this.Actions.indexOf(a), a.getCaption());
			FirstMenuItem.setEnabled(a.getIsEnabled());
			// A String resource is resolved through cComponentsCommon.getMasterDrawable. Anything
			// else is cast to Drawable, and null passes through the cast as a null icon.
			if (a.getBitmapResource() instanceof String){
				FirstMenuItem.setIcon(cComponentsCommon.getMasterDrawable((String)a.getBitmapResource()));
			}else{
				FirstMenuItem.setIcon((Drawable)a.getBitmapResource());
			}
		}
	}
	
	PopupMenu popupMenu = null;
	/**
	 * Builds the window and its list once; ShowWindowed only positions and shows it.
	 */
	private void CreateVisualComponentWindowed(){
		int[] Location = new int[2];         
		this.getParentView().getLocationInWindow(Location);
		
		//Listener de la popupWindnow
		this.popupWindow = new PopupWindow(this.theContext);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				if (SelectedBackground != null){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getParentView().setBackground(parentBackground);
					} else {
						getParentView().setBackgroundDrawable(parentBackground);
					}
					getParentView().setPadding(parentLeftPadding, parentTopPadding, parentRightPadding, parentBottomPadding);
				}
			}
		});
		
		
		LayoutInflater Inf = (LayoutInflater) this.theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View MenuView = Inf.inflate(R.layout.actionbar_windowed_menu, null);
        
        // The width is the widest caption measured at 16 dip, plus pBasics.DPtoPixels(80). If
        // captions measure 120 and 200 px and DPtoPixels(80) returns 160, the width is 360. With
        // no actions it is the padding alone.
        int MaxWidth = 0;
        for (gsAction a : Actions) {
        	Rect rectangle = new Rect();
            TextView aux = new TextView(this.theContext);
            aux.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            aux.getPaint().getTextBounds(a.getCaption(), 0, a.getCaption().length(), rectangle);
            if (rectangle.width() > MaxWidth) {
            	MaxWidth = rectangle.width();
            }
        	
		}
        int Padding = pBasics.DPtoPixels(80);
        MaxWidth = MaxWidth + Padding;
        
        this.popupWindow.setContentView(MenuView);
        this.popupWindow.setWidth(MaxWidth);
		// The height wraps its content; ShowWindowed makes its own estimate of 56 dp per row for
		// placement.
		this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		// Focusable lets the window take key focus, such as the back key.
		this.popupWindow.setFocusable(true);
		
		//Luego creamos el adapter
		final WindowedAdapter WA = new WindowedAdapter(this.theContext, this.Actions);
		
		ListView lv = (ListView) MenuView.findViewById(R.id.lv_testpop);
        // Dividers are removed so rows sit flush.
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setAdapter(WA);
		
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> Adapter, final View SelectedView, final int LClickPos, final long RclickPos) {
            	gsAction theAux = (gsAction) WA.getItem(LClickPos);
            	// Disabled rows are also drawn dimmed by WindowedAdapter.
            	if (theAux!=null && theAux.getIsEnabled()){
            		// The listener fires before the action runs. Disabled rows are skipped here.
            		fireOnActionItemClickListener(theAux);
            		theAux.DoAction(theAux);
            	}
            }
        });
		
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Elevation is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	popupWindow.setElevation(20.0f); 
        }
	}
	
	private Context theContext;
	private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
	/**
	 * Appends the action and invalidates the grid adapter if one is set. It also subscribes to
	 * enabled changes, so the options menu keeps in step through UpdateMenu. Popups that were
	 * already built are not updated. Returns its argument.
	 */
	public gsAction AddAction(gsAction theNewAction){
		this.Actions.add(theNewAction);
		if (this.adapter!=null){
			this.adapter.notifyDataSetInvalidated();
		}
		
		theNewAction.addOnActionListener(new gsAction.OnActionListener() {			
			@Override
			public void onDoAction(gsAction action, String name, String value) {}			
			@Override
			public void onChangeEnabled(gsAction action) {
				UpdateMenu();
			}
		});
		return theNewAction;
	}
	
	/**
	 * Row height used by gsActionBarAdapter.getView.
	 */
	public int RESOLVEDHEIGHT = 0;
	public int RESOLVEDELEMENTWIDTH = 0;
	public int HORIZONTALSEPARATION = 3;
	
	public void Show(){
		switch (this.getActionBarKind()) {
		case Floating:
			ShowFloating();
			break;
		case Anchored:
			ShowAnchored();
			break;
		case Windowed:
			ShowWindowed();
			break;
		}
	}
	
	
	/**
	 * UpdateMenu then syncs the enabled state of any items already in ActivityMenu.
	 */
	private void ShowAnchored(){
		ConstructMenu(this.ActivityMenu);
		UpdateMenu();
	}

	private void ShowWindowed(){
		int[] Location = new int[2];         
		this.getParentView().getLocationInWindow(Location);

		Rect Temp = new Rect(Location[0], Location[1], Location[0] + this.getParentView().getWidth(), Location[1] + this.getParentView().getHeight());
		
		Rect rect = new Rect();
		rect.left = this.getParentView().getLeft(); 
		rect.top = this.getParentView().getTop(); 
		rect.bottom = this.getParentView().getTop() + this.getParentView().getHeight(); 
		rect.right = this.getParentView().getLeft() + this.getParentView().getWidth(); 
		
		//Vemos cuál sería su posición ideal mostrándolo
		int WindowHeight = pBasics.DPtoPixels(56) * this.Actions.size();
				
		int usableHeight = psCommon.MAX_WINDOW_HEIGHT;
		
		int AuxX;
		int AuxY;
		
		int InternalMarginX = 0;
		int ParentWidth = 0;
		int InternalMarginY = 0;
		int ParentHeight = 0;
		
		// Pixel gap added to y before choosing above or below.
		int Margin = 10;
		
		AuxX = Location[0];
		AuxY = Location[1];
		
		ParentWidth = this.getParentView().getWidth();
		ParentHeight = this.getParentView().getHeight();
		
		//calculando padding interno falso . así funciona ok 
		if (this.insideRect!=null){
			InternalMarginX = this.insideRect.left;
			InternalMarginY = this.insideRect.top;
			
			AuxX = AuxX + InternalMarginX;
			AuxY = AuxY + InternalMarginY;
			
			ParentWidth = this.insideRect.width();
			ParentHeight = this.insideRect.height();
		}
		
		//Origen horizontal ya desplazado por el rectángulo interno
		int BaseX = AuxX;
		
		int gravity  = 0;
		int Xquiet = 0;
		int Yquiet = 0;
		
		// Xquiet and Yquiet stay 0 when overriding, so the window starts at the anchor. Otherwise
		// they equal the area's width and height, so the window steps past it.
		if (!this.overrideHorizontal){
			if (this.insideRect!=null){
				Xquiet = this.insideRect.width();
			}else{
				Xquiet = this.getParentView().getWidth();
			}
		}
		
		if (!this.overrideVertical){
			if (this.insideRect!=null){
				Yquiet = this.insideRect.height();
			}else{
				Yquiet = this.getParentView().getHeight();
			}
		}
		
		AuxY = AuxY + Margin;
		// Example: the anchor y is 300, Yquiet is 100, WindowHeight is 336 and usableHeight is
		// 1800. AuxY becomes 310, and 310+336+100 = 746 fits, so gravity is TOP and y is 410.
		if (AuxY + WindowHeight + Yquiet < usableHeight){
			//Nos cabe debajo por abajo
			gravity = gravity | Gravity.TOP;
			AuxY = AuxY + Yquiet;
		}else{
			//No nos cabe, lo mostraremos por el otro lado
			gravity = gravity | Gravity.BOTTOM;
			
			// With Gravity.BOTTOM, showAtLocation measures y up from the bottom edge. With the
			// anchor y at 1500, AuxY is 1510, 1946 does not fit, and y = 1800-1510-100 = 190.
			AuxY = usableHeight - AuxY -Yquiet;
		}
				
		
		int Xpos = 0;
		switch (horizontalAlign) {
		case Left:
			// If the right edge would pass MAX_WINDOW_WIDTH, the window's right edge is aligned to
			// the area's right edge instead. Example: BaseX 900, ParentWidth 200, a 400 px window
			// and a maximum of 1080 give 900+400 > 1080, so x = 900+200-0-400 = 700.
			AuxX = AuxX + Xquiet;
			//Debemos asegurarnos de que la ventana entera queda dentro de pantalla
			if (AuxX + popupWindow.getWidth() > psCommon.MAX_WINDOW_WIDTH){
				AuxX = BaseX + ParentWidth - Xquiet - popupWindow.getWidth();
				Xpos = AuxX;
				gravity = gravity | Gravity.LEFT;
			}else {
				Xpos= AuxX;
				gravity = gravity | Gravity.LEFT;
			}
			break;
		case Center:
			// Centers the window on the area. If the right half overflows, it right-aligns to the
			// area. If the left half would go below 0, it left-aligns to BaseX. Example: BaseX 50,
			// ParentWidth 200 and width 400 give a center of 150, and 150-200 < 0, so x = 50.
			AuxX = BaseX + ParentWidth / 2; 
			//Debemos asegurarnos de que la ventana entera queda dentro de pantalla
			if (AuxX + popupWindow.getWidth() / 2 > psCommon.MAX_WINDOW_WIDTH){
				AuxX = BaseX + ParentWidth;
				Xpos = AuxX-popupWindow.getWidth();
				gravity = gravity | Gravity.LEFT;
			}else {
				//Con esto nos aseguramos de que no se vaya por la izquierda
				if (AuxX - popupWindow.getWidth() / 2 < 0){
					Xpos= BaseX;
					gravity = gravity | Gravity.LEFT;
				}else{
					Xpos= AuxX - popupWindow.getWidth() / 2;
					gravity = gravity | Gravity.LEFT;
				}
			}
			break;
		case Right:
			// Right-aligns the window to the area's right edge, or left-aligns it to BaseX when
			// that would go past 0.
			AuxX = BaseX + ParentWidth; 
			
			//Con esto nos aseguramos de que no se vaya por la izquierda
			if (AuxX - popupWindow.getWidth() < 0){
				Xpos= BaseX;
				gravity = gravity | Gravity.LEFT;
			}else{
				Xpos= AuxX - popupWindow.getWidth();
				gravity = gravity | Gravity.LEFT;
			}
			
			break;
		}

		
		// Each branch uses Gravity.LEFT, so Xpos is always measured from the left edge.
		this.popupWindow.showAtLocation(this.getParentView(), gravity, Xpos + this.horizontalOffset, AuxY + this.verticalOffset);
		
		
		// The original background and padding are saved only after showing, so the dismiss
		// listener can restore them.
		parentBackground = this.getParentView().getBackground();
		parentTopPadding = this.getParentView().getPaddingTop();
		parentLeftPadding = this.getParentView().getPaddingLeft();
		parentRightPadding = this.getParentView().getPaddingRight();
		parentBottomPadding = this.getParentView().getPaddingBottom();
		if (SelectedBackground != null){
			getParentView().setBackgroundDrawable(SelectedBackground);
		}
	}

	
	/**
	 * Reads the parent's state only after a successful show; if show throws, it returns with the
	 * parent untouched.
	 */
	private void ShowFloating(){
		int[] Location = new int[2];         
		this.getParentView().getLocationInWindow(Location);

		Rect Temp = new Rect(Location[0], Location[1], Location[0] + this.getParentView().getWidth(), Location[1] + this.getParentView().getHeight());
		
		Rect rect = new Rect(); 
		rect.left = this.getParentView().getLeft(); 
		rect.top = this.getParentView().getTop(); 
		rect.bottom = this.getParentView().getTop() + this.getParentView().getHeight(); 
		rect.right = this.getParentView().getLeft() + this.getParentView().getWidth(); 
		
		Object menuPopupHelper = null;
		Class<?> classPopupHelper = null;
		Method setForceIcons; 

		// Reflection on PopupMenu's internal "mPopup" helper forces icons to show. If any step
		// fails, the menu is shown without icons. Returning early then skips the repositioning
		// below.
		try {

		      Field fMpopup = PopupMenu.class.getDeclaredField("mPopup");
		      fMpopup.setAccessible(true);
		      menuPopupHelper = fMpopup.get(popupMenu);
		      classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
		      setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
		      setForceIcons.invoke(menuPopupHelper, true);

		} catch (Exception e) {
			try {
				popupMenu.show();
				parentBackground = getParentView().getBackground();
				parentTopPadding = getParentView().getPaddingTop();
				parentLeftPadding = getParentView().getPaddingLeft();
				parentRightPadding = getParentView().getPaddingRight();
				parentBottomPadding = getParentView().getPaddingBottom();
				if (SelectedBackground != null){
					getParentView().setBackgroundDrawable(SelectedBackground);
				}
			} catch (Exception e1) {
			}
		    return;
		}

		// A failed show returns before the parent's background is saved or replaced.
		try {
			popupMenu.show();
		} catch (Exception e) {
			return;
		}
		
		// Reaches the helper's own list popup, reads its width and reshows it with a horizontal
		// offset of minus that width. A width of 300 gives an offset of -300, moving the list left
		// by its width. Any failure is ignored, and the menu stays where it was first shown.
		try {
			Field fListPopup = menuPopupHelper.getClass().getDeclaredField("mPopup");
			fListPopup.setAccessible(true);
			Object listPopup = fListPopup.get(menuPopupHelper);
			Class<?> classListPopup = Class.forName(listPopup.getClass().getName());
			Method setHorizontalOffset = classListPopup.getDeclaredMethod("setHorizontalOffset", int.class);

			int Widthaux = (Integer) classListPopup.getDeclaredMethod("getWidth").invoke(listPopup);

			setHorizontalOffset.invoke(listPopup, -Widthaux);
			Method show = classListPopup.getDeclaredMethod("show");
			show.invoke(listPopup);
		}
		catch (Exception e) {
		}
		
		parentBackground = this.getParentView().getBackground();
		parentTopPadding = this.getParentView().getPaddingTop();
		parentLeftPadding = this.getParentView().getPaddingLeft();
		parentRightPadding = this.getParentView().getPaddingRight();
		parentBottomPadding = this.getParentView().getPaddingBottom();
		if (SelectedBackground != null){
			getParentView().setBackgroundDrawable(SelectedBackground);
		}
		
	}

	/**
	 * Filled in by ShowFloating and ShowWindowed after showing, and read back by the dismiss
	 * listeners.
	 */
	private Drawable parentBackground = null;
	/**
	 * Optional drawable put on the parent while a popup is open. If it is null, the parent is
	 * never changed or restored.
	 */
	public Drawable SelectedBackground = null;
	private int parentLeftPadding;
	private int parentRightPadding;
	private int parentTopPadding;
	private int parentBottomPadding;
	
	/**
	 * Floating and Windowed need CreateVisualComponent to have run; Anchored removes the menu
	 * items through Dispose.
	 */
	public void Hide(){
		switch (this.getActionBarKind()) {
		case Floating:
			HideFloating();
			break;
		case Anchored:
			HideAnchored();
			break;
		case Windowed:
			HideWindowed();
			break;
		}
	}
	
	private void HideAnchored(){
		this.Dispose();
	}
	
	private void HideFloating(){
		this.popupMenu.dismiss();
	}
	
	private void HideWindowed(){
		this.popupWindow.dismiss();
	}

    /**
     * Registers the menu creation callback and asks the activity to rebuild its options menu.
     */
    public void ConstructMenu(Menu theMenu){
		gsToolBarInterface.setOnMenuCreated(this.OMC);
    	// The context must be an AppCompatActivity; any other non-null context fails the cast.
    	if (this.theContext != null){
            ((AppCompatActivity)this.theContext).supportInvalidateOptionsMenu();
    	}
    }
    
	/**
	 * Adds each action with group 0 and with id and order equal to its index, so UpdateMenu and
	 * Dispose can find it.
	 */
	public gsToolBarInterface.OnMenuCreated OMC = new gsToolBarInterface.OnMenuCreated() {		
		@Override
		public void MenuCreatedEvent(Menu theMenu) {
			for (gsAction a : Actions) {
				MenuItem FirstMenuItem;
				FirstMenuItem = theMenu.add(0, Actions.indexOf(a), Actions.indexOf(a), a.getCaption());
				// String resources load their "_low" variant here, unlike the Floating menu.
				if (a.getBitmapResource() instanceof String){
					FirstMenuItem.setIcon(cComponentsCommon.getDrawable((String)a.getBitmapResource() + "_low"));
				}else{
					FirstMenuItem.setIcon((Drawable)a.getBitmapResource());
				}
				
				
				// Actions with the codes "Continuar" and "CodBarras" always show with text. Other
				// actions depend on pBasics.IsFullSize and getForceShow.
				if (pBasics.isEquals(a.getCodigo(), "Continuar")){
					FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}else if (pBasics.isEquals(a.getCodigo(), "CodBarras")){
					FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}else{
					if (pBasics.IsFullSize()){
						// ForceShow None, Icon and IconText map to IF_ROOM, ALWAYS and ALWAYS with
						// text.
						switch (a.getForceShow()) {
						case None:
							FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
							break;
						case Icon:
							FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							break;
						case IconText:
							FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
							break;
						}
						
					}else{
						FirstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					}
				}

				
				FirstMenuItem.setEnabled(a.getIsEnabled());
				FirstMenuItem.setVisible(true);
				
				// Checks the enabled state again at click time. Like OICL, it does not fire
				// actionItemClickListener.
				FirstMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int theID = item.getItemId();
						gsAction theAux = Actions.get(theID);
						if (theAux!=null && theAux.getIsEnabled()){
							theAux.DoAction(theAux);
						}
						return false;
					}
				});
			}
			
		}
	};
	
    /**
     * Looks up each action's item by index id and copies its enabled state. Missing items are
     * skipped.
     */
    public void UpdateMenu(){
    	if (this.ActivityMenu!=null){
	    	for (gsAction a : this.Actions) {
	    		if (this.ActivityMenu.findItem(this.Actions.indexOf(a))!=null){
	    			this.ActivityMenu.findItem(this.Actions.indexOf(a)).setEnabled(a.getIsEnabled());
	    		}
			}
    	}
    }
	
	/**
	 * Removes the items only when pBasics.isPlus8Inch is false; otherwise they stay in the menu.
	 */
	public void Dispose(){
		if (!pBasics.isPlus8Inch()){
			if (this.ActivityMenu!=null){
				for (gsAction a : this.Actions) {
					this.ActivityMenu.removeItem(this.Actions.indexOf(a));
				}
			}
		}
	}
	
	
	
	
	/**
	 * Grid adapter over the action list, with one row of height RESOLVEDHEIGHT per action.
	 */
	public class gsActionBarAdapter extends BaseAdapter {
        private Context mContext; 
        private ArrayList<gsAction> theActions;

        public gsActionBarAdapter(Context c, ArrayList<gsAction> data) {
            mContext = c;
            this.theActions = data;
            
        }
        
        
        public int getCount() {
            return theActions.size();
        } 
        
        /**
         * Returns null for a position out of range, which OICL checks for.
         */
        public Object getItem(int position) { 
        	try {
        		return theActions.get(position); 
			} catch (Exception e) {
				return null;
			}
        }
        
        public Boolean IsHoneycomb(){
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		       return false;
		    }else{
		       return true;
		    } 
		}

        public long getItemId(int position) { 
            return position; 
        } 
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new view on every call; convertView is not reused.
            View v = li.inflate(R.layout.toolbar_item_little, parent, false);
            
            v.setPadding(0, 0, 0, 0);
            int Ancho = ((GridView) parent).getWidth()/theActions.size();
            v.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, RESOLVEDHEIGHT));
            // Actions with a null resource keep the layout's default image.
            if (theActions.get(position).getBitmapResource()!=null){
            	ImageView theIcon = (ImageView) v.findViewById(R.id.toolbar_item_image);
            	if (theActions.get(position).getBitmapResource() instanceof String){
            		theIcon.setImageDrawable(cComponentsCommon.getDrawable((String)theActions.get(position).getBitmapResource() + "_low"));
            	}else{
	            	theIcon.setImageDrawable((Drawable) theActions.get(position).getBitmapResource());
            	}
            }
            if (theActions.get(position).getIsEnabled()) {
            	// Enabled items are drawn at alpha 1 and disabled ones at 0.3. When
            	// pBasics.isPlus30 is false, a zero-length AlphaAnimation with fillAfter holds the
            	// value; otherwise setAlpha does.
            	if (!pBasics.isPlus30()){
		            AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
		            alpha.setDuration(0); // Make animation instant
		            alpha.setFillAfter(true); // Tell it to persist after the animation ends
					v.startAnimation(alpha);
            	}else{
            		v.setAlpha(1f);
            	}
			}else{
				if (!pBasics.isPlus30()){
	            AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
	            alpha.setDuration(0); // Make animation instant
	            alpha.setFillAfter(true); // Tell it to persist after the animation ends
				v.startAnimation(alpha);
				}else{
            		v.setAlpha(0.3f);
				}
			}
            
            
            
            return v;
        }
        
        /**
         * An index out of range counts as disabled. Together with areAllItemsEnabled returning
         * false, this makes the grid ask about each item.
         */
        public boolean isEnabled(int pos){
        	try {
				return (theActions.get(pos).getIsEnabled()); 
			} catch (Exception e) {
				return false;
			}
        }
        
        public boolean areAllItemsEnabled(){
        	return false;
        }

    }
	
	/**
	 * List adapter for the Windowed popup. Unlike gsActionBarAdapter, it reuses convertView.
	 */
	public class WindowedAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<gsAction> MenuList;
		private LayoutInflater Layf;
		
		public WindowedAdapter(Context Context, ArrayList<gsAction> Menu){
			super();
			this.MenuList = Menu;
			this.context = Context;
			this.Layf = LayoutInflater.from(Context);
		}
		
		@Override
		public int getCount() {
			return this.MenuList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// An index out of range throws here instead of returning null.
			return this.MenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder Holder = null;
			
			// A new row inflates its views once and caches them in the tag; a recycled row reads
			// them back.
			if (convertView == null){
				Holder = new ViewHolder();
			
				convertView = this.Layf.inflate(R.layout.actionbar_windowed_menu_item, null);
				Holder.img_testiconmenu = (ImageView) convertView.findViewById(R.id.img_testiconmenu);
				Holder.tv_testtitlemenu = (TextView)  convertView.findViewById(R.id.tv_testtitlemenu);
			
				convertView.setTag(Holder);
			}else{
				Holder = (ViewHolder)convertView.getTag();
			}
			
			gsAction Aux = this.MenuList.get(position);
			
			if (Aux != null){
				if (Holder.tv_testtitlemenu!=null){
					Holder.tv_testtitlemenu.setText(Aux.getCaption());
				}
				if (Holder.img_testiconmenu!=null){
					if (Aux.getBitmapResource() instanceof String){
						Holder.img_testiconmenu.setImageDrawable(cComponentsCommon.getMasterDrawable((String)Aux.getBitmapResource()));
					}else{
						Holder.img_testiconmenu.setImageDrawable((Drawable)Aux.getBitmapResource());
					}
				}
			}
			
			// Disabled rows are turned off and dimmed to 0.3. Every branch sets both values, so a
			// recycled row never keeps an old state.
			if (Aux.getIsEnabled()){
				convertView.setEnabled(true);
				convertView.setAlpha(1F);
			}else{
				convertView.setEnabled(false);
				convertView.setAlpha(0.3F);
			}
			
			return convertView;
		}
		
		/**
		 * Caches the row's icon and title views so recycled rows skip findViewById.
		 */
		public class ViewHolder  {
	    	ImageView img_testiconmenu;
	    	TextView tv_testtitlemenu ;
	    }
		
	}
	


	
}
