/*
 * Drives two content providers through the application's ContentResolver. The Z-PDF provider's
 * query returns null and its PDF appears later, while the customers provider's insert returns the
 * new row's URI or null. The Z test reuses cTicketTest's fresh database and master data, saves two
 * tickets charged now and polls for the file. It then reads the file's text back with the PDF
 * library.
 */
package com.zenvatix.siodroid.commons.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.Till;
import com.zenvatix.siodroid.exporters.providers.cContentProviderClientes;
import com.zenvatix.siodroid.providers.cContentProviderAutoEmailZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Date;

/**
 * Another app asks the Z-PDF provider for today's Z: the provider renders the Z of today's
 * tickets through the preview engine (CustomViewEngine) and writes it as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the engine measures its text sizes
public class AutoEmailZProviderTest {

    private static final String AUTHORITY = "com.zenvatix.siodroid.exporters.providers.autoemailz";
    private final File pdf = new File("ppddff.pdf"); // the name the provider writes

    @Before
    public void setUp() {
        new cTicketTest().setUp();
        cTicketTest.masterData();
        Till.spanishAmounts();
        // Deleting first means an empty length stands for not yet written, which the polling loop
        // relies on; a file left by an earlier run would pass at once.
        pdf.delete();
    }

    @After
    public void tearDown() {
        pdf.delete();
    }

    @Test
    public void queryWritesTodaysZAsPdf() throws Exception {
        cTicket.zTicket z = cTicket.getzTicket(false);
        for (int i = 0; i < 2; i++) {
            sdTicket t = cTicketTest.sale("01", z.NextTicket("01"));
            // sale stamps a fixed charge time, and replacing it with now puts both tickets into
            // today's Z.
            t.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
            z.SaveTicket(t);
        }

        Robolectric.setupContentProvider(cContentProviderAutoEmailZ.class, AUTHORITY);
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/data"), null, null, null, null));
        // The PDF is produced after query has returned, so the loop idles the main looper in 100
        // ms steps, for at most 30 s, until the file has bytes.
        for (long end = System.currentTimeMillis() + 30000; pdf.length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("the PDF is written", pdf.length() > 0);

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
        reader.close();
        assertTrue(text.toString(), text.toString().contains("58,80")); // the two tickets of today
    }

    @Test
    public void anInsertGivesTheNewRowsUriAndAFailedOneNone() {
        String customers = "com.zenvatix.siodroid.exporters.providers.customers";
        // The customers provider is registered under its own authority, separate from the Z-PDF
        // one.
        Robolectric.setupContentProvider(cContentProviderClientes.class, customers);
        Uri table = Uri.parse("content://" + customers + "/data");
        ContentValues eva = new ContentValues();
        eva.put("Codigo", "7");
        eva.put("Nombre", "Eva");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A row with Codigo 7 is answered with the table URI with 7 appended as its last segment.
        assertEquals(Uri.withAppendedPath(table, "7"), resolver.insert(table, eva));
        eva.put("NoSuchColumn", "x");
        // The same values plus an unknown column make the insert fail, which the resolver reports
        // as null rather than as an exception.
        assertNull(resolver.insert(table, eva));
    }
}
