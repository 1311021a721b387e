/*
 * Backs a list of open ticket headers plus a first row for starting a new ticket. Refresh starts a
 * cCommThread, which loads the headers off the UI thread through syTickets.getTicketTableList and
 * posts the outcome to the main looper. There the callback swaps the TCAB array, calls
 * notifyDataSetChanged and passes the result to the optional OnListaTicketsAdapterListener. A
 * one-permit semaphore is taken in Refresh and released only in that callback, so one load runs at
 * a time and overlapping calls are dropped. Each position-based accessor maps list position p to
 * TCAB[p-1] and treats position 0 as the new-ticket row.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cListaTicketsAdapter extends BaseAdapter {

    /**
     * Receives the load outcome on the main thread; result is false only when the load returned an
     * error string.
     */
    public interface OnCommThreadListener {
        public void onRequestCompleted(Boolean result, sdTicketCabecera[] TCAB);
    }

    private Context mContext;
    /**
     * Headers from the last completed load. It is null before the first load and after a load that
     * failed or returned null, and it is assigned only inside the Refresh callback.
     */
    private sdTicketCabecera[] TCAB;

    public interface OnListaTicketsAdapterListener{
        public void onDataCompleted(Boolean result);
    }

    private OnListaTicketsAdapterListener onListaTicketsAdapterListener = null;
    public void setOnListaTicketsAdapterListener(OnListaTicketsAdapterListener listener) {
        onListaTicketsAdapterListener = listener;
    }

    /**
     * Single non-fair permit, held from Refresh until the load's callback has run.
     */
    private Semaphore semaphoreRefresh = new Semaphore(1, false);

    public cListaTicketsAdapter(Context c) {
        mContext = c;
    }

    public void Refresh() {
        // tryAcquire does not block, so a Refresh issued while a load is pending is logged and
        // skipped, not queued.
        if (!semaphoreRefresh.tryAcquire()) {
            Log.e("cListaTicketsAdapter", "Refresh() not executed. Concurrence");
            return;
        }
        // obtain the data on a background thread
        cCommThread thread = new cCommThread();
        thread.setOnCommThreadListener(new OnCommThreadListener() {
            @Override
            public void onRequestCompleted(Boolean result, sdTicketCabecera[] TCAB) {
                // Runs on the main thread because cCommThread posts to the main looper, so the
                // array swap happens on the thread that reads it in getView.
                cListaTicketsAdapter.this.TCAB = TCAB;
                cListaTicketsAdapter.this.DataCompleted(result);

                // Released after DataCompleted, so the listener sees the new data before another
                // Refresh can start a load.
                semaphoreRefresh.release();
            }
        });
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Redraws the list first and then tells the listener; with result false TCAB is null and only
     * the new-ticket row remains.
     */
    public void DataCompleted(Boolean result) {
        notifyDataSetChanged();
        if (onListaTicketsAdapterListener!=null)
            onListaTicketsAdapterListener.onDataCompleted(result);
    }

    /**
     * One extra row for the new-ticket entry, so three headers give a count of four.
     */
    public int getCount() {
        if (TCAB != null) {
            return TCAB.length+1;
        } else {
            // the first row is always the "new ticket" entry
            return 1;
        }
    }

    /**
     * Position 0 is the new-ticket row and yields null; any other position is shifted by one, so
     * position 3 returns TCAB[2].
     */
    public Object getItem(int position) {
        if (position > 0) {
            return TCAB[position - 1];
        } else {
            return null;
        }
    }

    /**
     * Same mapping as getItem.
     */
    public Object getItemAtPosition(int position) {
        if (position > 0) {
            return TCAB[position - 1];
        } else {
            return null;
        }
    }

    /**
     * True for the new-ticket row and for any ticket whose zone is null or empty.
     */
    public Boolean isTicketSinZona(int position) {
        if (position > 0) {
            if (TCAB[position - 1].getZona()!=null && !TCAB[position - 1].getZona().equals("")) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Label precedence: a non-empty parking name, else caja plus "/" plus the formatted ticket
     * number, with 0 when the number is null. Row 0 gives the localized new-ticket text.
     */
    public String getTicketZonaCodigo(int position) {
        if (position > 0) {
            if (pBasics.isNotNullAndEmpty(TCAB[position - 1].getNombreParking())){
                return TCAB[position - 1].getNombreParking();
            }else if (TCAB[position - 1].getNumticket()!=null) {
                return TCAB[position - 1].getCaja() + "/" + cMain.dFormat.format(TCAB[position - 1].getNumticket().doubleValue());
            } else {
                return TCAB[position - 1].getCaja() + "/" + cMain.dFormat.format(0L);
            }
        } else {
            return cCommon.getLanguageString(R.string.Nuevo_Ticket);
        }
    }

    /**
     * The id is the header index, so the new-ticket row reports -1 and the first header 0.
     */
    public long getItemId(int position) {
        return position - 1;
    }

    /**
     * Inflates a fresh row on every call; convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.listatickets_item, parent, false);

        Date fec;

        if (position > 0) {
            // Creation timestamps are stored as compact yyyyMMddHHmmss strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The current time is the fallback; it stays when the field is null or unparsable,
            // since ParseException is caught and ignored.
            fec = new Date();
            try {
                if (TCAB[position - 1].getFechaCreacion()!=null)
                    fec = sdf.parse(TCAB[position - 1].getFechaCreacion());
            } catch (ParseException e) {

            }

            ((TextView) gridView.findViewById(R.id.listatickets_item_textcaja)).setText(TCAB[position - 1].getCaja());
            if (TCAB[position - 1].getNumticket()!=null) {
                ((TextView) gridView.findViewById(R.id.listatickets_item_textcodigo)).setText(cMain.dFormat.format(TCAB[position - 1].getNumticket().doubleValue()));
            }else{
                ((TextView) gridView.findViewById(R.id.listatickets_item_textcodigo)).setText(cMain.dFormat.format(0L));
            }
            // The shown total is the amount plus the tip from cTicket.GetPropina; with a null
            // amount only the tip is shown.
            if (TCAB[position - 1].getImporte()!=null){
                ((TextView) gridView.findViewById(R.id.listatickets_item_texttotal)).setText(cMain.nFormat.format(TCAB[position - 1].getImporte().doubleValue() + cTicket.GetPropina(TCAB[position - 1])));
            }else{
                ((TextView) gridView.findViewById(R.id.listatickets_item_texttotal)).setText(cMain.nFormat.format(cTicket.GetPropina(TCAB[position - 1]) + 0.0));
            }

            ((TextView) gridView.findViewById(R.id.listatickets_item_textfecha)).setText(DateFormat.format("dd-MM HH:mm", fec));

            // A non-blank owner selects the locked state drawable; otherwise the occupied one is
            // used.
            if (TCAB[position - 1].getOwner()!=null && TCAB[position - 1].getOwner().trim().length()!=0)
                ((LinearLayout) gridView.findViewById(R.id.listatickets_item_estado)).setBackgroundResource(R.drawable.ticketestado_bloqueado);
            else
                ((LinearLayout) gridView.findViewById(R.id.listatickets_item_estado)).setBackgroundResource(R.drawable.ticketestado_ocupado);


            // Without a zone the parking name is shown; with one, the zone and the place name are
            // joined into one text.
            if (!pBasics.isNotNullAndEmpty(TCAB[position - 1].getZona()))
                ((TextView) gridView.findViewById(R.id.listatickets_item_textlibre)).setText(TCAB[position - 1].getNombreParking());
            else
                ((TextView) gridView.findViewById(R.id.listatickets_item_textlibre)).setText(cCommon.getLanguageString(R.string.Zona) + ": " + TCAB[position - 1].getZona() + "  -  " + cCommon.getLanguageString(R.string.Puesto) + ": " + TCAB[position - 1].getPuesto_Nombre());
        } else {
            ((TextView) gridView.findViewById(R.id.listatickets_item_textcaja)).setText(" ");
            ((TextView) gridView.findViewById(R.id.listatickets_item_textseparador)).setText(" ");
            ((TextView) gridView.findViewById(R.id.listatickets_item_textcodigo)).setText(" ");
            ((TextView) gridView.findViewById(R.id.listatickets_item_textlibre)).setText(" ");
            ((TextView) gridView.findViewById(R.id.listatickets_item_texttotal)).setText(cCommon.getLanguageString(R.string.Nuevo_Ticket));
            ((TextView) gridView.findViewById(R.id.listatickets_item_textfecha)).setText(" ");
            ((LinearLayout) gridView.findViewById(R.id.listatickets_item_estado)).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ticketestado_disponible));

            // With config CLNT/FORZARMESASINO equal to "S", the new-ticket row is hidden and given
            // zero height, so it takes no space while still counted in getCount.
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","FORZARMESASINO"), "S")) {
                gridView.setVisibility(View.GONE);
                gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,0));
            } else {
                gridView.setVisibility(View.VISIBLE);
            }

        }
        return gridView;
    }

    /**
     * Worker that fetches the headers once, keeps them in fields and hands them to the main thread
     * through runnable.
     */
    public static class cCommThread extends Thread {
        private sdTicketCabecera[] TCABtmp;
        private boolean roperation;
        private Object resultado;

        private OnCommThreadListener onCommThreadListener = null;

        public void setOnCommThreadListener(OnCommThreadListener listener) {
            onCommThreadListener = listener;
        }

        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message data) {
                if (onCommThreadListener != null)
                    onCommThreadListener.onRequestCompleted(roperation, TCABtmp);
            }
        };

        /**
         * Posted by dispatchResult; it reads roperation and TCABtmp when it runs on the main
         * thread, after run has set them.
         */
        private Runnable runnable = new Runnable() {
            public void run() {
                if (onCommThreadListener!=null)
                    onCommThreadListener.onRequestCompleted(roperation, TCABtmp);
            }
        };

        public void run() {
            // Three outcomes: null means success with no array, so only the new-ticket row shows;
            // a String means failure; anything else is cast to the header array.
            resultado = syTickets.getTicketTableList(cMain.TRAINING);

            if (resultado == null) {
                TCABtmp=null;
                dispatchResult(true);
            } else if (resultado instanceof java.lang.String) {
                TCABtmp=null;
                dispatchResult(false);
            } else {
                TCABtmp = (sdTicketCabecera[]) resultado;
                dispatchResult(true);
            }
            return;
        }

        /**
         * Posts the result to the listener on the UI thread.
         *
         */
        private void dispatchResult(boolean operationResult) {
            // Assigned before posting so the runnable reports this call's outcome.
            roperation = operationResult;
            Handler h = new Handler(Looper.getMainLooper());

            h.post(runnable);
        }

    }
}
