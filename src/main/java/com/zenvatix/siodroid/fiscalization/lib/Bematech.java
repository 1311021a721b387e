/*
 * Builds byte frames for a fiscal printer protocol and returns them ready to send. Every frame
 * starts with STX and two placeholder count bytes, then a command prefix (ESC, or byte 28) and its
 * parameters, and ends with two placeholder checksum bytes. Variable frames collect their
 * parameters as strings, most of them padded or zero-filled to fixed widths. addValuesToBaseCmd
 * turns those strings into bytes and appends the checksum slots, and toArray unboxes the list;
 * fixed frames are written as literal arrays. Every public builder ends with calculateValues,
 * which fills the checksum and count bytes in place, so any new frame must keep those slots at the
 * same positions.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;

/**
 * Holds no instance state, so one instance can build any number of frames; each call returns a new
 * array.
 */
public class Bematech {

    /* Control characters */
    public static Byte STX = 0x02;
    public static Byte ACK = 0x06;
    public static Byte NAK = 0x15;
    public static Byte ESC = 0x1B;
    /**
     * Zero byte used as the count and checksum placeholder that calculateValues overwrites.
     */
    public static Byte empty = 0x00;

    // Status 1:
    public static int ST1_Fin_de_papel = 0x80;
    public static int ST1_Poco_papel = 0x40;
    public static int ST1_Error_en_el_reloj = 0x20;
    public static int ST1_Impresora_en_error = 0x10;
    public static int ST1_No_ESC = 0x08;
    public static int ST1_Comando_inexistente = 0x04;
    public static int ST1_Ticket_abierto = 0x02;
    public static int ST1_Parámetros_de_CMD_inválido = 0x01;
    // Status 2:
    public static int ST2_Tipo_de_parámetro_de_CMD_inválido = 0x80;
    public static int ST2_Memoria_fiscal_llena = 0x40;
    public static int ST2_Error_memoria_RAM = 0x20;
    public static int ST2_Tasa_no_programada = 0x10;
    public static int ST2_Capacidad_de_tasas_programables_llena = 0x08;
    public static int ST2_Anulación_no_permitida = 0x04;
    public static int ST2_Identificación_fiscal_no_programada = 0x02;
    public static int ST2_Comando_no_ejecutado = 0x01;

	/*
    ESC 19 (0x13): Fiskal Status
	*/

