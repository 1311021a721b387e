package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by hand: a long press lifts the row, which then follows
 * the finger. Letting go over another row reports drop(from, to) with the row under the finger;
 * letting go after dragging it sideways more than half the list width reports remove(from). The
 * listeners change the adapter; this view only reports.
 */
public class gsEditDragList extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;

	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private float downX, downY, touchX, touchY;
	private int rowLeft, rowTop;
	private final Paint dragPaint = new Paint();

	public gsEditDragList(Context context) {
		this(context, null);
	}

	public gsEditDragList(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(170);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				startDrag(row, position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		this.removeListener = listener;
	}

	private void startDrag(View row, int position) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(b));
		dragBitmap = b;
		dragPosition = position;
		rowLeft = row.getLeft();
		rowTop = row.getTop();
		downX = touchX;
		downY = touchY;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Near the top or bottom edge the list scrolls so rows out of sight can be reached.
				int edge = getHeight() / 8;
				if (touchY < edge) smoothScrollBy(-getHeight() / 10, 50);
				else if (touchY > getHeight() - edge) smoothScrollBy(getHeight() / 10, 50);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				int from = dragPosition;
				endDrag(ev);
				if (Math.abs(touchX - downX) > getWidth() / 2) {
					if (removeListener != null) removeListener.remove(from);
				} else {
					int to = targetPosition();
					if (to != INVALID_POSITION && dropListener != null) dropListener.drop(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag(ev);
				break;
		}
		return true;
	}

	// The row under the finger; above the first or below the last row, the nearest end.
	private int targetPosition() {
		if (getCount() == 0) return INVALID_POSITION;
		int pos = pointToPosition(getWidth() / 2, (int) touchY);
		if (pos != INVALID_POSITION) return pos;
		if (getChildCount() > 0 && touchY < getChildAt(0).getTop()) return getFirstVisiblePosition();
		return getCount() - 1;
	}

	// The list's own gesture (the long press) is cancelled so no row stays pressed.
	private void endDrag(MotionEvent ev) {
		dragPosition = INVALID_POSITION;
		dragBitmap = null;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null)
			canvas.drawBitmap(dragBitmap, rowLeft + touchX - downX, rowTop + touchY - downY, dragPaint);
	}
}
