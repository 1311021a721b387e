/*
 * Draws a pannable, zoomable plan of places for one zone, or a grid of the tickets that have no
 * zone, and turns taps and long presses on it into ticket callbacks. SetZona or SetZonaAndRefresh
 * load a cPuestosAdapter and reset pan and zoom. onDraw then picks one of three renderers, each of
 * which rebuilds MAX_RECT; onDraw reads MAX_RECT to fit the zoom and onTouchEvent reads it to
 * limit panning. onTouchEvent separates pinches, pans, taps (ClickPlano) and 800 ms long presses
 * (LongClickPlano); both click methods repeat the renderer's geometry to find the hit item, then
 * call a ticket action or show a gsActionBar anchored to an invisible child view. The move flag,
 * set from a long-press menu and cleared by a later drop, changes what each hit offers, and every
 * result leaves through OnPlanoListener.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;


/**
 * Must be built with a non-null cListaTicketsAdapter, because the constructor registers an
 * observer on it at once. puestosAdapter is null until SetZona or SetZonaAndRefresh runs. Until
 * then onDraw paints nothing, and the zone branches of the click handlers have no adapter to read,
 * so callers set a zone before the view takes touches. Drawing, hit testing and the long-press
 * timer all run on the main thread.
 */
public class dPlano extends LinearLayout

{

    /**
     * One shared static instance: full width, content height and bottom gravity for a FrameLayout
     * parent. Every view given these params shares the same object.
     */
    public static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    /**
     * Pan offset in view pixels. onDraw applies it before scaling, so a content point p lands on
     * screen at p * mScaleFactor + mPosX, and the click handlers use the same formula to place
     * their hit boxes. Zone changes and mode changes reset it to 10.
     */
    private float mPosX;
    private float mPosY;
    /**
     * Current zone code. An empty value selects the ticket grid in onDraw, ClickPlano and
     * LongClickPlano, and any other value selects a place plan. Both setters turn null into an
     * empty string, so the field is never null and equals can be called on it directly.
     */
    private String zona = "*erieq";
    /**
     * Bounds of everything the last renderer drew, in unscaled content coordinates. CopyCat grows
     * it from (0,0,0,0), so the origin is always inside. It stays null until the first render;
     * while it is null onDraw skips auto-fit and onTouchEvent ignores moves.
     */
    private Rect MAX_RECT;
    /**
     * Each CopyCat call overwrites this with five times (width + 30) of the rectangle it just
     * merged, so it reflects the last rectangle a renderer merged. Example: a 20 px status marker
     * gives (20 + 30) * 5 = 250, and a 60 px grid item gives 450. onDraw uses it to cap the
     * auto-fit zoom by width.
     */
    private int MAX_SIZE_5_PUESTOS;

    /**
     * Places of the current zone, read by isZonaPlanned, both zone renderers and both click
     * handlers. SetZona rebuilds it only when the zone changes; SetZonaAndRefresh rebuilds it on
     * every call.
     */
    private cPuestosAdapter puestosAdapter;
    /**
     * Ticket source for the status markers, the ticket grid and getTicketByPuesto. The constructor
     * registers an observer on it, so every change it reports redraws this view.
     */
    public cListaTicketsAdapter listaticketsAdapter;
    public Activity ParentActivity;

    /**
     * Context used to build adapters and action bars and to decode resources.
     */
    private Context mContext;

    /**
     * When true, a zone is drawn and hit-tested on the plain five-column grid instead of at its
     * stored coordinates. onDraw sets it to true by itself when it meets a zone with an unplaced
     * item. Inside this class only true is ever passed to setRejillaView, and the zone setters
     * leave the flag as it is.
     */
    private Boolean RejillaView = false;

    /**
     * Label paint at text size 14 px. The label band below each item is fixed at 15 to 28 px and
     * does not follow this size.
     */
    private Paint paintCodigo;
    /**
     * Fills floor rectangles. DrawPlanoConPuestos draws all floors before any place, so places
     * appear on top.
     */
    private Paint paintFloor;
    /**
     * Fill and border pairs for the 20 px status marker beside each item. The Libre pair marks an
     * item with no ticket, the Ocupado pair a ticket whose owner is empty, and the Bloqueado pair
     * a ticket that has an owner. Each marker is drawn twice on the same rounded rectangle: fill
     * first, then the 2 px stroke.
     */
    private Paint paintGadgetLibre;
    private Paint paintBorderGadgetLibre;
    private Paint paintGadgetOcupado;
    private Paint paintBorderGadgetOcupado;
    private Paint paintGadgetBloqueado;
    private Paint paintBorderGadgetBloqueado;

    /**
     * Fill and border for the rounded highlight drawn 3 px outside the selected item. It is drawn
     * before the item's picture, so only a frame around the picture remains visible.
     */
    private Paint paintGadgetSelected;
    private Paint paintBorderGadgetSelected;

    /**
     * Code of the last hit item: a place code in the zone modes, or a ticket zone code in the
     * ticket grid. Renderers cast it to String and compare it with each item's code. It is kept
     * across zone changes, so a place in the new zone with the same code shows as selected.
     */
    private Object selectedObject = null;

    /**
     * Move mode. BeginMoverTicket sets it from a long-press menu and EndMoverTicket clears it.
     * While it is set, LongClickPlano does nothing, and ClickPlano offers an EndMover drop action
     * on most hits instead of opening or creating tickets.
     */
    private boolean isMoving = false;

    /**
     * Enters move mode. BeginMoverTicket calls it before notifying the listener.
     */
    public void BeginMoving() {
        this.isMoving = true;
    }

    /**
     * Leaves move mode. Both EndMoverTicket overloads call it after notifying the listener.
     */
    public void EndMoving() {
        this.isMoving = false;
    }

    public boolean getIsMoving() {
        return isMoving;
    }

    /**
     * Set once the user pinches. It stops onDraw's auto-fit until SetZona, SetZonaAndRefresh or
     * setRejillaView clears it.
     */
    private boolean MANUALLY_SCALED = false;
    /**
     * Grid layout shared by DrawPlanoSinPuestos, DrawTicketsGrid and the grid branches of both
     * click handlers. Item n goes to row n / 5 and column n % 5. Example: n = 7 gives row 1,
     * column 2, a box from (240, 100) to (300, 160) in content units. All four places read these
     * same fields, so changing a value moves the drawn cells and the hit boxes together.
     */
    private int numeroColumnas = 5;
    /**
     * Item box size in content units. A 60 px box on a 120 by 100 pitch leaves room for the
     * marker, which reaches 30 px past the right edge, and for the label band, which reaches 28 px
     * below the bottom.
     */
    private int sizeX = 60;
    private int sizeY = 60;
    private int desplX = 120;
    private int desplY = 100;


    /**
     * Sets up the paints, the pinch detector and a redraw observer on the given ticket adapter. No
     * zone is loaded here, so nothing is drawn until a zone setter runs.
     */
    @SuppressLint("NewApi")
    public dPlano(Context context, cListaTicketsAdapter listaTicketsAdapter)

    {
        super(context);

        // A software layer lets the renderers' canvas.drawPicture calls work, because
        // hardware-accelerated canvases only support drawPicture from API 23.
        if (cSiodroidActivity.IsHoneycomb())
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mContext = context;


        paintCodigo = new Paint();
        paintCodigo.setColor(Color.DKGRAY);
        paintCodigo.setTextSize(14);
        paintCodigo.setAntiAlias(true);

        paintFloor = new Paint();
        paintFloor.setColor(Color.WHITE);
        paintFloor.setTextSize(25);
        paintFloor.setAntiAlias(true);

        paintGadgetLibre = new Paint();
        paintGadgetLibre.setColor(0xFF12FF00);
        paintGadgetLibre.setAntiAlias(true);

        paintBorderGadgetLibre = new Paint();
        paintBorderGadgetLibre.setStrokeWidth(2);
        paintBorderGadgetLibre.setStyle(Paint.Style.STROKE);
        paintBorderGadgetLibre.setColor(0xFF0DB900);
        paintBorderGadgetLibre.setAntiAlias(true);

        paintGadgetOcupado = new Paint();
        paintGadgetOcupado.setColor(0xFFFF9C00);
        paintGadgetOcupado.setAntiAlias(true);

        paintBorderGadgetOcupado = new Paint();
        paintBorderGadgetOcupado.setStrokeWidth(2);
        paintBorderGadgetOcupado.setStyle(Paint.Style.STROKE);
        paintBorderGadgetOcupado.setColor(0xFFC97B00);
        paintBorderGadgetOcupado.setAntiAlias(true);

        paintGadgetBloqueado = new Paint();
        paintGadgetBloqueado.setColor(0xFFff0000);
        paintGadgetBloqueado.setAntiAlias(true);

        paintBorderGadgetBloqueado = new Paint();
        paintBorderGadgetBloqueado.setStrokeWidth(2);
        paintBorderGadgetBloqueado.setStyle(Paint.Style.STROKE);
        paintBorderGadgetBloqueado.setColor(0xFFAC0000);
        paintBorderGadgetBloqueado.setAntiAlias(true);

        paintGadgetSelected = new Paint();
        paintGadgetSelected.setColor(0xFFFF9C00);
        paintGadgetSelected.setAntiAlias(true);

        paintBorderGadgetSelected = new Paint();
        paintBorderGadgetSelected.setStrokeWidth(2);
        paintBorderGadgetSelected.setStyle(Paint.Style.STROKE);
        paintBorderGadgetSelected.setColor(0xFFC97B00);
        paintBorderGadgetSelected.setAntiAlias(true);


        // The transparent background lets the parent show between items, and setFocusable lets the
        // view take focus.
        this.setBackgroundColor(0x00000000);
        this.setFocusable(true);

        // Pinch detector. onTouchEvent feeds it every event before its own handling.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Redraw whenever the ticket list changes
        DataSetObserver TicketsListener = new DataSetObserver() {

            // The renderers read the adapter on every frame, so a plain invalidate is enough to
            // show the new ticket data.
            @Override
            public void onChanged() {
                dPlano.this.invalidate();
            }

            // Nothing happens on invalidation; the last drawn state stays until the next change or
            // redraw.
            @Override
            public void onInvalidated() {
            }

        };

        this.listaticketsAdapter = listaTicketsAdapter;

        // Registration has to follow the assignment above. From then on, every change the adapter
        // reports through onChanged redraws the plan.
        this.listaticketsAdapter.registerDataSetObserver(TicketsListener);

    }

