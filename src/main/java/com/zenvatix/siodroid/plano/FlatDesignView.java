/*
 * Keeps the furnishings in insertion order, keyed by their Codigo. That order is also the drawing
 * order, and hit testing takes the last match, so the element drawn on top is the one selected.
 * Positions and sizes live in each Furnishing, while getContentValues returns the rows to store:
 * the floor plus visible elements only. Touch handling carries state from one event to the next
 * (the handle being dragged, the drag flag and the last point), and each move applies only the
 * change since the previous event.
 */
package com.zenvatix.siodroid.plano;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The floor-plan canvas of FlatDesign. It draws the floor and every visible furnishing; a touch
 * selects the element under it (the active element), dragging moves it, dragging one of the
 * eight handles around the active element resizes it, and a long press opens the designer's
 * context menu. Hidden elements stay in the plan so they can be placed again.
 */
public class FlatDesignView extends View {

	/**
	 * Width given to a newly placed element. Its height is DEFAULT_WIDTH times scale, so a scale
	 * of 0.5 gives 100 x 50.
	 */
	private static final float DEFAULT_WIDTH = 100f;
	/**
	 * A resize step is refused on any edge where it would leave the width or height below 30.
	 */
	private static final float MIN_SIZE = 30f;

	private final Context context;
	private final FlatDesign parent;
	/**
	 * Re-adding an existing Codigo replaces its Furnishing but keeps its original place in the
	 * order, because LinkedHashMap keeps insertion order on re-insert.
	 */
	private final LinkedHashMap<String, Furnishing> elements = new LinkedHashMap<String, Furnishing>();
	private ContentValues floor = null;
	private Bitmap floorBitmap = null;
	/**
	 * Codigo of the selected element, or null when nothing is selected.
	 */
	private String activeElement = null;

	/**
	 * Index 0 to 7 of the handle being dragged, or -1 when no resize is in progress.
	 */
	private int resizing = -1;
	private boolean dragging = false;
	private float lastX, lastY;

	private final Paint selectionPaint = new Paint();
	private final Paint handlePaint = new Paint();
	private final Paint textPaint = new Paint();
	private final GestureDetector gestures;

