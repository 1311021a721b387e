package com.zenvatix.siodroid.fiscalization.lib;

import com.zenvatix.siobase.common.pBasics;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the byte frames for the fiscal printer. Every getCmd method except getCmdStatus wraps its
 * ASCII payload as STX, payload, ETX, LRC through getFullCmd. Validating methods return null for
 * out-of-range input, and some return the cancel frame instead.
 */
public class Hka {
    private final static String TAG = "Hka";

    //Protocol Especial characters
    public static Byte STX = 0x02;
    public static Byte ETX = 0x03;
    public static Byte ENQ = 0x05;
    public static Byte ACK = 0x06;
    public static Byte NAK = 0x15;
    public static Byte ETB = 0x17;
    public static Byte SPT = 0x0A;

    /**
     * Gets an structure of the status STATUS 1
     */
    public static Byte STS1_TrainingWaiting = 0x40; // Formatt @
    public static Byte STS1_TrainingWorkingFiscal = 0x41; // Formatt A
    public static Byte STS1_TrainingWorkingNoFiscal = 0x42; // Formatt B
    public static Byte STS1_FiscalWaiting = 0x60; // Formatt `
    public static Byte STS1_FiscalFullWaiting = 0x68; // Formatt h
    public static Byte STS1_FiscalWorkingFiscal = 0x61; // Formatt a
    public static Byte STS1_FiscalFullWorkingFiscal = 0x69; // Formatt i
    public static Byte STS1_FiscalWorkingNoFiscal = 0x62; // Formatt b
    public static Byte STS1_FiscalFullWorkingNoFiscal = 0x64; // Formatt d

    /**
     * Status 2
     */
    public static Byte STS2_Drawer = 0x08;
    /**
     * Several status-2 codes reuse status-1 byte values, for example 0x41 is both
     * STS1_TrainingWorkingFiscal and STS2_Paper. A byte's meaning depends on which response
     * position it was read from.
     */
    public static Byte STS2_Paper = STS1_TrainingWorkingFiscal;
    public static Byte STS2_MechanicPaper = STS1_TrainingWorkingNoFiscal;
    public static Byte STS2_MechanicNoPaper = 0x43;
    public static Byte STS2_Fiscal = STS1_FiscalWaiting;
    public static Byte STS2_Memory = STS1_FiscalFullWorkingNoFiscal;
    public static Byte STS2_MemoryFull = 0x6C;
    public static Byte STS2_Ok = STS1_TrainingWaiting;
    public static Byte STS2_FiscalMemoryFull = 0x48;

    /**
     * Returns a pre-defined map with most common earnings methods.
     *
     * @return a Map with the payment methods
     */
    public Map<Integer, String> getPaymentMethods() {
        // A new map is built on every call. Keys 1 to 11 fit the two-digit method field that
        // getCmdTotal and getCmdCancelPayment send.
        Map<Integer, String> paymentMethods = new HashMap<>();
        paymentMethods.put(1, "Efectivo");
        paymentMethods.put(2, "Cheque");
        paymentMethods.put(3, "Tarjeta de crédito");
        paymentMethods.put(4, "Tarjeta de débito");
        paymentMethods.put(5, "Tarjeta propia");
        paymentMethods.put(6, "Cupón");
        paymentMethods.put(7, "Otros 1");
        paymentMethods.put(8, "Otros 2");
        paymentMethods.put(9, "Otros 3");
        paymentMethods.put(10, "Otros 4");
        paymentMethods.put(11, "Nota de crédito");
        return paymentMethods;
    }


    /**
     * Returns the types of document. Not all printers supports this types of document.
     *
     * @return a Map with the type of document.
     */
    public Map<Character, String> getTypeDocuments() {
        // Keys are the characters '0' to '6', the same single digit that getCmdOpenDocument
        // appends after "/".
        Map<Character, String> typeDocuments = new HashMap<>();
        typeDocuments.put('0', "Factura Para Consumidor Final");
        typeDocuments.put('1', "Factura con Crédito Fiscal");
        typeDocuments.put('2', "NC Para Consumidor Final");
        typeDocuments.put('3', "NC para Crédito Fiscal");
        typeDocuments.put('4', "Factura con Crédito Fiscal con Exoneración ITBIS");
        typeDocuments.put('5', "NC con Crédito Fiscal con Exoneración de ITBIS");
        typeDocuments.put('6', "Documento No Venta");
        return typeDocuments;
    }


