package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics
import com.zenvatix.siobase.common.psCommon

class skTicket() {

    /**
     * Working totals are rebuilt by RecalculaImpuestos. Being transient, they are left out of
     * serialization.
     */
    @Transient
    private var A_DESCONTAR: Float = 0.0f
    @Transient
    private var BASE_TOTAL: Float = 0.0f
    @Transient
    private var BASE_TOTAL_DTO: Float = 0.0f
    @Transient
    private var TOTAL_TICKET_CON_IVA: Float = 0.0f
    @Transient
    private var A_DESCONTAR_CON_IVA: Boolean = true

    @Transient
    private val descuentosLockObject = Any()
    @Transient
    private val lineasLockObject = Any()
    @Transient
    private val impuestosTicketLockObject = Any()

    private val TicketLineas = ArrayList<skTicketLinea>()
    private val TicketDtos = ArrayList<skTicketDto>()
    private val TicketImpuestos = ArrayList<skTicketImpuesto>()

    fun RecalculaImpuestos() {
        // Tax summaries are rebuilt from scratch on every call, so repeated recalculations never
        // accumulate.
        TicketImpuestos.clear()

        //calculamos los totales aplicables para hacer comprobaciones
        BASE_TOTAL = 0.0f
        BASE_TOTAL_DTO = 0.0f
        A_DESCONTAR = 0.0f
        A_DESCONTAR_CON_IVA = true
        TOTAL_TICKET_CON_IVA = 0.0f

        // Only the last amount discount (type 2 or 3) survives, because each one overwrites
        // A_DESCONTAR. Percentage discounts are not applied in this pass.
        synchronized(descuentosLockObject) {
            for (dto in TicketDtos) {
                when {
                    pBasics.isEquals(dto.tipo, "1") //En porcentaje
                    -> {
                    }
                    pBasics.isEquals(dto.tipo, "2")// En importe con IVA
                    -> {
                        A_DESCONTAR = dto.descuento_Importe
                        A_DESCONTAR_CON_IVA = true
                    }
                    pBasics.isEquals(dto.tipo, "3")//En importe sin IVA
                    -> {
                        A_DESCONTAR = dto.descuento_Importe
                        A_DESCONTAR_CON_IVA = false
                    }
                }
            }
        }

        val cabecera = GetCabecera()

        // Throws if the ticket has no header. Tax type "2" sends every line through the exempt
        // path.
        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "2")) {
            //Exento
            synchronized(lineasLockObject) {
                for (linea in TicketLineas) {
                    // Only lines in state "A" contribute to totals and tax summaries, and their
                    // supplements are processed only through them.
                    if (pBasics.isEquals(linea.estado, "A")) {
                        if (!linea.isSinIva) {
                            fromIvaToSinIva(linea)
                            // The first active line not flagged as tax-free ends the whole
                            // recalculation here, so regularization, header gross and discount
                            // distribution are skipped for this call.
                            return
                        } else {
                            getArticuloSinIva(linea)
                            TOTAL_TICKET_CON_IVA += linea.importeTotal!!

                            //Crear las lineas de impuestos, etc
                            AcumulaLineaExentoIva(linea)

                            //Procesar los suplementos
                            for (lineasuplemento in linea.GetSuplementos()) {
                                if (!lineasuplemento.isSinIva) {
                                    fromIvaToSinIva(lineasuplemento)
                                    return
                                } else {
                                    getArticuloSinIva(lineasuplemento)
                                    TOTAL_TICKET_CON_IVA += lineasuplemento.importeTotal!!

                                    AcumulaLineaExentoIva(lineasuplemento)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //General
            synchronized(lineasLockObject) {
                for (linea in TicketLineas) {

                    if (pBasics.isEquals(linea.estado, "A")) {
                        if (linea.isSinIva) {
                            fromSinIvaToIva(linea)
                            // The first active line flagged as tax-free ends the recalculation
                            // here, and the later regularization and discount steps do not run.
                            return
                        } else {
                            getArticuloSinIva(linea)
                            TOTAL_TICKET_CON_IVA += linea.importeTotal!!

                            //Crear las lineas de impuestos, etc
                            AcumulaLinea(linea)

                            //Procesar los suplementos
                            for (lineasuplemento in linea.GetSuplementos()) {

                                if (lineasuplemento.isSinIva) {
                                    fromSinIvaToIva(lineasuplemento)
                                    return
                                } else {
                                    getArticuloSinIva(lineasuplemento)
                                    TOTAL_TICKET_CON_IVA += lineasuplemento.importeTotal!!

                                    //Crear las lineas de impuestos, etc
                                    AcumulaLinea(lineasuplemento)
                                }
                            }
                        }
                    }
                }
            }
        }

        //Regularizar las bases de imposición
        when {
            // With no region set, the general regularization is used.
            psCommon.CURRENT_REGION == null -> RegularizaLineasImpuestos()
            (psCommon.CURRENT_REGION!! in setOf(
                "9", "14", "18", "19", "21", "23", "27",
                "10", "11", "12", "31", "32", "33", "34", "35", "36"
            )) -> RegularizaLineasImpuestosLegacy()
            else -> RegularizaLineasImpuestos()
        }
        CalculaBrutoCabecera()

        DistribuyeDescuentoCabecera()
    }

    private fun RegularizaLineasImpuestosLegacy() {
        // This is 10 raised to the currency decimals, e.g. 2 decimals gives 100.
        val precision = cCore.pow(10.0, cCore.currencyDecimals)
        // Any exception leaves rounding done up to that point and is silently ignored.
        try {

            val impuestosticket = GetImpuestosTicket()

            for (imp in impuestosticket!!) {
                imp.cuota = cCore.round(imp.cuota, precision)
                imp.recargo = cCore.round(imp.recargo, precision)
            }

        } catch (ex: Exception) {

        }
    }

    private fun RegularizaLineasImpuestos() {
        var discuotas: Double
        var discuota = 0.0f
        var impuesto: skTicketImpuesto
        val precision = cCore.pow(10.0, cCore.currencyDecimals)

        try {

            val cabecera = GetCabecera()
            // When taxes are included in prices (anything but "N"), BASE_TOTAL_DTO starts at the
            // gross total, and each tax line's quota and surcharge are subtracted below.
            if (!pBasics.isEquals("N", cabecera!!.impuestoIncluido))
                BASE_TOTAL_DTO = TOTAL_TICKET_CON_IVA


            //Regularizar las cuotas e impuestos de las líneas del ticket
            val impuestosticket = GetImpuestosTicket()
            for (imp in impuestosticket!!) {
                impuesto = imp

                impuesto.cuota = cCore.round(impuesto.cuota, precision)

                impuesto.recargo = cCore.round(impuesto.recargo, precision)

                //calcular la base imponible y en concordancia la cuota
                //Si es VAT incluido tengo que transformar la base
                val cab = GetCabecera()
                if (!pBasics.isEquals("N", cab!!.impuestoIncluido)) {
                    if (pBasics.isEquals(impuesto.tipo, "N")) {
                        // The base is taken out of the gross amount, e.g. totalConIva 121 at 21%
                        // gives 121 / 1.21 = 100. The quota is then the difference, 21, so base
                        // plus quota always equals the gross after rounding.
                        discuotas = impuesto.totalConIva.toDouble()
                        discuotas /= ((impuesto.porcentaje!! + 100.0f) / 100.0f).toDouble()

                        impuesto.base_Imponible = discuotas.toFloat()
                        impuesto.base_Imponible = cCore.round(impuesto.base_Imponible, precision)

                        //Regularizar la base y la cuota
                        discuotas = impuesto.base_Imponible!!.toDouble()
                        discuota = (impuesto.totalConIva - discuotas).toFloat()

                        impuesto.cuota = discuota
                        impuesto.cuota = cCore.round(impuesto.cuota, precision)
                        impuesto.recargo = cCore.round(impuesto.recargo, precision)
                    }

                    // This runs for every tax line, including types other than "N".
                    BASE_TOTAL_DTO = BASE_TOTAL_DTO - impuesto.cuota!! - impuesto.recargo!!
                }
            }

            val cabecera1 = GetCabecera()
            pBasics.isEquals("N", cabecera1!!.impuestoIncluido)

        } catch (ex: Exception) {

        }

    }

    private fun AcumulaLineaExentoIva(linea: skTicketLinea) {
        val precision = cCore.pow(10.0, cCore.currencyDecimals)
        var nbase = linea.importeTotal

        synchronized(descuentosLockObject) {
            for (dto in TicketDtos) {
                if (pBasics.isEquals(dto.tipo, "1"))
                //En porcentaje
                {
                    dto.descuento_Percent
                }
            }
        }

        //Redondear el importe para las cuotas
        nbase = cCore.round(nbase, precision)

        BASE_TOTAL += nbase!!

        //Si no hay descuento, vamos sin más
        if (A_DESCONTAR == 0.0f) {
            BASE_TOTAL_DTO += nbase
        } else {
            // The undiscounted base always goes into BASE_TOTAL_DTO. Only the amount credited to
            // the tax line is reduced.
            BASE_TOTAL_DTO += nbase
            // The discount is used up line by line. For example, with 5 to discount, a line of 3
            // drops to 0 and 2 remains, then a line of 10 drops to 8. The negative branch mirrors
            // this for negative amounts and bases.
            if (A_DESCONTAR > 0) {
                if (nbase >= A_DESCONTAR) {
                    nbase -= A_DESCONTAR
                    A_DESCONTAR = 0.0f
                } else if (nbase > 0.0f) {
                    A_DESCONTAR -= nbase
                    nbase = 0.0f
                }
            } else {
                if (nbase <= A_DESCONTAR) {
                    nbase -= A_DESCONTAR
                    A_DESCONTAR = 0.0f
                } else if (nbase < 0.0f) {
                    A_DESCONTAR -= nbase
                    nbase = 0.0f
                }
            }
        }


        //Hay que añadir la información a las líneas de impuestos.
        //Sin porcentaje
        var impuesto: skTicketImpuesto? = null
        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                // Exempt amounts share one tax line keyed by an empty code, and it is created the
                // first time it is needed.
                if (pBasics.isEquals(imp.codigo_Impuesto, "")) impuesto = imp
            }


            if (impuesto == null) {
                impuesto = skTicketImpuesto()

                impuesto!!.codigo_Impuesto = ""
                impuesto!!.porcentaje = 0f
                impuesto!!.base_Imponible = 0f
                impuesto!!.cuota = 0f
                impuesto!!.recargo = 0f
                impuesto!!.tipo = ""

                TicketImpuestos.add(impuesto!!)
            }
        }

        // Accumulation happens after the lock on the tax list is released.
        impuesto!!.base_Imponible = impuesto!!.base_Imponible!! + nbase
        impuesto!!.totalConIva = impuesto!!.totalConIva + nbase

    }

}
