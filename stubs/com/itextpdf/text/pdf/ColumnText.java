// Stand-in for iText 5's com.itextpdf.text.pdf.ColumnText (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

public final class ColumnText {

	private ColumnText() {
	}

	/** Writes one line of text at (x, y), aligned by alignment, turned by rotation degrees. */
	public static void showTextAligned(PdfContentByte canvas, int alignment, com.lowagie.text.Phrase phrase, float x, float y, float rotation) {
		com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.getContent(), alignment, phrase, x, y, rotation);
	}
}
