/*
 * Turns a receipt string that holds backslash control codes into a flat list of print items, then
 * paints those items top to bottom onto one white bitmap. parse reads the string one char at a
 * time. It keeps plain text in one buffer and a partly read code in another, and formatting codes
 * wait in a list until the next text item is flushed. Items without a line-type code have zero
 * height, so a text item is drawn on the same row as the LINE item that follows it.
 */
package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintDataConverter {

    public static PrintDataItemContainer parse(String printData) {
        List<PrintDataItem> printDataItems = new ArrayList<>(32);
        List<String> cmdsSet = new ArrayList<>();
        StringBuilder normalText = new StringBuilder();
        StringBuilder cmdBuilder = new StringBuilder();
        for(int i=0; i<printData.length(); i++) {
            char c = printData.charAt(i);

            // A backslash always starts a new code. Any unfinished code before it matched nothing,
            // so it is kept as literal text and flushed with the pending codes.
            if (c == '\\'){
                if (cmdBuilder.length() > 0){
                    normalText.append(cmdBuilder.toString());
                    cmdBuilder.delete(0, cmdBuilder.length());
                }
                flushContent(printDataItems, normalText, cmdsSet);
                cmdBuilder.append(c);
            }else if (c == '\n'){
                if (cmdBuilder.length() > 0){
                    normalText.append(cmdBuilder.toString());
                    cmdBuilder.delete(0, cmdBuilder.length());
                }
                flushContent(printDataItems, normalText, cmdsSet);
                printDataItems.add(new PrintDataItem(normalText.toString(), Collections.singletonList(PrintDataItem.LINE)));// add a line
            }else{
                if (cmdBuilder.length() > 0){
                    cmdBuilder.append(c);
                }else{
                    normalText.append(c);
                }
            }

            // Codes are matched by exact equality after every char, so a code fires as soon as the
            // buffer equals it. An unknown code such as \X keeps taking chars until the next
            // backslash or newline and then becomes text.
            String cmd = cmdBuilder.toString();
            if (PrintDataItem.SINGLE_ONLY_CONTROLLER_LIST.contains(cmd)) {
                flushContent(printDataItems, normalText, cmdsSet);
                // A single-only code becomes its own item with empty text, because the flush just
                // before cleared normalText.
                printDataItems.add(new PrintDataItem(normalText.toString(), Collections.singletonList(cmd)));
                cmdBuilder.delete(0, cmdBuilder.length());
            }else if (PrintDataItem.DESCRIPTION_CONTROLLER_LIST.contains(cmd)) {
                // Description codes only pile up and attach to whichever item is flushed next. For
                // example, \C then Hello then a newline gives an item Hello with [\C], followed by
                // a LINE item.
                cmdsSet.add(cmd);
                cmdBuilder.delete(0, cmdBuilder.length());
            }else if (PrintDataItem.CONTENT_CONTROLLER_LIST.contains(cmd)) {
                // A content code first closes any pending text. If there was none, the pending
                // description codes go onto the content item, so \C\$Date gives one item with [\C,
                // \$Date] and empty text. Clearing cmdsSet afterwards is possible because
                // PrintDataItem copies the list.
                flushContent(printDataItems, normalText, cmdsSet);
                cmdsSet.add(cmd);
                printDataItems.add(new PrintDataItem(normalText.toString(), cmdsSet));
                cmdBuilder.delete(0, cmdBuilder.length());
                cmdsSet.clear();
            }
        }

        //handle last item
        if (cmdBuilder.length() > 0){
            normalText.append(cmdBuilder.toString());
            cmdBuilder.delete(0, cmdBuilder.length());
        }
        // The tail item is added even when its text and codes are both empty. It then adds no
        // height.
        printDataItems.add(new PrintDataItem(normalText.toString(), cmdsSet));
        if (!printDataItems.isEmpty()){
            PrintDataItem lastItem = printDataItems.get(printDataItems.size()-1);
            // A closing LINE item gives the last row its height, unless the last item already
            // carries a single-only code.
            if (Collections.disjoint(lastItem.getCmds(), PrintDataItem.SINGLE_ONLY_CONTROLLER_LIST)){// not single only
                printDataItems.add(new PrintDataItem(normalText.toString(), Collections.singletonList(PrintDataItem.LINE)));// add a line
            }
        }
        return new PrintDataItemContainer(printDataItems);
    }

    private static void flushContent(List<PrintDataItem> printDataItems, StringBuilder normalText, List<String> cmdsSet) {
        // Nothing is added when no text is pending, so pending codes stay in cmdsSet for the next
        // item.
        if (normalText.length() > 0) {
            normalText.length();
            printDataItems.add(new PrintDataItem(normalText.toString(), cmdsSet));
            cmdsSet.clear();
            normalText.delete(0, normalText.length());
        }
    }

    /**
     * The bitmap height is the sum of the item heights: 36 for each line-type item and 108 for a
     * disclaimer. The width is used as given. If every item has zero height, the method throws
     * IllegalArgumentException instead of returning a bitmap.
     */
    public static Bitmap convertPrintDataToBitmap(Context context, PrintDataItemContainer printDataItemContainer, int width) {
        List<PrintDataItem> printDataItems = printDataItemContainer.getPrintDataItems();
        int bitmapHeight = 0;
        for(PrintDataItem printDataItem : printDataItems){
            bitmapHeight += printDataItem.getHeight();
        }
        if (bitmapHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            int y = 0;
            for(int i=0; i<printDataItems.size(); i++){
                PrintDataItem printDataItem = printDataItems.get(i);
                // y moves on only after drawing, so a zero-height text item and the LINE item
                // after it share the same top y.
                printDataItem.draw(context, canvas, y);
                y += printDataItem.getHeight();
            }
            return bitmap;
        }else{
            throw new IllegalArgumentException("Bitmap height is 0. PrintDataItemContainer should not be empty");
        }
    }
}
