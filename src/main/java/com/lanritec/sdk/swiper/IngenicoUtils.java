/*
 * Static helpers for a card terminal driven through the rba_sdk library. They turn colon-separated
 * EMV tag records into either a tag-plus-value hex string (formattedTagForData, which hex-encodes
 * text values through stringToHex) or a one-entry tag-to-value map (hashmapForTagData).
 * findEmvStatus reads a status field from RBA_API and renders it as a labelled line, and findTAG
 * maps a prefixed tag key to a description. The remaining helpers trim a serial number, mask a
 * card number and decode Base64. The methods keep no shared state, so they can be called in any
 * order.
 */
package com.lanritec.sdk.swiper;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * The private constructor leaves the static methods as the only way to use this class. None of
 * them reads or writes a field other than the TAG constant.
 */
class IngenicoUtils {
    public static final String TAG = IngenicoUtils.class.getSimpleName();

    private IngenicoUtils() {
        //do not instantiate
    }

    /**
     * Expects exactly three colon-separated fields: a one-letter prefix plus the tag, a middle
     * field, and a format letter plus the value. It returns tag + middle field + hex value. For
     * example, "T9F02:6:h000000001000" gives "9F02" + "6" + "000000001000" = "9F026000000001000".
     * It returns "" when the record has a 'D' prefix, when the tag starts with FF or 57, or when
     * the format letter is neither 'h' nor 'a'. Callers must pass a non-empty first field with a
     * tag of at least two characters and a non-empty third field, or charAt or substring throws.
     */
    public static String formattedTagForData(String EMVData) {
        StringBuilder tempData = new StringBuilder();
        // String.split drops trailing empty fields, so "T50:4:" yields two parts and is rejected.
        // A value that itself contains colons yields more than three parts and is also rejected
        // here, while hashmapForTagData rejoins such values.
        String[] line = EMVData.split(":");
        if (line.length != 3) {
            return "";
        }
        // Only a leading 'D' is refused. Any other first character passes and is cut off as the
        // prefix in the next step.
        if (line[0].charAt(0) == 'D') { //allows only card data T tags
            return "";
        } else {
            // The tag is everything after the one-character prefix. For example, "T5F2A" becomes
            // "5F2A".
            String tag = line[0].substring(1);
            tempData.append(tag);
            // At this point tempData holds only the tag, so this compares the tag's first two
            // characters, ignoring case. Any tag beginning with FF or 57 (for example "57", the
            // Track 2 tag in findTAG) is dropped from the output.
            if (tempData.substring(0, 2).equalsIgnoreCase("FF") || tempData.substring(0, 2).equalsIgnoreCase("57")) {
                return "";
            }
            // The middle field is copied unchanged between the tag and the value, with no
            // conversion or check.
            tempData.append(line[1]);
            // The first character of the third field is the format marker. The rest of that field
            // is the value.
            char apiFormat = line[2].charAt(0);
            // 'h' means the value is already hex and is appended after the marker is removed. 'a'
            // means it is text, so "aVISA" becomes stringToHex("VISA") = "56495341".
            if (apiFormat == 'h') {
                tempData.append(line[2].substring(1));
            } else if (apiFormat == 'a') {
                tempData.append(stringToHex(line[2].substring(1)));
            } else {
                return "";
            }
            return tempData.toString();
        }
    }

