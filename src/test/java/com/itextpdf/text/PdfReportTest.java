package com.itextpdf.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * A report written the way gsEditGrid.ExportToPDF and the X/Z listings write theirs, through the
 * com.itextpdf.text stand-in, is a real PDF: header, footer, table cells and a PNG logo all land in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportTest {

    @Test
    public void reportWrittenThroughTheITextClassesIsARealPdfWithItsText() throws Exception {
        Font bold = FontFactory.getFont("Times-Roman", 12, Font.BOLD);
        Font normal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Document document = new Document(PageSize.A4.rotate(), 10, 10, 80, 50);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        writer.setPdfVersion(PdfWriter.VERSION_1_6);
        writer.setBoxSize("art", new Rectangle(20, 20, 800, 540));
        writer.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onEndPage(PdfWriter w, Document d) {
                Rectangle rect = w.getBoxSize("art");
                ColumnText.showTextAligned(w.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Sales by family", bold),
                        (rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 20, 0);
                ColumnText.showTextAligned(w.getDirectContent(), Element.ALIGN_RIGHT,
                        new Phrase(String.format("page %d", w.getPageNumber()), normal), rect.getRight(), rect.getBottom() - 10, 0);
            }
        });
        document.open();
        document.addTitle("Sales");

        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setPadding(3);
        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(new Phrase("Family", bold));
        table.addCell(new Phrase("Total", bold));
        table.setWidths(new int[] {75, 25});
        table.setWidthPercentage(100);
        table.setHeaderRows(1);
        table.getDefaultCell().setGrayFill(0.9f);
        table.addCell(new Phrase("Drinks", normal));
        table.addCell(new Phrase("120.50", normal));

        Bitmap logo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        table.addCell(Image.getInstance(png.toByteArray()));
        table.addCell("");
        document.add(table);
        document.close();

        byte[] pdf = out.toByteArray();
        assertEquals("%PDF-1.6", new String(pdf, 0, 8, "ISO-8859-1"));
        PdfReader reader = new PdfReader(pdf);
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(842f, reader.getPageSizeWithRotation(1).getWidth(), 0.5f);
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        for (String expected : new String[] {"Sales by family", "page 1", "Family", "Total", "Drinks", "120.50"}) {
            assertTrue(expected + " in: " + text, text.contains(expected));
        }
        assertTrue("the logo is an image XObject", new String(pdf, "ISO-8859-1").contains("/Subtype/Image"));
    }
}