    /**
     * Returns a symbol which is use to cancel the taxes.
     * Note: For some printers, not all the taxs cancellations has been implemented.
     *
     * @return a Map with a specific symbol taxes used to cancel's
     */
    public Map<Integer, String> getCancelTaxes() {
        // Index 0 maps to a space. getCmdCancelItem takes one of these symbols as the first
        // character of its frame, so taxNumber must be 0 to 5.
        Map<Integer, String> cancelTaxes = new HashMap<>();
        cancelTaxes.put(0, " ");
        cancelTaxes.put(1, "¡");
        cancelTaxes.put(2, "¢");
        cancelTaxes.put(3, "£");
        cancelTaxes.put(4, "¤");
        cancelTaxes.put(5, "¥");
        return cancelTaxes;
    }

    /**
     * Returns a symbol of the tax
     *
     * @return a Map with the specific symbol of a tax
     */
    public Map<Integer, String> getTaxes() {
        // getCmdAddItem uses these symbols the same way. taxNumber must be 0 to 5, and index 0 is
        // a space.
        Map<Integer, String> taxes = new HashMap<>();
        taxes.put(0, " ");
        taxes.put(1, "!");
        taxes.put(2, "\"");
        taxes.put(3, "#");
        taxes.put(4, "$");
        taxes.put(5, "%");
        return taxes;

    }

    /**
     * Gets the full cmd in hexadecimal from string.
     *
     * @param cmd the string to convert
     * @return a full cmd format with the string included
     */
    public byte[] getFullCmd(String cmd) {
        // The payload is encoded as ISO-8859-1, so the non-ASCII prefixes used
        // below (à, á, ¥, ¡ and the cancel-tax symbols) go out as one byte each.
        Byte[] byteCmd = this.convertToBinary(cmd);
        ArrayList<Byte> commandStructure = new ArrayList<>();
        commandStructure.add(STX);
        Collections.addAll(commandStructure, byteCmd);
        commandStructure.add(ETX);
        // The LRC is appended after ETX and computed from a list that already ends with ETX, so it
        // covers the payload and ETX but not STX. For "D" (0x44) the frame is 02 44 03 47, since
        // 0x44 ^ 0x03 = 0x47.
        commandStructure.add(getLRC(commandStructure));
        return toArray(commandStructure);
    }

    private byte[] toArray(ArrayList<Byte> arrayList) {
        int length = arrayList.size();
        byte[] cmdArray = new byte[length];
        for (int i = 0; i < length; i++) {
            // Unboxing each Byte here requires a list with no null elements, which getFullCmd
            // guarantees.
            cmdArray[i] = arrayList.get(i);
        }
        return cmdArray;
    }

    /**
     * Get the Longitudinal Redundancy Check of a message. The LRC is generated applying
     * an XOR operation for all the characters after STX, ETX included.
     *
     * @param data is an ArrayList of hexadecimal bytes
     * @return The LRC in byte
     */
    public byte getLRC(ArrayList<Byte> data) {
        // This returns 0 for a null list, an empty list, or a list whose first byte is not STX.
        int lrc = 0x00;
        if (data != null && data.size() > 0) {
            if (data.get(0).equals(STX)) {
                int lastIndex = data.size() - 1;
                // The loop stops before the last element. That element is XORed in only if it is
                // ETX, so a trailing byte that is not ETX is left out.
                for (int i = 1; i < lastIndex; i++) {
                    // Negative bytes are sign-extended when widened to int, but the cast on return
                    // keeps only the low 8 bits, which are the correct XOR.
                    lrc = lrc ^ data.get(i);
                }
                if (data.get(lastIndex).equals(ETX)) {
                    lrc = lrc ^ ETX;
                }
            }
        }
        return (byte) lrc;
    }

