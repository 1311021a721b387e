// Stand-in for ViewPagerIndicator's com.viewpagerindicator.CirclePageIndicator (the library is not
// served here in a form with the members the app calls). Written from its callers (inoutPage,
// inoutCardUnbound, pCobro, ...): a row of dots, one per page of a ViewPager, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4f * density;
		mPagePaint.setColor(Color.argb(60, 128, 128, 128));
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
		mStrokePaint.setColor(Color.rgb(160, 160, 160));
		mFillPaint.setColor(Color.WHITE);
	}

	/** The colour of the dot of the current page. */
	public void setFillColor(int fillColor) {
		mFillPaint.setColor(fillColor);
		invalidate();
	}

	/**
	 * Follows the pager: the indicator becomes the pager's page listener and passes every page
	 * event on to the listener set with setOnPageChangeListener. The pager must have its adapter.
	 */
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null) mViewPager.setOnPageChangeListener(null);
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0f;
		invalidate();
		if (mListener != null) mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) mListener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) return;
		float step = 3 * mRadius;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float first = getPaddingLeft() + (width - (count - 1) * step) / 2f;
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			float cx = first + i * step;
			canvas.drawCircle(cx, cy, mRadius, mPagePaint);
			canvas.drawCircle(cx, cy, mRadius - mStrokePaint.getStrokeWidth() / 2f, mStrokePaint);
		}
		canvas.drawCircle(first + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
	}
}
