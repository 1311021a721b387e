/*
 * Renders a CRLF-separated stream of print lines, with inline style and image tags, onto an
 * Android Canvas one page at a time. The constructor first computes fitted monospace text sizes
 * for the area width; a caller then loads bytes with setCommandToProcess and calls
 * resumenCommandProcess once per page with that page's canvas and index. Each call pulls lines
 * through processNextCommand, which cuts at CRLF, and processNextCommand_internal, which strips
 * tags, updates the remembered style fields and draws text or images with myDrawText and
 * myDrawImage. Every draw returns a height that is added to mBaseline, a running offset measured
 * from the top of page 0, and each draw subtracts mAreaHeight times the page index to place its
 * output on the current canvas. textAsBitmap, its size tables and GetFileName are helpers that
 * this drawing path does not call.
 */
package com.zenvatix.compliant.ingenico;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.Font;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * An instance carries the cursor and the remembered style from one line and one page to the next,
 * so it serves a single command stream; loading new bytes keeps both.
 */
public class generatePayload {

    Font F_COMPRESS;
    Font F_DSIZE;
    Font F_NORMAL;

    Canvas mCanvas;
    byte[] mCommandToProcess;

    /**
     * Drawing area in pixels: the width limits text wrapping and sets the fitted font sizes, and
     * the height is one page, used to turn mBaseline into a position on the current canvas.
     */
    int mAreaWidth = 0;
    int mAreaHeight = 0;
    float mLeftMargin = 20;

    /**
     * Selects the characters-per-line counts that GenerateRealTextSizes fits to the area width.
     */
    pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;

    /**
     * These two values act as size keys: mLAST_TEXT_SIZE holds one of them, and textAsBitmap
     * compares a size against them to pick a fitted size.
     */
    Float FontSizeBig = 20f;
    Float FontSizeSmall = 16f;

    enum TextAlign {Left, Center, Right};

    /**
     * Remembered style that carries over from one command line to the next until a tag changes it.
     */
    TextAlign mLAST_TEXT_ALIGN = TextAlign.Left;
    float mLAST_TEXT_SIZE = FontSizeBig;
    boolean mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
    boolean mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
    int mLAST_TEXT_COLOR = Color.BLACK;
    boolean mLAST_INVERTED = false;
    /**
     * Set by <noinverted> and consumed after the next drawn or tag-only line, where it clears
     * mLAST_INVERTED and itself.
     */
    boolean mNEXT_RESET_INVERTED = false;

    /**
     * Tags that processNextCommand_internal looks for; "<leftmargin value=" is a prefix that runs
     * to the next '>'.
     */
    String[] Commands = new String[]{
        "\r\n",
        "<printimagedefinednormal>",
        "<printimagedefineddwidth>",
        "<printimagedefineddheight>",
        "<printimagedefineddouble>",
        "<colorred>",
        "<colorblack>",
        "<inverted>",
        "<noinverted>",
        "<alignleft>",
        "<aligncenter>",
        "<alignright>",
        "<charsizefontlarge>",
        "<charsizefontsmall>",
        "<charsizenormalwidth>",
        "<charsizedoublewidth>",
        "<charsizenormalheight>",
        "<charsizedoubleheight>",
        "<leftmargin value=",
        "<rawdata>",
        "<printqrcode>",
        "<printbarcode>",
        "<printbitmap>",
    };

    /**
     * Running vertical offset in pixels from the top of page 0, summed over every processed line;
     * no method in this class resets it.
     */
    int mBaseline;
    /**
     * Page currently being drawn; drawing subtracts mAreaHeight * mPage from a baseline to get the
     * top on this canvas.
     */
    int mPage;

    /**
     * The area width and printer width must be assigned before GenerateRealTextSizes runs, because
     * it fits sizes to both.
     */
    public generatePayload(int pAreaWidth, int pAreaHeight, pEnum.PrinterWidth pPrinterWidth) {
        super();
        mAreaWidth = pAreaWidth;
        mAreaHeight = pAreaHeight;
        mPrinterWidth = pPrinterWidth;
        mLAST_TEXT_ALIGN = TextAlign.Left;
        mLAST_TEXT_SIZE = FontSizeBig;
        GenerateRealTextSizes();
    }

    /**
     * The array is cloned, so later changes to the caller's array do not affect the stream; null
     * becomes an empty buffer, and isEnded then reports true at once.
     */
    public void setCommandToProcess(byte[] pData) {
        if (pData != null) mCommandToProcess = pData.clone();
        else mCommandToProcess = new byte[0];
    }

