// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText 5 is AGPL and is not taken). It hands the work on to
// OpenPDF (com.github.librepdf:openpdf, package com.lowagie.text, LGPL/MPL), so the PDFs written are real PDFs.
// Only the members the app calls are here.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;

import java.io.OutputStream;

public class PdfWriter {

	public static final char VERSION_1_6 = com.lowagie.text.pdf.PdfWriter.VERSION_1_6;

	private final com.lowagie.text.pdf.PdfWriter mWriter;
	private final Document mDocument;
	/** OpenPDF's own document for the page being built; set as each page starts. */
	private com.lowagie.text.Document mPdfDocument;

	private PdfWriter(Document document, com.lowagie.text.pdf.PdfWriter writer) {
		mDocument = document;
		mWriter = writer;
	}

	/** Ties the document to the stream: what is added to the document is written there as PDF. */
	public static PdfWriter getInstance(Document document, OutputStream os) {
		return new PdfWriter(document, com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
	}

	public void setPdfVersion(char version) {
		mWriter.setPdfVersion(version);
	}

	public void setBoxSize(String boxName, com.lowagie.text.Rectangle size) {
		mWriter.setBoxSize(boxName, size);
	}

	public Rectangle getBoxSize(String boxName) {
		com.lowagie.text.Rectangle r = mWriter.getBoxSize(boxName);
		return r == null ? null : new Rectangle(r);
	}

	public PdfContentByte getDirectContent() {
		return new PdfContentByte(mWriter.getDirectContent());
	}

	public int getPageNumber() {
		return mWriter.getPageNumber();
	}

	/**
	 * Sets an entry of the current page's dictionary. OpenPDF builds the page dictionary itself
	 * and takes /Rotate from the page size, so /Rotate (the one key the app sets, from
	 * onStartPage) is applied as the rotation of the current page size.
	 */
	public void addPageDictEntry(PdfName key, com.lowagie.text.pdf.PdfNumber value) {
		if (com.lowagie.text.pdf.PdfName.ROTATE.equals(key) && mPdfDocument != null) {
			mPdfDocument.getPageSize().setRotation(value.intValue());
		}
	}

	public void setPageEvent(final PdfPageEventHelper event) {
		mWriter.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
			@Override
			public void onOpenDocument(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
				mPdfDocument = document;
				event.onOpenDocument(PdfWriter.this, mDocument);
			}

			@Override
			public void onStartPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
				mPdfDocument = document;
				event.onStartPage(PdfWriter.this, mDocument);
			}

			@Override
			public void onEndPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
				event.onEndPage(PdfWriter.this, mDocument);
			}

			@Override
			public void onChapter(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document,
					float paragraphPosition, com.lowagie.text.Paragraph title) {
				event.onChapter(PdfWriter.this, mDocument, paragraphPosition,
						title == null || title instanceof Paragraph ? (Paragraph) title : new Paragraph(title));
			}
		});
	}
}
