// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;

/** Page events with empty bodies; PdfWriter.setPageEvent forwards OpenPDF's events to them. */
public class PdfPageEventHelper {

	public void onOpenDocument(PdfWriter writer, Document document) {
	}

	public void onStartPage(PdfWriter writer, Document document) {
	}

	public void onEndPage(PdfWriter writer, Document document) {
	}

	public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
	}
}
