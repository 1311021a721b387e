/*
 * Parses the reply bytes a fiscal printer sent back for a Command into named string values
 * appended to that command's result list. getRespond picks a parser from the command's
 * description. Each parser splits the raw reply with getValues into fields, decodes the fields it
 * knows as UTF-8 and adds them as Pair entries in a fixed order. Every parser mutates and returns
 * the same Command it was given, so callers read the parsed values from command.getResult()
 * afterwards.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.util.ArrayList;

public class VmaxRespond {
    private static final String TAG = "VmaxRespond";
    /**
     * Writes to the debug log only while Fiscal.isDebuging is set; parser errors are logged with
     * Log.e regardless of that flag.
     */
    private void logD(final String msg) { if (Fiscal.isDebuging) Log.d(TAG, msg); }

    /**
     * Return respond command class.
     * @param command Command class.
     * @return command class
     */
    public Command getRespond(Command command){
        Command result = command;

        // Commands with no status or no reply skip parsing and are returned as given. When both
        // are set, the description must be non-null, because a switch on a null String throws
        // NullPointerException.
        if (command.getStatus() != null && command.getRespond() != null)
            switch (command.getDescription()) {
                case "status":
                    result = getStatus(command);
                    break;
                case "openDocument":
                    result = getOpenDocument(command);
                    break;
                // Both item variants share one parser, which reads only the first field.
                case "item":
                case "itemDiscount":
                    result = getItem(command);
                    break;
                case "discount":
                    result = getDiscount(command);
                    break;
                // Partial and total subtotal replies go through the same parser, which needs
                // exactly 13 fields; a reply with any other count adds nothing.
                case "subtotalPartial":
                case "subtotalTotal":
                    result = getSubtotal(command);
                    break;
                case "payment":
                    result = getPayment(command);
                    break;
                case "closeDocument":
                    result = getCloseDocument(command);
                    break;
                default:
                    result = command;
                    break;

            }

        // Logging runs on every path, so toStringRespondValue is called even when no parser ran.
        String cmd = result.toStringRespondValue();
        logD(result.getDescription() + "Cmd: " + cmd);
        return result;
    }

    /**
     * Return data status command
     * @param command command.
     * @return command class
     */
    public Command getStatus(Command command){
        String str;
        byte[] s = command.getRespond();

        // Any failure, such as a reply with fewer fields than are read or an encoding error, is
        // caught and logged, and pairs added before the failing field stay in the result.
        try {
            logD("getStatus");
            ArrayList<byte[]> arr = getValues(s);
            str = new String(arr.get(0), "UTF-8");
            command.getResult().add(new Pair("respondCode", str));
            str = new String(arr.get(1), "UTF-8");
            command.getResult().add(new Pair("status", str));
            str = new String(arr.get(2), "UTF-8");
            command.getResult().add(new Pair("status2", str));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }

    /**
     * Return data openDocument command "<openDocument>"
     * @param command command.
     * @return command class
     */
    public Command getOpenDocument(Command command){
        String str;
        byte[] s = command.getRespond();

        try {
            logD("getOpenDocument");
            ArrayList<byte[]> arr = getValues(s);
            // Only the first field is read; any further fields in the reply are ignored.
            str = new String(arr.get(0), "UTF-8");
            command.getResult().add(new Pair("fiscalNumber", str));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }

    /**
     * Return data  command "<item>"
     * @param command command.
     * @return command class
     */
    public Command getItem(Command command){
        String str;
        byte[] s = command.getRespond();

        try {
            logD("getItem");
            ArrayList<byte[]> arr = getValues(s);
            str = new String(arr.get(0), "UTF-8");
            command.getResult().add(new Pair("itemNumber", str));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }

    /**
     * Return data  command "<DISCOUNT>"
     * @param command command.
     * @return command class
     */
    public Command getDiscount(Command command){
        String str;
        byte[] s = command.getRespond();
        try {
            logD("getDiscount");
            ArrayList<byte[]> arr = getValues(s);
            str = new String(arr.get(0), "UTF-8");
            // The first field is stored under the key "subtotalPartial", not under a discount key.
            command.getResult().add(new Pair("subtotalPartial", str));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }


    /**
     * Return data command "subtotalTotal"
     *
     * @return command class
     */
    public Command getSubtotal(Command command){
        String str;
        byte[] s = command.getRespond();
        // getValues runs outside the try here, so a failure while splitting propagates to the
        // caller instead of being logged.
        ArrayList<byte[]> arr = getValues(s);
        // The 13 fields are the exempt total, five sale and tax pairs, the document total and the
        // item number. Example: a 12-field reply leaves the result list unchanged.
        if (arr.size() == 13)
            try {
                logD("getSubtotalTotal");
                str = new String(arr.get(0), "UTF-8");        // totalExempt
                command.getResult().add(new Pair("totalExempt", str));

                str = new String(arr.get(1), "UTF-8");        // totalSale1
                command.getResult().add(new Pair("totalSale1", str));

                str = new String(arr.get(2), "UTF-8");        // totalTax1
                command.getResult().add(new Pair("totalTax1", str));

                str = new String(arr.get(3), "UTF-8");        // totalSale2
                command.getResult().add(new Pair("totalSale2", str));

                str = new String(arr.get(4), "UTF-8");        // totalTax2
                command.getResult().add(new Pair("totalTax2", str));

                str = new String(arr.get(5), "UTF-8");        // totalSale3
                command.getResult().add(new Pair("totalSale3", str));

                str = new String(arr.get(6), "UTF-8");        // totalTax3
                command.getResult().add(new Pair("totalTax3", str));

                str = new String(arr.get(7), "UTF-8");        // totalSale4
                command.getResult().add(new Pair("totalSale4", str));

                str = new String(arr.get(8), "UTF-8");        // totalTax4
                command.getResult().add(new Pair("totalTax4", str));

                str = new String(arr.get(9), "UTF-8");        // totalSale5
                command.getResult().add(new Pair("totalSale5", str));

                str = new String(arr.get(10), "UTF-8");       // totalTax5
                command.getResult().add(new Pair("totalTax5", str));

                str = new String(arr.get(11), "UTF-8");       // totalDocument
                command.getResult().add(new Pair("totalDocument", str));

                str = new String(arr.get(12), "UTF-8");       // itemNumber
                command.getResult().add(new Pair("itemNumber", str));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        return command;
    }

    /**
     * Return data PAYMENT command "<PAYMENT>"
     * @param command command.
     * @return command class
     */
    public Command getPayment(Command command){
        String str;
        byte[] s = command.getRespond();
        try {
            logD("getPayment");
            ArrayList<byte[]> arr = getValues(s);
            // A one-field reply adds only paymentTotal, and then the exception from reading index
            // 1 is logged.
            str = new String(arr.get(0), "UTF-8");
            command.getResult().add(new Pair("paymentTotal", str));
            str = new String(arr.get(1), "UTF-8");
            command.getResult().add(new Pair("exchangeTotal", str));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }

    /**
     * Return data closeDocument command "<closeDocument>"
     * @param command command.
     * @return command class
     */
    public Command getCloseDocument(Command command){
        String str;
        byte[] s = command.getRespond();

        try {
            logD("closeDocument");
            ArrayList<byte[]> arr = getValues(s);
            // Uses the same key "fiscalNumber" as openDocument, followed by the document total at
            // index 1.
            str = new String(arr.get(0), "UTF-8");
            command.getResult().add(new Pair("fiscalNumber", str));
            str = new String(arr.get(1), "UTF-8");
            command.getResult().add(new Pair("total", str));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }



    /**
     * Return values. Values are separated by FS or ETX bytes.
     *
     * @param cmd byte[] array.
     * @return list of value byte arrays.
     */
    private ArrayList<byte[]> getValues(final byte[] cmd) {
        ArrayList<byte[]> result = new ArrayList();
        int start = 1, cont = 0;
        byte[] b = new byte[1024];

        for (byte aCmd:cmd) {
            // Adjacent delimiters give an empty array for the field between them. Example: FS at 3
            // and FS at 4 give length 4 − 4 = 0, so field positions stay aligned with the reply
            // layout.
            if (aCmd == Vmax.FS || aCmd == Vmax.ETX) {
                byte[] temp = new byte[(cont - start)];
                System.arraycopy(cmd, start, temp, 0, temp.length);
                result.add(temp);
                b = new byte[1024];
                start = cont + 1;
            } else if (aCmd != Vmax.STX)
                b[cont] = aCmd;
            cont++;
        }
        return result;
    }
}