    /**
     * Loads a zone only when value differs from the current one; a repeated call with the same
     * code returns without touching anything, so it does not reload places. null becomes an empty
     * string, which selects the ticket grid. On a change it resets pan to (10, 10) and zoom to 1,
     * re-enables auto-fit, builds a fresh cPuestosAdapter and redraws. Use SetZonaAndRefresh to
     * reload the same zone.
     */
    public void SetZona(String value) {
        if (!this.zona.equals(value)) {
            if (value == null)
                this.zona = "";
            else
                this.zona = value;

            // Both branches reset the view in the same way, so the ticket grid and a zone start
            // from the same pan and zoom.
            if (this.zona.equals("")) {
                this.mPosX = 10;
                this.mPosY = 10;
                mScaleFactor = 1.f;
            } else {
                this.mPosX = 10;
                this.mPosY = 10;
                mScaleFactor = 1.f;
            }


            MANUALLY_SCALED = false;
            // A new adapter is built for every zone change, even when the value is empty and the
            // ticket grid is shown. onDraw needs a non-null adapter even in that mode.
            puestosAdapter = new cPuestosAdapter(mContext, zona);
            invalidate();
        }
    }

    /**
     * Unlike SetZona, this builds a new cPuestosAdapter and re-enables auto-fit on every call, so
     * it reloads places even when the zone is unchanged. Pan and zoom reset only when the zone
     * changed. It does not call invalidate, so the new places appear on the next redraw, for
     * example one triggered by the ticket adapter.
     */
    public void SetZonaAndRefresh(String value) {
        String oldValue = this.zona;

        if (value == null)
            this.zona = "";
        else
            this.zona = value;

        // The comparison uses the argument as passed, before null was turned into an empty string.
        if (!pBasics.isEquals(oldValue, value)) {
            if (this.zona.equals("")) {
                this.mPosX = 10;
                this.mPosY = 10;
                mScaleFactor = 1.f;
            } else {
                this.mPosX = 10;
                this.mPosY = 10;
                mScaleFactor = 1.f;
            }

        }
        // Clearing the flag lets the next onDraw refit the zoom even when pan and zoom were kept.
        MANUALLY_SCALED = false;
        puestosAdapter = new cPuestosAdapter(mContext, zona);

    }

    /**
     * The empty body replaces LinearLayout's own layout pass, so children added by
     * SimulateComponent get no position from it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Means no finger is tracked. ACTION_UP and ACTION_CANCEL set it.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * mPriX and mPriY hold the ACTION_DOWN point and drive the 25 px tap and scroll thresholds.
     * mLastTouchX and mLastTouchY hold the previous position, which each pan step is measured
     * from.
     */
    private float mPriX, mPriY, mLastTouchX, mLastTouchY;

    /**
     * Holds the pointer id, not its index. Indexes shift as fingers come and go, so each event
     * looks the index up again with findPointerIndex.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom applied after the pan offset. Pinching keeps it between 0.6 and 3. Auto-fit in onDraw
     * sets it directly and is limited only by its own 0.5 floor and width cap.
     */
    private float mScaleFactor = 1.f;