	public FlatDesignView(Context context, FlatDesign parent) {
		super(context);
		this.context = context;
		this.parent = parent;

		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.BLUE);
		selectionPaint.setStrokeWidth(3f);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(Color.BLUE);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20f);
		textPaint.setAntiAlias(true);

		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (activeElement != null && FlatDesignView.this.parent != null)
					FlatDesignView.this.parent.openContextMenu(FlatDesignView.this);
			}
		});
	}

	/** A stored element; one without a full position and size stays hidden until placed. */
	public void addElement(ContentValues values) {
		// An element counts as placed only when all four of XPOS, YPOS, WIDTH and HEIGHT are
		// present. Missing values are filled with 0, 0, 100 and 100, so the element has a size
		// ready for when it is placed.
		boolean placed = values.getAsFloat("XPOS") != null && values.getAsFloat("YPOS") != null
				&& values.getAsFloat("WIDTH") != null && values.getAsFloat("HEIGHT") != null;
		if (!placed) {
			if (values.getAsFloat("XPOS") == null) values.put("XPOS", 0f);
			if (values.getAsFloat("YPOS") == null) values.put("YPOS", 0f);
			if (values.getAsFloat("WIDTH") == null) values.put("WIDTH", DEFAULT_WIDTH);
			if (values.getAsFloat("HEIGHT") == null) values.put("HEIGHT", DEFAULT_WIDTH);
		}
		elements.put(values.getAsString("Codigo"), new Furnishing(values, placed, context));
	}

	/** A new element drawn with the given image, placed at the top left; scale is its height/width. */
	public void addElement(ContentValues values, int resourceId, float scale) {
		// The placement is also written into values, so the row later returned by getContentValues
		// matches what is drawn.
		values.put("XPOS", 0f);
		values.put("YPOS", 0f);
		values.put("WIDTH", DEFAULT_WIDTH);
		values.put("HEIGHT", DEFAULT_WIDTH * scale);
		Furnishing f = new Furnishing(values.getAsString("Codigo"), resourceId, 0f, 0f, DEFAULT_WIDTH, DEFAULT_WIDTH * scale, context);
		f.getContentValues().putAll(values);
		f.setImage(resourceId);
		elements.put(f.getId(), f);
	}

	/** The floor: its image is drawn under every element. */
	public void addFloor(ContentValues values) {
		floor = values;
		floorBitmap = null;
		// A missing or empty Imagen leaves the floor without a bitmap. BitmapFactory also returns
		// null for bytes it cannot decode, and then no floor is drawn.
		byte[] img = values.getAsByteArray("Imagen");
		if (img != null && img.length > 0)
			floorBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
	}

	public LinkedHashMap<String, Furnishing> getElements() {
		return elements;
	}

	/** The hidden elements drawn with this image, to be placed again. */
	public ArrayList<Furnishing> getInvisible(int imageId) {
		ArrayList<Furnishing> res = new ArrayList<Furnishing>();
		for (Furnishing f : elements.values()) {
			if (f.getVisibility())
				continue;
			// Codigo_Grafico is mapped through the static Furnishing.furnishings table to an image
			// id. An unknown key gives null and the element is skipped.
			Integer code = Furnishing.furnishings.get(f.getContentValues().getAsString("Codigo_Grafico"));
			if (code != null && code == imageId)
				res.add(f);
		}
		return res;
	}

	/** The rows to store: the floor and every visible element. */
	public ArrayList<ContentValues> getContentValues() {
		// The floor row comes first, then the visible elements in insertion order. Hidden elements
		// are left out of the rows to store.
		ArrayList<ContentValues> res = new ArrayList<ContentValues>();
		if (floor != null)
			res.add(floor);
		for (Furnishing f : elements.values())
			if (f.getVisibility())
				res.add(f.getContentValues());
		return res;
	}

	public String getActiveElement() {
		return activeElement;
	}

	public void setActiveElement(String codigo) {
		activeElement = codigo;
	}

	/** Shows a hidden element again with the chosen image, at the top left. */
	public void setSeletedFurnishing(Furnishing furnishing, int imageId, float scale) {
		furnishing.setImage(imageId);
		furnishing.setX(0f);
		furnishing.setY(0f);
		furnishing.setWidth(DEFAULT_WIDTH);
		furnishing.setHeight(DEFAULT_WIDTH * scale);
		furnishing.setVisibility(true);
	}

	public void setValuesToElement(String codigo, String x, String y, String width, String height) {
		Furnishing f = codigo == null ? null : elements.get(codigo);
		if (f == null)
			return;
		f.setX(x);
		f.setY(y);
		f.setWidth(width);
		f.setHeight(height);
	}

	public void setValuesToElement(String codigo, float width, float height) {
		Furnishing f = codigo == null ? null : elements.get(codigo);
		if (f == null)
			return;
		f.setWidth(width);
		f.setHeight(height);
	}

	public void setVisibility(String codigo, boolean visible) {
		Furnishing f = codigo == null ? null : elements.get(codigo);
		if (f != null)
			f.setVisibility(visible);
	}

	public void updateScreen() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The floor is stretched over the whole view, whatever its own proportions are.
		if (floorBitmap != null)
			canvas.drawBitmap(floorBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);

		for (Furnishing f : elements.values()) {
			if (!f.getVisibility())
				continue;
			RectF r = new RectF(f.getX(), f.getY(), f.getX() + f.getWidth(), f.getY() + f.getHeight());
			Picture p = f.getPicture();
			if (p != null)
				canvas.drawPicture(p, r);
			if (f.getName() != null)
				canvas.drawText(f.getName(), r.centerX(), r.centerY() + textPaint.getTextSize() / 3, textPaint);
		}

		Furnishing active = activeElement == null ? null : elements.get(activeElement);
		// The selection outline and its eight handles are drawn last, over every element. A hidden
		// active element gets neither.
		if (active != null && active.getVisibility()) {
			canvas.drawRect(active.getX(), active.getY(), active.getX() + active.getWidth(), active.getY() + active.getHeight(), selectionPaint);
			for (int which = 0; which < 8; which++)
				canvas.drawCircle(active.getXExpander(which), active.getYExpander(which), active.getDistance() / 2f, handlePaint);
		}
	}

	/** The topmost visible element under a point, or null. */
	private Furnishing elementAt(float x, float y) {
		Furnishing hit = null;
		for (Furnishing f : elements.values())
			if (f.getVisibility() && x >= f.getX() && x <= f.getX() + f.getWidth() && y >= f.getY() && y <= f.getY() + f.getHeight())
				hit = f;
		return hit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event also goes to the gesture detector so it can recognise a long press. Its
		// return value is not used.
		gestures.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		Furnishing active = activeElement == null ? null : elements.get(activeElement);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				resizing = -1;
				dragging = false;
				// Handles are tested before any element. A touch on a handle that overlaps another
				// element therefore resizes the active element instead of selecting the other one.
				if (active != null && active.getVisibility())
					for (int which = 0; which < 8; which++)
						if (active.isExpander(which, (int) x, (int) y)) {
							resizing = which;
							break;
						}
				if (resizing < 0) {
					Furnishing hit = elementAt(x, y);
					// A touch on empty space clears the selection. A touch on an element selects
					// it and starts a drag.
					activeElement = hit == null ? null : hit.getId();
					dragging = hit != null;
				}
				lastX = x;
				lastY = y;
				invalidate();
				return true;

			case MotionEvent.ACTION_MOVE:
				// active is read from activeElement at the start of each event, so moves after a
				// DOWN use the element that DOWN selected.
				if (active == null)
					return true;
				// The change since the previous event: for example, lastX 50 and x 58 give dx 8,
				// and lastX then becomes 58.
				float dx = x - lastX;
				float dy = y - lastY;
				if (resizing >= 0)
					resize(active, resizing, dx, dy);
				else if (dragging) {
					active.setX(active.getX() + dx);
					active.setY(active.getY() + dy);
				}
				lastX = x;
				lastY = y;
				invalidate();
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The gesture ends but the selection stays.
				resizing = -1;
				dragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the edges a handle stands for (numbered as in Furnishing.getXExpander). */
	private void resize(Furnishing f, int which, float dx, float dy) {
		// The handle numbers follow from these tests. 0, 1 and 2 are the top row from left to
		// right, 3 is the right middle, 4, 5 and 6 are the bottom row from right to left, and 7 is
		// the left middle. Handles 1 and 5 change only the height; 3 and 7 change only the width.
		boolean left = which == 0 || which == 6 || which == 7;
		boolean right = which == 2 || which == 3 || which == 4;
		boolean top = which <= 2;
		boolean bottom = which >= 4 && which <= 6;

		// Moving the left edge shifts x by dx and shrinks the width by the same amount, so the
		// right edge stays put. A width of 40 with dx 15 would give 25, which is below MIN_SIZE,
		// so the step is skipped.
		if (left && f.getWidth() - dx >= MIN_SIZE) {
			f.setX(f.getX() + dx);
			f.setWidth(f.getWidth() - dx);
		}
		if (right && f.getWidth() + dx >= MIN_SIZE)
			f.setWidth(f.getWidth() + dx);
		if (top && f.getHeight() - dy >= MIN_SIZE) {
			f.setY(f.getY() + dy);
			f.setHeight(f.getHeight() - dy);
		}
		if (bottom && f.getHeight() + dy >= MIN_SIZE)
			f.setHeight(f.getHeight() + dy);
	}
}
