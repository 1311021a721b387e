package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias.cFamilia;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

/**
 * Lays out families in a fixed grid of rows x columns spread over pages. On a page after the
 * first, the top-left cell is a "previous" button. On a page before the last, the bottom-right
 * cell is a "next" button. setDimensions must run before any page is built, because constructPage
 * indexes the cells array.
 */
public class cKioskFamiliasTableAdapter {

    /**
     * Holds information about rows/columns.
     */
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;

    private String FamiliaSeleccionada = "";
    private boolean imagesVisibility = true;
    private ArrayList<cKioskFamiliasAdapterItemSimple> items = new ArrayList<cKioskFamiliasAdapterItemSimple>();
    boolean isConstructed = false;

    /**
     * Main table that will hold all elements.
     */
    LinearLayout TABLE_LAYOUT;
    /**
     * Holds all the cells in the table.
     */
    LinearLayout[] cells;


    /**
     * Holds current page number. Starts at 1.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * Holds layout inflater service.
     */

    LayoutInflater infalInflater;
    private Context mContext;
    private int mLanguage;

    /**
     * Sets the language
     *
     * @param mLanguage
     */
    public void setLanguage(int mLanguage) {
        this.mLanguage = mLanguage;
    }

    /**
     * Constructor.
     */
    public cKioskFamiliasTableAdapter(Context adapter, int language) {

        this.mContext = adapter;
        this.mLanguage = language;

        items.clear();
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null family list for the language leaves the adapter empty.
        if (cPersistFamilias.getFamilias(mLanguage) != null) {
            for (cPersistFamilias.cFamilia fam : cPersistFamilias.getFamilias(mLanguage)) {
                items.add(AddFamilia(fam));
            }
        }
    }

    public void ResetFamiliaSelected() {
        if (cPersistFamilias.FavoritesHasContent()) {
            // "*****" is stored as the selected code when favorites have content or when there are
            // no families.
            FamiliaSeleccionada = "*****";
        } else {

            if (cPersistFamilias.getLength() > 0)
                FamiliaSeleccionada = cPersistFamilias.getFamilias().get(0).codigo;
            else
                FamiliaSeleccionada = "*****";
        }
        // Builds the page immediately, so the cells must already exist.
        constructPage();
    }

    public void setImagesVisibility(boolean _imagesVisibility) {
        this.imagesVisibility = _imagesVisibility;
    }

    public void RefreshContent() {
        items.clear();
        if (cPersistFamilias.getFamilias(mLanguage) != null) {
            for (cPersistFamilias.cFamilia fam : cPersistFamilias.getFamilias(mLanguage)) {
                items.add(AddFamilia(fam));
            }
        }

        // Items are reloaded regardless, but the page is only redrawn once the cells exist.
        if (isConstructed)
            constructPage();

    }

    /**
     * Sets the desired dimensions for the table.
     *
     * @param columns Table columns.
     * @param rows    Table rows.
     * @param tLayout Table layout holder.
     */
    public void setDimensions(int columns, int rows, LinearLayout tLayout) {
        boolean rebuild = isConstructed && (columns != this.TABLE_COLUMNS || rows != this.TABLE_ROWS);
        this.TABLE_COLUMNS = columns;
        this.TABLE_ROWS = rows;
        this.TABLE_LAYOUT = tLayout;
        if (rebuild)
            isConstructed = false;

        // Construct internal table.
        contructInternalTable();
        if (rebuild)
            constructPage();

    }

    /**
     * Constructs the table.
     */
    private void contructInternalTable() {

        // Cells are only built when not yet built. setDimensions clears the flag when the
        // dimensions change, so the cells always match what constructPage and getElementPosition read.
        if (!isConstructed) {

            // Cells are stored row-major: the cell at row a, column b is at a * TABLE_COLUMNS + b.
            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

            // Empty the table.
            TABLE_LAYOUT.removeAllViews();
            TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);

            // Constructs the table based on number of elements and pages.
            for (int a = 0; a <= TABLE_ROWS - 1; a++) {

                // Create row.
                LinearLayout row;
                row = new LinearLayout(mContext);
                // A height of 0 with weight 1 splits the table height equally among the rows.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
                row.setLayoutParams(lParams);
                // With weightSum equal to the column count and each cell weighted 1 at width 0,
                // all columns get equal width.
                row.setWeightSum(TABLE_COLUMNS);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int b = 0; b <= TABLE_COLUMNS - 1; b++) {

                    cells[a * TABLE_COLUMNS + b] = new LinearLayout(mContext);
                    cells[a * TABLE_COLUMNS + b].setPadding(2, 2, 2, 2);

                    // Params.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.FILL_PARENT, 1);

                    // Put cell.
                    cells[a * TABLE_COLUMNS + b].setLayoutParams(params);
                    row.addView(cells[a * TABLE_COLUMNS + b]);
                }

                // Add row.
                TABLE_LAYOUT.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
            } // a