    /**
     * Builds a map holding one entry, from tag to raw value. For "T9F1A:2:h0840" the entry is
     * "9F1A" -> "0840". The middle field is discarded, and unlike formattedTagForData the value is
     * never hex-converted, and 'D' records and FF/57 tags are kept. With fewer than three fields
     * the map holds the single entry "" -> "".
     */
    public static HashMap<String, String> hashmapForTagData(String EMVGeneratedData) {
        HashMap<String, String> volumeMap = new HashMap<>();
        String[] line = EMVGeneratedData.split(":");
        String tag;
        String tagData = "";
        //"TXXXX:Y:hZZZZ"
        if (line.length < 3) {
            volumeMap.put("", "");
            return volumeMap;
        }
        // replaceAll treats "T" as a regex and removes every uppercase T in the field, not only
        // the prefix. A 'D' prefix is left in place, so "D9000" stays "D9000".
        tag = line[0].replaceAll("T", "");
        // For example, "T9F21:6:a12:30:00" splits into five parts. After the first two are removed
        // and the marker is stripped, the pieces "12", "30" and "00" are rejoined as "12:30:00".
        if (line.length > 3) {  //for tags whose data has colons in it's value
            List<String> newArray = new ArrayList<String>();
            Collections.addAll(newArray, line);
            // Two removals at index 0 drop the tag field and then the middle field. This leaves
            // the value's first piece at index 0.
            newArray.remove(0);
            newArray.remove(0);
            String oldData = newArray.get(0);
            // Only the first piece carries the format marker, because the later pieces were split
            // out of the value itself.
            String newData = oldData.substring(1);
            newArray.set(0, newData);
            // A colon is put back between neighbouring pieces but not after the last one. This
            // restores the value as it was before the split.
            for (int i = 0; i < newArray.size(); i++) {
                tagData += newArray.get(i);
                if (i < newArray.size() - 1) {
                    tagData += ":";
                }
            }
        } else {
            // The format letter is removed without being checked. For "T50:4:a", the value becomes
            // "".
            tagData = line[2].substring(1);
        }
        volumeMap.put(tag, tagData);
        return volumeMap;
    }

