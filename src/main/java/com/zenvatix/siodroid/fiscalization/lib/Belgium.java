package com.zenvatix.siodroid.fiscalization.lib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the byte frames for the Belgian fiscal data module (FDM), reached over TCP at
 * FSC_TAX_IP:FSC_TAX_PORT. Every request is framed as STX, message, ETX, LRC, where the message
 * is the one-letter identifier, the two-digit sequence number, the one-digit retry counter and
 * the fixed-width fields of the request. The LRC is the XOR of every byte after STX, ETX
 * included (as in Hka). BelgiumRespond reads the replies.
 */
public class Belgium {
    private final static String TAG = "Belgium";

    //Protocol Especial characters
    public static byte STX = 0x02;
    public static byte ETX = 0x03;
    public static byte ACK = 0x06;
    public static byte NAK = 0x15;

    // Request identifiers
    public static final char CMD_STATUS = 'S';
    public static final char CMD_IDENTIFICATION = 'I';
    public static final char CMD_PIN = 'P';
    public static final char CMD_HASH = 'H';
    public static final char CMD_STATISTICS = 'X';
    public static final char CMD_TRANSACTION = 'R';
    public static final char CMD_ERROR_MESSAGE = 'E';
    public static final char CMD_DUMP_PORT3 = 'D';
    public static final char CMD_SEND_PORT4 = 'W';

    /**
     * Identifier, sequence number (two digits, modulo 100) and retry counter (one digit, modulo 10).
     */
    private String getHeader(char identifier, int sequenceNumber, int counterNumber) {
        return String.valueOf(identifier) + String.format(Locale.ENGLISH, "%02d", Math.abs(sequenceNumber) % 100)
                + (Math.abs(counterNumber) % 10);
    }

    public byte[] getFullCmd(String cmd) {
        ArrayList<Byte> commandStructure = new ArrayList<>();
        commandStructure.add(STX);
        for (byte b : cmd.getBytes(StandardCharsets.ISO_8859_1))
            commandStructure.add(b);
        commandStructure.add(ETX);
        commandStructure.add(getLRC(commandStructure));

        byte[] cmdArray = new byte[commandStructure.size()];
        for (int i = 0; i < cmdArray.length; i++)
            cmdArray[i] = commandStructure.get(i);
        return cmdArray;
    }

    /**
     * XOR of every byte after the leading STX; 0 when the data does not start with STX.
     */
    public byte getLRC(ArrayList<Byte> data) {
        int lrc = 0x00;
        if (data != null && data.size() > 0 && data.get(0) == STX) {
            for (int i = 1; i < data.size(); i++)
                lrc = lrc ^ data.get(i);
        }
        return (byte) lrc;
    }

    /**
     * The frame runs from STX through ETX, without the LRC being checked.
     */
    public boolean isValidLRC(byte[] frame, byte lrc) {
        ArrayList<Byte> data = new ArrayList<>();
        for (byte b : frame)
            data.add(b);
        return frame.length > 0 && lrc == getLRC(data);
    }

    public byte[] getCmdStatus(int sequenceNumber, int counterNumber) {
        return getFullCmd(getHeader(CMD_STATUS, sequenceNumber, counterNumber));
    }

    public byte[] getCmdFdm(int sequenceNumber, int counterNumber) {
        return getFullCmd(getHeader(CMD_IDENTIFICATION, sequenceNumber, counterNumber));
    }

    /**
     * The PIN goes as five digits; a PIN outside 0..99999 gives null.
     */
    public byte[] setCmdPin(int sequenceNumber, int counterNumber, int pin) {
        if (pin < 0 || pin > 99999)
            return null;
        return getFullCmd(getHeader(CMD_PIN, sequenceNumber, counterNumber) + String.format(Locale.ENGLISH, "%05d", pin));
    }

    public byte[] getCmdStatistics(int sequenceNumber, int counterNumber) {
        return getFullCmd(getHeader(CMD_STATISTICS, sequenceNumber, counterNumber));
    }

