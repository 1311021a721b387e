// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPage (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

public final class PdfPage {

	private PdfPage() {
	}

	/** The /Rotate value of an upright page. */
	public static final PdfNumber PORTRAIT = new PdfNumber(0);
}
