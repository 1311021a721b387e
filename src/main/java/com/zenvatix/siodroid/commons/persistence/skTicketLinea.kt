/*
 * Holds one ticket line: article, price, status and pack data, plus child lists of supplements,
 * modifiers and taxes. Most setters set IsModified and call doMessage, which notifies registered
 * listeners unless this line or its owning ticket is frozen. Setters for units, discount, tarifa,
 * status, invitation and creation data copy those values into each supplement through
 * ReplicateSuplementos, and units, price and discount also recompute importeTotal. Children
 * created by the Add methods get a listener that forwards their changes to this line's listeners.
 * Renumbering a line moves the type "3" lines of the ticket that pointed at its old number.
 */
package com.zenvatix.siodroid.commons.persistence

import android.graphics.drawable.Drawable
import android.util.Log

import com.zenvatix.siobase.common.pBasics
import com.zenvatix.siobase.common.pFabric
import com.zenvatix.siobase.common.psCommon

import java.math.MathContext
import java.math.RoundingMode
import java.util.Collections
import java.util.Locale

/**
 * Class skTicketLinea : Implementación de la Clase Persistente [skTicketLinea]
 *
 */

class skTicketLinea: Comparable<skTicketLinea> {
    /**
     * Owning ticket, used for its lock, its freeze flag and its line list when renumbering;
     * transient, so serializers that honour the JVM flag skip it.
     */
    @Transient
    var TicketRef:skTicket? = null
    var lineaId: String?    = null

    /**
     * Kept private behind explicit accessors so that setEstado can replicate to supplements;
     * AddSuplementoLinea writes this field directly, which skips replication and notification.
     */
    private var Estado:String? = null

    fun getEstado(): String? {
        return Estado
    }

    fun setEstado(estado: String?) {
        Estado = estado
        // Runs before doMessage, so listeners see supplements that already carry the new status.
        ReplicateSuplementos()
        doMessage()
    }

    var isSinIva: Boolean = false

    var codigoArticulo: String? = null
        set(value) {
            field = value
            doMessage()
        }

    var nombreArticulo: String? = null
        set(value) {
            field = value
            doMessage()
        }

    var codigoImpuesto: String? = null
        set(value) {
            field = value
            doMessage()
        }

    var nombre:String? = null
        set(value) {
            field = value
            doMessage()
        }


    var grupoPack:String? = null
        set(value) {
            field = value
            doMessage()
        }

    var tipoPack:String? = null
        set(value) {
            field = value
            doMessage()
        }

    var grupoPackNombre:String? = null
        set(value) {
            field = value
            doMessage()
        }

    var invitacion:String? = null
        set(value) {
            field = value
            ReplicateSuplementos()
            doMessage()
        }


    /**
     * The plain fields from here to modoImpresion have no custom setter, so assigning them neither
     * sets IsModified nor notifies listeners.
     */
    var afectaImporte: String? = null
    var fechaDescarte: String? = null
    var usuarioDescarte: String? = null
    var infoExtra: String? = null
    var modoImpresion: String? = null
    var usuarioCreacion:String? = null
        set(value) {
            field = value
            ReplicateSuplementos()
            doMessage()
        }
    var fechaCreacion:String? = null
        set(value) {
            field = value
            ReplicateSuplementos()
            doMessage()
        }

    var unidadCodigo: String? = null
    var tarifa:String? = null
        set(value) {
            field = value
            ReplicateSuplementos()
            doMessage()
        }

    var textoCocina: String? = null
        set(value) {
            field = value
            doMessage()
        }

    var orderCocina: String? = null
        set(value) {
            field = value
            doMessage()
        }

    var imagenArticulo:ByteArray? = null
        set(value) {
            field = value
            doMessage()
        }

    @Transient
    var imagenArticuloDrawable: Drawable? = null

    /**
     * Never null, empty by default; the value "3" marks lines that the linea setter re-points
     * through perteneceA.
     */
    var tipo:String = ""
        set(value) {
            field = value
            this.doMessage()
        }

    @Transient
    var onTicketLineaListener:ArrayList<OnTicketLineaListener>? = null

    /**
     * Filled here so the non-null assertions in the listener methods hold unless outside code
     * assigns null.
     */
    init {
        onTicketLineaListener        = ArrayList()
    }

    /**
     * While true, doMessage still sets IsModified but skips listeners; UnFreeze sends one catch-up
     * notification and UnFreezeNoMessage sends none.
     */
    @Transient
    private var IsFreezed = false
    fun Freeze(){
        IsFreezed = true
    }

    fun UnFreeze(){
        IsFreezed = false
        this.doMessage()
    }

    fun UnFreezeNoMessage(){
        IsFreezed = false
    }

