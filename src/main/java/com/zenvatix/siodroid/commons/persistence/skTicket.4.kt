package com.zenvatix.siodroid.commons.persistence

import com.zenvatix.siobase.common.pBasics

class skTicket {
    private val TicketDtos: ArrayList<skTicketDto> = ArrayList<skTicketDto>()
    private val TicketImpuestos: ArrayList<skTicketImpuesto> = ArrayList<skTicketImpuesto>()

    /**
     * Running totals used only during accumulation, so they are excluded from serialization.
     */
    @Transient
    private var A_DESCONTAR = 0f

    @Transient
    private var BASE_TOTAL = 0f

    @Transient
    private var BASE_TOTAL_DTO = 0f

    @Transient
    private var A_DESCONTAR_CON_IVA = true

    /**
     * Guards TicketDtos. The lock objects are transient, so they are never serialized with the
     * ticket.
     */
    @Transient
    private val descuentosLockObject = Any()

    /**
     * Held while reading a line's tax list.
     */
    @Transient
    private val impuestosLineasLockObject = Any()

    /**
     * Guards TicketImpuestos while rows are looked up and added.
     */
    @Transient
    private val impuestosTicketLockObject = Any()

  /**
   * Derives the line's net base from its tax-inclusive total, adds it to the ticket totals, and
   * folds its taxes into TicketImpuestos.
   */
  private fun AcumulaLinea(linea: skTicketLinea) {
        // Sums the percentages of type "1" discounts. Below, the sum is only compared with zero.
        var DTO_Acum = 0f
        synchronized(this.descuentosLockObject) {
            for (dto in this.TicketDtos) {
                if (pBasics.isEquals(dto.tipo, "1")) {
                    DTO_Acum += dto.descuento_Percent
                }
                if (pBasics.isEquals(dto.tipo, "2")) {
                }
            }
        }
        var BASE = linea.importeTotal
        BASE = linea.importeTotal
        // contieneIVA: la linea tiene grupo de impuestos; BnI: el grupo no es de calculo "A"
        var contieneIVA = false
        var BnI = true
        // Accumulated tax percentage. Starting at zero means no division happens when the line has
        // no N taxes.
        var I = 0.0f
        synchronized(this.impuestosLineasLockObject) {
            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        if (pBasics.isEquals(im_i.tipoImpuesto, "G")) {
                            contieneIVA = true
                            if (pBasics.isEquals(im_i.tipoCalculo, "A")) {
                                BnI = false
                            }
                        }
                    }
                }
            }
        }
        // A group not of type "A" is divided once by the summed rate, after fixed amounts are
        // taken off. For example, a total of 122 with F 1 and N 21% gives (122 - 1) / 1.21 = 100.
        if (contieneIVA && BnI) {
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                        }
                    }
                }
            }
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                // Per-unit amounts scale with unidades times unidadValor. For
                                // example, 0.5 × 3 × 1 = 1.5 comes off the base.
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                I += im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                // Header tax type "3" adds the surcharge to the rate. For example,
                                // 21 + 5.2 gives a divisor of 1.262.
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                            }
                        }
                    }
                }
            }
            // A zero rate leaves BASE untouched instead of dividing by 1.
            if (I != 0.0f) {
                BASE = BASE!! / (1 + I / 100)
            }
        }
        // With calculation type "A" the taxes are compounded, so the base is recovered by walking
        // the list backwards. For example, N 10% then N 21% on a total of 133.1 gives 133.1 / 1.21
        // = 110, then 110 / 1.10 = 100.
        if (contieneIVA && !BnI) {
            synchronized(this.impuestosLineasLockObject) {
                // Se recorren los impuestos en orden inverso
                var i_impuesto = linea.GetImpuestos().size - 1
                while (i_impuesto >= 0) {
                    val im_i = linea.GetImpuestos().get(i_impuesto)
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                // El porcentaje se toma solo de este impuesto
                                I = im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                                if (I != 0.0f) {
                                    BASE = BASE!! / (1 + I / 100)
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                    i_impuesto--
                }
            }
        }
        if (!contieneIVA) {
            synchronized(this.impuestosLineasLockObject) {
                for (im_i in linea.GetImpuestos()) {
                    if (im_i != null) {
                        if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                I += im_i.porcentajeIVA!!
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "3")) {
                                    I += im_i.porcentajeRECARGO!!
                                }
                            }

                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!!
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                BASE = BASE!! - im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                            }
                        }
                    }
                }
            }

            if (I != 0.0f) {
                BASE = BASE!! / (1 + I / 100)
            }
        }

        // DEC is 10 raised to currencyDecimals, for example 100 for two decimals.
        val DEC = cCore.pow(10.0, cCore.currencyDecimals)
        BASE = cCore.round(BASE, DEC)

        BASE_TOTAL += BASE!!
        if (DTO_Acum == 0f && A_DESCONTAR == 0f) BASE_TOTAL_DTO += BASE!!
        if (DTO_Acum != 0f) BASE_TOTAL_DTO += BASE!!
        if (A_DESCONTAR != 0f && !A_DESCONTAR_CON_IVA) BASE_TOTAL_DTO += BASE!!
        if (A_DESCONTAR != 0f && A_DESCONTAR_CON_IVA) BASE_TOTAL_DTO += BASE!!

        // Holds the code of the last G entry on the line. Ticket tax rows are matched on both tax
        // code and group, so the same tax under different groups keeps separate rows.
        var GrupoImpuesto = ""
        synchronized(this.impuestosLineasLockObject) {
            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        if (pBasics.isEquals(im_i.tipoImpuesto, "G") && im_i.impuesto != null) GrupoImpuesto = im_i.impuesto!!
                    }
                }
            }

            for (im_i in linea.GetImpuestos()) {
                if (im_i != null) {
                    if (pBasics.isNotNullAndEmpty(im_i.impuesto)) {
                        if (!pBasics.isEquals(im_i.tipoImpuesto, "G")) {
                            var TI: skTicketImpuesto? = null
                            synchronized(this.impuestosTicketLockObject) {
                                for (ti_i in this.TicketImpuestos) {
                                    if (pBasics.isEquals(ti_i.codigo_Impuesto, im_i.impuesto)) {
                                        if (pBasics.isEquals(GrupoImpuesto, ti_i.grupoImpuesto)) TI = ti_i
                                    }
                                }
                                // The first time a code and group pair is seen, a row is created
                                // with zeroed amounts and the line's rates.
                                if (TI == null) {
                                    TI = skTicketImpuesto()
                                    TI.codigo_Impuesto = im_i.impuesto
                                    TI.porcentaje = im_i.porcentajeIVA
                                    TI.porcentajeRECARGO = im_i.porcentajeRECARGO
                                    TI.impuestoLineal = im_i.impuestoLINEAL
                                    TI.base_Imponible = 0f
                                    TI.cuota = 0f
                                    TI.recargo = 0f
                                    if (im_i.tipoImpuesto != null) TI.tipo = (im_i.tipoImpuesto!!)
                                    TI.grupoImpuesto = GrupoImpuesto
                                    this.TicketImpuestos.add(TI)
                                }
                            }
                            var C: Float? = 0.0f
                            var R = 0.0f
                            if (pBasics.isEquals(im_i.tipoImpuesto, "N")) {
                                val CT: skTicketCabecera = this.GetCabecera()!!
                                if (pBasics.isEquals(CT.tipoImpuesto, "1")) {
                                    // Header type "1" charges no surcharge. Every other header
                                    // type also accumulates recargo.
                                    C = BASE!! * (im_i.porcentajeIVA!! / 100)
                                } else {
                                    C = BASE!! * (im_i.porcentajeIVA!! / 100)
                                    R = BASE!! * (im_i.porcentajeRECARGO!! / 100)
                                }
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C
                                TI.recargo = TI.recargo!! + R
                                // Mirrors the reverse walk above. In type "A" mode each tax is
                                // applied to the base plus the taxes before it, so BASE grows as
                                // the list is walked forward.
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C + R
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "I")) {
                                C = im_i.impuestoLINEAL!! * linea.unidades!! * linea.unidadValor!!
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C
                                }
                            }
                            if (pBasics.isEquals(im_i.tipoImpuesto, "F")) {
                                C = im_i.impuestoLINEAL
                                TI.base_Imponible = TI.base_Imponible!! + BASE!!
                                TI.cuota = TI.cuota!! + C!!
                                if (contieneIVA && !BnI) {
                                    BASE = BASE!! + C
                                }
                                return
                            }

                            // With several tax entries, cuota and recargo are rounded and the row
                            // total is rebuilt from its accumulated parts. With a single entry,
                            // the line's own total is added as is.
                            if (linea.GetImpuestos().size > 1) {
                                TI.cuota = cCore.round(TI.cuota, DEC)
                                TI.recargo = cCore.round(TI.recargo, DEC)
                                TI.totalConIva = TI.base_Imponible!! + TI.cuota!! + TI.recargo!!
                            } else {
                                TI.totalConIva += linea.importeTotal!!
                            }
                        }
                    }
                }
            }
        }
    }

}
