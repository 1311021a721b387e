/*
 * Turns a tagged print stream into pieces a receipt printer can take. The pieces are text lines
 * drawn as bitmaps at the area width, raw byte blocks, QR or barcode bitmaps, pass-through tag
 * strings, and "FEED" markers. The caller loads bytes with setCommandToProcess. It then calls
 * processNextCommand, which works one CR LF line at a time, or processNextCommandGeneric, which
 * works one tag or text run at a time, until isEnded is true. Alignment, size, double width and
 * height, color and inversion live in fields, so they carry from call to call. Font sizes are
 * fitted once, in the constructor, so a set number of characters fills the area width.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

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

/**
 * Holds a single input buffer plus the current formatting state, so one instance serves one stream
 * from start to end.
 */
public class cRasterizeCommands
{
    /**
     * Pixel width of every bitmap built here, and the width that GenerateRealTextSizes fits the
     * character counts to.
     */
    int mAreaWidth = 0;
    /**
     * Read only by GenerateRealTextSizes, where it picks the characters-per-line counts.
     */
    pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;
    /**
     * Alignment kept apart from Paint.Align; getPaintAlign maps it and treats anything but Left
     * and Right as centered.
     */
    enum TextAlign
    {
        Left,
        Center,
        Right
    }

    ////////FONT SIZE para CANDIDAD CARACTERES
    private Float mST_NORMAL;
    /**
     * Paint text size at which a line of the small-font character count spans mAreaWidth;
     * mST_NORMAL just above does the same for the normal count. Both are filled in by
     * GenerateRealTextSizes.
     */
    private Float mST_COMPRESS;

    /**
     * Same fitting done with bold monospace; textAsBitmap uses these only for double height.
     */
    private Float mST_NORMALBOLD;
    private Float mST_COMPRESSBOLD;

    /**
     * These are ratios, not sizes: the fitted size for the double-size character count divided by
     * the single size. On 80 mm this is the size for 21 characters over the size for 40, roughly
     * 40/21.
     */
    private Float mST_NORMAL_2X;
    private Float mST_COMPRESS_2X;

    /**
     * Logical size tokens rather than pixel sizes; textAsBitmap compares against them to choose
     * one of the fitted sizes.
     */
    Float FontSizeBig = 20f;
    Float FontSizeSmall = 16f;

    /**
     * Formatting in force for the next text; both processing paths take a copy of it first and
     * then write changes back.
     */
    TextAlign mLAST_TEXT_ALIGN = TextAlign.Left;
    float mLAST_TEXT_SIZE = FontSizeBig;
    boolean mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
    boolean mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
    int mLAST_TEXT_COLOR = Color.BLACK;
    boolean mLAST_INVERTED = false;
    /**
     * Set by a no-inversion tag; the next rendered text clears both inversion fields.
     */
    boolean mNEXT_RESET_INVERTED = false;
    /**
     * Bytes not yet processed; each call cuts from the front.
     */
    byte[] mCommandToProcess;
    /**
     * Raw bytes of the current line in the line-based path, kept so a rawdata block is cut from
     * bytes rather than from decoded text.
     */
    byte[] mCommandChunk = new byte[0];

    /**
     * GenerateRealTextSizes reads both mAreaWidth and mPrinterWidth, so it must run after they are
     * assigned.
     */
    public cRasterizeCommands(int pAreaWidth, pEnum.PrinterWidth pPrinterWidth)
    {
        mAreaWidth = pAreaWidth;
        mPrinterWidth = pPrinterWidth;
        mLAST_TEXT_ALIGN = TextAlign.Left;
        mLAST_TEXT_SIZE = FontSizeBig;
        GenerateRealTextSizes();
    }

    /**
     * The copy keeps later changes to the caller's array from reaching the buffer; null becomes an
     * empty buffer, so isEnded reports true.
     */
    public void setCommandToProcess(byte[] pCommandToProcess)
    {
        if (pCommandToProcess != null)
            mCommandToProcess = pCommandToProcess.clone();
        else
            mCommandToProcess = new byte[0];
    }

    /**
     * Null appears once processNextCommandGeneric has drawn the final text run; empty appears once
     * the line-based path has used up the buffer.
     */
    public boolean isEnded()
    {
        if (mCommandToProcess == null) return true;
        return mCommandToProcess.length <= 0;
    }

