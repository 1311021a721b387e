/*
 * Shows the lines of one sdTicket in a list view, either fetched on a background thread by CAJA
 * and CODIGO or handed in already loaded. The loaded ticket is kept in TICKET, and items is
 * rebuilt from its lines, skipping those whose estado is "D" and, when PRODUCT_ONLY is set, those
 * of other articles; each listed line gets OTLLISTENER so that line changes refresh or rebuild the
 * list. OTLISTENER on the ticket appends new lines and forwards ticket changes, moving the work
 * onto the main looper when called from another thread. getView picks or reuses a row view by its
 * kind tag, binds it to the line, and routes row clicks, long clicks, kitchen-order and delete
 * events to the OnLineSelected callback. In ReadOnly mode the fetch only reads; otherwise it also
 * requests a lock and reports lock or lookup failures through a pMessage dialog.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.util.ArrayList;

/**
 * One of the go overloads must run before the list shows anything, because getCount reports 0
 * while TICKET is null and getView reads TICKET without a null check.
 */
public class cTicketAdapterV2 extends BaseAdapter {

    /**
     * Key of the ticket on screen; go(String, Integer) takes it from its arguments and
     * go(sdTicket) copies it from the ticket header.
     */
    String _CAJA;
    Integer _CODIGO;
    /**
     * Stays null until a fetch succeeds or go(sdTicket) is called, and is set back to null by
     * failed fetches and by Destroy.
     */
    private sdTicket TICKET = null;

    public Boolean IsEdicion = Boolean.valueOf(false);
    /**
     * Chooses between a plain read and a read-and-lock fetch, and stops kitchen-order and delete
     * events from reaching OnLineSelected while true; the constructor overwrites this default.
     */
    public Boolean ReadOnly = Boolean.valueOf(true);
    /**
     * Selects the kiosk row layouts in getView, is copied into every bound row, and makes OCL
     * ignore plain clicks (long clicks are still handled).
     */
    public Boolean IsKiosk = Boolean.valueOf(false);
    public boolean IsPackEdit = false;
    /**
     * When non-empty, AddNewItem lists only lines whose article code equals this value, and the
     * same value is passed to GetActiveLine in getItem and getView.
     */
    public String PRODUCT_ONLY = null;
    public ArrayList<View> Vistas = new ArrayList();

    /**
     * Set by OCL and OLCL from the clicked row; selectedElementNumber is the matching index in
     * items, or 0 when no match is found.
     */
    private sdTicketLinea selectedElement = null;
    private int selectedElementNumber = 0;

    public sdTicketLinea getSelectedElement() {
        return this.selectedElement;
    }

    /**
     * Requests a redraw so rows can show the new selection; setSelectedElementNumber below does
     * not.
     */
    public void setSelectedElement(sdTicketLinea selectedElement) {
        this.selectedElement = selectedElement;
        notifyDataSetChanged();
    }

    public int getSelectedElementNumber() {
        return this.selectedElementNumber;
    }

    public void setSelectedElementNumber(int selectedElementNumber) {
        this.selectedElementNumber = selectedElementNumber;
    }

    /**
     * Returns at once; the fetch runs on a new thread and its result is applied on the main thread
     * by cCommGetTicket_Inner.onPostExecute, which sets TICKET and calls DataCompleted or
     * DataNotCompleted. No completion callback is set on this cComm, so callers hear about the
     * outcome through OnProductoTicketListener.onTicketReaded.
     */
    public void go(String CAJA, Integer CODIGO) {
        this._CAJA = CAJA;
        this._CODIGO = CODIGO;

        cComm comm = new cComm();
        cCommData data = new cCommData();
        data.CAJA = this._CAJA;
        data.CODIGO = this._CODIGO;
        // The training flag is read from cMain at call time and travels with the request to
        // syTickets.
        data.TRAINING = cMain.TRAINING;
        comm.execute(data);
    }

