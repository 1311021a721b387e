/*
 * Holds a sales ticket as a header plus lists of lines (each with its own supplements), discounts,
 * payments, tax summaries and extra info, and keeps the header totals in step with those lists.
 * Child records report changes through listeners wired in the Add methods, the constructor and
 * Initialize. While the ticket is not frozen, a change to the header, a line or a discount runs
 * RecalculaImpuestos, then RecalculaTotales, then doMessage to tell the registered
 * OnTicketListener objects; payment and extra-info changes only run doMessage. RecalculaImpuestos
 * rebuilds the tax entries from the active lines, fills header gross and base, and spreads the
 * header discount; RecalculaTotales derives the final header base, amount and discount. The freeze
 * flag starts set and batches edits: callbacks skip recalculation while it is set, and UnFreeze
 * runs the full pass once.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;
import java.util.Collections;

public class sdTicket {

    /**
     * Starts true, so a new ticket ignores change callbacks, and AddLineaTicket, AddLineaPago and
     * AddLineaInfoExtra send no added event until UnFreeze or UnFreezeNoRecalc clears it. While
     * true, the header, line and discount callbacks skip recalculation and notification; the
     * header writers below set it for their own work and restore the previous state afterwards.
     */
    public Boolean IsFreezed = true;

    /**
     * Every notification loop runs its callbacks while holding this lock, so a listener that
     * blocks also blocks other threads that add, remove or clear listeners.
     */
    private final transient Object onTicketListenerLockObject = new Object();

    /**
     * Public and transient: it is left out when the ticket is serialized, and callers can reach it
     * directly without the lock the add and remove methods take. ArrayList allows duplicates, so
     * adding the same listener twice makes it fire twice per event.
     */
    public transient ArrayList<OnTicketListener> onTicketListener = new ArrayList<OnTicketListener>();

    /**
     * onTicketChanged comes from doMessage; onLineaAdded from AddLineaTicket (only when unfrozen),
     * AddTicketLinea and notifyTicketLineaAdded; onCobroAdded from AddLineaPago and
     * onInfoExtraAdded from AddLineaInfoExtra, both only when unfrozen.
     */
    public interface OnTicketListener {
        // These methods are the different events and
        // need to pass relevant arguments related to the event.
        public void onTicketChanged(sdTicket Ticket);
        public void onLineaAdded(sdTicketLinea Linea);
        public void onCobroAdded(sdTicketPago Cobro);
        public void onInfoExtraAdded(sdTicketInfoExtra Linea);
    }

    public void addOnTicketListener(OnTicketListener listener) {
        synchronized (onTicketListenerLockObject) {
            this.onTicketListener.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence found by equals, so a listener added twice
     * stays registered once.
     */
    public void removeOnTicketListener(OnTicketListener listener) {
        synchronized (onTicketListenerLockObject) {
            this.onTicketListener.remove(listener);
        }
    }

    /**
     * Empties the whole list; the listener argument is never read, which is why clearAllListeners
     * can pass null.
     */
    public void clearOnTicketListener(OnTicketListener listener) {
        synchronized (onTicketListenerLockObject) {
            this.onTicketListener.clear();
        }
    }

    /**
     * One shared line listener, added to every line by the Add methods and by Initialize, so any
     * line edit is routed to gsTL_TicketLineaRecordChanged. Supplements are not given this
     * listener anywhere in this class.
     */
    protected transient sdTicketLinea.OnTicketLineaListener OTLL = new sdTicketLinea.OnTicketLineaListener() {
        public void onTicketLineaChanged(sdTicketLinea param) {
            gsTL_TicketLineaRecordChanged(param);
        }
    };

    //<editor-fold desc="Region Listeners">
    public void clearAllListeners() {
        // Drops the ticket's own listeners first, then asks the header and every line, discount,
        // tax entry, payment and extra-info record to drop theirs.
        this.clearOnTicketListener(null);

        if (TicketCabecera != null)
            TicketCabecera.clearAllListeners();

        if (TicketLineas != null)
            for (sdTicketLinea linea : TicketLineas)
                linea.clearAllListeners();

        if (TicketDtos != null)
            for (sdTicketDto dto : TicketDtos)
                dto.clearAllListeners();

        if (TicketImpuestos != null)
            for (sdTicketImpuesto impuesto : TicketImpuestos)
                impuesto.clearAllListeners();

        if (TicketPagos != null)
            for (sdTicketPago pago : TicketPagos)
                pago.clearAllListeners();

        if (TicketInfoExtra != null)
            for (sdTicketInfoExtra infoExtra : TicketInfoExtra)
                infoExtra.clearAllListeners();
    }
    //</editor-fold>

    private transient Float BASE_TOTAL = new Float(0);
    /**
     * Header base rebuilt by every RecalculaImpuestos: each accumulated line adds its rounded net
     * base, RegularizaLineasImpuestos may replace it with the total with tax less all quotas, and
     * CalculaBrutoCabecera, DistribuyeDescuentoCabecera and RecalculaTotales copy it into the
     * header.
     */
    private transient Float BASE_TOTAL_DTO = new Float(0);
    /**
     * Fixed-amount discount still to be consumed, loaded from the last discount of type "2" or
     * "3"; only AcumulaLineaExentoIva eats into it line by line, while AcumulaLinea only tests it
     * against zero.
     */
    private transient Float A_DESCONTAR = new Float(0);
    /**
     * False when that last fixed discount has type "3", true for type "2" and when there is none.
     */
    private transient boolean A_DESCONTAR_CON_IVA = true;

    //<editor-fold desc="Region Data Declaration">
    public final transient Object descuentosLockObject = new Object();
    /**
     * One lock per collection, public so other classes can synchronize on the same objects. The
     * recalculation nests them: it holds lineasLockObject while taking descuentosLockObject,
     * impuestosLineasLockObject and, inside that, impuestosTicketLockObject, and
     * CalculaBrutoCabecera takes suplementosLockObject inside lineasLockObject; code needing
     * several should take them in that order to avoid deadlock.
     */
    public final transient Object lineasLockObject = new Object();
    public final transient Object suplementosLockObject = new Object();
    public final transient Object modificadoresLockObject = new Object();
    public final transient Object impuestosLineasLockObject = new Object();
    public final transient Object impuestosTicketLockObject = new Object();
    public final transient Object pagosLockObject = new Object();
    public final transient Object infoextraLockObject = new Object();
    //</editor-fold>

    transient float TOTAL_TICKET_CON_IVA = 0;

    /**
     * Turns on the Log.d traces in gsTL_TicketLineaRecordChanged, RecalculaTotales and doMessage.
     */
    private transient boolean showLog = false;

    private sdTicketCabecera TicketCabecera = new sdTicketCabecera();

    /**
     * Main lines in insertion order until a Sort call reorders and renumbers them; each line
     * carries its own supplements, which the tax pass and the gross total walk together with it.
     */
    private ArrayList<sdTicketLinea> TicketLineas = new ArrayList<sdTicketLinea>();

    /**
     * Header discounts; the calculation reads types "1" (percent), "2" and "3" (amount), and where
     * several share a kind the last one in the list is the one used for distribution.
     */
    private ArrayList<sdTicketDto> TicketDtos = new ArrayList<sdTicketDto>();

    /**
     * Payments never enter the tax or total calculation here; their changes only trigger
     * doMessage.
     */
    private ArrayList<sdTicketPago> TicketPagos = new ArrayList<sdTicketPago>();

    /**
     * Tax entries per tax code and group, owned by the recalculation: RecalculaImpuestos clears
     * and rebuilds the list on every pass, so entries added or edited from outside are lost on the
     * next one.
     */
    private ArrayList<sdTicketImpuesto> TicketImpuestos = new ArrayList<sdTicketImpuesto>();

    /**
     * Extra entries keyed by Clase; the methods in this class read and change this list without
     * taking a lock.
     */
    private ArrayList<sdTicketInfoExtra> TicketInfoExtra = new ArrayList<sdTicketInfoExtra>();

    /**
     * Hooks the header created by the field initializer so any header change runs
     * TicketCabecera_TicketCabeceraRecordChanged; the lists start empty, so no line needs a
     * listener yet.
     */
    public sdTicket() {
        this.TicketCabecera.setOnTicketCabeceraListener(new sdTicketCabecera.OnTicketCabeceraListener() {
            public void onTicketCabeceraChanged(sdTicketCabecera param) {
                TicketCabecera_TicketCabeceraRecordChanged(param);
            }
        });
    }

    /**
     * Wires a header and lines that are already in place, for example lines put into TicketLineas
     * without the Add methods: hooks the header again, adds OTLL to each main line under the lines
     * lock, then restores TicketRef on lines and supplements through InitializeCamposCalculados.
     */
    public void Initialize() {
        this.TicketCabecera.setOnTicketCabeceraListener(new sdTicketCabecera.OnTicketCabeceraListener() {
            public void onTicketCabeceraChanged(sdTicketCabecera param) {
                TicketCabecera_TicketCabeceraRecordChanged(param);
            }
        });

        synchronized (lineasLockObject) {
            for (sdTicketLinea linea : this.TicketLineas) {
                linea.addOnTicketLineaListener(OTLL);
            }
        }

        InitializeCamposCalculados();
    }

    /**
     * Acts only when the header's ImpuestoIncluido is "N": marks every line and supplement as
     * without tax and restores its article price from ImporteArticuloBase, the net price
     * getArticuloSinIva stores during the tax pass. Each record is edited frozen and released with
     * UnFreezeNoMessage, and a second loop calls UnFreeze on each, so no UnFreeze runs until every
     * line and supplement is reset. Lines in every state are included, not only active ones.
     */
    public void resetIvaPorLinea() {
        if (pBasics.isEquals("N", GetCabecera().getImpuestoIncluido())) {
            synchronized (lineasLockObject) {
                for (sdTicketLinea Linea : this.TicketLineas) {
                    Linea.Freeze();
                    Linea.setIsSinIva(true);
                    Linea.setImporteArticulo(Linea.ImporteArticuloBase);
                    Linea.UnFreezeNoMessage();

                    for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                        suplemento.Freeze();
                        suplemento.setIsSinIva(true);
                        suplemento.setImporteArticulo(suplemento.ImporteArticuloBase);
                        suplemento.UnFreezeNoMessage();
                    }
                }

                for (sdTicketLinea Linea : this.TicketLineas) {
                    Linea.UnFreeze();

                    for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                        suplemento.UnFreeze();
                    }
                }
            }
        }
    }

    /**
     * Unlike Initialize, this adds no listeners and takes no lock; it only points lines and
     * supplements back at this ticket.
     */
    public void InitializeCamposCalculados() {
        // Asignamos la referencia al ticket en las líneas y sus suplementos
        for (sdTicketLinea linea : this.GetLineasTicket()) {
            linea.TicketRef = this;
            for (sdTicketLinea suplemento : linea.GetSuplementos()) {
                suplemento.TicketRef = this;
            }
        }

    }

    /**
     * Only sets the flag; edits made afterwards recalculate nothing until UnFreeze.
     */
    public void Freeze() {
        this.IsFreezed = true;
    }

    /**
     * Runs the full pass while still frozen, so header writes inside it cannot start a nested
     * recalculation through the header callback and the early returns in RecalculaImpuestos, taken
     * only on an unfrozen ticket, are skipped. Only then is the flag cleared and listeners told
     * once.
     */
    public void UnFreeze() {
        RecalculaImpuestos();
        RecalculaTotales();
        this.IsFreezed = false;
        doMessage();
    }

    /**
     * Clears the flag without recalculating or notifying; the header writers use it to restore an
     * unfrozen state they found on entry.
     */
    public void UnFreezeNoRecalc() {
        this.IsFreezed = false;
    }

    //<editor-fold desc="Region Ticket Cabecera">
    public sdTicketCabecera GetCabecera() {
        return this.TicketCabecera;
    }

    /**
     * AjustaImportesIva runs even while frozen, so changing the header tax type converts active
     * lines between amounts with and without tax at once; the full recalculation and notification
     * wait until the ticket is unfrozen.
     */
    public void TicketCabecera_TicketCabeceraRecordChanged(sdTicketCabecera param) {
        AjustaImportesIva();
        if (!IsFreezed) {
            RecalculaImpuestos();
            RecalculaTotales();
            doMessage();
        }
    }

    public void ModifyCabeceraTicket() {
    }
    //</editor-fold>

    //<editor-fold desc="Region Ticket Lineas">
    public sdTicketLinea AddLineaTicket() {
        // Creates an empty active line (state "A") bound to this ticket and listening through
        // OTLL, appends it under the lines lock, and sends onLineaAdded only when the ticket is
        // not frozen. Its line number is left as the new object has it.
        sdTicketLinea linea = new sdTicketLinea();
        linea.TicketRef = this;
        linea.setEstado("A");
        linea.addOnTicketLineaListener(OTLL);

        synchronized (lineasLockObject) {
            this.TicketLineas.add(linea);
        }

        if (!IsFreezed && this.onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener actualListener : this.onTicketListener) {
                    actualListener.onLineaAdded(linea);
                }
            }
        }

        return linea;
    }

    /**
     * Same wiring for a line built by the caller, forcing its state to "A"; onLineaAdded is sent
     * whether or not the ticket is frozen.
     */
    public sdTicketLinea AddTicketLinea(sdTicketLinea linea) {
        linea.TicketRef = this;
        linea.setEstado("A");
        linea.addOnTicketLineaListener(OTLL);

        synchronized (lineasLockObject) {
            this.TicketLineas.add(linea);
        }

        if (this.onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener actualListener : this.onTicketListener) {
                    actualListener.onLineaAdded(linea);
                }
            }
        }

        return linea;
    }

    /**
     * Same wiring with no added event at all; notifyTicketLineaAdded can send that event later,
     * also regardless of the freeze flag.
     */
    public sdTicketLinea AddTicketLineaNoNotifyCreation(sdTicketLinea linea) {
        linea.TicketRef = this;
        linea.setEstado("A");
        linea.addOnTicketLineaListener(OTLL);

        synchronized (lineasLockObject) {
            this.TicketLineas.add(linea);
        }

        return linea;
    }

    public void notifyTicketLineaAdded(sdTicketLinea linea) {
        if (this.onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener actualListener : this.onTicketListener) {
                    actualListener.onLineaAdded(linea);
                }
            }
        }
    }

    /**
     * Line change callback: ignored while frozen, otherwise rebuilds taxes and totals and
     * notifies. The conversions in fromSinIvaToIva and fromIvaToSinIva end with the line's
     * UnFreeze, and RecalculaImpuestos stops its own pass right after such a conversion when the
     * ticket is unfrozen.
     */
    public void gsTL_TicketLineaRecordChanged(sdTicketLinea param) {
        if (!IsFreezed) {
            if (this.showLog)
                Log.d("sdTicket", "gsTL_TicketLineaRecordChanged");

            RecalculaImpuestos();
            RecalculaTotales();
            doMessage();
        }
    }

    /**
     * Searches main lines only, not supplements; a null LineNo matches a line whose number is
     * null, otherwise numbers are compared with equals. Returns the first match or null.
     */
    public sdTicketLinea GetLineaTicket(Integer LineNo) {
        synchronized (lineasLockObject) {
            for (sdTicketLinea linea : TicketLineas) {
                if (LineNo != null ? LineNo.equals(linea.getLinea()) : linea.getLinea() == null) {
                    return linea;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so callers that iterate or change it should hold
     * lineasLockObject as the methods here do.
     */
    public ArrayList<sdTicketLinea> GetLineasTicket() {
        return TicketLineas;
    }

    /**
     * First active main line whose article code equals strArticulo, or null. equals is called on
     * each line's code, so a line with a null article code met before the match throws.
     */
    public sdTicketLinea GetLineaTicketByArticulo(String strArticulo) {
        synchronized (lineasLockObject) {
            for (sdTicketLinea current : GetLineasTicket()) {
                if (current.getCodigoArticulo().equals(strArticulo) && pBasics.isEquals("A", current.getEstado()))
                    return current;
            }
        }

        return null;
    }

    /**
     * Same search with an extra match on getTipo(); the first line passing all three tests wins.
     */
    public sdTicketLinea GetLineaTicketByArticulo(String strArticulo, String Tipo) {
        synchronized (lineasLockObject) {
            for (sdTicketLinea current : GetLineasTicket())
                if (current.getCodigoArticulo().equals(strArticulo) && pBasics.isEquals("A", current.getEstado()) && pBasics.isEquals(current.getTipo(), Tipo))
                    return current;
        }

        return null;
    }

    /**
     * Matches an active line with the given article whose PerteneceA equals the parent's line
     * number; Padre is only dereferenced for lines that pass the first two tests, so a null Padre
     * throws only when such a line exists.
     */
    public sdTicketLinea GetLineaTicketByArticuloInPack(String strArticulo, sdTicketLinea Padre) {
        synchronized (lineasLockObject) {
            for (sdTicketLinea current : GetLineasTicket())
                if (current.getCodigoArticulo().equals(strArticulo) && pBasics.isEquals("A", current.getEstado()) && pBasics.isEquals(current.getPerteneceA(), Padre.getLinea()))
                    return current;
        }

        return null;
    }

    /**
     * A null line does nothing; otherwise the object is removed and SortLineasTicket renumbers the
     * remaining lines from 0, so numbers held elsewhere may then point at a different line.
     * Deleting does not recalculate totals or notify listeners.
     */
    public void DeleteLineaTicket(sdTicketLinea Linea) {
        if (Linea != null) {
            synchronized (lineasLockObject) {
                GetLineasTicket().remove(Linea);
            }

            SortLineasTicket();
        }
    }

    /**
     * Looks the line up by number first; nothing happens when no main line carries that number.
     */
    public void DeleteLineaTicket(Integer LineNo) {
        sdTicketLinea Linea = GetLineaTicket(LineNo);

        if (Linea != null) {
            synchronized (lineasLockObject) {
                GetLineasTicket().remove(Linea);
            }

            SortLineasTicket();
        }
    }

    /**
     * Restores TicketRef on every line, then sorts with the lines' own compareTo and writes each
     * line's 0-based position back as its number. Example: lines numbered 3, 7 and 9 that keep
     * that order become 0, 1 and 2. The two blocks take the lock separately, so another thread can
     * change the list between them.
     */
    public void SortLineasTicket() {
        synchronized (lineasLockObject) {
            for (sdTicketLinea linea : GetLineasTicket()) {
                linea.TicketRef = this;
            }
        }

        synchronized (lineasLockObject) {
            Collections.sort(GetLineasTicket());
            for (sdTicketLinea linea : GetLineasTicket()) {
                linea.setLinea(GetLineasTicket().indexOf(linea));
            }
        }
    }

    public int GetNextLineaCode() {
        synchronized (lineasLockObject) {
            int autoinc = 0;

            for (sdTicketLinea linea : GetLineasTicket()) {
                if (autoinc < linea.getLinea())
                    autoinc = linea.getLinea();
            }

            return autoinc + 1;
        }
    }

    /**
     * Counts main lines with state "A"; supplements are not counted.
     */
    public int GetActiveLinesCount() {
        synchronized (lineasLockObject) {
            int stats = 0;

            for (sdTicketLinea linea : GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "A")) {
                    stats++;
                }
            }

            return stats;
        }
    }

    public sdTicketLinea GetActiveLine(int Index) {
        return GetActiveLine(Index, null);
    }

    /**
     * Keeps a counter starting at -1 that rises for each active line passing the filter, and
     * returns the line that brings it to Index, or null past the end. When Filter fails
     * pBasics.isNotNullAndEmpty every active line counts. Example: lines A (active), B (other
     * state), C (active) with Index 1 give C. The test also runs for lines that do not count, so
     * Index -1 returns the first line whatever its state.
     */
    public sdTicketLinea GetActiveLine(int Index, String Filter) {
        synchronized (lineasLockObject) {
            int stats = -1;

            for (sdTicketLinea linea : GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "A")
                        && (!pBasics.isNotNullAndEmpty(Filter) || pBasics.isEquals(Filter, linea.getCodigoArticulo())))
                    stats++;

                if (stats == Index) {
                    return linea;
                }
            }

            return null;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Region Ticket Dtos">
    public sdTicketDto AddLineaDto() {
        // Creates a discount whose changes go to gsTL_TicketDtoRecordChanged and appends it under
        // the discounts lock; no added event is sent to ticket listeners.
        sdTicketDto linea = new sdTicketDto();
        linea.setOnTicketDtoListener(new sdTicketDto.OnTicketDtoListener() {
            public void onTicketDtoChanged(sdTicketDto param) {
                gsTL_TicketDtoRecordChanged(param);
            }
        });

        synchronized (descuentosLockObject) {
            this.TicketDtos.add(linea);
        }
        return linea;
    }

    /**
     * Discounts feed A_DESCONTAR and the distribution step, so the whole tax pass and totals are
     * rebuilt when unfrozen.
     */
    public void gsTL_TicketDtoRecordChanged(sdTicketDto param) {
        if (!IsFreezed) {
            RecalculaImpuestos();
            RecalculaTotales();
            doMessage();
        }
    }

    public sdTicketDto GetDtoTicket(Integer LineNo) {
        synchronized (descuentosLockObject) {
            for (sdTicketDto dto : this.TicketDtos) {
                if (dto.getLinea() == LineNo)
                    return dto;
            }
        }

        return null;
    }

    /**
     * Returns the live list; callers should hold descuentosLockObject while using it.
     */
    public ArrayList<sdTicketDto> GetDtosTicket() {
        return TicketDtos;
    }

    /**
     * Removes the matching discount and renumbers the rest from 0; totals are not recalculated
     * here.
     */
    public void DeleteDtoTicket(Integer LineNo) {
        sdTicketDto Linea = GetDtoTicket(LineNo);

        if (Linea != null) {
            synchronized (descuentosLockObject) {
                GetDtosTicket().remove(Linea);
            }

            SortDtosTicket();
        }
    }

    /**
     * Sorts by the discounts' own ordering and stores each one's 0-based list position as its
     * number.
     */
    public void SortDtosTicket() {
        synchronized (descuentosLockObject) {
            Collections.sort(GetDtosTicket());
            for (sdTicketDto linea : GetDtosTicket()) {
                linea.setLinea(GetDtosTicket().indexOf(linea));
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Region Ticket Pagos">
    public sdTicketPago AddLineaPago() {
        // The payment's internal listener field is pointed at gsTL_TicketPagoRecordChanged before
        // it is appended under the payments lock; onCobroAdded goes out only while unfrozen.
        sdTicketPago linea = new sdTicketPago();
        linea.onTicketPagoListenerINTERNAL = new sdTicketPago.OnTicketPagoListener() {
            public void onTicketPagoChanged(sdTicketPago param) {

                gsTL_TicketPagoRecordChanged(param);
            }
        };

        synchronized (pagosLockObject) {
            TicketPagos.add(linea);
        }

        if (!IsFreezed) {

            if (this.onTicketListener != null) {
                synchronized (onTicketListenerLockObject) {
                    for (OnTicketListener actualListener : this.onTicketListener) {
                        actualListener.onCobroAdded(linea);
                    }
                }
            }
        }

        return linea;
    }

    /**
     * Payments change no taxes or totals here, so an unfrozen ticket just notifies.
     */
    public void gsTL_TicketPagoRecordChanged(sdTicketPago param) {
        if (!IsFreezed) {

            doMessage();
        }
    }

    public sdTicketPago GetPagoTicket(Integer LineNo) {
        synchronized (pagosLockObject) {
            for (sdTicketPago pago : this.TicketPagos) {
                if (pago.getLinea() == LineNo)
                    return pago;
            }
        }

        return null;
    }

    /**
     * Returns the live list; callers should hold pagosLockObject while using it.
     */
    public ArrayList<sdTicketPago> GetPagosTicket() {
        return TicketPagos;
    }

    /**
     * Removes the payment with that number and renumbers the rest from 0.
     */
    public void DeletePagoTicket(Integer LineNo) {
        sdTicketPago Linea = GetPagoTicket(LineNo);

        if (Linea != null) {
            synchronized (pagosLockObject) {
                GetPagosTicket().remove(Linea);
            }

            SortPagosTicket();
        }
    }

    public void SortPagosTicket() {
        synchronized (pagosLockObject) {
            Collections.sort(GetPagosTicket());
            for (sdTicketPago pago : GetPagosTicket()) {
                pago.setLinea(GetPagosTicket().indexOf(pago));
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Region Ticket Impuestos">
    public sdTicketImpuesto AddLineaImpuesto() {
        // Appends a tax entry whose listener goes to gsTL_TicketImpuestoRecordChanged.
        // RecalculaImpuestos clears this list when it starts, so an entry added here lasts only
        // until the next recalculation.
        sdTicketImpuesto linea = new sdTicketImpuesto();
        linea.setOnTicketImpuestoListener(new sdTicketImpuesto.OnTicketImpuestoListener() {
            public void onTicketImpuestoChanged(sdTicketImpuesto param) {
                gsTL_TicketImpuestoRecordChanged(param);
            }
        });

        synchronized (impuestosTicketLockObject) {
            this.TicketImpuestos.add(linea);
        }

        return linea;
    }

    public sdTicketImpuesto GetImpuestoTicket(Integer LineNo) {
        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto impuesto : this.TicketImpuestos) {
                if (impuesto.getLinea() == LineNo)
                    return impuesto;
            }
        }

        return null;
    }

    /**
     * Returns the live list; callers should hold impuestosTicketLockObject while using it.
     */
    public ArrayList<sdTicketImpuesto> GetImpuestosTicket() {
        return TicketImpuestos;
    }

    /**
     * Removes the entry with that number and renumbers the remaining ones from 0.
     */
    public void DeleteImpuestoTicket(Integer LineNo) {
        sdTicketImpuesto Linea = GetImpuestoTicket(LineNo);

        if (Linea != null) {
            synchronized (impuestosTicketLockObject) {
                GetImpuestosTicket().remove(Linea);
            }

            SortImpuestosTicket();
        }
    }

    public void SortImpuestosTicket() {
        synchronized (impuestosTicketLockObject) {
            Collections.sort(GetImpuestosTicket());
            for (sdTicketImpuesto impuesto : GetImpuestosTicket()) {
                impuesto.setLinea(GetImpuestosTicket().indexOf(impuesto));
            }
        }
    }

    public void recalculateBaseFromTotal() {
    }

    public void gsTL_TicketImpuestoRecordChanged(sdTicketImpuesto impuesto) {
    }
    //</editor-fold>

    //<editor-fold desc="Region InfoExtra">
    public sdTicketInfoExtra AddLineaInfoExtra() {
        // Creates an entry listening through gsTL_TicketInfoExtraRecordChanged, appends it, and
        // sends onInfoExtraAdded while unfrozen; Clase and Valor are still unset when listeners
        // receive it.
        sdTicketInfoExtra nuevaLinea = new sdTicketInfoExtra();


        nuevaLinea.onTicketInfoExtraListener = new sdTicketInfoExtra.OnTicketInfoExtraListener() {
            public void onTicketInfoExtraChanged(sdTicketInfoExtra param) {
                gsTL_TicketInfoExtraRecordChanged(param);
            }
        };


        this.TicketInfoExtra.add(nuevaLinea);

        if (!IsFreezed) {

            if (this.onTicketListener != null) {
                synchronized (onTicketListenerLockObject) {
                    for (OnTicketListener actualListener : this.onTicketListener) {
                        actualListener.onInfoExtraAdded(nuevaLinea);
                    }
                }
            }
        }

        return nuevaLinea;
    }

    /**
     * Removes the first entry whose Clase matches and returns at once; stepping the for-each on
     * after remove would hit the changed list, which ArrayList's iterator can report with
     * ConcurrentModificationException.
     */
    public void DeleteLineaInfoExtra(String Clase) {
        for (sdTicketInfoExtra Linea : this.TicketInfoExtra) {
            if (pBasics.isEquals(Linea.getClase(), Clase)) {
                this.TicketInfoExtra.remove(Linea);
                return;
            }
        }
    }

    /**
     * Extra info does not affect any amount, so a change only notifies listeners, and only when
     * unfrozen.
     */
    public void gsTL_TicketInfoExtraRecordChanged(sdTicketInfoExtra param) {
        if (!IsFreezed) {

            doMessage();
        }
    }

    /**
     * Returns the first entry with a matching Clase, or null when there is none.
     */
    public sdTicketInfoExtra GetInfoExtraTicket(String Clase) {
        for (sdTicketInfoExtra dto : this.TicketInfoExtra) {
            if (pBasics.isEquals(dto.getClase(), Clase))
                return dto;
        }

        return null;
    }

    /**
     * Updates the value of the first entry with this Clase; otherwise adds a new one through
     * AddLineaInfoExtra, whose added event fires before Clase and Valor are set here.
     */
    public sdTicketInfoExtra SetInfoExtraTicket(String Clase, String _Valor) {
        for (sdTicketInfoExtra dto : this.TicketInfoExtra) {
            if (pBasics.isEquals(dto.getClase(), Clase)) {
                dto.setValor(_Valor);
                return dto;
            }
        }

        sdTicketInfoExtra dto = AddLineaInfoExtra();
        dto.setClase(Clase);
        dto.setValor(_Valor);

        return dto;
    }

    /**
     * Returns the live list; nothing in this class guards it with a lock.
     */
    public ArrayList<sdTicketInfoExtra> GetInfoExtraTicket() {
        return this.TicketInfoExtra;
    }

    /**
     * Removes the first entry with that Clase and re-sorts by the entries' own ordering; unlike
     * the other lists, no numbers are rewritten.
     */
    public void DeleteInfoExtraTicket(String Clase) {
        sdTicketInfoExtra Linea = GetInfoExtraTicket(Clase);

        if (Linea != null) {
            GetInfoExtraTicket().remove(Linea);

            SortInfoExtraTicket();
        }
    }

    public void SortInfoExtraTicket() {
        Collections.sort(GetInfoExtraTicket());
    }
    //</editor-fold>

    private void AjustaImportesIva() {
        // Brings every active line and its supplements into the mode the header tax type needs:
        // type "2" wants amounts without tax, any other type wants amounts with tax, and only
        // records in the other mode are converted. Supplements are handled only for active lines
        // and their own state is not checked.
        if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2")) {
            synchronized (this.lineasLockObject) {
                for (sdTicketLinea Linea : this.TicketLineas) {
                    if (pBasics.isEquals(Linea.getEstado(), "A")) {
                        if (Linea.getIsSinIva()) {
                            fromSinIvaToIva(Linea);
                        }

                        for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                            if (suplemento.getIsSinIva())
                                fromSinIvaToIva(suplemento);
                        }
                    }
                }
            }
        } else {
            synchronized (this.lineasLockObject) {
                for (sdTicketLinea Linea : this.TicketLineas) {
                    if (pBasics.isEquals(Linea.getEstado(), "A")) {
                        if (!Linea.getIsSinIva()) {
                            fromIvaToSinIva(Linea);
                        }

                        for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                            if (!suplemento.getIsSinIva())
                                fromIvaToSinIva(suplemento);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tax entries from scratch and fills the header. For each active line and each of
     * its supplements it converts the record to the mode the header tax type needs, stores its net
     * amounts through getArticuloSinIva, adds its total to TOTAL_TICKET_CON_IVA and accumulates it
     * into a tax entry; then it rounds per region, fills header gross and base, and spreads the
     * header discount. Only lines with state "A" take part, and RecalculaTotales must run
     * afterwards to finish the header.
     */
    public void RecalculaImpuestos() {
        // Limpiamos impuestos
        TicketImpuestos.clear();

        // The accumulators start fresh on each pass; A_DESCONTAR_CON_IVA falls back to true when
        // no fixed-amount discount is found.
        BASE_TOTAL = new Float(0);
        BASE_TOTAL_DTO = new Float(0);
        A_DESCONTAR = new Float(0);
        A_DESCONTAR_CON_IVA = true;

        this.TOTAL_TICKET_CON_IVA = 0;

        // Descuentos
        synchronized (descuentosLockObject) {
            // A later type "2" or "3" discount overwrites an earlier one, so only the last
            // fixed-amount discount is used; percent discounts are read inside the accumulation
            // and distribution steps.
            for (sdTicketDto dto : this.TicketDtos) {
                if (pBasics.isEquals(dto.getTipo(), "1")) {
                }

                if (pBasics.isEquals(dto.getTipo(), "2")) {
                    A_DESCONTAR = dto.getDescuento_Importe();
                    A_DESCONTAR_CON_IVA = true;
                }

                if (pBasics.isEquals(dto.getTipo(), "3")) {
                    A_DESCONTAR = dto.getDescuento_Importe();
                    A_DESCONTAR_CON_IVA = false;
                }
            }
        }

        // Any header tax type other than "2": lines are worked with tax included and accumulated
        // per tax code by AcumulaLinea.
        if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "2")) {
            synchronized (this.lineasLockObject) {
                for (sdTicketLinea Linea : this.TicketLineas) {
                    if (!pBasics.isEquals(Linea.getEstado(), "A"))
                        continue;

                    // A line still without tax is converted first. On an unfrozen ticket the
                    // method then returns at once, leaving TicketImpuestos holding only the lines
                    // accumulated so far and skipping the region rounding, header and discount
                    // steps in this call.
                    if (Linea.getIsSinIva()) {
                        fromSinIvaToIva(Linea);
                        if (!IsFreezed)
                            return;
                    }

                    // Stores ImporteArticuloBase and ImporteTotalBase for the line;
                    // resetIvaPorLinea later reads the stored price back.
                    getArticuloSinIva(Linea);

                    // The ticket total with tax is the sum of the line totals as stored on the
                    // lines, before any header discount.
                    TOTAL_TICKET_CON_IVA += Linea.getImporteTotal();

                    AcumulaLinea(Linea);

                    // Supplements are taken for each active line without checking their own state.
                    for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                        if (suplemento.getIsSinIva()) {
                            fromSinIvaToIva(suplemento);
                            if (!IsFreezed)
                                return;
                        }

                        getArticuloSinIva(suplemento);

                        TOTAL_TICKET_CON_IVA += suplemento.getImporteTotal();

                        AcumulaLinea(suplemento);
                    }
                }
            }
        } else {
            // Header tax type "2": lines are worked without tax, and AcumulaLineaExentoIva puts
            // each one into a single shared entry with zero rate.
            synchronized (this.lineasLockObject) {
                for (sdTicketLinea Linea : this.TicketLineas) {
                    if (!pBasics.isEquals(Linea.getEstado(), "A"))
                        continue;

                    // A line that still includes tax is stripped of it first; the same early
                    // return applies when the ticket is unfrozen.
                    if (!Linea.getIsSinIva()) {
                        fromIvaToSinIva(Linea);
                        if (!IsFreezed)
                            return;
                    }

                    getArticuloSinIva(Linea);

                    TOTAL_TICKET_CON_IVA += Linea.getImporteTotal();

                    AcumulaLineaExentoIva(Linea);

                    for (sdTicketLinea suplemento : Linea.GetSuplementos()) {
                        if (!suplemento.getIsSinIva()) {
                            fromIvaToSinIva(suplemento);
                            if (!IsFreezed)
                                return;
                        }

                        getArticuloSinIva(suplemento);

                        TOTAL_TICKET_CON_IVA += suplemento.getImporteTotal();

                        AcumulaLineaExentoIva(suplemento);
                    }
                }
            }
        }

        // Regularizamos las líneas de impuestos según la región
        switch (psCommon.CURRENT_REGION) {
            // For these region codes only cuota and recargo are rounded and BASE_TOTAL_DTO keeps
            // the sum of the net line bases; every other region uses RegularizaLineasImpuestos,
            // which can also rebuild bases from the totals with tax.
            case "9":
            case "10":
            case "11":
            case "12":
            case "14":
            case "18":
            case "19":
            case "21":
            case "23":
            case "27":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
                RegularizaLineasImpuestosLegacy();
                break;
            default:
                RegularizaLineasImpuestos();
        }

        // Una vez acumuladas las líneas, calculamos el importe total neto de la cabecera
        CalculaBrutoCabecera();

        // Una vez calculado el importe de la cabecera, distribuimos los descuentos de la misma
        DistribuyeDescuentoCabecera();
    }

    /**
     * Rounds each entry's cuota and recargo through cCore.round at the scale 10^currencyDecimals,
     * for example 100 with two decimals. Any exception ends the loop silently, leaving later
     * entries unrounded.
     */
    private void RegularizaLineasImpuestosLegacy() {
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);

        try {
            for (sdTicketImpuesto Impuesto : GetImpuestosTicket()) {
                Impuesto.setCuota(cCore.round(Impuesto.getCuota(), decimals));
                Impuesto.setRecargo(cCore.round(Impuesto.getRecargo(), decimals));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rounds every entry and, when ImpuestoIncluido is not "N", derives the header base from the
     * total with tax: BASE_TOTAL_DTO starts as TOTAL_TICKET_CON_IVA and loses each entry's cuota
     * and recargo, and entries of type "N" get their base recomputed from TotalConIva. With "N"
     * only the rounding happens and BASE_TOTAL_DTO keeps the summed net bases. An exception ends
     * the work silently where it occurs.
     */
    private void RegularizaLineasImpuestos() {
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);

        try {
            if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido())) {
                BASE_TOTAL_DTO = this.TOTAL_TICKET_CON_IVA;
            }

            for (sdTicketImpuesto Impuesto : GetImpuestosTicket()) {
                Impuesto.setCuota(cCore.round(Impuesto.getCuota(), decimals));
                Impuesto.setRecargo(cCore.round(Impuesto.getRecargo(), decimals));

                if (pBasics.isEquals("N", GetCabecera().getImpuestoIncluido()))
                    continue;

                // Si el impuesto está marcado, sacamos su importe de la base
                if (pBasics.isEquals(Impuesto.getTipo(), "N")) {
                    // Example with two decimals: TotalConIva 12.10 at 21 % gives base 12.10 / 1.21
                    // = 10.00 and cuota 12.10 - 10.00 = 2.10, so base and cuota add back to the
                    // exact total with tax instead of each being rounded on its own.
                    double tmpTotal = Impuesto.TotalConIva;
                    double tmpImpBase = tmpTotal / ((Impuesto.getPorcentaje() + 100) / 100);

                    Impuesto.setBase_Imponible((float) tmpImpBase);
                    Impuesto.setBase_Imponible(cCore.round(Impuesto.getBase_Imponible(), decimals));

                    Impuesto.setCuota((float) (tmpTotal - Impuesto.getBase_Imponible()));

                    // Redondeos
                    Impuesto.setCuota(cCore.round(Impuesto.getCuota(), decimals));
                    Impuesto.setRecargo(cCore.round(Impuesto.getRecargo(), decimals));
                }

                // Runs for every entry in this mode, type "N" or not, so the base ends as the
                // total with tax less all quotas and surcharges, for example 231.00 - 21.00 -
                // 10.00 = 200.00.
                BASE_TOTAL_DTO = BASE_TOTAL_DTO - Impuesto.getCuota() - Impuesto.getRecargo();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one line without tax to the shared exempt entry. Its rounded total is the base,
     * BASE_TOTAL_DTO receives that base before any fixed-amount discount, and a pending
     * A_DESCONTAR is then consumed line by line in list order. Example: A_DESCONTAR 15 and lines
     * of 10 and 20 put 0 and then 15 into the entry and leave A_DESCONTAR at 0.
     */
    private void AcumulaLineaExentoIva(sdTicketLinea Linea) {
        Float Total_Linea = Linea.getImporteTotal();
        // Percentage Descuentos
        Float Perc_Descuento = new Float(0);

        synchronized (descuentosLockObject) {
            for (sdTicketDto dto : this.TicketDtos) {
                if (pBasics.isEquals(dto.getTipo(), "1")) {
                    Perc_Descuento += dto.getDescuento_Percent();
                }
            }
        }

        // Acumulamos por Impuesto
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        Float LinBaseNeta = cCore.round(Total_Linea, decimals);

        // Acumulamos para el total de BaseImponible
        BASE_TOTAL = BASE_TOTAL + LinBaseNeta;

        if (A_DESCONTAR.equals(new Float(0))) {
            BASE_TOTAL_DTO = BASE_TOTAL_DTO + LinBaseNeta;
        } else {
            BASE_TOTAL_DTO += LinBaseNeta;

            if (A_DESCONTAR.compareTo(new Float(0)) > 0) {
                if (LinBaseNeta.compareTo(A_DESCONTAR) >= 0) {
                    LinBaseNeta = LinBaseNeta - A_DESCONTAR;
                    A_DESCONTAR = new Float(0);
                } else if (LinBaseNeta.compareTo(new Float(0)) > 0) {
                    A_DESCONTAR -= (LinBaseNeta);
                    LinBaseNeta = LinBaseNeta - LinBaseNeta;
                }
            } else {
                // A negative pending amount is handled with the comparisons mirrored: a line of
                // -10 against -5 becomes -5 and clears it, while a line of -3 against -5 becomes 0
                // and leaves -2.
                if (LinBaseNeta.compareTo(A_DESCONTAR) <= 0) {
                    LinBaseNeta = LinBaseNeta - A_DESCONTAR;
                    A_DESCONTAR = new Float(0);
                } else if (LinBaseNeta.compareTo(new Float(0)) < 0) {
                    A_DESCONTAR -= (LinBaseNeta);
                    LinBaseNeta = LinBaseNeta - LinBaseNeta;
                }
            }
        }

        // Nos guardamos las bases y las cuotas asignadas a cada Impuesto
        sdTicketImpuesto Impuesto = null;

        // Uses the last entry whose tax code is empty if one exists, else creates one with zero
        // rate, base, cuota and recargo; TotalConIva grows by the same discounted base because
        // these lines carry no tax.
        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto actual : this.TicketImpuestos) {
                if (pBasics.isEquals(actual.getCodigo_Impuesto(), "")) {
                    Impuesto = actual;
                }
            }

            if (Impuesto == null) {
                Impuesto = new sdTicketImpuesto();
                Impuesto.setCodigo_Impuesto("");
                Impuesto.setPorcentaje(0f);
                Impuesto.setBase_Imponible(0f);
                Impuesto.setCuota(0f);
                Impuesto.setRecargo(0f);
                Impuesto.setTipo("");

                this.TicketImpuestos.add(Impuesto);
            }
        }

        Impuesto.setBase_Imponible(Impuesto.getBase_Imponible() + LinBaseNeta);
        Impuesto.TotalConIva += LinBaseNeta;
    }

    /**
     * Turns one line with tax into a net base and adds it, with its quotas, to the entries keyed
     * by tax code and group. The line's tax rows decide the arithmetic: fixed ("F") and per-unit
     * ("I") amounts are subtracted and the rest divided by 1 plus the summed "N" rates, except
     * after a "G" row with TipoCalculo "A", where the rows are undone one by one from the last.
     * The net base is rounded, added to BASE_TOTAL_DTO once, and each non-group row then adds base
     * and quota to its entry.
     */
    private void AcumulaLinea(sdTicketLinea Linea) {
        // Percentage Descuentos
        Float Perc_Descuento = new Float(0);

        synchronized (descuentosLockObject) {
            for (sdTicketDto dto : this.TicketDtos) {
                if (pBasics.isEquals(dto.getTipo(), "1")) {
                    Perc_Descuento += dto.getDescuento_Percent();
                }
            }
        }


        // Parte de la Base neta
        Float Total_Linea = Linea.getImporteTotal();

        // Verificamos los Impuestos Lineales o de ordenado
        boolean TieneGrupoRepercutido = false;
        // A "G" row sets TieneGrupoRepercutido, and a "G" row with TipoCalculo "A" clears
        // AplicaImpuestosALinea. Rows that are null or fail pBasics.isNotNullAndEmpty on their
        // code are skipped here and in every loop below.
        boolean AplicaImpuestosALinea = true;

        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto != null) {
                    if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                        if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G")) {
                            TieneGrupoRepercutido = true;

                            if (pBasics.isEquals(Impuesto.getTipoCalculo(), "A")) {
                                AplicaImpuestosALinea = false;
                            }
                        }
                    }
                }
            }
        }

        // Group without cascade: fixed amounts come off first, then per-unit amounts times units
        // and unit value, and only then is the rest divided by the summed rates. Example: total
        // 122.00, a per-unit 0.50 on 2 units of value 1 and one "N" row at 21 % give (122.00 -
        // 1.00) / 1.21 = 100.00.
        if (TieneGrupoRepercutido && AplicaImpuestosALinea) {
            // 1) Restamos primero Linear
            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                Total_Linea -= Impuesto.getImpuestoLINEAL();
                            }
                        }
                    }
                }
            }

            // 2) Restamos segundo Ordenado
            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                Total_Linea -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                            }
                        }
                    }
                }
            }

            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                // Recargo rates join the divisor only when the header tax type is
                                // "3".
                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }
                        }
                    }
                }
            }

            if (Percent_Total.compareTo(new Float(0)) != 0) {
                Total_Linea = Total_Linea / ((Percent_Total / 100) + 1);
                // Ya tenemos el neto de la linea, ahora lo repartimos por cada impuesto
            }
        }

        // Cascade: each tax was charged on top of the previous ones, so they are removed in
        // reverse order. Example: 115.50 with rows at 10 % then 5 % becomes 115.50 / 1.05 = 110.00
        // and then 110.00 / 1.10 = 100.00.
        if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
            synchronized (impuestosLineasLockObject) {
                for (int i = Linea.GetImpuestos().size() - 1; i >= 0; i--)
                    // OJO, es un foreach hacia atrás
                {
                    sdTicketLineaImpuesto Impuesto = Linea.GetImpuestos().get(i);
                    if (Impuesto == null)
                        continue;
                    if (!pBasics.isNotNullAndEmpty(Impuesto.getImpuesto()))
                        continue;

                    // 1) Calculamos netos
                    if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                        Float Percent_Total = new Float(0);

                        Percent_Total += Impuesto.getPorcentajeIVA();
                        if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                            Percent_Total += Impuesto.getPorcentajeRECARGO();

                        if (!Percent_Total.equals(new Float(0))) {
                            Total_Linea = Total_Linea / ((Percent_Total / 100) + 1);
                            // Ya tenemos el neto de la linea, ahora lo repartimos por cada impuesto
                        }
                    }

                    // 2)
                    if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                        Total_Linea -= Impuesto.getImpuestoLINEAL();
                    }

                    // 3)
                    if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                        Total_Linea -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                    }
                }
            }
        }

        // No hay grupo repercutido
        if (!TieneGrupoRepercutido) {
            // No group: the same arithmetic as the first case in a single pass; the order of the
            // subtractions does not matter because the division only happens after all of them.
            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                Total_Linea -= Impuesto.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                Total_Linea -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                            }
                        }
                    }
                }
            }

            if (!Percent_Total.equals(new Float(0))) {
                Total_Linea = Total_Linea / ((Percent_Total / 100) + 1);
                // Ya tenemos el neto de la linea, ahora lo repartimos por cada impuesto
            }
        }

        // Acumulamos por Impuesto
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        Float LinBaseNeta = cCore.round(Total_Linea, decimals);

        // Acumulamos para el total de BaseImponible
        BASE_TOTAL = BASE_TOTAL + LinBaseNeta;

        // These four tests cover every combination of percent discount, pending amount and its tax
        // flag, and exactly one of them holds, so the line's base is added to BASE_TOTAL_DTO once
        // in every case.
        if (Perc_Descuento.equals(new Float(0)) && A_DESCONTAR.equals(new Float(0))) {
            BASE_TOTAL_DTO = BASE_TOTAL_DTO + LinBaseNeta;
        }

        if (!Perc_Descuento.equals(new Float(0))) {
            BASE_TOTAL_DTO += LinBaseNeta;
        }

        if (Perc_Descuento.equals(new Float(0)) && !A_DESCONTAR.equals(new Float(0)) && !A_DESCONTAR_CON_IVA) {
            BASE_TOTAL_DTO += LinBaseNeta;
        }

        if (Perc_Descuento.equals(new Float(0)) && !A_DESCONTAR.equals(new Float(0)) && A_DESCONTAR_CON_IVA) {
            BASE_TOTAL_DTO += LinBaseNeta;
        }

        // Group code from the line's last "G" row, or empty when it has none; entries are matched
        // on tax code and group together, so the same tax under different groups stays in separate
        // entries.
        String StrGrupo = "";

        // Buscamos primero el grupo (si lo hay)
        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto != null) {
                    if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                        if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G")) {
                            StrGrupo = Impuesto.getImpuesto();
                        }
                    }
                }
            }
        }

        synchronized (impuestosLineasLockObject) {
            // Acumulamos por su impuesto correspondiente
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto == null)
                    continue;
                if (!pBasics.isNotNullAndEmpty(Impuesto.getImpuesto()))
                    continue;
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G"))
                    continue; // Es el grupo

                sdTicketImpuesto TicketImpuesto;

                synchronized (impuestosTicketLockObject) {
                    // Buscamos el impuesto que corresponde
                    TicketImpuesto = null;

                    // The last matching entry wins; a new entry copies code, rates, fixed amount
                    // and type from the row and starts its base, cuota and recargo at zero.
                    for (sdTicketImpuesto actual : this.TicketImpuestos) {
                        if (pBasics.isEquals(actual.getCodigo_Impuesto(), Impuesto.getImpuesto())
                                && pBasics.isEquals(StrGrupo, actual.grupoImpuesto)) {
                            TicketImpuesto = actual;
                        }
                    }

                    if (TicketImpuesto == null) {
                        TicketImpuesto = new sdTicketImpuesto();
                        TicketImpuesto.setCodigo_Impuesto(Impuesto.getImpuesto());
                        TicketImpuesto.setPorcentaje(Impuesto.getPorcentajeIVA());
                        TicketImpuesto.setPorcentajeRECARGO(Impuesto.getPorcentajeRECARGO());
                        TicketImpuesto.setImpuestoLineal(Impuesto.getImpuestoLINEAL());
                        TicketImpuesto.setBase_Imponible(0f);
                        TicketImpuesto.setCuota(0f);
                        TicketImpuesto.setRecargo(0f);
                        TicketImpuesto.setTipo(Impuesto.getTipoImpuesto());
                        TicketImpuesto.grupoImpuesto = StrGrupo;

                        this.TicketImpuestos.add(TicketImpuesto);
                    }
                }


                Float Impuesto_Cuota = new Float(0);
                Float Impuesto_Recgo = new Float(0);


                // Percentage row: quota is base times rate, plus a recargo unless the header tax
                // type is "1". Example: base 100.00 at 21 % and 5.2 % adds 21.00 and 5.20. In
                // cascade mode the next row works on the grown base, so a following 10 % row is
                // charged on 126.20.
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                    if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1")) {
                        Impuesto_Cuota = LinBaseNeta * (Impuesto.getPorcentajeIVA() / 100);
                    } else {
                        Impuesto_Cuota = LinBaseNeta * (Impuesto.getPorcentajeIVA() / 100);
                        Impuesto_Recgo = LinBaseNeta * (Impuesto.getPorcentajeRECARGO() / 100);
                    }

                    TicketImpuesto.setBase_Imponible(TicketImpuesto.getBase_Imponible() + LinBaseNeta);
                    TicketImpuesto.setCuota(TicketImpuesto.getCuota() + Impuesto_Cuota);
                    TicketImpuesto.setRecargo(TicketImpuesto.getRecargo() + Impuesto_Recgo);

                    // Si tiene grupo, el importe base tiene que ser base + cuotas
                    if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
                        LinBaseNeta += Impuesto_Cuota + Impuesto_Recgo;
                    }
                }

                // Per-unit row: quota is its amount times units times unit value, while the
                // entry's base still grows by the line's full net base.
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                    Impuesto_Cuota = (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());

                    TicketImpuesto.setBase_Imponible(TicketImpuesto.getBase_Imponible() + LinBaseNeta);
                    TicketImpuesto.setCuota(TicketImpuesto.getCuota() + Impuesto_Cuota);


                    // Si tiene grupo, el importe base tiene que ser base + cuotas
                    if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
                        LinBaseNeta += Impuesto_Cuota;
                    }
                }

                // Fixed row: quota is its amount once per line. The return ends the whole line, so
                // rows after it are not accumulated and the TotalConIva update below is not
                // reached for this row.
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                    Impuesto_Cuota = Impuesto.getImpuestoLINEAL();

                    TicketImpuesto.setBase_Imponible(TicketImpuesto.getBase_Imponible() + LinBaseNeta);
                    TicketImpuesto.setCuota(TicketImpuesto.getCuota() +  Impuesto_Cuota);

                    // Si tiene grupo, el importe base tiene que ser base + cuotas
                    if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
                        LinBaseNeta += Impuesto_Cuota;
                    }

                    // El impuesto fijo termina la acumulación de la línea
                    return;
                } else {
                    // The size counts every row of the line, group and null rows included. With
                    // more than one row, the entry's quotas are rounded and TotalConIva is
                    // recomputed from its base plus quotas; with a single row the line's own total
                    // with tax is added instead.
                    if (Linea.GetImpuestos().size() > 1) {
                        TicketImpuesto.setCuota(cCore.round(TicketImpuesto.getCuota(), decimals));
                        TicketImpuesto.setRecargo(cCore.round(TicketImpuesto.getRecargo(), decimals));

                        TicketImpuesto.TotalConIva = TicketImpuesto.getBase_Imponible() +
                                TicketImpuesto.getCuota() +
                                TicketImpuesto.getRecargo();
                    } else {
                        TicketImpuesto.TotalConIva += Linea.getImporteTotal();
                    }
                }
            }
        }
    }

    /**
     * Converts a line's article price and total from without tax to with tax, then marks it as
     * with tax. Each row's amount is either gathered in the Incremento values and applied at the
     * end, or, after a "G" row with TipoCalculo "A", added at once so the next percentage is
     * charged on it. The line is frozen for the edit and UnFreeze is called on it at the end.
     */
    private void fromSinIvaToIva(sdTicketLinea Linea) {
        // Sumamos a los importes sin impuestos las cuotas de cada impuesto de la línea
        Float Importe_Articulo = Linea.getImporteArticulo();
        Float ImporteTotal = Linea.getImporteTotal();

        Float Incremento_Articulo = new Float(0);
        Float Incremento_Total = new Float(0);

        Linea.Freeze();

        // Verificamos los Impuestos Lineales o de ordenado
        boolean TieneGrupoRepercutido = false;
        boolean AplicaImpuestosALinea = true;

        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto == null)
                    continue;
                if (!pBasics.isNotNullAndEmpty(Impuesto.getImpuesto()))
                    continue;

                // El grupo solo afecta a los impuestos que le siguen
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G")) {
                    TieneGrupoRepercutido = true;

                    if (pBasics.isEquals(Impuesto.getTipoCalculo(), "A")) {
                        AplicaImpuestosALinea = false;
                    }
                    continue;
                }

                // En cascada, cada cuota se suma al importe antes del siguiente impuesto
                boolean Cascada = TieneGrupoRepercutido && !AplicaImpuestosALinea;

                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                    // The price and the total each get their own quota from their own current
                    // amount. Example: price 10.00 and total 20.00 at 21 % gain 2.10 and 4.20.
                    Float Imp_Cuota = Importe_Articulo * (Impuesto.getPorcentajeIVA() / 100);
                    Float Imp_CuotaTotal = ImporteTotal * (Impuesto.getPorcentajeIVA() / 100);
                    Float Imp_Recargo = new Float(0);
                    Float Imp_RecargoTotal = new Float(0);

                    // Recargo is added for any header tax type except "1".
                    if (!pBasics.isEquals(GetCabecera().getTipoImpuesto(), "1")) {
                        Imp_Recargo = Importe_Articulo * (Impuesto.getPorcentajeRECARGO() / 100);
                        Imp_RecargoTotal = ImporteTotal * (Impuesto.getPorcentajeRECARGO() / 100);
                    }

                    // Cascade example: 100.00 with rows at 10 % then 5 % becomes 110.00 and then
                    // 115.50; without cascade both are charged on 100.00 and the result is 115.00.
                    if (Cascada) {
                        Importe_Articulo = Importe_Articulo + Imp_Cuota + Imp_Recargo;
                        ImporteTotal = ImporteTotal + Imp_CuotaTotal + Imp_RecargoTotal;
                    } else {
                        Incremento_Articulo = Incremento_Articulo + Imp_Cuota + Imp_Recargo;
                        Incremento_Total = Incremento_Total + Imp_CuotaTotal + Imp_RecargoTotal;
                    }
                }

                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                    // The price gets the per-unit amount times unit value, and the total
                    // multiplies by units as well.
                    Float Imp_CuotaLineal = Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                    Float Imp_CuotaLinealTotal = Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor();

                    if (Cascada) {
                        Importe_Articulo = Importe_Articulo + Imp_CuotaLineal;
                        ImporteTotal = ImporteTotal + Imp_CuotaLinealTotal;
                    } else {
                        Incremento_Articulo = Incremento_Articulo + Imp_CuotaLineal;
                        Incremento_Total = Incremento_Total + Imp_CuotaLinealTotal;
                    }
                }

                // A fixed row adds its amount once to both price and total, and the break leaves
                // any later rows unapplied.
                if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                    if (Cascada) {
                        Importe_Articulo = Importe_Articulo + Impuesto.getImpuestoLINEAL();
                        ImporteTotal = ImporteTotal + Impuesto.getImpuestoLINEAL();
                    } else {
                        Incremento_Articulo = Incremento_Articulo + Impuesto.getImpuestoLINEAL();
                        Incremento_Total = Incremento_Total + Impuesto.getImpuestoLINEAL();
                    }

                    // El impuesto fijo cierra el cálculo
                    break;
                }
            }
        }

        // The gathered increments are applied only when no cascading group was found.
        if (!TieneGrupoRepercutido || AplicaImpuestosALinea) {
            Importe_Articulo = Importe_Articulo + Incremento_Articulo;
            ImporteTotal = ImporteTotal + Incremento_Total;
        }

        Linea.setImporteArticulo(Importe_Articulo);
        Linea.setImporteTotal(ImporteTotal);

        Linea.setIsSinIva(false);
        Linea.UnFreeze();
    }

    /**
     * Takes tax out of the article price and the total, using the same three cases as
     * AcumulaLinea, then marks the line as without tax. Example with no group: total 121.00 with
     * one 21 % row becomes 100.00.
     */
    private void fromIvaToSinIva(sdTicketLinea Linea) {
        // Quitamos de los importes con impuestos las cuotas de cada impuesto de la línea
        Float Importe_Articulo = Linea.getImporteArticulo();

        Float ImporteTotal = Linea.getImporteTotal();

        Linea.Freeze();

        // Verificamos los Impuestos Lineales o de ordenado
        boolean TieneGrupoRepercutido = false;
        boolean AplicaImpuestosALinea = true;

        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto != null) {
                    if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                        if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G")) {
                            TieneGrupoRepercutido = true;

                            if (pBasics.isEquals(Impuesto.getTipoCalculo(), "A")) {
                                AplicaImpuestosALinea = false;
                            }
                        }
                    }
                }
            }
        }

        // 1) Hay grupo repercutido sobre las líneas
        if (TieneGrupoRepercutido && AplicaImpuestosALinea) {
            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }
                        }
                    }
                }
            }

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                // For the price, the per-unit amount is multiplied only by unit
                                // value, matching how fromSinIvaToIva added it.
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }
                        }
                    }
                }
            }

            if (!Percent_Total.equals(new Float(0))) {
                ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
            }
        }

        // 1.1) El grupo repercute en cascada sobre los impuestos
        if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
            synchronized (impuestosLineasLockObject) {

                // Reverse order undoes a cascade that was built from the first row to the last.
                for (int i = Linea.GetImpuestos().size() - 1; i >= 0; i--)
                // OJO, es un foreach hacia atrás
                {
                    sdTicketLineaImpuesto Impuesto = Linea.GetImpuestos().get(i);

                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Float Percent_Total = new Float(0);

                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();

                                if (!Percent_Total.equals(new Float(0))) {
                                    ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                                    Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
                                }
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
                // FOREACH
            }
        }

        // 2) No hay grupo repercutido
        if (!TieneGrupoRepercutido) {
            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            if (!Percent_Total.equals(new Float(0))) {
                ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
            }
        }

        Linea.setImporteArticulo(Importe_Articulo);
        Linea.setImporteTotal(ImporteTotal);

        Linea.setIsSinIva(true);
        Linea.UnFreeze();
    }

    /**
     * Stores the line's net article price and total in ImporteArticuloBase and ImporteTotalBase
     * without changing the amounts the line shows. The removal is the same as in fromIvaToSinIva
     * but runs on local copies. RecalculaImpuestos calls it for every accumulated line.
     */
    public void getArticuloSinIva(sdTicketLinea Linea) {
        Float Importe_Articulo = Linea.getImporteArticulo();
        Float ImporteTotal = Linea.getImporteTotal();

        // A line already without tax needs no stripping; its current amounts are the base values.
        if (Linea.getIsSinIva()) {
            Linea.ImporteArticuloBase = Linea.getImporteArticulo();
            Linea.ImporteTotalBase = Linea.getImporteTotal();

            return;
        }

        // Verificamos los Impuestos Lineales o de ordenado
        boolean TieneGrupoRepercutido = false;
        boolean AplicaImpuestosALinea = true;

        synchronized (impuestosLineasLockObject) {
            for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                if (Impuesto != null) {
                    if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                        if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "G")) {
                            TieneGrupoRepercutido = true;

                            if (pBasics.isEquals(Impuesto.getTipoCalculo(), "A")) {
                                AplicaImpuestosALinea = false;
                            }
                        }
                    }
                }
            }
        }

        // 1) Hay grupo repercutido sobre las líneas
        if (TieneGrupoRepercutido && AplicaImpuestosALinea) {
            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }
                        }
                    }
                }
            }

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }
                        }
                    }
                }
            }

            if (!Percent_Total.equals(new Float(0))) {
                ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
            }
        }

        // 1.1) El grupo repercute en cascada sobre los impuestos
        if (TieneGrupoRepercutido && !AplicaImpuestosALinea) {
            synchronized (impuestosLineasLockObject) {

                for (int i = Linea.GetImpuestos().size() - 1; i >= 0; i--)
                // OJO, es un foreach hacia atrás
                {
                    sdTicketLineaImpuesto Impuesto = Linea.GetImpuestos().get(i);

                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Float Percent_Total = new Float(0);

                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();

                                if (!Percent_Total.equals(new Float(0))) {
                                    ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                                    Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
                                }
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
                // FOREACH
            }
        }

        // 2) No hay grupo repercutido
        if (!TieneGrupoRepercutido) {
            Float Percent_Total = new Float(0);

            synchronized (impuestosLineasLockObject) {
                for (sdTicketLineaImpuesto Impuesto : Linea.GetImpuestos()) {
                    if (Impuesto != null) {
                        if (pBasics.isNotNullAndEmpty(Impuesto.getImpuesto())) {
                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "N")) {
                                Percent_Total += Impuesto.getPorcentajeIVA();

                                if (pBasics.isEquals(GetCabecera().getTipoImpuesto(), "3"))
                                    Percent_Total += Impuesto.getPorcentajeRECARGO();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "F")) {
                                ImporteTotal -= Impuesto.getImpuestoLINEAL();
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL();
                            }

                            if (pBasics.isEquals(Impuesto.getTipoImpuesto(), "I")) {
                                ImporteTotal -= (Impuesto.getImpuestoLINEAL() * Linea.getUnidades() * Linea.getUnidadValor());
                                Importe_Articulo -= Impuesto.getImpuestoLINEAL() * Linea.getUnidadValor();
                            }
                        }
                    }
                }
            }

            if (!Percent_Total.equals(new Float(0))) {
                ImporteTotal = ImporteTotal / ((Percent_Total / 100) + 1);
                Importe_Articulo = Importe_Articulo / ((Percent_Total / 100) + 1);
            }
        }

        Linea.ImporteArticuloBase = Importe_Articulo;
        Linea.ImporteTotalBase = ImporteTotal;
    }

    /**
     * Fills the header from the freshly built tax entries: Impuestos is the sum of every entry's
     * cuota and recargo, BaseImponible is BASE_TOTAL_DTO, and Importe_Bruto sums every main line
     * and supplement whose state is not "D", a wider set than the active lines the tax pass uses.
     * Importe_Descuentos is zeroed here and set later by RecalculaTotales.
     */
    private void CalculaBrutoCabecera() {
        Boolean StateFrozen = IsFreezed;

        // Frozen while the header is written so that a header change callback cannot start another
        // recalculation from inside this one; the earlier state is restored afterwards through
        // UnFreezeNoRecalc, which neither recalculates nor notifies.
        Freeze();

        GetCabecera().setImporte_Bruto(new Float(0));
        GetCabecera().setImporte_Descuentos(new Float(0));
        GetCabecera().setBaseImponible(new Float(0));
        GetCabecera().setImpuestos(new Float(0));

        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                if (GetCabecera().getImpuestos() != null) {
                    GetCabecera().setImpuestos(GetCabecera().getImpuestos() + Impuesto.getCuota() + Impuesto.getRecargo());
                } else {
                    GetCabecera().setImpuestos(Impuesto.getCuota() + Impuesto.getRecargo());
                }
            }
        }

        GetCabecera().setBaseImponible(BASE_TOTAL_DTO);

        synchronized (lineasLockObject) {
            for (sdTicketLinea Linea : GetLineasTicket()) {
                if (!pBasics.isEquals("D", Linea.getEstado())) {
                    GetCabecera().setImporte_Bruto(GetCabecera().getImporte_Bruto() + Linea.getImporteTotal());
                    // Suplementos
                    synchronized (suplementosLockObject) {
                        for (sdTicketLinea seguro : Linea.GetSuplementos()) {
                            if (!pBasics.isEquals("D", seguro.getEstado())) {
                                GetCabecera().setImporte_Bruto(GetCabecera().getImporte_Bruto() + seguro.getImporteTotal());
                            }
                        }
                    }
                }
            }
        }

        if (!StateFrozen)
            UnFreezeNoRecalc();
    }

    /**
     * Runs DistribuyeDtoTipoFijo under the same freeze guard, then refreshes header Impuestos and
     * BaseImponible from the adjusted entries; the discounted base only reaches the header in
     * RecalculaTotales, which subtracts each entry's DescuentoBase.
     */
    private void DistribuyeDescuentoCabecera() {
        Boolean StateFrozen = IsFreezed;
        Freeze();

        // Aquí tenemos los nuevos importes, y los POR DESCONTAR con IVA y SIN IVA...
        DistribuyeDtoTipoFijo();

        // Y aquí ya lo tenemos todo
        GetCabecera().setBaseImponible(new Float(0));
        GetCabecera().setImpuestos(new Float(0));

        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                GetCabecera().setImpuestos(GetCabecera().getImpuestos() + Impuesto.getCuota() + Impuesto.getRecargo());
            }
        }

        GetCabecera().setBaseImponible(BASE_TOTAL_DTO);

        if (!StateFrozen)
            UnFreezeNoRecalc();
    }

    /**
     * Spreads the header discount over the tax entries. It first closes rounding gaps per entry,
     * then applies the last percent discount or, when there is none, the last fixed amount with or
     * without tax, rewriting each entry's base, quotas, DescuentoBase and DescuentoTotal and
     * lowering TOTAL_TICKET_CON_IVA. With tax included, the last entry's cuota finally absorbs any
     * gap between the header figures and that total.
     */
    private void DistribuyeDtoTipoFijo() {
        float DescuentoPORCENTAJE = 0;
        float DescuentoIMPORTE = 0;

        boolean DescuentoIMPORTECONIVA = true;

        synchronized (descuentosLockObject) {
            for (sdTicketDto Descuento : this.TicketDtos) {
                if (pBasics.isEquals(Descuento.getTipo(), "1")) {
                    DescuentoPORCENTAJE = Descuento.getDescuento_Percent();
                }

                if (pBasics.isEquals(Descuento.getTipo(), "2")) {
                    DescuentoIMPORTE = Descuento.getDescuento_Importe();
                    DescuentoIMPORTECONIVA = true;
                }

                if (pBasics.isEquals(Descuento.getTipo(), "3")) {
                    DescuentoIMPORTE = Descuento.getDescuento_Importe();
                    DescuentoIMPORTECONIVA = false;
                }
            }
        }

        // 1) Ajustamos los redondeos entre el total con IVA y la suma de base, cuota y recargo
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        // QTT counts the entries in the amount branch and Quals is the running position, so the
        // entry at the last position takes whatever is left after the earlier shares were rounded.
        int TicketImpuesto_QTT = 0;
        int TicketImpuesto_Quals = 0;

        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                Float ImporteTotalImpuesto = Impuesto.TotalConIva;

                // Gap between an entry's TotalConIva and its base plus quotas. Example:
                // TotalConIva 12.10, base 10.00, cuota 2.09 give 0.01; with tax included the cuota
                // becomes 2.10, otherwise TotalConIva drops to 12.09.
                float redondeoNegativo = (ImporteTotalImpuesto) - (Impuesto.getBase_Imponible()) - (Impuesto.getCuota()) - (Impuesto.getRecargo());

                if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido())) {
                    Impuesto.setCuota(Impuesto.getCuota() + redondeoNegativo);
                } else {
                    Impuesto.TotalConIva = Impuesto.TotalConIva - redondeoNegativo;
                }
            }
        }

        // 1.1) Descuento por porcentaje
        if (DescuentoPORCENTAJE != 0) {
            float TotalOriginal = TOTAL_TICKET_CON_IVA;
            TOTAL_TICKET_CON_IVA = TotalOriginal - cCore.round(TotalOriginal * DescuentoPORCENTAJE / 100, decimals);
            float ye = cCore.round(TotalOriginal * DescuentoPORCENTAJE / 100, decimals);

            synchronized (impuestosTicketLockObject) {
                for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                    float BaseImponibleSinIvaORIGINAL = Impuesto.getBase_Imponible();
                    float CuotaImpuestoORIGINAL = Impuesto.getCuota();
                    float CuotaRecargoORIGINAL = Impuesto.getRecargo();

                    // Example for one 21 % entry with base 100.00, cuota 21.00 and a 10 %
                    // discount: 121.00 becomes 108.90, the base 90.00 and the cuota 18.90,
                    // DescuentoBase is 10.00 and DescuentoTotal 10.00 + 21.00 - 18.90 = 12.10,
                    // matching 121.00 - 108.90.
                    float TotalImpuesto = cCore.round(BaseImponibleSinIvaORIGINAL + CuotaImpuestoORIGINAL + CuotaRecargoORIGINAL, decimals);

                    TotalImpuesto = TotalImpuesto - cCore.round(TotalImpuesto * DescuentoPORCENTAJE / 100, decimals);

                    // El total descontado es el 100% más el porcentaje del impuesto; de ahí sacamos la base
                    float TotalImpuestoPor100 = TotalImpuesto * 100;
                    // The discounted total divided by 1 plus the rate, less, when the header tax
                    // type is "3", the part of the total that the recargo rate accounts for.
                    float x = cCore.round(TotalImpuesto - (TotalImpuesto - TotalImpuestoPor100 / (Impuesto.getPorcentaje() + 100))
                            - (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())
                            ? TotalImpuesto - TotalImpuestoPor100 / (Impuesto.getPorcentajeRECARGO() + 100) : 0), decimals);

                    float Cuota = cCore.round(Impuesto.getPorcentaje() * x / 100, decimals);
                    float Recargo;

                    if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                        Recargo = cCore.round(Impuesto.getPorcentajeRECARGO() * x / 100, decimals);
                    } else {
                        Recargo = 0;
                    }

                    float DescuentoBase = BaseImponibleSinIvaORIGINAL - x;
                    float DescuentoBaseRecargo = DescuentoBase + CuotaRecargoORIGINAL;

                    ye -= DescuentoBaseRecargo - Recargo + CuotaImpuestoORIGINAL - Cuota;
                    if (Math.abs(ye) < 0.01) {
                        ye = 0;
                    }

                    // Actualizamos el impuesto base
                    Impuesto.setBase_Imponible(x);
                    Impuesto.setCuota(Cuota);
                    Impuesto.setRecargo(Recargo);

                    Impuesto.setDescuentoBase(DescuentoBase);
                    Impuesto.setDescuentoTotal(DescuentoBaseRecargo - Recargo + CuotaImpuestoORIGINAL - Cuota);
                }
            }

            // Base part of the discount taken on the header base, used by the final adjustment;
            // for example a base of 200.00 at 10 % gives 20.00.
            DescuentoIMPORTE = cCore.round((GetCabecera().getBaseImponible()) * DescuentoPORCENTAJE / 100, decimals);
        }
        // 1.2) Descuento por importe
        else if (DescuentoIMPORTE != 0) {
            // Amount discount. TotalAcumulado is the gross of all entries with a shared group base
            // counted once: the first entry of a group adds base and quotas, later members only
            // their quotas. Example: ungrouped entries of 121.00 and 110.00 give 231.00.
            ArrayList<String> lstGroupList = new ArrayList<String>();

            float TotalAcumulado = 0;

            synchronized (impuestosTicketLockObject) {
                for (sdTicketImpuesto TicketImpuesto : TicketImpuestos) {
                    if (!pBasics.isNotNullAndEmpty(TicketImpuesto.grupoImpuesto)) {
                        TotalAcumulado = TotalAcumulado + TicketImpuesto.getBase_Imponible() + TicketImpuesto.getCuota() + TicketImpuesto.getRecargo();
                    } else {
                        // Buscamos el grupo
                        boolean GroupFound = false;

                        for (String StrGroup : lstGroupList) {
                            if (pBasics.isEquals(StrGroup, TicketImpuesto.grupoImpuesto)) {
                                GroupFound = true;
                            }
                        }

                        if (!GroupFound) {
                            TotalAcumulado = TotalAcumulado + TicketImpuesto.getBase_Imponible() + TicketImpuesto.getCuota() + TicketImpuesto.getRecargo();

                            lstGroupList.add(TicketImpuesto.grupoImpuesto);
                        } else {
                            TotalAcumulado = TotalAcumulado + TicketImpuesto.getCuota() + TicketImpuesto.getRecargo();
                        }
                    }

                    TicketImpuesto_QTT++;
                }

                // Emptied so the loops below can reuse it to spot the first entry of each group.
                lstGroupList.clear();
            }

            // Amount with tax: the ticket total drops by the full amount, and each entry's share
            // comes off its gross before base and quotas are split again.
            if (DescuentoIMPORTECONIVA) {
                TOTAL_TICKET_CON_IVA -= DescuentoIMPORTE;

                synchronized (impuestosTicketLockObject) {
                    float DescuentoCuotas = 0;
                    float DescuentosAplicados = 0;

                    for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                        TicketImpuesto_Quals++;
                        boolean GroupFound = false;

                        // Solo se procesa el primer impuesto de cada grupo
                        if (pBasics.isNotNullAndEmpty(Impuesto.grupoImpuesto)) {
                            for (String StrGroup : lstGroupList) {
                                if (pBasics.isEquals(StrGroup, Impuesto.grupoImpuesto)) {
                                    GroupFound = true;
                                }
                            }

                            if (!GroupFound)
                                lstGroupList.add(Impuesto.grupoImpuesto);
                        }

                        // Grouped entries after the first of their group are skipped because the
                        // first one handles the whole group.
                        if (!GroupFound) {
                            if (!pBasics.isNotNullAndEmpty(Impuesto.grupoImpuesto)) {
                                float BaseImponibleSinIvaORIGINAL = Impuesto.getBase_Imponible();
                                float CuotaImpuestoORIGINAL = Impuesto.getCuota();
                                float CuotaRecargoORIGINAL = Impuesto.getRecargo();

                                // Shares follow each entry's part of the gross. Example: 23.10 off
                                // 231.00 gives 121.00 / 231.00 of 23.10 = 12.10 to the first entry
                                // and the remaining 11.00 to the last.
                                float PercentTotalAcumuladoImpuesto = (Impuesto.getBase_Imponible() + Impuesto.getCuota() + Impuesto.getRecargo()) / TotalAcumulado * 100;

                                // El último impuesto se lleva el resto del descuento
                                float DescuentoImporteAplicado;
                                if (TicketImpuesto_Quals == TicketImpuesto_QTT) {
                                    DescuentoImporteAplicado = DescuentoIMPORTE - DescuentosAplicados;
                                } else {
                                    DescuentoImporteAplicado = cCore.round(PercentTotalAcumuladoImpuesto * DescuentoIMPORTE / 100, decimals);
                                    DescuentosAplicados += DescuentoImporteAplicado;
                                }

                                float TotalConImpuestoYDescuentos = BaseImponibleSinIvaORIGINAL + CuotaImpuestoORIGINAL + CuotaRecargoORIGINAL - DescuentoImporteAplicado;

                                // The cuota is what remains of the reduced gross after taking the
                                // rounded net out. Example: 121.00 - 12.10 = 108.90 gives base
                                // 90.00 and cuota 18.90; at 10 %, 110.00 - 11.00 = 99.00 gives
                                // base 90.00 and cuota 9.00.
                                float Cuota = TotalConImpuestoYDescuentos - cCore.round(TotalConImpuestoYDescuentos / ((Impuesto.getPorcentaje() + 100) / 100), decimals);
                                float Recargo;

                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                    Recargo = TotalConImpuestoYDescuentos - cCore.round(TotalConImpuestoYDescuentos / ((Impuesto.getPorcentajeRECARGO() + 100) / 100), decimals);
                                } else {
                                    Recargo = 0;
                                }

                                float Base_Imponible = TotalConImpuestoYDescuentos - Cuota - Recargo;

                                Impuesto.setBase_Imponible(Base_Imponible);
                                Impuesto.setCuota(Cuota);
                                Impuesto.setRecargo(Recargo);

                                float DiferenciaBase = BaseImponibleSinIvaORIGINAL - Base_Imponible;
                                Impuesto.setDescuentoBase(cCore.round(DiferenciaBase, decimals));

                                float DiferenciaRecargo = CuotaRecargoORIGINAL - Recargo;
                                float DiferenciaCuota = CuotaImpuestoORIGINAL - Cuota;
                                Impuesto.setDescuentoTotal(cCore.round(DiferenciaBase, decimals) + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals));

                                // DescuentoCuotas gathers the tax part of the discount, 2.10 +
                                // 1.00 = 3.10 in the example.
                                DescuentoCuotas = DescuentoCuotas + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals);
                            } else {
                                // Acumulamos las cuotas y porcentajes del grupo
                                float BaseImponible = Impuesto.getBase_Imponible();
                                // Group with tax: the shared base plus every member's quotas is
                                // discounted, then a common base is drawn back by dividing by 100
                                // plus all member rates (and recargo rates with type "3").
                                // Example: base 100.00 with 10 % and 5 % members is 115.00; taking
                                // 11.50 leaves 103.50, so BaseGrupo is 103.50 * 100 / 115 = 90.00
                                // and the quotas are 9.00 and 4.50.
                                float Total_Recargo = 0;
                                float ImpuestoCuotas = 0;
                                float RecargoPercentage = 0;
                                float ImpuestoPercentage = 0;

                                for (sdTicketImpuesto ImpuestoGrupo : TicketImpuestos) {
                                    if (pBasics.isEquals(ImpuestoGrupo.grupoImpuesto, Impuesto.grupoImpuesto)) {
                                        ImpuestoCuotas += ImpuestoGrupo.getCuota();

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                            Total_Recargo += ImpuestoGrupo.getRecargo();
                                        }

                                        ImpuestoPercentage += ImpuestoGrupo.getPorcentaje();

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                            RecargoPercentage += ImpuestoGrupo.getPorcentajeRECARGO();
                                        }
                                    }
                                }

                                float TotalGrupo = BaseImponible + Total_Recargo + ImpuestoCuotas;
                                float PercentGrupo = TotalGrupo / TotalAcumulado * 100;

                                float DescuentoImporteAplicado;
                                if (TicketImpuesto_Quals == TicketImpuesto_QTT) {
                                    DescuentoImporteAplicado = DescuentoIMPORTE - DescuentosAplicados;
                                } else {
                                    DescuentoImporteAplicado = cCore.round(DescuentoIMPORTE * PercentGrupo / 100, decimals);
                                    DescuentosAplicados += DescuentoImporteAplicado;
                                }

                                float BaseGrupo = (TotalGrupo - DescuentoImporteAplicado) * 100 / (RecargoPercentage + 100 + ImpuestoPercentage);

                                for (sdTicketImpuesto ImpuestoGrupo : TicketImpuestos) {
                                    if (pBasics.isEquals(Impuesto.grupoImpuesto, ImpuestoGrupo.grupoImpuesto)) {
                                        float BaseImponibleSinIvaORIGINAL = ImpuestoGrupo.getBase_Imponible();
                                        float CuotaImpuestoORIGINAL = ImpuestoGrupo.getCuota();
                                        float CuotaRecargoORIGINAL = ImpuestoGrupo.getRecargo();

                                        float Cuota = cCore.round(ImpuestoGrupo.getPorcentaje() * BaseGrupo / 100, decimals);
                                        float Recargo;

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                            Recargo = cCore.round(ImpuestoGrupo.getPorcentajeRECARGO() * BaseGrupo / 100, decimals);
                                        } else {
                                            Recargo = 0;
                                        }

                                        ImpuestoGrupo.setBase_Imponible(BaseGrupo);
                                        ImpuestoGrupo.setCuota(Cuota);
                                        ImpuestoGrupo.setRecargo(Recargo);

                                        float DiferenciaBase = BaseImponibleSinIvaORIGINAL - BaseGrupo;
                                        ImpuestoGrupo.setDescuentoBase(cCore.round(DiferenciaBase, decimals));

                                        float DiferenciaRecargo = CuotaRecargoORIGINAL - Recargo;
                                        float DiferenciaCuota = CuotaImpuestoORIGINAL - Cuota;
                                        ImpuestoGrupo.setDescuentoTotal(cCore.round(DiferenciaBase, decimals) + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals));

                                        DescuentoCuotas = DescuentoCuotas + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals);
                                    }
                                }
                            }
                        }
                    }

                    // What remains is the base part of the discount, 23.10 - 3.10 = 20.00 in the
                    // example, used by the final adjustment.
                    DescuentoIMPORTE -= DescuentoCuotas;
                }
            } else {
                // Descuento sobre la base, sin IVA
                synchronized (impuestosTicketLockObject) {
                    // Amount without tax: the amount comes off the bases, and the ticket total
                    // drops by each share plus the tax that share would have carried.
                    float DescuentosAplicados = 0;

                    for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                        TicketImpuesto_Quals++;

                        boolean GroupFound = false;

                        // Solo se procesa el primer impuesto de cada grupo
                        if (pBasics.isNotNullAndEmpty(Impuesto.grupoImpuesto)) {
                            for (String StrGroup : lstGroupList) {
                                if (pBasics.isEquals(StrGroup, Impuesto.grupoImpuesto)) {
                                    GroupFound = true;
                                }
                            }

                            if (!GroupFound)
                                lstGroupList.add(Impuesto.grupoImpuesto);
                        }

                        if (!GroupFound) {
                            if (!pBasics.isNotNullAndEmpty(Impuesto.grupoImpuesto)) {
                                float BaseImponibleSinIvaORIGINAL = Impuesto.getBase_Imponible();
                                float CuotaImpuestoORIGINAL = Impuesto.getCuota();
                                // The original recargo only counts with header type "3"; otherwise
                                // both sides are zero and the recargo difference is zero.
                                float CuotaRecargoORIGINAL = pBasics.isEquals("3", GetCabecera().getTipoImpuesto())
                                        ? Impuesto.getRecargo() : 0;

                                float ImporteTotalDescontarPercent = (Impuesto.getBase_Imponible() + Impuesto.getCuota() + Impuesto.getRecargo()) / TotalAcumulado * 100;

                                // El último impuesto se lleva el resto del descuento
                                float ImporteTotalDescontarImporte;
                                if (TicketImpuesto_Quals == TicketImpuesto_QTT) {
                                    ImporteTotalDescontarImporte = DescuentoIMPORTE - DescuentosAplicados;
                                } else {
                                    ImporteTotalDescontarImporte = cCore.round(ImporteTotalDescontarPercent * DescuentoIMPORTE / 100, decimals);
                                    DescuentosAplicados += ImporteTotalDescontarImporte;
                                }

                                // Example for a single 21 % entry with base 100.00 and a discount
                                // of 10.00: as the last entry it takes all 10.00, the total drops
                                // by 10.00 + 2.10, the base becomes 90.00 and the cuota 18.90.
                                TOTAL_TICKET_CON_IVA = TOTAL_TICKET_CON_IVA - ImporteTotalDescontarImporte
                                        - cCore.round(Impuesto.getPorcentaje() * ImporteTotalDescontarImporte / 100, decimals);

                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                    TOTAL_TICKET_CON_IVA -= cCore.round(Impuesto.getPorcentajeRECARGO() * ImporteTotalDescontarImporte / 100, decimals);
                                }

                                float Base_Imponible = Impuesto.getBase_Imponible() - ImporteTotalDescontarImporte;
                                float Cuota = cCore.round(Impuesto.getPorcentaje() * Base_Imponible / 100, decimals);
                                float Recargo;

                                if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                    Recargo = cCore.round(Impuesto.getPorcentajeRECARGO() * Base_Imponible / 100, decimals);
                                } else {
                                    Recargo = 0;
                                }

                                Impuesto.setBase_Imponible(Base_Imponible);
                                Impuesto.setCuota(Cuota);
                                Impuesto.setRecargo(Recargo);

                                // Cálculo sobre el impuesto para que cuadren bien los datos para ventas
                                float DiferenciaBase = BaseImponibleSinIvaORIGINAL - Base_Imponible;
                                Impuesto.setDescuentoBase(cCore.round(DiferenciaBase, decimals));

                                float DiferenciaRecargo = CuotaRecargoORIGINAL - Recargo;
                                float DiferenciaCuota = CuotaImpuestoORIGINAL - Cuota;
                                Impuesto.setDescuentoTotal(cCore.round(DiferenciaBase, decimals) + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals));
                            } else {
                                // Acumulamos las cuotas del grupo
                                float BaseImponible = Impuesto.getBase_Imponible();
                                // Group without tax: the shared base loses the share once, the
                                // total drops by that share and by each member's rate on it, and
                                // every member's quota is recomputed on the common new base.
                                float Total_Recargo = 0;
                                float ImpuestoCuotas = 0;

                                for (sdTicketImpuesto ImpuestoGrupo : TicketImpuestos) {
                                    if (pBasics.isEquals(ImpuestoGrupo.grupoImpuesto, Impuesto.grupoImpuesto)) {
                                        ImpuestoCuotas += ImpuestoGrupo.getCuota();

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto()))
                                            Total_Recargo += ImpuestoGrupo.getRecargo();
                                    }
                                }

                                float PercentGrupo = (Total_Recargo + BaseImponible + ImpuestoCuotas) / TotalAcumulado * 100;

                                float DescuentoImporteAplicado;
                                if (TicketImpuesto_Quals == TicketImpuesto_QTT) {
                                    DescuentoImporteAplicado = DescuentoIMPORTE - DescuentosAplicados;
                                } else {
                                    DescuentoImporteAplicado = cCore.round(PercentGrupo * DescuentoIMPORTE / 100, decimals);
                                    DescuentosAplicados += DescuentoImporteAplicado;
                                }

                                TOTAL_TICKET_CON_IVA -= DescuentoImporteAplicado;

                                float BaseGrupo = BaseImponible - DescuentoImporteAplicado;

                                for (sdTicketImpuesto ImpuestoGrupo : TicketImpuestos) {
                                    if (pBasics.isEquals(Impuesto.grupoImpuesto, ImpuestoGrupo.grupoImpuesto)) {
                                        float BaseImponibleSinIvaORIGINAL = ImpuestoGrupo.getBase_Imponible();
                                        float CuotaImpuestoORIGINAL = ImpuestoGrupo.getCuota();
                                        float CuotaRecargoORIGINAL = pBasics.isEquals("3", GetCabecera().getTipoImpuesto())
                                                ? ImpuestoGrupo.getRecargo() : 0;

                                        TOTAL_TICKET_CON_IVA -= cCore.round(ImpuestoGrupo.getPorcentaje() * DescuentoImporteAplicado / 100, decimals);

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                            TOTAL_TICKET_CON_IVA -= cCore.round(ImpuestoGrupo.getPorcentajeRECARGO() * DescuentoImporteAplicado / 100, decimals);
                                        }

                                        float Cuota = cCore.round(ImpuestoGrupo.getPorcentaje() * BaseGrupo / 100, decimals);
                                        float Recargo;

                                        if (pBasics.isEquals("3", GetCabecera().getTipoImpuesto())) {
                                            Recargo = cCore.round(ImpuestoGrupo.getPorcentajeRECARGO() * BaseGrupo / 100, decimals);
                                        } else {
                                            Recargo = 0;
                                        }

                                        ImpuestoGrupo.setBase_Imponible(BaseGrupo);
                                        ImpuestoGrupo.setCuota(Cuota);
                                        ImpuestoGrupo.setRecargo(Recargo);

                                        float DiferenciaBase = BaseImponibleSinIvaORIGINAL - BaseGrupo;
                                        ImpuestoGrupo.setDescuentoBase(cCore.round(DiferenciaBase, decimals));

                                        float DiferenciaRecargo = CuotaRecargoORIGINAL - Recargo;
                                        float DiferenciaCuota = CuotaImpuestoORIGINAL - Cuota;
                                        ImpuestoGrupo.setDescuentoTotal(cCore.round(DiferenciaBase, decimals) + cCore.round(DiferenciaRecargo, decimals) + cCore.round(DiferenciaCuota, decimals));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no discount the final adjustment compares against the base alone.
            DescuentoIMPORTE = 0;
        }

        // 2) El último impuesto absorbe la diferencia con el total del ticket
        if (!pBasics.isEquals("N", GetCabecera().getImpuestoIncluido())) {
            // Header base less the base part of the discount plus every cuota and recargo should
            // equal TOTAL_TICKET_CON_IVA; the last entry's cuota takes any difference, as does its
            // DescuentoTotal when non-zero. Example: 200.00 - 20.00 + 18.90 + 9.00 = 207.90
            // against 231.00 - 23.10 = 207.90 moves nothing, while 207.89 would add 0.01 to the
            // last cuota.
            synchronized (impuestosTicketLockObject) {
                float TotalCalculado = GetCabecera().getBaseImponible() - DescuentoIMPORTE;
                int TicketImpuesto_Size = TicketImpuestos.size();
                int Contador = 0;

                for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                    Contador++;
                    TotalCalculado = TotalCalculado + Impuesto.getCuota() + Impuesto.getRecargo();

                    if (Contador == TicketImpuesto_Size && TotalCalculado != TOTAL_TICKET_CON_IVA) {
                        float Diferencia = TOTAL_TICKET_CON_IVA - TotalCalculado;
                        Impuesto.setCuota(Impuesto.getCuota() + Diferencia);

                        if (Impuesto.getDescuentoTotal() != 0) {
                            Impuesto.setDescuentoTotal(Impuesto.getDescuentoTotal() + Diferencia);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the header after RecalculaImpuestos: the taxes are the rounded sum of every entry's
     * cuota and recargo, and the base is BASE_TOTAL_DTO less each entry's rounded DescuentoBase,
     * taken once per group because members share one base. Example: base 200.00, DescuentoBase
     * 10.00 twice and taxes 27.90 give base 180.00, Importe 207.90 and, with gross 231.00,
     * discounts 23.10. It freezes like the other header writers and restores the earlier state
     * without notifying.
     */
    public void RecalculaTotales() {
        if (showLog)
            Log.d("sdTicket", "RecalculaTotales");

        double decimals = cCore.pow(10.0, cCore.currencyDecimals);

        Boolean StateFrozen = IsFreezed;

        Freeze();

        Float Total = new Float(0);

        // Reads BASE_TOTAL_DTO, so calling this without a fresh RecalculaImpuestos reuses the base
        // from the last pass.
        Float TotalConDescuentos = BASE_TOTAL_DTO;

        ArrayList<String> lstGroupList = new ArrayList<String>();

        synchronized (impuestosTicketLockObject) {
            for (sdTicketImpuesto Impuesto : TicketImpuestos) {
                Total += cCore.round(Impuesto.getCuota(), decimals);
                Total += cCore.round(Impuesto.getRecargo(), decimals);

                if (!pBasics.isNotNullAndEmpty(Impuesto.grupoImpuesto))
                    TotalConDescuentos -= cCore.round(Impuesto.getDescuentoBase(), decimals);
                else {
                    // Buscamos el grupo, se aplica el descuento Base si no se encontró
                    boolean GroupFound = false;

                    for (String StrGroup : lstGroupList) {
                        if (pBasics.isEquals(StrGroup, Impuesto.grupoImpuesto))
                            GroupFound = true;
                    }

                    if (!GroupFound) {
                        TotalConDescuentos -= cCore.round(Impuesto.getDescuentoBase(), decimals);
                        lstGroupList.add(Impuesto.grupoImpuesto);
                    }
                }
            }
        }

        // Aquí ya tenemos los netos
        GetCabecera().setBaseImponible(TotalConDescuentos);
        GetCabecera().setImporte(GetCabecera().getBaseImponible() + Total);

        GetCabecera().setImporte_Descuentos(cCore.round(GetCabecera().getImporte_Bruto(), decimals) - cCore.round(GetCabecera().getImporte(), decimals));
        // Importe is set twice: unrounded for the discount figure above, then rounded for the
        // final value.
        GetCabecera().setImporte(cCore.round(GetCabecera().getBaseImponible() + Total, decimals));

        if (!StateFrozen)
            UnFreezeNoRecalc();
    }

    /**
     * Listeners are called while the listener lock is held, over a copy of the list, so a
     * callback may add or remove listeners (the preview detaches itself).
     */
    public void doMessage() {
        if (showLog)
            Log.d("sdTicket", "doMessage() called");

        // UnFreeze always calls this, while the change callbacks call it only on an unfrozen
        // ticket.
        if (this.onTicketListener != null) {
            synchronized (onTicketListenerLockObject) {
                for (OnTicketListener actualListener : new ArrayList<OnTicketListener>(this.onTicketListener)) {
                    actualListener.onTicketChanged(this);
                }
            }
        }
    }

    /**
     * Drops the header creator photo, every main line's article image and every payment's medium
     * image. Lines and payments are released with UnFreezeNoMessage and the ticket with
     * UnFreezeNoRecalc, so the ticket itself recalculates nothing and sends no onTicketChanged; it
     * always ends unfrozen, even if it was frozen before.
     */
    public void ClearImages() {
        Freeze();

        sdTicketCabecera Cabecera = GetCabecera();
        Cabecera.setUsuarioCreacion_Foto(null);

        synchronized (lineasLockObject) {
            for (sdTicketLinea Linea : GetLineasTicket()) {
                Linea.Freeze();
                Linea.setImagenArticulo(null);
                Linea.UnFreezeNoMessage();
            }
        }

        synchronized (pagosLockObject) {
            for (sdTicketPago Cobro : GetPagosTicket()) {
                Cobro.Freeze();
                Cobro.setMedioPago_Imagen(null);
                Cobro.UnFreezeNoMessage();
            }
        }

        UnFreezeNoRecalc();
    }

}
