package com.zenvatix.siodroid.commons.persistence

import android.util.Log
import com.zenvatix.siobase.common.pBasics

// This excerpt is one part of the skTicket class. It holds the ticket's total
// recalculation, change notification to listeners, image clearing, and a few
// hooks. The members used here that are declared in the other parts are:
//   fun Freeze()
//   fun UnFreezeNoRecalc()
//   fun GetCabecera(): skTicketCabecera?
//   fun GetLineasTicket(): ArrayList<skTicketLinea>?
//   @JvmOverloads fun GetActiveLine(i: Int, s: String? = null): skTicketLinea
//   fun GetPagosTicket(): ArrayList<skTicketPago>?
class skTicket {
    interface OnTicketListener {
        fun onTicketChanged(elemento: skTicket?)

        fun onLineaAdded(linea: skTicketLinea?)

        fun onCobroAdded(linea: skTicketPago?)

        fun onInfoExtraAdded(linea: skTicketInfoExtra?)
    }

    @Transient
    private val onTicketListenerLockObject = Any()

    @Transient
    private var onTicketListener: ArrayList<OnTicketListener>? = ArrayList()

    private var IsFreezed: Boolean = true

    @Transient
    private val impuestosTicketLockObject = Any()

    private val TicketCabecera = skTicketCabecera()

    private val TicketImpuestos = ArrayList<skTicketImpuesto>()

    fun RecalculaTotales() {
        if (showLog) {
            Log.d("skTicket", "RecalculaTotales")
        }

        val decimals = cCore.pow(10.0, cCore.currencyDecimals)
        // Saved so the ticket is unfrozen at the end only if it was not already frozen when
        // called, leaving an outer Freeze in force.
        val FreezeControl = this.IsFreezed
        this.Freeze()

        var cuotas = 0.0f
        // The base starts from BASE_TOTAL_DTO and every discount is taken off it.
        var descuentos_baseImponible = BASE_TOTAL_DTO

        // Tax groups whose base discount has already been subtracted
        val IdImpuestosDescuentoAplicado = ArrayList<String>()

        synchronized(this.impuestosTicketLockObject) {
            for (imp in this.TicketImpuestos) {
                // Cuota and recargo are rounded one by one, so the total tax is the sum of rounded
                // amounts.
                cuotas += cCore.round(imp.cuota, decimals)
                cuotas += cCore.round(imp.recargo, decimals)

                // Within one grupoImpuesto the base discount is subtracted only once: two entries
                // in group "A" with descuentoBase 5 reduce the base by 5, not 10. Entries with no
                // group always subtract their own.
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
        // Uses the unrounded importe set just above, so this must run before importe is replaced
        // by its rounded value.
        this.TicketCabecera.importe_Descuentos = cCore.round(
            this.TicketCabecera.importe_Bruto,
            decimals
        ) - cCore.round(this.TicketCabecera.importe, decimals)

        this.GetCabecera()!!.importe =
            cCore.round((this.TicketCabecera.baseImponible!! + cuotas), decimals)

        if (!FreezeControl) this.UnFreezeNoRecalc()
    }

    @Transient
    private var BASE_TOTAL_DTO = 0f

    fun recalculateBaseFromTotal() {
    }

    @Transient
    private val lineasLockObject = Any()

    @Transient
    private val pagosLockObject = Any()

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

    fun ClearImages() {
        this.Freeze()

        //Clear images from TicketCabecera
        this.GetCabecera()!!.usuarioCreacion_Foto = null

        //Clear images from TicketLineas
        synchronized(this.lineasLockObject) {
            // Each line is frozen and released without a message, so clearing images raises no
            // per-line notification.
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

        // Images do not change amounts, so totals are not recalculated here.
        this.UnFreezeNoRecalc()
    }

    @Transient
    private var showLog: Boolean = false

    fun ModifyCabeceraTicket() {
    }

    fun gsTL_TicketImpuestoRecordChanged(elemento: skTicketImpuesto) {
    }
}
