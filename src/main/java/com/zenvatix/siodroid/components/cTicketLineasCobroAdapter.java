/*
 * Shows a ticket's payment lines as list rows. The adapter hides payments whose state is "D", and
 * it adds one trailing row when the ticket has a "DEVOLUIVA_CUSTOMER" extra info. getCount,
 * getItem and getView all turn a visible row position into an index in the full payments list
 * through getFullPositionFromRelative. The constructor registers OTLISTENER on the ticket, and
 * each payment gets a listener that refreshes the list when it changes. Destroy must be called to
 * detach the ticket listener. FormatDivisa builds the amount pattern for payments whose currency
 * differs from the configured client currency.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

public class cTicketLineasCobroAdapter extends BaseAdapter {

    /**
     * Not read or written anywhere in this class.
     */
    Cursor THECURSOR;
    gsGenericDataSource VACT;
    /**
     * Cash register code copied from the ticket header when the adapter is built; later changes to
     * the header are not reflected here.
     */
    String _CAJA;
    /**
     * Ticket number copied from the header at construction, like _CAJA.
     */
    Integer _CODIGO;
    /**
     * The parent context
     */
    private Context mContext;

    /**
     * The associated ticket to this adapter
     */
    private sdTicket TICKET = null;

    /**
     * When true, isDevoluiva returns false regardless of the exporter state.
     */
    public boolean mSimple = false;

    public Boolean IsEdicion = false;

    /**
     * Set from the constructor argument; none of the methods shown here read it.
     */
    public Boolean ReadOnly = true;

    public ArrayList<View> Vistas = new ArrayList<>();

    /**
     * Attached to the ticket in the constructor and detached in Destroy. It forwards ticket
     * changes to the outer listener and wires up new payments as they arrive.
     */
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket ticket) {
            // onLineaPagoListener may still be null if no listener was set yet, so the change is
            // silently dropped.
            if (onLineaPagoListener != null)
                onLineaPagoListener.onTicketChanged(TICKET);
        }

        @Override
        public void onLineaAdded(sdTicketLinea linea) {
        }

        // A payment added after construction would otherwise have no listener, and its later edits
        // would not redraw the list.
        @Override
        public void onCobroAdded(sdTicketPago cobro) {
            AddNewCobroListener(cobro);
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra info) {

        }
    };

    /**
     * Callbacks to the screen that hosts the list: removal clicks, the DEVOLUIVA row's remove
     * button, and ticket read or change events.
     */
    public interface OnLineaPagoListener {
        void onDevoluivaRemote();

        void onTicketReaded(sdTicket ticket);

        void onTicketChanged(sdTicket ticket);

        void onLineaPagoRemove(Object item);
    }

    OnLineaPagoListener onLineaPagoListener = null;

    /**
     * A null ticket makes the constructor return early. TICKET stays null, no listener is
     * registered and getCount reports 0 rows.
     */
    public cTicketLineasCobroAdapter(Context mContext, final sdTicket eTICKET, Boolean _ReadOnly) {

        super();

        this.mContext = mContext;

        if (eTICKET == null)
            return;

        // Reads the header before assigning TICKET, so a ticket without a header throws here and
        // no listener gets registered.
        this._CAJA = eTICKET.GetCabecera().getCaja();
        this._CODIGO = eTICKET.GetCabecera().getNumticket();

        this.ReadOnly = _ReadOnly;

        this.TICKET = eTICKET;
        this.TICKET.addOnTicketListener(OTLISTENER);

        // Runs before setOnProductoTicketListener can have been called, so onTicketReaded is not
        // delivered from the constructor; call DataCompleted again after setting the listener to
        // receive it.
        DataCompleted();
    }

    /**
     * Attaches a refresh listener to every payment already on the ticket, redraws the list and
     * reports the ticket as read. It assumes TICKET is non-null.
     */
    public void DataCompleted() {
        for (sdTicketPago cobro : TICKET.GetPagosTicket()) {
            cobro.setOnTicketPagoListener(new sdTicketPago.OnTicketPagoListener() {
                @Override
                public void onTicketPagoChanged(sdTicketPago item) {
                    notifyDataSetChanged();
                }
            });
        }

        this.notifyDataSetChanged();
        if (onLineaPagoListener != null)
            onLineaPagoListener.onTicketReaded(TICKET);
    }

    /**
     * Gives a single new payment the same refresh listener that DataCompleted gives existing ones,
     * then redraws.
     */
    public void AddNewCobroListener(sdTicketPago cobro) {
        cobro.setOnTicketPagoListener(new sdTicketPago.OnTicketPagoListener() {
            @Override
            public void onTicketPagoChanged(sdTicketPago item) {
                notifyDataSetChanged();
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * True only when mSimple is false and cExporterDevoluiva reports itself active.
     */
    private boolean isDevoluiva() {

        if (mSimple)
            return false;

        if (cExporterDevoluiva.isActive()) {
            return true;
        }

        return false;

    }

    /**
     * Counts payments whose state is not "D", plus one for the DEVOLUIVA row. For example, states
     * [A, D, T] with the extra info present give 2 + 1 = 3 rows.
     */
    @Override
    public int getCount() {

        if (TICKET == null)
            return 0;

        int visibleCount = 0;
        // Locks the payments list object itself, so it only excludes other code that synchronizes
        // on that same list.
        synchronized (TICKET.GetPagosTicket()) {
            for (sdTicketPago item : TICKET.GetPagosTicket()) {
                if (!pBasics.isEquals("D", item.getEstado())) {
                    visibleCount++;
                }
            }
        }

        if (this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
            visibleCount++;
        }

        return visibleCount;
    }

    /**
     * Maps a visible row index to the full list index by counting non-"D" payments. With states
     * [A, D, T], relative 1 is the second visible item, the T at full index 2. A position past the
     * visible items falls back to 0.
     */
    private int getFullPositionFromRelative(int relativePos) {
        synchronized (TICKET.GetPagosTicket()) {
            int visibleCount = 0;
            // Iterate through the list until a fitting position is found

            for (sdTicketPago item : TICKET.GetPagosTicket()) {
                if (!pBasics.isEquals("D", item.getEstado())) {
                    // The post-increment compares first and then counts. The first visible item
                    // matches relativePos 0, the second matches 1, and so on.
                    if (relativePos == visibleCount++) {
                        // indexOf returns the first element equal to item, so if the same payment
                        // appears twice, both visible rows map to the earlier index.
                        return this.TICKET.GetPagosTicket().indexOf(item);
                    }
                }
            }
            // Index 0 is returned both for "not found" and for a genuine first item; callers
            // cannot tell these apart.
            return 0;
        }
    }

    /**
     * Returns the string "DEVOLUIVA" for the trailing extra row, otherwise the payment at the
     * mapped index. Any bad index or list access yields null instead of an exception.
     */
    public Object getItem(int position) {

        // The DEVOLUIVA row is always the last position, after every visible payment.
        if (this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
            if (position == getCount() - 1) {
                return "DEVOLUIVA";
            }
        }

        if (TICKET == null)
            return null;

        if (TICKET.GetPagosTicket() == null)
            return null;

        int fullPos = getFullPositionFromRelative(position);

        if (fullPos < 0)
            return null;

        // Guards against the list shrinking between the count and this access.
        if (fullPos >= TICKET.GetPagosTicket().size())
            return null;
        try {
            return this.TICKET.GetPagosTicket().get(fullPos);
        } catch (Exception e) {
            return null;
        }
    }

    public sdTicketCabecera getTicketCabecera() {
        if (this.TICKET != null)
            return this.TICKET.GetCabecera();
        else
            return null;
    }

    public sdTicket getTicket() {
        return this.TICKET;
    }

    /**
     * Sets the single OnLineaPagoListener used by every callback in this class; a later call
     * replaces the earlier one.
     */
    public void setOnProductoTicketListener(OnLineaPagoListener _onProductoTicketListener) {
        this.onLineaPagoListener = _onProductoTicketListener;
    }

    /**
     * Reuses the recycled container when given, filling it as either the DEVOLUIVA row or a
     * payment row. Every branch resets visibility and layout height, because a recycled view may
     * have been hidden for a different row earlier.
     */
    @Override
    public View getView(final int position, View container, ViewGroup parent) {

        View mView = container;

        try {

            // Get our item from the adapter
            int fullPosition = getFullPositionFromRelative(position);

            if (container == null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                container = inflater.inflate(R.layout.vistalineacobro_item, parent, false);
            }
            mView = container;

            // The extra row is the last position only when DEVOLUIVA_CUSTOMER exists; otherwise
            // the last position is an ordinary payment.
            if ((position == getCount() - 1) && this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                // A recycled view hidden earlier as a "D" row has height 0, so both visibility and
                // WRAP_CONTENT height are restored.
                if (mView.getVisibility() == View.GONE) {
                    mView.setVisibility(View.VISIBLE);
                    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
                ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor());
                ((TextView) mView.findViewById(R.id.vistaticket_item_textlibre)).setText("DEVOLUIVA");
                ((ImageView) mView.findViewById(R.id.vistaticket_item_imagenproducto)).setImageDrawable(cCommon.getDrawable(R.drawable.a_menu_devoluiva));
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLineaPagoListener != null)
                            onLineaPagoListener.onDevoluivaRemote();
                    }
                });
                return mView;
            }

            // A "D" payment is collapsed to height 0 and hidden, which covers the case where the
            // fallback index 0 points at a deleted payment.
            if (this.TICKET.GetPagosTicket().get(fullPosition).getEstado().equals("D")) {
                if (mView.getVisibility() != View.GONE) {
                    mView.setVisibility(View.GONE);
                    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                }
                return mView;
            } else {
                // Undoes a collapse left over from the recycled view's previous use.
                if (mView.getVisibility() == View.GONE) {
                    mView.setVisibility(View.VISIBLE);
                    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }

                // Payments in the client currency show getImporte through the shared
                // cMain.nFormat. Others show getImporteDivisa with a pattern from FormatDivisa,
                // which runs a database lookup on every bind.
                if (pBasics.isEquals(this.TICKET.GetPagosTicket().get(fullPosition).getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
                    ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(cMain.nFormat.format(this.TICKET.GetPagosTicket().get(fullPosition).getImporte().doubleValue()));
                } else {
                    ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(FormatDivisa(this.TICKET.GetPagosTicket().get(fullPosition).getDivisa()).format(this.TICKET.GetPagosTicket().get(fullPosition).getImporteDivisa().doubleValue()));
                }

                // The payment method name is looked up once from cPersistMedios and stored on the
                // payment. Later binds reuse it unless the lookup returned null.
                if (this.TICKET.GetPagosTicket().get(fullPosition).getMedioPago_Nombre() == null) {
                    // The name is set between Freeze and UnFreezeNoMessage on the payment itself.
                    this.TICKET.GetPagosTicket().get(fullPosition).Freeze();
                    this.TICKET.GetPagosTicket().get(fullPosition).setMedioPago_Nombre(cPersistMedios.getNombre(this.TICKET.GetPagosTicket().get(fullPosition).getMedioPago()));
                    this.TICKET.GetPagosTicket().get(fullPosition).UnFreezeNoMessage();
                }
                ((TextView) mView.findViewById(R.id.vistaticket_item_textlibre)).setText(this.TICKET.GetPagosTicket().get(fullPosition).getMedioPago_Nombre());
                ((ImageView) mView.findViewById(R.id.vistaticket_item_imagenproducto)).setImageDrawable(cPersistMedios.getImagen(this.TICKET.GetPagosTicket().get(fullPosition).getMedioPago()));

                // Payments in state "T" hide the X button. INVISIBLE keeps its space, so row
                // layout stays aligned with removable rows.
                if (
                        pBasics.isEquals(this.TICKET.GetPagosTicket().get(fullPosition).getEstado(), "T")
                ) {
                    ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.INVISIBLE);
                } else {
                    ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                }
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");

                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onLineaPagoListener != null)
                            onLineaPagoListener.onLineaPagoRemove(getItem(position));

                    }
                });

                return mView;
            }
        } catch (Exception e) {
        }

        mView = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.vistalineacobro_item, parent, false);

        return mView;
    }

    /**
     * Older binding path that inflates a new view for every row and indexes the payments list
     * directly by position, without skipping "D" items.
     */
    public View getView_legacy(final int position, View container, ViewGroup parent) {

        View mView;

        try {

            if ((position == getCount() - 1) && this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                mView = ((LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.vistalineacobro_item, parent, false);

                ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(this.TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor());
                ((TextView) mView.findViewById(R.id.vistaticket_item_textlibre)).setText("DEVOLUIVA");
                ((ImageView) mView.findViewById(R.id.vistaticket_item_imagenproducto)).setImageDrawable(cCommon.getDrawable(R.drawable.a_menu_devoluiva));
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLineaPagoListener != null)
                            onLineaPagoListener.onDevoluivaRemote();
                    }
                });
                return mView;
            } else {

                LayoutInflater i = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

                // Here position is used as a full index, so it only matches visible rows when no
                // earlier payment is in state "D".
                if (this.TICKET.GetPagosTicket().get(position).getEstado().equals("D")) {
                    mView = i.inflate(
                            R.layout.vistalineacobro_item, parent, false);
                    mView.setVisibility(View.GONE);
                    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                    return mView;
                } else {
                    mView = i.inflate(
                            R.layout.vistalineacobro_item, parent, false);

                    // Same currency choice as getView: client currency uses cMain.nFormat on
                    // getImporte, others use FormatDivisa on getImporteDivisa.
                    if (pBasics.isEquals(this.TICKET.GetPagosTicket().get(position).getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA")))
                        ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(cMain.nFormat.format(this.TICKET.GetPagosTicket().get(position).getImporte().doubleValue()));
                    else {
                        final DecimalFormat nFormat = FormatDivisa(this.TICKET.GetPagosTicket().get(position).getDivisa());
                        ((TextView) mView.findViewById(R.id.vistaticket_item_texttotal)).setText(nFormat.format(this.TICKET.GetPagosTicket().get(position).getImporteDivisa().doubleValue()));
                    }

                    // Same one-time name lookup as in getView.
                    if (this.TICKET.GetPagosTicket().get(position).getMedioPago_Nombre() == null) {
                        this.TICKET.GetPagosTicket().get(position).Freeze();
                        this.TICKET.GetPagosTicket().get(position).setMedioPago_Nombre(cPersistMedios.getNombre(this.TICKET.GetPagosTicket().get(position).getMedioPago()));
                        this.TICKET.GetPagosTicket().get(position).UnFreezeNoMessage();
                    }
                    ((TextView) mView.findViewById(R.id.vistaticket_item_textlibre)).setText(this.TICKET.GetPagosTicket().get(position).getMedioPago_Nombre());
                    ((ImageView) mView.findViewById(R.id.vistaticket_item_imagenproducto)).setImageDrawable(cPersistMedios.getImagen(this.TICKET.GetPagosTicket().get(position).getMedioPago()));

                    if (
                            pBasics.isEquals(this.TICKET.GetPagosTicket().get(position).getEstado(), "T")
                    ) {
                        ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.INVISIBLE);
                    } else {
                        ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                    }
                    ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");

                    ((Button) mView.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (onLineaPagoListener != null)
                                onLineaPagoListener.onLineaPagoRemove(getItem(position));

                        }
                    });
                    return mView;
                }

            }
        } catch (Exception e) {
        }

        mView = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.vistalineacobro_item, parent, false);

        return mView;
    }

    /**
     * The id is the visible position, so ids are not stable across hiding or removing payments.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Detaches OTLISTENER from the ticket. Listeners set on individual payments are left in place.
     */
    public void Destroy() {

        if (this.TICKET != null) {
            this.TICKET.removeOnTicketListener(OTLISTENER);
        }

    }

    /**
     * Builds a DecimalFormat pattern for a currency code. An empty or null code falls back to the
     * configured client currency. If that is empty too, the default locale's currency is used;
     * otherwise the tm_Divisas row supplies symbol, side and decimals.
     */
    protected DecimalFormat FormatDivisa(String _CODIGODIVISA) {

        String CODIGODIVISA = "";
        if (!pBasics.isNotNullAndEmpty(_CODIGODIVISA))
            CODIGODIVISA = gsConfigData.GetConfig("CLNT", "DIVISA");
        else CODIGODIVISA = _CODIGODIVISA;
        String LACLIENTDIVISA = gsConfigData.GetConfig("CLNT", "DIVISA");

        String SIMBOLO;
        String LADIVISA = "";

        // Without any currency code, the pattern uses the default locale's currency symbol and
        // fraction digits.
        if (!pBasics.isNotNullAndEmpty(CODIGODIVISA)) {

            NumberFormat nF = NumberFormat.getCurrencyInstance();
            SIMBOLO = nF.getCurrency().getSymbol();
            // Currency.getDefaultFractionDigits returns -1 for currencies without digits, which
            // lands in the final else and gets two decimals.
            if (nF.getCurrency().getDefaultFractionDigits() == 3)
                LADIVISA = "#,###,##0.000'" + SIMBOLO + "'";
            else if (nF.getCurrency().getDefaultFractionDigits() == 2)
                LADIVISA = "#,###,##0.00'" + SIMBOLO + "'";
            else if (nF.getCurrency().getDefaultFractionDigits() == 1)
                LADIVISA = "#,###,##0.0'" + SIMBOLO + "'";
            else if (nF.getCurrency().getDefaultFractionDigits() == 0)
                LADIVISA = "#,###,##0'" + SIMBOLO + "'";
            else
                LADIVISA = "#,###,##0.00'" + SIMBOLO + "'";

            nF.getCurrency().getDefaultFractionDigits();
            SIMBOLO = nF.getCurrency().getSymbol();

        } else {

            // A throwaway data source on the "main" connection, closed and destroyed after this
            // branch.
            gsGenericDataSource DIV = new gsGenericDataSource(null);
            DIV.setConnectionId("main");
            // Single quotes in the code are doubled so the value stays inside one SQL string
            // literal.
            DIV.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + CODIGODIVISA.replace("'", "''") + "'");
            DIV.ActivateDataConnection(false);

            if (DIV.GetCursor().getCursor().getCount() > 0) {
                // Only the first matching row is used if several rows share the code.
                DIV.GetCursor().moveToFirst();

                // Symbol placed to the right ("S") or to the left of the amount
                if (pBasics.isEquals(
                        DIV.GetCursor().getCursor().getString(
                                DIV.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {
                    // Decimales picks 0 to 3 decimal places, and any other value gives 2. The
                    // symbol is quoted so DecimalFormat treats it as literal text; with Decimales
                    // 2 and symbol X, the pattern is #,###,##0.00'X'.
                    if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 3)
                        LADIVISA = "#,###,##0.000'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 2)
                        LADIVISA = "#,###,##0.00'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 1)
                        LADIVISA = "#,###,##0.0'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 0)
                        LADIVISA = "#,###,##0'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                    else
                        LADIVISA = "#,###,##0.00'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                    DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo"));
                    DIV.GetCursor().getCursor().getFloat(DIV.GetCursor().getCursor().getColumnIndex("Conversion"));
                } else {
                    // Symbol on the left: with Decimales 1 and symbol X the pattern is
                    // 'X'#,###,##0.0, so 1234.5 prints as X1,234.5 with the grouping and decimal
                    // marks from siodroidDecimalFormatSymbols.
                    if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 3)
                        LADIVISA = "'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 2)
                        LADIVISA = "'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 1)
                        LADIVISA = "'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
                    else if (DIV.GetCursor().getCursor().getInt(DIV.GetCursor().getCursor().getColumnIndex("Decimales")) == 0)
                        LADIVISA = "'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
                    else
                        LADIVISA = "'" + DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
                    DIV.GetCursor().getCursor().getString(DIV.GetCursor().getCursor().getColumnIndex("Simbolo"));
                    DIV.GetCursor().getCursor().getFloat(DIV.GetCursor().getCursor().getColumnIndex("Conversion"));
                }

            } else {

                // An unknown currency code falls back to the default locale's currency, the same
                // way as the empty-code branch.
                NumberFormat nF;
                nF = NumberFormat.getCurrencyInstance();
                SIMBOLO = nF.getCurrency().getSymbol();
                if (nF.getCurrency().getDefaultFractionDigits() == 3)
                    LADIVISA = "#,###,##0.000'" + SIMBOLO + "'";
                else if (nF.getCurrency().getDefaultFractionDigits() == 2)
                    LADIVISA = "#,###,##0.00'" + SIMBOLO + "'";
                else if (nF.getCurrency().getDefaultFractionDigits() == 1)
                    LADIVISA = "#,###,##0.0'" + SIMBOLO + "'";
                else if (nF.getCurrency().getDefaultFractionDigits() == 0)
                    LADIVISA = "#,###,##0'" + SIMBOLO + "'";
                else
                    LADIVISA = "#,###,##0.00'" + SIMBOLO + "'";

                nF.getCurrency().getDefaultFractionDigits();

            }

            // Closing happens only on paths that do not throw, so an exception above leaves the
            // connection open.
            DIV.CloseDataConnection();
            DIV.Destroy();
        }

        if (pBasics.isEquals(CODIGODIVISA, LACLIENTDIVISA)) {

        }

        // SIMBOLO is reused here to hold the final pattern, not a symbol.
        SIMBOLO = LADIVISA;

        // Separators come from the shared siodroidDecimalFormatSymbols, not from the device
        // locale. The pattern only fixes digits, grouping and symbol placement.
        DecimalFormatSymbols otherSymbols = psCommon.siodroidDecimalFormatSymbols;
        DecimalFormat LINENUMBERFORMAT = new DecimalFormat(SIMBOLO, otherSymbols);

        return LINENUMBERFORMAT;

    }
}
