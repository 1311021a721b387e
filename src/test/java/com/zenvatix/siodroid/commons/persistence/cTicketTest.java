/*
 * Checks sale arithmetic and numbering through cTicket, cDBTicket and the tax and tariff caches,
 * on a database that the install script builds fresh in setUp. Other test classes reuse setUp,
 * masterData and sale as their fixture. masterData inserts one tax, tariff, article, tariff price
 * and cash payment method, and sale builds a three-coffee ticket on those rows. Any test that
 * calls sale therefore needs masterData first for its price.
 */
package com.zenvatix.siodroid.commons.persistence;

import static com.zenvatix.siodroid.Till.insertInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a sale rests on, through cTicket on a database made by the install script.
 */
@RunWith(RobolectricTestRunner.class)
public class cTicketTest {

    /**
     * Sets static state that the other test classes share by calling this directly: region 1,
     * amounts in two decimals, a fresh database and an emptied config cache. cTicket's connections
     * are then opened on that database, last.
     */
    @Before
    public void setUp() {
        psCommon.CURRENT_REGION = "1";
        cCore.currencyDecimals = 2;
        SchemaDatabase.create();
        gsConfigData.Clear();
        cTicket.CreateDatabaseConnections();
    }

    /** A coffee at 10.00 before 21% tax, a cash payment method and a tariff without tax included. */
    static void masterData() {
        insertInto("main", "tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insertInto("main", "tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insertInto("main", "tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "IVA", "1", "Estado", "A");
        insertInto("main", "tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        insertInto("main", "tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
    }

    /** 3 coffees with 10% off the line and 10% off the ticket, paid with 50 in cash. */
    static sdTicket sale(String caja, int numero) {
        // Freeze holds the ticket while its lines, discounts and payment are filled in; the header
        // amount is read only after UnFreeze.
        sdTicket t = new sdTicket();
        t.Freeze();
        t.GetCabecera().setCaja(caja);
        t.GetCabecera().setNumticket(numero);
        t.GetCabecera().setEstado("A");
        t.GetCabecera().setTarifa("1");
        // A fixed charge time, which savedTicketLoadsBack reads back and the Z-PDF test overwrites
        // with now.
        t.GetCabecera().setFechaCobro("20261217101500");
        t.GetCabecera().setUsuarioCobro("ADMIN");
        sdTicketLinea l = t.AddLineaTicket();
        l.setLinea(1);
        l.setEstado("A");
        l.setCodigoArticulo("A1");
        l.setNombreArticulo("Cafe");
        l.setCodigoImpuesto("1");
        l.setPorcentajeIva(21f);
        l.setUnidades(3f);
        // The unit price comes from tariff 1 for A1, 10.00 plus 21% giving 12.10, so masterData
        // must already have run.
        l.setImporteArticulo(cTicket.GetImporteArticulo("1", "A1", null, 1f, null, null));
        l.setPorcentajeDescuento(10f);
        sdTicketLineaImpuesto imp = l.AddImpuestoLinea();
        imp.setImpuesto("1");
        imp.setTipoImpuesto("N");
        imp.setPorcentajeIVA(21f);
        imp.setPorcentajeRECARGO(0f);
        sdTicketDto dto = t.AddLineaDto();
        dto.setLinea(1);
        dto.setTipo("1");
        dto.setDescuento_Percent(10f);
        sdTicketPago pago = t.AddLineaPago();
        pago.setLinea(1);
        pago.setMedioPago("1");
        pago.setEstado("A");
        pago.setTotalRecibido(50f);
        t.UnFreeze();
        // Set after UnFreeze so the payment carries the finished ticket's header amount;
        // TotalRecibido stays at 50 for the change.
        pago.setImporte(t.GetCabecera().getImporte());
        return t;
    }

    @Test
    public void totalsWithTaxAndDiscountsAndTheChange() {
        masterData();
        // the tariff has no tax included: 10.00 + 21% is sold at 12.10
        assertEquals(12.10f, cTicket.GetImporteArticulo("1", "A1", null, 1f, null, null), 0.001f);
        // 3 at 12.10 less 10% on the line
        assertEquals(32.67f, cTicket.GetImporteArticuloTotal("1", "A1", null, 3f, null, null, 10f, null), 0.001f);

        sdTicket t = sale("01", 1);
        assertEquals(32.67f, t.GetLineasTicket().get(0).getImporteTotal(), 0.001f);
        // 10% off the ticket: 29.40, of which 24.30 before tax
        assertEquals(29.40, cTicket.CalcularTotal(t), 0.001);
        // 29.40 / 1.21 = 24.297, hence the wider 0.01 tolerance around 24.30.
        assertEquals(24.30f, t.GetCabecera().getBaseImponible(), 0.01f);
        // 50 in cash gives 20.60 back
        assertEquals(20.60f, cTicket.CalcularCambio(t), 0.001f);
    }

    @Test
    public void aCompoundingTaxGroupIsAddedOnce() {
        // a group of 10% and then 5% on top of it, the tariff's tax
        insertInto("main", "tm_Impuestos", "Codigo", "C10", "Nombre", "10", "PorImpuesto", 10f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insertInto("main", "tm_Impuestos", "Codigo", "C5", "Nombre", "5", "PorImpuesto", 5f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insertInto("main", "tm_Impuestos", "Codigo", "G", "Nombre", "10+5", "TIPO_IMPUESTO", "G", "CALCULO_IMPUESTO", "A", "ImpuestoGrupo_1", "C10", "ImpuestoGrupo_2", "C5");
        insertInto("main", "tm_Tarifas", "Codigo", "7", "Nombre", "Grupo", "ImpuestoIncluido", "N", "ImpuestoTarifa", "G", "Estado", "A");
        insertInto("main", "tm_Articulos", "Codigo", "A7", "Nombre", "Vino", "Estado", "A");
        // Both caches are reloaded after the inserts, because these rows were written straight
        // into the database.
        cCacheTarifa.IntializeCache();
        cCacheImpuestos.IntializeCache();

        // 100.00 + 10% = 110.00, + 5% = 115.50
        assertEquals(115.50f, cDBTicket.GetPrice("A7", "7", null, 100f, null), 0.001f);
        // Two units at 115.50 with 0% off give 231.00, so the group is applied to the unit price
        // and not a second time to the total.
        assertEquals(231.00f, cDBTicket.GetPriceTotal("A7", "7", null, 100f, null, 2f, 0f), 0.001f);
    }

    @Test
    public void anAmountOffOnTopOfAPercentOffNeverRaisesTheTotal() {
        masterData();
        // the sale above (29.40 after 10% off the ticket) on a header without tax included
        sdTicket t = sale("01", 1);
        // Frozen again to add a second ticket discount, type 2, a flat 2.00 on top of the 10% one.
        t.Freeze();
        t.GetCabecera().setImpuestoIncluido("N");
        sdTicketDto importe = t.AddLineaDto();
        importe.setLinea(2);
        importe.setTipo("2");
        importe.setDescuento_Importe(2f);
        t.UnFreeze();
        // A flat amount may lower the total or leave it as it is, but never lift it above the
        // 29.40 of the percentage alone.
        assertTrue("total " + t.GetCabecera().getImporte(), t.GetCabecera().getImporte() <= 29.40f + 0.001f);
        // Base plus tax must still add up to the header amount after both discounts.
        assertEquals(t.GetCabecera().getImporte(), t.GetCabecera().getBaseImponible() + t.GetCabecera().getImpuestos(), 0.01f);
    }

    @Test
    public void numbersFollowOnAndOnlyTheLastOneIsGivenBack() {
        cTicket.zTicket z = cTicket.getzTicket(false);
        assertEquals(1, z.NextTicket("01"));
        assertEquals(2, z.NextTicket("01"));
        // a stored ticket with a higher number is never handed out again
        insertInto("main", "td_CabecerasTicket", "Caja", "01", "Codigo", "9", "Estado", "A");
        assertEquals(10, z.NextTicket("01"));

        int first = z.NextFiscal("01", "FA");
        int second = z.NextFiscal("01", "FA");
        // Rolling back the first number while a later one is out changes nothing, so the current
        // number stays at second.
        z.RollbackFiscalNumber("01", "FA", first);
        assertEquals(second, z.CurrentFiscal("FA", "01"));
        z.RollbackFiscalNumber("01", "FA", second);
        // Rolling back the latest number frees it, so the next call hands out the same number
        // again.
        assertEquals(second, z.NextFiscal("01", "FA"));
    }

    @Test
    public void weighedBarcodeGivesArticleAndWeight() {
        // 21 + article 12345 + 01234 grams + check digit
        cTicket.CBARPORPESOINFO peso = cTicket.descomponeCodigoBarras("2112345012348");
        assertTrue(peso.isValid);
        assertEquals("12345", peso.codigo);
        // The five weight digits 01234 are read as 1.234 units.
        assertEquals(1.234f, peso.unidades, 0.0001f);
        // no price in the code: the sale screens then price the article by its tariff
        assertNull(peso.precio);
        // 22 carries the price in cents
        assertEquals(12.34f, cTicket.descomponeCodigoBarras("2212345012347").precio, 0.001f);
        // An ordinary product code is not taken as a weighed barcode.
        assertFalse(cTicket.descomponeCodigoBarras("8412345678905").isValid);
    }

    @Test
    public void savedTicketLoadsBack() {
        masterData();
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket t = sale("01", z.NextTicket("01"));
        t.Freeze();
        sdTicketLinea leche = t.GetLineasTicket().get(0).AddSuplementoLinea();
        leche.setLinea(1);
        leche.setEstado("A");
        leche.setCodigoArticulo("A2");
        leche.setNombreArticulo("Leche");
        t.GetPagosTicket().get(0).setPAYMENT_ID("TX-77");
        sdTicketInfoExtra ie = t.AddLineaInfoExtra();
        ie.setClase("MESA");
        ie.setValor("Terraza");
        t.UnFreeze();
        z.SaveTicket(t);

        sdTicket back = z.GetTicketByCodigo("01", 1);
        assertEquals("20261217101500", back.GetCabecera().getFechaCobro());
        assertEquals(t.GetCabecera().getImporte(), back.GetCabecera().getImporte(), 0.001f);
        assertEquals(1, back.GetLineasTicket().size());
        assertEquals("Cafe", back.GetLineasTicket().get(0).getNombreArticulo());
        assertEquals("Leche", back.GetLineasTicket().get(0).GetSuplementos().get(0).getNombreArticulo());
        assertEquals(10f, back.GetDtosTicket().get(0).getDescuento_Percent(), 0.001f);
        assertEquals("TX-77", back.GetPagosTicket().get(0).getPAYMENT_ID());
        assertEquals("Efectivo", back.GetPagosTicket().get(0).getMedioPago_Nombre());
        assertEquals("Terraza", back.GetInfoExtraTicket().get(0).getValor());
    }

    @Test
    public void voucherCodeSplitsBackIntoKindTillAndNumber() {
        cTicket.zTicket z = cTicket.getzTicket(false);
        String abono = z.ComponeCodigoVale("1", "1", 123);
        // Kind 1, then till 1 padded to 01, then number 123 padded to seven digits: 1 + 01 +
        // 0000123.
        assertEquals("1010000123", abono);
        cTicket.zTicket.ValeStruct v = z.DesglosaCodigoVale(abono);
        assertEquals("1", v.KIND);
        assertEquals("01", v.CAJA);
        assertEquals("123", v.DOCUMENTO);

        // typed on the key pad a ticket voucher of till 01 loses its two leading zeros
        v = z.DesglosaCodigoVale(Double.parseDouble(z.ComponeCodigoVale("0", "01", 123)));
        // The split of the shortened number still gives kind 0 and till 01, so the lost leading
        // zeros are put back.
        assertEquals("0", v.KIND);
        assertEquals("01", v.CAJA);
        assertEquals("123", v.DOCUMENTO);
    }
}
