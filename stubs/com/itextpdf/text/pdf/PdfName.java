// Stand-in for iText 5's com.itextpdf.text.pdf.PdfName (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {

	public static final PdfName ROTATE = new PdfName("Rotate");

	public PdfName(String name) {
		super(name);
	}
}