    /**
     * Consumes commands until the buffer is empty or mBaseline reaches the end of page pPage; unconsumed
     * bytes stay for the next call. mBaseline is never reset, so it keeps growing across pages and
     * pPage shifts drawing back by mAreaHeight per page. With a null canvas, nothing is consumed.
     */
    public generatePayloadResult resumenCommandProcess(Canvas pCanvas, int pPage) {

        mCanvas = pCanvas;
        mPage = pPage;

        // The typefaces are applied on each call, before any line is drawn with the shared paints.
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaintBold.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        if (mCanvas != null) {

            while (!isEnded()) {

                // The check runs before each command. For example, with mAreaHeight 1000 and page
                // 1, commands keep running while mBaseline is below 2000; the command that crosses
                // 2000 still runs fully.
                if (mBaseline >= mAreaHeight * (mPage + 1)) break;

                processNextCommand();
            }
        }

        generatePayloadResult res = new generatePayloadResult();
        // This is the cumulative baseline over all pages so far, not the height used on this page
        // alone.
        res.height = mBaseline;
        res.finished = isEnded();

        return res;
    }

    /**
     * True when the buffer is null or empty; processNextCommand consumes the buffer down to an
     * empty array.
     */
    public boolean isEnded() {
        if (mCommandToProcess == null) return true;
        if (mCommandToProcess.length <= 0) return true;
        return false;
    }

