package com.zenvatix.siodroid.commons.persistence

import android.annotation.SuppressLint
import com.zenvatix.siobase.common.pBasics

class skTicket {
    /**
     * The lock objects and listeners are transient, so they are left out of serialization along
     * with the ticket data.
     */
    @Transient
    private val onTicketListenerLockObject = Object()
    @Transient
    private var onTicketListener: ArrayList<OnTicketListener>? = ArrayList()
    /**
     * Starts frozen. While frozen, recalculation, doMessage and the added-item events are all
     * skipped.
     */
    private var IsFreezed = true
    @Transient
    private val descuentosLockObject = Object()
    @Transient
    private val lineasLockObject = Object()
    @Transient
    private val impuestosTicketLockObject = Object()
    @Transient
    private val pagosLockObject = Object()

    // EVENTOS
    //region EVENTOS
    interface OnTicketListener {
        fun onLineaAdded(linea: skTicketLinea)
        fun onTicketChanged(elemento: skTicket)
        fun onCobroAdded(linea: skTicketPago)
        fun onInfoExtraAdded(linea: skTicketInfoExtra)
    }
    //endregion EVENTOS

    // VARIABLES INTERNAS
    //region VARIABLES INTERNAS
    private val TicketLineas = ArrayList<skTicketLinea>()
    private val TicketDtos = ArrayList<skTicketDto>()
    private val TicketPagos = ArrayList<skTicketPago>()
    private val TicketImpuestos = ArrayList<skTicketImpuesto>()
    private val TicketInfoExtra = ArrayList<skTicketInfoExtra>()
    //endregion VARIABLES INTERNAS

    // DESCUENTOS DE TICKET (DTODR)
    //region DESCUENTOS DE TICKET (DTODR)
    @SuppressLint("DefaultLocale")
    fun gsTL_TicketDtoRecordChanged(elemento: skTicketDto)
    {
        if (!IsFreezed)
        {
            // Taxes and totals are recalculated before doMessage, so listeners see the updated
            // figures.
            RecalculaImpuestos()
            RecalculaTotales()
            doMessage()
        }
    }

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

        // Returns null when no discount has the requested linea.
        return null
    }

    /**
     * Returns the backing list itself, not a copy, so callers' changes alter the ticket directly
     * and are not done under descuentosLockObject.
     */
    fun GetDtosTicket(): ArrayList<skTicketDto> = TicketDtos

    @SuppressLint("DefaultLocale")
    fun DeleteDtoTicket(linea: Int?)
    {
        // The lookup and the removal take descuentosLockObject separately. The list is renumbered
        // only when an entry was found.
        val escorporar = GetDtoTicket(linea)
        if (escorporar != null) {
            synchronized(descuentosLockObject) {
                GetDtosTicket().remove(escorporar)
            }
            SortDtosTicket()
        }
    }

    fun SortDtosTicket() {
        synchronized(descuentosLockObject) {
            GetDtosTicket().sort()
            for (linea in GetDtosTicket()) {
                // Renumbers every entry to its position after sorting, so lineas stay 0..n-1 with
                // no gaps. After a delete, a linea value can point to a different entry than
                // before.
                linea.linea = GetDtosTicket().indexOf(linea)
            }
        }
    }
    //endregion DESCUENTOS DE TICKET (DTODR)

    // LINEAS DE PAGO
    //region LINEAS DE PAGO
    @SuppressLint("DefaultLocale")
    fun AddLineaPago(): skTicketPago {
        val linea = skTicketPago()

        // The change listener is attached before the payment is added and announced, so edits made
        // by onCobroAdded handlers still reach gsTL_TicketPagoRecordChanged.
        linea.setOnTicketPagoListenerINTERNAL(object: skTicketPago.OnTicketPagoListener {
            override fun onTicketPagoChanged(elemento: skTicketPago) {
                gsTL_TicketPagoRecordChanged(elemento)
            }
        })

        synchronized(pagosLockObject){
            TicketPagos.add(linea)
        }

        // Fires after the payment is already in TicketPagos, so handlers can find it through
        // GetPagosTicket.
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
        if (!IsFreezed)
        {
            doMessage()
        }
    }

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
        val linea = skTicketImpuesto()

        linea.setOnTicketImpuestoListener(object: skTicketImpuesto.OnTicketImpuestoListener {
            override fun onTicketImpuestoChanged(elemento: skTicketImpuesto) {
                gsTL_TicketImpuestoRecordChanged(elemento)
            }
        })

        // Adding a tax line fires no listener event, unlike payments and extra info.
        synchronized(impuestosTicketLockObject) {
            TicketImpuestos.add(linea)
        }

        return linea
    }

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
        val elemento = skTicketInfoExtra()

        elemento.setOnTicketInfoExtraListener(object: skTicketInfoExtra.OnTicketInfoExtraListener {
            override fun onTicketInfoExtraChanged(elemento: skTicketInfoExtra) {
                gsTL_TicketInfoExtraRecordChanged(elemento)
            }
        })

        // Unlike the other collections, TicketInfoExtra is changed and read without any lock.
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

    @SuppressLint("DefaultLocale")
    fun DeleteLineaInfoExtra(clase: String)
    {
        for (elemento in TicketInfoExtra)
        {
            if (pBasics.isEquals(elemento.clase, clase))
            {
                TicketInfoExtra.remove(elemento)
                break
            }
        }
    }

    fun gsTL_TicketInfoExtraRecordChanged(elemento: skTicketInfoExtra)
    {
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

    @SuppressLint("DefaultLocale")
    fun SetInfoExtraTicket(clase: String, valor: String): skTicketInfoExtra
    {
        var retorno: skTicketInfoExtra? = null

        // Only the first entry with a matching clase is updated. A new entry is added only when
        // none matches.
        for (elemento in TicketInfoExtra) {
            if (pBasics.isEquals(elemento.clase, clase)) {
                elemento.valor = valor
                retorno = elemento
                break
            }
        }

        if (retorno == null)
        {
            // AddLineaInfoExtra notifies onInfoExtraAdded before clase and valor are assigned
            // below, so listeners receive the new entry with them unset.
            retorno = AddLineaInfoExtra()
            retorno.clase = clase
            retorno.valor = valor
        }

        return retorno
    }

    fun GetInfoExtraTicket(): ArrayList<skTicketInfoExtra> = TicketInfoExtra

    @SuppressLint("DefaultLocale")
    fun DeleteInfoExtraTicket(clase: String)
    {
        val escorporar = GetInfoExtraTicket(clase)
        if (escorporar != null) {
            GetInfoExtraTicket().remove(escorporar)
            SortInfoExtraTicket()
        }
    }

    fun SortInfoExtraTicket() {
        GetInfoExtraTicket().sort()
    }
    //endregion INFO EXTRA

    // METODOS
    //region METODOS
    private fun AjustaImportesIva()
    {
        // tipoImpuesto "2" converts every active line and supplement to the without-IVA form. Any
        // other value converts them to the with-IVA form. GetCabecera must not be null here.
        if (!(pBasics.isEquals(GetCabecera()!!.tipoImpuesto, "2")))
        {
            //Separo el importe de iva del importe sin iva
            synchronized(lineasLockObject){
                for (linea in TicketLineas) {
                    // Only lines with estado "A" are adjusted. Supplements of other lines are left
                    // as they are.
                    if (pBasics.isEquals(linea.estado, "A")) {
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
                    if (pBasics.isEquals(linea.estado, "A")) {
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
}
