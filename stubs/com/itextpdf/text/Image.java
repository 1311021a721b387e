// Stand-in for iText 5's com.itextpdf.text.Image (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

	/** Also the copy constructor OpenPDF calls (by reflection) when it places the image. */
	public Image(com.lowagie.text.Image image) {
		super(image);
	}

	/** Reads a PNG, JPEG, GIF, BMP or TIFF image from its bytes. */
	public static Image getInstance(byte[] imgb) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(imgb));
	}
}