    /**
     * Takes the bytes before the first CRLF as one command, removes them and the CRLF from the
     * buffer, then interprets the command; with no CRLF, the whole remainder is the last command.
     */
    public void processNextCommand() {

        // 0x0D 0x0A is CR LF.
        int pos = indexOf(mCommandToProcess, new byte[]{0x0D, 0x0A});

        String command = "";
        try {

            // Bytes are decoded with the platform default charset.
            if (pos >= 0) command = new String(Arrays.copyOfRange(mCommandToProcess, 0, pos));
            else command = new String(mCommandToProcess);

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (pos >= 0) {
            if (pos < (mCommandToProcess.length - 1)) {
                // For example, buffer "AB\r\nCD" has pos 2, so the buffer becomes bytes 4..6,
                // "CD", and the command is "AB".
                mCommandToProcess = Arrays.copyOfRange(mCommandToProcess, pos + 2, mCommandToProcess.length);
            } else {
                mCommandToProcess = new byte[0];
            }
        } else {
            // No CRLF is left, so this command empties the buffer and isEnded turns true.
            mCommandToProcess = new byte[0];
        }


        processNextCommand_internal(command);

    }

    /**
     * A blank line advances 10 px. Lines carrying an image-definition tag stop with no effect.
     * Otherwise style tags are stripped into local copies of the remembered style, and raw,
     * bitmap, QR and barcode lines return before those copies are saved. Only text or tag-only
     * lines commit the style and draw with myDrawText.
     */
    protected void processNextCommand_internal(String pCommand) {


        // When this check fails, the line advances by the fixed 10 px that myDrawText returns for
        // empty text.
        if (!pBasics.isNotNullAndEmpty(pCommand)) {

            mPaint.setColor(Color.BLACK);
            mBaseline += myDrawText("", mCanvas, 0, mBaseline, 0, mPaint, 0);

            return;
        }

        // A command that is exactly CRLF gets the same 10 px blank-line advance.
        if (pBasics.isEquals("\r\n", pCommand)) {

            mPaint.setColor(Color.BLACK);
            mBaseline += myDrawText("", mCanvas, 0, mBaseline, 0, mPaint, 0);

            return;
        }

        // A command holding any of these four tags ends here: nothing is drawn and mBaseline does
        // not move, whatever else the line contains.
        if (pCommand.contains("<printimagedefinednormal>")) {
            pCommand.replace("<printimagedefinednormal>", "");
            return;
        }

        if (pCommand.contains("<printimagedefineddwidth>")) {
            pCommand.replace("<printimagedefineddwidth>", "");

            return;
        }

        if (pCommand.contains("<printimagedefineddheight>")) {
            pCommand.replace("<printimagedefineddheight>", "");
            return;
        }

        if (pCommand.contains("<printimagedefineddouble>")) {
            pCommand.replace("<printimagedefineddouble>", "");
            return;
        }

        String sCommand = pCommand;

        //establecer TextSize (alineación,altura,anchura, color texto)
        generatePayload.TextAlign cTEXT_ALIGN = mLAST_TEXT_ALIGN;
        // The local copies start from the remembered style, so each tag overrides only the
        // attribute it names.
        float cTEXT_SIZE = mLAST_TEXT_SIZE;
        boolean cTEXT_SIZE_DW = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
        boolean cTEXT_SIZE_DH = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
        int cTEXT_COLOR = mLAST_TEXT_COLOR;
        boolean cTEXT_COLOR_INV = mLAST_INVERTED;


        if (sCommand.contains("<colorred>")) {
            sCommand = sCommand.replace("<colorred>", "");
            cTEXT_COLOR = Color.RED;
        }

        // This check runs after the red one, so a line holding both color tags ends up black.
        if (sCommand.contains("<colorblack>")) {
            sCommand = sCommand.replace("<colorblack>", "");
            cTEXT_COLOR = Color.BLACK;
        }


        //INVERTED
        if (sCommand.contains("<inverted>") && sCommand.contains("<noinverted>")) {
            // When both tags appear, the later one wins. For example, "<noinverted>X<inverted>"
            // turns inversion on. Both tags are then removed, so the two checks below do not run.
            if (sCommand.indexOf("<inverted>") >= sCommand.indexOf("<noinverted>")) {
                mLAST_INVERTED = true;
                mNEXT_RESET_INVERTED = false;
                cTEXT_COLOR_INV = true;
            } else {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = true;
                cTEXT_COLOR_INV = false;
            }
            sCommand = sCommand.replace("<inverted>", "").replace("<noinverted>", "");
        }

        if (sCommand.contains("<inverted>")) {
            sCommand = sCommand.replace("<inverted>", "");
            // Unlike the other attributes, inversion is written to the fields at once, so it
            // persists even when the line turns out to be an image or raw command.
            mLAST_INVERTED = true;
            mNEXT_RESET_INVERTED = false;
            cTEXT_COLOR_INV = true;
        }

        if (sCommand.contains("<noinverted>")) {
            sCommand = sCommand.replace("<noinverted>", "");
            mLAST_INVERTED = false;
            mNEXT_RESET_INVERTED = true;
            cTEXT_COLOR_INV = false;
        }

        // The checks run in a fixed order, so when several tags are present the last one checked
        // wins, whatever their order in the text: right beats center beats left, small beats
        // large, and double beats normal width and height.
        if (sCommand.contains("<alignleft>")) {
            cTEXT_ALIGN = TextAlign.Left;
            sCommand = sCommand.replace("<alignleft>", "");
        }

        if (sCommand.contains("<aligncenter>")) {
            cTEXT_ALIGN = TextAlign.Center;
            sCommand = sCommand.replace("<aligncenter>", "");
        }

        if (sCommand.contains("<alignright>")) {
            cTEXT_ALIGN = TextAlign.Right;
            sCommand = sCommand.replace("<alignright>", "");
        }

        if (sCommand.contains("<charsizefontlarge>")) {
            cTEXT_SIZE = FontSizeBig;
            sCommand = sCommand.replace("<charsizefontlarge>", "");
        }

        if (sCommand.contains("<charsizefontsmall>")) {
            cTEXT_SIZE = FontSizeSmall;
            sCommand = sCommand.replace("<charsizefontsmall>", "");
        }

        if (sCommand.contains("<charsizenormalwidth>")) {
            sCommand = sCommand.replace("<charsizenormalwidth>", "");
            cTEXT_SIZE_DW = false;
        }

        if (sCommand.contains("<charsizedoublewidth>")) {
            sCommand = sCommand.replace("<charsizedoublewidth>", "");
            cTEXT_SIZE_DW = true;
        }

        if (sCommand.contains("<charsizenormalheight>")) {
            sCommand = sCommand.replace("<charsizenormalheight>", "");
            cTEXT_SIZE_DH = false;
        }

        if (sCommand.contains("<charsizedoubleheight>")) {
            sCommand = sCommand.replace("<charsizedoubleheight>", "");
            cTEXT_SIZE_DH = true;
        }


        // Removes the whole tag up to its closing '>', for example "<leftmargin value=30>". If no
        // '>' follows the prefix, the loop ends and the prefix text stays in the line.
        if (sCommand.contains("<leftmargin value=")) {
            int posIni = sCommand.indexOf("<leftmargin value=");
            int posFin = posIni + "<leftmargin value=".length();
            while (posFin < sCommand.length()) {

                if (pBasics.isEquals(">", sCommand.substring(posFin, posFin + 1))) {
                    String comando = sCommand.substring(posIni, posFin + 1);
                    sCommand = sCommand.replace(comando, "");
                    break;
                }

                posFin++;
            }
        }


        // A line holding <rawdata> ends here with nothing drawn and no baseline change, and the
        // style tags on that line are not saved.
        if (sCommand.contains("<rawdata>")) {
            //DATOS EN BRUTO ENTRE LAS ETIQUETAS <rawdata> y </rawdata>; NO SE DIBUJAN
            int fin = sCommand.indexOf("</rawdata>");
            byte[] newRaw = Arrays.copyOfRange(sCommand.getBytes(), 9, fin);

            return;
        }


        // The text between <printbitmap> and </printbitmap> goes through pBasics.fromHexString,
        // then Base64 decoding, then image decoding; the tags must both be present, or substring
        // throws.
        if (sCommand.contains("<printbitmap>")) {
            //ESTAMOS PROCESANDO UN COMANDO DE TIPO <printbitmap> 

            int indice = sCommand.indexOf("<printbitmap>") + "<printbitmap>".length();
            int fin = sCommand.indexOf("</printbitmap>");

            String datos = sCommand.substring(indice, fin);

            String base64 = sCommand.substring(fin + "</printbitmap>".length());

            String hex = pBasics.fromHexString(datos);

            byte[] jpgByteArray = Base64.decode(hex.getBytes(), Base64.DEFAULT);

            // decodeByteArray yields null when the bytes are not an image, and myDrawImage returns
            // 0 for null, so the baseline does not move.
            Bitmap btmp = BitmapFactory.decodeByteArray(jpgByteArray, 0, jpgByteArray.length);

            // Any drawing exception is swallowed, leaving mBaseline unchanged for this line.
            try {
                mBaseline += myDrawImage(btmp, mCanvas, mBaseline,  mPage);
            } catch (Exception e) {

            }


            return;
        }

        if (sCommand.contains("<printqrcode>")) {
            //ESTAMOS PROCESANDO UN COMANDO DE TIPO <printqrcode> 

            int fin = sCommand.indexOf("</printqrcode>");
            // 13 is the length of "<printqrcode>", so the payload is read from index 13; the tag
            // must open what remains after style tags are removed.
            String datos = sCommand.substring(13, fin);

            String base64 = sCommand.substring(fin + "</printqrcode>".length());

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // The QR matrix is requested at 100x100 pixels; myDrawImage scales it down only if
                // it is wider than its column.
                BitMatrix bitMatrix = multiFormatWriter.encode(datos, BarcodeFormat.QR_CODE, 100, 100);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                try {
                    mBaseline += myDrawImage(bitmap, mCanvas, mBaseline, mPage);
                } catch (Exception e) {

                }


            } catch (WriterException e) {

            }


            return;
        }

        if (sCommand.contains("<printbarcode>")) {
            //ESTAMOS PROCESANDO UN COMANDO DE TIPO <printbarcode> 

            int fin = sCommand.indexOf("</printbarcode>");
            // 14 is the length of "<printbarcode>", so the JSON is taken from byte 14 up to the
            // closing tag's index, with the same requirement that the tag opens the remaining
            // text.
            String sjson = new String(Arrays.copyOfRange(sCommand.getBytes(), 14, fin));

            String base64 = sCommand.substring(fin + "</printbarcode>".length());

            // Gson fills a CodeBarClass from the JSON by field name.
            CodeBarClass code = new GsonBuilder().create().fromJson(sjson, CodeBarClass.class);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // The bitmap is a 100x100 QR code of codeValue's bytes, decoded with the default
                // charset.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(new String(code.codeValue), BarcodeFormat.QR_CODE, 100, 100);
                try {
                    mBaseline += myDrawImage(bitmap, mCanvas, mBaseline, mPage);
                } catch (Exception e) {

                }

            } catch (WriterException e) {

            }


            return;
        }