            isConstructed = true;
        }
    }

    /**
     * Returns the number of pages of the table.
     *
     * @return Number of pages.
     */
    public int getNumPages() {
        // With at most one page's worth of items there are no navigation cells, so all cells hold
        // items (25 items on 5x5 give 1 page). A null list gives 0 pages.
        int capacidadPagina = this.TABLE_COLUMNS * this.TABLE_ROWS;
        if (this.items != null) {
            if (this.items.size() > capacidadPagina) {
                return processNumPages(capacidadPagina, this.items.size());
            } else
                return 1;
        } else
            return 0;
    }

    /**
     * Sets current page.
     *
     * @param pagina Page number
     */
    public void setPage(int pagina) {
        // Store current page.
        this.PAGINA_ACTUAL = pagina;
        // Build page.
        constructPage();
    }

    /**
     * Moves to next page.
     */
    public void nextPage() {
        // Does nothing on the last page.
        if (PAGINA_ACTUAL < getNumPages()) {
            // Set and build next page.
            setPage(PAGINA_ACTUAL + 1);
            constructPage();
        }
    }

    /**
     * Moves to previous page.
     */
    public void previousPage() {
        if (PAGINA_ACTUAL > 1) {
            // Set and build previous page.
            setPage(PAGINA_ACTUAL - 1);
            constructPage();
        }
    }

    /**
     * Constructs the current page.
     */
    public void constructPage() {

        // Clean page just in case.
        for (int a = 0; a <= (this.TABLE_COLUMNS * this.TABLE_ROWS) - 1; a++) {
            // Every cell is emptied before refilling, so a page with fewer items leaves no views
            // from the previous page.
            if (cells[a] != null)
                cells[a].removeAllViews();
        }

        if (items == null) {
            return;
        }

        if (items.size() <= 0) {
            return;
        }

        // Construct current page.
        for (int a = 0; a <= this.TABLE_ROWS - 1; a++) {
            for (int b = 0; b <= this.TABLE_COLUMNS - 1; b++) {
                // Check for header and footer cells.
                if (a == 0 && b == 0) {

                    // The top-left cell becomes the previous button on every page after the first.
                    // On page 1 it holds item 0 or an empty filler.
                    if (PAGINA_ACTUAL > 1)
                        cells[a * this.TABLE_COLUMNS + b].addView(getPreviousView());
                    else if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {
                        cells[a * this.TABLE_COLUMNS + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));
                    } else {
                        cells[a * this.TABLE_COLUMNS + b].addView(getEmptyView());
                    }
                } else if (a == this.TABLE_ROWS - 1
                        && b == this.TABLE_COLUMNS - 1) {
                    // The bottom-right cell becomes the next button while more pages follow. On
                    // the last page it holds an item or an empty filler.
                    if (PAGINA_ACTUAL < getNumPages())
                        cells[a * this.TABLE_COLUMNS + b].addView(getNextView());
                    else if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {
                        cells[a * this.TABLE_COLUMNS + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));
                    } else {
                        cells[a * this.TABLE_COLUMNS + b].addView(getEmptyView());
                    }
                } else if (getElementPosition(PAGINA_ACTUAL, a, b) < items.size()) {
                    // Insert current element in that place.
                    cells[a * this.TABLE_COLUMNS + b].addView(getView(getElementPosition(PAGINA_ACTUAL, a, b), null, null));
                } else {
                    // Insert empty view.
                    cells[a * this.TABLE_COLUMNS + b].addView(getEmptyView());
                }
            }
        } // a (rows)

    }

    /**
     * Returns the correct element of the elements array taking into account
     * the current page and row/column in the table.
     *
     * @param iPagina  Current page.
     * @param iFila    Current row.
     * @param iColumna Current column.
     * @return The correct element of the array.
     */
    public int getElementPosition(int iPagina, int iFila, int iColumna) {
        // Maps page/row/column to an index into items. Page 1 starts at item 0. Later pages skip
        // cell 0 (previous button), so they start where the earlier pages ended. Example, 5x5 (25
        // cells): page 1 holds items 0..23 and the next button. Page 2 has offset 24, so cell 1
        // maps to 24+1-1 = 24 and cell 23 to 46.
        int position = 0;

        // For page 1.
        if (iPagina == 1) {

            // Put current element in position as long as this is not the header.
            position = (iFila * this.TABLE_COLUMNS) + iColumna;

        } else {
            // First time.
            int offset = (this.TABLE_COLUMNS * this.TABLE_ROWS - 1);

            // Rest of pages.
            offset += ((iPagina - 2) * ((this.TABLE_COLUMNS * this.TABLE_ROWS) - 2));

            // Append current position of the element.
            position = (iFila * this.TABLE_COLUMNS) + iColumna;

            // Now adjust based on page and offset.
            position = offset + position - 1;
        }

        return position;
    }

    /**
     * Empties all elements from the view.
     */
    public void Close() {
        items.clear();
    }


    /**
     * Creates an adapter entry for a family.
     *
     * @param familia Family to be added.
     * @return The new entry.
     */
    public cKioskFamiliasAdapterItemSimple AddFamilia(cFamilia familia) {
        // Params.
        cKioskFamiliasAdapterItemSimple entry = new cKioskFamiliasAdapterItemSimple();
        entry.setCodigo(familia.codigo);
        entry.setNombre(familia.nombre);
        // Only the hasImage flag is carried over; the image itself starts as null.
        entry.setImagen(null);
        entry.setHasImage(familia.hasimage);
        entry.setHasColor(familia.hascolor);
        entry.setColor(familia.color);
        entry.FAMILIA = familia;

        return entry;
    }


    /**
     * Returns the number of elements in the adapter.
     *
     * @return Elements in the adapter.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * Returns a specific element in the adapter.
     *
     * @param position Element index.
     * @return The required element.
     */
    public Object getItem(int position) {
        // Returns the family code, not the adapter entry.
        return items.get(position).getCodigo();
    }

    /**
     * Returns a specific element in the adapter.
     *
     * @param position Element index.
     * @return The required element.
     */
    public cFamilia getItemFamilia(int position) {
        return items.get(position).FAMILIA;
    }

    /**
     * Returns the id of an specified element.
     *
     * @param position The element index.
     * @return The element id (index)
     */
    public long getItemId(int position) {
        // The id is the list position, so it changes when items are reloaded.
        return position;
    }

    /**
     * Check if current device is HoneyComb or not.
     */
    public static Boolean IsHoneycomb() {
        // Do version check
        final int apiVersion = android.os.Build.VERSION.SDK_INT;
        // API level 11 is Honeycomb; any lower level returns false.
        if (apiVersion < 11) {
            return false;
        } else
            return true;
    }

    public boolean isFastEnough() {
        return true;
    }

    /**
     * Blank filler that keeps an empty cell in the layout.
     */
    public View getEmptyView() {
        return new LinearLayout(mContext);
    }

    /**
     * Returns a cell to move to previous page.
     *
     * @return Configured view for the cell.
     */
    public View getPreviousView() {

        final LinearLayout listRow = new LinearLayout(mContext);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        listRow.setLayoutParams(params);
        listRow.setGravity(Gravity.CENTER);

        ImageView iMessage = new ImageView(mContext);
        iMessage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_prev",""));
        listRow.addView(iMessage);
        listRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previousPage();
            }
        });
        listRow.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl",""));

        return listRow;
    }

    /**
     * Returns a cell to move to next page.
     *
     * @return Configured view for the cell.
     */
    public View getNextView() {

        final LinearLayout listRow = new LinearLayout(mContext);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        listRow.setLayoutParams(params);
        listRow.setGravity(Gravity.CENTER);

        ImageView iMessage = new ImageView(mContext);
        iMessage.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "page_next",""));
        listRow.addView(iMessage);
        listRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextPage();
            }
        });
        listRow.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "stdbtn_siodroid_despl",""));

        return listRow;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Define item.
        Boolean isSeleccionado = false;

        // constructPage always passes null here, so a new item view is inflated each time.
        cKioskFamiliasAdapterItem myFOP = (cKioskFamiliasAdapterItem) convertView;
        if (myFOP == null) {
            // Parent is the Grid parent.
            myFOP = (cKioskFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_item_kiosko, parent, false);
        }

        // The cell is marked selected when its code equals FamiliaSeleccionada.
        if (pBasics.isEquals(this.FamiliaSeleccionada, items.get(position).getCodigo())) {
            // Parametros.
            TableLayout.LayoutParams params = null;

            // LayoutParams
            params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            pBasics.isPlus8Inch();

            myFOP.setLayoutParams(params);

            // Return selected.
            isSeleccionado = true;
        } else {
            // Parametros.
            TableLayout.LayoutParams params = null;
            params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            pBasics.isPlus8Inch();

            myFOP.setLayoutParams(params);
            // Not selected.
            isSeleccionado = false;
        }

        // Set clickable.
        myFOP.setClickable(true);

        // Click controller.
        myFOP.setOnClickListener(OCL);
        myFOP.setOnLongClickListener(OLCL);

        // Check current selected item.
        if (myFOP.getSimple() != (items.get(position)) || myFOP.isSe != isSeleccionado) {
            // Set params.
            myFOP.isSe = isSeleccionado;
            // The item or its selection state changed, so the view is rebuilt with
            // ConstructView(true).
            myFOP.setCodigo((items.get(position)).getCodigo());
            myFOP.setNombre(items.get(position).getNombre());
            myFOP.setImagen(items.get(position).getImagen());
            myFOP.setSimple((items.get(position)));

            // Add new elements.
            myFOP.ConstructView(true);
        } else {
            // Set params.
            myFOP.isSe = isSeleccionado;
            // Same item and same selection state: ConstructView(false).
            myFOP.setCodigo((items.get(position)).getCodigo());
            myFOP.setNombre(items.get(position).getNombre());
            myFOP.setImagen(items.get(position).getImagen());
            myFOP.setSimple((items.get(position)));

            // Add new elements.
            myFOP.ConstructView(false);
        }

        return myFOP;
    }

    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show
            pMessage.logDiffTime("getView", "Mouse Press", true);
            doOnClick(v, ((cKioskFamiliasAdapterItem) v).getCodigo(), ((cKioskFamiliasAdapterItem) v).getSimple().FAMILIA);
        }
    };

    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Show
            doOnLongClick(v, ((cKioskFamiliasAdapterItem) v).getCodigo(), ((cKioskFamiliasAdapterItem) v).getSimple().FAMILIA);
            // Returning true consumes the long press, so a click is not also delivered.
            return true;
        }
    };


    /**
     * Interface to fill elements.
     */
    public interface OnElementSelected {
        public void onClick(Object v, Object codigo, cFamilia fam);
        public void onLongClick(Object v, Object codigo, cFamilia fam);
    }

    private OnElementSelected onElementSelected;

    /**
     * Sets the listener.
     */
    public void setOnElementSelected(OnElementSelected _onElementSelected) {
        this.onElementSelected = _onElementSelected;
    }

    /**
     * Process the click on the element.
     *
     * @param v      The affected element.
     * @param codigo Element id.
     */
    protected void doOnClick(Object v, Object codigo, cFamilia fam) {
        if (this.onElementSelected != null) {
            this.onElementSelected.onClick(v, codigo, fam);
        }

        // The listener is called before the selection changes, so it runs while the previous code
        // is still stored. The code is cast to String here.
        FamiliaSeleccionada = (String) codigo;

        // Clears the selected state on every item cell of the current page and rebuilds those
        // views. Then only the clicked view is marked and rebuilt as selected.
        for (LinearLayout ll : cells) {

            if (ll.getChildAt(0) instanceof cKioskFamiliasAdapterItem) {
                if (((cKioskFamiliasAdapterItem) ll.getChildAt(0)).isSe) {
                    ((cKioskFamiliasAdapterItem) ll.getChildAt(0)).isSe = false;
                    ((cKioskFamiliasAdapterItem) ll.getChildAt(0)).ConstructView(true);
                }
            }
        }
        cKioskFamiliasAdapterItem es = (cKioskFamiliasAdapterItem) v;

        es.isSe = true;
        es.ConstructView(true);
    }


    /**
     * Process the longclick on the element.
     *
     * @param v      The affected element.
     * @param codigo Element id.
     */
    protected void doOnLongClick(Object v, Object codigo, cFamilia fam) {
        if (this.onElementSelected != null) {
            this.onElementSelected.onLongClick(v, codigo, fam);
        }
    }

    /**
     * Calculates number of pages.
     *
     * @param tamanyopagina Page size.
     * @param numelements   Number of elements.
     * @return Number of pages based on parameters.
     */
    private int processNumPages(int tamanyopagina, int numelements) {

        // Declarations.
        int resultado = 0;
        int elementos = 0;
        int counter = 0;

        // Subtract 1 for the headers.
        numelements = numelements - 1;

        // The first page takes capacity-1 items and each later page capacity-2, because of the
        // previous and next cells. One is subtracted from numelements because the last page has no
        // next button. Example, 25 cells and 30 items: numelements is 29, counter goes 0 -> 24 ->
        // 46, giving 2 pages.
        while (counter < numelements) {
            if (counter == 0) {
                counter = counter + tamanyopagina - 1;
            } else {
                counter = counter + tamanyopagina - 2;
            }
            elementos = elementos + 1;
        }

        // Store result.
        resultado = elementos;

        // Return.
        return resultado;
    }

}
