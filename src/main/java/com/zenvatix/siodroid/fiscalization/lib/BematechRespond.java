/*
 * Parses a fiscal printer reply held in a Command and records its fields as name/value pairs in
 * the command's result list. getRespond is the entry point: it acts only when both status and
 * reply are present and the reply starts with ACK, then picks a parser from the command's
 * description and logs the reply when debugging is on. Most parsers read ST1 and ST2 from the last
 * two bytes, while payment and reprint read them at fixed offsets 3 and 4. Bytes are reported as
 * unsigned hex text through byteToHexString.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

public class BematechRespond {
    private static final String TAG = "BematechRespond";

    /**
     * Debug lines are written only while Fiscal.isDebuging is set.
     */
    private void logD(String msg) {

        if (Fiscal.isDebuging) Log.d(TAG, msg);
    }

    public Command getRespond(Command cmd) {
        // A reply without ACK, or a command with no status or no reply, is returned with no pairs
        // added.
        if (cmd.getStatus() != null && cmd.getRespond() != null) {
            byte[] bRespond = cmd.getRespond();
            if (bRespond[0] == Bematech.ACK) {
                int iAux = 0;
                // The description is first mapped to a parser code and then dispatched, so a new
                // reply type needs a case in both switches.
                switch (cmd.getDescription()) {
                    case "getTaxes":
                        iAux = 1;
                        break;
                    case "getPayments":
                        iAux = 2;
                        break;
                    case "getSequentialCounter":
                        iAux = 3;
                        break;
                    case "getSerialNumber":
                        iAux = 4;
                        break;
                    case "getReprintCmd":
                        iAux = 5;
                        break;
                    case "payment":
                        iAux = 0;
                        break;
                    default:
                        iAux = -1;
                }
                switch (iAux) {
                    case 1:
                        cmd = getTaxes(cmd);
                        break;
                    case 2:
                        cmd = getPayments(cmd);
                        break;
                    case 3:
                        cmd = getSequentialCounter(cmd);
                        break;
                    case 4:
                        cmd = getSerialNumber(cmd);
                        break;
                    case 5:
                        cmd = getReprintCmd(cmd);
                        break;
                    case 0:
                        cmd = payment(cmd);
                        break;
                    default:
                        // An unknown description is parsed only when the reply is exactly ACK, ST1
                        // and ST2. Any other length is logged through Log.d whether or not
                        // debugging is on, and left unparsed.
                        if (cmd.getRespond().length == 3) {
                            cmd = getDefault(cmd);
                        } else {
                            Log.d(TAG, "getRespond() " + "doesn't recognize this command " + cmd.getDescription());
                        }
                }
            }
        }
        // Runs for every command, parsed or not.
        String strCmd = cmd.toStringRespondValue();
        logD(cmd.getDescription() + "Cmd: " + strCmd);
        return cmd;
    }

    private Command getDefault(Command cmd) {
        byte[] bRespond = cmd.getRespond();
        String value = byteToHexString(bRespond[1]);
        cmd.getResult().add(new Pair("ST1", value));
        value = byteToHexString(bRespond[2]);
        cmd.getResult().add(new Pair("ST2", value));

        return cmd;
    }

    private Command payment(Command cmd) {
        // Expects at least five bytes: two data bytes at indexes 1 and 2, then ST1 and ST2 at 3
        // and 4 rather than at the end.
        byte[] bRespond = cmd.getRespond();
        String value = byteToHexString(bRespond[1]);
        cmd.getResult().add(new Pair("value1", value));

        value = byteToHexString(bRespond[2]);
        cmd.getResult().add(new Pair("value2", value));

        value = byteToHexString(bRespond[3]);
        cmd.getResult().add(new Pair("ST1", value));

        value = byteToHexString(bRespond[4]);
        cmd.getResult().add(new Pair("ST2", value));

        return cmd;
    }

    private Command getTaxes(Command cmd) {
        byte[] bRespond = cmd.getRespond();
        try {
            logD("getTaxes");
            byte[] bValue = new byte[1];
            System.arraycopy(bRespond, 1, bValue, 0, bValue.length);
            // Moves iStart past the one-byte count to the first tax.
            int iStart = 1 + bValue.length;
            String strValue = convertByteToString(bValue);
            cmd.getResult().add(new Pair("number", strValue));
            bValue = new byte[2];
            // The count byte's hex text is parsed as decimal: 0x03 gives 3 and 0x10 gives 10,
            // while 0x0A gives "a" and throws NumberFormatException, which the catch logs.
            int iCount = Integer.parseInt(strValue);

            for (int i = 1; i <= iCount; i++) {
                // Each tax is two bytes read as "XX.YY": 0x18 0x00 gives "18.00".
                System.arraycopy(bRespond, iStart, bValue, 0, bValue.length);
                strValue = convertByteToString(bValue);
                cmd.getResult().add(new Pair("tax" + i, strValue));
                iStart = iStart + bValue.length;
            }
            iCount = cmd.getRespond().length;
            String value = byteToHexString(bRespond[iCount - 2]);
            cmd.getResult().add(new Pair("ST1", value));
            value = byteToHexString(bRespond[iCount - 1]);
            cmd.getResult().add(new Pair("ST2", value));
        } catch (Exception eLog) {
            Log.e(TAG, eLog.toString());
        }

        return cmd;
    }

    private Command getPayments(Command cmd) {
        byte[] bRespond = cmd.getRespond();
        try {
            logD("getPayments");
            // Reads 16 names of 16 bytes each, starting after ACK. Spaces are removed, including
            // any inside a name. A reply shorter than 257 bytes makes arraycopy throw, so the
            // catch skips the status pairs.
            byte[] bValue = new byte[16];
            int iStart = 1;

            for (int i = 1; i <= 16; i++) {
                System.arraycopy(bRespond, iStart, bValue, 0, bValue.length);
                String retorno = new String(bValue);
                retorno = retorno.replaceAll(" ", "");
                cmd.getResult().add(new Pair("payment" + i, retorno));
                iStart = iStart + bValue.length;
            }
            int iCount = cmd.getRespond().length;
            String value = byteToHexString(bRespond[iCount - 2]);
            cmd.getResult().add(new Pair("ST1", value));
            value = byteToHexString(bRespond[iCount - 1]);
            cmd.getResult().add(new Pair("ST2", value));
        } catch (Exception eLog) {
            Log.e(TAG, eLog.toString());
        }

        return cmd;
    }

    private String convertByteToString(byte[] bValue) {
        String strResult = "";

        for (int i = 0; i < bValue.length; i++) {
            // Concatenates unsigned hex digits, zero-padding every byte but the first: 0x00 0x01
            // 0x23 gives "0" + "01" + "23". A dot follows the first byte of a two-byte value and
            // the second byte of a four-byte one, so 0x18 0x00 becomes "18.00".
            strResult = strResult + (i > 0 && (bValue[i] & 0xFF) < 0x10 ? "0" : "") + byteToHexString(bValue[i]);
            if ((i == 0 && bValue.length == 2) || (i == 1 && bValue.length == 4)) {
                strResult = strResult + ".";
            }
        }

        return strResult;
    }

    private String byteToHexString(byte value) {
        // Masks to 0..255 before formatting, so 0x80 gives "80" rather than a negative value;
        // there is no leading zero, so 0x05 gives "5".
        int x = value & 0xFF;
        return Integer.toHexString(x);
    }

    private Command getSerialNumber(Command cmd) {
        byte[] bRespond = cmd.getRespond();

        // The text lies between ACK and the two status bytes; a reply of three bytes or fewer adds
        // only ST1 and ST2.
        if (bRespond.length > 3) {
            byte[] bValue = new byte[bRespond.length - 3];
            System.arraycopy(bRespond, 1, bValue, 0, bValue.length);
            String strValue = new String(bValue);
            strValue = strValue.replaceAll(" ", "");
            cmd.getResult().add(new Pair("serial number", strValue));
        }

        String value = byteToHexString(bRespond[bRespond.length - 2]);
        cmd.getResult().add(new Pair("ST1", value));
        value = byteToHexString(bRespond[bRespond.length - 1]);
        cmd.getResult().add(new Pair("ST2", value));

        return cmd;
    }

    private Command getSequentialCounter(Command cmd) {
        byte[] bRespond = cmd.getRespond();

        if (bRespond.length > 3) {
            byte[] bValue = new byte[bRespond.length - 3];
            System.arraycopy(bRespond, 1, bValue, 0, bValue.length);
            String strValue = convertByteToString(bValue);
            // Left-pads with zeros to six characters; 0x00 0x01 0x23 gives "00123" and then
            // "000123". Longer values are not cut.
            strValue = String.format("%6s", strValue).replace(" ", "0");
            cmd.getResult().add(new Pair("sequential counter", strValue));
        }
        String value = byteToHexString(bRespond[bRespond.length - 2]);
        cmd.getResult().add(new Pair("ST1", value));
        value = byteToHexString(bRespond[bRespond.length - 1]);
        cmd.getResult().add(new Pair("ST2", value));

        return cmd;
    }

    private Command getReprintCmd(Command cmd) {
        byte[] bRespond = cmd.getRespond();
        // Uses the same fixed layout as payment: two data bytes, then ST1 and ST2 at indexes 3 and
        // 4.
        String value = byteToHexString(bRespond[1]);
        cmd.getResult().add(new Pair("value1", value));
        value = byteToHexString(bRespond[2]);
        cmd.getResult().add(new Pair("value2", value));
        value = byteToHexString(bRespond[3]);
        cmd.getResult().add(new Pair("ST1", value));
        value = byteToHexString(bRespond[4]);
        cmd.getResult().add(new Pair("ST2", value));

        return cmd;
    }
}