    /**
     * Check that a LRC is valid
     * @param data The ArrayList of hexadecimal to check
     * @param LRC The LRC to compare
     * @return true if equal
     */
    public Boolean isValidLRC(ArrayList<Byte> data, byte LRC){
        // data must start with STX and must not include the LRC being checked, unless the LRC byte
        // differs from ETX.
        return LRC == getLRC(data);
    }
    /**
     * Converts a string to a binary sequence of hexadecimal numbers.
     *
     * @param cmd string to convert
     * @return ArrayList with all the cmd in binary
     */
    private Byte[] convertToBinary(String cmd) {
        byte[] cmdString = cmd.getBytes(Charset.forName("ISO-8859-1"));
        Byte[] aBytes = new Byte[cmdString.length];
        for (int c = 0; c < cmdString.length; c++) {
            aBytes[c] = cmdString[c];
        }
        return aBytes;
    }


    /**
     * Get the command to request the current status of the printer.
     *
     * @return the cmd to request the status in hexadecimal
     */
    public byte[] getCmdStatus() {
        // The status request is a bare ENQ with no STX/ETX framing and no LRC. HkaRespond expects
        // a 4-byte answer to it.
        byte[] command = new byte[1];
        command[0] = ENQ;
        return command;
    }


    /**
     * Converts a value to string with a specific format and set a number of digits and decimals.
     *
     * @param val      value to convert in string
     * @param digits   number of integer digits.
     * @param decimals number of decimales.
     * @return a string with the number formated
     */
    private String convertToString(Float val, int digits, int decimals) {
        // Padding targets digits + decimals characters, so the width excludes any decimal
        // separator left in the output.
        int totalSize = digits + decimals;
        String clave = "";
        // With digits 0 or 1 the integer part is all '0's, so a zero integer part is kept.
        // Otherwise the pattern is '#' repeated then a final '0', for example "#0" for 2 digits.
        if (digits <= 1) {
            clave = new String(new char[digits]).replace('\0', '0');
        } else {
            clave = new String(new char[digits - 1]).replace('\0', '#');
            clave += "0";
        }

        if (decimals > 0) {
            clave += ".";
            for (int i = 0; i < decimals; i++) {
                clave += "0";
            }
        }

        // A null value is sent as zero rather than failing.
        if (val == null)
            val = new Float(0);

        // DecimalFormat takes its symbols from the default locale and rounds extra decimals
        // half-even.
        DecimalFormat formatter = new DecimalFormat(clave);
        String returnStringLC = formatter.format(val);
        // A comma or period separator is removed. For example, with a comma decimal separator, 3.5 at 2/2 becomes
        // "3,50", then "350", then "0350".
        returnStringLC = returnStringLC.replace(",", "").replace(".", "");
        // Fill with spaces before
        returnStringLC = String.format("%" + totalSize + "s", returnStringLC);
        // Spaces can come only from the padding, so replacing them left-pads with zeros.
        returnStringLC = returnStringLC.replace(" ", "0");
        return returnStringLC;
    }

    /*******************************************************
     * MOST RECCOMMON AND USED COMMANDS
     *******************************************************/

    /**
     * Asigns a value (yes/no) to a specific flag of the printer.
     *
     * @param groupNumber a group between 0 and 59
     * @param flagNumber  a flag of the group (0-99)
     * @return a byte[] with the command
     */
    public byte[] getCmdSetFlag(int groupNumber, int flagNumber) {
        // Group 0 to 59 and flag 0 to 99 are sent as two digits each, for example (5, 12) gives
        // "PJ0512". Anything outside those ranges returns null.
        if (!(groupNumber < 0 || groupNumber > 59 || flagNumber < 0 || flagNumber > 99)) {
            String cmd = "PJ" + String.format("%02d", groupNumber) + String.format("%02d", flagNumber);
            return this.getFullCmd(cmd);
        }
        return null;
    }

    /**
     * Assigns a number to the date and month of the printer with format dd mm aa.
     * Format dd mm aa
     *
     * @param date      a day uf the month
     * @param month     a month between 1 and 12
     * @param lastTwoYears
     * @return a byte[] with the command
     */
    public byte[] getCmdSetDate(int date, int month, int lastTwoYears) {
        // Each field is %02d, so values above 99 widen the field and shift the fields after it.
        String returnStringLC = "PG" + String.format("%02d", date) + String.format("%02d", month) + String.format("%02d", lastTwoYears);
        return this.getFullCmd(returnStringLC);
    }

