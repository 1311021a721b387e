// Stand-in for iText 5's com.itextpdf.text.Font (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

/** NORMAL and BOLD come from OpenPDF's Font. */
public class Font extends com.lowagie.text.Font {

	/** The standard PDF font families the app names. */
	public enum FontFamily {
		COURIER(com.lowagie.text.Font.COURIER),
		TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

		final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	public Font(FontFamily family, float size, int style) {
		super(family.family, size, style);
	}

	public Font(BaseFont baseFont, float size, int style) {
		super(baseFont.getBaseFont(), size, style);
	}

	/** Wraps a font made by OpenPDF (FontFactory). */
	Font(com.lowagie.text.Font font) {
		super(font);
	}
}
