/*
 * Builds a tabbed editor control: a vertical LinearLayout holds a TabPageIndicator strip above a
 * ViewPager. AddNewPage registers pages in order. Each page gets a RelativeLayout root, an
 * optional ScrollView and a FlowLayout body, and callers fill that body by page code through
 * AddBodyComponent. The inner pager adapter shows only pages whose isEnabled is true and maps
 * pager positions to indexes in layoutsInternal. CreateVisualComponent must run before Run,
 * because Run adds the indicator and pager into component. Pages added or toggled after Run appear
 * only once RefreshPages is called.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * Holds the page list, the pager and the tab strip that show it.
 */
public class gsEditTabComponent extends gsEditBaseControl {
	
	/**
	 * Root vertical layout created in CreateVisualComponent; it is null before that call, so Run
	 * and the addView calls in it need that call first.
	 */
	private LinearLayout component;
	/**
	 * Caption lines, scrolling and colour below are passed to the tab strip only when getEditor()
	 * returns null at Run time.
	 */
	private int mTextMaxLines = 1;
	private boolean mTextScroll = false;
    private pEnum.ColorDominant mColorDominant = pEnum.ColorDominant.blue;
	
	TabPageIndicator  indicator1;
    ViewPager vPager;
    int focusedPage = 0;
	
   
	
  //constructor
	public gsEditTabComponent(Context context) {
		super(context);
		
		mColorDominant = psCommon.currentPragma.COLORDOMINANT;
		
	}
	
	public gsEditTabComponent(Context context, int defStyle, int j) {
		super(context);
		
		mColorDominant = psCommon.currentPragma.COLORDOMINANT;
	}


    public void setTextMaxLines(int pLines) {
        mTextMaxLines = pLines;
    }

    public void setTextScroll(boolean pBoolean) {
        mTextScroll = pBoolean;
    }

	public void setColorDominant(pEnum.ColorDominant pColor) {
		mColorDominant = pColor;
	}


	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();

		component = new LinearLayout(theContext);
		component.setOrientation(LinearLayout.VERTICAL);
		component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		component.setPadding(0, 0, 0, 0);
		
		component.setClipChildren(true);
		component.setClipToPadding(true);
		
