package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics

// Private helpers that convert a ticket line's amounts between prices with VAT and
// prices without VAT, using the taxes attached to the line.
class skTicket {
    @Transient
    private val impuestosLineasLockObject = Any()

    private fun fromSinIvaToIva(linea: skTicketLinea) {
        var importeArticulo = linea.importeArticulo
        var importeTotal = linea.importeTotal

        linea.Freeze()
        var ivaArticulo = 0.0f
        var ivaTotal = 0.0f
        var desglosado = false
        var haygDesglosable = true
        // The "G" entries only set flags, and the flags change how every later tax in the list is
        // applied. An entry placed after some percentage taxes does not alter those earlier ones.
        synchronized(impuestosLineasLockObject, {
            for (imp in linea.GetImpuestos()) {
                if (imp == null)
                    continue
                if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                    continue

                if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                    // A "G" entry with calculation "A" switches to cascading mode: each later tax
                    // is added straight onto the running amount, so the next percentage is taken
                    // on a base that already includes it. For example, 100 with two 10% taxes
                    // gives 110 and then 121.
                    if (pBasics.isEquals(imp.tipoCalculo, "A")) {
                        desglosado = true
                        haygDesglosable = false
                        continue
                    }
                    desglosado = true
                    continue
                }

                var recAer = 0f
                var recTot = 0f
                var ivaAer = 0f
                var ivaTot = 0f
                if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                    val cabecera = this.GetCabecera()

                    // With header type "1" only VAT is charged. Any other header type also adds
                    // the surcharge. For example, net 100 with 21% VAT and 5.2% surcharge gives 21
                    // + 5.2 and ends at 126.2.
                    if (pBasics.isEquals(cabecera!!.tipoImpuesto, "1")) {
                        ivaAer = importeArticulo!! * (imp.porcentajeIVA!! / 100)
                        ivaTot = importeTotal!! * (imp.porcentajeIVA!! / 100)
                    } else {
                        ivaAer = importeArticulo!! * (imp.porcentajeIVA!! / 100)
                        ivaTot = importeTotal!! * (imp.porcentajeIVA!! / 100)
                        recAer = importeArticulo!! * (imp.porcentajeRECARGO!! / 100)
                        recTot = importeTotal!! * (imp.porcentajeRECARGO!! / 100)
                    }

                    // Outside cascading mode, the taxes are summed in ivaArticulo and ivaTotal,
                    // each taken on the original net amount, and added once after the loop.
                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + ivaAer + recAer
                    else
                        ivaArticulo = ivaArticulo + ivaAer + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + ivaTot + recTot
                    else
                        ivaTotal = ivaTotal + ivaTot + recTot
                }

                if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                    // Per-unit tax. With 0.5 per unit, unidadValor 1 and 3 units, the item price
                    // gains 0.5 and the line total gains 1.5.
                    val linealposart = imp.impuestoLINEAL!! * linea.unidadValor!!
                    val linealpost = imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!

                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + linealposart + recAer
                    else
                        ivaArticulo = ivaArticulo + linealposart + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + linealpost + recTot
                    else
                        ivaTotal = ivaTotal + linealpost + recTot
                }

                // A fixed amount is added once, to both the item price and the line total. Because
                // of the break below, taxes listed after it are never applied.
                if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                    val linealposart = imp.impuestoLINEAL
                    val linealprat = imp.impuestoLINEAL

                    if (desglosado == true && haygDesglosable == false)
                        importeArticulo = importeArticulo!! + linealposart!! + recAer
                    else
                        ivaArticulo = ivaArticulo + linealposart!! + recAer

                    if (desglosado == true && haygDesglosable == false)
                        importeTotal = importeTotal!! + linealprat!! + recTot
                    else
                        ivaTotal = ivaTotal + linealprat!! + recTot

                    // Processing stops after a fixed-amount tax
                    break
                }
            }
        })

        // This matches the test in the loop. When the amounts were not already added one by one,
        // the sums are added here.
        if (desglosado == false || haygDesglosable == true) {
            importeArticulo = importeArticulo!! + ivaArticulo
            importeTotal = importeTotal!! + ivaTotal
        }

        linea.importeArticulo = importeArticulo
        linea.importeTotal = importeTotal
        // Records that the amounts now include tax, so the reverse method is the one to apply
        // next.
        linea.sinIva = false

        linea.UnFreeze()
    }

    private fun fromIvaToSinIva(linea: skTicketLinea) {
        var importeArticulo = linea.importeArticulo
        var importeTotal = linea.importeTotal

        linea.Freeze()

        // The first pass reads the whole list, not just the entries before each tax, to pick one
        // of three ways to strip the taxes.
        var desglosado = false
        var haygDesglosable = true
        synchronized(impuestosLineasLockObject, {
            for (imp in linea.GetImpuestos()) {
                if (imp == null)
                    continue
                if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                    continue

                if (pBasics.isEquals(imp.tipoImpuesto, "G")) {
                    when {
                        pBasics.isEquals(imp.tipoCalculo, "A") -> {
                            desglosado = true
                            haygDesglosable = false
                        }
                        else -> desglosado = true
                    }
                }
            }
        })

        // Non-cascading mode with a "G" entry: subtract the fixed and per-unit amounts, then
        // divide once by the summed rates. For example, 126.2 / (1 + 26.2/100) gives 100.
        if (desglosado == true && haygDesglosable == true) {
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }
                }
            })
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })
            var porctAIva = 0f
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        // Here the surcharge is counted only for header type "3".
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }
                    }
                }
            })
            if (porctAIva != 0f) {
                importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
            }
        }
        if (desglosado == true && haygDesglosable == false) {
            synchronized(impuestosLineasLockObject, {
                // Cascading taxes are undone from last to first, the reverse of the order they
                // were applied in, so each division uses the same base the matching addition used.
                for (ii in linea.GetImpuestos().size - 1 downTo 0) {
                    val imp: skTicketLineaImpuesto = linea.GetImpuestos()[ii]

                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    var porctAIva = 0f
                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }

                        if (porctAIva != 0f) {
                            importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                            importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
                        }
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })
        }

        // With no "G" entry, all fixed and per-unit amounts are subtracted first, and then one
        // division by the summed rates is applied.
        if (desglosado == false) {
            var porctAIva = 0f
            synchronized(impuestosLineasLockObject, {
                for (imp in linea.GetImpuestos()) {
                    if (imp == null)
                        continue
                    if (pBasics.isNotNullAndEmpty(imp.impuesto) == false)
                        continue

                    if (pBasics.isEquals(imp.tipoImpuesto, "N")) {
                        porctAIva += imp.porcentajeIVA!!
                        val cabecera = this.GetCabecera()
                        if (pBasics.isEquals(cabecera!!.tipoImpuesto, "3")) {
                            porctAIva += imp.porcentajeRECARGO!!
                        }
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "F")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!!
                    }

                    if (pBasics.isEquals(imp.tipoImpuesto, "I")) {
                        importeTotal = importeTotal!! - imp.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                        importeArticulo = importeArticulo!! - imp.impuestoLINEAL!! * linea.unidadValor!!
                    }
                }
            })

            if (porctAIva != 0f) {
                importeTotal = importeTotal!! / (1f + porctAIva / 100f)
                importeArticulo = importeArticulo!! / (1f + porctAIva / 100f)
            }
        }

        linea.importeArticulo = importeArticulo
        linea.importeTotal = importeTotal
        // Marks the amounts as net of tax.
        linea.sinIva = true

        linea.UnFreeze()
    }
}
