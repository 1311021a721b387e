package com.zenvatix.siodroid.components;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cTicketVista {
    public sdTicket TICKET;
    gsActionBar ABAR;
    OnLineaDescartadaListener onLineaDescartada;
    private Boolean CONSOLIDAR;

    /**
     * One add request. Modes are checked in this order: onlyrecalculatepackgroup, then isIncDec
     * (adds vaIncDec units to liIncDec), then ipc set (new pack child line), else a plain product
     * add.
     */
    private class AddProductoTaskInfo {
        public String producto;
        public String nombre;
        public cPersistArticulos.cArticulo CV = null;
        public Float unidades;
        public String ordercocina;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Float pricebase = null;
        public Boolean isIncDec = false;
        public Float vaIncDec;
        public sdTicketLinea liIncDec;
        public boolean onlyrecalculatepackgroup = false;
    }

    /**
     * Handles one APTI per run. Every path ends in SendFinishSignal (rejected or recalculation
     * only) or in setProgress (line added or changed), then returns.
     */
    private class AddProductoThread extends Thread {

        private AddProductoTaskInfo APTI;

        @Override
        public void run() {
            // The sign of resultInc limits the sign of the line that may result. Positive accepts
            // only lines with units times price >= 0, negative only <= 0, and zero accepts both.
            int resultInc = checkValues();

            // Needs ipc, including lineamaster. No line is added or changed.
            if (APTI.onlyrecalculatepackgroup) {
                RecalculaGrupoPack(TICKET, APTI.ipc.lineamaster, APTI.ipc.grupopack);
                SendFinishSignal(false, null, null);
                return;
            }

            //IncDec
            if (APTI.isIncDec) {
                if (resultInc != 0) {
                    if (resultInc > 0) {
                        // The check uses the units after the change times the unit price. With 2
                        // units, vaIncDec -3 and price 5 the result is -5, so the change is
                        // refused when only positive lines are allowed.
                        if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }


                APTI.liIncDec.Freeze();

                //Cuando va en negativo, deja 2 líneas, la original y una nueva descartada
                if (APTI.vaIncDec < 0
                        && ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0)) {

                    // A decrement that leaves units on the line also creates a discarded copy
                    // holding the removed units. With 5 units and vaIncDec -2, the original keeps
                    // 3 and the new "D" line gets 2.
                    sdTicketLinea lii = new sdTicketLinea();
                    lii.Freeze();
                    cTicket.getzTicket().DuplicateLinea(APTI.liIncDec, lii);
                    lii.setEstado("D");
                    lii.setUnidades(-APTI.vaIncDec);
                    lii.Freeze();
                    TICKET.AddTicketLineaNoNotifyCreation(lii);
                    // Must follow the add so that size() counts the new line, which then gets the
                    // last line number.
                    lii.setLinea(TICKET.GetLineasTicket().size());
                    lii.setEstado("D");
                    lii.UnFreezeNoMessage();

                }

                // A non-zero result keeps the line and reprices it. A zero result discards it.
                if (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0)) {
                    APTI.liIncDec.setUnidades(APTI.liIncDec.getUnidades() + APTI.vaIncDec);

                    // Tariffs with VAT included total from the article price, and the others from
                    // ImporteArticuloBase.
                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(APTI.liIncDec.TicketRef.GetCabecera().getTarifa()))
                        APTI.liIncDec.setImporteTotal(cDBTicket.GetPriceTotal(APTI.liIncDec.getCodigoArticulo(), APTI.liIncDec.TicketRef.GetCabecera().getTarifa(), APTI.CV, APTI.liIncDec.getImporteArticulo(), APTI.liIncDec.TicketRef.GetCabecera(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getPorcentajeDescuento()));
                    else
                        APTI.liIncDec.setImporteTotal(cDBTicket.GetPriceTotal(APTI.liIncDec.getCodigoArticulo(), APTI.liIncDec.TicketRef.GetCabecera().getTarifa(), APTI.CV, APTI.liIncDec.ImporteArticuloBase, APTI.liIncDec.TicketRef.GetCabecera(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getPorcentajeDescuento()));

                    if (APTI.liIncDec.TicketRef != null)
                        APTI.liIncDec.TicketRef.GetCabecera();

                } else {

                    // Here units plus vaIncDec is zero. A positive line keeps its units and is
                    // only marked "D". A negative line cancelled by a positive step is set to 0
                    // units.
                    if (APTI.liIncDec.getUnidades() < 0) {
                        APTI.liIncDec.setUnidades(0F);
                    }

                    APTI.liIncDec.setEstado("D");
                    if (onLineaDescartada != null) onLineaDescartada.LineaDescartada(APTI.liIncDec);

                    // ABAR is touched only on the main thread. If run() was called on the main
                    // thread it hides at once, otherwise the hide is posted.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (ABAR != null) ABAR.Hide();
                    } else
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (ABAR != null) ABAR.Hide();
                            }
                        });

                }

                // The second argument is true only where a new line was built. This line already
                // belongs to the ticket.
                setProgress(APTI.liIncDec, false, null);

                return;
            }

            if (APTI.ipc != null) {
                sdTicketLinea li = new sdTicketLinea();

                li.Freeze();
                li.setUsuarioCreacion(cMain.USUARIO);
                li.setTarifa(TICKET.GetCabecera().getTarifa());
                // 14-digit local timestamp, year first, down to seconds.
                li.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                li.setCodigoArticulo(APTI.producto);
                li.setUnidades(APTI.unidades);

                if (!pBasics.isNotNullAndEmpty(APTI.ordercocina)) {
                    if (APTI.CV != null) li.setOrderCocina(APTI.CV.ordercocina);
                    else li.setOrderCocina(cTicket.getOrderCocinaProducto(APTI.producto));
                } else li.setOrderCocina(APTI.ordercocina);

                Float price = null;
                // "I" takes the pack increment as price and counts toward the amount. "T" counts
                // toward the amount but leaves price null for FillLinea. Any other kind is priced
                // 0 and does not count.
                String kindofincrement = cDBProductos.GetPackComponentKindOfIncrement("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto);

                switch (kindofincrement) {
                    case "I":
                        price = cDBProductos.GetPackComponentPriceIncrement("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto);
                        li.setAfectaImporte("S");
                        break;

                    case "T":
                        li.setAfectaImporte("S");
                        break;

                    default:
                        price = 0f;
                        li.setAfectaImporte("N");
                }

                li.setModoImpresion(cDBProductos.GetPackComponentModoImpresion("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto));
                cDBTicket.FillLinea(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, price, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
                // The calculated price starts as the filled article price and is recalculated only
                // for kinds other than "I" and "T".
                li.setImporteArticuloCalculado(li.getImporteArticulo());
                if (!pBasics.isEquals("I", kindofincrement) && !pBasics.isEquals("T", kindofincrement)) {
                    cDBTicket.FillLineaImporteCalculado(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, price, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
                }

                if (resultInc != 0) {
                    if (resultInc > 0) {
                        if (li.getUnidades() * li.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if (li.getUnidades() * li.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }

                li.setInvitacion("");
                li.setGrupoPack(APTI.ipc.grupopack);
                li.setGrupoPackNombre(APTI.ipc.grupopacknombre);
                // This ties the child to the master's line number. Tipo "3" marks pack children,
                // which consolidation below never merges into.
                li.setPerteneceA(APTI.ipc.lineamaster.getLinea());
                li.setTipoPack(APTI.ipc.codigopack);
                li.setTipo("3");

                // Tariffs with VAT included total from the price FillLinea put on the line.
                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, li.getImporteArticulo(), TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));
                else
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));

                //Impuestos
                cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), li, APTI.CV);

                // Once the child line is in place, the pack group is recalculated
                setProgress(li, true, new iFinishCallback() {
                    @Override
                    public void finished() {
                        RecalculaGrupoPack(cTicketVista.this.TICKET, APTI.ipc.lineamaster, APTI.ipc.grupopack);
                    }
                });
                return;
            }

            //resetting data
            if (!pBasics.isNotNullAndEmpty(APTI.ordercocina))
                APTI.ordercocina = cTicket.getOrderCocinaProducto(APTI.producto);

            Boolean found = false;
            // CONSOLIDAR is unboxed here, so it must be set before run() or a NullPointerException
            // is thrown. Only articles of tipo "1" are merged into an existing line.
            Boolean consolidando = CONSOLIDAR && ((APTI.CV != null) && (pBasics.isEquals(APTI.CV.tipo, "1")));

            // The lock is held for the whole scan, and returning from inside the loop releases it.
            // Only the first matching line is changed.
            if (consolidando)
                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
                        if (!linea.getEstado().equals("D") && !pBasics.isEquals(linea.getTipo(), "3")) {
                            if (linea.getCodigoArticulo().equals(APTI.producto)) {
                                if (pBasics.isEquals(APTI.ordercocina, linea.getOrderCocina())) {
                                    // The line must have the same unit price, compared with
                                    // Float.equals. A null APTI.price matches any price.
                                    if (linea.getImporteArticulo().equals(APTI.price) || APTI.price == null) {
                                        //Hemos encontrado la línea. Ahora comprobamos si las unidades nos llevan a una línea positiva o negativa
                                        if (resultInc != 0) {
                                            if (resultInc > 0) {
                                                if ((linea.getUnidades() + APTI.unidades) * linea.getImporteArticulo() < 0) {
                                                    cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                                                    SendFinishSignal(false, null, null);
                                                    return;
                                                }
                                            }
                                            if (resultInc < 0) {
                                                if ((linea.getUnidades() + APTI.unidades) * linea.getImporteArticulo() > 0) {
                                                    cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                                                    SendFinishSignal(false, null, null);
                                                    return;
                                                }
                                            }
                                        }

                                        //Incrementamos unidades
                                        linea.Freeze();
                                        linea.setUnidades(linea.getUnidades() + APTI.unidades);
                                        // A given price replaces the unit price of the merged line
                                        // before its total is recomputed.
                                        if (APTI.price != null) linea.setImporteArticulo(APTI.price);

                                        if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                            linea.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, linea.getImporteArticulo(), TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));
                                        else
                                            linea.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, linea.ImporteArticuloBase, TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));

                                        setProgress(linea, found, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

            if (!found) {
                Log.d("cTicketVista->AddProductThread()->run()", "Begin inserting procedure");

                sdTicketLinea li = new sdTicketLinea();

                li.Freeze();
                li.setUsuarioCreacion(cMain.USUARIO);
                li.setTarifa(TICKET.GetCabecera().getTarifa());
                li.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                li.setCodigoArticulo(APTI.producto);
                // Tipo "1" marks a plain product line, as opposed to pack children ("3").
                li.setTipo("1");
                li.setUnidades(APTI.unidades);

                if (!pBasics.isNotNullAndEmpty(APTI.ordercocina)) {
                    if (APTI.CV != null) li.setOrderCocina(APTI.CV.ordercocina);
                    else li.setOrderCocina(cTicket.getOrderCocinaProducto(APTI.producto));
                } else li.setOrderCocina(APTI.ordercocina);

                cDBTicket.FillLinea(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                if (resultInc != 0) {
                    if (resultInc > 0) {
                        if (li.getUnidades() * li.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if (li.getUnidades() * li.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }

                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, APTI.price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));
                else
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, APTI.price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));

                //Impuestos
                cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), li, APTI.CV);

                setProgress(li, true, null);
                return;
            }

            setProgress(null, true, null);
        }
    }

    /**
     * Follow-up action passed to setProgress. Here it recalculates the pack group after a child
     * line is added.
     */
    interface iFinishCallback {
        void finished();
    }

}
