/*
 * Models a sales ticket as a header plus lists of item lines (with supplements), discounts,
 * payments, per-rate tax lines and extra info, and keeps the header totals in line with them.
 * Items report changes through listeners wired here; for lines, discounts and the header, the
 * handler runs RecalculaImpuestos, then RecalculaTotales, then doMessage to tell registered
 * OnTicketListeners, but only while IsFreezed is false. RecalculaImpuestos converts line amounts
 * between with-VAT and without-VAT form, rebuilds TicketImpuestos from active lines while filling
 * transient running totals, rounds or regularizes by region, writes the header gross and spreads
 * ticket discounts over the tax lines. RecalculaTotales then derives the header base, amount and
 * discount total from those tax lines. The helpers save IsFreezed, freeze, and restore it with
 * UnFreezeNoRecalc, so a change event raised during recalculation does not start another
 * recalculation.
 */
package com.zenvatix.siodroid.commons.persistence

import android.util.Log
import com.zenvatix.siobase.common.pBasics
import java.util.Collections
import android.annotation.SuppressLint
import com.zenvatix.siobase.common.psCommon

/**
 * Private helpers that convert a ticket line's amounts between prices with VAT and
 * prices without VAT, using the taxes attached to the line.
 *
 * Ticket with a header and a ticket-level tax list. Header totals are rebuilt from lines,
 * supplements and taxes.
 *
 * A ticket with its discount lines and per-rate tax lines. Fixed discounts are spread over the tax
 * lines so their bases, taxes and surcharges stay consistent with the ticket total.
 */
class skTicket {
    /**
     * Sum of the rounded bases of every line and supplement accumulated in the current
     * RecalculaImpuestos pass; it is reset to zero at the start of each pass, so it never carries
     * values over from an earlier pass.
     */
    @Transient
    private var BASE_TOTAL: Float = 0.toFloat()
    /**
     * Ticket base after discount handling. AcumulaLinea and AcumulaLineaExentoIva each add a
     * line's base. When header prices include tax, RegularizaLineasImpuestos restarts it from
     * TOTAL_TICKET_CON_IVA and subtracts each tax line's cuota and recargo. CalculaBrutoCabecera
     * and DistribuyeDescuentoCabecera copy it into the header baseImponible, and RecalculaTotales
     * starts from it.
     */
    @Transient
    private var BASE_TOTAL_DTO: Float = 0.toFloat()
    /**
     * Working totals are rebuilt by RecalculaImpuestos. Being transient, they are left out of
     * serialization.
     *
     * Running totals used only during accumulation, so they are excluded from serialization.
     */
    @Transient
    private var A_DESCONTAR: Float = 0.toFloat()
    /**
     * True when the amount in A_DESCONTAR came from a type "2" discount and false for type "3".
     * The discount scan overwrites it, so with several amount discounts the last one in TicketDtos
     * decides.
     */
    @Transient
    private var A_DESCONTAR_CON_IVA: Boolean = false
    /**
     * Sum of importeTotal over every accumulated line and supplement. DistribuyeDtoTipoFijo then
     * lowers it by the discount, and it becomes the target that the last tax line's cuota is
     * adjusted to. It is internal, so other classes in the module can read it after a
     * recalculation.
     */
    @Transient
    internal var TOTAL_TICKET_CON_IVA: Float = 0.toFloat()
    /**
     * Gates the Log.d calls in the line-change handler, RecalculaTotales and doMessage; while it
     * is false, nothing is logged.
     */
    @Transient
    private var showLog: Boolean = false

    // EVENTOS
    //region EVENTOS
    interface OnTicketListener {
        fun onLineaAdded(linea: skTicketLinea)
        fun onCobroAdded(linea: skTicketPago)
        fun onInfoExtraAdded(linea: skTicketInfoExtra)
        fun onTicketChanged(elemento: skTicket)
    }

    /**
     * Monitor for every read and write of onTicketListener. Notification loops hold it while
     * calling out to listeners, so callbacks run with this lock held.
     */
    @Transient
    private val onTicketListenerLockObject = Any()

    /**
     * Nullable, but it starts as an empty list. Add, remove and clear dereference it with !!,
     * while the notification paths test it for null first. Being transient, it is not serialized
     * with the ticket.
     */
    @Transient
    var onTicketListener: ArrayList<OnTicketListener>? = ArrayList()

    /**
     * Runs after the field initializers above it, so the flag starts true. RecalculaImpuestos
     * resets it to the same value before scanning discounts.
     */
    init {
        A_DESCONTAR_CON_IVA = true
    }