    /**
     * Sets an hour to the printer
     *
     * @param hourOfDay
     * @param minutes
     * @param seconds
     * @return a byte[] with the command
     */
    public byte[] getCmdSetTime(int hourOfDay, int minutes, int seconds) {
        String cmd = "PF" + String.format("%02d", hourOfDay) + String.format("%02d", minutes) + String.format("%02d", seconds);
        return this.getFullCmd(cmd);
    }


    /**
     * Sets the value of the five different taxes assigning their respective percent.
     *
     * @param tax1 value of the percent between 0 and 100
     * @param tax2 value of the percent between 0 and 100
     * @param tax3 value of the percent between 0 and 100
     * @param tax4 value of the percent between 0 and 100
     * @param tax5 value of the percent between 0 and 100
     * @return
     */
    public byte[] setCmdSetTaxes(Float tax1, Float tax2, Float tax3, Float tax4, Float tax5) {
        // Each rate is two integer digits plus two decimals. A literal '2' follows each of the
        // first four rates and none follows the fifth.
        String cmd = "PT" + this.convertToString(tax1, 2, 2) + "2";
        cmd += this.convertToString(tax2, 2, 2) + "2";
        cmd += this.convertToString(tax3, 2, 2) + "2";
        cmd += this.convertToString(tax4, 2, 2) + "2";
        cmd += this.convertToString(tax5, 2, 2);

        return this.getFullCmd(cmd);
    }


    public byte[] getCmdSaveTaxes() {
        return this.getFullCmd("Pt");
    }

    public byte[] getCmdSetLawPercent(Float percent) {
        String cmd = "PR" + this.convertToString(percent, 2, 2);
        return this.getFullCmd(cmd);
    }

    /**
     * Set the header and footer comments of the printer.
     * The total size of the custom message may be limited by the printer.
     *
     * @param commentNumber A number between 1 and 8 or 91 and 98.
     * @param comment       Your comment with a limited number of characters (depends on printer).
     * @return Command to send
     */
    public byte[] getCmdSetHeaderFooter(int commentNumber, String comment) {
        // Because && binds tighter than ||, this accepts 1 to 8 or 91 to 98. Any other number
        // returns null.
        if (commentNumber > 0 && commentNumber < 9 || commentNumber > 90 && commentNumber < 99) {
            String cmd = "PH" + String.format("%02d", commentNumber) + comment;
            return this.getFullCmd(cmd);
        }
        return null;
    }

    /**
     * Changes temporarily the comments previously defined. The comment may have up to 20 characters.
     */
    public byte[] getCmdSetTemporalMsg(Boolean updateCommentsNow, String comment) {
        // A null comment, or a null flag once unboxed, throws before any frame is built.
        if (comment.length() > 20) return null;
        String cmd = "c" + (updateCommentsNow ? "U" : "D") + comment;
        return this.getFullCmd(cmd);
    }

    /**
     * Defines the value of the static message, up to 50 characters.
     *
     * @param staticMsg Static message to define.
     */
    public byte[] getCmdSetStaticMsg(String staticMsg) {
        if (staticMsg.length() > 50) return null;
        String cmd = "PI" + staticMsg;
        return this.getFullCmd(cmd);
    }

    public byte[] getCmdActivateRotationStaticMsg() {
        String cmd = "b";
        return this.getFullCmd(cmd);
    }


    /**
     * Defines a cashier of the printer.
     *
     * @param cashierId   cashier number between 0 and 30
     * @param cashierCode code of five characters to access to the printer.
     * @param cashierName cashier name of up to 40 characters
     * @return the cmd in ByteArray
     */
    public byte[] getCmdSetCashier(int cashierId, String cashierCode, String cashierName) {
        // The cashier code must be exactly 5 characters and the name at most 40, with id 0 to 30
        // sent as two digits. Otherwise null is returned.
        if (cashierName.length() > 40 || cashierCode.length() != 5 || cashierId < 0 || cashierId > 30)
            return null;

        String cmd = "PI" + String.format("%02d", cashierId) + cashierCode + cashierName;
        return this.getFullCmd(cmd);
    }

    /**
     * Prints a summary indicating the most important information to take in account and the
     * list of commands sorted by cashiers operative
     *
     * @return the cmd in ByteArray
     */
    public byte[] getCmdPrintSchedule() {
        String cmd = "D";
        return this.getFullCmd(cmd);
    }

