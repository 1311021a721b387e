// Stand-in for iText 5's com.itextpdf.text.Element (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

/** The alignment constants (ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT) come from OpenPDF's Element. */
public interface Element extends com.lowagie.text.Element {
}
