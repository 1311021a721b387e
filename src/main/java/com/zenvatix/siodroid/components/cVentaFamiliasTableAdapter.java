/*
 * Lays out the families loaded from cPersistFamilias as a paged grid of equal-size cells inside a
 * LinearLayout supplied by the caller, and tracks which family is selected. setDimensions must run
 * first, because it builds the cells array that constructPage indexes when it fills every cell for
 * PAGINA_ACTUAL. Page 1 starts with an item in the first cell. Later pages put a previous button
 * there, and the last cell holds a next button while more pages follow, so getNumPages and
 * getElementPosition both count those button cells as taken. Item clicks go through doOnClick,
 * which moves the selection highlight and forwards the click to the OnElementSelected listener.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class cVentaFamiliasTableAdapter {

    /**
     * Code of the selected family. getView compares it with each item's code to set that view's
     * isSe flag, and ResetFamiliaSelected and doOnClick change it.
     */
    private String FamiliaSeleccionada = "";

    private Context mContext;
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;
    LinearLayout TABLE_LAYOUT;
    /**
     * Cells in row-major order at index row * TABLE_COLUMNS + col. The array is null until
     * setDimensions builds the grid.
     */
    LinearLayout[] cells;
    LayoutInflater infalInflater;
    private boolean imagesVisibility = true;
    private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();
    private OnElementSelected onElementSelected;

    /**
     * Set once the grid exists. RefreshContent redraws only when it is true, and
     * contructInternalTable uses it to build the grid just once.
     */
    boolean isConstructed = false;

    /**
     * Current page, counted from 1. getElementPosition treats page 1 as the only page without a
     * previous button.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * Copies every family into items through AddFamilia, and a null family list leaves items
     * empty. The grid is not built here, so setDimensions must be called before any page is drawn.
     */
    public cVentaFamiliasTableAdapter(Context c) {
        super();
        mContext = c;
        items.clear();
        infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (cPersistFamilias.getFamilias() != null) {
            for (cPersistFamilias.cFamilia ib : cPersistFamilias.getFamilias()) {
                items.add(AddFamilia(ib));
            }
        }
    }

    /**
     * Selects the "*****" marker when favorites have content. Otherwise it selects the first
     * family's code, or the marker again when there are no families. It then redraws, so the grid
     * from setDimensions must already exist, because constructPage reads cells.
     */
    public void ResetFamiliaSelected(){
        if (cPersistFamilias.FavoritesHasContent()) {
            FamiliaSeleccionada = "*****";
        } else {
            if (cPersistFamilias.getLength() > 0)
                FamiliaSeleccionada = cPersistFamilias.getFamilias().get(0).codigo;
            else
                FamiliaSeleccionada = "*****";
        }
        this.constructPage();
    }


    public void setImagesVisibility(boolean visible) {
        this.imagesVisibility = visible;
    }

    /**
     * Reloads items from cPersistFamilias and keeps PAGINA_ACTUAL unchanged. It redraws only once
     * the grid exists, so it can be called before setDimensions.
     */
    public void RefreshContent() {
        this.items.clear();
        if (cPersistFamilias.getFamilias() != null) {
            for (cPersistFamilias.cFamilia ib : cPersistFamilias.getFamilias()) {
                this.items.add(AddFamilia(ib));
            }
        }
        if(this.isConstructed)
            this.constructPage();
    }

    /**
     * The sizes and target layout are stored before building because contructInternalTable reads
     * these fields.
     */
    public void setDimensions(int colums, int rows, LinearLayout tableLayout) {
        this.TABLE_COLUMNS = colums;
        this.TABLE_ROWS = rows;
        this.TABLE_LAYOUT = tableLayout;


        this.contructInternalTable();
    }

    private void contructInternalTable() {

        // Only the first call builds the grid. Later calls return here, so the cells array keeps
        // the size given in the first setDimensions call.
        if (this.isConstructed) return;


        cells = new LinearLayout[this.TABLE_ROWS * this.TABLE_COLUMNS];
        this.TABLE_LAYOUT.removeAllViews();
        this.TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
        for (int i1 = 0; i1 < this.TABLE_ROWS; i1++) {
            LinearLayout curRow = new LinearLayout(this.mContext);
            // Each row gets height 0 with weight 1, and each cell gets width 0 with weight 1 under
            // a weight sum of TABLE_COLUMNS. As a result, rows share the height equally and cells
            // share each row's width equally.
            LinearLayout.LayoutParams rawP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            curRow.setLayoutParams(rawP);
            curRow.setWeightSum(this.TABLE_COLUMNS);
            curRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < this.TABLE_COLUMNS; j++) {
                cells[i1 * this.TABLE_COLUMNS + j] = new LinearLayout(this.mContext);
                cells[i1 * this.TABLE_COLUMNS + j].setPadding(2, 2, 2, 2);
                LinearLayout .LayoutParams cp = new LinearLayout .LayoutParams(0, LinearLayout .LayoutParams.MATCH_PARENT, 1);
                cells[i1 * this.TABLE_COLUMNS + j].setLayoutParams(cp);
                curRow.addView(cells[i1 * this.TABLE_COLUMNS + j]);
            }
            this.TABLE_LAYOUT.addView(curRow,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        isConstructed = true;
    }

    /**
     * Returns 1 when all items fit in one page, including when there are none, because a single
     * page needs no next button and can use every cell. Otherwise processNumPages counts pages
     * with the button cells left out.
     */
    public int getNumPages() {
        //calculamos numero de peginas
        int totalElements = this.TABLE_COLUMNS * this.TABLE_ROWS;
        if (this.items != null) {
            if (this.items.size() <= totalElements) {
                return 1;
            } else {
                return processNumPages(totalElements, this.items.size());
            }
        }
        return 0;
    }

    public void setPage(int newPage) {
        this.PAGINA_ACTUAL = newPage;
        this.constructPage();
    }

    /**
     * Moves forward only while PAGINA_ACTUAL is below getNumPages, so it stays put on the last
     * page.
     */
    public void nextPage() {
        int numPages = this.getNumPages();
        if (this.PAGINA_ACTUAL < numPages) {
            this.setPage(this.PAGINA_ACTUAL + 1);
            this.constructPage();
        }
    }

    /**
     * Stays on page 1 when already there.
     */
    public void previousPage() {
        if (this.PAGINA_ACTUAL > 1) {
            this.setPage(this.PAGINA_ACTUAL - 1);
            this.constructPage();
        }
    }

    public void constructPage() {

        // Clears all cells first, so that with no items the early returns below leave a blank grid
        // instead of the old page.
        for (int i = 0; i < this.TABLE_COLUMNS * this.TABLE_ROWS; i++) {
            if (cells[i] != null)
                cells[i].removeAllViews();
        }

        if (this.items == null)
            return;

        if (this.items.size() <= 0)
            return;

        for (int nRow = 0; nRow < this.TABLE_ROWS; nRow++) {
            for (int nCol = 0; nCol < this.TABLE_COLUMNS; nCol++) {
                // The first cell is the previous button on any page after the first. On page 1 it
                // holds item 0.
                if ((nRow == 0) && (nCol == 0)) {
                    // first
                    if (PAGINA_ACTUAL > 1) {
                        // previous button
                        cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getPreviousView());
                    } else {
                        if (this.getElementPosition(PAGINA_ACTUAL, nRow, nCol) < this.items.size()) {
                            cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getView(this.getElementPosition(PAGINA_ACTUAL, nRow, nCol), null, null));
                        } else cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getEmptyView());
                    }
                } else if ((nRow == this.TABLE_ROWS - 1) && (nCol == this.TABLE_COLUMNS - 1)) {
                    // last
                    // next button
                    if (PAGINA_ACTUAL < this.getNumPages())
                        cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getNextView());
                    else {
                        // On the last page the final cell shows an item if one is left. For
                        // example, with 25 items in a 5 by 5 grid there is only one page, so item
                        // 24 sits in the last cell.
                        if (this.getElementPosition(PAGINA_ACTUAL, nRow, nCol) < this.items.size()) {
                            cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getView(this.getElementPosition(PAGINA_ACTUAL, nRow, nCol), null, null));
                        } else
                            cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getEmptyView());
                    }
                } else {
                    // Positions past the end of items get an empty view.
                    if (this.getElementPosition(PAGINA_ACTUAL, nRow, nCol) < this.items.size())
                        cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getView(this.getElementPosition(PAGINA_ACTUAL, nRow, nCol), null, null));
                    else
                        cells[nRow * this.TABLE_COLUMNS + nCol].addView(this.getEmptyView());
                }
            }
        }


    }

    /**
     * Page 1 holds numberOfElementsPerPage - 1 items because of the next button, and later pages
     * hold numberOfElementsPerPage - 2 because of both buttons. For 25 cells and 30 items,
     * curElement goes 0, 24, 47, which gives 2 pages. The loop stops once curElement is no longer
     * below totalElements - 1.
     */
    private int processNumPages(int numberOfElementsPerPage, int totalElements) {
        int numPages = 0;
        int curElement = 0;

        while (curElement < totalElements - 1) {
            if (curElement == 0) {
                curElement += numberOfElementsPerPage - 1;
            } else {
                curElement += numberOfElementsPerPage - 2;
            }
            numPages += 1;
        }

        return numPages;
    }

    /**
     * Maps a cell to an item index. Page 1 counts from cell 0. On later pages cell 0 is the
     * previous button, so indexes start after page 1's items (24 for a 5 by 5 grid), add 23 for
     * each full middle page, and subtract one for that button cell. For example, page 2, row 0,
     * col 1 gives 24 + 0 + 1 - 1 = 24.
     */
    public int getElementPosition(int currentPage, int nRow, int nCol) {
        if (currentPage == 1) {
            return nRow * this.TABLE_COLUMNS + nCol;
        } else {
            int firstPage = this.TABLE_COLUMNS * this.TABLE_ROWS - 1;
            int restPages = ((currentPage - 2) * (this.TABLE_COLUMNS * this.TABLE_ROWS - 2)) + (nRow * this.TABLE_COLUMNS + nCol) - 1;

            return firstPage + restPages;
        }
    }

    /**
     * Empties items, so a later constructPage leaves every cell blank.
     */
    public void Close() {
        this.items.clear();
    }

    /**
     * Wraps a family in a display item. The image starts as null, and the source family is kept in
     * FAMILIA so the click callbacks can pass it on.
     */
    public cVentaFamiliasAdapterItemSimple AddFamilia(cPersistFamilias.cFamilia f) {
        cVentaFamiliasAdapterItemSimple ass = new cVentaFamiliasAdapterItemSimple();

        ass.setCodigo(f.codigo);
        ass.setNombre(f.nombre);
        ass.setImagen(null);
        ass.setHasImage(f.hasimage);
        ass.setHasColor(f.hascolor);
        ass.setColor(f.color);
        ass.FAMILIA = f;

        return ass;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the family code, not the wrapper item.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();
    }

    public cPersistFamilias.cFamilia getItemFamilia(int position) {
        return items.get(position).FAMILIA;
    }


    /**
     * True on API level 11 (Honeycomb) or later.
     */
    public static Boolean IsHoneycomb() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return false;
        else return true;
    }

    public boolean isFastEnough() {
        return true;
    }


    public View getEmptyView(){
        return new LinearLayout(this.mContext);
    }

    public View getPreviousView(){
        TableLayout.LayoutParams lp;
        LinearLayout prevView;
        ImageView ivaux;

        prevView = new LinearLayout(this.mContext);
        lp = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        prevView.setLayoutParams(lp);
        prevView.setGravity(Gravity.CENTER);
        ivaux = new ImageView(this.mContext);
        ivaux.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_prev",""));

        prevView.addView(ivaux);
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });
        prevView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl",""));

        return prevView;

    }

    /**
     * Same as getPreviousView, but it uses the page_next drawable and calls nextPage when clicked.
     */
    public View getNextView(){
        TableLayout.LayoutParams lp;
        LinearLayout nextView;

        nextView = new LinearLayout(this.mContext);
        lp = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nextView.setLayoutParams(lp);
        nextView.setGravity(Gravity.CENTER);
        ImageView ivaux = new ImageView(this.mContext);
        ivaux.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_next",""));

        nextView.addView(ivaux);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        nextView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl",""));

        return nextView;
    }

    /**
     * The id is the position itself.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener is shared by all item views. The cast holds because getView attaches it only to
     * inflated cVentaFamiliasAdapterItem views.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", true);
            doOnClick(v,((cVentaFamiliasAdapterItem) v).getCodigo(),((cVentaFamiliasAdapterItem) v).getSimple().FAMILIA);
        }
    };

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v,((cVentaFamiliasAdapterItem) v).getCodigo(),((cVentaFamiliasAdapterItem) v).getSimple().FAMILIA);
            return true;
        }
    };



    /**
     * convertView is a view to reuse, but constructPage always passes null, so a new item is inflated
     * each time. When isPlus8Inch is true it uses familias_item, or the kiosk layout in kiosk
     * mode; otherwise it uses familias_item_8pulgadas.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        cVentaFamiliasAdapterItem cvai = (cVentaFamiliasAdapterItem) convertView;
        if (cvai == null) {
            cvai = pBasics.isPlus8Inch() ?
                    (cVentaFamiliasAdapterItem) infalInflater.inflate(!psCommon.currentPragma.ISKIOSK ? R.layout.familias_item : R.layout.familias_item_kiosko, parent, false) :
                    (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_item_8pulgadas, parent, false);
        }

            // isSE marks the item whose code equals FamiliaSeleccionada. Both branches give the
            // view MATCH_PARENT params, which are needed because inflating with the null parent
            // passed by constructPage drops the layout's own root params.
            Boolean isSE = false;
            if (pBasics.isEquals(this.FamiliaSeleccionada, items.get(position).getCodigo())) {
                isSE = true;
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                pBasics.isPlus8Inch();
                cvai.setLayoutParams(lp);


            } else {
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                pBasics.isPlus8Inch();
                cvai.setLayoutParams(lp);

            }


            // Clicks and long clicks go through OCL and OLCL, which forward to doOnClick and
            // doOnLongClick.
            if (this.isFastEnough()) {
                cvai.setClickable(true);
                cvai.setOnClickListener(this.OCL);
                cvai.setOnLongClickListener(this.OLCL);
            } else {
                cvai.setClickable(false);
                cvai.setOnTouchListener(new View.OnTouchListener() {

                    // The ‘active pointer’ is the one currently moving our object.
                    private static final int INVALID_POINTER_ID = -1;
                    private float mLastTouchX = 0;
                    private float mLastTouchY = 0;
                    private float mPosX = 0;
                    private float mPosY = 0;
                    private float mPriX = 0;
                    private float mPriY = 0;
                    private int mActivePointerId = INVALID_POINTER_ID;
                    private boolean isScrolling = false;
                    private boolean longClickFired = false;
                    private Thread interruptor;

                    @Override
                    public boolean onTouch(View sender, MotionEvent ev) {

                        if (ev.getAction() == MotionEvent.ACTION_DOWN){
                            ((cVentaFamiliasAdapterItem) sender).setPressed();
                            OCL.onClick(sender);
                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((cVentaFamiliasAdapterItem) sender).setUnpressed();
                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                            sender.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((cVentaFamiliasAdapterItem) sender).setUnpressed();
                                }
                            }, 50);
                            return true;
                        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                            ((cVentaFamiliasAdapterItem) sender).setUnpressed();
                            return true;
                        }
                        ((cVentaFamiliasAdapterItem) sender).setUnpressed();
                        return false;

                    }
                });
            }

        // ConstructView gets true when the view last showed a different item or selection state,
        // and false when both match. Both branches copy the same data from the item.
        if ((cvai.getSimple() != items.get(position)) || (cvai.isSe!=isSE)  ) {
            cvai.isSe=isSE;
            cvai.setCodigo(items.get(position).getCodigo());
            cvai.setNombre(items.get(position).getNombre());
            cvai.setImagen(items.get(position).getImagen());
            cvai.setSimple(items.get(position));
            cvai.ConstructView(true);
        }else{
            cvai.isSe=isSE;
            cvai.setCodigo(items.get(position).getCodigo());
            cvai.setNombre(items.get(position).getNombre());
            cvai.setImagen(items.get(position).getImagen());
            cvai.setSimple(items.get(position));
            cvai.ConstructView(false);
        }

        return cvai;
    }


    /**
     * Only one listener is kept: a new call replaces the old one, and null turns callbacks off.
     */
    public void setOnElementSelected(OnElementSelected onElementSelected){
        this.onElementSelected = onElementSelected;
    }


    /**
     * Notifies the listener before changing the selection. It then clears isSe on any item view in
     * the grid that is marked selected, rebuilding that view, and marks v instead, so only the
     * clicked item stays highlighted. The instanceof check skips cells that hold a button, an
     * empty view or no child at all.
     */
    protected void doOnClick(Object v, Object codigo, cPersistFamilias.cFamilia fam){
        if(this.onElementSelected!=null){
            this.onElementSelected.onClick(v,codigo,fam);
        }

        this.FamiliaSeleccionada = (String)codigo;

        for(LinearLayout ll:this.cells) {
            if(ll.getChildAt(0) instanceof cVentaFamiliasAdapterItem)
                if(((cVentaFamiliasAdapterItem)ll.getChildAt(0)).isSe){
                    ((cVentaFamiliasAdapterItem)ll.getChildAt(0)).isSe=false;
                    ((cVentaFamiliasAdapterItem)ll.getChildAt(0)).ConstructView(true);
                }
        }
        ((cVentaFamiliasAdapterItem)v).isSe=true;
        ((cVentaFamiliasAdapterItem)v).ConstructView(true);
    }

    /**
     * Long clicks only notify the listener and leave the selection unchanged.
     */
    protected void doOnLongClick(Object v, Object codigo, cPersistFamilias.cFamilia fam){
        if(this.onElementSelected!=null){
            this.onElementSelected.onLongClick(v, codigo, fam);
        }
    }


    /**
     * Callbacks receive the clicked view, the family code and the source family.
     */
    public interface OnElementSelected {

        public void onClick(Object v, Object codigo, cPersistFamilias.cFamilia fam);

        public void onLongClick(Object v, Object codigo, cPersistFamilias.cFamilia fam);
    }

}
