// Stand-in for iText 5's com.itextpdf.text.Phrase (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

/** setFont comes from OpenPDF's Phrase. */
public class Phrase extends com.lowagie.text.Phrase {

	public Phrase(String string) {
		super(string);
	}

	public Phrase(String string, com.lowagie.text.Font font) {
		super(string, font);
	}
}
