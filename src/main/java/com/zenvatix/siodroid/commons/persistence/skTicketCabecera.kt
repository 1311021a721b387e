/*
 * Holds the header data of a ticket as mutable properties and reports changes to one registered
 * listener. Most setters store the value and then call doMessage, which passes the whole object to
 * the listener unless the header is frozen. Freeze and UnFreeze bracket a batch of edits: while
 * frozen, setters still store values but send nothing, and UnFreeze sends a single notification
 * afterward. infoExtra, IdLocal and IVAINCLUIDO are stored without notifying. SerieFiscal and
 * IdLocal store an empty string for any value that pBasics.isNotNullAndEmpty rejects.
 */
package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics

class skTicketCabecera {
    /**
     * Set only by Freeze and UnFreeze. While it is true, doMessage sends nothing, so edits made in
     * that window are reported only through the callback that UnFreeze makes.
     */
    private var IsFreezed: Boolean = false

    var fechaCreacion: String? = null
        set(fechaCreacion) {
            field = fechaCreacion
            doMessage()
        }

    var usuarioCreacion: String? = null
        set(usuarioCreacion) {
            field = usuarioCreacion
            doMessage()
        }

    var codigoCocina: Int? = 0
        set(codigoCocina) {
            field = codigoCocina
            doMessage()
        }


    var numImpresiones: Float? = 0f
        set(numImpresiones) {
            field = numImpresiones
            doMessage()
        }

    var fechaModificacion: String? = null
        set(fechaModificacion) {
            field = fechaModificacion
            doMessage()
        }

    var usuarioCreacion_Nombre: String? = null
        set(usuarioCreacionNombre) {
            field = usuarioCreacionNombre
            doMessage()
        }

    var usuarioCreacion_Foto: ByteArray? = null
        set(usuarioCreacionFoto) {
            field = usuarioCreacionFoto
            doMessage()
        }

    var tarifa_Nombre: String? = null
        set(tarifaNombre) {
            field = tarifaNombre
            doMessage()
        }

    var nombreParking: String? = null
        set(nombreParking) {
            field = nombreParking
            doMessage()
        }

    var comensales: Int? = 1
        set(comensales) {
            field = comensales
            doMessage()
        }

    var comensales_originales: Int? = 1
        set(comensalesOriginales) {
            field = comensalesOriginales
            doMessage()
        }

    var usuarioCobro_Nombre: String? = null

        set(usuarioCobroNombre) {
            field = usuarioCobroNombre
            doMessage()
        }

    var fechaTicket: String? = null
        set(fechaTicket) {
            field = fechaTicket
            doMessage()
        }

    var jornada: String? = null
        set(jornada) {
            field = jornada
            doMessage()
        }

    var totalDividir: Float? = 0f
        set(totalDividir) {
            field = totalDividir
            doMessage()
        }

    var dividirEntre: Float? = 0f
        set(dividirEntre) {
            field = dividirEntre
            doMessage()
        }

    var tipo: String? = null
        set(tipo) {
            field = tipo
            doMessage()
        }

    var jornadaTxt: String? = null
        set(jornada) {
            field = jornada
            doMessage()
        }

    var puesto_Nombre: String? = null
        set(puestoNombre) {
            field = puestoNombre
            doMessage()
        }

    var usuarioTips: String? = null
        set(usuarioTips) {
            field = usuarioTips
            doMessage()
        }

    var usuarioCobro: String? = null
        set(usuarioCobro) {
            field = usuarioCobro
            doMessage()
        }

    var tarifa: String? = null
        set(tarifa) {
            field = tarifa
            doMessage()
        }

    var cliente: String? = null
        set(cliente) {
            field = cliente
            doMessage()
        }

    var estado: String? = null
        set(estado) {
            field = estado
            doMessage()
        }

    var cliente_Nombre: String? = null
        set(clienteNombre) {
            field = clienteNombre
            doMessage()
        }

    var caja: String? = null
        set(caja) {
            field = caja
            doMessage()
        }

    var fechaCobro: String? = null
        set(fechaCobro) {
            field = fechaCobro
            doMessage()
        }

    var numticket: Int? = 0
        set(numticket) {
            field = numticket
            doMessage()
        }

    var numfiscal: Int? = 0
        set(numfiscal) {
            field = numfiscal
            doMessage()
        }

    var importe: Float? = 0f
        set(importe) {
            field = importe
            doMessage()
        }