    /**
     * Turns pinch steps into zoom changes; onTouchEvent feeds the detector that calls it.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Marks the zoom as chosen by the user, so onDraw stops refitting it.
            MANUALLY_SCALED = true;

            // Each step multiplies by the ratio since the last step. Example: steps of 1.2 and
            // then 1.1 give 1.32 times the starting zoom, before clamping.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.6f, Math.min(mScaleFactor, 3.f));

            // Redraws at the new zoom. Returning true tells the detector to measure the next ratio
            // from this span.
            invalidate();
            return true;
        }
    }


    /**
     * Draws under a translate-then-scale transform, so content coordinates map to view pixels as p
     * * mScaleFactor + mPos, the same mapping the click handlers apply to their hit boxes. The
     * mode is chosen in this order: an empty zone draws the ticket grid; a zone in grid mode draws
     * DrawPlanoSinPuestos; a zone whose places all have coordinates draws DrawPlanoConPuestos. It
     * then refits the zoom from MAX_RECT unless the user has pinched.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // getParent is null while the view is detached; the auto-fit test below skips that case.
        View parentView = (View) getParent();

        super.onDraw(canvas);

        // This save is matched by the restore at the end, so the translate and scale do not carry
        // over to anything drawn after this method.
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);

        // Nothing is drawn until a setter has built the place adapter, even in ticket-grid mode,
        // which does not read it.
        if (this.puestosAdapter != null) {
            if (this.zona == null || this.zona.equals("")) {
                DrawTicketsGrid(canvas);
            } else {
                if (!this.getRejillaView()) {
                    // isZonaPlanned is checked on every frame, not once per zone.
                    if (isZonaPlanned(this.zona)) {
                        DrawPlanoConPuestos(canvas);
                    } else {
                        // The first frame that meets a zone with an unplaced item switches to grid
                        // mode. setRejillaView invalidates, so this frame draws nothing and the
                        // next one draws the grid; MAX_RECT keeps its previous value in between.
                        setRejillaView(true);
                    }
                } else {
                    DrawPlanoSinPuestos(canvas);
                }

            }
        }

        // Auto-fit runs after drawing and uses the MAX_RECT just built, so its result shows on the
        // next frame.
        if (!MANUALLY_SCALED && parentView != null && MAX_RECT != null) {
            float oldscale = this.mScaleFactor;

            // Escalado automático solamente si no se ha escalado manualmente (se resetea en el cambio de plano)
            float scaleX = Float.valueOf(parentView.getWidth()) / Float.valueOf(80 + MAX_RECT.right);
            float scaleY = Float.valueOf(parentView.getHeight()) / Float.valueOf(MAX_RECT.bottom);

            // Each axis is floored at 0.5 separately, so auto-fit does not go below 0.5 unless the
            // width cap does. A parent of zero height gives scaleY 0, which is raised to 0.5.
            if (scaleX < 0.5)
                scaleX = 0.5f;
            if (scaleY < 0.5)
                scaleY = 0.5f;

            // The smaller scale is used so the whole plan fits in both directions; in the example,
            // 1.33.
            if (scaleX < scaleY)
                this.mScaleFactor = scaleX;
            else
                this.mScaleFactor = scaleY;

            // Caps the zoom so that five items, measured by MAX_SIZE_5_PUESTOS, plus 80 units fit
            // the parent width. Example: 800 / (80 + 250) = 2.42 is above 1.33, so the example
            // keeps 1.33; a 300 px wide parent would cap it at 300 / 330 = 0.91.
            float scaleXLimit = Float.valueOf(parentView.getWidth()) / Float.valueOf(80 + MAX_SIZE_5_PUESTOS);

            if (this.mScaleFactor > scaleXLimit)
                this.mScaleFactor = scaleXLimit;

            // Redraws only when the zoom changed. MAX_RECT is in content units and does not depend
            // on the zoom, so the next frame computes the same value and the redraw loop stops
            // after one extra frame.
            if (oldscale != this.mScaleFactor)
                invalidate();
        }

        canvas.restore();
    }

    /**
     * Returns false when any non-floor item, decorators included, has an all-zero rectangle, and
     * true otherwise, including for an empty zone. It scans the whole current adapter; floor
     * entries are not checked.
     */
    public boolean isZonaPlanned(String codigo) {
        boolean result = true;

        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i)) {
                Rect puesto = puestosAdapter.getCoordinates(i);

                if (puesto.bottom == 0 && puesto.top == 0 && puesto.left == 0 && puesto.right == 0)
                    result = false;
            }

        }

        return result;
    }

    /**
     * Truncates each float edge toward zero with an int cast (130.7 becomes 130), then merges the
     * result like a Rect.
     */
    private void CopyCat(RectF rect, Rect max) {
        CopyCat(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), max);
    }

    /**
     * Widens max in place to include rect, then sets MAX_SIZE_5_PUESTOS from this rect alone.
     * Example: max (0,0,300,200) and rect (280,150,340,210) give max (0,0,340,210). Every renderer
     * starts max at (0,0,0,0), so its left and top never rise above 0.
     */
    private void CopyCat(Rect rect, Rect max) {
        if (rect.left < max.left)
            max.left = rect.left;
        if (rect.top < max.top)
            max.top = rect.top;
        if (rect.right > max.right)
            max.right = rect.right;
        if (rect.bottom > max.bottom)
            max.bottom = rect.bottom;

        MAX_SIZE_5_PUESTOS = (rect.right - rect.left + 30) * 5;
    }


    /**
     * Draws a zone at the coordinates its adapter stores. Floors come first so every place is
     * painted over them. Each place then gets its highlight, picture and label, plus a status
     * marker when the ticket list is not empty. Floors are drawn but not merged into MAX_RECT, so
     * auto-fit and pan limits follow only places, labels and markers.
     */
    private void DrawPlanoConPuestos(Canvas canvas) {
        // Bounds start fresh each frame, so nothing from a larger zone drawn earlier carries over.
        MAX_RECT = new Rect(0, 0, 0, 0);

        // Plano primero
        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (puestosAdapter.getIsFloor(i)) {

                canvas.drawRect(puestosAdapter.getCoordinates(i), this.paintFloor);

            }
        }

        // Luego Puestos
        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i)) {

                Rect currentPuesto = puestosAdapter.getCoordinates(i);

                // Decorators are not highlighted; the click handlers skip them, so they are never
                // selected from the plan.
                if (selectedObject != null && !puestosAdapter.getIsDecorator(i) && ((String) selectedObject).equals(puestosAdapter.getCodigoPuesto(i))) {
                    // The highlight grows the place by 3 px on each side. Example: a place at
                    // (100,50)-(160,110) gets a frame at (97,47)-(163,113).
                    RectF r = new RectF();
                    r.left = currentPuesto.left - 3;
                    r.top = currentPuesto.top - 3;
                    r.bottom = currentPuesto.bottom + 3;
                    r.right = currentPuesto.right + 3;

                    canvas.drawRoundRect(r, 5, 5, paintGadgetSelected);
                    canvas.drawRoundRect(r, 5, 5, paintBorderGadgetSelected);

                }

                CopyCat(currentPuesto, MAX_RECT);

                // The picture comes from the item's image id; every call in this class passes true
                // as the second argument.
                Picture picture = cCommon.getPuestoById(puestosAdapter.getImage(i), true);
                canvas.drawPicture(picture, new Rect(currentPuesto.left, currentPuesto.top, currentPuesto.right,
                        currentPuesto.bottom));

                // Centres the label under the place. Example: a place from 100 to 160 and text 40
                // px wide give x = 100 + 30 - 20 = 110, with the baseline 15 px below the place.
                int longitudNombre = (int) paintCodigo.measureText(puestosAdapter.getNombrePuesto(i));
                canvas.drawText(puestosAdapter.getNombrePuesto(i),
                        currentPuesto.left + ((currentPuesto.right - currentPuesto.left) / 2) - (longitudNombre / 2),
                        currentPuesto.bottom + 15, paintCodigo);


                // Approximate label box, as wide as the text, from 15 to 28 px below the place. It
                // only grows MAX_RECT, so panning can reach labels at the edges; it is not a hit
                // area.
                Rect actionRect = new Rect(currentPuesto.left + ((currentPuesto.right - currentPuesto.left) / 2) - (longitudNombre / 2),
                        currentPuesto.bottom + 15,
                        currentPuesto.left + ((currentPuesto.right - currentPuesto.left) / 2) - (longitudNombre / 2) + longitudNombre, currentPuesto.bottom + 28);

                CopyCat(actionRect, MAX_RECT);

                // Decorators get no marker. With an empty ticket list no markers are drawn at all,
                // so free places show none either.
                if (!puestosAdapter.getIsDecorator(i)) {
                    if (listaticketsAdapter.getCount() > 0) {
                        sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                        // The 20 by 20 marker starts 10 px to the right of the place, level with
                        // its top.
                        RectF r = new RectF(currentPuesto.right + 10, currentPuesto.top, currentPuesto.right + 30, currentPuesto.top + 20);
                        CopyCat(r, MAX_RECT);

                        // Marker state: no ticket for this zone and place, a ticket whose owner is
                        // empty, or a ticket with an owner. Each matches one of the three paint
                        // pairs.
                        if (TT == null) {
                            canvas.drawRoundRect(r, 5, 5, paintGadgetLibre);
                            canvas.drawRoundRect(r, 5, 5, paintBorderGadgetLibre);
                        } else {
                            if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                canvas.drawRoundRect(r, 5, 5, paintGadgetOcupado);
                                canvas.drawRoundRect(r, 5, 5, paintBorderGadgetOcupado);
                            } else {
                                canvas.drawRoundRect(r, 5, 5, paintGadgetBloqueado);
                                canvas.drawRoundRect(r, 5, 5, paintBorderGadgetBloqueado);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores stored coordinates and lays out the zone's non-floor, non-decorator places on the
     * five-column grid in adapter order, each with the R.raw.mesa01 picture. Floors and decorators
     * are not drawn and take no grid cell. onDraw uses this when grid mode is on, including after
     * it finds an unplaced item.
     */
    private void DrawPlanoSinPuestos(Canvas canvas) {
        MAX_RECT = new Rect(0, 0, 0, 0);

        // No Dibujamos Plano, solamente Puestos
        //------------------

        int currentFila = 0;
        int currentColumna = 0;
        int currentPos = 0;

        for (int i = 0; i < puestosAdapter.getCount(); i++) {
            if (!puestosAdapter.getIsFloor(i)) {
                if (!puestosAdapter.getIsDecorator(i)) {
                    if (!puestosAdapter.getIsDecorator(i)) {

                        Rect TF = new Rect();

                        // currentPos counts drawn places only, so skipped items leave no gaps.
                        // ClickPlano and LongClickPlano count the same way, which keeps their hit
                        // boxes on the drawn cells.
                        currentFila = (currentPos / numeroColumnas);
                        currentColumna = (currentPos % numeroColumnas);

                        TF.left = currentColumna * desplX;
                        TF.right = TF.left + sizeX;
                        TF.top = currentFila * desplY;
                        TF.bottom = TF.top + sizeY;

                        // Compares the place code, which is what the grid branches of the click
                        // handlers store.
                        if (selectedObject != null && ((String) selectedObject).equals(puestosAdapter.getCodigoPuesto(i))) {
                            RectF r = new RectF();

                            r.left = TF.left - 3;
                            r.top = TF.top - 3;
                            r.bottom = TF.bottom + 3;
                            r.right = TF.right + 3;

                            canvas.drawRoundRect(r, 5, 5, paintGadgetSelected);
                            canvas.drawRoundRect(r, 5, 5, paintBorderGadgetSelected);
                        }

                        CopyCat(TF, MAX_RECT);

                        // Every place uses the same picture, whatever image its adapter entry
                        // names.
                        Picture picture = cCommon.getPuestoById(R.raw.mesa01, true);
                        canvas.drawPicture(picture, new Rect(TF.left, TF.top, TF.right,
                                TF.bottom));

                        int longitudNombre = (int) paintCodigo.measureText(puestosAdapter.getNombrePuesto(i));

                        canvas.drawText(puestosAdapter.getNombrePuesto(i),
                                TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2),
                                TF.bottom + 15, paintCodigo);


                        Rect actionRect = new Rect(TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2),
                                TF.bottom + 15,
                                TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2) + longitudNombre, TF.bottom + 28);

                        CopyCat(actionRect, MAX_RECT);


                        // Markers follow the same rule as the plan: none at all while the ticket
                        // list is empty.
                        if (listaticketsAdapter.getCount() > 0) {
                            sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                            RectF r = new RectF(TF.right + 10, TF.top, TF.right + 30, TF.top + 20);
                            CopyCat(r, MAX_RECT);

                            if (TT == null) {
                                canvas.drawRoundRect(r, 5, 5, paintGadgetLibre);
                                canvas.drawRoundRect(r, 5, 5, paintBorderGadgetLibre);
                            } else {
                                if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                    canvas.drawRoundRect(r, 5, 5, paintGadgetOcupado);
                                    canvas.drawRoundRect(r, 5, 5, paintBorderGadgetOcupado);
                                } else {
                                    canvas.drawRoundRect(r, 5, 5, paintGadgetBloqueado);
                                    canvas.drawRoundRect(r, 5, 5, paintBorderGadgetBloqueado);
                                }
                            }
                        }

                        // Advances only after a place is drawn. Example: places at adapter indexes
                        // 0, 2 and 3, with a floor at 1, fill cells 0, 1 and 2.
                        currentPos = currentPos + 1;
                    }
                }
            }
        }
    }

    /**
     * Draws, in adapter order on the five-column grid, every ticket entry for which
     * isTicketSinZona holds. A null entry shows the plus_green bitmap and a ticket shows the
     * R.raw.mesa01 picture. Each cell gets its zone-code label and a status marker; the marker is
     * drawn whenever the loop runs, without the ticket-count test the zone renderers use.
     */
    private void DrawTicketsGrid(Canvas canvas) {
        MAX_RECT = new Rect(0, 0, 0, 0);

        int currentFila = 0;
        int currentColumna = 0;
        int currentPos = 0;

        for (int i = 0; i < listaticketsAdapter.getCount(); i++) {
            // Solamente pintamos no zona
            if (listaticketsAdapter.isTicketSinZona(i)) {

                Rect TF = new Rect();

                currentFila = (currentPos / numeroColumnas);
                currentColumna = (currentPos % numeroColumnas);

                TF.left = currentColumna * desplX;
                TF.right = TF.left + sizeX;
                TF.top = currentFila * desplY;
                TF.bottom = TF.top + sizeY;

                // Compares the ticket zone code, the same value ClickPlano stores in this mode.
                if (selectedObject != null && ((String) selectedObject).equals(listaticketsAdapter.getTicketZonaCodigo(i))) {
                    RectF r = new RectF();

                    r.left = TF.left - 3;
                    r.top = TF.top - 3;
                    r.bottom = TF.bottom + 3;
                    r.right = TF.right + 3;

                    canvas.drawRoundRect(r, 5, 5, paintGadgetSelected);
                    canvas.drawRoundRect(r, 5, 5, paintBorderGadgetSelected);
                }

                CopyCat(TF, MAX_RECT);

                // Each adapter item is cast to sdTicketCabecera, so the adapter is expected to
                // hold those or null.
                sdTicketCabecera TT = (sdTicketCabecera) listaticketsAdapter.getItem(i);

                if (TT == null) {
                    // Sin ticket: icono de nuevo ticket
                    Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plus_green);
                    // Decodes the bitmap from resources on every frame and scales the whole image
                    // into the 60 px box.
                    canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(TF.left, TF.top, TF.right, TF.bottom), null);
                } else {
                    Picture picture = cCommon.getPuestoById(R.raw.mesa01, true);
                    canvas.drawPicture(picture, new Rect(TF.left, TF.top, TF.right,
                            TF.bottom));
                }


                // The label is the ticket zone code, centred the same way as the zone renderers'
                // labels.
                int longitudNombre = (int) paintCodigo.measureText(listaticketsAdapter.getTicketZonaCodigo(i));

                canvas.drawText(listaticketsAdapter.getTicketZonaCodigo(i),
                        TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2),
                        TF.bottom + 15, paintCodigo);


                Rect actionRect = new Rect(TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2),
                        TF.bottom + 15,
                        TF.left + ((TF.right - TF.left) / 2) - (longitudNombre / 2) + longitudNombre, TF.bottom + 28);

                CopyCat(actionRect, MAX_RECT);


                TT = (sdTicketCabecera) listaticketsAdapter.getItem(i);

                // The marker sits at the same offset as in the zone renderers; a null entry gets
                // the free marker.
                RectF r = new RectF(TF.right + 10, TF.top, TF.right + 30, TF.top + 20);
                CopyCat(r, MAX_RECT);

                if (TT == null) {
                    canvas.drawRoundRect(r, 5, 5, paintGadgetLibre);
                    canvas.drawRoundRect(r, 5, 5, paintBorderGadgetLibre);
                } else {
                    if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                        canvas.drawRoundRect(r, 5, 5, paintGadgetOcupado);
                        canvas.drawRoundRect(r, 5, 5, paintBorderGadgetOcupado);
                    } else {
                        canvas.drawRoundRect(r, 5, 5, paintGadgetBloqueado);
                        canvas.drawRoundRect(r, 5, 5, paintBorderGadgetBloqueado);
                    }
                }

                // Advances only for drawn tickets, matching the counter in the ticket branches of
                // the click handlers.
                currentPos = currentPos + 1;
            }


        }
    }

    /**
     * Scans the ticket adapter and returns the first non-null item whose zone and place both match
     * by pBasics.isEquals, or null if none match. When two tickets share a place, the lowest index
     * wins. The zona parameter hides the field of the same name.
     */
    public sdTicketCabecera getTicketByPuesto(String zona, String puesto) {
        sdTicketCabecera result = null;

        for (int i = 0; i < listaticketsAdapter.getCount(); i++) {
            sdTicketCabecera item = (sdTicketCabecera) listaticketsAdapter.getItem(i);

            if (item != null && pBasics.isEquals(item.getZona(), zona) && pBasics.isEquals(item.getPuesto(), puesto))
                return item;

        }

        return result;
    }

    public void AddPuesto() {
    }

    public void PaintPuesto() {
    }

    public Rect TransformCoordinates(Rect rect) {
        return rect;
    }

    /**
     * Either value resets pan to (10, 10) and zoom to 1, re-enables auto-fit, then redraws. onDraw
     * calls it with true in the middle of a frame, and this invalidate is what makes the grid
     * appear on the following frame.
     */
    public void setRejillaView(Boolean rejillaView) {
        RejillaView = rejillaView;

        if (RejillaView) {
            this.mPosX = 10;
            this.mPosY = 10;
            mScaleFactor = 1.f;
        } else {
            this.mPosX = 10;
            this.mPosY = 10;
            mScaleFactor = 1.f;
        }


        MANUALLY_SCALED = false;
        invalidate();
    }

    public Boolean getRejillaView() {
        return RejillaView;
    }


    /**
     * Callbacks through which the plan reports what the user chose. For ticket actions, caja and
     * num come from the ticket, and the ticket itself is the last argument.
     */
    public interface OnPlanoListener {
        /**
         * Receives the tapped zone and place, both empty in the ticket grid, and the caja read
         * from gsConfigData.
         */
        void onTicketNew(String zona, String puesto, String caja);

        /**
         * Comes in two shapes. A drop on a ticket passes that ticket's caja and number, with empty
         * zone and place. A drop on an empty place or the plus cell passes caja "", num 0, the
         * zone and place, and a null ticket.
         */
        void onTicketEndMove(String caja, Integer num, String zona, String puesto, sdTicketCabecera cabecera);

        void onTicketBeginMove(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketRecover(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketDelete(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketPreview(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketProforma(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketCobroRapido(String caja, Integer num, sdTicketCabecera cabecera);

        void onTicketDesbloquea(String caja, Integer num, sdTicketCabecera cabecera);

        /**
         * Follows every hit that does not return early. Zone and place are empty in the ticket
         * grid, and the ticket may be null.
         */
        void onPuestoSelect(String zona, String puesto, sdTicketCabecera cabecera);
    }

    /**
     * Null until setOnPlanoListener is called. While it is null every action does nothing, but
     * selection and action bars still appear.
     */
    OnPlanoListener onPlanoListener = null;

    public void setOnPlanoListener(OnPlanoListener value) {
        onPlanoListener = value;
    }

    /**
     * Handles a tap at view coordinates x, y. It repeats the active renderer's geometry, maps each
     * item box through p * mScaleFactor + mPos, and acts on the first box that contains the point;
     * labels and markers are not hit areas. A hit selects the item, then opens a ticket, creates
     * one, or shows a one-action gsActionBar, depending on the ticket, its owner and move mode,
     * and finally reports onPuestoSelect.
     */
    public void ClickPlano(float x, float y) {
        cCommon.ClearSIOTOAST();

        // Ticket-grid mode, using DrawTicketsGrid's filter and order.
        if (this.zona == null || this.zona.equals("")) {

            // TICKETS
            int currentFila = 0;
            int currentColumna = 0;
            int currentPos = 0;

            for (int i = 0; i < listaticketsAdapter.getCount(); i++) {
                if (listaticketsAdapter.isTicketSinZona(i)) {


                    Rect TF = new Rect();

                    currentFila = (currentPos / numeroColumnas);
                    currentColumna = (currentPos % numeroColumnas);

                    TF.left = currentColumna * desplX;
                    TF.right = TF.left + sizeX;
                    TF.top = currentFila * desplY;
                    TF.bottom = TF.top + sizeY;

                    // Maps the content box to view pixels. Example: column 1, row 0 at zoom 1.5
                    // and pan (10, 10) gives left 120 * 1.5 + 10 = 190, right 180 * 1.5 + 10 =
                    // 280, top 10 and bottom 100.
                    TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                    TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                    TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                    TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);


                    // Counted before the hit test; the box above already used the old value, so
                    // cell numbering matches the renderer.
                    currentPos = currentPos + 1;

                    // All four edges are inclusive; the grid leaves 60 px between boxes, so cells
                    // never share an edge.
                    if (x >= TF.left && x <= TF.right)
                        if (y >= TF.top && y <= TF.bottom) {

                            // Stores the zone code, which DrawTicketsGrid compares when drawing
                            // the highlight.
                            selectedObject = listaticketsAdapter.getTicketZonaCodigo(i);
                            invalidate();

                            sdTicketCabecera TT = (sdTicketCabecera) listaticketsAdapter.getItem(i);

                            // A ticket with an empty owner opens directly through RecuperaTicket
                            // when not moving; in move mode this case does nothing beyond
                            // selection and onPuestoSelect. The anchor view is added and removed
                            // straight away because no bar is shown.
                            if (TT != null) {
                                if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();

                                    // An invisible 2 by 2 anchor with a left margin of half the
                                    // box width and a top margin 5 px above the box top. The
                                    // action bar is parented to it.
                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    if (!this.getIsMoving()) {
                                        RecuperaTicket(TT);
                                        DeSimulateComponent(lDummy);
                                    }

                                } else {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();


                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    // Bar setup order: configure, parent it to the anchor, add
                                    // actions, set the listener, then CreateVisualComponent and
                                    // Show.
                                    final gsActionBar ABAR = new gsActionBar(mContext);
                                    ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                    ABAR.setOverrideHorizontal(false);
                                    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                    ABAR.setInsideRect(TF);

                                    ABAR.setParentView(lDummy);

                                    // Action Object
                                    gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                            cCommon.getLanguageString(R.string.Desbloquear),
                                            getResources().getDrawable(R.drawable.act_add), null);
                                    ABAR.AddAction(actionplace);

                                    ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(gsAction item) {
                                            // Only the Desbloquear id is handled. After the
                                            // callback, the anchor is removed and the bar hidden.
                                            if (item != null) {
                                                if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                    DesbloqueaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                }
                                            }
                                        }
                                    });

                                    ABAR.CreateVisualComponent();
                                    ABAR.Show();
                                }

                            } else {
                                // A null entry, the plus cell, requests a new ticket with empty
                                // zone and place outside move mode and returns at once, so
                                // onPuestoSelect is not called.
                                if (!this.getIsMoving()) {
                                    NuevoTicket("", "");
                                    return;
                                } else {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();

                                    // In move mode the plus cell becomes a drop target. Its
                                    // EndMover action calls EndMoverTicket with empty zone and
                                    // place.
                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    // A la espera de soltar
                                    final gsActionBar ABAR = new gsActionBar(mContext);
                                    ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                    ABAR.setOverrideHorizontal(false);
                                    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                    ABAR.setInsideRect(TF);

                                    ABAR.setParentView(lDummy);

                                    // Action Object
                                    gsAction actionplace = gsAction.CreateAction("EndMover",
                                            cCommon.getLanguageString(R.string.Mover),
                                            getResources().getDrawable(R.drawable.act_drop), null);
                                    ABAR.AddAction(actionplace);

                                    ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(gsAction item) {
                                            if (item != null) {
                                                if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                    EndMoverTicket("", "");
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                }
                                            }
                                        }
                                    });

                                    ABAR.CreateVisualComponent();
                                    ABAR.Show();
                                }
                            }

                            // Reached after every other hit in this mode; zone and place are empty
                            // here.
                            if (onPlanoListener != null)
                                onPlanoListener.onPuestoSelect("", "", TT);


                            // The first hit ends the method. A tap outside every box changes
                            // nothing, including the selection.
                            return;
                        }


                }
            }


        } else if (!this.getRejillaView()) {

            // Plan mode: boxes come from the adapter's stored coordinates, with floors and
            // decorators skipped, so decorators cannot be tapped.
            Rect TF = new Rect();

            for (int i = 0; i < puestosAdapter.getCount(); i++) {
                if (!puestosAdapter.getIsFloor(i)) {
                    if (!puestosAdapter.getIsDecorator(i)) {

                        TF = puestosAdapter.getCoordinates(i);

                        // Same mapping as the grid. Example: a place stored at (100, 50)-(160,
                        // 110) at zoom 2 and pan (10, 10) becomes (210, 110)-(330, 230) in view
                        // pixels.
                        TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                        TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                        TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                        TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);

                        // Stored places may overlap; where they do, the one that comes first in
                        // adapter order takes the tap.
                        if (x >= TF.left && x <= TF.right)
                            if (y >= TF.top && y <= TF.bottom) {
                                selectedObject = puestosAdapter.getCodigoPuesto(i);
                                invalidate();

                                // Zone and place are copied into finals before any bar is shown,
                                // so a later tap on the bar acts on the place that was tapped,
                                // even if the zone changes in between.
                                final String zonaSel = this.zona;
                                final String puestoSel = puestosAdapter.getCodigoPuesto(i);

                                // The ticket is found by zone and place, not by adapter index.
                                sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                                if (TT != null) {
                                    // Empty owner: the ticket opens outside move mode. In move
                                    // mode, an EndMover drop onto it passes this ticket to
                                    // EndMoverTicket.
                                    if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        if (!this.getIsMoving()) {
                                            RecuperaTicket(TT);
                                            DeSimulateComponent(lDummy);
                                        } else {
                                            // A la espera de soltar
                                            final gsActionBar ABAR = new gsActionBar(mContext);
                                            ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                            ABAR.setOverrideHorizontal(false);
                                            ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                            ABAR.setInsideRect(TF);

                                            ABAR.setParentView(lDummy);

                                            // Action Object
                                            gsAction actionplace = gsAction.CreateAction("EndMover",
                                                    cCommon.getLanguageString(R.string.Mover),
                                                    getResources().getDrawable(R.drawable.act_drop), null);
                                            ABAR.AddAction(actionplace);

                                            ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(gsAction item) {
                                                    if (item != null) {
                                                        if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                            EndMoverTicket(TT);
                                                            DeSimulateComponent(lDummy);
                                                            ABAR.Hide();
                                                        }
                                                    }
                                                }
                                            });

                                            ABAR.CreateVisualComponent();
                                            ABAR.Show();
                                        }
                                    } else {
                                        // A ticket with an owner gets Desbloquear only, whatever
                                        // the move state.
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();


                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                                cCommon.getLanguageString(R.string.Desbloquear),
                                                getResources().getDrawable(R.drawable.act_add), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }

                                } else {
                                    // Empty place: a ticket is created for it, or in move mode
                                    // EndMover is offered with this zone and place. Unlike the
                                    // ticket grid there is no early return, so onPuestoSelect also
                                    // fires after NuevoTicket.
                                    if (!this.getIsMoving())
                                        NuevoTicket(zonaSel, puestoSel);
                                    else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        // A la espera de soltar
                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("EndMover",
                                                cCommon.getLanguageString(R.string.Mover),
                                                getResources().getDrawable(R.drawable.act_drop), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(zonaSel, puestoSel);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }
                                }

                                // Reports the current zone and the tapped place, with the ticket
                                // or null.
                                if (onPlanoListener != null)
                                    onPlanoListener.onPuestoSelect(zona, puestosAdapter.getCodigoPuesto(i), TT);


                                return;

                            }


                    }
                }
            }

        } else {
            // Grid mode for a zone, matching DrawPlanoSinPuestos: same filter, same counter, same
            // cell formula.
            Rect TF = new Rect();

            // No Dibujamos Plano, solamente Puestos
            //------------------

            int currentFila = 0;
            int currentColumna = 0;
            int currentPos = 0;

            for (int i = 0; i < puestosAdapter.getCount(); i++) {
                if (!puestosAdapter.getIsFloor(i)) {
                    if (!puestosAdapter.getIsDecorator(i)) {

                        TF = new Rect();

                        currentFila = (currentPos / numeroColumnas);
                        currentColumna = (currentPos % numeroColumnas);

                        TF.left = currentColumna * desplX;
                        TF.right = TF.left + sizeX;
                        TF.top = currentFila * desplY;
                        TF.bottom = TF.top + sizeY;

                        TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                        TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                        TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                        TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);

                        // Advances only for places that pass both filters, exactly as the renderer
                        // does. Moving or dropping this increment in one place only would shift
                        // every later hit box by one cell.
                        currentPos = currentPos + 1;

                        if (x >= TF.left && x <= TF.right)
                            if (y >= TF.top && y <= TF.bottom) {
                                // Stores the place code, which DrawPlanoSinPuestos compares.
                                selectedObject = puestosAdapter.getCodigoPuesto(i);
                                invalidate();

                                final String zonaSel = this.zona;
                                final String puestoSel = puestosAdapter.getCodigoPuesto(i);

                                sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                                // The ticket handling below is the same as in the plan branch:
                                // open, Desbloquear, create, or EndMover, depending on the ticket,
                                // its owner and move mode.
                                if (TT != null) {
                                    if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        if (!this.getIsMoving()) {
                                            RecuperaTicket(TT);
                                            DeSimulateComponent(lDummy);
                                        } else {
                                            // A la espera de soltar
                                            final gsActionBar ABAR = new gsActionBar(mContext);
                                            ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                            ABAR.setOverrideHorizontal(false);
                                            ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                            ABAR.setInsideRect(TF);

                                            ABAR.setParentView(lDummy);

                                            // Action Object
                                            gsAction actionplace = gsAction.CreateAction("EndMover",
                                                    cCommon.getLanguageString(R.string.Mover),
                                                    getResources().getDrawable(R.drawable.act_drop), null);
                                            ABAR.AddAction(actionplace);

                                            ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                                @Override
                                                public void onItemClick(gsAction item) {
                                                    if (item != null) {
                                                        if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                            EndMoverTicket(TT);
                                                            DeSimulateComponent(lDummy);
                                                            ABAR.Hide();
                                                        }
                                                    }
                                                }
                                            });

                                            ABAR.CreateVisualComponent();
                                            ABAR.Show();
                                        }
                                    } else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();


                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                                cCommon.getLanguageString(R.string.Desbloquear),
                                                getResources().getDrawable(R.drawable.act_add), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }

                                } else {
                                    // Creates a ticket for the empty place with no early return,
                                    // so onPuestoSelect follows, as in the plan branch.
                                    if (!this.getIsMoving())
                                        NuevoTicket(zonaSel, puestoSel);
                                    else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        // A la espera de soltar
                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("EndMover",
                                                cCommon.getLanguageString(R.string.Mover),
                                                getResources().getDrawable(R.drawable.act_drop), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(zonaSel, puestoSel);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }
                                }

                                // Reports the zone and place of the grid cell that was hit.
                                if (onPlanoListener != null)
                                    onPlanoListener.onPuestoSelect(zona, puestosAdapter.getCodigoPuesto(i), TT);

                                return;
                            }


                    }
                }

            }
        }


    }

    /**
     * Hit-tests like ClickPlano but does nothing in move mode. A ticket with an empty owner gets
     * the full menu: Recuperar, Previsualizar, Eliminar, Proforma, CobroRapido and, when the
     * license allows, BeginMover, which is the touch route into move mode. Tickets with an owner
     * still get only Desbloquear, and empty places or the plus cell request a new ticket.
     */
    public void LongClickPlano(float x, float y) {
        if (getIsMoving())
            return;

        cCommon.ClearSIOTOAST();

        // Ticket-grid mode, using the same filter, counter and mapping as ClickPlano.
        if (this.zona == null || this.zona.equals("")) {

            // TICKETS
            int currentFila = 0;
            int currentColumna = 0;
            int currentPos = 0;

            for (int i = 0; i < listaticketsAdapter.getCount(); i++) {
                if (listaticketsAdapter.isTicketSinZona(i)) {


                    Rect TF = new Rect();

                    currentFila = (currentPos / numeroColumnas);
                    currentColumna = (currentPos % numeroColumnas);

                    TF.left = currentColumna * desplX;
                    TF.right = TF.left + sizeX;
                    TF.top = currentFila * desplY;
                    TF.bottom = TF.top + sizeY;

                    TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                    TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                    TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                    TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);


                    // Counted before the hit test, as in ClickPlano, so it matches
                    // DrawTicketsGrid.
                    currentPos = currentPos + 1;

                    if (x >= TF.left && x <= TF.right)
                        if (y >= TF.top && y <= TF.bottom) {

                            // Stores the ticket zone code for the grid highlight.
                            selectedObject = listaticketsAdapter.getTicketZonaCodigo(i);
                            invalidate();

                            sdTicketCabecera TT = (sdTicketCabecera) listaticketsAdapter.getItem(i);

                            if (TT != null) {
                                if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();

                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    // The bar is configured and parented to the anchor before its
                                    // actions are added.
                                    final gsActionBar ABAR = new gsActionBar(mContext);
                                    ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                    ABAR.setOverrideHorizontal(false);
                                    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                    ABAR.setInsideRect(TF);
                                    ABAR.setParentView(lDummy);

                                    if (!this.getIsMoving()) {
                                        // Finally Set the action
                                        gsAction actionplace = gsAction.CreateAction("Recuperar",
                                                cCommon.getLanguageString(R.string.Recuperar),
                                                getResources().getDrawable(R.drawable.act_add), null);
                                        // The menu shows actions in the order they are added here.
                                        ABAR.AddAction(actionplace);

                                        // Action Object
                                        gsAction actionplacepreview = gsAction.CreateAction("Previsualizar",
                                                cCommon.getLanguageString(R.string.Previsualizar),
                                                getResources().getDrawable(R.drawable.act_info), null);
                                        ABAR.AddAction(actionplacepreview);

                                        // Action Object
                                        gsAction actionplacedelete = gsAction.CreateAction("Eliminar",
                                                cCommon.getLanguageString(R.string.Eliminar),
                                                getResources().getDrawable(R.drawable.act_cancel), null);
                                        ABAR.AddAction(actionplacedelete);

                                        // Action Object
                                        gsAction actionplaceproforma = gsAction.CreateAction("Proforma",
                                                cCommon.getLanguageString(R.string.Proforma),
                                                getResources().getDrawable(R.drawable.act_proforma), null);
                                        ABAR.AddAction(actionplaceproforma);

                                        // Action Object
                                        gsAction actionplacecobrorapido = gsAction.CreateAction("CobroRapido",
                                                cCommon.getLanguageString(R.string.Cobro_Rapido),
                                                getResources().getDrawable(R.drawable.act_precio), null);
                                        ABAR.AddAction(actionplacecobrorapido);

                                        // BeginMover appears without a core license, or with a
                                        // core license that includes advanced_upgrade.
                                        if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
                                            // Action Object
                                            gsAction actionplacebeginmover = gsAction.CreateAction("BeginMover",
                                                    cCommon.getLanguageString(R.string.Mover),
                                                    getResources().getDrawable(R.drawable.act_drag), null);
                                            ABAR.AddAction(actionplacebeginmover);
                                        }
                                    } else {
                                        // Action Object
                                        gsAction actionplacebeginmover = gsAction.CreateAction("EndMover",
                                                cCommon.getLanguageString(R.string.Mover),
                                                getResources().getDrawable(R.drawable.act_drop), null);
                                        ABAR.AddAction(actionplacebeginmover);
                                    }

                                    // Dispatches on the action id, so each id string here must
                                    // match the id given to CreateAction above. Each branch runs
                                    // its handler first, then removes the anchor and hides the
                                    // bar.
                                    ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(gsAction item) {
                                            if (item != null) {
                                                if (pBasics.isEquals(item.getId(), "Recuperar")) {
                                                    RecuperaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "Previsualizar")) {
                                                    PrevisualizaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "Eliminar")) {
                                                    EliminaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "Proforma")) {
                                                    ProformaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "CobroRapido")) {
                                                    CobroRapidoTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "BeginMover")) {
                                                    BeginMoverTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                } else if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                    EndMoverTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                }
                                            }
                                        }
                                    });

                                    ABAR.CreateVisualComponent();
                                    ABAR.Show();

                                } else {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();

                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    final gsActionBar ABAR = new gsActionBar(mContext);
                                    ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                    ABAR.setOverrideHorizontal(false);
                                    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                    ABAR.setInsideRect(TF);
                                    ABAR.setParentView(lDummy);

                                    // Action Object
                                    gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                            cCommon.getLanguageString(R.string.Desbloquear),
                                            getResources().getDrawable(R.drawable.act_add), null);
                                    ABAR.AddAction(actionplace);

                                    ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(gsAction item) {
                                            if (item != null) {
                                                if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                    DesbloqueaTicket(TT);
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                }
                                            }
                                        }
                                    });

                                    ABAR.CreateVisualComponent();
                                    ABAR.Show();

                                }

                            } else {
                                // The plus cell requests a new ticket and returns at once,
                                // skipping onPuestoSelect, as on a plain tap.
                                if (!this.getIsMoving()) {
                                    NuevoTicket("", "");
                                    return;
                                } else {
                                    final Rect r = new Rect();

                                    int[] coord = new int[2];
                                    this.getLocationInWindow(coord);

                                    r.left = coord[0];
                                    r.top = coord[1];
                                    r.right = r.left + this.getWidth();
                                    r.bottom = r.top + this.getHeight();

                                    final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                    // A la espera de soltar
                                    final gsActionBar ABAR = new gsActionBar(mContext);
                                    ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                    ABAR.setOverrideHorizontal(false);
                                    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                    ABAR.setInsideRect(TF);

                                    ABAR.setParentView(lDummy);

                                    // Action Object
                                    gsAction actionplace = gsAction.CreateAction("EndMover",
                                            cCommon.getLanguageString(R.string.Mover),
                                            getResources().getDrawable(R.drawable.act_drop), null);
                                    ABAR.AddAction(actionplace);

                                    ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                        @Override
                                        public void onItemClick(gsAction item) {
                                            if (item != null) {
                                                if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                    EndMoverTicket("", "");
                                                    DeSimulateComponent(lDummy);
                                                    ABAR.Hide();
                                                }
                                            }
                                        }
                                    });

                                    ABAR.CreateVisualComponent();
                                    ABAR.Show();
                                }
                            }

                            // Reports the hit with empty zone and place.
                            if (onPlanoListener != null)
                                onPlanoListener.onPuestoSelect("", "", TT);


                            return;
                        }


                }
            }


        } else if (!this.getRejillaView()) {

            // Plan mode, with the same stored boxes and mapping as ClickPlano.
            Rect TF = new Rect();

            for (int i = 0; i < puestosAdapter.getCount(); i++) {
                if (!puestosAdapter.getIsFloor(i)) {
                    if (!puestosAdapter.getIsDecorator(i)) {

                        TF = puestosAdapter.getCoordinates(i);

                        TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                        TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                        TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                        TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);

                        if (x >= TF.left && x <= TF.right)
                            if (y >= TF.top && y <= TF.bottom) {
                                selectedObject = puestosAdapter.getCodigoPuesto(i);
                                invalidate();

                                final String zonaSel = this.zona;
                                final String puestoSel = puestosAdapter.getCodigoPuesto(i);

                                // The ticket is found by zone and place; its owner decides between
                                // the full menu and Desbloquear.
                                sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                                if (TT != null) {
                                    if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);


                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);
                                        // Here the bar is parented to this view itself rather than
                                        // to lDummy. The anchor is still added, and it is removed
                                        // when an action runs.
                                        ABAR.setParentView(this);

                                        if (!this.getIsMoving()) {
                                            // Finally Set the action
                                            gsAction actionplace = gsAction.CreateAction("Recuperar",
                                                    cCommon.getLanguageString(R.string.Recuperar),
                                                    getResources().getDrawable(R.drawable.act_add), null);
                                            ABAR.AddAction(actionplace);

                                            // Action Object
                                            gsAction actionplacepreview = gsAction.CreateAction("Previsualizar",
                                                    cCommon.getLanguageString(R.string.Previsualizar),
                                                    getResources().getDrawable(R.drawable.act_info), null);
                                            ABAR.AddAction(actionplacepreview);

                                            // Action Object
                                            gsAction actionplacedelete = gsAction.CreateAction("Eliminar",
                                                    cCommon.getLanguageString(R.string.Eliminar),
                                                    getResources().getDrawable(R.drawable.act_cancel), null);
                                            ABAR.AddAction(actionplacedelete);

                                            // Action Object
                                            gsAction actionplaceproforma = gsAction.CreateAction("Proforma",
                                                    cCommon.getLanguageString(R.string.Proforma),
                                                    getResources().getDrawable(R.drawable.act_proforma), null);
                                            ABAR.AddAction(actionplaceproforma);

                                            // Action Object
                                            gsAction actionplacecobrorapido = gsAction.CreateAction("CobroRapido",
                                                    cCommon.getLanguageString(R.string.Cobro_Rapido),
                                                    getResources().getDrawable(R.drawable.act_precio), null);
                                            ABAR.AddAction(actionplacecobrorapido);

                                            // Same license rule as in the ticket grid.
                                            if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
                                                // Action Object
                                                gsAction actionplacebeginmover = gsAction.CreateAction("BeginMover",
                                                        cCommon.getLanguageString(R.string.Mover),
                                                        getResources().getDrawable(R.drawable.act_drag), null);
                                                ABAR.AddAction(actionplacebeginmover);
                                            }
                                        } else {
                                            // Action Object
                                            gsAction actionplacebeginmover = gsAction.CreateAction("EndMover",
                                                    cCommon.getLanguageString(R.string.Mover),
                                                    getResources().getDrawable(R.drawable.act_drop), null);
                                            ABAR.AddAction(actionplacebeginmover);
                                        }

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Recuperar")) {
                                                        RecuperaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Previsualizar")) {
                                                        PrevisualizaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Eliminar")) {
                                                        EliminaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Proforma")) {
                                                        ProformaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "CobroRapido")) {
                                                        CobroRapidoTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "BeginMover")) {
                                                        BeginMoverTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    } else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);
                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                                cCommon.getLanguageString(R.string.Desbloquear),
                                                getResources().getDrawable(R.drawable.act_add), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();

                                    }
                                } else {
                                    // Empty place: a ticket is created with no early return, so
                                    // onPuestoSelect follows.
                                    if (!this.getIsMoving())
                                        NuevoTicket(zonaSel, puestoSel);
                                    else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        // A la espera de soltar
                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("EndMover",
                                                cCommon.getLanguageString(R.string.Mover),
                                                getResources().getDrawable(R.drawable.act_drop), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(zonaSel, puestoSel);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }
                                }

                                // Reports the current zone and the place that was held.
                                if (onPlanoListener != null)
                                    onPlanoListener.onPuestoSelect(zona, puestosAdapter.getCodigoPuesto(i), TT);

                                return;

                            }


                    }
                }
            }

        } else {
            // Grid mode for a zone, counting exactly as DrawPlanoSinPuestos does.
            Rect TF = new Rect();

            // No Dibujamos Plano, solamente Puestos
            //------------------

            int currentFila = 0;
            int currentColumna = 0;
            int currentPos = 0;

            for (int i = 0; i < puestosAdapter.getCount(); i++) {
                if (!puestosAdapter.getIsFloor(i)) {
                    if (!puestosAdapter.getIsDecorator(i)) {

                        TF = new Rect();

                        currentFila = (currentPos / numeroColumnas);
                        currentColumna = (currentPos % numeroColumnas);

                        TF.left = currentColumna * desplX;
                        TF.right = TF.left + sizeX;
                        TF.top = currentFila * desplY;
                        TF.bottom = TF.top + sizeY;

                        TF.left = (int) (TF.left * mScaleFactor + this.mPosX);
                        TF.top = (int) (TF.top * mScaleFactor + this.mPosY);
                        TF.right = (int) (TF.right * mScaleFactor + this.mPosX);
                        TF.bottom = (int) (TF.bottom * mScaleFactor + this.mPosY);

                        // Advanced for every place that passes the filters, so the hit boxes stay
                        // on the drawn cells.
                        currentPos = currentPos + 1;

                        if (x >= TF.left && x <= TF.right)
                            if (y >= TF.top && y <= TF.bottom) {
                                selectedObject = puestosAdapter.getCodigoPuesto(i);
                                invalidate();

                                final String zonaSel = this.zona;
                                final String puestoSel = puestosAdapter.getCodigoPuesto(i);

                                sdTicketCabecera TT = getTicketByPuesto(this.zona, puestosAdapter.getCodigoPuesto(i));

                                // Same menus as the plan branch, chosen by the ticket and its
                                // owner.
                                if (TT != null) {
                                    if (!pBasics.isNotNullAndEmpty(TT.getOwner())) {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);
                                        ABAR.setParentView(lDummy);

                                        if (!this.getIsMoving()) {
                                            // Finally Set the action
                                            gsAction actionplace = gsAction.CreateAction("Recuperar",
                                                    cCommon.getLanguageString(R.string.Recuperar),
                                                    getResources().getDrawable(R.drawable.act_add), null);
                                            ABAR.AddAction(actionplace);

                                            // Action Object
                                            gsAction actionplacepreview = gsAction.CreateAction("Previsualizar",
                                                    cCommon.getLanguageString(R.string.Previsualizar),
                                                    getResources().getDrawable(R.drawable.act_info), null);
                                            ABAR.AddAction(actionplacepreview);

                                            // Action Object
                                            gsAction actionplacedelete = gsAction.CreateAction("Eliminar",
                                                    cCommon.getLanguageString(R.string.Eliminar),
                                                    getResources().getDrawable(R.drawable.act_cancel), null);
                                            ABAR.AddAction(actionplacedelete);

                                            // Action Object
                                            gsAction actionplaceproforma = gsAction.CreateAction("Proforma",
                                                    cCommon.getLanguageString(R.string.Proforma),
                                                    getResources().getDrawable(R.drawable.act_proforma), null);
                                            ABAR.AddAction(actionplaceproforma);

                                            // Action Object
                                            gsAction actionplacecobrorapido = gsAction.CreateAction("CobroRapido",
                                                    cCommon.getLanguageString(R.string.Cobro_Rapido),
                                                    getResources().getDrawable(R.drawable.act_precio), null);
                                            ABAR.AddAction(actionplacecobrorapido);

                                            // Same license rule for BeginMover.
                                            if (!cLicenseManager.isLicenseCore() || (cLicenseManager.isLicenseCore() && cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
                                                // Action Object
                                                gsAction actionplacebeginmover = gsAction.CreateAction("BeginMover",
                                                        cCommon.getLanguageString(R.string.Mover),
                                                        getResources().getDrawable(R.drawable.act_drag), null);
                                                ABAR.AddAction(actionplacebeginmover);
                                            }
                                        } else {
                                            // Action Object
                                            gsAction actionplacebeginmover = gsAction.CreateAction("EndMover",
                                                    cCommon.getLanguageString(R.string.Mover),
                                                    getResources().getDrawable(R.drawable.act_drop), null);
                                            ABAR.AddAction(actionplacebeginmover);
                                        }

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Recuperar")) {
                                                        RecuperaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Previsualizar")) {
                                                        PrevisualizaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Eliminar")) {
                                                        EliminaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "Proforma")) {
                                                        ProformaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "CobroRapido")) {
                                                        CobroRapidoTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "BeginMover")) {
                                                        BeginMoverTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    } else if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    } else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);
                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("Desbloquear",
                                                cCommon.getLanguageString(R.string.Desbloquear),
                                                getResources().getDrawable(R.drawable.act_add), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "Desbloquear")) {
                                                        DesbloqueaTicket(TT);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();

                                    }
                                } else {
                                    if (!this.getIsMoving())
                                        NuevoTicket(zonaSel, puestoSel);
                                    else {
                                        final Rect r = new Rect();

                                        int[] coord = new int[2];
                                        this.getLocationInWindow(coord);

                                        r.left = coord[0];
                                        r.top = coord[1];
                                        r.right = r.left + this.getWidth();
                                        r.bottom = r.top + this.getHeight();

                                        final LinearLayout lDummy = SimulateComponent((TF.right - TF.left) / 2, TF.top - 5, 2, 2);

                                        // A la espera de soltar
                                        final gsActionBar ABAR = new gsActionBar(mContext);
                                        ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Left);
                                        ABAR.setOverrideHorizontal(false);
                                        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
                                        ABAR.setInsideRect(TF);

                                        ABAR.setParentView(lDummy);

                                        // Action Object
                                        gsAction actionplace = gsAction.CreateAction("EndMover",
                                                cCommon.getLanguageString(R.string.Mover),
                                                getResources().getDrawable(R.drawable.act_drop), null);
                                        ABAR.AddAction(actionplace);

                                        ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
                                            @Override
                                            public void onItemClick(gsAction item) {
                                                if (item != null) {
                                                    if (pBasics.isEquals(item.getId(), "EndMover")) {
                                                        EndMoverTicket(zonaSel, puestoSel);
                                                        DeSimulateComponent(lDummy);
                                                        ABAR.Hide();
                                                    }
                                                }
                                            }
                                        });

                                        ABAR.CreateVisualComponent();
                                        ABAR.Show();
                                    }
                                }

                                // Reports the zone and the place of the grid cell that was held.
                                if (onPlanoListener != null)
                                    onPlanoListener.onPuestoSelect(zona, puestosAdapter.getCodigoPuesto(i), TT);

                                return;
                            }


                    }
                }

            }
        }


    }

    /**
     * Scrolling becomes true once the finger has moved 25 px and stays true until ACTION_UP.
     */
    private boolean isPlanoScrolling = false;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
     */
    private boolean isPlanoDown = false;
    /**
     * True once the 800 ms timer has fired for the current press. It is what stops a long press
     * from also producing a tap.
     */
    private boolean isPlanoLongDown = false;
    /**
     * Timer for long presses, bound to the main looper so its check runs on the UI thread
     * alongside the touch handlers.
     */
    private final Handler longPressHandler = new Handler(Looper.getMainLooper());

    /**
     * Feeds the pinch detector, then turns one finger's events into a tap, a long press or a pan.
     * A press is a tap when released within 25 px of its start before 800 ms pass. It is a long
     * press when held for 800 ms without scrolling. It is a pan once it has moved 25 px.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Disables double-tap-and-drag zoom where the API has it, so a quick second tap counts
            // as a tap. It is set again on every event.
            mScaleDetector.setQuickScaleEnabled(false);
        }

        // The detector sees every event before the switch, so its state is current when
        // ACTION_MOVE checks isInProgress.
        mScaleDetector.onTouchEvent(event);

        final int action = event.getAction();
        // Masking strips the pointer index bits, so multi-touch actions match their base codes.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                mPriX = x;
                mPriY = y;

                // Save the ID of this pointer (for dragging)
                mActivePointerId = event.getPointerId(0);

                // A new press clears all three gesture flags.
                isPlanoScrolling = false;

                isPlanoDown = true;

                isPlanoLongDown = false;

                // One pending check per press, run on the main looper. A new press drops the
                // previous one. At 800 ms it decides whether the press became a long press by
                // checking the flags that ACTION_MOVE and ACTION_UP update in the meantime.
                longPressHandler.removeCallbacksAndMessages(null);

                // The down point is copied into finals for the runnable, because the fields may
                // change before it runs.
                final float downX = x;
                final float downY = y;

                // Long press after 800 ms without scrolling
                longPressHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Set even when the press turned into a scroll or has already ended. A
                        // quick tap is not affected, because its ACTION_UP comes first; the timer
                        // later fires with isPlanoDown false, only sets the flag, and the next
                        // ACTION_DOWN clears it.
                        isPlanoLongDown = true;
                        // Example: hold still for a second and LongClickPlano runs at 800 ms with
                        // the down point; drag 30 px first and it does not run.
                        if (!isPlanoScrolling && isPlanoDown) {
                            LongClickPlano(downX, downY);
                        }
                    }
                }, 800);

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Moves before the first render are ignored, because the pan limits need MAX_RECT.
                if (MAX_RECT == null)
                    return true;

                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        event.findPointerIndex(mActivePointerId);
                // Reads the tracked finger, not necessarily the first one, so panning follows the
                // same finger after another one lifts.
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Only start scrolling once the pointer has moved 25 px away from the start point
                if (mPriX <= x - 25 || mPriY <= y - 25 || mPriX >= x + 25 || mPriY >= y + 25 || isPlanoScrolling) {
                    // Once set, it stays set until ACTION_UP. Example: after a down at (100, 100),
                    // a move to (120, 110) stays under the threshold, while (126, 100) starts
                    // scrolling. The early return skips the mLastTouch update below, so the first
                    // pan step covers the whole distance from the down point.
                    isPlanoScrolling = true;
                } else
                    return true;

                // No panning while a pinch is in progress. The last position below is still
                // updated, so panning resumes without a jump.
                if (!mScaleDetector.isInProgress()) {
                    // Calculate the distance moved
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;


                    // Size of the scaled plan in view pixels, taken from the bounds the last frame
                    // drew.
                    int PLANO_MAX_WIDTH = (int) (MAX_RECT.width() * mScaleFactor);
                    int PLANO_MAX_HEIGHT = (int) (MAX_RECT.height() * mScaleFactor);

                    boolean xmax = false;
                    boolean ymax = false;
                    boolean xmin = false;
                    boolean ymin = false;

                    // Before the step is added, mPosX is pulled back inside a range, and a flag
                    // records which edge it reached. Example with an 800 px wide view: a plan 1200
                    // px wide gives a range of -400 to 400; a plan 500 px wide gives 10 to 300.
                    if (this.getMeasuredWidth() < PLANO_MAX_WIDTH) {
                        if (mPosX <= this.getMeasuredWidth() - PLANO_MAX_WIDTH) {
                            xmin = true;
                            mPosX = this.getMeasuredWidth() - PLANO_MAX_WIDTH;
                        }
                    } else {
                        if (mPosX <= 10) {
                            xmin = true;
                            mPosX = 10;
                        }
                    }

                    // For y, a plan that fits gets a range of 10 to (view height - plan height); a
                    // taller plan gets (view height - plan height) up to the view height.
                    if (this.getMeasuredHeight() < PLANO_MAX_HEIGHT) {
                        if (mPosY <= this.getMeasuredHeight() - PLANO_MAX_HEIGHT) {
                            ymin = true;
                            mPosY = this.getMeasuredHeight() - PLANO_MAX_HEIGHT;
                        }
                    } else {
                        if (mPosY <= 10) {
                            ymin = true;
                            mPosY = 10;
                        }
                    }

                    if (this.getMeasuredWidth() < PLANO_MAX_WIDTH) {
                        if (mPosX >= PLANO_MAX_WIDTH - this.getMeasuredWidth()) {
                            xmax = true;
                            mPosX = PLANO_MAX_WIDTH - this.getMeasuredWidth();
                        }

                    } else {
                        if (mPosX >= this.getMeasuredWidth() - PLANO_MAX_WIDTH) {
                            xmax = true;
                            mPosX = this.getMeasuredWidth() - PLANO_MAX_WIDTH;
                        }
                    }

                    if (this.getMeasuredHeight() < PLANO_MAX_HEIGHT) {
                        if (mPosY >= this.getMeasuredHeight()) {
                            ymax = true;
                            mPosY = this.getMeasuredHeight();
                        }
                    } else {
                        if (mPosY >= this.getMeasuredHeight() - PLANO_MAX_HEIGHT) {
                            ymax = true;
                            mPosY = this.getMeasuredHeight() - PLANO_MAX_HEIGHT;
                        }
                    }

                    // A flagged edge blocks steps that push further past it but lets steps back
                    // inside. Example: at xmin, a finger moving right, so dx > 0, still pans.
                    if (dx <= 0 && xmin || dx > 0 && xmax) {

                    } else {
                        mPosX += dx;
                    }

                    if (dy <= 0 && ymin || dy > 0 && ymax) {

                    } else {
                        mPosY += dy;
                    }


                    // Redraws with the new offset; the click handlers read the same fields, so hit
                    // boxes move with the picture.
                    invalidate();
                }

                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                final int pointerIndex =
                        event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // A tap needs no long press on this press and a release within 25 px of the down
                // point on both axes. A drag that ends near its start still counts as a tap.
                if (!isPlanoLongDown && mPriX >= x - 25 && mPriY >= y - 25 && mPriX <= x + 25 && mPriY <= y + 25)
                    ClickPlano(x, y);

                // The long-press timer is not removed here; see the runnable for how it then
                // behaves.
                mActivePointerId = INVALID_POINTER_ID;

                isPlanoScrolling = false;
                // Clearing these before the timer fires keeps a released press from becoming a
                // long press.
                isPlanoDown = false;

                break;
            }

            // Cancel forgets the tracked pointer and drops any pending long press.
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                isPlanoDown = false;
                longPressHandler.removeCallbacksAndMessages(null);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Takes the lifted pointer's index from the action bits. Example: a pointer-up
                // action of 0x0106 gives index 1.
                final int pointerIndex =
                        (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Panning continues from the remaining finger's position, so the next step
                    // does not jump.
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Consumes every event, so the rest of each gesture keeps coming to this view.
        return true;
    }

    /**
     * Adds an invisible child of the given size at the given top-left margins to serve as the
     * parent of a gsActionBar. Each call adds a new child; callers remove it with
     * DeSimulateComponent once an action runs or no bar is needed.
     */
    protected LinearLayout SimulateComponent(int left, int top, int width, int height) {
        LinearLayout lDummy = new LinearLayout(this.getContext());
        // LayoutParams resolves to LinearLayout.LayoutParams, inherited from the superclass.
        LayoutParams pars = new LayoutParams(width, height);
        pars.setMargins(left, top, 0, 0);
        lDummy.setLayoutParams(pars);
        lDummy.setVisibility(View.INVISIBLE);
        this.addView(lDummy);

        return lDummy;
    }

    /**
     * A null anchor is ignored.
     */
    protected void DeSimulateComponent(LinearLayout lDummy) {
        if (lDummy != null)
            this.removeView(lDummy);
    }


    /**
     * Enters move mode before notifying, so the listener already sees getIsMoving true. It reads
     * TT only when a listener is set.
     */
    protected void BeginMoverTicket(sdTicketCabecera TT) {
        this.BeginMoving();

        if (onPlanoListener != null)
            onPlanoListener.onTicketBeginMove(TT.getCaja(), TT.getNumticket(), TT);
    }

    /**
     * Notifies before leaving move mode, so the listener still sees getIsMoving true. Zone and
     * place are empty because the drop target is this ticket.
     */
    protected void EndMoverTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketEndMove(TT.getCaja(), TT.getNumticket(), "", "", TT);

        this.EndMoving();
    }

    /**
     * Drop on an empty place or the plus cell: caja "", num 0 and a null ticket go with the zone
     * and place. Move mode ends even with no listener.
     */
    protected void EndMoverTicket(String zona, String puesto) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketEndMove("", 0, zona, puesto, null);

        this.EndMoving();
    }

    /**
     * The caja is read from gsConfigData with GetConfig("CAJA", "CAJA") on each call.
     */
    protected void NuevoTicket(String zona, String puesto) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketNew(zona, puesto, gsConfigData.GetConfig("CAJA", "CAJA"));
    }

    /**
     * This and the forwarders below pass the ticket's caja and number, plus the ticket itself, to
     * the listener. With no listener they do nothing and the ticket is not read.
     */
    protected void DesbloqueaTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketDesbloquea(TT.getCaja(), TT.getNumticket(), TT);
    }

    protected void ProformaTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketProforma(TT.getCaja(), TT.getNumticket(), TT);
    }

    protected void CobroRapidoTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketCobroRapido(TT.getCaja(), TT.getNumticket(), TT);
    }

    protected void EliminaTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketDelete(TT.getCaja(), TT.getNumticket(), TT);
    }

    protected void PrevisualizaTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketPreview(TT.getCaja(), TT.getNumticket(), TT);
    }

    /**
     * Called both from the full menu and directly by a tap on a ticket whose owner is empty.
     */
    protected void RecuperaTicket(sdTicketCabecera TT) {
        if (onPlanoListener != null)
            onPlanoListener.onTicketRecover(TT.getCaja(), TT.getNumticket(), TT);
    }

    public void ShowToast(Context context, String message) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to that root and returns the root. When
        // this view has no toast_layout_root, the inflated layout itself comes back. The lookups
        // below search whichever view is returned.
        View toastLayout = li.inflate(R.layout.toaster, (ViewGroup) findViewById(R.id.toast_layout_root));

        // Icon
        ImageView image = (ImageView) toastLayout.findViewById(R.id.toaster_image);
        image.setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "icon", ""));

        // Message
        TextView text = (TextView) toastLayout.findViewById(R.id.toaster_text);
        text.setText(message);

        // Assign Toast Definition To Toaster
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // A custom view replaces the Toast's default text, so the message shows only through the
        // toaster layout.
        toast.setView(toastLayout);

        toast.show();
    }

}
