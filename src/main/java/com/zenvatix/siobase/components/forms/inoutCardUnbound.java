/*
 * Builds a card dialog whose body is split into one or more pages, each with an optional toolbar
 * column, plus a grid footer of buttons. Callers set the card kind, caption and page list with
 * SetMode, then call a CreateView overload, which inflates the frame, sizes the window and builds
 * the pages. When pBasics.isPlus8Inch() is true the pages sit side by side in the root view;
 * otherwise they go in a ViewPager, with a dot indicator when there are several. Components are
 * then added to bodies and toolbars by page index, and footer buttons go through
 * SetFooterDimension, AddFooterComponent and EndFooter. On the pager path the focused page's
 * toolbar is moved into a top actions bar that replaces the caption while it has actions.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsToolBarLegacy;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Acts as its own click listener, but onClick is empty, so clicks routed here do nothing unless a
 * subclass overrides it.
 */
public class inoutCardUnbound extends Dialog implements View.OnClickListener {
	/**
	 * Read by CreateViewInternalCard to pick the kiosk frame and by AddFooterComponent to size
	 * footer cells, so it must be set before those run.
	 */
	public Boolean IsKiosk = false;
	protected String caption;
	public TextView captionTextView;
	private pEnum.CardKind cardKind;
	/**
	 * Fired from the cancel listener installed by both constructors, so it runs when the dialog is
	 * cancelled, not on a plain dismiss().
	 */
	public interface iCallbackDismiss {
		void onDismiss();
	}
	private iCallbackDismiss callbackDismiss = null;
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCardKind(pEnum.CardKind cardKind) {
		this.cardKind = cardKind;
	}

	public pEnum.CardKind getCardKind() {
		return cardKind;
	}

	private RelativeLayout rootView;
	/**
	 * Invoked from onWindowFocusChanged each time the window regains focus, not only the first
	 * time it is shown.
	 */
	private iShownCallback	mShownCallback;
	private GridView footerGrid;
	private ViewPager vPager;
	private MyPageChangeListener mList;
	private inoutPagerAdapter vPageAdapter;
	private LinearLayout swipeDots;
	/**
	 * Column count given to SetFooterDimension; EndFooter reads it to decide how many placeholder
	 * cells to insert and how wide the grid becomes.
	 */
	private int footerCols;

	CirclePageIndicator indicator;
	protected Context context;
	/**
	 * Backing list that ButtonAdapter reads directly; EndFooter inserts placeholder buttons into
	 * it.
	 */
	private ArrayList<View> footerComponents = new ArrayList<View>();
	/**
	 * One entry per page, filled by SetMode and turned into views by CreateView; the index taken
	 * by getBody, AddBodyComponent and the like refers to this list.
	 */
	public ArrayList<MultiLayout> layouts = new ArrayList<MultiLayout>();
	/**
	 * Index into layouts of the page whose toolbar goes into layoutActionsPDA; updated by
	 * MyPageChangeListener and setFocusedPage.
	 */
	public int focusedPage = 0;
	/**
	 * Set by the first two CreateView overloads before the frame is built; read for the logo
	 * choice and by EndFooter.
	 */
	boolean fullScreen = true;
	
	/**
	 * The public flags are set before CreateView; the private views are filled in by
	 * CreateViewInternal or CreateViewInternalLittle and stay null until then.
	 */
	public static class MultiLayout {
		/**
		 * Page width: CreateViewInternal scales a positive value by screen width over 1280 and
		 * passes anything else through as a LayoutParams constant such as MATCH_PARENT;
		 * CreateViewInternalLittle uses it as given.
		 */
		public int layout_params;
		public Boolean hasToolbar = true;
		public Boolean isScrollable = true;
		/**
		 * When true the body is a LinearLayout instead of a FlowLayout, and on the pager path the
		 * first page is shown alone with no ViewPager.
		 */
		public Boolean isSimple = false;
		
		private RelativeLayout layout;
		private RelativeLayout toolbar;
		private gsToolBarLegacy toolbar_component;
		/**
		 * Holds either a FlowLayout or a LinearLayout depending on isSimple, hence the Object type
		 * and the instanceof checks wherever it is used.
		 */
		private Object body;
		private ScrollView scroll;
	}
	