    var baseImponible: Float? = 0f
        set(baseImponible) {
            field = baseImponible
            doMessage()
        }

    var impuestos: Float? = 0f
        set(impuestos) {
            field = impuestos
            doMessage()
        }

    var cajaAbono: String? = null
        set(cajaAbono) {
            field = cajaAbono
            doMessage()
        }

    var zona: String = ""
        set(zona) {
            field = zona
            doMessage()
        }

    /**
     * Has no custom setter, so changing it never triggers the listener; the change reaches the
     * listener only when another property changes or UnFreeze runs.
     */
    var infoExtra: String? = null

    var puesto: String = ""
        set(puesto) {
            field = puesto
            doMessage()
        }

    var tipoTicket: String = "1"
        set(tipoticket) {
            field = tipoticket
            doMessage()
        }

    var importe_Bruto: Float? = 0f
        set(importeBruto) {
            field = importeBruto
            doMessage()
        }

    var importe_Descuentos: Float? = 0f
        set(importeDescuentos) {
            field = importeDescuentos
            doMessage()
        }

    var codigoAbono: Int? = 0
        set(codigoAbono) {
            field = codigoAbono
            doMessage()
        }

    var owner: String = ""
        set(owner) {
            field = owner
            doMessage()
        }

    var cajaFiscal: String = ""
        set(cajaFiscal) {
            field = cajaFiscal
            doMessage()
        }

    var SerieFiscal: String = ""
        get() {
            // The getter also writes an empty string back whenever pBasics.isNotNullAndEmpty
            // rejects the stored value, so callers see the same normalized value the setter would
            // have stored.
            if (!pBasics.isNotNullAndEmpty(field))
                field = ""

            return field
        }

        set(serieFiscal) {
            // Rejected input is stored as an empty string instead of the given value, and the
            // listener is notified in either case.
            if (!pBasics.isNotNullAndEmpty(serieFiscal))
                field = ""
            else
                field = serieFiscal

            doMessage()
        }

    /**
     * Normalized like SerieFiscal on read and write, but its setter does not call doMessage, so
     * assigning it never reaches the listener.
     */
    var IdLocal: String = ""
        get() {
            if (!pBasics.isNotNullAndEmpty(field))
                field = ""

            return field
        }

        set(value) {
            if (!pBasics.isNotNullAndEmpty(value))
                field = ""
            else
                field = value

        }

    var tipoVenta: String = "00"
        set(tipoVenta) {
            field = tipoVenta
            doMessage()
        }

    var tipoImpuesto: String = "1"
        set(tipoImpuesto) {
            field = tipoImpuesto
            doMessage()
        }

    var impuestoIncluido: String = "S"
        set(impuestoIncluido) {
            field = impuestoIncluido
            doMessage()
        }

    /**
     * A plain field without a setter hook, kept apart from impuestoIncluido; changes to it are not
     * reported.
     */
    var IVAINCLUIDO: Boolean = true


    var reportZ: Int? = 0
        set(reportz) {
            field = reportz
            doMessage()
        }

    /**
     * Marked transient at the JVM level, so serializers that skip transient fields leave the
     * listener out, and a deserialized header has no listener until setOnTicketCabeceraListener is
     * called.
     */
    @Transient
    internal var onTicketCabeceraListener: OnTicketCabeceraListener? = null

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnTicketCabeceraListener(listener: OnTicketCabeceraListener) {
        onTicketCabeceraListener = listener
    }

    fun clearAllListeners() {
        onTicketCabeceraListener = null
    }

    /**
     * Does not notify; pair it with UnFreeze to resume notifications.
     */
    fun Freeze() {
        IsFreezed = true
    }

    /**
     * Notifies once even if nothing changed while frozen, provided a listener is set.
     */
    fun UnFreeze() {
        IsFreezed = false
        doMessage()
    }

    /**
     * Both checks must pass, a registered listener and an unfrozen header; otherwise the call does
     * nothing.
     */
    private fun doMessage() {
        if (this.onTicketCabeceraListener != null) {
            if (!IsFreezed) {
                onTicketCabeceraListener!!.onTicketCabeceraChanged(this)
            }
        }
    }

    /**
     * Receives the header itself rather than the changed property, so the listener has to read
     * whatever fields it needs.
     */
    interface OnTicketCabeceraListener {
        fun onTicketCabeceraChanged(elemento: skTicketCabecera)
    }
}
