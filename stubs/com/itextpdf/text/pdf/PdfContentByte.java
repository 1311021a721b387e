// Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

/** The page's direct content, as PdfWriter.getDirectContent() hands it out. */
public class PdfContentByte {

	private final com.lowagie.text.pdf.PdfContentByte mContent;

	PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
		mContent = content;
	}

	com.lowagie.text.pdf.PdfContentByte getContent() {
		return mContent;
	}
}
