// Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class BaseFont {

	/** The font program is embedded in the PDF. */
	public static final boolean EMBEDDED = true;
	/** Unicode horizontal identity encoding, for TrueType fonts with any script. */
	public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

	private final com.lowagie.text.pdf.BaseFont mFont;

	private BaseFont(com.lowagie.text.pdf.BaseFont font) {
		mFont = font;
	}

	/** Loads a font file (or class path resource such as "assets/fonts/x.ttf"). */
	public static BaseFont createFont(String name, String encoding, boolean embedded) throws IOException {
		return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
	}

	public com.lowagie.text.pdf.BaseFont getBaseFont() {
		return mFont;
	}
}
