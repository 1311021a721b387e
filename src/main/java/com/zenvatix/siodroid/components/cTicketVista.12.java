package com.zenvatix.siodroid.components;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Holds the ticket that the nested recalculation and insertion code works on, so TICKET must be
 * set before any of it runs. mLanguage is the language passed to article lookups.
 */
public class cTicketVista {
    public int mLanguage;
    /**
     * Static, so one lock is shared by every cTicketVista. Adding a line and recalculating taxes
     * and totals never overlap across instances.
     */
    private static Object sRecalculaLock = new Object();
    public sdTicket TICKET = null;

    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnCanDeleteLineListener {
        boolean CanDelete(sdTicketLinea pTicketLinea);
    }


    private interface IShowTicketListener {
        public void Continue(boolean habilitar);
    }

    public interface OnTicketListener {
        public void onTicketChanged(sdTicket ticket);

        public void onTicketReaded(sdTicket ticket);

        public void onTicketSaved();

        public boolean onLineClicked(sdTicketLinea ticketLinea);

        public boolean onCabeceraClicked();

        public void onJornadaClosed();
    }

    public interface OnActionsListener {
        public void onStopTimer();

        public void onStartTimer();
    }


    public interface OnLineaDescartadaListener {
        public void LineaDescartada(sdTicketLinea linea);
    }

    public interface AddProductoThreadListener {
        public void OnFinish(boolean result, sdTicketLinea li);
    }


    public interface OnInternalNewTicketListener {
        public void onNewTicketCreated(sdTicket ticket);
    }


    public interface iProductGenericAdded {
        public void completed(boolean isok, sdTicketLinea itemline);
    }

    /**
     * Ties a pack component to its pack. The line number of lineamaster becomes PerteneceA of each
     * component, codigopack becomes TipoPack and grupopack becomes GrupoPack.
     */
    public class InfoPackChildren {
        public sdTicketLinea lineamaster;
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;

    }

    interface OnShowPackListener {
        public void Completed();
    }


    interface iFinishCallback {
        public void finished();
    }

    protected interface AvailableStockListener {
        public void resultDelivery(boolean AvailableStock);
    }

    private class AddProductoTaskInfo {

        public String nombre;
        public Float unidades;
        public Float vaIncDec;
        public cPersistArticulos.cArticulo CV = null;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Float pricebase = null;
        public Boolean isIncDec = false;
        public sdTicketLinea liIncDec;
        public String producto;
        public String ordercocina;
        public boolean onlyrecalculatepackgroup = false;


    }

    /**
     * APTI and SEMAPHORE must be set before setProgress runs. FULLWAIT chooses between blocking on
     * the semaphore and polling it for about a second.
     */
    private class AddProductoThread extends Thread {
        private AddProductoTaskInfo APTI;
        private sdTicketLinea result = null;

        private int ICOUNTER;
        private Semaphore SEMAPHORE;

        private boolean FULLWAIT = true;