    /**
     * Each assignment runs the supplement's own setters, so every supplement notifies and, through
     * the forwarding listener from AddSuplementoLinea, re-notifies this line; one change can yield
     * several notifications unless frozen.
     */
    private fun ReplicateSuplementos(){
        for(Linea in Suplementos){
            Linea.unidades = this.unidades
            Linea.porcentajeDescuento = this.porcentajeDescuento
            Linea.tarifa = this.tarifa
            Linea.setEstado(this.getEstado())
            Linea.invitacion = this.invitacion
            Linea.fechaCreacion = this.fechaCreacion
            Linea.usuarioCreacion = this.usuarioCreacion
        }
    }

    var perteneceA:Int? = -1
        set(value) {
            field = value
            this.doMessage()
        }

    var linea:Int = -1
        set(value) {
            // Captured before the assignment because the scan below matches dependent lines by the
            // old number.
            val OldLine = field
            // Without a ticket there are no lines to re-point, so the number is stored directly.
            if (TicketRef == null){
                Log.e("skTicketLinea", "setLinea -- TicketRef IS NULL")
                pFabric.reportEvent("setLinea -- TicketRef IS NULL")
                field = value
                return
            }

            // Las líneas de tipo "3" que pertenecían a la línea anterior pasan a la nueva; hasta 3 intentos
            synchronized(TicketRef!!.lineasLockObject){
                // An exception during the scan is reported and the scan retried after a 100 ms
                // pause, still holding the ticket's lock; after three failures the new number is
                // stored anyway. Example: renumbering 4 to 2 changes a type "3" line with
                // perteneceA 4 to perteneceA 2.
                var tryes = 3
                while(tryes > 0){
                    try{
                    if (TicketRef!!.GetLineasTicket() != null){
                        for(Linea in TicketRef!!.GetLineasTicket()!!){
                            if (Linea.perteneceA != null){
                                if(Linea.perteneceA == OldLine && Linea.tipo == "3")
                                    Linea.perteneceA = value
                            }
                        }
                    }
                    else{
                        pFabric.reportEvent("setLinea (inner) -- TicketRef IS NULL")
                    }
                    tryes = 0

                    }catch (e: Exception) {
                        pFabric.reportEvent(e)

                        tryes = tryes - 1

                        try {
                            Thread.sleep(100)
                        } catch (e1: InterruptedException) {
                            e1.printStackTrace()
                        }

                    }
                }
            }

            field = value
        }

    var unidades: Float? = 0.0f
        set(value) {
            field = value
            ReplicateSuplementos()
            RecalculaTotal()
            this.doMessage()
        }

    var importeArticulo: Float? = 0.0f
        set(value) {
            // Null is stored as 0, which keeps the non-null assertion on this field in
            // RecalculaTotal from failing.
            field = value ?: 0f
            RecalculaTotal()
            this.doMessage()
        }

    var porcentajeIva: Float? = 0.0f
        set(value) {
            field = value
            this.doMessage()
        }

    var porcentajeRecargo: Float? = 0.0f
        set(value) {
            field = value
            this.doMessage()
        }

    var unidadValor: Float? = 0.0f
        set(value) {
            field = value
            this.doMessage()
        }

    var porcentajeDescuento: Float? = 0.0f
        set(value) {
            field = value
            ReplicateSuplementos()
            RecalculaTotal()
            this.doMessage()
        }

    var importeTotal: Float? = 0.0f
        set(value) {
            var importeTotalValue = value
            var ROUND_CURRENCY_PREFIX = true
            // En estas regiones el importe total no se redondea a los decimales de la moneda
            when(psCommon.CURRENT_REGION){
                "9", "10", "11", "12", "14", "18", "19", "21", "23", "27", "31", "32", "33", "34", "35", "36" -> ROUND_CURRENCY_PREFIX = false
            }
            // The factor comes from cCore.pow(10, currencyDecimals) and is passed to cCore.round;
            // a null total is stored as null without rounding.
            if (ROUND_CURRENCY_PREFIX){
                val pow = cCore.pow(10.0, cCore.currencyDecimals.toDouble())


                if (importeTotalValue != null) {
                    importeTotalValue  = cCore.round(importeTotalValue, pow)
                }
            }

            field = importeTotalValue
            this.doMessage()
        }

    var unidadesCocina: Float? = 0.0f
        set(value) {
            field = value
            this.doMessage()
        }

    var isPackComplete: Boolean? = false
        set(value) {
            field = value
            this.doMessage()
        }

    var importeArticuloBase: Float? = 0.0f
    var importeTotalBase: Float? = 0.0f
    var importeArticuloCalculado: Float? = 0.0f
    /**
     * Starts true and is set true by every doMessage; this class never resets it.
     */
    @Transient
    var IsModified:Boolean? = true