		// Only the "BorderlessBlack" label class gets the darker closed-border background; every
		// other case leaves the background unset.
		if (getEditor()!=null) {
			if (pBasics.isEquals(getEditor().getLabelClass(),"BorderlessBlack")) {
				component.setBackgroundResource(R.drawable.my_closedborderdarker);
			}
		}
		
		
		// innerLayout comes from the base control, which is why super.CreateVisualComponent must
		// run first.
		innerLayout.addView(component);
	}
	
	/**
	 * Page views are built at once and the page is appended, so call order sets tab order; this
	 * overload leaves isScrollable at its default of true.
	 */
	public void AddNewPage(String pCodigo, String pTitle,boolean pIsEnabled) {
		LAYOUT lLayout = new LAYOUT();
		lLayout.isEnabled=pIsEnabled;
		lLayout.codigo=pCodigo;
		lLayout.title=pTitle;
		
		this.CreateViewInternalLittle(lLayout);
		
		layoutsInternal.add(lLayout); 
	}

    public void AddNewPage(String pCodigo, String pTitle,boolean pIsEnabled,boolean pIsScrollable) {
        LAYOUT lLayout = new LAYOUT();
        lLayout.isEnabled=pIsEnabled;
        lLayout.codigo=pCodigo;
        lLayout.title=pTitle;
		
		// Must be set before CreateViewInternalLittle, which reads it to decide whether to wrap
		// the body in a ScrollView.
		lLayout.isScrollable = pIsScrollable;
        
        this.CreateViewInternalLittle(lLayout);
        
        layoutsInternal.add(lLayout); 
    }
    
	public void AddBodyComponent(View pView,String pCodigo) {
		
		
		// Adds the view to every page whose code matches; if no code matches, nothing is added.
		for (LAYOUT iter:layoutsInternal) {
			if (pBasics.isEquals(iter.codigo, pCodigo)) {
				iter.body.addView(pView);
			}
		}
		
	}
	
	
	
	
	/**
	 * Adapter exposing only enabled pages, in list order, as tabs and pager items.
	 */
	private class inoutPagerAdapter extends PagerAdapter implements TitleProvider
	{

		
		/**
		 * Counts enabled pages until the count equals pPos. With pages A (enabled), B (disabled)
		 * and C (enabled), position 1 yields C's title; a position past the end yields "".
		 */
		public String getTitle(int pPos) {
			
			Integer lCount = 0;
			for (LAYOUT iter:layoutsInternal) {
				if (iter.isEnabled) {
						if (lCount==pPos) return iter.title;
					lCount++;
				}
			}
			
			return "";
		}
		
		/**
		 * Number of enabled pages; zero when none are enabled or none were added.
		 */
		@Override
		public int getCount() {
			Integer lCount=0;
			for (LAYOUT iter:layoutsInternal) {
				if (iter.isEnabled) {
					lCount++;
				}
			}
			
			return lCount;
		}

		
		// Maps a position among the enabled pages to its index in layoutsInternal
		public int getAbsolutePosition(int pPos) {
			// Example: with A enabled, B disabled and C enabled, position 1 gives index 2. A
			// position past the last enabled page falls back to index 0.
			Integer lCount = 0;
			Integer lPage = 0;
			for (LAYOUT iter:layoutsInternal) {
				if (iter.isEnabled) {
					if (lCount == pPos) {
						return lPage;
					}
					lCount++;
				}
				lPage++;
			}
			return 0;
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			
			// The pager's position counts enabled pages only, so it must be translated before
			// indexing layoutsInternal.
			position = this.getAbsolutePosition(position);
			
			RelativeLayout lLayoutPage = layoutsInternal.get(position).layout;
			
			// Positions the pager requests map to enabled pages, so the disabled branch is reached
			// only through the fallback index 0.
			if (layoutsInternal.get(position).isEnabled) {
				lLayoutPage.setEnabled(true);
			} else {
				lLayoutPage.setEnabled(false);
			}
			
			((ViewPager) collection).addView(lLayoutPage, 0);
			// The returned layout is the key object that isViewFromObject compares and that
			// destroyItem removes.
			return lLayoutPage;
			
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);

		}

		@Override
		public void finishUpdate(View arg0) {}
		@Override
		public boolean isViewFromObject(View view, Object object) {return view==((RelativeLayout)object);}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override
		public Parcelable saveState() {return null;}
		@Override
		public void startUpdate(View arg0) {}
		/**
		 * POSITION_NONE makes the pager destroy and re-instantiate every page on
		 * notifyDataSetChanged, so enable changes and new pages show after RefreshPages.
		 */
		@Override
		public int getItemPosition(Object object) {return POSITION_NONE;}
	
	}
	

	/**
	 * Ordered store of all pages, enabled or not; the page views live here and are reused each
	 * time the adapter instantiates them.
	 */
	ArrayList<LAYOUT> layoutsInternal = new ArrayList<LAYOUT>(); 
	
	public class LAYOUT {
		String codigo;
		String title;
		RelativeLayout layout;
		FlowLayout body;
		
		ScrollView scroll;
		boolean isScrollable = true;
		
		/**
		 * Public so a caller can fetch a page with GetPageByCodigo, toggle it and then call
		 * RefreshPages.
		 */
		public boolean isEnabled = true;
	}
	
	private inoutPagerAdapter vPageAdapter;
	/**
	 * Builds one page's views, nested as root > ScrollView > FlowLayout body when scrollable and
	 * as root > body otherwise; the root has 5 pixels of top and bottom padding.
	 */
	protected void CreateViewInternalLittle(LAYOUT pStructurePage) {
		
		
		
		RelativeLayout lNewPage = new RelativeLayout(theContext);
		lNewPage.setClipChildren(false);
		lNewPage.setClipToPadding(false);
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params0.setMargins(0, 0, 0, 0);
		
		lNewPage.setLayoutParams(params0);
		lNewPage.setId(40000);
		lNewPage.setPadding(0, 5, 0, 5);
		
		
		pStructurePage.layout = lNewPage;
		
		
		if (pStructurePage.isScrollable) {
			ScrollView lScrollBody = new ScrollView(theContext);
			RelativeLayout.LayoutParams ParamsITemsRecibidosBody = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lScrollBody.setLayoutParams(ParamsITemsRecibidosBody);
			
			pStructurePage.scroll = lScrollBody;
		}
		
		
		FlowLayout layoutBody = new FlowLayout(theContext);
		RelativeLayout.LayoutParams ParamsITemsRecibidos = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutBody.setPadding(0, 0, 0, 0);
		
		layoutBody.setLayoutParams(ParamsITemsRecibidos);
		
		
		layoutBody.setClipChildren(false);
		layoutBody.setClipToPadding(false);
		

		pStructurePage.body = layoutBody;
		
		if (pStructurePage.layout!=null) {

			
			if (pStructurePage.isScrollable) {
				pStructurePage.layout.addView(pStructurePage.scroll);
				pStructurePage.scroll.addView(pStructurePage.body);
			} else {
				pStructurePage.layout.addView(pStructurePage.body);
			}
			 
			
		}
		
		
	}
	
	/**
	 * Wires the adapter, the pager and the tab strip into component; Run calls it.
	 */
	protected void CreateViewInternalLittle() {
		
		vPageAdapter = new inoutPagerAdapter();
		
        vPager = new ViewPager(theContext);
        
        
		RelativeLayout.LayoutParams ParamsPager = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		vPager.setLayoutParams(ParamsPager);
		
        
        LinearLayout.LayoutParams ParamsIndicador = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflates the tab strip from its template; the cast requires the template root to be a
        // TabPageIndicator.
        indicator1 = (TabPageIndicator) ((LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_component_template, null);
        indicator1.setLayoutParams(ParamsIndicador);
        
        final float lDensityDPI = getResources().getDisplayMetrics().density;

        	indicator1.setBackgroundColor(Color.TRANSPARENT);
        
        
        
        // Editor settings take priority over the values given through the setters.
        if (getEditor()!=null) {
        	indicator1.setTextScroll(getEditor().getTabCaptionScroll());
        	indicator1.setTextMaxLines(getEditor().getTabCaptionMaxLines());
        	indicator1.setColorDominant(getEditor().getTabColorDominant());

        } else {
        	indicator1.setTextScroll(mTextScroll);
        	indicator1.setTextMaxLines(mTextMaxLines);
        	indicator1.setColorDominant(mColorDominant);
        }
        
        
        // The indicator is added first, so the vertical layout shows it above the pager.
        component.addView(indicator1);
        component.addView(vPager);

          
        // The adapter is set before setViewPager because the indicator reads the pager's adapter
        // and throws if it has none.
        vPager.setAdapter(vPageAdapter);  
        indicator1.setViewPager(vPager);
		
	}
	
	
	/**
	 * Returns the first page with a matching code, or null if none matches.
	 */
	public LAYOUT GetPageByCodigo(String pCodigo) {
		for (LAYOUT iter:layoutsInternal) {
			if (pBasics.isEquals(iter.codigo, pCodigo))
				return iter;
		}
		
		return null;
	}
	
	public void RefreshPages() {
		if (vPageAdapter!=null) {
			vPageAdapter.notifyDataSetChanged();
		}
		
		// indicator1 exists only after Run, so calling this earlier fails here.
		indicator1.notifyDataSetChanged();
	}

	/**
	 * Returns a position among enabled pages, not an index in layoutsInternal; it returns 0 before
	 * Run.
	 */
	public int GetCurrentPage() {
		if (vPager != null) {
			return vPager.getCurrentItem();
		}

		return 0;
	}

	/**
	 * Takes the same enabled-only position as GetCurrentPage; it does nothing before Run.
	 */
	public void SetCurrentPage(int pPage) {
		if (vPager != null) {
			vPager.setCurrentItem(pPage);
		}
	}


	/**
	 * Second build step, called after CreateVisualComponent and normally after the pages are
	 * added.
	 */
	public void Run() {
		this.CreateViewInternalLittle();
	}

	/**
	 * The tab container holds no value of its own; SetValue ignores its argument.
	 */
	@Override
	public Object GetValue() {
		return null;
	}

	@Override
	public void SetValue(Object arg0) {
		
	}
	
	

}
