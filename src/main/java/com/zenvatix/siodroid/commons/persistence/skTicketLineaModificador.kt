/*
 * Records a modifier applied to a ticket line: the line number plus the code and name of the
 * modifier and of its chosen value. Setting any property notifies the single listener with this
 * object.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketLineaModificador : Comparable<skTicketLineaModificador> {
    internal var onTicketLineaModificadorListener: OnTicketLineaModificadorListener? = null
    var linea: Int? = null
        set(value) {
            field = value

            doMessage()
        }
    var codigoModificador: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var nombreModificador: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var codigoModificadorValor: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var nombreModificadorValor: String? = null
        set(value) {
            field = value

            doMessage()
        }

    fun setOnTicketLineaModificadorListener(listener: OnTicketLineaModificadorListener) {
        this.onTicketLineaModificadorListener = listener
    }

    fun clearAllListeners() {
        this.onTicketLineaModificadorListener = null
    }

    private fun doMessage() {
        val listener = this.onTicketLineaModificadorListener

        listener?.onTicketLineaModificadorChanged(this)
    }

    interface OnTicketLineaModificadorListener {
        fun onTicketLineaModificadorChanged(elemento: skTicketLineaModificador)
    }

    override fun compareTo(anotherItem: skTicketLineaModificador): Int {
        return linea!! - anotherItem.linea!!
    }
}