        /**
         * Only queues the work on the main looper and returns at once. The recalculation runs
         * later, after any lock the caller holds is released, and posted lines are processed in
         * the order they were posted.
         */
        private void RecalculaGrupoPackElemento(final sdTicketLinea mLinea, final boolean forcetarifaincrement) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecalculaGrupoPackElementoThreadSafe(mLinea, forcetarifaincrement);
                }
            });
        }

        /**
         * Runs on the main thread. APTI.ipc and its lineamaster must be non-null because every
         * pack field is taken from them.
         */
        private void RecalculaGrupoPackElementoThreadSafe(sdTicketLinea linea, boolean forcetarifaincrement) {

            cPersistArticulos.cArticulo art = cPersistArticulos.generateArticulo(linea.getCodigoArticulo(), mLanguage);

            //Identificar la tupla de configuración del pack
            String origintarifa = "";
            //Obtenemos si se trata de una reducción o de nuevo precio (no importa regla de tarifa)
            String debousarreduccion = cDBProductos.GetPackComponentKindOfIncrement(origintarifa, APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), linea.getCodigoArticulo());
            Float elimporte = null;
            // Switching on a String requires a non-null value. "I" takes a fixed pack increment,
            // "T" leaves the price null so it comes from the tariff, and any other kind makes the
            // component free and not counted in the total.
            switch (debousarreduccion) {
                case "I":
                    elimporte = cDBProductos.GetPackComponentPriceIncrement(origintarifa, APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), linea.getCodigoArticulo());
                    linea.setAfectaImporte("S");
                    break;
                case "T":
                    elimporte = null; //Lo averiguaremos más tarde a través del parámetro.
                    linea.setAfectaImporte("S");
                    break;
                default:
                    elimporte = 0f;
                    linea.setAfectaImporte("N");
                    break;
            }

            // Overrides whatever the configured kind decided. A line beyond the included units is
            // always charged at tariff price.
            if (forcetarifaincrement) {
                elimporte = null; //Lo averiguaremos más tarde a través del parámetro.
                linea.setAfectaImporte("S");
            }


            cDBTicket.FillLinea(linea, TICKET.GetCabecera().getTarifa(), linea.getNombre(), art, elimporte, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
            // Keeps the price FillLinea produced before FillLineaImporteCalculado may overwrite
            // the calculated value.
            linea.setImporteArticuloCalculado(linea.getImporteArticulo());
            // Keyed on the configured kind, not on forcetarifaincrement. A forced line whose kind
            // is neither "I" nor "T" still goes through this call, with a null price.
            if (!pBasics.isEquals("I", debousarreduccion) && !pBasics.isEquals("T", debousarreduccion)) {
                cDBTicket.FillLineaImporteCalculado(linea, TICKET.GetCabecera().getTarifa(), linea.getNombre(), art, elimporte, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
            }
            linea.setInvitacion("");
            linea.setGrupoPack(APTI.ipc.grupopack);
            linea.setGrupoPackNombre(APTI.ipc.grupopacknombre);
            // Type "3" plus PerteneceA equal to the master's line number is exactly what
            // RecalculaGrupoPack uses to find the lines of a group.
            linea.setPerteneceA(APTI.ipc.lineamaster.getLinea());
            linea.setTipoPack(APTI.ipc.codigopack);
            linea.setTipo("3");


            // With a tax-included tariff the total uses the price FillLinea set. Otherwise it uses
            // elimporte, which is null for "T" and for forced lines.
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), art, linea.getImporteArticulo(), TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));
            else
                linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), art, elimporte, TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));

            // Taxes are filled last so they use the final price and total of the line.
            cCacheImpuestos.fillTicketArticuloImpuestos(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), linea, art);


        }

        /**
         * Reprices the active lines of one pack group. Up to UnidIncluidas lines keep the pack
         * price, and the surplus is charged at tariff according to PoliticaCalculo. Example: 2
         * included, 4 lines with tariff prices 1.5, 2.0, 2.0 and 3.0 under PrecioMasBajo: the 1.5
         * line and one 2.0 line are forced to tariff, and the other two keep pack pricing.
         */
        private void RecalculaGrupoPack(sdTicket ticket, sdTicketLinea linea, String grupopack) {

            //Obtener la definición del componente padre para obtener las unidades incluidas y la cantidad de articulos con esa definicion
            cPersistPacks.PackGroupDefinition pgd = cPersistPacks.fillPackGroupDefinition(linea.getTipoPack(), grupopack);
            int unidadesIncluidas = pgd.UnidIncluidas;
            int esteGrupoCuantos = 0;

            //Contar las lineas activas de este grupo del pack
            String eltipo = "A";//Cualquier linea dentro del pack activa
            // Counts only active ("A") component lines of this master and group. Lines in any
            // other state never use up included units.
            synchronized (ticket.lineasLockObject) {
                for (sdTicketLinea li : ticket.GetLineasTicket())
                    if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack()))
                        esteGrupoCuantos++;
            }

            // Covers an empty group too. With 0 lines nothing is posted.
            if (esteGrupoCuantos <= unidadesIncluidas) {
                synchronized (ticket.lineasLockObject) {
                    //Recalcular todos los elementos del grupo sin incremento de tarifa
                    for (sdTicketLinea li : ticket.GetLineasTicket())
                        if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack()))
                            RecalculaGrupoPackElemento(li, false);
                }
            } else {
                /*Caso complejo donde tenemos que recalcular los precios de los elementos en cuestión,
                * para ello primero recuperaremos el precio de tarifa de cada uno y guardaremos las lineas.
                * */
                //Precios tarifa de cada elemento
            /*AGENDA DE LINEAS (EL ESTABLO) Creamos una estructura donde tendremos las lineas que generan la concurrencia
            * en este grupo padre, y contiene el precio de tarifa, y si se ha forzado la tarifa del elemento cuando N>.
            * */
                ArrayList<LineaAjuste> elestablo = new ArrayList<LineaAjuste>();

                //El primer paso, llenar ese establo recuperando los precios de tarifa de cada linea.
                synchronized (ticket.lineasLockObject) {
                    // Snapshot of each line's tariff price for its units. Selection below works on
                    // this copy, not on the line's current price.
                    for (sdTicketLinea li : ticket.GetLineasTicket())
                        if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack())) {
                            LineaAjuste aj = new LineaAjuste();
                            aj.TL = li;
                            aj.ImporteTarifa = cTicket.GetImporteArticulo(ticket.GetCabecera().getTarifa(), li.getCodigoArticulo(), ticket.GetCabecera().getTipoImpuesto(), li.getUnidades(), null, 1.0f).floatValue();
                            aj.forzartarifa = false;
                            elestablo.add(aj);
                        }
                }

                // Runs exactly (count - included) rounds and forces one line per round.
                switch (pgd.PoliticaCalculo) {
                    case PrecioMasBajo:
                        //Recalcular de mas bajo a mas alto el (esteGrupoCuantos - unidadesIncluidas)
                        for (int i = 0; i < esteGrupoCuantos - unidadesIncluidas; i++) {
                            // Only prices at or below this bound can be picked. If none qualifies,
                            // aseleccionado stays null and that round forces nothing.
                            double minimo = 99999999;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa < minimo)
                                    minimo = aj.ImporteTarifa;

                            //Seleccionamos que elemento tiene el importe mas bajo
                            LineaAjuste aseleccionado = null;
                            // On a tie the last matching entry in list order wins, because later
                            // matches overwrite earlier ones.
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa == minimo)
                                    aseleccionado = aj;

                            if (aseleccionado != null) {
                                RecalculaGrupoPackElemento(aseleccionado.TL, true);
                                // Removing the entry stops it from being picked again and leaves
                                // only unforced lines for the final pass.
                                elestablo.remove(aseleccionado);
                            }

                        }
                        break;
                    case PrecioMasAlto:
                        //Recalcular de mas alto a mas bajo el (esteGrupoCuantos - unidadesIncluidas)
                        for (int i = 0; i < esteGrupoCuantos - unidadesIncluidas; i++) {
                            double maximo = -99999999;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa > maximo)
                                    maximo = aj.ImporteTarifa;

                            //Seleccionamos que elemento tiene el importe mas alto
                            LineaAjuste aseleccionado = null;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa == maximo)
                                    aseleccionado = aj;

                            if (aseleccionado != null) {
                                RecalculaGrupoPackElemento(aseleccionado.TL, true);
                                elestablo.remove(aseleccionado);
                            }
                        }
                        break;
                    // Any other policy forces nothing, so every line falls through to the unforced
                    // pass below.
                    default:
                        break;
                }

                //Recalcular el resto de lineas sin tarifa de incremento
                if (elestablo.size() > 0) {
                    for (LineaAjuste lj : elestablo)
                        RecalculaGrupoPackElemento(lj.TL, false);
                }


            }

        }

        private class LineaAjuste {
            public sdTicketLinea TL;
            public boolean forzartarifa;
            public double ImporteTarifa;

        }

        /**
         * Reports the outcome through mHandler once SEMAPHORE is acquired. what=2 is an inc/dec,
         * what=0 a line added to the ticket, what=1 a line not added. AddToTicket must be non-null
         * because it is unboxed.
         */
        private void setProgress(final sdTicketLinea li, final Boolean AddToTicket, final iFinishCallback finish) {


            // A null line reports failure and no semaphore is taken.
            if (li == null) {
                SendFinishSignal(false, null, finish);
            } else {
                result = li;
                // An inc/dec neither adds a line nor updates the display. It only waits for the
                // semaphore.
                if (APTI.isIncDec) {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE1");

                    // Waiting happens on a separate thread so the caller is never blocked.
                    new Thread() {
                        @Override
                        public void run() {

                            if (FULLWAIT) {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                    Message mss = new Message();
                                    mss.what = 2;
                                    mss.obj = finish;
                                    mHandler.sendMessage(mss);
                                } catch (InterruptedException e) {
                                    SendFinishSignal(false, null, finish);
                                }
                            } else {
                                // Polls up to 10 times with 100 ms sleeps, about 1 s, before
                                // reporting failure.
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // tryAcquire runs on the main looper. On success
                                            // ICOUNTER is set to -10 so the polling loop ends
                                            // without sending a failure.
                                            if (SEMAPHORE.tryAcquire()) {

                                                ICOUNTER = -10;

                                                Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                                Message mss = new Message();
                                                mss.what = 2;
                                                mss.obj = finish;
                                                mHandler.sendMessage(mss);
                                            }
                                        }
                                    });
                                    if (ICOUNTER > 0) {

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // ICOUNTER is 1 only on the last attempt, so failure is sent
                                    // once.
                                    if (ICOUNTER == 1) {

                                        SendFinishSignal(false, null, finish);
                                    }
                                    ICOUNTER--;

                                }
                            }
                        }
                    }.start();

                } else {

                    if (AddToTicket) {
                        // Only a line not yet attached to a ticket is added. An attached line
                        // skips both the add and the display but still waits for the semaphore.
                        if (li.TicketRef == null) {
                            synchronized (sRecalculaLock) {
                                li.Freeze();
                                TICKET.AddTicketLineaNoNotifyCreation(li);
                                li.setLinea(TICKET.GetLineasTicket().size());
                                li.UnFreezeNoMessage();
                                TICKET.RecalculaImpuestos();
                                TICKET.RecalculaTotales();
                                // The display shows the tax-included price when the header says
                                // "S", and the base price otherwise.
                                if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S"))
                                    VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.getImporteArticulo(), li.getCodigoArticulo());
                                else
                                    VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.ImporteArticuloBase, li.getCodigoArticulo());

                            }

                        }
                        Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE2");


                        new Thread() {
                            @Override
                            public void run() {

                                if (FULLWAIT) {
                                    try {
                                        SEMAPHORE.acquire();
                                        Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                        Message mss = new Message();
                                        mss.what = 0;
                                        mss.obj = finish;
                                        mHandler.sendMessage(mss);
                                    } catch (InterruptedException e) {
                                        SendFinishSignal(false, null, finish);
                                    }
                                } else {
                                    ICOUNTER = 10;
                                    while (ICOUNTER > 0) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SEMAPHORE.tryAcquire()) {

                                                    ICOUNTER = -10;

                                                    Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                                    Message mss = new Message();
                                                    mss.what = 0;
                                                    mss.obj = finish;
                                                    mHandler.sendMessage(mss);
                                                }
                                            }
                                        });
                                        if (ICOUNTER > 0) {

                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ICOUNTER == 1) {

                                            SendFinishSignal(false, null, finish);
                                        }
                                        ICOUNTER--;

                                    }
                                }
                            }
                        }.start();

                    } else {
                        // The line is not added here but is still shown on the display.
                        Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE3");
                        if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S"))
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.getImporteArticulo(), li.getCodigoArticulo());
                        else
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.ImporteArticuloBase, li.getCodigoArticulo());

                        new Thread() {
                            @Override
                            public void run() {

                                if (FULLWAIT) {
                                    try {
                                        SEMAPHORE.acquire();
                                        Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                        Message mss = new Message();
                                        mss.what = 1;
                                        mss.obj = finish;
                                        mHandler.sendMessage(mss);
                                    } catch (InterruptedException e) {
                                        SendFinishSignal(false, null, finish);
                                    }
                                } else {
                                    ICOUNTER = 10;
                                    while (ICOUNTER > 0) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SEMAPHORE.tryAcquire()) {

                                                    ICOUNTER = -10;

                                                    Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                                    Message mss = new Message();
                                                    mss.what = 1;
                                                    mss.obj = finish;
                                                    mHandler.sendMessage(mss);
                                                }
                                            }
                                        });
                                        if (ICOUNTER > 0) {

                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ICOUNTER == 1) {

                                            SendFinishSignal(false, null, finish);
                                        }
                                        ICOUNTER--;

                                    }
                                }
                            }
                        }.start();


                    }
                }
                if (psCommon.isExtendedLog) {
                    Log.d("cTicketVista->AddProductThread()->setProgress()", "End inserting procedure");
                }


            }

        }


        final cTicketVista getOuterTicketVista() {
            return cTicketVista.this;
        }
    }


}
