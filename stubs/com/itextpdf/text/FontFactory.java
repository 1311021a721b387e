// Stand-in for iText 5's com.itextpdf.text.FontFactory (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

public final class FontFactory {

	private FontFactory() {
	}

	public static Font getFont(String fontname, float size, int style) {
		return new Font(com.lowagie.text.FontFactory.getFont(fontname, size, style));
	}
}
