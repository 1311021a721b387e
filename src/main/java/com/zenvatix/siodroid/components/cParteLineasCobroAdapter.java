/*
 * Feeds a ListView with the payment lines of an sdParte, one row per line in GetPagosParte. Every
 * payment line gets a change listener that calls notifyDataSetChanged, so any edit redraws the
 * list. OTLISTENER on the part hooks payments added later and forwards part changes to the single
 * OnLineaPagoListener. Rows for lines whose state is not "A" are collapsed to zero height. Active
 * rows show amount, payment method name and image, and the name and image are read once from
 * tm_MediosPago and then kept on the line. Destroy must be called to detach the adapter from the
 * part.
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

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdParteCabecera;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

import java.util.ArrayList;

public class cParteLineasCobroAdapter extends BaseAdapter {

    private Context mContext;
    private sdParte PARTE = null;

    public Boolean IsEdicion = false;
    public Boolean ReadOnly = true;

    public ArrayList<View> Vistas = new ArrayList<>();

    /**
     * The ticket is dereferenced at once, so it must not be null. No listener can be set before
     * the constructor returns, so the DataCompleted call here only hooks the lines and refreshes.
     * onTicketReaded reaches a listener only when DataCompleted is called again after
     * setOnProductoTicketListener.
     */
    public cParteLineasCobroAdapter(Context c, sdParte ticket, Boolean readonly) {
        mContext = c;
        _CAJA = ticket.GetCabecera().getCaja();
        _CODIGO = ticket.GetCabecera().getNumParte();
        ReadOnly = readonly;
        PARTE = ticket;
        PARTE.addOnParteListener(OTLISTENER);

        DataCompleted();
    }

    /**
     * Walks every payment line present now and attaches a listener that redraws the list on
     * change. Lines added later are covered by OTLISTENER through AddNewCobroListener, not by this
     * loop.
     */
    public void DataCompleted() {
        for (sdPartePago linea : PARTE.GetPagosParte()) {
            linea.setOnPartePagoListener(new sdPartePago.OnPartePagoListener() {
                @Override
                public void onPartePagoChanged(sdPartePago pago) {
                    notifyDataSetChanged();
                }});
        }

        notifyDataSetChanged();

        if (onLineaPagoListener != null) {
            onLineaPagoListener.onTicketReaded(PARTE);
        }
    }

    /**
     * Hooks a single payment line that was added after construction, then refreshes so the new row
     * appears at once.
     */
    public void AddNewCobroListener(sdPartePago linea) {
        linea.setOnPartePagoListener(new sdPartePago.OnPartePagoListener() {
            @Override
            public void onPartePagoChanged(sdPartePago pago) {
                notifyDataSetChanged();
            }});

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Hidden (non-"A") lines are still counted, which keeps list positions equal to indexes
        // into GetPagosParte.
        if (PARTE == null)
            return 0;
        return PARTE.GetPagosParte().size();
    }

    @Override
    public Object getItem(int position) {
        if (PARTE != null)
            return PARTE.GetPagosParte().get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a given id points to another line once the list changes.
        return position;
    }

    /*
     * Use this method to get a ticket header specification
     * */
    public sdParteCabecera getTicketCabecera() {
        if (PARTE != null)
            return PARTE.GetCabecera();
        return null;
    }

    /*
     * Use this method to get a ticket specification
     * */
    public sdParte getTicket() {
        return PARTE;
    }

    /*
     * listener of this adapter: Used for event propagation to Views
     * */
    public interface OnLineaPagoListener {
        void onTicketChanged(sdParte parte);
        void onTicketReaded(sdParte parte);
        void onLineaPagoRemove(Object Info);
    }
    /**
     * Holds only one listener; a later setOnProductoTicketListener call replaces the previous one.
     */
    OnLineaPagoListener onLineaPagoListener = null;

    public void setOnProductoTicketListener(OnLineaPagoListener onLineaPagoListener)
    {
        this.onLineaPagoListener = onLineaPagoListener;
    }

    /**
     * Detaches OTLISTENER so the part stops calling into this adapter. The listeners put on
     * individual payment lines are left in place.
     */
    public void Destroy(){
        if (PARTE != null)
            PARTE.removeOnParteListener(OTLISTENER);
    }

    /**
     * Forwards part changes as onTicketChanged and hands over the adapter's own PARTE rather than
     * the callback argument.
     */
    sdParte.OnParteListener OTLISTENER = new sdParte.OnParteListener() {
        @Override
        public void onParteChanged(sdParte parte) {
            if (onLineaPagoListener != null) {
                onLineaPagoListener.onTicketChanged(PARTE);
            }
        }

        @Override
        public void onCobroAdded(sdPartePago CobroAdded) {
            AddNewCobroListener(CobroAdded);
        }
    };

    // builds the row for a payment line; inactive lines get a hidden, zero-height row
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a fresh row.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View lineaproducto;

        // getEstado() must not be null here, since equals is called on it. A line in any state
        // other than "A" returns a GONE row with height 0, so it takes no space but keeps its
        // position.
        if (!PARTE.GetPagosParte().get(position).getEstado().equals("A")){
            lineaproducto = inflater.inflate(R.layout.vistalineacobro_item, parent, false);
            lineaproducto.setVisibility(View.GONE);
            lineaproducto.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            return lineaproducto;

        } else
            lineaproducto = inflater.inflate(R.layout.vistalineacobro_item, parent, false);

        TextView tt = (TextView) lineaproducto.findViewById(R.id.vistaticket_item_texttotal);
        // The amount is shown through the shared cMain.nFormat formatter, working on its double
        // value.
        tt.setText(cMain.nFormat.format(PARTE.GetPagosParte().get(position).getImporte().doubleValue()));

        // payment method name and image are looked up once and kept on the line
        if (PARTE.GetPagosParte().get(position).getMedioPago_Nombre() == null) {
            // A null name means this line's payment method has not been looked up yet. The code is
            // put inside a quoted literal with single quotes doubled, so a code such as O'B is
            // sent as 'O''B'.
            VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");

            VACT.setQuery("SELECT * from tm_MediosPago where Codigo = '" + String.valueOf(PARTE.GetPagosParte().get(position).getMedioPago()).replace("'", "''") + "'");
            VACT.ActivateDataConnection();

            THECURSOR = VACT.GetCursor().getCursor();
            // When no row matches, the name stays null, so the same lookup runs again each time
            // this row is drawn.
            if (THECURSOR.getCount() > 0) {
                THECURSOR.moveToFirst();

                PARTE.GetPagosParte().get(position).Freeze();
                PARTE.GetPagosParte().get(position).setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                PARTE.GetPagosParte().get(position).setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                PARTE.GetPagosParte().get(position).UnFreezeNoMessage();
            }

            // Cursor and data source are closed and their fields nulled right after the lookup.
            // VACT and THECURSOR hold something only inside this block.
            THECURSOR.close();
            THECURSOR = null;

            VACT.CloseDataConnection();
            VACT.Destroy();
            VACT = null;
        }

        TextView tt1 = (TextView) lineaproducto.findViewById(R.id.vistaticket_item_textlibre);
        // If the lookup found nothing, the name is null and the text view shows empty text.
        tt1.setText(PARTE.GetPagosParte().get(position).getMedioPago_Nombre());

        // The image view is set only when a stored image exists; otherwise it keeps what the
        // layout defines.
        if (PARTE.GetPagosParte().get(position).getMedioPago_Imagen() != null) {
            ImageView img = (ImageView) lineaproducto.findViewById(R.id.vistaticket_item_imagenproducto);
            img.setImageDrawable(pImage.GetImagefromBytes(PARTE.GetPagosParte().get(position).getMedioPago_Imagen(), cCore.context));
        }

        Button lnq = (Button) lineaproducto.findViewById(R.id.vistaticket_item_button_cancel);
        // The button only reports the line at this row's position to the listener. Nothing is
        // removed by the adapter itself, and with no listener a click does nothing.
        lnq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLineaPagoListener != null)
                    onLineaPagoListener.onLineaPagoRemove(getItem(position));
            }
        });

        return lineaproducto;
    }

    String _CAJA;
    Integer _CODIGO;
    /**
     * Scratch fields for the payment method lookup in getView.
     */
    gsGenericDataSource VACT;
    Cursor THECURSOR;
}