    /**
     * Synchronous load of a ticket that is already in memory; the ticket listener is added before
     * DataCompleted so lines added from then on also reach the list.
     */
    public void go(sdTicket TICKET) {
        this._CAJA = TICKET.GetCabecera().getCaja();
        this._CODIGO = TICKET.GetCabecera().getNumticket();
        this.TICKET = TICKET;
        this.TICKET.addOnTicketListener(this.OTLISTENER);
        DataCompleted();
    }

    /**
     * Ticket-level listener; it is attached to whatever ticket TICKET holds and detached in
     * Destroy or when a fetched ticket replaces it.
     */
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
        @Override
        public void onLineaAdded(final sdTicketLinea linea) {
            try {
                // Adapter notifications and changes to items are made on the main thread; a call
                // from any other thread posts the same steps to the main looper instead of running
                // them here.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    AddNewLineListener(linea);

                    notifyDataSetChanged();

                    Log.d("onLineaAdded", "NotifyDataSetChangedCalled");
                    // After the refresh request, the first active line's modified flag is cleared.
                    if (TICKET.GetActiveLine(0) != null) {
                        TICKET.GetActiveLine(0).IsModified = false;
                    }
                }
                else {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    AddNewLineListener(linea);

                                    notifyDataSetChanged();

                                    Log.d("onLineaAdded", "NotifyDataSetChangedCalled1");
                                    if (TICKET.GetActiveLine(0) != null) {
                                        TICKET.GetActiveLine(0).IsModified = false;
                                    }
                                }
                            });
                }
            } catch (Exception ex) {
                // Any exception is only logged, so a failing line add leaves items as it was
                // without telling the caller.
                Log.e("OTLISTENER", "Fallo onLineaAdded");
            }
        }

        @Override
        public void onCobroAdded(sdTicketPago cobro) {

        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra infoextra) {

        }

        // Forwards the adapter's own TICKET rather than the argument it was given.
        @Override
        public void onTicketChanged(sdTicket TICKET) {
            if (onProductoTicketListener != null) {
                onProductoTicketListener.onTicketChanged(cTicketAdapterV2.this.TICKET);
            }
        }
    };

    /**
     * Line-level listener attached by AddNewItem to every line that enters items.
     */
    sdTicketLinea.OnTicketLineaListener OTLLISTENER = new sdTicketLinea.OnTicketLineaListener() {
        @Override
        public void onTicketLineaChanged(sdTicketLinea LINEA) {

            try {
                // A line whose estado turns "D" has to leave items, so the whole list is rebuilt;
                // any other change keeps the same items and only needs a redraw.
                if (pBasics.isEquals(LINEA.getEstado(), "D")) {
                    // Off the main thread the handler posts a call to itself and returns, so the
                    // rebuild of items below only ever runs on the main thread.
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        final sdTicketLinea fLINEA = LINEA;
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTicketLineaChanged(fLINEA);
                                    }
                                });
                        return;
                    }
                    items.clear();

                    // Iterates under the ticket's lineasLockObject, the same lock DataReconstruct
                    // and DataCompleted hold while walking the lines. Each kept line passes
                    // through AddNewItem again, which wraps it in a new item and registers
                    // OTLLISTENER on it.
                    synchronized (TICKET.lineasLockObject) {
                        for (sdTicketLinea lin : TICKET.GetLineasTicket()) {
                            if (pBasics.isEquals(lin.getEstado(), "D")) {
                                continue;
                            } else {
                                AddNewItem(lin);
                            }
                        }
                    }

                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        // Invalidated rather than changed, because rows may have disappeared from
                        // the list.
                        notifyDataSetInvalidated();
                        Log.d("OTLLISTENER", "NotifyDataSetChangedCalled");
                    }
                    else {
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetInvalidated();
                                        Log.d("OTLLISTENER", "NotifyDataSetChangedCalled1");
                                    }
                                });
                    }
                }
                else {
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        notifyDataSetChanged();
                        Log.d("OTLLISTENER", "NotifyDataSetChangedCalled");
                    }
                    else {
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                        Log.d("OTLLISTENER", "NotifyDataSetChangedCalled1");
                                    }
                                });
                    }
                }
            } catch (Exception ex) {
                Log.e("OTLLISTENER", "Fallo onTicketLineaChanged");
            }
        }
    };

    /**
     * Rebuilds items from the ticket's lines exactly as DataCompleted does, but signals an
     * invalidation and does not call onTicketReaded; TICKET must not be null.
     */
    public void DataReconstruct() {
        items.clear();

        synchronized (TICKET.lineasLockObject) {
            for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "D")) {
                    continue;
                }
                else {
                    AddNewItem(linea);
                }
            }
        }

        notifyDataSetInvalidated();
    }

    /**
     * Empties the list and still reports to onTicketReaded, passing whatever TICKET holds; in the
     * fetch failure paths TICKET has already been set to null, so the listener receives null.
     */
    public void DataNotCompleted() {
        items.clear();
        notifyDataSetChanged();
        if (onProductoTicketListener != null) {
            onProductoTicketListener.onTicketReaded(TICKET);
        }
    }

    /**
     * Builds items from every line whose estado is not "D", then redraws and tells onTicketReaded
     * that the ticket is loaded; TICKET must not be null.
     */
    public void DataCompleted() {
        items.clear();
        synchronized (TICKET.lineasLockObject) {
            for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "D")) {
                    continue;
                }
                else {
                    AddNewItem(linea);
                }
            }
        }
        notifyDataSetChanged();
        if (onProductoTicketListener != null) {
            onProductoTicketListener.onTicketReaded(TICKET);
        }
    }

    /**
     * Entry point for a single new line from OTLISTENER; a line that arrives with estado "D" is
     * never listed.
     */
    public void AddNewLineListener(sdTicketLinea linea) {
        if (pBasics.isEquals(linea.getEstado(), "D")) {
            return;
        }
        AddNewItem(linea);
    }

    /**
     * With PRODUCT_ONLY set to "A1", a line with article code "B2" is skipped and gets no
     * OTLLISTENER, so its later changes do not reach this adapter; with PRODUCT_ONLY null or empty
     * every line passed in is listed.
     */
    protected void AddNewItem(sdTicketLinea linea) {
        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            if (pBasics.isEquals(linea.getCodigoArticulo(), PRODUCT_ONLY)) {
                cTicketAdapterItemSimpleV2 NEW_ITEM = new cTicketAdapterItemSimpleV2(linea);
                items.add(NEW_ITEM);
                linea.addOnTicketLineaListener(OTLLISTENER);
            }
        }
        else {
            cTicketAdapterItemSimpleV2 NEW_ITEM = new cTicketAdapterItemSimpleV2(linea);
            items.add(NEW_ITEM);
            linea.addOnTicketLineaListener(OTLLISTENER);
        }
    }

    private Context mContext;
    /**
     * One wrapper per listed line in display order; getCount uses its size and getView binds row i
     * to items.get(i).
     */
    protected ArrayList<cTicketAdapterItemSimpleV2> items;
    LayoutInflater infalInflater;

    /**
     * The inflater is fetched once from the given context and reused for every row getView
     * creates.
     */
    public cTicketAdapterV2(Context applicationContext, Boolean lReadOnly) {
        this.items = new ArrayList<cTicketAdapterItemSimpleV2>();
        this.mContext = applicationContext;
        this.ReadOnly = lReadOnly;
        this.infalInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // TICKET is checked first, so after Destroy has set both TICKET and items to null the
        // count is 0 without touching items.
        if (TICKET == null) return 0;
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Asks the ticket for the active line at this position, filtered by PRODUCT_ONLY, instead
        // of reading items.
        if (TICKET != null) {
            return TICKET.GetActiveLine(position, PRODUCT_ONLY);
        }
        return null;
    }

    public sdTicketCabecera getTicketCabecera() {
        if (TICKET != null) {
            return TICKET.GetCabecera();
        }
        return null;
    }

    public sdTicket getTicket() {
        return TICKET;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared click handler given to every bound row; the view is cast to cTicketAdapterItemV2, so
     * it only works on rows built by getView.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In kiosk mode a plain click changes nothing and is not forwarded.
            if (IsKiosk) return;

            if (onLineSelected != null) {
                // Returning false from the callback vetoes the click, leaving the current
                // selection as it was.
                if (!onLineSelected.onClick((cTicketAdapterItemV2) v)) return;
            }

            setSelectedElement(((cTicketAdapterItemV2) v).getTicketLinea());
            try {
                // When indexOf finds no equal item it yields -1; the loop then takes the first
                // item that wraps the same line object, compared with ==.
                setSelectedElementNumber(items.indexOf(((cTicketAdapterItemV2) v).simple));
                for (cTicketAdapterItemSimpleV2 itm : items) {
                    if (itm.getTicketLinea() == ((cTicketAdapterItemV2) v).simple.getTicketLinea()) {
                        setSelectedElementNumber(items.indexOf(itm));
                        return;
                    }
                }
            }
            catch (Exception ex) {
                setSelectedElementNumber(0);
            }
            // Reached when no item wraps the clicked line or an exception was thrown, so the
            // selected number falls back to 0.
            setSelectedElementNumber(0);
        }
    };

    /**
     * Same selection logic as OCL, but it also runs in kiosk mode and always returns true, so the
     * long press is consumed even when the callback vetoes it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onLineSelected != null) {
                if (!onLineSelected.onLongClick((cTicketAdapterItemV2) v)) return true;
            }

            setSelectedElement(((cTicketAdapterItemV2) v).getTicketLinea());
            try {
                setSelectedElementNumber(items.indexOf(((cTicketAdapterItemV2) v).simple));
                for (cTicketAdapterItemSimpleV2 itm : items) {
                    if (itm.getTicketLinea() == ((cTicketAdapterItemV2) v).simple.getTicketLinea()) {
                        setSelectedElementNumber(items.indexOf(itm));
                        return true;
                    }
                }
            }
            catch (Exception ex) {
                setSelectedElementNumber(0);
            }
            setSelectedElementNumber(0);
            return true;
        }
    };

    /**
     * Kitchen-order changes are forwarded only when the adapter is editable and a callback is set;
     * otherwise they are dropped.
     */
    cTicketAdapterItemV2.iChangeOrderCocina OCC = new cTicketAdapterItemV2.iChangeOrderCocina() {
        @Override
        public void onChange(cTicketAdapterItemV2 v) {
            if (!ReadOnly) {
                if (onLineSelected != null) {
                    onLineSelected.onLineChangeOrder(v);
                }
            }
        }
    };

    /**
     * Delete requests follow the same rule: ignored while ReadOnly is true or when no callback is
     * set.
     */
    cTicketAdapterItemV2.iDeleteLinea ODL = new cTicketAdapterItemV2.iDeleteLinea() {
        @Override
        public void onDelete(cTicketAdapterItemV2 v) {
            if (!ReadOnly) {
                if (onLineSelected != null) {
                    onLineSelected.onLineDelete(v);
                }
            }
        }
    };

    OnProductoTicketListener onProductoTicketListener = null;

    public void setOnProductoTicketListener(OnProductoTicketListener onProductoTicketListener) {
        this.onProductoTicketListener = onProductoTicketListener;
    }

    /**
     * onTicketReaded runs after every load attempt, with null when the fetch failed;
     * onTicketChanged relays the ticket listener's change event.
     */
    public interface OnProductoTicketListener {
        void onTicketReaded(sdTicket TICKET);
        void onTicketChanged(sdTicket TICKET);
    }

    OnLineSelected onLineSelected = null;

    public void setOnLineSelected(OnLineSelected onLineSelected) {
        this.onLineSelected = onLineSelected;
    }

    /**
     * onClick and onLongClick return false to stop the adapter from updating the selection; the
     * other two methods have no return value and cannot stop anything.
     */
    public interface OnLineSelected {
        boolean onClick(cTicketAdapterItemV2 LINE);
        boolean onLongClick(cTicketAdapterItemV2 LINE);
        void onLineChangeOrder(cTicketAdapterItemV2 LINE);
        void onLineDelete(cTicketAdapterItemV2 LINE);
    }

    /**
     * Row views carry a kind tag: "NULL" when no active line exists at the position, "DELETED" for
     * estado "D", "COMPONENT" for tipo "3" and "NORMAL" otherwise. A recycled view is kept only if
     * its tag still fits the line, and every kept or new row is then rebound.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        cTicketAdapterItemV2 vActual = null;
        int IDLAYOUT;
        int IDLAYOUTCOMPONENT;

        // Reuse the recycled view only if its kind still matches the line at this position
        if (view != null) {
            // A "NULL" row is reused only while the position still has no line; once a line
            // appears, vActual stays null and a new row is inflated.
            if (pBasics.isEquals("NULL", ((cTicketAdapterItemV2)view).getTIPO())) {
                if (TICKET.GetActiveLine(i, PRODUCT_ONLY) != null) {
                    vActual = null;
                }
                else {
                    vActual = (cTicketAdapterItemV2) view;
                }
            } else if (TICKET.GetActiveLine(i, PRODUCT_ONLY) != null) {
                // A recycled row tagged "DELETED" fits only a line whose estado is still "D".
                if (pBasics.isEquals("DELETED", ((cTicketAdapterItemV2)view).getTIPO())) {
                    if (pBasics.isEquals("D", TICKET.GetActiveLine(i, PRODUCT_ONLY).getEstado())) {
                        vActual = (cTicketAdapterItemV2) view;
                    }
                    else {
                        vActual = null;
                    }
                }
                else {
                    // A "COMPONENT" row needs the component layout, so it is reused only for a
                    // line of tipo "3".
                    if (pBasics.isEquals("COMPONENT", ((cTicketAdapterItemV2)view).getTIPO()))
                    {
                        if (pBasics.isEquals("3", TICKET.GetActiveLine(i, PRODUCT_ONLY).getTipo())) {
                            vActual = (cTicketAdapterItemV2) view;
                        }
                        else {
                            vActual = null;
                        }
                    } else {
                        // A "NORMAL" row is dropped for a tipo "3" line; any other pairing is kept
                        // for now and left to the estado and tipo comparison further down.
                        if (pBasics.isEquals("NORMAL", ((cTicketAdapterItemV2)view).getTIPO())
                                && pBasics.isEquals("3", TICKET.GetActiveLine(i, PRODUCT_ONLY).getTipo())) {
                            vActual = null;
                        }
                        else {
                            vActual = (cTicketAdapterItemV2) view;
                        }
                    }
                }
            }
        }

        // Kiosk mode picks the vistakiosk layouts when pBasics.isPlusMiniKiosk() is true and the
        // vistakioskmini ones otherwise; outside kiosk mode the vistaticket layouts are used, each
        // set with a separate layout for tipo "3" lines.
        if (IsKiosk) {
            if (pBasics.isPlusMiniKiosk()) {
                IDLAYOUT = R.layout.vistakiosk_item_v3;
                IDLAYOUTCOMPONENT = R.layout.vistakiosk_item_componente_v3;
            }
            else {
                IDLAYOUT = R.layout.vistakioskmini_item_v3;
                IDLAYOUTCOMPONENT = R.layout.vistakioskmini_item_componente_v3;
            }
        }
        else {
            IDLAYOUT = R.layout.vistaticket_item_v3;
            IDLAYOUTCOMPONENT = R.layout.vistaticket_item_componente_v3;
        }

        if (vActual == null) {
            if (TICKET.GetActiveLine(i, PRODUCT_ONLY) == null) {
                // A position with no line gets an empty "NULL" row that is returned at once,
                // without listeners, flags or binding.
                vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUT, viewgroup, false);
                vActual.setTIPO("NULL");
                return vActual;
            }
            else {
                if (TICKET.GetActiveLine(i, PRODUCT_ONLY).getEstado().equals("D")) {
                    vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUT, viewgroup, false);
                    vActual.setTIPO("DELETED");
                }
                else {
                    if (TICKET.GetActiveLine(i, PRODUCT_ONLY).getTipo().equals("3"))
                    {
                        vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUTCOMPONENT, viewgroup, false);
                        vActual.setTIPO("COMPONENT");
                    }
                    else {
                        vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUT, viewgroup, false);
                        vActual.setTIPO("NORMAL");
                    }
                }
                vActual.Adapter = this;
            }
        }
        else {
            // A reused "NULL" row is handed back unchanged while the position still has no line.
            if (TICKET.GetActiveLine(i, PRODUCT_ONLY) == null) return vActual;

            Boolean IsChanged = false;
            try {
                // Compares estado and tipo of the line the row last showed with the line at index
                // i of GetLineasTicket; any difference, or any exception while reading them, marks
                // the row as changed.
                if (pBasics.isEquals(vActual.getTicketLinea().getEstado(), TICKET.GetLineasTicket().get(i).getEstado())) {
                    if (!pBasics.isEquals(vActual.getTicketLinea().getTipo(), TICKET.GetLineasTicket().get(i).getTipo())) IsChanged = true;
                }
                else IsChanged = true;
            }
            catch (Exception ex){
                IsChanged = true;
            }

            // The old row is detached from its image, ticket listener, self reference and adapter
            // before a new row of the right kind replaces it, so a changed row is never rebound in
            // place.
            if (IsChanged) {
                vActual.ClearImage();
                vActual.RemoveTicketListener();
                vActual.ClearSelfRef();
                vActual.Adapter = null;

                if (TICKET.GetActiveLine(i, PRODUCT_ONLY).getEstado().equals("D")) {
                    vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUT, viewgroup, false);
                    vActual.setTIPO("DELETED");
                }
                else {
                    if (TICKET.GetActiveLine(i, PRODUCT_ONLY).getTipo().equals("3"))
                    {
                        vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUTCOMPONENT, viewgroup, false);
                        vActual.setTIPO("COMPONENT");
                    }
                    else {
                        vActual = (cTicketAdapterItemV2) infalInflater.inflate(IDLAYOUT, viewgroup, false);
                        vActual.setTIPO("NORMAL");
                    }
                }
                vActual.Adapter = this;
            }
            else {
                vActual.Adapter = this;
            }
        }

        // Flags and listeners are set on every bound row, reused or new, because a recycled view
        // may carry older values.
        vActual.IsKiosk = this.IsKiosk;
        vActual.IsPackEdit = this.IsPackEdit;
        vActual.setClickable(true);
        vActual.setOnClickListener(OCL);
        vActual.setOnLongClickListener(OLCL);
        vActual.setOnChangeOrderCocina(OCC);
        vActual.setOnDeleteLinea(ODL);

        try {
            Boolean IsChange = false;

            // The line is rebound only when the row's wrapper differs from items.get(i); in that
            // case the old line listener is removed first and IsChange is passed on to
            // ConstructView.
            if (!items.get(i).equals(vActual.simple)) {
                vActual.RemoveTicketListener();
                vActual.setTicketLinea(TICKET.GetActiveLine(i, PRODUCT_ONLY));
                IsChange = true;
            }

            vActual.simple = items.get(i);
            vActual.LastArtic = items.get(i).LastArtic;
            Boolean lOldIsModified = TICKET.GetActiveLine(0).IsModified;
            if (i == 0) { // Si es la linea del top no marcamos como modificada la vista
                vActual.ConstructView(true);
                TICKET.GetActiveLine(0).IsModified = lOldIsModified;
            }
            else {
                vActual.ConstructView(IsChange);
                TICKET.GetActiveLine(0).IsModified = false;
            }
        }
        catch (Exception ex) {
            Log.e("getView", "Fallo getView", ex);
        }

        return vActual;
    }

    /**
     * Detaches from the ticket and sets items and TICKET to null, after which getCount returns 0.
     * The OTLLISTENER registrations on the lines are not removed here.
     */
    public void Destroy() {
        if (TICKET != null) {
            TICKET.removeOnTicketListener(OTLISTENER);
            items.clear();
            items = null;
            TICKET = null;
        }

        notifyDataSetInvalidated();
    }

    /**
     * Runs on the thread started by cComm.execute; the fetch happens on that thread and
     * onPostExecute moves the result handling onto the main looper.
     */
    private class cCommGetTicket_Inner implements Runnable{

        private boolean OPResult;

        /**
         * Holds the fetched sdTicket, a String status code from syTickets, or null.
         */
        private Object RESULT_TMP;
        private cCommData DATA;
        private OncCommCompleted oncCommCompleted = null;

        public cCommGetTicket_Inner(cCommData DATA, OncCommCompleted oncCommCompleted) {
            this.DATA = DATA;
            this.oncCommCompleted = oncCommCompleted;
        }

        private void RunThread() {
            //Si el ticket es de solo lectura no lo bloqueamos
            if (ReadOnly)
                RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
            else {
                // The lock request carries a flag built from whether the current user holds the
                // UP_OVERRIDETICKETLOCK permission, the current cMain user, and the CAJA value
                // from gsConfigData, which is separate from the ticket's own DATA.CAJA.
                String USRLOCK = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                String USER = cMain.USUARIO;
                RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), USRLOCK, USER);
            }

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        /**
         * Everything that touches TICKET, items or the message dialog runs in the posted Runnable
         * on the main looper.
         */
        protected void onPostExecute(boolean result) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // For a null result, clearing TICKET, emptying the list and firing the
                            // completion callback all happen inside the message callback, not
                            // before the message is shown.
                            if(RESULT_TMP == null)
                            {
                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                    @Override
                                    public void MessageCallback() {
                                        TICKET = null;

                                        DataNotCompleted();

                                        if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                        // The callback is registered through a static method of
                                        // pMessage, so each handler removes itself once it has
                                        // run.
                                        pMessage.removeOnMessageCallback();
                                    }
                                });
                                pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("IO_ERROR"));
                            }
                            else
                            {
                                // String results map to messages: "USRBLOCK" to USR_LOCK,
                                // "TERMBLOCK" to TERM_LOCK, "NOTEXIST" or "NOTEXISTS" to
                                // NOT_EXISTS, and "IOERROR" or any other string to IO_ERROR; every
                                // branch ends in DataNotCompleted and a null completion result.
                                if (RESULT_TMP instanceof String)
                                {
                                    // Cleared before the message is shown, so getCount returns 0
                                    // from here on even though the list is only notified once the
                                    // message callback runs.
                                    TICKET = null;
                                    if (pBasics.isEquals((String)RESULT_TMP, "USRBLOCK"))
                                    {
                                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                            @Override
                                            public void MessageCallback() {
                                                DataNotCompleted();

                                                if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                                pMessage.removeOnMessageCallback();
                                            }
                                        });
                                        pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("USR_LOCK"));
                                    }
                                    else
                                    {
                                        if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK"))
                                        {
                                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                                @Override
                                                public void MessageCallback() {
                                                    DataNotCompleted();

                                                    if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                                    pMessage.removeOnMessageCallback();
                                                }
                                            });
                                            pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("TERM_LOCK"));
                                        }
                                        else
                                        {
                                            if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST") ||
                                                    pBasics.isEquals((String)RESULT_TMP, "NOTEXISTS"))
                                            {
                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                                    @Override
                                                    public void MessageCallback() {
                                                        DataNotCompleted();

                                                        if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                                        pMessage.removeOnMessageCallback();
                                                    }
                                                });
                                                pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("NOT_EXISTS"));
                                            }
                                            else
                                            {
                                                if (pBasics.isEquals((String)RESULT_TMP, "IOERROR"))
                                                {
                                                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                                        @Override
                                                        public void MessageCallback() {
                                                            DataNotCompleted();

                                                            if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                                            pMessage.removeOnMessageCallback();
                                                        }
                                                    });
                                                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("IO_ERROR"));
                                                }
                                                else
                                                {
                                                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback(){

                                                        @Override
                                                        public void MessageCallback() {
                                                            DataNotCompleted();

                                                            if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);

                                                            pMessage.removeOnMessageCallback();
                                                        }
                                                    });
                                                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"),  psCommon.getMasterLanguageString("IO_ERROR"));
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // On success the new ticket is initialized and unfrozen before
                                    // use, and the listener is moved from any previous ticket to
                                    // it so that events from the old ticket no longer reach this
                                    // adapter.
                                    try {
                                        sdTicket TMP = (sdTicket)RESULT_TMP;
                                        if (TMP != null) {
                                            TMP.Initialize();
                                            TMP.UnFreeze();
                                            if (TICKET != null) TICKET.removeOnTicketListener(OTLISTENER);
                                            TICKET = TMP;
                                            TICKET.addOnTicketListener(OTLISTENER);
                                            DataCompleted();

                                            if (oncCommCompleted != null) oncCommCompleted.onCompleted(TICKET);
                                        }
                                    }
                                    catch(Exception e) {
                                        // An exception while setting up the fetched ticket reports
                                        // null to the completion callback without showing any
                                        // message or calling DataNotCompleted.
                                        if (oncCommCompleted!= null) oncCommCompleted.onCompleted(null);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Starts one fetch thread per execute call; the completion callback is handed to the runnable
     * inside execute, so SetOncCommCompleted must be called before execute for that fetch to
     * report to it.
     */
    public class cComm {
        private OncCommCompleted oncCommCompleted = null;

        private cCommData DATA;

        private Object RESULT_TMP;

        /**
         * Performs the same plain-or-locking fetch as cCommGetTicket_Inner.RunThread, but stores
         * the result in this object's own RESULT_TMP.
         */
        private Boolean RunThread(){

            //Si el ticket es de solo lectura no lo bloqueamos
            if (ReadOnly)
                RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
            else {
                String USRLOCK = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                String USER = cMain.USUARIO;
                RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), USRLOCK, USER);
            }

            return true;
        }

        public void SetOncCommCompleted(OncCommCompleted oncCommCompleted)
        {
            this.oncCommCompleted=oncCommCompleted;
        }

        public cComm()
        {
        }

        /**
         * Each call starts a new thread and nothing cancels an earlier one; every finished fetch
         * posts its own result handling to the main looper.
         */
        public void execute(cCommData DATA)
        {
            Thread commThread = new Thread(new cCommGetTicket_Inner(DATA, this.oncCommCompleted));
            commThread.start();
        }

        public void cCommGetTicket(){

        }
    }

    /**
     * Called on the main thread with the loaded ticket, or with null after any failure.
     */
    public interface OncCommCompleted{
        public void onCompleted(sdTicket TICKET);
    }

    /**
     * Parameters of one fetch; TRAINING is passed as the first argument to both syTickets calls.
     */
    public class cCommData{
        public String CAJA;
        public Integer CODIGO;
        public Boolean TRAINING;
    }
}
