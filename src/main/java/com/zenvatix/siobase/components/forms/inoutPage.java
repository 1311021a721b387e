/*
 * Builds a page from one or more column layouts and attaches it to a root view supplied by the
 * caller. Each column is a RelativeLayout that holds a FlowLayout body, and it can also hold a
 * toolbar panel and a ScrollView. SetMode chooses the column list, setRootView gives the parent,
 * and a CreateView overload then builds the views. When pBasics.isPlus8Inch holds, the columns sit
 * side by side; otherwise each column becomes a ViewPager page, with a circle indicator when there
 * is more than one page. After building, components are added to columns by index, and page
 * changes control which toolbar component is shown.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsToolBar;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class inoutPage {

    private GridView footerGrid;
    private LinearLayout swipeDots;

	private WebView webview;
    CirclePageIndicator indicator;
	private ViewPager vPager;
	private inoutPagerAdapter vPageAdapter;
	/**
	 * Column descriptions in display order; the index is both the column index used by getBody,
	 * getToolbar and the Add methods, and the pager position. Manual mode stores the caller's list
	 * reference here instead of filling this one.
	 */
	public ArrayList<MultiLayout> layouts = new ArrayList<inoutPage.MultiLayout>();
	/**
	 * Written only by MyPageChangeListener.onPageSelected, so it keeps its start value of 0 until
	 * a pager page is selected.
	 */
	public int focusedPage = 0;
	/**
	 * Created only by CreateViewInternalLittle, in the same call that assigns vPager, so
	 * setFocusedPage finds it non-null whenever vPager is non-null.
	 */
	private MyPageChangeListener mList;
	private pEnum.CardKind cardKind;
	private RelativeLayout rootView;
	public LinearLayout layoutActionsPDA;
    protected String caption;
    protected Context context;

    public RelativeLayout getRootView() {
		return rootView;
	}

	public void setRootView(RelativeLayout rootView) {
		this.rootView = rootView;
	}

    public WebView getWebView(){
        return webview;
    }

    public String getCaption(){
        return caption;
    }

    public void setCaption(String caption){
        this.caption = caption;
    }

	public void setCardKind(pEnum.CardKind kind){
		this.cardKind = kind;
    }

	public pEnum.CardKind getCardKind(){
		return this.cardKind;
    }
	

    public inoutPage(Context context) {
        this.context = context;
    }
    
    public Context getDialogContext(){
    	return context;
    }

	/**
	 * Drops the web view reference and detaches the built columns, and the pager if any, from rootView. rootView must be
	 * set whenever any column layout exists, since it is dereferenced without a check.
	 */
	public void Dispose(){
        if (webview != null){
            webview = null;
        }
		for(inoutPage.MultiLayout item: this.layouts){
			if (item.layout != null)
				rootView.removeView(item.layout);
		}
		if (vPager != null && vPager.getParent() != null){
			// With more than one page the pager sits inside a wrapper RelativeLayout that also
			// holds the dots view, so that wrapper is detached instead of the pager.
			View pagerRoot = vPager.getParent() == rootView ? vPager : (View) vPager.getParent();
			rootView.removeView(pagerRoot);
		}
	}

    private int footerCols;

	/**
	 * Filled by AddFooterComponent and served in insertion order by ButtonAdapter; position i in
	 * the grid is the i-th added view.
	 */
	private ArrayList<View> footerComponents = new ArrayList<View>();

	public static class MultiLayout {
		public MultiLayout(){
		}
    	/**
    	 * Column width. CreateViewInternal treats a positive value as a width on a 1280-pixel-wide
    	 * reference and scales it, so 640 on a 1920-pixel screen gives 640*1920/1280 = 960 px.
    	 * Zero and negative values, such as MATCH_PARENT, pass through unchanged;
    	 * CreateViewInternalLittle passes every value through unchanged.
    	 */
    	public int layout_params;					// Parametros de layout
    	private RelativeLayout layout;				// Root layout
    	private FlowLayout body;					// Body
    	private RelativeLayout toolbar;				// toolbar
		private gsToolBar toolbar_component;		// toolbar gsToolBar
		private ScrollView scroll;					// Scrollview if isScrollable
		public Boolean hasToolbar = true;
		public Boolean isScrollable = false;
	}

	/**
	 * Returns null for an index at or past the list size and before CreateView has run, because
	 * body is built there. The index must be non-negative, since only the upper bound is checked.
	 */
	public FlowLayout getBody(int index){
		if (layouts.size()>index) return layouts.get(index).body;
		return null;
	}

	public RelativeLayout getToolbar(int index){
		if (layouts.size()>index) return layouts.get(index).toolbar;
		return null;
	}
	
	/**
	 * Wide-screen builder that chains the columns left to right inside rootView. Column i gets id
	 * 40000+i, and its toolbar gets that id plus 1000, so column 0's toolbar is 41000. The body or
	 * scroll view of a column is placed LEFT_OF its own toolbar id.
	 */
	protected void CreateViewInternal(){

		int current_param = 0;
		int current_column = 40000;
		
		// Apply scale for small resolutions
		boolean nooku = pBasics.isPlus12Inch();
		int scaling = 100;
		if (pBasics.getScreenWidth() > 900)
			scaling = (pBasics.getScreenWidth() * 100)/1280;
		
		for(inoutPage.MultiLayout item: this.layouts){
			// estructura layout principal
	    	item.layout = new RelativeLayout(context);
	    	
	    	RelativeLayout.LayoutParams layout_params = null;
	    	// Worked example: layout_params 320 on a 2560-pixel screen gives 320*2560/1280 = 640
	    	// px, which keeps each column's share of the width the same.
	    	if (item.layout_params > 0)
	    		layout_params = new RelativeLayout.LayoutParams(((item.layout_params * pBasics.getScreenWidth()) / 1280), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	else
	    		layout_params = new RelativeLayout.LayoutParams(item.layout_params, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	// current_param is 0 only for the first column, so that column gets no RIGHT_OF rule
	    	// and starts at the left edge; each later column anchors to the previous column's id.
	    	if (current_param != 0)
	    		layout_params.addRule(RelativeLayout.RIGHT_OF, current_param);
	    	layout_params.setMargins(0, 0, 0, 0);
	    	item.layout.setLayoutParams(layout_params);
	    	item.layout.setId(current_column);
	    	item.layout.setPadding(0, 0, 0, 0);

	    	// The toolbar panel is pinned to the right edge of its column and its height fills the
	    	// column, so the body takes the remaining width to its left.
	    	if (item.hasToolbar)
	    	{
		    	// estructura layout derecho, si procede toolbar
		    	item.toolbar = new RelativeLayout(context);
		    	item.toolbar.setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("toolbar_border"));
		    	RelativeLayout.LayoutParams layout_params2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		    	layout_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	layout_params2.setMargins(5, 0, 0, 0);
		    	item.toolbar.setLayoutParams(layout_params2);
		    	item.toolbar.setId(current_column+1000);
		    	item.toolbar.setPadding(5, 5, 5, 5);
		    	if (item.layout != null)
		    		item.layout.addView(item.toolbar);	
	    	}
	    	else{
	    		item.toolbar = null;
	    	}
	    	
	    	if (item.isScrollable){
	    		item.scroll = new ScrollView(this.context);
	    		RelativeLayout.LayoutParams scroll_layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		// The LEFT_OF rule goes on the scroll view here because the toolbar is its
	    		// sibling; the body inside the scroll view has no sibling toolbar to anchor to.
	    		scroll_layout_params.addRule(RelativeLayout.LEFT_OF, current_column+1000);
	    		item.scroll.setLayoutParams(scroll_layout_params);
			}
	    	
			// Body
	    	item.body = new FlowLayout(context);
	    	RelativeLayout.LayoutParams body_layout_params = null;
	    	// A scrollable body gets no LEFT_OF rule because its parent is the ScrollView, and it
	    	// gets wider padding (14 dp by 3 dp) than a fixed body (6 dp by 2 dp).
	    	if(item.isScrollable){
	    		body_layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		item.body.setPadding(pUnits.dpToPx(14), pUnits.dpToPx(3), pUnits.dpToPx(14), pUnits.dpToPx(3));
	    	}
	    	else{
	    		body_layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		body_layout_params.addRule(RelativeLayout.LEFT_OF, current_column+1000);
	    		item.body.setPadding(pUnits.dpToPx(6), pUnits.dpToPx(2), pUnits.dpToPx(6), pUnits.dpToPx(2));
	    	}
	    	item.body.setLayoutParams(body_layout_params);

			// Attach the body
	    	if (item.layout != null){
	    		if(item.isScrollable){
	    			item.layout.addView(item.scroll);
		    		item.scroll.addView(item.body);
		    	}
		    	else{
		    		item.layout.addView(item.body);
		    	}
	    	}
			
	    	// When rootView is null, the columns are still built and reachable through getBody and
	    	// getToolbar, but nothing is shown.
	    	if (this.rootView != null)
	    		this.rootView.addView(item.layout);
			
			// The next column anchors RIGHT_OF this one, and ids stay unique as long as there are
			// fewer than 1000 columns.
			current_param = current_column;
			current_column++;
		}
	}

	/**
	 * Small-screen builder: the columns are not added to rootView here; inoutPagerAdapter inserts
	 * them as pages. The toolbar panel is created and sized but not added to the column layout
	 * here.
	 */
	protected void CreateViewInternalLittle(){

		int current_param = 0;
		int current_column = 40000;
		
		for(inoutPage.MultiLayout item: this.layouts){

	    	item.layout = new RelativeLayout(context);
	    	
	    	RelativeLayout.LayoutParams layout_params = null;
	    	// Width is used without scaling, so MATCH_PARENT columns fill the page.
	    	layout_params = new RelativeLayout.LayoutParams(item.layout_params, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	if (current_param != 0)
	    		layout_params.addRule(RelativeLayout.RIGHT_OF, current_param);
	    	layout_params.setMargins(0, 0, 0, 0);
	    	item.layout.setLayoutParams(layout_params);
	    	item.layout.setId(current_column);
	    	item.layout.setPadding(0, 0, 0, 0);

	    	if (item.hasToolbar)
	    	{
		    	// estructura layout derecho, si procede toolbar
		    	item.toolbar = new RelativeLayout(context);
		    	RelativeLayout.LayoutParams layout_params2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		    	layout_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	layout_params2.setMargins(0, 0, 0, 0);
		    	item.toolbar.setLayoutParams(layout_params2);
		    	item.toolbar.setId(current_column+1000);
		    	item.toolbar.setPadding(0, 0, 0, 0);
	    	}
	    	else{
	    		item.toolbar = null;
	    	}
	    	
	    	if (item.isScrollable){
	    		item.scroll = new ScrollView(this.context);
	    		RelativeLayout.LayoutParams scroll_layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		item.scroll.setLayoutParams(scroll_layout_params);
			}
	    	
			// Body
	    	item.body = new FlowLayout(context);
	    	RelativeLayout.LayoutParams body_layout_params = null;
	    	body_layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	item.body.setPadding(pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5), pUnits.dpToPx(5));
	    	item.body.setLayoutParams(body_layout_params);

			// Attach the body
	    	if (item.layout != null){
	    		if(item.isScrollable){
	    			item.layout.addView(item.scroll);
		    		item.scroll.addView(item.body);
		    	}
		    	else{
		    		item.layout.addView(item.body);
		    	}
	    	}
	    	
			current_param = current_column;
			current_column++;
			
		}
		
		
		
	    // The adapter reads layouts each time it is asked for a page, so it always reflects the
	    // list as it stands then.
	    vPageAdapter = new inoutPagerAdapter();
	   
	    vPager = new ViewPager(this.context);
	    RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    vPager.setLayoutParams(layout_params);
	   
		// Needs a non-null rootView and, through the onPageSelected(0) calls below, a non-empty
		// layouts list; an empty list throws at layouts.get(0).
		if (layouts.size()>1)
		{

        	RelativeLayout dotslayout = new RelativeLayout(this.context);
        	dotslayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        	// Takes the first unused id after the column ids, which is 40000 plus the number of
        	// columns.
        	dotslayout.setId(current_column);
        	dotslayout.setPadding(0, 0, 0, 0);

        		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		int layout_id = R.layout.swipe;
        		View view = inflater.inflate(layout_id,this.rootView,false);
	    	this.swipeDots = (LinearLayout) view.findViewById(R.id.swipelayout);
	    	
			this.indicator = new com.viewpagerindicator.CirclePageIndicator(this.context);
			this.indicator.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			this.indicator.setBackgroundColor(0);
    		this.indicator.setFillColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "indicatorfillcolor",""));
	    	this.swipeDots.addView(this.indicator);

	    	// This id is the anchor for the pager's BELOW rule, so the dots row stays above the
	    	// pages with a 6 px gap.
	    	view.setId(12345);
	    	RelativeLayout.LayoutParams vpager_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	vpager_params.addRule(RelativeLayout.BELOW, 12345);
	    	vpager_params.setMargins(0, 6, 0, 0);
	    	vPager.setLayoutParams(vpager_params);
	    	
	    	rootView.addView(dotslayout);
	    	dotslayout.addView(view);
	    	dotslayout.addView(vPager);
	    	
	    	// The adapter must be set before setViewPager, because the indicator library rejects a
	    	// pager that has no adapter.
	    	vPager.setAdapter(vPageAdapter);
	    	this.indicator.setViewPager(vPager);
	    	
	    	mList =  new MyPageChangeListener();

		    // The listener is registered on the indicator, which passes the pager's events on to
		    // it. It is then called directly for page 0, since no selection event fires for the
		    // first page, and this applies the toolbar visibility at start.
		    indicator.setOnPageChangeListener(mList);
		    mList.onPageSelected(0);
		    mList.onPageScrollStateChanged(0);
		}
   	    else
   	    {
   	    	// With a single page there are no dots, so the listener goes straight on the pager and
   	    	// the pager fills rootView.
   	    	mList =  new MyPageChangeListener();

   	    	vPager.setOnPageChangeListener(mList);
   	   	    rootView.addView(vPager);
   	   		vPager.setAdapter(vPageAdapter);
   	   	    mList.onPageSelected(0);
  		    mList.onPageScrollStateChanged(0);
   	    }		    
	}


	
		/**
		 * Has an effect only after the small-screen build. The listener is called directly so that
		 * toolbar visibility is applied even when fp is already the current page and
		 * setCurrentItem fires no event. fp must be a valid index into layouts.
		 */
		public void setFocusedPage(int fp){
		if (vPager != null){
			  mList.onPageSelected(fp);
			  vPager.setCurrentItem(fp);
		}	
		}

	/**
	 * Each named mode replaces the list with one full-width column; only Single has no toolbar,
	 * and the two Double modes build the same column as Single_Actions. Manual uses multiLayouts
	 * as given, and any other mode leaves the list untouched.
	 */
	public void SetMode(pEnum.pageLayout mode, ArrayList<MultiLayout> multiLayouts) {
		
		switch (mode)
		{
			case Single:
				{
					this.layouts.clear();
					MultiLayout l = new MultiLayout();
					l.hasToolbar = false;
					l.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
					this.layouts.add(l);
				}
				break;
			case Single_Actions:
				{
					this.layouts.clear();
					MultiLayout l = new MultiLayout();
					l.hasToolbar = true;
					l.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
					this.layouts.add(l);
				}
				break;
			case Double:
				{
					this.layouts.clear();
					MultiLayout l = new MultiLayout();
					l.hasToolbar = true;
					l.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
					this.layouts.add(l);
				}
				break;
			case Double_Actions:
			{
				this.layouts.clear();
				MultiLayout l = new MultiLayout();
				l.hasToolbar = true;
				l.layout_params = RelativeLayout.LayoutParams.MATCH_PARENT;
				this.layouts.add(l);
			}
			break;			
			case Manual:
				{
					this.layouts = multiLayouts;	
				}
				break;
		}
	}
	
	/**
	 * Must be called after SetMode and setRootView. Calling it again builds new views for every
	 * column without detaching the earlier ones.
	 */
	public void CreateView(){
		if (pBasics.isPlus8Inch()) {
			CreateViewInternal();
		} else {
			CreateViewInternalLittle();
		}
	}

	/**
	 * Builds the view the same way as the no-argument overload.
	 */
	public void CreateView(int height, int width) {
		if (pBasics.isPlus8Inch()) {
			CreateViewInternal();
		} else {
			CreateViewInternalLittle();
		}
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(height, width);
	}

	/**
	 * Builds the view the same way as the no-argument overload.
	 */
	public void CreateView(int margin_left, int margin_top, int margin_right, int margin_bottom) {

		if (pBasics.isPlus8Inch()) {
			CreateViewInternal();
		} else {
			CreateViewInternalLittle();
		}

	}

	public void SetFooterDimension(int cols, int rows) {
		footerCols = cols;		
	}

	public void AddFooterComponent(View component) {
		footerComponents.add(component);
		
	}

	public void AddLayout(android.widget.RelativeLayout.LayoutParams params,
			android.widget.RelativeLayout.LayoutParams parentparams, Boolean hasToolbar) {
		
		
	}
	
	/**
	 * Silently ignores a column index at or past the list size, and a call made before the bodies
	 * are built.
	 */
	public void AddBodyComponent(View component, int column){
		if (layouts.size()>column && layouts.get(column).body != null) layouts.get(column).body.addView(component);
	}

	/**
	 * The component is recorded before the panel check, so page changes can hide and show it even
	 * when the column has no toolbar panel.
	 */
	public void AddToolbarComponent(gsToolBar component, int column){
		if (layouts.size()>column){
			layouts.get(column).toolbar_component = component;
			
			// On wide screens components are appended to the panel; on small screens the panel is
			// cleared first, so it holds only the latest component.
			if (pBasics.isPlus8Inch()) {
		    	if (layouts.get(column).toolbar != null) layouts.get(column).toolbar.addView(component);
			} else {
				if (layouts.get(column).toolbar != null) {
			    	layouts.get(column).toolbar.removeAllViews();
					layouts.get(column).toolbar.addView(component);	
				}
			}
		}
	}

	/**
	 * Requests a new layout of each body, so the FlowLayout runs its measure pass again.
	 */
	public void InvalidateFlow() {
		for(inoutPage.MultiLayout item: this.layouts){
			if (item.body != null){
				item.body.requestLayout();
			}
		}
	}
	
	// Adapter		 
	public class ButtonAdapter extends BaseAdapter {

	    private Context mContext;
	    
	    public ButtonAdapter(Context context) {
	        mContext = context;
	    }

	    public int getCount() {
	        return footerComponents.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    // returns the footer component at the given position
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	return footerComponents.get(position);
	    }
	}
	
	public void EndFooter() {
		
	}

	//	Pager Adapter
	private class inoutPagerAdapter extends PagerAdapter {

		public int getCount() {
			return layouts.size();
		}

		public Object instantiateItem(View collection, int position) {
			// addView fails if this layout already has a parent; the small-screen builder never
			// attaches columns to rootView, which keeps this valid.
			RelativeLayout layout = layouts.get(position).layout;
			((ViewPager) collection).addView(layout, 0);
			return layout;
		}

		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((RelativeLayout) view);
		
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Compares identity, because instantiateItem returns the page view itself as its key.
			return view == ((RelativeLayout) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	}
	/**
	 * Makes the toolbar component of the focused page the only visible one.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {

			focusedPage = position;

			// position must be a valid index into layouts. All three branches hide the toolbar
			// components of every column that has a toolbar; the first two then show the focused
			// one, whatever its isShown value was.
			if (layouts.get(focusedPage).toolbar_component != null){
				if(layouts.get(focusedPage).toolbar_component.isShown)
				{
					for(inoutPage.MultiLayout item: layouts)
					{
						if (item.hasToolbar && item.toolbar_component!=null)
							item.toolbar_component.Hide();
					}

					layouts.get(focusedPage).toolbar_component.Show();
				}
				else
				{
					for(inoutPage.MultiLayout item: layouts)
					{
						if (item.hasToolbar && item.toolbar_component!=null)
							item.toolbar_component.Hide();
					}

					layouts.get(focusedPage).toolbar_component.Show();
				}
			}
			else
			{
				for(inoutPage.MultiLayout item: layouts)
				{
					if (item.hasToolbar && item.toolbar_component!=null)
						item.toolbar_component.Hide();
				}
			}
		}

		/**
		 * Does nothing; the setup calls it with state 0 only to follow the same order as a real
		 * page change.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
