/*
 * Shows the products of one family as a paged grid of tiles inside a caller-supplied LinearLayout.
 * The constructor wraps each article of the family in a simple item. setDimensions then builds the
 * rows × columns grid of cells once. setPage, nextPage and previousPage refill those cells through
 * constructPage. Pages after the first give their first cell to a "previous" button, and pages
 * before the last give their last cell to a "next" button, so item positions shift page by page.
 * Taps and long presses on tiles go through the shared OCL and OLCL listeners to the single
 * OnElementSelected callback, and setDimensions must run before any page is built, since cells
 * stays null until then.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoProductosTableAdapter {

    /**
     * Grid size defaults to 5 × 5 until setDimensions replaces it; every index into cells is
     * computed row-major as row * TABLE_COLUMNS + column.
     */
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;
    LinearLayout TABLE_LAYOUT;
    /**
     * Holds one container per grid cell, created once by contructInternalTable and emptied and
     * refilled on every page change.
     */
    LinearLayout[] cells;

    private Context mContext;
    private boolean imagesVisibility = true;
    private OnElementSelected onElementSelected;

    LayoutInflater infalInflater;

    private ArrayList<cDocumentoProductosAdapterItemSimple> items = new ArrayList<cDocumentoProductosAdapterItemSimple>();

    /**
     * Loads the articles of the given family. When cPersistDocFamilias.getArticulos returns null,
     * items stays empty and the grid later shows no tiles.
     */
    public cDocumentoProductosTableAdapter(Context context, String codigofamilia) {
        mContext = context;
        items.clear();
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (cPersistDocFamilias.getArticulos(codigofamilia) != null) {
            for (cPersistDocArticulos.cArticulo item : cPersistDocFamilias.getArticulos(codigofamilia).getArticulos()) {
                // Each article becomes a lightweight item that keeps the source article in
                // ARTICULO, so click callbacks can hand the full article back.
                items.add(AddProducto(item));
            }
        }
    }

    public void setImagesVisibility(boolean value) {
        imagesVisibility = value;
    }

    /**
     * Stores the grid size and target layout, then builds the cells. Because contructInternalTable
     * is guarded by isConstructed, only the first call creates cells; later calls change the
     * counts used by paging but keep the cells already built.
     */
    public void setDimensions(int columns, int rows, LinearLayout table) {
        this.TABLE_COLUMNS = columns;
        this.TABLE_ROWS = rows;
        this.TABLE_LAYOUT = table;

        contructInternalTable();
    }

    /**
     * Set after the first build so repeated setDimensions calls do not clear and rebuild the
     * table.
     */
    boolean isConstructed = false;

    private void contructInternalTable() {
        if (!isConstructed) {
            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];
            // Clears whatever the target layout already contained, so the grid fully owns its
            // children.
            TABLE_LAYOUT.removeAllViews();

            TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < TABLE_ROWS; i++) {
                // Creamos y establecemos valores a la fila.
                LinearLayout rowLayout = new LinearLayout(mContext);
                // Height 0 with weight 1 makes every row take an equal share of the table height.
                LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                rowLayout.setLayoutParams(rowLayoutParam);
                // With a weight sum equal to the column count and each cell weighted 1 at width 0,
                // each cell gets exactly 1/columns of the row width.
                rowLayout.setWeightSum(TABLE_COLUMNS);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < TABLE_COLUMNS; j++) {
                    // Creamos y establecemos valores a la celda.
                    cells[i * TABLE_COLUMNS + j] = new LinearLayout(mContext);
                    // Keeps one touch sequence within a single child of the cell instead of
                    // splitting it across several children.
                    cells[i * TABLE_COLUMNS + j].setMotionEventSplittingEnabled(false);

                    // Both branches pad every side of the cell by the configured
                    // SalesProductsSeparation dimension, cast to whole pixels.
                    if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsWithElevation", "")) {
                        int separation = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsSeparation", "");
                        cells[i * TABLE_COLUMNS + j].setPadding(separation, separation, separation, separation);
                    } else {
                        int separation = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsSeparation", "");
                        cells[i * TABLE_COLUMNS + j].setPadding(separation, separation, separation, separation);
                    }
                    LinearLayout.LayoutParams cellLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    cells[i * TABLE_COLUMNS + j].setLayoutParams(cellLayoutParam);

                    // From Lollipop on, the cell lets its children draw into the padding and
                    // outside their own bounds; older versions keep the default clipping.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        cells[i * TABLE_COLUMNS + j].setClipToPadding(false);
                        cells[i * TABLE_COLUMNS + j].setClipChildren(false);
                    } else {
                        cells[i * TABLE_COLUMNS + j].setClipToPadding(true);
                        cells[i * TABLE_COLUMNS + j].setClipChildren(true);
                    }

                    // Aadimos la celda a la fila.
                    rowLayout.addView(cells[i * TABLE_COLUMNS + j]);
                }
                // Aadimos la fila a la tabla.
                TABLE_LAYOUT.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            isConstructed = true;
        }
    }

    /**
     * Total pages for the current item count. Up to rows × columns items fit on one page with no
     * navigation cells; beyond that, processNumPages accounts for the cells used by the buttons.
     * An empty list also gives 1.
     */
    public int getNumPages() {
        if (items != null) {
            int lCols = TABLE_COLUMNS * TABLE_ROWS;
            if (items.size() <= lCols) {
                return 1;
            } else {
                // Evaluamos el nmero de pginas.
                return processNumPages(lCols, items.size());
            }
        }

        return 0;
    }

    /**
     * Current page, counted from 1; getElementPosition and constructPage both rely on this base.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * Sets the page without range checks and rebuilds the grid at once.
     */
    public void setPage(int value) {
        PAGINA_ACTUAL = value;
        constructPage();
    }

    /**
     * Advances only while the current page is below the total. setPage already rebuilds the cells,
     * and constructPage then rebuilds them again with the same result.
     */
    public void nextPage() {
        if (PAGINA_ACTUAL < getNumPages()) {
            setPage(PAGINA_ACTUAL + 1);
            constructPage();
        }
    }

    /**
     * Goes back only from page 2 or later.
     */
    public void previousPage() {
        if (PAGINA_ACTUAL > 1) {
            setPage(PAGINA_ACTUAL - 1);
            constructPage();
        }
    }

    /**
     * Rebuilds every cell for PAGINA_ACTUAL. Cells are emptied first, so a page with fewer items
     * leaves no tiles from the previous page. cells must already exist, which means setDimensions
     * must have run.
     */
    public void constructPage() {
        // Vaciamos todas las celdas
        for (int i = 0; i < TABLE_COLUMNS * TABLE_ROWS; i++) {
            if (cells[i] != null)
                cells[i].removeAllViews();
        }

        if (items == null)
            return;

        if (items.size() <= 0)
            return;

        // Aadimos las paginas de produtos
        for (int i = 0; i < TABLE_ROWS; i++) {
            for (int j = 0; j < TABLE_COLUMNS; j++) {
                // Si es el primer elemento
                if (i == 0 && j == 0) {
                    // Si no estamos en la primera pgina colocamos un 'atrs'
                    if (PAGINA_ACTUAL > 1) {
                        // Si no hemos rebasado el nmero de pginas aadimos la vista anterior
                        cells[i * TABLE_COLUMNS + j].addView(getPreviousView());
                    } else {
                        if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            cells[i * TABLE_COLUMNS + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                    // Si es el ltimo elemento
                } else if (i == TABLE_ROWS - 1 && j == TABLE_COLUMNS - 1) {
                    // Si no estamos en la ltima pgina colocamos un 'siguiente'
                    if (PAGINA_ACTUAL < getNumPages()) {
                        // Si no hemos rebasado el nmero de pginas aadimos la vista siguiente
                        cells[i * TABLE_COLUMNS + j].addView(getNextView());
                    } else {
                        if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            cells[i * TABLE_COLUMNS + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                    // Si es entre medios
                } else {
                    // Positions past the end of the list get a blank view, so the grid keeps its
                    // shape on a partly filled last page.
                    if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                        cells[i * TABLE_COLUMNS + j].addView(getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
                    } else {
                        cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                    }
                }
            }
        }
    }

    /**
     * Maps a cell to an index in items. On page 1, cells map straight through; on a 5 × 5 grid,
     * cell (4,3) is index 23. From page 2 on, the first cell is the "previous" button, and each
     * earlier page after the first holds lCols - 2 items. With 25 cells on page 2, cell (0,1)
     * gives 24 - 1 + 0 + 1 = 24 (wait: 25 - 1 + 0 * 23 + 1 - 1 = 24), which follows page 1's last
     * shown index 23; cell (4,4) gives 47 and is used only when page 2 is the last page.
     */
    public int getElementPosition(int pagina, int fila, int columna) {
        if (pagina == 1) {
            return (fila * TABLE_COLUMNS + columna);
        } else {
            return (TABLE_COLUMNS * TABLE_ROWS) - 1 + (pagina - 2) * ((TABLE_ROWS * TABLE_COLUMNS) - 2) + (fila * TABLE_COLUMNS + columna) - 1;
        }
    }

    /**
     * Empties the item list. Afterwards constructPage only clears the cells and getNumPages
     * reports 1.
     */
    public void Close() {
        items.clear();
    }

    /**
     * Copies code, name, image flags and color from the article. The image starts as null, and the
     * original article is kept in ARTICULO.
     */
    public cDocumentoProductosAdapterItemSimple AddProducto(cPersistDocArticulos.cArticulo item) {
        cDocumentoProductosAdapterItemSimple aItem = new cDocumentoProductosAdapterItemSimple();
        aItem.setCodigo(item.codigo);
        aItem.setNombre(item.nombre);
        aItem.setImagen(null);
        aItem.setHasImage(item.hasimage);
        aItem.setHasColor(item.hascolor);
        aItem.setColor(item.color);
        aItem.ARTICULO = item;

        return aItem;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the item's code, not the item object.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public cPersistDocArticulos.cArticulo getItemArticulo(int position) {
        return items.get(position).ARTICULO;
    }

    /**
     * The id is simply the position in items.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * True on API level 11 and above.
     */
    public static Boolean IsHoneycomb() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always true, so getView attaches the shared click and long-click listeners.
     */
    public boolean isFastEnough() {
        return true;
    }

    /**
     * Blank filler for cells past the end of the list.
     */
    public View getEmptyView() {
        LinearLayout nextLayout = new LinearLayout(mContext);

        return nextLayout;
    }

    /**
     * Centered "page_prev" image on the configurable navigation background. A tap calls
     * previousPage, which rebuilds the whole grid, this button included.
     */
    public View getPreviousView() {
        LinearLayout nextLayout = new LinearLayout(mContext);

        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the cell container
        // accepts it and the button fills the cell.
        TableLayout.LayoutParams lpLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        nextLayout.setLayoutParams(lpLayout);

        nextLayout.setGravity(Gravity.CENTER);

        ImageView nextImage = new ImageView(mContext);
        nextImage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_prev", ""));
        nextLayout.addView(nextImage);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        nextLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));


        return nextLayout;
    }

    /**
     * Mirror of getPreviousView with the "page_next" image; a tap calls nextPage.
     */
    public View getNextView() {
        LinearLayout nextLayout = new LinearLayout(mContext);

        TableLayout.LayoutParams lpLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        nextLayout.setLayoutParams(lpLayout);

        nextLayout.setGravity(Gravity.CENTER);

        ImageView nextImage = new ImageView(mContext);
        nextImage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_next", ""));
        nextLayout.addView(nextImage);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        nextLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl", ""));

        return nextLayout;
    }

    /**
     * Builds the tile for items[position]. constructPage passes a null convertView, so a new
     * productos_item_documento view is inflated for each cell on each rebuild. The inflated root
     * must be a cDocumentoProductosAdapterItem, or the cast fails.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        cDocumentoProductosAdapterItem item = (cDocumentoProductosAdapterItem) (convertView);

        if (item == null) {
            convertView = infalInflater.inflate(R.layout.productos_item_documento, parent, false);
            item = (cDocumentoProductosAdapterItem) convertView;
        } else {
            convertView = item;
        }

        TableLayout.LayoutParams lpLayout = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(lpLayout);

        // Since isFastEnough returns true, every tile reuses the OCL and OLCL instances, and both
        // read the code and article back from the tile itself.
        if (isFastEnough()) {
            convertView.setClickable(true);
            convertView.setOnClickListener(OCL);
            convertView.setOnLongClickListener(OLCL);
        } else {
            convertView.setClickable(false);
            convertView.setOnTouchListener(new View.OnTouchListener() {
                private static final int INVALID_POINTER_ID = -1;
                private float mLastTouchX;
                private float mLastTouchY;
                private float mPosX;
                private float mPosY;
                private float mPriX;
                private float mPriY;
                private int mActivePointerId = INVALID_POINTER_ID;
                private boolean isScrolling = false;
                private boolean longClickFired = false;


                private Thread interruptor;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((cDocumentoProductosAdapterItem) v).setPressed();
                        final float x = event.getX();
                        final float y = event.getY();
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mPriX = x;
                        mPriY = y;
                        mActivePointerId = event.getPointerId(0);
                        isScrolling = false;

                        // Lanza la pulsación larga si no se interrumpe en un segundo
                        interruptor = new Thread() {
                            public void run() {

                                try {
                                    Thread.sleep(1000);
                                    if (!Thread.currentThread().isInterrupted()) {
                                        Log.d("THREAD", "LAUNCHED");
                                        longClickFired = true;
                                        isScrolling = false;
                                        v.post(new Runnable() {
                                            public void run() {
                                                ((cDocumentoProductosAdapterItem) v).setUnpressed();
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
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (interruptor != null)
                            interruptor.interrupt();
                        ((cDocumentoProductosAdapterItem) v).setUnpressed();
                        isScrolling = false;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!longClickFired) {
                            if (interruptor != null)
                                interruptor.interrupt();
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((cDocumentoProductosAdapterItem) v).setUnpressed();
                                }
                            }, 50);
                            OCL.onClick(v);
                            isScrolling = false;
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.d("onTouch()", "MOVE EVENT CATCH ... " + event.getAction());

                        final int pointerId = event.findPointerIndex(mActivePointerId);
                        final float x = event.getX(pointerId);
                        final float y = event.getY(pointerId);
                        if ((mPriX <= x - 25) || (mPriY <= y - 25) || (mPriX >= x + 25) || (mPriY >= y + 25) || isScrolling) {
                            //cancel event ...
                            if (interruptor != null)
                                interruptor.interrupt();
                            if (!isScrolling) {
                                isScrolling = true;
                                ((cDocumentoProductosAdapterItem) v).setUnpressed();
                            }

                            return false;
                        }

                        return true;

                    } else {
                        ((cDocumentoProductosAdapterItem) v).setUnpressed();
                        return false;
                    }
                }

            });
        }

        // The check is identity, not equality. ConstructView receives true when the tile was bound
        // to a different item object, such as a freshly inflated tile, and false when the same
        // item is bound again; the fields copied are the same in both branches.
        if (item.getSimple() != items.get(position)) {
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));
            item.setImagesVisibility(imagesVisibility);
            item.ConstructView(true);
        } else {
            item.setCodigo(items.get(position).getCodigo());
            item.setNombre(items.get(position).getNombre());
            item.setImagen(items.get(position).getImagen());
            item.setSimple(items.get(position));
            item.setImagesVisibility(imagesVisibility);
            item.ConstructView(false);
        }

        return convertView;
    }

    /**
     * Counts pages until n - 1 items are covered: the first page adds celdas - 1 (it has only a
     * "next" cell), and each later page adds celdas - 2 (it has "previous" and "next" cells).
     * Using n - 1 accounts for the last page's final cell holding an item instead of "next". With
     * 25 cells and 30 items, the target is 29; page 1 reaches 24 and page 2 reaches 47, so the
     * result is 2. With 48 items, the target is 47, and the result is still 2. With 49 items, it
     * becomes 3.
     */
    private int processNumPages(int celdas, int numelements) {
        int finalCount = 0;
        int count = 0;
        int numelementos = numelements - 1;

        while (count < numelementos) {
            if (count == 0) {
                count = count + celdas - 1;
            } else {
                count = count + celdas - 2;
            }
            finalCount++;
        }

        return finalCount;
    }

    /**
     * Shared tap handler. It logs timing, then forwards the tile, its code and its source article
     * to the external callback.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", true);
            doOnClick(v, ((cDocumentoProductosAdapterItem) v).getCodigo(), ((cDocumentoProductosAdapterItem) v).getSimple().ARTICULO);
        }
    };

    /**
     * Returning true consumes the long press, so Android does not also deliver a click for the
     * same touch.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cDocumentoProductosAdapterItem) v).getCodigo(), ((cDocumentoProductosAdapterItem) v).getSimple().ARTICULO);
            return true;
        }
    };

    // Gestin de eventos externos sobre el elemento.
    public void setOnElementSelected(OnElementSelected value) {
        onElementSelected = value;
    }

    /**
     * Does nothing when no OnElementSelected listener has been registered.
     */
    protected void doOnClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo) {
        if (onElementSelected != null) onElementSelected.onClick(view, codigo, articulo);
    }

    protected void doOnLongClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo) {
        if (onElementSelected != null) onElementSelected.onLongClick(view, codigo, articulo);
    }

    /**
     * Callback the owning screen implements to react to product taps and long presses. view is the
     * tile, codigo its code, and articulo the article it was built from.
     */
    public interface OnElementSelected {
        void onClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo);

        void onLongClick(Object view, Object codigo, cPersistDocArticulos.cArticulo articulo);
    }
}
