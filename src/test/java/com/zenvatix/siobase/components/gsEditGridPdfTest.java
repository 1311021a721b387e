/*
 * Builds a two-column report grid, a text column and a money column, over an in-memory cursor of
 * two rows. It exports the grid to a PDF in the app's cache folder. It then checks that the file
 * opens with the PDF signature and that the text of page one holds the title, both headers, both
 * names and both amounts with two decimals. The decimal symbols are pinned to US and the common
 * domains initialized before the grid exists, so the amounts print with a point.
 */
package com.zenvatix.siobase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** A report grid exports its rows to a PDF file with title, headers and formatted values. */
@RunWith(RobolectricTestRunner.class)
public class gsEditGridPdfTest {

    /**
     * Binds an editor to a field of the given name and sets its header label, domain and column
     * width; the test uses the domain DM_MONEY to get the amounts printed with two decimals.
     */
    private static gsEditor column(String field, String label, String domain, int width) {
        gsField f = new gsField();
        f.setFieldName(field);
        gsEditor ed = new gsEditor();
        ed.setEditorField(f);
        ed.setEditorLabel(label);
        ed.setEditorDomain(domain);
        ed.setEditorWidth(width);
        return ed;
    }

    @Test
    public void gridRowsExportToAPdfReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // US symbols give "." as the decimal separator, which the expected "120.50" and "80.00"
        // rely on.
        psCommon.siodroidDecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        gsCommonDomains.Initialize();

        // 120.5f must come out as "120.50" and 80f as "80.00", so the money column pads to two
        // decimals.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "Family", "Total"});
        rows.addRow(new Object[] {1, "Drinks", 120.5f});
        rows.addRow(new Object[] {2, "Food", 80f});

        gsEditGrid grid = new gsEditGrid(app);
        grid.AddColumn(column("Family", "Family", "DM_STRING", 300));
        grid.AddColumn(column("Total", "Total", "DM_MONEY", 100));
        grid.setDataCursor(new pCursor(new advCursor(rows, null)));

        File pdf = new File(app.getCacheDir(), "sales.pdf");
        // The call returns true when the file was written; of its text arguments only the title is
        // looked for in the page text.
        assertTrue(grid.ExportToPDF(pdf.getAbsolutePath(), false, "Sales by family", "2024", "Shop", "Main St 1"));

        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // ISO-8859-1 maps each byte to one char, so the first five bytes compare directly with the
        // "%PDF-" header.
        assertEquals("%PDF-", new String(bytes, 0, 5, "ISO-8859-1"));
        // Only page 1 is read, which assumes the title, headers and both rows fit on it.
        String text = new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
        for (String expected : new String[] {"Sales by family", "Family", "Total", "Drinks", "120.50", "Food", "80.00"})
            assertTrue(expected + " in: " + text, text.contains(expected));
    }
}
