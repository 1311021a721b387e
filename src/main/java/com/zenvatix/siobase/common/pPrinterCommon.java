/*
 * Groups option enums for printer output: underline style, font size, alignment, print mode,
 * barcode text position and barcode symbology. The Null constants are ordinary enum values,
 * distinct from Java null.
 */
package com.zenvatix.siobase.common;

public class pPrinterCommon {
    public enum UnderlineType {
        Null,
        Single,
        Double
    }

    public enum CustomPrinterFontType {
        FontLarge,
        FontSmall
    }

    public enum HAlignType {
        Left,
        Center,
        Right
    }

    public enum PrintModeType {
        Normal,
        DoubleWidth,
        DoubleHeight,
        DoubleDouble
    }

    public enum BarCodeTextPositionType {
        Null,
        Upper,
        Down,
        UpperAndDown
    }

    public enum BarCodeType {
        UPC_A,
        UPC_E,
        EAN13,
        EAN8,
        CODE39,
        ITF,
        CODABAR,
        CODE93,
        CODE128,
        CODE32
    }

}
