/*
 * Shows a family's articles, or the components of one pack group, as a paged grid of product
 * buttons that report clicks to a listener. Either constructor fills `items` with one display item
 * per article, plus an optional trailing "creator" item. `setDimensions` must run before any page
 * is drawn, because it builds the row and cell layouts that `constructPage` fills. Paging reserves
 * the first cell of every page after the first for a "previous" button and the last cell of every
 * non-final page for a "next" button. Item positions and the page count are both computed from
 * that rule.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos.cArticulo;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBProductos;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class cVentaProductosTableAdapter {

    /**
     * Outer vertical container; its rows are created inside it by `contructInternalTable`.
     */
    LinearLayout TABLE_LAYOUT;
    int TABLE_ROWS;
    int TABLE_COLUMNS;

    /**
     * Grid cells in row-major order: the cell at row i, column j is at index `i * TABLE_COLUMNS +
     * j`.
     */
    LinearLayout[] cells;

    public int mLanguage = -1;
    public boolean IsKiosk = false;
    /**
     * True only for the pack-component constructor; `getView` passes it to `setPricesState`, so
     * only pack components have their price state enabled.
     */
    private boolean isPackComponents = false;
    private boolean imagesVisibility = true;
    /**
     * Display items in grid order; when `CANCREATE` is set, the creator item is the last entry.
     */
    private ArrayList<cVentaProductosAdapterItemSimple> items;

    boolean isConstructed = false;

    String TARIFA;

    public boolean CANCREATE;

    /**
     * One-based number of the page currently drawn.
     */
    int PAGINA_ACTUAL;

    private OnElementSelected onElementSelected;

    private Context mContext;
    LayoutInflater infalInflater;

    /**
     * Family mode: loads the articles already held for the family, optionally refilling them
     * first. A 5x5 grid is assumed until `setDimensions` replaces it.
     */
    public cVentaProductosTableAdapter(Context context, String familia, boolean cancreate, boolean fill) {
        TABLE_ROWS = 5;
        TABLE_COLUMNS = 5;

        PAGINA_ACTUAL = 1;

        items = new ArrayList<>();
        mContext = context;

        CANCREATE = cancreate;
        // The family value "*****" disables the creator item, whatever `cancreate` says.
        if (pBasics.isEquals("*****", familia)) CANCREATE = false;

        isPackComponents = false;

        items.clear();

        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A family with no article list leaves `items` empty, apart from a possible creator item.
        if (cPersistFamilias.getArticulos(familia) != null) {
            if (fill)
                cPersistFamilias.getArticulos(familia).Fill();

            for (cArticulo articulo : cPersistFamilias.getArticulos(familia).getArticulos()) {
                items.add(AddProducto(articulo));
            }
        }

        // The creator item is added after every article, so it always occupies the highest
        // position.
        if (CANCREATE) {
            items.add(AddCreator());
        }
    }

    public void setImagesVisibility(boolean visibility) {
        imagesVisibility = visibility;
    }

    public ArrayList<cVentaProductosAdapterItemSimple> getItems() {
        return items;
    }

    /**
     * Pack mode: reads from the database the active articles linked to pack `codigoPadre` in group
     * `grupo`, in their stored order. Each article's price comes from that pack link or from the
     * rate `tarifa`, and names are translated to `language`.
     */
    public cVentaProductosTableAdapter(Context context, String codigoPadre, String grupo, String tarifa, int language) {
        TABLE_ROWS = 5;
        TABLE_COLUMNS = 5;

        PAGINA_ACTUAL = 1;

        items = new ArrayList<>();
        mContext = context;

        CANCREATE = false;
        TARIFA = tarifa;

        isPackComponents = true;
        mLanguage = language;

        // Kiosk mode comes from the current configuration here; in family mode it stays false
        // unless set from outside.
        IsKiosk = psCommon.currentPragma.ISKIOSK;

        items.clear();

        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        gsGenericDataSource db = null;

        // Product images are shown unless the CAJA/SHOWPRODUCTIMAGES setting equals "N". The two
        // queries differ only in whether the `Imagen` column is selected.
        boolean mShowProductImages = !pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        db = new gsGenericDataSource(null);
        db.setConnectionId("main");

        if (mShowProductImages) {
            db.setQuery("SELECT A.Codigo, A.Nombre, A.Imagen, A.Color, A.PrecioLibre, A.PerteneceA, A.UnidadValor, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(codigoPadre) + "' and P.Grupo = '" + pBasics.Normalize(grupo) + "' and A.Estado = 'A' order by Orden");
        } else {
            db.setQuery("SELECT A.Codigo, A.Nombre, A.Color, A.PrecioLibre, A.PerteneceA, A.UnidadValor, A.Favorito, A.HasChildren, A.Tipo, A.IVA, A.IVA2, A.TipoPack, A.FuerzaModificadores, A.FuerzaSuplementos FROM tm_Articulos A, tm_ArticulosPacks P where A.Codigo = P.Codigo_Pack and P.Codigo_Articulo = '" + pBasics.Normalize(codigoPadre) + "' and P.Grupo = '" + pBasics.Normalize(grupo) + "' and A.Estado = 'A' order by Orden");
        }
        db.ActivateDataConnection();

        // Rows are walked by hand from the first one; on an empty result `isAfterLast` is already
        // true and no item is added.
        Cursor cr = db.GetCursor().getCursor();

        cr.moveToFirst();
        while (!cr.isAfterLast()) {
            cPersistArticulos.cArticulo articulo = new cPersistArticulos.cArticulo();
            articulo.codigo = cr.getString(cr.getColumnIndex("Codigo"));
            articulo.nombre = cPersistArticulos.getProductoNombreTranslated(articulo.codigo, cr.getString(cr.getColumnIndex("Nombre")), mLanguage);

            // Only whether an image blob exists is recorded here; the bytes themselves are not
            // kept on the article.
            if (mShowProductImages) {
                byte[] byteArray = cr.getBlob(cr.getColumnIndex("Imagen"));

                if ((byteArray != null))
                    articulo.hasimage = true;
                else
                    articulo.hasimage = false;
            } else {
                articulo.hasimage = false;
            }

            // A NULL colour becomes `hascolor` false with colour 0, so a stored colour of 0 can
            // still be told apart from no colour.
            if (cr.isNull(cr.getColumnIndex("Color"))) {
                articulo.hascolor = false;
                articulo.color = 0;
            } else {
                articulo.hascolor = true;
                articulo.color = cr.getInt(cr.getColumnIndex("Color"));
            }

            articulo.canchangeprice = cr.getString(cr.getColumnIndex("PrecioLibre"));

            if (pBasics.isEquals(cr.getString(cr.getColumnIndex("Favorito")), "S")) {
                articulo.isfavorito = true;
            } else {
                articulo.isfavorito = false;
            }

            if (pBasics.isEquals(cr.getString(cr.getColumnIndex("HasChildren")), "S")) {
                articulo.haschildren = true;
            } else {
                articulo.haschildren = false;
            }

            articulo.tipo = cr.getString(cr.getColumnIndex("Tipo"));
            articulo.tipopack = cr.getString(cr.getColumnIndex("TipoPack"));
            articulo.IVA1 = cr.getString(cr.getColumnIndex("IVA"));
            articulo.IVA2 = cr.getString(cr.getColumnIndex("IVA2"));

            if (pBasics.isEquals(cr.getString(cr.getColumnIndex("FuerzaModificadores")), "S")) {
                articulo.modificadoresobligatorios = true;
            } else {
                articulo.modificadoresobligatorios = false;
            }

            if (pBasics.isEquals(cr.getString(cr.getColumnIndex("FuerzaSuplementos")), "S")) {
                articulo.suplementosobligatorios = true;
            } else {
                articulo.suplementosobligatorios = false;
            }

            // Any increment kind other than "I" or "T" leaves the price at 0.
            Float precio = 0F;

            // "I": fixed increment for the pack component, "T": price taken from the rate
            String pack_increment_kind = cDBProductos.GetPackComponentKindOfIncrement("", grupo, codigoPadre, articulo.codigo);
            // Example: for kind "I" the price is the fixed increment stored for this component in
            // the group. For kind "T" it is the rate price for one unit, using the row's
            // `PerteneceA` and `UnidadValor` values.
            switch (pack_increment_kind) {
                case "I":
                    precio = cDBProductos.GetPackComponentPriceIncrement("", grupo, codigoPadre, articulo.codigo);
                    break;
                case "T":
                    precio = cTicket.GetImporteArticuloNoChange(tarifa, articulo.codigo, "1", 1F, cr.getString(cr.getColumnIndex("PerteneceA")), cr.getFloat(cr.getColumnIndex("UnidadValor")));
                    break;
            }
            articulo.price = precio;

            items.add(AddProducto(articulo));

            cr.moveToNext();
        }

        // The cursor is closed before the connection is closed and the data source destroyed,
        // after all rows have been copied into `items`.
        cr.close();
        db.CloseDataConnection();
        db.Destroy();
    }

    /**
     * Sets the grid size and container, then builds the grid. Because building happens only once
     * per instance, later calls change the counts used for paging but keep the cells built first.
     */
    public void setDimensions(int columns, int rows, LinearLayout layout) {
        TABLE_COLUMNS = columns;
        TABLE_ROWS = rows;
        TABLE_LAYOUT = layout;

        contructInternalTable();
    }

    /**
     * Reloads `items` for another family, using the same rules as the family constructor. It does
     * not redraw; callers follow it with `setPage` or `constructPage`.
     */
    public void MoveToNewFamily(String familia, boolean cancreate, boolean fill) {
        CANCREATE = cancreate;
        if (pBasics.isEquals("*****", familia)) CANCREATE = false;

        // Clearing first keeps articles from the previous family, and its creator item, out of the
        // new list.
        items.clear();

        if (cPersistFamilias.getArticulos(familia) != null) {
            if (fill)
                cPersistFamilias.getArticulos(familia).Fill();
            for (cArticulo articulo : cPersistFamilias.getArticulos(familia).getArticulos()) {
                items.add(AddProducto(articulo));
            }
        }

        if (CANCREATE) {
            items.add(AddCreator());
        }
    }

    /**
     * Builds `TABLE_ROWS` equal-weight rows, each holding `TABLE_COLUMNS` equal-weight cells. The
     * `isConstructed` guard makes it run at most once.
     */
    private void contructInternalTable() {
        if (isConstructed) return;

        // The array size must match the loops below, since every cell index is `i * TABLE_COLUMNS
        // + j`.
        this.cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

        TABLE_LAYOUT.removeAllViews();

        TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < TABLE_ROWS; i++) {
            LinearLayout filaLayout = new LinearLayout(mContext);
            filaLayout.setMotionEventSplittingEnabled(false);
            // A height of 0 with weight 1 splits the container's height evenly among the rows; the
            // cells below do the same with width inside each row.
            filaLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            filaLayout.setWeightSum(TABLE_COLUMNS);
            filaLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < TABLE_COLUMNS; j++) {
                // Disabling motion event splitting stops one touch gesture from being delivered to
                // two cells at once.
                cells[i * TABLE_COLUMNS + j] = new LinearLayout(mContext);
                cells[i * TABLE_COLUMNS + j].setMotionEventSplittingEnabled(false);

                if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsWithElevation","")) {
                    int padding = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsSeparation","");
                    cells[i * TABLE_COLUMNS + j].setPadding(padding, padding, padding, padding);
                } else {
                    int padding = (int) cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsSeparation","");
                    cells[i * TABLE_COLUMNS + j].setPadding(padding, padding, padding, padding);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                cells[i * TABLE_COLUMNS + j].setLayoutParams(params);
                // From Lollipop on, children may draw outside the padding and cell bounds, such as
                // a shadow; older versions keep clipping.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cells[i * TABLE_COLUMNS + j].setClipToPadding(false);
                    cells[i * TABLE_COLUMNS + j].setClipChildren(false);
                } else {
                    cells[i * TABLE_COLUMNS + j].setClipToPadding(true);
                    cells[i * TABLE_COLUMNS + j].setClipChildren(true);
                }
                filaLayout.addView(cells[i * TABLE_COLUMNS + j]);
            }
            TABLE_LAYOUT.addView(filaLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }

        isConstructed = true;
    }

    /**
     * Both branches return the full size, so the creator item counts as an ordinary element for
     * paging.
     */
    private int getItemsSize() {
        if (!CANCREATE) {
            return items.size();
        } else {
            return items.size();
        }
    }

    /**
     * Returns 0 only when `items` is null. An empty or small list is still one page. Example: with
     * a 5x5 grid, 25 items fit on one page with no "next" button.
     */
    public int getNumPages() {
        int porpagina = TABLE_COLUMNS * TABLE_ROWS;
        int paginas = 0;

        if (items == null) return 0;

        // Up to a full page needs no "next" cell, so the reserved-cell counting is skipped.
        if (getItemsSize() <= porpagina) {
            paginas = 1;
        } else {
            paginas = processNumPages(porpagina, getItemsSize());
        }

        return paginas;
    }

    // The first page loses one cell to the "next" button, the following ones two (previous and next)
    private int processNumPages(int porpagina, int elementos) {
        // Counts pages by advancing an element index: 24 per first page and 23 per later page in a
        // 5x5 grid. Example: 30 items, last index 29: 0 becomes 24 (one page); 24 < 29, so it
        // becomes 47 (two pages); the loop stops. Page 1 shows items 0 to 23 and page 2 shows 24
        // to 29.
        int paginas = 0;
        int elemento = 0;
        int ultimo = elementos - 1;

        // The loop runs only while the index is below the last element, so a count that ends
        // exactly at a page boundary adds no empty page.
        while (elemento < ultimo) {
            if (elemento == 0) {
                elemento += porpagina - 1;
            } else {
                elemento += porpagina - 2;
            }
            paginas += 1;
        }

        return paginas;
    }

    /**
     * Any page number is accepted; `nextPage` and `previousPage` keep it within 1 and
     * `getNumPages()`.
     */
    public void setPage(int pagina) {
        PAGINA_ACTUAL = pagina;
        Log.d("setPage", "Construyendo ... " + pagina);
        constructPage();
    }

    public int getCurrentPage() {
        return PAGINA_ACTUAL;
    }

    public void nextPage() {
        if (PAGINA_ACTUAL < getNumPages()) setPage(PAGINA_ACTUAL + 1);
    }

    public void previousPage() {
        if (PAGINA_ACTUAL > 1) setPage(PAGINA_ACTUAL - 1);
    }

    /**
     * Redraws the current page into the cells, so `setDimensions` must have run first. Corner
     * cells become navigation buttons where needed. Every other cell shows the item at
     * `getElementPosition`, or an empty view once past the end of `items`.
     */
    public void constructPage() {

        Log.d("PRODUCTOSTABLE", "ContructPage()");

        for (int i = 0; i < TABLE_COLUMNS * TABLE_ROWS; i++) {
            if ((cells[i] != null)) {
                // A cell's tag, when set, must be a `Future`; it is cancelled before the cell's
                // views are removed.
                if (cells[i].getTag() != null) ((Future) cells[i].getTag()).cancel(true);
                cells[i].removeAllViews();
            }
        }


        // An empty list leaves every cell blank, with no navigation buttons.
        if (items == null) return;
        if (this.getItemsSize() <= 0) return;

        for (int i = 0; i < TABLE_ROWS; i++) {
            for (int j = 0; j < TABLE_COLUMNS; j++) {
                // On pages after the first, the top-left cell is always the "previous" button. On
                // page 1 it holds item 0.
                if (i == 0 && j == 0) {
                    if (PAGINA_ACTUAL > 1) {
                        cells[i * TABLE_COLUMNS + j].addView(getPreviousView());
                    } else {
                        if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            getViewThreaded(cells[i * TABLE_COLUMNS + j], this.getElementPosition(PAGINA_ACTUAL, i, j));

                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                } else if (i == TABLE_ROWS - 1 && j == TABLE_COLUMNS - 1) {
                    // The bottom-right cell holds "next" on every page except the last; on the
                    // last page it shows an item or blank space.
                    if (PAGINA_ACTUAL < getNumPages()) {
                        cells[i * TABLE_COLUMNS + j].addView(getNextView());
                    } else {
                        if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            getViewThreaded(cells[i * TABLE_COLUMNS + j], this.getElementPosition(PAGINA_ACTUAL, i, j));
                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                } else {
                    // Positions are checked against `items.size()`, so on the last page cells past
                    // the final item get an empty view.
                    if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                        getViewThreaded(cells[i * TABLE_COLUMNS + j], this.getElementPosition(PAGINA_ACTUAL, i, j));
                    } else {
                        cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                    }
                }
            }
        }
    }

    /**
     * Same layout rules as `constructPage`, but it does not cancel cell tags, and it adds each
     * item view directly.
     */
    public void constructPage_old() {
        for (int i = 0; i < TABLE_COLUMNS * TABLE_ROWS; i++) {
            if (cells[i] != null) cells[i].removeAllViews();
        }

        if (items == null) return;
        if (this.getItemsSize() <= 0) return;

        for (int i = 0; i < TABLE_ROWS; i++) {
            for (int j = 0; j < TABLE_COLUMNS; j++) {
                if (i == 0 && j == 0) {
                    if (PAGINA_ACTUAL > 1) {
                        cells[i * TABLE_COLUMNS + j].addView(getPreviousView());
                    } else {
                        if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            cells[i * TABLE_COLUMNS + j].addView(getView(this.getElementPosition(PAGINA_ACTUAL, i, j)));
                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                } else if (i == TABLE_ROWS - 1 && j == TABLE_COLUMNS - 1) {
                    if (PAGINA_ACTUAL < getNumPages()) {
                        cells[i * TABLE_COLUMNS + j].addView(getNextView());
                    } else {
                        if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                            cells[i * TABLE_COLUMNS + j].addView(getView(this.getElementPosition(PAGINA_ACTUAL, i, j)));
                        } else {
                            cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                        }
                    }
                } else {
                    if (this.getElementPosition(PAGINA_ACTUAL, i, j) < items.size()) {
                        cells[i * TABLE_COLUMNS + j].addView(getView(this.getElementPosition(PAGINA_ACTUAL, i, j)));
                    } else {
                        cells[i * TABLE_COLUMNS + j].addView(getEmptyView());
                    }
                }
            }
        }
    }

    /**
     * Maps page and cell to an index in `items`; x is the row and y the column.
     */
    public int getElementPosition(int pagina, int x, int y) {
        int elemento = 0;
        int porpagina = TABLE_COLUMNS * TABLE_ROWS;

        if (pagina == 1) {
            elemento = x * TABLE_COLUMNS + y;
        } else {
            // Page 1 holds porpagina-1 items, and each later page holds porpagina-2, with the
            // top-left cell taken by "previous". Example, 5x5 on page 2: cell (0,1) gives 24 + 0 +
            // 1 - 1 = 24, and cell (4,4) gives 24 + 24 - 1 = 47.
            elemento = (porpagina - 1) + (pagina - 2) * (porpagina - 2) + (x * TABLE_COLUMNS + y) - 1;
        }
        return elemento;
    }

    /**
     * Only empties the item list; cells and their views are left as they are.
     */
    public void Close() {
        items.clear();
    }

    /**
     * Wraps an article in a display item with no image object yet, keeping a reference to the
     * article for the click callbacks.
     */
    public cVentaProductosAdapterItemSimple AddProducto(cArticulo articulo) {
        cVentaProductosAdapterItemSimple items;

        items = new cVentaProductosAdapterItemSimple();

        items.setCodigo(articulo.codigo);
        items.setNombre(articulo.nombre);
        items.setImagen(null);
        items.setHasImage(articulo.hasimage);
        items.setHasColor(articulo.hascolor);
        items.setColor(articulo.color);
        items.setPriceValue(articulo.price);
        items.ARTICULO = articulo;

        return items;
    }

    /**
     * Builds the placeholder item that `getView` turns into the "create" button; it has no article
     * attached.
     */
    public cVentaProductosAdapterItemSimple AddCreator() {
        cVentaProductosAdapterItemSimple items;

        items = new cVentaProductosAdapterItemSimple();

        // This literal code is how `IsCreator` recognises the item, so a real article must never
        // use it.
        items.setCodigo("=!=!CREATOR!=!=");
        items.setNombre("");
        items.setImagen(null);
        items.setHasImage(false);
        items.setHasColor(false);
        items.setColor(0);
        items.ARTICULO = null;

        return items;
    }

    private boolean IsCreator(cVentaProductosAdapterItemSimple item) {
        if (item == null) return false;

        if (pBasics.isEquals("=!=!CREATOR!=!=", item.getCodigo())) {
            return true;
        } else {
            return false;
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the item's code, not the item itself.
     */
    public Object getItem(int position) {
        return items.get(position).getCodigo();

    }

    public cArticulo getItemArticulo(int position) {
        return items.get(position).ARTICULO;
    }

    /**
     * The id is simply the position.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * True on Honeycomb or later.
     */
    public static Boolean IsHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;
    }

    /**
     * Blank filler for cells past the end of the list.
     */
    public View getEmptyView() {
        return new LinearLayout(mContext);
    }

    /**
     * Builds the "previous" button with the theme's page_prev icon; clicking it goes to the
     * previous page, and it does nothing on page 1.
     */
    public View getPreviousView() {
        LinearLayout layout = new LinearLayout(mContext);

        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));

        layout.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(mContext);
        image.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"page_prev",""));

        layout.addView(image);

        // The click moves the page and redraws every cell, including the cell that holds this
        // button.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                previousPage();
            }
        });

        layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"stdbtn_siodroid_despl",""));

        return layout;
    }

    /**
     * Builds the "next" button; `nextPage` ignores clicks on the last page.
     */
    public View getNextView() {
        LinearLayout layout = new LinearLayout(mContext);

        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));

        layout.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(mContext);
        image.setImageResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"page_next",""));

        layout.addView(image);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nextPage();
            }
        });

        layout.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"stdbtn_siodroid_despl",""));

        return layout;
    }

    /**
     * Builds the creator button. A click reports `onCreateClick` with a null tag, and only when a
     * listener is set.
     */
    public View getCreateView() {
        LinearLayout layout = new LinearLayout(mContext);

        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(tableParams);

        layout.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(mContext);
        image.setImageResource(R.drawable.page_new);

        layout.addView(image);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onElementSelected != null) {

                    onElementSelected.onCreateClick(null);

                }
            }
        });

        // The selected border is shown while pressed or focused; the empty state set matches all
        // other states, so it is added last.
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        res.addState(new int[]{android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        res.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));

        layout.setBackgroundDrawable(res);

        return layout;
    }

    /**
     * Receives grid events. The first argument of `onClick` and `onLongClick` is the clicked
     * button view, and the second is its article code.
     */
    public interface OnElementSelected {
        void onClick(Object codigo, Object TAG, cArticulo articulo);

        void onLongClick(Object codigo, Object TAG, cArticulo articulo);

        void onCreateClick(Object TAG);
    }

    /**
     * Adds the item view to the cell synchronously, on the calling thread.
     */
    public void getViewThreaded(LinearLayout InTable, int Item) {
        InTable.addView(getView(Item));
    }

    /**
     * One listener instance is shared by every product button. It assumes the view is a
     * `cVentaProductosAdapterItem`, which holds for all views `getView` makes for articles.
     */
    View.OnClickListener OCL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", true);

            cVentaProductosAdapterItem tag = (cVentaProductosAdapterItem) v;
            doOnClick(v, tag.getCodigo(), tag.getSimple().ARTICULO);
        }
    };

    /**
     * Returning true consumes the long press, so the plain click does not also fire.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            cVentaProductosAdapterItem tag = (cVentaProductosAdapterItem) v;
            doOnLongClick(v, tag.getCodigo(), tag.getSimple().ARTICULO);

            return true;
        }
    };

    /**
     * Builds a fresh button for the item at `position`, or the create button for the creator item.
     * A position outside `items` throws.
     */
    public View getView(int position) {

        if (IsCreator(this.items.get(position))) return getCreateView();

        cVentaProductosAdapterItem btn = new cVentaProductosAdapterItem(mContext);

        btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        btn.setGravity(Gravity.CENTER_HORIZONTAL);

        // The kiosk flag is copied onto each button before its view is built.
        btn.IsKiosk = IsKiosk;
        btn.setClickable(true);

        btn.setOnClickListener(OCL);
        btn.setOnLongClickListener(OLCL);

        btn.setUnitsState(true);

        btn.setPricesState(isPackComponents);

        // Both branches copy the same values; the only difference is that `ConstructView` gets
        // true when the button's current simple item is not this one.
        if (btn.getSimple() != this.items.get(position)) {
            btn.setCodigo(this.items.get(position).getCodigo());
            btn.setNombre(this.items.get(position).getNombre());
            btn.setImagen(this.items.get(position).getImagen());

            btn.setSimple(this.items.get(position));

            btn.setImagesVisibility(imagesVisibility);

            btn.ConstructView(true);
        } else {
            btn.setCodigo(this.items.get(position).getCodigo());
            btn.setNombre(this.items.get(position).getNombre());
            btn.setImagen(this.items.get(position).getImagen());

            btn.setSimple(this.items.get(position));

            btn.setImagesVisibility(imagesVisibility);

            btn.ConstructView(false);
        }

        return btn;
    }

    /**
     * A null listener turns off all selection callbacks.
     */
    public void setOnElementSelected(OnElementSelected listener) {
        this.onElementSelected = listener;
    }

    /**
     * Forwards to the listener only when one is set, so clicks before `setOnElementSelected` are
     * dropped.
     */
    protected void doOnClick(Object element, Object codigo, cArticulo articulo) {
        if (onElementSelected != null) {
            onElementSelected.onClick(element, codigo, articulo);
        }
    }

    /**
     * Same null check as `doOnClick`, for long presses.
     */
    protected void doOnLongClick(Object element, Object codigo, cArticulo articulo) {
        if (onElementSelected != null) {
            onElementSelected.onLongClick(element, codigo, articulo);
        }
    }
}