    /**
     * Sets the RIF or Identification Number and the Organization Name to be used for the prepress command.
     *
     * @param assign selects the "S0" code when true and the "R0" code when false.
     * @param data   Data to be assigned, up to 40 characters
     */
    public byte[] getCmdClientData(Boolean assign, String data) {
        String code = (assign) ? "S" : "R";
        code += "0";
        // The S0/R0 code is built before the length check, but data longer than 40 still returns
        // null.
        if (data.length() > 40) return null;
        String cmd = "i" + code + data;
        return this.getFullCmd(cmd);
    }

    /**
     * Sets the ID/NIF of the organization to be associated with the following operations to be performed.
     *
     * @param fiscalNumber Tributary identification number of 19 characters to be associated to the prepress invoices.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdSetFiscalNumber(String fiscalNumber) {
        if (fiscalNumber.length() != 19) return null;
        String cmd = "F" + fiscalNumber;
        return this.getFullCmd(cmd);
    }

    /**
     * Sets the ID/NIF and the number of fiscal controller to be used for the prepress command.
     * The data assigned will be used to print virtual printer invoices.
     *
     * @param fiscal a string of 19 characters with the fiscal number.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdSetNcf(String fiscal) {
        if (fiscal.length() != 19) return null;
        String cmd = "iF0" + fiscal;
        return this.getFullCmd(cmd);
    }

    /**
     * Sets the complementary client data. This data will be used to print virtual printer invoices.
     *
     * @param i    A number between 0 and 9.
     * @param Name The name or description of the client data.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdSetClientData(int i, String Name) {
        // The name may have at most 19 characters, and i is sent as a single digit, so only 0 to 9
        // are allowed.
        if (Name.length() > 19) return null;
        if (i > 9 || i < 0) return null;
        String cmd = "i0" + String.valueOf(i) + Name;
        return this.getFullCmd(cmd);
    }


    /**
     * Sets the number of the cashier or Eoperator who performs the following order, or cancel it.
     *
     * @param assign True to assign or false to delete the cashier number.
     * @param code   Code of the cashier of 5 characters.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdCashier(Boolean assign, String code) {
        // When assign is false the code is ignored and may be null. The frame is then just "6".
        if (assign && code.length() != 5) return null;
        String cmd = (assign) ? "5" + code : "6";
        return this.getFullCmd(cmd);
    }

    /**
     * Opens a document of the given type.
     *
     * @param documentTypeId Digit from 0 to 6, paying attention to the characteristics of each model
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdOpenDocument(int documentTypeId) {
        // There is no range check. The int is appended in decimal, so only 0 to 6 yield a single
        // document-type digit.
        String cmd = "/" + documentTypeId;
        return this.getFullCmd(cmd);
    }


    /**
     * Records an item to the current fiscal document.
     *
     * @param taxNumber   a number between 0 and 5 of the tax
     * @param unitPrice   Price of the item sold.
     * @param amount      Quantity of the sold item.
     * @param description description of the item
     * @param cost        text sent before the description
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdAddItem(int taxNumber, Float unitPrice, Float amount, String description, String cost) {
        // The tax symbol comes first. The price follows with 8 integer and 2 decimal digits, then
        // the quantity with 6 and 2, then the cost text, then the description.
        String cmd = this.getTaxes().get(taxNumber);
        cmd += this.convertToString(unitPrice, 8, 2);
        cmd += this.convertToString(amount, 6, 2);
        cmd += cost;
        cmd += description;
        return this.getFullCmd(cmd);

    }


    /**
     * Deletes item by id.
     *
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdDeleteItem() {
        return this.getFullCmd("k");
    }

    /**
     * Cancel an item, puts it in the special journal.
     *
     * @param taxNumber   a number between 0 and 5 of the tax
     * @param unitPrice   the unit price without taxes
     * @param amount      the amount of items
     * @param description
     * @param cost
     * @return
     */
    public byte[] getCmdCancelItem(int taxNumber, Float unitPrice, Float amount, String description, String cost) {
        // This uses the same layout as getCmdAddItem, but starts with the cancel-tax symbol
        // instead of the tax symbol.
        String cmd = this.getCancelTaxes().get(taxNumber);
        cmd += this.convertToString(pBasics.round(unitPrice, pBasics.pow(10.0, 2.0)), 8, 2);
        // The null check keeps a null amount away from pBasics.round, so it still formats as zero.
        cmd += this.convertToString(amount == null ? null : pBasics.round(amount, pBasics.pow(10.0, 2.0)), 6, 2);
        cmd += cost;
        cmd += description;
        return this.getFullCmd(cmd);
    }