    /**
     * Listeners are kept in registration order, and notification loops call them in that order.
     * Adding the same listener twice makes it receive each event twice.
     */
    fun addOnTicketListener(listener: OnTicketListener) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.add(listener) }
    }

    fun removeOnTicketListener(listener: OnTicketListener) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.remove(listener) }
    }

    /**
     * The argument is ignored: every registered listener is removed. clearAllListeners relies on
     * this by passing null.
     */
    fun clearOnTicketListener(listener: OnTicketListener?) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.clear() }
    }

    /**
     * Detaches the ticket's own listeners and then asks the header and each line, discount, tax
     * line, payment and info-extra item to drop theirs, so the ticket and its children stop
     * notifying anyone. Initialize re-sets the header listener and re-adds OTLL to each line if
     * the ticket must react to changes again.
     */
    fun clearAllListeners() {
        clearOnTicketListener(null)

        TicketCabecera.clearAllListeners()

        for (linea in TicketLineas) {
            linea.clearAllListeners()
        }
        for (linea in TicketDtos) {
            linea.clearAllListeners()
        }
        for (linea in TicketImpuestos) {
            linea.clearAllListeners()
        }
        for (linea in TicketPagos) {
            linea.clearAllListeners()
        }
        for (linea in TicketInfoExtra) {
            linea.clearAllListeners()
        }

    }

    /**
     * One shared listener instance is added to every line, so removing it from a line by identity
     * detaches that line. Every line change is routed to gsTL_TicketLineaRecordChanged.
     */
    @Transient
    protected var OTLL: skTicketLinea.OnTicketLineaListener = object : skTicketLinea.OnTicketLineaListener {
        override fun onTicketLineaChanged(elemento: skTicketLinea) {
            gsTL_TicketLineaRecordChanged(elemento)
        }
    }

    /**
     * Starts frozen, so edits cause no recalculation or notification until UnFreeze or
     * UnFreezeNoRecalc.
     *
     * Starts frozen. While frozen, recalculation, doMessage and the added-item events are all
     * skipped.
     *
     * A new ticket starts frozen. The recalculating methods save this flag and restore it, so a
     * nested call never unfreezes a ticket its caller froze.
     */
    var IsFreezed = true

    /**
     * Guards TicketDtos. The lock objects are transient, so they are never serialized with the
     * ticket.
     *
     * The lock objects are transient too. In this method descuentosLockObject guards TicketDtos
     * and impuestosTicketLockObject guards TicketImpuestos.
     */
    @Transient
    val descuentosLockObject = Object()
    /**
     * Guards TicketLineas in add, lookup, delete, sort and the recalculation loops.
     * AjustaImportesIva and RecalculaImpuestos hold it for a whole pass over the lines.
     */
    @Transient
    val lineasLockObject = Object()
    /**
     * Taken only in CalculaBrutoCabecera, nested inside lineasLockObject, while it walks each
     * line's supplements. The other supplement loops run under lineasLockObject alone.
     */
    @Transient
    val suplementosLockObject = Object()
    @Transient
    val modificadoresLockObject = Object()
    /**
     * A single monitor shared by all lines, held while a line's GetImpuestos list is walked in the
     * conversions, getArticuloSinIva and AcumulaLinea.
     */
    @Transient
    val impuestosLineasLockObject = Object()
    @Transient
    val impuestosTicketLockObject = Object()
    /**
     * Guards TicketPagos in add, lookup, delete and sort, and in ClearImages while payment images
     * are cleared.
     */
    @Transient
    val pagosLockObject = Object()
    @Transient
    val infoextraLockObject = Object()

    /**
     * The same header object for the ticket's whole life; GetCabecera returns it. Its change
     * listener is set in the init block and set again by Initialize.
     */
    private val TicketCabecera = skTicketCabecera()
    //endregion EVENTOS

    // VARIABLES INTERNAS
    //region VARIABLES INTERNAS
    private val TicketLineas = ArrayList<skTicketLinea>()
    private val TicketDtos = ArrayList<skTicketDto>()
    private val TicketPagos = ArrayList<skTicketPago>()
    private val TicketImpuestos = ArrayList<skTicketImpuesto>()
    private val TicketInfoExtra = ArrayList<skTicketInfoExtra>()

    /**
     * Wires the header's change listener from construction time, so any header change reaches
     * TicketCabecera_TicketCabeceraRecordChanged. This init block runs after TicketCabecera has
     * been created, because initializers run in declaration order.
     */
    init {
        TicketCabecera.onTicketCabeceraListener = object : skTicketCabecera.OnTicketCabeceraListener {
            override fun onTicketCabeceraChanged(elemento: skTicketCabecera) {
                TicketCabecera_TicketCabeceraRecordChanged(elemento)
            }
        }
    }
    /**
     * Restores the wiring a ticket needs to react to changes: it sets the header listener again,
     * adds OTLL to every current line under lineasLockObject, and points each line and supplement
     * back at this ticket through InitializeCamposCalculados.
     */
    fun Initialize() {
        //////////////////////////////
        // Voy a setear para que me avise cuando trate la cabecera de ticket
        TicketCabecera.onTicketCabeceraListener = object : skTicketCabecera.OnTicketCabeceraListener {
            override fun onTicketCabeceraChanged(elemento: skTicketCabecera) {
                TicketCabecera_TicketCabeceraRecordChanged(elemento)
            }
        }

        synchronized(lineasLockObject) {
            for (linea in TicketLineas) {
                linea.addOnTicketLineaListener(OTLL)
            }
        }

        InitializeCamposCalculados()
    }

    /**
     * Acts only when the header impuestoIncluido is "N". Each line and supplement is flagged
     * isSinIva, and its importeArticulo is replaced by importeArticuloBase, which
     * getArticuloSinIva filled during an earlier recalculation. importeTotal is not touched.
     */
    fun resetIvaPorLinea() {
        if (pBasics.isEquals("N", GetCabecera().impuestoIncluido)) {
            //Es sin iva.
            synchronized(lineasLockObject) {
                for (linea in TicketLineas) {
                    linea.Freeze()
                    linea.isSinIva = true
                    linea.importeArticulo = linea.importeArticuloBase
                    linea.UnFreezeNoMessage()
                    for (supl in linea.GetSuplementos()) {
                        supl.Freeze()
                        supl.isSinIva = true
                        supl.importeArticulo = supl.importeArticuloBase
                        supl.UnFreezeNoMessage()
                    }
                }

                // All lines and supplements are converted in the first pass before any of them is
                // released with UnFreeze, so whatever that release triggers sees the whole ticket
                // already in without-VAT form.
                for (linea in TicketLineas) {
                    linea.UnFreeze()
                    for (supl in linea.GetSuplementos()) {
                        supl.UnFreeze()
                    }
                }
            }
        }
    }

    /**
     * Sets the back-reference on each line and on its supplements. It iterates the lines without
     * lineasLockObject.
     */
    fun InitializeCamposCalculados() {
        for (linea in GetLineasTicket()) {
            linea.TicketRef = this
            for (supl in linea.GetSuplementos()) {
                supl.TicketRef = this
            }
        }
    }

    fun Freeze() {
        IsFreezed = true
    }

    /**
     * Recalculation runs while IsFreezed is still true, so the helpers' own Freeze and restore
     * steps keep the ticket frozen and change events raised meanwhile skip recalculation. The flag
     * is cleared only afterwards, and a single onTicketChanged goes out.
     */
    fun UnFreeze() {
        RecalculaImpuestos()
        RecalculaTotales()
        IsFreezed = false

        // Notificamos al Ticket.
        doMessage()
    }

    /**
     * Only clears the flag. Totals stay as last computed until the next change event or UnFreeze,
     * and no listener is told.
     */
    fun UnFreezeNoRecalc() {
        IsFreezed = false
    }

    fun GetCabecera(): skTicketCabecera {
        return TicketCabecera
    }

    /**
     * AjustaImportesIva runs even while frozen, so a change to the header tax type converts line
     * amounts at once. Recalculation and the onTicketChanged message wait until the ticket is
     * unfrozen.
     */
    fun TicketCabecera_TicketCabeceraRecordChanged(elemento: skTicketCabecera) {
        AjustaImportesIva()
        if (!IsFreezed) {
            RecalculaImpuestos()
            RecalculaTotales()
            doMessage()
        }
    }

    /**
     * The new line gets state "A"; lookups, counts and tax accumulation only consider lines in
     * that state. Its linea number is not assigned here. onLineaAdded fires only when the ticket
     * is not frozen, unlike AddTicketLinea.
     */
    fun AddLineaTicket(): skTicketLinea {
        val rVal = skTicketLinea()
        rVal.TicketRef = this
        rVal.setEstado("A")
        rVal.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(rVal)
        }

        // Notificamos al Ticket.
        // No hacemos el recalculo de impuestos/totales porque esto ocurrirá cuando se modifique la linea y ya la recalculará entonces.
        if (!IsFreezed && onTicketListener != null) {
            // Tax and totals are not recalculated here; the line's first change reaches OTLL and
            // triggers that.
            synchronized(onTicketListenerLockObject) {
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(rVal)
                }
            }
        }

        return rVal
    }

    /**
     * Adopts a line built elsewhere: sets TicketRef, marks it active and attaches OTLL.
     * onLineaAdded fires whatever the freeze state.
     */
    fun AddTicketLinea(gsTL: skTicketLinea): skTicketLinea {
        gsTL.TicketRef = this
        gsTL.setEstado("A")
        gsTL.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(gsTL)
        }

        // Notificamos al Ticket.
        // No hacemos el recalculo de impuestos/totales porque esto ocurrirá cuando se modifique la linea y ya la recalculará entonces.
        if (onTicketListener != null) {
            synchronized(onTicketListenerLockObject) {
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(gsTL)
                }
            }
        }

        return gsTL
    }


    /**
     * Same adoption as AddTicketLinea but with no event. notifyTicketLineaAdded can announce the
     * line later, for example once it has been filled in.
     */
    fun AddTicketLineaNoNotifyCreation(gsTL: skTicketLinea): skTicketLinea {
        gsTL.TicketRef = this
        gsTL.setEstado("A")
        gsTL.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(gsTL)
        }

        return gsTL
    }

    /**
     * Fires onLineaAdded for the given line to every listener, whether or not the ticket is
     * frozen.
     */
    fun notifyTicketLineaAdded(gsTL: skTicketLinea){
        if (onTicketListener != null) {
            synchronized(onTicketListenerLockObject) {
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(gsTL)
                }
            }
        }
    }

    /**
     * Every change on any line of an unfrozen ticket rebuilds all tax lines and totals. Bulk edits
     * should therefore Freeze the ticket first and UnFreeze once at the end.
     */
    fun gsTL_TicketLineaRecordChanged(elemento: skTicketLinea) {
        if (!IsFreezed) {
            if (showLog) {
                Log.d("skTicket", "gsTL_TicketLineaRecordChanged")
            }
            RecalculaImpuestos()
            RecalculaTotales()
            doMessage()
        }
    }

    /**
     * Returns the first line whose linea number equals the argument, whatever its state. A null
     * argument matches no line.
     */
    fun GetLineaTicket(linea: Int?): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in TicketLineas) {
                if (li.linea == linea) {
                    return li
                }
            }
        }
        return null
    }

    fun GetLineasTicket(): ArrayList<skTicketLinea> {
        return TicketLineas
    }

    /**
     * First line in state "A" whose codigoArticulo is exactly the given code; lines in other
     * states are skipped.
     */
    fun GetLineaTicketByArticulo(articulo: String): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo && pBasics.isEquals("A", li.getEstado())) {
                    return li
                }
            }
        }
        return null
    }

    /**
     * As the single-argument overload, but the line's tipo must also match through
     * pBasics.isEquals.
     */
    fun GetLineaTicketByArticulo(articulo: String, tipo: String): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo &&
                    pBasics.isEquals(
                        "A",
                        li.getEstado()
                    ) && pBasics.isEquals(li.tipo, tipo)
                ) {
                    return li
                }
            }
        }
        return null
    }

    /**
     * Finds the active line with the given article code whose perteneceA holds the linea number of
     * the given parent line.
     */
    fun GetLineaTicketByArticuloInPack(articulo: String, PERTENECEA: skTicketLinea): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo &&
                    pBasics.isEquals(
                        "A",
                        li.getEstado()
                    ) && pBasics.isEquals(li.perteneceA, PERTENECEA.linea)
                ) {
                    return li
                }
            }
        }
        return null
    }

    /**
     * Removes the line and renumbers the rest through SortLineasTicket. Nothing is recalculated or
     * notified, so header totals keep their old values until the next recalculation.
     */
    fun DeleteLineaTicket(linea: skTicketLinea?) {
        if (linea != null) {
            synchronized(lineasLockObject) {
                GetLineasTicket().remove(linea)
            }
            SortLineasTicket()
        }
    }

    /**
     * The lookup and the removal each take lineasLockObject separately.
     */
    fun DeleteLineaTicket(linea: Int?) {
        val gsTL = GetLineaTicket(linea)
        if (gsTL != null) {
            synchronized(lineasLockObject) {
                GetLineasTicket().remove(gsTL)
            }
            SortLineasTicket()
        }
    }

    /**
     * First re-points every line at this ticket, then sorts by the line type's own ordering and
     * renumbers each line to its zero-based position.
     */
    fun SortLineasTicket() {
        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                linea.TicketRef = this
            }
        }
        synchronized(lineasLockObject) {
            Collections.sort(GetLineasTicket())
            for (linea in GetLineasTicket()) {
                linea.linea = GetLineasTicket().indexOf(linea)
            }
        }
    }

    /**
     * Returns the highest linea number over all lines, active or not, plus one. Example: numbers
     * 0, 1 and 4 give 5. An empty ticket gives 1, because the running maximum starts at 0.
     */
    fun GetNextLineaCode(): Int {
        var code = 0

        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                if (code < linea.linea) {
                    code = linea.linea
                }
            }
        }
        return code + 1
    }

    /**
     * Counts only lines whose state is "A".
     */
    fun GetActiveLinesCount(): Int {
        var rVal = 0
        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "A")) {
                    rVal++
                }
            }
        }
        return rVal
    }

    /**
     * Returns the line at zero-based position value among active lines, counting only lines of the
     * given product when producto is not empty.
     */
    fun GetActiveLine(value: Int, producto: String? = null): skTicketLinea? {
        synchronized(lineasLockObject) {
            var i = -1
            for (linea in GetLineasTicket()) {
                if (pBasics.isEquals(linea.getEstado(), "A")) {
                    if (pBasics.isNotNullAndEmpty(producto)) {
                        if (pBasics.isEquals(producto, linea.codigoArticulo)) {
                            i++
                        }
                    } else {
                        i++
                    }
                }
                // The check runs on every line, right after the counter moves. Example: states and
                // products [A X, D X, A Y, A X] with value 1 and producto X: the counter becomes 0
                // on the first line, stays 0 on the next two and becomes 1 on the last, which is
                // returned.
                if (i == value) {
                    return linea
                }
            }
        }
        return null
    }

    /**
     * The discount's changes are routed to gsTL_TicketDtoRecordChanged. No linea number is set and
     * no listener is told; the ticket is recalculated only when the discount later reports a
     * change.
     */
    fun AddLineaDto(): skTicketDto {
        val rVal = skTicketDto()

        rVal.onTicketDtoListener = object : skTicketDto.OnTicketDtoListener {
            override fun onTicketDtoChanged(elemento: skTicketDto) {
                gsTL_TicketDtoRecordChanged(elemento)
            }
        }

        synchronized(descuentosLockObject) {
            TicketDtos.add(rVal)
        }

        return rVal
    }
    //endregion VARIABLES INTERNAS

    // DESCUENTOS DE TICKET (DTODR)
    //region DESCUENTOS DE TICKET (DTODR)
    @SuppressLint("DefaultLocale")
    fun gsTL_TicketDtoRecordChanged(elemento: skTicketDto)
    {
        // Discounts feed RecalculaImpuestos through A_DESCONTAR, AcumulaLinea and
        // DistribuyeDtoTipoFijo, so any change to one needs the full rebuild while unfrozen.
        if (!IsFreezed)
        {
            RecalculaImpuestos()
            RecalculaTotales()
            doMessage()
        }
    }

    /**
     * Returns the first discount whose linea equals the argument, or null if none does.
     */
    @SuppressLint("DefaultLocale")
    fun GetDtoTicket(linea: Int?): skTicketDto?
    {
        synchronized(descuentosLockObject) {
            for (elemento in TicketDtos)
            {
                if (elemento.linea == linea)
                    return elemento
            }
        }

        return null
    }

    /**
     * Returns the live list, not a copy.
     */
    fun GetDtosTicket(): ArrayList<skTicketDto> = TicketDtos

    /**
     * Removes the discount and renumbers the rest. No recalculation follows, so tax lines keep the
     * removed discount's effect until the next rebuild.
     */
    @SuppressLint("DefaultLocale")
    fun DeleteDtoTicket(linea: Int?)
    {
        val escorporar = GetDtoTicket(linea)
        if (escorporar != null) {
            synchronized(descuentosLockObject) {
                GetDtosTicket().remove(escorporar)
            }
            SortDtosTicket()
        }
    }

    /**
     * Sorts by the discount type's own ordering and renumbers each entry to its zero-based
     * position.
     */
    fun SortDtosTicket() {
        synchronized(descuentosLockObject) {
            GetDtosTicket().sort()
            for (linea in GetDtosTicket()) {
                linea.linea = GetDtosTicket().indexOf(linea)
            }
        }
    }
    //endregion DESCUENTOS DE TICKET (DTODR)

    // LINEAS DE PAGO
    //region LINEAS DE PAGO
    @SuppressLint("DefaultLocale")
    fun AddLineaPago(): skTicketPago {
        // The listener is set on the INTERNAL slot, and payment changes reach
        // gsTL_TicketPagoRecordChanged.
        val linea = skTicketPago()

        linea.onTicketPagoListenerINTERNAL = object: skTicketPago.OnTicketPagoListener {
            override fun onTicketPagoChanged(elemento: skTicketPago) {
                gsTL_TicketPagoRecordChanged(elemento)
            }
        }

        synchronized(pagosLockObject){
            TicketPagos.add(linea)
        }

        // onCobroAdded is sent only when the ticket is not frozen.
        if (!IsFreezed && onTicketListener != null){
            synchronized(onTicketListenerLockObject){
                onTicketListener!!.forEach{
                    it.onCobroAdded(linea)
                }
            }
        }

        return linea
    }

    fun gsTL_TicketPagoRecordChanged(elemento: skTicketPago)
    {
        // Payments take no part in RecalculaImpuestos or RecalculaTotales, so a change only
        // forwards onTicketChanged.
        if (!IsFreezed)
        {
            doMessage()
        }
    }

    /**
     * Returns the first payment whose linea equals the argument, or null.
     */
    @SuppressLint("DefaultLocale")
    fun GetPagoTicket(linea: Int?): skTicketPago?
    {
        synchronized(pagosLockObject) {
            for (elemento in TicketPagos) {
                if (elemento.linea == linea)
                    return elemento
            }
        }

        return null
    }

    fun GetPagosTicket(): ArrayList<skTicketPago> = TicketPagos

    /**
     * Removes the payment and renumbers the others through SortPagosTicket; totals are unaffected.
     */
    @SuppressLint("DefaultLocale")
    fun DeletePagoTicket(linea: Int?)
    {
        val escorporar = GetPagoTicket(linea)
        if (escorporar != null) {
            synchronized(pagosLockObject) {
                GetPagosTicket().remove(escorporar)
            }
            SortPagosTicket()
        }
    }

    fun SortPagosTicket() {
        synchronized(pagosLockObject) {
            GetPagosTicket().sort()
            for (linea in GetPagosTicket()) {
                linea.linea = GetPagosTicket().indexOf(linea)
            }
        }
    }
    //endregion LINEAS DE PAGO

    // LINEAS DE IMPUESTO
    //region LINEAS DE IMPUESTO
    @SuppressLint("DefaultLocale")
    fun AddLineaImpuesto(): skTicketImpuesto {
        // Tax lines are derived data: RecalculaImpuestos clears TicketImpuestos and rebuilds it,
        // so a tax line added here lasts only until the next recalculation.
        val linea = skTicketImpuesto()

        linea.setOnTicketImpuestoListener(object: skTicketImpuesto.OnTicketImpuestoListener {
            override fun onTicketImpuestoChanged(elemento: skTicketImpuesto) {
                gsTL_TicketImpuestoRecordChanged(elemento)
            }
        })

        synchronized(impuestosTicketLockObject) {
            TicketImpuestos.add(linea)
        }

        return linea
    }

    /**
     * Returns the first tax line whose linea equals the argument, or null.
     */
    @SuppressLint("DefaultLocale")
    fun GetImpuestoTicket(linea: Int?): skTicketImpuesto?
    {
        synchronized(impuestosTicketLockObject){
            for (elemento in TicketImpuestos)
            {
                if (elemento.linea == linea)
                    return elemento
            }
        }

        return null
    }

    fun GetImpuestosTicket(): ArrayList<skTicketImpuesto> = TicketImpuestos

    /**
     * Removes the tax line and renumbers the rest. The next recalculation rebuilds the list
     * anyway.
     */
    @SuppressLint("DefaultLocale")
    fun DeleteImpuestoTicket(linea: Int?)
    {
        val escorporar = GetImpuestoTicket(linea)
        if (escorporar != null) {
            synchronized(impuestosTicketLockObject) {
                GetImpuestosTicket().remove(escorporar)
            }
            SortImpuestosTicket()
        }
    }

    fun SortImpuestosTicket() {
        synchronized(impuestosTicketLockObject) {
            GetImpuestosTicket().sort()
            for (linea in GetImpuestosTicket()) {
                linea.linea = GetImpuestosTicket().indexOf(linea)
            }
        }
    }
    //endregion LINEAS DE IMPUESTO


    // INFO EXTRA
    //region INFO EXTRA
    @SuppressLint("DefaultLocale")
    fun AddLineaInfoExtra(): skTicketInfoExtra {
        // onInfoExtraAdded is sent before SetInfoExtraTicket fills clase and valor, so a listener
        // sees an element whose fields are not yet set.
        val elemento = skTicketInfoExtra()

        elemento.setOnTicketInfoExtraListener(object: skTicketInfoExtra.OnTicketInfoExtraListener {
            override fun onTicketInfoExtraChanged(elemento: skTicketInfoExtra) {
                gsTL_TicketInfoExtraRecordChanged(elemento)
            }
        })

        TicketInfoExtra.add(elemento)

        if (!IsFreezed && onTicketListener != null){
            synchronized(onTicketListenerLockObject){
                onTicketListener!!.forEach{
                    it.onInfoExtraAdded(elemento)
                }
            }
        }

        return elemento
    }

    /**
     * Removes only the first element whose clase matches.
     */
    @SuppressLint("DefaultLocale")
    fun DeleteLineaInfoExtra(clase: String)
    {
        for (elemento in TicketInfoExtra)
        {
            if (pBasics.isEquals(elemento.clase, clase))
            {
                TicketInfoExtra.remove(elemento)
                // Leaving the loop right after remove stops the for-each loop from stepping on
                // over the list it has just changed.
                break
            }
        }
    }

    fun gsTL_TicketInfoExtraRecordChanged(elemento: skTicketInfoExtra)
    {
        // Extra info does not affect totals, so a change only forwards onTicketChanged while
        // unfrozen.
        if (!IsFreezed)
        {
            doMessage()
        }
    }

    @SuppressLint("DefaultLocale")
    fun GetInfoExtraTicket(clase: String): skTicketInfoExtra?
    {
        for (elemento in TicketInfoExtra)
        {
            if (pBasics.isEquals(elemento.clase, clase))
                return elemento
        }

        return null
    }

    /**
     * Upserts by clase: the first matching element gets the new valor; if none matches, a new
     * element is added with both fields set.
     */
    @SuppressLint("DefaultLocale")
    fun SetInfoExtraTicket(clase: String, valor: String): skTicketInfoExtra
    {
        var retorno: skTicketInfoExtra? = null

        for (elemento in TicketInfoExtra) {
            if (pBasics.isEquals(elemento.clase, clase)) {
                elemento.valor = valor
                retorno = elemento
                break
            }
        }

        if (retorno == null)
        {
            retorno = AddLineaInfoExtra()
            retorno.clase = clase
            retorno.valor = valor
        }

        return retorno
    }

    fun GetInfoExtraTicket(): ArrayList<skTicketInfoExtra> = TicketInfoExtra

    /**
     * Removes the first element with this clase, then re-sorts the list; entries are keyed by
     * clase, so no numbering is kept.
     */
    @SuppressLint("DefaultLocale")
    fun DeleteInfoExtraTicket(clase: String)
    {
        val escorporar = GetInfoExtraTicket(clase)
        if (escorporar != null) {
            GetInfoExtraTicket().remove(escorporar)
            SortInfoExtraTicket()
        }
    }

    /**
     * Sorts by the info-extra type's own ordering only.
     */
    fun SortInfoExtraTicket() {
        GetInfoExtraTicket().sort()
    }
    //endregion INFO EXTRA

    // METODOS
    //region METODOS
    private fun AjustaImportesIva()
    {
        // When the header tipoImpuesto is not "2", every active line or supplement flagged without
        // VAT is converted to with-VAT amounts. When it is "2", every one flagged with VAT is
        // converted to without. Inactive lines and their supplements are left as they are.
        if (!(pBasics.isEquals(GetCabecera()!!.tipoImpuesto, "2")))
        {
            //Separo el importe de iva del importe sin iva
            synchronized(lineasLockObject){
                for (linea in TicketLineas) {
                    if (pBasics.isEquals(linea.getEstado(), "A")) {
                        if (linea.isSinIva) {
                            fromSinIvaToIva(linea)
                        }
                        //Ajusto los suplementos
                        for (suplemento in linea.GetSuplementos()) {
                            if (suplemento.isSinIva) {
                                fromSinIvaToIva(suplemento)
                            }
                        }
                    }
                }
            }
        }
        else
        {
            //Lo convierto todo a sin IVA
            synchronized(lineasLockObject){
                for (linea in TicketLineas) {
                    if (pBasics.isEquals(linea.getEstado(), "A")) {
                        if (!linea.isSinIva) {
                            fromIvaToSinIva(linea)
                        }
                        //Ajusto los suplementos
                        for (suplemento in linea.GetSuplementos()) {
                            if (!suplemento.isSinIva) {
                                fromIvaToSinIva(suplemento)
                            }
                        }
                    }
                }
            }
        }
    }
    //endregion METODOS

    fun RecalculaImpuestos() {
        // The tax list is rebuilt from scratch on each call, so any change made to a tax line by
        // hand is lost here.
        TicketImpuestos.clear()

        //calculamos los totales aplicables para hacer comprobaciones
        BASE_TOTAL = 0.0f
        // The running totals start from zero, and the discount amount starts at zero with the
        // with-VAT flag set, before any line is accumulated.
        BASE_TOTAL_DTO = 0.0f
        A_DESCONTAR = 0.0f
        A_DESCONTAR_CON_IVA = true
        TOTAL_TICKET_CON_IVA = 0.0f

        // Only the last type "2" or "3" discount in the list sets A_DESCONTAR and its flag. Type
        // "1" percentages are read later by AcumulaLinea and DistribuyeDtoTipoFijo.
        synchronized(descuentosLockObject) {
            for (dto in TicketDtos) {
                when {
                    pBasics.isEquals(dto.tipo, "1") //En porcentaje
                    -> {
                    }
                    pBasics.isEquals(dto.tipo, "2")// En importe con IVA
                    -> {
                        A_DESCONTAR = dto.descuento_Importe
                        A_DESCONTAR_CON_IVA = true
                    }
                    pBasics.isEquals(dto.tipo, "3")//En importe sin IVA
                    -> {
                        A_DESCONTAR = dto.descuento_Importe
                        A_DESCONTAR_CON_IVA = false
                    }
                }
            }
        }

        val cabecera = GetCabecera()

        // On the "2" path, a line already without VAT has its base fields copied by
        // getArticuloSinIva. Its total is added and it is accumulated into the single tax line
        // with no code.
        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "2")) {
            //Exento
            synchronized(lineasLockObject) {
                for (linea in TicketLineas) {
                    if (pBasics.isEquals(linea.getEstado(), "A")) {
                        if (!linea.isSinIva) {
                            fromIvaToSinIva(linea)
                            return
                        } else {
                            getArticuloSinIva(linea)
                            // Amounts on this path are without VAT, so TOTAL_TICKET_CON_IVA sums
                            // without-VAT totals here.
                            TOTAL_TICKET_CON_IVA += linea.importeTotal!!

                            //Crear las lineas de impuestos, etc
                            AcumulaLineaExentoIva(linea)

                            //Procesar los suplementos
                            for (lineasuplemento in linea.GetSuplementos()) {
                                if (!lineasuplemento.isSinIva) {
                                    fromIvaToSinIva(lineasuplemento)
                                    return
                                } else {
                                    getArticuloSinIva(lineasuplemento)
                                    TOTAL_TICKET_CON_IVA += lineasuplemento.importeTotal!!

                                    AcumulaLineaExentoIva(lineasuplemento)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //General
            synchronized(lineasLockObject) {
                for (linea in TicketLineas) {

                    if (pBasics.isEquals(linea.getEstado(), "A")) {
                        if (linea.isSinIva) {
                            // An active line flagged as tax-free is converted first, with the
                            // ticket held frozen, and then accumulated like the others.
                            val OldFreeze = IsFreezed
                            Freeze()
                            fromSinIvaToIva(linea)
                            if (!OldFreeze) UnFreezeNoRecalc()
                        }
                        // After conversion isSinIva is false, so the same line falls through to
                        // accumulation. getArticuloSinIva fills its base fields before
                        // AcumulaLinea adds it to the tax lines.
                        if (!linea.isSinIva) {
                            getArticuloSinIva(linea)
                            TOTAL_TICKET_CON_IVA += linea.importeTotal!!

                            //Crear las lineas de impuestos, etc
                            AcumulaLinea(linea)

                            //Procesar los suplementos
                            for (lineasuplemento in linea.GetSuplementos()) {

                                // Supplements are handled only when the parent line is with VAT,
                                // and right after it, each with the same freeze-convert-restore
                                // step and then accumulated.
                                if (lineasuplemento.isSinIva) {
                                    val OldFreeze = IsFreezed
                                    Freeze()
                                    fromSinIvaToIva(lineasuplemento)
                                    if (!OldFreeze) UnFreezeNoRecalc()
                                }
                                if (!lineasuplemento.isSinIva) {
                                    getArticuloSinIva(lineasuplemento)
                                    TOTAL_TICKET_CON_IVA += lineasuplemento.importeTotal!!

                                    //Crear las lineas de impuestos, etc
                                    AcumulaLinea(lineasuplemento)
                                }
                            }
                        }
                    }
                }
            }
        }

        //Regularizar las bases de imposición
        when {
            // psCommon.CURRENT_REGION selects the regularization: the listed codes take the legacy
            // variant, which only rounds cuota and recargo; null and any other code take
            // RegularizaLineasImpuestos.
            psCommon.CURRENT_REGION == null -> RegularizaLineasImpuestos()
            (psCommon.CURRENT_REGION!! in setOf(
                "9", "14", "18", "19", "21", "23", "27",
                "10", "11", "12", "31", "32", "33", "34", "35", "36"
            )) -> RegularizaLineasImpuestosLegacy()
            else -> RegularizaLineasImpuestos()
        }
        // CalculaBrutoCabecera must run first, because it writes BASE_TOTAL_DTO into the header
        // baseImponible, which DistribuyeDtoTipoFijo reads for the percentage amount and for the
        // final adjustment.
        CalculaBrutoCabecera()

        DistribuyeDescuentoCabecera()
    }

    /**
     * Rounds each tax line's cuota and recargo with cCore.round at 10 to the power of
     * currencyDecimals, for example 100 for two decimals. Bases, totalConIva and BASE_TOTAL_DTO
     * keep their accumulated values, and any exception is swallowed.
     */
    private fun RegularizaLineasImpuestosLegacy() {
        val precision = cCore.pow(10.0, cCore.currencyDecimals.toDouble())
        try {

            val impuestosticket = GetImpuestosTicket()

            for (imp in impuestosticket!!) {
                imp.cuota = cCore.round(imp.cuota, precision)
                imp.recargo = cCore.round(imp.recargo, precision)
            }

        } catch (ex: Exception) {

        }
    }

    /**
     * Rounds each tax line's cuota and recargo. When the header impuestoIncluido is not "N", it
     * also rebuilds each "N" tax line's base from its with-tax total and lowers BASE_TOTAL_DTO by
     * each line's cuota and recargo, starting from the gross total. Any exception is swallowed,
     * leaving whatever was already written.
     */
    private fun RegularizaLineasImpuestos() {
        var discuotas: Double
        var discuota = 0.0f
        var impuesto: skTicketImpuesto
        val precision = cCore.pow(10.0, cCore.currencyDecimals.toDouble())

        try {

            val cabecera = GetCabecera()
            // With tax-included prices, the ticket base is derived as the gross total minus the
            // rounded taxes below.
            if (!pBasics.isEquals("N", cabecera!!.impuestoIncluido))
                BASE_TOTAL_DTO = TOTAL_TICKET_CON_IVA


            //Regularizar las cuotas e impuestos de las líneas del ticket
            val impuestosticket = GetImpuestosTicket()
            for (imp in impuestosticket!!) {
                impuesto = imp

                impuesto.cuota = cCore.round(impuesto.cuota, precision)

                impuesto.recargo = cCore.round(impuesto.recargo, precision)

                //calcular la base imponible y en concordancia la cuota
                //Si es VAT incluido tengo que transformar la base
                val cab = GetCabecera()
                if (!pBasics.isEquals("N", cab!!.impuestoIncluido)) {
                    if (pBasics.isEquals(impuesto.tipo, "N")) {
                        discuotas = impuesto.totalConIva.toDouble()
                        // Example: totalConIva 10.00 at 21% gives 10.00 / 1.21 = 8.2645, which
                        // rounds to a base of 8.26.
                        discuotas /= ((impuesto.porcentaje!! + 100.0f) / 100.0f).toDouble()

                        impuesto.base_Imponible = discuotas.toFloat()
                        impuesto.base_Imponible = cCore.round(impuesto.base_Imponible, precision)

                        //Regularizar la base y la cuota
                        discuotas = impuesto.base_Imponible!!.toDouble()
                        // cuota takes the whole difference between totalConIva and the rounded
                        // base, so base plus cuota matches the with-tax total exactly: 10.00 -
                        // 8.26 = 1.74 in the example.
                        discuota = (impuesto.totalConIva - discuotas).toFloat()

                        impuesto.cuota = discuota
                        impuesto.cuota = cCore.round(impuesto.cuota, precision)
                        impuesto.recargo = cCore.round(impuesto.recargo, precision)
                    }

                    // This applies to every tax line, not only type "N". Example: gross 12.10 with
                    // one line whose cuota is 2.10 leaves a ticket base of 10.00.
                    BASE_TOTAL_DTO = BASE_TOTAL_DTO - impuesto.cuota!! - impuesto.recargo!!
                }
            }

            val cabecera1 = GetCabecera()
            pBasics.isEquals("N", cabecera1!!.impuestoIncluido)

        } catch (ex: Exception) {

        }

    }

    /**
     * For the "2" path: adds the line's rounded importeTotal to BASE_TOTAL and BASE_TOTAL_DTO,
     * takes any pending fixed discount out of it, and adds the rest to the ticket tax line with an
     * empty code and zero rate, which is created on first use.
     */
    private fun AcumulaLineaExentoIva(linea: skTicketLinea) {
        val precision = cCore.pow(10.0, cCore.currencyDecimals.toDouble())
        var nbase = linea.importeTotal

        synchronized(descuentosLockObject) {
            for (dto in TicketDtos) {
                if (pBasics.isEquals(dto.tipo, "1"))
                //En porcentaje
                {
                    dto.descuento_Percent
                }
            }
        }

        //Redondear el importe para las cuotas
        nbase = cCore.round(nbase, precision)

        // BASE_TOTAL_DTO receives the amount before any fixed discount is taken off below.
        BASE_TOTAL += nbase!!

        //Si no hay descuento, vamos sin más
        if (A_DESCONTAR == 0.0f) {
            BASE_TOTAL_DTO += nbase
        } else {
            BASE_TOTAL_DTO += nbase
            // The fixed discount is used up across lines in list order. Example: A_DESCONTAR 5 and
            // a line of 3 give nbase 0 with 2 left; the next line of 10 gives nbase 8 and
            // A_DESCONTAR 0.
            if (A_DESCONTAR > 0) {
                if (nbase >= A_DESCONTAR) {
                    nbase -= A_DESCONTAR
                    A_DESCONTAR = 0.0f
                } else if (nbase > 0.0f) {
                    A_DESCONTAR -= nbase
                    nbase = 0.0f
                }
            } else {
                if (nbase <= A_DESCONTAR) {
                    nbase -= A_DESCONTAR
                    A_DESCONTAR = 0.0f
                } else if (nbase < 0.0f) {
                    A_DESCONTAR -= nbase
                    nbase = 0.0f
                }
            }
        }


        //Hay que añadir la información a las líneas de impuestos.
        //Sin porcentaje
        var impuesto: skTicketImpuesto? = null
        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                // The last tax line with an empty code is reused. This method creates one only
                // when none exists, so exempt lines share a single tax line.
                if (pBasics.isEquals(imp.codigo_Impuesto, "")) impuesto = imp
            }


            if (impuesto == null) {
                impuesto = skTicketImpuesto()

                impuesto!!.codigo_Impuesto = ""
                impuesto!!.porcentaje = 0f
                impuesto!!.base_Imponible = 0f
                impuesto!!.cuota = 0f
                impuesto!!.recargo = 0f
                impuesto!!.tipo = ""

                TicketImpuestos.add(impuesto!!)
            }
        }

        // Base and with-VAT total grow by the same amount, so on this path a tax line's base
        // always equals its totalConIva.
        impuesto!!.base_Imponible = impuesto!!.base_Imponible!! + nbase
        impuesto!!.totalConIva = impuesto!!.totalConIva + nbase

    }

  /**
   * Works out a with-VAT line's taxable base by removing fixed ("F") and per-unit ("I") tax
   * amounts and dividing out the "N" rates, in an order set by the line's group entry. It then
   * rounds the base, adds it to the running totals, and posts base, cuota and recargo to the
   * ticket tax line for each non-group tax.
   */
  private fun AcumulaLinea(linea: skTicketLinea) {
        // DTO_Acum sums the type "1" discount percentages; below it only selects which
        // BASE_TOTAL_DTO condition applies.
        var DTO_Acum = 0f
        synchronized(this.descuentosLockObject) {
            for (dto in this.TicketDtos) {
                if (pBasics.isEquals(dto.tipo, "1")) {
                    DTO_Acum += dto.descuento_Percent
                }
                if (pBasics.isEquals(dto.tipo, "2")) {
                }
            }
        }
        var BASE = linea.importeTotal
        BASE = linea.importeTotal
        // contieneIVA: la linea tiene grupo de impuestos; BnI: el grupo no es de calculo "A"
        var contieneIVA = false
        var BnI = true
        var I = 0.0f
        synchronized(this.impuestosLineasLockObject) {
            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        if (pBasics.isEquals(im_i.tipoImpuesto, "G")) {
                            contieneIVA = true
                            if (pBasics.isEquals(im_i.tipoCalculo, "A")) {
                                BnI = false
                            }
                        }
                    }
                }
            }
        }
        // Group present and not of calculation "A": subtract every fixed amount, then every
        // per-unit amount, then divide once by the summed rates. Example: importeTotal 13.10,
        // fixed 1.00 and 21% gives 12.10 / 1.21 = 10.00.
        if (contieneIVA && BnI) {
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                        }
                    }
                }
            }
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                // Per-unit taxes scale with the line's unidades times unidadValor.
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                I += im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                            }
                        }
                    }
                }
            }
            // One division by the summed rates: with 10% and 5% the divisor is 1.15, not 1.10
            // times 1.05.
            if (I != 0.0f) {
                BASE = BASE!! / (1 + I / 100)
            }
        }
        // Group of calculation "A": taxes are undone from last to first, because later taxes were
        // applied on amounts that already held earlier ones. Example: entries [21%, fixed 1.00] on
        // 13.10 first remove 1.00, giving 12.10, then divide by 1.21, giving 10.00.
        if (contieneIVA && !BnI) {
            synchronized(this.impuestosLineasLockObject) {
                // Se recorren los impuestos en orden inverso
                var i_impuesto = linea.GetImpuestos().size - 1
                while (i_impuesto >= 0) {
                    val im_i = linea.GetImpuestos().get(i_impuesto)
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                // El porcentaje se toma solo de este impuesto
                                I = im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                                if (I != 0.0f) {
                                    BASE = BASE!! / (1 + I / 100)
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                    i_impuesto--
                }
            }
        }
        // No group entry: fixed and per-unit amounts are subtracted as they are met and the summed
        // rates are divided out after the loop, with the same result as the first case.
        if (!contieneIVA) {
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                I += im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                            }

                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            if (I != 0.0f) {
                BASE = BASE!! / (1 + I / 100)
            }
        }

        // The base is rounded to the currency precision before it enters any total or tax line.
        val DEC = cCore.pow(10.0, cCore.currencyDecimals.toDouble())
        BASE = cCore.round(BASE, DEC)

        // The four conditions below are mutually exclusive and cover every case, so BASE is added
        // to BASE_TOTAL_DTO exactly once per call.
        BASE_TOTAL += BASE!!
        if (DTO_Acum == 0f && A_DESCONTAR == 0f) BASE_TOTAL_DTO += BASE!!
        if (DTO_Acum != 0f) BASE_TOTAL_DTO += BASE!!
        if (DTO_Acum == 0f && A_DESCONTAR != 0f && !A_DESCONTAR_CON_IVA) BASE_TOTAL_DTO += BASE!!
        if (DTO_Acum == 0f && A_DESCONTAR != 0f && A_DESCONTAR_CON_IVA) BASE_TOTAL_DTO += BASE!!

        // GrupoImpuesto ends up as the code of the last "G" entry on the line, or empty. It keeps
        // tax lines with the same tax code apart per group.
        var GrupoImpuesto = ""
        synchronized(this.impuestosLineasLockObject) {
            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        if (pBasics.isEquals(im_i.tipoImpuesto, "G") && im_i.impuesto != null) GrupoImpuesto = im_i.impuesto!!
                    }
                }
            }

            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        // Group entries only shape the calculation and never become tax lines
                        // themselves.
                        if (!pBasics.isEquals(im_i.tipoImpuesto, "G")) {
                            var TI: skTicketImpuesto? = null
                            synchronized(this.impuestosTicketLockObject) {
                                // A tax line matches on both tax code and group; if several match,
                                // the last one wins.
                                for (ti_i in this.TicketImpuestos) {
                                    if (pBasics.isEquals(ti_i.codigo_Impuesto, im_i.impuesto)) {
                                        if (pBasics.isEquals(GrupoImpuesto, ti_i.grupoImpuesto)) TI = ti_i
                                    }
                                }
                                // A new tax line copies the rates, fixed amount and tipo from the
                                // line's tax, and starts with zero base, cuota and recargo.
                                if (TI == null) {
                                    TI = skTicketImpuesto()
                                    TI.codigo_Impuesto = im_i.impuesto
                                    TI.porcentaje = im_i.porcentajeIVA
                                    TI.porcentajeRECARGO = im_i.porcentajeRECARGO
                                    TI.impuestoLineal = im_i.impuestoLINEAL
                                    TI.base_Imponible = 0f
                                    TI.cuota = 0f
                                    TI.recargo = 0f
                                    if (im_i.tipoImpuesto != null) TI.tipo = (im_i.tipoImpuesto!!)
                                    TI.grupoImpuesto = GrupoImpuesto
                                    this.TicketImpuestos.add(TI)
                                }
                            }
                            TI!!
                            var C: Float? = 0.0f
                            var R = 0.0f
                            // The surcharge is charged only when the header tipoImpuesto is not
                            // "1". Example: base 10.00 at 21% with a 5.2% surcharge gives C 2.10
                            // and R 0.52.
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "1")) {
                                    C = BASE!! * (im_i.porcentajeIVA!! / 100)
                                } else {
                                    C = BASE!! * (im_i.porcentajeIVA!! / 100)
                                    R = BASE!! * (im_i.porcentajeRECARGO!! / 100)
                                }
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C
                                TI.recargo = TI.recargo!! + R
                                // Under an "A" group, BASE grows by each tax just posted, so the
                                // next tax on the line is worked out on the amount that includes
                                // it, mirroring the reverse loop above.
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C + R
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                // A per-unit tax's cuota is the unit amount times unidades times
                                // unidadValor, and the line base is added in full to this tax line
                                // as well.
                                C = im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                // A fixed tax adds its fixed amount as cuota, together with the
                                // full line base.
                                C = im_i.impuestoLINEAL
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C!!
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C
                                }
                            }

                            // When the line has more than one tax entry (group and empty entries
                            // count), totalConIva is reset to base plus cuota plus recargo. With a
                            // single entry, the line's importeTotal is added, so totalConIva keeps
                            // the exact gross prices.
                            if (linea.GetImpuestos().size > 1) {
                                TI.cuota = cCore.round(TI.cuota, DEC)
                                TI.recargo = cCore.round(TI.recargo, DEC)
                                TI.totalConIva = TI.base_Imponible!! + TI.cuota!! + TI.recargo!!
                            } else {
                                TI.totalConIva += linea.importeTotal!!
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds tax to a without-VAT line: importeArticulo grows by per-unit-price amounts and
     * importeTotal by whole-line amounts, and the line is then flagged isSinIva false. The line is
     * frozen while its amounts are rewritten and released with UnFreeze at the end.
     */
    private fun fromSinIvaToIva(linea: skTicketLinea) {
        var importeArticulo = linea.importeArticulo
        var importeTotal = linea.importeTotal

        linea.Freeze()
        var ivaArticulo = 0.0f
        var ivaTotal = 0.0f
        var desglosado = false
        var haygDesglosable = true
        // A group entry marks the line as grouped. With calculation "A", each later tax is added
        // straight to the running amounts, so later rates apply on top of earlier taxes: 10.00
        // with 21% then 5% gives 12.10, then 12.705. Otherwise taxes accumulate apart and are
        // added at the end: 10.00 plus 2.10 plus 0.50 gives 12.60.
        synchronized(impuestosLineasLockObject, {
            for (imp in linea.GetImpuestos()) {
                if (imp == null)
                    continue
                if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                    continue

                if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                    if (pBasics.isEquals(imp.tipoCalculo, "A")) {
                        desglosado = true
                        haygDesglosable = false
                        continue
                    }
                    desglosado = true
                    continue
                }

                var recAer = 0f
                var recTot = 0f
                var ivaAer = 0f
                var ivaTot = 0f
                if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                    val cabecera = this.GetCabecera()

                    // The surcharge is added only when the header tipoImpuesto is not "1".
                    if (pBasics.isEquals(cabecera!!.tipoImpuesto, "1")) {
                        ivaAer = importeArticulo!! * (imp.porcentajeIVA!! / 100)
                        ivaTot = importeTotal!! * (imp.porcentajeIVA!! / 100)
                    } else {
                        ivaAer = importeArticulo!! * (imp.porcentajeIVA!! / 100)
                        ivaTot = importeTotal!! * (imp.porcentajeIVA!! / 100)
                        recAer = importeArticulo!! * (imp.porcentajeRECARGO!! / 100)
                        recTot = importeTotal!! * (imp.porcentajeRECARGO!! / 100)
                    }

                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + ivaAer + recAer
                    else
                        ivaArticulo = ivaArticulo + ivaAer + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + ivaTot + recTot
                    else
                        ivaTotal = ivaTotal + ivaTot + recTot
                }

                if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                    // The unit price gets the unit amount times unidadValor, and the line total
                    // also multiplies by unidades.
                    val linealposart = imp.impuestoLINEAL!! * linea.unidadValor!!
                    val linealpost = imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!

                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + linealposart + recAer
                    else
                        ivaArticulo = ivaArticulo + linealposart + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + linealpost + recTot
                    else
                        ivaTotal = ivaTotal + linealpost + recTot
                }

                if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                    val linealposart = imp.impuestoLINEAL
                    val linealprat = imp.impuestoLINEAL

                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + linealposart!! + recAer
                    else
                        ivaArticulo = ivaArticulo + linealposart!! + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + linealprat!! + recTot
                    else
                        ivaTotal = ivaTotal + linealprat!! + recTot

                    // Processing stops after a fixed-amount tax
                    break
                }
            }
        })

        // Outside the cascading mode, the taxes collected from the original amounts are added in
        // one step here.
        if (desglosado == false || haygDesglosable == true) {
            importeArticulo = importeArticulo!! + ivaArticulo
            importeTotal = importeTotal!! + ivaTotal
        }

        linea.importeArticulo = importeArticulo
        linea.importeTotal = importeTotal
        linea.isSinIva = false

        linea.UnFreeze()
    }

    /**
     * Inverse of fromSinIvaToIva: strips tax from a with-VAT line's unit price and total and flags
     * it isSinIva. Example: 12.10 with a single 21% tax becomes 10.00. The line is frozen while
     * its amounts are rewritten.
     */
    private fun fromIvaToSinIva(linea: skTicketLinea) {
        var importeArticulo = linea.importeArticulo
        var importeTotal = linea.importeTotal

        linea.Freeze()

        var desglosado = false
        var haygDesglosable = true
        synchronized(impuestosLineasLockObject, {
            for (imp in linea.GetImpuestos()) {
                if (imp == null)
                    continue
                if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                    continue

                if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                    when {
                        pBasics.isEquals(imp.tipoCalculo, "A") -> {
                            desglosado = true
                            haygDesglosable = false
                        }
                        else -> desglosado = true
                    }
                }
            }
        })

        // Grouped but not "A": subtract fixed amounts, then per-unit amounts, then divide once by
        // the summed rates, as in AcumulaLinea.
        if (desglosado == true && haygDesglosable == true) {
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }
                }
            })
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })
            var porctAIva = 0f
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }
                    }
                }
            })
            if (porctAIva != 0f) {
                importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
            }
        }
        if (desglosado == true && haygDesglosable == false) {
            synchronized(impuestosLineasLockObject, {
                // Cascaded taxes are undone from last to first. Example: 12.705 divided by 1.05
                // gives 12.10, then divided by 1.21 gives 10.00, reversing the order in which they
                // were added.
                for (ii in linea.GetImpuestos().size - 1 downTo 0) {
                    val imp: skTicketLineaImpuesto = linea.GetImpuestos()[ii]

                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    var porctAIva = 0f
                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }

                        if (porctAIva != 0f) {
                            importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                            importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
                        }
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })
        }

        // No group entry: fixed and per-unit amounts are subtracted as met and the summed rates
        // are divided out once at the end.
        if (desglosado == false) {
            var porctAIva = 0f
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })

            if (porctAIva != 0f) {
                importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
            }
        }

        linea.importeArticulo = importeArticulo
        linea.importeTotal = importeTotal
        linea.isSinIva = true

        linea.UnFreeze()
    }

    /**
     * Rebuilds header figures from the current tax lines and lines: taxes are the sum of cuota and
     * recargo, base is BASE_TOTAL_DTO, and gross is importeTotal of every line and supplement
     * whose state is not "D". Other non-active states therefore count here although recalculation
     * skipped them.
     */
    private fun CalculaBrutoCabecera() {
        var OldFreeze = IsFreezed
        Freeze()

        // The ticket is frozen while header fields are written, so if those writes raise the
        // header's change event, TicketCabecera_TicketCabeceraRecordChanged skips recalculation
        // and notification.
        TicketCabecera.importe_Bruto = 0f
        TicketCabecera.importe_Descuentos = 0f
        TicketCabecera.baseImponible = 0f
        TicketCabecera.impuestos = 0f

        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                if (TicketCabecera.impuestos != null) TicketCabecera.impuestos =
                    TicketCabecera.impuestos!! + imp.cuota!! + imp.recargo!!
                else TicketCabecera.impuestos = imp.cuota!! + imp.recargo!!
            }
        }

        TicketCabecera.baseImponible = BASE_TOTAL_DTO

        // Supplements of a line count only when the line itself is not in state "D".
        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                if (!pBasics.isEquals("D", linea.getEstado())) {
                    TicketCabecera.importe_Bruto = TicketCabecera.importe_Bruto!! + linea.importeTotal!!

                    synchronized(suplementosLockObject) {
                        for (sup in linea.GetSuplementos()) {
                            if (!pBasics.isEquals("D", sup.getEstado()))
                                TicketCabecera.importe_Bruto =
                                    TicketCabecera.importe_Bruto!! + sup.importeTotal!!;
                        }
                    }
                }
            }
        }

        if (!OldFreeze) UnFreezeNoRecalc()
    }


    /**
     * Spreads the ticket discounts over the tax lines and then rewrites header taxes from the
     * adjusted tax lines and header base from BASE_TOTAL_DTO, saving and restoring the freeze flag
     * around the work.
     */
    private fun DistribuyeDescuentoCabecera() {
        var OldFreeze = IsFreezed

        Freeze()
        DistribuyeDtoTipoFijo()

        TicketCabecera.baseImponible = 0f
        TicketCabecera.impuestos = 0f

        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                TicketCabecera.impuestos =
                    TicketCabecera.impuestos!! + imp.cuota!! + imp.recargo!!
            }
        }

        TicketCabecera.baseImponible = BASE_TOTAL_DTO

        if (!OldFreeze) UnFreezeNoRecalc()
    }

