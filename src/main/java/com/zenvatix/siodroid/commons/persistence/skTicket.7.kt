package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics

/**
 * A ticket with its discount lines and per-rate tax lines. Fixed discounts are spread over the tax
 * lines so their bases, taxes and surcharges stay consistent with the ticket total.
 */
class skTicket {
    /**
     * Transient, so the running ticket total is not part of the serialized state, unlike the two
     * lists.
     */
    @Transient
    private var TOTAL_TICKET_CON_IVA: Float = 0f

    /**
     * The lock objects are transient too. In this method descuentosLockObject guards TicketDtos
     * and impuestosTicketLockObject guards TicketImpuestos.
     */
    @Transient
    private val descuentosLockObject = Any()
    @Transient
    private val impuestosTicketLockObject = Any()

    private val TicketDtos: ArrayList<skTicketDto> = ArrayList()
    private val TicketImpuestos: ArrayList<skTicketImpuesto> = ArrayList()

    // Spreads the ticket's fixed discounts (percentage or amount) over its tax lines
    private fun DistribuyeDtoTipoFijo() {
        // GetCabecera() must be non-null, and every tax line must have base, tax, surcharge and
        // rate set. porcentajeRECARGO must also be set when tipoImpuesto is "3". Otherwise the !!
        // operators throw NullPointerException.
        var DTO_FIJO_PERCENT = 0f
        var DTO_FIJO_EUROS = 0f
        var APLICAR_MIN = false
        // The discounts are copied into locals under their own lock. This method never holds both
        // lock objects at once.
        synchronized(descuentosLockObject) {
            // The loop keeps the last discount of each type. Types "2" and "3" share
            // DTO_FIJO_EUROS, so whichever comes later also decides APLICAR_MIN.
            for (d in TicketDtos) {
                if (pBasics.isEquals(d.tipo, "1")) {
                    DTO_FIJO_PERCENT = d.descuento_Percent
                }
                if (pBasics.isEquals(d.tipo, "2")) {
                    APLICAR_MIN = true
                    DTO_FIJO_EUROS = d.descuento_Importe
                }
                if (pBasics.isEquals(d.tipo, "3")) {
                    APLICAR_MIN = false
                    DTO_FIJO_EUROS = d.descuento_Importe
                }
            }
        }
        // This is 10 raised to the currency decimals, for example 100 for two decimals. Every
        // cCore.round call takes it as its scale.
        var decimales = cCore.pow(10.0, cCore.currencyDecimals)
        // Absorbs the rounding difference between each line total and its parts
        synchronized(impuestosTicketLockObject) {
            for (imp in TicketImpuestos) {
                var desconocido = imp.totalConIva - imp.base_Imponible!! - imp.cuota!! - imp.recargo!!
                // Any impuestoIncluido value other than "N" puts the gap into the tax, so the
                // parts meet totalConIva. With "N", totalConIva is lowered to the sum of the parts
                // instead.
                if (!pBasics.isEquals("N", this.GetCabecera()!!.impuestoIncluido)) {
                    imp.cuota = imp.cuota!! + desconocido
                } else {
                    imp.totalConIva -= desconocido
                }
            }
        }

        // A non-zero percentage takes precedence, and the amount discounts are then never
        // distributed.
        if (DTO_FIJO_PERCENT != 0f) {
            val totalTicketAnterior = TOTAL_TICKET_CON_IVA
            // The ticket total drops by the rounded percentage of its previous value. Example:
            // 121.00 with 10% loses 12.10, giving 108.90.
            TOTAL_TICKET_CON_IVA -= cCore.round(totalTicketAnterior * DTO_FIJO_PERCENT / 100f, decimales)
            val numLineas = TicketImpuestos.size
            var indice = 0
            var descontadoAcumuladoBaseImponible = cCore.round(totalTicketAnterior * DTO_FIJO_PERCENT / 100f, decimales)
            synchronized(impuestosTicketLockObject) {
                for (imp in TicketImpuestos) {
                    indice++
                    val baseAnterior = imp.base_Imponible!!
                    val cuotaAnterior = imp.cuota!!
                    val recargoAnterior = imp.recargo!!
                    var totalConIvaLinea = cCore.round(baseAnterior + cuotaAnterior + recargoAnterior, decimales)
                    var totalConIvaLineaDescontado = totalConIvaLinea - cCore.round(totalConIvaLinea * DTO_FIJO_PERCENT / 100, decimales)
                    // This holds the tax share of the discounted total, taken at the line rate.
                    // The surcharge share is taken separately with its own rate. Example: 108.90
                    // at 21% gives 108.90 − 90.00 = 18.90, leaving a base of 90.00.
                    var totalConIvaSinRecargo = totalConIvaLineaDescontado - 100 * totalConIvaLineaDescontado / (imp.porcentaje!! + 100)
                    var totalConIvaSoloRecargo = if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                        totalConIvaLineaDescontado - 100 * totalConIvaLineaDescontado / (imp.porcentajeRECARGO!! + 100)
                    else
                        0f
                    var BASE_LINEA_DESCONTADO = cCore.round(totalConIvaLineaDescontado - totalConIvaSinRecargo - totalConIvaSoloRecargo, decimales)

                    var descontadoCuota = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentaje!! / 100, decimales)
                    var recargo: Float = if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                        cCore.round(BASE_LINEA_DESCONTADO * imp.porcentajeRECARGO!! / 100, decimales)
                    else
                        0f

                    descontadoAcumuladoBaseImponible -= baseAnterior - BASE_LINEA_DESCONTADO + recargoAnterior - recargo + cuotaAnterior - descontadoCuota

                    // Residues under 0.01 count as fully distributed.
                    if (Math.abs(descontadoAcumuladoBaseImponible) < 0.01) {
                        descontadoAcumuladoBaseImponible = 0f
                    }

                    if (indice == numLineas && descontadoAcumuladoBaseImponible != 0f) {
                        val cuotaAjustada = descontadoCuota - descontadoAcumuladoBaseImponible
                    }

                    imp.base_Imponible = BASE_LINEA_DESCONTADO
                    val cuota = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentaje!! / 100f, decimales)
                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                        recargo = cCore.round(BASE_LINEA_DESCONTADO * imp.porcentajeRECARGO!! / 100f, decimales)
                    }

                    imp.cuota = cuota
                    imp.recargo = recargo
                    imp.descuentoBase = baseAnterior - BASE_LINEA_DESCONTADO
                    // descuentoTotal is this line's combined drop in base, surcharge and tax.
                    imp.descuentoTotal = baseAnterior - BASE_LINEA_DESCONTADO + recargoAnterior - recargo + cuotaAnterior - cuota
                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                }
            }

            // From here on DTO_FIJO_EUROS means the discount on the header base, because the
            // closing adjustment subtracts it from that base before adding the lines' tax back.
            DTO_FIJO_EUROS = cCore.round(this.GetCabecera()!!.baseImponible!! * DTO_FIJO_PERCENT / 100f, decimales)
        } else {
            if (DTO_FIJO_EUROS != 0f) {
                val distribuidos: ArrayList<String> = ArrayList()
                var totalBase = 0f
                var indices = 0
                var encontrado = false
                // Lines of the same tax group share one base, which is counted once
                synchronized(impuestosTicketLockObject) {
                    for (imp in TicketImpuestos) {
                        if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                            totalBase = totalBase + imp.base_Imponible!! + imp.cuota!! + imp.recargo!!
                            indices++
                        } else {
                            encontrado = false
                            for (i in distribuidos) {
                                if (pBasics.isEquals(i, imp.grupoImpuesto))
                                    encontrado = true
                            }
                            if (!encontrado) {
                                totalBase = totalBase + imp.base_Imponible!! + imp.cuota!! + imp.recargo!!
                                indices++
                                distribuidos.add(imp.grupoImpuesto!!)
                            } else {
                                totalBase = totalBase + imp.cuota!! + imp.recargo!!
                                // indices is raised for every line, including repeats of a group,
                                // so it ends equal to the list size.
                                indices++
                            }
                        }
                    }
                    // distribuidos is emptied so the distribution loop below can reuse it to skip
                    // groups it has already rewritten.
                    distribuidos.clear()
                }

                if (APLICAR_MIN) {
                    // In this mode the amount is tax-included. The ticket total drops by exactly
                    // the discount, and each line's base, tax and surcharge are rebuilt from its
                    // reduced total.
                    TOTAL_TICKET_CON_IVA -= DTO_FIJO_EUROS

                    synchronized(impuestosTicketLockObject) {
                        var indice = 0
                        var cuotaDto = 0f

                        var baseImponible = 0f
                        var recargo = 0f
                        var cuota = 0f

                        var cuotaImpuesto = 0f
                        var diferenciaImpuestos = 0f

                        for (imp in TicketImpuestos) {
                            indice++
                            encontrado = false
                            if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                                encontrado = false
                            else {
                                for (i in distribuidos) {
                                    if (pBasics.isEquals(i, imp.grupoImpuesto))
                                        encontrado = true
                                }
                                if (!encontrado) {
                                    distribuidos.add(imp.grupoImpuesto!!)
                                }
                            }

                            if (!encontrado) {
                                if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                                    val baseAnterior = imp.base_Imponible!!
                                    val cuotaAnterior = imp.cuota!!
                                    val recargoAnterior = imp.recargo!!

                                    var factorReparto = (imp.base_Imponible!! + imp.cuota!! + imp.recargo!!) / totalBase * 100

                                    var descontado = 0f
                                    // indices counts every tax line, grouped or not, so this is
                                    // the last line of the list. It takes the remainder instead of
                                    // its rounded share, so the shares add up to exactly
                                    // DTO_FIJO_EUROS.
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * factorReparto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // The discount is taken from the line total, then split back into base, tax and surcharge
                                    val totalLinea = baseAnterior + cuotaAnterior + recargoAnterior - descontado
                                    // The tax is how far the line total exceeds its rounded net
                                    // value. Example: 108.90 at 21% gives 108.90 − 90.00 = 18.90.
                                    cuota = totalLinea - cCore.round(totalLinea / ((100 + imp.porcentaje!!) / 100f), decimales)
                                    recargo = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                                        recargo = totalLinea - cCore.round(totalLinea / ((100 + imp.porcentajeRECARGO!!) / 100f), decimales)

                                    // The base is the remainder, so base, tax and surcharge add up
                                    // to the discounted line total exactly.
                                    baseImponible = totalLinea - cuota - recargo
                                    imp.base_Imponible = baseImponible

                                    imp.cuota = cuota
                                    imp.recargo = recargo

                                    val desBase = baseAnterior - baseImponible
                                    imp.descuentoBase = cCore.round(desBase, decimales)
                                    imp.descuentoTotal = cCore.round(desBase, decimales) +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)

                                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                    diferenciaImpuestos = diferenciaImpuestos +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)
                                } else {
                                    baseImponible = imp.base_Imponible!!
                                    cuota = 0f
                                    recargo = 0f
                                    var porcent = 0f
                                    var porcentRecargo = 0f

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp2.grupoImpuesto, imp.grupoImpuesto)) {
                                            cuota += imp2.cuota!!
                                            // Surcharge amounts and rates join the group sums only
                                            // when tipoImpuesto is "3". Tax rates are always
                                            // summed.
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo += imp2.recargo!!
                                            }
                                            porcent += imp2.porcentaje!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                porcentRecargo += imp2.porcentajeRECARGO!!
                                            }
                                        }
                                    }

                                    cuotaDto = (baseImponible + recargo + cuota) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // Solves the group's discounted total for one shared base
                                    // using the summed rates. Example: base 100.00 with members at
                                    // 21% and 5% makes 126.00. Less 12.60 that is 113.40, and
                                    // 113.40 × 100 / 126 gives 90.00.
                                    baseImponible = (recargo + baseImponible + cuota - descontado) * 100 / (porcentRecargo + 100f + porcent)

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp.grupoImpuesto, imp2.grupoImpuesto)) {
                                            val baseAnterior = imp2.base_Imponible!!
                                            val cuotaAnterior = imp2.cuota!!
                                            val recargoAnterior = imp2.recargo!!

                                            // Each member's tax and surcharge come from the shared
                                            // base at its own rate and are rounded separately.
                                            cuota = cCore.round(imp2.porcentaje!! * baseImponible / 100f, decimales)
                                            recargo = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo = cCore.round(imp2.porcentajeRECARGO!! * baseImponible / 100f, decimales)
                                            }

                                            imp2.base_Imponible = baseImponible
                                            imp2.cuota = cuota
                                            imp2.recargo = recargo
                                            val desBase = baseAnterior - baseImponible

                                            imp2.descuentoBase = cCore.round(desBase, decimales)
                                            imp2.descuentoTotal = cCore.round(desBase, decimales) +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)

                                            val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                            val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                            diferenciaImpuestos = diferenciaImpuestos +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)
                                        }
                                    }
                                }
                            }
                        }

                        // Each line's drop in tax and surcharge is taken off here, so the amount
                        // left is only the reduction of the base. The final check subtracts that
                        // from the header base. Example: 12.10 off a 121.00 line at 21% lowers the
                        // tax by 2.10, leaving 10.00.
                        DTO_FIJO_EUROS -= diferenciaImpuestos
                    }
                } else {
                    synchronized(impuestosTicketLockObject) {
                        var indice = 0
                        var cuotaDto = 0f

                        var baseImponible = 0f
                        var recargo = 0f
                        var cuota = 0f

                        var cuotaImpuesto = 0f

                        for (imp in TicketImpuestos) {
                            indice++
                            encontrado = false
                            if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto))
                                encontrado = false
                            else {
                                for (i in distribuidos) {
                                    if (pBasics.isEquals(i, imp.grupoImpuesto))
                                        encontrado = true
                                }
                                if (!encontrado) {
                                    distribuidos.add(imp.grupoImpuesto!!)
                                }
                            }

                            if (!encontrado) {
                                if (!pBasics.isNotNullAndEmpty(imp.grupoImpuesto)) {
                                    val baseAnterior = imp.base_Imponible!!
                                    val cuotaAnterior = imp.cuota!!
                                    // The previous surcharge only counts when tipoImpuesto is "3",
                                    // so otherwise descuentoTotal covers base and tax alone.
                                    var recargoAnterior = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                        recargoAnterior = imp.recargo!!
                                    }

                                    cuotaDto = (imp.base_Imponible!! + imp.cuota!! + imp.recargo!!) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    // In this mode the discount comes off the base, so the ticket
                                    // total also loses the tax and surcharge that part of the base
                                    // carried. Example: 10.00 at 21% lowers the total by 12.10.
                                    TOTAL_TICKET_CON_IVA -= descontado
                                    TOTAL_TICKET_CON_IVA -= cCore.round(imp.porcentaje!! * descontado / 100f, decimales)
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto))
                                        TOTAL_TICKET_CON_IVA -= cCore.round(imp.porcentajeRECARGO!! * descontado / 100f, decimales)

                                    baseImponible = imp.base_Imponible!! - descontado
                                    cuota = cCore.round(imp.porcentaje!! * baseImponible / 100f, decimales)
                                    recargo = 0f
                                    if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                        recargo = cCore.round(imp.porcentajeRECARGO!! * baseImponible / 100f, decimales)
                                    }

                                    imp.base_Imponible = baseImponible
                                    imp.cuota = cuota
                                    imp.recargo = recargo

                                    val desBase = baseAnterior - baseImponible

                                    imp.descuentoBase = cCore.round(desBase, decimales)
                                    imp.descuentoTotal = cCore.round(desBase, decimales) +
                                            cCore.round(recargoAnterior - recargo, decimales) +
                                            cCore.round(cuotaAnterior - cuota, decimales)

                                    val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                    val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                } else {
                                    baseImponible = imp.base_Imponible!!
                                    cuota = 0f
                                    recargo = 0f
                                    var porcent = 0f
                                    var porcentRecargo = 0f

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp2.grupoImpuesto, imp.grupoImpuesto)) {
                                            cuota += imp2.cuota!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo += imp2.recargo!!
                                            }
                                            porcent = imp2.porcentaje!!
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                porcentRecargo = imp2.porcentajeRECARGO!!
                                            }
                                        }
                                    }

                                    cuotaDto = (baseImponible + recargo + cuota) / totalBase * 100

                                    var descontado = 0f
                                    if (indice == indices) {
                                        descontado = DTO_FIJO_EUROS - cuotaImpuesto
                                    } else {
                                        descontado = cCore.round(DTO_FIJO_EUROS * cuotaDto / 100f, decimales)
                                        cuotaImpuesto += descontado
                                    }

                                    TOTAL_TICKET_CON_IVA -= descontado
                                    // Every member of the group gets this same reduced base. The
                                    // loop below then takes each member's own tax and surcharge on
                                    // the discount off the ticket total.
                                    baseImponible = baseImponible - descontado

                                    for (imp2 in TicketImpuestos) {
                                        if (pBasics.isEquals(imp.grupoImpuesto, imp2.grupoImpuesto)) {
                                            val baseAnterior = imp2.base_Imponible!!
                                            val cuotaAnterior = imp2.cuota!!
                                            var recargoAnterior = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargoAnterior = imp2.recargo!!
                                            }
                                            TOTAL_TICKET_CON_IVA -= cCore.round(imp2.porcentaje!! * descontado / 100f, decimales)
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                TOTAL_TICKET_CON_IVA -= cCore.round(imp2.porcentajeRECARGO!! * descontado / 100f, decimales)
                                            }

                                            cuota = cCore.round(baseImponible * imp2.porcentaje!! / 100f, decimales)
                                            recargo = 0f
                                            if (pBasics.isEquals("3", this.GetCabecera()!!.tipoImpuesto)) {
                                                recargo = cCore.round(baseImponible * imp2.porcentajeRECARGO!! / 100f, decimales)
                                            }

                                            imp2.base_Imponible = baseImponible
                                            imp2.cuota = cuota
                                            imp2.recargo = recargo
                                            val desBase = baseAnterior - baseImponible

                                            imp2.descuentoBase = cCore.round(desBase, decimales)
                                            imp2.descuentoTotal = cCore.round(desBase, decimales) +
                                                    cCore.round(recargoAnterior - recargo, decimales) +
                                                    cCore.round(cuotaAnterior - cuota, decimales)

                                            val dif_recargo = cCore.round(recargoAnterior - recargo, decimales)
                                            val dif_cuota = cCore.round(cuotaAnterior - cuota, decimales)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                DTO_FIJO_EUROS = 0f
            }
        }

        // Puts any remaining difference against the ticket total on the last tax line
        if (!pBasics.isEquals("N", this.GetCabecera()!!.impuestoIncluido)) {
            synchronized(impuestosTicketLockObject) {
                // The header base, less the base discount, plus every line's tax and surcharge,
                // should equal the ticket total.
                var totalImpuestos = this.GetCabecera()!!.baseImponible!! - DTO_FIJO_EUROS
                val numImpuestos = TicketImpuestos.size
                var indice = 0
                for (imp in TicketImpuestos) {
                    indice++
                    totalImpuestos = totalImpuestos + imp.cuota!! + imp.recargo!!
                    // The Float comparison is exact, so even a sub-cent residue moves into the
                    // last line's tax. With no tax lines nothing changes.
                    if (indice == numImpuestos && totalImpuestos != TOTAL_TICKET_CON_IVA) {
                        var dif_cuota = TOTAL_TICKET_CON_IVA - totalImpuestos
                        imp.cuota = imp.cuota!! + dif_cuota
                        // descuentoTotal follows the adjusted tax only on a line that already
                        // carries a discount.
                        if (imp.descuentoTotal != 0f)
                            imp.descuentoTotal += dif_cuota
                    }
                }
            }
        }
    }
}
