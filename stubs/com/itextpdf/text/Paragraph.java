// Stand-in for iText 5's com.itextpdf.text.Paragraph (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

	/** Wraps a paragraph OpenPDF hands to a page event. */
	public Paragraph(com.lowagie.text.Phrase phrase) {
		super(phrase);
	}
}
