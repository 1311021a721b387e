/*
 * Holds a clase/valor pair and reports every assignment to either property to one optional
 * listener, passing the object itself so the listener can read the new state.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketInfoExtra : Comparable<skTicketInfoExtra> {

    internal var onTicketInfoExtraListener: OnTicketInfoExtraListener? = null

    var clase: String? = null
        set(value) {
            field = value

            doMessage()
        }
    var valor: String? = null
        set(value) {
            field = value

            doMessage()
        }

    fun setOnTicketInfoExtraListener(listener: OnTicketInfoExtraListener) {
        this.onTicketInfoExtraListener = listener
    }

    fun clearAllListeners() {
        this.onTicketInfoExtraListener = null
    }

    private fun doMessage() {
        // Read into a local once so the null check and the call use the same reference; with no
        // listener set, assignments just store the value.
        val listener = this.onTicketInfoExtraListener

        listener?.onTicketInfoExtraChanged(this)
    }

    interface OnTicketInfoExtraListener {
        fun onTicketInfoExtraChanged(elemento: skTicketInfoExtra)
    }

    override fun compareTo(anotherItem: skTicketInfoExtra): Int {
        /**
         * FUNCIONALIDAD POR DEFECTO
         */

        return 0;
    }

}
