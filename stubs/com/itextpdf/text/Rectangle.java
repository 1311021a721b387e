// Stand-in for iText 5's com.itextpdf.text.Rectangle (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

/** getLeft/getRight/getTop/getBottom and rotate() come from OpenPDF's Rectangle. */
public class Rectangle extends com.lowagie.text.Rectangle {

	public Rectangle(float urx, float ury) {
		super(urx, ury);
	}

	public Rectangle(float llx, float lly, float urx, float ury) {
		super(llx, lly, urx, ury);
	}

	/** Wraps a rectangle read back from OpenPDF (PdfWriter.getBoxSize). */
	public Rectangle(com.lowagie.text.Rectangle rect) {
		super(rect);
	}
}