    /**
     * Splits off everything before the first CR LF as one line, drops that line and its terminator
     * from the buffer, and interprets the line. For example "AB\r\nCD" gives the line "AB" and
     * leaves "CD"; the next call finds no terminator and takes "CD" whole.
     */
    public Object processNextCommand()
    {
        String mTextChunk = "";
        Object mReturnValue;

        byte[] bb = new byte[]{0x0D, 0x0A};

        // ix is the start of the two-byte terminator, or -1 when the buffer has none.
        int ix = indexOf(mCommandToProcess, bb);
        try
        {
            if (ix >= 0)
            {
                // Decoded with the platform default charset; the bytes are kept for raw data.
                mCommandChunk = Arrays.copyOfRange(mCommandToProcess, 0, ix);
                mTextChunk = new String(mCommandChunk);
            } else
            {
                mCommandChunk = mCommandToProcess;
                mTextChunk = new String(mCommandToProcess);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            mTextChunk = "";
        }
        if (ix >= 0)
        {
            if (ix < (mCommandToProcess.length - 1))
            {
                // ix + 2 skips both terminator bytes. When CR LF ends the buffer, the start index
                // equals the length and the copy is empty.
                mCommandToProcess = Arrays.copyOfRange(mCommandToProcess, ix + 2, mCommandToProcess.length);
            } else
            {
                mCommandToProcess = new byte[0];
            }
        } else
        {
            // Without a terminator the whole remainder was taken as the line.
            mCommandToProcess = new byte[0];
        }

        mReturnValue = processNextCommand_internal(mTextChunk);

        return mReturnValue;
    }

    /**
     * Checks run in this order: feed markers, then image markers returned before any state is
     * read, then formatting tags gathered into locals, then rawdata, QR and barcode returned
     * early, and only then are the locals committed and the remaining text drawn.
     */
    protected Object processNextCommand_internal(String mTextChunk)
    {   //Return the next object to add: Bitmap, raw bytes, a command string or "FEED"

        // A line the helper treats as empty comes back as "FEED", a blank advance on paper.
        if (!pBasics.isNotNullAndEmpty(mTextChunk))
        {
            return "FEED";
        }

        if (pBasics.isEquals("\r\n",mTextChunk))
        {
            return "FEED";
        }

        // The image markers come back as their own tag string. The rest of the line is not used
        // and the formatting state is left alone.
        if (mTextChunk.contains("<printimagedefinednormal>"))
        {
            mTextChunk = mTextChunk.replace("<printimagedefinednormal>","");
            return "<printimagedefinednormal>";
        }

        if (mTextChunk.contains("<printimagedefineddwidth>"))
        {
            mTextChunk = mTextChunk.replace("<printimagedefineddwidth>","");
            return "<printimagedefineddwidth>";
        }

        if (mTextChunk.contains("<printimagedefineddheight>"))
        {
            mTextChunk = mTextChunk.replace("<printimagedefineddheight>","");
            return "<printimagedefineddheight>";
        }

        if (mTextChunk.contains("<printimagedefineddouble>"))
        {
            mTextChunk = mTextChunk.replace("<printimagedefineddouble>","");
            return "<printimagedefineddouble>";
        }

        // Tags change these copies. Alignment, size, double width, double height and color reach
        // the fields only when the line gets to rendering, so a line that ends in rawdata, QR or
        // barcode leaves them as they were. The inversion fields are written directly by the tag
        // checks below.
        TextAlign mPREVIOUS_TEXT_ALIGN = mLAST_TEXT_ALIGN;
        float mPREVIOUS_TEXT_SIZE = mLAST_TEXT_SIZE;
        boolean mPREVIOUS_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
        boolean mPREVIOUS_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
        int mPREVIOUS_TEXT_COLOR = mLAST_TEXT_COLOR;
        boolean mPREVIOUS_INVERTED = mLAST_INVERTED;

        if (mTextChunk.contains("<colorred>"))
        {
            mPREVIOUS_TEXT_COLOR = Color.RED;
            mTextChunk = mTextChunk.replace("<colorred>", "");
        }

        // Black is checked after red, so a line with both tags ends up black.
        if (mTextChunk.contains("<colorblack>"))
        {
            mPREVIOUS_TEXT_COLOR = Color.BLACK;
            mTextChunk = mTextChunk.replace("<colorblack>", "");
        }

        // With both tags on one line, whichever comes later wins. For "<noinverted>X<inverted>"
        // the inverted index is larger, so inversion is on. Both tags are then removed, so the two
        // single-tag checks below do not run.
        if (mTextChunk.contains("<inverted>") && mTextChunk.contains("<noinverted>"))
        {
            //Ambas estan activas
            if (mTextChunk.indexOf("<inverted>")>=mTextChunk.indexOf("<noinverted>"))
            {
                mLAST_INVERTED = true;
                mNEXT_RESET_INVERTED = false;
                mPREVIOUS_INVERTED = true;
            }else
            {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = true;
                mPREVIOUS_INVERTED = false;
            }
            mTextChunk = mTextChunk.replace("<inverted>", "");
            mTextChunk = mTextChunk.replace("<noinverted>","");
        }

        // Inverted text is drawn as white on a black band, and the inversion stays on for later
        // lines.
        if (mTextChunk.contains("<inverted>"))
        {
            mTextChunk = mTextChunk.replace("<inverted>", "");
            mLAST_INVERTED = true;
            mNEXT_RESET_INVERTED = false;
            mPREVIOUS_INVERTED = true;
        }

        // The reset flag makes the field clear once the next bitmap has been drawn.
        if (mTextChunk.contains("<noinverted>"))
        {
            mTextChunk = mTextChunk.replace("<noinverted>","");
            mLAST_INVERTED = false;
            mNEXT_RESET_INVERTED = true;
            mPREVIOUS_INVERTED = false;
        }

        // Later checks override earlier ones whatever the order in the text, so a line holding
        // both left and right alignment tags is right-aligned.
        if (mTextChunk.contains("<alignleft>"))
        {
            mPREVIOUS_TEXT_ALIGN = TextAlign.Left;
            mTextChunk = mTextChunk.replace("<alignleft>", "");
        }

        if (mTextChunk.contains("<aligncenter>"))
        {
            mPREVIOUS_TEXT_ALIGN = TextAlign.Center;
            mTextChunk = mTextChunk.replace("<aligncenter>", "");
        }

        if (mTextChunk.contains("<alignright>"))
        {
            mPREVIOUS_TEXT_ALIGN = TextAlign.Right;
            mTextChunk = mTextChunk.replace("<alignright>", "");
        }

        if (mTextChunk.contains("<charsizefontlarge>"))
        {
            mPREVIOUS_TEXT_SIZE = FontSizeBig;
            mTextChunk = mTextChunk.replace("<charsizefontlarge>", "");
        }

        // Small is checked last, so it wins over large when both are present.
        if (mTextChunk.contains("<charsizefontsmall>"))
        {
            mPREVIOUS_TEXT_SIZE = FontSizeSmall;
            mTextChunk = mTextChunk.replace("<charsizefontsmall>", "");
        }

        if (mTextChunk.contains("<charsizenormalwidth>"))
        {
            mTextChunk = mTextChunk.replace("<charsizenormalwidth>", "");
            mPREVIOUS_TEXT_SIZE_DOUBLE_WIDTH = false;
        }

        if (mTextChunk.contains("<charsizedoublewidth>"))
        {
            mTextChunk = mTextChunk.replace("<charsizedoublewidth>", "");
            mPREVIOUS_TEXT_SIZE_DOUBLE_WIDTH = true;
        }

        if (mTextChunk.contains("<charsizenormalheight>"))
        {
            mTextChunk = mTextChunk.replace("<charsizenormalheight>", "");
            mPREVIOUS_TEXT_SIZE_DOUBLE_HEIGHT = false;
        }

        if (mTextChunk.contains("<charsizedoubleheight>"))
        {
            mTextChunk = mTextChunk.replace("<charsizedoubleheight>", "");
            mPREVIOUS_TEXT_SIZE_DOUBLE_HEIGHT = true;
        }

        // 18 is the length of "<leftmargin value=". The value is not used; the scan finds the next
        // '>' and removes the whole tag text. If there is no '>', the tag stays in the line.
        if (mTextChunk.contains("<leftmargin value="))
        {
            int startix = mTextChunk.indexOf("<leftmargin value=");
            int mixix = startix + 18;

            // Remove the whole "<leftmargin value=...>" tag
            for (int i = mixix; i < mTextChunk.length(); i++)
            {
                if (pBasics.isEquals(">", mTextChunk.substring(i, i + 1)))
                {
                    String mCommandString = mTextChunk.substring(startix, i + 1);
                    mTextChunk = mTextChunk.replace(mCommandString, "");
                    break;
                }
            }
        }

        // Returns a byte[] instead of a Bitmap. The formatting gathered from this line is not
        // committed.
        if (mTextChunk.contains("<rawdata>"))
        {   //cualquier tipo de datos o operaciones
            int ixend = pBasics.findArray(mCommandChunk, "</rawdata>".getBytes());
            // The chunk's own bytes, not the decoded text: 9 skips the opening tag and the bytes up
            // to the closing tag are returned.
            return Arrays.copyOfRange(mCommandChunk, pBasics.findArray(mCommandChunk, "<rawdata>".getBytes()) + 9, ixend);
        }

        // Returns, as a String, the line from its start through the closing tag; 14 is the length
        // of "</printqrcode>". Any tags before it are included, and text after the closing tag is
        // not used.
        if (mTextChunk.contains("<printqrcode>"))
        {   //cualquier tipo de datos o operaciones
            int ixend = mTextChunk.indexOf("</printqrcode>");
            return mTextChunk.substring(0,ixend+14);
        }

        // 15 is the length of "</printbarcode>"; the return is built the same way as for QR.
        if (mTextChunk.contains("<printbarcode>"))
        {   //cualquier tipo de datos o operaciones
            int ixend = mTextChunk.indexOf("</printbarcode>");
            return mTextChunk.substring(0,ixend+15);
        }

        // Commit happens only here, for lines that reach text rendering.
        mLAST_TEXT_ALIGN = mPREVIOUS_TEXT_ALIGN;
        mLAST_TEXT_SIZE = mPREVIOUS_TEXT_SIZE;
        mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mPREVIOUS_TEXT_SIZE_DOUBLE_HEIGHT;
        mLAST_TEXT_SIZE_DOUBLE_WIDTH = mPREVIOUS_TEXT_SIZE_DOUBLE_WIDTH;
        mLAST_TEXT_COLOR = mPREVIOUS_TEXT_COLOR;
        mLAST_INVERTED = mPREVIOUS_INVERTED;
        Bitmap bb;

        if (pBasics.isNotNullAndEmpty(mTextChunk))
        {
            // The line-break flag is false here; text beyond the area width is clipped, not
            // wrapped.
            bb = textAsBitmap(mTextChunk, mPREVIOUS_TEXT_SIZE, mPREVIOUS_TEXT_COLOR, getPaintAlign(mPREVIOUS_TEXT_ALIGN), mPREVIOUS_TEXT_SIZE_DOUBLE_WIDTH, mPREVIOUS_TEXT_SIZE_DOUBLE_HEIGHT,mPREVIOUS_INVERTED,false);
            // A no-inversion tag seen earlier turns inversion fully off now that this bitmap is
            // done.
            if (mNEXT_RESET_INVERTED)
            {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            return bb;
        } else
        {
            // The same reset also happens when the line held only tags and produced a feed.
            if (mNEXT_RESET_INVERTED)
            {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            return "FEED";
        }
    }

    private Paint.Align getPaintAlign(TextAlign t)
    {
        switch (t)
        {
            case Left:
                return Paint.Align.LEFT;
            case Right:
                return Paint.Align.RIGHT;
            default:
                return Paint.Align.CENTER;
        }
    }

    /**
     * Plain search for the first full match of smallerArray. For example the CR LF pair inside
     * {'A', 0x0D, 0x0A} is found at 1. It returns -1 when there is no match or when smallerArray
     * is longer, and 0 when smallerArray is empty.
     */
    public int indexOf(byte[] outerArray, byte[] smallerArray)
    {
        for (int i = 0; i < outerArray.length - smallerArray.length + 1; ++i)
        {
            boolean found = true;
            for (int j = 0; j < smallerArray.length; ++j)
            {
                if (outerArray[i + j] != smallerArray[j])
                {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    /**
     * Draws one line of text into a bitmap mAreaWidth wide and one font line high, on a white
     * background. The size token, the two double flags and the fitted sizes together decide the
     * paint size and the horizontal scale.
     */
    public Bitmap textAsBitmap(String pText, float pTextSize, int pTextColor, Paint.Align pTextAlign, boolean pBDoubleWidth, boolean pBDoubleHeight, boolean pBInverted,boolean pBDoLineReturn)
    {
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        // Double height uses bold monospace, to match the bold sizes picked below.
        if (pBDoubleHeight == false) paint.setTypeface(Typeface.MONOSPACE);
        else paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        // Only exact matches of the two tokens pick a fitted size; any other value leaves 0.
        Float realtextsize = 0f;
        if (pTextSize == FontSizeBig)
        {
            realtextsize = mST_NORMAL;
        }

        if (pTextSize == FontSizeSmall)
        {
            realtextsize = mST_COMPRESS;
        }

        if (pBDoubleHeight == false &&  pBDoubleWidth == false)
        {
            paint.setTextSize(realtextsize);
        }

        // The bold size times the ratio makes glyphs larger in both directions, so each character
        // takes about the space of a double-size count.
        if (pBDoubleHeight == true &&  pBDoubleWidth == true)
        {
            if (pTextSize == FontSizeBig)
            {
                realtextsize = mST_NORMALBOLD * mST_NORMAL_2X;
            }

            if (pTextSize == FontSizeSmall)
            {
                realtextsize = mST_COMPRESSBOLD * mST_COMPRESS_2X;
            }

            paint.setTextSize(realtextsize);
        }

        // The base size is kept and the glyphs are stretched sideways by the ratio, so height is
        // unchanged and width is doubled.
        if (pBDoubleHeight == false &&  pBDoubleWidth == true)
        {
            if (pTextSize == FontSizeBig)
            {
                paint.setTextScaleX(mST_NORMAL_2X);
            }
            if (pTextSize == FontSizeSmall)
            {
                paint.setTextScaleX(mST_COMPRESS_2X);
            }

            paint.setTextSize(realtextsize);

        }

        // The size is enlarged by the ratio and then squeezed sideways by its inverse, so only the
        // height grows. With a ratio of 1.9, the size is ×1.9 and the X scale is about 0.53.
        if (pBDoubleHeight == true &&  pBDoubleWidth == false)
        {
            if (pTextSize == FontSizeBig)
            {
                realtextsize = mST_NORMALBOLD * mST_NORMAL_2X;
            }

            if (pTextSize == FontSizeSmall)
            {
                realtextsize = mST_COMPRESSBOLD * mST_COMPRESS_2X;
            }

            if (pTextSize == FontSizeBig)
                paint.setTextScaleX(1/mST_NORMAL_2X);

            if (pTextSize == FontSizeSmall)
                paint.setTextScaleX(1/mST_COMPRESS_2X);

            paint.setTextSize(realtextsize);
        }

        // Inverted text is white; the black band drawn further down sits behind it.
        if (!pBInverted)
        {
            paint.setColor(pTextColor);
        }else
        {
            paint.setColor(Color.WHITE);
        }

        // Putting the baseline at -ascent puts the tallest glyph top at y = 0. The height is
        // ascent plus descent, rounded by adding 0.5 before truncation.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = mAreaWidth;
        int height = (int)(baseline + paint.descent() + 0.5f);
        if (pBDoLineReturn == true)
            height = height;

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);

        float mTextWidth = paint.measureText(pText) + 0.5f; // round

        // Left alignment keeps 0. Center and right can give a negative start when the text is
        // wider than the area, which clips its left side.
        float mImageleft = 0f;
        switch (pTextAlign)
        {
            case CENTER:
                mImageleft = mAreaWidth/2 - mTextWidth/2;
                break;
            case RIGHT:
                mImageleft = mAreaWidth - mTextWidth;
                break;
        }

        // Fills the whole bitmap black before the text is drawn, so the white glyphs show on it.
        if (pBInverted)
        {
            Paint pR = new Paint();
            pR.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0,0,width,height),pR);
        }

        // Pieces are drawn at a running x that advances by each measured width plus 0.5, so
        // leading and trailing space runs push the text as separate pieces.
        ArrayList<String> mTexts = descompoundText(pText);
        for (String s: mTexts)
        {
            canvas.drawText(s, mImageleft, baseline, paint);
            mImageleft += paint.measureText(s) + 0.5f;
        }

        return image;
    }

    /**
     * Splits text into its leading spaces, its core and its trailing spaces, leaving out empty
     * space runs. "  AB " gives ["  ", "AB", " "]. An all-space "   " gives ["   ", ""], since the
     * leading loop takes every character.
     */
    private ArrayList<String> descompoundText(String pText)
    {
        ArrayList<String> mResult = new ArrayList<>();
        String mFirstSpaces = "";
        String mLastSpaces = "";

        while (pText.indexOf(" ")==0)
        {
            mFirstSpaces += " ";
            pText = pText.substring(1);
        }

        if (pBasics.isNotNullAndEmpty(mFirstSpaces)) mResult.add(mFirstSpaces);

        if (pText.length()>0)
        {
            while (pBasics.isEquals(pText.substring(pText.length()-1)," "))
            {
                mLastSpaces += " ";
                pText = pText.substring(0,pText.length()-1);
            }
        }

        mResult.add(pText);
        if (pBasics.isNotNullAndEmpty(mLastSpaces)) mResult.add(mLastSpaces);

        return mResult;
    }

    /**
     * Chooses characters-per-line counts for the printer width and fits each count of 'Z's to the
     * area width. mm57 and dotMatrix keep the starting double count of 16; any other width sets
     * every count to 0.
     */
    private void GenerateRealTextSizes()
    {
        int mCommonTextSize = 0;
        int mDoubleSizeFontSize = 16;
        int mSmallTextSize = 0;
        int mSmallDoubleFontSize = 0;

        switch (mPrinterWidth)
        {
            case mm57:
                mCommonTextSize = 31;
                mSmallTextSize = 41;
                mSmallDoubleFontSize = 20;
                break;
            case mm80:
                mCommonTextSize = 40;
                mSmallTextSize = 54;
                mDoubleSizeFontSize = 21;
                mSmallDoubleFontSize = 26;
                break;
            case dotMatrix:
                mCommonTextSize = 33;
                mSmallTextSize = 39;
                mSmallDoubleFontSize = 19;
                break;
            default:
                mDoubleSizeFontSize = 0;
                break;
        }

        TextPaint pBasic = new TextPaint();

        // Generate Normal Size
        pBasic.setTypeface(Typeface.MONOSPACE);
        // NORMAL and COMPRESS must be computed before the two ratios below, which divide by them.
        mST_NORMAL = GetTextSize(pBasic, GenerateDummyText(mCommonTextSize), mAreaWidth);

        // Generate Compress Size
        pBasic.setTypeface(Typeface.MONOSPACE);
        mST_COMPRESS = GetTextSize(pBasic, GenerateDummyText(mSmallTextSize), mAreaWidth);

        // Generate NormalBold Size
        pBasic.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_NORMALBOLD = GetTextSize(pBasic, GenerateDummyText(mCommonTextSize), mAreaWidth);

        // Generate CompressBold Size
        pBasic.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mST_COMPRESSBOLD = GetTextSize(pBasic, GenerateDummyText(mSmallTextSize), mAreaWidth);

        // Generate Normal DoubleSize FontSize
        pBasic.setTypeface(Typeface.MONOSPACE);
        // Ratio of the double-count size to the normal size; textAsBitmap multiplies or divides by
        // it.
        mST_NORMAL_2X = (GetTextSize(pBasic, GenerateDummyText(mDoubleSizeFontSize), mAreaWidth)/mST_NORMAL);

        // Generate Compress DoubleSize FontSize
        pBasic.setTypeface(Typeface.MONOSPACE);
        mST_COMPRESS_2X = GetTextSize(pBasic, GenerateDummyText(mSmallDoubleFontSize), mAreaWidth)/mST_COMPRESS;
    }

    /**
     * Builds a run of 'Z' of the given length; zero or a negative length gives "".
     */
    private String GenerateDummyText(int iLongActual)
    {
        String mReturnText = "";

        while (mReturnText.length() < iLongActual)
        {
            mReturnText+="Z";
        }
        return mReturnText;
    }

    /**
     * Finds the largest size, to 0.01, at which pText measures below iWidth. It first steps in
     * whole units until the width reaches iWidth, then climbs again in hundredths from one unit
     * lower, then steps back once. If size 12 reaches the width, the fine search starts at 11.00,
     * reaches it at 11.37 for example, and returns 11.36. It returns 10 when the paint is null or
     * the text or width fails the check.
     */
    private Float GetTextSize(TextPaint pBasic2HU,String pText,int iWidth)
    {
        Float mResult = 10f;

        if (pBasic2HU!=null )
        {
            // Uses the same flags as textAsBitmap, so the measurements match what gets drawn.
            pBasic2HU.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            if (pBasics.isNotNullAndEmpty(pText) && iWidth>0)
            {
                float mCurrentTextLength = 0;
                Float mTextSize = 0f;

                // Coarse search in whole units
                while (mCurrentTextLength<iWidth)
                {
                    mTextSize++;
                    pBasic2HU.setTextSize(mTextSize);

                    mCurrentTextLength = pBasic2HU.measureText(pText);
                }

                // Fine search in hundredths, starting one unit below
                Float mTextSizeMid = mTextSize - 1f;
                // Cleared so the fine loop always runs at least once.
                mCurrentTextLength = 0;
                while (mCurrentTextLength<iWidth)
                {
                    mTextSizeMid = mTextSizeMid + 0.01f;
                    pBasic2HU.setTextSize(mTextSizeMid);

                    mCurrentTextLength = pBasic2HU.measureText(pText);
                }

                // Backs off to the last size whose measurement was still below the width.
                mTextSizeMid -= 0.01f;

                mResult = mTextSizeMid;
                Log.v("RCOM","text size computed: " + mTextSizeMid + " && measureText computed: " + mCurrentTextLength);
            }
        }

        return mResult;
    }

    /**
     * Byte position of the earliest occurrence of any entry in Commands, or -1 if none occurs. A
     * -1 result is replaced by the first position found, and after that only smaller positions
     * replace it. For example in "AB<colorred>\r\n", CR LF is at 12 and the color tag at 2, giving
     * 2.
     */
    protected int getNextCommandPosition(byte[] pText)
    {
        int mResult = -1;

        if (pText == null) return mResult;

        for (String mCommand: Commands)
        {
            int pos = pBasics.findArray(pText,mCommand.getBytes());
            if (mResult == -1) mResult = pos;
            if (pos >= 0 && pos < mResult) mResult = pos;
        }
        return mResult;
    }

    /**
     * Returns the tag text at the earliest position, found with the same rule on the decoded
     * string. These positions count chars while getNextCommandPosition counts bytes; the two agree
     * when each byte decodes to a single char.
     */
    protected String getNextCommandCommand(byte[] pText)
    {
        String mResult = null;

        if (pText == null) return mResult;

        String mS = new String(pText);
        int mMaxPosition = -1;
        for (String mCommand: Commands)
        {
            int pos = mS.indexOf(mCommand);
            if (mMaxPosition == -1 && pos !=-1) mResult = mCommand;
            if (mMaxPosition == -1) mMaxPosition = pos;
            if (pos >= 0 && pos < mMaxPosition)
            {
                mResult = mCommand;
                mMaxPosition = pos;
            }
        }

        return mResult;
    }

    /**
     * Returns the tail from the given offset. An offset equal to the length gives an empty array,
     * as does any offset out of range.
     */
    protected byte[] jumpNextCommand(byte[] pText, int pMinorActual)
    {
        if (pMinorActual >=0 && pMinorActual <= pText.length)
        {
            return Arrays.copyOfRange(pText,pMinorActual,pText.length);
        } else
        {
            return new byte[0];
        }
    }

    /**
     * Takes one token per call. Text before the next tag becomes a bitmap; a formatting tag
     * changes state and returns null; rawdata returns bytes; QR and barcode return bitmaps. The
     * caller skips nulls and keeps calling until isEnded.
     */
    public Object processNextCommandGeneric()
    {   //Process the next command and return the object to add: Bitmap, raw bytes or null

        int mp = getNextCommandPosition(mCommandToProcess);
        String mNextC = getNextCommandCommand(mCommandToProcess);

        // Copies of the state; the tag branches below write them back to the fields along with
        // their own change.
        TextAlign mLAST_TEXT_ALIGN_LOC = mLAST_TEXT_ALIGN;
        float mLAST_TEXT_SIZE_LOC = mLAST_TEXT_SIZE;
        boolean mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
        boolean mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
        int mLAST_TEXT_COLOR_LOC = mLAST_TEXT_COLOR;
        boolean mLAST_INVERTED_LOC = mLAST_INVERTED;

        // No tag is left, so the whole remainder is drawn as one bitmap and the buffer is set to
        // null, which ends processing.
        if (!pBasics.isNotNullAndEmpty(mNextC))
        {
            //Bitmap
            Bitmap bb2 = textAsBitmap(new String(mCommandToProcess,0,mCommandToProcess.length), mLAST_TEXT_SIZE_LOC, mLAST_TEXT_COLOR_LOC, getPaintAlign(mLAST_TEXT_ALIGN_LOC), mLAST_TEXT_SIZE_DOUBLE_WIDTH, mLAST_TEXT_SIZE_DOUBLE_HEIGHT, mLAST_INVERTED_LOC,true);

            if (mNEXT_RESET_INVERTED)
            {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            mCommandToProcess = null;
            return bb2;
        }

        // Covers text before a tag (mp > 0) and a CR LF at the front. "AB<colorred>" draws "AB"
        // and leaves "<colorred>" for the next call. A CR LF at position 0 draws an empty string,
        // which gives a blank line one font line high.
        if (pBasics.isEquals("\r\n",mNextC) || mp > 0)
        {
            //make bitmap
            Bitmap bb2 = textAsBitmap(new String(mCommandToProcess,0,mp), mLAST_TEXT_SIZE_LOC, mLAST_TEXT_COLOR_LOC, getPaintAlign(mLAST_TEXT_ALIGN_LOC), mLAST_TEXT_SIZE_DOUBLE_WIDTH, mLAST_TEXT_SIZE_DOUBLE_HEIGHT, mLAST_INVERTED_LOC,true);

            // Cambia modo back
            if (mNEXT_RESET_INVERTED)
            {
                mLAST_INVERTED = false;
                mNEXT_RESET_INVERTED = false;
            }

            // For a terminator, mp + 2 drops the text and the CR LF together; "AB\r\nC" leaves
            // "C".
            if (pBasics.isEquals("\r\n",mNextC)) mp+=2;
            byte[] pnew = jumpNextCommand(mCommandToProcess,mp);
            mCommandToProcess = pnew;
            return bb2;
        }
        else
        if (mNextC.contains("<colorred>"))
        {
            mLAST_TEXT_COLOR = Color.RED;
            byte[] pnew = jumpNextCommand(mCommandToProcess,10);
            mCommandToProcess = pnew;
            return null;
        }
        else
        if (mNextC.contains("<colorblack>"))
        {
            mLAST_TEXT_COLOR = Color.BLACK;
            byte[] pnew = jumpNextCommand(mCommandToProcess,12);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<inverted>"))
        {
            byte[] pnew = jumpNextCommand(mCommandToProcess,10);
            mCommandToProcess = pnew;
            mLAST_INVERTED = true;
            mNEXT_RESET_INVERTED = false;
            return null;
        }else
        if (mNextC.contains("<noinverted>"))
        {
            byte[] pnew = jumpNextCommand(mCommandToProcess,12);
            mCommandToProcess = pnew;
            mLAST_INVERTED = false;
            mNEXT_RESET_INVERTED = true;
            return null;
        }
        else
        if (mNextC.contains("<alignleft>"))
        {
            mLAST_TEXT_ALIGN_LOC = TextAlign.Left;
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,11);
            mCommandToProcess = pnew;
            return null;
        }
        else
        if (mNextC.contains("<aligncenter>"))
        {
            mLAST_TEXT_ALIGN_LOC = TextAlign.Center;
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,13);
            mCommandToProcess = pnew;
            return null;
        }
        else
        if (mNextC.contains("<alignright>"))
        {
            mLAST_TEXT_ALIGN_LOC = TextAlign.Right;
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,12);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizefontlarge>"))
        {
            mLAST_TEXT_SIZE_LOC = FontSizeBig;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,19);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizefontsmall>"))
        {
            mLAST_TEXT_SIZE_LOC = FontSizeSmall;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,19);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizenormalwidth>"))
        {
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
            byte[] pnew = jumpNextCommand(mCommandToProcess,21);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizedoublewidth>"))
        {
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT_LOC;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = true;
            byte[] pnew = jumpNextCommand(mCommandToProcess,21);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizenormalheight>"))
        {
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,22);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<charsizedoubleheight>"))
        {
            mLAST_TEXT_ALIGN = mLAST_TEXT_ALIGN_LOC;
            mLAST_TEXT_SIZE = mLAST_TEXT_SIZE_LOC;
            mLAST_TEXT_SIZE_DOUBLE_HEIGHT = true;
            mLAST_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH_LOC;
            byte[] pnew = jumpNextCommand(mCommandToProcess,22);
            mCommandToProcess = pnew;
            return null;
        }else
        if (mNextC.contains("<leftmargin value="))
        {
            int startix = mNextC.indexOf("<leftmargin value=");
            int mixix = startix + 18;

            // Skip up to and including the closing '>' of the tag
            for (int i = mixix; i < mCommandToProcess.length; i++)
            {
                if (62 == mCommandToProcess[i])
                {
                    byte[] pnew = jumpNextCommand(mCommandToProcess,i+1);
                    mCommandToProcess = pnew;
                    return null;
                }
            }


        }else
        if (mNextC.contains("<rawdata>"))
        {   //cualquier tipo de datos o operaciones
            int px = pBasics.findArray(mCommandToProcess, "</rawdata>".getBytes());
            byte[] mReturn = Arrays.copyOfRange(mCommandToProcess, 9, px);
            byte[] pnew = jumpNextCommand(mCommandToProcess, px+10);
            mCommandToProcess = pnew;
            return mReturn;
        }else
        if (mNextC.contains("<printqrcode>"))
        {       //Return Bitmap FOR PRINT

            int px = pBasics.findArray(mCommandToProcess, "</printqrcode>".getBytes());
            byte[] mReturn = Arrays.copyOfRange(mCommandToProcess, 13, px);
            byte[] pnew = jumpNextCommand(mCommandToProcess, px+14);
            mCommandToProcess = pnew;

            String mText2Encode = new String(mReturn);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try
            {
                BitMatrix bitMatrix = multiFormatWriter.encode(mText2Encode, BarcodeFormat.QR_CODE,200, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.createBitmap(bitMatrix);
            } catch (WriterException e)
            {
                return null;
            }
        }else
        if (mNextC.contains("<printbarcode>"))
        {       //Return Bitmap FOR PRINT

            int px = pBasics.findArray(mCommandToProcess, "</printbarcode>".getBytes());
            byte[] mReturn = Arrays.copyOfRange(mCommandToProcess, 14, px);
            byte[] pnew = jumpNextCommand(mCommandToProcess, px+15);
            mCommandToProcess = pnew;

            String mText2Encode = new String(mReturn);

            CodeBarClass mCodeBar = new GsonBuilder().create().fromJson(mText2Encode,CodeBarClass.class);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try
            {
                BitMatrix bitMatrix = multiFormatWriter.encode(new String(mCodeBar.codeValue), BarcodeFormat.CODE_39,350, mCodeBar.codeHeight);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.createBitmap(bitMatrix);
            } catch (WriterException e)
            {
                return null;
            }
        }

        // Image-definition markers have no branch of their own; the tag is skipped and null
        // returned, so this path makes no image for them.
        if (mNextC.startsWith("<printimagedefined"))
        {
            mCommandToProcess = jumpNextCommand(mCommandToProcess, mNextC.length());
        }

        return null;
    }

    /**
     * Shape of the JSON barcode payload. codeValue is the encoded content, codeHeight the bitmap
     * height, and codeType is not read in this class.
     */
    public static class CodeBarClass
    {
        public byte[] codeValue;
        public int codeHeight;
        public int codeType;
        public CodeBarClass() {}
    }

    /**
     * Search list for both next-command methods. Each entry needs handling in
     * processNextCommandGeneric that removes it from the buffer.
     */
    String[] Commands = new String[]
            {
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
                    "<printbarcode>"};


}
