/*
 * Shows the payment lines of an sdParte in a GridView and passes their events on through
 * OnLineasCobroListener. CreateVisualComponent must run before ShowParte, because ShowParte sets
 * the adapter on gridPagos. ShowParte builds a cParteLineasCobroAdapter and forwards its change
 * events. Removal requests go to DeleteLinea, which asks for confirmation and marks the line with
 * state "D" instead of removing it. AddProducto appends a new payment to the current PARTE, which
 * ShowParte must have set.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

public class cParteLineasCobro {
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    GridView gridPagos;
    Context mContext;
    public sdParte PARTE;
    /**
     * The value is handed to the adapter when ShowParte runs, so changing it only takes effect at
     * the next ShowParte.
     */
    public Boolean ReadOnly=true;
    private LinearLayout layoutCabecera;
    cParteLineasCobroAdapter parteAdapter;
    RelativeLayout cabeceraTicket;

    //listener para avisar de eventos
    public interface OnLineasCobroListener
    {
        void onParteChanged(sdParte theparte);
        void onParteReaded(sdParte theparte);
        void onParteSaved();
        void onPagoDeleted(sdPartePago linea);
    }
    OnLineasCobroListener onLineasCobroListener = null;

    public void setOnLineasCobroListener(OnLineasCobroListener l){
        onLineasCobroListener = l;
    }

    public cParteLineasCobro(Context myContext) {
        mContext = myContext;
    }

    //creamos el componente en la visual
    public void CreateVisualComponent(ViewGroup parentView){
        //añadimos un gridview al contenedor
        gridPagos = new GridView(mContext);
        gridPagos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentView.addView(gridPagos);
    }

    public void ShowParte(sdParte theParte) {
        PARTE = theParte;
        // A new adapter is built on every ShowParte from the current PARTE and ReadOnly.
        parteAdapter = new cParteLineasCobroAdapter(mContext, PARTE, ReadOnly);

        gridPagos.setAdapter(parteAdapter);

        DataSetObserver dso = new DataSetObserver()
        {
            @Override
            public void onChanged() // called when notifyDataSetChanged() is called
            {
            }
            @Override
            public void onInvalidated()
            {
            }
        };
        parteAdapter.registerDataSetObserver(dso);

        parteAdapter.setOnProductoTicketListener(new cParteLineasCobroAdapter.OnLineaPagoListener() {
            @Override
            public void onTicketChanged(sdParte theParte) {
                // PARTE is replaced with the adapter's instance before the event is passed on, so
                // AddProducto and the listener work on the same parte.
                PARTE = theParte;
                //tambien hay que propagar el evento
                if (onLineasCobroListener!=null)
                    onLineasCobroListener.onParteChanged(PARTE);
            }
            @Override
            public void onLineaPagoRemove(Object linea) {
                DeleteLinea((sdPartePago) linea);
            }
            @Override
            public void onTicketReaded(sdParte theParte){}
        });
        //tambien hay que propagar el evento
        if (onLineasCobroListener!=null)
            onLineasCobroListener.onParteReaded(PARTE);
    }

    public cParteLineasCobroAdapter GetAdapter()
    {
        return parteAdapter;
    }

    public void DeleteLinea(final sdPartePago TL)
    {
        // A null line is ignored without asking anything.
        if (TL==null)
            return;

        // The dialog does not block, so the method returns at once. The line changes only inside
        // onResult when the answer is OK, and cancelling leaves it as it was.
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object peticion, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    TL.Freeze();
                    // The payment stays in the parte with state "D", and the listener is told
                    // which line was marked.
                    TL.setEstado("D");
                    TL.UnFreeze();
                    //tambien hay que propagar el evento
                    if (onLineasCobroListener!=null)
                        onLineasCobroListener.onPagoDeleted(TL);
                }
            }
        });
    }

    public void AddProducto(String medio, Float importe)
    {
        sdPartePago pago = new sdPartePago();
        pago.setLinea(PARTE.GetPagosParte().size());
        pago.setMedioPago(medio);
        pago.setEstado("A");
        pago.setImporte(importe);
        // A new payment has no foreign-currency amount and currency "1".
        pago.setImporteDivisa((float) 0);
        pago.setDivisa("1");
        PARTE.AddPagoParte(pago);
    }

    public void ChangeOneRow()
    {
        gridPagos.getChildAt(0);
    }

    public void Destroy()
    {
        // The adapter is set to null after being destroyed, so a second Destroy does nothing.
        if (parteAdapter!=null)
        {
            parteAdapter.Destroy();

            parteAdapter=null;
        }
    }
}
