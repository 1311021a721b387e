/*
 * Holds one tax entry of a ticket line: text codes for the tax, its type and its calculation kind,
 * plus the IVA percent, the surcharge percent and a linear tax amount. Each property assignment
 * calls doMessage, which passes this object to the one registered listener, if any.
 */
package com.zenvatix.siodroid.commons.persistence

class skTicketLineaImpuesto : Comparable<skTicketLineaImpuesto> {

    internal var onTicketLineaImpuestoListener: OnTicketLineaImpuestoListener? = null

  var impuesto: String? = null
            set(value) {
              field = value

              doMessage()
            }

  var tipoImpuesto: String? = null
            set(value) {
              field = value

              doMessage()
            }

  var tipoCalculo: String? = null
            set(value) {
              field = value

              doMessage()
            }

  /**
   * The three Float fields start at 0.0f rather than null but still accept null; every assignment,
   * even of the same value, triggers a notification.
   */
  var porcentajeIVA: Float? = 0.0f
            set(value) {
              field = value

              doMessage()
            }

  var porcentajeRECARGO: Float? = 0.0f
            set(value) {
              field = value

              doMessage()
            }

  var impuestoLINEAL: Float? = 0.0f
            set(value) {
              field = value

              doMessage()
            }

  fun setOnTicketLineaImpuestoListener(listener: OnTicketLineaImpuestoListener) {
    this.onTicketLineaImpuestoListener = listener
  }

  fun clearAllListeners() {
    this.onTicketLineaImpuestoListener = null
  }

  private fun doMessage() {
    val listener = this.onTicketLineaImpuestoListener

    if (listener != null)
      listener.onTicketLineaImpuestoChanged(this)
  }

  interface OnTicketLineaImpuestoListener {
    fun onTicketLineaImpuestoChanged(elemento: skTicketLineaImpuesto)
  }
  override fun compareTo(other: skTicketLineaImpuesto): Int {
    /**
     * FUNCIONALIDAD POR DEFECTO
     */

    return 0;
  }
}