        pCommand = sCommand;

        //GUARDAMOS lOS VALORES ACTUALIZADOS.
        mLAST_TEXT_ALIGN = cTEXT_ALIGN;
        mLAST_TEXT_SIZE = cTEXT_SIZE;
        mLAST_TEXT_SIZE_DOUBLE_HEIGHT = cTEXT_SIZE_DH;
        mLAST_TEXT_SIZE_DOUBLE_WIDTH = cTEXT_SIZE_DW;
        mLAST_TEXT_COLOR = cTEXT_COLOR;
        mLAST_INVERTED = cTEXT_COLOR_INV;


        // After the tags are stripped nothing is left: any pending inversion reset is applied and
        // a blank 10 px line is advanced.
        if (!pBasics.isNotNullAndEmpty(pCommand)) {
            if (mNEXT_RESET_INVERTED) {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }
            mPaint.setColor(Color.BLACK);
            mBaseline += myDrawText("", mCanvas, 0, mBaseline, 0, mPaint, 0);

            return;
        }

        int align = 0;

        // Converts the alignment to the integer codes myDrawText expects: 0 left, 1 center, 2
        // right.
        switch (mLAST_TEXT_ALIGN) {
            case Left:
                align = 0;
                break;
            case Center:
                align = 1;
                break;
            case Right:
                align = 2;
                break;
        }