    /**
     * Cancel the current document, just before using a subtotal or payment command. It will
     * be cancelled to this point.
     *
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdCancel() {
        return this.getFullCmd("7");
    }


    /**
     * Shows the accumulated amount of the current document.
     *
     * @param mode <b>3</b> to print.<br/>
     *             <b>4</b> to not print.
     * @return The Subtotal
     */
    public byte[] getCmdSubtotal(int mode) {
        // Any mode other than 3 or 4 produces the cancel-document frame, not null. Sending it
        // cancels the open document.
        if (mode != 3 && mode != 4) {
            return this.getCmdCancel();
        }
        return this.getFullCmd(String.valueOf(mode));
    }

    /**
     * It creates or cancels a percent discount/increase related to the last item ordered or to the subtotal.
     *
     * @param type       Symbol of discount / increase.<br/>
     *                   <b>-:</b> Discount<br/>
     *                   <b>+:</b> Increase<br/>
     *                   <b>#:</b> Void discounts<br/>
     *                   <b>*:</b> Void increase
     * @param percentage Percentage to apply.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdDiscount(Character type, Float percentage) {
        // An unknown type also produces the cancel frame. The percentage is two integer digits and
        // two decimals.
        if (!(type == '+' || type == '-' || type == '#' || type == '*')) {
            return this.getCmdCancel();
        }
        String cmd = "p" + type;
        cmd += this.convertToString(percentage, 2, 2);
        return this.getFullCmd(cmd);
    }


    /**
     * It creates or cancels an discount / increase on the amount of the last item l ordered, or to
     * the subtotal.
     *
     * @param type   Symbol of discount / increase.<br/>
     *               <b>-:</b> Discount<br/>
     *               <b>+:</b> Increase<br/>
     *               <b>#:</b> Void discounts<br/>
     *               <b>*:</b> Void increase
     * @param amount The money that will be used for the discount.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdDiscountAmount(Character type, Float amount) {
        // This follows the same rule as getCmdDiscount, but the amount gets 6 integer digits.
        if (type != '+' && type != '-' && type != '#' && type != '*') {
            return this.getCmdCancel();
        }
        String cmd = "q" + type;
        cmd += this.convertToString(amount, 6, 2);
        return this.getFullCmd(cmd);
    }

    /**
     * It creates or cancels an discount/increase in the amount of the subtotal of the current
     * document.
     *
     * @param type       Symbol of discount / increase.<br/>
     *                   <b>-:</b> Discount<br/>
     *                   <b>+:</b> Increase<br/>
     *                   <b>#:</b> Void discounts<br/>
     *                   <b>*:</b> Void increase
     * @param percentage Percentage to apply.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdDiscountBase(Character type, Float percentage) {
        if (type != '+' && type != '-' && type != '#' && type != '*') {
            return this.getCmdCancel();
        }
        String cmd = "r" + type;
        cmd += this.convertToString(percentage, 2, 2);
        return this.getFullCmd(cmd);
    }

    /**
     * Activates or deactivates the law percent.
     *
     * @param enabled True to active false to deactivate.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdActivateLawPercent(Boolean enabled) {
        String cmd = "l" + String.valueOf((enabled) ? 1 : 0);
        return this.getFullCmd(cmd);
    }

    /**
     * @param type          Type of payment; with <b>2</b> the returned amount is sent too.
     * @param paymentMethod Payment Method to be used for payment.
     * @param paymentField  Description of the payment, sent only if it has up to 40 characters.
     * @param returned      Amount sent when type is 2.
     * @return the cmd command in hexadecimal.
     */
    public byte[] getCmdTotal(int type, int paymentMethod, String paymentField, Float returned) {
        String code = String.valueOf(type);
        code += String.format("%02d", paymentMethod);
        // Only type 2 carries the returned amount, with 10 integer digits and 2 decimals. For
        // other types the value is ignored and may be null.
        if (type == 2) code += this.convertToString(returned, 10, 2);
        // A null paymentField, or one longer than 40 characters, is silently dropped, and the
        // frame is sent without it.
        String cmd = (paymentField != null && paymentField.length() <= 40) ? code + paymentField : code;
        return this.getFullCmd(cmd);
    }


