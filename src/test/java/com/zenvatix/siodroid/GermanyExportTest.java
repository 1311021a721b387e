/*
 * Runs a Germany till (region 22) from empty tables to the fiscal export files. It seeds one 19%
 * tax on a tariff whose prices exclude tax, one coffee at 10.00 and two payment kinds, then opens
 * the fiscal parameters page and leaves it once so they are saved. It charges two tickets through
 * the sale screens, reopens the page and presses export. The CSV files are read as ISO-8859-1 text
 * and matched against German-formatted amounts. fiscalPage walks the maintenance menus afresh on
 * each call, so the page is a new activity before and after the sales.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

/**
 * Germany (region 22): two tickets charged through the screens (cash; card + cash), then
 * Maintenance -> Otros mantenimientos -> Parametros fiscales -> export: the files hold both tickets' rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.App.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class GermanyExportTest {

    @Test
    public void theFiscalExportWritesBothTicketsRows() throws Exception {
        // The region code "22" given here selects the German fiscal rules that the export and the
        // fiscal page depend on.
        Till.fresh("22");
        cTicket.CreateDatabaseConnections();
        // With ImpuestoIncluido "N" the 10.00 price gets 19% on top, so each coffee is 11.90:
        // 10.00 base plus 1.90 tax.
        Till.insert("tm_Impuestos", "Codigo", "1", "Nombre", "MwSt 19", "PorImpuesto", 19f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        Till.insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        Till.insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Theke", "Tarifa", "1");
        Till.insert("tm_Familias", "Codigo", "F1", "Nombre", "Getraenke", "Visible", "A");
        Till.insert("tm_Articulos", "Codigo", "A1", "Nombre", "Kaffee", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        Till.insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        Till.insert("tm_MediosPago", "Codigo", "1", "Nombre", "Bar", "Tipo", "C", "Estado", "A");
        Till.insert("tm_MediosPago", "Codigo", "2", "Nombre", "Karte", "Tipo", "T", "Estado", "A");
        // The cash session is opened before any sale is charged.
        cTicket.Create_Parte_Caja(false);
        cCacheImpuestos.IntializeCache(); // an earlier test's taxes and prices
        cCacheTarifa.IntializeCache();
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        // German symbols make the decimal separator a comma, which is why every amount asserted
        // below reads like "23,80".
        psCommon.siodroidDecimalFormatSymbols = new DecimalFormatSymbols(Locale.GERMANY); // as start-up sets them (cSecuence)
        psCommon.InitializeConverters("#,##0.00", 2, "EUR", true);
        cCore.InitializeCore("#,##0.00", 2, "EUR", true);

        File folder = Files.createTempDirectory("germany").toFile();
        // Points the export at a fresh temporary folder, so the files checked below can only come
        // from this run.
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_PATH", folder.getPath()); // the folder picked on an earlier visit
        pMantenimientosLauncher page = fiscalPage(); // the fiscal parameters, saved on leaving (a German sale needs them)
        // The loopers are captured before the answering thread starts, so Till.stop can quit any
        // box looper still running afterwards.
        Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers);
        // Leaving the page may raise modal boxes that block until answered; the user thread
        // accepts them while the back key is handled.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Till.stop(user, loopers);
        assertTrue(page.isFinishing());

        // Two coffees at 11.90 give 23.80 gross, 20.00 base and 3.80 tax, all paid in cash.
        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1", "A1"), null); // 23.80 in cash
        // One coffee at 11.90: 5.00 goes to card and the remaining 6.90 to cash.
        ChargedTicketsTest.charge(ChargedTicketsTest.venta("A1"), "5"); // 11.90: 5.00 by card, the rest in cash

        page = fiscalPage();
        Screens.shot(page, "germany-export");
        String caption = cCommon.getLanguageString("GERMANY_EXPORT_BUTTON");
        // The button is found by its translated caption rather than by an id.
        View export = Till.find(page.getWindow().getDecorView(), v -> v instanceof TextView && caption.contentEquals(((TextView) v).getText()));
        assertNotNull("the export button", export);
        export.performClick();
        // The appearance of ZReports.csv is taken as the sign that the export has finished; the
        // main looper keeps running meanwhile.
        Till.waitAcceptingMessages("the export ends", () -> new File(folder, "ZReports.csv").exists());

        String headers = read(new File(folder, "ReceiptHeaders.csv")), lines = read(new File(folder, "ReceiptLines.csv"));
        String taxes = read(new File(folder, "ReceiptTaxes.csv")), paid = read(new File(folder, "ReceiptPayments.csv"));
        // Each receipt header row holds gross, base and tax in that order: 23,80;20,00;3,80 for
        // the first ticket and 11,90;10,00;1,90 for the second.
        assertTrue(headers, headers.contains("Normal;01;") && headers.contains(";23,80;20,00;3,80;") && headers.contains(";11,90;10,00;1,90;"));
        assertTrue(lines, lines.contains("Normal;01;1;") && lines.contains(";1;Kaffee;1,00;11,90;11,90;MwSt 19;") && lines.contains(";2;Kaffee;"));
        // Three coffee lines split the text into four pieces, provided text follows the last
        // "Kaffee", as the line format checked above implies.
        assertEquals(lines, 4, lines.split("Kaffee").length); // three lines
        assertTrue(taxes, taxes.contains(";MwSt 19;20,00;3,80") && taxes.contains(";MwSt 19;10,00;1,90"));
        // The split payment shows up as two rows, Karte 5,00 and Bar 6,90, next to the first
        // ticket's single Bar 23,80 row.
        assertTrue(paid, paid.contains(";Bar;23,80") && paid.contains(";Karte;5,00") && paid.contains(";Bar;6,90"));
        // Besides the CSV files, the export writes a non-empty index.xml and the DTD it refers to.
        assertTrue(new File(folder, "index.xml").length() > 0 && new File(folder, "gdpdu-01-08-2002.dtd").length() > 0);
    }

    /** Maintenance -> Otros mantenimientos (after a look at the wrong tab) -> Parametros fiscales. */
    private static pMantenimientosLauncher fiscalPage() {
        // A new maintenance menu is built on every call, so nothing carries over from the previous
        // visit.
        pMantenimientos menu = Robolectric.buildActivity(pMantenimientos.class).setup().get();
        // The Utilidades tab is selected first, so the walk also covers switching away from a tab
        // that does not hold the button.
        Till.tab(menu, cCommon.getLanguageString(R.string.Utilidades));
        Till.tab(menu, cCommon.getLanguageString(R.string.Otros_Mantenimientos));
        Till.tap(menu, "FISCAL");
        // The tap only records the launch intent under Robolectric; the page is then built by hand
        // from that intent.
        Intent toPage = shadowOf(menu).getNextStartedActivity();
        assertNotNull(toPage);
        pMantenimientosLauncher page = Robolectric.buildActivity(pMantenimientosLauncher.class, toPage).setup().get();
        // Work the page posts during setup runs before the page is returned to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String read(File f) throws Exception {
        // ISO-8859-1 maps each byte to exactly one character, so the text can be read without
        // decoding errors whatever the file's encoding.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }
}
