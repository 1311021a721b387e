package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics

/**
 * Ticket with a header and a ticket-level tax list. Header totals are rebuilt from lines,
 * supplements and taxes.
 */
class skTicket {
    @Transient
    private var BASE_TOTAL_DTO: Float = 0f

    /**
     * A new ticket starts frozen. The recalculating methods save this flag and restore it, so a
     * nested call never unfreezes a ticket its caller froze.
     */
    private var IsFreezed: Boolean = true

    /**
     * The lock objects are kept out of serialization. Where two are held, lineasLockObject is
     * taken before suplementosLockObject; keep that order everywhere to avoid deadlock.
     */
    @Transient private val lineasLockObject = Object()
    @Transient private val suplementosLockObject = Object()
    @Transient private val impuestosLineasLockObject = Object()
    @Transient private val impuestosTicketLockObject = Object()

    private val TicketCabecera = skTicketCabecera()
    private val TicketImpuestos = ArrayList<skTicketImpuesto>()

    /**
     * Rebuilds the header. Taxes are the sum of cuota plus recargo over every ticket tax, the base
     * is BASE_TOTAL_DTO, and gross is the sum of lines and supplements not in state "D".
     */
    private fun CalculaBrutoCabecera() {
        var OldFreeze = IsFreezed
        Freeze()

        // Totals restart from zero so repeated calls do not accumulate.
        TicketCabecera.importe_Bruto = 0f
        TicketCabecera.importe_Descuentos = 0f
        TicketCabecera.baseImponible = 0f
        TicketCabecera.impuestos = 0f

        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                if (TicketCabecera.impuestos != null) TicketCabecera.impuestos =
                    TicketCabecera.impuestos!! + imp.cuota!! + imp.recargo!!
                else TicketCabecera.impuestos = imp.cuota!! + imp.recargo!!
            }
        }

        TicketCabecera.baseImponible = BASE_TOTAL_DTO

        synchronized(lineasLockObject) {
            for (linea in GetLineasTicket()) {
                // Lines in state "D" add nothing, and neither do their supplements. A live line's
                // supplements count only if they are not "D" themselves.
                if (!pBasics.isEquals("D", linea.estado)) {
                    TicketCabecera.importe_Bruto = TicketCabecera.importe_Bruto!! + linea.importeTotal!!

                    synchronized(suplementosLockObject) {
                        for (sup in linea.GetSuplementos()) {
                            if (!pBasics.isEquals("D", sup.estado))
                                TicketCabecera.importe_Bruto =
                                    TicketCabecera.importe_Bruto!! + sup.importeTotal!!;
                        }
                    }
                }
            }
        }

        // Restores without recalculating, since this method is itself part of a recalculation.
        if (!OldFreeze) UnFreezeNoRecalc()
    }


    /**
     * Runs DistribuyeDtoTipoFijo first, then rebuilds the header taxes and base from the ticket
     * tax list and BASE_TOTAL_DTO.
     */
    private fun DistribuyeDescuentoCabecera() {
        var OldFreeze = IsFreezed

        Freeze()
        DistribuyeDtoTipoFijo()

        TicketCabecera.baseImponible = 0f
        TicketCabecera.impuestos = 0f

        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                TicketCabecera.impuestos =
                    TicketCabecera.impuestos!! + imp.cuota!! + imp.recargo!!
            }
        }

        TicketCabecera.baseImponible = BASE_TOTAL_DTO

        if (!OldFreeze) UnFreezeNoRecalc()
    }

/**
 * Derives the pre-tax amounts importeArticuloBase and importeTotalBase. Percentages are whole
 * numbers, so 21 means 21%. Throws if a needed amount is null, or if an "N" tax is found while
 * GetCabecera() returns null.
 */