    /**
     * Cancel a payment to a total command whose method is established as an additional payment.
     *
     * @param all
     * @param paymentMethod Payment method to the which the amount will be returned.
     * @param paymentField  Name of the payment method to be voided.
     * @param amount        The amount to return. Only applicable if all is <b>false</b>. Value ignored otherwise.
     * @return the hexadecimal byte[] command
     */
    public byte[] getCmdCancelPayment(Boolean all, int paymentMethod, String paymentField, Float amount) {
        // The prefix selects voiding all of the method or a single amount. Only the single-amount
        // form carries the amount, 10+2 digits as in a partial payment.
        String cmd = (all) ? "à" : "á";
        cmd += String.format("%02d", paymentMethod);
        cmd += (all) ? "" : this.convertToString(amount, 10, 2);
        cmd += paymentField;
        return this.getFullCmd(cmd);
    }


    /**
     * Registers a donation payment.
     *
     * @return
     */
    public byte[] getCmdDonate(Boolean check, String text, Float amount) {
        // When check is true the amount is ignored and may be null.
        String cmd = (check) ? "112" + text : "212" + this.convertToString(amount, 10, 2) + text;
        return this.getFullCmd(cmd);
    }

    /**
     * it cancels a donation related to the sale.
     *
     * @param all
     * @param text
     * @param amount
     * @return
     */
    public byte[] getCmdCancelDonate(Boolean all, String text, Float amount) {
        String cmd = (all) ? "à12" + text : "á12" + this.convertToString(amount, 10, 2) + text;
        return this.getFullCmd(cmd);
    }

    /**
     * Asign a commentary to the current document. The document type will be that from the elected body. It is therefore necessary to have performed a previous order before printing the comment.
     *
     * @param comment
     * @return
     */
    public byte[] getCmdComment(String comment) {
        String cmd = "@" + comment;
        return this.getFullCmd(cmd);
    }


    /**
     * Prints a barcode or QR code.
     *
     * @param qrCode
     * @param code
     * @return
     */
    public byte[] getCmdBarCode(Boolean qrCode, String code) {
        String cmd = "Y" + code;
        // The same code is sent behind "y" for a QR code and behind "Y" for a barcode.
        cmd = (qrCode) ? "y" + code : cmd;
        return this.getFullCmd(cmd);
    }

    /**
     * Sends a data no fiscal packets which will be printed no fiscal. It also allows controlling the opening or
     * closing of DNF document.
     *
     * @param init
     * @param format
     * @param text
     * @return
     */
    public byte[] getCmdDocumentNoFiscal(Boolean init, Character format, String text) {
        // An unsupported format character produces the cancel frame instead of a data packet.
        if (!(format == '0' || format == '*' || format == '>' || format == '$' || format == '!' || format == '¡')) {
            return this.getCmdCancel();
        }
        String cmd = "8" + ((init) ? 1 : 0) + format + text;
        return this.getFullCmd(cmd);
    }

    /**
     * This command allows changing the receipt character format. Previous format should be
     * returned to, once data to be changed has been output.
     *
     * @return
     */
    public byte[] getCmdFont(Character font, String text) {
        // Unknown font letters produce the cancel frame. The letter is sent enclosed between two
        // '¥' characters.
        if (!(font == 'A' || font == 'B' || font == 'N' || font == 'S' || font == 'U' ||
                font == 'I' || font == 'H' || font == 'L' || font == 'W' || font == 'M' || font == 'R')) {
            return this.getCmdCancel();
        }
        String cmd = "¥" + font + "¥" + text;
        return this.getFullCmd(cmd);
    }

    /**
     * Closes the current document.
     *
     * @return
     */
    public byte[] getCmdCloseDocument() {
        String cmd = "199";
        return this.getFullCmd(cmd);
    }

    /**
     * Opens the cash drawer.
     *
     * @return
     */
    public byte[] getCmdOpenDrawer() {
        String cmd = "0";
        return this.getFullCmd(cmd);
    }

