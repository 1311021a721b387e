/*
 * Lays out the user list as a paged grid of LinearLayout cells inside a parent layout, so a user
 * can be picked (for example at login). The constructor reads users from cDBUsuarios, puts the one
 * whose code matches the last client first, and filters the rest by training and fiscal rules.
 * setDimensions must then run to build the row-major cell grid before setPage or constructPage
 * fill it. From page 2 on, the first cell holds a previous arrow, and on every page but the last,
 * the final cell holds a next arrow. getElementPosition and processNumPages count pages with those
 * arrow cells taken out. Taps on a user cell reach the registered OnElementSelected with the
 * user's code and database row.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBInOut;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.util.ArrayList;

/**
 * Holds the user items and the paging state. PAGINA_ACTUAL is 1-based and is shared by the arrow
 * buttons, constructPage and getElementPosition.
 */
@SuppressLint("NewApi")
public class cUsuariosTableAdapter {

    private Context mContext;
    /**
     * Passed to each cell item in getView, so a change only shows on the next page build.
     */
    private boolean imagesVisibility = true;
    /**
     * Drives the TipoAcceso filter in the constructor when filtering by fiscal rules, and lets
     * getView force the in/out state to 0 unless USE_MARCAJES is "A".
     */
    private boolean mIsForLogin = true;
    /**
     * Filled in the constructor with the last client first; this order is the order in which cells
     * show users across pages.
     */
    private ArrayList<cUsuariosAdapterItemSimple> items = new ArrayList<cUsuariosAdapterItemSimple>();

    private OnElementSelected onElementSelected;

    LinearLayout TABLE_LAYOUT;
    /**
     * Row-major: the cell at row a and column b sits at index a * TABLE_COLUMNS + b. The array
     * stays null until setDimensions runs.
     */
    LinearLayout[] cells;
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;

    /**
     * Makes contructInternalTable build the cells only once per adapter.
     */
    boolean isConstructed = false;

