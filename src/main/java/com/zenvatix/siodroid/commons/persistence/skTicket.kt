package com.zenvatix.siodroid.commons.persistence

import android.util.Log
import com.zenvatix.siobase.common.pBasics
import java.util.Collections

class skTicket {
    @Transient
    private var BASE_TOTAL: Float = 0.toFloat()
    @Transient
    private var BASE_TOTAL_DTO: Float = 0.toFloat()
    @Transient
    private var A_DESCONTAR: Float = 0.toFloat()
    @Transient
    private var A_DESCONTAR_CON_IVA: Boolean = false
    @Transient
    internal var TOTAL_TICKET_CON_IVA: Float = 0.toFloat()
    @Transient
    private var showLog: Boolean = false

    interface OnTicketListener {
        fun onLineaAdded(linea: skTicketLinea)
        fun onCobroAdded(linea: skTicketPago)
        fun onInfoExtraAdded(linea: skTicketInfoExtra)
        fun onTicketChanged(elemento: skTicket)
    }

    @Transient
    private val onTicketListenerLockObject = Any()

    @Transient
    var onTicketListener: ArrayList<OnTicketListener>? = ArrayList()

    /**
     * Discounts are applied with IVA unless this is changed.
     */
    init {
        A_DESCONTAR_CON_IVA = true
    }

