// Stand-in for the AEVI print payload (com.aevi.print.model.PrintPayload), AEVI terminal SDK (not served by any
// registry). Written from compliant.aevi.generatePayload and printerDevice: an ordered list of text lines,
// images and empty lines, each with its alignment and font style.
package com.aevi.print.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintPayload {

    /** One line of the payload: text, an image, or neither for an empty line. */
    public static class Row {
        public final String text;
        public final Bitmap image;
        public Alignment alignment = Alignment.LEFT;
        public FontStyle fontStyle = FontStyle.NORMAL;

        Row(String text, Bitmap image) {
            this.text = text;
            this.image = image;
        }

        public Row align(Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Row fontStyle(FontStyle fontStyle) {
            this.fontStyle = fontStyle;
            return this;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    public Row append(String text) {
        Row row = new Row(text, null);
        rows.add(row);
        return row;
    }

    public Row append(Bitmap image, boolean option) {
        Row row = new Row(null, image);
        rows.add(row);
        return row;
    }

    public void appendEmptyLine() {
        rows.add(new Row("", null));
    }

    public List<Row> getRows() {
        return rows;
    }
}