    /**
     * Opens the cash drawer with an amount.
     *
     * @param oneShot
     * @param drawerNumber
     * @param amount
     * @return
     */
    public byte[] getCmdOpenDrawer(Boolean oneShot, int drawerNumber, Float amount) {
        // drawerNumber is not padded, so values above 9 add digits before the 10+2 digit amount.
        String cmd = "9" + ((oneShot) ? 1 : 0) + String.valueOf(drawerNumber);
        cmd += this.convertToString(amount, 10, 2);
        return this.getFullCmd(cmd);
    }

    /**
     * Changes the drawer status to 'closed'.
     *
     * @return
     */
    public byte[] getCmdCloseDrawer() {
        String cmd = "t";
        return this.getFullCmd(cmd);
    }

    /**
     * Prints the Z report.
     *
     * @param reset
     * @return
     */
    public byte[] getCmdZReport(Boolean reset) {
        String cmd = "I0Z" + ((reset) ? 1 : 0);
        return this.getFullCmd(cmd);
    }

    /**
     * Prints the X report.
     *
     * @param reset
     * @return
     */
    public byte[] getCmdXReport(Boolean reset) {
        String cmd = "I0X" + ((reset) ? 1 : 0);
        return this.getFullCmd(cmd);
    }

    /**
     * Produces a complete fiscal report from the last memory closure of the fiscal kind (Z).
     *
     * @param reset
     * @return
     */
    public byte[] getCmdZ2Report(Boolean reset) {
        String cmd = "I1Z" + ((reset) ? 1 : 0);
        return this.getFullCmd(cmd);
    }

    /**
     * Gives a brief fiscal report from the last memory closure of the fiscal kind.
     *
     * @param reset
     * @return
     */
    public byte[] getCmdX2Report(Boolean reset) {
        String cmd = "I1X" + ((reset) ? 1 : 0);
        return this.getFullCmd(cmd);
    }

    /**
     * Deletes the amounts accumulated for the X report.
     *
     * @return
     */
    public byte[] getCmdDeleteAmounts() {
        String cmd = "X1X";
        return this.getFullCmd(cmd);
    }

    /**
     * Prints the Z reports of a range.
     *
     * @param detailed
     * @param type
     * @param range
     * @param fromDate
     * @param toDate
     * @return
     */
    public byte[] getCmdZReportHistory(Boolean detailed, int type, Character range, String fromDate, String toDate) {
        String cmd = ((detailed) ? "I" : "U");
        if ((type == 2 || type == 3) && (range == 'A' || range == 'S' ||
                range == 'M' || range == 'T') && fromDate.length() == 6 && toDate.length() == 6) {
            cmd += String.valueOf(type) + range + fromDate + toDate;
        } else {
            return null;
        }
        return this.getFullCmd(cmd);
    }

    /**
     * Reprints documents of a range.
     *
     * @param detailed
     * @param type
     * @param fromDate
     * @param toDate
     * @return
     */
    public byte[] getCmdZReprintDocument(Boolean detailed, Character type, String fromDate, String toDate) {
        String cmd = "R";
        // The non-detailed form sends "RU" alone and ignores type and both dates.
        if (!detailed) return this.getFullCmd(cmd + "U");
        if ((type == 'Z' || type == 'z') && fromDate.length() == 6 && toDate.length() == 6) {
            cmd += type + "0" + fromDate + "0" + toDate;
        } else {
            return null;
        }
        return this.getFullCmd(cmd);
    }

    /**
     * Prints the Z report.
     *
     * @param extraData
     * @return
     */
    public byte[] getCmdUZReport(Boolean extraData) {
        // true selects "U0Z" and false selects "U1Z". A null Boolean throws on unboxing.
        if (extraData) return this.getFullCmd("U0Z");
        return this.getFullCmd("U1Z");
    }

    /**
     * Prints the X report.
     *
     * @param extraData
     * @return
     */
    public byte[] getCmdUXReport(Boolean extraData) {
        if (extraData) return this.getFullCmd("U0X");
        return this.getFullCmd("U1X");
    }

    /**
     * Prints the X report.
     *
     * @param extraData
     * @return
     */
    public byte[] getCmdUXReport(int extraData) {
        // Only 2 to 5 are accepted, each appended as one digit after "U0X". Anything else returns
        // null.
        if (extraData < 2 || extraData > 5) return null;
        return this.getFullCmd("U0X" + extraData);
    }

}
