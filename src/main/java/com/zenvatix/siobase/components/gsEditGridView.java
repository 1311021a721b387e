/*
 * Android grid control that shows one of several tile sets, picked by viewKind: rows of a pCursor,
 * simple buttons, colors, device tiles, parameter editors, cursor rows with an A/I flag, or cursor
 * rows with an image. CreateVisualComponent copies column names, column counts and modes from the
 * editor, then waits for the first pre-draw to build only the adapter for the chosen kind, because
 * tile heights are derived from the grid's measured width. A tap stores selectedElement, the
 * adapters restyle their tiles against it (or against the multi-selection in Edit and EditOne
 * modes), and the tap's value then goes to onControlSelectListener and ControlChangeValue. The
 * nested adapters read the outer control's fields directly, and each grid adapter's getView ends
 * with Posiciona, which puts the data cursor back on the selected row after rendering has moved
 * it. Cursor events refresh or reset the adapters, and Reordena opens a drag list whose final
 * order of codes goes to onReordenaListener.
 */
package com.zenvatix.siobase.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioSort;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

/**
 * The required order of use is: configure through the setters or an editor, call
 * CreateVisualComponent, let the first draw create the adapter, then drive the grid through
 * SetValue, the cursor events and taps; Dispose releases the adapters and the grid. Setters that
 * change lists or selection work before and after the adapter exists, but viewKind and column
 * names are only read when the adapter is built or a tile is drawn.
 */
public class gsEditGridView extends gsEditBaseControl {
    /**
     * Only the articulo kind makes the default adapter read the color and price columns; the value
     * is also copied onto every default item view in getView, so a change shows on the next
     * redraw.
     */
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;

    /**
     * Backing list for the reorder dialog. Reordena rebuilds it from the default adapter's rows,
     * and orderAdapter hands this same list to ArrayAdapter, so the drag and remove callbacks that
     * edit the adapter also edit this list in place.
     */
    private ArrayList<itemUnit> arraylist;

    /**
     * Cursor column names, copied in CreateVisualComponent from the editor's field definitions and
     * passed to getColumnIndex whenever a row is read. A field the editor does not define keeps
     * its previous value, which is null unless the caller set it; fieldCodigo is also what
     * SetValue, the multi-selection and Reordena match on.
     */
    public String fieldCodigo;
    public String fieldColor;
    public String fieldImagen;
    public String fieldNombre;
    public String fieldNombreExtended;
    public String fieldPrice;
    public String fieldSelected;

    /**
     * Data lists for the kinds that are not cursor-backed. Each setter hands the same list object
     * to the matching adapter rather than a copy, so an adapter shows whatever the list holds when
     * it is next notified.
     */
    private ArrayList<pCommonClases.ParametroButton> parametros;
    private ArrayList<pCommonClases.DeviceButton> devices;
    private ArrayList<pButtonSimple> buttons;
    private ArrayList<Integer> colores;
    /**
     * One adapter per view kind. Only the one matching viewKind is created, in the first
     * onPreDraw, and the others stay null, which is why every switch on viewKind checks its
     * adapter for null before notifying it.
     */
    private gsEditGridViewAdapter adapter = null;
    private gsEditGridViewColorAdapter coloradapter = null;
    private gsEditGridViewButtonAdapter buttonadapter = null;
    private gsEditGridViewPermissionBBDDAdapter permbbddadapter = null;
    private gsEditGridViewDeviceAdapter deviceadapter = null;
    private gsEditGridViewParametroAdapter parametroadapter = null;
    private gsEditGridViewListWithImageAdapter listwithimageadapter = null;

    /**
     * When true, button tiles hide their text and keep only the image, and default item views
     * receive the flag in getView.
     */
    private boolean isFullImage = false;

    /**
     * Chooses which adapter onPreDraw creates and which branch every switch in the control takes;
     * Default means the cursor-backed tiles of gsEditGridViewAdapter.
     */
    private pEnum.GridViewKind viewKind = pEnum.GridViewKind.Default;

    /**
     * Copied into the default adapter when it is created; with it set, the selected row is
     * inflated from the normal layout instead of the selected one.
     */
    private boolean mIsFancy = false;

    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Adapter of the reorder dialog; it is null until Reordena runs, and onDrop and onRemove use
     * it.
     */
    private orderAdapter orderadapter = null;

    /**
     * Moves a row within the reorder list. For example drop(0, 2) on [a, b, c] removes a, leaving
     * [b, c], then inserts it at index 2, giving [b, c, a]. It relies on orderadapter, which
     * Reordena creates before the dialog is shown.
     */
    private gsEditDragList.DropListener onDrop = new gsEditDragList.DropListener() {
        @Override
        public void drop(int from, int to) {
            itemUnit item = orderadapter.getItem(from);
            orderadapter.remove(item);
            orderadapter.insert(item, to);
        }
    };

    /**
     * Removing a row from the adapter also removes it from arraylist, so the codes collected when
     * the dialog is accepted no longer contain it.
     */
    private gsEditDragList.RemoveListener onRemove = new gsEditDragList.RemoveListener() {
        @Override
        public void remove(int which) {
            orderadapter.remove(orderadapter.getItem(which));
        }
    };

    /**
     * Receives the codes in their new order when the reorder dialog is accepted; when it is null,
     * accepting only closes the dialog.
     */
    public OnReordenaListener onReordenaListener = null;

    public gsEditGridView(Context context) {
        super(context);
    }

    /**
     * Sets how tiles show selection: Edit and EditOne use the multi-selection, and other modes use
     * selectedElement, except that Normal shows nothing selected in the default grid.
     * CreateVisualComponent overwrites this with the editor's mode when an editor is set, so a
     * value set before that call does not last in that case.
     */
    public void setButtonsGridMode(pEnum.ButtonsGridModeEnum buttonsGridMode) {
        this.buttonsGridMode = buttonsGridMode;
    }

    private pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;


    public pEnum.ButtonsGridModeEnum getButtonsGridMode() {
        return buttonsGridMode;
    }

    public void setIsFancy(boolean value) {
        mIsFancy = value;
    }

    /**
     * Column count used to size tiles before Honeycomb, where the adapters divide the grid width
     * by it instead of asking the grid. It stays 1 unless an editor supplies the counts in
     * CreateVisualComponent.
     */
    private int NUMCOLUMNAS = 1;

    /**
     * Set from the editor. When true, button names, device captions and permission row names are
     * passed through getMasterLanguageString before display, and default item views receive the
     * flag.
     */
    private boolean mustbetranslated = false;

    /**
     * Adapter position of the single selected tile, -1 for none. For cursor-backed kinds it is
     * also the row that Posiciona moves the data cursor to.
     */
    private int selectedElement = -1;

    public int getSelectedElement() {
        return selectedElement;
    }

