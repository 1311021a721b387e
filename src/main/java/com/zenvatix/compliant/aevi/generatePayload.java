/*
 * Converts a buffer of text lines carrying inline tags such as `<aligncenter>`, `<inverted>` or
 * `<printqrcode>…</printqrcode>` into print output. setCommandToProcess splits the buffer at CR LF
 * and, line by line, strips the tags, updates the sticky style fields and appends text, empty
 * lines, decoded bitmaps or QR and CODE_39 barcode images to a PrintPayload.
 * processNextCommandGeneric reads the same buffer one tag or text run per call. It returns a
 * Bitmap it renders itself with textAsBitmap, raw bytes, or null. The constructor fits font sizes
 * to the area width before any rendering. Both paths consume mCommandToProcess and share the
 * mLAST_* style fields, so a style set on one line or call carries over to later ones until
 * another tag changes it.
 */
package com.zenvatix.compliant.aevi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import com.aevi.print.model.Alignment;
import com.aevi.print.model.FontStyle;
import com.aevi.print.model.PrintPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;
import java.util.Arrays;

public class generatePayload {

    /**
     * Pixel width of every bitmap textAsBitmap creates, and the width GenerateRealTextSizes fits
     * its sample strings to. Bitmap.createBitmap rejects a width of zero or less.
     */
    int mAreaWidth = 0;
    /**
     * Selects the characters-per-line targets in GenerateRealTextSizes, so it decides how large
     * the fitted font sizes come out.
     */
    pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;
    /**
     * FontSizeBig and FontSizeSmall work as size selectors, not pixel sizes: textAsBitmap compares
     * its textSize argument against them to choose mST_NORMAL or mST_COMPRESS. Any other value
     * leaves the size at 0.
     */
    Float FontSizeBig = 20f;
    Float FontSizeSmall = 16f;
    /**
     * Fitted text sizes computed once by GenerateRealTextSizes. The two _2X fields hold ratios
     * (double-size fit divided by normal fit) that textAsBitmap uses as multipliers and horizontal
     * scale factors.
     */
    private Float mST_NORMAL;
    private Float mST_COMPRESS;
    private Float mST_NORMALBOLD;
    private Float mST_COMPRESSBOLD;
    private Float mST_NORMAL_2X;
    private Float mST_COMPRESS_2X;
    enum TextAlign {Left, Center, Right}

    /**
     * Sticky style state. A tag changes it and it holds for all later text until another tag
     * changes it again.
     */
    TextAlign mLAST_TEXT_ALIGN = TextAlign.Left;
    float mLAST_TEXT_SIZE = FontSizeBig;
    boolean mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
    boolean mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
    int mLAST_TEXT_COLOR = Color.BLACK;
    boolean mLAST_INVERTED = false;
    /**
     * One-shot flag set by `<noinverted>`. The next emitted text line or empty line clears it and
     * forces mLAST_INVERTED to false.
     */
    boolean mNEXT_RESET_INVERTED = false;

    /**
     * Destination for the line-based path. processNextCommand_internal calls it directly, so it
     * must be set through setCommandToProcess before processNextCommand runs.
     */
    PrintPayload mPayload;

    /**
     * Every tag processNextCommandGeneric can recognise, CR LF included. getNextCommandPosition
     * and getNextCommandCommand return whichever entry occurs earliest in the buffer. Closing tags
     * such as `</rawdata>` are not listed; the branches that handle each opening tag search for
     * them. `<leftmargin value=` is open-ended and its value runs up to the next `>`.
     */
    String[] Commands = {"\r\n", "<printimagedefinednormal>", "<printimagedefineddwidth>", "<printimagedefineddheight>", "<printimagedefineddouble>", "<colorred>", "<colorblack>", "<inverted>", "<noinverted>", "<alignleft>", "<aligncenter>", "<alignright>", "<charsizefontlarge>", "<charsizefontsmall>", "<charsizenormalwidth>", "<charsizedoublewidth>", "<charsizenormalheight>", "<charsizedoubleheight>", "<leftmargin value=", "<rawdata>", "<printqrcode>", "<printbarcode>", "<printbitmap>"};

    /**
     * The fitted sizes are computed once here from the constructor arguments. Changing mAreaWidth
     * or mPrinterWidth later does not refit them.
     */
    public generatePayload(int AreaWidth, pEnum.PrinterWidth PrinterWidth) {
        mAreaWidth = AreaWidth;
        mPrinterWidth = PrinterWidth;

        mLAST_TEXT_ALIGN = TextAlign.Left;
        mLAST_TEXT_SIZE = FontSizeBig;
        GenerateRealTextSizes();
    }

    /**
     * Unconsumed remainder of the input. Each processing step replaces it with a shorter copy, and
     * it counts as finished once it is null or empty.
     */
    byte[] mCommandToProcess;

    /**
     * Processes the whole buffer synchronously before returning. The input is cloned, so the
     * caller's array is never modified. A null input becomes an empty array, so the loop exits at
     * once and nothing is appended.
     */
    public void setCommandToProcess(byte[] Command, PrintPayload Payload) {
        if (Command != null)
            mCommandToProcess = Command.clone();
        else
            mCommandToProcess = new byte[0];
        mPayload = Payload;
        while (!this.isEnded())
            this.processNextCommand();
    }

