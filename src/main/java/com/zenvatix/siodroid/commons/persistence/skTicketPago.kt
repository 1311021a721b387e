/*
 * Holds one payment on a ticket: line number, creator, payment method, currency, amounts, state,
 * cash-register and part codes, voucher and transaction data. Assigning any property from linea
 * through transactionDateTime calls doMessage, which notifies up to two listeners, the settable
 * onTicketPagoListener and the public onTicketPagoListenerINTERNAL. Freeze suppresses both
 * notifications so several fields can be assigned silently; UnFreeze then sends one notification,
 * while UnFreezeNoMessage lifts the block without sending any.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketPago : Comparable<skTicketPago> {

    internal var onTicketPagoListener: OnTicketPagoListener? = null
    /**
     * Public and assigned directly; clearAllListeners leaves it in place, so it keeps receiving
     * changes after that call.
     */
    var onTicketPagoListenerINTERNAL: OnTicketPagoListener? = null
    /**
     * While true, doMessage skips both listeners; the setters still store their values.
     */
    private var IsFreezed : Boolean = false

  var linea: Int? = null
        set(value) {
            field = value

            doMessage()
        }
    var fechaCreacion: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var usuarioCreacion: String? = null
        set(value) {
            field = value
            doMessage()
        }
    var medioPago: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var divisa: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var importe: Float? = 0.0f
        set(value) {
            field = value

            doMessage()
        }
    var importeDivisa: Float? = 0.0f
        set(value) {
            field = value

            doMessage()
        }
    var totalRecibido: Float? = 0.0f
        set(value) {
            field = value

            doMessage()
        }
    var estado: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var medioPago_Nombre: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var divisa_Nombre: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var medioPago_Imagen: ByteArray? = null
        set(value) {
            field = value

            doMessage()
        }
    var cajaCobro: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var cajaParte: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var codigoParte: Int? = null
        set(value) {
            field = value
            doMessage()
        }

    var vale: String = ""
        set(value) {
            field = value

            doMessage()
        }
    var transactionOrder: String = ""
        set(value) {
            field = value

            doMessage()
        }
    var transactionSignature: ByteArray? = null
        set(value) {
            field = value

            doMessage()
        }

    var transactionDateTime: String? = null
        set(value) {
            field = value

            doMessage()
        }

    ///region PAYMENT
    var paymenT_ID: String? = null
    /**
     * These paymenT_ fields, like paymenT_ID above, have no custom setter, so assigning them
     * notifies no listener and ignores Freeze.
     */
    var paymenT_AMOUNT: String? = null
    var paymenT_PREAUTH: String? = null
    var paymenT_ORDERID: String? = null
    var paymenT_AUTHCODE: String? = null
    var paymenT_DATETIME: String? = null
    var paymenT_CARDHOLDERNAME: String? = null
    var paymenT_CARDHOLDERNUMBER: String? = null
    var paymenT_INFOEXTRA: String? = null
    ///endregion

    fun setOnTicketPagoListener(listener: OnTicketPagoListener) {
        this.onTicketPagoListener = listener
    }

    fun clearAllListeners() {
        this.onTicketPagoListener = null
    }

    private fun doMessage() {
        val listener = this.onTicketPagoListener

        if (listener != null)
            // The freeze check is repeated for each listener; with both set, an unfrozen change
            // calls the external listener first, then the INTERNAL one.
            if (!IsFreezed)
                listener.onTicketPagoChanged(this)

        val listenerINTERNAL = this.onTicketPagoListenerINTERNAL
        if (listenerINTERNAL != null)
            if (!IsFreezed)
                listenerINTERNAL.onTicketPagoChanged(this)
    }

    interface OnTicketPagoListener {
        fun onTicketPagoChanged(elemento: skTicketPago)
    }
    override fun compareTo(other: skTicketPago): Int {
        // Sorts ascending by linea, e.g. 2 against 7 gives -5; a null linea on either side throws
        // NullPointerException.
        return linea!! - other.linea!!
    }

    /**
     * FUNCIONES PARA CONGELAR / DESCONGELAR LAS NOTIFICACIONES DE CAMBIO
     */
    fun Freeze() {
        IsFreezed = true
    }
    fun UnFreeze() {
        IsFreezed = false
        // One call reports the net result of all assignments made while frozen, and it fires even
        // if none were made.
        doMessage()
    }
    fun UnFreezeNoMessage() {
        IsFreezed = false
    }
}
