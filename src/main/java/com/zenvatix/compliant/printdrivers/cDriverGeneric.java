/*
 * Defines what every printer driver provides: one method per printer command returning the bytes
 * to send, flags describing image handling, and a static factory that picks the concrete driver
 * for a printer model. The defaults here cover status and paper reply parsing, QR and barcode
 * commands, text mapping and data post-processing, and subclasses may override them. The only
 * instance state is the paper width, recorded when getProcessedData runs.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;

public abstract class cDriverGeneric {
    /**
     * Defaults to mm80 until setPawerWidth stores another width.
     */
    public pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;


    /**
     * Returns a new driver on each call. AEVI and GOOGLE both get cDriverGraphicAEVI, and any
     * model not listed yields null, so callers must check the result. A null model throws
     * NullPointerException at the switch.
     */
    public static cDriverGeneric getDriver(pEnum.PrinterModelEnum _printer) {
        switch (_printer) {
            case AEVI: return new cDriverGraphicAEVI();
            case GOOGLE: return new cDriverGraphicAEVI();
            case Velopos: return new cDriverGraphicVELOPOS();


            case Normal: return new cDriverEscP2();
            case Normal_Graphic: return new cDriverGraphicEscP2();

            case Casio: return new cDriverCasio();

            case Citaq: return new cDriverCitaq();
            case Citaq_Graphic: return new cDriverGraphicCitaq();

            case CITAQV1: return new cDriverCITAQV1();
            case CITAQV1_Graphic: return new cDriverGraphicCITAQV1();

            case AltGraph: return new cDriverAltGraph();
            case AltGraph_Graphic: return new cDriverGraphicAltGraph();

            case Flytech: return new cDriverFlytech();

            case T1_Graphic: return new cDriverGraphicSUMMIT1();

            case CHDROID: return new cDriverCHDROID();
            case CHDROID_Graphic: return new cDriverGraphicCHDROID();

            case Protech6610: return new cDriverProtech6610();
            case P2C: return new cDriverP2C();
            case Aclas: return new cDriverAclas();
            case RAW: return new cDriverRaw();

            case Image1C70: return new cDriver1C70();
            case Image1C70_Graphic: return new cDriverGraphic1C70();

            default: {
                return null;
            }

        }
    }


    public abstract byte[] commandColorRed();
    public abstract byte[] commandColorBlack();
    public abstract byte[] commandInverted();
    public abstract byte[] commandNoInverted();
    public abstract byte[] commandPrintAndFeed();
    public abstract byte[] commandSetLeftMargin();
    public abstract byte[] commandSetFont();
    public abstract byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType Value);
    public abstract byte[] commandNewLine();
    public abstract byte[] commandPrintLogotipoCabecera();
    public abstract byte[] commandPrintLogotipoPie();
    public abstract byte[] commandSetUnderline(pPrinterCommon.UnderlineType Value);
    public abstract byte[] commandSetHAlign(pPrinterCommon.HAlignType Value);
    public abstract byte[] commandSetPosition();
    public abstract byte[] commandSetCharSize();
    public abstract byte[] commandSetTabs();
    public abstract byte[] commandSetTabs_Values(byte[] Values);
    public abstract byte[] commandCutPaper();
    public abstract byte[] commandAlignPaperToCut();
    public abstract byte[] commandDefineImage();
    public abstract byte[] commandDefineImage_Image(Bitmap _bitmap);
    public abstract byte[] commandDefineImage_Image(byte[] _bitmap);
    public abstract byte[] commandPrintImageDefined();
    public abstract byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Value);
    public abstract byte[] commandResetImageDefined();
    public abstract byte[] commandReset();
    public abstract byte[] commandOpenCashDrawer();
    public abstract byte[] euroCharacter();

    public byte[] commandQrCode(byte[] Value) { return new byte[]{}; }
    /**
     * Unlike commandQrCode, which returns an empty array by default, this default returns null, so
     * callers of a driver that does not override it receive null.
     */
    public byte[] commandCodeBar(int AlignType, int WidthType, int HRI, int OffsetPixels, byte[] Value){ return null; }

    // Printer status management
    public byte[] getStatusByteSequence() { return new byte[] { };}
    /**
     * Both request sequences default to empty, and the two parsers below read only the first byte
     * of the reply.
     */
    public byte[] getPaperByteSequence() { return new byte[] { };}

    public boolean processStatusResponse(byte[] resp) {
        byte[] bb = resp;

        // The value 4 or the value 64 set in resp[0] means failure. For example, 0x44 returns
        // false at the first test and 0x10 returns true. An empty reply throws
        // ArrayIndexOutOfBoundsException and a null reply throws NullPointerException.
        if ((bb[0] & 4) == 4) return  false; //UNKNOWN ERROR
        if ((bb[0] & 64) == 64) return false; //PAPER OUT
        return true;
    }
    public int processPaperResponse(byte[] resp) {
        byte[] bb = resp;
        // Each test needs both bits of its mask. So 0x0C gives -1, 0x08 alone gives 0, 0x60 gives
        // -2, and 0x6C gives -1 because the cover test runs first.
        if ((bb[0] & 12) == 12) return -1; //COVER OPEN
        if ((bb[0] & 96) == 96) return -2; //NO PAPER
        return 0; //OK
    }

    /**
     * Returns the same array unchanged; the only effect is recording the width through
     * setPawerWidth, which a subclass can override.
     */
    public byte[] getProcessedData(byte[] _data, int MaxIndex, pEnum.PrinterWidth _printerWidth) {
        setPawerWidth(_printerWidth);
        return _data;
    }

    public void setPawerWidth(pEnum.PrinterWidth _printerWidth) {
        mPrinterWidth = _printerWidth;
    }

    public abstract byte[] commandSetCharSize_Value(byte X, byte Y);
    public abstract byte[] commandSetLeftMargin_Value(int offset);
    public abstract byte[] commandSetPosition_Value(int offset);
    public abstract byte[] commandPrintAndFeed_LineNumber(int LineNumber);
    public abstract byte[] commandSetTable(int TableCode);
    public abstract boolean ownBitmapProcess();
    public abstract byte[] doBitmapProcess(Bitmap bmp, Boolean disableScaling, Boolean asBitmap);
    public abstract String adjustText(String value);
    /**
     * Passes text through unchanged unless a subclass overrides it.
     */
    public String getMappedStringConverted(String value) {
        return value;
    }
    public abstract boolean imageAsBitmap();
    public abstract boolean doubleBytesSize();
    public abstract boolean supportsImageStorage();
    public abstract boolean implementsImage();
    public abstract byte[] yenCharacter();
    public abstract byte[] commandBeep();

    /**
     * Text-mode by default; graphic drivers may override this.
     */
    public boolean isGraphicPrinting() { return false; };
}
