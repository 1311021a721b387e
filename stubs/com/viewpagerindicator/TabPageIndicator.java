// Stand-in for ViewPagerIndicator's com.viewpagerindicator.TabPageIndicator (the library is not
// served here in a form with the members the app calls). Written from its callers, gsEditTabComponent
// and the project's own TabView beside it: a scrolling row of TabViews, one per page of a ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** The widest a tab may be, in px (TabView caps itself to it); 0 = no cap. */
	int mMaxTabWidth;

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private int mSelectedIndex;
	private boolean mTextScroll = false;
	private int mTextMaxLines = 3;
	private pEnum.ColorDominant mColorDominant;

	/** Inflated from a layout (R.layout.tab_component_template). */
	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/** Set before setViewPager: a tab's line mode is fixed when it is first built. */
	public void setTextScroll(boolean textScroll) {
		mTextScroll = textScroll;
	}

	public void setTextMaxLines(int textMaxLines) {
		mTextMaxLines = textMaxLines;
	}

	public void setColorDominant(pEnum.ColorDominant colorDominant) {
		mColorDominant = colorDominant;
	}

	/** Builds the tabs from the pager's adapter and follows the pager's page. */
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs, e.g. after pages were added or switched on or off. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			String title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(i)
					: String.valueOf(adapter.getPageTitle(i));
			mTabLayout.addView(newTab(title, i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		if (mSelectedIndex >= count) mSelectedIndex = Math.max(0, count - 1);
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private TabView newTab(String title, final int index) {
		TabView tab = new TabView(getContext(), null);
		tab.setGravity(Gravity.CENTER);
		TextView text = new TextView(getContext());
		text.setId(android.R.id.text1);
		text.setGravity(Gravity.CENTER);
		text.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));
		tab.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tab.setTextScroll(mTextScroll);
		tab.setTextMaxLines(mTextMaxLines);
		if (mColorDominant != null) tab.setColorDominant(mColorDominant);
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		tab.init(this, title, index);
		return tab;
	}

	/** Marks the tab of that page as selected and scrolls it into view. */
	private void setCurrentItem(int item) {
		mSelectedIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			((TabView) mTabLayout.getChildAt(i)).setSioSelected(i == item);
		}
		if (item < mTabLayout.getChildCount()) {
			final View tab = mTabLayout.getChildAt(item);
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With three or more tabs one tab may take at most 40% of the row; the row fills the width
		// when the tabs fit and scrolls when they do not.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = mTabLayout.getChildCount();
		mMaxTabWidth = count > 2 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? (int) (width * 0.4f) : -1;
		setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
