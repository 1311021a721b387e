/*
 * Holds one tax line of a ticket: tax code, rate, surcharge, taxable base and amount. This class
 * has no freeze flag, so each notifying setter calls the listener at once. The discount totals,
 * grupoImpuesto and totalConIva are stored without notifying, and instances sort by linea.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketImpuesto : Comparable<skTicketImpuesto> {
    var linea: Int? = null
        set(linea) {
            field = linea
            doMessage()
        }

    var codigo_Impuesto: String? = null

        set(codigoImpuesto) {
            field = codigoImpuesto
            doMessage()
        }

    var porcentaje: Float? = 0f
        set(porcentaje) {
            field = porcentaje
            doMessage()
        }

    var recargo: Float? = 0f
        set(recargo) {
            field = recargo
            doMessage()
        }

    var base_Imponible: Float? = 0f
        set(baseImponible) {
            field = baseImponible
            doMessage()
        }

    var cuota: Float? = 0f
        set(cuota) {
            field = cuota
            doMessage()
        }

    var tipo: String = "N"
        set(tipo) {
            field = tipo
            doMessage()
        }

    var porcentajeRECARGO: Float? = 0f
        set(porcentajeRECARGO) {
            field = porcentajeRECARGO
            doMessage()
        }

    var impuestoLineal: Float? = 0f
        set(impuestoLineal) {
            field = impuestoLineal
            doMessage()
        }

    @Transient
    var grupoImpuesto: String? = null

    private var DescuentoBase: Float? = 0f
    private var DescuentoTotal: Float? = 0f

    /**
     * A non-null view over the nullable DescuentoBase. If setDescuentoBase(null) has stored null,
     * reading this property throws NullPointerException. Assigning through either path does not
     * notify the listener.
     */
    var descuentoBase: Float
        get() = DescuentoBase!!
        set(value) { DescuentoBase = value }

    /**
     * Follows the same rule as descuentoBase, for the total discount.
     */
    var descuentoTotal: Float
        get() = DescuentoTotal!!
        set(value) { DescuentoTotal = value }

    /**
     * A transient working value with no setter hook, left out of any serialization that honors the
     * JVM transient flag.
     */
    @Transient
    var totalConIva: Float = 0.toFloat()

    @Transient
    internal var onTicketImpuestoListener: OnTicketImpuestoListener? = null


    fun setOnTicketImpuestoListener(listener: OnTicketImpuestoListener) {
        onTicketImpuestoListener = listener
    }

    fun clearAllListeners() {
        onTicketImpuestoListener = null
    }

    interface OnTicketImpuestoListener {
        fun onTicketImpuestoChanged(elemento: skTicketImpuesto)
    }

    fun setDescuentoBase(descuentoBase: Float?) {
        this.DescuentoBase = descuentoBase
    }

    fun setDescuentoTotal(descuentoTotal: Float?) {
        DescuentoTotal = descuentoTotal
    }

    private fun doMessage() {
        if (this.onTicketImpuestoListener != null) {
            onTicketImpuestoListener!!.onTicketImpuestoChanged(this)
        }
    }

    override fun compareTo(anotherItem: skTicketImpuesto): Int {
        return linea!!.minus(anotherItem.linea!!)
    }


}
