/*
 * Holds one discount line of a ticket and reports each change to a single listener, using the same
 * freeze mechanism as the ticket header. Instances sort by linea.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketDto : Comparable<skTicketDto> {
    private var IsFreezed: Boolean? = false


    var tipo: String? = null
        set(tipo) {
            field = tipo
            doMessage()
        }

    var descuento: String? = null
        set(descuento) {
            field = descuento
            doMessage()
        }

    var linea: Int? = null
        set(linea) {
            field = linea
            doMessage()
        }

    var descuento_Importe: Float = 0.toFloat()
        set(descuentoImporte) {
            field = descuentoImporte
            doMessage()
        }

    var descuento_Percent: Float = 0.toFloat()
        set(descuentoPercent) {
            field = descuentoPercent
            doMessage()
        }

    var descuento_Nombre: String? = null
        set(descuentoNombre) {
            field = descuentoNombre
            doMessage()
        }

    /**
     * Transient, so serialized copies carry no listener.
     */
    @Transient
    internal var onTicketDtoListener: OnTicketDtoListener? = null

    fun setOnTicketDtoListener(listener: OnTicketDtoListener) {
        onTicketDtoListener = listener
    }

    fun clearAllListeners() {
        onTicketDtoListener = null
    }

    fun Freeze() {
        IsFreezed = true
    }

    fun UnFreeze() {
        IsFreezed = false
        doMessage()
    }

    /**
     * Resumes notifications without sending the catch-up callback that UnFreeze makes, so changes
     * made while frozen stay unreported.
     */
    fun UnFreezeNoMessage() {
        IsFreezed = false
    }


    interface OnTicketDtoListener {
        fun onTicketDtoChanged(elemento: skTicketDto)
    }

    private fun doMessage() {
        if (this.onTicketDtoListener != null) {
            // Sends only when the flag is exactly false.
            if (IsFreezed == false) {
                onTicketDtoListener!!.onTicketDtoChanged(this)
            }
        }
    }

    override fun compareTo(anotherItem: skTicketDto): Int {
        return linea!!.minus(anotherItem.linea!!)
    }
}