    /**
     * Encodes the string's bytes in the platform default charset as lowercase hex, two digits per
     * byte. "AB" gives "4142", and an empty string gives "".
     */
    public static String stringToHex(String string) {
        StringBuilder hexString = new StringBuilder();
        byte[] rawBytes = string.getBytes();
        for (int x = 0; x < rawBytes.length; x++) {
            // Each byte is taken as 0 to 255 and written as exactly two lowercase digits, e.g. a
            // tab (0x09) gives "09" and 0xC3 gives "c3".
            int val = rawBytes[x] & 0xFF;
            // OR-ing with 0x100 forces a three-digit hex result, and substring(1) drops the
            // leading '1'. This is what zero-pads small bytes: 9 becomes 0x109, then "109", then
            // "09".
            hexString.append(Integer.toHexString(0x100 | val).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Keeps the first 14 characters of the reply. For example, "12345678901234ABC" gives
     * "12345678901234", and an input of exactly 14 characters comes back unchanged. A null input,
     * or one shorter than 14 characters, returns null.
     */
    public static String extractDeviceSerialNumber(String rbod) {
        if (rbod != null && rbod.length() >= 14) {
            rbod = rbod.substring(0, 14);
        } else {
            rbod = null;
        }
        return rbod;
    }

    /**
     * Masks the pan beginning at the 7th digit and ending at the 4th from the last non-inclusive
     *
     * @param rawCardNumber get full  card number
     * @return masked card number
     */
    public static String maskedPan(String rawCardNumber) {
        // For a 16-digit number the result is 6 kept digits, 6 X's and 4 kept digits. For example,
        // "4111111111111111" gives "411111XXXXXX1111". The input must be at least 6 characters
        // long, or the first substring throws.
        StringBuilder maskedPan = new StringBuilder();
        final String firstSixNumbers, lastFourNumbers;
        final int toBeMaskedLength;
        //check BIN
        firstSixNumbers = rawCardNumber.substring(0, 6);
        maskedPan.append(firstSixNumbers);
        lastFourNumbers = rawCardNumber.substring(rawCardNumber.length() - 4);
        // The masked length is the total length minus 10. At exactly 10 digits the output equals
        // the input. Below 10, the first six and last four overlap and digits repeat: "12345678"
        // gives "123456" + "5678".
        toBeMaskedLength = (rawCardNumber.length() - (firstSixNumbers.length() + lastFourNumbers.length()));
        // Skipping the loop when the count is zero or negative means short numbers get no X's at
        // all.
        if (toBeMaskedLength > 0) {
            for (int i = 0; i < toBeMaskedLength; i++) {
                maskedPan.append('X');
            }
        }
        maskedPan.append(lastFourNumbers);
        return maskedPan.toString();
    }



    /**
     * Reads one EMV status field from the terminal and returns a line of the form "<label padded
     * with spaces>= <code> | <meaning>". Every case except F28 ignores cReceivedData and calls
     * RBA_API.GetParam with the same enum value that selected the case. For example, a chip-card
     * field value of "I" gives "EMV Current Packet Number         = I | Chip Card is Inserted
     * ***".
     */
    public static String findEmvStatus(PARAMETER_ID emv_status, String cReceivedData) {
//This function is used to Check EMV Status
        String cResValue, cStatusValue = "ERROR";
        // The switch and each GetParam call use the same constant. To add a field, you need a new
        // case that does both and returns its own label.
        switch (emv_status) {
            case P33_01_RES_F1_CHIP_CARD:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Chip Card is Not Inserted";
                } else if (cResValue.equals("I")) {
                    cStatusValue = "I | Chip Card is Inserted ***";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Chip Card Removed ***";
                }
                return "EMV Current Packet Number         = " + cStatusValue;
            case P33_01_RES_F2_EMV_STARTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | EMV Process Has Not Started";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | EMV Process Has Started ***";
                }
                return "EMV Started                       = " + cStatusValue;
            case P33_01_RES_F3_EMV_COMPLETED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Not Completed";
                } else if (cResValue.equals("C")) {
                    cStatusValue = "C | Completed (e.g., case of refund) ***";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | Completed with approval (e.g., case of purchase or refund) ***";
                } else if (cResValue.equals("D")) {
                    cStatusValue = "D | Completed with decline (e.g., case of purchase/refund) ***";
                } else if (cResValue.equals("E")) {
                    cStatusValue = "E | Error or incompletion reason ***";
                }
                return "EMV Completed                     = " + cStatusValue;
            case P33_01_RES_F4_LANGUAGE_SELECTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Not selected";
                } else if (cResValue.equals("M")) {
                    cStatusValue = "M | Manually Selected ***";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | Automatically Selected ***";
                }
                return "Language Selection                = " + cStatusValue;
            case P33_01_RES_F5_APP_SELECTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Not selected";
                } else if (cResValue.equals("M")) {
                    cStatusValue = "M | Manually selected ***";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | Automatically selected ***";
                }
                return "Application Selection             = " + cStatusValue;
            case P33_01_RES_F6_APP_CONFIRMED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Not confirmed";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | Confirmation accepted ***";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Confirmation rejected ***";
                }
                return "Application Confirmed             = " + cStatusValue;
            case P33_01_RES_F7_REWARD_REQ_RECEIVED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Rewards request is not received";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Rewards request is received ***";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Rewards response sent ***";
                }
                return "Reward Request Received           = " + cStatusValue;
            case P33_01_RES_F8_PAYMENT_TYPE_RECEIVED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Payment type request is not received";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Payment type request is received ***";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Payment type response sent ***";
                }
                return "Payment Type Received             = " + cStatusValue;
            case P33_01_RES_F9_AMOUNT_CONFIRMED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Amount not confirmed.";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | Amount confirmation accepted ***";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Amount confirmation rejected ***";
                }
                return "Amount Confirmed                  = " + cStatusValue;
            case P33_01_RES_F10_LAST_PIN_TRY:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | This is not the last PIN try";
                } else if (cResValue.equals("L")) {
                    cStatusValue = "L | This is the last PIN try ***";
                }
                return "Last Pin Try                      = " + cStatusValue;
            case P33_01_RES_F11_OFFLINE_PIN_ENTERED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Offline PIN is not entered";
                } else if (cResValue.equals("P")) {
                    cStatusValue = "P | Offline PIN is entered ***";
                }
                return "Offline PIN Entered               = " + cStatusValue;
            case P33_01_RES_F12_ACCOUNT_TYPE_SELECTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Account type is not selected";
                } else if (cResValue.equals("C")) {
                    cStatusValue = "C | Checking account type is selected ***";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Savings account type is selected ***";
                }
                return "Account Type Selected             = " + cStatusValue;
            case P33_01_RES_F13_AUTH_REQ_SENT:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Authorization request is not sent";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Authorization request is sent ***";
                } else if (cResValue.equals("F")) {
                    cStatusValue = "F | Authorization request failed to send ***";
                }
                return "Authorization Request Sent        = " + cStatusValue;
            case P33_01_RES_F14_AUTH_RES_RECEIVED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Authorization response is not received";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Authorization response is received ***";
                } else if (cResValue.equals("T")) {
                    cStatusValue = "T | Internal PIN pad timeout on authorization response ***";
                } else if (cResValue.equals("H")) {
                    cStatusValue = "H | Register indication of no Host available; down or timeout ***";
                }
                return "Authorization Response Received   = " + cStatusValue;
            case P33_01_RES_F15_CONFIRMATION_RES_SENT:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Confirmation response is not sent";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Confirmation response is sent ***";
                } else if (cResValue.equals("F")) {
                    cStatusValue = "F | Confirmation response failed to send ***";
                }
                return "Confirmation Response Sent        = " + cStatusValue;
            case P33_01_RES_F16_TRANSACTION_CANCELLED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Transaction is not cancelled";
                } else if (cResValue.equals("C")) {
                    cStatusValue = "C | Transaction is cancelled ***";
                }
                return "Transaction Cancelled             = " + cStatusValue;
            case P33_01_RES_F17_CARD_CANNOT_READ:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Card data is not invalid or is not detected";
                } else if (cResValue.equals("I")) {
                    cStatusValue = "I | Card data is invalid but fallback is allowed ***";
                } else if (cResValue.equals("N")) {
                    cStatusValue = "N | Card data invalid, fallback data not allowed due to being an Interac debit transaction ***";
                }
                return "Cannot Read Card                  = " + cStatusValue;
            case P33_01_RES_F18_CARD_OR_APP_BLOCKED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Card or application block is not detected";
                } else if (cResValue.equals("B")) {
                    cStatusValue = "B | Card or application block is detected ***";
                }
                return "Card or Application Blocked       = " + cStatusValue;
            case P33_01_RES_F19_ERROR_DETECTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | No fatal error is detected";
                } else if (cResValue.equals("F")) {
                    cStatusValue = "F | Fatal error is detected ***";
                } else if (cResValue.equals("K")) {
                    cStatusValue = "K | Track 2 data consistency failed ***";
                } else if (cResValue.equals("O")) {
                    cStatusValue = "O | User interface timeout ***";
                }
                return "Error Detected                    = " + cStatusValue;
            case P33_01_RES_F20_PREMATURE_CARD_REMOVAL:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | No premature card removal was detected";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Premature card removal was detected ***";
                }
                return "Premature Card Removal            = " + cStatusValue;
            case P33_01_RES_F21_CARD_NOT_SUPPORTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | No status is available";
                } else if (cResValue.equals("N")) {
                    cStatusValue = "N | Card is not supported (e.g., Application ID is not found) ***";
                }
                return "Card Not Supported                = " + cStatusValue;
            case P33_01_RES_F22_MAC_VERIFICATION:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | No MAC verification performed in transaction";
                } else if (cResValue.equals("P")) {
                    cStatusValue = "P | MAC verification passed ***";
                } else if (cResValue.equals("F")) {
                    cStatusValue = "F | MAC verification failed ***";
                }
                return "MAC Verification                  = " + cStatusValue;
            case P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Post confirmation wait has not been started";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Post confirmation wait has started ***";
                }
                return "Post Confirm Start to Wait        = " + cStatusValue;
            case P33_01_RES_F24_SIGNATURE_REQUEST:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | No signature request has been detected and started";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Signature request has been detected and started ***";
                } else if (cResValue.equals("E")) {
                    cStatusValue = "E | Signature request has completed ***";
                }
                return "Signature Requested               = " + cStatusValue;
            case P33_01_RES_F25_TRANSACTION_PREPARATION_SENT:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Transaction preparation response not sent";
                } else if (cResValue.equals("S")) {
                    cStatusValue = "S | Transaction preparation response sent ***";
                } else if (cResValue.equals("F")) {
                    cStatusValue = "F | Transaction preparation response failed to send ***";
                }
                return "Transaction Preparation Sent      = " + cStatusValue;
            case P33_01_RES_F26_EMV_FLOW_SUSPENDED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Suspend operation did not occur";
                } else if (cResValue.equals("1")) {
                    cStatusValue = "1 | EMV flow is suspended ***";
                } else if (cResValue.equals("0")) {
                    cStatusValue = "0 | EMV flow is resumed ***";
                }
                return "EMV Flow Suspended                = " + cStatusValue;
            case P33_01_RES_F27_ONLINE_PIN_REQUESTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Initialized state at start of the transaction";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | PIN entry request ***";
                } else if (cResValue.equals("C")) {
                    cStatusValue = "C | PIN entry cancelled (failed due to invalid PIN) ***";
                } else if (cResValue.equals("A")) {
                    cStatusValue = "A | PIN block is Accepted and valid ***";
                }
                return "Online PIN Requested              = " + cStatusValue;
            case P33_01_RES_F28_CURRENT_EMV_STEP:
                // F28 is the only case that reads cReceivedData, and it does not call GetParam.
                // The letters A to T map to the steps of the EMV flow. The map is rebuilt on every
                // call.
                Map<String, String> states = new HashMap<>();
                states.put("A", "A | EMV start");
                states.put("B", "B | Select language service");
                states.put("C", "C | Select AID service");
                states.put("D", "D | Cardholder AID confirmation");
                states.put("E", "E | Application final selection");
                states.put("F", "F | Get amount at application selection");
                states.put("G", "G | Get cash back amount");
                states.put("H", "H | Set proprietary tags at application selection");
                states.put("I", "I | Read application data PAN ready (to stop for non-full EMV)");
                states.put("J", "J | Set payment type");
                states.put("K", "K | Read application data change amount");
                states.put("L", "L | Amount confirmation");
                states.put("M", "M | Account selection");
                states.put("N", "N | Offline PIN entry");
                states.put("O", "O | Online PIN entry");
                states.put("P", "P | Last transaction data request");
                states.put("Q", "Q | Terminal action analysis (to stop for non-full EMV)");
                states.put("R", "R | Set proprietary tags before online authorization");
                states.put("S", "S | Online authorization in progress");
                states.put("T", "T | EMV stop");
                // HashMap.get returns null for an unknown or null code, and string concatenation
                // prints it as "null". So "Z" gives "Current EMV Step                  = null".
                return "Current EMV Step                  = " + states.get(cReceivedData);
            case P33_01_RES_F29_CLESS_TRANSACTION_STARTED:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F29_CLESS_TRANSACTION_STARTED);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Initialized state at start of transaction";
                } else if (cResValue.equals("0")) {
                    cStatusValue = "0 | Contactless transaction stopped ***";
                } else if (cResValue.equals("1")) {
                    cStatusValue = "1 | Contactless transaction started ***";
                }
                return "Contactless Transaction Started   = " + cStatusValue;
            case P33_01_RES_F30_CLESS_ERROR_FLAG:
                cResValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F30_CLESS_ERROR_FLAG);
                if (cResValue.equals("-")) {
                    cStatusValue = "- | Initialized state at start of transaction";
                } else if (cResValue.equals("C")) {
                    cStatusValue = "C | Collision was detected ***";
                } else if (cResValue.equals("R")) {
                    cStatusValue = "R | Re-tap required ***";
                }
                return "Contactless Error Flag            = " + cStatusValue;
            // Any PARAMETER_ID without a case above returns this message without calling GetParam.
            default:
                return "Cannot Find EMV Status Param";
        }
    }

    /**
     * <p>Looks up the description of a used EMV tag.</p>
     *
     * @param cTAG EMV TAG Got From Parsed EMV Data
     * @return str TAG Description, empty if unknown, null if the tag length is out of range
     */

    public static String findTAG(String cTAG) {
        // Keys include their one-letter prefix, 'T' for card tags or 'D' for driver tags, so they
        // match the first field of the records parsed above, not the stripped tag from
        // hashmapForTagData. A key shorter than 2 or longer than 7 characters returns null, which
        // is different from the "" returned for an unknown key of valid length. A null argument
        // throws at length().
        if (cTAG.length() < 2 || cTAG.length() > 7) {
            return null;
        }
        String str;
        // A switch on a String compares with equals, so matching is case-sensitive: "T9F02" finds
        // "Amount, Authorised (Numeric)" but "t9f02" does not.
        switch (cTAG) {
            case "T4F":
                str = "Application Identifier (AID)";
                break;
            case "T50":
                str = "Application Label";
                break;
            case "T57":
                str = "Track 2 Equivalent Data";
                break;
            case "T82":
                str = "Application Interchange Profile";
                break;
            case "T84":
                str = "Dedicated File (DF) Name";
                break;
            case "T8A":
                str = "Authorization Response Code";
                break;
            case "T8E":
                str = "Cardholder Verification Method (CVM) List ";
                break;
            case "T95":
                str = "Terminal Verification Results";
                break;
            case "T9A":
                str = "Transaction Date";
                break;
            case "T9B":
                str = "Transaction Status Information ";
                break;
            case "T9C":
                str = "Transaction Type";
                break;
            case "T5F2A":
                str = "Transaction Currency Code";
                break;
            case "T5F34":
                str = "Application Primary Account Number (PAN) Sequence Number";
                break;
            case "T9F02":
                str = "Amount, Authorised (Numeric)";
                break;
            case "T9F03":
                str = "Amount, Other (Numeric)";
                break;
            case "T9F06":
                str = "Application Identifier (AID) terminal";
                break;
            case "T9F07":
                str = "Application Usage Control";
                break;
            // Both tags share one description through fall-through, so callers cannot tell them
            // apart by the returned text.
            case "T9F08":
            case "T9F09":
                str = "Application Version Number";
                break;
            case "T9F0D":
                str = "Issuer Action Code Default";
                break;
            case "T9F0E":
                str = "Issuer Action Code  Denial";
                break;
            case "T9F0F":
                str = "Issuer Action Code  Online";
                break;
            case "T9F10":
                str = "Issuer Application Data";
                break;
            case "T9F1A":
                str = "Terminal Country Code";
                break;
            case "T9F1E":
                str = "Interface Device (IFD) Serial Number";
                break;
            case "T9F21":
                str = "Transaction Time ";
                break;
            case "T9F26":
                str = "Application Cryptogram";
                break;
            case "T9F27":
                str = "Cryptogram Information Data";
                break;
            case "T9F33":
                str = "Terminal Capabilities ";
                break;
            case "T9F34":
                str = "Cardholder Verification Method (CVM) Results ";
                break;
            case "T9F35":
                str = "Terminal Type";
                break;
            case "T9F36":
                str = "Application Transaction Counter (ATC)";
                break;
            case "T9F37":
                str = "Unpredictable Number";
                break;
            case "T9F41":
                str = "Transaction Sequence Counter";
                break;
            case "T9F53":
                str = "Transaction Category Code";
                break;
            //card specific tags
            case "T5A":
                str = "Application Primary Account Number (PAN)";
                break;
            case "T5F20":
                str = "Cardholder Name";
                break;
            case "T5F24":
                str = "Application Expiration Date";
                break;
            case "T5F28":
                str = "Issuer Country Code";
                break;
            case "T5F2D":
                str = "Language Preference";
                break;
            case "T5F30":
                str = "Service Code";
                break;

            //driver specific tags
            case "D100E":
                str = "User Language ";
                break;
            case "D1005":
                str = "Transaction Type";
                break;
            case "D1003":
                str = "Confirmation Response Code";
                break;
            case "D9000":
                str = "Card Payment Type";
                break;
            case "D9001":
                str = "Card Entry Mode";
                break;
            // An unknown key of valid length returns "" and prints a line to standard output
            // rather than to the Android log. For example, "T9F99" returns "" and logs "*** EMV
            // TAG LookUp Unknown TAG = T9F99 ***".
            default:
                str = "";
                System.out.println("*** EMV TAG LookUp Unknown TAG = " + cTAG + " ***");
        }
        return str;
    }

    /**
     * Decodes with android.util.Base64 DEFAULT flags, so line breaks in the input are accepted.
     * The bytes are turned into a String with the platform default charset. Input that is not
     * valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(String coded) {
        byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
        return new String(valueDecoded);
    }

}