/**
 * Fills importeArticuloBase and importeTotalBase with the line's amounts net of tax, leaving the
 * line's current amounts unchanged. resetIvaPorLinea later copies importeArticuloBase into
 * importeArticulo.
 */
fun getArticuloSinIva(linea: skTicketLinea) {
        // calcular bases de impuestos
        var bruto = linea.importeArticulo
        var total = linea.importeTotal

        // Si la línea es sin IVA, el importe sin base debe ser el mismo
        // Comprobamos si la linea es sinIVA. Si lo es, salimos de aquí y asignamos el mismo valor
        if (linea.isSinIva) {
            linea.importeArticuloBase = linea.importeArticulo
            linea.importeTotalBase = linea.importeTotal
            return
        }

        ///////////////////////////////////////////////////////////////////
        //////// Detección de recargos ////////////////////////////////////
        // Miraremos si hay recargo general y ver que tipo es
        var recargoGral = false
        var recargoGralPorcentual = true
        synchronized(impuestosLineasLockObject) {
            for (imp in linea.GetImpuestos()) {
                if (imp != null) {
                    if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                        if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                            recargoGral = true

                            // el recargo gral es porcentual a no ser que se le indique que es lineal.
                            // si es lineal, tipo calculo = A
                            if (pBasics.isEquals(imp.tipoCalculo, "A"))
                                recargoGralPorcentual = false
                        }
                    }
                }
            }
        }

        //////// Detección de recargos ////////////////////////////////////
        ///////////////////////////////////////////////////////////////////

        // con recargo general porcentual se restan primero los impuestos fijos y lineales
        // y después se descompone el IVA total
        if (recargoGral && recargoGralPorcentual) {
            // Se restan los impuestos fijos al bruto y al total
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                                total = total!! - imp.impuestoLINEAL!!
                                bruto = bruto!! - imp.impuestoLINEAL!!
                            }
                        }
                    }
                }
            }

            // Se restan los impuestos por unidad: al total por unidades, al bruto sin ellas
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                                total = total!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            // sumamos los porcentajes de IVA (y de recargo si el tipo de impuesto es 3)
            var totalesIVA = 0f
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                                totalesIVA = totalesIVA + imp.porcentajeIVA!!
                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) {
                                    totalesIVA = totalesIVA + imp.porcentajeRECARGO!!
                                }
                            }
                        }
                    }
                }
            }


            // se descompone el IVA total
            if (totalesIVA != 0f) {
                // Example: total 24.20 with a single 21% rate gives 24.20 / 1.21 = 20.00.
                total = total!! / (1f + totalesIVA / 100f)
                bruto = bruto!! / (1f + totalesIVA / 100f)
            }
        }

        // con recargo general lineal se descompone cada impuesto por separado
        if (recargoGral && !recargoGralPorcentual) {
            // recorremos de final a inicio
            synchronized(impuestosLineasLockObject) {
                // Walking backwards undoes the cascade that fromSinIvaToIva applies in list order
                // under a group of calculation "A".
                for (i in linea.GetImpuestos().size - 1 downTo 0) {
                    val imp = linea.GetImpuestos()[i]

                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            var impuestosIva = 0f
                            if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                                impuestosIva += imp.porcentajeIVA!!

                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) impuestosIva += imp.porcentajeRECARGO!!

                                if (impuestosIva != 0f) {
                                    total = total!! / (1f + impuestosIva / 100f)
                                    bruto = bruto!! / (1f + impuestosIva / 100f)
                                }
                            }

                            if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                                total = total!! - imp.impuestoLINEAL!!
                                bruto = bruto!! - imp.impuestoLINEAL!!
                            }

                            if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                                total = total!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }
        }

        // sin recargo general, se descompone normalmente.
        if (!recargoGral) {
            // sumamos los porcentajes de IVA y restamos los impuestos fijos y por unidad
            var totalesIVA = 0f
            synchronized(impuestosLineasLockObject) {
                for (imp2 in linea.GetImpuestos()) {
                    if (imp2 != null) {
                        if (pBasics.isNotNullAndEmpty(imp2.impuesto)) {
                            if (pBasics.isEquals(imp2.tipoImpuesto, "N")) {
                                totalesIVA = totalesIVA + imp2.porcentajeIVA!!

                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) {
                                    totalesIVA = totalesIVA + imp2.porcentajeRECARGO!!
                                }
                            }

                            if (pBasics.isEquals(imp2.tipoImpuesto, "F")) {
                                total = total!! - imp2.impuestoLINEAL!!
                                bruto = bruto!! - imp2.impuestoLINEAL!!
                            }

                            if (pBasics.isEquals(imp2.tipoImpuesto, "I")) {
                                total = total!! - imp2.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp2.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            // se descompone el IVA total
            if (totalesIVA != 0f) {
                total = total!! / (1f + totalesIVA / 100f)
                bruto = bruto!! / (1f + totalesIVA / 100f)
            }
        }

        linea.importeArticuloBase = bruto
        linea.importeTotalBase = total
    }

    // Spreads the ticket's fixed discounts (percentage or amount) over its tax lines
    private fun DistribuyeDtoTipoFijo() {
        // The last type "1" discount sets the percentage. The last type "2" or "3" discount sets
        // the amount, with APLICAR_MIN true for "2" (amount with VAT) and false for "3". When a
        // percentage exists, its branch runs and the amount is later replaced by the percentage of
        // the header base.
        var DTO_FIJO_PERCENT = 0f
        var DTO_FIJO_EUROS = 0f
        var APLICAR_MIN = false
        synchronized(descuentosLockObject) {
            for (d in TicketDtos) {
                if (pBasics.isEquals(d.tipo, "1")) {
                    DTO_FIJO_PERCENT = d.descuento_Percent
                }
                if (pBasics.isEquals(d.tipo, "2")) {
                    APLICAR_MIN = true
                    DTO_FIJO_EUROS = d.descuento_Importe
                }
                if (pBasics.isEquals(d.tipo, "3")) {
                    APLICAR_MIN = false
                    DTO_FIJO_EUROS = d.descuento_Importe
                }
            }
        }
        // Rounding precision for every cCore.round call below, for example 100 for two decimals.
        var decimales = cCore.pow(10.0, cCore.currencyDecimals.toDouble())
        // Absorbs the rounding difference between each line total and its parts
        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                // Example: totalConIva 12.10, base 10.00 and cuota 2.09 leave 0.01. With
                // tax-included prices the cuota becomes 2.10; otherwise totalConIva drops to
                // 12.09.
                var desconocido = imp.totalConIva - imp.base_Imponible!! - imp.cuota!! - imp.recargo!!
                if (!pBasics.isEquals("N", this.GetCabecera()!!.impuestoIncluido)) {
                    imp.cuota = imp.cuota!! + desconocido
                } else {
                    imp.totalConIva -= desconocido
                }
            }
        }

        // Percentage discount: the ticket total drops by the rounded percentage, and each tax
        // line's rounded total drops by the same percentage before being split back into base, tax
        // and surcharge.
        if (DTO_FIJO_PERCENT != 0f) {
            val totalTicketAnterior = TOTAL_TICKET_CON_IVA
            TOTAL_TICKET_CON_IVA -= cCore.round(totalTicketAnterior * DTO_FIJO_PERCENT / 100f, decimales)
            val numLineas = TicketImpuestos.size
            var indice = 0
            var descontadoAcumuladoBaseImponible = cCore.round(totalTicketAnterior * DTO_FIJO_PERCENT / 100f, decimales)
            synchronized(impuestosTicketLockObject) {
                for (imp in TicketImpuestos) {
                    indice++
                    val baseAnterior = imp.base_Imponible!!
                    val cuotaAnterior = imp.cuota!!
                    val recargoAnterior = imp.recargo!!
                    var totalConIvaLinea = cCore.round(baseAnterior + cuotaAnterior + recargoAnterior, decimales)
                    var totalConIvaLineaDescontado = totalConIvaLinea - cCore.round(totalConIvaLinea * DTO_FIJO_PERCENT / 100, decimales)
                    // Example: base 10.00 with cuota 2.10 and 10% off gives total 12.10,
                    // discounted 10.89. The tax part is 10.89 - 100 * 10.89 / 121 = 1.89, leaving
                    // base 9.00. The surcharge part is worked out the same way with the surcharge
                    // rate alone, and only when the header tipoImpuesto is "3".
                    var totalConIvaSinRecargo = totalConIvaLineaDescontado - 100 * totalConIvaLineaDescontado / (imp.porcentaje!! + 100)
                    var totalConIvaSoloRecargo = if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                        totalConIvaLineaDescontado - 100 * totalConIvaLineaDescontado / (imp.porcentajeRECARGO!! + 100)
                    else
                        0f
                    var BASE_LINEA_DESCONTADO = cCore.round(totalConIvaLineaDescontado - totalConIvaSinRecargo - totalConIvaSoloRecargo, decimales)

                    var descontadoCuota = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentaje!! / 100, decimales)
                    var recargo: Float = if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                        cCore.round(BASE_LINEA_DESCONTADO * imp.porcentajeRECARGO!! / 100, decimales)
                    else
                        0f

                    // Tracks how much of the ticket-level discount is still unassigned after each
                    // tax line; a remainder under 0.01 in absolute value counts as zero.
                    descontadoAcumuladoBaseImponible -= baseAnterior - BASE_LINEA_DESCONTADO + recargoAnterior - recargo + cuotaAnterior - descontadoCuota

                    if (Math.abs(descontadoAcumuladoBaseImponible) < 0.01) {
                        descontadoAcumuladoBaseImponible = 0f
                    }

                    if (indice == numLineas && descontadoAcumuladoBaseImponible != 0f) {
                        val cuotaAjustada = descontadoCuota - descontadoAcumuladoBaseImponible
                    }

                    // The cuota computed below from the rounded base equals descontadoCuota.
                    // descuentoBase records the base reduction (1.00 in the example) and
                    // descuentoTotal the reduction of base, tax and surcharge together (1.21).
                    imp.base_Imponible = BASE_LINEA_DESCONTADO
                    val cuota = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentaje!! / 100f, decimales)
                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                        recargo = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentajeRECARGO!! / 100f, decimales)
                    }

                    imp.cuota = cuota
                    imp.recargo = recargo
                    imp.descuentoBase = baseAnterior - BASE_LINEA_DESCONTADO
                    imp.descuentoTotal = baseAnterior - BASE_LINEA_DESCONTADO + recargoAnterior - recargo + cuotaAnterior - cuota
                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                }
            }

            // The percentage, expressed as an amount of the header base, feeds the final
            // adjustment. Example: header base 100.00 at 10% gives 10.00.
            DTO_FIJO_EUROS = cCore.round(this.GetCabecera()!!.baseImponible!! * DTO_FIJO_PERCENT / 100f, decimales)
        } else {
            if (DTO_FIJO_EUROS != 0f) {
                // Amount discount: distribuidos records tax groups already seen, so a group's
                // shared base is counted only once.
                val distribuidos: ArrayList<String> = ArrayList()
                var totalBase = 0f
                var indices = 0
                var encontrado = false
                // Lines of the same tax group share one base, which is counted once
                synchronized(impuestosTicketLockObject) {
                    // totalBase sums base plus cuota plus recargo over the tax lines, taking a
                    // group's base once. Example: one group with base 10.00 and members at 2.10
                    // and 0.50 contributes 12.60. indices counts every tax line.
                    for (imp in TicketImpuestos) {
                        if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                            totalBase = totalBase + imp.base_Imponible!! + imp.cuota!! + imp.recargo!!
                            indices++
                        } else {
                            encontrado = false
                            for (i in distribuidos) {
                                if (pBasics.isEquals(i, imp.grupoImpuesto))
                                    encontrado = true
                            }
                            if (!encontrado) {
                                totalBase = totalBase + imp.base_Imponible!! + imp.cuota!! + imp.recargo!!
                                indices++
                                distribuidos.add(imp.grupoImpuesto!!)
                            } else {
                                totalBase = totalBase + imp.cuota!! + imp.recargo!!
                                indices++
                            }
                        }
                    }
                    distribuidos.clear()
                }

                // Type "2": the amount comes off totals that include tax, so each tax line's
                // with-tax total is cut and then split back into base and tax.
                if (APLICAR_MIN) {
                    TOTAL_TICKET_CON_IVA -= DTO_FIJO_EUROS

                    synchronized(impuestosTicketLockObject) {
                        var indice = 0
                        var cuotaDto = 0f

                        var baseImponible = 0f
                        var recargo = 0f
                        var cuota = 0f

                        var cuotaImpuesto = 0f
                        var diferenciaImpuestos = 0f

                        // A tax line whose group was already handled is skipped, because the first
                        // member of a group updates every member at once.
                        for (imp in TicketImpuestos) {
                            indice++
                            encontrado = false
                            if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                                encontrado = false
                            else {
                                for (i in distribuidos) {
                                    if (pBasics.isEquals(i, imp.grupoImpuesto))
                                        encontrado = true
                                }
                                if (!encontrado) {
                                    distribuidos.add(imp.grupoImpuesto!!)
                                }
                            }

                            if (!encontrado) {
                                if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                                    val baseAnterior = imp.base_Imponible!!
                                    val cuotaAnterior = imp.cuota!!
                                    val recargoAnterior = imp.recargo!!

                                    // The line's share of the discount is its with-tax total as a
                                    // percentage of totalBase.
                                    var factorReparto = (imp.base_Imponible!! + imp.cuota!! + imp.recargo!!) / totalBase * 100

                                    var descontado = 0f
                                    // The last counted tax line takes what is left, so rounded
                                    // shares add up to the whole discount. Example: 5.00 over
                                    // lines of 12.10 and 6.05 gives 3.33 to the first and 1.67 to
                                    // the second.
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * factorReparto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // The discount is taken from the line total, then split back into base, tax and surcharge
                                    val totalLinea = baseAnterior + cuotaAnterior + recargoAnterior - descontado
                                    // Example: 12.10 - 3.33 = 8.77 at 21% gives 8.77 / 1.21 =
                                    // 7.2479, rounded to 7.25, so cuota is 1.52 and base 7.25.
                                    cuota = totalLinea - cCore.round(totalLinea / ((100 + imp.porcentaje!!) / 100f), decimales)
                                    recargo = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                                        recargo = totalLinea - cCore.round(totalLinea / ((100 + imp.porcentajeRECARGO!!) / 100f), decimales)

                                    baseImponible = totalLinea - cuota - recargo
                                    imp.base_Imponible = baseImponible

                                    imp.cuota = cuota
                                    imp.recargo = recargo

                                    val desBase = baseAnterior - baseImponible
                                    imp.descuentoBase = cCore.round(desBase, decimales)
                                    imp.descuentoTotal = cCore.round(desBase, decimales) +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)

                                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                    diferenciaImpuestos = diferenciaImpuestos +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)
                                } else {
                                    // For a group, the members' cuotas, surcharges and rates are
                                    // summed, and the group's shared base is rebuilt from its
                                    // discounted total.
                                    baseImponible = imp.base_Imponible!!
                                    cuota = 0f
                                    recargo = 0f
                                    var porcent = 0f
                                    var porcentRecargo = 0f

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp2.grupoImpuesto, imp.grupoImpuesto)) {
                                            cuota += imp2.cuota!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo += imp2.recargo!!
                                            }
                                            porcent += imp2.porcentaje!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                porcentRecargo += imp2.porcentajeRECARGO!!
                                            }
                                        }
                                    }

                                    cuotaDto = (baseImponible + recargo + cuota) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // Example: base 10.00, members at 21% and 5% (total 12.60),
                                    // share 1.26: (12.60 - 1.26) * 100 / 126 = 9.00.
                                    baseImponible = (recargo + baseImponible + cuota - descontado) * 100 / (porcentRecargo + 100f + porcent)

                                    // Every member gets the same new base and its own rounded
                                    // cuota and recargo: 1.89 and 0.45 in the example.
                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp.grupoImpuesto, imp2.grupoImpuesto)) {
                                            val baseAnterior = imp2.base_Imponible!!
                                            val cuotaAnterior = imp2.cuota!!
                                            val recargoAnterior = imp2.recargo!!

                                            cuota = cCore.round(imp2.porcentaje!! * baseImponible / 100f, decimales)
                                            recargo = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo = cCore.round(imp2.porcentajeRECARGO!! * baseImponible / 100f, decimales)
                                            }

                                            imp2.base_Imponible = baseImponible
                                            imp2.cuota = cuota
                                            imp2.recargo = recargo
                                            val desBase = baseAnterior - baseImponible

                                            imp2.descuentoBase = cCore.round(desBase, decimales)
                                            imp2.descuentoTotal = cCore.round(desBase, decimales) +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)

                                            val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                            val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                            diferenciaImpuestos = diferenciaImpuestos +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)
                                        }
                                    }
                                }
                            }
                        }

                        // The discount amount is cut by the tax reduction, so it keeps only the
                        // base part, which the final adjustment subtracts from the header base.
                        DTO_FIJO_EUROS -= diferenciaImpuestos
                    }
                } else {
                    // Type "3": each share comes straight off the base and tax is recomputed on
                    // the smaller base. Example: base 100.00 at 21% with 10.00 off gives base
                    // 90.00 and cuota 18.90.
                    synchronized(impuestosTicketLockObject) {
                        var indice = 0
                        var cuotaDto = 0f

                        var baseImponible = 0f
                        var recargo = 0f
                        var cuota = 0f

                        var cuotaImpuesto = 0f

                        for (imp in TicketImpuestos) {
                            indice++
                            encontrado = false
                            if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                                encontrado = false
                            else {
                                for (i in distribuidos) {
                                    if (pBasics.isEquals(i, imp.grupoImpuesto))
                                        encontrado = true
                                }
                                if (!encontrado) {
                                    distribuidos.add(imp.grupoImpuesto!!)
                                }
                            }

                            if (!encontrado) {
                                if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                                    val baseAnterior = imp.base_Imponible!!
                                    val cuotaAnterior = imp.cuota!!
                                    var recargoAnterior = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                        recargoAnterior = imp.recargo!!
                                    }

                                    cuotaDto = (imp.base_Imponible!! + imp.cuota!! + imp.recargo!!) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // The ticket total drops by the share plus the tax and
                                    // surcharge on it: 10.00 plus 2.10 in the example.
                                    TOTAL_TICKET_CON_IVA -= descontado
                                    TOTAL_TICKET_CON_IVA -= cCore.round(imp.porcentaje!! * descontado / 100f, decimales)
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                                        TOTAL_TICKET_CON_IVA -= cCore.round(imp.porcentajeRECARGO!! * descontado / 100f, decimales)

                                    // The new base is the old base minus this tax line's share,
                                    // with no split through the rate.
                                    baseImponible = imp.base_Imponible!! - descontado
                                    cuota = cCore.round(imp.porcentaje!! * baseImponible / 100f, decimales)
                                    recargo = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                        recargo = cCore.round(imp.porcentajeRECARGO!! * baseImponible / 100f, decimales)
                                    }

                                    imp.base_Imponible = baseImponible
                                    imp.cuota = cuota
                                    imp.recargo = recargo

                                    val desBase = baseAnterior - baseImponible

                                    imp.descuentoBase = cCore.round(desBase, decimales)
                                    imp.descuentoTotal = cCore.round(desBase, decimales) +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)

                                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                } else {
                                    baseImponible = imp.base_Imponible!!
                                    cuota = 0f
                                    recargo = 0f
                                    var porcent = 0f
                                    var porcentRecargo = 0f

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp2.grupoImpuesto, imp.grupoImpuesto)) {
                                            cuota += imp2.cuota!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo += imp2.recargo!!
                                            }
                                            // Here the rates kept are those of the last group
                                            // member; only the summed cuota and recargo enter the
                                            // share.
                                            porcent = imp2.porcentaje!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                porcentRecargo = imp2.porcentajeRECARGO!!
                                            }
                                        }
                                    }

                                    cuotaDto = (baseImponible + recargo + cuota) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // The group's shared base drops by the share once, while the
                                    // ticket total also drops by each member's own tax on that
                                    // share in the loop below.
                                    TOTAL_TICKET_CON_IVA -= descontado
                                    baseImponible = baseImponible - descontado

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp.grupoImpuesto, imp2.grupoImpuesto)) {
                                            val baseAnterior = imp2.base_Imponible!!
                                            val cuotaAnterior = imp2.cuota!!
                                            var recargoAnterior = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargoAnterior = imp2.recargo!!
                                            }
                                            TOTAL_TICKET_CON_IVA -= cCore.round(imp2.porcentaje!! * descontado / 100f, decimales)
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                TOTAL_TICKET_CON_IVA -= cCore.round(imp2.porcentajeRECARGO!! * descontado / 100f, decimales)
                                            }

                                            cuota = cCore.round(baseImponible * imp2.porcentaje!! / 100f, decimales)
                                            recargo = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo = cCore.round(baseImponible * imp2.porcentajeRECARGO!! / 100f, decimales)
                                            }

                                            imp2.base_Imponible = baseImponible
                                            imp2.cuota = cuota
                                            imp2.recargo = recargo
                                            val desBase = baseAnterior - baseImponible

                                            imp2.descuentoBase = cCore.round(desBase, decimales)
                                            imp2.descuentoTotal = cCore.round(desBase, decimales) +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)

                                            val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                            val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no amount and no percentage, nothing is subtracted in the final adjustment.
                DTO_FIJO_EUROS = 0f
            }
        }

        // Puts any remaining difference against the ticket total on the last tax line
        if (!pBasics.isEquals("N", this.GetCabecera()!!.impuestoIncluido)) {
            // Only with tax-included prices: header base minus the discount plus all cuotas and
            // surcharges is compared with TOTAL_TICKET_CON_IVA, and any difference is moved into
            // the last tax line's cuota.
            synchronized(impuestosTicketLockObject) {
                var totalImpuestos = this.GetCabecera()!!.baseImponible!! - DTO_FIJO_EUROS
                val numImpuestos = TicketImpuestos.size
                var indice = 0
                for (imp in TicketImpuestos) {
                    indice++
                    totalImpuestos = totalImpuestos + imp.cuota!! + imp.recargo!!
                    // The check uses exact float inequality, so any difference, however small, is
                    // moved. Example: base 9.00, taxes 1.89 and a total of 10.90 add 0.01 to the
                    // cuota, and to descuentoTotal when that is not zero.
                    if (indice == numImpuestos && totalImpuestos != TOTAL_TICKET_CON_IVA) {
                        var dif_cuota = TOTAL_TICKET_CON_IVA - totalImpuestos
                        imp.cuota = imp.cuota!! + dif_cuota
                        if (imp.descuentoTotal != 0f)
                            imp.descuentoTotal += dif_cuota
                    }
                }
            }
        }
    }

    /**
     * Derives header figures from the tax lines: baseImponible is BASE_TOTAL_DTO minus each
     * rounded descuentoBase, importe is that base plus rounded taxes, and importe_Descuentos is
     * the rounded gross minus importe. The ticket stays frozen while the header is written, and
     * the previous flag is restored afterwards.
     */
    fun RecalculaTotales() {
        if (showLog) {
            Log.d("skTicket", "RecalculaTotales")
        }

        val decimals = cCore.pow(10.0, cCore.currencyDecimals.toDouble())
        val FreezeControl = this.IsFreezed
        this.Freeze()

        var cuotas = 0.0f
        // Example: BASE_TOTAL_DTO 10.00, one tax line with descuentoBase 1.00 and cuota 1.89,
        // gross 12.10 give base 9.00, importe 10.89 and discounts 1.21.
        var descuentos_baseImponible = BASE_TOTAL_DTO

        // Tax groups whose base discount has already been subtracted
        val IdImpuestosDescuentoAplicado = ArrayList<String>()

        synchronized(this.impuestosTicketLockObject) {
            for (imp in this.TicketImpuestos) {
                cuotas += cCore.round(imp.cuota, decimals)
                cuotas += cCore.round(imp.recargo, decimals)

                // Group members share one base and carry the same descuentoBase, so it is
                // subtracted only for the first member of each group.
                if (pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                    var skip = false
                    for (s in IdImpuestosDescuentoAplicado) {
                        if (pBasics.isEquals(s, imp.grupoImpuesto)) skip = true
                    }

                    if (!skip) {
                        descuentos_baseImponible -=
                            cCore.round(imp.descuentoBase, decimals)

                        IdImpuestosDescuentoAplicado.add(imp.grupoImpuesto!!)
                    }
                } else {
                    descuentos_baseImponible -=
                        cCore.round(imp.descuentoBase, decimals)
                }
            }
        }

        this.GetCabecera()!!.baseImponible = descuentos_baseImponible
        this.GetCabecera()!!.importe = this.TicketCabecera.baseImponible!! + cuotas
        // The discount total is taken from the unrounded importe above, with both sides rounded
        // before subtracting.
        this.TicketCabecera.importe_Descuentos = cCore.round(
            this.TicketCabecera.importe_Bruto,
            decimals
        ) - cCore.round(this.TicketCabecera.importe, decimals)

        // importe is set again, rounded, from the same base and tax sum.
        this.GetCabecera()!!.importe =
            cCore.round((this.TicketCabecera.baseImponible!! + cuotas), decimals)

        if (!FreezeControl) this.UnFreezeNoRecalc()
    }

    fun recalculateBaseFromTotal() {
    }

    /**
     * Sends onTicketChanged to every listener with no freeze check of its own; the handlers test
     * IsFreezed before calling it.
     */
    fun doMessage() {
        if (showLog) Log.d("skTicket", "doMessage() called")
        if (this.onTicketListener != null) {
            synchronized(onTicketListenerLockObject) {
                for (e in onTicketListener!!) {
                    e.onTicketChanged(this)
                }
            }
        }
    }

    /**
     * Drops the header user photo and the image on every line and payment. Each child is frozen
     * and released with UnFreezeNoMessage, so none of them sends a change message.
     */
    fun ClearImages() {
        this.Freeze()

        //Clear images from TicketCabecera
        this.GetCabecera()!!.usuarioCreacion_Foto = null

        //Clear images from TicketLineas
        synchronized(this.lineasLockObject) {
            for (e in this.GetLineasTicket()!!) {
                e.Freeze()
                e.imagenArticulo = null
                e.UnFreezeNoMessage()
            }
        }

        //Clear images from TicketPagos
        synchronized(this.pagosLockObject) {
            for (e in this.GetPagosTicket()!!) {
                e.Freeze()
                e.medioPago_Imagen = null
                e.UnFreezeNoMessage()
            }
        }

        // Leaves the ticket unfrozen whatever its state on entry, with no recalculation or
        // notification.
        this.UnFreezeNoRecalc()
    }

    fun ModifyCabeceraTicket() {
    }

    fun gsTL_TicketImpuestoRecordChanged(elemento: skTicketImpuesto) {
    }

}