    /**
     * Current page, 1-based, changed by setPage, nextPage and previousPage.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * filterByFiscal and pIsForLogin must be non-null, because both Booleans are unboxed. Users
     * whose code equals UltimoCliente are added first and skip the training and fiscal filters
     * below.
     */
    @SuppressLint("WrongThread")
    public cUsuariosTableAdapter(Context pContext, String UltimoCliente, Boolean filterByFiscal, Boolean pIsForLogin) {
        mContext = pContext;

        items.clear();

        mIsForLogin = pIsForLogin;

        // Kept for getView, which inflates one item layout per user shown.
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Construir los artículos de venta
        ArrayList<ContentValues> lstU = cDBUsuarios.getUsuarios();
        for (ContentValues cU : lstU) {
            if (pBasics.isEquals(cU.getAsString("Codigo"), UltimoCliente))
                items.add(AddUsuario(cU));
        }

        // The second pass adds every other user, so the last client stays ahead of them in the
        // list.
        for (ContentValues cU : lstU) {
            if (!pBasics.isEquals(cU.getAsString("Codigo"), UltimoCliente)) {

                // With NO_TRAINING set, training users (TipoAcceso "T") are dropped, whatever the
                // fiscal filter says.
                if (gsRegionData.GetConfigBoolean("NO_TRAINING")) {
                    if (pBasics.isEquals(cU.getAsString("TipoAcceso"), "T")) continue;
                }

                if (!filterByFiscal) {
                    // Sin filtrarlo por fiscal
                    items.add(AddUsuario(cU));
                } else {
                    // Under the Belgium engine the ADMIN user is also hidden; otherwise the rules
                    // match the else branch.
                    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                        if (pBasics.isEquals(cU.getAsString("Codigo"), "ADMIN")) continue;
                        // For login, only "T" users in training mode or "N" users outside it are
                        // listed, and any other TipoAcceso is left out. Example: with
                        // cMain.TRAINING false, a "T" user is skipped and an "N" user is added.
                        if (mIsForLogin) {
                            if (pBasics.isEquals(cU.getAsString("TipoAcceso"), "T") && cMain.TRAINING)
                                items.add(AddUsuario(cU));
                            if (pBasics.isEquals(cU.getAsString("TipoAcceso"), "N") && !cMain.TRAINING)
                                items.add(AddUsuario(cU));
                        } else {
                            items.add(AddUsuario(cU));
                        }
                    } else {
                        if (mIsForLogin) {
                            if (pBasics.isEquals(cU.getAsString("TipoAcceso"), "T") && cMain.TRAINING)
                                items.add(AddUsuario(cU));
                            if (pBasics.isEquals(cU.getAsString("TipoAcceso"), "N") && !cMain.TRAINING)
                                items.add(AddUsuario(cU));
                        } else {
                            items.add(AddUsuario(cU));
                        }
                    }
                }
            }
        }
    }

    public void setImagesVisibility(boolean visibility) {
        imagesVisibility = visibility;
    }

    /**
     * Must be called before setPage or constructPage, which index the cells array without checking
     * the array itself for null.
     */
    public void setDimensions(int tColumnas, int tFilas, LinearLayout pLayoutPadre) {
        TABLE_COLUMNS = tColumnas;
        TABLE_ROWS = tFilas;
        TABLE_LAYOUT = pLayoutPadre;
        contructInternalTable();
    }

    /**
     * Each row gets weight 1 in the vertical parent and each cell weight 1 in its row, so the
     * cells split the parent evenly. For example, a 5 x 5 grid gives cells a fifth of its width
     * and height each.
     */
    private void contructInternalTable() {

        if (!isConstructed) {
            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

            // Clears whatever the parent held, so only the grid remains in it.
            TABLE_LAYOUT.removeAllViews();
            TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);

            for (int a = 0; a < TABLE_ROWS; a++) {

                LinearLayout row = new LinearLayout(mContext);
                row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                row.setWeightSum(TABLE_COLUMNS);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int b = 0; b < TABLE_COLUMNS; b++) {
                    cells[(a * TABLE_COLUMNS) + b] = new LinearLayout(mContext);

                    // Pads each cell by 3 dp and turns clipping off, so children such as elevation
                    // shadows may draw past the cell bounds.
                    int dpFactor = pBasics.DPtoPixels(3);

                    cells[(a * TABLE_COLUMNS) + b].setClipToPadding(false);
                    cells[(a * TABLE_COLUMNS) + b].setClipChildren(false);

                    cells[(a * TABLE_COLUMNS) + b].setPadding(dpFactor, dpFactor, dpFactor, dpFactor);

                    LinearLayout.LayoutParams billLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);

                    cells[(a * TABLE_COLUMNS) + b].setLayoutParams(billLP);
                    row.addView(cells[(a * TABLE_COLUMNS) + b]);
                }
                TABLE_LAYOUT.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }

            isConstructed = true;

        }

    }

    /**
     * Returns 1 when every item fits in one full grid, since then no arrow cell is needed.
     * Otherwise processNumPages counts pages allowing for the arrow cells. Example: a 5 x 5 grid
     * with 26 users gives 2 pages.
     */
    public int getNumPages() {
        // Hay 25 puestos
        // La posición 1 es el anterior
        // La posición 25 es el siguiente
        int elements_per_page = TABLE_COLUMNS * TABLE_ROWS;
        if (items != null) {
            if (items.size() <= elements_per_page) {
                // No hay paginación
                return 1;
            } else {
                return processNumPages(elements_per_page, items.size());
            }
        }
        return 0;
    }

    /**
     * pPage is not checked against getNumPages. A page past the end shows empty cells apart from
     * the previous arrow.
     */
    public void setPage(final int pPage) {
        PAGINA_ACTUAL = pPage;
        constructPage();
    }

    /**
     * Run by the next arrow; does nothing on the last page.
     */
    public void nextPage() {
        if (PAGINA_ACTUAL < getNumPages()) {
            PAGINA_ACTUAL += 1;
            setPage(PAGINA_ACTUAL);

            constructPage();

        }
    }

    /**
     * Run by the previous arrow; does nothing on page 1.
     */
    public void previousPage() {
        if (PAGINA_ACTUAL > 1) {
            PAGINA_ACTUAL -= 1;
            setPage(PAGINA_ACTUAL);

            constructPage();
        }
    }

    /**
     * Empties every cell, then fills each one with an arrow, a user item or an empty view. With no
     * items, it returns leaving every cell blank.
     */
    public void constructPage() {
        // Limpiamos todo para reconstruir
        // los elementos
        for (int a = 0; a < (TABLE_COLUMNS * TABLE_ROWS); a++) {
            if (cells[a] != null)
                cells[a].removeAllViews();
        }

        if (items == null) return;
        if (items.size() <= 0) return;

        for (int a = 0; a < TABLE_ROWS; a++) {
            for (int b = 0; b < TABLE_COLUMNS; b++) {

                // Top-left cell: the previous arrow from page 2 on, otherwise item 0 or an empty
                // view.
                if ((a == 0) && (b == 0)) {
                    // Operadores de paginación

                    if (PAGINA_ACTUAL > 1) {

                        // Si no es la primera página
                        // se pondrán los controles
                        cells[(a * TABLE_COLUMNS) + b].addView(getPreviousView());

                    } else if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {

                        // Es la página 1 y la posición
                        // está dentro del rango
                        cells[(a * TABLE_COLUMNS) + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));

                    } else {
                        // Mostraremos el elemento vacío
                        cells[(a * TABLE_COLUMNS) + b].addView(getEmptyView());
                    }

                } else if ((a == (TABLE_ROWS - 1)) && ((b == TABLE_COLUMNS - 1))) {
                    // Si no es la última página
                    // se pondrán los controles
                    if (PAGINA_ACTUAL < getNumPages()) {

                        // Bottom-right cell: the next arrow unless this is the last page, where it
                        // can hold the final item. Example: a 5 x 5 grid with 48 users puts item
                        // 47 here on page 2.
                        cells[(a * TABLE_COLUMNS) + b].addView(getNextView());

                    } else if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {

                        // Es la última página y la posición
                        // está dentro del rango
                        cells[(a * TABLE_COLUMNS) + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));

                    } else {
                        // Mostraremos el elemento vacío
                        cells[(a * TABLE_COLUMNS) + b].addView(getEmptyView());
                    }
                } else {
                    // Si hay un artículo que mostrar se muestra
                    // si no se pondra un elemento vacío
                    if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {

                        // Inner cells always map to an item index and get an empty view past the
                        // end. constructPage passes no convertView, so getView inflates a new item
                        // for each cell.
                        cells[(a * TABLE_COLUMNS) + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));

                    } else {
                        // Mostraremos el elemento vacío
                        cells[(a * TABLE_COLUMNS) + b].addView(getEmptyView());
                    }
                }
            }
        }
    }

    /**
     * With N = rows x columns, page 1 starts at cell 0. Later pages start after the previous arrow
     * and hold N - 2 items each. Example for 5 x 5: page 1 cell 1 is item 1; page 2 cell 1 is 24 +
     * 0 + 1 - 1 = 24; page 3 cell 1 is 24 + 23 + 1 - 1 = 47.
     */
    public int getElementPosition(final int iPage, final int iRow, final int iCol) {
        int elements_on_first_page = TABLE_COLUMNS * TABLE_ROWS;
        int elements_on_second_page = TABLE_COLUMNS * TABLE_ROWS - 2;

        if (iPage == 1) {
            return iRow * TABLE_COLUMNS + iCol;
        } else {
            return (elements_on_first_page - 1)
                    + (iPage - 2) * (elements_on_second_page)
                    + (iRow * TABLE_COLUMNS + iCol) - 1;
        }

    }

    /**
     * Empties the item list; a later constructPage then leaves every cell blank.
     */
    public void Close() {
        items.clear();
    }

    /**
     * Keeps the whole database row in USUARIO, so click callbacks and getItemArticulo can hand it
     * back. The bitmap is decoded only when the row has image bytes.
     */
    public cUsuariosAdapterItemSimple AddUsuario(ContentValues vContentValues) {
        // add the item to the simple list of articles
        cUsuariosAdapterItemSimple simple_item = new cUsuariosAdapterItemSimple();
        simple_item.setCodigo(vContentValues.getAsString("Codigo"));
        simple_item.setNombre(vContentValues.getAsString("Nombre"));
        simple_item.setImagen(vContentValues.getAsByteArray("Imagen"));

        if (vContentValues.getAsByteArray("Imagen") != null) {
            simple_item.setBITMAP(pImage.GetImagefromBytesNew(vContentValues.getAsByteArray("Imagen")));
        }

        simple_item.USUARIO = vContentValues;
        return simple_item;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the user's code, not the item object.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public ContentValues getItemArticulo(int position) {
        return items.get(position).USUARIO;
    }

    public long getItemId(int position) {
        return position;
    }

    /** Returns true if fast */
    public boolean isFastEnough() {
        return true;
    }

    /**
     * True from API 11 upward.
     */
    public static Boolean IsHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;

    }

    LayoutInflater infalInflater;

    /**
     * Plain LinearLayout that fills cells with no item or arrow.
     */
    public View getEmptyView() {
        return new LinearLayout(mContext);
    }

    /**
     * Builds the previous arrow: a centred image over a themed button background. A tap moves back
     * one page and rebuilds the grid.
     */
    public View getPreviousView() {
        LinearLayout mainParent = new LinearLayout(mContext);
        mainParent.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainParent.setGravity(Gravity.CENTER);

        ImageView img = new ImageView(mContext);
        img.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_prev", ""));
        mainParent.addView(img);

        mainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        mainParent.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));

        return mainParent;
    }

    /**
     * Same as getPreviousView, with the next image and nextPage.
     */
    public View getNextView() {
        LinearLayout mainParent = new LinearLayout(mContext);
        mainParent.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainParent.setGravity(Gravity.CENTER);

        ImageView img = new ImageView(mContext);
        img.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_next", ""));
        mainParent.addView(img);

        mainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        mainParent.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));
        return mainParent;
    }

    // Funciones de Selección
    View.OnClickListener OCL = new View.OnClickListener() {
        // Assumes the view is a cUsuariosAdapterItem, and passes its code and database row to the
        // registered listener.
        public void onClick(View v) {
            doOnClick(v, ((cUsuariosAdapterItem) v).getCodigo(), ((cUsuariosAdapterItem) v).getSimple().USUARIO);
        }
    };
    /**
     * Returns true so the long click is consumed and no plain click follows it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cUsuariosAdapterItem) v).getCodigo(), ((cUsuariosAdapterItem) v).getSimple().USUARIO);

            return true;
        }
    };

    /**
     * Inflates the fpos layout for the two factorypos market kinds and the standard layout
     * otherwise, then fills it from items at position. The in/out records set the item's state
     * unless in login mode with USE_MARCAJES other than "A". Any non-local connection then forces
     * state 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View getView(int position, View convertView, ViewGroup parent) {
        cUsuariosAdapterItem item = (cUsuariosAdapterItem) convertView;
        if (item == null) {
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case factorypos_market:
                case factorypos_cashr_market:
                    item = (cUsuariosAdapterItem) infalInflater.inflate(R.layout.login_new_item_fpos, parent, false);
                    break;
                default:
                    item = (cUsuariosAdapterItem) infalInflater.inflate(R.layout.login_new_item, parent, false);
                    break;
            }

        }

        item.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            item.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));

        if (isFastEnough()) {
            item.setClickable(true);
            item.setOnClickListener(OCL);
            item.setOnLongClickListener(OLCL);
        } else {
            // Here the handler stands in for the listeners. A press starts a one-second timer
            // thread that fires OLCL on the UI thread, and a release before then runs OCL. A move
            // of 25 pixels or more cancels the timer and unpresses the item.
            item.setClickable(false);
            item.setOnTouchListener(new View.OnTouchListener() {

                private Thread interruptor;
                private float mLastTouchX;
                private float mLastTouchY;
                private float mPosX;
                private float mPosY;
                private float mPriX;
                private float mPriY;

                private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

                private boolean isScrolling = false;
                private boolean longClickFired = false;

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        ((cUsuariosAdapterItem) v).setPressed();
                        final float x = ev.getX();
                        final float y = ev.getY();

                        mLastTouchX = x;
                        mLastTouchY = y;
                        mPriX = x;
                        mPriY = y;

                        // Save the ID of this pointer.
                        mActivePointerId = ev.getPointerId(0);

                        isScrolling = false;

                        // Fires a long click if the press lasts one second
                        interruptor = new Thread() {
                            public void run() {
                                try {
                                    // Cancel, an early release or a drag interrupts the timer. An
                                    // interrupt during sleep lands in the empty catch, so nothing
                                    // fires.
                                    Thread.sleep(1000);
                                    if (!isInterrupted()) {
                                        Log.d("THREAD", "LAUNCHED");
                                        longClickFired = true;
                                        isScrolling = false;

                                        // View state and the listeners are touched from the UI
                                        // thread through post, not from the timer thread.
                                        v.post(new Runnable() {

                                            @SuppressLint("NewApi")
                                            @Override
                                            public void run() {
                                                ((cUsuariosAdapterItem) v).setUnpressed();
                                                OLCL.onLongClick(v);
                                            }
                                        });
                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        };
                        longClickFired = false;
                        interruptor.start();
                        return true;
                    }

                    if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (interruptor != null)
                            interruptor.interrupt();

                        isScrolling = false;
                        ((cUsuariosAdapterItem) v).setUnpressed();
                        return true;
                    }

                    if (ev.getAction() == MotionEvent.ACTION_UP) {

                        // Once the long click has fired, the release does nothing more.
                        if (!longClickFired) {
                            if (interruptor != null)
                                interruptor.interrupt();

                            v.post(new Runnable() {

                                @Override
                                public void run() {
                                    OCL.onClick(v);
                                    ((cUsuariosAdapterItem) v).setUnpressed();
                                }
                            });

                            isScrolling = false;
                        }
                        return true;
                    }

                    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.d("onTouch()", "MOVE EVENT CATCH ... " + ev.getAction());

                        // Find the index of the active pointer and fetch its
                        // position
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        // Whatever their names, each flag marks a drift of at least 25 pixels from
                        // the press point in one direction.
                        boolean ldown = mPriX <= x - 25;
                        boolean udown = mPriY <= y - 25;
                        boolean rdown = mPriX >= x + 25;
                        boolean bdown = mPriY >= y + 25;

                        if (udown || ldown || rdown || bdown || isScrolling) {
                            if (interruptor != null)
                                interruptor.interrupt();

                            if (!isScrolling) {
                                isScrolling = true;
                                ((cUsuariosAdapterItem) v).setUnpressed();
                            }
                            // Returning false once dragging lets the event go on to the view's own
                            // handling.
                            return false;
                        }
                        return true;
                    }
                    ((cUsuariosAdapterItem) v).setUnpressed();
                    return false;
                }
            });
        }


        // Both branches set the same fields; only ConstructView's argument differs, true when the
        // view was showing a different item.
        if (item.getSimple() != items.get(position)) {
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));

            item.setImagesVisibility(this.imagesVisibility);

            // Example: at login with USE_MARCAJES "A", a user whose last record is "O" gets state
            // 2; with any other setting the state is 0.
            if (mIsForLogin && !pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A"))
                item.setItemState(0);
            else
                item.setItemState(this.getUserInOutState(items.get(position).getCodigo()));

            // Si no es local lo pone libre
            if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                // Runs after the in/out lookup, so a non-local connection always shows state 0.
                item.setItemState(0);
            }

            item.ConstructView(true);
        } else {
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));
            item.setImagesVisibility(this.imagesVisibility);

            if (mIsForLogin && !pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A"))
                item.setItemState(0);
            else
                item.setItemState(this.getUserInOutState(items.get(position).getCodigo()));

            // Si no es local lo pone libre
            if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                item.setItemState(0);
            }
            item.ConstructView(false);
        }

        return item;
    }

    public void setOnElementSelected(OnElementSelected pOnElementSelected) {

        this.onElementSelected = pOnElementSelected;

    }

    /**
     * Does nothing when no listener is set, so taps before setOnElementSelected are dropped.
     */
    protected void doOnClick(Object pView, Object pCodigo, ContentValues pValues) {

        if (onElementSelected != null)

            onElementSelected.onClick(pView, pCodigo, pValues);
    }

    protected void doOnLongClick(Object pView, Object pCodigo, ContentValues pValues) {

        if (onElementSelected != null)

            onElementSelected.onLongClick(pView, pCodigo, pValues);
    }

    /**
     * Receives the tapped view, the user's code and the full user row from the database.
     */
    public static interface OnElementSelected {

        void onClick(Object pView, Object pCodigo, ContentValues pValues);

        void onLongClick(Object pView, Object pCodigo, ContentValues pValues);
    }

    ;

    /**
     * Any value other than "O" from the last in/out record gives 1.
     */
    private int getUserInOutState(String pCodigo) {
        // 2 = fuera, 1 = dentro
        if (pBasics.isEquals("O", cDBInOut.GetLastInOut(pCodigo)))
            return 2;
        else
            return 1;

    }

    /**
     * Adds up the items covered page by page until counter reaches elements - 1. The first page
     * adds N - 1 and every later page N - 2, because each arrow takes a cell. Example with N = 25
     * and 49 users: 24, 47, 70, giving 3 pages. With 48 users it stops at 47 and gives 2, with the
     * last item in page 2's bottom-right cell.
     */
    private int processNumPages(int elements_per_page, int elements) {

        int counter = 0;
        int pages = 0;

        while (counter < (elements - 1)) {
            if (counter == 0) {
                // Primera página
                counter += elements_per_page - 1;
            } else {
                counter += elements_per_page - 2;
            }
            pages++;
        }

        return pages;
    }

}