    /**
     * Stores the index and asks only the adapter of the current view kind to redraw, so its tiles
     * restyle against the new value. It does not move the data cursor itself; Posiciona, called
     * from each getView, does that.
     */
    public void setSelectedElement(int value) {
        this.selectedElement = value;

        switch (this.getViewKind()) {
            case Default:
                // The default adapter is notified with false so its per-position item cache is
                // kept: only the selected look changes, not the row data.
                if (adapter != null) {
                    adapter.notifyDataSetChanged(false);
                }
                break;
            case Buttons:
                if (buttonadapter != null) {
                    buttonadapter.notifyDataSetChanged();
                }
                break;
            case Colors:
                if (coloradapter != null) {
                    coloradapter.notifyDataSetChanged();
                }
                break;
            case Permission_BBDD:
                if (permbbddadapter != null) {
                    permbbddadapter.notifyDataSetChanged();
                }
                break;
            case Devices:
                if (deviceadapter != null) {
                    deviceadapter.notifyDataSetChanged();
                }
                break;
            case Parametros:
                if (parametroadapter != null) {
                    parametroadapter.notifyDataSetChanged();
                }
                break;
            case ListWithImage:
                if (listwithimageadapter != null) {
                    listwithimageadapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null caption turns on both no-caption and hide-caption. A non-null value leaves those two
     * flags as they were, so setting text after a null does not by itself show the caption again.
     */
    @Override
    public void setCaption(String value) {
        this.caption = value;

        if (value == null) {
            this.setNoCaption(true);
            this.setHideCaption(true);
        }
    }

    /**
     * The GridView built in CreateVisualComponent; Dispose sets it to null, and onPreDraw checks
     * for that before building an adapter.
     */
    private GridView component;

    /**
     * If the color adapter already exists it gets the same list and redraws; otherwise the list is
     * picked up when onPreDraw creates the adapter.
     */
    public void setColores(ArrayList<Integer> array) {
        this.colores = array;

        if (coloradapter != null) {
            coloradapter.colores = this.colores;
            coloradapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Integer> getColores() {
        return this.colores;
    }

    /**
     * CreateVisualComponent calls this with the editor's buttons, so buttons set earlier are
     * replaced when an editor is present. An existing button adapter gets the same list object and
     * redraws.
     */
    public void setButtons(ArrayList<pButtonSimple> array) {
        this.buttons = array;

        if (buttonadapter != null) {
            buttonadapter.buttons = this.buttons;
            buttonadapter.notifyDataSetChanged();
        }
    }

    public ArrayList<pButtonSimple> getButtons() {
        return this.buttons;
    }

    /**
     * An existing device adapter gets the same list object and redraws; before the first draw the
     * list is only stored for onPreDraw.
     */
    public void setDevices(ArrayList<pCommonClases.DeviceButton> array) {
        this.devices = array;

        if (deviceadapter != null) {
            deviceadapter.devices = this.devices;
            deviceadapter.notifyDataSetChanged();
        }
    }

    public ArrayList<pCommonClases.DeviceButton> getDevices() {
        return this.devices;
    }

    /**
     * An existing parameter adapter gets the same list object and redraws, which rebuilds every
     * embedded control because that adapter never reuses views.
     */
    public void setParametros(ArrayList<pCommonClases.ParametroButton> array) {
        this.parametros = array;

        if (parametroadapter != null) {
            parametroadapter.parametros = this.parametros;
            parametroadapter.notifyDataSetChanged();
        }
    }

    public ArrayList<pCommonClases.ParametroButton> getParametros() {
        return this.parametros;
    }

    /**
     * Must be set before the first draw, because the adapter is chosen once, in onPreDraw.
     * Changing it later leaves setSelectedElement and the cursor events looking at an adapter that
     * is null, so they do nothing. CreateVisualComponent overwrites it from the editor when one is
     * present.
     */
    public void setViewKind(pEnum.GridViewKind value) {
        this.viewKind = value;
    }

    public pEnum.GridViewKind getViewKind() {
        return this.viewKind;
    }

    /**
     * Read by the button adapter while building tiles and copied to default item views in getView,
     * so it affects tiles drawn after the call.
     */
    public void setIsFullImage(boolean value) {
        this.isFullImage = value;
    }

    public boolean getIsFullImage() {
        return this.isFullImage;
    }

    /**
     * Returns the cursor adapter; it is null until the first draw and stays null for the other
     * kinds.
     */
    public gsEditGridViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Selects the tile whose code equals the value, for the default and button kinds only; other
     * kinds ignore it. The value is cast to String, and a code that matches nothing gives position
     * -1, which clears the selection. For the default kind the search walks the adapter's cursor
     * from its first row; the redraw triggered by setSelectedElement calls Posiciona from getView.
     */
    @Override
    public void SetValue(Object value) {
        switch (this.getViewKind()) {
            case Default:
                if (adapter != null) {
                    setSelectedElement(adapter.getItemPosition((String) value));
                }
                break;
            case Buttons:
                if (buttonadapter != null) {
                    setSelectedElement(buttonadapter.getItemPosition((String) value));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adapter for the default kind: one tile per row of a pCursor, built from the code, name,
     * optional image and, for articulo items, color and price columns. Row data is read once per
     * position into a gsEditGridViewItemSimple cache, which later redraws reuse until a forced
     * notification or an invalidation drops it.
     */
    public class gsEditGridViewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * The pCursor given at construction; onPreDraw passes the control's data cursor, so the
         * row moves done in getItem, getItemPosition and getView act on that same pCursor object.
         */
        pCursor THECURSOR;

        /**
         * Shadows the outer control's mIsFancy and is fixed at construction, so a later setIsFancy
         * call does not reach an adapter that already exists.
         */
        boolean mIsFancy = false;

        /**
         * Cache indexed by adapter position and sized to getCount() when created; a null slot
         * means that row has not been read yet.
         */
        private gsEditGridViewItemSimple[] items;

        /**
         * The plain notification keeps the item cache, so Refresh and the edit-mode tap only
         * restyle tiles with data already read.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Passing true drops the cached row data first, so every visible tile is reread from the
         * cursor on its next getView; the cursor events use this after the cursor content changes.
         * Passing false behaves like the plain notification.
         */
        public void notifyDataSetChanged(boolean force) {
            if (force) {
                if (this.items != null) {
                    ClearItems();
                }
            }

            super.notifyDataSetChanged();
        }

        /**
         * Invalidation always drops the cache; RefreshNew and Dispose rely on this to release the
         * cached items and their bitmap references.
         */
        @Override
        public void notifyDataSetInvalidated() {
            if (this.items != null) {
                ClearItems();
            }

            super.notifyDataSetInvalidated();
        }

        /**
         * Clears each cached item's bitmap reference and slot before dropping the array, so
         * getView rebuilds the array at the cursor's count at that moment. Callers check items for
         * null first, since the loop reads its length.
         */
        private void ClearItems() {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    if (this.items[i].getBITMAP() != null) {
                        this.items[i].setBITMAP(null);
                    }
                    this.items[i] = null;
                }
            }
            this.items = null;
        }

        /**
         * Sizes the cache to the current row count and calls Posiciona so the data cursor starts
         * on the selected row.
         */
        public gsEditGridViewAdapter(Context c, pCursor value, boolean isFancy) {
            this.mContext = c;

            THECURSOR = value;

            mIsFancy = isFancy;

            if (this.items != null) {
                ClearItems();
            }
            this.items = new gsEditGridViewItemSimple[this.getCount()];

            Posiciona();
        }

        /**
         * Returns 0 when there is no pCursor, no inner cursor, or the count lookup throws, so the
         * grid shows no tiles instead of failing.
         */
        public int getCount() {
            if (THECURSOR != null) {
                try {
                    if (THECURSOR.getCursor() != null) {
                        return THECURSOR.getCursor().getCount();
                    }
                } catch (Exception e) {
                }
            }

            return 0;
        }

        /**
         * Moves the cursor to the position and returns the row built by pBasics.getRecord; a
         * missing cursor or any exception gives null. Callers treat the result as ContentValues,
         * as Reordena does.
         */
        public Object getItem(int position) {
            if (THECURSOR != null) {
                try {
                    if (THECURSOR.getCursor() != null) {
                        THECURSOR.getCursor().moveToPosition(position);
                        return pBasics.getRecord(THECURSOR.getCursor());
                    }
                } catch (Exception e) {
                }
            }

            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear scan from the first row comparing the fieldCodigo column with the code, returning
         * the first matching position or -1 when no row matches or there is no cursor. With rows
         * coded X, Y and Z and input Z, it compares three rows and returns 2. The cursor is left
         * on the match or past the last row.
         */
        public int getItemPosition(String itemCodigo) {

            if (THECURSOR != null) {
                if (THECURSOR.getCursor() != null) {
                    THECURSOR.getCursor().moveToFirst();
                    while (!THECURSOR.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)), itemCodigo)) {
                            return THECURSOR.getCursor().getPosition();
                        }
                        THECURSOR.getCursor().moveToNext();
                    }
                }
            }

            return -1;
        }

        /**
         * True on API level 11 and later; getView uses it to choose between the grid's own column
         * count and NUMCOLUMNAS when sizing a tile.
         */
        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Builds or reuses a tile view, fills it from the cached item for the position, and sets
         * its selected state from the grid mode. The parent is cast to GridView, so this adapter
         * only works inside one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cache is recreated here after ClearItems dropped it, sized to the row count at
            // this moment.
            if (this.items == null) {
                this.items = new gsEditGridViewItemSimple[this.getCount()];
            }

            gsEditGridViewItem itemView;

            itemView = (gsEditGridViewItem) convertView;

            // A view is inflated only when the grid has none to recycle. The selected layout is
            // chosen at that moment by position; a recycled view keeps whichever layout it was
            // inflated with, and its look then comes from setIsSelected.
            if (itemView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (getSelectedElement() != position) {
                    itemView = (gsEditGridViewItem) inflater.inflate(R.layout.gridview_item_bbdd, parent, false);
                } else {
                    if (!mIsFancy) {
                        itemView = (gsEditGridViewItem) inflater.inflate(R.layout.gridview_item_bbdd_selected, parent, false);
                    } else {
                        itemView = (gsEditGridViewItem) inflater.inflate(R.layout.gridview_item_bbdd, parent, false);
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
                }

                if (IsHoneycomb()) {
                    GridView gg = (GridView) parent;

                    // Tile height is the column width divided by 1.4, passed through
                    // pBasics.NormalizeHeight. With a grid 1000 px wide and 3 columns, integer
                    // division gives 333, and 333 / 1.4 truncates to 237 before normalizing. This
                    // is why the adapter is only built after the grid has a width.
                    int hh = pBasics.NormalizeHeight((int) ((gg.getWidth() / gg.getNumColumns()) / 1.4));

                    int normalheight = hh;

                    // A non-zero editor element height, given in dp, replaces the derived height:
                    // 120 dp at a density of 2.0 gives 240 px.
                    if (getEditor() != null && getEditor().getGridElementoHeight() != 0.0f) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
                    }

                    itemView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalheight));

                } else {
                    // Before Honeycomb the width is divided by NUMCOLUMNAS instead of the grid's
                    // own column count; the rest of the height rule is the same.
                    GridView gg = (GridView) parent;

                    int cw = gg.getWidth() / NUMCOLUMNAS;
                    int hh = pBasics.NormalizeHeight((int) (cw / 1.4));

                    int normalheight = hh;

                    if (getEditor() != null && getEditor().getGridElementoHeight() != 0.0f) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
                    }

                    itemView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalheight));
                }

            }

            // The kiosk flag and text correction level come from the editor and are reapplied on
            // every call, recycled views included.
            if (getEditor() != null) {
                itemView.isKiosk = getEditor().getIsKiosk();
                itemView.correctTextLevel = getEditor().getGridElementoWidth();
            }

            // Item data is read from the cursor once and cached per position
            if (items[position] == null) {
                // The cursor has to sit on the row before any column is read; the Posiciona call
                // at the end of getView moves the data cursor back to the selection.
                THECURSOR.getCursor().moveToPosition(position);
                gsEditGridViewItemSimple itemSimple = new gsEditGridViewItemSimple();

                itemSimple.setCodigo(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)));

                if (getEditor() != null) {

                    // A text size of 0 in the editor means none is set, so the item keeps its own
                    // default.
                    if (getEditor().getGridElementoTextSize() != 0.0f) {
                        itemSimple.setTextSize(getEditor().getGridElementoTextSize());
                    }

                    // With a button customizer, the shown name is whatever
                    // FireButtonCustomizeValue returns for this row's code and name, cast to
                    // String; otherwise the name column is used as is.
                    if (getEditor().HasButtonCustomizer()) {
                        itemSimple.setNombre((String) getEditor().FireButtonCustomizeValue(this, getEditor(), THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)),
                                THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre))));
                    } else {
                        itemSimple.setNombre(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                    }

                } else {
                    itemSimple.setNombre(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                }

                // Without an image column the item gets an explicit null image.
                if (fieldImagen != null) {
                    itemSimple.setImagen(THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen)));
                } else {
                    itemSimple.setImagen(null);
                }

                // For articulo items a non-null, non-zero color column marks the item as colored;
                // 0 counts as no color and leaves the item unchanged. Without a color column, the
                // editor's grid item color is used when non-zero, and otherwise the item is marked
                // uncolored.
                if (itemKind == pEnum.enumItemKind.articulo) {
                    if (pBasics.isNotNullAndEmpty(fieldColor)) {
                        if (!THECURSOR.getCursor().isNull(THECURSOR.getCursor().getColumnIndex(fieldColor))) {
                            int iColor = THECURSOR.getCursor().getInt(THECURSOR.getCursor().getColumnIndex(fieldColor));

                            if (iColor != 0) {
                                itemSimple.setHasColor(true);
                                itemSimple.setColor(iColor);
                            }
                        }
                    } else {
                        if (getEditor().getGridItemsColor() != 0) {
                            itemSimple.setHasColor(true);
                            itemSimple.setColor(getEditor().getGridItemsColor());
                        } else {
                            itemSimple.setHasColor(false);
                        }
                    }

                    // Price is read as a float only when the price column is named and the row's
                    // value is not null; otherwise the item's price keeps its default.
                    if (pBasics.isNotNullAndEmpty(fieldPrice)) {
                        if (!THECURSOR.getCursor().isNull(THECURSOR.getCursor().getColumnIndex(fieldPrice))) {
                            float iPrice = THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldPrice));

                            itemSimple.price = iPrice;
                        }
                    }
                }

                items[position] = itemSimple;
            }

            // A view from the grid's recycler can skip its full build only when it already shows
            // the same cached object.
            boolean mustconstruct = convertView == null;

            itemView.setCodigo(items[position].getCodigo());
            itemView.setNombre(items[position].getNombre());

            itemView.itemKind = gsEditGridView.this.itemKind;

            // Reference comparison is enough because each position has one cached object until the
            // cache is dropped; after ClearItems every row gets a new object, so every recycled
            // view rebuilds.
            if (itemView.getSimple() != items[position]) {
                mustconstruct = true;
            }

            itemView.setSimple(items[position]);

            itemView.isFullImage = gsEditGridView.this.isFullImage;
            itemView.mustbetranslated = mustbetranslated;
            itemView.isFancy = mIsFancy;

            // Selection state of the item
            if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Normal) {
                // In Normal mode default tiles are never shown selected, not even the one at
                // selectedElement.
                itemView.setIsSelected(false);
            } else if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
                if (!isItemMultiSelected(position)) {
                    itemView.setIsSelected(false);
                } else {
                    itemView.setIsSelected(true);
                }

                if (isFullImage) {
                    if (!isItemMultiSelected(position)) {
                        itemView.setIsSelected(false);
                    } else {
                        itemView.setIsSelected(true);
                    }
                }
            } else {
                // Any other mode marks only the tile at selectedElement as selected.
                if (getSelectedElement() != position) {
                    itemView.setIsSelected(false);
                } else {
                    itemView.setIsSelected(true);
                }

                if (isFullImage) {
                    if (getSelectedElement() != position) {
                        itemView.setIsSelected(false);
                    } else {
                        itemView.setIsSelected(true);
                    }
                }
            }

            // Passing false lets a recycled view keep its built contents when it already shows
            // this position's cached item.
            itemView.ConstructView(mustconstruct);

            // Puts the data cursor back on the selected row after this method and
            // isItemMultiSelected moved it.
            Posiciona();

            return itemView;
        }
    }

    /**
     * Builds the GridView and configures it from the editor, while the adapter is created later,
     * on the first pre-draw. The base control's setup runs first, and the grid is added to
     * innerLayout only after all settings and the pre-draw listener are in place.
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new GridView(theContext);

        component.setFocusable(true);
        component.setFocusableInTouchMode(true);

        component.setDrawingCacheEnabled(true);

        AbsListView.LayoutParams lp =
                new AbsListView.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        component.setLayoutParams(lp);

        // Handles a tap: notes whether the tile was already selected, stores the new selection,
        // then builds the value to report for the current kind. In each kind's branch
        // onControlSelectListener runs before ControlChangeValue, both with the same value.
        component.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listViewa, View arg1, int positiona, long arg3) {
                Object myOb = null;
                boolean reselected = false;

                // reselected tells listeners the tap hit the tile already at selectedElement;
                // tapping position 4 twice gives false, then true.
                if (getSelectedElement() == positiona) reselected = true;

                // The selection is stored before the switch so the redraw and the listeners
                // already see the tapped position.
                setSelectedElement(positiona);

                switch (getViewKind()) {
                    case Default:
                        myOb = adapter.getItem(positiona);

                        // In Edit and EditOne a tap also toggles the row's multi-selection and
                        // redraws without dropping the item cache; the reported value is the row
                        // record in every mode.
                        if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
                            setItemMultiSelected(positiona, !isItemMultiSelected(positiona));
                            if (adapter != null) adapter.notifyDataSetChanged();

                            if (onControlSelectListener != null)
                                onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                            ControlChangeValue(myOb);
                        } else {
                            if (onControlSelectListener != null)
                                onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                            ControlChangeValue(myOb);
                        }

                        break;
                    case Buttons:
                        // Button taps report the button's Codigo, not the button object.
                        myOb = ((pButtonSimple) buttonadapter.getItem(positiona)).Codigo;
                        if (onControlSelectListener != null)
                            onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                        ControlChangeValue(myOb);
                        break;
                    case Colors:
                        // The Integer from the color list is unboxed and boxed again, so listeners
                        // receive the color as an Integer value.
                        myOb = (int) (Integer) coloradapter.getItem(positiona);

                        if (onControlSelectListener != null)
                            onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                        ControlChangeValue(myOb);
                        break;
                    case Permission_BBDD:
                        // Tapping a permission row flips its flag. permbbddadapter.getItem has
                        // just moved the pCursor it was built with to the tapped row, and its
                        // record becomes the reported value.
                        myOb = (ContentValues) permbbddadapter.getItem(positiona);

                        ContentValues dv = new ContentValues();

                        if (pBasics.isEquals("A", getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))) {
                            dv.put(getEditor().getFieldSelected().getFieldName(), "I");
                        } else {
                            dv.put(getEditor().getFieldSelected().getFieldName(), "A");
                        }

                        // UpdateRecord gets the row record and the single changed field; the
                        // listeners run after the update, and RefreshCursor runs last.
                        getDataCursor().UpdateRecord((ContentValues) myOb, dv);

                        if (onControlSelectListener != null)
                            onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                        ControlChangeValue(myOb);

                        // RefreshCursor comes after ControlChangeValue, so the listeners see the
                        // record as it was read before the reload.
                        getDataCursor().RefreshCursor();

                        break;
                    case Devices:
                        // Devices report their item code and parameters their code, both taken
                        // from the tapped entry.
                        myOb = ((pCommonClases.DeviceButton) deviceadapter.getItem(positiona)).getItemCodigo();

                        if (onControlSelectListener != null)
                            onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                        ControlChangeValue(myOb);

                        break;
                    case Parametros:
                        myOb = ((pCommonClases.ParametroButton) parametroadapter.getItem(positiona)).getCodigo();

                        if (onControlSelectListener != null)
                            onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                        ControlChangeValue(myOb);

                        break;
                    case ListWithImage:
                        myOb = (ContentValues) listwithimageadapter.getItem(positiona);

                        // The image list follows the same rules as the default kind: edit modes
                        // toggle the multi-selection, and the row record is reported either way.
                        if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
                            setItemMultiSelected(positiona, !isItemMultiSelected(positiona));
                            if (listwithimageadapter != null) listwithimageadapter.notifyDataSetChanged();

                            if (onControlSelectListener != null)
                                onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                            ControlChangeValue(myOb);
                        } else {
                            if (onControlSelectListener != null)
                                onControlSelectListener.onSelect(component, myOb, reselected, getLayer());

                            ControlChangeValue(myOb);
                        }

                        break;
                    default:
                        break;
                }

            }
        });

        // Tiles may draw into the padding area, which is where the 3 dp side and bottom padding
        // added below for elevated buttons lies.
        component.setClipToPadding(false);

        // Six dp between tiles in both directions, converted to pixels by pBasics.DPtoPixels.
        component.setHorizontalSpacing(pBasics.DPtoPixels(6));
        component.setVerticalSpacing(pBasics.DPtoPixels(6));

        if (cInterface.getBooleanElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsWithElevation", "")) {
            component.setPadding(pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3), pBasics.DPtoPixels(3));
        }

        // Grid mode, translation flag, scrollbar behavior, column count and column names are all
        // copied from the editor here; without an editor they keep their current values.
        if (getEditor() != null) {
            this.buttonsGridMode = getEditor().getButtonsGridMode();
            mustbetranslated = getEditor().getMustBeTranslated();

            if (getEditor().getGridShowScrollbarsAllways()) {
                component.setScrollbarFadingEnabled(false);
            }
            // A transparent selector removes the grid's own highlight, leaving the selection look
            // to the tiles.
            component.setSelector(new ColorDrawable(Color.TRANSPARENT));


            // Screens for which isPlus8Inch holds use getGridCols and others getGridColsLow; the
            // same number goes into NUMCOLUMNAS for the pre-Honeycomb height rule.
            if (pBasics.isPlus8Inch()) {
                NUMCOLUMNAS = getEditor().getGridCols();
                component.setNumColumns(getEditor().getGridCols());
            } else {
                NUMCOLUMNAS = getEditor().getGridColsLow();
                component.setNumColumns(getEditor().getGridColsLow());
            }

            // Each column name is only replaced when the editor defines that field.
            if (getEditor().getFieldCodigo() != null) {
                fieldCodigo = getEditor().getFieldCodigo().getFieldName();
            }
            if (getEditor().getFieldTexto() != null) {
                fieldNombre = getEditor().getFieldTexto().getFieldName();
            }
            if (getEditor().getFieldTextoExtended() != null) {
                fieldNombreExtended = getEditor().getFieldTextoExtended().getFieldName();
            }
            if (getEditor().getFieldImage() != null) {
                fieldImagen = getEditor().getFieldImage().getFieldName();
            }
            if (getEditor().getFieldSelected() != null) {
                fieldSelected = getEditor().getFieldSelected().getFieldName();
            }
            if (getEditor().getFieldColor() != null) {
                fieldColor = getEditor().getFieldColor().getFieldName();
            }
            if (getEditor().getFieldPrice() != null) {
                fieldPrice = getEditor().getFieldPrice().getFieldName();
            }

            // The editor's fancy flag replaces any value set earlier, before the adapter that
            // reads it is created.
            setIsFancy(getEditor().getIsFancy());
        }


        // The view kind and buttons come from the editor after the other settings, and before the
        // pre-draw listener that reads them.
        if (getEditor() != null) {
            this.setViewKind(getEditor().getGridViewKind());
            this.setButtons(getEditor().getGridViewButtons());
        }
        // For the default kind the initial selection is the data cursor's current row; the field
        // is set directly because no adapter exists yet to notify. A cursor before its first row
        // reports -1, which means no selection.
        if (this.getViewKind() == pEnum.GridViewKind.Default) {
            if (getDataCursor() != null) {
                if (getDataCursor().getCursor() != null) {
                    selectedElement = getDataCursor().getCursor().getPosition();
                }
            }
        }

        // The adapter is created on the first draw, once the grid has been measured
        final ViewTreeObserver vto = component.getViewTreeObserver();

        // The listener removes itself before creating the adapter, so the adapter is built once.
        // Returning true lets the first draw continue.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Dispose may have set component to null before the first draw, in which case
                // nothing is built.
                if (component != null) {
                    if (component.getAdapter() == null) {
                        Log.d("gsEditGridView", "onPreDraw");

                        // If the observer captured earlier is no longer alive, the grid's current
                        // observer is used for the removal.
                        if (vto.isAlive()) {
                            vto.removeOnPreDrawListener(this);
                        } else {
                            if (component != null) {
                                component.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                        }

                        // Only the adapter of the current kind is created. The list-based kinds
                        // take the lists set so far, and the cursor-based kinds take the data
                        // cursor at this moment.
                        switch (getViewKind()) {
                            case Default:
                                adapter = new gsEditGridViewAdapter(theContext, getDataCursor(), mIsFancy);
                                component.setAdapter(adapter);
                                break;
                            case Buttons:
                                buttonadapter = new gsEditGridViewButtonAdapter(theContext, buttons);
                                component.setAdapter(buttonadapter);
                                break;
                            case Colors:
                                coloradapter = new gsEditGridViewColorAdapter(theContext, colores);
                                component.setAdapter(coloradapter);
                                break;
                            case Permission_BBDD:
                                permbbddadapter = new gsEditGridViewPermissionBBDDAdapter(theContext, getDataCursor());
                                component.setAdapter(permbbddadapter);
                                break;
                            case Devices:
                                deviceadapter = new gsEditGridViewDeviceAdapter(theContext, devices);
                                component.setAdapter(deviceadapter);
                                break;
                            case Parametros:
                                parametroadapter = new gsEditGridViewParametroAdapter(theContext, parametros);
                                component.setAdapter(parametroadapter);
                                break;
                            case ListWithImage:
                                listwithimageadapter = new gsEditGridViewListWithImageAdapter(theContext, getDataCursor());
                                component.setAdapter(listwithimageadapter);
                                break;
                            default:
                                break;
                        }

                    }
                }
                return true;
            }
        });

        // The grid joins the layout only after the pre-draw listener is registered, so the
        // listener is in place for the first draw.
        innerLayout.addView(component);

        // Moves the data cursor to the initial selection.
        Posiciona();
    }

    /**
     * Called on each tap with the grid, the kind-specific value, the reselected flag and
     * getLayer().
     */
    public interface OnControlSelectListener {
        void onSelect(Object sender, Object object, boolean reselected, int layer);
    }

    public OnControlSelectListener onControlSelectListener = null;

    public void setOnControlSelectListener(OnControlSelectListener value) {
        this.onControlSelectListener = value;
    }

    /**
     * Aligns the data cursor with selectedElement: a selection of 0 or more moves it to that row
     * and returns the index, and a negative one moves it to -1, before the first row, and returns
     * -1. Without a data cursor it only returns selectedElement. Each grid adapter's getView calls
     * this, because reading rows moves the cursor away from the selection.
     */
    public int Posiciona() {
        if (getDataCursor() != null) {
            if (getSelectedElement() >= 0) {
                getDataCursor().moveToPosition(getSelectedElement());
                return getSelectedElement();
            } else {
                getDataCursor().moveToPosition(-1);
                return -1;
            }
        } else {
            return getSelectedElement();
        }
    }

    /**
     * Codes of the rows selected in Edit or EditOne mode when no selected-field column is defined;
     * each code appears at most once, and EditOne keeps at most one.
     */
    public ArrayList<String> MultiSelectedValues = new ArrayList<String>();

    /**
     * After the cursor's data is reloaded, the default adapter drops its row cache and redraws,
     * keeping the current selection. The image list and permission kinds only redraw, since they
     * read the cursor on every getView; other kinds ignore the event.
     */
    @Override
    public void CursorRefreshedEvent(pCursor value) {
        switch (this.getViewKind()) {
            case Default:
                if (adapter != null) {
                    adapter.notifyDataSetChanged(true);

                    // Reapplying the same selection notifies the adapter again; any exception from
                    // that is ignored.
                    try {
                        setSelectedElement(getSelectedElement());

                    } catch (Exception e) {
                    }
                }
                break;
            // These two adapters keep no cache, so a plain notification is enough to show the
            // reloaded rows.
            case ListWithImage:
                if (listwithimageadapter != null) {
                    listwithimageadapter.notifyDataSetChanged();
                }
                break;
            case Permission_BBDD:
                if (permbbddadapter != null) {
                    permbbddadapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives multi-selection toggles when the default kind has a selected-field column. The grid
     * stores nothing in that case, and isItemMultiSelected reads the column, so the change only
     * shows once the column itself is updated.
     */
    public interface OnItemMultiSelectChange {
        void onChange(gsEditor editor, int position, boolean isSelected);
    }

    /**
     * When the cursor itself changes, the selection is cleared and the data cursor moved before
     * its first row; the adapters then redraw as in CursorRefreshedEvent.
     */
    @Override
    public void CursorChangedEvent(pCursor value) {
        // Clearing first makes the redraw below show no tile as selected.
        setSelectedElement(-1);


        Posiciona();

        switch (this.getViewKind()) {
            case Default:

                if (adapter != null) {

                    adapter.notifyDataSetChanged(true);

                    try {
                        setSelectedElement(getSelectedElement());

                    } catch (Exception e) {
                    }
                }
                break;
            case ListWithImage:
                if (listwithimageadapter != null) {
                    listwithimageadapter.notifyDataSetChanged();
                }
                break;
            case Permission_BBDD:
                if (permbbddadapter != null) {
                    permbbddadapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void CursorPositionChangeEvent(pCursor value) {

        // A null cursor clears the selection. Otherwise, outside Edit and EditOne, the tile at the
        // cursor's new row becomes selected: moving the cursor to row 3 selects tile 3 and
        // redraws.
        if (value == null) {
            setSelectedElement(-1);
            Posiciona();
        } else {
            // In edit modes the cursor position does not change the selection
            if (getButtonsGridMode() != pEnum.ButtonsGridModeEnum.Edit && getButtonsGridMode() != pEnum.ButtonsGridModeEnum.EditOne) {
                // The cursor's inner position is read directly, so value must hold an inner cursor
                // here.
                setSelectedElement(value.getCursor().getPosition());

                Posiciona();
            }
        }
    }

    /**
     * Only Edit and EditOne have any effect; in other modes the call does nothing. For the default
     * kind with a selected-field column the change goes to onItemMultiSelectChange; without one,
     * the row's code is added to or removed from MultiSelectedValues. For buttons the button's
     * Estado becomes A or I.
     */
    public void setItemMultiSelected(int position, boolean isSelected) {
        if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) {
            switch (this.getViewKind()) {
                case Default:

                    // With a selected-field column, state lives in the data itself, so the
                    // listener is told and nothing is stored here.
                    if (pBasics.isNotNullAndEmpty(fieldSelected)) {
                        if (onItemMultiSelectChange != null) {
                            onItemMultiSelectChange.onChange(getEditor(), position, isSelected);
                        }
                    } else {
                        if (getDataCursor() != null) {
                            if (getDataCursor().getCursor() != null) {
                                // The data cursor is moved to the row to read its code; the redraw
                                // requested below calls Posiciona from getView, which moves it
                                // back.
                                getDataCursor().moveToPosition(position);

                                if (isSelected) {
                                    // The index check keeps each code once, so a later remove,
                                    // which drops only the first occurrence, fully unselects it.
                                    if (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo)) < 0) {
                                        MultiSelectedValues.add(getDataCursor().getString(fieldCodigo));
                                    }
                                } else {
                                    MultiSelectedValues.remove(getDataCursor().getString(fieldCodigo));
                                }
                            }

                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Button state is kept on the pButtonSimple itself, so it lives as long as the
                // list and shows on the next redraw.
                case Buttons:
                    if (isSelected) {
                        buttons.get(position).Estado = "A";
                    } else {
                        buttons.get(position).Estado = "I";
                    }
                    break;
            }
        }

        // EditOne works like Edit, except that selecting empties the list before adding.
        if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
            switch (this.getViewKind()) {
                case Default:

                    if (pBasics.isNotNullAndEmpty(fieldSelected)) {
                        if (onItemMultiSelectChange != null) {
                            onItemMultiSelectChange.onChange(getEditor(), position, isSelected);
                        }
                    } else {
                        if (getDataCursor() != null) {
                            if (getDataCursor().getCursor() != null) {
                                getDataCursor().moveToPosition(position);

                                if (isSelected) {
                                    // Selecting Y while X is held leaves only [Y]; unselecting
                                    // removes just the given code.
                                    MultiSelectedValues.clear();
                                    if (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo)) < 0) {
                                        MultiSelectedValues.add(getDataCursor().getString(fieldCodigo));
                                    }
                                } else {
                                    MultiSelectedValues.remove(getDataCursor().getString(fieldCodigo));
                                }
                            }

                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case Buttons:
                    if (isSelected) {
                        buttons.get(position).Estado = "A";
                    } else {
                        buttons.get(position).Estado = "I";
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns whether a position is in the multi-selection. Kinds other than default and buttons,
     * and a missing data cursor, give false.
     */
    public boolean isItemMultiSelected(int position) {
        boolean answer = false;

        switch (this.getViewKind()) {
            case Default:

                if (getDataCursor() != null) {
                    if (getDataCursor().getCursor() != null) {
                        // The data cursor is left on the given row; callers inside getView rely on
                        // the Posiciona call that follows.
                        getDataCursor().moveToPosition(position);

                        // A row counts as selected when its selected-field column equals A, or,
                        // without that column, when its code is in MultiSelectedValues.
                        if (pBasics.isNotNullAndEmpty(fieldSelected)) {
                            if (pBasics.isEquals(getDataCursor().getString(fieldSelected), "A")) {
                                answer = true;
                            } else {
                                answer = false;
                            }
                        } else {
                            if (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo)) >= 0) {
                                answer = true;
                            }
                        }
                    }
                }
                break;
            case Buttons:
                if (pBasics.isEquals(buttons.get(position).Estado, "A")) {
                    answer = true;
                }
                break;
            default:
                break;
        }

        return answer;
    }

    /**
     * Redraws the default grid with its cached row data; other kinds ignore it.
     */
    public void Refresh() {
        switch (this.getViewKind()) {
            case Default:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Invalidates the default adapter, which drops the row cache and bitmaps, so every tile is
     * reread from the cursor.
     */
    public void RefreshNew() {
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    public OnItemMultiSelectChange onItemMultiSelectChange = null;

    public void setOnItemMultiSelectChange(OnItemMultiSelectChange value) {
        this.onItemMultiSelectChange = value;
    }


    /**
     * Only the button kind returns a value: the Codigo of the item the GridView itself reports as
     * selected, or null when it reports none. selectedElement is not consulted here.
     */
    @Override
    public Object GetValue() {
        Object myOb = null;

        switch (this.getViewKind()) {
            case Buttons:
                if (buttonadapter != null) {
                    pButtonSimple bb = ((pButtonSimple) component.getSelectedItem());

                    if (bb != null) {
                        myOb = bb.Codigo;
                    }
                }
                break;
            default:
                break;
        }

        return myOb;
    }

    /**
     * The base control is disposed first; then each existing adapter is invalidated and released,
     * the default one clearing its cache on invalidation.
     */
    @Override
    public void Dispose() {
        super.Dispose();

        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
        adapter = null;

        if (coloradapter != null) {
            coloradapter.notifyDataSetInvalidated();
        }
        coloradapter = null;

        if (buttonadapter != null) {
            buttonadapter.notifyDataSetInvalidated();
        }
        buttonadapter = null;

        if (permbbddadapter != null) {
            permbbddadapter.notifyDataSetInvalidated();
        }
        permbbddadapter = null;

        if (deviceadapter != null) {
            deviceadapter.notifyDataSetInvalidated();
        }
        deviceadapter = null;

        if (parametroadapter != null) {
            parametroadapter.notifyDataSetInvalidated();
        }
        parametroadapter = null;

        if (listwithimageadapter != null) {
            listwithimageadapter.notifyDataSetInvalidated();
        }
        listwithimageadapter = null;

        // With the grid reference gone, an onPreDraw still pending builds nothing.
        component = null;
    }

    /**
     * Opens a sioSort dialog listing the default adapter's rows by name in their current order.
     * Moves and removals in its drag list go through onDrop and onRemove, which edit arraylist
     * through orderadapter; Accept sends the resulting codes to onReordenaListener and Cancel just
     * closes. Without a default adapter the list is empty.
     */
    public void Reordena() {
        final sioSort SS = new sioSort(theContext);
        SS.setCaption(cComponentsCommon.getMasterLanguageString("Orden"));
        SS.CreateView();
        SS.SetFooterDimension(2, 1);

        gsEditButtonSimple btnAceptar = new gsEditButtonSimple(theContext);
        btnAceptar.setCaption(cComponentsCommon.getMasterLanguageString("Aceptar"));
        gsEditor editorAceptar = new gsEditor();
        editorAceptar.setWebClass("INSERT");
        btnAceptar.setEditor(editorAceptar);
        btnAceptar.CreateVisualComponent();
        btnAceptar.setOnControlClickListener(new OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // The codes are read from orderadapter in its current order, so they follow every
                // drag and removal made in the dialog; the dialog is dismissed before the listener
                // runs.
                if (onReordenaListener != null) {
                    ArrayList<String> codigos = new ArrayList<String>();
                    for (int i = 0; i < orderadapter.getCount(); i++) {
                        codigos.add(orderadapter.getItem(i).codigo);
                    }
                    SS.dismiss();
                    onReordenaListener.onReordena(codigos);
                } else {
                    SS.dismiss();
                }
            }
        });
        SS.AddFooterComponent(btnAceptar);

        gsEditButtonSimple btnCancelar = new gsEditButtonSimple(theContext);
        btnCancelar.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar"));
        gsEditor editorCancelar = new gsEditor();
        editorCancelar.setWebClass("CANCEL");
        btnCancelar.setEditor(editorCancelar);
        btnCancelar.CreateVisualComponent();
        btnCancelar.setOnControlClickListener(new OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                SS.dismiss();
            }
        });
        SS.AddFooterComponent(btnCancelar);
        SS.EndFooter();

        // The drag list comes from the dialog after CreateView and the footer are built.
        gsEditDragList dragView = SS.getDragView();
        dragView.setDropListener(onDrop);
        dragView.setRemoveListener(onRemove);

        // arraylist has to be filled before orderAdapter is created, because its constructor hands
        // this list to ArrayAdapter.
        arraylist = new ArrayList<itemUnit>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                itemUnit unit = new itemUnit();
                unit.codigo = ((ContentValues) adapter.getItem(i)).getAsString(fieldCodigo);
                unit.nombre = ((ContentValues) adapter.getItem(i)).getAsString(fieldNombre);
                arraylist.add(unit);
            }
        }

        // The adapter is attached before show, so the dialog opens with the rows already listed.
        orderadapter = new orderAdapter();
        dragView.setAdapter(orderadapter);
        SS.show();
    }

    public void setOnReordenaListener(OnReordenaListener value) {
        this.onReordenaListener = value;
    }

    public interface OnReordenaListener {
        void onReordena(ArrayList<String> codigos);
    }

    /**
     * ArrayAdapter over arraylist using the order_item layout, with text bound to R.id.text.
     */
    public class orderAdapter extends ArrayAdapter<itemUnit> {
        orderAdapter() {
            super(theContext, R.layout.order_item, R.id.text, arraylist);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter's own getView fills the text with the item's toString; itemUnit does
            // not define one, so the name is written over it below.
            LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
            TextView text = (TextView) row.findViewById(R.id.text);

            try {
                // The size check guards positions past the end of the list; any exception while
                // setting the text is ignored and the row keeps the text ArrayAdapter put there.
                if (arraylist.size() > position) {
                    text.setText(arraylist.get(position).nombre);
                }
            } catch (Exception e) {
            }

            text.setTypeface(psCommon.tf_Bold);

            return row;
        }
    }

    /**
     * One reorder row: codigo is reported back on accept and nombre is shown.
     */
    public class itemUnit {
        String codigo;
        String nombre;
    }

    private class ViewHolder {
        public TextView nameView;
    }


    /**
     * Adapter for the button kind over a list of pButtonSimple. Each tile shows the name or only
     * the image, gets a background for selected or not, and is faded when the button is disabled.
     * Unlike the default adapter it keeps no cache and refills recycled views on every call.
     */
    public class gsEditGridViewButtonAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument, which may be null;
         * getCount and getItem cover that.
         */
        ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
        private Context mContext;

        public gsEditGridViewButtonAdapter(Context c, ArrayList<pButtonSimple> buttons) {
            this.mContext = c;
            this.buttons = buttons;
        }

        public int getCount() {
            if (this.buttons != null) {
                return this.buttons.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            if (this.buttons != null) {
                return this.buttons.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the index of the first button whose Codigo equals the code, or -1 when none
         * does.
         */
        public int getItemPosition(String itemCodigo) {

            for (pButtonSimple button : buttons) {
                if (pBasics.isEquals(itemCodigo, button.Codigo)) {
                    return buttons.indexOf(button);
                }
            }

            return -1;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Builds a new tile when there is nothing to recycle, otherwise restyles the recycled one;
         * both paths end in Posiciona.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rv;
            int curr_res = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");
            int sel_res = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_selected", "");


            rv = (RelativeLayout) convertView;

            // The layout is chosen once, when the view is inflated, from the selection state at
            // that moment.
            if (rv == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Edit and EditOne decide the selected look from isItemMultiSelected, which reads
                // each button's Estado.
                if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
                    if (!isItemMultiSelected(position)) {
                        rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item, parent, false);
                    } else {
                        rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_selected, parent, false);
                    }

                    if (isFullImage) {
                        if (!isItemMultiSelected(position)) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    } else {
                        if (!isItemMultiSelected(position)) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    }
                } else {
                    // Other modes, Normal included, use selectedElement, so a tapped button shows
                    // as selected.
                    if (getSelectedElement() != position) {
                        rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item, parent, false);
                    } else {
                        rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_selected, parent, false);
                    }

                    if (isFullImage) {
                        if (getSelectedElement() != position) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    } else {
                        if (getSelectedElement() != position) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rv.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
                }

                // Button height does not use the column width: it is 150, 130 or 110 dp depending
                // on isPlus8Inch and isPlus6Inch, converted to pixels; 130 dp at a density of 2.0
                // gives 260 px.
                if (IsHoneycomb()) {
                    GridView gg = (GridView) parent;
                    int cw = pBasics.NormalizeHeight((int) ((gg.getWidth() / gg.getNumColumns()) / 1.4));

                    int normalheight = 0;

                    // A non-zero editor element height replaces the screen-size value in both
                    // branches.
                    if (pBasics.isPlus8Inch()) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    } else if (pBasics.isPlus6Inch()) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
                    } else {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                    }

                    if (getEditor() != null && getEditor().getGridElementoHeight() != 0.0f) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
                    }

                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalheight));

                } else {
                    GridView gg = (GridView) parent;

                    int cw = gg.getWidth() / NUMCOLUMNAS;
                    int hh = pBasics.NormalizeHeight((int) (cw / 1.4));

                    if (hh > 220) {
                        pBasics.isPlus8Inch();
                    }

                    int normalheight = 0;

                    if (pBasics.isPlus8Inch()) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    } else if (pBasics.isPlus6Inch()) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
                    } else {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                    }

                    if (getEditor() != null && getEditor().getGridElementoHeight() != 0.0f) {
                        normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
                    }

                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalheight));
                }

                // With full images the text is hidden and the image alone fills the tile.
                if (isFullImage) {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setVisibility(View.GONE);
                } else {
                    // With translation on, the button name is passed to getMasterLanguageString
                    // before display.
                    if (!mustbetranslated) {
                        ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(this.buttons.get(position).Nombre);
                    } else {
                        ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(this.buttons.get(position).Nombre));
                    }
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);

                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                }

                // The image is set only when the button has one, and an exception while setting it
                // is ignored. On screens for which isPlus8Inch is false the view adjusts its
                // bounds to the image.
                if (this.buttons.get(position).Imagen != null) {
                    ImageView imageview = (ImageView) rv.findViewById(R.id.gridview_item_image);

                    try {
                        imageview.setImageDrawable(this.buttons.get(position).Imagen);
                    } catch (Exception e) {
                    }

                    if (!pBasics.isPlus8Inch()) {
                        imageview.setAdjustViewBounds(true);
                    }
                }

                Posiciona();

                // A clickable item view takes the touch itself, even while disabled, so the grid's
                // item-click listener does not fire for a disabled button; an enabled button stays
                // non-clickable so the grid receives the tap.
                if (this.buttons.get(position).Enabled) {
                    rv.setEnabled(true);
                    //Evitamos el Efecto Ripple
                    rv.setClickable(false);
                } else {
                    rv.setEnabled(false);
                    //Evitamos el Efecto Ripple
                    rv.setClickable(true);
                }

                // When isPlus30 holds, the view alpha is set directly; otherwise a zero-length
                // AlphaAnimation that keeps its end state gives the same 1.0 or 0.3 look.
                if (pBasics.isPlus30()) {
                    if (this.buttons.get(position).Enabled) {
                        rv.setAlpha(1f);
                    } else {
                        rv.setAlpha(0.3f);
                    }
                } else {
                    if (this.buttons.get(position).Enabled) {
                        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after the animation ends
                        rv.startAnimation(alpha);
                    } else {
                        AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after the animation ends
                        rv.startAnimation(alpha);
                    }
                }

                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);
            } else {
                // A recycled tile keeps its inflated layout, so here the selection is shown only
                // by swapping the background resource, and its height changes only when the editor
                // sets an element height.
                if (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne) {
                    if (!isItemMultiSelected(position)) {
                        rv.setBackgroundResource(curr_res);
                    } else {
                        rv.setBackgroundResource(sel_res);
                    }

                    if (isFullImage) {
                        if (!isItemMultiSelected(position)) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    } else {
                        if (!isItemMultiSelected(position)) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    }
                } else {
                    if (getSelectedElement() != position) {
                        rv.setBackgroundResource(curr_res);
                    } else {
                        rv.setBackgroundResource(sel_res);
                    }

                    if (isFullImage) {
                        if (getSelectedElement() != position) {
                            rv.setBackgroundResource(curr_res);
                        } else {
                            rv.setBackgroundResource(sel_res);
                        }
                    }
                }

                // convertView and rv are the same object here, so the new height applies to the
                // tile being returned.
                if (getEditor() != null && getEditor().getGridElementoHeight() != 0.0f) {
                    int normalheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());

                    convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, normalheight));
                }


                // Text, image, enabled state and alpha are set again exactly as for a new tile,
                // because the recycled view may have shown another button.
                if (isFullImage) {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setVisibility(View.GONE);
                } else {
                    if (!mustbetranslated) {
                        ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(this.buttons.get(position).Nombre);
                    } else {
                        ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(this.buttons.get(position).Nombre));
                    }
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);

                    ((TextView) convertView.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                }

                if (this.buttons.get(position).Imagen != null) {
                    ImageView imageview = (ImageView) rv.findViewById(R.id.gridview_item_image);

                    try {
                        imageview.setImageDrawable(this.buttons.get(position).Imagen);
                    } catch (Exception e) {
                    }

                    if (!pBasics.isPlus8Inch()) {
                        imageview.setAdjustViewBounds(true);
                    }
                }

                Posiciona();

                if (this.buttons.get(position).Enabled) {
                    rv.setEnabled(true);
                    //Evitamos el Efecto Ripple
                    rv.setClickable(false);
                } else {
                    rv.setEnabled(false);
                    //Evitamos el Efecto Ripple
                    rv.setClickable(true);
                }

                if (pBasics.isPlus30()) {
                    if (this.buttons.get(position).Enabled) {
                        rv.setAlpha(1f);
                    } else {
                        rv.setAlpha(0.3f);
                    }
                } else {
                    if (this.buttons.get(position).Enabled) {
                        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after the animation ends
                        rv.startAnimation(alpha);
                    } else {
                        AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after the animation ends
                        rv.startAnimation(alpha);
                    }
                }

                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);
            }


            return rv;
        }
    }

    /**
     * Adapter for the color kind: each tile is painted with its color, shows the value as eight
     * hex digits, and gets a framed background when selected.
     */
    public class gsEditGridViewColorAdapter extends BaseAdapter {
        ArrayList<Integer> colores = new ArrayList<Integer>();
        private Context mContext;

        public gsEditGridViewColorAdapter(Context c, ArrayList<Integer> colores) {
            this.mContext = c;
            this.colores = colores;
        }

        public int getCount() {
            if (this.colores != null) {
                return this.colores.size();
            } else {
                return 0;
            }
        }

        /**
         * Returns the boxed color at the position, or null when no list is set.
         */
        public Object getItem(int position) {
            if (this.colores != null) {
                return this.colores.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * setBackgroundDrawable is deprecated, hence the suppressed warning.
         */
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rv;

            rv = (RelativeLayout) convertView;

            // The layout is picked at inflation time from the selection; the painted background
            // below is what changes on later redraws.
            if (rv == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (getSelectedElement() != position) {
                    rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_color, parent, false);

                } else {
                    rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_color_selected, parent, false);
                }


                // Backgrounds are built as drawables in code, so any color value can be shown
                // without a matching resource.
                if (getSelectedElement() != position) {
                    rv.setBackgroundDrawable(CreateColorDrawable(colores.get(position)));
                } else {
                    rv.setBackgroundDrawable(CreateColorSelectedDrawable(colores.get(position)));
                }

                TextView ctv = (TextView) rv.findViewById(R.id.textViewColorHex);
                // The label's text color is chosen from the tile color by
                // pColors.GetTextColorForSpot.
                ctv.setTextColor(pColors.GetTextColorForSpot(colores.get(position)));
                // %08X prints the full 32-bit ARGB value: opaque white, stored as -1, gives
                // #FFFFFFFF, and 255 gives #000000FF.
                ctv.setText(String.format("#%08X", colores.get(position)));

                // Tiles fill the column width, and their height is the column width over 1.4,
                // normalized, as in the default adapter.
                if (IsHoneycomb()) {
                    GridView gg = (GridView) parent;
                    int cw = (int) ((gg.getWidth() / gg.getNumColumns()) / 1.4);
                    int hhh = pBasics.NormalizeHeight(cw);

                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hhh));
                } else {
                    GridView gg = (GridView) parent;
                    int cw = gg.getWidth() / NUMCOLUMNAS;

                    int hhh = pBasics.NormalizeHeight((int) (cw / 1.4));

                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hhh));
                }

                Posiciona();
            } else {
                // A recycled tile is repainted and relabelled in place; its inflated layout and
                // height stay as they were.
                if (getSelectedElement() != position) {
                    convertView.setBackgroundDrawable(CreateColorDrawable(colores.get(position)));
                } else {
                    convertView.setBackgroundDrawable(CreateColorSelectedDrawable(colores.get(position)));
                }

                TextView ctv = (TextView) convertView.findViewById(R.id.textViewColorHex);
                ctv.setTextColor(pColors.GetTextColorForSpot(colores.get(position)));
                ctv.setText(String.format("#%08X", colores.get(position)));

                Posiciona();
            }


            return rv;
        }

        /**
         * Builds the unselected background as a single-layer LayerDrawable.
         */
        public LayerDrawable CreateColorDrawable(int color) {

            // Rounded fill with a thin light border
            Drawable[] layers = new Drawable[1];
            GradientDrawable layer1 = new GradientDrawable();
            layer1.setColor(color);
            // The corner radius is given in dp and converted with pUnits.dpToPx, while the stroke
            // width of 1 is in raw pixels.
            layer1.setCornerRadius(pUnits.dpToPx(6));
            layer1.setStroke(1, Color.rgb(224, 224, 224));
            layers[0] = layer1;
            LayerDrawable ld = new LayerDrawable(layers);

            return ld;
        }

        /**
         * Layer 0 is the frame shape with a 6 px stroke; layer 1 holds the color with the same
         * corner radius and no visible stroke.
         */
        public LayerDrawable CreateColorSelectedDrawable(int color) {

            // White frame with a red border, and the color inset inside it
            Drawable[] layers = new Drawable[2];
            GradientDrawable layer1 = new GradientDrawable();
            layer1.setColor(Color.WHITE);
            layer1.setCornerRadius(pUnits.dpToPx(6));
            layer1.setStroke(6, 0xfff44336);
            layers[0] = layer1;
            GradientDrawable layer2 = new GradientDrawable();
            layer2.setColor(color);
            layer2.setCornerRadius(pUnits.dpToPx(6));
            layer2.setStroke(0, 0xfff44336);
            layers[1] = layer2;
            LayerDrawable ld = new LayerDrawable(layers);
            // Insetting layer 1 by 10 px on each side leaves a strip of the frame visible all
            // round the color.
            ld.setLayerInset(1, 10, 10, 10, 10);

            return ld;
        }
    }

    /**
     * Adapter for the device kind: each tile shows a caption and image chosen from the device's
     * item code, and two configuration lines when the device is filled.
     */
    public class gsEditGridViewDeviceAdapter extends BaseAdapter {
        ArrayList<pCommonClases.DeviceButton> devices = new ArrayList<pCommonClases.DeviceButton>();
        private Context mContext;

        public gsEditGridViewDeviceAdapter(Context c, ArrayList<pCommonClases.DeviceButton> value) {
            this.mContext = c;
            this.devices = value;
        }

        public int getCount() {
            if (this.devices != null) {
                return this.devices.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            if (this.devices != null) {
                return this.devices.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the index of the first device whose item code equals the code, or -1 when none
         * does.
         */
        public int getItemPosition(String itemCodigo) {

            for (pCommonClases.DeviceButton device : devices) {
                if (pBasics.isEquals(itemCodigo, device.getItemCodigo())) {
                    return devices.indexOf(device);
                }
            }

            return -1;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * New and recycled tiles are filled the same way; only a new tile gets its size.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rv;

            rv = (RelativeLayout) convertView;

            if (rv == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_device, parent, false);

                // Filled and unfilled devices get different backgrounds for the tile and for its
                // header.
                if (devices.get(position).getIsFilled()) {
                    rv.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
                    ((LinearLayout) rv.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
                } else {
                    rv.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
                    ((LinearLayout) rv.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
                }

                // From Honeycomb on, tile height is the column width over 2.4, e.g. 1200 px across
                // 4 columns gives 300 / 2.4 = 125 px; before that a fixed 140 px is used with the
                // full column width.
                if (IsHoneycomb()) {
                    GridView gg = (GridView) parent;
                    int cw = (int) (((gg.getWidth() / gg.getNumColumns())) / 2.4);
                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cw));
                } else {
                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140));
                }

                // Caption and image start empty and null, so an item code outside the codes below
                // leaves the header blank and no image. The checks are separate ifs on distinct
                // codes, so at most one of them applies.
                String cTexto = "";
                Drawable cImagen = null;

                if (pBasics.isEquals("PRT", devices.get(position).getItemCodigo())) {
                    // PRT and CO1 to CO6 share the deviceprn theme drawable and differ only in
                    // caption.
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Tickets";
                }
                if (pBasics.isEquals("CO1", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 1";
                }
                if (pBasics.isEquals("CO2", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 2";
                }
                if (pBasics.isEquals("CO3", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 3";
                }
                if (pBasics.isEquals("CO4", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 4";
                }
                if (pBasics.isEquals("CO5", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 5";
                }
                if (pBasics.isEquals("CO6", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 6";
                }
                // The remaining codes each have their own theme drawable, named by the string
                // passed to getMasterDrawableThemeResource.
                if (pBasics.isEquals("DRA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
                    cTexto = "Cajón Portamonedas";
                }
                if (pBasics.isEquals("VFD", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
                    cTexto = "Visor del Cliente";
                }
                if (pBasics.isEquals("SCN", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
                    cTexto = "Escáner de Códigos de Barra";
                }
                if (pBasics.isEquals("SCA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
                    cTexto = "Balanza";
                }
                if (pBasics.isEquals("WAN", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
                    cTexto = "Lector de tarjetas cliente";
                }
                if (pBasics.isEquals("TEF", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
                    cTexto = "Terminal de Pago";
                }
                if (pBasics.isEquals("PRX", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
                    cTexto = "Lector de Proximidad";
                }
                if (pBasics.isEquals("VMA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
                    cTexto = "Maquina_Vending";
                }

                // With translation on, the caption is passed to getMasterLanguageString before
                // display.
                if (!mustbetranslated) {
                    ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setText(cTexto);
                } else {
                    ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setText(cComponentsCommon.getMasterLanguageString(cTexto));
                }
                ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setSingleLine(true);


                // Configuration lines come from the device only when it is filled; otherwise both
                // are set to empty text.
                if (devices.get(position).getIsFilled()) {
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setText(devices.get(position).getConfigLine1());
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setSingleLine(true);

                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setText(devices.get(position).getConfigLine2());
                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setSingleLine(true);
                } else {
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setText("");
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setSingleLine(true);

                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setText("");
                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setSingleLine(true);
                }

                // A null drawable clears the image, so a tile whose code matched nothing shows no
                // picture.
                ImageView imageview = (ImageView) rv.findViewById(R.id.gvi_imagen);

                try {
                    imageview.setImageDrawable(cImagen);
                } catch (Exception e) {
                }

                Posiciona();
            } else {
                // A recycled tile is refilled with background, caption, lines and image; only its
                // height is left as it was.
                if (devices.get(position).getIsFilled()) {
                    rv.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
                    ((LinearLayout) rv.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
                } else {
                    rv.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
                    ((LinearLayout) rv.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
                }

                String cTexto = "";
                Drawable cImagen = null;

                if (pBasics.isEquals("PRT", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Tickets";
                }
                if (pBasics.isEquals("CO1", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 1";
                }
                if (pBasics.isEquals("CO2", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 2";
                }
                if (pBasics.isEquals("CO3", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 3";
                }
                if (pBasics.isEquals("CO4", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 4";
                }
                if (pBasics.isEquals("CO5", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 5";
                }
                if (pBasics.isEquals("CO6", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                    cTexto = "Impresora de Cocina 6";
                }
                if (pBasics.isEquals("DRA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
                    cTexto = "Cajón Portamonedas";
                }
                if (pBasics.isEquals("VFD", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
                    cTexto = "Visor del Cliente";
                }
                if (pBasics.isEquals("SCN", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
                    cTexto = "Escáner de Códigos de Barra";
                }
                if (pBasics.isEquals("SCA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
                    cTexto = "Balanza";
                }
                if (pBasics.isEquals("WAN", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
                    cTexto = "Lector de tarjetas cliente";
                }
                if (pBasics.isEquals("TEF", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
                    cTexto = "Terminal de Pago";
                }
                if (pBasics.isEquals("PRX", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
                    cTexto = "Lector de Proximidad";
                }
                if (pBasics.isEquals("VMA", devices.get(position).getItemCodigo())) {
                    cImagen = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
                    cTexto = "Maquina_Vending";
                }

                if (!mustbetranslated) {
                    ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setText(cTexto);
                } else {
                    ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setText(cComponentsCommon.getMasterLanguageString(cTexto));
                }
                ((TextView) rv.findViewById(R.id.gvi_textocabecera)).setSingleLine(true);


                if (devices.get(position).getIsFilled()) {
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setText(devices.get(position).getConfigLine1());
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setSingleLine(true);

                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setText(devices.get(position).getConfigLine2());
                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setSingleLine(true);
                } else {
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setText("");
                    ((TextView) rv.findViewById(R.id.gvi_texto1)).setSingleLine(true);

                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setText("");
                    ((TextView) rv.findViewById(R.id.gvi_texto2)).setSingleLine(true);
                }

                ImageView imageview = (ImageView) rv.findViewById(R.id.gvi_imagen);

                try {
                    imageview.setImageDrawable(cImagen);
                } catch (Exception e) {
                }

                Posiciona();
            }

            return rv;
        }
    }

    /**
     * Adapter for the parameter kind: each tile is a label plus one embedded editing control
     * chosen by the parameter's kind, and changes made in that control are written back into the
     * ParametroButton at that position.
     */
    public class gsEditGridViewParametroAdapter extends BaseAdapter {
        ArrayList<pCommonClases.ParametroButton> parametros = new ArrayList<pCommonClases.ParametroButton>();
        private Context mContext;

        public gsEditGridViewParametroAdapter(Context c, ArrayList<pCommonClases.ParametroButton> value) {
            this.mContext = c;
            this.parametros = value;
        }

        public int getCount() {
            if (this.parametros != null) {
                return this.parametros.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            if (this.parametros != null) {
                return this.parametros.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the index of the first parameter whose code equals the code, or -1 when none
         * does.
         */
        public int getItemPosition(String itemCodigo) {

            for (pCommonClases.ParametroButton parametro : parametros) {
                if (pBasics.isEquals(itemCodigo, parametro.getCodigo())) {
                    return parametros.indexOf(parametro);
                }
            }

            return -1;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * position is final so each control's listener refers to the parameter it was built for.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            RelativeLayout rv;

            // A fresh view is inflated on every call and convertView is never used, so the
            // embedded control is rebuilt each time the grid draws the position, and no control
            // carries over to another parameter.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_parametro, parent, false);

            ((TextView) rv.findViewById(R.id.iLabel)).setTypeface(psCommon.tf_Normal);

            // Both branches give rows the full column width and a height that fits the content.
            if (IsHoneycomb()) {
                GridView gg = (GridView) parent;
                int cw = gg.getWidth() / gg.getNumColumns();
                rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rv.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            }

            ((TextView) rv.findViewById(R.id.iLabel)).setText(parametros.get(position).getLabelText());

            // Switch parameters get a gsEditSwitch with the parameter's yes/no labels and values;
            // a read-only parameter is both read-only and disabled. Its data source, cursor and
            // editor are cleared, so it is bound only through SetValue and its listener.
            if (this.parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Switch) {
                gsEditSwitch control = new gsEditSwitch(mContext);

                control.setCaption("");
                control.setDataSource(null);
                control.setDataCursor(null);
                control.setEditor(null);

                control.setOnlyRead(this.parametros.get(position).getReadOnly());
                control.setEnabled(!this.parametros.get(position).getReadOnly());

                // The control is parented to the row's container before CreateVisualComponent and
                // added to it at the end.
                control.setParentView((LinearLayout) rv.findViewById(R.id.RelativeLayout1));
                control.setVisible(true);
                control.setNoCaption(true);
                control.IsTranslationEnabled = false;

                control.setTextYes(this.parametros.get(position).getLabelYes());
                control.setTextNo(this.parametros.get(position).getLabelNo());

                control.setValueYes(this.parametros.get(position).getValueYes());
                control.setValueNo(this.parametros.get(position).getValueNo());

                control.setViewWidth(-1);
                control.setViewHeight(60);

                // SetValue runs before the listener is attached, so the initial value is not
                // reported back as a change.
                control.CreateVisualComponent();
                control.SetValue(this.parametros.get(position).getCurrentValue());

                // On click the switch's value is stored into the parameter, then the parameter's
                // own listener, when set, receives the parameter.
                control.setOnControlClickListener(new OnControlClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {
                        gsEditSwitch ct = (gsEditSwitch) sender;

                        parametros.get(position).setCurrentValue((String) ct.GetValue());

                        if (parametros.get(position).onControlClickListener != null) {
                            parametros.get(position).onControlClickListener.onClick(parametros.get(position));
                        }
                    }
                });


                ((LinearLayout) rv.findViewById(R.id.RelativeLayout1)).addView(control);
            }

            // Button parameters follow the same pattern with a gsEditButtonSimple, with read-only
            // again meaning both read-only and disabled.
            if (this.parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Button) {
                gsEditButtonSimple control = new gsEditButtonSimple(mContext);

                control.setCaption("");
                control.setDataSource(null);
                control.setDataCursor(null);
                control.setEditor(null);

                control.setOnlyRead(this.parametros.get(position).getReadOnly());
                control.setEnabled(!this.parametros.get(position).getReadOnly());

                control.setParentView((LinearLayout) rv.findViewById(R.id.RelativeLayout1));
                control.setVisible(true);
                control.setNoCaption(true);

                control.setViewWidth(-1);
                control.setViewHeight(60);

                control.CreateVisualComponent();
                control.SetValue(this.parametros.get(position).getCurrentValue());

                // After a click the button's value is stored and the parameter's listener is
                // called, as for the switch.
                control.setOnControlClickListener(new OnControlClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {
                        gsEditButtonSimple ct = (gsEditButtonSimple) sender;

                        parametros.get(position).setCurrentValue((String) ct.GetValue());

                        if (parametros.get(position).onControlClickListener != null) {
                            parametros.get(position).onControlClickListener.onClick(parametros.get(position));
                        }
                    }
                });


                ((LinearLayout) rv.findViewById(R.id.RelativeLayout1)).addView(control);
            }

            // Time parameters use a gsEditButtonTime whose changes are stored through the
            // change-value listener.
            if (this.parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Time) {
                gsEditButtonTime control = new gsEditButtonTime(mContext);

                control.setCaption("");
                control.setDataSource(null);
                control.setDataCursor(null);
                control.setEditor(null);

                // The time control stays enabled whatever the parameter says; read-only only sets
                // its read-only flag.
                control.setEnabled(true);
                control.setOnlyRead(false);

                control.setParentView((LinearLayout) rv.findViewById(R.id.RelativeLayout1));
                control.setVisible(true);
                control.setNoCaption(true);

                control.setOnlyRead(this.parametros.get(position).getReadOnly());

                control.setViewWidth(-1);
                control.setViewHeight(60);

                control.CreateVisualComponent();
                control.SetValue(this.parametros.get(position).getCurrentValue());

                // Unlike the other kinds, a time change is stored without calling the parameter's
                // own listener.
                control.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object value) {
                        parametros.get(position).setCurrentValue((String) value);
                    }
                });


                ((LinearLayout) rv.findViewById(R.id.RelativeLayout1)).addView(control);
            }

            // Combo parameters get a fresh editor holding the parameter's domain.
            if (this.parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.ComboBox) {
                gsEditComboBox control = new gsEditComboBox(mContext);

                control.setId(1);
                control.setBackgroundResource(R.drawable.my_closedborderbuttoninfo);

                control.setViewWidth(-1);
                control.setViewHeight(60);

                control.setParentView((LinearLayout) rv.findViewById(R.id.RelativeLayout1));

                gsEditor editor = new gsEditor();

                editor.setEditorDomain(this.parametros.get(position).getDomain());

                control.setEditor(editor);
                // The combo is only required when the parameter is mandatory.
                control.ForceNotRequired = !this.parametros.get(position).getMandatory();
                control.setNoCaption(true);

                // If the domain exists and its kind is not AsIs, a domain object is instantiated
                // for the editor before the visual component is built.
                gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(editor.getEditorDomain());

                if (dd != null) {
                    if (dd.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                        editor.setEditorDomainObject(gsDataDomainWrapper.InstanciaDomain(editor.getEditorDomain()));
                    }
                }

                control.CreateVisualComponent();
                control.SetValue(this.parametros.get(position).getCurrentValue());

                // A changed value is stored into the parameter, then the parameter's listener is
                // called.
                control.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object value) {
                        gsEditComboBox ct = (gsEditComboBox) sender;

                        parametros.get(position).setCurrentValue((String) value);

                        if (parametros.get(position).onControlClickListener != null) {
                            parametros.get(position).onControlClickListener.onClick(parametros.get(position));
                        }
                    }
                });


                ((LinearLayout) rv.findViewById(R.id.RelativeLayout1)).addView(control);
            }

            // Text parameters use the same domain setup as the combo.
            if (this.parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Edit) {
                final gsEditText control = new gsEditText(mContext);

                control.setId(1);
                control.setBackgroundResource(R.drawable.my_closedborderbuttoninfo);

                control.setViewWidth(-1);
                control.setViewHeight(60);

                control.setParentView((LinearLayout) rv.findViewById(R.id.RelativeLayout1));

                gsEditor editor = new gsEditor();

                editor.setEditorDomain(this.parametros.get(position).getDomain());

                control.setEditor(editor);
                control.setNoCaption(true);

                gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(editor.getEditorDomain());

                if (dd != null) {
                    if (dd.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                        editor.setEditorDomainObject(gsDataDomainWrapper.InstanciaDomain(editor.getEditorDomain()));
                    }
                }

                control.CreateVisualComponent();
                control.SetValue(this.parametros.get(position).getCurrentValue());

                control.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object sender, Object value) {
                        gsEditText ct = (gsEditText) sender;

                        parametros.get(position).setCurrentValue((String) value);

                        if (parametros.get(position).onControlClickListener != null) {
                            parametros.get(position).onControlClickListener.onClick(parametros.get(position));
                        }
                    }
                });

                // Besides the change-value listener, this watcher stores the text and calls the
                // parameter's listener on every text change, so the listener can run once per
                // keystroke and again when the value changes.
                control.getComponent().addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        parametros.get(position).setCurrentValue((String) control.GetValue());
                        if (parametros.get(position).onControlClickListener != null) {
                            parametros.get(position).onControlClickListener.onClick(parametros.get(position));
                        }
                    }
                });


                ((LinearLayout) rv.findViewById(R.id.RelativeLayout1)).addView(control);
            }

            // Every grid adapter's getView ends by aligning the data cursor with the selection.
            Posiciona();

            return rv;
        }
    }

    /**
     * Adapter for the Permission_BBDD kind over the data cursor: each row shows its name and a
     * switch-style background that reflects whether the editor's selected field is A.
     */
    public class gsEditGridViewPermissionBBDDAdapter extends BaseAdapter {
        private Context mContext;
        pCursor THECURSOR;

        /**
         * The constructor moves the cursor to the first row when one exists.
         */
        public gsEditGridViewPermissionBBDDAdapter(Context c, pCursor cc) {
            this.mContext = c;

            THECURSOR = cc;

            if (THECURSOR != null) {
                if (THECURSOR.getCursor() != null) {
                    THECURSOR.getCursor().moveToFirst();
                }
            }
        }

        /**
         * Returns 0 when there is no pCursor or no inner cursor.
         */
        public int getCount() {
            if (THECURSOR == null) {
                return 0;
            } else {
                if (THECURSOR.getCursor() == null) {
                    return 0;
                } else {
                    return THECURSOR.getCursor().getCount();
                }
            }
        }

        /**
         * Returns the row record from pBasics.getRecord, or null when there is no pCursor or
         * reading fails; the tap handler passes this record to UpdateRecord.
         */
        public Object getItem(int position) {
            if (THECURSOR == null) {
                return null;
            } else {
                try {
                    THECURSOR.getCursor().moveToPosition(position);

                    return pBasics.getRecord(THECURSOR.getCursor());
                } catch (Exception e) {
                    return null;
                }
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Both branches move the cursor to the position and restyle from that row; only new views
         * get layout parameters. The background test reads getEditor().getFieldSelected(), so the
         * editor must define a selected field.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout rv;

            rv = (RelativeLayout) convertView;

            // New rows get a layout that fits the content; only the width setting differs by
            // version.
            if (rv == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rv = (RelativeLayout) inflater.inflate(R.layout.gridview_item_permission, parent, false);

                if (IsHoneycomb()) {
                    GridView gg = (GridView) parent;
                    int cw = gg.getWidth() / gg.getNumColumns();
                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    rv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The cursor must be on this row before the flag and name are read.
                THECURSOR.getCursor().moveToPosition(position);

                // A value of A gives the active background; anything else, null included, gives
                // the inactive one.
                if (pBasics.isEquals("A", THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))) {
                    rv.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                } else {
                    rv.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
                }

                // With translation on, the name column's value is passed to
                // getMasterLanguageString before display.
                if (!mustbetranslated) {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                } else {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre))));
                }

                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setTextSize(18);

                Posiciona();
            } else {
                THECURSOR.getCursor().moveToPosition(position);

                if (pBasics.isEquals("A", THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))) {
                    rv.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                } else {
                    rv.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
                }

                if (!mustbetranslated) {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                } else {
                    ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre))));
                }
                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setTextSize(18);

                Posiciona();
            }

            return rv;
        }

    }

    /**
     * Adapter for the ListWithImage kind: each row shows the name in 22 sp text, an optional
     * second line from the extended name column in 18 sp, and an image decoded from the image
     * column's bytes.
     */
    public class gsEditGridViewListWithImageAdapter extends BaseAdapter {
        private Context mContext;
        pCursor THECURSOR;

        /**
         * The constructor moves the cursor to the first row when one exists.
         */
        public gsEditGridViewListWithImageAdapter(Context c, pCursor cc) {
            this.mContext = c;

            THECURSOR = cc;

            if (THECURSOR != null) {
                if (THECURSOR.getCursor() != null) {
                    THECURSOR.getCursor().moveToFirst();
                }
            }
        }

        public int getCount() {
            if (THECURSOR == null) {
                return 0;
            } else {
                if (THECURSOR.getCursor() == null) {
                    return 0;
                } else {
                    return THECURSOR.getCursor().getCount();
                }
            }
        }

        public Object getItem(int position) {
            if (THECURSOR == null) {
                return null;
            } else {
                try {
                    THECURSOR.getCursor().moveToPosition(position);

                    return pBasics.getRecord(THECURSOR.getCursor());
                } catch (Exception e) {
                    return null;
                }
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public Boolean IsHoneycomb() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Both branches move the cursor to the position before reading; only a new row gets its
         * background resource.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rv;

            rv = (LinearLayout) convertView;

            if (rv == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rv = (LinearLayout) inflater.inflate(R.layout.gridview_item_listwithimage, parent, false);


                // The cursor must be on this row before the name, extended name and image columns
                // are read.
                THECURSOR.getCursor().moveToPosition(position);

                rv.setBackgroundResource(R.drawable.btn_siodroid_white);

                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setTextSize(22);

                // The second line is shown only when an extended name column is defined, and
                // hidden otherwise.
                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView) rv.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView) rv.findViewById(R.id.gridview_item_textsecondary)).setTextSize(18);
                    ((TextView) rv.findViewById(R.id.gridview_item_textsecondary)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombreExtended)));
                } else {
                    ((TextView) rv.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);
                }


                // A new row only gets an image when the column has bytes; a failure while decoding
                // or setting it is ignored.
                if (fieldImagen != null) {
                    byte[] oimg;
                    oimg = THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen));

                    if (oimg != null) {
                        ImageView imageview = (ImageView) rv.findViewById(R.id.gridview_item_image);

                        try {
                            if (imageview != null) {
                                imageview.setImageDrawable(pImage.GetImagefromBytes(oimg, getContext()));
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                Posiciona();
            } else {
                // A recycled row gets its texts and visibility rewritten, because it may have
                // shown another record.
                THECURSOR.getCursor().moveToPosition(position);

                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) rv.findViewById(R.id.gridview_item_textmain)).setTextSize(22);

                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView) convertView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.gridview_item_textsecondary)).setTextSize(18);
                    ((TextView) convertView.findViewById(R.id.gridview_item_textsecondary)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombreExtended)));
                } else {
                    ((TextView) convertView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);
                }

                if (fieldImagen != null) {
                    byte[] oimg;
                    oimg = THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen));

                    if (oimg != null) {
                        ImageView imageview = (ImageView) rv.findViewById(R.id.gridview_item_image);

                        try {
                            if (imageview != null) {
                                imageview.setImageDrawable(pImage.GetImagefromBytes(oimg, getContext()));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // A recycled row whose record has no image bytes gets its image cleared,
                        // so it does not keep the previous row's picture.
                        ImageView imageview = (ImageView) rv.findViewById(R.id.gridview_item_image);
                        if (imageview != null) imageview.setImageDrawable(null);
                    }
                }

                Posiciona();
            }

            return rv;
        }

    }


}
