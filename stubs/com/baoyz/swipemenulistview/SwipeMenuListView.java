// Stand-in for SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuListView (not served by any registry
// here). Written from its callers, pSiocloudTasksActivity and pInternalTasksActivity.
// Swiping a row sideways slides it over to show its menu buttons; a tap on a button calls the
// menu item listener, and the row closes again unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	/** The row moves to the left and the menu shows on the right. */
	public static final int DIRECTION_LEFT = 1;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mDirection = DIRECTION_LEFT;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private SwipeRow mTouchRow;
	private SwipeRow mOpenRow;
	private int mStartOffset;

	/**
	 * Only the layout-inflation constructor exists in this stub, unlike the library, which also
	 * offers constructors taking just a Context, or a Context, attributes and a default style.
	 */
	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/**
	 * Any value other than DIRECTION_LEFT slides rows the other way, with the menu on the left.
	 * This stub defines no DIRECTION_RIGHT constant, unlike the library, which offers one.
	 */
	public void setSwipeDirection(int direction) {
		mDirection = direction;
	}

	/** Each row of the adapter is wrapped together with its menu. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startTouch(ev);
		return super.onInterceptTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				if (mOpenRow != null && mOpenRow != mTouchRow) {
					mOpenRow.setOffset(0);
					mOpenRow = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = (mDownX - ev.getX()) * (mDirection == DIRECTION_LEFT ? 1 : -1);
				if (!mSwiping && mTouchRow != null && Math.abs(mDownX - ev.getX()) > mTouchSlop
						&& Math.abs(mDownX - ev.getX()) > Math.abs(mDownY - ev.getY())) {
					mSwiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mTouchRow.setOffset((int) (mStartOffset + dx));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					// Only the distance decides here: a row opens once it has slid past half its
					// menu width. The library also opens a row on a fast fling toward the menu,
					// which this stub ignores.
					boolean open = mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2;
					// The row jumps straight to fully open or closed in this stub. The library
					// instead scrolls it there smoothly with a Scroller.
					mTouchRow.setOffset(open ? mTouchRow.getMenuWidth() : 0);
					mOpenRow = open ? mTouchRow : null;
					mSwiping = false;
					return true;
				}
				if (mTouchRow != null && mTouchRow == mOpenRow && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& ev.getX() < mTouchRow.getWidth() - mTouchRow.getMenuWidth()) {
					// A tap on the slid row closes it instead of clicking it.
					mOpenRow.setOffset(0);
					mOpenRow = null;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** A list row: the adapter's view, with the menu buttons waiting beside it. */
	private class SwipeRow extends FrameLayout {

		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private View mContent;
		private int mPosition;
		private int mOffset;

		SwipeRow(Context context, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				mMenuView.addView(createItemView(menu.getMenuItems().get(i), i));
			}
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					mDirection == DIRECTION_LEFT ? Gravity.END : Gravity.START));
			setOffset(0);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			itemView.setBackground(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (item.getTitle() != null && item.getTitle().length() > 0) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				itemView.addView(title);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					if (!keepOpen) {
						setOffset(0);
						if (mOpenRow == SwipeRow.this) mOpenRow = null;
					}
				}
			});
			return itemView;
		}

		void setContent(View content, int position) {
			mPosition = position;
			if (content != mContent) {
				if (mContent != null) removeView(mContent);
				mContent = content;
				addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			setOffset(0);
		}

		View getContent() {
			return mContent;
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) width += item.getWidth();
			return width;
		}

		int getOffset() {
			return mOffset;
		}

		/** Slides the row by offset px (0 = closed, the menu width = fully open). */
		void setOffset(int offset) {
			mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
			int sign = mDirection == DIRECTION_LEFT ? -1 : 1;
			if (mContent != null) mContent.setTranslationX(sign * mOffset);
			mMenuView.setTranslationX(-sign * (getMenuWidth() - mOffset));
		}
	}

	/** Wraps the caller's adapter: same data, each row inside a SwipeRow with its type's menu. */
	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
			} else {
				SwipeMenu menu = new SwipeMenu(getContext(), getItemViewType(position));
				if (mMenuCreator != null) mMenuCreator.create(menu);
				row = new SwipeRow(getContext(), menu);
			}
			row.setContent(mAdapter.getView(position, row.getContent(), row), position);
			return row;
		}
	}
}
