// Stand-in for iText 5's com.itextpdf.text.PageSize (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

public final class PageSize {

	private PageSize() {
	}

	/** ISO A4 in points (595 x 842), portrait. */
	public static final Rectangle A4 = new Rectangle(595, 842);
}