fun getArticuloSinIva(linea: skTicketLinea) {
        // calcular bases de impuestos
        var bruto = linea.importeArticulo
        var total = linea.importeTotal

        // Si la línea es sin IVA, el importe sin base debe ser el mismo
        // Comprobamos si la linea es sinIVA. Si lo es, salimos de aquí y asignamos el mismo valor
        if (linea.isSinIva) {
            linea.importeArticuloBase = linea.importeArticulo
            linea.importeTotalBase = linea.importeTotal
            return
        }

        ///////////////////////////////////////////////////////////////////
        //////// Detección de recargos ////////////////////////////////////
        // Miraremos si hay recargo general y ver que tipo es
        var recargoGral = false
        var recargoGralPorcentual = true
        // A "G" tax marks a general surcharge. A tipoCalculo of "A" makes it linear; otherwise it
        // is percentual.
        synchronized(impuestosLineasLockObject) {
            for (imp in linea.GetImpuestos()) {
                if (imp != null) {
                    if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                        if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                            recargoGral = true

                            // el recargo gral es porcentual a no ser que se le indique que es lineal.
                            // si es lineal, tipo calculo = A
                            if (pBasics.isEquals(imp.tipoCalculo, "A"))
                                recargoGralPorcentual = false
                        }
                    }
                }
            }
        }

        //////// Detección de recargos ////////////////////////////////////
        ///////////////////////////////////////////////////////////////////

        // con recargo general porcentual se restan primero los impuestos fijos y lineales
        // y después se descompone el IVA total
        if (recargoGral && recargoGralPorcentual) {
            // Se restan los impuestos fijos al bruto y al total
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                                total = total!! - imp.impuestoLINEAL!!
                                bruto = bruto!! - imp.impuestoLINEAL!!
                            }
                        }
                    }
                }
            }

            // Se restan los impuestos por unidad: al total por unidades, al bruto sin ellas
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                                // Per-unit amounts reduce the line total by all unidades, but the
                                // article amount by one unit. With impuestoLINEAL 0.5, unidades 4
                                // and unidadValor 1, the total drops by 2 and bruto by 0.5.
                                total = total!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            // sumamos los porcentajes de IVA (y de recargo si el tipo de impuesto es 3)
            var totalesIVA = 0f
            synchronized(impuestosLineasLockObject) {
                for (imp in linea.GetImpuestos()) {
                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                                totalesIVA = totalesIVA + imp.porcentajeIVA!!
                                // When the header tipoImpuesto is "3", the recargo percentage
                                // joins the VAT rate. For example, 21 + 5.2 gives a divisor of
                                // 1.262.
                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) {
                                    totalesIVA = totalesIVA + imp.porcentajeRECARGO!!
                                }
                            }
                        }
                    }
                }
            }


            // se descompone el IVA total
            if (totalesIVA != 0f) {
                // Fixed and per-unit amounts are not inside the VAT, so they are removed before
                // dividing. For example, a total of 123 with an F tax of 2 and IVA 21 becomes (123
                // - 2) / 1.21 = 100.
                total = total!! / (1f + totalesIVA / 100f)
                bruto = bruto!! / (1f + totalesIVA / 100f)
            }
        }

        // con recargo general lineal se descompone cada impuesto por separado
        if (recargoGral && !recargoGralPorcentual) {
            // recorremos de final a inicio
            synchronized(impuestosLineasLockObject) {
                // Taxes are peeled from last to first, and each VAT rate is divided out on its
                // own, so list order decides the result. impuestosIva restarts for every tax.
                for (i in linea.GetImpuestos().size - 1 downTo 0) {
                    val imp = linea.GetImpuestos()[i]

                    if (imp != null) {
                        if (pBasics.isNotNullAndEmpty(imp.impuesto)) {
                            var impuestosIva = 0f
                            if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                                impuestosIva += imp.porcentajeIVA!!

                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) impuestosIva += imp.porcentajeRECARGO!!

                                if (impuestosIva != 0f) {
                                    total = total!! / (1f + impuestosIva / 100f)
                                    bruto = bruto!! / (1f + impuestosIva / 100f)
                                }
                            }

                            if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                                total = total!! - imp.impuestoLINEAL!!
                                bruto = bruto!! - imp.impuestoLINEAL!!
                            }

                            if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                                total = total!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }
        }

        // sin recargo general, se descompone normalmente.
        if (!recargoGral) {
            // sumamos los porcentajes de IVA y restamos los impuestos fijos y por unidad
            var totalesIVA = 0f
            synchronized(impuestosLineasLockObject) {
                for (imp2 in linea.GetImpuestos()) {
                    if (imp2 != null) {
                        if (pBasics.isNotNullAndEmpty(imp2.impuesto)) {
                            if (pBasics.isEquals(imp2.tipoImpuesto, "N")) {
                                totalesIVA = totalesIVA + imp2.porcentajeIVA!!

                                val header = GetCabecera()!!
                                if (pBasics.isEquals(
                                        header.tipoImpuesto,
                                        "3"
                                    )
                                ) {
                                    totalesIVA = totalesIVA + imp2.porcentajeRECARGO!!
                                }
                            }

                            if (pBasics.isEquals(imp2.tipoImpuesto, "F")) {
                                total = total!! - imp2.impuestoLINEAL!!
                                bruto = bruto!! - imp2.impuestoLINEAL!!
                            }

                            if (pBasics.isEquals(imp2.tipoImpuesto, "I")) {
                                total = total!! - imp2.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                bruto = bruto!! - imp2.impuestoLINEAL!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            // se descompone el IVA total
            if (totalesIVA != 0f) {
                total = total!! / (1f + totalesIVA / 100f)
                bruto = bruto!! / (1f + totalesIVA / 100f)
            }
        }

        linea.importeArticuloBase = bruto
        linea.importeTotalBase = total
    }
}