        // Both paints get size 7 on every text line; double width or height is shown only by
        // choosing the bold paint below.
        mPaint.setTextSize(7);
        mPaintBold.setTextSize(7);

        if (mLAST_INVERTED) {
            // Double width or double height selects the bold monospace paint.
            if (mLAST_TEXT_SIZE_DOUBLE_WIDTH || mLAST_TEXT_SIZE_DOUBLE_HEIGHT) {
                mBaseline += myDrawText(pCommand, mCanvas, 0, mBaseline, mPage, mPaintBold, align);
            } else {
                mBaseline += myDrawText(pCommand, mCanvas, 0, mBaseline, mPage, mPaint, align);
            }
        } else {
            if (mLAST_TEXT_SIZE_DOUBLE_WIDTH || mLAST_TEXT_SIZE_DOUBLE_HEIGHT) {
                mBaseline += myDrawText(pCommand, mCanvas, 0, mBaseline, mPage, mPaintBold, align);
            } else {
                mBaseline += myDrawText(pCommand, mCanvas, 0, mBaseline, mPage, mPaint, align);
            }
        }


        // A <noinverted> on this line clears inversion only after the line is drawn.
        if (mNEXT_RESET_INVERTED) {
            mLAST_INVERTED = false;
            mNEXT_RESET_INVERTED = false;
        }
    }

    /**
     * Paints shared by all text drawing; resumenCommandProcess sets their typefaces, and
     * myDrawText changes their text alignment on each call.
     */
    Paint mPaint = new Paint();
    Paint mPaintBold = new Paint();


    /**
     * Maps each TextAlign to the matching Paint.Align.
     */
    private Paint.Align getPaintAlign(TextAlign pAlign) {
        switch (pAlign) {
            case Left:
                return Paint.Align.LEFT;
            case Right:
                return Paint.Align.RIGHT;
            case Center:
                return Paint.Align.CENTER;
        }

        return Paint.Align.CENTER;
    }

    /**
     * Naive search that returns the first index where the whole pattern matches, or -1. When data
     * is shorter than pattern the loop bound is at most 0, so the result is -1. For example,
     * {65,13,10} with {13,10} gives 1.
     */
    public int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i < data.length - pattern.length + 1; i++) {
            boolean total = true;
            for (int n = 0; n < pattern.length; n++) {
                if (data[i + n] == pattern[n]) continue;
                total = false;
                break;
            }
            if (total) return i;
        }

        return -1;
    }

    /**
     * Wraps the text into rows that fit mAreaWidth and draws each row that lies fully inside the
     * page. It returns the vertical advance in pixels: one rounded font spacing for the first row,
     * plus spacing + 0.5 for each further row.
     */
    private int myDrawText(String pText, Canvas pCanvas, int pDestX, int pDestY, int pPage, Paint pPaint, int pAlign) {

        if (pText == null) return 0;
        // Empty text draws nothing and still returns 10, the blank-line height used throughout.
        if (pText.isEmpty()) return 10;

        int destX = pDestX;
        int destY = pDestY;
        Paint paint = pPaint;
        Canvas canvas = pCanvas;

        float textSize = paint.getTextSize();
        // The paint is set to size 8 only to measure a 27-character reference width, then
        // restored. Center alignment anchors at half that width and right alignment at the full
        // width.
        paint.setTextSize(8);    //Separacion Izqd,Centro,Der
        float width = paint.measureText("123456789012345678901234567");
        int destXC = destX + (int) (width / 2f);
        int destXR = destX + (int) (width);
        paint.setTextSize(textSize);

        switch (pAlign) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                destX = destXC;
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                destX = destXR;
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        // Converts the cumulative baseline to this page. For example, destY 1030 with mAreaHeight
        // 1000 on page 1 gives top 30.
        double top = 0d + destY - mAreaHeight * pPage;

        int txtIndex = 0;

        int breakedChars = 0;

        double paintFontHeight = paint.getFontSpacing();
        int custAdvance = (int) (paintFontHeight + 0.5);

        do {

            // breakText returns how many characters from txtIndex fit within mAreaWidth, measured
            // from the start of the row, whatever the anchor.
            breakedChars = paint.breakText(pText.substring(txtIndex, pText.length()), true, mAreaWidth, null);

            if (top < 0) {
                // A row straddling the page top is moved down to start at 0, and the advance grows
                // by the amount moved. For example, top -5 with spacing 9 gives top 0 and an
                // advance of 9 + 5 = 14.
                if (top + paint.getFontSpacing() + 0.5 > 0) {
                    double originalTop = top;
                    top = 0;
                    custAdvance -= originalTop;
                }
            }

            // Only rows that fit fully between 0 and mAreaHeight are drawn; rows outside still
            // count in the returned advance.
            if (top >= 0 && top + paint.getFontSpacing() + 0.5 <= mAreaHeight) {
                String toDraw = pText.substring(txtIndex, txtIndex + breakedChars);
                // drawText takes a baseline y, so the row's top plus one font spacing places the
                // glyphs below top.
                canvas.drawText(toDraw, destX, (float)(top + paint.getFontSpacing()), paint);
            }


            // Each further row adds spacing + 0.5, truncated into the int. For example, with
            // spacing 9, three rows give 9, then 18, then 27.
            if (breakedChars > 0 && txtIndex + breakedChars < pText.length()) {
                top += paint.getFontSpacing() + 0.5;
                custAdvance += paint.getFontSpacing() + 0.5;
            }
            txtIndex += breakedChars;

        } while (breakedChars > 0 && txtIndex < pText.length());

        return custAdvance;

    }


    /**
     * Places the image in a column as wide as 26 characters at size 8. Wider images are scaled to
     * that width keeping their aspect ratio; narrower ones keep their size and are centered. It
     * returns the image height even when the image is not drawn, and it recycles the passed
     * bitmap, so callers must not use it afterwards.
     */
    private int myDrawImage(Bitmap bitmap, Canvas pCanvas, int pDestY, int pPage) {

        if (bitmap == null) return 0;

        float textSize = mPaint.getTextSize();
        mPaint.setTextSize(8);    //Separacion Izqd,Centro,Der
        int width = (int) mPaint.measureText("12345678901234567890123456");
        mPaint.setTextSize(textSize);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(false);
        p.setDither(false);
        Bitmap tmpBMP = null;


        int tmpw = width;
        int tmph = width;

        if (bitmap.getWidth() > width) {
            // For example, a 200x100 bitmap with a column width of 150 has ratio 2, so it is
            // resized to 150x75.
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            tmpw = width;
            tmph = (int) (tmpw / ratio);
            tmpBMP = BITMAP_RESIZER(bitmap, tmpw, tmph);
        } else {
            tmpw = bitmap.getWidth();
            tmph = bitmap.getHeight();
        }


        int tmpDestY = pDestY;

        //OUT OF BOUNDS
        double top = 0d + tmpDestY - mAreaHeight * pPage;

        // The image is drawn only when it fits entirely within this page; otherwise its height is
        // still reserved in the baseline.
        if (top >= 0 && top + tmph <= mAreaHeight) {
            // (width - tmpw) / 2 centers the image in the column. For example, width 150 and tmpw
            // 100 give x = 25.
            pCanvas.drawBitmap(tmpBMP == null ? bitmap : tmpBMP, (width - tmpw) / 2f, (float) top, new Paint(Paint.DITHER_FLAG));
        }

        // The scaled copy and the source are both released here, once drawing is done.
        if (tmpBMP != null) tmpBMP.recycle();
        bitmap.recycle();


        return tmph;
    }


    /**
     * Resizing Bitmap (image) Functions
     **/
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling around the centre of the new bitmap, with the source drawn centred on that
        // point, makes the scaled source fill the new bitmap.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.DITHER_FLAG));

        return scaledBitmap;

    }

    /**
     * Renders one line of text into a bitmap as wide as the area and one font line high, with a
     * white background, or black behind white text when inverted. The size comes from the fitted
     * tables and is chosen by whether textSize equals FontSizeBig or FontSizeSmall; any other
     * value leaves size 0.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align pAlign,
                               boolean pDobleWidth, boolean pBold, boolean pInverted, boolean pDobleHeight) {

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        if (pBold) paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        else paint.setTypeface(Typeface.MONOSPACE);
        float tmpTestSize = (textSize == FontSizeBig) ? mST_NORMAL : 0f;
        tmpTestSize = (textSize == (float) FontSizeSmall) ? mST_COMPRESS : tmpTestSize;

        if (!pBold && !pDobleWidth) {
            paint.setTextSize(tmpTestSize);
        }

        if (pBold && pDobleWidth) {
            // Bold double width multiplies the bold fitted size by the double-width factor,
            // enlarging the glyphs in both directions.
            tmpTestSize = (textSize == FontSizeBig) ? mST_NORMALBOLD * mST_NORMAL_2X : tmpTestSize;
            tmpTestSize = (textSize == FontSizeSmall) ? mST_COMPRESSBOLD * mST_COMPRESS_2X : tmpTestSize;

            paint.setTextSize(tmpTestSize);
        }

        if (!pBold && pDobleWidth) {
            // Plain double width keeps the fitted height and stretches only horizontally by the
            // factor.
            if (textSize == FontSizeBig) paint.setTextScaleX(mST_NORMAL_2X);
            if (textSize == FontSizeSmall) paint.setTextScaleX(mST_COMPRESS_2X);
            paint.setTextSize(tmpTestSize);
        }

        if (pBold && !pDobleWidth) {
            // Bold normal width enlarges by the factor and then compresses horizontally by 1 /
            // factor. For example, size 20 and factor 1.9 give size 38 with scaleX about 0.526,
            // which is taller glyphs at roughly the width of size 20.
            tmpTestSize = (textSize == FontSizeBig) ? mST_NORMALBOLD * mST_NORMAL_2X : tmpTestSize;
            tmpTestSize = (textSize == FontSizeSmall) ? mST_COMPRESSBOLD * mST_COMPRESS_2X : tmpTestSize;

            if (textSize == FontSizeBig) paint.setTextScaleX(1 / mST_NORMAL_2X);
            if (textSize == FontSizeSmall) paint.setTextScaleX(1 / mST_COMPRESS_2X);
            paint.setTextSize(tmpTestSize);
        }

        if (!pInverted) paint.setColor(textColor);
        else paint.setColor(Color.WHITE);

        // The bitmap height is the ascent plus the descent, rounded, so one line fills it exactly.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = mAreaWidth;
        int height = (int) (baseline + paint.descent() + 0.5f);
        if (pDobleHeight) height += 0;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        float textWidth = paint.measureText(text) + 0.5f;

        float x = 0;

        switch (pAlign) {
            case CENTER:    //Center
                // For example, width 384 and a text width of 100.5 give x = 192 - 50.25 = 141.75.
                x += ((float) (mAreaWidth / 2) - (textWidth / 2f));
                break;
            case RIGHT:    //Right
                x += (float) mAreaWidth - textWidth;
                break;
            default:
                break;
        }

        // The black fill goes over the white background before the white text is drawn.
        if (pInverted) {
            Paint background = new Paint();
            background.setColor(Color.BLACK);
            Rect bkgRecet = new Rect(0, 0, width, height);
            canvas.drawRect(bkgRecet, background);
        }


        // Leading and trailing space runs are drawn as separate pieces, and x advances by each
        // piece's width + 0.5, so edge spaces keep their room.
        ArrayList<String> lstText = descompoundText(text);

        for (String s : lstText) {
            canvas.drawText(s, x, baseline, paint);
            x += paint.measureText(s) + 0.5f;
        }

        return image;
    }


    /**
     * Splits text into leading spaces, the middle and trailing spaces. For example, "  ab " gives
     * ["  ", "ab", " "]. The middle piece is always added, even when it is empty.
     */
    private ArrayList<String> descompoundText(String pText) {

        ArrayList<String> lst = new ArrayList<String>();

        String text = pText;
        String sTextIni = "";
        while (text.indexOf(" ") == 0) {
            sTextIni += " ";
            text = text.substring(1);
        }

        if (pBasics.isNotNullAndEmpty(sTextIni)) lst.add(sTextIni);

        String sTextFin = "";

        // The guard keeps substring from running on an empty string when the text was all spaces.
        if (text.length() > 0)
            while (pBasics.isEquals(text.substring(text.length() - 1), " ")) {
                text = text.substring(0, text.length() - 1);
                sTextFin += " ";
            }

        lst.add(text);
        if (pBasics.isNotNullAndEmpty(sTextFin)) lst.add(sTextFin);
        return lst;
    }


    /**
     * The plain fields are text sizes at which a given number of monospace characters spans
     * mAreaWidth; the _2X fields are ratios of a double-width size to the normal size, not sizes.
     */
    private Float mST_NORMAL, mST_COMPRESS, mST_COMPRESSBOLD, mST_NORMALBOLD;
    private Float mST_NORMAL_2X, mST_COMPRESS_2X;

    /**
     * Fits sizes for the chosen printer width. For example, on mm80 normal text fits 40 characters
     * and compressed fits 54, and the double-width factors compare sizes for 21 and 26 characters
     * against those. Bold sizes use the same counts. Any other width leaves the strings empty, so
     * every size is GetTextSize's default 10 and both factors come out as 1.
     */
    private void GenerateRealTextSizes() {
        int width = mAreaWidth;
        String txt1_text = "";
        String txt1_textCompress = "";
        String txt2_text = "";
        String txt2_textCompress = "";
        switch (mPrinterWidth) {
            case mm80:
                txt1_text = GenerateDummyText(40);
                txt1_textCompress = GenerateDummyText(54);
                txt2_text = GenerateDummyText(21);
                txt2_textCompress = GenerateDummyText(26);
                break;
            case mm57:
                txt1_text = GenerateDummyText(31);
                txt1_textCompress = GenerateDummyText(41);
                txt2_text = GenerateDummyText(16);
                txt2_textCompress = GenerateDummyText(20);
                break;
            case dotMatrix:
                txt1_text = GenerateDummyText(33);
                txt1_textCompress = GenerateDummyText(39);
                txt2_text = GenerateDummyText(16);
                txt2_textCompress = GenerateDummyText(19);
                break;
        }
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.MONOSPACE);
        // One TextPaint is reused for each measurement; GetTextSize overwrites its size and flags
        // each time.
        mST_NORMAL = GetTextSize(paint, txt1_text, width);

        paint.setTypeface(Typeface.MONOSPACE);
        mST_COMPRESS = GetTextSize(paint, txt1_textCompress, width);

        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_NORMALBOLD = GetTextSize(paint, txt1_text, width);

        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_COMPRESSBOLD = GetTextSize(paint, txt1_textCompress, width);

        paint.setTypeface(Typeface.MONOSPACE);
        mST_NORMAL_2X = GetTextSize(paint, txt2_text, width) / mST_NORMAL;

        paint.setTypeface(Typeface.MONOSPACE);
        mST_COMPRESS_2X = GetTextSize(paint, txt2_textCompress, width) / mST_COMPRESS;

    }

    /**
     * Builds pLength 'Z' characters; with a monospace face any character gives the same width, and
     * a length of 0 or less gives "".
     */
    private String GenerateDummyText(int pLength) {
        String retText = "";
        while (retText.length() < pLength) {
            retText += "Z";
        }
        return retText;
    }

    /**
     * Finds, to 0.01, the largest size at which pText is still narrower than pWidth. It steps by 1
     * until the width is reached and backs off one step, then repeats with 0.01 steps. For
     * example, if size 18 reaches the width, it restarts from 17 and, if 17.43 reaches it, returns
     * 17.42. A null paint, empty text or non-positive width returns 10.
     */
    private Float GetTextSize(TextPaint pPaint, String pText, int pWidth) {
        Float defaultRet = 10f;
        if (pPaint == null) return defaultRet;
        pPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        if (pBasics.isNotNullAndEmpty(pText) && pWidth > 0) {
            float jumpSize = 0.01f;
            float mesuredText = 0;
            float crrTextSize = 0f;
            // coarse search in whole steps, then refine in small steps
            do {
                crrTextSize += 1f;
                pPaint.setTextSize(crrTextSize);

                mesuredText = pPaint.measureText(pText);

            } while (mesuredText < pWidth);
            crrTextSize -= 1f;
            do {
                crrTextSize += jumpSize;
                pPaint.setTextSize(crrTextSize);
                mesuredText = pPaint.measureText(pText);
            } while (mesuredText < pWidth);
            // This re-measurement only feeds the verbose log line; the returned size is one step
            // below it.
            mesuredText = pPaint.measureText(pText);
            crrTextSize -= jumpSize;
            Log.v("RCOM", "text size computed: " + crrTextSize + " && measureText computed: " + mesuredText);
            return crrTextSize;
        }
        return defaultRet;
    }


    /**
     * The name is the prefix, "IGNC", a "yyyyMMddHHmmss" timestamp and ".pdf", placed in the
     * external storage root. A creation failure is only logged and the
     * File is still returned; an existing file is left as is.
     */
    public static File GetFileName() {

        // The current time is formatted as yyyyMMddHHmmss.
        String dateTime = (String) DateFormat.format("yyyyMMddHHmmss", new Date());

        String fileNameVar = psCommon.currentPragma.FILE_PREFIX + "IGNC" + dateTime + ".pdf";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File targetFile = new File(filePath + "/" + fileNameVar);

        try {
            targetFile.createNewFile();
        } catch (Exception ioe) {
            Log.e("AppPrintTest", "Cannot create new File: :.$ioe");
        }

        return targetFile;
    }

    /**
     * Shape of the JSON carried by a <printbarcode> line; Gson reads codeValue as a JSON array of
     * numbers.
     */
    public static class CodeBarClass {
        public int codeHeight;
        public int codeType;
        public byte[] codeValue;
    }

    /**
     * What resumenCommandProcess returns: height is the cumulative mBaseline, and finished is true
     * once the command buffer is empty.
     */
    public static class generatePayloadResult {
        public int height;
        public boolean finished;
    }


}
