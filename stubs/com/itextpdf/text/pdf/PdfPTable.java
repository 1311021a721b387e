// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

/** addCell, getDefaultCell, setWidths, setWidthPercentage, setHeaderRows and setHorizontalAlignment come from OpenPDF's PdfPTable. */
public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

	public PdfPTable(int numColumns) {
		super(numColumns);
	}
}