    public byte[] getCmdStatus() {
        // With no parameters, calculateValues turns this into 02 04 00 1B 13 2E 00: the count is 7
        // - 3 = 4, and the checksum is 0x1B + 0x13 = 0x2E.
        byte[] cmd = {STX, empty, empty, ESC, 19, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 0 (0x00): Open document
	  @param initialMesagge[line1]
	  @param initialMesagge[line2]
	  @param initialMesagge[line3]
	*/
    public byte[] getCmdOpenDocument(String line1, String line2, String line3) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 0);
        ArrayList<String> list = new ArrayList<>();
        // When all three lines are empty, or any line is over its limit, no text is sent and the
        // frame carries only ESC 0.
        if ("".equals(line1) && "".equals(line2) && "".equals(line3)) {

        } else {
            if (line1.length() <= 41 && line2.length() <= 18 && line3.length() <= 133) {
                // Each line is padded with trailing spaces so the fields sit at fixed offsets: 41
                // + 18 + 133 = 192 characters.
                list.add(String.format("%-41s", stripAccents(line1)));
                list.add(String.format("%-18s", stripAccents(line2)));
                list.add(String.format("%-133s", stripAccents(line3)));
            }
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 89 (0x59): Open Note
	@param receiverName
	@param userId
	@param receiversvat
	@param newType
	@param refType
	@param refDocType
	*/
    public byte[] getCmdOpenNote(String receiverName
            , String userId
            , String receiversvat
            , String newType
            , String refType
            , String refDocType) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 89);
        ArrayList<String> list = new ArrayList<>();
        // Each field is left-aligned and padded with spaces, but the width is only a minimum: a
        // longer value is sent in full and shifts every field after it. Only the receiver name is
        // stripped of accents.
        list.add(String.format("%-41s", stripAccents(receiverName)));
        list.add(String.format("%-15s", userId));
        list.add(String.format("%-18s", receiversvat));
        list.add(String.format("%-6s", newType));
        list.add(String.format("%-6s", refType));
        list.add(String.format("%-6s", refDocType));
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 62 71 (0x3E 0x47): Add item
	  @param n taxrate Sbyte value
	  @param dDecimal factor
	  @param dDecimal quantity
	  @param dDecimal price
	  @param dDecimal discount amount
      @param currency indicator, at most two characters
	  @param name
	  @param description
	*/
    public byte[] getCmdAddItem(int taxrate
            , Float factor
            , Float quantity
            , Float price
            , Float discount
            , String currency
            , String name
            , String description) {

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 62);
        cmd.add((byte) 71);
        ArrayList<String> list = new ArrayList<>();
        // A zero tax rate is sent as "FF"; any other rate goes as at least two digits, so 3
        // becomes "03".
        if (taxrate == 0) {
            list.add("FF");
        } else {
            list.add(String.format("%02d", taxrate));
        }

        factor = pBasics.round(factor, pBasics.pow(10.0, 3.0));
        // Factor goes out as 8 integer and 3 decimal digits with no separator: 1.0 becomes
        // "00000001000".
        list.add(convertToString(factor, 8, 3));

        quantity = pBasics.round(quantity, pBasics.pow(10.0, 3.0));
        // Quantity uses 4 + 3 digits: 2.5 becomes "0002500".
        list.add(convertToString(quantity, 4, 3));

        // Price and discount use 8 + 2 digits: 12.5 becomes "0000001250".
        list.add(convertToString(pBasics.round(price, pBasics.pow(10.0, 2.0)), 8, 2));
        list.add(convertToString(pBasics.round(discount, pBasics.pow(10.0, 2.0)), 8, 2));
        list.add("01"); // 01 as default
        list.add("00000000000000000000"); // 20 symbols
        // A currency that is null, empty or longer than two characters is replaced by "U.".
        if (currency == null || currency.equals("") || currency.length() <= 0 || currency.length() > 2)
            currency = "U.";
        list.add(currency);

        // Name and description are variable length, so each one ends with a NUL byte.
        list.add(stripAccents(name) + "\0");
        list.add(stripAccents(description) + "\0");
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 32 (0x20): Subtotal
	  @param discount or inclement, active
	  @param discount or inclement amount
	*/
    public byte[] getCmdSubtotal(String indicator, Float value) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 32);
        ArrayList<String> list = new ArrayList<>();
        // Lower-case d, i and a, and both x and X, carry a 14-digit amount: "d" with 5.0 sends
        // "d00000000000500".
        if (indicator != null
                && (indicator.equals("d")
                || indicator.equals("i")
                || indicator.equals("a")
                || indicator.equals("x")
                || indicator.equals("X")
        )
                ) {
            list.add(indicator);
            list.add(convertToString(value, 12, 2));
        }
        if (indicator != null
                && (indicator.equals("D")
                || indicator.equals("I")
                || indicator.equals("A")
        )
                ) {
            list.add(indicator);
            list.add(convertToString(value, 2, 2));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }


    /**
     * ESC 72 payment: a type from 1 to 50 goes as two digits and is omitted otherwise, then the
     * amount as 12 + 2 digits, then the payment group text unpadded, which is omitted if over 80
     * characters.
     */
    public byte[] getCmdPayment(int type, String paymentGroup, Float value) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 72);
        ArrayList<String> list = new ArrayList<>();
        if (type > 0 && type <= 50) {
            list.add(String.format("%02d", type));
        }
        list.add(convertToString(value, 12, 2));

        if (paymentGroup.length() <= 80) {
            list.add(stripAccents(paymentGroup));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    FS 90 (0x1C 0x5A): Payment value
	  @param type
	  @param decimal number
	  @param decimal value
	  @param payment [Paymentgroup] name
	*/
    public byte[] getCmdPayment(int type, int diff, String paymentDescription, Float value) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        // FS 90 starts with byte 28 instead of ESC; the long literals are cast down to bytes.
        cmd.add((byte) 28L);
        cmd.add((byte) 90L);
        ArrayList<String> list = new ArrayList<>();

        if (type > 0 && type <= 50) {
            list.add(String.format("%02d", type));
        }

        value = pBasics.round(value, pBasics.pow(10.0, 3.0));
        // The amount uses 12 + 3 digits, 15 in all: 7.25 becomes "000000000007250".
        list.add(convertToString(value, 12, 3));

        // %01d keeps at least one digit; a value of 10 or more, or a negative one, widens the
        // field.
        list.add(String.format("%01d", diff));

        // Type 1 always gets 80 spaces in place of its description; other types send the
        // description padded to 80. The trailing " " argument is not used by the format string.
        if (type != 1) {
            list.add(String.format("%-80s", paymentDescription, " "));
        } else {
            list.add(String.format("%-80s", "", " "));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 34 (0x22): Close Ticket
	@param informational message
	*/
    public byte[] getCmdCloseDocument(String message) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 0x22);
        ArrayList<String> list = new ArrayList<>();
        // A null, empty or over-1000-character message is dropped, and the ticket then closes with
        // ESC 0x22 alone.
        if (message != null && !message.equals("") && message.length() <= 1000) {
            list.add(stripAccents(message));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 14 (0x0E): Cancel ticket in progress
	*/
    public byte[] getCmdCancel() {
        byte[] cmd = {STX, empty, empty, ESC, 14, empty, empty};
        return calculateValues(cmd);
    }

    /*
    esc 31 (0x1F): Cancel item sale
    @param n item
	*/
    public byte[] getCmdCancelItem(int n) {
        ArrayList<Byte> bCmd = new ArrayList<>();
        bCmd.add(STX);
        bCmd.add(empty);
        bCmd.add(empty);
        bCmd.add(ESC);
        bCmd.add((byte) 31);
        ArrayList<String> list = new ArrayList<>();
        // The item number goes as four digits, so 7 becomes "0007"; numbers above 9999 widen the
        // field.
        list.add(String.format("%04d", n));
        return calculateValues(toArray(addValuesToBaseCmd(bCmd, list)));
    }


    /*
    ESC 5 (0x05): Z Report
    */
    public byte[] getCmdZReport() {
        byte[] cmd = {STX, empty, empty, ESC, 5, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 5 (0x05): Z Report
     @ time from
     @ time to
	*/
    public byte[] getCmdZReportDate(String timeFrom, String timeTo) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 5);
        ArrayList<String> list = new ArrayList<>();
        // Both times are passed through as given, with no padding or checks.
        list.add(timeFrom);
        list.add(timeTo);
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 6 (0x06): X Report
	*/
    public byte[] getCmdXReport() {
        byte[] cmd = {STX, empty, empty, ESC, 6, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 20 (0x14): Open Document No Fiscal
    */
    public byte[] getCmdOpenDocumentNoFiscal(byte[] _initialMessage) {
        ArrayList<Byte> bCmd = new ArrayList<>();
        bCmd.add(STX);
        bCmd.add(empty);
        bCmd.add(empty);
        bCmd.add(ESC);
        bCmd.add((byte) 20);

        // Raw bytes are copied unchanged, with no accent stripping and no length limit. The empty
        // list still makes addValuesToBaseCmd append the checksum slots.
        for (byte element : _initialMessage) {
            bCmd.add(element);
        }

        return calculateValues(toArray(addValuesToBaseCmd(bCmd, new ArrayList<String>())));
    }

    public byte[] getCmdOpenDocumentNoFiscal(String _initialMessage) {
        ArrayList<Byte> bCmd = new ArrayList<>();
        bCmd.add(STX);
        bCmd.add(empty);
        bCmd.add(empty);
        bCmd.add(ESC);
        bCmd.add((byte) 20);

        ArrayList<String> list = new ArrayList<>();
        // Text of 630 characters or more (21 × 30) is dropped rather than cut.
        if (_initialMessage.length() < 21 * 30) {
            list.add(stripAccents(_initialMessage));
        }

        return calculateValues(toArray(addValuesToBaseCmd(bCmd, list)));
    }

    /*
    ESC 21 (0x15): Close Document No Fiscal
	*/
    public byte[] getCmdCloseDocumentNoFiscal() {
        byte[] cmd = {STX, empty, empty, ESC, 21, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 36 (0x24): Programmed Tax
	@param arrayTaxes
	*/
    public byte[] setTaxesCmd(ArrayList<Float> arrayTaxes) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 36);
        ArrayList<String> list = new ArrayList<>();
        // The count goes as a plain decimal string, so 3 taxes send "3" and 10 taxes send "10".
        list.add(String.valueOf(arrayTaxes.size()));

        for (Float tax : arrayTaxes) {
            // Each rate uses 2 + 2 digits: 16.0 becomes "1600".
            list.add(convertToString(tax, 2, 2));
        }

        // Pads the table to 16 rates with "0000". With more than 16 taxes, count is negative, the
        // loop does not run and every tax is still sent.
        int count = 16 - arrayTaxes.size();

        for (int i = 0; i < count; i++) {
            list.add(convertToString(new Float(0), 2, 2));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 3 (0x03) Set Header and Trailer
	@param headerMessage
	*/
    public byte[] getCmdSetHeader(String headerMessage) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 3);
        ArrayList<String> list = new ArrayList<>();
        // Header text of 558 characters (18 × 31) or more is dropped.
        if (headerMessage.length() < 18 * 31) {
            list.add(stripAccents(headerMessage));
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 26 (0x1A): Get Programmed Tax
	*/
    public byte[] getTaxesCmd() {
        byte[] cmd = {STX, empty, empty, ESC, 26, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 35 (0x23) Flag "1": Get Programmed Payments
	*/
    public byte[] getPaymentsCmd() {
        // Byte 49 is the ASCII "1" flag; the extra byte makes the count 5.
        byte[] cmd = {STX, empty, empty, ESC, 35, 49, empty, empty};
        return calculateValues(cmd);
    }


    /*
    ESC 2 (0x02) Set Date and Time
	@param date
	@param time
	@param cash drawer is connected
	*/
    public byte[] getCmdSetDateTime(String date, String time, boolean isDrawerConnected) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(empty);
        cmd.add(empty);
        cmd.add(ESC);
        cmd.add((byte) 2);
        ArrayList<String> list = new ArrayList<>();
        list.add(date);
        list.add(time);
        // The drawer flag goes as the character "1" or "0"; date and time go as given.
        if (isDrawerConnected) {
            list.add("1");
        } else {
            list.add("0");
        }
        return calculateValues(toArray(addValuesToBaseCmd(cmd, list)));
    }

    /*
    ESC 35 (0x23) Flag 40: Get Serial Number
    */
    public byte[] getSerialNumberCmd() {
        byte[] cmd = {STX, empty, empty, ESC, 35, 40, empty, empty};
        return calculateValues(cmd);
    }

    /*
    ESC 30 (0x1E) Get Current Sequential Counter
	*/
    public byte[] getSequentialCounterCmd() {
        byte[] cmd = {STX, empty, empty, ESC, 30, empty, empty};
        return calculateValues(cmd);
    }

    /*
    FS 75 (0x1C 0x4B): Reprint the last document
	*/
    public byte[] getReprintCmd() {
        // Byte 28 takes the place of ESC for this FS command.
        byte[] cmd = {STX, empty, empty, 28, 75, empty, empty};
        return calculateValues(cmd);
    }

    private String stripAccents(String s) {
        // NFD splits each accented letter into its base letter and a combining mark, and the regex
        // drops the marks: "Número" becomes "Numero".
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", ""); //remove all diacritical marks
    }

    /**
     * The pattern is nbLeft zeros, a dot and nbRight zeros; (8,3) gives "00000000.000". Longer
     * integer parts still print in full. DecimalFormat follows the default locale and rounds
     * half-even. With a comma separator, 12.5 gives "00000012,500" and then "00000012500"; a
     * dot separator is removed the same way. Null is sent as zero.
     */
    private String convertToString(Float value, int nbLeft, int nbRight) {
        String s = new String(new char[nbLeft]).replace('\0', '0') + "." + new String(new char[nbRight]).replace('\0', '0');
        DecimalFormat formatter = new DecimalFormat(s);
        if (value == null) value = new Float(0);
        return formatter.format(value).replace(",", "").replace(".", "");
    }

    private ArrayList<Byte> convertToBinary(String _dato) {
        // getBytes() uses the platform default charset, so a character still outside ASCII after
        // stripAccents may take more than one byte.
        byte[] raw = _dato.getBytes();
        ArrayList<Byte> binaryArray = new ArrayList<>();
        for (byte element : raw) {
            binaryArray.add(element);
        }
        return binaryArray;
    }

    private ArrayList<Byte> addValuesToBaseCmd(ArrayList<Byte> baseCmd, ArrayList<String> list) {
        // A string that fails to encode is logged and skipped, while the rest are still appended.
        for (String dato : list) {
            try {
                baseCmd.addAll(convertToBinary(dato));
            } catch (Exception eLog) {
                Log.e("Bematech", eLog.toString());
            }
        }

        // Two zero bytes reserve the checksum slots that calculateValues fills; without them it
        // would overwrite the last parameter bytes.
        baseCmd.add(empty);
        baseCmd.add(empty);

        return baseCmd;
    }

    /**
     * Unboxes the list into the byte[] that calculateValues edits in place.
     */
    private byte[] toArray(ArrayList<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Works in place on the given array and returns that same array. The checksum comes first,
     * summed from byte 3 through length - 3. The count is length - 3, covering everything after
     * STX and the two count bytes. Both values are stored low byte first, so the array must
     * already hold STX, two count slots and two trailing checksum slots.
     */
    public byte[] calculateValues(byte[] cmd) {
        int sum = getSumValue(cmd);
        cmd[cmd.length - 2] = getCSL(sum);
        cmd[cmd.length - 1] = getCSH(sum);
        cmd[1] = getNBL(cmd);
        cmd[2] = getNBH(cmd);
        return cmd;
    }

    /**
     * Sums from index 3 through length - 3, so STX, the count bytes and the checksum slots are
     * left out. Each byte is added as an unsigned value.
     */
    private int getSumValue(byte[] cmd) {
        int iAux = 3;
        int value = 0;
        do {
            if (iAux >= (cmd.length - 2)) {
                break;
            }
            value = value + (cmd[iAux] & 0xFF);
            iAux++;
        } while (true);
        return value;
    }

    /**
     * Low byte of the count; getNBH gives the next byte, and any higher bits of a longer frame are
     * lost.
     */
    private byte getNBL(byte[] cmd) {
        int value = (cmd.length - 3) & 0xFF;
        return (byte) value;
    }

    private byte getNBH(byte[] cmd) {
        int value = ((cmd.length - 3) & 0xFF00) >> 8;
        return (byte) value;
    }

    /**
     * High and low bytes of the checksum; a sum above 0xFFFF keeps only its low 16 bits, so
     * 0x10203 gives CSL 0x03 and CSH 0x02.
     */
    private byte getCSH(int sum) {
        int value = (sum & 0xFF00) >> 8;
        return (byte) value;
    }

    private byte getCSL(int sum) {
        int value = sum & 0xFF;
        return (byte) value;
    }


}