    /**
     * Transactions of the given day (yyyyMMdd), at most numberElements (three digits).
     */
    public byte[] getCmdTransactionData(int sequenceNumber, int counterNumber, Calendar date, int numberElements) {
        return getFullCmd(getHeader(CMD_TRANSACTION, sequenceNumber, counterNumber) + getDay(date) + getElements(numberElements));
    }

    public byte[] getCmdErrorMessage(int sequenceNumber, int counterNumber, Calendar date, int numberElements) {
        return getFullCmd(getHeader(CMD_ERROR_MESSAGE, sequenceNumber, counterNumber) + getDay(date) + getElements(numberElements));
    }

    public byte[] getCmdDumpPort3(int sequenceNumber, int counterNumber, int numberOfBytes) {
        return getFullCmd(getHeader(CMD_DUMP_PORT3, sequenceNumber, counterNumber) + String.format(Locale.ENGLISH, "%06d", Math.max(0, numberOfBytes)));
    }

    /**
     * Sends text (hex text, as from asciiToHex) of numberElements characters to port 4 under
     * the order number (six characters, padded left).
     */
    public byte[] getCmdSendToPort4(int sequenceNumber, int counterNumber, String orderNumber, String text, int numberElements) {
        if (orderNumber == null || text == null)
            return null;
        return getFullCmd(getHeader(CMD_SEND_PORT4, sequenceNumber, counterNumber) + paddingLeft(orderNumber, 6)
                + String.format(Locale.ENGLISH, "%04d", Math.max(0, numberElements)) + text);
    }

    /**
     * Hash and sign request of a ticket: date (8), time (6), user social security number (11),
     * production number (14), ticket number (6), event label (2), ticket total (11), then four
     * pairs of VAT rate (4) and total (11), and the SHA-1 of the ticket body (40). Any field of
     * another length, or null, gives null.
     */
    public byte[] getCmdHash(int sequenceNumber, int counterNumber, String date, String time, String ssn, String prodNumber,
                             String ticketNumber, String eventCode, String totalAmount,
                             String vat1, String total1, String vat2, String total2,
                             String vat3, String total3, String vat4, String total4, String hash) {
        String[] fields = {date, time, ssn, prodNumber, ticketNumber, eventCode, totalAmount,
                vat1, total1, vat2, total2, vat3, total3, vat4, total4, hash};
        int[] sizes = {8, 6, 11, 14, 6, 2, 11, 4, 11, 4, 11, 4, 11, 4, 11, 40};

        StringBuilder message = new StringBuilder(getHeader(CMD_HASH, sequenceNumber, counterNumber));
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null || fields[i].length() != sizes[i])
                return null;
            message.append(fields[i]);
        }
        return getFullCmd(message.toString());
    }

    /**
     * 35-byte search packet broadcast on BelgiumConfig.broadcastPort; the modules answer with their
     * configuration (see BelgiumConfig).
     */
    public byte[] getCmdBroadcast() {
        byte[] command = new byte[BelgiumConfig.CONFIG_SIZE];
        command[0] = BelgiumConfig.KIND_SEARCH;
        return command;
    }

    private String getDay(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return format.format((date != null ? date : Calendar.getInstance()).getTime());
    }

    private String getElements(int numberElements) {
        return String.format(Locale.ENGLISH, "%03d", Math.max(0, Math.min(999, numberElements)));
    }

    private String paddingLeft(String data, int size) {
        if (data.length() >= size)
            return data;
        return new String(new char[size - data.length()]).replace('\0', ' ') + data;
    }

    /**
     * "AB" gives "4142": two upper-case hex digits per character (ISO-8859-1).
     */
    public static String asciiToHex(String ascii) {
        StringBuilder hex = new StringBuilder();
        for (byte b : ascii.getBytes(StandardCharsets.ISO_8859_1))
            hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    /**
     * SHA-1 of the UTF-8 text as 40 upper-case hex digits; "" if the digest is not available.
     */
    public static String getSHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02X", b & 0xFF));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