    fun addOnTicketListener(listener: OnTicketListener) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.add(listener) }
    }

    fun removeOnTicketListener(listener: OnTicketListener) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.remove(listener) }
    }

    /**
     * The argument is ignored, and every ticket listener is removed.
     */
    fun clearOnTicketListener(listener: OnTicketListener?) {
        synchronized(onTicketListenerLockObject) { onTicketListener!!.clear() }
    }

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

    @Transient
    protected var OTLL: skTicketLinea.OnTicketLineaListener = object : skTicketLinea.OnTicketLineaListener {
        override fun onTicketLineaChanged(elemento: skTicketLinea) {
            gsTL_TicketLineaRecordChanged(elemento)
        }
    }

    /**
     * Starts frozen, so edits cause no recalculation or notification until UnFreeze or
     * UnFreezeNoRecalc.
     */
    var IsFreezed = true

    @Transient
    val descuentosLockObject = Object()
    @Transient
    val lineasLockObject = Object()
    @Transient
    val suplementosLockObject = Object()
    @Transient
    val modificadoresLockObject = Object()
    @Transient
    val impuestosLineasLockObject = Object()
    @Transient
    val impuestosTicketLockObject = Object()
    @Transient
    val pagosLockObject = Object()
    @Transient
    val infoextraLockObject = Object()

    private val TicketCabecera = skTicketCabecera()
    private val TicketLineas = ArrayList<skTicketLinea>()
    private val TicketDtos = ArrayList<skTicketDto>()
    private val TicketPagos = ArrayList<skTicketPago>()
    private val TicketImpuestos = ArrayList<skTicketImpuesto>()
    private val TicketInfoExtra = ArrayList<skTicketInfoExtra>()

    init {
        TicketCabecera.onTicketCabeceraListener = object : skTicketCabecera.OnTicketCabeceraListener {
            override fun onTicketCabeceraChanged(elemento: skTicketCabecera) {
                TicketCabecera_TicketCabeceraRecordChanged(elemento)
            }
        }
    }
    /**
     * The listener fields are transient and not stored with the data. This puts the header and
     * line listeners back and sets each line's ticketRef.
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

    fun resetIvaPorLinea() {
        if (pBasics.isEquals("N", GetCabecera().impuestoIncluido)) {
            //Es sin iva.
            synchronized(lineasLockObject) {
                // Every line and supplement gets its ex-tax price through UnFreezeNoMessage first,
                // and UnFreeze runs only in the second pass below, so any per-line notification
                // comes after all of them hold the new values. Nothing changes unless
                // impuestoIncluido is "N".
                for (linea in TicketLineas) {
                    linea.Freeze()
                    linea.sinIva = true
                    linea.importeArticulo = linea.importeArticuloBase
                    linea.UnFreezeNoMessage()
                    for (supl in linea.GetSuplementos()) {
                        supl.Freeze()
                        supl.sinIva = true
                        supl.importeArticulo = supl.importeArticuloBase
                        supl.UnFreezeNoMessage()
                    }
                }

                for (linea in TicketLineas) {
                    linea.UnFreeze()
                    for (supl in linea.GetSuplementos()) {
                        supl.UnFreeze()
                    }
                }
            }
        }
    }

    fun InitializeCamposCalculados() {
        // Runs without lineasLockObject and sets the back reference on every line and supplement.
        for (linea in GetLineasTicket()) {
            linea.ticketRef = this
            for (supl in linea.GetSuplementos()) {
                supl.ticketRef = this
            }
        }
    }

    fun Freeze() {
        IsFreezed = true
    }

    /**
     * Taxes are recalculated before totals, and listeners are told only after the flag is cleared.
     */
    fun UnFreeze() {
        RecalculaImpuestos()
        RecalculaTotales()
        IsFreezed = false

        // Notificamos al Ticket.
        doMessage()
    }

    fun UnFreezeNoRecalc() {
        IsFreezed = false
    }

    fun GetCabecera(): skTicketCabecera {
        return TicketCabecera
    }

    fun TicketCabecera_TicketCabeceraRecordChanged(elemento: skTicketCabecera) {
        // IVA amounts are adjusted even while frozen. Only the recalculation and notification wait
        // for UnFreeze.
        AjustaImportesIva()
        if (!IsFreezed) {
            RecalculaImpuestos()
            RecalculaTotales()
            doMessage()
        }
    }

    fun AddLineaTicket(): skTicketLinea {
        val rVal = skTicketLinea()
        rVal.ticketRef = this
        rVal.estado = "A"
        rVal.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(rVal)
        }

        // Notificamos al Ticket.
        // No hacemos el recalculo de impuestos/totales porque esto ocurrirá cuando se modifique la linea y ya la recalculará entonces.
        if (!IsFreezed && onTicketListener != null) {
            synchronized(onTicketListenerLockObject) {
                // The list is iterated under the lock. A callback that adds or removes a listener
                // changes the list while it is being read.
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(rVal)
                }
            }
        }

        return rVal
    }

    fun AddTicketLinea(gsTL: skTicketLinea): skTicketLinea {
        gsTL.ticketRef = this
        gsTL.estado = "A"
        gsTL.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(gsTL)
        }

        // Notificamos al Ticket.
        // No hacemos el recalculo de impuestos/totales porque esto ocurrirá cuando se modifique la linea y ya la recalculará entonces.
        if (onTicketListener != null) {
            // Listeners are told even while the ticket is frozen.
            synchronized(onTicketListenerLockObject) {
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(gsTL)
                }
            }
        }

        return gsTL
    }


    /**
     * Lets the caller finish setting up the line before calling notifyTicketLineaAdded.
     */
    fun AddTicketLineaNoNotifyCreation(gsTL: skTicketLinea): skTicketLinea {
        gsTL.ticketRef = this
        gsTL.estado = "A"
        gsTL.addOnTicketLineaListener(OTLL)
        synchronized(lineasLockObject) {
            TicketLineas.add(gsTL)
        }

        return gsTL
    }

    fun notifyTicketLineaAdded(gsTL: skTicketLinea){
        if (onTicketListener != null) {
            synchronized(onTicketListenerLockObject) {
                for (listener in onTicketListener!!) {
                    listener.onLineaAdded(gsTL)
                }
            }
        }
    }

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
     * Returns the first line with that number, whatever its estado.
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

    /**
     * This is the live list, not a copy. Callers that iterate or change it should hold
     * lineasLockObject.
     */
    fun GetLineasTicket(): ArrayList<skTicketLinea> {
        return TicketLineas
    }

    fun GetLineaTicketByArticulo(articulo: String): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo && pBasics.isEquals("A", li.estado)) {
                    return li
                }
            }
        }
        return null
    }

    fun GetLineaTicketByArticulo(articulo: String, tipo: String): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo &&
                    pBasics.isEquals(
                        "A",
                        li.estado
                    ) && pBasics.isEquals(li.tipo, tipo)
                ) {
                    return li
                }
            }
        }
        return null
    }

    fun GetLineaTicketByArticuloInPack(articulo: String, PERTENECEA: skTicketLinea): skTicketLinea? {
        synchronized(lineasLockObject) {
            for (li in GetLineasTicket()) {
                if (li.codigoArticulo == articulo &&
                    pBasics.isEquals(
                        "A",
                        li.estado
                    ) && pBasics.isEquals(li.perteneceA, PERTENECEA.linea)
                ) {
                    return li
                }
            }
        }
        return null
    }

    /**
     * Removes the line and renumbers the rest. No recalculation or notification happens here.
     */
    fun DeleteLineaTicket(linea: skTicketLinea?) {
        if (linea != null) {
            synchronized(lineasLockObject) {
                GetLineasTicket().remove(linea)
            }
            SortLineasTicket()
        }
    }

    fun DeleteLineaTicket(linea: Int?) {
        val gsTL = GetLineaTicket(linea)
        if (gsTL != null) {
            synchronized(lineasLockObject) {
                GetLineasTicket().remove(gsTL)
            }
            SortLineasTicket()
        }
    }

    fun SortLineasTicket() {
        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                linea.ticketRef = this
            }
        }
        synchronized(lineasLockObject) {
            // Sorting uses the natural order of skTicketLinea, then linea is renumbered to the
            // zero-based position. After removing the middle of three lines, the other two become
            // 0 and 1.
            Collections.sort(GetLineasTicket())
            for (linea in GetLineasTicket()) {
                linea.linea = GetLineasTicket().indexOf(linea)
            }
        }
    }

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

    fun GetActiveLinesCount(): Int {
        var rVal = 0
        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                if (pBasics.isEquals(linea.estado, "A")) {
                    rVal++
                }
            }
        }
        return rVal
    }

    /**
     * Value is a zero-based position among lines whose estado is "A", counting only lines with
     * that product code when one is given. For estados A, B, A and value 1, the third line is
     * returned.
     */
    fun GetActiveLine(value: Int, producto: String? = null): skTicketLinea? {
        synchronized(lineasLockObject) {
            var i = -1
            for (linea in GetLineasTicket()) {
                if (pBasics.isEquals(linea.estado, "A")) {
                    if (pBasics.isNotNullAndEmpty(producto)) {
                        if (pBasics.isEquals(producto, linea.codigoArticulo)) {
                            i++
                        }
                    } else {
                        i++
                    }
                }
                if (i == value) {
                    return linea
                }
            }
        }
        return null
    }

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

}