	public static interface iShownCallback {
		public void onShown();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (this.mShownCallback!=null) {
				this.mShownCallback.onShown();
			}
		}
	}
	
	/**
	 * Looked up in CreateViewInternalCard and checked for null at every use; on the pager path it
	 * holds the focused page's toolbar.
	 */
	public	LinearLayout	layoutActionsPDA;
	
	/**
	 * Back press cannot cancel this dialog, so the cancel listener runs only when cancel() is
	 * called or when CreateView(width, height) enables cancelling on an outside touch.
	 */
	public inoutCardUnbound(Context context) {
		super(context, R.style.FACTORYPOSDialog);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (inoutCardUnbound.this.callbackDismiss!=null) {
					inoutCardUnbound.this.callbackDismiss.onDismiss();
				}
			}
		});
		
		this.context=this.getContext();
		
		// The no-title feature has to be requested before any content is set; setContentView
		// happens only later, in CreateViewInternalCard.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
			break;
			
		default:
			break;
		}
		
		if (pBasics.forceFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// With ADJUST_RESIZE the window shrinks to make room for the soft keyboard instead of
		// being panned.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		Window dialogWindow = getWindow();   
		if (dialogWindow != null) {   
			    // Dims whatever lies behind the dialog by half; the CreateView overloads later set
			    // dimAmount to 0 on the window attributes.
			    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			    dialogWindow.setDimAmount(0.5f); 
		}
		psCommon.ApplyForInmersive(this.getWindow().getDecorView());
	}
	
	/**
	 * Same window setup as the one-argument constructor apart from keyboard handling: the keyboard
	 * starts hidden and the window does not adjust for it.
	 */
	public inoutCardUnbound(Context context, int theme) {
		super(context, R.style.FACTORYPOSDialog);
		this.context=this.getContext();
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (inoutCardUnbound.this.callbackDismiss!=null) {
					inoutCardUnbound.this.callbackDismiss.onDismiss();
				}
			}
		});
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
			break;
			
		default:
			break;
		}
		
		if (pBasics.forceFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// This replaces the mode set a few lines up, so the window ends with the keyboard hidden
		// on open and no resize or pan when it appears.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
		Window dialogWindow = getWindow();   
		if (dialogWindow != null) {   
			    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			    dialogWindow.setDimAmount(0.5f); 
		}
		psCommon.ApplyForInmersive(this.getWindow().getDecorView());
	}
	
	public void setOnCallbackDismiss(iCallbackDismiss dismiss) {
		this.callbackDismiss = dismiss;
	}

	/**
	 * EVENTO 
	 */
	public void setOnShownCallback(iShownCallback callback) {
		this.mShownCallback = callback;
	}
	
	/**
	 * DISPOSAL
	 */
	public void Dispose() {
		
		// A page container is non-null only after a CreateView, which also looked up rootView; on
		// the pager path pages are children of the pager, and removeView of a non-child does
		// nothing.
		for (MultiLayout lay : this.layouts) {
			if (lay.layout != null) {
				this.rootView.removeView(lay.layout);
			}
		}
	}

	/**
	 * TOUCH
	 */
	public boolean onTouchEvent(MotionEvent Event) {
		// The base Dialog handling runs first, so cancel on outside touch still applies; beyond
		// that, ACTION_OUTSIDE touches are consumed.
		return super.onTouchEvent(Event) || MotionEvent.ACTION_OUTSIDE == Event.getAction();
	}

	/**
	 * BUTTON
	 */
	public void onClick(View v) {
	}

	/**
	 * DIALOG CONTEXT
	 */
	public Context getDialogContext() {
		return this.getContext();
	}
	
	/*
	 *   LAYOUT 
	 *
	 */
	
	public void SetFooterDimension(int horizontaCols, int VerticalCols){
		((LinearLayout) this.findViewById(R.id.lsiopopup_pie)).setClipChildren(false);
		((LinearLayout) this.findViewById(R.id.lsiopopup_pie)).setClipToPadding(false);
		
		((GridView) this.findViewById(R.id.lsiopopup_piegrid)).setClipChildren(false);
		((GridView) this.findViewById(R.id.lsiopopup_piegrid)).setClipToPadding(false);
		
		// Clipping is turned off on both footer containers above so buttons can draw outside their
		// cells. The grid is kept because EndFooter later resets its columns and adapter, so this
		// must run after the frame is inflated and before EndFooter.
		this.footerGrid =  ((GridView) this.findViewById(R.id.lsiopopup_piegrid));
		this.footerGrid.setNumColumns(horizontaCols);
		// GridView spacing is given in pixels, not dp.
		this.footerGrid.setHorizontalSpacing(20);
		this.footerCols = horizontaCols;
	}
	
	
	/**
	 * Items get AbsListView.LayoutParams because they become GridView cells. Outside kiosk mode
	 * each fills its cell width at GLOBAL_MIN_BUTTON_HEIGHT dp converted to pixels, e.g. 50 dp at
	 * a density of 2.0 gives 100 px; in kiosk mode cells wrap their content.
	 */
	public void AddFooterComponent(View obj){
		if (obj !=null) {
			if (!this.IsKiosk) {
				  obj.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT,
									context.getResources()
											.getDisplayMetrics())));				
			} else {
				obj.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));				
			}
		}
		// Add components before EndFooter, which pads this list and attaches the adapter over it.
		this.footerComponents.add(obj);
	}
	
	/**
	 * Builds a placeholder button with a hidden caption and the same height as a non-kiosk footer
	 * cell, which EndFooter uses to pad rows so real buttons are pushed in from the edges.
	 */
	public gsEditButtonSimple CreateDummyFooterComponent() {
		gsEditButtonSimple ebuttonSiomarketDummy = new gsEditButtonSimple(context);
		ebuttonSiomarketDummy.setViewTop(0);
		ebuttonSiomarketDummy.setViewLeft(0);
		ebuttonSiomarketDummy.setViewWidth(LayoutParams.WRAP_CONTENT);
		ebuttonSiomarketDummy.setViewHeight(LayoutParams.WRAP_CONTENT);
		ebuttonSiomarketDummy.setCaption("Dummy");
		ebuttonSiomarketDummy.setHideCaption(true);
		ebuttonSiomarketDummy.setNoCaption(false);
		gsEditor ddd = new gsEditor();
		ddd.setWebClass("DUMMY");
		ddd.setEditorLabel("Dummy");
		ddd.setEditorHeight(LayoutParams.WRAP_CONTENT);
		ddd.setEditorWidth(LayoutParams.WRAP_CONTENT);
		ebuttonSiomarketDummy.setEditor(ddd);
		ebuttonSiomarketDummy
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										psCommon.GLOBAL_MIN_BUTTON_HEIGHT,
										context.getResources()
												.getDisplayMetrics())));
		ebuttonSiomarketDummy.CreateVisualComponent();
		return ebuttonSiomarketDummy;
	}
			
	/**
	 * Exposes footerComponents unchanged to the footer GridView; an item's id is its position.
	 */
	public class ButtonAdapter extends BaseAdapter {
		private Context mContext;

		public ButtonAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return footerComponents.size();
		}

		public Object getItem(int position) {
			return footerComponents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// each footer component is returned as its own cell view
		public View getView(int position, View convertView, ViewGroup parent) {
			return footerComponents.get(position);
		}
	}
	
	/**
	 * Needs SetFooterDimension first, since footerGrid is null until then. Full screen with
	 * isPlus8Inch, two columns and buttons A,B: the list becomes X,A,B, then X,A,X,B, then
	 * X,A,X,B,X over 5 columns. With four columns, placeholders go only at the two ends and 6
	 * columns are used.
	 */
	public void EndFooter(){
		if (this.fullScreen){
			if (pBasics.isPlus8Inch()){
				if (this.footerCols <= 2){
					// One column: a placeholder on each side over three columns, e.g. X,A,X.
					if (this.footerCols == 1) {
						this.footerComponents.add(0, CreateDummyFooterComponent());
						this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
					} 
					if (this.footerCols == 2){
						this.footerComponents.add(0, CreateDummyFooterComponent());
						this.footerComponents.add(2, CreateDummyFooterComponent());
						this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
					}
				}else{
					this.footerComponents.add(0, CreateDummyFooterComponent());
					this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
				}
				int numColumns = 0;
				// Three or more columns get one extra column per end; one or two columns are
				// doubled plus one, giving 3 or 5.
				if (this.footerCols >= 3){
					numColumns = this.footerCols+2;
				}else{
					numColumns = (this.footerCols *2)+1;
				}
				this.footerGrid.setNumColumns(numColumns);
			}else{
				// On the other screens only the single-column case is padded, to X,A,X over three
				// columns; larger counts are kept as given.
				if (this.footerCols == 1) {
					this.footerComponents.add(0, CreateDummyFooterComponent());
					this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
				} 
				int numColumns = this.footerCols;
				if (this.footerCols == 1) {	numColumns = 3; }
				this.footerGrid.setNumColumns(numColumns);
			}
		}else{
			// A sized card from CreateView(width, height) keeps the requested column count with no
			// placeholders.
			int numColumns = this.footerCols;
			this.footerGrid.setNumColumns(numColumns);
		}
		// The adapter is attached only here, so the footer grid shows nothing until EndFooter
		// runs.
		this.footerGrid.setAdapter(new ButtonAdapter(this.getContext()));
	}
	
	/**
	 * Returns null for an index at or past the list size, and also before CreateView has built the
	 * page.
	 */
	public RelativeLayout getBodyBase(int index){
		if (this.layouts.size()>index) {
			return this.layouts.get(index).layout;
		}
		return null;
	}	

	/**
	 * The body is a FlowLayout or a LinearLayout depending on the page's isSimple flag, so callers
	 * must check its type.
	 */
	public Object getBody(int index){
		if (this.layouts.size()>index) {
			return this.layouts.get(index).body;
		}
		return null;
	}	
	
	/**
	 * Null when the page has no toolbar, when the index is out of range, or before CreateView.
	 */
	public RelativeLayout getToolbar(int index){
		if (this.layouts.size()>index) {
			return this.layouts.get(index).toolbar;
		}
		return null;
	}	
	
	public void AddLayout(RelativeLayout.LayoutParams paramsLayout, RelativeLayout.LayoutParams paramsBody, Boolean hasToolbar) {
		
	}
	
	/**
	 * Scales by the horizontal physical dpi over the 160 dpi baseline rather than by the logical
	 * density; e.g. 10 dp at an xdpi of 320 gives 20 px.
	 */
	private int convertDpToPx(int dp) {
		return Math.round(dp*(context.getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
	}
	/**
	 * Builds every page directly in rootView, side by side. Page ids start at 40000 and rise by
	 * one; each page's toolbar gets its page id plus 1000, which the body or scroll view anchors
	 * to so it sits left of the toolbar.
	 */
	protected void CreateViewInternal() {
		pBasics.isPlus12Inch();
		
		// Toolbar column width: 74 px, or on screens wider than 900 px, 100 px per 1280 px of
		// width, e.g. 150 px on a 1920 px screen.
		int px30 = 74;
		if (pBasics.getScreenWidth()>900) px30 = 100*pBasics.getScreenWidth()/1280;
		
		int lixy = 0;
		int lid = 40000;
		for (MultiLayout layx:this.layouts) {
			
			layx.layout  = new RelativeLayout(context);
			RelativeLayout.LayoutParams  ply = null;
			// Positive widths scale with screen width, e.g. 640 on a 1920 px screen gives 960 px;
			// zero or negative values such as MATCH_PARENT pass through unchanged.
			if (layx.layout_params>0)
				ply = new RelativeLayout.LayoutParams((layx.layout_params*pBasics.getScreenWidth())/1280, RelativeLayout.LayoutParams.MATCH_PARENT);
			else
				ply = new RelativeLayout.LayoutParams(layx.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
				
			// Each page after the first is anchored to the start side of the previous page's id,
			// chaining the pages in a row.
			if (lixy!=0) {
				ply.addRule(RelativeLayout.START_OF,lixy);
			}
			ply.setMargins(0, 0, 0, 0);
			layx.layout.setLayoutParams(ply);
			layx.layout.setId(lid);
			layx.layout.setPadding(0, 0, 0, 0);
			layx.layout.setClipToPadding(false);
			layx.layout.setClipChildren(false);
			
			if (layx.hasToolbar){
				layx.toolbar = new  RelativeLayout(context);
				TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
				        new int[] { android.R.attr.actionBarSize });
				float mActionBarSize = styledAttributes.getDimension(0, 0);
				styledAttributes.recycle();
				TypedValue tv = new TypedValue();
				int aactionBarHeight = 0;
				if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
				    aactionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getContext().getResources().getDisplayMetrics());
				}
				// The toolbar is a fixed-width column pinned to the right edge of its page.
				RelativeLayout.LayoutParams ttb = new RelativeLayout.LayoutParams(px30, RelativeLayout.LayoutParams.MATCH_PARENT);
				ttb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ttb.setMargins(5, 0, 0, 0);  
				
				layx.toolbar.setLayoutParams(ttb);
				layx.toolbar.setId(lid+1000);
				layx.toolbar.setPadding(5, 5, 5, 5);
				if (layx.layout!=null){
					layx.layout.addView(layx.toolbar);
				}
			}  else {
				layx.toolbar = null;
			}

			// Non-simple pages get a FlowLayout body and simple ones a LinearLayout; when
			// scrollable, the body goes inside a ScrollView, which carries the left-of-toolbar
			// rule instead of the body.
			if (!layx.isSimple) {
				if (layx.isScrollable) {
					layx.scroll = new ScrollView(context);
					RelativeLayout.LayoutParams b2p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					b2p.addRule(RelativeLayout.LEFT_OF,lid+1000);
					layx.scroll.setLayoutParams(b2p);

					layx.body  = new FlowLayout(context);
					RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					((FlowLayout) layx.body).setPadding(5, 5, 5, 5);
					((FlowLayout) layx.body).setLayoutParams(b1p);
				}	else {
					layx.body  = new FlowLayout(context);
					RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					b1p.addRule(RelativeLayout.LEFT_OF,lid+1000);
					((FlowLayout) layx.body).setPadding(5, 5, 5, 5);
					((FlowLayout) layx.body).setLayoutParams(b1p);
				}
				if (layx.layout!=null){
					if (layx.isScrollable) {
						layx.layout.addView(layx.scroll);
						layx.scroll.addView(((FlowLayout) layx.body));
					} else {
						layx.layout.addView(((FlowLayout) layx.body));
					}
				}
			}  else {
				if (layx.isScrollable) {
					layx.scroll = new ScrollView(context);
					RelativeLayout.LayoutParams b2p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					b2p.addRule(RelativeLayout.LEFT_OF,lid+1000);
					layx.scroll.setLayoutParams(b2p);

					layx.body  = new LinearLayout(context);
					RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					((LinearLayout) layx.body).setPadding(5, 5, 5, 5);
					((LinearLayout) layx.body).setLayoutParams(b1p);
				}	else {
					layx.body  = new LinearLayout(context);
					((LinearLayout) layx.body).setClipToPadding(false);
					((LinearLayout) layx.body).setClipChildren(false);
					RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					b1p.addRule(RelativeLayout.LEFT_OF,lid+1000);
					((LinearLayout) layx.body).setPadding(5, 5, 5, 5);
					((LinearLayout) layx.body).setLayoutParams(b1p);
				}
				if (layx.layout!=null){
					if (layx.isScrollable) {
						layx.layout.addView(layx.scroll);
						layx.scroll.addView(((LinearLayout) layx.body));
					} else {
						layx.layout.addView(((LinearLayout) layx.body));
					}
				}
			} 
			
			// Pages are attached to rootView only if the frame was found; otherwise they are built
			// but not shown.
			if (rootView!=null){
				rootView.addView(layx.layout);
			}
			// Remember this page's id so the next page can anchor to it.
			lixy = lid;
			lid++;
		}
	}
	/**
	 * Small-screen build: pages are not put in rootView directly but served by a ViewPager unless
	 * the first page is simple, and toolbars are left detached so the page listener can move the
	 * focused one into layoutActionsPDA. Needs at least one entry in layouts, since layouts.get(0)
	 * is read after the loop.
	 */
	protected void CreateViewInternalLittle() {
		
		
		int lixy = 0;
		int lid = 40000;
		for (MultiLayout layx:this.layouts) {
			layx.layout  = new RelativeLayout(context);
			RelativeLayout.LayoutParams  ply = null;
			// The width is used as given, without the screen scaling that CreateViewInternal
			// applies.
			ply = new RelativeLayout.LayoutParams(layx.layout_params, RelativeLayout.LayoutParams.MATCH_PARENT);
			

			if (lixy!=0) {
				ply.addRule(RelativeLayout.START_OF,lixy);
			}
			ply.setMargins(0, 0, 0, 0);
			layx.layout.setLayoutParams(ply);
			layx.layout.setId(lid);
			layx.layout.setPadding(0, 0, 0, 0);
	
			if (layx.hasToolbar){
				layx.toolbar = new  RelativeLayout(context);
				TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
				        new int[] { android.R.attr.actionBarSize });
				float mActionBarSize = styledAttributes.getDimension(0, 0);
				styledAttributes.recycle();
				TypedValue tv = new TypedValue();
				int aactionBarHeight = 0;
				if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
				    aactionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getContext().getResources().getDisplayMetrics());
				}
				// Toolbar height is 80% of the theme's action bar height, truncated, e.g. 56 px
				// gives 44 px; it stays 0 if the theme does not resolve actionBarSize.
				aactionBarHeight=(int) ((double) aactionBarHeight * 0.8);
				
				
				
				RelativeLayout.LayoutParams ttb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, aactionBarHeight);
				ttb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ttb.setMargins(0, 0, 0, 0);  
				// The toolbar is not added to the page here; the page listener and setFocusedPage
				// move it into layoutActionsPDA.
				layx.toolbar.setLayoutParams(ttb);
				layx.toolbar.setId(lid+1000);
				layx.toolbar.setPadding(0, 0, 0, 0);
					
			}  else {
				layx.toolbar = null;
			}
			
			if (layx.isScrollable) {
				layx.scroll = new ScrollView(context);
				RelativeLayout.LayoutParams b2p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layx.scroll.setLayoutParams(b2p);
					
			}
				
			if (!layx.isSimple) {
				layx.body  = new FlowLayout(context);
				((FlowLayout) layx.body).setClipToPadding(false);
				((FlowLayout) layx.body).setClipChildren(false);
				RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				((FlowLayout) layx.body).setPadding(5, 5, 5, 5);
				((FlowLayout) layx.body).setLayoutParams(b1p);
				
				if (layx.layout!=null){
					if (layx.isScrollable) {
						layx.layout.addView(layx.scroll);
						layx.scroll.addView(((FlowLayout) layx.body));
					} else {
						layx.layout.addView(((FlowLayout) layx.body));
					}
				}
			}  else {
				layx.body  = new LinearLayout(context);
				((LinearLayout) layx.body).setClipChildren(false);
				((LinearLayout) layx.body).setClipToPadding(false);
				RelativeLayout.LayoutParams b1p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				((LinearLayout) layx.body).setPadding(5, 5, 5, 5);
				((LinearLayout) layx.body).setLayoutParams(b1p);
				
				if (layx.layout!=null){
					if (layx.isScrollable) {
						layx.layout.addView(layx.scroll);
						layx.scroll.addView(((LinearLayout) layx.body));
					} else {
						layx.layout.addView(((LinearLayout) layx.body));
					}
				}
			} 
			
			lixy = lid;
			lid++;
		}
		// A simple first page is shown alone and no pager is created, so setFocusedPage has no
		// effect on that path.
		if (!layouts.get(0).isSimple) {
			vPageAdapter = new inoutPagerAdapter();
	
			vPager = new ViewPager(context);
			RelativeLayout.LayoutParams pvp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vPager.setLayoutParams(pvp);
			
			// With several pages, a wrapper holds the inflated dots bar at the top and the pager
			// below it, the pager's BELOW rule pointing at the fixed id 12345 given to the bar.
			if (layouts.size()>1) {
				//Si hay mas de un layout añado SWIPE ROTACION.
				RelativeLayout rPage  = new RelativeLayout(context);
				rPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// The wrapper takes the id after the last page id, so it does not clash with the
				// page ids.
				rPage.setId(lid);
				rPage.setPadding(0, 0, 0, 0);
				
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View bottomBar;
				bottomBar = mInflater.inflate(R.layout.swipe, rootView, false);
				swipeDots = (LinearLayout) bottomBar.findViewById(R.id.swipelayout);

				indicator = new CirclePageIndicator(context);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				indicator.setBackgroundColor(Color.TRANSPARENT);
				indicator.setFillColor(cInterface.getColorElement(
						psCommon.currentPragma.PRAGMAKIND, "indicatorfillcolor",""));
				swipeDots.addView(indicator);
				bottomBar.setId(12345);
				
				RelativeLayout.LayoutParams pvpi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				pvpi.addRule(RelativeLayout.BELOW, 12345);
				pvpi.setMargins(0, 6, 0, 0);
				
				vPager.setLayoutParams(pvpi);
				
				rootView.addView(rPage);
				rPage.addView(bottomBar);
				rPage.addView(vPager);
				vPager.setAdapter(vPageAdapter);
				// The indicator drives the pager, so the page listener is registered on the
				// indicator rather than on the pager here.
				indicator.setViewPager(vPager);
				 
				mList = new MyPageChangeListener();
				indicator.setOnPageChangeListener(mList);
	
				// Called by hand because no page change has happened yet: state 0 is
				// SCROLL_STATE_IDLE, so page 0's toolbar moves into layoutActionsPDA at once when
				// both exist.
				mList.onPageSelected(0);
				mList.onPageScrollStateChanged(0);
			} else {
				mList = new MyPageChangeListener();
				vPager.setOnPageChangeListener(mList);
				
				rootView.addView(vPager);
				vPager.setAdapter(vPageAdapter);
				mList.onPageSelected(0);
				mList.onPageScrollStateChanged(0);
			}
		} else {
			// Everything in rootView is dropped and only the first page is shown; any further
			// pages in layouts are built but not displayed.
			rootView.removeAllViews();
			rootView.addView(this.layouts.get(0).layout);
		}
	}
	
	/**
	 * Acts only on the pager path. onPageSelected runs first, so focusedPage already holds the new
	 * index when the toolbar is swapped; moving from page 0 to 2 puts page 2's toolbar into
	 * layoutActionsPDA. Asking for the current page only records it again.
	 */
	public void setFocusedPage(int page){
		
		if (vPager != null){
			if (page == this.focusedPage){
				mList.onPageSelected(page);
			}else{
				mList.onPageSelected(page);
				vPager.setCurrentItem(page);
				
				if (this.layoutActionsPDA != null){
					// Removing all views first detaches the previous toolbar, since a view can
					// have only one parent at a time.
					this.layoutActionsPDA.removeAllViews();
					if (this.layouts.get(this.focusedPage).toolbar != null){
						this.layoutActionsPDA.addView(this.layouts.get(this.focusedPage).toolbar);
					}
				}
				InitializeUpperToolbarIfNecessary();
			}
		}
		
	}
	
	/**
	 * Selection only records the index; the toolbar swap waits until scrolling settles, so a swipe
	 * across pages swaps once, when it ends.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			
			if (state == ViewPager.SCROLL_STATE_IDLE){
				
				if (layoutActionsPDA != null){
					layoutActionsPDA.removeAllViews();
					if (layouts.get(focusedPage).toolbar != null){
						layoutActionsPDA.addView(layouts.get(focusedPage).toolbar);
					}
				}
				
				InitializeUpperToolbarIfNecessary();
			}
		}

		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}
	}
	
	/**
	 * Serves the page containers prebuilt in CreateViewInternalLittle instead of creating views;
	 * each page's key object is its container, which isViewFromObject compares by identity.
	 */
	private class inoutPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return layouts.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is carried across a restore.
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (RelativeLayout) object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The pager adds and removes the same container as the page enters and leaves its
			// window of loaded pages.
			RelativeLayout aux = layouts.get(position).layout;
			// Add to wrapper
			((ViewPager) container).addView(aux, 0);
			// To be handled in destroyItem
			return aux;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}
	
	
	
	/**
	 * Call this before CreateView, which builds one page per entry. Every mode except sideBySide
	 * replaces the list with a single page. sideBySide (Manual) adopts the caller's list object itself, so
	 * later changes to that list show up here.
	 */
	public void SetMode(pEnum.pageLayout layout, ArrayList<MultiLayout> layouts){
		// There is no default branch, so a value not listed here leaves layouts as it was.
		switch(layout){
		// One scrollable FlowLayout page with no toolbar; scrolling comes from the MultiLayout
		// default.
		case Single:
		case onepageL1:
			this.layouts.clear();
			
			MultiLayout ml = (new MultiLayout());
			ml.hasToolbar = false;
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.layouts.add(ml);
			break;

		// Same as Single, but the body is not wrapped in a ScrollView.
		case Single_Not_Scroll:
		case onepageL1Scrollable:
			this.layouts.clear();
			
			ml = (new MultiLayout());
			ml.hasToolbar = false;
			ml.isScrollable = false;
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.layouts.add(ml);
			
			
			break;
			
		// LinearLayout body with no scroll or toolbar; on the pager path this also skips the
		// ViewPager.
		case Simple:
		case onepageL00_SimpleForm:
			this.layouts.clear();
			
			ml = (new MultiLayout());
			ml.hasToolbar = false;
			ml.isScrollable = false;
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			ml.isSimple = true;
			this.layouts.add(ml);
			
			
			break;

		// Each of these modes gets one page with a toolbar and no scrolling.
		case Single_Actions:
		case Single_Not_Scroll_Actions:
		case Double:
		case Double_Actions:
		case twopageL21:
			this.layouts.clear();
			
			ml = (new MultiLayout());
			ml.hasToolbar = true;
			ml.isScrollable = false;
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.layouts.add(ml);
			
			break;
			
		// Keeps the MultiLayout defaults: a toolbar and a scrollable FlowLayout body.
		case threepageL31:
		case caption:
			
			this.layouts.clear();
			
			ml = (new MultiLayout());
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.layouts.add(ml);
			
			break;
		// Builds the same page as the previous group.
		case toolbarFirst:
			this.layouts.clear();
			
			
			ml = (new MultiLayout());
			ml.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.layouts.add(ml);
			
			break;
		case Manual:
		case sideBySide:
			this.layouts = layouts;
			break;
		}
	}

	// ***********************************************************
	// CREO EL LAYOUT PRINCIPAL POR CODIGO
	protected void CreateViewInternalCard() {
		switch (this.getCardKind()) {
		case Unbound:
			switch (psCommon.currentPragma.PRAGMAKIND) {
			case factorypos_cashr_market:
			case factorypos_market:
				setContentView(R.layout.lsiocardunbound_fpos);
				break;
			default:
				if (!this.IsKiosk) {
					setContentView(R.layout.lsiocardunbound);
				} else {
					setContentView(R.layout.lsiocardunboundkiosk);
				}
				break;
			}
			break;
		}
		
		// The logo's maximum height follows the normalized action bar height; the drawable depends
		// on isPlus8Inch and fullScreen, so fullScreen must be set before this runs.
		int abHeight = pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());
        ((ImageView) findViewById(R.id.imageView1)).setMaxHeight(abHeight);
        
        if (pBasics.isPlus8Inch() && this.fullScreen) {
              ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        } else {
              ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
        }
        		
		captionTextView = ((TextView) findViewById(R.id.lsiopopup_caption));
		switch (psCommon.currentPragma.PRAGMAKIND) {
		case factorypos_cashr_market:
		case factorypos_market:
			
			if (getCaption() != null) {
				((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption().toUpperCase());
			} else {
				((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
			}
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);
			if (!pBasics.isPlus8Inch()){
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
			}
			break;
			
		default:
			if (getCaption() != null) {
				((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption().toUpperCase());
			} else {
				((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
			}
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
			if (!pBasics.isPlus8Inch()){
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);
			}
			break;
		}
		layoutActionsPDA = (LinearLayout) findViewById(R.id.layoutActionsPDA);
		
		// Every page builder adds into rootView; clipping is turned off so children may draw past
		// its bounds.
		rootView = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
		rootView.setClipChildren(false);
		rootView.setClipToPadding(false);
		 

	}

	public RelativeLayout GetRootView() {
		return this.rootView;
	}
	
	/**
	 * Full-window card: fullScreen is set first because the frame and footer code read it. The
	 * window fills the screen, centred, with dimming off, and the pages are then built by the
	 * builder that isPlus8Inch selects.
	 */
	public void CreateView() {
		
		this.fullScreen = true;
		CreateViewInternalCard();
		if (android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.FROYO){
			WindowManager.LayoutParams popLp = this.getWindow().getAttributes();
			popLp.width = WindowManager.LayoutParams.MATCH_PARENT;
			popLp.height = WindowManager.LayoutParams.MATCH_PARENT;
			popLp.gravity = Gravity.CENTER;
			popLp.dimAmount=0.0f; 
			this.getWindow().setAttributes(popLp);
			this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}else{		
			// Older platforms size the window to the display, 30 px shorter than its height.
			int width_ = psCommon.context.getResources().getDisplayMetrics().widthPixels;
			int height_ = psCommon.context.getResources().getDisplayMetrics().heightPixels-30;
			ViewGroup.LayoutParams aux = new ViewGroup.LayoutParams(width_,height_);	
			
			WindowManager.LayoutParams popLp = this.getWindow().getAttributes();
			popLp.width = width_;
			popLp.height = height_;
			popLp.gravity = Gravity.CENTER;
			popLp.dimAmount=0.0f; 
		}
		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		// Run after the pages exist, since it reads the focused page's toolbar.
		InitializeUpperToolbarIfNecessary();
	}

	/**
	 * Sized, centred card: with fullScreen false EndFooter adds no placeholders and the other logo
	 * is used, and touching outside cancels the dialog, which also fires callbackDismiss.
	 */
	public void CreateView(int width, int height) {
		this.fullScreen = false;
		CreateViewInternalCard();

		ViewGroup.LayoutParams aux = new ViewGroup.LayoutParams(width, height);

		WindowManager.LayoutParams popLp = this.getWindow().getAttributes();
		popLp.width = width;
		popLp.height = height;
		popLp.gravity = Gravity.CENTER;
		popLp.dimAmount = 0.0f;

		this.setCanceledOnTouchOutside(true);
		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		InitializeUpperToolbarIfNecessary();
	}
	
	/**
	 * Positioned card: with LEFT|TOP gravity, x and y offset the window from the top-left corner;
	 * fullScreen keeps whatever value it last had.
	 */
	public void CreateView(int left, int top, int width, int height) {
		CreateViewInternalCard();

		ViewGroup.LayoutParams aux = new ViewGroup.LayoutParams(width, height);

		WindowManager.LayoutParams popLp = this.getWindow().getAttributes();
		popLp.x = left;
		popLp.y = top;
		popLp.width = pBasics.DPixelsPto(width);
		popLp.height = pBasics.DPixelsPto(height);
		popLp.gravity = Gravity.LEFT|Gravity.TOP;
		popLp.dimAmount = 0.0f;
		
		if (pBasics.isPlus8Inch()){
			CreateViewInternal();
		}else{
			CreateViewInternalLittle();
		}
		
		InitializeUpperToolbarIfNecessary();
	}

	//Para inicializar la barra de arriba, la de las opciones.
	//Puede ser la caption bar o la LAYOUT ACTIONS PDA
	
	private void InitializeUpperToolbarIfNecessary() {
		// On the pager path it shows layoutActionsPDA instead of the caption only when the focused
		// page's toolbar has a gsToolBarLegacy as its first child with at least one action. In
		// every other case, and always when isPlus8Inch is true, the caption is shown.
		if (layoutActionsPDA != null) {
			if (pBasics.isPlus8Inch() == false){
				if (this.layouts.get(focusedPage).toolbar != null){
					if (this.layouts.get(focusedPage).toolbar.getChildCount()>0){				
						
						if (this.layouts.get(focusedPage).toolbar.getChildAt(0) instanceof gsToolBarLegacy){
							gsToolBarLegacy comp = (gsToolBarLegacy)  this.layouts.get(focusedPage).toolbar.getChildAt(0);
							if (comp.getAdapter().getCount()>0){
								layoutActionsPDA.setVisibility(View.VISIBLE);
								captionTextView.setVisibility(View.GONE);
							} else {
								captionTextView.setVisibility(View.VISIBLE);
								layoutActionsPDA.setVisibility(View.GONE);
							}
							
							//Refresco cuando cambie
							comp.setOnActionListChanged(new gsToolBarLegacy.OnActionListChanged() {
								@Override
								public void Changed() {
									InitializeUpperToolbarIfNecessary();
								}
							});
						} else {
							captionTextView.setVisibility(View.VISIBLE);
							layoutActionsPDA.setVisibility(View.GONE);
						}
					} else {
						captionTextView.setVisibility(View.VISIBLE);
						layoutActionsPDA.setVisibility(View.GONE);
					}
				} else {
					captionTextView.setVisibility(View.VISIBLE);
					layoutActionsPDA.setVisibility(View.GONE);
				}
			}else{
				captionTextView.setVisibility(View.VISIBLE);
				layoutActionsPDA.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Ignored when the index is out of range or the page has not been built yet, so call it after
	 * CreateView.
	 */
	public void AddBodyComponent(View uc, int index){
		if (this.layouts.size()>index) {
			if (this.layouts.get(index).body != null) {
				if (this.layouts.get(index).body instanceof FlowLayout){
					((FlowLayout) this.layouts.get(index).body).addView(uc);
				}
				if (this.layouts.get(index).body instanceof LinearLayout){
					((LinearLayout) this.layouts.get(index).body).addView(uc);
				}
			}
		}
	}
	
	/**
	 * IsCardUnbound is set even when the index is out of range. With isPlus8Inch the toolbar is
	 * appended to the page's toolbar column; otherwise it replaces what that container held, so
	 * only the last one added to a page remains.
	 */
	public void AddToolbarComponent(gsToolBarLegacy tb, int index){
		tb.IsCardUnbound = true;
		if (this.layouts.size()>index) {
			this.layouts.get(index).toolbar_component = tb;
			if (pBasics.isPlus8Inch() == true){
				if (this.layouts.get(index).toolbar != null){
					this.layouts.get(index).toolbar.addView(tb);				
				}
			} else {
				if (this.layouts.get(index).toolbar != null){
					this.layouts.get(index).toolbar.removeAllViews();
					this.layouts.get(index).toolbar.addView(tb);				
				}
			}
		}
		InitializeUpperToolbarIfNecessary();
	}

	/**
	 * Lets callers update the caption and actions bar once they have finished filling toolbars.
	 */
	public void EndToolbarCreation(){
		InitializeUpperToolbarIfNecessary();
	}
	
	/**
	 * Requests a new layout pass only for FlowLayout bodies; LinearLayout bodies are left alone.
	 */
	public void InvalidateFlow(){
		for (MultiLayout layx:this.layouts) {
			if (layx.body!=null && layx.body instanceof FlowLayout) {
				((FlowLayout)layx.body).requestLayout();
			}
		}
	}	
	/**
	 * Empties bodies and toolbar containers but keeps the pages themselves, so components can be
	 * added again by index without another CreateView.
	 */
	public void ClearViews(){
		if (this.layouts != null){
			for (MultiLayout layx:this.layouts) {
				if (layx.body != null) {
					if (layx.body instanceof FlowLayout){
						((FlowLayout) layx.body).removeAllViews();
					}
					if (layx.body instanceof LinearLayout){
						((LinearLayout) layx.body).removeAllViews();
					}
				}
				if (layx.toolbar != null){
					layx.toolbar.removeAllViews();	
				}
			}
		}
	}
	
	
	
	// IMAGES
	/**** MENU DE IMAGENES ****/

	gsEditImage EIDUMMY = null;
	
	/**
	 * Any view registered for a context menu on this dialog must be a gsEditImage, since it is
	 * cast here; it is kept in EIDUMMY so onMenuItemSelected can act on it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		v.getId();
		EIDUMMY = ((gsEditImage) v);
		createMenu(R.menu.image_menu, menu, psCommon.getMasterLanguageString("ASIGNAR_IMAGEN"));
	}

	private void createMenu(int menuRes, ContextMenu menu, String title) {
		MenuInflater inflater = new MenuInflater(this.getContext());
		inflater.inflate(menuRes, menu);
		menu.findItem(R.id.imagen_catalogo).setTitle(psCommon.getMasterLanguageString("IMAGEN_CATALOGO"));
		menu.findItem(R.id.imagen_colores).setTitle(psCommon.getMasterLanguageString("IMAGEN_COLORES"));
		menu.findItem(R.id.imagen_galeria).setTitle(psCommon.getMasterLanguageString("IMAGEN_GALERIA"));
		menu.findItem(R.id.imagen_camara).setTitle(psCommon.getMasterLanguageString("IMAGEN_CAMARA"));
		menu.findItem(R.id.imagen_eliminar).setTitle(psCommon.getMasterLanguageString("IMAGEN_ELIMINAR"));
		
		// The camera entry is hidden and disabled when the device does not report FEATURE_CAMERA.
		PackageManager pm = context.getPackageManager();
		pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			menu.findItem(R.id.imagen_camara).setEnabled(false);
			menu.findItem(R.id.imagen_camara).setVisible(false);
		}
		
		menu.setHeaderTitle(title);

	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Catalogue, colours, gallery and camera map to CallDialog codes 0 to 3 and delete maps to
		// DeleteImage; these items are consumed even when no image view was recorded, and any
		// other item goes to the base Dialog.
		int id = item.getItemId();

        if (id == R.id.imagen_catalogo) {
            if (EIDUMMY != null) EIDUMMY.CallDialog(0);
            return true;
        } else if (id == R.id.imagen_colores) {
            if (EIDUMMY != null) EIDUMMY.CallDialog(1);
            return true;            
        } else if (id == R.id.imagen_galeria) {
            if (EIDUMMY != null) EIDUMMY.CallDialog(2);
            return true;  
        } else if (id == R.id.imagen_camara) {
            if (EIDUMMY != null) EIDUMMY.CallDialog(3);
            return true;  
        } else if (id == R.id.imagen_eliminar) {
            if (EIDUMMY != null) EIDUMMY.DeleteImage();
            return true;  
        }
        return super.onMenuItemSelected(featureId, item);
	} 

}
