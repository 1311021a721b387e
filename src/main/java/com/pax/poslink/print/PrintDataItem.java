/*
 * Holds one receipt element, a text plus an ordered list of control codes, and works out its own
 * height and paints itself on a canvas at a given top y. The code constants are both the tokens
 * the parser matches and the switches draw reacts to. They are grouped into lists that tell the
 * parser whether a code is a row on its own, formatting for the next text, or a value that
 * replaces the text. Row height and font sizes derive from LINE_HEIGHT, so changing it rescales
 * the normal and big fonts.
 */
package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pax.poslink.peripheries.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PrintDataItem {
    public static final String LINE = "\n";
    public static final String LEFT_ALIGN = "\\L";
    public static final String RIGHT_ALIGN = "\\R";
    public static final String CENTER_ALIGN = "\\C";
    public static final String INVERT = "\\I";
    public static final String SMALL_FONT = "\\1";
    public static final String NORMAL_FONT = "\\2";
    public static final String BIG_FONT = "\\3";

    public static final String DATE = "\\$Date";
    public static final String TIME = "\\$Time";
    public static final String SN = "\\$SN#";

    public static final List<String> DESCRIPTION_CONTROLLER_LIST = Arrays.asList(LEFT_ALIGN, RIGHT_ALIGN, CENTER_ALIGN, INVERT, SMALL_FONT, NORMAL_FONT, BIG_FONT);

    public static final List<String> CONTENT_CONTROLLER_LIST = Arrays.asList(DATE, TIME, SN);
    /**
     * Each of these codes makes a row of its own, and getHeight gives height only to items that
     * hold one of them.
     */
    public static final List<String> SINGLE_ONLY_CONTROLLER_LIST = Arrays.asList("\\$Header", "\\$Trailer", LINE, "\\$Disclaimer");
    public static final String TRAILER = "\\$Trailer";
    public static final String HEADER = "\\$Header";
    public static final String DISCLAIMER = "\\$Disclaimer";


    /**
     * Base row height in pixels. With 36, the three font sizes below come out as 20, 24 and 28.
     */
    public static final int LINE_HEIGHT = 36;
    public static final int FONT_SMALL_PX = 20;
    /**
     * Multiplying before dividing keeps integer precision: 24 * 36 / 36 = 24, and with a row
     * height of 30 it would be 20.
     */
    public static final int FONT_NORMAL_PX = 24 * LINE_HEIGHT / 36;
    public static final int FONT_BIG_PX = 28 * LINE_HEIGHT / 36;

    public static final int MARGIN = 30;

    /**
     * Order matters here because draw applies codes in sequence, so a later font or alignment
     * overrides an earlier one.
     */
    private List<String> cmds = new ArrayList<>(3);
    private String text = "";

    public PrintDataItem(String text, List<String> cmds) {
        this.text = text;
        // The given list is copied, so callers may clear or reuse theirs afterwards, as the parser
        // does.
        this.cmds.addAll(cmds);
    }

    public void addCmd(String cmd){
        cmds.add(cmd);
    }

    /**
     * Returns the live list, so changes made through it change this item.
     */
    public List<String> getCmds() {
        return cmds;
    }

    public int getHeight(){
        if (cmds.contains(DISCLAIMER)){
            // A disclaimer row is 20 * 3 * 36 / 20 = 108 pixels, three times LINE_HEIGHT.
            return FONT_SMALL_PX * 3 * LINE_HEIGHT / 20;
        }
        // Plain text items have zero height and are drawn at the top of the row of the LINE item
        // that follows them.
        if (Collections.disjoint(this.getCmds(), SINGLE_ONLY_CONTROLLER_LIST)) {
            return 0;
        }else{
            return LINE_HEIGHT;
        }
    }

    public void draw(Context context, Canvas canvas, int y){
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(FONT_NORMAL_PX);
        String contentText = text;
        // Drawing starts at the left margin. RIGHT_ALIGN moves the anchor to width - 30 and
        // CENTER_ALIGN to width / 2.
        int x = MARGIN;
        boolean navReverseColor = false;
        for (String cmd : cmds) {
            if (cmd.equals(BIG_FONT)) { //above 2
                paint.setTextSize(FONT_BIG_PX);
            } else if (cmd.equals(NORMAL_FONT)) { //2
                paint.setTextSize(FONT_NORMAL_PX);
            } else if (cmd.equals(SMALL_FONT)) { //below 2
                paint.setTextSize(FONT_SMALL_PX);
            } else if (cmd.equals(LEFT_ALIGN)) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (cmd.equals(RIGHT_ALIGN)) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = canvas.getWidth() - MARGIN;
            } else if (cmd.equals(CENTER_ALIGN)) {
                paint.setTextAlign(Paint.Align.CENTER);
                x = canvas.getWidth()/2;
            } else if (cmd.equals(INVERT)) {
                navReverseColor = true;
            } else if (cmd.equals(DATE)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                contentText = sdf.format(new Date());
            } else if (cmd.equals(TIME)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                contentText = sdf.format(new Date());
            } else if (cmd.equals(SN)) {
                contentText = DeviceModel.getSN(context);
            } else if (cmd.equals(LINE)) {
                // A LINE item only reserves height, so nothing is drawn for it.
                return;
            } else if (cmd.equals(HEADER) || cmd.equals(TRAILER)) {
                // Header and trailer draw a dashed rule across the middle of the row, at y + 18
                // from x = 30 to width - 30, with 4-pixel dashes and 2-pixel gaps, and skip any
                // text.
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{4f, 2f}, 1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(dashPathEffect);
                Path path = new Path();
                int centerX = MARGIN;
                int centerY = y+LINE_HEIGHT/2;
                path.moveTo(centerX, centerY);
                path.lineTo(canvas.getWidth() - MARGIN, centerY);
                canvas.drawPath(path, paint);
                return;
            }else if (cmd.equals(DISCLAIMER)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(FONT_SMALL_PX);
                x = canvas.getWidth()/2;
                // Empty text falls back to the built-in disclaimer wording. Text that was given is
                // kept.
                if (TextUtils.isEmpty(contentText)){
                    contentText = "I AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT (MERCHANT AGREEMENT IF CREDIT VOUCHER)";
                }
            }
        }

        if(navReverseColor) {
            // In font metrics, top is negative, so subtracting it puts the baseline low enough for
            // the glyph tops to sit at y.
            int textBaseLineY = (int) (y - paint.getFontMetrics().top);

            canvas.save();
            paint.setColor(Color.BLACK);

            Rect rect = new Rect();
            // Text bounds are measured from the baseline origin, so below they are shifted by the
            // anchor x and the baseline y.
            paint.getTextBounds(contentText, 0, contentText.length(), rect);
            int textWidth = rect.width();

            // shift the background box so it covers the text for the current alignment
            int alignOffset = 0;
            // The box moves left by the part of the text that the alignment places left of x. For
            // example, centered at x = 200 with text 100 wide gives boxX = 150, and the 2-pixel
            // padding puts the edges near 148 and 252.
            if(paint.getTextAlign() == Paint.Align.CENTER) {
                alignOffset = -textWidth / 2;
            } else if(paint.getTextAlign() == Paint.Align.RIGHT) {
                alignOffset = -textWidth;
            }

            int addOffset = 2;
            int boxX = alignOffset + x;

            rect.left = rect.left + (boxX - addOffset);
            rect.right = rect.right + boxX + addOffset;
            rect.top = rect.top + textBaseLineY;
            rect.bottom = rect.bottom + textBaseLineY;
            // The black box is drawn first and the text is then drawn in white over it. Inverted
            // text is drawn as one line, with no wrapping.
            canvas.drawRect(rect, paint);
            canvas.restore();

            paint.setColor(Color.WHITE);
            canvas.drawText(contentText, x, textBaseLineY, paint);
        }
        else {
            canvas.save();
            canvas.translate(x, y);
            TextPaint textPaint = new TextPaint(paint);
            // Normal text is wrapped to the canvas width minus both margins. The canvas is
            // translated first so that the layout's origin is the anchor x at the row top y.
            StaticLayout staticLayout = new StaticLayout(contentText, textPaint, canvas.getWidth() - MARGIN * 2, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public String toString() {
        // Each code is followed by a space, then one more space comes before the text. For
        // example, [\C] with Hi gives "\C  Hi".
        StringBuilder sb = new StringBuilder();
        for(String c : cmds){
            sb.append(c).append(" ");
        }
        sb.append(" ").append(text);
        return sb.toString();
    }
}