    /**
     * Replacing the whole list attaches no forwarding listener to its elements; only lines added
     * through AddSuplementoLinea pass their changes up.
     */
    var Suplementos:ArrayList<skTicketLinea> = ArrayList()
        set(value) {
            field = value
            this.doMessage()
        }

    var Modificadores:ArrayList<skTicketLineaModificador> = ArrayList()
        set(value) {
            field = value
            this.doMessage()
        }

    var Impuestos:ArrayList<skTicketLineaImpuesto> = ArrayList()
        set(value) {
            field = value
            this.doMessage()
        }


    private fun RecalculaTotal() {
        var newTotalValue: Float? = 0.0f
        var mcTwo: MathContext
        try {
            mcTwo        = MathContext(cCore.currencyDecimals, RoundingMode.HALF_DOWN)
        }catch (ex: Exception){
            mcTwo = MathContext(2, RoundingMode.HALF_DOWN)
        }

        val mcFive       = MathContext(5, RoundingMode.HALF_DOWN)

        // Intermediate results are rounded through cCore.round with a factor of 1000; the final
        // currency rounding happens in the importeTotal setter.
        val pow = cCore.pow(10.0, 3.0)

        // A zero price sets the total to 0 without reading units or discount.
        if (this.importeArticulo == 0.0f){
            this.importeTotal = 0f
            return
        }

        // Requires non-null unidades, and non-null porcentajeDescuento when the price is nonzero.
        // Example: 3 units at 2.5 give 7.5; a 10 percent discount subtracts 0.75, leaving 6.75
        // before the setter's currency rounding.
        newTotalValue =  cCore.round(this.unidades!! * this.importeArticulo!!, pow)

        if (porcentajeDescuento != 0.0f){
            newTotalValue =  cCore.round(newTotalValue!! - newTotalValue.toFloat()  * this.porcentajeDescuento!!  / 100.0f, pow)
        }

        this.importeTotal = newTotalValue
    }

    private fun doMessage(){
        // Set before the freeze checks, so changes made while frozen are still marked.
        IsModified = true
        if (onTicketLineaListener != null){
            if (IsFreezed) return
            if (TicketRef != null){
                if (TicketRef!!.IsFreezed) return
                for (listener in onTicketLineaListener!!) {
                    listener!!.onTicketLineaChanged(this)
                }
            }
            else{
                for (listener in onTicketLineaListener!!) {
                    listener!!.onTicketLineaChanged(this)
                }
            }
        }
    }


    fun HasModificadores() : Boolean?{
        return Modificadores.size != 0
    }

    fun HasSuplementos() : Boolean?{
        return Suplementos.size != 0
    }

    // Modificadores
    fun AddModificadorLinea(): skTicketLineaModificador{
        val newM = skTicketLineaModificador()
        newM.setOnTicketLineaModificadorListener(object: skTicketLineaModificador.OnTicketLineaModificadorListener{
            override fun onTicketLineaModificadorChanged(
                elemento: skTicketLineaModificador
            ) {
                gsTI_TicketLineaModificadorRecordChanged(elemento)
            }
        })
        Modificadores.add(newM)
        return newM
    }

    internal fun gsTI_TicketLineaModificadorRecordChanged(Elemento:skTicketLineaModificador){
        this.doMessage()
    }

    /**
     * Returns the first modifier with that linea number, or null when none matches.
     */
    fun GetModificadorLinea(LineaId:Int?): skTicketLineaModificador? {
        for(Modificador in Modificadores){
            if (Modificador.linea == LineaId) return Modificador
        }
        return null
    }

    fun GetModificadores(): ArrayList<skTicketLineaModificador> {
        return Modificadores
    }

    fun DeleteModificador(LineaId:Int?){
        var Linea = GetModificadorLinea(LineaId)
        if (Linea != null){
            Modificadores.remove(Linea)
            // Removal leaves a gap in the numbering, which the sort closes.
            SortModificadores()
        }
    }

    /**
     * Sorts with the modifier's own ordering, then numbers each element by its position, so 0, 2,
     * 5 become 0, 1, 2.
     */
    fun SortModificadores() {
        Collections.sort(Modificadores)
        for (linea in Modificadores) {
            linea.linea = Modificadores.indexOf(linea)
        }
    }

    // Suplementos
    fun AddSuplementoLinea(): skTicketLinea{
        val newS = skTicketLinea()
        newS.TicketRef = this.TicketRef
        newS.Estado = "A"
        newS.addOnTicketLineaListener(object: OnTicketLineaListener{
            override fun onTicketLineaChanged(elemento: skTicketLinea) {
                gsTL_TicketLineaSuplementoRecordChanged(elemento)
            }
        })
        Suplementos.add(newS)
        return newS
    }