    public boolean isEnded() {
        if (mCommandToProcess == null)
            return true;
        else if (mCommandToProcess.length <= 0)
            return true;
        else return false;
    }

    /**
     * Takes one line off the front of the buffer: the bytes before the first CR LF, decoded with
     * the platform default charset. The rest after the CR LF becomes the new buffer. Example:
     * "A\r\nB" yields "A" and leaves "B"; the next call finds no CR LF and yields "B" with an
     * empty buffer.
     */
    public void processNextCommand() {

        byte[] eol = {0x0D, 0x0A};
        int posEol = indexOf(mCommandToProcess, eol);

        String CurrentCmd = "";
        try {
            if (posEol >= 0)
                CurrentCmd = new String(Arrays.copyOfRange(mCommandToProcess, 0, posEol));
            else
                CurrentCmd = new String(mCommandToProcess);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When a CR LF is found, posEol is at most length-2, so this test holds and the two
        // terminator bytes are skipped. A trailing "A\r\n" therefore leaves an empty buffer and
        // produces no extra blank line.
        if (posEol >= 0 && posEol < (mCommandToProcess.length - 1))
            mCommandToProcess = Arrays.copyOfRange(mCommandToProcess, posEol + 2, mCommandToProcess.length);
        else
            mCommandToProcess = new byte[0];

        this.processNextCommand_internal(CurrentCmd);
    }

    /**
     * Handles one complete line. An empty line appends an empty line to the payload. Otherwise
     * tags are stripped out of the text while the style changes they request are collected, and
     * then one image or one text line is appended.
     */
    protected void processNextCommand_internal(String CurrentCmd) {

        if (!pBasics.isNotNullAndEmpty(CurrentCmd)) {
            mPayload.appendEmptyLine();
            return;
        } else if (pBasics.isEquals("\r\n", CurrentCmd)) {
            mPayload.appendEmptyLine();
            return;
        } else if (CurrentCmd.contains("<printimagedefinednormal>")) {
            CurrentCmd = CurrentCmd.replace("<printimagedefinednormal>", "");

        } else if (CurrentCmd.contains("<printimagedefineddwidth>")) {
            CurrentCmd = CurrentCmd.replace("<printimagedefineddwidth>", "");

        } else if (CurrentCmd.contains("<printimagedefineddheight>")) {
            CurrentCmd = CurrentCmd.replace("<printimagedefineddheight>", "");

        } else if (CurrentCmd.contains("<printimagedefineddouble>")) {
            CurrentCmd = CurrentCmd.replace("<printimagedefineddouble>", "");

        } else {

            // Procesar comandos
            TextAlign newstate_LAST_TEXT_ALIGN = mLAST_TEXT_ALIGN;
            float newstate_LAST_TEXT_SIZE = mLAST_TEXT_SIZE;
            boolean newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
            boolean newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
            int newstate_LAST_TEXT_COLOR = mLAST_TEXT_COLOR;
            boolean newstate_LAST_INVERTED = mLAST_INVERTED;

            // Style tags first update local copies, which are committed only in the final text
            // branch, so a bitmap, QR or barcode line does not change the stored style. Inversion
            // tags also write the fields directly, so they take effect on any line. When tags
            // conflict the later check wins whatever their order in the line: black beats red,
            // right beats center beats left, small beats large, and double beats normal.
            if (CurrentCmd.contains("<colorred>")) {
                newstate_LAST_TEXT_COLOR = Color.RED;
                CurrentCmd = CurrentCmd.replace("<colorred>", "");
            }
            if (CurrentCmd.contains("<colorblack>")) {
                newstate_LAST_TEXT_COLOR = Color.BLACK;
                CurrentCmd = CurrentCmd.replace("<colorblack>", "");
            }
            // If both inversion tags appear, the one that occurs later in the line decides. In
            // `"<noinverted>X<inverted>"` `<inverted>` starts later, so inversion is turned on.
            // Both tags are then removed, so the two single-tag checks below do not fire again.
            if (CurrentCmd.contains("<inverted>") && CurrentCmd.contains("<noinverted>")) {

                if (CurrentCmd.indexOf("<inverted>") >= CurrentCmd.indexOf("<noinverted>")) {
                    mLAST_INVERTED = true;
                    mNEXT_RESET_INVERTED = false;
                    newstate_LAST_INVERTED = true;
                } else {
                    mLAST_INVERTED = false;
                    mNEXT_RESET_INVERTED = true;
                    newstate_LAST_INVERTED = false;
                }

                CurrentCmd = CurrentCmd.replace("<inverted>", "");
                CurrentCmd = CurrentCmd.replace("<noinverted>", "");
            }
            if (CurrentCmd.contains("<inverted>")) {
                CurrentCmd = CurrentCmd.replace("<inverted>", "");
                mLAST_INVERTED = true;
                mNEXT_RESET_INVERTED = false;
                newstate_LAST_INVERTED = true;
            }
            if (CurrentCmd.contains("<noinverted>")) {
                CurrentCmd = CurrentCmd.replace("<noinverted>", "");
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = true;
                newstate_LAST_INVERTED = false;
            }


            if (CurrentCmd.contains("<alignleft>")) {
                newstate_LAST_TEXT_ALIGN = TextAlign.Left;
                CurrentCmd = CurrentCmd.replace("<alignleft>", "");
            }
            if (CurrentCmd.contains("<aligncenter>")) {
                newstate_LAST_TEXT_ALIGN = TextAlign.Center;
                CurrentCmd = CurrentCmd.replace("<aligncenter>", "");
            }
            if (CurrentCmd.contains("<alignright>")) {
                newstate_LAST_TEXT_ALIGN = TextAlign.Right;
                CurrentCmd = CurrentCmd.replace("<alignright>", "");
            }

            if (CurrentCmd.contains("<charsizefontlarge>")) {
                newstate_LAST_TEXT_SIZE = FontSizeBig;
                CurrentCmd = CurrentCmd.replace("<charsizefontlarge>", "");
            }
            if (CurrentCmd.contains("<charsizefontsmall>")) {
                newstate_LAST_TEXT_SIZE = FontSizeSmall;
                CurrentCmd = CurrentCmd.replace("<charsizefontsmall>", "");
            }
            if (CurrentCmd.contains("<charsizenormalwidth>")) {
                CurrentCmd = CurrentCmd.replace("<charsizenormalwidth>", "");
                newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH = false;
            }
            if (CurrentCmd.contains("<charsizedoublewidth>")) {
                CurrentCmd = CurrentCmd.replace("<charsizedoublewidth>", "");
                newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH = true;
            }
            if (CurrentCmd.contains("<charsizenormalheight>")) {
                CurrentCmd = CurrentCmd.replace("<charsizenormalheight>", "");
                newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
            }
            if (CurrentCmd.contains("<charsizedoubleheight>")) {
                CurrentCmd = CurrentCmd.replace("<charsizedoubleheight>", "");
                newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT = true;
            }

            // The tag prefix is 18 characters long, so the scan starts just after `=` and stops at
            // the first `>`. The whole tag and its value are removed from the text and the value
            // is not used anywhere. If no `>` follows, the tag text stays in the line.
            if (CurrentCmd.contains("<leftmargin value=")) {
                int iMin = CurrentCmd.indexOf("<leftmargin value=");
                int iPos = iMin + 18;
                while (iPos < CurrentCmd.length()) {
                    if (pBasics.isEquals(">", CurrentCmd.substring(iPos, iPos + 1))) {
                        CurrentCmd = CurrentCmd.replace(CurrentCmd.substring(iMin, iPos + 1), "");
                        break;
                    }
                    iPos++;
                }
            }


            if (CurrentCmd.contains("<rawdata>")) {
                int nextPos_final = CurrentCmd.indexOf("</rawdata>");
                int nextPos_inicial = 9;
                byte[] fincadenabytes = Arrays.copyOfRange(CurrentCmd.getBytes(), nextPos_inicial, nextPos_final);
            } else if (CurrentCmd.contains("<printbitmap>")) {

                // Offset 13 is the length of `<printbitmap>`. The text between the tags goes
                // through pBasics.fromHexString and is then Base64-decoded into image bytes for
                // BitmapFactory. BitmapFactory returns null when the bytes are not a decodable
                // image.
                int nextPos_inicial = CurrentCmd.indexOf("<printbitmap>") + 13;
                int nextPos_final = CurrentCmd.indexOf("</printbitmap>");
                String fincadenahex = CurrentCmd.substring(nextPos_inicial, nextPos_final);
                String sIMPRESORA = CurrentCmd.substring(nextPos_final + 14);
                String fincadena = pBasics.fromHexString(fincadenahex);
                byte[] fincadenabytes = fincadena.getBytes();

                byte[] decodedString = Base64.decode(fincadenabytes, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                mPayload.append(decodedByte, false).align(Alignment.CENTER);

            } else if (CurrentCmd.contains("<printqrcode>")) {
                // Offset 13 is the length of `<printqrcode>`, so the tag must open the line. The
                // enclosed text is encoded as a 200x200 QR matrix. If encoding fails the line
                // appends nothing.
                int nextPos_final = CurrentCmd.indexOf("</printqrcode>");
                int nextPos_inicial = 13;
                byte[] fincadenabytes = CurrentCmd.substring(nextPos_inicial, nextPos_final).getBytes();

                String sIMPRESORA = CurrentCmd.substring(nextPos_final + 14);
                String value = new String(fincadenabytes);
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE, 200, 200);
                    BarcodeEncoder encoder2 = new BarcodeEncoder();

                    Bitmap bitmap = encoder2.createBitmap(matrix);
                    mPayload.append(bitmap, false).align(Alignment.CENTER);
                } catch (WriterException e) {
                }

            } else if (CurrentCmd.contains("<printbarcode>")) {
                // Offset 14 is the length of `<printbarcode>`. The enclosed JSON maps onto
                // CodeBarClass, for example {"codeHeight":80,"codeValue":[49,50,51]} gives the
                // value "123". The format is always CODE_39 at width 350, and a WriterException
                // makes the line append nothing.
                int nextPos_final = CurrentCmd.indexOf("</printbarcode>");
                int nextPos_inicial = 14;
                byte[] fincadenabytes = Arrays.copyOfRange(CurrentCmd.getBytes(), nextPos_inicial, nextPos_final);

                String sIMPRESORA = CurrentCmd.substring(nextPos_final + 15);
                String jsoncodigobarras = new String(fincadenabytes);

                Gson gson = (new GsonBuilder()).create();
                generatePayload.CodeBarClass RCOMCodeBarClass;
                RCOMCodeBarClass = gson.fromJson(jsoncodigobarras, generatePayload.CodeBarClass.class);
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    BitMatrix matrix = writer.encode(new String(RCOMCodeBarClass.codeValue), BarcodeFormat.CODE_39, 350, RCOMCodeBarClass.codeHeight);
                    BarcodeEncoder encoder2 = new BarcodeEncoder();

                    Bitmap bitmap = encoder2.createBitmap(matrix);
                    mPayload.append(bitmap, false).align(Alignment.CENTER);
                } catch (WriterException e) {
                }

            } else {

                // The only place the collected style changes are stored, so they persist to later
                // lines.
                mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
                mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
                mLAST_TEXT_COLOR = newstate_LAST_TEXT_COLOR;
                mLAST_INVERTED = newstate_LAST_INVERTED;

                // A line made only of tags, such as `"<aligncenter>"`, updates the style here and
                // then takes the else branch below, emitting an empty line.
                if (pBasics.isNotNullAndEmpty(CurrentCmd)) {
                    Alignment eLastAlign = Alignment.LEFT;

                    switch (mLAST_TEXT_ALIGN) {

                        case Center:
                            eLastAlign = Alignment.CENTER;
                            break;

                        case Right:
                            eLastAlign = Alignment.RIGHT;
                            break;

                        case Left:
                            eLastAlign = Alignment.LEFT;
                            break;

                    }

                    // Character size maps only to emphasis: normal size gives NORMAL, any double
                    // width or height gives EMPHASIZED, and inversion selects the INVERTED
                    // counterpart of each.
                    FontStyle eFontStyle = FontStyle.NORMAL;

                    if (mLAST_INVERTED) {
                        if (!mLAST_TEXT_SIZE_DOUBLE_WIDTH && !mLAST_TEXT_SIZE_DOUBLE_HEIGHT) {
                            eFontStyle = FontStyle.INVERTED;
                        } else {
                            eFontStyle = FontStyle.INVERTED_EMPHASIZED;
                        }
                    } else {
                        if (!mLAST_TEXT_SIZE_DOUBLE_WIDTH && !mLAST_TEXT_SIZE_DOUBLE_HEIGHT) {
                            eFontStyle = FontStyle.NORMAL;
                        } else {
                            eFontStyle = FontStyle.EMPHASIZED;
                        }
                    }

                    mPayload.append(CurrentCmd).align(eLastAlign).fontStyle(eFontStyle);

                    // Runs after the append, so the line written together with `<noinverted>` is
                    // the one the reset follows.
                    if (mNEXT_RESET_INVERTED) {
                        mLAST_INVERTED = false;
                        mNEXT_RESET_INVERTED = false;
                    }

                } else {

                    if (mNEXT_RESET_INVERTED) {
                        mLAST_INVERTED = false;
                        mNEXT_RESET_INVERTED = false;
                    }

                    mPayload.appendEmptyLine();
                }
            }
        }
    }

    /**
     * Maps the style enum to Paint alignment for textAsBitmap. The final return is reached only
     * when no case matches.
     */
    private Paint.Align getPaintAlign(TextAlign Align) {
        switch (Align) {

            case Right:
                return Paint.Align.RIGHT;

            case Center:
                return Paint.Align.CENTER;

            case Left:
                return Paint.Align.LEFT;


        }
        return Paint.Align.CENTER;
    }

    /**
     * Naive byte-pattern search that returns the first start index, or -1 when the pattern is
     * longer than the array or absent. An empty pattern matches at 0.
     */
    public int indexOf(byte[] outerArray, byte[] smallerArray) {
        for (int i = 0; i < outerArray.length - smallerArray.length + 1; ++i) {
            boolean found = true;
            for (int j = 0; j < smallerArray.length; ++j) {
                if (outerArray[i + j] != smallerArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    /**
     * Renders one line of text into a bitmap mAreaWidth pixels wide and exactly one font line
     * tall. Inverted text is drawn white on a black fill; otherwise textColor on white. The
     * logical textSize is translated into the fitted sizes from GenerateRealTextSizes.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align Align, boolean RealTextSizeDoubleWidth, boolean RealTextSizeDoubleHeight, boolean inverted, boolean doRealBottomCut) {

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        float real_size_text = 0;

        // The bold face is chosen only for double height, which matches the bold fitted sizes used
        // in the double-height branches below.
        if (!RealTextSizeDoubleHeight)
            paint.setTypeface(Typeface.MONOSPACE);
        else
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        if (textSize == FontSizeBig)
            real_size_text = mST_NORMAL;

        if (textSize == FontSizeSmall)
            real_size_text = mST_COMPRESS;

        if (!RealTextSizeDoubleHeight && !RealTextSizeDoubleWidth)
            paint.setTextSize(real_size_text);

        // Double width and height: the bold fitted size multiplied by the 2X ratio. For example, a
        // bold size of 30 and a ratio of 1.9 give 57.
        if (RealTextSizeDoubleHeight && RealTextSizeDoubleWidth) {
            if (textSize == FontSizeBig)
                real_size_text = mST_NORMALBOLD * (mST_NORMAL_2X);
            if (textSize == FontSizeSmall)
                real_size_text = mST_COMPRESSBOLD * (mST_COMPRESS_2X);
            paint.setTextSize(real_size_text);
        }

        // Double width only: the normal fitted size stays and glyphs are stretched horizontally by
        // the ratio.
        if (!RealTextSizeDoubleHeight && RealTextSizeDoubleWidth) {
            if (textSize == FontSizeBig)
                paint.setTextScaleX(mST_NORMAL_2X);
            if (textSize == FontSizeSmall)
                paint.setTextScaleX(mST_COMPRESS_2X);
            paint.setTextSize(real_size_text);
        }

        // Double height only: the size grows by the ratio while the horizontal scale shrinks by
        // the same ratio. With a ratio of 1.9 the scale is about 0.53, so glyphs get taller while
        // each character takes up roughly its normal width.
        if (RealTextSizeDoubleHeight && !RealTextSizeDoubleWidth) {
            if (textSize == FontSizeBig)
                real_size_text = mST_NORMALBOLD * (mST_NORMAL_2X);
            if (textSize == FontSizeSmall)
                real_size_text = mST_COMPRESSBOLD * (mST_COMPRESS_2X);
            if (textSize == FontSizeBig)
                paint.setTextScaleX(1 / mST_NORMAL_2X);
            if (textSize == FontSizeSmall)
                paint.setTextScaleX(1 / mST_COMPRESS_2X);
            paint.setTextSize(real_size_text);
        }

        if (!inverted)
            paint.setColor(textColor); // Text Color
        else
            paint.setColor(Color.WHITE); // Text Color

        // ascent() is negative, so its negation is the distance from the top of the bitmap to the
        // baseline. The height below adds descent and rounds to the nearest pixel.
        float baseline = -paint.ascent(); // ascent() is negative

        int realAreaWidth = mAreaWidth;

        int realAreaHeight = (int) (baseline + paint.descent() + 0.5f);

        if (doRealBottomCut)
            realAreaHeight += 0;

        Bitmap image = Bitmap.createBitmap(realAreaWidth, realAreaHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE); // Color de fondo

        float text_width = 0;
        float current_x = 0f;
        // The extra 0.5 pixel matches the per-segment advance used when drawing below.
        text_width = paint.measureText(text) + 0.5f;

        // Text wider than the area gives a negative x for RIGHT and CENTER, and the start of the
        // text is clipped. CENTER halves the width with integer division.
        switch (Align) {

            case RIGHT:
                current_x = realAreaWidth - text_width;
                break;

            case CENTER:
                current_x = (realAreaWidth / 2) - (text_width / 2);
                break;

            case LEFT:
                current_x = 0f;
                break;
        }

        // The black fill must follow drawColor and come before drawText, or it would cover the
        // white text.
        if (inverted) {
            Paint paint_background = new Paint();
            paint_background.setColor(Color.BLACK);
            Rect rBackground = new Rect(0, 0, realAreaWidth, realAreaHeight);
            canvas.drawRect(rBackground, paint_background);
        }

        // Each segment from descompoundText is drawn after the previous one, with x advanced by
        // its measured width plus 0.5, so leading and trailing spaces still move the visible text.
        ArrayList<String> al_local = descompoundText(text);
        for (String line : al_local) {
            canvas.drawText(line, current_x, baseline, paint);
            current_x += paint.measureText(line) + 0.5f;
        }

        return image;
    }

    /**
     * Splits text into a leading-space run, the middle, and a trailing-space run. For `"  AB "`
     * the loops peel off two leading and one trailing space, leaving `"AB"` in the middle. The
     * middle is always added, even when empty. An all-space string ends up entirely in the leading
     * run.
     */
    private ArrayList<String> descompoundText(String text) {
        ArrayList<String> al_local = new ArrayList<>();

        String initwhitespaces = "";
        String endwhitespaces = "";

        while (text.indexOf(" ") == 0) {
            initwhitespaces += " ";
            text = text.substring(1);
        }

        if (pBasics.isNotNullAndEmpty(initwhitespaces))
            al_local.add(initwhitespaces);

        // The length check keeps substring from being called on an empty string once the leading
        // loop has consumed every character.
        if (text.length() > 0) {
            while (pBasics.isEquals(text.substring(text.length() - 1), " ")) {
                endwhitespaces += " ";
                text = text.substring(0, text.length() - 1);
            }
        }

        al_local.add(text);

        if (pBasics.isNotNullAndEmpty(endwhitespaces))
            al_local.add(endwhitespaces);

        return al_local;
    }

    /**
     * Fits each font size so that a run of the target number of characters spans mAreaWidth. For
     * mm80, 40 characters set the normal size and 54 the compressed one. The double-size runs (21
     * and 26) are fitted the same way and stored as ratios to the single sizes. Because the face
     * is monospace the width grows almost linearly with size, so the ratio comes out near 40/21,
     * about 1.9.
     */
    private void GenerateRealTextSizes() {
        int test_max_real_normal_size_chars = 0;
        int test_max_real_compress_size_chars = 0;
        int test_max_real_normal_2X_size_chars = 0;
        int test_max_real_compress_2X_size_chars = 0;

        // A printer width not listed here leaves every count at zero, so each fit receives an
        // empty sample string.
        switch (mPrinterWidth) {
            case mm57:
                test_max_real_normal_size_chars = 31;
                test_max_real_compress_size_chars = 41;
                test_max_real_normal_2X_size_chars = 16;
                test_max_real_compress_2X_size_chars = 20;
                break;

            case mm80:
                test_max_real_normal_size_chars = 40;
                test_max_real_compress_size_chars = 54;
                test_max_real_normal_2X_size_chars = 21;
                test_max_real_compress_2X_size_chars = 26;
                break;
            case dotMatrix:
                test_max_real_normal_size_chars = 33;
                test_max_real_compress_size_chars = 39;
                test_max_real_normal_2X_size_chars = 16;
                test_max_real_compress_2X_size_chars = 19;
                break;
        }

        TextPaint paint = new TextPaint();

        // Normal
        paint.setTypeface(Typeface.MONOSPACE);
        // The bold sizes below reuse the same character counts but are measured with the bold
        // face, since bold glyphs can measure differently.
        mST_NORMAL = GetTextSize(paint, GenerateDummyText(test_max_real_normal_size_chars), mAreaWidth);

        // Compress
        paint.setTypeface(Typeface.MONOSPACE);
        mST_COMPRESS = GetTextSize(paint, GenerateDummyText(test_max_real_compress_size_chars), mAreaWidth);

        // Normal Bold
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_NORMALBOLD = GetTextSize(paint, GenerateDummyText(test_max_real_normal_size_chars), mAreaWidth);

        // Compress Bold
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_COMPRESSBOLD = GetTextSize(paint, GenerateDummyText(test_max_real_compress_size_chars), mAreaWidth);

        // Normal Double
        paint.setTypeface(Typeface.MONOSPACE);
        // The double ratios are measured with the regular face, even though textAsBitmap
        // multiplies them with the bold sizes.
        Float mctemp = GetTextSize(paint, GenerateDummyText(test_max_real_normal_2X_size_chars), mAreaWidth);
        mctemp = mctemp / mST_NORMAL;
        mST_NORMAL_2X = mctemp;

        // Compress Double
        paint.setTypeface(Typeface.MONOSPACE);
        mctemp = GetTextSize(paint, GenerateDummyText(test_max_real_compress_2X_size_chars), mAreaWidth);
        mctemp = mctemp / mST_COMPRESS;
        mST_COMPRESS_2X = mctemp;

    }

    /**
     * Returns `chars` copies of 'Z'; zero or a negative count gives an empty string. With a
     * monospace face any single letter gives the same width per character.
     */
    private String GenerateDummyText(int chars) {
        String sReturn = "";

        while (sReturn.length() < chars) {
            sReturn += "Z";
        }

        return sReturn;
    }

    /**
     * Finds the largest size whose measured width stays below maxPixels, in two passes. It steps
     * up in whole points until the text reaches the limit and backs off one point, then steps up
     * in 0.01 increments and backs off one increment. Example: if 24 overshoots and 23 fits, the
     * fine pass might first overshoot at 23.47 and return 23.46. It returns 10 when paint is null,
     * the text is empty or maxPixels is not positive.
     */
    private Float GetTextSize(TextPaint paint, String text, int maxPixels) {
        Float tFontSize = 10f;


        if (paint != null) {
            paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            if (pBasics.isNotNullAndEmpty(text)) {
                if (maxPixels > 0) {
                    Float valMeasureText = 0f;
                    tFontSize = 0f;

                    // Coarse search in whole points until the text no longer fits
                    while (valMeasureText < maxPixels) {
                        // The size climbs by one point at a time until the measured width reaches
                        // maxPixels.
                        tFontSize++;
                        paint.setTextSize(tFontSize);
                        valMeasureText = paint.measureText(text);
                    }

                    // Both passes end one step past the limit, so the last step is subtracted each
                    // time.
                    tFontSize = tFontSize - 1;
                    valMeasureText = 0f;

                    Float localAccuracy = 0.01f;

                    // Fine search in hundredths of a point
                    while (valMeasureText < maxPixels) {
                        tFontSize = tFontSize + localAccuracy;
                        paint.setTextSize(tFontSize);
                        valMeasureText = paint.measureText(text);
                    }

                    // The repeated float additions make the hundredth steps approximate, so the
                    // result may carry small rounding noise.
                    tFontSize = tFontSize - localAccuracy;

                    Log.v("RCOM", "text size computed: " + tFontSize + " && measureText computed: " + valMeasureText);
                }
            }
        }

        return tFontSize;
    }

    /**
     * JSON shape expected inside `<printbarcode>`. codeValue arrives as a numeric byte array under
     * Gson's default mapping. codeHeight becomes the matrix height in pixels. codeType is not read
     * anywhere in this class.
     */
    public static class CodeBarClass {
        public int codeType;
        public int codeHeight;
        public byte[] codeValue;
    }

    /**
     * Returns the earliest byte offset at which any entry of Commands occurs, or -1 when none
     * does. Results from pBasics.findArray below zero are treated as not found.
     */
    protected int getNextCommandPosition(byte[] Source) {
        if (Source == null) return -1;

        int min = -1;
        for (String cmd : Commands) {

            // While nothing has been found, min takes each command's raw result, so the first hit
            // seeds it and later hits can only lower it.
            if (min == -1)
                min = pBasics.findArray(Source, cmd.getBytes());
            int iPos = pBasics.findArray(Source, cmd.getBytes());
            if (iPos >= 0 && iPos < min) {
                min = iPos;
            }
        }
        return min;
    }

    /**
     * The same earliest-match search as getNextCommandPosition, but on a String decoded with the
     * default charset, returning the tag text itself. It returns null when no tag occurs.
     */
    protected String getNextCommandCommand(byte[] Source) {
        if (Source == null) return null;

        String sSource = new String(Source);

        String minCOM = null;
        int min = -1;
        for (String cmd : Commands) {
            int iPos = (sSource).indexOf(cmd);

            // Same seeding scheme: minCOM is recorded only when the seeding position is a real
            // hit.
            if (min == -1) {
                if (iPos != -1)
                    minCOM = cmd;
                min = iPos;
            }

            if (iPos >= 0 && iPos < min) {
                minCOM = cmd;
                min = iPos;
            }
        }

        return minCOM;
    }

    /**
     * Drops the first iPos bytes. An iPos equal to the length gives an empty array, as does any
     * out-of-range value.
     */
    protected byte[] jumpNextCommand(byte[] Source, int iPos) {
        if (iPos >= 0 && iPos <= Source.length)
            return Arrays.copyOfRange(Source, iPos, Source.length);
        else
            return new byte[0];
    }

    /**
     * Consumes one unit per call. It returns a text Bitmap for a run of plain text, a QR or
     * barcode Bitmap, a byte[] for `<rawdata>`, and null for style tags or failures. A caller
     * loops until isEnded. Example: "Hi<colorred>X" yields "Hi" rendered, then null while the
     * color becomes red, then "X" rendered in red.
     */
    public Object processNextCommandGeneric() {
        int iPos = getNextCommandPosition(mCommandToProcess);
        String sCom = this.getNextCommandCommand(mCommandToProcess);

        TextAlign newstate_LAST_TEXT_ALIGN = mLAST_TEXT_ALIGN;
        float newstate_LAST_TEXT_SIZE = mLAST_TEXT_SIZE;
        boolean newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
        boolean newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
        int newstate_LAST_TEXT_COLOR = mLAST_TEXT_COLOR;
        boolean newstate_LAST_INVERTED = mLAST_INVERTED;

        // No tag remains, so the rest of the buffer is rendered as one bitmap. Setting the buffer
        // to null makes isEnded true.
        if (!pBasics.isNotNullAndEmpty(sCom)) {
            Bitmap RealDataBitmap = textAsBitmap(
                    new String(mCommandToProcess),
                    newstate_LAST_TEXT_SIZE,
                    newstate_LAST_TEXT_COLOR,
                    getPaintAlign(newstate_LAST_TEXT_ALIGN),
                    mLAST_TEXT_SIZE_DOUBLE_WIDTH,
                    mLAST_TEXT_SIZE_DOUBLE_HEIGHT,
                    newstate_LAST_INVERTED,
                    true);

            if (mNEXT_RESET_INVERTED) {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            mCommandToProcess = null;
            return RealDataBitmap;

        } else if (pBasics.isEquals("\r\n", sCom) || iPos > 0) {

            // Renders the text before the tag. When the tag is CR LF at offset 0 this renders an
            // empty string, a blank line one font-height tall.
            Bitmap RealDataBitmap = textAsBitmap(
                    new String(mCommandToProcess, 0, iPos),
                    newstate_LAST_TEXT_SIZE,
                    newstate_LAST_TEXT_COLOR,
                    getPaintAlign(newstate_LAST_TEXT_ALIGN),
                    mLAST_TEXT_SIZE_DOUBLE_WIDTH,
                    mLAST_TEXT_SIZE_DOUBLE_HEIGHT,
                    newstate_LAST_INVERTED,
                    true);

            if (mNEXT_RESET_INVERTED) {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            // Only a CR LF is consumed together with its text. Any other tag stays at the front of
            // the buffer for the next call.
            if (pBasics.isEquals("\r\n", sCom))
                iPos += 2;

            mCommandToProcess = jumpNextCommand(mCommandToProcess, iPos);
            return RealDataBitmap;
        }

        // From here the tag is at offset 0, so each jump length equals the tag length: 10 for
        // `<colorred>`, 12 for `<colorblack>` and so on. The copies of unchanged style fields
        // leave those fields as they were.
        if (sCom.contains("<colorred>")) {
            mLAST_TEXT_COLOR = Color.RED;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 10);
            return null;
        }

        if (sCom.contains("<colorblack>")) {
            mLAST_TEXT_COLOR = Color.BLACK;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 12);
            return null;
        }

        // Unlike the line path, inversion applies to every later text run. `<noinverted>` only
        // arms the one-shot reset.
        if (sCom.contains("<inverted>")) {
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 10);
            mLAST_INVERTED = true;
            mNEXT_RESET_INVERTED = false;
            return null;
        }

        if (sCom.contains("<noinverted>")) {
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 12);
            mLAST_INVERTED = false;
            mNEXT_RESET_INVERTED = true;
            return null;
        }

        if (sCom.contains("<alignleft>")) {
            mLAST_TEXT_ALIGN = TextAlign.Left;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 11);
            return null;
        }

        if (sCom.contains("<aligncenter>")) {
            mLAST_TEXT_ALIGN = TextAlign.Center;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 13);
            return null;
        }

        if (sCom.contains("<alignright>")) {
            mLAST_TEXT_ALIGN = TextAlign.Right;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 12);
            return null;
        }

        if (sCom.contains("<charsizefontlarge>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = FontSizeBig;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 19);
            return null;
        }

        if (sCom.contains("<charsizefontsmall>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = FontSizeSmall;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 19);
            return null;
        }

        if (sCom.contains("<charsizenormalwidth>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 21);
            return null;

        }

        if (sCom.contains("<charsizedoublewidth>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = newstate_LAST_TEXT_SIZE_DOUBLE_HEIGHT;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = true;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 21);
            return null;
        }

        if (sCom.contains("<charsizenormalheight>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 22);
            return null;
        }

        if (sCom.contains("<charsizedoubleheight>")) {
            mLAST_TEXT_ALIGN = newstate_LAST_TEXT_ALIGN;
            mLAST_TEXT_SIZE = newstate_LAST_TEXT_SIZE;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = true;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = newstate_LAST_TEXT_SIZE_DOUBLE_WIDTH;
            mCommandToProcess = jumpNextCommand(mCommandToProcess, 22);
            return null;
        }

        // The scan stops at byte 62 (`>`) and skips through it, so the margin value is discarded.
        if (sCom.contains("<leftmargin value=")) {
            int iMin = sCom.indexOf("<leftmargin value=");
            int iChar = iMin + 18;
            while (iChar < mCommandToProcess.length) {
                if ((byte) 62 == mCommandToProcess[iChar]) {
                    mCommandToProcess = jumpNextCommand(mCommandToProcess, iChar + 1);
                    return null;
                }
                iChar++;
            }
        }


        // Offset 9 is the length of `<rawdata>`. The enclosed bytes are returned undecoded and the
        // buffer resumes after the 10-byte closing tag.
        if (sCom.contains("<rawdata>")) {
            int nextPos_final = pBasics.findArray(mCommandToProcess, "</rawdata>".getBytes());
            int nextPos_inicial = 9;
            byte[] rawdata = Arrays.copyOfRange(mCommandToProcess, nextPos_inicial, nextPos_final);
            mCommandToProcess = jumpNextCommand(mCommandToProcess, nextPos_final + 10);
            return rawdata;

        } else if (sCom.contains("<printqrcode>")) {
            // Offsets 13 and 14 are the lengths of the opening and closing QR tags. The buffer is
            // advanced before encoding, so a failed encode still consumes the tag.
            int nextPos_final = pBasics.findArray(mCommandToProcess, "</printqrcode>".getBytes());
            int nextPos_inicial = 13;
            byte[] fincadenabytes = Arrays.copyOfRange(mCommandToProcess, nextPos_inicial, nextPos_final);
            mCommandToProcess = jumpNextCommand(mCommandToProcess, nextPos_final + 14);

            String value = new String(fincadenabytes);
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE, 200, 200);
                BarcodeEncoder encoder2 = new BarcodeEncoder();
                return encoder2.createBitmap(matrix);
            } catch (WriterException e) {
                return null;
            }

        } else if (sCom.contains("<printbarcode>")) {
            // Offsets 14 and 15 match the barcode tags. The JSON is decoded as in the line path
            // and encoded as CODE_39 at width 350.
            int nextPos_final = pBasics.findArray(mCommandToProcess, "</printbarcode>".getBytes());
            int nextPos_inicial = 14;
            byte[] fincadenabytes = Arrays.copyOfRange(mCommandToProcess, nextPos_inicial, nextPos_final);
            mCommandToProcess = jumpNextCommand(mCommandToProcess, nextPos_final + 15);
            String jsoncodigobarras = new String(fincadenabytes);

            Gson gson = (new GsonBuilder()).create();
            generatePayload.CodeBarClass RCOMCodeBarClass;
            RCOMCodeBarClass = gson.fromJson(jsoncodigobarras, generatePayload.CodeBarClass.class);

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                BitMatrix matrix = writer.encode(new String(RCOMCodeBarClass.codeValue), BarcodeFormat.CODE_39, 350, RCOMCodeBarClass.codeHeight);
                BarcodeEncoder encoder2 = new BarcodeEncoder();
                return encoder2.createBitmap(matrix);
            } catch (WriterException e) {
                return null;
            }
        }
        // Only the tag itself is consumed and nothing is produced for it.
        if (sCom.startsWith("<printimagedefined")) {
            mCommandToProcess = jumpNextCommand(mCommandToProcess, sCom.length());
        }
        return null;
    }

}