    internal fun gsTL_TicketLineaSuplementoRecordChanged(Elemento:skTicketLinea){
        this.doMessage()
    }

    /**
     * Returns the first supplement with that linea number, or null.
     */
    fun GetSuplementoLinea(LineaId:Int?): skTicketLinea? {
        for(Suplemento in Suplementos){
            if (Suplemento.linea == LineaId) return Suplemento
        }
        return null
    }

    fun GetSuplementos(): ArrayList<skTicketLinea> {
        return Suplementos
    }

    fun DeleteSuplemento(LineaId:Int?){
        var Linea = GetSuplementoLinea(LineaId)
        if (Linea != null){
            Suplementos.remove(Linea)
            SortSuplementos()
        }
    }

    /**
     * Numbers are reassigned through the linea setter, so with a ticket set each supplement also
     * triggers the locked scan that re-points type "3" lines from its old number.
     */
    fun SortSuplementos() {
        Collections.sort(Suplementos)
        for (linea in Suplementos) {
            linea.linea = Suplementos.indexOf(linea)
        }
    }

    /**
     * Orders ascending by line number as a subtraction, so 2 against 5 gives -3.
     */
    override fun compareTo(other: skTicketLinea): Int {
        return (this.linea - other.linea)
    }

    // Impuestos
    fun AddImpuestoLinea(): skTicketLineaImpuesto{
        val newM = skTicketLineaImpuesto()
        newM.setOnTicketLineaImpuestoListener(object: skTicketLineaImpuesto.OnTicketLineaImpuestoListener {
            override fun onTicketLineaImpuestoChanged(elemento: skTicketLineaImpuesto) {
                gsTI_TicketLineaImpuestoRecordChanged(elemento)
            }
        })
        Impuestos.add(newM)
        return newM
    }

    internal fun gsTI_TicketLineaImpuestoRecordChanged(Elemento:skTicketLineaImpuesto){
        this.doMessage()
    }

    /**
     * Returns the first tax whose impuesto matches according to pBasics.isEquals, or null.
     */
    fun GetImpuestoLineaByImpuesto(Impuesto:String): skTicketLineaImpuesto? {
        for(Modificador in Impuestos){
            if (pBasics.isEquals(Modificador.impuesto, Impuesto)) return Modificador
        }
        return null
    }

    fun GetImpuestos(): ArrayList<skTicketLineaImpuesto> {
        return Impuestos
    }

    /**
     * Taxes are sorted after removal but, unlike supplements and modifiers, not renumbered.
     */
    fun DeleteImpuesto(Impuesto:String){
        var Linea = GetImpuestoLineaByImpuesto(Impuesto)
        if (Linea != null){
            Impuestos.remove(Linea)
            SortImpuestos()
        }
    }

    fun SortImpuestos() {
        Collections.sort(Impuestos)
    }


    fun ModifyImpuesto() {}
    fun ModifyModificador() {}
    fun ModifySuplemento() {}

    fun addOnTicketLineaListener(listener: OnTicketLineaListener){
        // Adding a listener already present has no effect, so a listener is called at most once
        // per change.
        if (!onTicketLineaListener!!.contains(listener)) this.onTicketLineaListener!!.add(listener)
    }

    fun removeOnTicketLineaListener(listener: OnTicketLineaListener){
        this.onTicketLineaListener!!.remove(listener)
    }

    /**
     * Clears only this line's list; children keep their listeners, including the ones that forward
     * to this line.
     */
    fun clearOnTicketLineaListener(){
        this.onTicketLineaListener?.clear()
    }

    fun clearAllListeners(){
        this.clearOnTicketLineaListener()
    }


    /**
     * The argument is not used; clears this line's listeners and calls clearAllListeners on each
     * supplement, modifier and tax, which removes the forwarding links; the supplements' own
     * children are not cleared.
     */
    fun clearOnTicketLineaListener(listener: OnTicketLineaListener){
        this.onTicketLineaListener!!.clear()
        for(Linea in this.Suplementos){
            Linea.clearAllListeners()
        }
        for(Linea in this.Modificadores){
            Linea.clearAllListeners()
        }
        for(Linea in this.Impuestos){
            Linea.clearAllListeners()
        }


    }


    interface OnTicketLineaListener{
        fun onTicketLineaChanged(elemento: skTicketLinea)
    }

    companion object{
        /**
         * Compares article codes uppercased in the default locale, so "abc" and "ABC" sort as
         * equal; a null code throws on the non-null assertion.
         */
        var ArticuloComparator: Comparator<skTicketLinea> =
            Comparator { Linea1, Linea2 ->
                val nombre1 = Linea1.codigoArticulo!!.uppercase(Locale.getDefault()).compareTo(Linea2.codigoArticulo!!.uppercase(Locale.getDefault()))
                nombre1
            }

    }
}
